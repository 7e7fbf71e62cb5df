/*
 * Robolectric tests that drive the account, profile and settings screens by tapping their views
 * and then check the outcome on both sides. They look at the activity started next, the toast
 * shown, the saved preferences, the RongIM connection status, and what the server object answers
 * over HTTP. Each test starts activities through helpers inherited from AppTest and uses waitFor
 * for replies that arrive asynchronously. Server state, such as the last SMS code sent to a phone,
 * is read straight from server. The private helpers at the end hold the shared steps: logging in
 * through LoginActivity, opening a row of the mine tab, filling the account form, and rewriting
 * the version the server announces by reflection.
 */
package com.oblania.speedDocUserApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.oblania.speedDocUserApp.activity.ForgetPassActivity;
import com.oblania.speedDocUserApp.activity.LoginActivity;
import com.oblania.speedDocUserApp.activity.MainActivity;
import com.oblania.speedDocUserApp.activity.PersonInfoActivity;
import com.oblania.speedDocUserApp.activity.PersonInfoEditActivity;
import com.oblania.speedDocUserApp.activity.QRCodeActivity;
import com.oblania.speedDocUserApp.activity.RegisterActivity;
import com.oblania.speedDocUserApp.activity.SetActivity;
import com.oblania.speedDocUserApp.activity.UpdateAccountActivity;
import com.oblania.speedDocUserApp.activity.UserDealActivity;
import com.oblania.speedDocUserApp.util.ApiUrls;
import com.oblania.speedDocUserApp.util.SharedPrefs;
import com.oblania.speedDocUserApp.widget.ItemView;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient.ConnectionStatusListener.ConnectionStatus;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import server.StandInServer;

/**
 * Jobs 3, 4, 5, 6, 9, 47, 49, 52, 53, 56 and 57: the account, the profile and the settings, from
 * the screens that start them to the stand-in server's store.
 */
public class AccountJobsTest extends AppTest {

    // ------------------------------------------------------------------ the jobs

    @Test
    public void logInOpensMainWithTheProfileStored() {
        LoginActivity login = start(LoginActivity.class);
        logIn(login, DEMO_PHONE, "123456");
        // The login reply arrives asynchronously, so the test waits until Login has finished
        // itself before reading what it started.
        waitFor(() -> login.isFinishing());
        assertEquals(MainActivity.class.getName(), started().getComponent().getClassName());
        // The stored user data must carry the demo profile's name, which shows the profile was
        // saved on login and not only the token.
        assertTrue(((String) SharedPrefs.get("SpeedDoctorUserData", "")).contains("张三"));
        // Logging in also connects the chat kit.
        assertEquals(ConnectionStatus.CONNECTED, RongIM.getInstance().getCurrentConnectionStatus());
        // The chat asks Login's provider for a peer the server does not know: the kit keeps none.
        assertNull(RongIM.getInstance().getUserInfo("YOUR_KEFU_ID"));
        settle();
    }

    @Test
    public void registerWithAnSmsCodeAndLogInWithTheNewAccount() {
        // Built through an ActivityController rather than start, so the test can later pause and
        // resume Login to deliver Register's result.
        ActivityController<LoginActivity> loginScreen = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity login = loginScreen.get();
        login.findViewById(R.id.activity_login_register).performClick();
        // The intent Login fired is kept, both to start Register and to hand to receiveResult, so
        // the result is matched to that request.
        Intent toRegister = startedBy(login);
        RegisterActivity register = start(RegisterActivity.class, toRegister);
        type(register, R.id.activity_register_phone, "13700000000");
        register.findViewById(R.id.activity_register_get_code).performClick();
        // Requesting a code is asynchronous; the success toast marks the point where the server
        // has sent it.
        waitFor(() -> register.getString(R.string.get_code_success).equals(toast()));
        // A tap while the countdown runs asks for no other code and the countdown keeps its pace.
        register.findViewById(R.id.activity_register_get_code).performClick();
        settle();
        idleFor(1000);
        assertEquals("59s", text(register, R.id.activity_register_get_code));
        // The code is read from the server's record for that phone, so the test does not depend on
        // how codes are generated.
        type(register, R.id.activity_register_input_code, server.lastCode("13700000000"));
        type(register, R.id.activity_register_password, "abc123");
        // The agreement box has to be ticked or confirm is refused, as
        // registerChecksCodeAndAgreementAndRefusesAnExpiredCode shows.
        register.findViewById(R.id.activity_register_agree_status).performClick();
        register.findViewById(R.id.activity_register_confirm).performClick();
        waitFor(register::isFinishing);
        assertEquals(register.getString(R.string.register_success), toast());

        // Login gets the new account's phone and password back and logs in with them.
        shadowOf(login).receiveResult(toRegister, Activity.RESULT_OK, shadowOf(register).getResultIntent());
        // Pausing and resuming runs Login's lifecycle again after the result arrives and before
        // its fields are read.
        loginScreen.pause().resume();
        assertEquals("13700000000", text(login, R.id.activity_login_username));
        assertEquals("abc123", text(login, R.id.activity_login_password));
        login.findViewById(R.id.activity_login_login).performClick();
        waitFor(login::isFinishing);
        // Only the phone is kept for the next login, never the password.
        assertEquals("13700000000", login.getSharedPreferences("userLogin", Activity.MODE_PRIVATE).getString("username", ""));
        assertFalse(login.getSharedPreferences("userLogin", Activity.MODE_PRIVATE).contains("userpassword"));
        // The stored profile must now hold the new account's phone in its JSON form.
        assertTrue(((String) SharedPrefs.get("SpeedDoctorUserData", "")).contains("\"phone\":\"13700000000\""));
    }

