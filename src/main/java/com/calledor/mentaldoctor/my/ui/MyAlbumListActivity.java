/*
 * Shows the logged-in user's albums in a vertical RecyclerView, with a normal mode and an edit
 * mode that swaps two containers and shows per-row check marks and edit buttons. Rows selected in
 * edit mode are tracked by albumNumber in selectedAlbumNumbers, which every mode change empties.
 * Creating, renaming and deleting albums go through AddAlbumDialog or the Api delete call. After
 * each success the list is fetched again from the server, and dataList is replaced and the adapter
 * redrawn. A tap on a row in normal mode opens MyPlayListActivity, and an OK result from it
 * triggers another reload.
 */
package com.calledor.mentaldoctor.my.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.calledor.mentaldoctor.R;
import com.calledor.mentaldoctor.base.ui.BaseSlideActivity;
import com.calledor.mentaldoctor.common.Constants;
import com.calledor.mentaldoctor.common.ServerConstants;
import com.calledor.mentaldoctor.common.api.Api;
import com.calledor.mentaldoctor.dialog.ui.AddAlbumDialog;
import com.calledor.mentaldoctor.dialog.ui.BaseDialog;
import com.calledor.mentaldoctor.net.http.GHClient;
import com.calledor.mentaldoctor.net.http.GHHandler;
import com.calledor.mentaldoctor.util.AlertUtils;
import com.calledor.mentaldoctor.util.Json;
import com.calledor.mentaldoctor.widget.GImageView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import ra.genius.net.GBean;
import ra.genius.net.GExecutor;
import ra.genius.query.finder.GQuery;
import ra.genius.query.finder.annotation.Click;
import ra.genius.query.finder.annotation.FindId;

public class MyAlbumListActivity extends BaseSlideActivity {

    /**
     * containerNormal and containerEdit are shown one at a time by toggleEdit.
     */
    @FindId(R.id.containerNormal)
    private View containerNormal;
    @FindId(R.id.containerEdit)
    private View containerEdit;

    @FindId(R.id.recyclerView)
    private RecyclerView recyclerView;

    private RecyclerView.LayoutManager layoutManager;
    private ListAdapter adapter;

    /**
     * Album rows from the latest fetch, replaced whole on each successful load; the adapter reads
     * it directly.
     */
    private ArrayList<JSONObject> dataList = new ArrayList<JSONObject>();

