/*
 * Shows a list fetched from the server as an accordion, where tapping a row expands its body and
 * collapses every other row. Subclasses call init after setContentView. It connects the
 * RecyclerView to an adapter over the shared objects list and builds handler, which subclasses
 * pass to their own list request. On a success code, handler appends each element of the
 * response's "entity" array to objects with "open" set to false, then refreshes the list. The
 * "open" flag on each JSONObject is the only expand state, and clicks reset the other rows through
 * clearOpenState before toggling the tapped one.
 */
package com.calledor.mentaldoctor.center.ui;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calledor.mentaldoctor.R;
import com.calledor.mentaldoctor.base.ui.BaseSlideActivity;
import com.calledor.mentaldoctor.common.Constants;
import com.calledor.mentaldoctor.common.ServerConstants;
import com.calledor.mentaldoctor.net.http.GHHandler;
import com.calledor.mentaldoctor.util.Json;
import com.calledor.mentaldoctor.util.Utils;
import com.calledor.mentaldoctor.widget.GImageView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ra.genius.net.GBean;
import ra.genius.query.finder.GQuery;
import ra.genius.query.finder.annotation.FindId;

public class CenterBoardActivity extends BaseSlideActivity {

    /**
     * The adapter is given this same list reference, so items appended here and "open" flags
     * changed here show up in the adapter without any copy.
     */
    protected ArrayList<JSONObject> objects = new ArrayList<>();
    protected ListAdapter adapter = null;
    @FindId(R.id.recyclerView)
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;

    /**
     * Created inside init, so a subclass must call super.init before it passes handler to a
     * request.
     */
    protected GHHandler<JSONObject> handler;

    /**
     * Uses recyclerView right away, which is why the subclasses call this after setContentView.
     */
    protected void init() {

        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);

        adapter = new ListAdapter(CenterBoardActivity.this, objects);

        recyclerView.setAdapter(adapter);

        adapter.notifyDataSetChanged();

