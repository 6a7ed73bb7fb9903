/*
 * Builds the main screen from one server response: a looping banner pager, a recommendation pager
 * with three items per page, the user's play list and a two-column category grid. onCreate wires
 * the views and adapters through init and may show a push dialog. Every onResume calls getData,
 * whose success callback refills the four backing lists and refreshes each section. The adapters
 * read the activity's lists directly, so each list is refilled before its adapter is notified.
 * Back needs two presses within two seconds to exit while nothing plays, and one shared timestamp
 * limits several navigation taps to one per second.
 */
package com.calledor.mentaldoctor.main.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calledor.mentaldoctor.R;
import com.calledor.mentaldoctor.base.ui.BaseSlideActivity;
import com.calledor.mentaldoctor.center.ui.CenterNoticeActivity;
import com.calledor.mentaldoctor.common.CodeConstants;
import com.calledor.mentaldoctor.common.Constants;
import com.calledor.mentaldoctor.common.ServerConstants;
import com.calledor.mentaldoctor.common.api.Api;
import com.calledor.mentaldoctor.common.service.MediaService;
import com.calledor.mentaldoctor.dialog.ui.MainPopupDialog;
import com.calledor.mentaldoctor.manager.CacheManager;
import com.calledor.mentaldoctor.manager.MediaManager;
import com.calledor.mentaldoctor.my.ui.MyPurchaseActivity;
import com.calledor.mentaldoctor.my.ui.MyRecentPlayListActivity;
import com.calledor.mentaldoctor.net.http.GHClient;
import com.calledor.mentaldoctor.net.http.GHHandler;
import com.calledor.mentaldoctor.player.ui.CategoryActivity;
import com.calledor.mentaldoctor.player.ui.CategoryContentsActivity;
import com.calledor.mentaldoctor.player.ui.CategoryContentsDetailActivity;
import com.calledor.mentaldoctor.util.GridSpacingItemDecoration;
import com.calledor.mentaldoctor.util.Json.Arr;
import com.calledor.mentaldoctor.util.Json.Obj;
import com.calledor.mentaldoctor.util.Utils;
import com.calledor.mentaldoctor.util.loop.LoopingCirclePageIndicator;
import com.calledor.mentaldoctor.util.loop.LoopingPagerAdapter;
import com.calledor.mentaldoctor.view.PushDialog;
import com.calledor.mentaldoctor.widget.GImageView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import ra.genius.net.GBean;
import ra.genius.net.GExecutor;
import ra.genius.query.finder.GQuery;
import ra.genius.query.finder.annotation.Click;
import ra.genius.query.finder.annotation.Extra;
import ra.genius.query.finder.annotation.FindId;

/**
 * Relies on BaseSlideActivity for app, mediaManager, btSppManager, getContext, movePlayerActivity
 * and the startActivity overloads that take a class and an optional Bundle.
 */
public class MainActivity extends BaseSlideActivity {

    /**
     * Used by both the GridLayoutManager and the GridSpacingItemDecoration, so the grid and its
     * spacing always agree on the column count.
     */
    private static final int COLUMN_COUNT = 2;

    /**
     * Only assigned on the fromIntro path in init.
     */
    private BluetoothAdapter mBluetoothAdapter;

    @FindId(R.id.viewPager)
    private ViewPager viewPager;

    @FindId(R.id.containerIndicator)
    private FrameLayout containerIndicator;

    @FindId(R.id.viewPagerRecommend)
    private ViewPager viewPagerRecommend;

    @FindId(R.id.txtRecommendPaging)
    private TextView txtRecommendPaging;

    private ViewPagerAdapter pagerAdapter;

    private ViewPagerRecommendAdapter pagerAdapterRecommend;

    @FindId(R.id.recyclerViewPlayList)
    private RecyclerView recyclerViewPlayList;

    @FindId(R.id.txtPlayListEmptyMessage)
    private TextView txtPlayListEmptyMessage;

    private RecyclerView.LayoutManager layoutManagerPlayList;

    private ListAdapterPlayList adapterPlayList;

