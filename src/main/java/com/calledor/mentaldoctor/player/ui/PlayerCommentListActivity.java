/*
 * Shows the comments for one piece of content and lets the signed-in user post a new one. On
 * creation the activity attaches an inner adapter to the RecyclerView and calls listLoad. listLoad
 * fetches the comments through an Api request run by GExecutor with a progress indicator, replaces
 * commentList with the response's "entity" array, sorts it newest first and refreshes the adapter.
 * Posting first asks for confirmation; postComment then sends the text and, on success, clears the
 * input and reloads the whole list. commentList is the one piece of state shared by the loading
 * code and the adapter, which reads it by position.
 */
package com.calledor.mentaldoctor.player.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.calledor.mentaldoctor.R;
import com.calledor.mentaldoctor.base.ui.BaseSlideActivity;
import com.calledor.mentaldoctor.common.Constants;
import com.calledor.mentaldoctor.common.api.Api;
import com.calledor.mentaldoctor.net.http.GHClient;
import com.calledor.mentaldoctor.net.http.GHHandler;
import com.calledor.mentaldoctor.util.AlertUtils;
import com.calledor.mentaldoctor.util.Json;
import com.calledor.mentaldoctor.util.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ra.genius.net.GBean;
import ra.genius.net.GExecutor;
import ra.genius.query.finder.GQuery;
import ra.genius.query.finder.annotation.Click;
import ra.genius.query.finder.annotation.Extra;
import ra.genius.query.finder.annotation.FindId;

public class PlayerCommentListActivity extends BaseSlideActivity {

    @FindId(R.id.recyclerView)
    private RecyclerView recyclerView;

    @FindId(R.id.editComment)
    private EditText editComment;

    /**
     * Filled from the launching intent and passed to Integer.parseInt before each request, so it
     * must hold a decimal integer; left at the default "", parseInt throws NumberFormatException.
     */
    @Extra("contentsNumber")
    private String contentsNumber = "";

    private LinearLayoutManager linearLayoutManager;
    private ListAdapter adapter;

