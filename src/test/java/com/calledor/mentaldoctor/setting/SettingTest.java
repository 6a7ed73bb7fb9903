package com.calledor.mentaldoctor.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.SeekBar;

import androidx.test.platform.app.InstrumentationRegistry;

import com.calledor.mentaldoctor.AppTest;
import com.calledor.mentaldoctor.R;
import com.calledor.mentaldoctor.center.ui.CustomCenterActivity;
import com.calledor.mentaldoctor.common.bluetooth.BTProtocol;
import com.calledor.mentaldoctor.common.bluetooth.BTSppManager;
import com.calledor.mentaldoctor.info.ui.UseInfoActivity;
import com.calledor.mentaldoctor.login.ui.LoginActivity;
import com.calledor.mentaldoctor.main.ui.MainActivity;
import com.calledor.mentaldoctor.setting.ui.SettingActivity;
import com.calledor.mentaldoctor.setting.ui.SettingDeviceActivity;
import com.calledor.mentaldoctor.setting.ui.SettingNotificationActivity;
import com.calledor.mentaldoctor.setting.ui.SettingPlayActivity;
import com.calledor.mentaldoctor.setting.ui.SettingTermActivity;
import com.calledor.mentaldoctor.setting.ui.SettingTextViewerActivity;
import com.calledor.mentaldoctor.setting.ui.SettingVersionActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Jobs 51-55: the settings hub, push notifications, the device's LED settings, the texts and the app version. */
public class SettingTest extends AppTest {

    @Test
    public void settingsHubOpensThePlaySettingsTheCentreAndTheGuide() {
        // The hub's other entries open in the tests below.
        SettingActivity settings = settings(launch());
        // All three clicks go to the same hub, and each is followed by the screen it should open.
        click(settings, R.id.settingPlay);
        next(SettingPlayActivity.class);
        click(settings, R.id.customCenter);
        next(CustomCenterActivity.class);
        click(settings, R.id.guide);
        next(UseInfoActivity.class);
    }

    @Test
    public void pushToggleFlipsTheAccountsFlag() throws Exception {
        // The push screen needs a logged-in account, so the test logs in first.
        click(settings(login("demo@example.com", "demo1234")), R.id.settingNotification);
        SettingNotificationActivity push = next(SettingNotificationActivity.class);
        View toggle = push.findViewById(R.id.togglePushNotification);

        assertTrue(toggle.isSelected());
        click(push, R.id.togglePushNotification);
        assertFalse(toggle.isSelected());
        assertEquals("알림 설정이 변경되었습니다.", toast());
        // The server's `updateUserPushFlag` flips `isPush` between "1" and "0" on each call, so
        // every toggle is one flip.
        assertEquals("0", demoUser().getString("isPush"));
        // A newly started screen also reads the off state, so the state does not live only in the
        // first screen.
        assertFalse(start(SettingNotificationActivity.class).findViewById(R.id.togglePushNotification).isSelected());
        click(push, R.id.togglePushNotification);
        assertTrue(toggle.isSelected());
        assertEquals("1", demoUser().getString("isPush"));

        // A request that fails changes nothing on screen.
        System.setProperty("mentaldoctor.server", "http://127.0.0.1:1");
        // Nothing is expected to answer on port 1 of loopback, so this toggle request fails and
        // the toggle must stay selected.
        click(push, R.id.togglePushNotification);
        assertTrue(toggle.isSelected());
    }