        handler = new GHHandler<JSONObject>(1) {

            @Override
            public GBean fail(GBean bean, String errorMessage) {
                // Failures are ignored and the list stays as it was.
                return null;
            }

            @Override
            public GBean result(GBean bean, JSONObject entity, int returnCode, String returnMessage, JSONObject responseData) {

                // Any other return code leaves the list unchanged.
                if (returnCode == Constants.RETURN_SUCCESS) {

                    try {

                        // If "entity" is missing or is not an array, this throws before anything
                        // is added, and the catch below only logs it.
                        JSONArray jsonArray = responseData.getJSONArray("entity");
                        int size = jsonArray.length();
                        for (int i = 0; i < size; i++) {

                            JSONObject jsonObject = jsonArray.getJSONObject(i);

                            // Seeding the flag lets the click handler call getBoolean("open")
                            // without hitting a missing key.
                            Json.Obj.put(jsonObject, "open", false);

                            // Items are appended, not replaced, so a second successful response
                            // adds its items after the first batch.
                            objects.add(jsonObject);

                        }

                        // Runs only after the whole loop; if a JSONException happens partway, the
                        // items added so far stay in the list without this refresh.
                        adapter.notifyDataSetChanged();

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                return null;
            }
        };
    }

    /**
     * Sets "open" to false on every row except position, and leaves that row's flag for the caller
     * to toggle. Example: row 0 is open and row 2 is tapped. Row 0 becomes false, row 2 stays
     * false, and the caller flips row 2 to true. Tapping row 2 again leaves the others false and
     * flips row 2 back to false, so no row is open.
     */
    private void clearOpenState(int position) {

        if (objects != null && !objects.isEmpty()) {

            for (int i = 0; i < objects.size(); i++) {

                JSONObject object = objects.get(i);

                if (i != position) {

                    Json.Obj.put(object, "open", false);
                }
            }

            // Inside the guard, so an empty or null list causes no refresh.
            adapter.notifyDataSetChanged();
        }
    }


    protected class ListAdapter extends RecyclerView.Adapter<ViewHolder> {

        private ArrayList<JSONObject> contentObjects;
        private Context context;

        ListAdapter(Context context, ArrayList<JSONObject> objects) {

            this.context = context;
            this.contentObjects = objects;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View listItemView = LayoutInflater.from(context).inflate(R.layout.activity_center_board_list_item, null);

            return new ViewHolder(listItemView);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, final int position) {

            try {

            final JSONObject object = contentObjects.get(position);

            String imgUrl = Json.Obj.getString(object, "img");
            // Both branches set visibility because a recycled holder keeps whatever visibility its
            // previous item left.
            if (!TextUtils.isEmpty(imgUrl)) {
                holder.imgImage.setImageURL(ServerConstants.getServerFile720Path(imgUrl));
                holder.imgImage.setVisibility(View.VISIBLE);
            } else {
                holder.imgImage.setVisibility(View.GONE);
            }

                // Shows a 1-based number: position 0 displays "1".
                holder.txtNumber.setText(String.valueOf(position + 1));
                holder.txtTitle.setText(Utils.getJString(object, "title"));
                // The expanded body shows contents, then a blank line, then regDate.
                holder.txtNoticeContent.setText(Utils.getJString(object, "contents") + "\n\n" + Utils.getJString(object, "regDate"));
                holder.txtDate.setText(Utils.getJString(object, "regDate"));
                // The new marker is hidden only when isRead is exactly "Y"; any other value shows
                // it.
                holder.imgNew.setVisibility(Json.Obj.getString(object, "isRead").equals("Y") ? View.GONE : View.VISIBLE);

                // The has check makes a missing flag count as closed.
                boolean isOpen = object.has("open") && object.getBoolean("open");

                // Open rows use one text color and closed rows another. Each property is set for
                // both states so recycled views don't keep an old highlight.
                holder.txtNumber.setTextColor(isOpen ? 0xffea5e5f : 0xff111111);
                holder.txtTitle.setTextColor(isOpen ? 0xffea5e5f : 0xff111111);
                holder.imgDown.setImageResource(isOpen ? R.drawable.list_up : R.drawable.list_down);

                holder.frameNoticeContent.setVisibility(isOpen ? View.VISIBLE : View.GONE);
                holder.divider.setVisibility(isOpen ? View.VISIBLE : View.GONE);

                // Each bind installs a new listener that replaces the old one on the recycled
                // view, capturing this bind's object and position.
                holder.itemView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        try {

                            // Resetting the other rows before toggling this one keeps at most one
                            // row open at a time.
                            clearOpenState(position);

                            object.put("open", !object.getBoolean("open"));

                            adapter.notifyDataSetChanged();

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            // A null list counts as zero rows.
            return contentObjects != null ? contentObjects.size() : 0;
        }
    }

    /**
     * Caches the row's child views once per holder so binding does no lookups.
     */
    protected class ViewHolder extends RecyclerView.ViewHolder {

        private TextView txtNumber;
        private TextView txtTitle;
        private ImageView imgDown;
        private LinearLayout frameNoticeContent;
        private TextView txtNoticeContent;
        private ImageView imgNew;
        private TextView txtDate;
        private View divider;
        private GImageView imgImage;

        ViewHolder(View itemView) {
            super(itemView);

            GQuery finder = GQuery.create();

            txtNumber = finder.find(R.id.txtNumber, itemView);
            txtTitle = finder.find(R.id.txtTitle, itemView);
            imgDown = finder.find(R.id.imgDown, itemView);
            frameNoticeContent = finder.find(R.id.frameNoticeContent, itemView);
            txtNoticeContent = finder.find(R.id.txtNoticeContent, itemView);
            imgNew = finder.find(R.id.imgNew, itemView);
            txtDate = finder.find(R.id.txtDate, itemView);

            // The divider is looked up by the id divider2.
            divider = finder.find(R.id.divider2, itemView);

            imgImage = finder.find(R.id.imgImage, itemView);
        }
    }
}