    @FindId(R.id.recyclerViewCategory)
    private RecyclerView recyclerViewCategory;

    private RecyclerView.LayoutManager layoutManagerCategoryList;

    private ListAdapterCategoryList adapterCategoryList;

    private Handler handler;

    /**
     * The four lists are created once and never replaced, only cleared and refilled, so the
     * adapters and the grid decoration keep reading the same instances.
     */
    private List<JSONObject> bannerList = new ArrayList<>();
    private List<JSONObject> recommendList = new ArrayList<>();
    private List<JSONObject> playList = new ArrayList<>();
    private List<JSONObject> categoryList = new ArrayList<>();

    /**
     * When true, init shows the main popup, may clear the cache and asks the user to enable
     * Bluetooth.
     */
    @Extra("fromIntro")
    private boolean fromIntro = false;

    /**
     * These three extras feed showPushDialog; only the content must be non-empty for the dialog to
     * appear.
     */
    @Extra("dc03f046-8d6c-4c10-afea-50ec00306e54")
    private String mPushContent = "";

    @Extra("81cc0bf4-4b02-4eeb-a9a7-29d2e29f14d4")
    private String mPushContentImageUrl = "";

    @Extra("660d9dd4-c00b-4ac5-9514-dc0ea9198551")
    private String mPushTitle = "";

    /**
     * Interval in milliseconds between autoScrolling runs. Because each run advances the page 100
     * ms after it fires, the first page change comes about 3000 ms after scheduling, and the
     * following ones about every 2900 ms.
     */
    private long delay = 2900;//ms

