/*
 * Runs the playback settings screen, which has a mobile-network streaming toggle and a sleep
 * timer. Choosing a timer length stores an end time in epoch milliseconds in preferences and
 * schedules a TimerReceiver broadcast for that moment through AlarmManager. Cancelling clears the
 * stored time and cancels the broadcast using a matching PendingIntent. While an end time is
 * stored, a self-reposting Runnable advances clockTime by one second per tick and redraws the
 * remaining time in txtRemain. That stored end time is the shared state: init, initTimer and
 * bindTime read it, and timerSetting must write it before initTimer runs.
 */
package com.calledor.mentaldoctor.setting.ui;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.calledor.mentaldoctor.R;
import com.calledor.mentaldoctor.base.ui.BaseSlideActivity;
import com.calledor.mentaldoctor.dialog.ui.SelectTimerDialog;
import com.calledor.mentaldoctor.receiver.TimerReceiver;
import com.calledor.mentaldoctor.util.Utils;

import java.util.Calendar;
import java.util.Date;

import ra.genius.query.finder.annotation.Click;
import ra.genius.query.finder.annotation.FindId;

/**
 * 설정 재생 관련
 */
public class SettingPlayActivity extends BaseSlideActivity {

    @FindId(R.id.toggleAllowMobileNetwork)
    private TextView toggleAllowMobileNetwork;
    @FindId(R.id.toggleTimer)
    private TextView toggleTimer;
    @FindId(R.id.txtRemain)
    private TextView txtRemain;
    /**
     * Request code shared by timerSetting and timerCancel. The cancel matches the scheduled alarm
     * only because both build the PendingIntent with this code and the same TimerReceiver intent.
     */
    private static final int ALARM_MANAGER_NUMBER = 124;
    private AlarmManager alarmManager;
    private Handler handler = new Handler();
    /**
     * Simulated current time in ms. initTimer seeds it from the wall clock, and after that the
     * ticking Runnable advances it instead of rereading the clock.
     */
    private long clockTime = 0;

    /**
     * Reposts itself every 1000 ms, so it keeps ticking until removeCallbacks is called on the
     * same handler: when the timer is cancelled or the screen is destroyed.
     */
    private Runnable execBindTime = new Runnable() {
        @Override
        public void run() {
            clockTime = clockTime + 1000; // 1초 당 1000씩 증가
            bindTime(clockTime);
            handler.postDelayed(execBindTime, 1000);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_play);
        init();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the once-per-second loop, which would otherwise keep reposting itself to the
        // handler after the screen is gone.
        handler.removeCallbacks(execBindTime);
    }

    private void init() {
        setTitle(getString(R.string.setting_play));
        alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        toggleAllowMobileNetwork.setSelected(app.getPrefManager().isStreamingPlay());

        // A nonzero stored end time is the only signal that a timer is active.
        boolean isTimerSet = app.getPrefManager().getLastEndTimer() == 0 ? false : true;
        toggleTimer.setSelected(isTimerSet);
        // Replaces the handler created by the field initializer before anything is posted, so
        // initTimer and every later removeCallbacks use this instance.
        handler = new Handler();
        initTimer();
    }

    private void initTimer() {
        if (app.getPrefManager().getLastEndTimer() != 0) {
            Calendar calendar = Calendar.getInstance();
            Date currentDateTime = calendar.getTime();
            clockTime = currentDateTime.getTime();

            // Draws at once so the text is filled before the first tick arrives.
            bindTime(clockTime);
            // Removing first lets a second call, such as after picking a new length, restart the
            // loop instead of running two loops that each add 1000 ms per tick.
            handler.removeCallbacks(execBindTime);
            handler.post(execBindTime);
            txtRemain.setVisibility(View.VISIBLE);
        } else {
            txtRemain.setVisibility(View.GONE);
        }
    }

    private void bindTime(long currentTime) {

        Calendar calendar = Calendar.getInstance();
        long endTime = app.getPrefManager().getLastEndTimer();
        Date date = new Date();
        date.setTime(endTime);
        calendar.setTime(date);

        Date desireTime = calendar.getTime();

        // Integer division truncates. With an end of 10:30:00.000 and a current time of
        // 10:00:00.500 this gives 1799 seconds. Once the end time has passed, the value is
        // negative.
        long remainingSeconds = (desireTime.getTime() - currentTime) / 1000;
        // 3600 * 24 = 86400 하루,
        // 3600 * 1 = 3600 1시간,
        // 3600 / 60 = 60 분
        displayTime(remainingSeconds);
    }

