/*
 * Shows the user's content categories as a two-column grid of image tiles, with an optional
 * keyword search box above the grid. onCreate builds the grid and its adapter first. init then
 * picks search or browse mode from the launching extra, and only after that is the category list
 * requested. On success the handler appends the server entries to dataList in reversed order and
 * tells the adapter, which reads dataList directly for counts and binding. Tapping a tile opens
 * CategoryContentsActivity with that category's name and number, and a valid search keyword opens
 * CategorySearchResultActivity.
 */
package com.calledor.mentaldoctor.player.ui;

import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calledor.mentaldoctor.R;
import com.calledor.mentaldoctor.base.ui.BaseSlideActivity;
import com.calledor.mentaldoctor.common.Constants;
import com.calledor.mentaldoctor.common.ServerConstants;
import com.calledor.mentaldoctor.common.api.Api;
import com.calledor.mentaldoctor.net.http.GHClient;
import com.calledor.mentaldoctor.net.http.GHHandler;
import com.calledor.mentaldoctor.util.AlertUtils;
import com.calledor.mentaldoctor.util.Json;
import com.calledor.mentaldoctor.util.Utils;
import com.calledor.mentaldoctor.widget.GImageView;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;

import ra.genius.net.GBean;
import ra.genius.net.GExecutor;
import ra.genius.query.finder.GQuery;
import ra.genius.query.finder.annotation.Click;
import ra.genius.query.finder.annotation.Extra;
import ra.genius.query.finder.annotation.FindId;

public class CategoryActivity extends BaseSlideActivity {

    @FindId(R.id.recyclerView)
    private RecyclerView recyclerView;
    @FindId(R.id.searchContainer)
    private LinearLayout searchContainer;

    @FindId(R.id.edtSearchKeyword)
    private EditText edtSearchKeyword;
    @FindId(R.id.btnSearch)
    private ImageButton btnSearch;


    /**
     * Read from the "searchView" extra; true shows the search box and the search title, false
     * hides the box and uses the category title.
     */
    @Extra("searchView")
    private boolean isSearch;

