/*
 * Shows a numbered list of posts fetched from the server for the current user number, and opens
 * the write screen either blank from the write button or for one post when a row is tapped.
 * onResume calls init, which builds a fresh adapter and starts getData. The network handler then
 * replaces itemSet and notifies the adapter, whose bind reads that shared field by position.
 * Because the fetch runs on every resume, coming back from the write screen reloads the list.
 */
package com.calledor.mentaldoctor.center.ui;

import android.content.Intent;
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import ra.genius.net.GBean;
import ra.genius.net.GExecutor;
import ra.genius.query.finder.GQuery;
import ra.genius.query.finder.annotation.Click;
import ra.genius.query.finder.annotation.FindId;

public class CenterPostActivity extends BaseSlideActivity {

	@FindId(R.id.recyclerView)
	private RecyclerView recyclerView;

	/**
	 * Replaced with a new list on each successful fetch rather than cleared. The adapter always
	 * reads this field, so it sees the new list after notifyDataSetChanged.
	 */
	private ArrayList<JSONObject> itemSet = new ArrayList<>();
	private ListAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_center_post);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Running init here instead of in onCreate fetches the list again each time the screen
		// comes back to the front, which picks up posts saved or deleted on the write screen.
		init();
	}

	@Click(R.id.btnWrite)
	private void clickWrite(View v) {
		// The write screen opens only when the session check passes; otherwise the helper is left
		// to send the user to the login page.
		if (Utils.isSessionCheckAndMoveLoginPage(CenterPostActivity.this, 72)) {
			// No reviewNumber extra is added, so the write screen keeps its default of 0 and opens
			// as a new post.
			Intent intent = new Intent(CenterPostActivity.this, CenterPostWriteActivity.class);
			startActivity(intent);
		}
	}

	private void init() {
		setTitle(getString(R.string.custom_center_post_min));

		final LinearLayoutManager layoutManager = new LinearLayoutManager(CenterPostActivity.this);
		recyclerView.setLayoutManager(layoutManager);

		adapter = new ListAdapter();
		recyclerView.setAdapter(adapter);

		getData();
	}

	private void getData() {
		GHHandler<JSONArray> h = new GHHandler<JSONArray>(2) {
			@Override
			public GBean result(GBean netBean, JSONArray entity, int code, String text, JSONObject result) {
				// On any other code, or on fail, itemSet and the shown list stay as they were.
				if (code == Constants.RETURN_SUCCESS) {
					itemSet = new ArrayList<>();

					for (int ii = 0; ii < entity.length(); ii++) {
						itemSet.add(Json.Arr.getJSONObject(entity, ii));
					}

					adapter.notifyDataSetChanged();
				}
				return null;
			}

			@Override
			public GBean fail(GBean netBean, String text) {
				return null;
			}
		};
		GHClient g = Api.getListOfReview(this, app.getUserManager().getUserNumber(), h);
		g.addProgress();
		GExecutor.getInstance().execute(g);
	}

	private class ListAdapter extends RecyclerView.Adapter<ListHolder> {

		@Override
		public ListHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View v = LayoutInflater.from(parent.getContext())
			                       .inflate(R.layout.activity_center_post_item, parent, false);
			return new ListHolder(v);
		}

		@Override
		public void onBindViewHolder(ListHolder holder, int position) {
			final JSONObject object = itemSet.get(position);

			// Numbers count down from the list size, so with 5 items position 0 shows "5. " and
			// position 4 shows "1. ".
			String title = String.valueOf(itemSet.size() - position) + ". " + Json.Obj.getString(object, "title");
			holder.txtTitle.setText(title);
			// Parses regDate with the "yyyy-MM-dd HH:mm:ss" pattern and shows only the date part
			// in the "yyyy.MM.dd" pattern.
			holder.txtDate.setText(new SimpleDateFormat("yyyy.MM.dd").format(Utils.parseDate(Json.Obj.getString(object, "regDate"), "yyyy-MM-dd HH:mm:ss")));

			holder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(CenterPostActivity.this, CenterPostWriteActivity.class);
					// Passing the post's reviewNumber makes the write screen load that post
					// instead of starting empty.
					intent.putExtra("reviewNumber", Json.Obj.getInt(object, "reviewNumber"));
					startActivity(intent);
				}
			});

		}

		@Override
		public int getItemCount() {
			return itemSet.size();
		}

	}

	private class ListHolder extends RecyclerView.ViewHolder {
		private TextView txtTitle;
		private TextView txtDate;

		public ListHolder(View itemView) {
			super(itemView);

			GQuery finder = GQuery.create();
			txtTitle = finder.find(R.id.txtTitle, itemView);
			txtDate = finder.find(R.id.txtDate, itemView);

		}
	}

}
