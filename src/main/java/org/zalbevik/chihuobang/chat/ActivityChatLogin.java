/*
 * Collects an account and password, sends a group-login request through the shared client, and on
 * success stores both in the private `spAutoLogin` preferences so the welcome screen can log in
 * automatically next time. It then opens the wait screen with the uid parsed from the response.
 * While the request runs, the login button is disabled and shows "...". The failure branch of
 * `onResult` and `onException` both restore the button. `onDestroy` cancels a request still in
 * flight.
 */
package org.zalbevik.chihuobang.chat;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.meldavel.ui_library.generalWidget.BouncyEditText;

import galvorix.magi.network.http.HttpProcessException;
import galvorix.magi.tasks.TaskHandle;

import org.zalbevik.chihuobang.R;
import org.zalbevik.chihuobang.base.BaseActionBarActivity;
import org.zalbevik.chihuobang.client.CHBRsp;

public class ActivityChatLogin extends BaseActionBarActivity implements View.OnClickListener, BouncyEditText.HasTextListener {

    /**
     * 没有自动登录信息时，打开登录页面使用的请求码
     */
    public static final int REGISTER_IN_ADVANCE = 0;

    /**
     * Preference keys for the saved credentials. `ActivityChatWelcom` reads the same keys from the
     * same file, so both must change together.
     */
    private static final String ExtraAccount = "account";
    private static final String ExtraPassowrd = "password";

    /**
     * sharedPreference名称，记录自动登录使用的账号密码信息
     */
    private static final String SPNameLogin = "spAutoLogin";

    private BouncyEditText editAccount;
    private BouncyEditText editPswd;

    private Button btnLogin;

    /**
     * Handle of the latest login request, or null if none has been sent. It is kept only so
     * `onDestroy` can cancel it.
     */
    private TaskHandle chatLoginTask;

    /**
     * Copied from the fields when the request is sent, so `onResult` saves exactly the values that
     * logged in, even if the fields were edited meanwhile.
     */
    private String account;
    private String password;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_chat_login);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setTitle("登录");
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);

        editAccount = (BouncyEditText) findViewById(R.id.edit_account);
        editAccount.setHasTextListener(this);

        editPswd = (BouncyEditText) findViewById(R.id.edit_password);
        editPswd.setHasTextListener(this);

        btnLogin = (Button) findViewById(R.id.btn_login);
        btnLogin.setOnClickListener(this);
    }

    /**
     * The account is checked before the password. The first empty field shows its toast and
     * returns without sending anything.
     */
    private void doLogin() {
        account = editAccount.getText().toString();
        if (account.isEmpty()) {
            toast(getString(R.string.no_empty_account));
            return;
        }

        password = editPswd.getText().toString();
        if (password.isEmpty()) {
            toast(getString(R.string.need_password));
            return;
        }

        // 发送登录请求
        chatLoginTask = getClient().arrangeLoginGroup(account, password);
        // The receiver is set before the trigger so the outcome arrives in this activity's
        // `onResult` or `onException`.
        chatLoginTask.setReceiver(this);
        chatLoginTask.pullTrigger();

        // Disabling blocks a second request while one is pending. Only the failure paths turn the
        // button back on.
        btnLogin.setText(getString(R.string.login) + "...");
        btnLogin.setEnabled(false);
    }


    @Override
    public void onChangeButtonColor(String condition) {
        switch (condition) {
            case "light":
                if (!editAccount.getText().toString().isEmpty() &&
                        !editPswd.getText().toString().isEmpty()) {
                    btnLogin.setBackgroundResource(R.drawable.red_button_bg_with_content);
                    btnLogin.setTextColor(Color.rgb(255, 255, 255));
                }
                break;
            default:
                btnLogin.setBackgroundResource(R.drawable.edit_frame_bg);
                btnLogin.setTextColor(Color.rgb(205, 205, 205));
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_login:
                doLogin();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any request code is accepted; only `RESULT_OK` closes this screen.
        if (resultCode == RESULT_OK) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Null when the user never pressed login.
        if (chatLoginTask != null) {
            chatLoginTask.cancel();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = false;
        switch (keyCode) {
            // Back closes the screen and returns true, so the base key handling is skipped.
            case KeyEvent.KEYCODE_BACK:
                finish();
                ret = true;
                break;
            default:
                ret = super.onKeyDown(keyCode, event);
                break;
        }
        return ret;
    }


    @Override
    public void onResult(TaskHandle handle, CHBRsp result) {
        // Code 0 is success; anything else is shown as the server's message.
        if (result.code() == 0) {
            try {
                // 登录成功后保存账号密码，方便下次自动登录
                SharedPreferences spAccountandPassword = getSharedPreferences(
                        SPNameLogin, MODE_PRIVATE);
                SharedPreferences.Editor editor = spAccountandPassword.edit();
                editor.putString(ExtraAccount, account);
                editor.putString(ExtraPassowrd, password);
                // `commit` writes synchronously, so the credentials are stored before this screen
                // finishes.
                editor.commit();

                // 进入等待页面
                String loginUid = result.parseLoginUid();
                startActivity(new Intent(this, ActivityChatWait.class)
                        .putExtra("uid", loginUid));
                // Finishing removes the login screen, so back from the wait screen does not return
                // here.
                finish();
            } catch (HttpProcessException e) {
                e.printStackTrace();
                // Ends as a failed login does, so the login button comes back
                onException(handle, e);
            }
        } else {
            // The server's text is shown, and the button is restored for another try.
            toast(result.str());

            btnLogin.setText(R.string.login);
            btnLogin.setEnabled(true);
        }
    }

    @Override
    public void onException(TaskHandle handle, Throwable throwable) {
        // The button is reset before the base handler runs.
        btnLogin.setText(R.string.login);
        btnLogin.setEnabled(true);

        super.onException(handle, throwable);
    }
}