    private RecyclerView.LayoutManager layoutManager;
    /**
     * Shared by the request handler, which only appends to it, and the adapter, which reads it on
     * every count and bind.
     */
    private ArrayList<JSONObject> dataList = new ArrayList<>();
    private ListAdapter adapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category);


        // Each tile gets 4dp on every side from ListOffsetDecoration, so neighbouring tiles sit
        // 8dp apart and 4dp from the grid's edges.
        layoutManager = new GridLayoutManager(this, 2);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new ListOffsetDecoration((int) Utils.dipToPixel(this, 4)));
        adapter = new ListAdapter();
        recyclerView.setAdapter(adapter);

        init();
        getListOfCategory();
    }

    private void init() {
        if (isSearch) {
            setTitle(getString(R.string.search_title));
            edtSearchKeyword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView editKeyword, int actionId, KeyEvent event) {
                    // Only the keyboard's search action is handled; returning false leaves the
                    // event unconsumed so the framework's default handling still runs.
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        String message = edtSearchKeyword.getText().toString();
                        // Empty and whitespace-only keywords both show the same alert; for example
                        // "  " passes the first check and trims to "" in the second, so no screen
                        // is opened. A valid keyword is passed on untrimmed.
                        if (TextUtils.isEmpty(message)) {
                            AlertUtils.showAlert(CategoryActivity.this, getString(R.string.category_non_keyword), null);
                        } else if (TextUtils.isEmpty(message.trim())) {
                            AlertUtils.showAlert(CategoryActivity.this, getString(R.string.category_non_keyword), null);
                        } else {
                            Bundle bundle = new Bundle();
                            bundle.putString(CategorySearchResultActivity.SEARCH_KEYWORD, editKeyword.getText().toString());
                            startActivity(CategorySearchResultActivity.class, bundle);
                        }
                    }

                    return false;
                }
            });

            searchContainer.setVisibility(View.VISIBLE);
            toggleSearch(false);
        } else {
            setTitle(getString(R.string.content_category_title));
            searchContainer.setVisibility(View.GONE);
            toggleSearch(true);
        }
    }

    @Click(R.id.btnSearch)
    private void btnSearch(View v) {
        String message = edtSearchKeyword.getText().toString();
        if (TextUtils.isEmpty(message)) {
            AlertUtils.showAlert(this, getString(R.string.category_non_keyword), null);
        } else if (TextUtils.isEmpty(message.trim())) {
            AlertUtils.showAlert(this, getString(R.string.category_non_keyword), null);
        } else {
            Bundle bundle = new Bundle();
            bundle.putString(CategorySearchResultActivity.SEARCH_KEYWORD, edtSearchKeyword.getText().toString());
            startActivity(CategorySearchResultActivity.class, bundle);
        }
    }

    /**
     * 카테고리 목록 요청
     */
    private void getListOfCategory() {
        GHHandler<JSONArray> handler = new GHHandler<JSONArray>(2) {
            @Override
            public GBean result(GBean bean, JSONArray entity, int returnCode, String returnMessage, JSONObject responseData) {

                // Any code other than success shows the server's message, and pressing the dialog
                // button closes this screen.
                if (returnCode != Constants.RETURN_SUCCESS) {
                    AlertUtils.showAlert(getContext(), returnMessage, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            finish();
                        }
                    });
                } else {
                    // Entries are appended after whatever dataList already holds, then the whole
                    // list is reversed; a response of [A, B, C] is displayed as C, B, A.
                    for (int i = 0; i < entity.length(); i++) {
                        dataList.add(Json.Arr.getJSONObject(entity, i));
                    }

                    Collections.reverse(dataList);
                    adapter.notifyDataSetChanged();

                }

                return null;
            }

            @Override
            public GBean fail(GBean bean, String errorMessage) {
                return null;
            }
        };

        // The request carries the current user's number; the progress indicator is attached before
        // the client is handed to the shared executor.
        GHClient client = Api.getListOfCategory(getContext(), app.getUserManager().getUserNumber(), handler);
        client.addProgress();
        GExecutor.getInstance().execute(client);
    }

    /**
     * Binds one grid tile per dataList entry, using the "categoryName", "categoryImg" and
     * "categoryNumber" keys.
     */
    public class ListAdapter extends RecyclerView.Adapter<CategoryActivity.ListAdapter.ViewHolder> {
        public class ViewHolder extends RecyclerView.ViewHolder {

            private TextView categoryName;
            private GImageView categoryImage;


            public ViewHolder(View v, int viewType) {
                super(v);
                GQuery finder = GQuery.create();

                categoryName = finder.find(R.id.categoryName, v);

                categoryImage = finder.find(R.id.categoryImage, v);

            }
        }

        private ListAdapter() {
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.activity_category_item, parent, false);
            return new ViewHolder(v, viewType);
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, int position) {

            final JSONObject item = dataList.get(position);

            String categoryName = Json.Obj.getString(item, "categoryName");
            String categoryImg = Json.Obj.getString(item, "categoryImg");

            // A null or empty image name shows the bundled placeholder; otherwise the server's 480
            // image path built from the name is loaded.
            if (categoryImg == null || categoryImg.isEmpty()) {
                holder.categoryImage.setImageResource(R.drawable.no_image);
            } else {
                Log.v("mentaldoctor", ServerConstants.getServerFile480Path(categoryImg));
                holder.categoryImage.setImageURL(ServerConstants.getServerFile480Path(categoryImg));
            }
            holder.categoryName.setText(categoryName);


            // The listener is set again on every bind because recycled views would otherwise keep
            // the previous item; a missing "categoryNumber" is sent as 0.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int categoryNumber = Json.Obj.getInt(item, "categoryNumber", 0);

                    Bundle extras = new Bundle();
                    extras.putString("categoryName", Json.Obj.getString(item, "categoryName"));
                    extras.putInt("categoryNumber", categoryNumber);
                    startActivity(CategoryContentsActivity.class, extras);

                }
            });
        }

        @Override
        public int getItemCount() {
            return dataList.size();
        }
    }

    /**
     * Adds the same fixed pixel offset on all four sides of every item, whatever its position.
     */
    public class ListOffsetDecoration extends RecyclerView.ItemDecoration {

        private int mItemOffset;

        public ListOffsetDecoration(int itemOffset) {
            mItemOffset = itemOffset;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);

            outRect.set(mItemOffset, mItemOffset, mItemOffset, mItemOffset);
        }
    }
}
