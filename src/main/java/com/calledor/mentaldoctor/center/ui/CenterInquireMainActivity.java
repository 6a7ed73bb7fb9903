/*
 * Hosts two inquiry tabs, one for writing an inquiry and one for the user's list, sharing a single
 * fragment container. onCreate simulates a tap on the write tab so its fragment appears first, and
 * shows the call-center row only when the device language is Korean. onTabClicked restyles both
 * tabs and replaces the container with a new fragment each time. While started, the activity is
 * registered on the EventBus, and a posted-inquiry event switches to the list tab so the new entry
 * is fetched.
 */
package com.calledor.mentaldoctor.center.ui;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.calledor.mentaldoctor.R;
import com.calledor.mentaldoctor.base.ui.BaseSlideActivity;

import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import ra.genius.query.finder.annotation.Click;
import ra.genius.query.finder.annotation.Clicks;
import ra.genius.query.finder.annotation.FindId;

public class CenterInquireMainActivity extends BaseSlideActivity {
    @FindId(R.id.textViewTabWriteInquire)
    TextView textViewTabWriteInquire;
    @FindId(R.id.textViewTabMyInquire)
    TextView textViewTabMyInquire;
    @FindId(R.id.containerFragment)
    FrameLayout containerFragment;
    @FindId(R.id.containerCallCenter)
    ViewGroup containerCallCenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_center_inquire_main);
        setTitle(getString(R.string.inquire_title));

        // Simulating the tap sends the first tab through the same handler as a real one, so its
        // styling and fragment come from one code path.
        textViewTabWriteInquire.performClick();
        if (Locale.getDefault().getLanguage().equals("ko")) {
            containerCallCenter.setVisibility(View.VISIBLE);
        }
    }

    @Click(R.id.containerCallCenter)
    private void onClickCallCenter(View v) {
        // ACTION_DIAL opens the dialer with the fixed number filled in and leaves placing the call
        // to the user.
        String numberString = "15550100"; // 번호
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", numberString, null));
        startActivity(intent);
    }

    @Clicks({R.id.textViewTabWriteInquire, R.id.textViewTabMyInquire})
    public void onTabClicked(View view) {
        // Any view other than the write tab counts as the list tab, and every style line below
        // picks its values from this single flag.
        boolean isTabWriteInquire = view.getId() == R.id.textViewTabWriteInquire;

        textViewTabWriteInquire.setBackgroundResource(isTabWriteInquire ? R.drawable.bg_tab_select : R.drawable.bg_tab_normal);
        textViewTabWriteInquire.setTypeface(Typeface.create(textViewTabWriteInquire.getTypeface(), isTabWriteInquire ? Typeface.BOLD : Typeface.NORMAL));
        textViewTabWriteInquire.setTextColor(Color.parseColor(isTabWriteInquire ? "#000000" : "#666666"));

        textViewTabMyInquire.setBackgroundResource(isTabWriteInquire ? R.drawable.bg_tab_normal : R.drawable.bg_tab_select);
        textViewTabMyInquire.setTypeface(Typeface.create(textViewTabMyInquire.getTypeface(), !isTabWriteInquire ? Typeface.BOLD : Typeface.NORMAL));
        textViewTabMyInquire.setTextColor(Color.parseColor(!isTabWriteInquire ? "#000000" : "#666666"));

        // replace discards the current fragment and a new instance is created on each tap, so
        // returning to the list tab fetches it again.
        getSupportFragmentManager().beginTransaction().replace(R.id.containerFragment, isTabWriteInquire ? CenterInquireFragment.newInstance() : CenterInquireListFragment.newInstance()).commit();
    }

    /**
     * Delivered only between onStart and onStop, while the activity is registered.
     */
    @Subscribe
    public void onPostInquireEvent(CenterInquireFragment.OnPostInquireEvent event) {
        textViewTabMyInquire.performClick();
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }
}
