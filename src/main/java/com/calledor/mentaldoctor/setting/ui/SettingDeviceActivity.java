/*
 * Edits three device settings, focus, bright and speed, held as 1-based values in fields. Each is
 * shown by a SeekBar whose progress is the value minus 1, a row of spot images and a thumb bitmap
 * with the value drawn on it. Dragging is blocked, so only the step buttons move the bars. Apply
 * reads the bars back into the fields and sends them to preferences and BTSppManager. onPause
 * sends the fields again, so bar moves not applied are dropped when leaving. Reset restores 11, 3,
 * 5 and reruns init.
 */
package com.calledor.mentaldoctor.setting.ui;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.calledor.mentaldoctor.R;
import com.calledor.mentaldoctor.base.ui.BaseSlideActivity;
import com.calledor.mentaldoctor.common.bluetooth.BTSppManager;
import com.calledor.mentaldoctor.util.AlertUtils;

import ra.genius.query.finder.annotation.Click;
import ra.genius.query.finder.annotation.FindId;

public class SettingDeviceActivity extends BaseSlideActivity implements SeekBar.OnSeekBarChangeListener {
	private final String TAG = SettingDeviceActivity.class.getSimpleName();
	@FindId(R.id.settingFocus) private SeekBar settingFocus;
	@FindId(R.id.settingBright) private SeekBar settingBright;
	@FindId(R.id.settingSpeed) private SeekBar settingSpeed;
	@FindId(R.id.containerFocusSpot) private LinearLayout containerFocusSpot;
	@FindId(R.id.containerBrightSpot) private LinearLayout containerBrightSpot;
	@FindId(R.id.containerSpeedSpot) private LinearLayout containerSpeedSpot;
	private BTSppManager btSppManager;

	/**
	 * Field initializers are replaced in init by values from BTSppManager; reset uses the same 11,
	 * 3, 5.
	 */
	private int _focus = 11;
	private int _bright = 3;
	private int _speed = 5;

