/*
 * Shows the play queue held by the media manager, filled only when a user is signed in, and lets
 * the user play a track, delete some or all tracks, move tracks one place up or down, or reload
 * the list from the server. An integer mode set by toggleState switches between normal, selection
 * and reorder layouts, and the adapter reads the resulting flags on every bind to decide which
 * buttons and checkboxes appear. Server changes go through GHClient requests run on GExecutor;
 * reorder and selective deletes share refreshHandler, which rebuilds the local list from the media
 * manager when a reply arrives. The playing row shows a frame animation driven by a Handler
 * message that reposts itself.
 */
package com.calledor.mentaldoctor.player.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.content.ContextCompat;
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
import com.calledor.mentaldoctor.common.Constants;
import com.calledor.mentaldoctor.common.ServerConstants;
import com.calledor.mentaldoctor.common.api.Api;
import com.calledor.mentaldoctor.main.ui.MainActivity;
import com.calledor.mentaldoctor.manager.MediaManager;
import com.calledor.mentaldoctor.my.ui.MyPurchaseActivity;
import com.calledor.mentaldoctor.net.http.GHClient;
import com.calledor.mentaldoctor.net.http.GHHandler;
import com.calledor.mentaldoctor.util.AlertUtils;
import com.calledor.mentaldoctor.util.Json;
import com.calledor.mentaldoctor.util.StackManager;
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

public class PlayerPlayListActivity extends BaseSlideActivity {
    private static final int MSG_ANIMATE_PROGRESS = 1000;
    /**
     * Delay between animation frames: integer division gives 38 ms, about 26 frames per second.
     */
    private static final int ANIMATION_FRAME_DURATION_PROGRESS = 1000 / 26;
    private static final int TOTAL_DURATION = 1000;

    @FindId(R.id.containerNormal)
    private View containerNormal;

    @FindId(R.id.containerOrderEdit)
    private View containerOrderEdit;

    @FindId(R.id.containerEdit)
    private View containerEdit;

    /**
     * Index of the graph frame shown last, shared by whichever row is animating; it runs from 0 to
     * 24 and then wraps.
     */
    private int animationFrame = 0;
    private LinearLayoutManager layoutManager;
    private ListAdapter adapter;
    @FindId(R.id.recyclerView)private RecyclerView recyclerView;
    /**
     * Rows shown by the adapter, kept in a list separate from the media manager's playlist and
     * refilled from it by getListOfSongs.
     */
    private ArrayList<JSONObject> dataList =  new ArrayList<>();
    private GHHandler<JSONObject> emptyHandler;
    private GHHandler<JSONArray> refreshHandler;

