/*
 * Shows the purchase menu and, on creation, requests the user info from the server so the stored
 * user info is refreshed. Its buttons open the free-contents screen and the monthly-billing
 * screen.
 */
package com.calledor.mentaldoctor.my.ui;

import android.os.Bundle;
import android.view.View;

import com.calledor.mentaldoctor.R;
import com.calledor.mentaldoctor.base.ui.BaseSlideActivity;
import com.calledor.mentaldoctor.common.api.Api;
import com.calledor.mentaldoctor.net.http.GHClient;
import com.calledor.mentaldoctor.net.http.GHHandler;

import org.apache.commons.httpclient.Cookie;
import org.json.JSONObject;

import ra.genius.net.GBean;
import ra.genius.net.GExecutor;
import ra.genius.query.finder.annotation.Click;

public class MyPurchaseActivity extends BaseSlideActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_purchase);

        init();

        GHHandler<JSONObject> handler = new GHHandler<JSONObject>(1) {
            @Override
            public GBean fail(GBean bean, String errorMessage) {
                return null;
            }

            @Override
            public GBean result(GBean bean, JSONObject entity, int returnCode, String returnMessage, JSONObject responseData) {
                // Only returnCode 1 stores the entity and the cookies held in the bean; other
                // codes and failures leave the stored user info as it was.
                if (returnCode == 1) {
                    app.getUserManager().setUserInfo(entity, (Cookie[])bean.get("cookies"));
                }
                return null;
            }
        };

        GHClient client = Api.getUserInfo(this,
                app.getUserManager().getUserNumber(),
                handler);
        GExecutor.getInstance().execute(client);
    }

    private void init() {
        setTitle(getString(R.string.my_purchase_title));
    }

    @Click(R.id.btnFree)
    private void goFreeContents(View v) {
        startActivity(MyPurchaseFreeActivity.class);
    }

    @Click(R.id.btnBilling)
    private void goBilling(View v) {
        startActivity(MyPurchaseMonthPayActivity.class);
    }
}
