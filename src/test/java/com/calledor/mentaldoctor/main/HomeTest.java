/*
 * Tests the home screen and what can be reached from it: the banner and recommendation sections,
 * the side drawer, the daily popup, leaving with Back, screen capture, outside links and sharing.
 * Most tests start from home() and then check the intents the app started, by reading
 * Robolectric's shadow queues for activities, services and broadcasts. The app's one-second guard
 * against repeated taps means the test must wait before the next tap. The popup tests control
 * which popup appears by writing the popup list into the app's preferences before the home screen
 * starts.
 */
package com.calledor.mentaldoctor.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.ViewGroup;

import com.calledor.mentaldoctor.AppTest;
import com.calledor.mentaldoctor.R;
import com.calledor.mentaldoctor.center.ui.CenterNoticeActivity;
import com.calledor.mentaldoctor.center.ui.CustomCenterActivity;
import com.calledor.mentaldoctor.common.service.CloseDetector;
import com.calledor.mentaldoctor.common.service.MediaService;
import com.calledor.mentaldoctor.dialog.ui.MainPopupDialog;
import com.calledor.mentaldoctor.login.ui.LoginActivity;
import com.calledor.mentaldoctor.main.ui.MainActivity;
import com.calledor.mentaldoctor.my.ui.MyPageActivity;
import com.calledor.mentaldoctor.player.ui.CategoryActivity;
import com.calledor.mentaldoctor.player.ui.CategoryContentsActivity;
import com.calledor.mentaldoctor.setting.ui.SettingActivity;
import com.calledor.mentaldoctor.util.loop.LoopingPagerAdapter;

import java.io.File;

import org.json.JSONObject;
import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 8-14: the home screen, its side drawer and daily popup, leaving the app, capture, outside pages, sharing. */
public class HomeTest extends AppTest {

    /**
     * The store link that the share text must hold. It is also the second line of the text shared
     * from the drawer.
     */
    private static final String STORE = "https://play.google.com/store/apps/details?id=com.calledor.mentaldoctor";