    private void displayTime(long remainingSeconds) {
        // Any exception while building the text is caught below, and the previous text stays in
        // place.
        try {
            // Worked example: 7384 seconds gives hour 2, min 3, sec 4. With a negative count such
            // as -5, hour and min truncate to 0, so the seconds branch runs.
            long hour = (remainingSeconds / 60) / 60;
            long min = (remainingSeconds / 60) % 60;
            long sec = remainingSeconds % 60;
            // Caps the displayed hours at two digits, while minutes still come from the uncapped
            // count.
            if (hour > 99) hour = 99;
            String returnValue = "";

            // Hours appear whenever they are nonzero; seconds only in the last minute.
            if (hour != 0) {
                returnValue += String.valueOf(hour) + getString(R.string.hour) + " ";
                returnValue += String.valueOf(min) + getString(R.string.minutes) + " ";
            } else if (min != 0) {
                returnValue += String.valueOf(min) + getString(R.string.minutes) + " ";
            } else {
                returnValue += getString(R.string.setting_play_00);
                returnValue += String.valueOf(sec) + getString(R.string.second);
            }

            if (txtRemain != null) {
                txtRemain.setText(String.format(getString(R.string.setting_play_timer_desc), returnValue));
            }
        } catch (Exception e) {
        }
    }

    @Click(R.id.toggleAllowMobileNetwork)
    private void toggleAllowMobileNetwork(View view) {
        // Flips the toggle, then saves the new state as the streaming preference.
        view.setSelected(!view.isSelected());
        app.getPrefManager().setStreamingPlay(view.isSelected());
        boolean isStreaming = false;
        // Only code 1 consults the preference just saved. Code 0 always yields false and code 2
        // always true. Any other value keeps the initial false, which pauses playback.
        switch (Utils.checkNetwork(this)) {
            case 0:
                isStreaming = false;
                break;
            case 1:
                isStreaming = app.getPrefManager().isStreamingPlay();
                break;
            case 2:
                isStreaming = true;
                break;
        }

        if (!isStreaming) mediaManager.pause();
    }

    @Click(R.id.toggleTimer)
    private void toggleTimer(final View v) {
        // Selected means a timer is running. This branch clears the stored end time, hides the
        // countdown, stops the loop and cancels the alarm.
        if (v.isSelected()) {
            v.setSelected(false);
            app.getPrefManager().setLastEndTimer(0);
            txtRemain.setVisibility(View.GONE);
            handler.removeCallbacks(execBindTime);
            timerCancel();
        } else {
            SelectTimerDialog timerDialog = new SelectTimerDialog(this);
            timerDialog.show(0, new SelectTimerDialog.OnSelectItemListener() {
                @Override
                public void select(int which) {
                    // timerSetting must run before initTimer, because initTimer reads the end time
                    // it stores. Choice 0 clears the stored time and leaves the toggle unselected.
                    if (which != 0) {
                        timerSetting(which);
                        v.setSelected(true);
                        initTimer();
                    } else {
                        app.getPrefManager().setLastEndTimer(0);
                    }
                }
            });
        }
    }

    private void timerCancel() {
        Intent receiverIntent = new Intent(this, TimerReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, ALARM_MANAGER_NUMBER, receiverIntent, PendingIntent.FLAG_ONE_SHOT);
        alarmManager.cancel(pendingIntent);
    }

    private void timerSetting(int which) {
        Intent receiverIntent = new Intent(this, TimerReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, ALARM_MANAGER_NUMBER, receiverIntent, PendingIntent.FLAG_ONE_SHOT);

        int delaySeconds = 0;

        // Example: which 2 sets 3600 s, so the alarm fires one hour from now. Any value outside 1
        // to 5 keeps 0 and schedules the alarm for the current moment.
        switch (which) {
            case 1:
                delaySeconds = 1800; // 30 분 후
                break;
            case 2:
                delaySeconds = 3600; // 1 시간 후
                break;
            case 3:
                delaySeconds = 7200;  // 2 시간 후
                break;
            case 4:
                delaySeconds = 10800;  // 3 시간 후
                break;
            case 5:
                delaySeconds = 21600;  // 6 시간 후
                break;
            default:
                break;
        }

        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.SECOND, delaySeconds);
        long alarmTime = calendar.getTime().getTime();
        // Stored before scheduling, so the countdown and later openings of this screen read the
        // same end time the alarm uses.
        app.getPrefManager().setLastEndTimer(alarmTime);

        // From API 23 the alarm fires even in idle mode. From API 19, setExact is needed for exact
        // delivery, while older releases already deliver set alarms exactly.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, alarmTime, pendingIntent);
        }else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, alarmTime, pendingIntent);
        }else
            alarmManager.set(AlarmManager.RTC_WAKEUP, alarmTime, pendingIntent);
    }
}
