/*
 * Reads and writes the app's persisted settings through two private SharedPreferences files: a
 * system file for device-wide values and a session file for the logged-in user's data and cookies.
 * Each setter writes one key and mostly uses commit(), so the write is on disk before the call
 * returns; setLastLocale uses apply(), which writes in the background. Each getter supplies its
 * own default for an unset key. removeSession empties only the session file and turns auto-login
 * off, so every other system value survives a logout. UserManager builds on the session getters
 * and setters.
 */
package com.calledor.mentaldoctor.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.calledor.mentaldoctor.util.Json;
import com.calledor.mentaldoctor.util.Utils;

import org.json.JSONArray;

public class SharedPreferenceManager {
    /**
     * Keys in the session file; the names after GCM_REG_ID are keys in the system file unless used
     * with sessionPref below.
     */
    private static final String SESSION = "session";
    private static final String SERVER_VERSION = "server_version";
    private static final String MAIN_POPUP_JSON = "main_popup_json";
    private static final String GCM_APP_VERSION = "appVersion";
    private static final String GCM_REG_ID = "registration_id";
    private static final String AUTO_LOGIN = "auto_login";
    private static final String COOKIE = "cookies";
    private static final String LAST_STATE_OF_ADDITIONAL_TEXT = "last_state_of_additional_text";
    private static final String STREAMING_PLAY = "streaming_play";
    /**
     * File names passed to getSharedPreferences; the two files are separate, so clearing one
     * leaves the other intact.
     */
    private static final String SESSION_PREF_NAME = "sessionPrefName";
    private static final String SYSTEM_PREF_NAME = "systemPrefName";
    private static final String LAST_LOCALE = "31580493-5868-4c57-a842-3f8142234675";

    private static final String BT_SETTING_FOCUS = "bt_setting_focus";
    private static final String BT_SETTING_BRIGHT = "bt_setting_bright";
    private static final String BT_SETTING_SPEED = "bt_setting_speed";
    private static final String LAST_END_TIMER = "last_end_timer";

    private Context context;
    private SharedPreferences systemPref;
    private SharedPreferences sessionPref;

    /**
     * Both files are opened in MODE_PRIVATE, so only this app can read them; the context is kept
     * for the version-code lookups below.
     */
    public SharedPreferenceManager(Context context) {
        this.context = context;
        systemPref = this.context.getSharedPreferences(SYSTEM_PREF_NAME, Context.MODE_PRIVATE);
        sessionPref = this.context.getSharedPreferences(SESSION_PREF_NAME, Context.MODE_PRIVATE);
    }

    public SharedPreferences getSystemPref() {
        return systemPref;
    }

    /**
     * A stored ID counts only for the build that saved it: if the version code stored next to it
     * differs from the running one, "" is returned. For example, an ID saved under version 12
     * reads as "" after an update to 13. Before any save, the stored version defaults to 0.
     */
    public String getRegistrationId() {
        String registrationId = systemPref.getString(GCM_REG_ID, "");
        int registeredVersion = getRegAppVersion();
        int currentVersion = Utils.versionCode(context);
        if (registeredVersion != currentVersion) {
            return "";
        }
        return registrationId;
    }

    public void setRegistrationId(String registration) {
        // The current version code is stored first, so a later getRegistrationId on the same build
        // finds matching versions and returns the ID.
        setRegAppVersion(Utils.versionCode(context));
        systemPref.edit().putString(GCM_REG_ID, registration).commit();
    }

    public int getRegAppVersion() {
        return systemPref.getInt(GCM_APP_VERSION, 0);
    }

    public void setRegAppVersion(int versionCode) {
        systemPref.edit().putInt(GCM_APP_VERSION, versionCode).commit();
    }

    public boolean isAutoLogin() {
        return systemPref.getBoolean(AUTO_LOGIN, false);
    }

    public void setAutoLogin(boolean isAutoLogin) {
        systemPref.edit().putBoolean(AUTO_LOGIN, isAutoLogin).commit();
    }

    /**
     * desc 열림 상태를 저장함.
     *
     * @param isOpen
     */
    public void setLastStateOfAdditionalText(boolean isOpen) {
        systemPref.edit().putBoolean(LAST_STATE_OF_ADDITIONAL_TEXT, isOpen).commit();
    }

    /**
     * desc 열림 상태를 가져옴. 기본값은 True로 함.
     */
    public boolean getLastStateOfAdditionalText() {
        // Defaults to true when nothing has been stored yet.
        return systemPref.getBoolean(LAST_STATE_OF_ADDITIONAL_TEXT, true);
    }

