/*
 * Shows the current user's inquiries inside a tab, as an expandable numbered list with an
 * empty-state message. onViewCreated calls init, which attaches ListAdapter to the shared objects
 * list and then calls loadList to request entries through Api.getListOfInquire. The success
 * handler marks each entry closed, fills the list, and shows txtNoData in place of the list when
 * nothing came back. Tapping a row collapses all others through clearOpenState and flips its own
 * flag, so at most one row is expanded.
 */
package com.calledor.mentaldoctor.center.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calledor.mentaldoctor.R;
import com.calledor.mentaldoctor.base.ui.BaseFragment;
import com.calledor.mentaldoctor.common.Constants;
import com.calledor.mentaldoctor.common.api.Api;
import com.calledor.mentaldoctor.net.http.GHClient;
import com.calledor.mentaldoctor.net.http.GHHandler;
import com.calledor.mentaldoctor.util.Json;
import com.calledor.mentaldoctor.util.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ra.genius.net.GBean;
import ra.genius.net.GExecutor;
import ra.genius.query.finder.GQuery;
import ra.genius.query.finder.annotation.FindId;

public class CenterInquireListFragment extends BaseFragment {

    @FindId(R.id.recyclerView)
    RecyclerView recyclerView;
    @FindId(R.id.txtNoData)
    TextView txtNoData;

    protected LinearLayoutManager layoutManager;
    /**
     * Backing list handed to ListAdapter by reference; the network handler appends to it and the
     * adapter reads it directly.
     */
    protected ArrayList<JSONObject> objects = new ArrayList<>();
    protected ListAdapter adapter;

