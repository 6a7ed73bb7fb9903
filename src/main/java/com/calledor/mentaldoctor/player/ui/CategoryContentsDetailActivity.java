/*
 * Shows one content item's detail screen and lets the user play it, add it to one of their albums,
 * or share it. On creation it requests the item's info, and the result handler stores the record
 * in dataInfo, fills the image and description, and sets isFree, which later decides whether
 * playing needs a session and purchase check. Adding to an album fetches the user's albums into
 * albumList, then shows a picker, or an album-creation dialog when there are none, whose
 * confirmation fetches the list again. Playing selects the content on the server and hands the
 * returned record to MediaManager before opening the player and closing this screen.
 */
package com.calledor.mentaldoctor.player.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.calledor.mentaldoctor.R;
import com.calledor.mentaldoctor.base.ui.BaseSlideActivity;
import com.calledor.mentaldoctor.common.Constants;
import com.calledor.mentaldoctor.common.ServerConstants;
import com.calledor.mentaldoctor.common.api.Api;
import com.calledor.mentaldoctor.dialog.ui.AddAlbumDialog;
import com.calledor.mentaldoctor.dialog.ui.AlbumListDialog;
import com.calledor.mentaldoctor.dialog.ui.BaseDialog;
import com.calledor.mentaldoctor.manager.MediaManager;
import com.calledor.mentaldoctor.my.ui.MyPurchaseActivity;
import com.calledor.mentaldoctor.net.http.GHClient;
import com.calledor.mentaldoctor.net.http.GHHandler;
import com.calledor.mentaldoctor.util.AlertUtils;
import com.calledor.mentaldoctor.util.DownloadUtil;
import com.calledor.mentaldoctor.util.Json;
import com.calledor.mentaldoctor.util.Utils;
import com.calledor.mentaldoctor.widget.GImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ra.genius.net.GBean;
import ra.genius.net.GExecutor;
import ra.genius.query.finder.annotation.Click;
import ra.genius.query.finder.annotation.Extra;
import ra.genius.query.finder.annotation.FindId;

public class CategoryContentsDetailActivity extends BaseSlideActivity {

    /**
     * Both values come from the launching intent's extras; the search result screen puts them
     * under these exact keys, and the defaults of 0 and "" stay when an extra is absent.
     */
    @Extra("contentsNumber")    private int contentsNumber = 0;
    @Extra("contentsName")      private String contentsName = "";

    @FindId(R.id.imgContents)   private GImageView imgContents;
    @FindId(R.id.txtContentsDesc) private TextView txtContentsDesc;
    @FindId(R.id.txtPlay)       private TextView txtPlay;

