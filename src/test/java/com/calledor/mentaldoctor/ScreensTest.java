/*
 * Logs the demo user in, then opens each activity the package manager lists for the app with one
 * intent carrying every extra the screens read, and collects every failure so that a single
 * assertion reports them all.
 */
package com.calledor.mentaldoctor;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.view.ViewGroup;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** Every activity the manifest declares opens with its layout, given the extras it reads (issue 5). */
public class ScreensTest extends AppTest {

    @Test
    public void everyDeclaredScreenOpens() throws Exception {
        login("demo@example.com", "demo1234");
        ActivityInfo[] activities = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES).activities;
        List<String> failed = new ArrayList<>();
        for (ActivityInfo info : activities) {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(info.name);
            Intent intent = new Intent(app, type)
                    .putExtra("index", 0).putExtra("pageNum", 1).putExtra("viewer_type", 0)
                    .putExtra("diagnosisNumber", 1).putExtra("title", "자가진단").putExtra("score", 10)
                    .putExtra("albumNumber", 0).putExtra("albumName", "앨범")
                    .putExtra("categoryNumber", 1).putExtra("categoryName", "불안")
                    .putExtra("contentsNumber", 101).putExtra("contentsName", "호흡으로 불안 내려놓기")
                    .putExtra("DATA_INFO", "{\"contentsNumber\":101}").putExtra("userType", "G").putExtra("userId", "");
            // This screen is given contentsNumber as a String; putting the key again replaces the
            // int put above.
            if (type.getName().endsWith("PlayerCommentListActivity")) intent.putExtra("contentsNumber", "101");
            // Throwable is caught so that one crashing screen does not stop the others from being
            // tried.
            try {
                Activity activity = start(type, intent);
                ViewGroup content = activity.findViewById(android.R.id.content);
                // A screen that is already finishing counts as opened; a live one whose content
                // view has no child never set its layout.
                if (!activity.isFinishing() && content.getChildCount() == 0) failed.add(info.name + ": no layout");
            } catch (Throwable e) {
                failed.add(info.name + ": " + e);
            }
        }
        // The message lists one failing screen per line.
        assertTrue(String.join("\n", failed), failed.isEmpty());
    }
}