    @Test
    public void theUserAgreementShowsTheServersPage() {
        RegisterActivity register = start(RegisterActivity.class);
        register.findViewById(R.id.activity_register_agree).performClick();
        UserDealActivity deal = start(UserDealActivity.class, startedBy(register));
        WebView web = deal.findViewById(R.id.activity_user_deal_web);
        // The page loads after the activity starts, so the test waits for a URL before reading it.
        waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
        // Stripping BASE_URL leaves the path, which is fetched from the server to prove the page
        // shown is one it serves, with the registration agreement title in it.
        assertTrue(http(shadowOf(web).getLastLoadedUrl().replace(ApiUrls.BASE_URL, ""), null).contains("用户注册协议"));
    }

    @Test
    public void aForgottenPasswordIsResetWithAnSmsCode() {
        LoginActivity login = start(LoginActivity.class);
        login.findViewById(R.id.activity_login_forget_password).performClick();
        ForgetPassActivity forget = start(ForgetPassActivity.class, startedBy(login));
        type(forget, R.id.activity_forget_password_phone, DEMO_PHONE);
        forget.findViewById(R.id.activity_forget_password_get_code).performClick();
        waitFor(() -> forget.getString(R.string.get_code_success).equals(toast()));
        // A tap while the countdown runs asks for no other code and the countdown keeps its pace.
        forget.findViewById(R.id.activity_forget_password_get_code).performClick();
        idleFor(1000);
        assertEquals("59s", text(forget, R.id.activity_forget_password_get_code));
        type(forget, R.id.activity_forget_password_code, server.lastCode(DEMO_PHONE));
        type(forget, R.id.activity_forget_password_new_password, "newpass1");
        type(forget, R.id.activity_forget_password_confirm_new_password, "newpass1");
        forget.findViewById(R.id.activity_forget_password_confirm).performClick();
        waitFor(forget::isFinishing);
        // After a reset, the stored token must differ from DEMO_TOKEN.
        assertFalse(DEMO_TOKEN.equals(SharedPrefs.get("userToken", "")));
        // Logging in with the new password must return the same reCode 201 reply that the password
        // change test expects.
        assertTrue(http("user/login", "username=" + DEMO_PHONE + "&password=newpass1").contains("\"reCode\":\"201\""));
    }

    @Test
    public void theVersionCheckOffersAnUpgradeOnlyForAnotherVersion() throws Exception {
        loggedIn();
        SetActivity set = start(SetActivity.class);
        set.findViewById(R.id.activity_set_check_update).performClick();
        // While the server announces the app's own version, the check only toasts and opens no
        // dialog.
        waitFor(() -> "当前已是最新版本".equals(toast()));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // Once the server announces another version, the same button must open an upgrade dialog
        // that names it.
        serverVersion("1.0.9");
        set.findViewById(R.id.activity_set_check_update).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("最新版本：1.0.9"));
        // Clearing the shadow dialogs means the next getLatestAlertDialog can only return the one
        // MainActivity raises.
        ShadowAlertDialog.reset();