    @Click(R.id.imgDummy)
    private void imgDummy(View v) {
        // Tapping imgDummy clears the whole CacheManager cache.
        CacheManager.getInstance(this).clear();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Only logs; nothing here reruns init or showPushDialog, so push extras in a later intent
        // produce no dialog from this method.
        Log.d("MainActivity", "onNewIntent");
        super.onNewIntent(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d("MainActivity", "onCreate");
        super.onCreate(savedInstanceState);
        // init uses the FindId view fields such as viewPager, so it runs after the layout is set.
        setContentView(R.layout.activity_main);


        init();

        // Runs after init so the dialog opens over a fully wired screen.
        showPushDialog();
    }

    private void showPushDialog() {
        if (!TextUtils.isEmpty(mPushContent)) {
            PushDialog pushDialog = new PushDialog(this, mPushContent, mPushTitle, mPushContentImageUrl, null);
            pushDialog.show();
        }
    }

    /**
     * Set by the first back press and cleared by a runnable posted 2000 ms later.
     */
    boolean doubleBackToExitPressedOnce = false;

    @Override
    public void onBackPressed() {
        // While media plays, back takes the default path at once, without the exit confirmation
        // and without stopping MediaService.
        if (mediaManager.isPlaying()) {
            super.onBackPressed();
        } else {
            // A second press within the 2000 ms window stops the Bluetooth scan, stops
            // MediaService, exits btSppManager and only then finishes the activity.
            if (doubleBackToExitPressedOnce) {
                btSppManager.scan(false);

                // Any exception from stopping the service or from btSppManager.exit is caught, so
                // super.onBackPressed still runs.
                try {
                    Intent serviceIntent = new Intent(this, MediaService.class);
                    stopService(serviceIntent);

                    btSppManager.exit();
                } catch (Exception e) {
                }

                super.onBackPressed();
            } else {
                doubleBackToExitPressedOnce = true;
                Toast.makeText(this, R.string.should_finish_twice_toast, Toast.LENGTH_SHORT).show();
                // Example: a press at 0 ms sets the flag; a press at 1500 ms exits; a press at
                // 2500 ms finds the flag cleared and shows the toast again.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        doubleBackToExitPressedOnce = false;
                    }
                }, 2000);
            }
        }
    }

    @Override
    protected void onResume() {
        Log.d("MainActivity", "onResume");
        super.onResume();

        // Data is fetched on every resume, so the play list reflects a login or purchase made in
        // another screen.
        getData();

        // Removing first keeps at most one pending autoScrolling; onPause removes it again.
        handler.removeCallbacks(autoScrolling);
        handler.postDelayed(autoScrolling, delay);

        // Broadcasts BOOKMARK_UPDATE on every resume, with the current user number as the
        // userNumber extra.
        Intent intent = new Intent(CodeConstants.BOOKMARK_UPDATE);
        intent.putExtra("userNumber", app.getUserManager().getUserNumber());
        sendBroadcast(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 16 matches the enable-Bluetooth request in init. When the user accepts, the
        // Bluetooth settings screen opens with request code 0, whose result this method does not
        // act on.
        if (requestCode == 16 && resultCode == Activity.RESULT_OK) {
            Intent intent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
            startActivityForResult(intent, 0);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    private void init() {


        pagerAdapter = new ViewPagerAdapter();
        // The handler must exist before onResume posts autoScrolling; onCreate always runs first,
        // so it does.
        handler = new Handler();
        viewPager.setAdapter(pagerAdapter);


        // The recommend adapter is not attached here; setRecommendList attaches it after each
        // response.
        pagerAdapterRecommend = new ViewPagerRecommendAdapter();
        viewPagerRecommend.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @SuppressLint("SetTextI18n")
            public void onPageSelected(int position) {
                // Shows the current page over ceil(size / 3) pages, with at least 1. Example: 7
                // items give ceil(2.33) = 3 pages, so the second page reads "2/3"; 0 items read
                // "1/1".
                txtRecommendPaging.setText(String.valueOf(viewPagerRecommend.getCurrentItem() + 1) + "/" + String.valueOf(((int) Math.ceil(recommendList.size() / 3.0)) == 0 ? 1 : (int) Math.ceil(recommendList.size() / 3.0)));
            }

            public void onPageScrollStateChanged(int state) {
            }
        });

        layoutManagerPlayList = new LinearLayoutManager(this);
        recyclerViewPlayList.setLayoutManager(layoutManagerPlayList);
        adapterPlayList = new ListAdapterPlayList();
        // With nested scrolling off, the list does not scroll on its own; all its rows are laid
        // out and it moves with its parent.
        recyclerViewPlayList.setNestedScrollingEnabled(false);
        recyclerViewPlayList.setAdapter(adapterPlayList);

        layoutManagerCategoryList = new GridLayoutManager(this, COLUMN_COUNT);
        recyclerViewCategory.setLayoutManager(layoutManagerCategoryList);
        adapterCategoryList = new ListAdapterCategoryList();
        recyclerViewCategory.setNestedScrollingEnabled(false);
        recyclerViewCategory.setAdapter(adapterCategoryList);

        // 6 dp is converted to pixels; the decoration also gets categoryList and the column count.
        recyclerViewCategory.addItemDecoration(new GridSpacingItemDecoration((int) Utils.dipToPixel(getContext(), 6), categoryList, COLUMN_COUNT));

        // Created on every onCreate but shown only on the fromIntro path; only mode 1 does
        // anything, opening the notice screen.
        MainPopupDialog mainPopupDialog = new MainPopupDialog(this);
        mainPopupDialog.setOnSelectListener(new MainPopupDialog.OnSelectListener() {
            @Override
            public void onSelect(int mode) {
                if (mode == 1) {
                    startActivity(CenterNoticeActivity.class);
                }
            }
        });
        if (fromIntro) {
            mainPopupDialog.show();

            // Clears the cache when arriving from the intro while media is already playing.
            if (mediaManager.isPlaying())
                CacheManager.getInstance(this).clear();

            // getDefaultAdapter returns null on a device without Bluetooth, and then no request is
            // made.
            mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if (mBluetoothAdapter != null && !mBluetoothAdapter.isEnabled()) {
                // Bluetooth is not enable :)
                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                // Request code 16 is handled in onActivityResult.
                startActivityForResult(enableBtIntent, 16);
            }
        }

    }

    /**
     * The page count here comes from the adapter, which matches the ceil(size / 3) page count
     * shown on the label.
     */
    @Click(R.id.txtRecommendPaging)
    private void txtRecommendPaging(View v){
        // Tapping the page label steps forward one page without animation. The last page jumps
        // back to the first page.
        if(viewPagerRecommend.getCurrentItem() == pagerAdapterRecommend.getCount() - 1){
            viewPagerRecommend.setCurrentItem(0, false);
        }else{
            viewPagerRecommend.setCurrentItem(viewPagerRecommend.getCurrentItem() + 1, false);
        }
    }

    /**
     * Each run moves the banner pager one page forward after a 100 ms post and then reschedules
     * itself after delay. Since ViewPagerAdapter reports Integer.MAX_VALUE pages and maps
     * positions by modulo, this keeps cycling through the banners.
     */
    private Runnable autoScrolling = new Runnable() {
        @Override
        public void run() {
            viewPager.postDelayed(new Runnable() {
                @Override
                public void run() {
                    viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
                }
            }, 100);

            // Removing before posting keeps one pending run even if the runnable was also
            // scheduled elsewhere.
            handler.removeCallbacks(autoScrolling);
            handler.postDelayed(autoScrolling, delay);
        }
    };

    @Override
    protected void onPause() {
        super.onPause();

        // Stops auto-scrolling while the activity is not in front; onResume restarts it.
        handler.removeCallbacks(autoScrolling);
    }

    @Click(R.id.btnVoucher)
    private void btnVoucher(View v) {
        // Not covered by the shared click throttle.
        startActivity(MyPurchaseActivity.class);
    }

    /**
     * Shared by clickRecent, clickEmptyMessage, clickCategory and the category grid items.
     * Example: a tap at 5000 ms elapsed is accepted; one at 5600 ms is ignored (600 < 1000); one
     * at 6100 ms is accepted.
     */
    private long mLastClickTime = 0;
    private long mLastAdvise = 1000;

    @Click(R.id.btnMainRecent)
    private void clickRecent(View v) {
        if (SystemClock.elapsedRealtime() - mLastClickTime < mLastAdvise)
            return;

        mLastClickTime = SystemClock.elapsedRealtime();


        // Opens the recent play list only when Utils.isSessionCheckAndMoveLoginPage returns true.
        if (Utils.isSessionCheckAndMoveLoginPage(this, 72)) {
            startActivity(MyRecentPlayListActivity.class);
        }
    }

    @Click(R.id.btnMainEmptyMessage)
    private void clickEmptyMessage(View v) {
        if (SystemClock.elapsedRealtime() - mLastClickTime < mLastAdvise)
            return;

        mLastClickTime = SystemClock.elapsedRealtime();


        // A logged-in user gets no action from this button.
        if (!app.getUserManager().isLogin()) {// 로그인이 되지 않은 경우
            if (Utils.isSessionCheckAndMoveLoginPage(this, 72)) {
                startActivity(MyRecentPlayListActivity.class);
            }
        }
    }

    @Click(R.id.btnMainCategory)
    private void clickCategory(View v) {
        if (SystemClock.elapsedRealtime() - mLastClickTime < mLastAdvise)
            return;

        mLastClickTime = SystemClock.elapsedRealtime();

        startActivity(CategoryActivity.class);
    }

    private void getData() {
        // This local handler hides the Handler field inside getData; the set methods called from
        // the callback use the field again.
        GHHandler<JSONObject> handler = new GHHandler<JSONObject>(1) {
            @Override
            public GBean result(GBean bean, JSONObject entity, int returnCode, String returnMessage, JSONObject responseData) {

                // Only a success code updates the screen; on other codes or on fail, the lists and
                // views keep their earlier content.
                if (returnCode == Constants.RETURN_SUCCESS) {
                    System.out.println("**********************************************");
                    System.out.println("entity : " + entity);

                    // Each setter clears and refills its own list before refreshing its view, so
                    // the adapters never see a half-filled list.
                    setBannerList(entity);
                    setRecommendList(entity);
                    setPlayList(entity);
                    setCategoryList(entity);

                }

                return null;
            }

            @Override
            public GBean fail(GBean bean, String errorMessage) {

                return null;
            }

        };
        GHClient client = Api.getMainData(getContext(), app.getUserManager().getUserNumber(), handler);
        // Attaches a progress indicator to the request before it is handed to GExecutor.
        client.addProgress();
        GExecutor.getInstance().execute(client);
    }

    private void setBannerList(JSONObject entity) {
        // Cleared even when the response has no bannerList, though the pager is then left as it
        // was.
        bannerList.clear();

        if (entity != null) {
            JSONArray jsonArray = Obj.getJSONArray(entity, "bannerList");
            if (jsonArray != null && jsonArray.length() > 0) {
                int icnt = jsonArray.length();

                for (int i = 0; i < icnt; i++) {
                    bannerList.add(Arr.getJSONObject(jsonArray, i));
                }
            }
        }
        // With no banners the pager is left unchanged. Otherwise the adapter is set again so the
        // pager rebuilds its pages, and a new indicator replaces the old one.
        if (!bannerList.isEmpty()) {
            // Setting the same adapter again makes the pager drop its old pages and build new
            // ones.
            viewPager.setAdapter(pagerAdapter);

            // Starting at index size maps to banner 0 and leaves room to swipe backward. Example:
            // with 4 banners, item 4 shows banner 4 % 4 = 0, and swiping back shows banners 3, 2,
            // 1, 0.
            viewPager.setCurrentItem(bannerList.size());

            // A fresh indicator is bound to the pager each time and replaces any earlier one in
            // the container.
            LoopingCirclePageIndicator circlePageIndicator = new LoopingCirclePageIndicator(this);

            circlePageIndicator.setViewPager(viewPager);
            containerIndicator.removeAllViews();
            containerIndicator.addView(circlePageIndicator);

            pagerAdapter.notifyDataSetChanged();

            // Restarting here makes the first automatic step come a full delay after the new
            // banners appear.
            handler.removeCallbacks(autoScrolling);
            handler.postDelayed(autoScrolling, delay);
        }
    }

    private void setRecommendList(JSONObject entity) {
        recommendList.clear();

        if (entity != null) {
            JSONArray jsonArray = Obj.getJSONArray(entity, "recommendList");
            if (jsonArray != null && jsonArray.length() > 0) {
                int icnt = jsonArray.length();

                for (int i = 0; i < icnt; i++) {
                    recommendList.add(Arr.getJSONObject(jsonArray, i));
                }
            }
        }
        // The adapter is attached only after the list is refilled, because its page count is
        // derived from the list size.
        viewPagerRecommend.setAdapter(pagerAdapterRecommend);
        pagerAdapterRecommend.notifyDataSetChanged();

        // Same label formula as onPageSelected, so the label is correct before any swipe.
        txtRecommendPaging.setText(String.valueOf(viewPagerRecommend.getCurrentItem() + 1) + "/" + String.valueOf(((int) Math.ceil(recommendList.size() / 3.0)) == 0 ? 1 : (int) Math.ceil(recommendList.size() / 3.0)));
    }

    private void setPlayList(JSONObject entity) {
        // The play list is filled only for a logged-in user; otherwise it stays empty and the
        // empty message asks for login.
        boolean isLogin = app.getUserManager().isLogin();
        playList.clear();

        if (isLogin) {
            if (entity != null) {
                JSONArray jsonArray = Obj.getJSONArray(entity, "playList");
                if (jsonArray != null && jsonArray.length() > 0) {
                    int icnt = jsonArray.length();

                    for (int i = 0; i < icnt; i++) {
                        playList.add(Arr.getJSONObject(jsonArray, i));
                    }
                }
            }

            // When logged out the list is cleared without a notify; the visibility step below then
            // hides the RecyclerView.
            adapterPlayList.notifyDataSetChanged();
        }

        boolean playListAvailable = playList != null && !playList.isEmpty();

        // Exactly one of the empty message and the list is visible.
        txtPlayListEmptyMessage.setVisibility(playListAvailable ? View.GONE : View.VISIBLE);
        recyclerViewPlayList.setVisibility(playListAvailable ? View.VISIBLE : View.GONE);

        txtPlayListEmptyMessage.setText(isLogin ? getString(R.string.main_not_available_contents) : getString(R.string.main_login_needed));
        // Logged in: the no-list icon sits on the left. Logged out: the login icon sits on the
        // right; 0 means no drawable on that side.
        txtPlayListEmptyMessage.setCompoundDrawablesWithIntrinsicBounds(isLogin ? R.drawable.ic_main_nodata_nolist : 0, 0, isLogin ? 0 : R.drawable.ic_main_nodata_login, 0);
    }

    private void setCategoryList(JSONObject entity) {
        categoryList.clear();

        if (entity != null) {
            JSONArray jsonArray = Obj.getJSONArray(entity, "categoryList");
            if (jsonArray != null && jsonArray.length() > 0) {
                int icnt = jsonArray.length();

                for (int i = 0; i < icnt; i++) {
                    categoryList.add(Arr.getJSONObject(jsonArray, i));
                }
            }
        }

        // The grid decoration reads the same categoryList, so its spacing follows the new items.
        adapterCategoryList.notifyDataSetChanged();
    }

    /**
     * Reports Integer.MAX_VALUE pages so the user can keep swiping; getRealCount gives the actual
     * banner count through LoopingPagerAdapter.
     */
    public class ViewPagerAdapter extends PagerAdapter implements LoopingPagerAdapter {
        @Override
        public int getCount() {
            return Integer.MAX_VALUE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            View view = null;

            // With no banners nothing is added and null is returned. Otherwise the position wraps:
            // with 4 banners, position 9 shows banner 9 % 4 = 1.
            if (bannerList != null && !bannerList.isEmpty()) {
                view = getView(position % bannerList.size());
                container.addView(view);
            }

            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {

            // Removes the page view that instantiateItem added and returned.
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View pager, Object obj) {
            // The page object is its own view, so identity is the match.
            return pager == obj;
        }

        /**
         * Takes a real banner index, not a pager position; getView is always called with the
         * wrapped index.
         */
        public JSONObject getItem(int position) {

            return bannerList.get(position);
        }

        private View getView(int position) {
            final JSONObject jObj = getItem(position);

            GImageView imageView = new GImageView(MainActivity.this);
            imageView.setScaleType(ScaleType.CENTER_CROP);
            // Loads the banner image through the 720 path helper, center-cropped to fill the page.
            imageView.setImageURL(ServerConstants.getServerFile720Path(Obj.getString(jObj, "img")));

            imageView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // A banner tap hands its url field to Utils.gotoUrl.
                    Utils.gotoUrl(MainActivity.this, Obj.getString(jObj, "url"));
                }
            });

            return imageView;
        }

        @Override
        public int getRealCount() {
            return bannerList.size();
        }
    }

    public class ViewPagerRecommendAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            // Equals ceil(size / 3). Example: 7 items give 2 pages plus 1 for the remainder, so 3
            // pages; 6 give 2; 0 give 0.
            return recommendList.size() % 3 == 0 ? recommendList.size() / 3 : recommendList.size() / 3 + 1;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            View v = getView(position);
            container.addView(v);

            return v;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {

            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View pager, Object obj) {
            return pager == obj;
        }

        /**
         * Builds one page with up to three slots for items pageStart to pageStart + 2. Example:
         * with 7 items, page 2 starts at index 6, so only the first slot shows, holding item 6
         * with rank "7".
         */
        private View getView(int position) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.activity_main_recommend_item, null);
            GQuery finder = GQuery.create();
            LinearLayout layout01 = finder.find(R.id.layout01, view);
            LinearLayout layout02 = finder.find(R.id.layout02, view);
            LinearLayout layout03 = finder.find(R.id.layout03, view);

            // All slots start hidden so the last, partly filled page shows only the slots it has
            // items for.
            layout01.setVisibility(View.GONE);
            layout02.setVisibility(View.GONE);
            layout03.setVisibility(View.GONE);

            int pageStart = position * 3;

            if (recommendList.size() > pageStart) {
                layout01.setVisibility(View.VISIBLE);

                GImageView img01 = finder.find(R.id.img01, view);
                TextView title01 = finder.find(R.id.title01, view);
                TextView seq01 = finder.find(R.id.seq01, view);

                final JSONObject jObj = recommendList.get(pageStart);

                // The rank is 1-based across all pages, not within the page.
                seq01.setText(String.valueOf(pageStart + 1));

                String url = ServerConstants.getServerFile240Path(Obj.getString(jObj, "contentsImg"));
                // An empty URL from the path helper falls back to the no_image drawable; the other
                // slots and the list adapters follow the same rule.
                if (!url.isEmpty()) {
                    img01.setImageURL(url);
                } else {
                    img01.setImageResource(R.drawable.no_image);
                }
                title01.setText(Obj.getString(jObj, "contentsName"));

                // The slot's own item is captured, so each slot opens its own content.
                layout01.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        goToContentDetails(jObj);
                    }
                });
            }

            // The second slot appears only when a second item exists on this page.
            if (recommendList.size() > pageStart + 1) {
                layout02.setVisibility(View.VISIBLE);

                GImageView img02 = finder.find(R.id.img02, view);
                TextView title02 = finder.find(R.id.title02, view);
                TextView seq02 = finder.find(R.id.seq02, view);

                final JSONObject jObj = recommendList.get(pageStart + 1);

                seq02.setText(String.valueOf(pageStart + 2));

                String url = ServerConstants.getServerFile240Path(Obj.getString(jObj, "contentsImg"));
                if (!url.isEmpty()) {
                    img02.setImageURL(url);
                } else {
                    img02.setImageResource(R.drawable.no_image);
                }
                title02.setText(Obj.getString(jObj, "contentsName"));

                layout02.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        goToContentDetails(jObj);
                    }
                });
            }

            // The third slot appears only when the page is full.
            if (recommendList.size() > pageStart + 2) {
                layout03.setVisibility(View.VISIBLE);

                GImageView img03 = finder.find(R.id.img03, view);
                TextView title03 = finder.find(R.id.title03, view);
                TextView seq03 = finder.find(R.id.seq03, view);

                final JSONObject jObj = recommendList.get(pageStart + 2);

                seq03.setText(String.valueOf(pageStart + 3));

                String url = ServerConstants.getServerFile240Path(Obj.getString(jObj, "contentsImg"));
                if (!url.isEmpty()) {
                    img03.setImageURL(url);
                } else {
                    img03.setImageResource(R.drawable.no_image);
                }
                title03.setText(Obj.getString(jObj, "contentsName"));

                layout03.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        goToContentDetails(jObj);
                    }
                });
            }

            return view;
        }

        /**
         * Opens the content detail screen with the item's contentsName and contentsNumber as
         * extras.
         */
        private void goToContentDetails(JSONObject jObj) {
            Bundle extra = new Bundle();
            extra.putString("contentsName", Obj.getString(jObj, "contentsName"));
            extra.putInt("contentsNumber", Obj.getInt(jObj, "contentsNumber"));

            startActivity(CategoryContentsDetailActivity.class, extra);
        }
    }

    /**
     * Declared with the general ViewHolder type, so onBindViewHolder casts to its own ViewHolder.
     */
    private class ListAdapterPlayList extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_main_play_list_item, parent, false);
            return new ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder hold, int position) {
            final ViewHolder holder = (ViewHolder) hold;

            // Positions index playList directly, so the list must not change without a notify.
            final JSONObject data = playList.get(position);

            String url = ServerConstants.getServerFile240Path(Obj.getString(data, "contentsImg"));
            if (!url.isEmpty()) {
                holder.img.setImageURL(url);
            } else {
                holder.img.setImageResource(R.drawable.no_image);
            }
            holder.name.setText(Obj.getString(data, "contentsName"));
            holder.category.setText(Obj.getString(data, "categoryName"));

            holder.itemView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Checks the session first, then decides between playing the content and
                    // opening the purchase screen.
                    if (Utils.isSessionCheckAndMoveLoginPage(MainActivity.this, 72)) {
                        GHHandler<JSONObject> objectGHHandler = new GHHandler<JSONObject>(1) {
                            @Override
                            public GBean fail(GBean bean, String errorMessage) {

                                return null;
                            }

                            @Override
                            public GBean result(GBean bean, JSONObject entity, int returnCode, String returnMessage, JSONObject responseData) {

                                // Reads the first element of the entity array inside responseData,
                                // not the entity parameter; if there is none, nothing is played.
                                JSONObject object = Arr.getJSONObject(Obj.getJSONArray(responseData, "entity"), 0);

                                if (object != null) {
                                    // Starts playback before opening the player screen, so the
                                    // player opens with this content loaded.
                                    MediaManager.getInstance(getContext()).playContents(object);

                                    movePlayerActivity(MainActivity.this);
                                }

                                return null;
                            }
                        };

                        // An item is free when isFree equals "Y"; Utils.isAvailablePlay decides
                        // from that and the user manager whether it may be played, and otherwise
                        // the purchase screen opens.
                        if (Utils.isAvailablePlay(app.getUserManager(), Obj.getString(data, "isFree").equals("Y"))) {
                            // contentsNumber is read as a string and parsed here; a non-numeric
                            // value makes Integer.parseInt throw NumberFormatException.
                            GHClient selectClient = Api.selectContents(MainActivity.this, app.getUserManager().getUserNumber(), Integer.parseInt(Obj.getString(data, "contentsNumber")), objectGHHandler);
                            GExecutor.getInstance().execute(selectClient);
                        } else {
                            startActivity(MyPurchaseActivity.class);
                        }
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return playList.size();
        }

        /**
         * Looks up the row's views once, so binding only sets their content.
         */
        class ViewHolder extends RecyclerView.ViewHolder {

            private GImageView img;
            private TextView name;
            private TextView category;

            public ViewHolder(View v) {
                super(v);

                GQuery finder = GQuery.create();
                img = finder.find(R.id.img, v);
                name = finder.find(R.id.name, v);
                category = finder.find(R.id.category, v);
            }
        }
    }

    private class ListAdapterCategoryList extends RecyclerView.Adapter<ListAdapterCategoryList.ViewHolder> {

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_main_category_list_item, parent, false);
            return new ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // Binds the category image, with the same no_image fallback, and its name.
            final JSONObject data = categoryList.get(position);

            String url = ServerConstants.getServerFile240Path(Obj.getString(data, "categoryImg"));
            if (!url.isEmpty()) {
                holder.img.setImageURL(url);
            } else {
                holder.img.setImageResource(R.drawable.no_image);
            }
            holder.category.setText(Obj.getString(data, "categoryName"));

            holder.itemView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Uses the same one-second throttle as the main buttons, so a category tap
                    // right after one of them is ignored.
                    if (SystemClock.elapsedRealtime() - mLastClickTime < mLastAdvise)
                        return;

                    mLastClickTime = SystemClock.elapsedRealtime();


                    // Passes categoryName and categoryNumber to CategoryContentsActivity.
                    Bundle data2 = new Bundle();
                    data2.putString("categoryName", Obj.getString(data, "categoryName"));
                    data2.putInt("categoryNumber", Obj.getInt(data, "categoryNumber"));

                    startActivity(CategoryContentsActivity.class, data2);
                }
            });
        }

        @Override
        public int getItemCount() {
            return categoryList.size();
        }

        /**
         * Holds the image and name views of one grid cell.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {

            private GImageView img;
            private TextView category;

            public ViewHolder(View v) {
                super(v);

                GQuery finder = GQuery.create();
                img = finder.find(R.id.img, v);
                category = finder.find(R.id.category, v);
            }
        }
    }
}
