/*
 * Robolectric tests of finding and sharing contents: the category grid and each category's list
 * with its two audience tabs, keyword search, a content's detail page with its login gate, and
 * sharing. Screens are driven through AppTest helpers and checked by their texts, their alerts and
 * the activities they start. For the Kakao and Facebook tests, the system property stub.sns.id
 * names the account that signing in yields, and what was posted is read back from ShadowLog under
 * the tags KakaoSDK and ShareDialog. Since the SNS sessions live in static state, signedOut clears
 * them before each test and noAccount clears the property after it.
 */
package com.calledor.mentaldoctor.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.calledor.mentaldoctor.AppTest;
import com.calledor.mentaldoctor.R;
import com.calledor.mentaldoctor.login.ui.LoginActivity;
import com.calledor.mentaldoctor.main.ui.MainActivity;
import com.calledor.mentaldoctor.player.ui.CategoryActivity;
import com.calledor.mentaldoctor.player.ui.CategoryContentsActivity;
import com.calledor.mentaldoctor.player.ui.CategoryContentsDetailActivity;
import com.calledor.mentaldoctor.player.ui.CategorySearchResultActivity;
import com.calledor.mentaldoctor.sns.ui.ShareSNSActivity;
import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.kakao.auth.Session;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

/** Jobs 15-19: categories and their contents, search, a content's details, and sharing a content. */
public class DiscoveryTest extends AppTest {

    /**
     * Content 105 as the share screen gets it in DATA_INFO; the text the Kakao and Facebook posts
     * must show is built from its name and description.
     */
    private static final String SLEEP = "{\"contentsNumber\":105,\"contentsImg\":\"contents/105.png\","
            + "\"contentsName\":\"깊은 잠을 위한 이완\",\"contents\":\"온몸의 힘을 차례로 빼며 깊은 잠으로 안내합니다.\"}";

