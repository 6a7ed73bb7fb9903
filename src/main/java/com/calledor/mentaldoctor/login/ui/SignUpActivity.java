/*
 * Runs a sign-up screen in two modes chosen by the userType extra. In general mode, text watchers
 * on the email, password and confirm fields check each edit, set three flags and swap the check or
 * cross icon beside each field. The sign-up button reads those flags, then the terms checkbox, and
 * sends a save-user request on a GExecutor. Any other userType hides the entry fields and signs up
 * with the userId extra and an empty password. A success reply stores the user info with the
 * reply's cookies and restarts MainActivity in a cleared task once the user dismisses an alert.
 */
package com.calledor.mentaldoctor.login.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calledor.mentaldoctor.R;
import com.calledor.mentaldoctor.base.ui.BaseActivity;
import com.calledor.mentaldoctor.common.CodeConstants;
import com.calledor.mentaldoctor.common.Constants;
import com.calledor.mentaldoctor.common.api.Api;
import com.calledor.mentaldoctor.main.ui.MainActivity;
import com.calledor.mentaldoctor.net.http.GHClient;
import com.calledor.mentaldoctor.net.http.GHHandler;
import com.calledor.mentaldoctor.util.AlertUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.regex.Matcher;

import org.apache.commons.httpclient.Cookie;
import org.json.JSONObject;

import ra.genius.net.GBean;
import ra.genius.net.GExecutor;
import ra.genius.query.finder.annotation.Click;
import ra.genius.query.finder.annotation.Extra;
import ra.genius.query.finder.annotation.FindId;

public class SignUpActivity extends BaseActivity {
    public static final String USER_TYPE = "userType";
    public static final String USER_ID = "userId";

    /**
     * Selects the mode: equal to REG_TYPE_GENERAL means email and password entry with validation,
     * any other value means sign-up with userid and an empty password.
     */
    @Extra(USER_TYPE) private String userType = CodeConstants.REG_TYPE_GENERAL;
    @Extra(USER_ID) private String userid = "";

    @FindId(R.id.checkTerm) private CheckBox checkTerm;
    @FindId(R.id.checkReceiveSMS) private CheckBox checkReceiveSMS;
    @FindId(R.id.editMail) private EditText editMail;
    @FindId(R.id.imgValidMail) private ImageView imgValidMail;
    @FindId(R.id.imgValidPWD) private ImageView imgValidPWD;
    @FindId(R.id.editPassword) private EditText editPassword;
    @FindId(R.id.editPasswordCheck) private EditText editPasswordCheck;

    @FindId(R.id.imgValidPWDCheck) private ImageView imgValidPWDCheck;
    @FindId(R.id.containerGeneral) private LinearLayout containerGeneral;

    /**
     * Only the text watchers set in init write these three flags, and only sendSignUp reads them.
     * Each stays false until its field is edited, so an untouched field fails validation.
     */
    private boolean passwordConditionMatches;
    private boolean passwordMatches;
    private boolean mailMatches;

