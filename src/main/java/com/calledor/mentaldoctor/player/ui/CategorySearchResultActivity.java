/*
 * Shows the contents that match a search keyword passed in the intent. init fills the header,
 * attaches an adapter that shares jsonObjectArrayList with the activity, and then starts the
 * search request. The success handler appends each returned entity to that shared list, switches
 * between the list and the no-data text, and notifies the adapter. Tapping a row opens
 * CategoryContentsDetailActivity with the item's name and number as extras.
 */
package com.calledor.mentaldoctor.player.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

import pyxis.uzuki.live.richutilskt.widget.CombinedTextView;

import ra.genius.net.GBean;
import ra.genius.net.GExecutor;
import ra.genius.query.finder.GQuery;
import ra.genius.query.finder.annotation.Extra;
import ra.genius.query.finder.annotation.FindId;

public class CategorySearchResultActivity extends BaseSlideActivity {

    /**
     * Extra key that callers use to pass the search keyword to this screen.
     */
    public static final String SEARCH_KEYWORD = "SEARCH_KEYWORD";

    @Extra(SEARCH_KEYWORD)      private String keyword = "";
    @FindId(R.id.recyclerView)  private RecyclerView recyclerView;
    @FindId(R.id.txtNoData)     private TextView txtNoData;
    @FindId(R.id.txtKeyword)    private CombinedTextView txtKeyword;

    private LinearLayoutManager layoutManager;
    private ListAdapter adapter;
    /**
     * The adapter holds this same list reference, so appending here and calling
     * notifyDataSetChanged is enough to refresh the rows.
     */
    private ArrayList<JSONObject> jsonObjectArrayList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category_search_result);
        init();
    }

    private void init() {
        setTitle(getString(R.string.search_result_title));
        toggleSearch(false);

        // The keyword is wrapped in double quotes, so calm is displayed as "calm".
        txtKeyword.setTextPrimary(String.format("\"%s\"", keyword));
        txtKeyword.setTextSecondary(getString(R.string.search_result_txt));
        txtKeyword.apply();

        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        adapter = new ListAdapter(this, jsonObjectArrayList);
        recyclerView.setAdapter(adapter);
        // At this point the list is empty, so no rows show until the search result arrives.
        adapter.notifyDataSetChanged();

        GHHandler<JSONObject> handler = new GHHandler<JSONObject>(1) {
            @Override
            public GBean fail(GBean bean, String message) {
                return null;
            }

            @Override
            public GBean result(GBean bean, JSONObject list, int returnCode, String returnMessage, JSONObject result) {
                // A non-success code leaves both the list and the no-data text as the layout
                // defines them.
                if(returnCode == Constants.RETURN_SUCCESS) {
                    try {
                        // If parsing fails partway, the entries added so far are kept, and the
                        // visibility and refresh below still run.
                        JSONArray entities = result.getJSONArray("entity");
                        for (int index = 0; index < entities.length(); index++) {
                            jsonObjectArrayList.add(entities.getJSONObject(index));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // An empty result shows the no-data text and hides the list, and a non-empty
                    // one does the reverse.
                    txtNoData.setVisibility(jsonObjectArrayList.isEmpty() ? View.VISIBLE : View.GONE);
                    recyclerView.setVisibility(jsonObjectArrayList.isEmpty() ? View.GONE : View.VISIBLE);
                    adapter.notifyDataSetChanged();
                }
                return null;
            }
        };
        GHClient client = Api.getListOfSearchContents(this, keyword, handler);
        client.addProgress();
        GExecutor.getInstance().execute(client);
    }

    private class ViewHolder extends RecyclerView.ViewHolder {
        private TextView txtTitle, txtDescription;

        public ViewHolder(View itemView) {
            super(itemView);
            GQuery finder = GQuery.create();
            txtTitle = finder.find(R.id.txtTitle, itemView);
            txtDescription = finder.find(R.id.txtDescription, itemView);
        }
    }

    private class ListAdapter extends RecyclerView.Adapter<ViewHolder> {

        private Context context;
        private ArrayList<JSONObject> jsonObjectArrayList;

        public ListAdapter(Context context, ArrayList<JSONObject> jsonObjectArrayList) {
            this.context = context;
            this.jsonObjectArrayList = jsonObjectArrayList;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.activity_category_search_result_list_item, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            final JSONObject object = jsonObjectArrayList.get(position);
            try {
                // Rows are numbered from one, so position 0 shows as "1. " followed by its title.
                holder.txtTitle.setText(String.valueOf(position + 1) + ". " + Utils.getJString(object, "contentsName"));
                holder.txtDescription.setText(Utils.getJString(object, "contents"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A missing content number defaults to 0; it is passed as an int, and the name
                    // as a string, under the keys the detail screen reads.
                    int contentsNumber = Json.Obj.getInt(object, "contentsNumber", 0);
                    Bundle bundle = new Bundle();
                    bundle.putString("contentsName", Json.Obj.getString(object, "contentsName"));
                    bundle.putInt("contentsNumber", contentsNumber);
                    startActivity(CategoryContentsDetailActivity.class, bundle);
                }
            });
        }

        @Override
        public int getItemCount() {
            // Returns 0 when the list reference is null instead of throwing.
            return jsonObjectArrayList != null ? jsonObjectArrayList.size() : 0;
        }
    }
}
