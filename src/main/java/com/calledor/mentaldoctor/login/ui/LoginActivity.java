/*
 * Login screen for email and password or a Kakao, Naver, Facebook, Line or Google account. Every
 * path ends in login(), which sends the user id, the password (empty for social accounts), a
 * registration type and the stored push registration id to the server on a background executor.
 * The response handler either stores the user and opens MainActivity on a fresh task, sends a
 * social user to SignUpActivity, or shows a message. Each SDK's activity result comes back through
 * onActivityResult, which checks the Kakao session first, then Facebook, then passes the result to
 * both Google and Line. Button presses are debounced with elapsed-realtime timestamps kept in
 * fields.
 */
package com.calledor.mentaldoctor.login.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;

import com.calledor.mentaldoctor.R;
import com.calledor.mentaldoctor.base.ui.BaseActivity;
import com.calledor.mentaldoctor.common.CodeConstants;
import com.calledor.mentaldoctor.common.Constants;
import com.calledor.mentaldoctor.common.api.Api;
import com.calledor.mentaldoctor.main.ui.MainActivity;
import com.calledor.mentaldoctor.net.http.GHClient;
import com.calledor.mentaldoctor.net.http.GHHandler;
import com.calledor.mentaldoctor.sns.FacebookApi;
import com.calledor.mentaldoctor.sns.KakaoApi;
import com.calledor.mentaldoctor.sns.NaverApi;
import com.calledor.mentaldoctor.sns.login.SocialLogin;
import com.calledor.mentaldoctor.sns.login.SocialLoginGoogle;
import com.calledor.mentaldoctor.sns.login.SocialLoginLine;
import com.calledor.mentaldoctor.util.AlertUtils;
import com.calledor.mentaldoctor.util.Json;
import com.calledor.mentaldoctor.validate.VS;
import com.calledor.mentaldoctor.validate.ValidateSet;
import com.calledor.mentaldoctor.validate.Validator;
import com.calledor.mentaldoctor.validate.impl.VAToast;
import com.calledor.mentaldoctor.validate.impl.VRZero;
import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.kakao.auth.Session;
import com.kakao.usermgmt.LoginButton;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.httpclient.Cookie;
import org.json.JSONObject;

import ra.genius.net.GBean;
import ra.genius.net.GExecutor;
import ra.genius.query.finder.annotation.Click;
import ra.genius.query.finder.annotation.Extra;
import ra.genius.query.finder.annotation.FindId;

public class LoginActivity extends BaseActivity implements SocialLogin.OnResponseListener {