        // Opening MainActivity runs the version check by itself, without any tap.
        MainActivity main = start(MainActivity.class);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().contains("当前版本：1.0.8"));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A short idle lets the positive button's handler run before the intent it started is
        // read.
        idleFor(10);
        assertEquals("https://www.pgyer.com/oRHw", startedBy(main).getDataString());
    }

    @Test
    public void theProfileEditsSexAvatarAndFields() throws Exception {
        logIn();
        // The controller is kept so the screen can be paused and resumed after the editor returns.
        ActivityController<PersonInfoActivity> infoScreen = Robolectric.buildActivity(PersonInfoActivity.class,
                fromMine(R.id.mine_fragment_person)).setup();
        PersonInfoActivity info = infoScreen.get();

        // sex: the dialog sends the choice at once
        info.findViewById(R.id.activity_person_info_sex).performClick();
        // Item 0 of the sex dialog is sent at once; the row then shows 女 and the server stores sex
        // "0", as checked at the end of this test.
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
        waitFor(() -> info.getString(R.string.update_success).equals(toast()));
        assertEquals("女", ((ItemView) info.findViewById(R.id.activity_person_info_sex)).getRightText());

        // avatar: the album picker's answer is uploaded
        info.findViewById(R.id.activity_person_info_avatar).performClick();
        // The avatar tap opens a popup window, and its albums button starts the picker whose
        // intent is read next.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.albums).performClick();
        Intent picker = startedBy(info);
        // The temp file gets the bytes of the Base64 constant, and its path is returned in the
        // form the picker's answer takes.
        File image = File.createTempFile("avatar", ".png");
        Files.write(image.toPath(), Base64.getDecoder().decode(
                "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGM4ce0BAAToAn8HADIzAAAAAElFTkSuQmCC"));
        // The result is handed back under select_result as a string array list, which is what
        // PersonInfoActivity reads before uploading.
        shadowOf(info).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("select_result", new ArrayList<>(Collections.singletonList(image.getPath()))));
        waitFor(() -> info.getString(R.string.upload_success).equals(toast()));

        // a text field: PersonInfoEditActivity saves it
        info.findViewById(R.id.activity_person_info_name).performClick();
        Intent toEdit = startedBy(info);
        // The name row opens the shared editor with intentType 12.
        assertEquals(12, toEdit.getIntExtra("intentType", 0));
        PersonInfoEditActivity edit = start(PersonInfoEditActivity.class, toEdit);
        // The editor starts filled with the name stored for the demo profile.
        assertEquals("张三", text(edit, R.id.activity_person_info_edit_content));
        type(edit, R.id.activity_person_info_edit_content, "王五");
        edit.findViewById(R.id.activity_person_info_edit_comfirm).performClick();
        waitFor(edit::isFinishing);
        // Pausing and resuming lets the info screen show the edited name after the editor has
        // finished.
        infoScreen.pause().resume();
        assertEquals("王五", ((ItemView) info.findViewById(R.id.activity_person_info_name)).getRightText());

        // The profile is read straight from the server with the stored token, so the checks below
        // do not rely on what the app cached.
        String profile = http("user/info?token=" + SharedPrefs.get("userToken", ""), null);
        assertTrue(profile.contains("\"sex\":\"0\"") && profile.contains("\"realName\":\"王五\""));
        assertFalse(profile.contains("avatar.png"));
    }

    @Test
    public void myQrCodeIsDrawnFromTheStoredProfile() throws Exception {
        logIn();
        QRCodeActivity qr = start(QRCodeActivity.class, fromMine(R.id.mine_fragment_qr));
        assertEquals("张三", text(qr, R.id.activity_qr_code_name));
        // The code image must be a BitmapDrawable; its pixels are copied into an int array for
        // zxing.
        Bitmap bitmap = ((BitmapDrawable) ((ImageView) qr.findViewById(R.id.activity_qr_code_qr)).getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        // zxing turns the pixels into luminance, binarises them with HybridBinarizer and decodes;
        // decode throws if no code is found, which fails the test.
        String content = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
        assertEquals("1001", content);
    }

    @Test
    public void changeThePasswordWithAnSmsCode() {
        logIn();
        SetActivity set = start(SetActivity.class);
        set.findViewById(R.id.activity_set_forget_password).performClick();
        Intent toUpdate = startedBy(set);
        // The same UpdateAccountActivity is told which change to make by intentType: 38 here and
        // 39 for the phone change.
        assertEquals(38, toUpdate.getIntExtra("intentType", 0));
        UpdateAccountActivity update = start(UpdateAccountActivity.class, toUpdate);
        fillAccount(update, DEMO_PHONE, "654321");
        waitFor(update::isFinishing);
        assertEquals(update.getString(R.string.update_success), toast());
        // The server must now accept the new password.
        assertTrue(http("user/login", "username=" + DEMO_PHONE + "&password=654321").contains("\"reCode\":\"201\""));
    }

    @Test
    public void changeThePhoneNumberWithAnSmsCode() {
        logIn();
        SetActivity set = start(SetActivity.class);
        set.findViewById(R.id.activity_set_update_phone).performClick();
        Intent toUpdate = startedBy(set);
        assertEquals(39, toUpdate.getIntExtra("intentType", 0));
        UpdateAccountActivity update = start(UpdateAccountActivity.class, toUpdate);
        // For the phone change, the password fields take the account's current password; the
        // refusal test shows that 999999 is turned down with a wrong-password toast.
        fillAccount(update, "13700000001", "123456");
        waitFor(update::isFinishing);
        assertEquals(update.getString(R.string.update_success), toast());
        String token = (String) SharedPrefs.get("userToken", "");
        // The server's profile must now hold the new phone.
        assertTrue(http("user/info?token=" + token, null).contains("\"phone\":\"13700000001\""));
    }

    @Test
    public void contactUsCallsTheHotline() {
        loggedIn();
        SetActivity set = start(SetActivity.class);
        set.findViewById(R.id.activity_set_contact_us).performClick();
        Intent call = startedBy(set);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The dial URI is built from the contact row's right text, trimmed.
        assertEquals("tel:" + ((ItemView) set.findViewById(R.id.activity_set_contact_us)).getRightText().trim(), call.getDataString());
        // The number must be at least seven digits or hyphens, so an empty or stray value fails.
        assertTrue(call.getDataString().matches("tel:[\\d-]{7,}"));
    }

    @Test
    public void logOutGoesBackToLogin() {
        logIn();
        // Set is opened from the mine tab here, as a user reaches it.
        SetActivity set = start(SetActivity.class, fromMine(R.id.mine_fragment_set));
        set.findViewById(R.id.activity_set_login_out).performClick();
        Intent login = startedBy(set);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // Logging out opens Login with intentType 84.
        assertEquals(84, login.getIntExtra("intentType", 0));
        // The default of 1L means a missing key fails the check; only a stored 0 passes.
        assertEquals(0L, SharedPrefs.get("loginTime", 1L));
        assertTrue(set.isFinishing());
        // Logging out also disconnects the chat kit.
        assertEquals(ConnectionStatus.DISCONNECTED, RongIM.getInstance().getCurrentConnectionStatus());
    }

    // ------------------------------------------------------------------ rules and refusals

    @Test
    public void loginChecksItsInputsAndTheServerRefusesAWrongPassword() {
        LoginActivity login = start(LoginActivity.class);
        // Local checks come first: an empty phone, a ten-digit phone, an empty password and a
        // five-character password each get their own message, and nothing is sent.
        assertEquals(R.string.register_input_phone, logIn(login, "", "123456"));
        assertEquals(R.string.register_phone_error, logIn(login, "2380000000", "123456"));
        assertEquals(R.string.update_input_pass, logIn(login, DEMO_PHONE, ""));
        assertEquals(R.string.input_password, logIn(login, DEMO_PHONE, "12345"));
        // A seven-character password passes the local checks, so the refusal has to come from the
        // server.
        logIn(login, DEMO_PHONE, "1234567");
        waitFor(() -> "密码错误".equals(toast()));
        assertFalse(login.isFinishing());
        // A refused login starts no activity.
        assertNull(started());
    }

    @Test
    public void registerChecksCodeAndAgreementAndRefusesAnExpiredCode() {
        RegisterActivity register = start(RegisterActivity.class);
        // A ten-digit phone is refused before any code is requested.
        type(register, R.id.activity_register_phone, "1370000000");
        register.findViewById(R.id.activity_register_get_code).performClick();
        assertEquals(register.getString(R.string.register_phone_error), toast());
        type(register, R.id.activity_register_phone, "13700000000");
        // With a code such as 12ab and the box unticked, the code error is shown, so the code is
        // checked before the agreement.
        type(register, R.id.activity_register_input_code, "12ab");
        type(register, R.id.activity_register_password, "abc123");
        register.findViewById(R.id.activity_register_confirm).performClick();
        assertEquals(register.getString(R.string.get_code_error), toast());

        register.findViewById(R.id.activity_register_get_code).performClick();
        waitFor(() -> server.lastCode("13700000000") != null);
        type(register, R.id.activity_register_input_code, server.lastCode("13700000000"));
        register.findViewById(R.id.activity_register_confirm).performClick();
        assertEquals(register.getString(R.string.agree_deal_), toast());
        // The clock moves six minutes past the code request, so the server refuses the otherwise
        // valid code as expired.
        clock.advance(Duration.ofMinutes(6));
        register.findViewById(R.id.activity_register_agree_status).performClick();
        register.findViewById(R.id.activity_register_confirm).performClick();
        waitFor(() -> "验证码已过期，请重新获取".equals(toast()));
        assertFalse(register.isFinishing());
    }

    @Test
    public void resetAndChangeRefuseAMismatchAWrongCodeAndAWrongPassword() {
        ForgetPassActivity forget = start(ForgetPassActivity.class);
        type(forget, R.id.activity_forget_password_phone, DEMO_PHONE);
        type(forget, R.id.activity_forget_password_code, "123456");
        type(forget, R.id.activity_forget_password_new_password, "newpass1");
        type(forget, R.id.activity_forget_password_confirm_new_password, "newpass2");
        // Mismatched new passwords are refused locally, before any request.
        forget.findViewById(R.id.activity_forget_password_confirm).performClick();
        assertEquals(forget.getString(R.string.inconsistent_password_twice), toast());
        type(forget, R.id.activity_forget_password_confirm_new_password, "newpass1");
        // 123456 was never sent to this phone, so the server answers that the code is wrong.
        forget.findViewById(R.id.activity_forget_password_confirm).performClick();
        waitFor(() -> "验证码错误".equals(toast()));
        assertFalse(forget.isFinishing());

        loggedIn();
        // The editor is started directly with intentType 39, without going through Set.
        UpdateAccountActivity update = start(UpdateAccountActivity.class, new Intent().putExtra("intentType", 39));
        fillAccount(update, "13700000001", "999999");
        waitFor(() -> "密码错误".equals(toast()));
        assertFalse(update.isFinishing());
    }

    // ------------------------------------------------------------------ helpers

    /** Logs the demo patient in through LoginActivity, which stores the token and the profile. */
    private void logIn() {
        LoginActivity login = start(LoginActivity.class);
        logIn(login, DEMO_PHONE, "123456");
        waitFor(login::isFinishing);
        started();
    }

    /** Opens the "mine" tab and taps a row; returns the intent the row started. */
    private static Intent fromMine(int row) {
        MainActivity main = start(MainActivity.class);
        main.findViewById(R.id.main_activity_linear3).performClick();
        view(main, row).performClick();
        return startedBy(main);
    }

    /** Types into Login and taps "登录"; returns the id of the message a refused input shows, or 0. */
    private static int logIn(LoginActivity login, String phone, String password) {
        // Earlier toasts are cleared so that toast() only reflects this attempt.
        ShadowToast.reset();
        type(login, R.id.activity_login_username, phone);
        type(login, R.id.activity_login_password, password);
        login.findViewById(R.id.activity_login_login).performClick();
        // The latest toast is compared with each local refusal message; 0 means none matched and
        // the input went on to the server.
        for (int id : new int[]{R.string.register_input_phone, R.string.register_phone_error, R.string.update_input_pass, R.string.input_password}) {
            if (login.getString(id).equals(toast())) {
                return id;
            }
        }
        return 0;
    }

    /** Fills UpdateAccountActivity with a code the server sent and the password twice, and submits. */
    private void fillAccount(UpdateAccountActivity update, String phone, String password) {
        type(update, R.id.activity_update_account_phone, phone);
        update.findViewById(R.id.activity_update_account_phone_get_code).performClick();
        // The code-sent toast has to appear before server.lastCode can return the code for this
        // phone.
        waitFor(() -> update.getString(R.string.get_code_success).equals(toast()));
        // A tap while the countdown runs asks for no other code and the countdown keeps its pace.
        update.findViewById(R.id.activity_update_account_phone_get_code).performClick();
        idleFor(1000);
        assertEquals("59s", text(update, R.id.activity_update_account_phone_get_code));
        type(update, R.id.activity_update_account_phone_code, server.lastCode(phone));
        type(update, R.id.activity_update_account_password, password);
        type(update, R.id.activity_update_account_comfirm_password, password);
        update.findViewById(R.id.activity_update_account_comfirm).performClick();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Sets the app version the server's store announces. */
    private void serverVersion(String version) throws Exception {
        // Reaches the private store field of StandInServer and then its version field; if either
        // name changes, getDeclaredField throws NoSuchFieldException and the test fails.
        Field store = StandInServer.class.getDeclaredField("store");
        store.setAccessible(true);
        Object data = store.get(server);
        Field field = data.getClass().getDeclaredField("version");
        field.setAccessible(true);
        field.set(data, version);
    }
}
