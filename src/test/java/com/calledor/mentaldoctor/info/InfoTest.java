/*
 * Walks the info screens through their UI: the introduction pages, chosen by a button or by an
 * extra, the self-diagnosis reached from the usage guide's self tab, and the guide's image
 * enlarging and tab switching. check(int) opens the guide from the home drawer, switches to the
 * self tab, taps the chosen test and returns its question list. answer(...) then scrolls that list
 * to a row and clicks one of its options. The diagnosis tests follow the score through the result
 * screen's extras and text to the screen it opens next.
 */
package com.calledor.mentaldoctor.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.calledor.mentaldoctor.AppTest;
import com.calledor.mentaldoctor.R;
import com.calledor.mentaldoctor.info.ui.DiagnosisCheckActivity;
import com.calledor.mentaldoctor.info.ui.DiagnosisListFragment;
import com.calledor.mentaldoctor.info.ui.DiagnosisResultActivity;
import com.calledor.mentaldoctor.info.ui.MDInfoActivity;
import com.calledor.mentaldoctor.info.ui.MDInfoDetailActivity;
import com.calledor.mentaldoctor.info.ui.UseInfoActivity;
import com.calledor.mentaldoctor.info.ui.UseInfoDetailsActivity;
import com.calledor.mentaldoctor.main.ui.MainActivity;
import com.calledor.mentaldoctor.player.ui.CategoryContentsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;

/** Jobs 48-50: the introduction pages, the self-diagnosis and the usage guide. */
public class InfoTest extends AppTest {

    @Test
    public void introductionOpensTheChosenPage() {
        MainActivity main = launch();
        click(main, R.id.smenuIntroduction);
        MDInfoActivity info = next(MDInfoActivity.class);

        click(info, R.id.goHow);
        assertEquals(R.drawable.md_info_how, page(next(MDInfoDetailActivity.class)));
        // pageNum 9 is not one of the buttons' pages; the screen must fall back to the
        // md_info_when image.
        Intent unknown = new Intent(app, MDInfoDetailActivity.class).putExtra("pageNum", 9);
        assertEquals(R.drawable.md_info_when, page(start(MDInfoDetailActivity.class, unknown)));
    }

    @Test
    public void diagnosisSendsTheScoreShowsItsBandAndOpensTheRecommendedCategory() {
        // The user is logged in first; the diagnosis then sends the score and opens the
        // recommended category.
        login("demo@example.com", "demo1234");
        RecyclerView questions = check(0);

        // Row r gets option r % 4, so rows 0 to 4 get options 0, 1, 2, 3, 0; the result screen
        // must show 9 for these answers.
        for (int row = 0; row < 5; row++) answer(questions, row, row % 4);
        // The question list's context is the DiagnosisCheckActivity, so its finish button is
        // reached through it.
        click((Activity) questions.getContext(), R.id.finishViewer);
        DiagnosisResultActivity result = next(DiagnosisResultActivity.class);
        assertEquals("불안 자가진단", text(result, R.id.txtTitle));
        assertEquals("9", text(result, R.id.txtScore));
        assertEquals("가벼운 불안이 있습니다. 호흡 명상으로 긴장을 풀어 보세요.", text(result, R.id.txtResult));

        // Finishing the result opens category 1, named 불안, and closes the result screen.
        click(result, R.id.finishViewer);
        Intent category = shadowOf(app).getNextStartedActivity();
        assertEquals(CategoryContentsActivity.class.getName(), category.getComponent().getClassName());
        assertEquals(1, category.getIntExtra("categoryNumber", 0));
        assertEquals("불안", category.getStringExtra("categoryName"));
        assertTrue(result.isFinishing());
    }

