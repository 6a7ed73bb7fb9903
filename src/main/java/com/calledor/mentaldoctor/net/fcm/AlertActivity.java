/*
 * Acts as the tap target of a message notification: whether created fresh or handed a new intent,
 * it picks an entry screen, forwards the received intent with all its extras to that screen, and
 * finishes itself. runningList collects the recent tasks whose base activity's class name contains
 * this app's package name. startApp(Intent) scans those tasks for one whose base is not this
 * activity. The four-argument startApp sends the intent to IntroActivity when no such task exists
 * and to MainActivity otherwise.
 */
package com.calledor.mentaldoctor.net.fcm;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.calledor.mentaldoctor.intro.ui.IntroActivity;
import com.calledor.mentaldoctor.main.ui.MainActivity;

import java.util.ArrayList;
import java.util.List;

public class AlertActivity extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        Log.d("AlertActivity", "onCreate");
        super.onCreate(savedInstanceState);
        // Sending onCreate through onNewIntent gives a fresh launch and a relaunch of an existing
        // instance the same routing path.
        onNewIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Log.d("AlertActivity", "onNewIntent");
        startApp(intent);
        // Finishing right after the next screen starts keeps this activity off the back stack.
        finish();
    }

    public void startApp(Intent intent) {
        Log.d("AlertActivity", "startApp");
        ComponentName cn = new ComponentName(this, AlertActivity.class);
        ArrayList<RunningTaskInfo> currentAtvList = runningList(this, cn);

        // isBottom stays true unless some listed task has a different base, and also when the list
        // is empty: tasks based on [AlertActivity] give true and open intro, while [MainActivity,
        // AlertActivity] give false and open main.
        boolean isBottom = true;
        ComponentName topActivity = null;
        for (int i = 0; i < currentAtvList.size(); i++) {
            RunningTaskInfo currentAtv = currentAtvList.get(i);
            if (!cn.equals(currentAtv.baseActivity)) {
                isBottom = false;
                topActivity = currentAtv.topActivity;
            }
        }
        startApp(this, intent, isBottom, topActivity);
    }

    public void startApp(Context context, Intent intent, boolean isBottom, ComponentName topActivity) {
        Log.d("AlertActivity", "isBottom:" + isBottom);
        // True means no other screen of this app was found running, so the app starts from the
        // intro screen.
        if (isBottom) {
            goIntro(context, intent);
        } else {
            goMain(context, intent);
        }
    }

    private static void goIntro(Context context, Intent intent) {
        Log.d("AlertActivity", "goIntro");
        // setFlags replaces whatever flags the incoming intent carried, so only clear-top,
        // single-top and the new-task flag added next are set.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setClass(context, IntroActivity.class);
        context.startActivity(intent);
    }

    private static void goMain(Context context, Intent intent) {
        Log.d("AlertActivity", "goMain");
        // CLEAR_TASK together with NEW_TASK empties the task that holds the app and makes
        // MainActivity its new root, with the notification's extras still attached.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        intent.setClass(context, MainActivity.class);
        context.startActivity(intent);
    }

    public ArrayList<RunningTaskInfo> runningList(Context context, ComponentName component) {
        ArrayList<RunningTaskInfo> retList = new ArrayList<RunningTaskInfo>();
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Only the 15 most recent tasks are examined.
        List<RunningTaskInfo> info = activityManager.getRunningTasks(15);
        for (RunningTaskInfo runningTaskInfo : info) {
            // getClassName() 은 풀패키지명을 가져온다
            String baseAct = runningTaskInfo.baseActivity.getClassName().toString();
            runningTaskInfo.topActivity.getClassName().toString();
            // Matching is by substring, e.g. "com.calledor.mentaldoctor.main.ui.MainActivity"
            // contains the package "com.calledor.mentaldoctor" and is kept.
            if (baseAct.contains(component.getPackageName())) {
                retList.add(runningTaskInfo);
            }
        }
        if (info != null) {
            info.clear();
        }
        return retList;
    }
}