    @Test
    public void categoriesListTheirContentsBySubType() {
        MainActivity main = home();
        click(main, R.id.btnMainCategory);
        CategoryActivity categories = next(CategoryActivity.class);
        RecyclerView grid = categories.findViewById(R.id.recyclerView);
        // texts joins every text of the grid's rows, so this pins the three categories and their
        // order; child 1 is the second of them.
        assertEquals("수면|우울|불안", String.join("|", texts(grid)));
        grid.getChildAt(1).performClick();

        CategoryContentsActivity contents = next(CategoryContentsActivity.class);
        RecyclerView list = contents.findViewById(R.id.recyclerView);
        assertEquals("우울", text(contents, R.id.titleText));
        assertEquals("가라앉은 마음을 보듬는 일반인용 프로그램입니다.", text(contents, R.id.txtContentCategory));
        // One row: the numbered title, the free label and the description.
        assertEquals("1. 나를 토닥이는 시간|무료|스스로를 따뜻하게 바라보며 지친 마음을 위로합니다.", String.join("|", texts(list)));
        // A description that fits in three lines has no "more" toggle.
        assertEquals(View.INVISIBLE, row(list, R.id.toggleContentsDesc).getVisibility());

        // The student tab has no contents in this category, so the no-data view replaces the list.
        click(contents, R.id.btnStudent);
        assertEquals(View.VISIBLE, contents.findViewById(R.id.txtNoData).getVisibility());
        assertEquals(View.GONE, list.getVisibility());
        click(contents, R.id.btnCommon);
        assertEquals("누구나 함께 듣는 마음 회복 프로그램입니다.", text(contents, R.id.txtContentCategory));
        assertEquals("1. 우울한 생각 바라보기", row(list, R.id.contentsTitle).getText().toString());
        // Content 104 is not free, so its free label is gone.
        assertEquals(View.GONE, row(list, R.id.txtFree).getVisibility());
        // A long description shows three lines and a toggle that opens and closes the rest.
        assertEquals(3, row(list, R.id.contentsDesc).getMaxLines());
        assertEquals("설명 보기", row(list, R.id.toggleContentsDesc).getText().toString());
        row(list, R.id.toggleContentsDesc).performClick();
        wait(100);
        assertEquals("설명 닫기", row(list, R.id.toggleContentsDesc).getText().toString());
        assertEquals(Integer.MAX_VALUE, row(list, R.id.contentsDesc).getMaxLines());
        row(list, R.id.toggleContentsDesc).performClick();
        wait(100);
        assertEquals(3, row(list, R.id.contentsDesc).getMaxLines());
        list.getChildAt(0).performClick();
        // The start is read from the application's shadow and carries the content's number and
        // name as extras.
        Intent detail = shadowOf(app).getNextStartedActivity();
        assertEquals(CategoryContentsDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(104, detail.getIntExtra("contentsNumber", 0));
        assertEquals("우울한 생각 바라보기", detail.getStringExtra("contentsName"));
    }

    /**
     * Only the first laid-out child is searched, so this is used just where the wanted content is
     * the list's first row.
     */
    private static TextView row(RecyclerView list, int id) {
        return list.getChildAt(0).findViewById(id);
    }

    @Test
    public void aMissingCategoryIsToldAndClosed() {
        // Started with no category extra, the screen alerts and finishes.
        CategoryContentsActivity contents = start(CategoryContentsActivity.class);
        assertEquals("카테고리 정보가 없습니다.", alert());
        assertTrue(contents.isFinishing());
    }

    @Test
    public void searchByKeyword() {
        MainActivity main = home();
        click(main, R.id.searchBtn);
        CategoryActivity search = next(CategoryActivity.class);
        assertEquals(View.VISIBLE, search.findViewById(R.id.searchContainer).getVisibility());
        EditText keyword = search.findViewById(R.id.edtSearchKeyword);
        // A keyword of spaces only counts as empty: an alert shows and no screen starts.
        keyword.setText("   ");
        click(search, R.id.btnSearch);
        assertEquals("검색어를 입력해 주세요.", alert());
        assertNull(shadowOf(app).getNextStartedActivity());

        keyword.setText("잠");
        // The keyboard's search action runs the same search as the button.
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        CategorySearchResultActivity results = next(CategorySearchResultActivity.class);
        assertEquals("\"잠\" 검색 결과입니다.", text(results, R.id.txtKeyword));
        RecyclerView list = results.findViewById(R.id.recyclerView);
        assertEquals("1. 깊은 잠을 위한 이완|온몸의 힘을 차례로 빼며 깊은 잠으로 안내합니다.", String.join("|", texts(list)));
        list.getChildAt(0).performClick();
        assertEquals(105, next(CategoryContentsDetailActivity.class).getIntent().getIntExtra("contentsNumber", 0));

        // The search screen is used again: a keyword with no match shows the no-data view and
        // hides the list.
        keyword.setText("바다");
        click(search, R.id.btnSearch);
        results = next(CategorySearchResultActivity.class);
        assertEquals(View.VISIBLE, results.findViewById(R.id.txtNoData).getVisibility());
        assertEquals(View.GONE, results.findViewById(R.id.recyclerView).getVisibility());
    }

    @Test
    public void detailsShowTheContentAndGuardItsButtons() {
        MainActivity main = home();
        // Child 0 of the recommend pager is its first page, and layout01 is that page's first
        // content, a free one here.
        ViewGroup page = (ViewGroup) ((ViewPager) main.findViewById(R.id.viewPagerRecommend)).getChildAt(0);
        page.findViewById(R.id.layout01).performClick();
        CategoryContentsDetailActivity free = next(CategoryContentsDetailActivity.class);
        assertEquals("호흡으로 불안 내려놓기", text(free, R.id.titleText));
        assertEquals("복식 호흡으로 몸의 긴장을 풀고 불안을 가라앉힙니다.", text(free, R.id.txtContentsDesc));
        assertEquals("무료 재생", text(free, R.id.txtPlay));
        ImageView image = free.findViewById(R.id.imgContents);
        // The image loads in the background, so until keeps polling until the drawable is set.
        until("the content's image", () -> image.getDrawable() != null);

        // Logged out, playing a paid content and adding to an album ask for the login first (playing a free one and
        // the purchase screen a logged-in user meets: PlayerTest, PurchaseTest).
        CategoryContentsDetailActivity paid = detail(106);
        assertEquals("재생하기", text(paid, R.id.txtPlay));
        click(paid, R.id.txtPlay);
        assertGate(paid);
        click(paid, R.id.txtAddPlaylist);
        assertGate(paid);

        // An unknown content is told and the screen closes.
        CategoryContentsDetailActivity unknown = detail(999);
        // Content 999 is not in the data, so the page alerts and closes.
        assertEquals("콘텐츠 정보가 없습니다.", alert());
        assertTrue(unknown.isFinishing());
    }

    private void assertGate(Activity screen) {
        // Both guarded buttons must start login for result with request code 72.
        ShadowActivity.IntentForResult gate = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), gate.intent.getComponent().getClassName());
        assertEquals(72, gate.requestCode);
    }

    @Test
    public void shareAContentThroughTheShareSheet() {
        CategoryContentsDetailActivity detail = detail(104);
        // After a second, the start list is cleared so the share's chooser is the next start seen.
        wait(1000);
        shadowOf(app).clearNextStartedActivities();
        // Two quick taps; the end of the test checks that only one share sheet came of them.
        click(detail, R.id.imgShare);
        click(detail, R.id.imgShare);
        until("the share sheet", () -> shadowOf(app).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", send.getType());
        // The text is the name, " : ", the description cut short and ended with "...", then " - "
        // and the store link.
        assertEquals("우울한 생각 바라보기 : 떠오르는 생각을 판단하지 않고 한 걸음 떨어져 바라봅니다. 생각은 사실이... - "
                + "https://play.google.com/store/apps/details?id=com.calledor.mentaldoctor", send.getStringExtra(Intent.EXTRA_TEXT));
        // The content's image is saved to the cache as "temp - 104.png" for the share.
        assertTrue(new File(detail.getCacheDir(), "temp - 104.png").length() > 0);
        // The second tap within a second started nothing more.
        wait(1000);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void shareAContentToKakaoStory() {
        // With this property set, the Kakao sign-in returns the account kakao-7.
        System.setProperty("stub.sns.id", "kakao-7");
        // share(1, 1) asks for Kakao and the text mode; mode 2 shares the image.
        ShareSNSActivity text = start(ShareSNSActivity.class, share(1, 1));
        assertTrue(text.isFinishing());
        assertEquals("공유에 성공하였습니다.", toast());
        assertTrue(log("KakaoSDK").contains("note \"멘탈닥터 설치하기 - https://play.google.com/store/details?id=com.calledor.mentaldoctor\""));

        ShareSNSActivity image = start(ShareSNSActivity.class, share(1, 2));
        // The photo post is made in the background, so the test waits for the screen to finish.
        until("the photo post", image::isFinishing);
        String post = log("KakaoSDK");
        // (?s) lets . match line breaks, since the log holds one message per line; the photo is a
        // numbered jpg under a story folder.
        assertTrue(post, post.matches("(?s).*photos \\[.*/story/temp_\\d+\\.jpg\\] \"깊은 잠을 위한 이완 : 온몸의 힘을 차례로 빼며 깊은.*"));
    }

    @Test
    public void shareAContentToFacebook() {
        System.setProperty("stub.sns.id", "fb-7");
        ShareSNSActivity text = start(ShareSNSActivity.class, share(2, 1));
        // The Facebook share waits for its login result before posting.
        answerLogin(text);
        assertTrue(text.isFinishing());
        assertTrue(log("ShareDialog"), log("ShareDialog").contains("as fb-7: link https://play.google.com/store/details?id=com.calledor.mentaldoctor"));

        ShareSNSActivity image = start(ShareSNSActivity.class, share(2, 2));
        answerLogin(image);
        // The photo share is logged later than the link, so the test waits for it.
        until("the photo share", () -> log("ShareDialog").contains("photos"));
        assertTrue(log("ShareDialog").contains("caption=\"깊은 잠을 위한 이완 : "));
    }

    @Test
    public void shareNeedsBothModesAndAnAccount() {
        // A zero SNS mode or a zero share mode makes the screen finish at once.
        assertTrue(start(ShareSNSActivity.class, share(0, 1)).isFinishing());
        assertTrue(start(ShareSNSActivity.class, share(1, 0)).isFinishing());
        // Without a Kakao account the login fails: nothing is posted and the screen waits with its login button.
        ShareSNSActivity kakao = start(ShareSNSActivity.class, share(1, 1));
        assertFalse(kakao.isFinishing());
        assertEquals("", log("KakaoSDK"));
    }

    /**
     * The Facebook login is answered OK with its own Intent; settle then lets the share go on.
     */
    private void answerLogin(ShareSNSActivity screen) {
        ShadowActivity.IntentForResult login = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(FacebookSdk.LOGIN_REQUEST_CODE, login.requestCode);
        shadowOf(screen).receiveResult(login.intent, Activity.RESULT_OK, login.intent);
        settle();
    }

    /**
     * Every share screen here gets content 105 and differs only in the SNS and share modes.
     */
    private Intent share(int sns, int mode) {
        return new Intent(app, ShareSNSActivity.class).putExtra(ShareSNSActivity.SNS_MODE, sns)
                .putExtra(ShareSNSActivity.SHARE_MODE, mode).putExtra(ShareSNSActivity.DATA_INFO, SLEEP);
    }

    /**
     * Joins all messages logged under the tag, one per line; with none logged it returns an empty
     * string.
     */
    private static String log(String tag) {
        StringBuilder out = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) out.append(item.msg).append('\n');
        return out.toString();
    }

    /** The SNS sessions are one per process: a test starts with none. */
    @Before
    public void signedOut() {
        // Closes the Kakao session and clears the Facebook token so no sign-in carries over from
        // another test.
        Session.getCurrentSession().close();
        AccessToken.setCurrentAccessToken(null);
    }

    @After
    public void noAccount() {
        // Cleared after every test so a later test gets no account unless it sets one.
        System.clearProperty("stub.sns.id");
    }
}
