/*
 * Wraps every subclass screen in a drawer whose side menu slides in from the end edge, and routes
 * the menu's search, bookmark, close and capture actions. setContentView inflates the drawer
 * shell, puts the subclass layout into its content pane, then registers the menu callbacks. A
 * capture request first checks camera and storage permissions. Once they are granted, either at
 * once or through onRequestPermissionsResult, a listener is attached so that the next drawer close
 * reaches the registered OnDrawerCloseListener, and capture-done detaches it. On each resume a
 * second listener is registered that calls the closeOverlayItem hook while the drawer slides.
 */
package com.calledor.mentaldoctor.base.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.calledor.mentaldoctor.R;
import com.calledor.mentaldoctor.main.ui.view.MenuView;
import com.calledor.mentaldoctor.my.ui.MyBookmarkListActivity;
import com.calledor.mentaldoctor.player.ui.CategoryActivity;
import com.calledor.mentaldoctor.util.Utils;

import ra.genius.query.finder.annotation.Click;
import ra.genius.query.finder.annotation.FindId;

public class BaseSlideActivity extends BaseTabActivity {

    /**
     * Requested as one set below API Q; from Q on, the write permission is left out of both the
     * check and the request.
     */
    @SuppressLint("InlinedApi")
    protected static String[] PERMISSIONS_STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
    /**
     * Request code that links onRequestPermissionsResult back to the capture request made here;
     * results with any other code go to the superclass.
     */
    private final int REQUEST_PERMISSION_IMAGE_GALLERY = 78; // 갤러리 권한
    @FindId(R.id.drawerLayout)
    private DrawerLayout drawerLayout;
    @FindId(R.id.menuView)
    protected MenuView menuView;
    @FindId(R.id.searchBtn)
    protected ImageButton searchBtn;
    private LinearLayout layoutMain;
    /**
     * Notified only while drawerListener is attached, that is between an allowed capture request
     * and the capture-done callback.
     */
    private OnDrawerCloseListener drawerCloseListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back closes an open menu first and leaves the screen only when the menu is already
        // closed.
        if (isOpened()) {
            drawerLayout.closeDrawer(Gravity.END);
        } else {
            super.onBackPressed();
        }
    }

    protected boolean isOpened() {
        return drawerLayout.isDrawerOpen(Gravity.END);
    }

    public void setDrawerCloseListener(OnDrawerCloseListener drawerCloseListener) {
        this.drawerCloseListener = drawerCloseListener;
    }

    /**
     * Returns the pane that holds the subclass layout, which excludes the menu; it is null until
     * setContentView has run.
     */
    public LinearLayout getCaptureLayout() {
        return layoutMain;
    }

    @Click(R.id.searchBtn)
    private void goSearch(View v) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("searchView", true);
        // Opens the category screen with the searchView flag set to true.
        startActivity(CategoryActivity.class, bundle);
    }


    @Click(R.id.bookmarkBtn)
    private void goBookmark(View v) {
        // The bookmark list is started only when the session check returns true.
        if (Utils.isSessionCheckAndMoveLoginPage(this, 72)) {
            Intent i = new Intent(BaseSlideActivity.this, MyBookmarkListActivity.class);
            startActivity(i);
        }
    }


    @Click(R.id.menuBtn)
    private void goMenu(View v) {
        openDrawer();
    }

    /**
     * True locks the drawer closed, so it cannot be swiped open; false restores normal swiping.
     */
    protected void toggleCloseAble(boolean flag) {
        if (flag) {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        } else {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        }
    }

    /**
     * The null check lets callers use this whether or not the search button field is set.
     */
    protected void toggleSearch(boolean show) {
        if (searchBtn != null) {
            searchBtn.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * 메인타입 setContentView 시, 실행하는 오버라이딩 함수
     *
     * @param layoutResID activity layout rawfile id
     */
    @Override
    public void setContentView(int layoutResID) {
        // The screen's layout goes inside layout_activity at MATCH_PARENT in both directions,
        // so every subclass gets the drawer without declaring it.
        DrawerLayout activityBaseSlide = (DrawerLayout) getLayoutInflater().inflate(R.layout.activity_base_slide, null);
        // Kept as layoutMain so getCaptureLayout can return the pane that holds the screen's
        // content.
        layoutMain = activityBaseSlide.findViewById(R.id.layout_activity);
        layoutMain.addView(getLayoutInflater().inflate(layoutResID, null), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Event registration and the status bar colour come after the view is installed because
        // they act on the inflated hierarchy.
        super.setContentView(activityBaseSlide);
        regEvent();

        setStatusBarColor(getWindow());
    }

    private void regEvent() {

        // 닫기 구현
        menuView.setOnCloseListener(new MenuView.OnCloseListener() {
            @Override
            public void close() {
                closeDrawer();
            }
        });

        // 캡쳐 구현
        menuView.setOnCaptureListener(new MenuView.OnCaptureListener() {
            @Override
            public void capture() {
                // When permissions are missing, a request is started and nothing else happens now;
                // onRequestPermissionsResult repeats the two steps below once they are granted.
                if (runtimeStoragePermissionCheck()) {
                    // Attached before closing so that this close is forwarded. If the menu is
                    // already shut, closeDrawer does nothing, so no close event arrives.
                    drawerLayout.addDrawerListener(drawerListener);
                    closeDrawer();
                }
            }
        });

        // 캡쳐 완료
        menuView.setOnCaptureDoneListener(new MenuView.OnCaptureDoneListener() {
            @Override
            public void onCaptureDone() {
                if (drawerLayout != null) {
                    // Detaching stops forwarding, so later ordinary menu closes no longer notify
                    // drawerCloseListener.
                    drawerLayout.removeDrawerListener(drawerListener);
                }
            }
        });
    }

    /**
     * Empty hook that subclasses override to dismiss their own overlays before the drawer opens
     * and during every slide step.
     */
    protected void closeOverlayItem() {
    }

    protected void openDrawer() {
        closeOverlayItem();

        drawerLayout.openDrawer(Gravity.END);
    }

    /**
     * Guarded so that closing an already shut menu is a no-op; in that case no onDrawerClosed
     * event follows.
     */
    private void closeDrawer() {
        if (drawerLayout.isDrawerOpen(Gravity.END)) {
            drawerLayout.closeDrawer(Gravity.END);
        }
    }

    /**
     * 드로어가 닫히면 drawerCloseListener 에 전달하는 리스너
     */
    private DrawerLayout.DrawerListener drawerListener = new DrawerLayout.DrawerListener() {
        @Override
        public void onDrawerSlide(@NonNull View drawerView, float slideOffset) {

        }

        @Override
        public void onDrawerOpened(@NonNull View drawerView) {
        }

        @Override
        public void onDrawerClosed(@NonNull View drawerView) {
            if (drawerCloseListener != null) {
                drawerCloseListener.onDrawerClosed(drawerView);
            }
        }

        @Override
        public void onDrawerStateChanged(int newState) {

        }
    };

    /**
     * Calls closeOverlayItem on each slide step, so overlays are dismissed even when the menu is
     * swiped open rather than opened through openDrawer.
     */
    private DrawerLayout.DrawerListener closeOverlayDrawerListener = new DrawerLayout.DrawerListener() {
        @Override
        public void onDrawerSlide(@NonNull View drawerView, float slideOffset) {
            closeOverlayItem();
        }

        @Override
        public void onDrawerOpened(@NonNull View drawerView) {
        }

        @Override
        public void onDrawerClosed(@NonNull View drawerView) {

        }

        @Override
        public void onDrawerStateChanged(int newState) {

        }
    };

    @SuppressLint("InlinedApi")
    protected boolean isStoragePermissionMissing() {
        // Returns true if any required permission is not granted. The API level decides the set,
        // matching what progressStoragePermission requests: read storage and camera from Q on,
        // plus write storage below Q.
        boolean toReturn = false;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (ActivityCompat.checkSelfPermission(BaseSlideActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                    || ActivityCompat.checkSelfPermission(BaseSlideActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                toReturn = true;
            }
        } else {
            if (ActivityCompat.checkSelfPermission(BaseSlideActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                    || ActivityCompat.checkSelfPermission(BaseSlideActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                    || ActivityCompat.checkSelfPermission(BaseSlideActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                toReturn = true;
            }
        }

        return toReturn;
    }

    private void progressStoragePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ActivityCompat.requestPermissions(BaseSlideActivity.this, new String[]{
                    Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, REQUEST_PERMISSION_IMAGE_GALLERY);
        } else {
            ActivityCompat.requestPermissions(BaseSlideActivity.this, PERMISSIONS_STORAGE, REQUEST_PERMISSION_IMAGE_GALLERY);
        }
    }

    /**
     * 런타임 권한 체크
     *
     * @return 필요한 권한이 모두 허용된 경우 true, 권한을 요청한 경우 false를 반환
     */
    protected boolean runtimeStoragePermissionCheck() {
        boolean toReturn = true;

        // 기능에 대한 권한 체크(기능 접근 권한 확인 후 기능 진행)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (isStoragePermissionMissing()) {
                progressStoragePermission();

                // False tells the caller that a request dialog was started and the action must
                // wait for the result.
                toReturn = false;
            }
        }

        return toReturn;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == REQUEST_PERMISSION_IMAGE_GALLERY) {
            // If the grant check fails, nothing happens and the menu stays open.
            if (Utils.verifyPermissions(grantResults)) {
                drawerLayout.addDrawerListener(drawerListener);
                closeDrawer();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Removing first keeps repeated resumes from registering the same listener more than once.
        drawerLayout.removeDrawerListener(closeOverlayDrawerListener);
        drawerLayout.addDrawerListener(closeOverlayDrawerListener);
    }

    /**
     * Receives the drawer view when the menu closes after an allowed capture request.
     */
    public interface OnDrawerCloseListener {
        void onDrawerClosed(View drawerView);
    }
}