    @Test
    public void homeShowsItsSectionsAndEachOpensItsScreen() {
        MainActivity main = home();
        String shown = text(main);
        // The screen's visible text is compared as one string with '|' between the pieces, so the
        // order of the sections matters as well as their content.
        assertTrue(shown, shown.contains("1/2|호흡으로 불안 내려놓기|1|나를 토닥이는 시간|2|깊은 잠을 위한 이완|3"));
        assertTrue(shown, shown.contains("로그인 후 최근 재생 목록을 확인할 수 있습니다.|카테고리|불안|우울|수면"));

        // The banner pager loops over the two banners, with one dot row, and moves on by itself.
        ViewPager banners = main.findViewById(R.id.viewPager);
        // The looping adapter reports more pages than it shows, so getRealCount gives the two
        // actual banners.
        assertEquals(2, ((LoopingPagerAdapter) banners.getAdapter()).getRealCount());
        assertEquals(1, ((ViewGroup) main.findViewById(R.id.containerIndicator)).getChildCount());
        // A return to home reloads it and keeps the one dot row.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        settle();
        assertEquals(1, ((ViewGroup) main.findViewById(R.id.containerIndicator)).getChildCount());
        int page = banners.getCurrentItem();
        // The banner moves on by itself after three seconds. Starting from any page p, the current
        // item after the wait is p + 1.
        wait(3000);
        assertEquals(page + 1, banners.getCurrentItem());

        // The page label steps through the recommendation pages, from the last back to the first.
        click(main, R.id.txtRecommendPaging);
        assertEquals("2/2", text(main, R.id.txtRecommendPaging));
        click(main, R.id.txtRecommendPaging);
        assertEquals("1/2", text(main, R.id.txtRecommendPaging));

        // The voucher button opens the purchase screens (PurchaseTest). These taps share a one-second guard.
        wait(1000);
        click(main, R.id.btnMainCategory);
        next(CategoryActivity.class);
        RecyclerView grid = main.findViewById(R.id.recyclerViewCategory);
        wait(1000);
        // The third cell (child index 2) opens category number 3, so the extra is the cell's index
        // plus one.
        grid.getChildAt(2).performClick();
        assertEquals(3, next(CategoryContentsActivity.class).getIntent().getIntExtra("categoryNumber", 0));
        // The recent list is behind the login gate.
        wait(1000);
        click(main, R.id.btnMainRecent);
        ShadowActivity.IntentForResult gate = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), gate.intent.getComponent().getClassName());
        // The request code is pinned, so changing it makes this test fail.
        assertEquals(72, gate.requestCode);
    }

    @Test
    public void drawerShowsThePlanAndOpensEachEntry() throws Exception {
        MainActivity main = home();
        openDrawer(main);
        assertEquals("로그인 후 이용권을 확인할 수 있습니다.", text(main, R.id.txtVoucherDate));
        // My page is behind the login gate.
        click(main, R.id.smenuMy);
        ShadowActivity.IntentForResult gate = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), gate.intent.getComponent().getClassName());
        assertEquals(31, gate.requestCode);

        // Logs in again; the returned main screen replaces the logged-out one.
        main = login("demo@example.com", "demo1234");
        // Clears the activities started during login, so the later null check only sees what the
        // drawer's Main entry starts.
        shadowOf(app).clearNextStartedActivities();
        openDrawer(main);
        assertEquals("이용 중인 이용권이 없습니다.", text(main, R.id.txtVoucherDate));
        // A voucher registered elsewhere shows the next time the drawer opens: it asks the server again.
        api("ApiMain.setUserSerialCode", "userNumber", "1", "serialCode", "MD7DAYFREE");
        // The Main entry on the home screen just closes the drawer. Nothing is started, as the
        // null check below confirms.
        click(main, R.id.smenuMain);
        slide(main);
        assertFalse(drawer(main).isDrawerOpen(Gravity.END));
        assertNull(shadowOf(app).getNextStartedActivity());
        openDrawer(main);
        assertEquals("이용 중인 이용권: 7일 무료", text(main, R.id.txtVoucherDate));

        // The entries no other test opens (the others open in the tests of their screens).
        int[] entries = {R.id.smenuMypage, R.id.smenuBtnSet, R.id.smenuCategory, R.id.smenuSearch, R.id.smenuNotice};
        Class<?>[] screens = {MyPageActivity.class, SettingActivity.class, CategoryActivity.class, CategoryActivity.class,
                CenterNoticeActivity.class};
        // Each entry must open its matching screen. Only the Search entry adds searchView=true,
        // even though it opens the same category screen as Category.
        for (int i = 0; i < entries.length; i++) {
            click(main, entries[i]);
            Intent intent = shadowOf(app).getNextStartedActivity();
            assertEquals(screens[i].getName(), intent.getComponent().getClassName());
            assertEquals(entries[i] == R.id.smenuSearch, intent.getBooleanExtra("searchView", false));
        }

        // On another screen the drawer opens the same way, and Back closes it first.
        Activity category = start(CategoryActivity.class);
        openDrawer(category);
        assertTrue(drawer(category).isDrawerOpen(Gravity.END));
        // The first Back only closes the drawer. The screen stays open, which is why isFinishing
        // is false.
        category.onBackPressed();
        slide(category);
        assertFalse(drawer(category).isDrawerOpen(Gravity.END));
        assertFalse(category.isFinishing());
    }

    @Test
    public void dailyPopupShowsOnceADayAndLeadsToTheNotices() {
        // Each launch starts from the intro, which is the path where the home screen shows the
        // popup.
        launch();
        Dialog popup = popup();
        assertTrue(popup.isShowing());
        // Tapping the image closes the popup and opens the notices.
        popup.findViewById(R.id.imgPopup).performClick();
        settle();
        assertFalse(popup.isShowing());
        next(CenterNoticeActivity.class);

        // Each start from the intro shows it again, until "not today" is chosen.
        launch();
        popup = popup();
        assertTrue(popup.isShowing());
        popup.findViewById(R.id.btnNotShowToday).performClick();
        settle();
        assertFalse(popup.isShowing());
        launch();
        // The third launch gives a different popup object than the one dismissed, and it is not
        // showing. "Not today" only holds back the display, not the creation of the dialog.
        assertTrue(popup() != popup);
        assertFalse(popup().isShowing());
    }

    @Test
    public void popupRules() {
        // Returning home from another screen (no fromIntro) shows no popup; a text popup (type 2) shows without
        // an image, while an image popup without its image closes.
        app.getPrefManager().setPopupJson(new org.json.JSONArray().put(popup(2, "")));
        start(MainActivity.class);
        // Without the fromIntro extra, no popup dialog is ever shown.
        assertNull(popup());
        Intent fromIntro = new Intent(app, MainActivity.class).putExtra("fromIntro", true);
        start(MainActivity.class, fromIntro);
        assertTrue(popup().isShowing());
        // The same empty image in an image popup (type 1) leaves the dialog not showing.
        app.getPrefManager().setPopupJson(new org.json.JSONArray().put(popup(1, "")));
        start(MainActivity.class, fromIntro);
        assertFalse(popup().isShowing());
    }

    /**
     * Scans every dialog shown so far and keeps the last MainPopupDialog. It returns null if none
     * has been shown.
     */
    private static Dialog popup() {
        Dialog popup = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof MainPopupDialog) popup = dialog;
        }
        return popup;
    }

    /**
     * Builds one popup entry. JSONException is rethrown as AssertionError, so callers need no
     * throws clause.
     */
    private static JSONObject popup(int type, String img) {
        try {
            return new JSONObject().put("type", type).put("img", img).put("contents", "");
        } catch (org.json.JSONException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void backTwiceLeavesAndRemovingTheTaskCleansUp() {
        MainActivity main = home();
        main.onBackPressed();
        assertEquals("뒤로 버튼을 한 번 더 누르면 종료됩니다.", toast());
        assertFalse(main.isFinishing());
        // A second back more than two seconds later only warns again.
        wait(2100);
        main.onBackPressed();
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
        // Finishing the home screen stops the media service.
        assertEquals(MediaService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());

        // The intro started the close detector; when the task is removed it stops playback and itself.
        boolean started = false;
        // Drains the whole started-service queue, because the close detector is not the only
        // service started since launch.
        for (Intent service; (service = shadowOf(app).getNextStartedService()) != null; ) {
            started |= CloseDetector.class.getName().equals(service.getComponent().getClassName());
        }
        assertTrue(started);
        // A fresh detector instance is enough here, because onTaskRemoved is called on it
        // directly.
        ServiceController<CloseDetector> detector = Robolectric.buildService(CloseDetector.class).create();
        detector.get().onTaskRemoved(new Intent());
        assertEquals(MediaService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertTrue(shadowOf(detector.get()).isStoppedBySelf());
    }

    @Test
    public void captureWritesTheScreenToAPng() {
        MainActivity main = home();
        File dir = new File(Environment.getExternalStorageDirectory(), "MentalDoctor");
        openDrawer(main);
        click(main, R.id.menuCapture);
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        // The capture asks for a permission under this request code. The same code is passed back
        // in both answers below.
        assertEquals(78, asked.requestCode);
        // Refused: nothing is written.
        main.onRequestPermissionsResult(78, asked.requestedPermissions, denied(asked.requestedPermissions.length));
        slide(main);
        assertFalse(dir.exists() && dir.list().length > 0);

        shadowOf(app).grantPermissions(asked.requestedPermissions);
        // A new int array is all zeros, which equals PERMISSION_GRANTED for each requested
        // permission.
        main.onRequestPermissionsResult(78, asked.requestedPermissions, new int[asked.requestedPermissions.length]);
        slide(main);
        File[] shots = dir.listFiles();
        assertEquals(1, shots.length);
        // The file name is MentalDoctor- followed by digits, spaces and dashes, ending in .png,
        // and the file must not be empty.
        assertTrue(shots[0].getName(), shots[0].getName().matches("MentalDoctor-[0-9 -]+\\.png") && shots[0].length() > 0);
        assertEquals("현재 화면을 저장하였습니다.", toast());
        // The most recent broadcast asks the media scanner to index the file just written.
        Intent scan = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(shots[0].getAbsolutePath(), scan.getData().getPath());
    }

    /**
     * Builds a result array the size of the request, with every entry PERMISSION_DENIED.
     */
    private static int[] denied(int count) {
        int[] results = new int[count];
        java.util.Arrays.fill(results, android.content.pm.PackageManager.PERMISSION_DENIED);
        return results;
    }

    @Test
    public void outsidePagesOpenInTheBrowser() {
        MainActivity main = home();
        ViewPager banners = main.findViewById(R.id.viewPager);
        // The pager keeps neighbour pages as children too. Only the child whose left edge matches
        // the scroll position is the visible banner.
        for (int i = 0; i < banners.getChildCount(); i++) {
            if (banners.getChildAt(i).getLeft() == banners.getScrollX()) banners.getChildAt(i).performClick();
        }
        assertEquals("https://www.example.com/event/1", viewed());
        openDrawer(main);
        click(main, R.id.smenuMobile);
        assertEquals("http://www.service-home.example", viewed());
        click(main, R.id.smenuLatestEvent);
        assertEquals("http://www.service-home.example/event", viewed());
        click(main, R.id.llMobile);
        assertEquals("http://www.service-home.example/?locale=eng", viewed());
        click(main, R.id.smenuCS);
        Activity center = next(CustomCenterActivity.class);
        click(center, R.id.menuCenterBlog);
        assertEquals("http://blog.service-home.example", viewed());
    }

    /**
     * Takes the next started activity and requires it to be an ACTION_VIEW intent. Each call uses
     * up one intent from the queue.
     */
    private String viewed() {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent.getDataString();
    }

    @Test
    public void shareTheAppFromTheDrawerAndTheBottomMenu() {
        MainActivity main = home();
        openDrawer(main);
        click(main, R.id.smenuSNS);
        // The drawer's share text puts the store link on its second line.
        assertEquals(STORE, sharedText().split("\n")[1]);
        // A second tap within a second is ignored.
        click(main, R.id.smenuSNS);
        // The repeated tap inside one second starts nothing.
        assertNull(shadowOf(app).getNextStartedActivity());
        click(main, R.id.llShare);
        assertTrue(sharedText().contains(STORE));
    }

    /**
     * Sharing goes through a chooser, so the ACTION_SEND intent and its text are taken out of the
     * chooser's EXTRA_INTENT.
     */
    private String sharedText() {
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        return send.getStringExtra(Intent.EXTRA_TEXT);
    }

    private static DrawerLayout drawer(Activity screen) {
        return screen.findViewById(R.id.drawerLayout);
    }
}
