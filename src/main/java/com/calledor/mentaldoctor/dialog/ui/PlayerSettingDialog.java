/*
 * Menu dialog that closes and opens SettingPlayActivity or SettingDeviceActivity, depending on the
 * row tapped. show installs a no-op dismiss listener, so btnClose's BUTTON_NEGATIVE is passed to
 * no caller.
 */
package com.calledor.mentaldoctor.dialog.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.calledor.mentaldoctor.R;
import com.calledor.mentaldoctor.setting.ui.SettingDeviceActivity;
import com.calledor.mentaldoctor.setting.ui.SettingPlayActivity;

import ra.genius.query.finder.annotation.Click;
import ra.genius.query.finder.annotation.Clicks;

public class PlayerSettingDialog extends BaseDialog
{
    public PlayerSettingDialog(Context context)
    {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_player_setting);
        setCancelable(true);
    }

    @Override
    public void show()
    {
        super.show();

        setOnDialogDismissListener(new OnDialogDismissListener()
        {
            @Override
            public void onDialogDismiss(int which, Object obj)
            {
            }
        });
    }

    @Clicks(R.id.btnClose)
    private void clickedDismiss(View v)
    {
        dismiss(BaseDialog.BUTTON_NEGATIVE);
    }

    @Click(R.id.menuSettingPlay)
    private void clickedSettingPlay(View view)
    {
        this.dismiss();
        // dismiss() runs first, so the dialog is already closing when the settings screen opens;
        // both activities are started from the Context given to the constructor.
        this.context.startActivity(new Intent(this.context, SettingPlayActivity.class));

    }

    @Click(R.id.menuSettingDevice)
    private void clickedSettingDevice(View view)
    {
        this.dismiss();
        this.context.startActivity(new Intent(this.context, SettingDeviceActivity.class));
    }
}