    /**
     * Null means the albums have not been fetched yet, while an empty list means they were fetched
     * and the user has none; addMyPlayList and checkSelectableAlbum branch on this difference.
     */
    private ArrayList<JSONObject> albumList;
    /**
     * Stays null until the info request succeeds, and play and share do nothing while it is null.
     */
    private JSONObject dataInfo;
    /**
     * True only when the record's "isFree" field is exactly "Y"; any other value counts as not
     * free.
     */
    private boolean isFree = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category_contents_detail);

        // The request runs asynchronously, so the title from the extra is shown before any content
        // arrives.
        getInfoOfContents();
        setTitle(contentsName);
        titleText.setSelected(true);
    }

    private void getInfoOfContents() {
        // Transport failures return without any message, which leaves the screen showing only its
        // title.
        GHHandler<JSONObject> handler = new GHHandler<JSONObject>(1) {
            @Override
            public GBean fail(GBean bean, String message) {
                return null;
            }

            @Override
            public GBean result(GBean bean, JSONObject entity, int returnCode, String returnMessage, JSONObject result) {
                if(returnCode == Constants.RETURN_SUCCESS) {
                    dataInfo = entity;
                    String file = ServerConstants.getServerFile720Path(Json.Obj.getString(dataInfo, "contentsImg"));
                    // An empty image path falls back to the bundled no_image drawable instead of
                    // loading a URL.
                    if(!file.isEmpty()) {
                        imgContents.setImageURL(file);
                    } else {
                        imgContents.setImageResource(R.drawable.no_image);
                    }
                    txtContentsDesc.setText(Json.Obj.getString(dataInfo, "contents"));
                    isFree = Json.Obj.getString(dataInfo, "isFree").equals("Y");
                    // The play label shows the free text for free items and the normal play text
                    // otherwise.
                    txtPlay.setText(isFree ? getString(R.string.category_contents_free) : getString(R.string.category_contents_play) );
                } else {
                    // A non-success code shows the server's message and closes this screen when
                    // the alert button is pressed.
                    AlertUtils.showAlert(getContext(), returnMessage, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    });
                }
                return null;
            }
        };

        GHClient client = Api.getInfoOfContents(getContext(), app.getUserManager().getUserNumber(), contentsNumber, handler);
        client.addProgress();
        GExecutor.getInstance().execute(client);
    }

    /**
     * Nothing happens unless the session check passes; request code 72 is handed to that check.
     */
    @Click(R.id.txtAddPlaylist) private void addMyPlayList(View view) {
        if(Utils.isSessionCheckAndMoveLoginPage(this, 72)) {
            if(albumList == null) { // 앨범 정보가 없을 경우, 앨범 리스트 가져오기
                getListOfMyAlbum();
            } else {
                checkSelectableAlbum();
            }
        }
    }

    /**
     * Free items skip the session check entirely once their data has loaded. Other items need a
     * valid session, loaded data and a positive Utils.isAvailablePlay answer, and otherwise open
     * the purchase screen. A JSONException from requestToPlay is only logged.
     */
    @Click(R.id.txtPlay) private void doPlay(View view) {
        if(isFree && dataInfo != null) {
            try {
                requestToPlay(dataInfo);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            if (Utils.isSessionCheckAndMoveLoginPage(this, 72)) {
                if(dataInfo != null) {
                    if (Utils.isAvailablePlay(app.getUserManager(), isFree)) {
                        try {
                            requestToPlay(dataInfo);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        startActivity(MyPurchaseActivity.class);
                    }
                }
            }
        }
    }

    /**
     * Together these debounce the share button: a tap less than 1000 ms after the last accepted
     * tap is dropped. For example, a tap at 5000 ms is accepted, one at 5600 ms is ignored (600 <
     * 1000), and one at 6100 ms is accepted.
     */
    private long mLastClickTime = 0;
    private long mLastAdvise = 1000;
    @Click(R.id.imgShare) private void shareSNS(View view) {
        if(SystemClock.elapsedRealtime() - mLastClickTime < mLastAdvise) return;
        else mLastClickTime = SystemClock.elapsedRealtime();
        if(dataInfo != null) {
            new ShareAsync().execute(dataInfo);
        }
    }

    /**
     * Downloads the 1080 image on a background thread, then builds the share text and starts the
     * chooser on the UI thread in onPostExecute.
     */
    private class ShareAsync extends AsyncTask<JSONObject, Void, Bitmap> {
        private String marketLink = "https://play.google.com/store/apps/details?id=com.calledor.mentaldoctor";
        /**
         * Shadows the activity's dataInfo; doInBackground captures the passed record here so that
         * onPostExecute reads the same object.
         */
        JSONObject dataInfo;
        @Override
        protected Bitmap doInBackground(JSONObject... params) {
            dataInfo = params[0];
            String playPath = ServerConstants.getServerFile1080Path(Json.Obj.getString(dataInfo, "contentsImg"));
            return DownloadUtil.downloadBitmap(playPath);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);

            String contents = Json.Obj.getString(dataInfo, "contents");
            // Keeps at most 40 characters of the description. A 55-character text becomes 40
            // characters plus "...". A 40-character text also gets "..." because len >= 40. A
            // 12-character text is kept whole with no suffix.
            int len = contents.length() >= 40 ? 40 : contents.length();

            String subStr = contents.substring(0, len);
            String endStr = len >= 40 ? "..." : "";
            String shareMsg = Json.Obj.getString(dataInfo, "contentsName") + " : " + subStr + endStr;
            shareMsg += " - " + marketLink;

            // A null bitmap skips the file write and still shares the text, as does a write that
            // throws.
            if(bitmap != null) {
                try {
                    // The file name is derived from the content number, so sharing the same item
                    // again overwrites the same cache file; setReadable(true, false) makes it
                    // readable by every user, not just the owner.
                    File file = new File(getCacheDir(), "temp - " + Json.Obj.getString(dataInfo, "contentsNumber") + ".png");
                    FileOutputStream fOut = new FileOutputStream(file);
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
                    fOut.flush();
                    fOut.close();
                    file.setReadable(true, false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            try {
                Intent intent= new Intent(android.content.Intent.ACTION_SEND);
                intent.putExtra(android.content.Intent.EXTRA_TEXT, shareMsg);
                intent.setType("text/plain");
                // Request code 72 is passed with the chooser, and any exception from starting it
                // is swallowed, so sharing fails silently.
                startActivityForResult(Intent.createChooser(intent, getString(R.string.category_contents_share)), 72);
            } catch (Exception e) { }
        }

        private String subString(String source, int startIndex, int length) {
            byte[] temp = null;
            try {
                if (source == null) {
                    return "";
                }
                byte[] bytes = source.getBytes();
                temp = new byte[length];
                System.arraycopy(bytes, startIndex, temp, 0,
                        (length > bytes.length - startIndex) ? bytes.length
                                - startIndex : length);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return new String(temp);
        }
    }

    /**
     * The content number is parsed as an int from its string form, so a non-numeric value throws
     * NumberFormatException here before any request is sent.
     */
    public void requestToPlay(JSONObject item) throws JSONException {
        GHHandler<JSONObject> jsonObjectGHandler = new GHHandler<JSONObject>(1) {
            @Override
            public GBean fail(GBean bean, String message) {
                return null;
            }

            @Override
            public GBean result(GBean bean, JSONObject list, int returnCode, String returnMessage, JSONObject result) {
                // The return code is not checked: the first element of the "entity" array is used
                // directly, and if it is missing, data is null and nothing happens.
                JSONArray entity = Json.Obj.getJSONArray(result, "entity");
                JSONObject data = Json.Arr.getJSONObject(entity, 0);
                if(data != null) {
                    MediaManager.getInstance(getContext()).playContents(data);
                    movePlayerActivity(CategoryContentsDetailActivity.this);
                    // This screen is closed once playback has started and the player has been
                    // opened.
                    finish();
                }
                return null;
            }
        };
        GHClient selectClient = Api.selectContents(this, app.getUserManager().getUserNumber(), Integer.parseInt(Json.Obj.getString(item, "contentsNumber")), jsonObjectGHandler);
        GExecutor.getInstance().execute(selectClient);
    }

    /**
     * With at least one album, a picker is shown and a positive choice adds this content to the
     * chosen album. With none, a hint toast is shown and an album-creation dialog opens, whose
     * positive result fetches the albums again and so comes back here.
     */
    private void checkSelectableAlbum() {
        if(albumList != null && albumList.size() > 0) {
            AlbumListDialog dialog = new AlbumListDialog(getContext());
            dialog.show(albumList, new BaseDialog.OnDialogDismissListener() {
                @Override
                public void onDialogDismiss(int request, Object obj) {
                    if(request == DialogInterface.BUTTON_POSITIVE) {
                        // The dismiss object is the album JSONObject the user selected from
                        // albumList.
                        String albumNumber = Json.Obj.getString(((JSONObject )obj), "albumNumber");
                        String contentsNumber = Json.Obj.getString(dataInfo, "contentsNumber");
                        addPlayListOfMyAlbum(contentsNumber, albumNumber);
                    }
                }
            });
        } else {
            Toast.makeText(getContext(), R.string.category_contents_add_album, Toast.LENGTH_SHORT).show();
            AddAlbumDialog dialog = new AddAlbumDialog(getContext());
            dialog.show(new BaseDialog.OnDialogDismissListener() {
                @Override
                public void onDialogDismiss(int request, Object obj) {
                    if(request == DialogInterface.BUTTON_POSITIVE) {
                        getListOfMyAlbum();
                    }
                }
            });
        }
    }

    private void getListOfMyAlbum() {
        GHHandler<JSONArray> handler = new GHHandler<JSONArray>(2) {
            @Override
            public GBean fail(GBean bean, String message) {
                return null;
            }

            @Override
            public GBean result(GBean bean, JSONArray list, int returnCode, String returnMessage, JSONObject result) {
                // checkSelectableAlbum runs even when the return code is not success; albumList
                // then stays null or keeps its old entries, so the creation dialog or an old
                // picker appears.
                Log.v("mentaldoctor", "list : " + list.toString());
                if(returnCode == Constants.RETURN_SUCCESS) {
                    if(albumList == null) albumList = new ArrayList<>();
                    // Clearing before refilling makes a repeated fetch, such as the one after
                    // creating an album, replace the old entries instead of duplicating them.
                    albumList.clear();
                    for (int i = 0; i < list.length(); i++) {
                        albumList.add(Json.Arr.getJSONObject(list, i));
                    }
                }
                checkSelectableAlbum();
                return null;
            }
        };

        GHClient client = Api.getListOfMyAlbum(getContext(), app.getUserManager().getUserNumber(), handler);
        client.addProgress();
        GExecutor.getInstance().execute(client);
    }

    private void addPlayListOfMyAlbum(String contentsNumber, String albumNumber) {
        GHHandler<String> handler = new GHHandler<String>(3) {
            @Override
            public GBean fail(GBean bean, String message) {
                return null;
            }

            @Override
            public GBean result(GBean bean, String list, int returnCode, String returnMessage, JSONObject result) {
                // Failure shows the server's message, and success shows a fixed confirmation
                // string.
                if(returnCode != Constants.RETURN_SUCCESS) {
                    Toast.makeText(getContext(), returnMessage, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getContext(), R.string.category_contents_add_albumed, Toast.LENGTH_SHORT).show();
                }
                return null;
            }
        };

        GHClient client = Api.addPlayListOfMyAlbum(getContext(), app.getUserManager().getUserNumber(), contentsNumber, albumNumber, handler);
        client.addProgress();
        GExecutor.getInstance().execute(client);
    }
}
