/*
 * Dialog that lists albums given as JSON objects and returns the one tapped. show passes the list
 * to an ArrayAdapter whose rows display each object's name and contentsImg thumbnail. A row tap
 * calls dismiss with BUTTON_POSITIVE and that JSONObject, so the listener receives the chosen
 * album, while the close buttons report BUTTON_NEGATIVE with no object.
 */
package com.calledor.mentaldoctor.dialog.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.calledor.mentaldoctor.R;
import com.calledor.mentaldoctor.common.ServerConstants;
import com.calledor.mentaldoctor.util.Json;
import com.calledor.mentaldoctor.widget.GImageView;

import java.util.ArrayList;

import org.json.JSONObject;

import ra.genius.query.finder.annotation.Clicks;
import ra.genius.query.finder.annotation.Find;

public class AlbumListDialog extends BaseDialog
{
    @Find
    private View container;

    @Find
    private ListView listView;
    private ListViewAdapter adapter;

    public AlbumListDialog(Context context)
    {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_album_list);
        setCancelable(true);

        // The adapter starts empty and is attached once in onCreate; show fills it later, which is
        // why show must call super.show() before addAll.
        adapter = new ListViewAdapter(getContext());
        listView.setAdapter(adapter);
    }

    public void show(ArrayList<JSONObject> list, OnDialogDismissListener listener)
    {
        super.show();

        setOnDialogDismissListener(listener);
        // addAll appends without clearing, so showing the same instance again keeps the rows from
        // the earlier list.
        adapter.addAll(list);
        adapter.notifyDataSetChanged();
    }

    @Clicks({R.id.btnDismiss, R.id.btnClose})
    private void clickedDismiss(View v)
    {
        dismiss(BaseDialog.BUTTON_NEGATIVE);
    }


    private class ListViewAdapter extends ArrayAdapter<JSONObject>
    {
        public ListViewAdapter(Context context)
        {
            // Resource id 0 is never inflated by ArrayAdapter because getView is overridden and
            // inflates its own row layout.
            super(context, 0, new ArrayList<JSONObject>());
        }

        @SuppressWarnings("all")
        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            final JSONObject item = getItem(position);

            // Rows are recycled: a layout is inflated only when no convertView is offered, and
            // every view below is reset for the current item.
            if(convertView == null)
                convertView = getLayoutInflater().inflate(R.layout.dialog_album_list_item, null);

            TextView title = find(R.id.title, convertView);
            GImageView img = find(R.id.img, convertView);

            title.setText(Json.Obj.getString(item, "name"));
            String contentsImg = Json.Obj.getString(item, "contentsImg");
            // Falling back to no_image when contentsImg is null or empty also replaces a recycled
            // row's earlier picture.
            if(contentsImg != null && !contentsImg.isEmpty())
                img.setImageURL(ServerConstants.getServerFile480Path(contentsImg));
            else
                img.setImageResource(R.drawable.no_image);

            // The click listener is replaced on every bind so a recycled row reports its current
            // item and not the one it showed first.
            convertView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    dismiss(BaseDialog.BUTTON_POSITIVE, item);
                }
            });

            return convertView;
        }
    }
}
