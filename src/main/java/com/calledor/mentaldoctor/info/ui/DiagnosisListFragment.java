/*
 * Shows the diagnoses the server lists for the current user and opens DiagnosisCheckActivity for
 * the one that is tapped. The layout is inflated once and kept in rootView. Each onViewCreated
 * sets up the RecyclerView and requests the list again, and the response handler replaces itemSet
 * and refreshes the adapter. Each row shows its item's category and passes its diagnosisNumber on
 * to the check screen.
 */
package com.calledor.mentaldoctor.info.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calledor.mentaldoctor.R;
import com.calledor.mentaldoctor.base.ui.BaseFragment;
import com.calledor.mentaldoctor.common.api.Api;
import com.calledor.mentaldoctor.net.http.GHClient;
import com.calledor.mentaldoctor.net.http.GHHandler;
import com.calledor.mentaldoctor.util.Json;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import ra.genius.net.GBean;
import ra.genius.net.GExecutor;
import ra.genius.query.finder.GQuery;
import ra.genius.query.finder.annotation.Click;
import ra.genius.query.finder.annotation.FindId;

public class DiagnosisListFragment extends BaseFragment {
	
	@FindId(R.id.recyclerView)
	private RecyclerView recyclerView;
	private DiagnosisListAdapter adapter;
	/**
	 * Held by the fragment rather than the view, so it outlives a destroyed view and keeps the
	 * previous load until the next response arrives.
	 */
	private ArrayList<JSONObject> itemSet = new ArrayList<JSONObject>();

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

		// Reuses an already inflated rootView, so coming back to this fragment does not inflate
		// the layout again.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_diagnosis, container,
					false);
		}

		return rootView;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		init();
	}

	private void init() {
		LinearLayoutManager manager = new LinearLayoutManager(getActivity());
		recyclerView.setLayoutManager(manager);

		adapter = new DiagnosisListAdapter();
		recyclerView.setAdapter(adapter);

		// Redraws whatever itemSet still holds from an earlier load while the new request below is
		// pending.
		adapter.notifyDataSetChanged();

		getData();
	}
	
	@Click(R.id.btnOk)
	private void onClickBtnOk(View v) {
		Log.d("DiagnosisListFragment", "onClickBtnOk");
		// Closes the whole host activity, not just this fragment.
		getActivity().finish();
	}
	
	private void getData() {
		GHHandler<JSONObject> handler = new GHHandler<JSONObject>(1) {

			@Override
			public GBean result(GBean bean, JSONObject entity, int returnCode,
					String returnMessage, JSONObject responseData) {

				JSONArray arr = Json.Obj.getJSONArray(responseData, "entity");

				// Cleared first because getData runs on every onViewCreated; without this, each
				// return would append a duplicate copy of the list.
				itemSet.clear();
				for (int i = 0; i < arr.length(); i++) {
					itemSet.add(Json.Arr.getJSONObject(arr, i));
				}
				adapter.notifyDataSetChanged();

				return null;
			}

			@Override
			public GBean fail(GBean bean, String errorMessage) {
				// Failures leave itemSet and the shown list as they were.
				return null;
			}
		};

		GHClient client = Api.getListOfDiagnosis(getActivity(), app
				.getUserManager().getUserNumber(), handler);
		client.addProgress();

		GExecutor.getInstance().execute(client);
	}

	private class DiagnosisListHolder extends RecyclerView.ViewHolder {
		
		private TextView txtName;

		public DiagnosisListHolder(View itemView) {
			super(itemView);
			
			txtName = GQuery.create().find(R.id.txtName, itemView);
		}
	}

	private class DiagnosisListAdapter extends RecyclerView.Adapter<DiagnosisListHolder> {

		@Override
		public DiagnosisListHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			
			View v = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_diagnosis_item, parent,false);
			return new DiagnosisListHolder(v);
		}

		@Override
		public void onBindViewHolder(DiagnosisListHolder holder, int position) {
			final JSONObject object = itemSet.get(position);
			holder.txtName.setText(Json.Obj.getString(object, "category"));
			
			holder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
					Intent intent = new Intent(getActivity(), DiagnosisCheckActivity.class);
					intent.putExtra("diagnosisNumber", Json.Obj.getInt(object, "diagnosisNumber"));
					// The category is used both as the row label and as the title at the top of
					// the check screen.
					intent.putExtra("title", Json.Obj.getString(object, "category"));
					// FLAG_ACTIVITY_SINGLE_TOP stops a quick second tap from stacking another
					// check screen when one is already on top.
					intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivity(intent);
				}
			});
			
			holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					// Returning true consumes the long press, so no other long-click handling runs
					// for the row.
					return true;
				}
			});
		}

		@Override
		public int getItemCount() {
			return itemSet.size();
		}
	}
}
