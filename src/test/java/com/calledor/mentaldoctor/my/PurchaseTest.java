/*
 * Robolectric tests that walk the purchase screens as a logged-in or guest user: showing the held
 * plan, registering voucher codes, buying through Play billing and sending a ONE store payment
 * request. Server state is set through api and read back through demoUser, and the local copy is
 * checked through the app's user manager. Play purchases go out as a start-for-result that
 * answerPlay feeds straight back as the reply. What the billing service answers depends on its
 * static paid and signingKey fields, which playStandIn writes and unpaid resets after every test.
 * The paid test gives the screen an InAppBillingUtils built with the matching public key; the
 * refused test leaves the screen's own instance in place.
 */
package com.calledor.mentaldoctor.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.util.Base64;

import com.calledor.mentaldoctor.R;
import com.calledor.mentaldoctor.common.billing.InAppBillingUtils;
import com.calledor.mentaldoctor.login.ui.LoginActivity;
import com.calledor.mentaldoctor.main.ui.MainActivity;
import com.calledor.mentaldoctor.my.ui.MyPurchaseActivity;
import com.calledor.mentaldoctor.my.ui.MyPurchaseBillingActivity;
import com.calledor.mentaldoctor.my.ui.MyPurchaseBillingOneStoreActivity;
import com.calledor.mentaldoctor.my.ui.MyPurchaseFreeActivity;
import com.calledor.mentaldoctor.my.ui.MyPurchaseMonthPayActivity;
import com.calledor.mentaldoctor.player.ui.PlayerActivity;
import com.calledor.mentaldoctor.util.Utils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;

/** Issue 13, jobs 39-42: plan status, vouchers and the two stores. The demo user (1) starts with no plan. */
public class PurchaseTest extends MyTestBase {

    /**
     * Runs after every test, failed ones too, so a paid flag or signing key set by one test never
     * carries into the next; false and null put the service back to unpaid with no key.
     */
    @After
    public void unpaid() throws Exception {
        playStandIn(false, null);
    }

    /** Job 39: home's voucher button → the free and monthly screens show the plan, its dates and the days left. */
    @Test
    public void purchaseScreensShowThePlanAndItsDates() throws Exception {
        MainActivity main = login("demo@example.com", "demo1234");
        // The seven-day code is registered on the server before demoUser is read, so user holds
        // the start and end dates the free screen must print.
        api("ApiMain.setUserSerialCode", "userNumber", "1", "serialCode", "MD7DAYFREE");
        JSONObject user = demoUser();
        click(main, R.id.btnVoucher);
        MyPurchaseActivity purchase = next(MyPurchaseActivity.class);

        click(purchase, R.id.btnFree);
        String free = text(next(MyPurchaseFreeActivity.class));
        assertTrue(free, free.contains("이용 중인 이용권: 7일 무료"));
        // day keeps only the date part of the server's timestamp and puts it in the screens' year,
        // month and day form, so this check follows whatever dates the server set.
        assertTrue(free, free.contains("시작일: " + day(user.getString("sdate"))));
        assertTrue(free, free.contains("종료일: " + day(user.getString("edate"))));
        assertTrue(free, free.contains("남은 기간: 8일"));

        // The same purchase screen is clicked again: its billing button opens the monthly screen,
        // and with a plan held that screen names the plan.
        click(purchase, R.id.btnBilling);
        MyPurchaseMonthPayActivity month = next(MyPurchaseMonthPayActivity.class);
        assertTrue(text(month), text(month).contains("이용 중인 이용권: 7일 무료"));
        // With a plan already running, the monthly screen's button alerts with the plan's name
        // instead of opening billing.
        click(month, R.id.btnBeVoucher);
        assertEquals("현재 7일 무료 이용권을 이용 중입니다.", alert());
    }

    /** Job 40: a paid content sends the user to the purchase screen; a voucher code registered there opens it. */
    @Test
    public void voucherCodeOpensThePaidGate() {
        login("demo@example.com", "demo1234");
        // Content 102 is paid and the user has no plan, so Play leads to the purchase screen
        // rather than the player.
        Activity detail = detail(102);
        click(detail, R.id.txtPlay);
        click(next(MyPurchaseActivity.class), R.id.btnFree);
        MyPurchaseFreeActivity free = next(MyPurchaseFreeActivity.class);
        assertTrue(text(free), text(free).contains(app.getString(R.string.voucher_info_free)));

        click(free, R.id.btnBeVoucher);
        Dialog voucher = dialog();
        // The voucher dialog takes the code in its field with the edtAlbumName id.
        type(voucher, R.id.edtAlbumName, "MD1MONTHFREE");
        tap(voucher, R.id.btnConfirm);
        assertEquals(app.getString(R.string.my_purchase_free_usages), alert());
        // After a code is accepted, the free screen finishes and a new one is started, so the new
        // plan is read again and shown.
        assertTrue(free.isFinishing());
        MyPurchaseFreeActivity again = next(MyPurchaseFreeActivity.class);
        assertTrue(text(again), text(again).contains("이용 중인 이용권: 1개월 무료"));

        // The same detail screen now finds a plan and goes on to the player.
        click(detail, R.id.txtPlay);
        assertStarted(PlayerActivity.class);
    }

