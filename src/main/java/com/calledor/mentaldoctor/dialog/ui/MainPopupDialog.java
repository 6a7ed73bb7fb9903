/*
 * Popup that shows the first entry of the stored popup JSON as a tappable image, unless the user
 * chose to hide it for the current day. show first displays the dialog, which runs onCreate and
 * loads the system preferences, then checks a per-day flag and may close again at once. An image
 * tap reports 1 to the OnSelectListener, and the hide-today button stores the flag and closes.
 */
package com.calledor.mentaldoctor.dialog.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.calledor.mentaldoctor.R;
import com.calledor.mentaldoctor.common.ServerConstants;
import com.calledor.mentaldoctor.util.Json;
import com.calledor.mentaldoctor.widget.GImageView;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONObject;

import ra.genius.query.finder.annotation.Click;
import ra.genius.query.finder.annotation.FindId;

public class MainPopupDialog extends BaseDialog
{
    public interface OnSelectListener
    {
        void onSelect(int which);
    }

    @FindId(R.id.imgPopup)
    private GImageView imgPopup;

    /**
     * Prefix of the per-day key; the full key appends the local date as an eight-digit
     * year-month-day string, so each day uses a new key and the flag no longer matches after local
     * midnight.
     */
    private static final String PREF_TAG = "MentalDoctorMainPopup_";

    private SharedPreferences sharedPreferences;

    private OnSelectListener listener;

    public MainPopupDialog(Context context)
    {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_main_popup);

        sharedPreferences = app.getPrefManager().getSystemPref();
    }

    @Override
    public void show()
    {
        super.show();

        // The check runs after super.show() because sharedPreferences is assigned only in
        // onCreate, which the first show triggers.
        if(sharedPreferences.getBoolean(PREF_TAG + getTodayString(), false))
        {
            dismiss();
        }
        else
        {
            // Only index 0 of the popup array is used; any further entries are ignored.
            JSONObject itemObj = Json.Arr.getJSONObject(app.getPrefManager().getPopupJson(), 0);

            int mentalPopupType = Json.Obj.getInt(itemObj, "type");
            String mentalPopupImg = Json.Obj.getString(itemObj, "img");
            String mentalPopupContents = Json.Obj.getString(itemObj, "contents");

            // Only types other than 2 load an image; for type 2 neither branch below runs and the
            // dialog stays up as shown.
            if(mentalPopupType != 2)
            {
                // An empty or missing img leaves nothing to display, so the dialog closes right
                // away.
                if(!TextUtils.isEmpty(mentalPopupImg) && !mentalPopupImg.equals(""))
                    imgPopup.setImageURL(ServerConstants.getServerFilePath(mentalPopupImg));
                else
                    dismiss();
            }
        }
    }

    @Click(R.id.imgPopup)
    private void imgPopup(View v)
    {
        if(listener != null)
            listener.onSelect(1);

        dismiss();
    }

    @Click(R.id.btnClose)
    private void btnClose(View v)
    {
        this.dismiss();
    }

    @Click(R.id.btnNotShowToday)
    private void btnNotShowToday(View v)
    {
        // commit() writes synchronously, so the flag is stored before the dialog closes and a
        // later show on the same day closes immediately.
        sharedPreferences.edit().putBoolean(PREF_TAG + getTodayString(), true).commit();
        btnClose(null);
    }

    private String getTodayString()
    {
        Calendar c = Calendar.getInstance();
        // The date comes from the device's default time zone and locale.
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");
        return df.format(c.getTime());
    }

    public void setOnSelectListener(OnSelectListener onSelectListener)
    {
        this.listener = onSelectListener;
    }
}
