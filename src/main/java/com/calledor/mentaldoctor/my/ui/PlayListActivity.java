/*
 * Shows a list of content items fetched from the server, lets the user play one item or all of
 * them, and in edit mode delete the selected items or all of them. Subclasses supply the fetch and
 * delete requests, the mode value and the confirmation texts. PlayListHandler fills the shared
 * dataList and refreshes the adapter, and DeleteContentsHandler reloads the list after a
 * successful delete. The adapter reads isEditMode and selectedIndex each time it binds a row, so
 * every change to them is followed by notifyDataSetChanged.
 */
package com.calledor.mentaldoctor.my.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.calledor.mentaldoctor.R;
import com.calledor.mentaldoctor.base.ui.BaseSlideActivity;
import com.calledor.mentaldoctor.common.CodeConstants;
import com.calledor.mentaldoctor.common.ServerConstants;
import com.calledor.mentaldoctor.common.api.Api;
import com.calledor.mentaldoctor.manager.MediaManager;
import com.calledor.mentaldoctor.net.http.GHClient;
import com.calledor.mentaldoctor.net.http.GHHandler;
import com.calledor.mentaldoctor.util.AlertUtils;
import com.calledor.mentaldoctor.util.Json;
import com.calledor.mentaldoctor.util.PlayConditionUtils;
import com.calledor.mentaldoctor.util.Utils;
import com.calledor.mentaldoctor.widget.GImageView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import ra.genius.net.GBean;
import ra.genius.net.GExecutor;
import ra.genius.query.finder.GQuery;
import ra.genius.query.finder.annotation.Click;
import ra.genius.query.finder.annotation.FindId;

/*
 * 재생목록을 관리하는 화면입니다.
 */
public abstract class PlayListActivity extends BaseSlideActivity {

	private static final String TAG = "PlayListActivity";

	@FindId(R.id.containerEdit)
	private View containerEdit;

	@FindId(R.id.containerNormal)
	private View containerNormal;

	@FindId(R.id.recyclerView)
	private RecyclerView recyclerView;

	private RecyclerView.LayoutManager layoutManager;

	/**
	 * Backing list for the adapter; its positions are what selectedIndex refers to, so it must
	 * only be replaced through PlayListHandler, which rebinds afterwards.
	 */
	protected ArrayList<JSONObject> dataList = new ArrayList<> ();

	protected ListAdapter adapter;

	private boolean isEditMode = false;

	/**
	 * Selected rows are stored as decimal strings of adapter positions, e.g. "0" and "3"; the list
	 * is emptied whenever edit mode is toggled and after a successful delete.
	 */
	private ArrayList<String> selectedIndex = new ArrayList<> ();

	private PlayListHandler handlerOfPlayList = null;

	private DeleteContentsHandler handlerOfDeleteContents = null;

	protected abstract int getMode();

	/**
	 * Must run after the annotated views are bound, because it dereferences recyclerView.
	 */
	protected void init() {

		this.layoutManager = new LinearLayoutManager (this.getContext ());
		this.recyclerView.setLayoutManager (layoutManager);

		this.adapter = new ListAdapter ();
		this.recyclerView.setAdapter (this.adapter);

		this.handlerOfPlayList = new PlayListHandler ();
		this.handlerOfDeleteContents = new DeleteContentsHandler ();

		// The adapter has to exist before this call, since toggleEdit ends with
		// adapter.notifyDataSetChanged.
		toggleEdit (false);

		getList (handlerOfPlayList);
	}

	protected abstract void getList ( GHHandler handlerOfPlayList);

	/**
	 * Hook that runs only after a successful load, receiving the same list the adapter shows; by
	 * default it does nothing.
	 */
	protected void completeGetList (ArrayList<JSONObject> dataList) {
		// 재생목록을 서버에서 조회한 후 호출됩니다.
	}

	@Override
	public void onBackPressed() {

		// Back first leaves edit mode and only closes the screen when edit mode is already off.
		if (this.isEditMode) {
			toggleEdit (false);
		} else {
			super.onBackPressed ();
		}
	}

	/**
	 * Each switch discards the current selection, swaps the normal and edit containers, hides the
	 * play bar while editing and rebinds every row so checkboxes and play buttons follow the new
	 * mode.
	 */
	private void toggleEdit (boolean state) {

		this.selectedIndex.clear ();

		this.containerNormal.setVisibility (state ? View.GONE : View.VISIBLE);
		this.containerEdit.setVisibility (state ? View.VISIBLE : View.GONE);
		this.togglePlayBarVisiblity (!state);
		this.isEditMode = state;
		this.adapter.notifyDataSetChanged ();
	}

	@Click(R.id.allPlayButton)
	private void playAll (View view) {

		// With an empty list nothing is requested.
		if (this.dataList.size () > 0) {
			PlayConditionUtils.allPlay (this, this.dataList, this.app.getUserManager (), this.handlerOfPlayContents);
		}
	}

	@Click(R.id.editButton)
	private void edit (View view) {
		toggleEdit (true);
	}

