/*
 * A menu screen whose three entries open the bookmark list, the recent play list and the album
 * list; each click handler is bound to its view ID through the @Click annotation and simply starts
 * the matching activity.
 */
package com.calledor.mentaldoctor.my.ui;

import android.os.Bundle;
import android.view.View;

import com.calledor.mentaldoctor.R;
import com.calledor.mentaldoctor.base.ui.BaseSlideActivity;

import ra.genius.query.finder.annotation.Click;

public class MyContentsActivity extends BaseSlideActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_contents);
        setTitle(getString(R.string.title_contents));
    }

    @Click(R.id.menuBookmark)
    private void goBookmarkList(View v){
        // Starts the bookmark list screen.
        startActivity(MyBookmarkListActivity.class);
    }

    @Click(R.id.menuRecentPlay)
    private void goRecentPlayList(View v){
        // Starts the recent play list screen.
        startActivity(MyRecentPlayListActivity.class);
    }

    @Click(R.id.menuPlayList)
    private void goMyPlayList(View v){
        // Starts the album list screen, MyAlbumListActivity.
        startActivity(MyAlbumListActivity.class);
    }


}
