/*
 * Lists the contents of one category, named and numbered by the launching extras, filtered by a
 * sub type chosen with three buttons (1, 2 or 3). Each successful load swaps in a fresh dataList,
 * sets the header from the first entry's "categoryContents", switches between list and no-data
 * views, and refreshes the adapter. Every row shows a numbered title, a description collapsed to
 * three lines, a show/hide toggle and a free badge. The expanded state lives as a "visible" key
 * inside each item's JSON. The toggle is shown only when a hidden measuring copy of the text lays
 * out to more than three lines. Tapping a row opens CategoryContentsDetailActivity with that
 * item's name and number.
 */
package com.calledor.mentaldoctor.player.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.calledor.mentaldoctor.R;
import com.calledor.mentaldoctor.base.ui.BaseSlideActivity;
import com.calledor.mentaldoctor.common.Constants;
import com.calledor.mentaldoctor.common.api.Api;
import com.calledor.mentaldoctor.net.http.GHClient;
import com.calledor.mentaldoctor.net.http.GHHandler;
import com.calledor.mentaldoctor.util.AlertUtils;
import com.calledor.mentaldoctor.util.Json;
import com.calledor.mentaldoctor.util.Utils;
import com.calledor.mentaldoctor.widget.LayoutedTextView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import ra.genius.net.GBean;
import ra.genius.net.GExecutor;
import ra.genius.query.finder.GQuery;
import ra.genius.query.finder.annotation.Click;
import ra.genius.query.finder.annotation.Extra;
import ra.genius.query.finder.annotation.FindId;

public class CategoryContentsActivity extends BaseSlideActivity {
    /**
     * Sent with every contents request and, together with categoryName, used only in init and that
     * request.
     */
    @Extra("categoryNumber")
    private int categoryNumber = 0;
    @Extra("categoryName")
    private String categoryName = "";

    @FindId(R.id.recyclerView)
    private RecyclerView recyclerView;

    @FindId(R.id.txtContentCategory)
    private TextView txtContentCategory;

    @FindId(R.id.radioGroupTonedown)
    private RadioGroup radioGroupTonedown;

    @FindId(R.id.btnGeneral)
    private Button btnGeneral;
    @FindId(R.id.btnStudent)
    private Button btnStudent;
    @FindId(R.id.btnCommon)
    private Button btnCommon;

    @FindId(R.id.txtNoData)
    private TextView txtNoData;