	// Swallows touches so the seek bars can only be changed with the step buttons
	private View.OnTouchListener emptyTouchListener = new View.OnTouchListener() {
    @Override
    public boolean onTouch(View v, MotionEvent event) {
      return true;
    }
  };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_device);
		init();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with onPause: setup mode is entered while the screen is shown, and the settings
		// are sent when it leaves.
		btSppManager.entrySetupMode();
	}

	@Override
	protected void onPause() {
		super.onPause();
    // Writes the last applied or loaded fields, not the current bar positions.
    app.getPrefManager().setBtSetting(_focus, _bright, _speed);
		btSppManager.setup(_focus, _bright, _speed);
	}

	/**********************************************************
	 * private void methods
	 **********************************************************/
	private void init() {
		btSppManager = BTSppManager.getInstance(this);
		setTitle(getString(R.string.setting_device));

		// Reloaded on every init, including the one run after reset, before the three getters are
		// read.
		btSppManager.reload();
		_focus = btSppManager.getSettingFocus();
		_bright = btSppManager.getSettingBright();
		_speed = btSppManager.getSettingSpeed();

		// Progress is value minus 1, e.g. focus 11 gives progress 10.
		settingFocus.setProgress(_focus - 1);
		settingBright.setProgress(_bright - 1);
		settingSpeed.setProgress(_speed - 1);

    settingFocus.setOnTouchListener(emptyTouchListener);
    settingBright.setOnTouchListener(emptyTouchListener);
    settingSpeed.setOnTouchListener(emptyTouchListener);

		drawProgressText(settingFocus);
		drawProgressText(settingBright);
		drawProgressText(settingSpeed);

    makeSpotProgress(containerFocusSpot, settingFocus.getProgress());
    makeSpotProgress(containerBrightSpot, settingBright.getProgress());
    makeSpotProgress(containerSpeedSpot, settingSpeed.getProgress());

		// Listeners are attached after the initial setProgress calls, so the first init does not
		// trigger onProgressChanged; the rerun after reset does, since they are attached by then.
		settingFocus.setOnSeekBarChangeListener(this);
		settingBright.setOnSeekBarChangeListener(this);
		settingSpeed.setOnSeekBarChangeListener(this);
	}

	@Click(R.id.btnStepDownFocus)
	private void btnStepDownFocus(View v) {
		changeSetting(-1, "FOCUS");
	}

	@Click(R.id.btnStepUpFocus)
	private void btnStepUpFocus(View v) {
		changeSetting(1, "FOCUS");
	}

	@Click(R.id.btnStepDownBright)
	private void btnStepDownBright(View v) {
		changeSetting(-1, "BRIGHT");
	}

	@Click(R.id.btnStepUpBright)
	private void btnStepUpBright(View v) {
		changeSetting(1, "BRIGHT");
	}

	@Click(R.id.btnStepDownSpeed)
	private void btnStepDownSpeed(View v) {
		changeSetting(-1, "SPEED");
	}

	@Click(R.id.btnStepUpSpeed)
	private void btnStepUpSpeed(View v) {
		changeSetting(1, "SPEED");
	}

	/**
	 * Steps one bar by toChange. SeekBar clamps progress between 0 and its max, so stepping past
	 * an end leaves it unchanged. An unknown setting does nothing.
	 */
	private void changeSetting(int toChange, String setting) {
		switch (setting) {
			case "FOCUS":
				// Example: focus progress 10 plus 1 gives 11, and the thumb then shows 12.
				settingFocus.setProgress(settingFocus.getProgress() + toChange);
				makeSpotProgress(containerFocusSpot, settingFocus.getProgress());
				drawProgressText(settingFocus);
				break;

			case "BRIGHT":
				settingBright.setProgress(settingBright.getProgress() + toChange);
				makeSpotProgress(containerBrightSpot, settingBright.getProgress());
				drawProgressText(settingBright);
				break;

			case "SPEED":
				settingSpeed.setProgress(settingSpeed.getProgress() + toChange);
				makeSpotProgress(containerSpeedSpot, settingSpeed.getProgress());
				drawProgressText(settingSpeed);
				break;
		}
	}
	
	@Click(R.id.reset)
	private void reset(View v){
		AlertUtils.showConfirm(this, getString(R.string.setting_device_reset), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Same defaults as the field initializers; init afterwards rereads the values from
				// BTSppManager and redraws all three bars.
				_focus = 11;
				_bright = 3;
				_speed = 5;
				app.getPrefManager().setBtSetting(_focus, _bright, _speed);
				btSppManager.setup(_focus, _bright, _speed);
				AlertUtils.showAlert(SettingDeviceActivity.this, getString(R.string.setting_device_apply), null);
				init();
			}
		}, null);
	}

	@Click(R.id.apply)
	private void apply(View v) {
		// Converts progress back to the 1-based value, e.g. bright progress 2 gives 3.
		_focus = settingFocus.getProgress() + 1;
		_bright = settingBright.getProgress() + 1;
		_speed = settingSpeed.getProgress() + 1;

    app.getPrefManager().setBtSetting(_focus, _bright, _speed);
		btSppManager.setup(_focus, _bright, _speed);
		AlertUtils.showAlert(SettingDeviceActivity.this, getString(R.string.setting_device_apply), null);
	}

	private void makeSpotGray(final LinearLayout container) {
		int cnt = container.getChildCount();
		int i = 0;
		// getChildAt returns null past the last child, and a child that is not an ImageView throws
		// on the cast and is skipped by the catch.
		for(i = 0; i <= cnt; i++) {
			try {
				final ImageView iv = (ImageView) container.getChildAt(i);

				if(iv != null) iv.setImageResource(R.drawable.set_slide_spot_off);
			} catch(Exception e) {

			} catch(Throwable t) {

			}
		}
	}

	private void makeSpotProgress(final LinearLayout container, int progress) {
		// Everything is grayed first so that, when stepping down, spots above the new progress
		// turn off.
		makeSpotGray(container);

		int i = 0;
		// Spots sit at even child positions
		for(i = 0; i <= progress; i++) {
			try {
				final ImageView iv = (ImageView) container.getChildAt(i * 2);

				if(iv != null) iv.setImageResource(R.drawable.set_slide_spot_on);
			} catch(Exception e) {

			} catch(Throwable t) {

			}
		}
	}

	private void drawProgressText(SeekBar seekBar) {
		// Decoded resource bitmaps are immutable by default, and a Canvas needs a mutable one, so
		// a fresh ARGB_8888 copy is drawn on each call.
		final Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.btn_set);
		final Bitmap bmp = bitmap.copy(Bitmap.Config.ARGB_8888, true);
		final Canvas c = new Canvas(bmp);
		final String text = Integer.toString(seekBar.getProgress() + 1);
		final Paint p = new Paint();

		p.setTypeface(Typeface.DEFAULT_BOLD);
		p.setTextSize(getResources().getDimensionPixelSize(R.dimen.seekBarProgressText));
		p.setColor(Color.WHITE);

		final int width = (int) p.measureText(text);
		// Centers the baseline vertically, since ascent is negative; e.g. height 60, ascent -20,
		// descent 6 gives 30 - (-7) = 37.
		final int yPos = (int) ((c.getHeight() / 2) - ((p.descent() + p.ascent()) / 2));

		// Centers horizontally, e.g. bitmap width 80 and text width 20 give x = 30.
		c.drawText(text, (bmp.getWidth() - width) / 2, yPos, p);

		seekBar.setThumb(new BitmapDrawable(getResources(), bmp));
	}

	/**
	 * Also fires for step-button changes, so those redraw both here and in changeSetting.
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		final int id = seekBar.getId();
		switch(id) {
			case R.id.settingFocus:
				// Reads the bar field rather than the progress argument; both hold the same value
				// here.
				makeSpotProgress(containerFocusSpot, settingFocus.getProgress());
				drawProgressText(settingFocus);
				break;

			case R.id.settingBright:
				makeSpotProgress(containerBrightSpot, settingBright.getProgress());
				drawProgressText(settingBright);
				break;

			case R.id.settingSpeed:
				makeSpotProgress(containerSpeedSpot, settingSpeed.getProgress());
				drawProgressText(settingSpeed);
				break;
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}
  
}
