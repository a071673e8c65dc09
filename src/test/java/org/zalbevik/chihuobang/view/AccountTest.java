/*
 * Drives the account and profile screens through Robolectric against the backend that BackendTest
 * resets before each test. It checks what the screens show and what the server ends up holding,
 * usually by logging in again and reading the module's user. Checks made on the device are read at
 * once with assertToast. Replies that come from the server are awaited with waitForToast or
 * waitFor, which run the main looper. Screens that start others are followed with start and
 * follow, dialogs are driven by pickCity, pickBirthday and pick, and edit results are handed back
 * with receiveResult. Tests that stop the backend start a new one in finally, so later tests still
 * reach a server.
 */
package org.zalbevik.chihuobang.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.text.InputType;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.zalbevik.chihuobang.BackendTest;
import org.zalbevik.chihuobang.R;
import org.zalbevik.chihuobang.module_data.client.UserInfo;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Accounts and profile through their screens against the server stand-in: register, complete the
 * profile, log in, find and change the password, log out, leave the app, change the avatar and
 * the profile fields, about us.
 */
public class AccountTest extends BackendTest {
    /**
     * A number the seed does not hold, so registration with it succeeds, while PHONE is refused as
     * already registered.
     */
    private static final String NEW_PHONE = "13512345678";

    @Test
    public void registeringWithTheSmsCodeThenCompletingTheProfileLandsOnTheMainScreen() throws Exception {
        ActivityLogin login = start(ActivityLogin.class, null);
        // Register is reached through the login screen's link, so the link's target is checked as
        // well.
        ActivityRegister register = follow(login, R.id.txt_register, ActivityRegister.class);
        type(register, R.id.edit_phone, NEW_PHONE);
        // getCode returns only once the countdown shows, which comes after the server's answer, so
        // lastSmsCode already has the code when it is typed in.
        getCode(register);
        type(register, R.id.edit_password, "secret");
        type(register, R.id.code, backend.lastSmsCode(NEW_PHONE));
        register.findViewById(R.id.btn_next).performClick();
        waitFor(register::isFinishing);

        // The register screen has finished after the server accepted, and the profile step is
        // started from the intent it left behind.
        ActivityRegisterTwo two = start(ActivityRegisterTwo.class, shadowOf(register).getNextStartedActivity());
        pickPicture(two, R.id.img_upload_photo);
        // The picture is uploaded asynchronously and img_path is set when that is done; until
        // then, complete asks for the photo again.
        waitFor(() -> field(two, "img_path") != null);
        type(two, R.id.et_nickname, "小明");
        pickCity(two, "江苏省", "苏州市", "虎丘区");
        // The shown city is the three picked names joined with no separator.
        assertEquals("江苏省苏州市虎丘区", text(two, R.id.txt_city));
        two.findViewById(R.id.radio_female).performClick();
        pickBirthday(two, "1990", "3", "7");
        // The month and day picked as single digits are shown padded to two.
        assertEquals("1990-03-07", text(two, R.id.txt_age));
        type(two, R.id.et_sign, "吃遍苏州");
        two.findViewById(R.id.btn_complete).performClick();
        waitFor(two::isFinishing);

        UserInfo user = network().getLoginUser();
        assertEquals(NEW_PHONE, user.phone);
        assertEquals("小明", user.getNickname());
        // city holds the city-level code, not the district that was picked last.
        assertEquals("320500", user.city);
        assertEquals("0", user.getSex());
        assertEquals("1990-03-07", user.getBirthday());
        assertEquals("吃遍苏州", user.getSign());
        // The server files an uploaded avatar under its upload/ path.
        assertTrue(user.getHead_img().startsWith("upload/"));
        // A user is now logged in, so the main screen started by the profile step stays open.
        Activity main = start(ActivityMain.class, shadowOf(two).getNextStartedActivity());
        assertFalse(main.isFinishing());
    }