	@Click(R.id.allDeleteButton)
	private void deleteAll (View view) {

		// An empty list shows an alert instead of a confirmation, so no delete request is sent
		// with an empty id string.
		if (this.dataList.size () == 0) {
			AlertUtils.showAlert (this.getContext (), this.getString (R.string.my_play_list_not_delee_contents), null);

		} else {
			AlertUtils.showConfirmSystem (this.getContext (), this.getString (R.string.my_play_list_delete_content), this.deleteAllStr(), new DialogInterface.OnClickListener () {
				@Override
				public void onClick (DialogInterface dialog, int which) {

					// Every item's contentsNumber is collected and joined with commas, e.g. items
					// 12 and 40 give "12,40".
					ArrayList<String> contentsNumberList = new ArrayList<> ();

					for ( JSONObject item : dataList ) {
						contentsNumberList.add (Json.Obj.getString (item, "contentsNumber"));
					}

					// Only in mode 1 is the media manager's bookmark map cleared, before the
					// delete request is sent.
					if (getMode() == 1) {
						mediaManager.clearBookmarkMap ();
					}

					String seqs = TextUtils.join (",", contentsNumberList);

					deleteContents (seqs, handlerOfDeleteContents);
				}
			}, null);
		}
	}

	@Click(R.id.selectedDeleteButton)
	private void deleteSelected (View view) {
		if (this.selectedIndex.size () == 0) {
			AlertUtils.showAlert (this.getContext (), this.getString (R.string.my_play_list_select_content), null);
		} else {
			AlertUtils.showConfirmSystem (this.getContext (), this.getString (R.string.my_play_list_delete_content), this.deleteSelStr(), new DialogInterface.OnClickListener () {
				@Override
				public void onClick (DialogInterface dialog, int which) {

					ArrayList<String> contentsNumberList = new ArrayList<> ();

					// Stored index strings are parsed back into positions, in the order they were
					// tapped, e.g. tapping row 3 then row 0 sends row 3's number first.
					for ( String index : selectedIndex ) {
						JSONObject item = dataList.get (Integer.parseInt (index));
						contentsNumberList.add (Json.Obj.getString (item, "contentsNumber"));
					}

					if (getMode() == 1) {
						mediaManager.clearBookmarkMap ();
					}

					String seqs = TextUtils.join (",", contentsNumberList);

					deleteContents (seqs, handlerOfDeleteContents);
				}
			}, null);
		}
	}

	protected abstract String deleteAllStr();

	protected abstract String deleteSelStr();

	protected abstract void deleteContents ( String seqs , GHHandler handler );

	/**
	 * Shared by playAll and the per-row play actions; the items are read from the "entity" array
	 * in the header, not from the response body.
	 */
	private GHHandler<JSONObject> handlerOfPlayContents = new GHHandler<JSONObject> (1) {

		@Override
		public GBean fail (GBean ownerBean, String errorMessage) {
			return null;
		}

		@Override
		public GBean result (GBean ownerBean, JSONObject response, int status, String message, JSONObject header) {
			JSONArray dataList = Json.Obj.getJSONArray (header, "entity");

			// The queue is cleared only when two or more items arrive; a single item is appended
			// to the existing queue, and zero items leave it untouched.
			if (dataList.length() != 1 && dataList.length() != 0) {
				mediaManager.clearContents ();
			}

			for ( int i = 0; i < dataList.length (); i++ ) {
				JSONObject item = Json.Arr.getJSONObject (dataList, i);
				mediaManager.addContents (item);
			}

			// After queuing, the last content is played and the player screen is opened.
			MediaManager.getInstance (getContext ()).playContentsLast ();

			movePlayerActivity (PlayListActivity.this);

			return null;
		}
	};

	protected class PlayListHandler extends GHHandler<JSONArray> {
		private boolean isSignBookmark = false;

		public PlayListHandler() {
			super (2);
		}

		@Override
		public GBean fail (GBean ownerBean, String errorMessage) {
			return null;
		}

		@Override
		public GBean result (GBean ownerBean, JSONArray array, int status, String message, JSONObject header) {

			// Any status other than 1 shows the server message and closes the screen once the
			// alert is dismissed.
			if (status != 1) {
				AlertUtils.showAlert (PlayListActivity.this.getContext (), message, new DialogInterface.OnClickListener () {
					@Override
					public void onClick (DialogInterface dialog, int which) {
						PlayListActivity.this.finish ();
					}
				});

			} else {
				Log.v (TAG, array.toString ());

				// Clearing first replaces the list, so the reload after a delete does not
				// duplicate rows.
				dataList.clear();

				for (int i = 0; i < array.length(); i++) {
					JSONObject item = Json.Arr.getJSONObject(array, i);
					dataList.add(item);
				}

				adapter.notifyDataSetChanged ();

				PlayListActivity.this.completeGetList (dataList);
			}

			return null;
		}
	}

	private class DeleteContentsHandler extends GHHandler<String> {
		public DeleteContentsHandler() {
			super (3);
		}

		@Override
		public GBean fail (GBean ownerBean, String errorMessage) {
			return null;
		}

