/*
 * Shows the outcome of a finished diagnosis. It takes the diagnosis number and summed score from
 * DiagnosisCheckActivity, asks the server for the matching result for the current user, and fills
 * the title and message from the response. The response is kept in diagnosisResult so the final
 * button can open the content category it names.
 */
package com.calledor.mentaldoctor.info.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.calledor.mentaldoctor.R;
import com.calledor.mentaldoctor.base.ui.BaseActivity;
import com.calledor.mentaldoctor.common.api.Api;
import com.calledor.mentaldoctor.net.http.GHClient;
import com.calledor.mentaldoctor.net.http.GHHandler;
import com.calledor.mentaldoctor.player.ui.CategoryContentsActivity;
import com.calledor.mentaldoctor.util.Json;

import org.json.JSONObject;

import ra.genius.net.GBean;
import ra.genius.net.GExecutor;
import ra.genius.query.finder.annotation.Click;
import ra.genius.query.finder.annotation.FindId;

public class DiagnosisResultActivity extends BaseActivity {
	@FindId(R.id.txtTitle)
	private TextView txtTitle;

	@FindId(R.id.txtScore)
	private TextView txtScore;

	@FindId(R.id.txtResult)
	private TextView txtResult;

	private int diagnosisNumber;
	/**
	 * The total computed by DiagnosisCheckActivity; it is displayed as received rather than taken
	 * from the response.
	 */
	private int score;
	/**
	 * Set only when the request succeeds; finishViewer reads categoryNumber and categoryName from
	 * it.
	 */
	private JSONObject diagnosisResult;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_diagnosis_result);
		setStatusBarColor(getWindow());
		
		setTitle(getString(R.string.diagnosis_check_2));
		
		diagnosisNumber = getIntent().getIntExtra("diagnosisNumber", 0);
		score = getIntent().getIntExtra("score", 0);

		getData();
	}

	private void getData() {
		GHHandler<JSONObject> handler = new GHHandler<JSONObject>(1) {

			@Override
			public GBean result(GBean bean, JSONObject entity, int returnCode,
					String returnMessage, JSONObject responseData) {

				DiagnosisResultActivity.this.diagnosisResult = entity;
				bindData(entity);

				return null;
			}

			@Override
			public GBean fail(GBean bean, String errorMessage) {
				// On failure the text views keep their layout defaults and diagnosisResult stays
				// unset.
				return null;
			}
		};

		GHClient client = Api.getInfoOfDiagnosisResult(this, diagnosisNumber,
				score, app.getUserManager().getUserNumber(), handler);
		client.addProgress();

		GExecutor.getInstance().execute(client);
	}

	private void bindData(JSONObject diagnosisResult) {

		txtTitle.setText(Json.Obj.getString(diagnosisResult, "category"));

		// Shows the local score next to the server's category and message.
		txtScore.setText(String.valueOf(score));
		txtResult.setText(Json.Obj.getString(diagnosisResult, "resultMessage"));

	}

	@Click(R.id.btnUseInfo)
	private void btnUseInfo(View v) {
		Intent intent = new Intent(this, UseInfoActivity.class);
		// As on the check screen, CLEAR_TOP returns to an existing UseInfoActivity instead of
		// stacking a new one.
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

		// Depends on the response having arrived, since both extras are read from diagnosisResult.
		Intent intent = new Intent(this, CategoryContentsActivity.class);
		intent.putExtra("categoryNumber",
				Json.Obj.getInt(diagnosisResult, "categoryNumber"));
		intent.putExtra("categoryName",
				Json.Obj.getString(diagnosisResult, "categoryName"));
		startActivity(intent);

		finish();
	}
}