    /**
     * 마지막 타이머 시간을 저장함.
     *
     * @param lastEndTimer
     */
    public void setLastEndTimer(long lastEndTimer) {
        systemPref.edit().putLong(LAST_END_TIMER, lastEndTimer).commit();
    }

    /**
     * 마지막 타이머 시간을 가져옴.
     */
    public long getLastEndTimer() {
        // Returns 0 when no timer end has been stored.
        return systemPref.getLong(LAST_END_TIMER, 0);
    }

    /**
     * 블루투스 기기 설정값.
     *
     * @param focus
     * @param bright
     * @param speed
     */
    public void setBtSetting(int focus, int bright, int speed) {
        // All three values go through one editor, so a single commit writes them together.
        SharedPreferences.Editor editor = systemPref.edit();
        editor.putInt(BT_SETTING_FOCUS, focus);
        editor.putInt(BT_SETTING_BRIGHT, bright);
        editor.putInt(BT_SETTING_SPEED, speed);
        editor.commit();
    }

    /**
     * 블루투스 기기 설정값.
     */
    public int getBtSettingFocus() {
        // Each BT getter falls back to its own default (11, 3 and 5) when setBtSetting has never
        // run.
        return systemPref.getInt(BT_SETTING_FOCUS, 11);
    }

    public int getBtSettingBright() {
        return systemPref.getInt(BT_SETTING_BRIGHT, 3);
    }

    public int getBtSettingSpeed() {
        return systemPref.getInt(BT_SETTING_SPEED, 5);
    }

    public String getSessionValue() {
        // Holds the user JSON text written by setSessionValue; "" means no session.
        return sessionPref.getString(SESSION, "");
    }

    /**
     * 쿠키를 세팅함.
     *
     * @param cookie
     */
    public void setCookies(String cookie) {
        sessionPref.edit().putString(COOKIE, cookie).commit();
    }

    /**
     * 쿠키를 가져옴.
     */
    public String getCookies() {
        return sessionPref.getString(COOKIE, "");
    }

    /** Server version을 앱에서 저장해서 가지고 있는다. */
    public void setServerVersion(String version) {
        systemPref.edit().putString(SERVER_VERSION, version).commit();
    }

    /** Server version을 앱에서 가져온다. */
    public String getServerVersion() {
        // Falls back to "1.0.0" when no server version has been stored.
        return systemPref.getString(SERVER_VERSION, "1.0.0");
    }

    public void setStreamingPlay(boolean streamingPlay) {
        systemPref.edit().putBoolean(STREAMING_PLAY, streamingPlay).commit();
    }

    public boolean isStreamingPlay() {
        // Defaults to true when never set.
        return systemPref.getBoolean(STREAMING_PLAY, true);
    }

    public void setSessionValue(String json) {
        sessionPref.edit().putString(SESSION, json).commit();
    }

    /**
     * 사용자 로그인 정보를 삭제함.
     */
    public void removeSession() {
        // Auto-login lives in the system file, so it is switched off separately before the session
        // file is cleared; clear() also drops the stored cookies.
        setAutoLogin(false);
        sessionPref.edit().putString(SESSION, "").commit();
        sessionPref.edit().clear().commit();
    }

    /**
     * TextUtils.isEmpty treats both null and "" as empty, so any non-empty stored session text
     * counts as logged in.
     */
    public boolean isLogin() {
        String session = sessionPref.getString(SESSION, "");
        return !TextUtils.isEmpty(session);
    }

    public void setPopupJson(JSONArray popup) {
        // A null array is ignored, which keeps whatever popup JSON was stored before.
        if (popup != null)
            systemPref.edit().putString(MAIN_POPUP_JSON, popup.toString()).commit();
    }

    public JSONArray getPopupJson() {
        // Passes "" to Json.Arr.create when no popup has been stored.
        return Json.Arr.create(systemPref.getString(MAIN_POPUP_JSON, ""));
    }

    /**
     * 마지막으로 설정한 Locale을 저장함.
     *
     * @param lastLocale
     */
    public void setLastLocale(String lastLocale) {
        // Uses apply(), so unlike the other setters this returns before the write reaches disk.
        systemPref.edit().putString(LAST_LOCALE, lastLocale).apply();
    }

    /**
     * 마지막으로 설정한 Locale을 불러옴. 없을 경우, 빈 값을 리턴함.
     */
    public String getLastLocale() {
        // Returns "" when no locale has been stored.
        return systemPref.getString(LAST_LOCALE, "");
    }
}
