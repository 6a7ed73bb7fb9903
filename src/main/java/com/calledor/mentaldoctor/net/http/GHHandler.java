/*
 * Base for handlers of the app's own JSON API: decode parses the raw body into a GBean, and handle
 * turns that bean into a call to result or fail. decode stores the whole object under
 * responseData, plus returnCode, returnMessage and an entity read as a JSONArray, a JSONObject or
 * a String according to mCastType. A parsing exception is recorded on the bean together with the
 * raw body. handle turns such exceptions into user-facing messages, passes HTTP 200 responses to
 * result, and sends every other case to fail.
 */
package com.calledor.mentaldoctor.net.http;

import com.calledor.mentaldoctor.util.Json;

import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import org.apache.commons.httpclient.Cookie;
import org.json.JSONObject;

import ra.genius.net.GBean;
import ra.genius.net.http.codec.IHttpDecoder;
import ra.genius.net.http.handler.IHttpHandler;

public abstract class GHHandler<T> implements IHttpHandler, IHttpDecoder {

    // 1: JSONObject, 2: JSONArray, 그 외: String
    private int mCastType = 3;

    public GHHandler() {
    }

    public GHHandler(int castType) {
        this.mCastType = castType;
    }

    @Override
    public GBean handle(GBean bean) {
        GBean ret;
        if (bean == null) {
            // A null bean still reaches fail with the generic message, so fail implementations
            // must accept a null bean.
            ret = fail(bean, "관리자에게 문의 바랍니다.");
        } else {
            Exception e = bean.getException();
            if (e != null) {
                String msg = "관리자에게 문의 바랍니다.";
                // ConnectException is a subclass of SocketException, so it must be tested before
                // the SocketException branch or it would take that branch's message instead.
                if (e instanceof ConnectException) {
                    msg = "네트워크가 활성화 되지 않았습니다.\n3G/4G 혹은 Wifi를 켜주시기 바랍니다.";
                } else if (e instanceof UnknownHostException) {
                    msg = "네트워크가 활성화 되지 않았습니다.\n3G/4G 혹은 Wifi를 켜주시기 바랍니다.";
                } else if (e instanceof SocketException) {
                    if (e.getMessage() != null && e.getMessage().contains("unreachable")) {
                        msg = "네트워크가 활성화 되지 않았습니다.\n3G/4G 혹은 Wifi를 켜주시기 바랍니다.";
                    } else {
                        msg = "네트워크가 불안정합니다.";
                    }
                } else if (e instanceof SocketTimeoutException) {
                    msg = "네트워크가 불안정합니다. 다시 시도해 주세요.";
                }
                // The message is also put on the bean, so code holding only the bean can read it
                // under errorMessage.
                bean.put("errorMessage", msg);
                ret = fail(bean, msg);
            } else {
                int statusCode = bean.getHttpStatus();

                switch (statusCode) {
                    case HttpURLConnection.HTTP_OK:
                        // decode puts returnCode on every path that records no exception, and only
                        // such beans reach this branch.
                        int returnCode = (Integer) bean.get("returnCode");
                        String returnMessage = (String) bean.get("returnMessage");
                        // The unchecked cast to T must agree with mCastType: JSONObject for 1,
                        // JSONArray for 2, String otherwise, or the mismatch surfaces as a
                        // ClassCastException where the subclass uses entity.
                        ret = result(bean, (T) bean.get("entity"), returnCode, returnMessage, (JSONObject) bean.get("responseData"));
                        break;
                    default:
                        // Every status other than 200, including other 2xx codes such as 201, is
                        // treated as a failure.
                        String msg = "관리자에게 문의 바랍니다.";
                        bean.put("errorMessage", msg);
                        ret = fail(bean, msg);
                }
            }
        }

        return ret;
    }

    @Override
    public GBean decode(String source, Cookie[] cookies) {
        GBean bean = new GBean();
        try {
            JSONObject json = new JSONObject(source);

            bean.put("responseData", json);
            // -99999 and the empty string are the fallback values handed to the Json helpers for a
            // missing returnCode and returnMessage.
            bean.put("returnCode", Json.Obj.getInt(json, "returnCode", -99999));
            bean.put("returnMessage", Json.Obj.getString(json, "returnMessage", ""));

            switch (mCastType) {
                case 2:
                    bean.put("entity", Json.Obj.getJSONArray(json, "entity"));
                    break;
                case 1:
                    bean.put("entity", Json.Obj.getJSONObject(json, "entity"));
                    break;
                default:
                    bean.put("entity", Json.Obj.getString(json, "entity"));
                    break;
            }

            // Cookies are stored only on success; the catch path leaves them out.
            bean.put("cookies", cookies);
        } catch (Exception e) {
            bean.putException(e);
            // The raw body is kept under "error", e.g. an HTML error page that isn't valid JSON.
            bean.put("error", source);
        }
        return bean;
    }

    /**
     * 요청 성공 시 호출됩니다.
     */
    public abstract GBean result(GBean bean, T entity, int returnCode, String returnMessage, JSONObject responseData);

    /**
     * 요청 실패시 호출됩니다.
     */
    public abstract GBean fail(GBean bean, String errorMessage);

}