    /**
     * Backing list for the adapter: refilled only in listLoad's success handler and sorted in
     * place there.
     */
    private ArrayList<JSONObject> commentList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player_comment);

        init();
    }

    private void init(){
        setTitle(getString(R.string.player_comment_title));

        linearLayoutManager = new LinearLayoutManager(this);

        adapter = new ListAdapter();
        recyclerView.setLayoutManager(linearLayoutManager);
        // The adapter is attached before the first load so the later notifyDataSetChanged has a
        // view to refresh.
        recyclerView.setAdapter(adapter);

        listLoad();
    }


    private void listLoad(){

        GHHandler<JSONObject> handler = new GHHandler<JSONObject>(1) {
            @Override
            public GBean result(GBean bean, JSONObject entity, int returnCode, String returnMessage, JSONObject responseData) {
                // Only a success code touches the list; other return codes, and the empty fail
                // callback, leave the rows already shown unchanged.
                if(returnCode == Constants.RETURN_SUCCESS){
                    try {
                        JSONArray jsonArray = responseData.getJSONArray("entity");
                        int jLength = jsonArray.length();

                        // Clearing before refilling means a reload after posting replaces the rows
                        // instead of appending duplicates.
                        commentList.clear();

                        for(int j = 0; j < jLength; j++){
                            commentList.add(jsonArray.getJSONObject(j));
                        }

                        // Sorting happens before the notify so rows are bound in newest-first
                        // order.
                        sortByTime();
                        adapter.notifyDataSetChanged();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                
                return null;
            }

            @Override
            public GBean fail(GBean bean, String failMessage) {
                return null;
            }
        };

        // Each load sends the current user's number and the content number, parsed to an int.
        GHClient request = Api.getListOfComment(this, app.getUserManager().getUserNumber(),
                Integer.parseInt(contentsNumber), handler);
        request.addProgress();
        GExecutor.getInstance().execute(request);


    }

    // Newest comments first; unparsable dates compare as equal
    private void sortByTime(){
        Collections.sort(commentList, new Comparator<JSONObject>() {
            @Override
            public int compare(final JSONObject object1, final JSONObject object2) {
                try {
                    Long time1 = Utils.parseDate(Json.Obj.getString(object1, "regDate")).getTime();
                    Long time2 = Utils.parseDate(Json.Obj.getString(object2, "regDate")).getTime();
                    // Comparing time2 to time1 reverses the natural order: with times 1000 and
                    // 2000, 2000.compareTo(1000) is positive, so object1 (the older, 1000) sorts
                    // after object2.
                    return time2.compareTo(time1);
                } catch(Exception e) {
                    return 0;
                }
            }
        });
    }

    @Click(R.id.btnPost)
    private void clickComment(View v){
        final String message = editComment.getText().toString();
        // Only an empty string is rejected; whitespace-only text still goes on to the confirm
        // dialog.
        if(message.isEmpty()){
            AlertUtils.toastShort(this, getString(R.string.player_comment_enter));
            return;
        }

        // The text is captured before the dialog opens, so the listener posts it as it was at
        // click time, even if the field is edited while the dialog is up. Passing null for the
        // second listener means that button takes no action of its own.
        AlertUtils.showConfirm(this, getString(R.string.player_comment_confirm),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        postComment(message);
                    }
                }, null);

    }

    private void postComment(final String message){
        GHHandler<JSONObject> handler = new GHHandler<JSONObject>(1) {
            @Override
            public GBean result(GBean bean, JSONObject entity, int returnCode, String returnMessage, JSONObject responseData) {
                if(returnCode == Constants.RETURN_SUCCESS){
                    AlertUtils.toastShort(PlayerCommentListActivity.this,
                            getString(R.string.player_comment_success));
                    editComment.setText("");
                    // The new comment is not inserted locally; the full list is fetched again and
                    // re-sorted, so the rows match what the server returns.
                    listLoad();
                }

                return null;
            }

            @Override
            public GBean fail(GBean bean, String failMessage) {
                return null;
            }
        };

        GHClient request = Api.saveComment(this, app.getUserManager().getUserNumber(),
                Integer.parseInt(contentsNumber), message, handler);
        request.addProgress();
        GExecutor.getInstance().execute(request);
    }

    /**
     * Holds the three text views of one row, looked up once when the row is inflated and reused on
     * every rebind.
     */
    private class ListHolder extends RecyclerView.ViewHolder {

        private TextView txtName;
        private TextView txtContent;
        private TextView txtDate;

        ListHolder(View view) {
            super(view);

            GQuery gq = GQuery.create();

            txtName = gq.find(R.id.txtName, view);
            txtContent = gq.find(R.id.txtContent, view);
            txtDate = gq.find(R.id.txtDate, view);
        }
    }

    private class ListAdapter extends RecyclerView.Adapter<ListHolder> {

        @Override
        public ListHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View view = LayoutInflater.from(PlayerCommentListActivity.this)
                    .inflate(R.layout.activity_player_comment_list_item, viewGroup, false);
            return new ListHolder(view);
        }

        @Override
        public void onBindViewHolder(ListHolder listHolder, int i) {
            JSONObject item = commentList.get(i);

            String name = Json.Obj.getString(item, "userName");
            // A missing or empty userName falls back to a fixed string resource, so the row never
            // shows a blank name.
            if(name != null && !name.isEmpty()){
                listHolder.txtName.setText(name);
            }else{
                listHolder.txtName.setText(getString(R.string.my_page_set_name));
            }

            listHolder.txtContent.setText(Json.Obj.getString(item, "contents"));
            // regDate is shown as the raw string from the response; the same string is parsed for
            // sorting.
            listHolder.txtDate.setText(Json.Obj.getString(item, "regDate"));
        }

        @Override
        public int getItemCount() {
            // The row count follows commentList directly, so it is only correct while every change
            // to the list is followed by a notify call.
            return commentList.size();
        }
    }



}