    /**
     * Debounce state for goTermDetails: a tap less than mLastAdvise ms (1000) after the last
     * accepted tap is ignored.
     */
    private long mLastClickTime = 0;
    private long mLastAdvise = 1000;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_sign_up);

        // Widens the window to fill the screen before the views are set up.
        getWindow().getAttributes().width = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().getAttributes().height = WindowManager.LayoutParams.MATCH_PARENT;
        init();

        // The validation icons start hidden; each watcher makes its icon visible on the first
        // edit.
        imgValidMail.setVisibility(View.GONE);
        imgValidPWDCheck.setVisibility(View.GONE);
        imgValidPWD.setVisibility(View.GONE);
    }

    public void init() {
        // No watchers are attached outside general mode, so the flags stay false; sendSignUp does
        // not check them in that mode.
        if (!isGeneralMode()) {
            containerGeneral.setVisibility(View.GONE);
        } else {
            containerGeneral.setVisibility(View.VISIBLE);

            editPasswordCheck.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Runs only when the confirm field changes. Example: password "abc1" and
                    // confirm "abc1" give true; editing the password to "abc12" afterwards leaves
                    // passwordMatches true. sendSignUp therefore also calls isPasswordMatch.
                    String password = editPassword.getText().toString();
                    String passwordCheck = editPasswordCheck.getText().toString();
                    imgValidPWDCheck.setVisibility(View.VISIBLE);

                    if (password.length() >= 1
                            && !passwordCheck.isEmpty()
                            && password.equals(passwordCheck)) {
                        passwordMatches = true;
                        imgValidPWDCheck.setImageResource(R.drawable.chk_v);
                    } else {
                        passwordMatches = false;
                        imgValidPWDCheck.setImageResource(R.drawable.btn_x);
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            editPassword.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    String plainText = editPassword.getText().toString();

                    // matches() needs the whole text to fit passwordCharPattern, not just a part
                    // of it.
                    boolean matches = CodeConstants.passwordCharPattern.matcher(plainText).matches();

                    imgValidPWD.setVisibility(View.VISIBLE);
                    if (matches) {
                        passwordConditionMatches = true;
                        imgValidPWD.setImageResource(R.drawable.chk_v);
                    } else {
                        passwordConditionMatches = false;
                        imgValidPWD.setImageResource(R.drawable.btn_x);
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            editMail.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    imgValidMail.setVisibility(View.VISIBLE);
                    // The whole text must fit emailPattern; an empty field gives a cross.
                    Matcher matcher = CodeConstants.emailPattern.matcher(editMail.getText().toString());
                    if (matcher.matches()) {
                        mailMatches = true;
                        imgValidMail.setImageResource(R.drawable.chk_v);
                    } else {
                        mailMatches = false;
                        imgValidMail.setImageResource(R.drawable.btn_x);
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
        }
    }

    /**
     * Compares the current texts directly, so it does not depend on when the watchers last ran.
     */
    private boolean isPasswordMatch() {
        String password = editPassword.getText().toString();
        String passwordCheck = editPasswordCheck.getText().toString();

        if (!password.isEmpty()
                && !passwordCheck.isEmpty()
                && password.equals(passwordCheck)) {
            return true;
        }

        return false;
    }

    @Click(R.id.btnSignUp)
    private void sendSignUp(View v) {
        String email = editMail.getText().toString();
        String password = editPassword.getText().toString();

        // Checks run in this order: empty email, email format, password pattern, password match.
        // The first failure shows its own toast and stops. Empty email is tested first so it gets
        // its own message, not the format message.
        if (isGeneralMode()) {
            if (TextUtils.isEmpty(email)) {
                AlertUtils.toastShort(getContext(), getString(R.string.signup_please_enter_email));
                return;
            }

            if (!mailMatches) {
                AlertUtils.toastShort(getContext(), getString(R.string.sign_up_invalid_email));
                return;
            }

            if (!passwordConditionMatches) {
                AlertUtils.toastShort(getContext(), getString(R.string.sign_up_invalid_pwd));
                return;
            }

            if (!passwordMatches || !isPasswordMatch()) {
                AlertUtils.toastShort(getContext(), getString(R.string.sign_up_match_pwd));
                return;
            }
        } else {
            // The account is identified only by the userid extra; no password is sent.
            email = userid;
            password = "";
        }

        // Terms agreement is required in both modes and is checked after the field checks.
        if (!checkTerm.isChecked()) {
            AlertUtils.toastShort(getContext(), getString(R.string.sign_up_term));
            return;
        }

        sendSignup(email, password, userType, checkReceiveSMS.isChecked(), false);
    }

    private boolean isGeneralMode() {
        return userType.equals(CodeConstants.REG_TYPE_GENERAL);
    }

    private void sendSignup(String email, String password, String userType, boolean sendToPhoneNumber, boolean sendToPhoneNumber2) {
        // The server replies through this handler. A success code goes to successCreate with the
        // entity and the Cookie[] stored under "cookies" in param. Any other code toasts the
        // server's returnMessage. A transport failure toasts msg.
        GHHandler<JSONObject> handler = new GHHandler<JSONObject>(1) {
            @Override
            public GBean result(GBean param, JSONObject entity, int returnCode, String returnMessage, JSONObject body) {
                if (returnCode == Constants.RETURN_SUCCESS) {
                    successCreate(entity, (Cookie[]) param.get("cookies"));
                } else {
                    AlertUtils.toastShort(SignUpActivity.this.getContext(), returnMessage);
                }
                return null;
            }

            @Override
            public GBean fail(GBean param, String msg) {
                AlertUtils.toastShort(SignUpActivity.this.getContext(), msg);
                return null;
            }
        };
        // The request carries the device registration id from the preference manager along with
        // the entered or derived credentials.
        GHClient client = Api.saveUser(this, email, password, userType, "", app.getPrefManager().getRegistrationId(), handler);
        client.addProgress();

        GExecutor.getInstance().execute(client);
    }

    @Click(R.id.txtTerm)
    private void goTermDetails(View v){

        // Example: an accepted tap at 5000 ms; a tap at 5600 gives 600 < 1000 and is ignored; a
        // tap at 6100 is accepted and becomes the new mark.
        if (SystemClock.elapsedRealtime() - mLastClickTime < mLastAdvise){
            return;
        }
        mLastClickTime = SystemClock.elapsedRealtime();


        // A new dialog is built for every accepted tap. The view is inflated with no parent
        // because the dialog becomes its parent in setContentView.
        final Dialog termDialog = new Dialog(SignUpActivity.this);
        LayoutInflater inflater = LayoutInflater.from(this);
        View termDialogView = inflater.inflate(R.layout.dialog_term_agree, null);

        // Android requires the no-title feature to be requested before setContentView.
        termDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        termDialog.setContentView(termDialogView);
        termDialog.getWindow().getAttributes().width = WindowManager.LayoutParams.MATCH_PARENT;
        termDialog.getWindow().getAttributes().height = WindowManager.LayoutParams.MATCH_PARENT;

        final TextView txtTerm = (TextView) termDialogView.findViewById(R.id.txtTerm);
        final TextView txtPaid = (TextView) termDialogView.findViewById(R.id.txtPaid);
        final TextView txtPrivacy = (TextView) termDialogView.findViewById(R.id.txtPrivacy);

        // load assets
        txtTerm.setText(loadAssetTextAsString(this,getString(R.string.assets_term_plain)));
        // Asset file names come from string resources, so each locale can point at its own text.
        txtPaid.setText(loadAssetTextAsString(this,getString(R.string.assets_paid_plain)));
        txtPrivacy.setText(loadAssetTextAsString(this,getString(R.string.assets_privacy_plain)));

        // button for close
        TextView closeBtn = (TextView) termDialogView.findViewById(R.id.btnClose);
        // Closing only dismisses the dialog; the terms checkbox is not changed.
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                termDialog.dismiss();
            }
        });
        termDialog.show();

    }

    /**
     * Reads a text asset line by line and joins the lines with '\n' only between them. Example:
     * "a\r\nb\n" gives "a\nb", because readLine drops terminators and the trailing newline is
     * lost. Returns null when opening or reading throws IOException. The finally block closes the
     * reader whenever it was created and ignores close errors.
     */
    private String loadAssetTextAsString(Context context, String name) {
        BufferedReader in = null;
        try {
            StringBuilder buf = new StringBuilder();
            // If open throws, in is still null and the finally block has nothing to close.
            InputStream is = context.getAssets().open(name);
            in = new BufferedReader(new InputStreamReader(is));

            String str;
            boolean isFirst = true;
            while ((str = in.readLine()) != null) {
                // The flag keeps a separator from being added before the first line.
                if (isFirst) isFirst = false;
                else buf.append('\n');
                buf.append(str);
            }
            return buf.toString();
        } catch (IOException e) {
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }
    }

    private void successCreate(JSONObject model, Cookie[] cookies) {
        // A null entity does nothing, with no message and no navigation.
        if (model != null) {
            app.getUserManager().setUserInfo(model, cookies);

            // MainActivity starts only from the alert's click, so the user sees the completion
            // message first.
            AlertUtils.showAlert(this, getString(R.string.signup_completed), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    startMain();
                }
            });
        }
    }

    private void startMain() {
        Intent intent = new Intent(this, MainActivity.class);
        // CLEAR_TASK with NEW_TASK removes every activity in the task, so Back cannot return to
        // sign-up; finish() also ends this one.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }


}
