/*
 * Shows the list of play contents for one albumNumber and the current user, and lets the user play
 * one item, play all, or delete all or selected items. getList sends the request, and
 * PlayListHandler refills dataList, refreshes the adapter and sets the empty or list container
 * through completeGetList. Edit mode, switched only by toggleEdit, swaps the normal and edit bars,
 * hides the play bar and makes row taps toggle "no" values in selectedNos instead of playing.
 * Deletes send a comma-joined string of "no" values; on success DeleteContentsHandler broadcasts
 * an update, clears the selection and reloads the list. Every play request ends in
 * handlerOfPlayContents, which loads the returned contents into the media manager and opens the
 * player.
 */
package com.calledor.mentaldoctor.my.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calledor.mentaldoctor.R;
import com.calledor.mentaldoctor.base.ui.BaseSlideActivity;
import com.calledor.mentaldoctor.common.CodeConstants;
import com.calledor.mentaldoctor.common.Constants;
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
import ra.genius.query.finder.annotation.Extra;
import ra.genius.query.finder.annotation.FindId;

public class MyPlayListActivity extends BaseSlideActivity {
    private static final String TAG = "PlayListActivity";
    @Extra("albumName")
    private String albumName;
    @Extra("albumNumber")
    private String albumNumber;
    @FindId(R.id.recyclerView)
    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    protected ListAdapter adapter;

    /**
     * Rows shown by the adapter, in server order. Only PlayListHandler replaces the rows, and a
     * row's adapter position indexes this list; playAll and both delete actions also read it.
     */
    protected ArrayList<JSONObject> dataList = new ArrayList<>();

    @FindId(R.id.containerPlayEmpty)
    private LinearLayout containerPlayEmpty;
    @FindId(R.id.containerPlayList)
    private LinearLayout containerPlayList;

    /**
     * Read by row binding, the click listeners, onBackPressed and completeGetList; only toggleEdit
     * writes it.
     */
    private boolean isEditMode = false;
    @FindId(R.id.containerEdit)
    private View containerEdit;
    @FindId(R.id.containerNormal)
    private View containerNormal;

    /**
     * Holds each row's "no" value, not adapter positions. Row binding, tapping and
     * deleteSelected all key on "no".
     */
    private ArrayList<String> selectedNos = new ArrayList<>();

    private PlayListHandler handlerOfPlayList = null;
    private DeleteContentsHandler handlerOfDeleteContents = null;

    /**
     * Shared by playAll, row taps and play-button taps, so every play path ends in the same queue
     * update and player screen.
     */
    private GHHandler<JSONObject> handlerOfPlayContents = new GHHandler<JSONObject>(1) {
        @Override
        public GBean fail(GBean bean, String errorMessage) {
            return null;
        }

        @Override
        public GBean result(GBean bean, JSONObject entity, int returnCode, String returnMessage, JSONObject responseData) {
            JSONArray array = Json.Obj.getJSONArray(responseData, "entity");
            // The current queue is replaced only when several contents arrive
            if (array.length() != 1 && array.length() != 0) {
                // With one returned item the existing queue is kept and the item is appended; with
                // three items the queue ends up holding just those three.
                mediaManager.clearContents();
            }
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = Json.Arr.getJSONObject(array, i);
                mediaManager.addContents(object);
            }
            MediaManager.getInstance(getContext()).playContentsLast();
            movePlayerActivity(MyPlayListActivity.this);
            return null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_play_list);