    @Test
    public void registerShowsItsOwnAndTheServersMessagesAndTheTerms() {
        ActivityRegister register = start(ActivityRegister.class, null);
        // With no phone, get code and next both stop before any request and show the same toast,
        // so assertToast reads it at once.
        register.findViewById(R.id.btn_get_code).performClick();
        assertToast(register.getString(R.string.need_phonenumber));
        register.findViewById(R.id.btn_next).performClick();
        assertToast(register.getString(R.string.need_phonenumber));

        type(register, R.id.edit_phone, PHONE);
        register.findViewById(R.id.btn_get_code).performClick();
        // The server refuses a registered number, and the get-code button is enabled again so that
        // the user can try another number.
        waitForToast("该手机号已注册");
        assertTrue(register.findViewById(R.id.btn_get_code).isEnabled());

        type(register, R.id.edit_phone, NEW_PHONE);
        // Next checks in order phone, password, SMS code, and each click names only the first
        // value still missing.
        register.findViewById(R.id.btn_next).performClick();
        assertToast(register.getString(R.string.need_password));
        type(register, R.id.edit_password, "secret");
        register.findViewById(R.id.btn_next).performClick();
        assertToast(register.getString(R.string.need_reg_code));
        getCode(register);
        // Appending a digit makes the code wrong. The server answers with its message, and next is
        // enabled again for another try.
        type(register, R.id.code, backend.lastSmsCode(NEW_PHONE) + "0");
        register.findViewById(R.id.btn_next).performClick();
        waitForToast("验证码错误");
        assertTrue(register.findViewById(R.id.btn_next).isEnabled());

        // On this screen txt_register opens the terms dialog, whose title is checked.
        register.findViewById(R.id.txt_register).performClick();
        assertEquals("用户协议", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txt_title)).getText().toString());
    }

    @Test
    public void aRegisterThatCannotReachTheServerCanBeTriedAgain() throws Exception {
        ActivityRegister register = start(ActivityRegister.class, null);
        type(register, R.id.edit_phone, NEW_PHONE);
        type(register, R.id.edit_password, "secret");
        type(register, R.id.code, "123456");
        // With the backend stopped the request fails, and the screen must restore next's label and
        // enabled state and close its loading dialog.
        backend.stop();
        try {
            register.findViewById(R.id.btn_next).performClick();
            waitFor(() -> register.findViewById(R.id.btn_next).isEnabled());
            assertEquals(register.getString(R.string.next), text(register, R.id.btn_next));
            assertFalse(register.dialogIsShow());
        } finally {
            // Setting backend to null makes startBackend start a new server on a free port and
            // reset the URL and proxy properties.
            backend = null;
            startBackend();
        }
    }

    @Test
    public void completingTheProfileAsksForEachMissingField() throws Exception {
        login();
        ActivityRegisterTwo two = start(ActivityRegisterTwo.class, null);
        // Each click on complete names only the first field still missing, in the order photo,
        // nickname, city, sex, birthday, signature.
        two.findViewById(R.id.btn_complete).performClick();
        assertToast(two.getString(R.string.please_upload_photo));
        pickPicture(two, R.id.img_upload_photo);
        waitFor(() -> field(two, "img_path") != null);
        two.findViewById(R.id.btn_complete).performClick();
        assertToast(two.getString(R.string.key_nickname));
        type(two, R.id.et_nickname, "小明");
        two.findViewById(R.id.btn_complete).performClick();
        assertToast(two.getString(R.string.key_city));
        pickCity(two, "江苏省", "苏州市", "虎丘区");
        // another province alone: the city and district of the first are gone
        pickCity(two, "浙江省");
        assertEquals("浙江省", text(two, R.id.txt_city));
        // The city id is null again, so nothing of the first pick's city is left.
        assertNull(field(two, "city_id"));
        two.findViewById(R.id.btn_complete).performClick();
        assertToast(two.getString(R.string.key_sex));
        two.findViewById(R.id.radio_male).performClick();
        two.findViewById(R.id.btn_complete).performClick();
        assertToast(two.getString(R.string.key_age));
        // February 31 is refused with the same birthday toast as a missing birthday, while
        // February 28 passes.
        pickBirthday(two, "1990", "2", "31");
        two.findViewById(R.id.btn_complete).performClick();
        assertToast(two.getString(R.string.key_age));
        pickBirthday(two, "1990", "2", "28");
        two.findViewById(R.id.btn_complete).performClick();
        assertToast(two.getString(R.string.key_sign));
        // The signature is still empty, so the screen stays open.
        assertFalse(two.isFinishing());
    }

    @Test
    public void loggingInLandsOnTheMainScreenAndAWrongPasswordShowsTheServersMessage() {
        // With nobody logged in, the main screen finishes at once and starts the login screen,
        // which the next line follows.
        ActivityMain main = start(ActivityMain.class, null);
        assertTrue(main.isFinishing());
        ActivityLogin login = start(ActivityLogin.class, shadowOf(main).getNextStartedActivity());
        login.findViewById(R.id.btn_login).performClick();
        assertToast(login.getString(R.string.no_empty_account));
        type(login, R.id.edit_account, PHONE);
        login.findViewById(R.id.btn_login).performClick();
        assertToast(login.getString(R.string.need_password));

        type(login, R.id.edit_password, "wrong");
        login.findViewById(R.id.btn_login).performClick();
        // The refusal text comes from the server as a toast, and the login button is enabled
        // again.
        waitForToast("密码错误");
        assertTrue(login.findViewById(R.id.btn_login).isEnabled());

        assertLogsIn(login, PHONE, PASSWORD);
        // the account is kept, the password is not: the network module keeps the session
        SharedPreferences kept = login.getSharedPreferences("spAutoLogin", 0);
        // spAutoLogin holds the account under "account", and no "password" entry is written.
        assertEquals(PHONE, kept.getString("account", null));
        assertNull(kept.getString("password", null));
    }

    @Test
    public void findingThePasswordBySmsLetsTheNewPasswordLogIn() {
        ActivityLogin login = start(ActivityLogin.class, null);
        ActivityFindPassword find = follow(login, R.id.txt_forget_pswd, ActivityFindPassword.class);
        type(find, R.id.et_phone, "13900000000");
        find.findViewById(R.id.btn_get_code).performClick();
        // An unknown number is refused by the server, and no code is sent for it.
        waitForToast("该手机号未注册");

        type(find, R.id.et_phone, PHONE);
        find.findViewById(R.id.btn_get_code).performClick();
        // Both must hold before going on: the backend has sent the code, and the screen has the
        // guid that the reset request needs.
        waitFor(() -> backend.lastSmsCode(PHONE) != null && field(find, "guid") != null);
        find.findViewById(R.id.btn_confirm).performClick();
        // Confirm checks the code first and then the new password, before any request.
        assertToast(find.getString(R.string.need_reg_code));
        type(find, R.id.et_code, backend.lastSmsCode(PHONE));
        find.findViewById(R.id.btn_confirm).performClick();
        assertToast(find.getString(R.string.need_new_pswd));
        type(find, R.id.et_new_password, "newpass");
        find.findViewById(R.id.btn_confirm).performClick();
        waitFor(find::isFinishing);
        assertEquals("密码已重置，请重新登录", ShadowToast.getTextOfLatestToast());

        // The same login screen instance is used again, and the new password now logs in.
        assertLogsIn(login, PHONE, "newpass");
    }

    @Test
    public void changingThePasswordRefusesAMismatchedConfirmAndAWrongOldOne() {
        login();
        // The settings row on the My tab opens the change-password screen.
        ActivityChangeLoginPassword change = follow(myPage(), R.id.layout_setting, ActivityChangeLoginPassword.class);
        change.findViewById(R.id.btn_confirm).performClick();
        assertToast(change.getString(R.string.need_old_pswd));
        type(change, R.id.edit_key_old_password, PASSWORD);
        type(change, R.id.edit_key_new_password, "newpass");
        type(change, R.id.edit_confirm_new_password, "newpas");
        change.findViewById(R.id.btn_confirm).performClick();
        // The mismatched confirmation is caught on the device, with no request sent.
        assertToast(change.getString(R.string.different_new_pswd));

        type(change, R.id.edit_key_old_password, "wrong");
        type(change, R.id.edit_confirm_new_password, "newpass");
        change.findViewById(R.id.btn_confirm).performClick();
        // A wrong old password passes the local checks and is refused by the server, which leaves
        // confirm enabled.
        waitForToast("原密码错误");
        assertTrue(change.findViewById(R.id.btn_confirm).isEnabled());

        type(change, R.id.edit_key_old_password, PASSWORD);
        change.findViewById(R.id.btn_confirm).performClick();
        waitFor(change::isFinishing);
        assertEquals(change.getString(R.string.change_success), ShadowToast.getTextOfLatestToast());
        // A new login screen logs in with the new password, so the change reached the server.
        assertLogsIn(start(ActivityLogin.class, null), PHONE, "newpass");
    }

    @Test
    public void loggingOutForgetsTheUserAndTheNextStartAsksToLogIn() {
        login();
        ActivityMain main = myPage();
        // Logging out clears the module's user and finishes the main screen, which starts login.
        main.findViewById(R.id.layout_login_out).performClick();
        assertNull(network().getLoginUser());
        assertTrue(main.isFinishing());
        follow(main, ActivityLogin.class);

        // A new main screen finds no user and sends the user to login again, so the logout was
        // stored.
        ActivityMain next = start(ActivityMain.class, null);
        assertTrue(next.isFinishing());
        assertEquals(ActivityLogin.class.getName(),
                shadowOf(next).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void twoBackPressesOnTheLoginScreenLeaveTheApp() {
        ActivityLogin login = start(ActivityLogin.class, null);
        // The first back press only shows a toast asking for a second press, and an immediate
        // second press finishes the screen.
        login.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertToast("再按一次退出吃货帮");
        assertFalse(login.isFinishing());
        login.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(login.isFinishing());
    }

    @Test
    public void aNewAvatarFromTheCropReachesTheServer() throws Exception {
        login();
        ActivityMain main = myPage();
        String old = network().getLoginUser().getHead_img();
        // pickPicture goes through the picture dialog, the gallery and the crop, and the cropped
        // file is what gets uploaded.
        pickPicture(main, R.id.img_user_photo);
        waitForToast("头像修改成功");
        String path = network().getLoginUser().getHead_img();
        assertNotEquals(old, path);
        // the page shows the picture the server now holds
        ImageView avatar = (ImageView) main.findViewById(R.id.img_user_photo);
        // The avatar is loaded asynchronously. Each poll advances the main looper by one more
        // second so that delayed work runs, until a bitmap drawable is set.
        waitFor(() -> {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            return avatar.getDrawable() instanceof BitmapDrawable;
        });

        // Logging in again fetches the user from the server, so the new path was stored there and
        // not only in the module.
        login();
        assertEquals(path, network().getLoginUser().getHead_img());
    }

    @Test
    public void eachProfileFieldReachesTheServerAndShowsAgain() {
        login();
        ActivityBasicInformation info = follow(myPage(), R.id.layout_basic_information, ActivityBasicInformation.class);
        assertEquals("阿香", text(info, R.id.txt_nickname));
        // edit goes through ActivityEdit and hands its result back, and the row then shows the new
        // value.
        edit(info, R.id.layout_nickname, "小香");
        assertEquals("小香", text(info, R.id.txt_nickname));
        edit(info, R.id.layout_signature, "天天有好菜");
        assertEquals("天天有好菜", text(info, R.id.txt_signature));
        edit(info, R.id.layout_love_food, "响油鳝糊");
        assertEquals("响油鳝糊", text(info, R.id.txt_love_food));
        // The row shows only the city name, which here is the same as the province name. The
        // stored province and city codes are checked after the next login.
        pickCity(info, "上海市", "上海市", "黄浦区");
        // The row changes asynchronously, so its text is polled.
        waitFor(() -> text(info, R.id.txt_city).equals("上海市"));
        info.findViewById(R.id.layout_gender).performClick();
        // The first gender button shows 男 and is stored as sex "1".
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_one_select_gender).performClick();
        waitFor(() -> text(info, R.id.txt_gender).equals("男"));
        pickBirthday(info, "1988", "12", "1");
        waitFor(() -> text(info, R.id.txt_age).equals("1988-12-01"));

        login();
        UserInfo user = network().getLoginUser();
        assertEquals("小香", user.getNickname());
        assertEquals("天天有好菜", user.getSign());
        assertEquals("响油鳝糊", user.getFood());
        assertEquals("310000", user.province);
        assertEquals("310100", user.city);
        assertEquals("1", user.getSex());
        assertEquals("1988-12-01", user.getBirthday());
        ActivityMain main = myPage();
        assertEquals("小香", text(main, R.id.txt_user_name));
        assertEquals("天天有好菜", text(main, R.id.txt_user_signature));
    }

    @Test
    public void aProvinceWithoutItsCityOrAnImpossibleBirthdayIsNotSaved() {
        login();
        ActivityBasicInformation info = follow(myPage(), R.id.layout_basic_information, ActivityBasicInformation.class);
        pickCity(info, "上海市", "上海市", "黄浦区");
        waitFor(() -> text(info, R.id.txt_city).equals("上海市"));
        // A province with no city is not saved. Waiting until the screen's task field is null
        // means any request has ended, and the next login still shows the earlier codes.
        pickCity(info, "浙江省");
        waitFor(() -> field(info, "task") == null);
        pickBirthday(info, "1990", "2", "31");
        // The impossible birthday is refused on the device with the birthday toast.
        assertToast(info.getString(R.string.key_age));
        waitFor(() -> field(info, "task") == null);
        // The shown birthday is still the value the server already held.
        assertEquals("1990-05-01", text(info, R.id.txt_age));

        login();
        UserInfo user = network().getLoginUser();
        assertEquals("310000", user.province);
        assertEquals("310100", user.city);
        assertEquals("1990-05-01", user.getBirthday());
    }

    @Test
    public void editingAFieldKeepsToItsLengthAndShowsTheServersRefusal() throws Exception {
        login();
        // The edit screen is started directly with its title, current value and request code as
        // extras.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityEdit.class)
                .putExtra("key_title", "修改昵称").putExtra("key_modification", "阿香").putExtra("key_requestCode", 1);
        ActivityEdit edit = start(ActivityEdit.class, intent);
        EditText field = (EditText) edit.findViewById(R.id.et_edit);
        field.setSelection(field.length());
        // Nine characters are typed one at a time after the two already there. With a limit of
        // ten, 2 + 8 = 10 are kept and the ninth is refused with a toast.
        for (char c : "一二三四五六七八九".toCharArray()) {
            field.getText().insert(field.getSelectionStart(), String.valueOf(c));
        }
        assertToast("字数超过限制");
        assertEquals("阿香一二三四五六七八", field.getText().toString());
        // a paste past the limit is dropped whole
        field.setSelection(2);
        field.getText().insert(2, "甲乙丙");
        assertToast("字数超过限制");
        assertEquals("阿香一二三四五六七八", field.getText().toString());
        // The refused paste leaves the cursor where the paste was tried.
        assertEquals(2, field.getSelectionStart());

        // img_delete empties the field, and the empty nickname is refused with a message. The
        // screen stays open and the user's nickname is unchanged.
        edit.findViewById(R.id.img_delete).performClick();
        edit.findViewById(R.id.txt_complete).performClick();
        waitForToast("昵称不能为空");
        assertFalse(edit.isFinishing());
        assertEquals("阿香", network().getLoginUser().getNickname());

        // the server can't be reached: the loading dialog goes, the screen stays
        type(edit, R.id.et_edit, "小香");
        backend.stop();
        try {
            edit.findViewById(R.id.txt_complete).performClick();
            // The loading dialog shows on the click itself and closes once the request fails.
            assertTrue(edit.dialogIsShow());
            waitFor(() -> !edit.dialogIsShow());
            assertFalse(edit.isFinishing());
        } finally {
            backend = null;
            startBackend();
        }
    }

    @Test
    public void aboutUsOpensFromMyPage() {
        login();
        ActivityAboutUs about = follow(myPage(), R.id.layout_about_us, ActivityAboutUs.class);
        // The version text is a fixed prefix followed by the app's version.
        assertTrue(text(about, R.id.txt_version).startsWith("版本 "));
    }

    /** Asks for the SMS code and waits for the countdown that follows the server's answer. */
    private static void getCode(ActivityRegister register) {
        register.findViewById(R.id.btn_get_code).performClick();
        // The label turns into a count of seconds once the server has answered the code request.
        waitFor(() -> text(register, R.id.btn_get_code).matches("\\d+"));
    }

    /** Logs in on the login screen and follows it to the main screen, which stays. */
    private static void assertLogsIn(ActivityLogin login, String account, String password) {
        type(login, R.id.edit_account, account);
        type(login, R.id.edit_password, password);
        login.findViewById(R.id.btn_login).performClick();
        // Login finishes only after the server accepts, and it must start the main screen, which
        // stays open because the user is now kept.
        waitFor(login::isFinishing);
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(ActivityMain.class.getName(), next.getComponent().getClassName());
        assertFalse(start(ActivityMain.class, next).isFinishing());
        assertEquals(account, network().getLoginUser().phone);
    }

    /** The main screen of the logged-in user, on its tab My. */
    private static ActivityMain myPage() {
        // With a user logged in, the main screen stays open, and tab_my shows the page whose rows
        // the tests click.
        ActivityMain main = start(ActivityMain.class, null);
        main.findViewById(R.id.tab_my).performClick();
        return main;
    }

    /** Edits one field on ActivityEdit, started from the row, and hands its result back. */
    private static void edit(ActivityBasicInformation info, int row, String value) {
        info.findViewById(row).performClick();
        // The row starts ActivityEdit for a result. That intent is started directly, and the
        // edit's result code and intent are fed back to the row's screen, as the system would.
        Intent intent = shadowOf(info).getNextStartedActivityForResult().intent;
        ActivityEdit edit = start(ActivityEdit.class, intent);
        // Profile text fields must use plain text input.
        assertEquals(InputType.TYPE_CLASS_TEXT, ((EditText) edit.findViewById(R.id.et_edit)).getInputType());
        type(edit, R.id.et_edit, value);
        edit.findViewById(R.id.txt_complete).performClick();
        waitFor(edit::isFinishing);
        ShadowActivity done = shadowOf(edit);
        shadowOf(info).receiveResult(intent, done.getResultCode(), done.getResultIntent());
    }

    /** Picks the province, then the city and district when given, and confirms. */
    private static void pickCity(Activity screen, String... area) {
        screen.findViewById(R.id.layout_city).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // area holds one to three names, one per list: province, city, district. Fewer names leave
        // the later lists unpicked.
        int[] lists = { R.id.list1, R.id.list2, R.id.list3 };
        for (int i = 0; i < area.length; i++) {
            pick(dialog, lists[i], area[i]);
        }
        dialog.findViewById(R.id.pickcityconfirm).performClick();
    }

    private static void pickBirthday(Activity screen, String year, String month, String day) {
        screen.findViewById(R.id.layout_age).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        pick(dialog, R.id.list1, year);
        pick(dialog, R.id.list2, month);
        pick(dialog, R.id.list3, day);
        dialog.findViewById(R.id.confirm_select_age).performClick();
    }

    /** Taps the row of the dialog's list that shows the text. */
    private static void pick(Dialog dialog, int list, String text) {
        ListView view = (ListView) dialog.findViewById(list);
        // Each row view is built from the adapter with no view to reuse and compared by its text.
        // The first match is clicked with its position as both position and id.
        for (int i = 0; i < view.getAdapter().getCount(); i++) {
            TextView row = (TextView) view.getAdapter().getView(i, null, view);
            if (row.getText().toString().equals(text)) {
                view.performItemClick(row, i, i);
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }

    private static void assertToast(String expected) {
        assertEquals(expected, ShadowToast.getTextOfLatestToast());
        // Resetting after each check makes the next waitForToast wait for a new toast instead of
        // seeing this one.
        ShadowToast.reset();
    }

    private static void waitForToast(String expected) {
        // The toast from a server reply arrives only after the looper has run, so this waits for
        // any toast before comparing its text.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertToast(expected);
    }
}