    private boolean isEditMode = false;
    private boolean isOrderEditMode = false;
    /**
     * Positions of rows checked in selection mode, stored as decimal strings such as "3"; the row
     * click toggles them, so each position appears at most once, and toggleState empties the list
     * on every mode change.
     */
    private ArrayList<String> selectedIndex = new ArrayList<>();
    /**
     * Row of the track the media manager reports as current, or -1 when that track is not in
     * dataList; this row gets the highlight and the animation.
     */
    private int nowPlayIndex = -1;
    private ArrayList<Drawable> animateDrawables = new ArrayList<>();
    /**
     * Absolute SystemClock.uptimeMillis time at which the next frame message is due.
     */
    private long currentAnimationTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player_playlist);

        StackManager stackManager = new StackManager();
        stackManager.addActivity(this);

        this.setTitle(this.getString(R.string.player_playlist_title));
        loadAnimateDrawable();
        layoutManager = new LinearLayoutManager(this.getContext());

        recyclerView.setLayoutManager(layoutManager);
        adapter = new ListAdapter();
        recyclerView.setAdapter(adapter);
        // The adapter must exist before this call, because toggleState and getListOfSongs both
        // notify it.
        toggleState(0);
        getListOfSongs(false);
        // Used by reorder and selective-delete requests: any reply, whatever its result code,
        // reloads the rows from the media manager, which already holds the local swap or removal;
        // fail does nothing, so a failed request leaves the screen as it is.
        refreshHandler = new GHHandler<JSONArray>(2) {
            @Override
            public GBean fail(GBean bean, String failMessage) {
                return null;
            }

            @Override
            public GBean result(GBean bean, JSONArray entity, int resultCode, String message, JSONObject all) {
                getListOfSongs(true);
                return null;
            }
        };

        emptyHandler = new GHHandler<JSONObject>(1) {
            @Override
            public GBean fail(GBean bean, String failMessage) {
                return null;
            }

            @Override
            public GBean result(GBean bean, JSONObject entity, int resultCode, String message, JSONObject all) {
                return null;
            }
        };
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The playing row's animation reposts itself every frame; it ends with the screen.
        adapter.handler.removeMessages(MSG_ANIMATE_PROGRESS);
    }

    @Click(R.id.titleClose)
    private void titleClose(View v) {
        this.onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // Back first leaves selection or reorder mode; only from normal mode does it close the
        // screen.
        if (isEditMode || isOrderEditMode) {
            toggleState(0);
        } else {
            super.onBackPressed();
        }
    }

    protected String deleteAllStr() {
        return this.getString(R.string.my_bookmark_list_all_remove);
    }

    protected String deleteSelStr() {
        return this.getString(R.string.my_bookmark_list_remove);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    /**
     * Mode 0 is normal, 1 is selection for deletion and 2 is reorder; each shows exactly one of
     * the three bottom containers and sets the two flags the adapter checks. Any other value
     * leaves views and flags unchanged, but the selection is still cleared and every row rebound
     * so checkboxes and buttons match the flags.
     */
    private void toggleState(int mode) {
        switch (mode) {
            case 0:
                containerNormal.setVisibility(View.VISIBLE);
                containerOrderEdit.setVisibility(View.GONE);
                containerEdit.setVisibility(View.GONE);
                isEditMode = false;
                isOrderEditMode = false;
                break;
            case 1:
                containerNormal.setVisibility(View.GONE);
                containerOrderEdit.setVisibility(View.GONE);
                containerEdit.setVisibility(View.VISIBLE);
                isEditMode = true;
                isOrderEditMode = false;
                break;
            case 2:
                containerNormal.setVisibility(View.GONE);
                containerOrderEdit.setVisibility(View.VISIBLE);
                containerEdit.setVisibility(View.GONE);
                isOrderEditMode = true;
                isEditMode = false;
                break;
        }
        selectedIndex.clear();
        adapter.notifyDataSetChanged();
    }

    /**
     * Replaces dataList with a fresh copy of the media manager's playlist, which stays empty when
     * no user is signed in.
     */
    private void getListOfSongs(boolean isClear) {
        dataList = new ArrayList<>();
        dataList.clear();
        if (app.getUserManager().isLogin()) {
            dataList.addAll(mediaManager.getPlayList());
        }
        // JSONObject does not override equals, so indexOf matches only the very instance the media
        // manager holds as current; anything else gives -1 and no row is highlighted.
        nowPlayIndex = dataList.indexOf(mediaManager.getCurrentContents());
        adapter.notifyDataSetChanged();
    }

    /**
     * Requests the queue from the server with the "N" argument and, on success, replaces both the
     * media manager's playlist and dataList with the returned objects in the order received.
     */
    @Click(R.id.orderByNew)
    private void orderByNew(View v) {
        GHHandler<JSONArray> handler = new GHHandler<JSONArray>(2) {
            @Override
            public GBean fail(GBean bean, String failMessage) {
                return null;
            }

            @Override
            public GBean result(GBean bean, JSONArray entity, int resultCode, String message, JSONObject all) {
                // Any other result code leaves the current list untouched.
                if (resultCode == Constants.RETURN_SUCCESS) {
                    Log.d("entity", entity.toString());
                    ArrayList<JSONObject> jsonObjects = new ArrayList<>();
                    for (int i = 0 ; i < entity.length(); i++) {
                        jsonObjects.add(Json.Arr.getJSONObject(entity, i));
                    }
                    mediaManager.replacePlayList(jsonObjects);
                    dataList.clear();
                    dataList.addAll(jsonObjects);
                    // The rows are newly parsed objects, so the highlight comes back only if
                    // getCurrentContents returns one of these same instances.
                    nowPlayIndex = dataList.indexOf(mediaManager.getCurrentContents());
                    adapter.notifyDataSetChanged();
                }
                return null;
            }
        };
        GHClient client = Api.getListOfNowPlay(this, app.getUserManager().getUserNumber(), "N", handler);
        client.addProgress();
        GExecutor.getInstance().execute(client);
    }

    @Click(R.id.edit)
    private void edit(View v) {
        toggleState(1);
    }

    @Click(R.id.editOrder)
    private void editOrder(View v) {
        toggleState(2);
    }

    /**
     * Writes dataList back into the media manager's playlist in its current order and returns to
     * normal mode; clearing first means the playlist ends up holding exactly dataList's items.
     */
    @Click(R.id.clickComplete)
    private void clickComplete(View v) {
        mediaManager.getPlayList().clear();
        mediaManager.getPlayList().trimToSize();
        mediaManager.getPlayList().addAll(dataList);
        toggleState(0);
    }

    @Click(R.id.deleteAll)
    private void deleteAll(View v) {
        // With nothing to delete, only an alert is shown and no request is sent.
        if (dataList.size() == 0) {
            AlertUtils.showAlert(getContext(), getString(R.string.my_play_list_not_delee_contents), null);
        } else {
            AlertUtils.showConfirm(getContext(), getString(R.string.my_play_list_delete_content), deleteAllStr(), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    deleteAllList();
                }
            }, null);
        }
    }

    /**
     * Sends the delete-all request, returns to normal mode, stops playback and clears the current
     * item, then opens MainActivity and finishes this screen.
     */
    private void deleteAllList() {
        GHClient client = Api.deleteNowPlay(this, "-1", app.getUserManager().getUserNumber(), refreshHandler);
        client.addProgress();
        GExecutor.getInstance().execute(client);
        toggleState(0);
        mediaManager.release();
        mediaManager.clearContents();

        Intent intent  = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Loads img_music_graph_1 through img_music_graph_25, looked up by name at run time, into
     * indices 0 to 24; the wrap at 25 in doProgressAnimation depends on this count.
     */
    private void loadAnimateDrawable() {
        for (int i = 1; i < 26; i++) {
            animateDrawables.add(ContextCompat.getDrawable(this, getResources().getIdentifier("img_music_graph_" + i, "drawable", getPackageName())));
        }
    }

    @Click(R.id.deleteSelected)
    private void deleteSelected(View v) {
        // An empty selection only shows an alert; no confirmation is offered.
        if (selectedIndex.size() == 0) {
            AlertUtils.showAlert(getContext(), getString(R.string.my_play_list_select_content), null);
        } else {
            AlertUtils.showConfirm(getContext(), getString(R.string.my_play_list_delete_content), deleteSelStr(), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {

                    // Maps each selected position to that row's "no" field in the order the rows
                    // were checked; for example, checking row 2 and then row 0, whose numbers are
                    // 15 and 7, gives "15,7". A non-numeric "no" makes parseInt throw.
                    ArrayList<Integer> contentsNumberList = new ArrayList<>();
                    for (String position : selectedIndex) {
                        contentsNumberList.add(Integer.parseInt(Json.Obj.getString(dataList.get(Integer.parseInt(position)), "no"))) ;
                    }

                    // Selecting every item is handled as a full delete
                    if (contentsNumberList.size() != dataList.size()) {
                        String seqs = TextUtils.join(",", contentsNumberList);
                        GHClient client = Api.deleteNowPlay(PlayerPlayListActivity.this, seqs, app.getUserManager().getUserNumber(), refreshHandler);
                        client.addProgress();
                        GExecutor.getInstance().execute(client);
                        // The same comma list removes the tracks locally, and refreshHandler later
                        // redraws from the media manager; clearing the selection stops old
                        // positions from pointing at rows that have shifted.
                        mediaManager.removeContents(seqs);
                        selectedIndex.clear();
                    } else {
                        deleteAllList();
                    }
                }
            }, null);
        }
    }

    public class ListAdapter extends RecyclerView.Adapter<ListAdapter.ViewHolder> {
        /**
         * Created without a Looper while onCreate runs on the main thread, so frame messages are
         * handled on the UI thread; each message carries the ViewHolder to animate.
         */
        private Handler handler = new Handler() {
            public void handleMessage(Message m) {
                switch (m.what) {
                    case MSG_ANIMATE_PROGRESS:
                        doProgressAnimation((ViewHolder) m.obj);
                        break;
                }
            }
        };

        private ListAdapter() {}

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_player_playlist_list_item, parent, false);
            return new ViewHolder(v, viewType);
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, final int position) {
            final JSONObject item = dataList.get(position);
            holder.songName.setText(Json.Obj.getString(item, "contentsName"));

            String imgUrl = ServerConstants.getServerFile480Path(Json.Obj.getString(item, "contentsImg"));
            if (imgUrl == null || imgUrl.isEmpty()) {
                holder.songImage.setImageResource(R.drawable.no_image);
            } else {
                holder.songImage.setImageURL(imgUrl);
            }

            // The checkbox state comes from selectedIndex, matched on the string form of the
            // position.
            holder.chk.setSelected(selectedIndex.contains(String.valueOf(position)));
            holder.chk.setVisibility(isEditMode ? View.VISIBLE : View.GONE);

            holder.btnPlayUp.setImageResource(R.drawable.playlist_up);
            holder.btnPlayUp.setVisibility(isOrderEditMode ? View.VISIBLE :View.GONE);

            // Outside reorder mode the down button shows a play icon and starts playback instead
            // of moving the row.
            holder.btnPlayDown.setImageResource(isOrderEditMode ? R.drawable.playlist_down :  R.drawable.book_play);


            // Binding the playing row restarts its animation and cancels any frame still pending
            // for another holder.
            if (nowPlayIndex == position) {
                holder.songName.setTextColor(Color.parseColor("#ea5e5f") );
                holder.imgAnimation.setVisibility(View.VISIBLE);
                startAnimationProgress(holder);
            } else {
                holder.songName.setTextColor(Color.parseColor("#111111"));
                holder.imgAnimation.setVisibility(View.GONE);
            }


            // In reorder mode the first row hides Up and the last row hides Down, so the swaps
            // below never go past either end of the list; selection mode hides Down entirely.
            if (isOrderEditMode) {
                holder.btnPlayUp.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
                holder.btnPlayDown.setVisibility(position == dataList.size() - 1 ? View.GONE : View.VISIBLE);
            } else if (isEditMode) {
                holder.btnPlayDown.setVisibility(View.GONE);
            } else {
                holder.btnPlayDown.setVisibility(View.VISIBLE);
            }


            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // In selection mode a tap toggles this position, in reorder mode a tap does
                    // nothing, and otherwise it plays the track.
                    if (isEditMode) {
                        boolean isSelected = selectedIndex.contains(String.valueOf(position));
                        if (isSelected) {
                            selectedIndex.remove(String.valueOf(position));
                        } else {
                            selectedIndex.add(String.valueOf(position));
                        }
                        adapter.notifyDataSetChanged();
                    } else if (!isOrderEditMode) {
                        performPlayButton(item, position);
                    }
                }
            });

            holder.btnPlayDown.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isOrderEditMode) {
                        // Moves the track one place down in the media manager's list and sends
                        // both rows' "no" values to the server; when the reply arrives,
                        // refreshHandler rebuilds dataList from the media manager.
                        mediaManager.swap(position, position + 1);
                        int no = Integer.parseInt(Json.Obj.getString(dataList.get(position), "no"));
                        int cno = Integer.parseInt(Json.Obj.getString(dataList.get(position + 1), "no"));
                        GHClient client = Api.changeNowPlayOrder(PlayerPlayListActivity.this, no, cno, refreshHandler);
                        client.addProgress();
                        GExecutor.getInstance().execute(client);
                        adapter.notifyDataSetChanged();
                    } else {
                        performPlayButton(item, position);
                    }
                }
            });

            holder.btnPlayUp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isOrderEditMode) {
                        // Same steps as the down button, using the row above.
                        mediaManager.swap(position, position - 1);
                        int no = Integer.parseInt(Json.Obj.getString(dataList.get(position), "no"));
                        int cno = Integer.parseInt(Json.Obj.getString(dataList.get(position - 1), "no"));
                        GHClient client = Api.changeNowPlayOrder(PlayerPlayListActivity.this, no, cno, refreshHandler);
                        client.addProgress();
                        GExecutor.getInstance().execute(client);
                        adapter.notifyDataSetChanged();
                    } else {
                        performPlayButton(item, position);
                    }
                }
            });
        }

        /**
         * Schedules one frame message about 38 ms ahead; removing pending messages first keeps a
         * single chain running, however often rows are rebound.
         */
        private void startAnimationProgress(ViewHolder viewHolder) {
            final long now = SystemClock.uptimeMillis();
            currentAnimationTime = now + ANIMATION_FRAME_DURATION_PROGRESS;
            handler.removeMessages(MSG_ANIMATE_PROGRESS);
            Message message = new Message();
            message.what = MSG_ANIMATE_PROGRESS;
            message.obj = viewHolder;
            handler.sendMessageAtTime(message, currentAnimationTime);
        }

        private void doProgressAnimation(ViewHolder viewHolder) {
            // Cycle through the loaded graph frames
            animationFrame++;
            // Wrapping at 25 keeps the index inside the 25 loaded drawables, so index 24 is
            // followed by 0.
            if (animationFrame >= 25) {
                animationFrame = 0;
            }
            viewHolder.imgAnimation.setImageDrawable(animateDrawables.get(animationFrame));

            // Each frame schedules the next one, so the loop keeps running without further binds
            // until onDestroy removes the pending frame.
            startAnimationProgress(viewHolder);
        }

        /**
         * Plays only if Utils.isAvailablePlay accepts the user together with whether the item's
         * "isFree" equals "Y", and otherwise opens the purchase screen. The dataList position is
         * passed to playContent, so it relies on dataList and the media manager's list being in
         * the same order.
         */
        private void performPlayButton(JSONObject item, final int position) {
            if (Utils.isAvailablePlay(app.getUserManager(), Json.Obj.getString(item, "isFree").equals("Y"))) {
                MediaManager.getInstance(getContext()).playContent(position);
                movePlayerActivity(PlayerPlayListActivity.this);
            } else {
                startActivity(MyPurchaseActivity.class);
            }
        }

        @Override
        public int getItemCount() {
            return dataList.size();
        }


        /**
         * Holds the row's views, found once by id when the row is inflated.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            private GImageView songImage;
            private TextView songName;
            private ImageView chk;
            private ImageButton btnPlayDown;
            private ImageButton btnPlayUp;
            private ImageView imgAnimation;

            public ViewHolder(View v, int viewType) {
                super(v);
                GQuery finder = GQuery.create();
                songImage = finder.find(R.id.songImage, v);
                songName = finder.find(R.id.songName, v);
                chk = finder.find(R.id.chk, v);
                btnPlayDown = finder.find(R.id.btnPlayDown, v);
                btnPlayUp = finder.find(R.id.btnPlayUp, v);
                imgAnimation = finder.find(R.id.imgAnimation, v);
            }

        }
    }
}
