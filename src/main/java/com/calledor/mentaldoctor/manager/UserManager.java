/*
 * Keeps the logged-in user's JSON and HTTP cookies in the session preferences reached through the
 * application's SharedPreferenceManager. Cookies are flattened into one string for storage and
 * rebuilt into Commons HttpClient Cookie objects when first read, then cached in memory until they
 * are replaced or the user logs out. Login state requires both a stored session and a non-zero
 * userNumber in it. The getters catch exceptions and return null, 0 or "" when the data is
 * missing.
 */
package com.calledor.mentaldoctor.manager;

import com.calledor.mentaldoctor.base.BaseApplication;
import com.calledor.mentaldoctor.util.Json;
import com.calledor.mentaldoctor.util.Utils;

import org.apache.commons.httpclient.Cookie;
import org.json.JSONException;
import org.json.JSONObject;

public class UserManager {
    private BaseApplication app;
    /**
     * In-memory cache of the cookies; null means they must be rebuilt from preferences on the next
     * getCookie call.
     */
    private Cookie[] cookies = null;

    public UserManager(BaseApplication app) {
        this.app = app;
    }

    /**
     * A null user is ignored entirely, so neither the session nor the cookies change; otherwise
     * the cookie array must be non-null, since setCookies reads its length.
     */
    public void setUserInfo(JSONObject user, Cookie[] cookie) {
        if (user != null) {
            app.getPrefManager().setSessionValue(user.toString());
            setCookies(cookie);
        }
    }

    /**
     * Unlike the two-argument form, a null user here logs the user out. The cached cookies are
     * left as they are.
     */
    public void setUserInfo(JSONObject user) {
        if (user == null) {
            logOut();
        } else {
            app.getPrefManager().setSessionValue(user.toString());
        }
    }

    /**
     * Returns null when the stored text cannot be turned into an object, because the exception is
     * swallowed and obj keeps its initial null.
     */
    public JSONObject getUserInfo() {
        JSONObject obj = null;
        try {
            obj = Json.Obj.create(app.getPrefManager().getSessionValue());
        } catch (Exception e) {
        }
        return obj;
    }

    /**
     * Each cookie becomes a JSON object with domain, name, path and value, and the objects are
     * joined with "///". For example, two cookies give "{...}///{...}". A cookie whose fields
     * cannot be put into JSON is skipped. The array is also cached, so getCookie returns it
     * without reparsing.
     */
    private void setCookies(Cookie[] cookie) {
        String str = "";
        cookies = cookie;
        for (int i = 0; i < cookie.length; i++) {
            JSONObject obj = new JSONObject();
            try {
                obj.put("cookieDomain", cookie[i].getDomain());
                obj.put("cookieName", cookie[i].getName());
                obj.put("cookiePath", cookie[i].getPath());
                obj.put("cookieValue", cookie[i].getValue());
                // The first cookie starts the string, and each later one is appended after the
                // "///" separator.
                if (Utils.getTrimmedString(str).equals("")) {
                    str = obj.toString();
                } else {
                    str = str + "///" + obj.toString();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        app.getPrefManager().setCookies(str);
    }

    /**
     * Rebuilds the cookies lazily by splitting the stored string on "///", the separator used by
     * setCookies; returns null when nothing non-blank is stored.
     */
    public Cookie[] getCookie() {
        if (cookies == null) {
            String cookieStr = app.getPrefManager().getCookies();
            if (Utils.getTrimmedString(cookieStr).equals("")) {
                return null;
            }
            String[] strCookie = cookieStr.split("///");
            Cookie[] tempCookies = new Cookie[strCookie.length];
            for (int i = 0; i < strCookie.length; i++) {
                JSONObject obj = Json.Obj.create(strCookie[i]);
                // The rebuilt cookie has no expiry date and is not marked secure, since neither is
                // stored; the path is read with null given as its fallback.
                tempCookies[i] = new Cookie(Json.Obj.getString(obj, "cookieDomain"), Json.Obj.getString(obj, "cookieName"), Json.Obj.getString(obj, "cookieValue"), Json.Obj.getString(obj, "cookiePath", null), null, false);
            }
            cookies = tempCookies;
        }
        return cookies;
    }

    public void logOut() {
        // Clears the session file and drops the cookie cache, so the next getCookie reads the
        // now-empty preferences and returns null.
        app.getPrefManager().removeSession();
        cookies = null;
    }

    public boolean isLogin() {
        // A session string alone is not enough: a stored user without a non-zero userNumber still
        // reads as logged out.
        return app.getPrefManager().isLogin() && getUserNumber() != 0;
    }

    public int getUserNumber() {
        int userNumber = 0;
        try {
            // Falls back to 0 when the field or the user info is missing, which isLogin treats as
            // not logged in.
            userNumber = Json.Obj.getInt(getUserInfo(), "userNumber", 0);
        } catch (Exception e) {
        }
        return userNumber;
    }

    public String getUserName() {
        String userName = "";
        try {
            userName = Json.Obj.getString(getUserInfo(), "userName");
        } catch (Exception e) {
        }
        return userName;
    }

}
