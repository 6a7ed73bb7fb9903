/*
 * Shows the signed-in user's page, and refreshes it from the server each time the screen comes
 * into view. callUserInfo sends a user-info request whose GHHandler callback stores the returned
 * entity in the app's user manager and then fills the profile image and name label. Annotated
 * click handlers open the profile editor for a result, or the contents, purchases and settings
 * screens. Returning from the editor resets only the title in onActivityResult; the name and image
 * are refreshed by the onResume call that follows.
 */
package com.calledor.mentaldoctor.my.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.calledor.mentaldoctor.R;
import com.calledor.mentaldoctor.base.ui.BaseSlideActivity;
import com.calledor.mentaldoctor.common.Constants;
import com.calledor.mentaldoctor.common.ServerConstants;
import com.calledor.mentaldoctor.common.api.Api;
import com.calledor.mentaldoctor.net.http.GHClient;
import com.calledor.mentaldoctor.net.http.GHHandler;
import com.calledor.mentaldoctor.setting.ui.SettingActivity;
import com.calledor.mentaldoctor.widget.GImageView;

import org.json.JSONObject;

import ra.genius.net.GBean;
import ra.genius.net.GExecutor;
import ra.genius.query.finder.annotation.Click;
import ra.genius.query.finder.annotation.Clicks;
import ra.genius.query.finder.annotation.FindId;

/**
 * 마이페이지
 */
public class MyPageActivity extends BaseSlideActivity {

    @FindId(R.id.imgProfile) private GImageView imgProfile;
    @FindId(R.id.txtUserName) private TextView userNameView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_page);
        init();
    }

    private void init() {
        setTitle(getString(R.string.my_page_title));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetching here rather than in onCreate reloads the page every time it returns to the
        // foreground, so edits made in MyPageModifyActivity appear when it closes.
        callUserInfo();

    }

    @Clicks({R.id.btnProfile, R.id.imgProfileCircle})
    private void goMyProfileModify(View view) {
        // Request code 72 is the one onActivityResult matches below.
        startActivityForResult(MyPageModifyActivity.class, 72);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Android delivers this result before onResume, so the user-info request in onResume still
        // runs after this title reset.
        if(requestCode == 72) {
            init();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Click(R.id.rltMyContents)
    private void goMyContents(View view) {
        startActivity(MyContentsActivity.class);
    }

    @Click(R.id.rltPayment)
    private void goPayment(View view) {
        startActivity(MyPurchaseActivity.class);
    }

    @Click(R.id.rltSetting)
    private void goSetting(View view) {
        startActivity(SettingActivity.class);
    }

    private void callUserInfo() {
        // fail does nothing, so a network failure leaves the previous image and name on screen.
        GHHandler<JSONObject> handler = new GHHandler<JSONObject>(1) {
            @Override
            public GBean result(GBean origin, JSONObject entity, int returnCode, String returnMessage, JSONObject responseData) {
                // Any code other than success is ignored: neither the stored user info nor the
                // views change.
                if(returnCode == Constants.RETURN_SUCCESS) {
                    Log.d("CustomCenter", responseData.toString());
                    // The entity is stored before the name is read back from the user manager, so
                    // the name below comes after the update.
                    app.getUserManager().setUserInfo(entity);

                    try {
                        // A missing key becomes an empty string. The literal text "null" is
                        // treated like no image, and all three cases fall back to the bundled
                        // my_me drawable.
                        String profileImg = entity.has("userProfileImg") ? entity.getString("userProfileImg") : "";
                        String userName = app.getUserManager().getUserName();

                        if(profileImg == null || profileImg.isEmpty() || profileImg.equals("null")) {
                            imgProfile.setImageDrawable(ContextCompat.getDrawable(MyPageActivity.this, R.drawable.my_me));

                        }
                        else {
                            // The stored value is a server-side path, which ServerConstants turns
                            // into a loadable address for the rounded image.
                            imgProfile.setImageProfileRound(ServerConstants.getServerFilePath(profileImg));

                        }
                        // An empty name shows the set-name prompt instead of the formatted
                        // greeting. Any exception in this block is caught and ignored, so the
                        // image may already have changed when the name has not.
                        if(!userName.isEmpty()) userNameView.setText(String.format(getString(R.string.my_page_user_name), userName));
                        else userNameView.setText(R.string.my_page_set_name);

                    } catch (Exception e) {
                    }

                }
                return null;
            }

            @Override
            public GBean fail(GBean origin, String errorMessage) {
                return null;
            }
        };

        GHClient client = Api.getUserInfo(this, app.getUserManager().getUserNumber(), handler);
        client.addProgress();

        // The request runs on the shared GExecutor instance, and its outcome arrives in the
        // handler above.
        GExecutor.getInstance().execute(client);

    }

}
