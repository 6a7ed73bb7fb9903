/*
 * Shows the current user's inquiries as a numbered list in which tapping a row expands it to show
 * the question text and, when answered, the reply. init attaches ListAdapter to the RecyclerView
 * over the shared objects list, then loadList empties that list and asks Api.getListOfInquire for
 * the user's entries. The success handler marks each entry with an "open" flag of false and
 * appends it. Tapping a row calls clearOpenState to collapse every other row, then flips that
 * row's flag and refreshes, so at most one row is expanded at a time. A successful return from the
 * write screen reloads the list.
 */
package com.calledor.mentaldoctor.center.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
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
import com.calledor.mentaldoctor.base.ui.BaseSlideActivity;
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
import ra.genius.query.finder.annotation.Click;
import ra.genius.query.finder.annotation.FindId;

public class CenterInquireListActivity extends BaseSlideActivity {

    @FindId(R.id.recyclerView)
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    /**
     * Backing list passed by reference to ListAdapter, so adding or clearing entries here changes
     * what the adapter shows once notifyDataSetChanged runs; each entry is a server JSON object
     * plus the "open" flag.
     */
    protected ArrayList<JSONObject> objects = new ArrayList<>();
    protected ListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_center_inquire_list);
        init();
    }

    /**
     * ACTION_DIAL with a tel: URI opens the dialer with the fixed number filled in and lets the
     * user place the call themselves.
     */
    @Click(R.id.btnInquireCall)
    private void goCSCall(View v) {
        String numberString = "15550100"; // 번호
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", numberString, null));
        startActivity(intent);
    }

    /**
     * The adapter must be set on the RecyclerView before loadList runs, because the network
     * handler calls adapter.notifyDataSetChanged when results arrive.
     */
    private void init() {
        setTitle(getString(R.string.inquire_title));
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        adapter = new ListAdapter(this, objects);
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        loadList();
    }

    private void loadList() {
        // Emptying the list and notifying first means a reload after writing an inquiry starts
        // from no rows instead of appending the server's entries onto the old ones.
        objects.clear();
        objects.trimToSize();
        adapter.notifyDataSetChanged();
        // The list is filled only when the server reports Constants.RETURN_SUCCESS; any other
        // return code, or a failed request, leaves it empty.
        GHHandler<JSONObject> handler = new GHHandler<JSONObject>(1) {
            @Override
            public GBean fail(GBean bean, String message) {
                return null;
            }

            @Override
            public GBean result(GBean bean, JSONObject result, int returnCode, String returnMessage, JSONObject json) {
                try {
                    if (returnCode == Constants.RETURN_SUCCESS) {
                        // Each element of the "entity" array becomes one row; a missing array or a
                        // non-object element throws JSONException, which is caught below and skips
                        // the refresh.
                        JSONArray jsonArray = json.getJSONArray("entity");
                        int len = jsonArray.length();
                        for (int i = 0; i < len; i++) {
                            final JSONObject object = jsonArray.getJSONObject(i);
                            // Every row starts collapsed; onBindViewHolder reads this flag to
                            // decide which parts of the row to show.
                            Json.Obj.put(object, "open", false);
                            objects.add(object);
                        }
                        adapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return null;
            }
        };
        // Takes this activity as context and the logged-in user's number; the request shows a
        // progress indicator and runs on the shared GExecutor.
        GHClient client = Api.getListOfInquire(this, app.getUserManager().getUserNumber(), handler);
        client.addProgress();
        GExecutor.getInstance().execute(client);
    }

    /**
     * Sets "open" to false on every row except the one at index, leaving that row's own flag for
     * the caller to toggle; for example, with rows 0 to 2 and index 1, rows 0 and 2 collapse and
     * row 1 keeps its state. Does nothing on an empty list.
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

    @Click(R.id.btnInquireWrite)
    private void clickWrite(final View v) {
        // Request code 64 is matched in onActivityResult to reload the list once the write screen
        // finishes.
        startActivityForResult(CenterInquireActivity.class, 64);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Only a result of RESULT_OK for request 64 triggers a reload; cancelling the write screen
        // leaves the list unchanged.
        if (requestCode == 64 && resultCode == RESULT_OK) {
            loadList();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Looks up each child view of a row once, so binding does not search the layout again.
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
     * Reads from the same list instance the activity fills and keeps no copy of its own.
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
                // A row counts as answered only when isAnswer is exactly the string "1"; if the
                // key is missing, getString throws and the rest of the binding is skipped.
                final boolean isAnswered = object.getString("isAnswer").equals("1");
                // Numbers count down so the first row shows the total: with 5 entries, position 0
                // shows 5 and position 4 shows 1.
                holder.txtNumber.setText(String.valueOf(contentObjects.size() - position));
                holder.txtTitle.setText(Utils.getJString(object, "title"));
                holder.txtNoticeContent.setText(Utils.getJString(object, "contents"));
                if (isAnswered) {
                    holder.txtAnswerContent.setText(Utils.getJString(object, "answerContents"));
                }
                // A missing flag counts as closed; the text colors, arrow icon, question panel and
                // divider all follow this one value.
                final boolean isOpen = object.has("open") && object.getBoolean("open");
                holder.txtTitle.setTextColor(isOpen ? 0xFFEA5E5F : 0xFF111111);
                holder.txtNumber.setTextColor(isOpen ? 0xFFEA5E5F : 0xFF111111);
                holder.imgDown.setImageResource(isOpen ? R.drawable.list_up : R.drawable.list_down);
                holder.frameNoticeContent.setVisibility(isOpen ? View.VISIBLE : View.GONE);
                holder.divider.setVisibility(isOpen ? View.VISIBLE : View.GONE);
                // The answer panel opens with the row only when an answer exists, while the answer
                // icon shows for every answered row whether open or not.
                if (isAnswered) {
                    holder.frameAnswerContent.setVisibility(isOpen ? View.VISIBLE : View.GONE);
                    holder.imgAnswer.setVisibility(View.VISIBLE);
                } else {
                    holder.frameAnswerContent.setVisibility(View.GONE);
                    holder.imgAnswer.setVisibility(View.GONE);
                }
                // clearOpenState runs first so the other rows collapse before this row's flag is
                // flipped; tapping a row that is already open closes it and leaves no row open.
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