    @Test
    public void pushSettingsNeedLoginAndShowTheServersRefusal() throws Exception {
        click(settings(launch()), R.id.settingNotification);
        // Without a login, the entry opens `LoginActivity` instead of the push screen.
        assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // Userinfo with userNumber 99 names no account on the server, so `updateUserPushFlag`
        // refuses it and that refusal text must appear in the latest dialog.
        app.getUserManager().setUserInfo(new JSONObject().put("userNumber", 99).put("isPush", "1"));
        SettingNotificationActivity push = start(SettingNotificationActivity.class);
        click(push, R.id.togglePushNotification);
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("회원 정보가 없습니다."));
    }

    @Test
    public void deviceSettingsStoreAppliedValuesAndDropTheFrameWithoutADevice() {
        // The listener is installed before the screen opens so that the apply's events are
        // recorded.
        List<String> events = deviceEvents();
        click(settings(launch()), R.id.settingDevice);
        SettingDeviceActivity device = next(SettingDeviceActivity.class);

        // The bars show one less than the stored values; the defaults stored after a reset are 11,
        // 3 and 5 and are shown as 10, 2 and 4.
        assertEquals(Arrays.asList(10, 2, 4), progress(device));
        // Two focus steps up, one brightness step down and one speed step up take the bars from
        // 10, 2, 4 to 12, 1, 5, which are stored as 13, 2 and 6.
        click(device, R.id.btnStepUpFocus);
        click(device, R.id.btnStepUpFocus);
        click(device, R.id.btnStepDownBright);
        click(device, R.id.btnStepUpSpeed);
        // Events from opening the screen are dropped so only those from the apply are compared.
        events.clear();
        click(device, R.id.apply);
        assertEquals("기기 설정이 적용되었습니다.", alert());
        assertEquals(Arrays.asList(13, 2, 6), stored());
        // With no device connected, the apply reports only a disconnection and the manager stays
        // unconnected.
        assertEquals(Arrays.asList("disconnected"), events);
        assertFalse(BTSppManager.getInstance(app).isConnected());
    }

    @Test
    public void deviceBarsClampUnappliedStepsAreDroppedAndResetRestoresDefaults() {
        // Stored 2, 1, 15 shows as bars 1, 0, 14.
        app.getPrefManager().setBtSetting(2, 1, 15);
        SettingDeviceActivity device = start(SettingDeviceActivity.class);

        // Brightness at 0 and speed at 14 stay where they are, and two focus steps down from 1
        // stop at 0, giving 0, 0, 14.
        click(device, R.id.btnStepDownBright);
        click(device, R.id.btnStepUpSpeed);
        click(device, R.id.btnStepDownFocus);
        click(device, R.id.btnStepDownFocus);
        assertEquals(Arrays.asList(0, 0, 14), progress(device));
        // Pausing without applying must leave the stored values as they were.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(device);
        assertEquals(Arrays.asList(2, 1, 15), stored());

        click(device, R.id.reset);
        assertEquals("기기 설정을 초기화하시겠습니까?", alert());
        // Once the reset's confirmation text has been read, the defaults are stored and shown.
        assertEquals(Arrays.asList(11, 3, 5), stored());
        assertEquals(Arrays.asList(10, 2, 4), progress(device));
    }

    @Test
    public void termsTabsAndCopyrightLoadTheirTexts() throws Exception {
        SettingActivity settings = settings(launch());
        click(settings, R.id.policy);
        SettingTermActivity terms = next(SettingTermActivity.class);

        // The pager's pages hold `WebView`s, so URLs are collected from the first tab and again
        // after the privacy tab; `containsAll` ignores order and repeats.
        List<String> loaded = new ArrayList<>();
        collectUrls(terms.findViewById(R.id.viewPager), loaded);
        click(terms, R.id.btnPrivacy);
        collectUrls(terms.findViewById(R.id.viewPager), loaded);
        assertTrue(loaded.toString(), loaded.containsAll(Arrays.asList("file:///android_asset/terms.html",
                "file:///android_asset/charged_service.html", "file:///android_asset/privacy.html")));
        // Each loaded asset must exist and hold more than whitespace.
        for (String url : loaded) assertTrue(asset(url).length() > 0);
        terms.findViewById(R.id.finishViewer).performClick();
        assertTrue(terms.isFinishing());

        click(settings, R.id.copyRight);
        SettingTextViewerActivity viewer = next(SettingTextViewerActivity.class);
        assertEquals("저작권 안내", text(viewer, R.id.titleText));
        String url = shadowOf((WebView) viewer.findViewById(R.id.webView)).getLastLoadedUrl();
        assertEquals("file:///android_asset/copyright.html", url);
        assertTrue(asset(url).length() > 0);
        click(viewer, R.id.finishViewer);
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void versionScreenOffersTheStoreOnlyWhenVersionsDiffer() {
        SettingActivity settings = settings(launch());
        click(settings, R.id.appVersion);
        SettingVersionActivity same = next(SettingVersionActivity.class);
        // Installed and latest versions are both expected to be "1.0.0", so the update button is
        // hidden.
        assertEquals(Arrays.asList("1.0.0", "1.0.0"), Arrays.asList(text(same, R.id.txtCurrentVersion), text(same, R.id.txtNewerVersion)));
        assertEquals(View.GONE, same.findViewById(R.id.doUpdate).getVisibility());

        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        // The installed `versionName` is changed before the second screen starts, so only that
        // screen sees 0.9.5 and offers the store link.
        info.versionName = "0.9.5";
        SettingVersionActivity older = start(SettingVersionActivity.class);
        assertEquals("0.9.5", text(older, R.id.txtCurrentVersion));
        click(older, R.id.doUpdate);
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + app.getPackageName(), store.getDataString());
    }

    private SettingActivity settings(MainActivity main) {
        click(main, R.id.smenuSetting);
        return next(SettingActivity.class);
    }

    /** A listener on this test's BTSppManager (AppTest starts each test without one) that records what it reports. */
    private List<String> deviceEvents() {
        // Each callback only appends its tag to this list, which the returned reference lets a
        // test clear and compare.
        final List<String> events = new ArrayList<>();
        BTSppManager.getInstance(app).setBTSppManagerListener(new BTSppManager.BTSppManagerListener() {
            public void onBTSppConnected(BTSppManager m, BluetoothDevice d) { events.add("connected"); }
            public void onBTSppDisconnected(BTSppManager m, BluetoothDevice d) { events.add("disconnected"); }
            public void onBTSppInMenuState(BTSppManager m, BluetoothDevice d) { events.add("menu"); }
            public void onBTSppReceived(BTSppManager m, BluetoothDevice d, BTProtocol p) { events.add("received"); }
            public void onBTSppSent(BTSppManager m, BluetoothDevice d, BTProtocol p) { events.add("sent"); }
        });
        return events;
    }

    private List<Integer> progress(SettingDeviceActivity device) {
        // Order is focus, brightness, speed, the same order `stored` uses, so the two lists
        // compare position by position.
        return Arrays.asList(((SeekBar) device.findViewById(R.id.settingFocus)).getProgress(),
                ((SeekBar) device.findViewById(R.id.settingBright)).getProgress(),
                ((SeekBar) device.findViewById(R.id.settingSpeed)).getProgress());
    }

    private List<Integer> stored() {
        SharedPreferences prefs = app.getPrefManager().getSystemPref();
        // A key that is not stored reads as 0.
        return Arrays.asList(prefs.getInt("bt_setting_focus", 0), prefs.getInt("bt_setting_bright", 0), prefs.getInt("bt_setting_speed", 0));
    }

    private void collectUrls(View view, List<String> out) {
        // The walk is depth-first and records each `WebView`'s last loaded URL, including views
        // nested inside other groups.
        if (view instanceof WebView) out.add(shadowOf((WebView) view).getLastLoadedUrl());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collectUrls(((ViewGroup) view).getChildAt(i), out);
        }
    }

    private String asset(String url) throws Exception {
        try (InputStream in = app.getAssets().open(url.substring("file:///android_asset/".length()))) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8).trim();
        }
    }
}