    @Test
    public void untouchedQuestionsCountTheirFirstAnswer() {
        RecyclerView questions = check(1);
        Activity screen = (Activity) questions.getContext();
        assertEquals("우울 자가진단", text(screen, R.id.txtTitle));

        // Row 2 is answered twice, ending on option 0; the rows never touched still count their
        // first option, and together this gives the score of 15 asserted below.
        answer(questions, 2, 3);
        answer(questions, 2, 0);
        click(screen, R.id.finishViewer);
        // The intent is checked first and then started by hand, so the result screen is built from
        // exactly these extras.
        Intent sent = shadowOf(app).getNextStartedActivity();
        assertEquals(15, sent.getIntExtra("score", 0));
        assertEquals(2, sent.getIntExtra("diagnosisNumber", 0));
        DiagnosisResultActivity result = start(DiagnosisResultActivity.class, sent);
        assertEquals("우울감이 높은 상태입니다. 전문가와 상담해 보시길 권합니다.", text(result, R.id.txtResult));
        // The result's guide button opens the usage guide.
        click(result, R.id.btnUseInfo);
        assertEquals(UseInfoActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void usageGuideEnlargesAnImageAndTheTabsRestoreIt() {
        MainActivity main = launch();
        click(main, R.id.smenuUsage);
        UseInfoActivity guide = next(UseInfoActivity.class);
        TextView tab = guide.findViewById(R.id.btnUseInfo);

        // The guide opens on its usage tab.
        assertTrue(tab.isSelected());
        // Tapping the third intro image shows containerSub with img_info03 and renames the usage
        // tab; switching to the self tab restores the name and hides the container.
        click(guide, R.id.imgIntro3);
        assertEquals(View.VISIBLE, guide.findViewById(R.id.containerSub).getVisibility());
        assertEquals(R.drawable.img_info03, shadowOf(((ImageView) guide.findViewById(R.id.imgIntro)).getDrawable()).getCreatedFromResId());
        assertEquals("콘텐츠 찾기", tab.getText().toString());
        click(guide, R.id.btnSelf);
        assertEquals("이용안내", tab.getText().toString());
        assertEquals(View.GONE, guide.findViewById(R.id.containerSub).getVisibility());
        assertTrue(guide.findViewById(R.id.btnSelf).isSelected());
        // The test list made again (as on a return to it) lists each test once.
        FragmentManager fragments = guide.getSupportFragmentManager();
        Fragment list = fragments.getFragments().stream().filter(f -> f instanceof DiagnosisListFragment).findFirst().get();
        // Detach and attach, each with commitNow, rebuild the fragment's view at once; the list
        // must not add the tests a second time.
        fragments.beginTransaction().detach(list).commitNow();
        fragments.beginTransaction().attach(list).commitNow();
        settle();
        assertEquals(Arrays.asList("불안 자가진단", "우울 자가진단"), texts(guide.findViewById(R.id.recyclerView)));
        // Recreated (e.g. on rotation), the guide still switches its tabs.
        guide = Robolectric.buildActivity(UseInfoActivity.class).setup().recreate().get();
        settle();
        click(guide, R.id.btnSelf);
        assertTrue(guide.findViewById(R.id.btnSelf).isSelected());

        // index 6 opens the detail page whose tab reads 이용권.
        Intent detail = new Intent(app, UseInfoDetailsActivity.class).putExtra("index", 6);
        UseInfoDetailsActivity page = start(UseInfoDetailsActivity.class, detail);
        assertEquals("이용권", text(page, R.id.btnUseInfo));
        // The detail page's self button finishes with RESULT_OK and the GO_TO_SELF action in the
        // result intent.
        click(page, R.id.btnSelf);
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        assertEquals(UseInfoDetailsActivity.GO_TO_SELF, shadowOf(page).getResultIntent().getStringExtra("ACTION"));
    }

    /** Opens the self-diagnosis from the drawer, picks a test and returns its question list. */
    private RecyclerView check(int test) {
        MainActivity main = launch();
        click(main, R.id.smenuUsage);
        UseInfoActivity guide = next(UseInfoActivity.class);
        click(guide, R.id.btnSelf);
        RecyclerView tests = guide.findViewById(R.id.recyclerView);
        assertEquals(Arrays.asList("불안 자가진단", "우울 자가진단"), texts(tests));
        // getChildAt indexes the rows that are laid out; with only two tests, both are on screen.
        tests.getChildAt(test).performClick();
        DiagnosisCheckActivity check = next(DiagnosisCheckActivity.class);
        return check.findViewById(R.id.recyclerView);
    }

    private void answer(RecyclerView questions, int row, int option) {
        // Scrolling and then settling makes the row's view holder exist, since
        // findViewHolderForAdapterPosition returns null for rows that are not laid out.
        questions.scrollToPosition(row);
        settle();
        RadioGroup group = questions.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.radioGroup);
        // option is a child index in the RadioGroup, so 0 is its first button.
        group.getChildAt(option).performClick();
    }

    private int page(MDInfoDetailActivity detail) {
        // Reads back, through the drawable's shadow, the resource the page image was created from.
        return shadowOf(((ImageView) detail.findViewById(R.id.imgPage)).getDrawable()).getCreatedFromResId();
    }
}
