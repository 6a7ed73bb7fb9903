/*
 * Runs one self-diagnosis questionnaire. It reads the diagnosis number and title from the
 * launching intent, loads that diagnosis's questions from the server, and keeps a score for each
 * question that the row views update as the user picks answers. The network handler fills itemSet
 * and scoreMap, which the RecyclerView adapter then shares: it reads itemSet and writes scoreMap
 * through each row's listener. Finishing sums every stored score and passes the total, with the
 * diagnosis number, to DiagnosisResultActivity.
 */
package com.calledor.mentaldoctor.info.ui;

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
import com.calledor.mentaldoctor.common.api.Api;
import com.calledor.mentaldoctor.net.http.GHClient;
import com.calledor.mentaldoctor.net.http.GHHandler;
import com.calledor.mentaldoctor.util.Json;
import com.calledor.mentaldoctor.widget.DiagnosisCheckView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import ra.genius.net.GBean;
import ra.genius.net.GExecutor;
import ra.genius.query.finder.GQuery;
import ra.genius.query.finder.annotation.Click;
import ra.genius.query.finder.annotation.FindId;

public class DiagnosisCheckActivity extends BaseSlideActivity {

	@FindId(R.id.txtTitle)
	private TextView txtTitle;
	private String title;

	private DiagnosisCheckListAdapter adapter;

	@FindId(R.id.recyclerView)
	private RecyclerView recyclerView;

	private int diagnosisNumber;
	/**
	 * Question objects in server order; a question's list position is also its key in scoreMap.
	 */
	private ArrayList<JSONObject> itemSet = new ArrayList<JSONObject>();
	/**
	 * Keyed by question position as a string, so picking a new answer replaces that question's
	 * score instead of adding a second entry.
	 */
	private HashMap<String, String> scoreMap = new HashMap<String, String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_diagnosis_check);
		setStatusBarColor(getWindow());
		
		setTitle(getString(R.string.diagnosis_check_2));

		title = getIntent().getStringExtra("title");
		// Defaults to 0 when the extra is absent; DiagnosisListFragment sets it from the tapped
		// list item.
		diagnosisNumber = getIntent().getIntExtra("diagnosisNumber", 0);

		txtTitle.setText(title);

		init();
	}

	private void init() {
		LinearLayoutManager manager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(manager);

		adapter = new DiagnosisCheckListAdapter();
		recyclerView.setAdapter(adapter);
		
		getData();
	}

	private void getData() {
		GHHandler<JSONObject> handler = new GHHandler<JSONObject>(1) {

			@Override
			public GBean result(GBean bean, JSONObject entity, int returnCode,
					String returnMessage, JSONObject responseData) {

				// Items are appended and never cleared, which holds because the request is made
				// once, from onCreate through init.
				JSONArray arr = Json.Obj.getJSONArray(responseData, "entity");

				for (int i = 0; i < arr.length(); i++) {
					itemSet.add(Json.Arr.getJSONObject(arr, i));
					// every question starts with a default score of 3
					scoreMap.put(String.valueOf(i), String.valueOf(3));
				}
				adapter.notifyDataSetChanged();

				return null;
			}

			@Override
			public GBean fail(GBean bean, String errorMessage) {
				// Failures are ignored, so the list stays empty and finishViewer would send a
				// total of 0.
				return null;
			}
		};

		GHClient client = Api.getListOfDiagnosisCheck(this, diagnosisNumber,
				app.getUserManager().getUserNumber(), handler);
		client.addProgress();

		GExecutor.getInstance().execute(client);
	}

	private class DiagnosisCheckViewHolder extends RecyclerView.ViewHolder {
		private DiagnosisCheckView checkView;

		public DiagnosisCheckViewHolder(View itemView) {
			super(itemView);

			checkView = GQuery.create().find(
					R.id.viewDiagnosis, itemView);
		}
	}

	private class DiagnosisCheckListAdapter extends
			RecyclerView.Adapter<DiagnosisCheckViewHolder> {

		@Override
		public DiagnosisCheckViewHolder onCreateViewHolder(ViewGroup parent,
				int viewType) {

			View v = LayoutInflater.from(DiagnosisCheckActivity.this).inflate(R.layout.activity_diagnosis_check_item, parent,false);
			return new DiagnosisCheckViewHolder(v);
		}

		@Override
		public void onBindViewHolder(DiagnosisCheckViewHolder holder,
				int position) {

			final JSONObject object = itemSet.get(position);
			holder.checkView.setPosition(position);
			// The listener is replaced on every bind, so a recycled row reports its score under
			// the position it currently shows.
			holder.checkView.setOnRadioCheckListener(new DiagnosisCheckView.OnRadioCheckListener() {
				@Override
				public void onChange(int score) {
					scoreMap.put(String.valueOf(position), String.valueOf(score));
				}
			});
			holder.checkView.setData(object);
		}

		@Override
		public int getItemCount() {
			return itemSet.size();
		}
	}

	@Click(R.id.btnUseInfo)
	private void btnUseInfo(View v) {
		Intent intent = new Intent(this, UseInfoActivity.class);
		// FLAG_ACTIVITY_CLEAR_TOP brings an existing UseInfoActivity forward and closes the
		// activities above it instead of stacking a new copy; this screen then finishes too.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		startActivity(intent);

		finish();
	}

	@Click(R.id.btnSelf)
	private void btnSelf(View v) {
		finish();
	}

	@Click(R.id.finishViewer)
	private void finishViewer(View v) {
		
		// Only the values matter; the position keys just make sure each question counts once.
		ArrayList<String> scores = new ArrayList<String>(scoreMap.values());
		
		int score = 0;
		
		// For example, four questions left at the default give 3+3+3+3 = 12, and changing question
		// 2 to 5 gives 14. parseInt only sees strings written with String.valueOf of an int.
		for(String s : scores) {
			score += Integer.parseInt(s);
		}
		
		Intent intent = new Intent(this, DiagnosisResultActivity.class);
		intent.putExtra("diagnosisNumber", diagnosisNumber);
		intent.putExtra("score", score);
		startActivity(intent);
		finish();
	}
}