    /**
     * Builds the fragment with an empty argument bundle; the hosting tab screen creates a fresh
     * instance on each tab tap.
     */
    public static CenterInquireListFragment newInstance() {
        Bundle args = new Bundle();

        CenterInquireListFragment fragment = new CenterInquireListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated layout is kept in the inherited rootView and returned; the views inside it
        // are used only from onViewCreated onward.
        rootView = inflater.inflate(R.layout.fragment_center_inquire_list, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // init runs here rather than in onCreateView so the RecyclerView and txtNoData from the
        // inflated layout are available.
        init();
    }

    private void init() {
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        // Uses the hosting activity as context for inflating rows.
        adapter = new ListAdapter(getActivity(), objects);
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        loadList();
    }

    private void loadList() {
        // Clearing first means repeated loads do not append the server's entries onto the old
        // rows.
        objects.clear();
        objects.trimToSize();
        // The list is filled only when the server reports Constants.RETURN_SUCCESS; any other
        // return code or a failed request leaves it empty.
        GHHandler<JSONObject> handler = new GHHandler<JSONObject>(1) {
            @Override
            public GBean fail(GBean bean, String message) {
                return null;
            }

            @Override
            public GBean result(GBean bean, JSONObject result, int returnCode, String returnMessage, JSONObject json) {
                try {
                    if (returnCode == Constants.RETURN_SUCCESS) {
                        // Each element of "entity" becomes one row; a missing array or non-object
                        // element throws JSONException, caught below, which skips the visibility
                        // change and the refresh.
                        JSONArray jsonArray = json.getJSONArray("entity");
                        int len = jsonArray.length();
                        for (int i = 0; i < len; i++) {
                            final JSONObject object = jsonArray.getJSONObject(i);
                            // Every row starts collapsed; onBindViewHolder reads this flag.
                            Json.Obj.put(object, "open", false);
                            objects.add(object);
                        }
                        // An empty entity array shows txtNoData and hides the RecyclerView; with
                        // at least one entry the two swap, so exactly one of them is visible after
                        // a successful load.
                        txtNoData.setVisibility(objects.isEmpty() ? View.VISIBLE : View.GONE);
                        recyclerView.setVisibility(objects.isEmpty() ? View.GONE : View.VISIBLE);
                        adapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return null;
            }
        };
        // Passes the hosting activity and the logged-in user's number; the request shows a
        // progress indicator and runs on the shared GExecutor.
        GHClient client = Api.getListOfInquire(getActivity(), app.getUserManager().getUserNumber(), handler);
        client.addProgress();
        GExecutor.getInstance().execute(client);
    }

    /**
     * Sets "open" to false on every row except the one at index, leaving that row's flag for the
     * caller to toggle; with rows 0 to 2 and index 2, rows 0 and 1 collapse. Does nothing when the
     * list is empty.
     */
    private void clearOpenState(int index) {
        if (objects != null && !objects.isEmpty()) {
            for (int i = 0; i < objects.size(); i++) {
                JSONObject object = objects.get(i);
                if (i != index) {
                    Json.Obj.put(object, "open", false);
                }
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Looks up each child view of a row once so binding does not search the layout again.
     */
    protected class ViewHolder extends RecyclerView.ViewHolder {
        private TextView txtNumber;
        private TextView txtTitle;
        private ImageView imgDown;
        private FrameLayout frameNoticeContent;
        private TextView txtNoticeContent;
        private LinearLayout frameAnswerContent;
        private TextView txtAnswerContent;
        private View divider;
        private ImageView imgAnswer;

        ViewHolder(View itemView) {
            super(itemView);
            GQuery finder = GQuery.create();
            txtNumber = finder.find(R.id.txtNumber, itemView);
            txtTitle = finder.find(R.id.txtTitle, itemView);
            imgDown = finder.find(R.id.imgDown, itemView);
            frameNoticeContent = finder.find(R.id.frameNoticeContent, itemView);
            txtNoticeContent = finder.find(R.id.txtNoticeContent, itemView);
            frameAnswerContent = finder.find(R.id.frameAnswerContent, itemView);
            txtAnswerContent = finder.find(R.id.txtAnswerContent, itemView);
            divider = finder.find(R.id.divider2, itemView);
            imgAnswer = finder.find(R.id.imgAnswer, itemView);
        }
    }

    /**
     * Reads the fragment's own list instance and keeps no copy.
     */
    protected class ListAdapter extends RecyclerView.Adapter<ViewHolder> {
        private Context context;
        private ArrayList<JSONObject> contentObjects;

        ListAdapter(Context context, ArrayList<JSONObject> contentObjects) {
            this.context = context;
            this.contentObjects = contentObjects;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View listItemView = LayoutInflater.from(context).inflate(R.layout.activity_center_inquire_list_item, parent, false);
            return new ViewHolder(listItemView);
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, final int position) {
            try {
                final JSONObject object = contentObjects.get(position);
                // A row counts as answered only when isAnswer is exactly the string "1"; a missing
                // key throws and skips the rest of the binding.
                final boolean isAnswered = object.getString("isAnswer").equals("1");
                // Numbers count down from the total: with 3 entries, positions 0, 1 and 2 show 3,
                // 2 and 1.
                holder.txtNumber.setText(String.valueOf(contentObjects.size() - position));
                holder.txtTitle.setText(Utils.getJString(object, "title"));
                holder.txtNoticeContent.setText(Utils.getJString(object, "contents"));
                if (isAnswered) {
                    holder.txtAnswerContent.setText(Utils.getJString(object, "answerContents"));
                }
                // A missing flag counts as closed; colors, arrow icon, question panel and divider
                // all follow this value.
                final boolean isOpen = object.has("open") && object.getBoolean("open");
                holder.txtTitle.setTextColor(isOpen ? 0xFFEA5E5F : 0xFF111111);
                holder.txtNumber.setTextColor(isOpen ? 0xFFEA5E5F : 0xFF111111);
                holder.imgDown.setImageResource(isOpen ? R.drawable.list_up : R.drawable.list_down);
                holder.frameNoticeContent.setVisibility(isOpen ? View.VISIBLE : View.GONE);
                holder.divider.setVisibility(isOpen ? View.VISIBLE : View.GONE);
                // The answer panel opens with the row only when an answer exists; the answer icon
                // marks every answered row regardless of open state.
                if (isAnswered) {
                    holder.frameAnswerContent.setVisibility(isOpen ? View.VISIBLE : View.GONE);
                    holder.imgAnswer.setVisibility(View.VISIBLE);
                } else {
                    holder.frameAnswerContent.setVisibility(View.GONE);
                    holder.imgAnswer.setVisibility(View.GONE);
                }
                // Other rows collapse before this row's flag is flipped, so tapping an open row
                // closes it and leaves none open.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            clearOpenState(position);
                            object.put("open", !object.getBoolean("open"));
                            adapter.notifyDataSetChanged();
                        } catch (JSONException e) {
                        }
                    }
                });
            } catch (JSONException e) {
            }
        }

        @Override
        public int getItemCount() {
            return contentObjects != null ? contentObjects.size() : 0;
        }
    }
}