    /** Job 40's checks: login gate, empty, unknown and used codes, a plan already held. */
    @Test
    public void voucherCodeChecks() throws Exception {
        // Started with nobody logged in, the voucher button sends the user to login and closes
        // this screen.
        MyPurchaseFreeActivity guest = start(MyPurchaseFreeActivity.class);
        click(guest, R.id.btnBeVoucher);
        assertStarted(LoginActivity.class);
        assertTrue(guest.isFinishing());

        login("demo@example.com", "demo1234");
        MyPurchaseFreeActivity free = start(MyPurchaseFreeActivity.class);
        click(free, R.id.btnBeVoucher);
        Dialog voucher = dialog();
        // Confirming an empty field alerts and keeps the dialog open, so the next code is typed
        // into the same dialog.
        tap(voucher, R.id.btnConfirm);
        assertEquals(app.getString(R.string.please_enter_voucher_number), alert());
        assertTrue(voucher.isShowing());
        type(voucher, R.id.edtAlbumName, "NOSUCHCODE");
        tap(voucher, R.id.btnConfirm);
        assertEquals("등록되지 않은 이용권 번호입니다.", alert());
        // A fresh dialog is opened for the used-code case, and each step looks it up again through
        // dialog().
        click(free, R.id.btnBeVoucher);
        type(dialog(), R.id.edtAlbumName, "MDUSEDCODE01");
        tap(dialog(), R.id.btnConfirm);
        assertEquals("이미 사용된 이용권 번호입니다.", alert());

        // Once the server gives user 1 a plan, the voucher button refuses with the already-held
        // message instead of opening a dialog.
        api("ApiMain.setUserSerialCode", "userNumber", "1", "serialCode", "MD7DAYFREE");
        start(MyPurchaseActivity.class);
        click(start(MyPurchaseFreeActivity.class), R.id.btnBeVoucher);
        assertEquals(app.getString(R.string.my_purchase_free_already), alert());
    }

    /** Job 41: with no plan, the monthly screen opens Play billing with the server's prices; the stand-in cancels. */
    @Test
    public void googlePlayPurchaseIsCancelledByTheStandIn() throws Exception {
        login("demo@example.com", "demo1234");
        MyPurchaseMonthPayActivity month = start(MyPurchaseMonthPayActivity.class);
        // With no plan, the monthly screen shows the no-voucher text.
        assertTrue(text(month), text(month).contains(app.getString(R.string.side_menu_voucher_non)));
        click(month, R.id.btnBeVoucher);
        MyPurchaseBillingActivity billing = next(MyPurchaseBillingActivity.class);
        // The two prices are the ones the server lists for the one-month and twelve-month
        // products.
        assertTrue(text(billing), text(billing).contains("1개월 이용권 $2.99") && text(billing).contains("12개월 이용권 $24.99"));

        click(billing, R.id.btnBuyOneMonth);
        // The billing service is unpaid here, so the reply is a cancel: the cancel toast shows and
        // the server keeps isPayment at 0.
        answerPlay(billing);
        assertEquals(app.getString(R.string.my_purchase_billing_cancel), toast());
        assertEquals(0, demoUser().getInt("isPayment"));
        billing.onBackPressed();
        assertTrue(billing.isFinishing());
    }