		@Override
		public GBean result (GBean ownerBean, String entity, int status, String message, JSONObject header) {

			if (status != 1) {
				AlertUtils.showAlert (PlayListActivity.this.getContext (), message, null);
			} else {

				// Broadcasts the user number so other listeners can refresh, then drops the
				// selection, reloads the list with the same handler and reports RESULT_OK to the
				// caller; edit mode stays on.
				Intent intent = new Intent(CodeConstants.BOOKMARK_UPDATE);
				intent.putExtra("userNumber", app.getUserManager().getUserNumber());
				sendBroadcast(intent);

				PlayListActivity.this.selectedIndex.clear ();
				PlayListActivity.this.getList (PlayListActivity.this.handlerOfPlayList);

				PlayListActivity.this.setResult (RESULT_OK);
			}

			return null;
		}
	}

	public class ListAdapter extends RecyclerView.Adapter<ListAdapter.ViewHolder> {

		private ListAdapter() {
		}

		public class ViewHolder extends RecyclerView.ViewHolder {
			private TextView contentsName;
			private GImageView contentsImage;
			private ImageButton play;
			private ImageView chk;

			public ViewHolder( View itemView , int viewType ) {
				super (itemView);

				GQuery finder = GQuery.create ();
				this.contentsName = finder.find (R.id.contentsName, itemView);
				this.contentsImage = finder.find (R.id.contentsImage, itemView);
				this.play = finder.find (R.id.play, itemView);
				this.chk = finder.find (R.id.chk, itemView);
			}
		}

		@Override
		public ViewHolder onCreateViewHolder (ViewGroup parent, int viewType) {

			View v = LayoutInflater.from (parent.getContext ()).inflate (R.layout.activity_play_list_item, parent, false);
			return new ViewHolder (v, viewType);
		}

		@Override
		public void onBindViewHolder (ViewHolder holder, final int position) {

			// position is captured as final, so the click listeners below use the position from
			// this bind.
			final JSONObject item = PlayListActivity.this.dataList.get (position);

			holder.contentsName.setText( Json.Obj.getString (item, "contentsName") );

			String imageURL = ServerConstants.getServerFile240Path( Json.Obj.getString (item, "contentsImg"));
			// An empty URL falls back to the placeholder image.
			if( !imageURL.isEmpty () ) {
				holder.contentsImage.setImageURL (imageURL);
			}else{
				holder.contentsImage.setImageResource (R.drawable.no_image);
			}

			// The checkbox reflects whether this position's string is in selectedIndex.
			holder.chk.setSelected (PlayListActivity.this.selectedIndex.contains (String.valueOf (position)));

			holder.chk.setVisibility (PlayListActivity.this.isEditMode ? View.VISIBLE : View.GONE);
			// In edit mode the play button becomes INVISIBLE rather than GONE, so the row keeps
			// its layout.
			holder.play.setVisibility (PlayListActivity.this.isEditMode ? View.INVISIBLE : View.VISIBLE);

			holder.itemView.setOnClickListener (new View.OnClickListener () {
				@Override
				public void onClick (View view) {

					if (PlayListActivity.this.isEditMode) {

						// In edit mode a tap toggles this position in the selection and rebinds
						// all rows.
						boolean selected = PlayListActivity.this.selectedIndex.contains (String.valueOf (position));

						if (selected) {
							PlayListActivity.this.selectedIndex.remove (String.valueOf (position));
						} else {
							PlayListActivity.this.selectedIndex.add (String.valueOf (position));
						}

						PlayListActivity.this.adapter.notifyDataSetChanged ();

					} else {
						// Outside edit mode, playability is checked with isFree equal to "Y"; if
						// allowed, the content is fetched by its number and handed to
						// handlerOfPlayContents, otherwise the purchase screen opens.
						if (Utils.isAvailablePlay (app.getUserManager (), Json.Obj.getString (item, "isFree").equals ("Y"))) {
							GHClient client = Api.selectContents (PlayListActivity.this, app.getUserManager ().getUserNumber (), Integer.parseInt (Json.Obj.getString (item, "contentsNumber")), PlayListActivity.this.handlerOfPlayContents);
							GExecutor.getInstance ().execute (client);

						} else {
							PlayListActivity.this.startActivity (MyPurchaseActivity.class);
						}
					}
				}
			});

			holder.play.setOnClickListener (new View.OnClickListener () {
				@Override public void onClick( View view ) {
					// Does the same as a row tap outside edit mode and is ignored while editing.
					if( !PlayListActivity.this.isEditMode ){
						if (Utils.isAvailablePlay (app.getUserManager (), Json.Obj.getString (item, "isFree").equals ("Y"))) {
							GHClient client = Api.selectContents (PlayListActivity.this, app.getUserManager ().getUserNumber (), Integer.parseInt (Json.Obj.getString (item, "contentsNumber")), PlayListActivity.this.handlerOfPlayContents);
							GExecutor.getInstance ().execute (client);

						} else {
							PlayListActivity.this.startActivity (MyPurchaseActivity.class);
						}
					}
				}
			});
		}

		@Override
		public int getItemCount() {
			// The item count always follows dataList, so clearing it empties the list on the next
			// rebind.
			return PlayListActivity.this.dataList.size ();
		}
	}
}