    private boolean isEditMode = false;
    /**
     * albumNumber values of the checked rows; taps only add numbers that are not already present,
     * so it holds no duplicates.
     */
    private ArrayList<String> selectedAlbumNumbers = new ArrayList<String>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_album_list);
        setTitle(getString(R.string.title_my_play_list));
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);

        adapter = new ListAdapter();
        recyclerView.setAdapter(adapter);

        // Runs only after the adapter is set, because toggleEdit calls
        // adapter.notifyDataSetChanged().
        toggleEdit(false);

        getListOfMyAlbum();
    }

    @Override
    public void onBackPressed() {
        // In edit mode, the first Back press returns to normal mode and a second one closes the
        // screen.
        if (isEditMode) {
            toggleEdit(false);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any child started for a result that returns RESULT_OK, such as MyPlayListActivity,
        // causes a reload.
        if (resultCode == BaseSlideActivity.RESULT_OK) {
            getListOfMyAlbum();
        }
    }

    /**
     * Clears the selection on every switch, so checks never carry over between edit sessions. In
     * edit mode it hides the play bar, then redraws every row so check marks and edit buttons
     * match the new mode.
     */
    private void toggleEdit(boolean isEditMode) {
        selectedAlbumNumbers.clear();
        containerNormal.setVisibility(isEditMode ? View.GONE : View.VISIBLE);
        containerEdit.setVisibility(isEditMode ? View.VISIBLE : View.GONE);
        this.isEditMode = isEditMode;
        togglePlayBarVisiblity(!this.isEditMode);
        adapter.notifyDataSetChanged();
    }

    @Click(R.id.textNew)
    private void makeNewPlayList(View v) {
        AddAlbumDialog addAlbumDialog = new AddAlbumDialog(getContext());
        addAlbumDialog.show(new BaseDialog.OnDialogDismissListener() {
            @Override
            public void onDialogDismiss(int which, Object value) {
                // Only the positive button counts as a save; the list is reloaded after the user
                // dismisses the confirmation alert.
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    AlertUtils.showAlert(MyAlbumListActivity.this, getString(R.string.album_saved), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            getListOfMyAlbum();
                        }
                    });
                }
            }
        });
    }

    @Click(R.id.btnAlbumEdit)
    private void edit(View v) {
        toggleEdit(true);
    }

    @Click(R.id.deleteAllBTN)
    private void deleteAll(View v) {
        // With no albums loaded, only an alert is shown and no request is sent.
        if (dataList.size() == 0) {
            AlertUtils.showAlert(getContext(), getString(R.string.my_album_list_not_delete), null);
        } else {
            AlertUtils.showConfirm(getContext(), getString(R.string.my_album_list_delete_album), deleteAllStr(), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ArrayList<String> contentsNumberList = new ArrayList<String>();
                    for (JSONObject obj : dataList) {
                        contentsNumberList.add(Json.Obj.getString(obj, "contentsNumber"));
                    }
                    String seqs = TextUtils.join(",", contentsNumberList);
                    // Passing true makes deleteOfMyAlbum send "-1" to the server in place of this
                    // list.
                    deleteOfMyAlbum(seqs, true);
                }
            }, null);
        }
    }

    @Click(R.id.deleteBTN)
    private void deleteSelected(View v) {
        // Requires at least one checked row before asking for confirmation.
        if (selectedAlbumNumbers.size() == 0) {
            AlertUtils.showAlert(getContext(), getString(R.string.my_album_list_select_album), null);
        } else {
            AlertUtils.showConfirm(getContext(), getString(R.string.my_album_list_delete_album), deleteSelStr(), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The checked numbers are sent as one comma-separated string, for example
                    // ["3", "7"] becomes "3,7".
                    String seqs = TextUtils.join(",", selectedAlbumNumbers);
                    deleteOfMyAlbum(seqs, false);
                }
            }, null);
        }
    }

    private void getListOfMyAlbum() {
        GHHandler<JSONArray> handler = new GHHandler<JSONArray>(2) {
            @Override
            public GBean fail(GBean request, String msg) {
                return null;
            }

            @Override
            public GBean result(GBean request, JSONArray result, int resultCode, String message, JSONObject json) {
                // A failed load shows the server message and closes the screen once the alert is
                // dismissed.
                if (resultCode != Constants.RETURN_SUCCESS) {
                    AlertUtils.showAlert(getContext(), message, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    });
                } else {
                    // On success the old rows are dropped first, so the list holds exactly the
                    // rows in the response.
                    dataList.clear();
                    for (int i = 0; i < result.length(); i++) {
                        dataList.add(Json.Arr.getJSONObject(result, i));
                    }
                    adapter.notifyDataSetChanged();
                }
                return null;
            }
        };

        // The user number comes from UserManager and is 0 when no user is logged in.
        GHClient client = Api.getListOfMyAlbum(getContext(), app.getUserManager().getUserNumber(), handler);
        client.addProgress();
        GExecutor.getInstance().execute(client);
    }

    private void deleteOfMyAlbum(String seqs, final boolean isAllDelete) {
        GHHandler<JSONArray> handler = new GHHandler<JSONArray>(2) {
            @Override
            public GBean fail(GBean request, String msg) {
                return null;
            }

            @Override
            public GBean result(GBean request, JSONArray result, int resultCode, String message, JSONObject json) {
                // On failure the list and the selection are left unchanged.
                if (resultCode != Constants.RETURN_SUCCESS) {
                    AlertUtils.showAlert(getContext(), message, null);
                } else {
                    // On success the selection is emptied and the list reloaded; the screen stays
                    // in whichever mode it was in.
                    selectedAlbumNumbers.clear();
                    getListOfMyAlbum();
                }

                return null;
            }
        };

        GHClient client = Api.deleteMyAlbum(getContext(), isAllDelete ? "-1" : seqs, app.getUserManager().getUserNumber(), handler);
        client.addProgress();
        GExecutor.getInstance().execute(client);
    }

    /**
     * deleteAllStr and deleteSelStr supply the confirmation texts and are protected so a subclass
     * can return its own wording.
     */
    protected String deleteAllStr() {
        return getString(R.string.my_album_list_all_remove);
    }

    protected String deleteSelStr() {
        return getString(R.string.my_album_list_remove);
    }

    /**
     * Binds dataList rows to item views and reads the activity's edit state and selection on every
     * bind.
     */
    public class ListAdapter extends RecyclerView.Adapter<ListAdapter.ViewHolder> {
        /**
         * mLastClickTime and mLastAdvise throttle the edit buttons. They live on the adapter, so
         * the 1000 ms window is shared by every row: a tap at 5000 ms blocks any row's edit button
         * until 6000 ms.
         */
        private long mLastClickTime = 0;
        private long mLastAdvise = 1000;

        private ListAdapter() {
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            private GImageView albumImage;
            private TextView albumName;
            private TextView contentsCount;
            private Button editAlbum;
            private ImageView chk;

            public ViewHolder(View itemView, int viewType) {
                super(itemView);
                GQuery finder = GQuery.create();
                this.albumImage = finder.find(R.id.albumImage, itemView);
                this.albumName = finder.find(R.id.albumName, itemView);
                this.contentsCount = finder.find(R.id.contentsCount, itemView);
                this.editAlbum = finder.find(R.id.editAlbum, itemView);
                this.chk = finder.find(R.id.chk, itemView);
            }
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_my_album_list_item, parent, false);
            return new ViewHolder(view, viewType);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // item is captured by the click listeners below, so they act on the row that was bound
            // here.
            final JSONObject item = dataList.get(position);
            final String albumNumber = Json.Obj.getString(item, "albumNumber");
            holder.albumName.setText(Json.Obj.getString(item, "name"));
            String contentsImg = Json.Obj.getString(item, "contentsImg");
            // Rows without a cover image show the bundled no_image drawable in place of a remote
            // load.
            if (contentsImg == null || contentsImg.isEmpty()) {
                holder.albumImage.setImageResource(R.drawable.no_image);
            }else{
                holder.albumImage.setImageURL(ServerConstants.getServerFile480Path(contentsImg));
            }
            // contentsCount falls back to 0 when the field is missing.
            holder.contentsCount.setText(String.format(getString(R.string.album_list_size), Json.Obj.getInt(item, "contentsCount", 0)));
            // The check mark's selected state comes from the selection list, so recycled views
            // show the right state after a redraw.
            holder.chk.setSelected(selectedAlbumNumbers.contains(albumNumber));

            // Edit mode shows the check mark and edit button and hides the item count; normal mode
            // does the opposite.
            holder.chk.setVisibility(isEditMode ? View.VISIBLE : View.GONE);
            holder.editAlbum.setVisibility(isEditMode ? View.VISIBLE : View.GONE);
            holder.contentsCount.setVisibility(isEditMode ? View.GONE : View.VISIBLE);

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final String albumNumber = Json.Obj.getString(item, "albumNumber");
                    final String albumName = Json.Obj.getString(item, "name");

                    // In edit mode a tap toggles this album in the selection and redraws all rows;
                    // otherwise it opens the album's play list.
                    if (isEditMode) {
                        boolean isSelected = selectedAlbumNumbers.contains(albumNumber);
                        if (isSelected) {
                            selectedAlbumNumbers.remove(albumNumber);
                        } else {
                            selectedAlbumNumbers.add(albumNumber);
                        }
                        adapter.notifyDataSetChanged();
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putString("albumNumber", albumNumber);
                        bundle.putString("albumName", albumName);
                        // Request code 0 matters only in that onActivityResult reloads on
                        // RESULT_OK.
                        startActivityForResult(MyPlayListActivity.class, 0, bundle);
                    }
                }
            });

            holder.editAlbum.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // ignore repeated taps within mLastAdvise milliseconds
                    if (SystemClock.elapsedRealtime() - mLastClickTime < mLastAdvise) {
                        return;
                    }
                    mLastClickTime = SystemClock.elapsedRealtime();
                    final String albumNumber = Json.Obj.getString(item, "albumNumber");
                    final String albumName = Json.Obj.getString(item, "name");

                    AddAlbumDialog addAlbumDialog = new AddAlbumDialog(getContext());
                    addAlbumDialog.show(albumNumber, albumName, new BaseDialog.OnDialogDismissListener() {
                        @Override
                        public void onDialogDismiss(int which, Object value) {
                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                AlertUtils.showAlert(MyAlbumListActivity.this, getString(R.string.album_saved_edit), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        getListOfMyAlbum();
                                    }
                                });
                                getListOfMyAlbum();
                            }
                        }
                    });
                }
            });
        }

        /**
         * Row count follows dataList, so it must be changed only together with
         * notifyDataSetChanged.
         */
        @Override
        public int getItemCount() {
            return dataList.size();
        }

    }
}