    private RecyclerView.LayoutManager layoutManager;
    /**
     * Replaced by a new list on reload rather than cleared; the adapter reads this field on every
     * call, so it always sees the current list.
     */
    private ArrayList<JSONObject> dataList = new ArrayList<>();
    private ListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category_contents);

        init();

    }

    private void init() {

        setTitle(categoryName);
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        adapter = new ListAdapter();
        recyclerView.setAdapter(adapter);

        ((RadioButton) radioGroupTonedown.getChildAt(0)).setChecked(true);
        getListOfCategoryContents(1);
    }

    /**
     * The three buttons request sub types 1, 2 and 3; each tap issues a new request without
     * caching earlier results.
     */
    @Click(R.id.btnGeneral)
    private void clickGeneralContents(View view) {
        getListOfCategoryContents(1);
    }

    @Click(R.id.btnStudent)
    private void clickStudentContents(View view) {
        getListOfCategoryContents(2);
    }

    @Click(R.id.btnCommon)
    private void clickCommonContents(View view) {
        getListOfCategoryContents(3);
    }

    private void toggleNoData() {
        // A null or empty list hides the RecyclerView and shows the no-data text instead.
        if (dataList != null && !dataList.isEmpty()) {
            recyclerView.setVisibility(View.VISIBLE);
            txtNoData.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.GONE);
            txtNoData.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 카테고리 컨텐츠 목록 요청
     *
     * @param sub_type 1 : 일반 , 2 : 학생 , 3 : 공통
     */
    private void getListOfCategoryContents(int sub_type) {

        GHHandler<JSONArray> handler = new GHHandler<JSONArray>(2) {
            @Override
            public GBean result(GBean bean, JSONArray entity, int returnCode, String returnMessage, JSONObject responseData) {

                if (returnCode != Constants.RETURN_SUCCESS) {
                    AlertUtils.showAlert(getContext(), returnMessage, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            finish();
                        }
                    });
                } else {
                    // Results of a previous sub type are dropped by starting a new list, so tabs
                    // never accumulate entries; an already empty list is reused.
                    if (!dataList.isEmpty()) {
                        dataList = new ArrayList<>();
                    }

                    for (int i = 0; i < entity.length(); i++) {
                        dataList.add(Json.Arr.getJSONObject(entity, i));
                    }

                    // The header comes only from the first entry; a response with zero entries
                    // leaves the header with its earlier text.
                    if (entity.length() > 0) {
                        String categoryContents = Json.Obj.getString(Json.Arr.getJSONObject(entity, 0), "categoryContents");
                        txtContentCategory.setText(categoryContents);
                    }
                    // Runs before the adapter refresh so the empty view is correct even when
                    // nothing is bound.
                    toggleNoData();
                    adapter.notifyDataSetChanged();
                }

                return null;
            }

            @Override
            public GBean fail(GBean bean, String errorMessage) {
                return null;
            }
        };

        GHClient client = Api.getListOfCategoryContents(getContext(), app.getUserManager().getUserNumber(), categoryNumber, sub_type, handler);
        client.addProgress();
        GExecutor.getInstance().execute(client);
    }

    public class ListAdapter extends RecyclerView.Adapter<ListAdapter.ViewHolder> {
        public class ViewHolder extends RecyclerView.ViewHolder {

            private TextView contentsTitle;

            private View containerContentsDesc;
            private TextView contentsDesc;
            private LayoutedTextView dummyDesc;
            private TextView toggleContentsDesc;
            private TextView txtFree;

            public ViewHolder(View v, int viewType) {
                super(v);
                GQuery finder = GQuery.create();

                contentsTitle = finder.find(R.id.contentsTitle, v);
                containerContentsDesc = finder.find(R.id.containerContentsDesc, v);
                contentsDesc = finder.find(R.id.contentsDesc, v);
                dummyDesc = finder.find(R.id.dummyDesc, v);
                toggleContentsDesc = finder.find(R.id.toggleContentsDesc, v);

                txtFree = finder.find(R.id.txtFree, v);
            }
        }

        private ListAdapter() {
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.activity_category_contents_item, parent, false);
            return new ViewHolder(v, viewType);
        }

        /**
         * Overwritten on every bind; each observer keeps its own holder, so this field is only
         * used to register the newest one.
         */
        private GlobalObserver globalObserver;

        @Override
        public void onBindViewHolder(final ViewHolder holder, int position) {
            globalObserver = new GlobalObserver(holder);

            final JSONObject item = dataList.get(position);

            // The expanded flag is kept in the item's own JSON and defaults to false, meaning
            // collapsed; reloading from the server brings new objects, so every row starts
            // collapsed again.
            boolean visible = Json.Obj.getBoolean(item, "visible", false);

            final String contentsName = Json.Obj.getString(item, "contentsName");
            final String contents = Json.Obj.getString(item, "contents");
            // Numbering is 1-based, so position 0 shows as "1. " followed by the name.
            holder.contentsTitle.setText((position + 1) + ". " + contentsName);
            holder.contentsDesc.setText(contents);

            // INVISIBLE keeps the toggle's space in the row; this first guess is later corrected
            // from the measured line count.
            if (contents.isEmpty()) {
                holder.toggleContentsDesc.setVisibility(View.INVISIBLE);
            } else {
                holder.toggleContentsDesc.setVisibility(View.VISIBLE);
            }

            holder.toggleContentsDesc.setSelected(visible);
            holder.toggleContentsDesc.setText(visible ? getString(R.string.category_contents_hide) : getString(R.string.category_contents_show));
            // Expanded rows show every line with the hide label, and collapsed rows are cut to
            // three lines with the show label.
            holder.contentsDesc.setMaxLines(visible ? Integer.MAX_VALUE : 3);

            String isFree = Json.Obj.getString(item, "isFree");
            // Only the exact value "Y" shows the free badge; any other value hides it.
            holder.txtFree.setVisibility(isFree.equals("Y") ? View.VISIBLE : View.GONE);

            // The listener is registered before dummyDesc gets its text, so the layout pass caused
            // by the new text triggers it.
            ViewTreeObserver vto = holder.dummyDesc.getViewTreeObserver();
            if (vto != null) {
                vto.addOnGlobalLayoutListener(globalObserver);

            }
            holder.dummyDesc.setText(contents);

            // Posting runs the check after the pending layout. If dummyDesc already has a layout,
            // 5 lines shows the toggle and 2 lines hides it, the same rule the observer applies.
            holder.contentsDesc.post(new Runnable() {
                @Override
                public void run() {
                    if (holder.dummyDesc.getLayout() != null) {
                        int count = holder.dummyDesc.getLayout().getLineCount();
                        holder.toggleContentsDesc.setVisibility(count > 3 ? View.VISIBLE : View.INVISIBLE);
                    }
                }
            });
            // Flips the stored flag and rebinds every row, so the new state survives recycling
            // until the list is reloaded.
            holder.toggleContentsDesc.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    boolean visible = Json.Obj.getBoolean(item, "visible", false);
                    Json.Obj.put(item, "visible", !visible);
                    adapter.notifyDataSetChanged();
                }
            });

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int contentsNumber = Json.Obj.getInt(item, "contentsNumber");


                    Bundle extra = new Bundle();
                    extra.putString("contentsName", contentsName);
                    extra.putInt("contentsNumber", contentsNumber);
                    startActivity(CategoryContentsDetailActivity.class, extra);
                }
            });
        }

        @Override
        public int getItemCount() {
            return dataList.size();
        }

        /**
         * Sets the toggle from dummyDesc's line count on the next global layout, using the same
         * more-than-three rule, and then removes itself from the tree observer.
         */
        private class GlobalObserver implements ViewTreeObserver.OnGlobalLayoutListener {
            ViewHolder holder;

            public GlobalObserver(ViewHolder holder) {
                this.holder = holder;
            }

            @Override
            public void onGlobalLayout() {
                int lineCount = Utils.getLineCount(holder.dummyDesc);
                holder.toggleContentsDesc.setVisibility(lineCount > 3 ? View.VISIBLE : View.INVISIBLE);
                ViewTreeObserver vto = holder.contentsDesc.getViewTreeObserver();
                vto.removeOnGlobalLayoutListener(this);
            }
        }
    }


}
