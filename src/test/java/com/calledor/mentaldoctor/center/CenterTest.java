/*
 * Walks the customer centre against the backend replacement: the hub reached from the home menu,
 * its boards, the inquiry form and list in both tabbed and standalone forms, and the post board.
 * Tests start from a launched or logged-in home and move through screens with the AppTest helpers,
 * opening each new screen from the intent the app started. Expected lists hold every visible text
 * of a list's rows in tree order, so one row gives several entries.
 */
package com.calledor.mentaldoctor.center;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.calledor.mentaldoctor.AppTest;
import com.calledor.mentaldoctor.R;
import com.calledor.mentaldoctor.center.ui.CenterFAQActivity;
import com.calledor.mentaldoctor.center.ui.CenterInformationActivity;
import com.calledor.mentaldoctor.center.ui.CenterInquireActivity;
import com.calledor.mentaldoctor.center.ui.CenterInquireListActivity;
import com.calledor.mentaldoctor.center.ui.CenterInquireMainActivity;
import com.calledor.mentaldoctor.center.ui.CenterNoticeActivity;
import com.calledor.mentaldoctor.center.ui.CenterPostActivity;
import com.calledor.mentaldoctor.center.ui.CenterPostWriteActivity;
import com.calledor.mentaldoctor.center.ui.CustomCenterActivity;
import com.calledor.mentaldoctor.login.ui.LoginActivity;
import com.calledor.mentaldoctor.main.ui.MainActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

/** Jobs 43-47: the customer centre hub, its boards, inquiries and the post board. */
public class CenterTest extends AppTest {

    @Test
    public void loggedOutUserSeesNoBadgesAndIsSentToLoginToInquireOrWrite() {
        CustomCenterActivity hub = hub(launch());

        assertEquals(View.GONE, hub.findViewById(R.id.imgNewNotice).getVisibility());
        assertEquals(View.GONE, hub.findViewById(R.id.imgNewInquiry).getVisibility());
        click(hub, R.id.menuCenterInquiry);
        // The inquiry entry starts LoginActivity for a result rather than as a plain start, so the
        // test reads it from the result queue.
        ShadowActivity.IntentForResult login = shadowOf(hub).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        assertEquals(72, login.requestCode);
        click(hub, R.id.menuCenterPost);
        CenterPostActivity posts = next(CenterPostActivity.class);
        // The four texts are two posts, each a numbered title and a date.
        assertEquals(4, texts(posts.findViewById(R.id.recyclerView)).size());
        click(posts, R.id.btnWrite);
        next(LoginActivity.class);
    }