        init();
    }

    protected void init() {
        setTitle(albumName);

        // RecyclerView layout setting
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);

        // The adapter must exist before toggleEdit(false) below, because toggleEdit calls
        // adapter.notifyDataSetChanged.
        adapter = new ListAdapter();
        recyclerView.setAdapter(adapter);

        // Both handlers must exist before getList runs and before any delete can be confirmed,
        // since those calls pass them by field.
        handlerOfPlayList = new PlayListHandler();
        handlerOfDeleteContents = new DeleteContentsHandler();

        // Sets the starting state: normal bar shown, edit bar hidden, selection empty.
        toggleEdit(false);

        getList(handlerOfPlayList);
    }

    @Override
    public void onBackPressed() {
        // Back first leaves edit mode; only a second back in normal mode closes the screen.
        if (isEditMode) {
            toggleEdit(false);
        }
        else {
            super.onBackPressed();
        }
    }

    private void toggleEdit(boolean edit) {
        // Clearing on every switch means entering or leaving edit mode always starts with nothing
        // checked.
        selectedNos.clear();

        containerNormal.setVisibility(edit ? View.GONE : View.VISIBLE);
        containerEdit.setVisibility(edit ? View.VISIBLE : View.GONE);

        togglePlayBarVisiblity(!edit);

        isEditMode = edit;
        // Rebinding every row shows or hides the check marks and play buttons for the new mode.
        adapter.notifyDataSetChanged();
    }

    @Click(R.id.btnPlayAll)
    private void playAll(View v) {
        // An empty list makes the button do nothing.
        if (dataList.size() > 0) {
            PlayConditionUtils.allPlay(this, dataList, app.getUserManager(), handlerOfPlayContents);
        }
    }

    @Click(R.id.btnEdit)
    private void edit(View v) {
        toggleEdit(true);
    }

    @Click(R.id.btnDeleteAll)
    private void deleteAll(View v) {
        if (dataList.size() == 0) {
            AlertUtils.showAlert(getContext(), getString(R.string.my_play_list_not_delee_contents), null);
        }
        else {
            AlertUtils.showConfirmSystem(getContext(),
                    getString(R.string.my_play_list_delete_content),
                    deleteAllStr(), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // The request is sent only after the user confirms. Every row's "no"
                            // is joined in list order, e.g. rows with no 4, 7 and 9 give "4,7,9".
                            ArrayList<String> contentsNumberList = new ArrayList<String>();
                            for (JSONObject object : dataList) {
                                contentsNumberList.add(Json.Obj.getString(object, "no"));
                            }
                            String seqs = TextUtils.join(",", contentsNumberList);
                            deleteContents(seqs, handlerOfDeleteContents);
                        }
                    }, null);
        }
    }

    @Click(R.id.btnDeleteSelected)
    private void deleteSelected(View v) {
        if (selectedNos.size() == 0) {
            AlertUtils.showAlert(getContext(), getString(R.string.my_play_list_select_content), null);
        }
        else {
            AlertUtils.showConfirmSystem(getContext(),
                    getString(R.string.my_play_list_delete_content),
                    deleteSelStr(), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            ArrayList<String> contentsNumberList = new ArrayList<String>();
                            // Walking dataList rather than selectedNos sends the values in list
                            // order and only for rows still shown; e.g. selectedNos [9, 4] over
                            // rows 4, 7, 9 gives "4,9".
                            for (int i = 0; i < dataList.size(); i++) {
                                String no = Json.Obj.getString(dataList.get(i), "no");
                                if (selectedNos.contains(no)) {
                                    contentsNumberList.add(no);
                                }
                            }
                            String seqs = TextUtils.join(",", contentsNumberList);
                            deleteContents(seqs, handlerOfDeleteContents);
                        }
                    }, null);
        }
    }

    protected int getMode() {
        return 3;
    }

    /**
     * Message text for the delete-all confirm dialog; deleteSelStr below gives the text for
     * deleting the selection.
     */
    protected String deleteAllStr() {
        return getString(R.string.my_bookmark_list_all_remove);
    }

    protected String deleteSelStr() {
        return getString(R.string.my_bookmark_list_remove);
    }

    /**
     * Runs the list request for the user number and albumNumber on GExecutor with a progress
     * indicator; the response reaches the given handler, which init sets to handlerOfPlayList.
     */
    protected void getList(GHHandler handler) {
        GHClient client = Api.getListOfMyPlay(getContext(),
                app.getUserManager().getUserNumber(),
                albumNumber,
                handler);
        client.addProgress();
        GExecutor.getInstance().execute(client);
    }

    /**
     * An empty result shows the empty container and hides both the list and the play bar; edit
     * mode keeps the play bar hidden.
     */
    protected void completeGetList(ArrayList<JSONObject> list) {
        containerPlayEmpty.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
        containerPlayList.setVisibility(!list.isEmpty() ? View.VISIBLE : View.GONE);

        togglePlayBarVisiblity(!list.isEmpty() && !isEditMode);
    }

    @Click(R.id.btnEmpyClose)
    private void emptyClose(View v) {
        finish();
    }

    /**
     * Sends albumNumber and the comma-joined "no" values; no user number goes with this request.
     */
    protected void deleteContents(String seqs, GHHandler handler) {
        GHClient client = Api.deleteMyPlayContents(getContext(),
                albumNumber,
                seqs,
                handler);
        client.addProgress();
        GExecutor.getInstance().execute(client);
    }

    /**
     * A non-success returnCode shows the server message and leaves the list unchanged; the fail
     * callback does nothing.
     */
    private class DeleteContentsHandler extends GHHandler<String> {
        public DeleteContentsHandler() {
            super(3);
        }

        @Override
        public GBean fail(GBean bean, String errorMessage) {
            return null;
        }

        @Override
        public GBean result(GBean bean, String entity, int returnCode, String returnMessage, JSONObject responseData) {
            if (returnCode != Constants.RETURN_SUCCESS) {
                AlertUtils.showAlert(getContext(), returnMessage, null);
            }
            else {
                // The broadcast carries the user number with the update action.
                Intent intent = new Intent(CodeConstants.BOOKMARK_UPDATE);
                intent.putExtra("userNumber", app.getUserManager().getUserNumber());
                sendBroadcast(intent);

                selectedNos.clear();
                // The list is reloaded from the server instead of removing rows locally, so
                // dataList matches what the server kept.
                getList(handlerOfPlayList);

                // Tells the launching activity that contents were deleted.
                setResult(RESULT_OK);
            }

            return null;
        }
    }

    /**
     * A non-success returnCode shows the server message and closes the screen when the alert is
     * dismissed.
     */
    protected class PlayListHandler extends GHHandler<JSONArray> {
        private boolean isSignBookmark = false;
        public PlayListHandler() {
            super(2);
        }

        @Override
        public GBean fail(GBean bean, String errorMessage) {
            return null;
        }

        @Override
        public GBean result(GBean bean, JSONArray entity, int returnCode, String returnMessage, JSONObject responseData) {
            if (returnCode != Constants.RETURN_SUCCESS) {
                AlertUtils.showAlert(getContext(), returnMessage, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        MyPlayListActivity.this.finish();
                    }
                });
            }
            else {
                Log.v(TAG, entity.toString());
                // dataList is cleared and refilled before notifying, so the adapter never sees old
                // and new rows mixed.
                dataList.clear();
                for (int i = 0; i < entity.length(); i++) {
                    JSONObject item = Json.Arr.getJSONObject(entity, i);
                    dataList.add(item);
                }

                adapter.notifyDataSetChanged();
                completeGetList(dataList);
            }
            return null;
        }
    }

    /**
     * Reads dataList directly for both binding and item count, so any change to dataList needs a
     * notify call to show.
     */
    public class ListAdapter extends RecyclerView.Adapter<ListAdapter.ViewHolder> {
        private ListAdapter() {
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.activity_play_list_item, parent, false);

            return new ViewHolder(v, viewType);
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, int position) {
            final JSONObject item = dataList.get(position);
            // The row's "no" is captured for the click listener and is the key used in
            // selectedNos.
            final String no = Json.Obj.getString(item, "no");
            holder.contentsName.setText(Json.Obj.getString(item, "contentsName"));
            String url = ServerConstants.getServerFile240Path(Json.Obj.getString(item, "contentsImg"));
            // An empty image path shows the no_image drawable instead of loading a URL.
            if (!url.isEmpty()) {
                holder.contentsImage.setImageURL(url);
            }
            else {
                holder.contentsImage.setImageResource(R.drawable.no_image);
            }
            // The check mark uses the view's selected state, not a checkbox, and it is derived
            // from selectedNos on every bind.
            holder.chk.setSelected(selectedNos.contains(no));
            holder.chk.setVisibility(isEditMode ? View.VISIBLE : View.GONE);
            // The play button turns INVISIBLE rather than GONE, so the row keeps its layout, while
            // the check mark turns GONE outside edit mode.
            holder.play.setVisibility(isEditMode ? View.INVISIBLE : View.VISIBLE);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // In edit mode a tap toggles this row's "no" in selectedNos and rebinds all
                    // rows to update the check marks.
                    if (isEditMode) {
                        boolean isSelected = selectedNos.contains(no);
                        if (isSelected) {
                            selectedNos.remove(no);
                        }
                        else {
                            selectedNos.add(no);
                        }
                        adapter.notifyDataSetChanged();
                    }
                    else {
                        // isFree equal to "Y" is passed as the free flag; if play is not allowed
                        // the purchase screen opens instead. contentsNumber must be numeric text,
                        // or Integer.parseInt throws NumberFormatException.
                        boolean condition1 = Utils.isAvailablePlay(app.getUserManager(), Json.Obj.getString(item, "isFree").equals("Y"));
                        if (condition1) {
                            GHClient selectClient = Api.selectContents(
                                    MyPlayListActivity.this,
                                    app.getUserManager().getUserNumber(),
                                    Integer.parseInt(Json.Obj.getString(item, "contentsNumber")),
                                    handlerOfPlayContents);
                            // Unlike the list and delete requests, this request runs without a
                            // progress indicator.
                            GExecutor.getInstance().execute(selectClient);
                        }
                        else {
                            startActivity(MyPurchaseActivity.class);
                        }
                    }
                }
            });
            // Outside edit mode the play button does the same as a row tap; in edit mode it is
            // invisible and ignores taps.
            holder.play.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!isEditMode) {
                        boolean condition1 = Utils.isAvailablePlay(app.getUserManager(), Json.Obj.getString(item, "isFree").equals("Y"));
                        if (condition1) {
                            GHClient selectClient = Api.selectContents(
                                    MyPlayListActivity.this,
                                    app.getUserManager().getUserNumber(),
                                    Integer.parseInt(Json.Obj.getString(item, "contentsNumber")),
                                    handlerOfPlayContents);
                            GExecutor.getInstance().execute(selectClient);
                        }
                        else {
                            startActivity(MyPurchaseActivity.class);
                        }
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return dataList.size();
        }

        // View Holder
        public class ViewHolder extends RecyclerView.ViewHolder {
            private TextView contentsName;
            private GImageView contentsImage;
            private ImageButton play;
            private ImageView chk;

            public ViewHolder(View v, int viewType) {
                super(v);
                GQuery finder = GQuery.create();
                contentsName = finder.find(R.id.contentsName, v);
                contentsImage = finder.find(R.id.contentsImage, v);
                play = finder.find(R.id.play, v);
                chk = finder.find(R.id.chk, v);
            }
        }
    }
}
