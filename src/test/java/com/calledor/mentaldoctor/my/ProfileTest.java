/*
 * Tests the my page screen and the profile edit screen for the demo user. The profile shows the
 * name with a "님" suffix and a default picture. A nickname must pass the server's duplicate check
 * before it can be saved. Profile pictures come from the gallery or the camera through
 * Robolectric's result and content-resolver shadows, and the bytes the backend then serves are
 * compared with the bytes given. Password changes are confirmed by logging in on the backend with
 * the old and the new password.
 */
package com.calledor.mentaldoctor.my;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.bumptech.glide.request.Request;
import com.calledor.mentaldoctor.R;
import com.calledor.mentaldoctor.main.ui.MainActivity;
import com.calledor.mentaldoctor.my.ui.MyPageActivity;
import com.calledor.mentaldoctor.my.ui.MyPageModifyActivity;
import com.calledor.mentaldoctor.my.ui.MyPurchaseActivity;
import com.calledor.mentaldoctor.setting.ui.SettingActivity;
import com.calledor.mentaldoctor.util.Json;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URL;
import java.nio.file.Files;

import javax.imageio.ImageIO;

/** Issue 12, jobs 35-38: my page and the profile screen. */
public class ProfileTest extends MyTestBase {

    /** Job 35: the drawer's My entry (behind the login gate: HomeTest) shows the profile and links on to the user's screens. */
    @Test
    public void myPageShowsProfileAndLinks() {
        MainActivity main = login("demo@example.com", "demo1234");
        click(main, R.id.smenuMy);
        MyPageActivity page = next(MyPageActivity.class);
        assertTrue(text(page), text(page).contains("마음이님"));
        // With no uploaded picture, the profile image comes from the my_me drawable resource.
        assertEquals(R.drawable.my_me, shadowOf(((ImageView) page.findViewById(R.id.imgProfile)).getDrawable()).getCreatedFromResId());

        click(page, R.id.rltPayment);
        assertStarted(MyPurchaseActivity.class);
        click(page, R.id.rltSetting);
        assertStarted(SettingActivity.class);
        click(page, R.id.btnProfile);
        // The profile button opens the edit screen for a result. Only its request code is checked.
        assertEquals(72, shadowOf(page).getNextStartedActivityForResult().requestCode);
    }

    /** Job 36: a taken name is refused by the duplicate check; a free one is checked, saved and shown. */
    @Test
    public void nicknameIsCheckedThenSaved() throws Exception {
        login("demo@example.com", "demo1234");
        MyPageModifyActivity modify = start(MyPageModifyActivity.class);

        type(modify, R.id.editNewName, "친구");
        click(modify, R.id.btnDuplicate);
        // "친구" is already taken on the server, so the duplicate check refuses it.
        assertEquals("이미 사용중인 닉네임입니다.", toast());
        // Saving before a successful duplicate check is refused with its own toast.
        click(modify, R.id.btnNameOk);
        assertEquals(app.getString(R.string.my_page_modify_check_duplicate), toast());

        type(modify, R.id.editNewName, "고요");
        click(modify, R.id.btnDuplicate);
        assertEquals(app.getString(R.string.my_page_modify_available_nick), toast());
        click(modify, R.id.btnNameOk);
        assertEquals(app.getString(R.string.my_page_modify_success_change), toast());
        // After the save, the name is shown with the "님" suffix, stored in the user manager, shown
        // on a newly started my page, and stored on the server.
        assertTrue(text(modify), text(modify).contains("고요님"));
        assertEquals("고요", app.getUserManager().getUserName());
        assertTrue(text(start(MyPageActivity.class)).contains("고요님"));
        assertEquals("고요", demoUser().getString("userName"));
    }

    /** Job 36's checks: an empty name and one over 10 characters never reach the server. */
    @Test
    public void nicknameLengthIsChecked() {
        login("demo@example.com", "demo1234");
        MyPageModifyActivity modify = start(MyPageModifyActivity.class);
        type(modify, R.id.editNewName, "");
        // An empty name gets a toast from the duplicate check button.
        click(modify, R.id.btnDuplicate);
        assertEquals(app.getString(R.string.my_page_modify_enter_name), toast());
        // A 13-character name is over the 10-character limit and is refused with an alert, not a
        // toast.
        type(modify, R.id.editNewName, "열한글자가넘는긴이름입니다");
        click(modify, R.id.btnDuplicate);
        assertEquals(app.getString(R.string.my_page_modify_enter_name_properly), alert());
    }