    @Test
    public void boardsListTheirTypeExpandOneRowAndReadingClearsTheHubBadge() {
        // The hub's other entries open in the tests below; its blog link in HomeTest.
        CustomCenterActivity hub = hub(login("demo@example.com", "demo1234"));
        // The demo user has unread notices and inquiries, so both hub badges show.
        assertEquals(View.VISIBLE, hub.findViewById(R.id.imgNewNotice).getVisibility());
        assertEquals(View.VISIBLE, hub.findViewById(R.id.imgNewInquiry).getVisibility());
        click(hub, R.id.menuCenterNotice);
        RecyclerView list = next(CenterNoticeActivity.class).findViewById(R.id.recyclerView);

        // Each notice row gives its number, title and date, and the older notice, second in the
        // list, carries the new mark.
        assertEquals(Arrays.asList("1", "새 콘텐츠 업데이트", "2024-02-15 09:00:00", "2", "서비스 오픈 안내", "2024-01-02 09:00:00"), texts(list));
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.imgNew).getVisibility());
        // Tapping a row expands it to show its body, a blank line and its date.
        tap(list, 1);
        assertTrue(texts(list).contains("마음 건강 명상 서비스가 문을 열었습니다. 많은 이용 바랍니다.\n\n2024-01-02 09:00:00"));
        // Opening another row closes the one that was open.
        tap(list, 0);
        assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.frameNoticeContent).getVisibility());
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.frameNoticeContent).getVisibility());
        // Tapping the open row again closes it, leaving only the six row texts.
        tap(list, 0);
        assertEquals(6, texts(list).size());

        // Coming back to the hub re-reads its badges, and reading the new notice has cleared that
        // one.
        resume(hub);
        assertEquals(View.GONE, hub.findViewById(R.id.imgNewNotice).getVisibility());
        click(hub, R.id.menuCenterFaq);
        assertTrue(texts(next(CenterFAQActivity.class).findViewById(R.id.recyclerView)).contains("무료 콘텐츠도 있나요?"));
        click(hub, R.id.menuCenterRefundRule);
        assertEquals("환불 안내", texts(next(CenterInformationActivity.class).findViewById(R.id.recyclerView)).get(1));
    }

    /**
     * Under the Korean qualifier the call centre entry is shown; the next test checks that it
     * stays hidden otherwise.
     */
    @Test
    @Config(qualifiers = "ko")
    public void inquiryIsSentAndListedWithItsAnswerStateAndTheCallCentreDials() {
        CustomCenterActivity hub = hub(login("demo@example.com", "demo1234"));
        click(hub, R.id.menuCenterInquiry);
        CenterInquireMainActivity inquire = next(CenterInquireMainActivity.class);

        // Once a radio is picked in the dialog, the type button shows the chosen type's label.
        pickType(inquire, R.id.radioService);
        assertEquals("서비스 문의", text(inquire, R.id.btnSelectType));
        type(inquire, R.id.editTitle, "알림이 오지 않아요");
        type(inquire, R.id.editContent, "푸시 알림을 켰는데 오지 않습니다.");
        // Sending asks for confirmation first; answering OK sends the inquiry and shows the toast.
        click(inquire, R.id.btnConfirm);
        confirm();
        assertEquals("문의가 접수되었습니다.", toast());
        RecyclerView list = inquire.findViewById(R.id.containerFragment).findViewById(R.id.recyclerView);
        // The new inquiry is numbered 2 and is listed above the demo user's earlier one.
        assertEquals(Arrays.asList("2", "알림이 오지 않아요", "1", "재생이 멈춰요"), texts(list));
        // The answer icon shows only on the earlier inquiry, which has been answered; expanding
        // that row shows the answer.
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.imgAnswer).getVisibility());
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.imgAnswer).getVisibility());
        tap(list, 1);
        assertTrue(texts(list).contains("불편을 드려 죄송합니다. 앱을 최신 버전으로 업데이트해 주세요."));

        // The call centre entry opens the dialer with the number rather than placing the call.
        click(inquire, R.id.containerCallCenter);
        Intent dial = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:15550100", dial.getDataString());
    }

    @Test
    public void inquiryNeedsTypeContentAndTitleAndTheCallCentreIsKoreanOnly() {
        login("demo@example.com", "demo1234");
        CenterInquireMainActivity inquire = start(CenterInquireMainActivity.class);

        // Without the Korean qualifier the call centre entry stays hidden.
        assertEquals(View.GONE, inquire.findViewById(R.id.containerCallCenter).getVisibility());
        type(inquire, R.id.editTitle, "제목");
        type(inquire, R.id.editContent, "내용");
        // The checks run type first, then content, then title, and each case fills in the other
        // two fields.
        assertAlert(inquire, "문의 유형을 선택해 주세요.");
        pickType(inquire, R.id.radioGeneral);
        type(inquire, R.id.editContent, "");
        assertAlert(inquire, "문의 내용을 입력해 주세요.");
        type(inquire, R.id.editContent, "내용");
        type(inquire, R.id.editTitle, "");
        assertAlert(inquire, "문의 제목을 입력해 주세요.");
        // The list tab still holds only the one earlier inquiry, since none of the attempts was
        // sent.
        click(inquire, R.id.textViewTabMyInquire);
        assertEquals(2, texts(inquire.findViewById(R.id.recyclerView)).size());
    }

    @Test
    public void standaloneInquiryScreensWriteAndReloadTheList() {
        login("demo@example.com", "demo1234");
        // The standalone list starts with the demo user's one inquiry.
        CenterInquireListActivity list = start(CenterInquireListActivity.class);
        RecyclerView rows = list.findViewById(R.id.recyclerView);
        assertEquals(Arrays.asList("1", "재생이 멈춰요"), texts(rows));

        click(list, R.id.btnInquireCall);
        assertEquals("tel:15550100", shadowOf(app).getNextStartedActivity().getDataString());
        click(list, R.id.btnInquireWrite);
        // Writing is started for a result with code 64, and the test then opens the form from that
        // intent by hand.
        ShadowActivity.IntentForResult write = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(64, write.requestCode);
        CenterInquireActivity form = start(CenterInquireActivity.class, write.intent);
        click(form, R.id.callCS);
        assertEquals(Intent.ACTION_DIAL, shadowOf(app).getNextStartedActivity().getAction());
        pickType(form, R.id.radioCheckout);
        type(form, R.id.editTitle, "결제 확인");
        type(form, R.id.editContent, "결제가 두 번 되었어요.");
        click(form, R.id.btnConfirm);
        confirm();
        // After OK the form sets RESULT_OK and finishes; the test then hands that result to the
        // list, which reloads.
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        assertTrue(form.isFinishing());
        shadowOf(list).receiveResult(write.intent, Activity.RESULT_OK, new Intent());
        settle();
        assertEquals(Arrays.asList("2", "결제 확인", "1", "재생이 멈춰요"), texts(rows));

        // A reload that fails leaves no rows the list no longer holds.
        System.setProperty("mentaldoctor.server", "http://127.0.0.1:1");
        // Nothing listens on port 1 of loopback, so the reload that this result triggers fails.
        shadowOf(list).receiveResult(write.intent, Activity.RESULT_OK, new Intent());
        settle();
        assertEquals(0, texts(rows).size());
    }

    @Test
    public void postBoardListsAndWritesAPost() {
        MainActivity main = login("demo@example.com", "demo1234");
        click(main, R.id.smenuPost);
        CenterPostActivity posts = next(CenterPostActivity.class);
        RecyclerView list = posts.findViewById(R.id.recyclerView);
        assertEquals(Arrays.asList("2. 호흡 명상 추천합니다", "2024.03.06", "1. 잠이 잘 와요", "2024.03.05"), texts(list));

        click(posts, R.id.btnWrite);
        CenterPostWriteActivity write = next(CenterPostWriteActivity.class);
        assertEquals("등록", text(write, R.id.btnClose));
        type(write, R.id.editContent, "매일 밤 듣고 있어요.");
        // With content typed but no title, the title check fires; with a title but no content, the
        // content check fires.
        assertAlert(write, "제목을 입력해 주세요.", R.id.btnClose);
        type(write, R.id.editTitle, "잠들기 전에 좋아요");
        type(write, R.id.editContent, "");
        assertAlert(write, "내용을 입력해 주세요.", R.id.btnClose);
        type(write, R.id.editContent, "매일 밤 듣고 있어요.");
        click(write, R.id.btnClose);
        // Submitting asks for one last confirmation; answering OK posts and closes the form.
        assertEquals("후기를 등록하시겠습니까?", alert());
        assertTrue(write.isFinishing());

        // Returning to the board reloads it, and the new post appears on top, numbered 3.
        resume(posts);
        assertEquals("3. 잠들기 전에 좋아요", texts(list).get(0));
    }

    @Test
    public void ownPostCanBeEditedAndDeletedAndOthersAreReadOnly() {
        login("demo@example.com", "demo1234");
        CenterPostActivity posts = start(CenterPostActivity.class);
        RecyclerView list = posts.findViewById(R.id.recyclerView);

        // The second row is another user's post: it opens showing the author, with the post
        // container hidden and the title not editable, and closing it just finishes the screen.
        tap(list, 1);
        CenterPostWriteActivity other = next(CenterPostWriteActivity.class);
        assertEquals("작성자: 친구", text(other, R.id.txtName));
        assertEquals(View.GONE, other.findViewById(R.id.containerPost).getVisibility());
        assertNull(((TextView) other.findViewById(R.id.editTitle)).getKeyListener());
        click(other, R.id.btnClose);
        assertTrue(other.isFinishing());

        tap(list, 0);
        // The first row is the demo user's own post, shown with a delete button and a save button.
        CenterPostWriteActivity mine = next(CenterPostWriteActivity.class);
        assertEquals(View.VISIBLE, mine.findViewById(R.id.btnDelete).getVisibility());
        assertEquals("수정 완료", text(mine, R.id.btnClose));
        // Saving with nothing changed asks a different question; declining it leaves the form open
        // for the edit.
        click(mine, R.id.btnClose);
        assertEquals("변경된 내용이 없습니다. 후기를 수정하시겠습니까?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        type(mine, R.id.editTitle, "호흡 명상 강력 추천");
        click(mine, R.id.btnClose);
        confirm();
        assertTrue(mine.isFinishing());
        resume(posts);
        assertEquals("2. 호흡 명상 강력 추천", texts(list).get(0));

        tap(list, 0);
        CenterPostWriteActivity again = next(CenterPostWriteActivity.class);
        click(again, R.id.btnDelete);
        confirm();
        assertTrue(again.isFinishing());
        resume(posts);
        assertEquals(Arrays.asList("1. 잠이 잘 와요", "2024.03.05"), texts(list));
    }

    private CustomCenterActivity hub(MainActivity main) {
        click(main, R.id.smenuCS);
        return next(CustomCenterActivity.class);
    }

    /**
     * Opens the type dialog and clicks a radio in it; settle then runs whatever the click posted.
     */
    private void pickType(Activity screen, int radio) {
        click(screen, R.id.btnSelectType);
        ShadowDialog.getLatestDialog().findViewById(radio).performClick();
        settle();
    }

    private void assertAlert(Activity screen, String message) {
        assertAlert(screen, message, R.id.btnConfirm);
    }

    /**
     * Presses the button and expects an alert with this message; alert also answers it with OK.
     */
    private void assertAlert(Activity screen, String message, int button) {
        click(screen, button);
        assertEquals(message, alert());
    }

    /**
     * Uses the list's child index, which matches the row only while every row is laid out on
     * screen.
     */
    private void tap(RecyclerView list, int row) {
        list.getChildAt(row).performClick();
        settle();
    }

    /** The screen comes back to the front, as when the user returns to it. */
    private void resume(Activity screen) {
        // Pausing first makes the resume a real return to the screen, and settle lets the reload
        // it starts get its answer.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(screen);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(screen);
        settle();
    }
}
