/*
 * Hosts a ViewPager of fragment pages, each built from a class and an argument bundle, with
 * optional indicator views that act as tabs. initTab creates the adapter and must run before
 * makeMenuTab, which appends pages and indicators. regPagerEvent then ties page selection to
 * indicator highlighting, keyboard hiding and the fragment's onFragmentOnResume, and ties
 * indicator clicks to page jumps. The adapter creates each fragment lazily and caches it under its
 * class name plus a two-digit position. It also caches fragments that the pager restores on its
 * own, so getItem returns the live instance.
 */
package com.calledor.mentaldoctor.base.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.calledor.mentaldoctor.R;
import com.calledor.mentaldoctor.widget.BaseViewPager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import ra.genius.query.finder.annotation.FindId;

public class BaseTabActivity extends BaseActivity {
    protected ViewPagerFragmentAdapter pagerAdapter;
    @FindId(R.id.viewPager)
    protected BaseViewPager viewPager;
    /**
     * Index i lines up with page i only if every page was added through the indicator overload;
     * the plain overload adds a page with no indicator and shifts the pairing.
     */
    private List<View> indicatorList = new ArrayList<View>();

    public interface OnActivityCallbackListener {
        public void callback();
    }

    protected void regPagerEvent() {
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // During scrolling the keyboard hide is posted rather than run inline.
                hideKeyBoard(true);
            }

            @Override
            public void onPageSelected(int position) {
                // Highlights the tab, hides the keyboard immediately, then lets the new page's
                // fragment refresh.
                selectMenu(position);
                hideKeyBoard(false);
                pageChanged(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                hideKeyBoard(true);
            }
        });

        // Only indicators already in the list get a click listener, so indicators must be added
        // before this method is called.
        if (indicatorList != null && indicatorList.size() > 0) {
            int icnt = indicatorList.size();
            for (int i = 0; i < icnt; i++) {
                final int index = i;
                indicatorList.get(i).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // False jumps straight to the page without a smooth scroll.
                        viewPager.setCurrentItem(index, false);
                    }
                });
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    protected void refresh() {
        pagerAdapter.notifyDataSetChanged();
    }

    protected void pageChanged(int position) {
        // Goes through the adapter's cache, so the shown instance receives the call; the cast
        // fails for a page class that is not a BaseFragment.
        BaseFragment fragment = (BaseFragment) pagerAdapter.getItem(position);
        fragment.onFragmentOnResume();
    }

    /**
     * True posts a later call with false to the pager's queue; false hides the soft keyboard for
     * the pager's window at once.
     */
    private void hideKeyBoard(boolean isRunnable) {
        if (isRunnable) {
            viewPager.post(new Runnable() {
                @Override
                public void run() {
                    hideKeyBoard(false);
                }
            });
        } else {
            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(viewPager.getWindowToken(), 0);
        }
    }

    /**
     * Leaves exactly one indicator selected; an out-of-range position leaves none selected.
     */
    protected void selectMenu(int position) {
        int icnt = indicatorList.size();
        for (int i = 0; i < icnt; i++) {
            if (i == position) {
                indicatorList.get(i).setSelected(true);
            } else {
                indicatorList.get(i).setSelected(false);
            }
        }
    }

    protected void initTab() {
        pagerAdapter = new ViewPagerFragmentAdapter(this);
        viewPager.setAdapter(pagerAdapter);
    }

    protected void makeMenuTab(Class fragmentClass, Bundle bundle, OnActivityCallbackListener activityCallbackListener) {
        pagerAdapter.addPage(fragmentClass, bundle, activityCallbackListener);
    }

    protected void makeMenuTab(View indicator, Class fragmentClass, Bundle bundle, OnActivityCallbackListener activityCallbackListener) {
        makeMenuTab(fragmentClass, bundle, activityCallbackListener);

        indicatorList.add(indicator);
    }

    /**
     * The page list sets the page count and order; the map only caches instances by key.
     */
    public class ViewPagerFragmentAdapter extends FragmentStatePagerAdapter {
        private Context context = null;
        private HashMap<String, Fragment> fragmentMap = new HashMap<String, Fragment>();
        private ArrayList<PageInfo> pageInfoList = new ArrayList<PageInfo>();


        public ViewPagerFragmentAdapter(FragmentActivity activity) {
            super(getSupportFragmentManager());
            this.context = activity;
        }

        /**
         * Empties both the cache and the page list, so the pager then reports zero pages.
         */
        public void clearMap() {
            fragmentMap.clear();
            pageInfoList.clear();
            pagerAdapter.notifyDataSetChanged();
        }

        public void addPage(Class clss, Bundle bundle, OnActivityCallbackListener activityCallbackListener) {
            PageInfo info = new PageInfo(clss, bundle, activityCallbackListener);
            pageInfoList.add(info);
            notifyDataSetChanged();
        }

        @Override
        public Fragment getItem(int position) {
            PageInfo info = pageInfoList.get(position);
            // For example, page 3 of class a.HomeFragment gets the key a.HomeFragment03. Positions
            // of 100 and above produce three digits.
            String key = info.clss.getName() + String.format("%02d", position);

            if (fragmentMap.get(key) == null) {
                // The callback is attached before caching, so every cached fragment created here
                // already has it.
                BaseFragment fragment = (BaseFragment) BaseFragment.instantiate(context, info.clss.getName(), info.args);

                if (info.activityCallbackListener != null) {
                    fragment.setOnCallbackListener(info.activityCallbackListener);
                }
                fragmentMap.put(key, fragment);
            }

            return fragmentMap.get(key);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // After a recreation the pager restores its fragments without getItem; caching them
            // here makes getItem hand back the page shown, not a new unattached one.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            // Uses the same key format as getItem, which replaces any instance getItem cached for
            // this position.
            fragmentMap.put(pageInfoList.get(position).clss.getName() + String.format("%02d", position), fragment);
            return fragment;
        }

        @Override
        public int getCount() {
            return pageInfoList.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
        }

        @Override
        public Parcelable saveState() {
            // An exception from the superclass's save is caught and null is returned, so no pager
            // state is kept in that case.
            Parcelable parcelable = null;
            try {
                parcelable = super.saveState();
            } catch (Exception ex) {
            }
            return parcelable;
        }

        class PageInfo {
            private Class<?> clss;
            private Bundle args;
            private OnActivityCallbackListener activityCallbackListener;

            PageInfo(Class<?> clss, Bundle args, OnActivityCallbackListener activityCallbackListener) {
                this.clss = clss;
                this.args = args;
                this.activityCallbackListener = activityCallbackListener;
            }
        }
    }
}