    /** Job 37: once permitted, a gallery then a camera picture are uploaded and kept; remove clears it. */
    @Test
    public void profilePictureFromGalleryAndCameraThenRemoved() throws Exception {
        login("demo@example.com", "demo1234");
        MyPageModifyActivity modify = start(MyPageModifyActivity.class);
        ShadowActivity screen = shadowOf(modify);

        click(modify, R.id.imgProfileEdit);
        tap(dialog(), R.id.btnGallery);
        ShadowActivity.PermissionsRequest asked = screen.getLastRequestedPermission();
        shadowOf(app).grantPermissions(asked.requestedPermissions);
        // Grants every requested permission, then passes the answer to the screen under the
        // request's own code.
        int[] granted = new int[asked.requestedPermissions.length];
        java.util.Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        modify.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted);
        ShadowActivity.IntentForResult gallery = screen.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, gallery.intent.getAction());
        // A real PNG file in the cache directory is the gallery's answer, returned as a file Uri
        // in the result data.
        File picked = new File(app.getCacheDir(), "picked.png");
        byte[] first = png(0x3366cc);
        Files.write(picked.toPath(), first);
        screen.receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        settle();
        assertEquals(app.getString(R.string.my_page_modify_success_change), toast());
        // The backend must serve back exactly the bytes picked, which shows the upload went
        // through unchanged.
        assertArrayEquals(first, served(Json.Obj.getString(app.getUserManager().getUserInfo(), "userProfileImg")));

        click(modify, R.id.imgProfile);
        tap(dialog(), R.id.btnCamera);
        ShadowActivity.IntentForResult camera = screen.getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        byte[] second = png(0xcc6633);
        // The camera writes to the output Uri it was given. Registering a stream on that Uri gives
        // the screen the picture, so the result data can be null.
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        shadowOf(app.getContentResolver()).registerInputStream(output, new ByteArrayInputStream(second));
        screen.receiveResult(camera.intent, Activity.RESULT_OK, null);
        settle();
        // Glide shows the new picture from its own thread: wait for it, so it can't cover the default one set below.
        until("the camera picture", () -> ((Request) modify.findViewById(R.id.imgProfile).getTag()).isComplete());
        assertArrayEquals(second, served(Json.Obj.getString(app.getUserManager().getUserInfo(), "userProfileImg")));

        click(modify, R.id.imgProfile);
        tap(dialog(), R.id.btnGeneral);
        // "General" clears the stored picture on the server to an empty string and puts back the
        // default drawable.
        assertEquals("", demoUser().getString("userProfileImg"));
        assertEquals(R.drawable.my_me, shadowOf(((ImageView) modify.findViewById(R.id.imgProfile)).getDrawable()).getCreatedFromResId());
    }

    /** Job 38: the password changes once the current one and the new one twice are right; the next login needs it. */
    @Test
    public void passwordIsChanged() throws Exception {
        login("demo@example.com", "demo1234");
        MyPageModifyActivity modify = start(MyPageModifyActivity.class);
        changePassword(modify, "demo1234", "calm2024", "calm2024");
        assertEquals(app.getString(R.string.my_page_modify_success_pwd), toast());
        // The old password now gets returnCode -2 and the new one gets 1.
        assertEquals(-2, api("ApiUser.loginUser", "userID", "demo@example.com", "userPWD", "demo1234", "regType", "G").getInt("returnCode"));
        assertEquals(1, api("ApiUser.loginUser", "userID", "demo@example.com", "userPWD", "calm2024", "regType", "G").getInt("returnCode"));
    }

    /** Job 38's checks: a new password against the rules, a confirmation that differs (also after the new one is edited), a wrong current one. */
    @Test
    public void passwordChecks() throws Exception {
        login("demo@example.com", "demo1234");
        MyPageModifyActivity modify = start(MyPageModifyActivity.class);
        // "calmcalm" has no digit, so it breaks the password rule before any server call.
        changePassword(modify, "demo1234", "calmcalm", "calmcalm");
        assertEquals(app.getString(R.string.sign_up_invalid_pwd), toast());
        changePassword(modify, "demo1234", "calm2024", "calm2025");
        assertEquals(app.getString(R.string.sign_up_match_pwd), toast());
        changePassword(modify, "wrong123", "calm2024", "calm2024");
        assertEquals("현재 비밀번호가 일치하지 않습니다.", toast());
        // Only the current and new fields are retyped. The confirmation still holds calm2024 from
        // an earlier call, so calm2025 does not match it.
        type(modify, R.id.editPresentPWD, "demo1234");
        type(modify, R.id.editNewPWD, "calm2025");
        click(modify, R.id.btnPwdOk);
        assertEquals(app.getString(R.string.sign_up_match_pwd), toast());
        // None of the failed attempts changed the password, so the old one still logs in.
        assertEquals(1, api("ApiUser.loginUser", "userID", "demo@example.com", "userPWD", "demo1234", "regType", "G").getInt("returnCode"));
    }

    private void changePassword(Activity modify, String old, String now, String again) {
        type(modify, R.id.editPresentPWD, old);
        type(modify, R.id.editNewPWD, now);
        // On this screen, the confirmation field has the id editMail.
        type(modify, R.id.editMail, again);
        click(modify, R.id.btnPwdOk);
    }

    /**
     * Builds an 8 by 8 PNG in one colour. Different colours give different bytes, so the gallery
     * and camera uploads can be told apart.
     */
    private static byte[] png(int rgb) throws Exception {
        BufferedImage image = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
        // Index i runs over all 64 pixels: column i % 8, row i / 8.
        for (int i = 0; i < 64; i++) image.setRGB(i % 8, i / 8, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** The picture the backend serves for the stored profile image. */
    private byte[] served(String path) throws Exception {
        // Stored paths must start with profile/. The picture is read from the backend's
        // original-size upload folder under that path.
        assertTrue(path, path.startsWith("profile/"));
        return new URL(server.baseUrl() + "/uploadImg/origin/" + path).openStream().readAllBytes();
    }
}