    /** Job 41, paid: this test sets the stand-in to paid and signing with its key, which it gives the app. */
    @Test
    public void paidPurchaseRunsThroughToTheRefreshedPlan() throws Exception {
        // Each paid test makes its own RSA key pair, so signatures from one test cannot be checked
        // against another test's key.
        KeyPair pair = keyPair();
        playStandIn(true, pair.getPrivate());
        login("demo@example.com", "demo1234");
        MyPurchaseBillingActivity billing = start(MyPurchaseBillingActivity.class);
        // The public key goes in as X.509 bytes in one line of Base64 (NO_WRAP); this instance
        // checks purchase signatures against it.
        InAppBillingUtils utils = new InAppBillingUtils(billing, Base64.encodeToString(pair.getPublic().getEncoded(), Base64.NO_WRAP));
        // Both callbacks point at the screen before initInAppBilling, so consume and billing
        // results reach the activity under test.
        utils.setOnInAppConsumeCallback(billing);
        utils.setOnInAppBillingCallback(billing);
        utils.initInAppBilling();
        // The screen's private utils field is replaced, so the buy button runs through the
        // instance that knows the test key.
        Field field = MyPurchaseBillingActivity.class.getDeclaredField("utils");
        field.setAccessible(true);
        field.set(billing, utils);

        // The three-month button is expected to leave month at 3 on the server.
        click(billing, R.id.btnBuyThreeMonths);
        answerPlay(billing);
        assertEquals(app.getString(R.string.my_purchase_billing_success), toast());
        JSONObject user = demoUser();
        assertEquals(3, user.getInt("month"));
        // The app's local user info must carry the same end date as the server, which shows it was
        // refreshed after the purchase.
        assertEquals(user.getString("edate"), app.getUserManager().getUserInfo().getString("edate"));
        assertTrue(Utils.isAvailablePlay(app.getUserManager()));
        assertTrue(text(start(MyPurchaseMonthPayActivity.class)).contains("이용 중인 이용권: 3개월"));
        billing.onBackPressed();
        assertTrue(billing.isFinishing());
    }

    /** Job 41's gate: a paid answer signed with a key the app was not given fails the signature check. */
    @Test
    public void purchaseSignedWithAnotherKeyIsRefused() throws Exception {
        // The service signs with a fresh private key whose public half the app never gets, while
        // the screen keeps its own utils.
        playStandIn(true, keyPair().getPrivate());
        login("demo@example.com", "demo1234");
        MyPurchaseBillingActivity billing = start(MyPurchaseBillingActivity.class);
        click(billing, R.id.btnBuyOneMonth);
        answerPlay(billing);
        assertEquals(app.getString(R.string.my_purchase_billing_not_verify), toast());
        // The server record still has no end date and playing stays unavailable, so nothing was
        // granted.
        assertEquals("", demoUser().getString("edate"));
        assertFalse(Utils.isAvailablePlay(app.getUserManager()));
    }

    /** Job 42: the ONE store screen (no caller opens it) sends a payment request; the stand-in leaves it unpaid. */
    @Test
    public void oneStorePaymentIsLeftUnpaid() throws Exception {
        login("demo@example.com", "demo1234");
        // This screen is started directly.
        MyPurchaseBillingOneStoreActivity one = start(MyPurchaseBillingOneStoreActivity.class);
        assertTrue(text(one), text(one).contains("1개월 이용권 $2.99"));

        click(one, R.id.btnBuyOneMonth);
        // A non-zero private paymentNumber after the buy click shows that a payment request was
        // made, even though the user stays unpaid.
        Field paymentNumber = MyPurchaseBillingOneStoreActivity.class.getDeclaredField("paymentNumber");
        paymentNumber.setAccessible(true);
        assertNotEquals(0, paymentNumber.getInt(one));
        assertEquals(0, demoUser().getInt("isPayment"));
        assertFalse(Utils.isAvailablePlay(app.getUserManager()));
        one.onBackPressed();
        assertTrue(one.isFinishing());
    }

    /** Play's purchase screen answers with the Intent the stand-in built, as the host returns it. */
    private void answerPlay(Activity billing) {
        // This takes the request the billing screen started for result, which is the Intent the
        // billing service built for the purchase.
        ShadowActivity.IntentForResult play = shadowOf(billing).getNextStartedActivityForResult();
        // The same Intent is returned as the result data with RESULT_OK, and settle lets the
        // screen's result handling and callbacks run.
        shadowOf(billing).receiveResult(play.intent, Activity.RESULT_OK, play.intent);
        settle();
    }

    /** Test code only: sets the Play billing stand-in to paid, signing with the given key. */
    private static void playStandIn(boolean paid, PrivateKey key) throws Exception {
        // The billing service class is loaded by name; its paid and signingKey fields are static,
        // so they are written with a null target and both are set on every call.
        Class<?> service = Class.forName("com.android.vending.billing.InAppBillingService");
        Field field = service.getDeclaredField("paid");
        field.setAccessible(true);
        field.setBoolean(null, paid);
        field = service.getDeclaredField("signingKey");
        field.setAccessible(true);
        field.set(null, key);
    }

    private static KeyPair keyPair() throws Exception {
        // A 2048-bit RSA pair, the kind the public-key string passed to InAppBillingUtils is built
        // from.
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        return generator.generateKeyPair();
    }

    /** "2025-06-01 10:00:00" as the screens show it: 2025년 06월 01일. */
    private static String day(String date) {
        // The input needs at least ten characters, because the fixed cuts read positions 0 to 9; a
        // shorter string throws StringIndexOutOfBoundsException.
        return date.substring(0, 4) + "년 " + date.substring(5, 7) + "월 " + date.substring(8, 10) + "일";
    }
}
