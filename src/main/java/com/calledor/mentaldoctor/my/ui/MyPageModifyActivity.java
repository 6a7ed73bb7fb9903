/*
 * Lets the signed-in user change their nickname, profile image and password, each through its own
 * Api request run on GExecutor. A new name must pass a local length check and a server duplicate
 * check, or equal the current name, before goNameOK sends it. A new image comes from the gallery
 * or the camera and is uploaded; the returned saveURL is then sent with the name in a modify-user
 * request, and on success init reloads the screen from what was sent. The password fields update
 * validity icons and flags on every keystroke, and goPWDOk reads those flags before sending a
 * change. Pressing back always returns RESULT_OK.
 */
package com.calledor.mentaldoctor.my.ui;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.calledor.mentaldoctor.R;
import com.calledor.mentaldoctor.base.ui.BaseSlideActivity;
import com.calledor.mentaldoctor.common.CodeConstants;
import com.calledor.mentaldoctor.common.Constants;
import com.calledor.mentaldoctor.common.ServerConstants;
import com.calledor.mentaldoctor.common.api.Api;
import com.calledor.mentaldoctor.dialog.ui.MyPageImageSelectDialog;
import com.calledor.mentaldoctor.net.http.GHClient;
import com.calledor.mentaldoctor.net.http.GHHandler;
import com.calledor.mentaldoctor.util.AlertUtils;
import com.calledor.mentaldoctor.util.FileUtils;
import com.calledor.mentaldoctor.util.Json;
import com.calledor.mentaldoctor.util.Utils;
import com.calledor.mentaldoctor.widget.GImageView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

import ra.genius.net.GBean;
import ra.genius.net.GExecutor;
import ra.genius.query.finder.annotation.Click;
import ra.genius.query.finder.annotation.Clicks;
import ra.genius.query.finder.annotation.FindId;

/**
 * 내 프로필 변경
 */
public class MyPageModifyActivity extends BaseSlideActivity {

    /**
     * These two request codes tell the camera and gallery results apart in onActivityResult.
     */
    static final int REQUEST_IMAGE_CAPTURE = 0x22;
    static final int REQUEST_IMAGE_GALLERY = 0x38;
    static final int REQUEST_PERMISSION_IMAGE_GALLERY = 78; // the code BaseSlideActivity requests with

    @FindId(R.id.imgProfile) private GImageView imgProfile;
    @FindId(R.id.editPresentPWD) private EditText editPresentPWD;
    @FindId(R.id.editNewPWD) private EditText editNewPWD;
    @FindId(R.id.editNewName) private EditText editNewName;
    /**
     * Used as the confirmation of the new password: both password watchers compare its text with
     * editNewPWD.
     */
    @FindId(R.id.editMail) private EditText editNewPWDCheck;
    @FindId(R.id.txtName) private TextView txtName;

    @FindId(R.id.imgValidPresentPWD) private ImageView imgValidPresentPWD;
    @FindId(R.id.imgValidNewPWD) private ImageView imgValidNewPWD;
    @FindId(R.id.imgVaildMail) private ImageView imgValidNewPWDCheck;

    /**
     * The content URI string of the MediaStore entry the camera writes into. It is set before the
     * camera launches and parsed again in onActivityResult, because the capture result itself is
     * not used to locate the photo.
     */
    private String currentPhotoPath;
    /**
     * The image currently shown: a server path, a local file path from the camera or gallery, or
     * empty. invalidateProfileView chooses how to load it from this value.
     */
    private String newProfileImage;
    /**
     * True once the typed name passed the server check or equals the current name, ignoring case.
     * Every edit recomputes it, so a checked name that is changed must be checked again.
     */
    private boolean duplicateCheck = false;