    /**
     * Time of the last dialog shown; together with the 2500 ms window below, it drops dialogs
     * requested within 2.5 s of the previous one.
     */
    private long mLastClickTimeDialog = 0;
    private long mLastAdviseDialog = 2500;
    /**
     * Debounce for the email login button only, with its own 1000 ms window, separate from the
     * social buttons.
     */
    private long mLastClickTimeLogin = 0;
    private long mLastAdviseLogin = 1000;
    /**
     * Shared by all five social buttons, so tapping Naver at 0 ms and then Kakao at 600 ms ignores
     * the Kakao tap, because 600 is less than 1000.
     */
    private long mLastClickTime = 0;
    private long mLastAdvise = 1000;
    private CallbackManager facebookCallbackManager;
    private FacebookApi facebookApi;
    private NaverApi naverApi;
    private KakaoApi kakaoApi;
    private SocialLoginLine mSocialLoginLine;
    private SocialLoginGoogle mSocialLoginGoogle;
    private AlertDialog dialog;
    @FindId(R.id.editEmail)
    private EditText editEmail;
    @FindId(R.id.editPWD)
    private EditText editPWD;
    @FindId(R.id.btnPerformKakao)
    private LoginButton btnPerformKakao;
    @FindId(R.id.checkAutoLogin)
    private CheckBox checkAutoLogin;
    @FindId(R.id.imgValid)
    private ImageView imgValid;
    @FindId(R.id.imgValidPWD)
    private ImageView imgValidPWD;
    /**
     * Filled from the "menuview" intent extra; onBackPressed uses it to choose where back goes.
     */
    @Extra("menuview")
    private boolean isMenuView;
    /**
     * Set on each keystroke in the email field to whether the whole text matches the email
     * pattern.
     */
    boolean emailMatch;
    private boolean passwordConditionMatches;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Stretches the window to full width and height once the layout is set.
        getWindow().getAttributes().width = LayoutParams.MATCH_PARENT;
        getWindow().getAttributes().height = LayoutParams.MATCH_PARENT;
        init();
        initSNSLogin();
        // Both validity icons stay hidden until the first keystroke, when the watchers make them
        // visible.
        imgValid.setVisibility(View.GONE);
        imgValidPWD.setVisibility(View.GONE);
    }

    private void init() {
        // The Line and Google helpers get this activity both as context and as their listener, so
        // their outcomes arrive in onSocialLoginSuccess, Failure or Cancel.
        mSocialLoginLine = new SocialLoginLine(this, this);
        mSocialLoginGoogle = new SocialLoginGoogle(this, this);

        editEmail.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                imgValid.setVisibility(View.VISIBLE);
                // The whole email text must match the pattern, not just part of it. The icon
                // switches between a tick and a cross with each change.
                if (CodeConstants.emailPattern.matcher(editEmail.getText().toString()).matches()) {
                    emailMatch = true;
                    imgValid.setImageResource(R.drawable.chk_v);
                } else {
                    emailMatch = false;
                    imgValid.setImageResource(R.drawable.btn_x);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        editPWD.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String pwd = editPWD.getText().toString();
                // The full password text is checked against the pattern; only the icon and
                // passwordConditionMatches depend on it, not the login button.
                boolean passwordSpecialMatches = CodeConstants.passwordCharPattern.matcher(pwd).matches();
                imgValidPWD.setVisibility(View.VISIBLE);
                if (passwordSpecialMatches) {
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
    }

    @Override
    public void onBackPressed() {
        // Opened from the menu, back brings MainActivity forward, and CLEAR_TOP removes activities
        // stacked above it in its task; otherwise back behaves normally.
        if (isMenuView) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        // The Kakao callback is registered only while resumed, and removed again in onPause, so
        // results are not delivered to a paused screen.
        kakaoApi.addCallback();
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        kakaoApi.removeCallback();
    }

    /**
     * Must run in onCreate, because onResume calls kakaoApi, which is created here.
     */
    private void initSNSLogin() {
        // 카카오 로그인 초기화
        initKakao();

        // 네이버 로그인 초기화
        initNaver();

        // 페이스북 로그인 초기화
        initFacebook();
    }

    private void initKakao() {
        kakaoApi = new KakaoApi(this);
        kakaoApi.setOnLoginListener(new KakaoApi.OnLoginListener() {
            @Override
            public void onLogin(JSONObject userObj) {
                System.out.println("userObj : " + userObj);
                // The Kakao user's "id" becomes the login id, with an empty password.
                login(Json.Obj.getString(userObj, "id"), "", CodeConstants.REG_TYPE_KAKAO);
            }
        });
    }

    private void initNaver() {
        naverApi = new NaverApi(this);
        naverApi.setOnLoginListener(new NaverApi.OnLoginListener() {
            @Override
            public void onLogin(String id, String name, String email) {
                login(id, "", CodeConstants.REG_TYPE_NAVER);
            }
        });
    }

    private void initFacebook() {
        facebookApi = new FacebookApi(this);
        // This same manager is passed to facebookLogin and fed by onActivityResult, so the
        // Facebook result reaches the listener registered here.
        facebookCallbackManager = CallbackManager.Factory.create();
        facebookApi.setOnLoginListener(new FacebookApi.OnLoginListener() {
            @Override
            public void onLogin(JSONObject userObj) {
                login(Json.Obj.getString(userObj, "id"), "", CodeConstants.REG_TYPE_FACEBOOK);
            }
        });
    }

    /**
     * With the 2500 ms window, calls at 0 s and 1.2 s show only the first message; a call at 2.6 s
     * shows again. The timestamp advances even when the dialog is already showing.
     */
    private void showAlertDialog(final String returnMessage) {
        if (SystemClock.elapsedRealtime() - mLastClickTimeDialog < mLastAdviseDialog) {
            return;
        }
        mLastClickTimeDialog = SystemClock.elapsedRealtime();
        // One dialog is built lazily and reused for all later messages.
        if (dialog == null) {
            dialog = new AlertDialog.Builder(this).setMessage(returnMessage)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).setCancelable(false).create();
        }

        // The builder's message only applies when the dialog is first created, so this refreshes
        // the text on each reuse.
        dialog.setMessage(returnMessage);

        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
    }

    /**
     * Sends the login request asynchronously with a progress indicator; the handler below runs
     * when the server answers or the request fails.
     */
    private void login(final String userId, final String userPwd, final String regType) {
        GHHandler<JSONObject> handler = new GHHandler<JSONObject>(1) {
            @Override
            public GBean result(GBean request, JSONObject entity, int returnCode, String returnMessage, JSONObject response) {

                Log.d("LoginActivity", response.toString());
                if (returnCode == Constants.RETURN_SUCCESS) {
                    // Cookies are read from the request bean under "cookies" and stored with the
                    // user info.
                    successLogin(entity, (Cookie[]) request.get("cookies"));
                    app.getPrefManager().setAutoLogin(checkAutoLogin.isChecked());
                } else {
                    // A failed general login checks the entity. With no entity, the server message
                    // is shown. If isApplyID is not "1", a separate not-applied alert is shown. A
                    // failed social login is treated as an unknown account and opens sign-up. Any
                    // other type, including QQ and an empty type, just shows the message.
                    switch (regType) {
                        case CodeConstants.REG_TYPE_GENERAL:
                            if (entity == null) {
                                showAlertDialog(returnMessage);
                            } else {
                                if (!Json.Obj.getString(entity, "isApplyID").equals("1")) {
                                    AlertUtils.showAlert(LoginActivity.this, getString(R.string.login_not_applyid), null);
                                } else {
                                    showAlertDialog(returnMessage);
                                }
                            }
                            break;
                        case CodeConstants.REG_TYPE_KAKAO:
                        case CodeConstants.REG_TYPE_NAVER:
                        case CodeConstants.REG_TYPE_FACEBOOK:
                        case CodeConstants.REG_TYPE_LINE:
                        case CodeConstants.REG_TYPE_GOOGLE:
                            createAccount(regType, userId);
                            break;
                        default:
                            showAlertDialog(returnMessage);
                            break;
                    }
                }
                return null;
            }

            @Override
            public GBean fail(GBean request, String errorMessage) {
                // Transport failures use the same debounced dialog, so they can be dropped if
                // another dialog was shown under 2.5 s earlier.
                showAlertDialog(errorMessage);
                return null;
            }
        };
        GHClient client
                = Api.loginUser(getContext(), userId, userPwd, regType, app.getPrefManager().getRegistrationId(), handler);
        client.addProgress();
        GExecutor.getInstance().execute(client);
    }
    /**
     * With a null entity nothing happens: no user is stored, no navigation occurs and no message
     * is shown.
     */
    private void successLogin(final JSONObject entity, final Cookie[] cookies) {
        if (entity != null) {
            app.getUserManager().setUserInfo(entity, cookies);
            app.getPrefManager().setAutoLogin(checkAutoLogin.isChecked());
            startMain();
        }
    }
    private void startMain() {
        // Runs after setUserInfo, so the broadcast carries the newly logged-in user's number.
        Intent nowPlayIntent = new Intent(CodeConstants.NOWPLAY_UPDATE);
        nowPlayIntent.putExtra("userNumber", app.getUserManager().getUserNumber());
        sendBroadcast(nowPlayIntent);

        Intent mainIntent = new Intent(this, MainActivity.class);
        // NEW_TASK with CLEAR_TASK discards the whole back stack, so back from MainActivity cannot
        // return here; finish() also closes this screen.
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(mainIntent);
        finish();
    }

    @Click(R.id.btnSingUp)
    private void goSignUp(View v) {
        startActivity(new Intent(this, SignUpActivity.class));
        overridePendingTransition(0, 0);
    }

    @Click(R.id.btnForgetPWD)
    private void goForgetPWD(View v) {
        startActivity(new Intent(this, FindPWDActivity.class));
        overridePendingTransition(0, 0);
    }

    @Click(R.id.btnLogIn)
    private void goLogIn(View v) {
        if (SystemClock.elapsedRealtime() - mLastClickTimeLogin < mLastAdviseLogin) {
            return;
        }

        mLastClickTimeLogin = SystemClock.elapsedRealtime();
        List<ValidateSet> validateSetList = new ArrayList<>();
        // Each set pairs a rule on the field's current length with a toast carrying the matching
        // prompt; the login call only proceeds when Validator.validate returns true.
        validateSetList.add(VS
                .create(new VRZero(editEmail.length()),
                        new VAToast(getContext(), getString(R.string.login_enter_id))));
        validateSetList.add(VS
                .create(new VRZero(editPWD.length()),
                        new VAToast(getContext(), getString(R.string.login_enter_pw))));
        if (Validator.validate(validateSetList)) {
            // Validation counts the untrimmed length, so input made only of spaces passes and is
            // sent as an empty string after trim.
            login(editEmail.getText().toString().trim(), editPWD.getText().toString().trim(), CodeConstants.REG_TYPE_GENERAL);
        }
    }

    @Click(R.id.btnNaverLogin)
    private void goNaverLogin(View v) {
        if (SystemClock.elapsedRealtime() - mLastClickTime < mLastAdvise) {
            return;
        }

        mLastClickTime = SystemClock.elapsedRealtime();
        naverApi.login(this);
    }

    @Click(R.id.btnKakaoLogin)
    private void goKakaoLogin(View v) {
        if (SystemClock.elapsedRealtime() - mLastClickTime < mLastAdvise) {
            return;
        }

        mLastClickTime = SystemClock.elapsedRealtime();
        // Kakao login is started by clicking the SDK's LoginButton in code, so the SDK runs its
        // own flow and reports through kakaoApi's callback.
        btnPerformKakao.performClick();
    }

    @Click(R.id.btnFacebookLogin)
    private void goFacebookLogin(View v) {
        if (SystemClock.elapsedRealtime() - mLastClickTime < mLastAdvise) {
            return;
        }

        mLastClickTime = SystemClock.elapsedRealtime();
        facebookApi.facebookLogin(facebookCallbackManager);
    }

    @Click(R.id.btnLineLogin)
    private void onClickBtnLine(View v) {
        if (SystemClock.elapsedRealtime() - mLastClickTime < mLastAdvise) {
            return;
        }

        mLastClickTime = SystemClock.elapsedRealtime();
        mSocialLoginLine.onLogin();
    }

    @Click(R.id.btnGoogleLogin)
    private void onClickBtnGoogle(View v) {
        if (SystemClock.elapsedRealtime() - mLastClickTime < mLastAdvise) {
            return;
        }

        mLastClickTime = SystemClock.elapsedRealtime();
        mSocialLoginGoogle.onLogin();
    }
    /**
     * The social type and id are passed as SignUpActivity extras; this screen stays on the stack
     * beneath it.
     */
    private void createAccount(String type, String userId) {
        Intent intent = new Intent(this, SignUpActivity.class);
        intent.putExtra(SignUpActivity.USER_TYPE, type);
        intent.putExtra(SignUpActivity.USER_ID, userId);
        startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result consumed by the Kakao session goes nowhere else. Facebook request codes go only
        // to the callback manager. Every other result goes to both the Google and Line helpers,
        // then to super.
        if (!Session.getCurrentSession().handleActivityResult(requestCode, resultCode, data)) {
            if (FacebookSdk.isFacebookRequestCode(requestCode)) {
                facebookCallbackManager.onActivityResult(requestCode, resultCode, data);
            } else {
                mSocialLoginGoogle.onActivityResult(requestCode, resultCode, data);
                mSocialLoginLine.onActivityResult(requestCode, resultCode, data);
                super.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void onSocialLoginSuccess(SocialLogin.Type type, Map<SocialLogin.UserInfoType, String> userInfos) {
        Log.d("LoginActivity", "type:" + type);
        Log.d("LoginActivity", "userInfos:" + userInfos);
        // Without an ID entry the callback does nothing. GOOGLE and LINE map to their types, and
        // QQ to REG_TYPE_QQ. Any other type keeps an empty type. Both QQ and empty fall to the
        // default branch in login() on failure, so they show a message instead of opening sign-up.
        if (userInfos.containsKey(SocialLogin.UserInfoType.ID)) {
            String userId = userInfos.get(SocialLogin.UserInfoType.ID);
            String regType = "";
            switch (type) {
                case GOOGLE:
                    regType = CodeConstants.REG_TYPE_GOOGLE;
                    break;
                case LINE:
                    regType = CodeConstants.REG_TYPE_LINE;
                    break;
                case QQ:
                    regType = CodeConstants.REG_TYPE_QQ;
                    break;
            }
            login(userId, "", regType);
        }
    }

    @Override
    public void onSocialLoginFailure(SocialLogin.Type type) {
        // A failure is only logged; the user sees no message.
        Log.d("LoginActivity", "socialLoginFailure" + type);
    }

    @Override
    public void onSocialLoginCancel(SocialLogin.Type type) {
        // A cancel is only logged as well, leaving the screen unchanged.
        Log.d("LoginActivity", "socialLoginCancel" + type);
    }
}