    /**
     * Set by both new-password watchers; true only when both fields are non-empty and equal.
     */
    private boolean passwordMatches;
    /**
     * Whether editNewPWD fully matches CodeConstants.passwordCharPattern; goPWDOk requires it.
     */
    private boolean passwordConditionMatches;
    /**
     * The same pattern check applied to the current password; it drives the icon next to that
     * field.
     */
    private boolean passwordPresentConditionMatches;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_page_modify);
        init();

        // The watchers are attached after init has filled editNewName, so that first setText does
        // not run the name watcher and duplicateCheck starts false.
        regWatcher();

        // Each icon stays hidden until the first keystroke in its own field makes it visible.
        imgValidPresentPWD.setVisibility(View.GONE);
        imgValidNewPWD.setVisibility(View.GONE);
        imgValidNewPWDCheck.setVisibility(View.GONE);
    }

    private void init() {
        JSONObject myObject = app.getUserManager().getUserInfo();
        // The name and image path are read from the user info last stored in the user manager.
        init(app.getUserManager().getUserName(), Json.Obj.getString(myObject, "userProfileImg"));
    }

    private void init(String name, String profileImg) {
        setTitle(getString(R.string.my_page_modify_name));
        // After a successful save, this is the image path that was just sent, so
        // invalidateProfileView shows the new image.
        this.newProfileImage = profileImg;

        // This uses the same label rule as MyPageActivity: the formatted greeting, or the set-name
        // prompt when the name is empty.
        txtName.setText(!name.isEmpty() ? String.format(getString(R.string.my_page_user_name), name) : getString(R.string.my_page_set_name));
        editNewName.setText(name);
        // The cursor is placed after the prefilled name.
        editNewName.setSelection(editNewName.length());
        invalidateProfileView();
    }

    @Override
    public void onBackPressed() {
        // OK is returned whether or not anything changed; MyPageActivity acts only on the request
        // code.
        setResult(RESULT_OK);
        super.onBackPressed();
        finish();
    }

    private void regWatcher() {

        editNewName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable s) {
                // For example, with current name "Abc", typing "abc" keeps the flag true, but
                // "Abc2" makes it false until btnDuplicate succeeds.
                duplicateCheck = editNewName.getText().toString().equalsIgnoreCase(app.getUserManager().getUserName());
            }
        });

        editPresentPWD.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String pwd = editPresentPWD.getText().toString();
                // The icon shows only whether the text fits the pattern; the real current password
                // is checked by the server, if at all.
                imgValidPresentPWD.setVisibility(View.VISIBLE);

                // matches() requires the whole string to fit the pattern, not just part of it.
                boolean passwordSpecialMatches = CodeConstants.passwordCharPattern.matcher(pwd).matches();

                if(passwordSpecialMatches) {
                    passwordPresentConditionMatches = true;
                    imgValidPresentPWD.setImageResource(R.drawable.chk_v);
                } else {
                    passwordPresentConditionMatches = false;
                    imgValidPresentPWD.setImageResource(R.drawable.btn_x);
                }
            }

            @Override
            public void afterTextChanged(Editable s) { }
        });

        editNewPWD.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String pwd = editNewPWD.getText().toString();
                boolean passwordSpecialMatches = CodeConstants.passwordCharPattern.matcher(pwd).matches();

                imgValidNewPWD.setVisibility(View.VISIBLE);

                if(passwordSpecialMatches) {
                    passwordConditionMatches = true;
                    imgValidNewPWD.setImageResource(R.drawable.chk_v);
                } else {
                    passwordConditionMatches = false;
                    imgValidNewPWD.setImageResource(R.drawable.btn_x);
                }

                // The confirmation must match the new password as it is now.
                passwordMatches = !pwd.isEmpty() && pwd.equals(editNewPWDCheck.getText().toString());
                // Only the image changes here. The confirmation icon becomes visible only from its
                // own watcher, so it stays hidden until the confirmation field is typed in.
                imgValidNewPWDCheck.setImageResource(passwordMatches ? R.drawable.chk_v : R.drawable.btn_x);
            }

            @Override
            public void afterTextChanged(Editable s) { }
        });

        editNewPWDCheck.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Also recomputed when the new password is edited afterwards.
                String pwd = editNewPWD.getText().toString();
                String check = editNewPWDCheck.getText().toString();

                imgValidNewPWDCheck.setVisibility(View.VISIBLE);

                // For example, "abc1!" against "abc1" gives false, and two empty fields also give
                // false.
                if(!pwd.isEmpty() && !check.isEmpty() && pwd.equals(check)) {
                    passwordMatches = true;
                    imgValidNewPWDCheck.setImageResource(R.drawable.chk_v);
                } else {
                    passwordMatches = false;
                    imgValidNewPWDCheck.setImageResource(R.drawable.btn_x);
                }

            }

            @Override
            public void afterTextChanged(Editable s) { }
        });
    }

    @Click(R.id.btnDuplicate)
    private void clickDuplicate(View v) {
        String name = editNewName.getText().toString();

        if(name.isEmpty()) {
            AlertUtils.toastShort(this, getString(R.string.my_page_modify_enter_name));
        } else if(name.length() > 10) {
            AlertUtils.showAlert(this, getString(R.string.my_page_modify_enter_name_properly), null);
        } else {
            // 중복체크 처리
            GHHandler<JSONObject> handler = new GHHandler<JSONObject>(1) {
                @Override
                public GBean result(GBean origin, JSONObject entity, int returnCode, String returnMessage, JSONObject responseData) {

                    // Success marks the name usable; any other code shows the server's message and
                    // clears the flag.
                    if(returnCode == Constants.RETURN_SUCCESS) {
                        AlertUtils.toastShort(MyPageModifyActivity.this, getString(R.string.my_page_modify_available_nick));
                        duplicateCheck = true;
                    } else {
                        AlertUtils.toastShort(MyPageModifyActivity.this, returnMessage);
                        duplicateCheck = false;
                    }
                    return null;
                }

                @Override
                public GBean fail(GBean origin, String errorMessage) {
                    // A network failure also clears the flag, so goNameOK will refuse to send the
                    // name.
                    duplicateCheck = false;
                    return null;
                }
            };

            // The check is sent with the current user's number together with the candidate name.
            GHClient client = Api.duplicateUserName(this, app.getUserManager().getUserNumber(), name, handler);
            client.addProgress();

            GExecutor.getInstance().execute(client);

        }
    }

    @Clicks({R.id.imgProfileEdit, R.id.imgProfile})
    private void clickProfileChange(View v) {
        MyPageImageSelectDialog dialog = new MyPageImageSelectDialog(this);

        dialog.show(new MyPageImageSelectDialog.OnSelectItemListener() {
            @Override
            public void select(int which) {
                // 0 opens the gallery, 1 launches the camera, and 2 removes the image. The first
                // two need runtimeStoragePermissionCheck to return true. A later grant for
                // REQUEST_PERMISSION_IMAGE_GALLERY reopens only the gallery.
                switch (which) {
                    case 0:
                        // 갤러리
                        if(runtimeStoragePermissionCheck()) sendRequestGallery();
                        break;
                    case 1:
                        if(runtimeStoragePermissionCheck()) {
                            Intent intent = new Intent();
                            intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
                            // The output URI is created and saved before launch because the photo
                            // is later found through currentPhotoPath, not through the result
                            // intent.
                            Uri captureUri = createImageUri();
                            currentPhotoPath = captureUri.toString();
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, captureUri);
                            startActivityForResult(intent, REQUEST_IMAGE_CAPTURE);
                        }
                        break;
                    case 2:
                        // Removing sends the current name with an empty image path. The view
                        // changes only when the server succeeds and init runs.
                        newProfileImage = "";
                        sendRequestChangeInfo(app.getUserManager().getUserName(), "");
                        break;

                }
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if(requestCode == REQUEST_PERMISSION_IMAGE_GALLERY) {
            // If permission is denied, nothing happens; other request codes go to the base class.
            if(Utils.verifyPermissions(grantResults)) sendRequestGallery();
        } else super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void sendRequestGallery() {
        // The chooser offers both GET_CONTENT and PICK sources, and either result comes back under
        // REQUEST_IMAGE_GALLERY.
        Intent getIntent = new Intent(Intent.ACTION_GET_CONTENT);
        getIntent.setType("image/*");

        Intent pickIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        pickIntent.setType("image/*");

        Intent chooserIntent = Intent.createChooser(getIntent, "Select Image");
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[] { pickIntent });

        startActivityForResult(chooserIntent, REQUEST_IMAGE_GALLERY);
    }

    private Uri createImageUri() {
        ContentResolver contentResolver = getContentResolver();

        ContentValues cv = new ContentValues();
        // A yyyyMMdd_HHmmss timestamp becomes the title of an empty external image entry. insert
        // returns the URI of that entry, which the camera fills.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        cv.put(MediaStore.Images.Media.TITLE, timeStamp);

        return contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cv);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_IMAGE_CAPTURE) {
            if (resultCode == RESULT_OK) {
                // The saved content URI is turned back into a file path, which is registered with
                // the media scanner and then uploaded.
                newProfileImage = FileUtils.getPath(this, Uri.parse(currentPhotoPath));
                Utils.requestMediaScanner(this, newProfileImage);
                sendRequestUploadImg(app.getUserManager().getUserName(), new File(newProfileImage));
            }
        } else if(requestCode == REQUEST_IMAGE_GALLERY) {
            // The gallery URI comes from data, so a missing intent is skipped along with cancelled
            // results.
            if(resultCode == RESULT_OK && data != null) {
                Uri pickedImage = data.getData();
                newProfileImage = FileUtils.getPath(this, pickedImage);
                sendRequestUploadImg(app.getUserManager().getUserName(), new File(newProfileImage));
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void invalidateProfileView() {
        // Null, empty and the text "null" all mean no image and show the default drawable.
        if(newProfileImage == null || newProfileImage.isEmpty() || newProfileImage.equals("null")) {
            imgProfile.setScaleType(ImageView.ScaleType.FIT_XY);
            imgProfile.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.my_me));

        } else {
            imgProfile.setScaleType(ImageView.ScaleType.FIT_XY);

            // 로컬이미지인지 확인
            if(newProfileImage.contains(Environment.getExternalStorageDirectory().getAbsolutePath())) {
                Drawable d = Drawable.createFromPath(newProfileImage);
                imgProfile.setImageDrawable(d);
            } else {
                imgProfile.setImageProfileRound(ServerConstants.getServerFilePath(newProfileImage));

            }
        }

    }

    @Click(R.id.btnNameOk)
    private void goNameOK(View view) {
        String name = editNewName.getText().toString();

        // The duplicate flag is checked before emptiness. The stored image path is resent
        // unchanged, so a name change keeps the current image.
        if(!duplicateCheck) {
            AlertUtils.toastShort(this, getString(R.string.my_page_modify_check_duplicate));
        } else if(!name.isEmpty()) {

            sendRequestChangeInfo(name, Json.Obj.getString(app.getUserManager().getUserInfo(), "userProfileImg"));
        } else {
            AlertUtils.toastShort(this, getString(R.string.my_page_modify_enter_empty));
        }
    }

    private void sendRequestUploadImg(final String name, File profileImg) {
        // A missing or non-existent file skips the upload and sends an empty image path, which
        // clears the profile image.
        if(profileImg != null && profileImg.exists()) {
            GHHandler<JSONObject> handler = new GHHandler<JSONObject>(1) {
                @Override
                public GBean result(GBean origin, JSONObject entity, int returnCode, String returnMessage, JSONObject responseData) {
                    Log.d("responseData", responseData.toString());

                    if(returnCode == Constants.RETURN_SUCCESS) {
                        // The upload entity's FILE.saveURL, not the local path, is what the modify
                        // request stores.
                        String img = Json.Obj.getString(Json.Obj.getJSONObject(entity, "FILE"), "saveURL");
                        sendRequestChangeInfo(name, img);
                    } else {
                        AlertUtils.toastShort(MyPageModifyActivity.this, getString(R.string.my_page_modify_fail_upload));
                    }
                    return null;
                }

                @Override
                public GBean fail(GBean origin, String errorMessage) {
                    Log.d("responseData", errorMessage);
                    return null;
                }
            };

            GHClient client = Api.fileUpload(this, profileImg, handler);
            client.addProgress();
            GExecutor.getInstance().execute(client);
        } else {
            sendRequestChangeInfo(name, "");
        }
    }

    private void sendRequestChangeInfo(final String name, final String profileImg) {
        GHHandler<JSONObject> handler = new GHHandler<JSONObject>(1) {
            @Override
            public GBean result(GBean origin, JSONObject entity, int returnCode, String returnMessage, JSONObject responseData) {
                Log.d("responseData", responseData.toString());

                // Success needs both the code and an entity. The new info is stored and init
                // reruns with the sent values, so the label and image switch to them; -9998 shows
                // the already-saved message.
                if(returnCode == Constants.RETURN_SUCCESS && entity != null) {
                    AlertUtils.toastShort(getContext(), getString(R.string.my_page_modify_success_change));
                    app.getUserManager().setUserInfo(entity);
                    init(name, profileImg);
                } else if(returnCode == -9998) {
                    AlertUtils.toastShort(getContext(), getString(R.string.my_page_modify_already_savedc));
                } else {
                    AlertUtils.toastShort(getContext(), returnMessage);
                }

                return null;
            }

            @Override
            public GBean fail(GBean origin, String errorMessage) {
                return null;
            }
        };

        // modifyUser always takes both the name and the image, so each change path resends the
        // value it is not changing.
        GHClient client = Api.modifyUser(this, app.getUserManager().getUserNumber(), name, profileImg, handler);
        client.addProgress();

        GExecutor.getInstance().execute(client);
    }

    @Click(R.id.btnPwdOk)
    private void goPWDOk(View v) {
        // The pattern is checked before the match, so a new password that fails the pattern
        // reports that first. The current-password flag is not consulted here.
        if(!passwordConditionMatches) {
            AlertUtils.toastShort(this, getString(R.string.sign_up_invalid_pwd));
        } else if(!passwordMatches) {
            AlertUtils.toastShort(this, getString(R.string.sign_up_match_pwd));
        } else {
            sendRequestChangePWD(editPresentPWD.getText().toString(), editNewPWD.getText().toString());
        }
    }

    private void sendRequestChangePWD(String oldPWD, String newPWD) {
        GHHandler<JSONObject> handler = new GHHandler<JSONObject>(1) {
            @Override
            public GBean result(GBean origin, JSONObject entity, int returnCode, String returnMessage, JSONObject responseData) {

                if(returnCode == Constants.RETURN_SUCCESS) {
                    AlertUtils.toastShort(getContext(), getString(R.string.my_page_modify_success_pwd));
                } else {
                    AlertUtils.toastShort(getContext(), returnMessage);
                }

                return null;
            }

            @Override
            public GBean fail(GBean origin, String errorMessage) {
                AlertUtils.toastShort(getContext(), errorMessage);
                return null;
            }
        };

        // The current and new passwords go with the user number. Server errors and network
        // failures are both shown as toasts.
        GHClient client = Api.modifyUserPWD(this, app.getUserManager().getUserNumber(), oldPWD, newPWD, handler);
        client.addProgress();

        GExecutor.getInstance().execute(client);
    }

}
