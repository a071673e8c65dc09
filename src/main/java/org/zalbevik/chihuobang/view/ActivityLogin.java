/*
 * Runs the login screen: the two input fields report their text state to onChangeButtonColor,
 * which restyles the login button. A tap on the button goes through doLogin, which checks both
 * fields, shows a dialog and starts a network login task whose result comes back to onSucess or
 * onError. The button stays disabled from the request until one of those callbacks. On success the
 * main screen opens and this one finishes. Two back presses within two seconds exit the app.
 */
package org.zalbevik.chihuobang.view;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.meldavel.ui_library.generalWidget.BouncyEditText;

import org.zalbevik.chihuobang.R;
import org.zalbevik.chihuobang.base.BaseActionBarActivity;
import org.zalbevik.chihuobang.base.CHBApplication;
import org.zalbevik.chihuobang.module_data.CHBRsp;
import org.zalbevik.chihuobang.module_network.task.TaskHandle;

public class ActivityLogin extends BaseActionBarActivity implements View.OnClickListener, BouncyEditText.HasTextListener {
    /**
     * Name of the private preferences file where doLogin saves the entered account.
     */
    private static final String SPNameLogin = "spAutoLogin";//这个是存贮用户的登录信息的呢

    private static final String ExtraAccount = "account";
    private static final String ExtraPassowrd = "password";

    private BouncyEditText editAccount;
    private BouncyEditText editPswd;
    private Button btnLogin;
    /**
     * The login request in flight, kept so onDestroy can cancel it; onSucess sets it back to null.
     */
    private TaskHandle loginTask;

    /**
     * Time of the last back press that showed the exit hint; starting at 0 makes the first press
     * always show the hint.
     */
    private long exitTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The title-only layout is inflated into the toolbar so that toolbar_title can be looked
        // up further down.
        getLayoutInflater().inflate(R.layout.layout_toolbar_title_only, toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        TextView title = (TextView) toolbar.findViewById(R.id.toolbar_title);//根据activity的不同是可以变化的呢
        title.setText("登录");


        editAccount = (BouncyEditText) findViewById(R.id.edit_account);
        // Both fields register this activity, so a text change in either one reaches
        // onChangeButtonColor.
        editAccount.setHasTextListener(this);

        editPswd = (BouncyEditText) findViewById(R.id.edit_password);
        editPswd.setHasTextListener(this);

        btnLogin = (Button) findViewById(R.id.btn_login);
        btnLogin.setOnClickListener(this);

        TextView txt_forget_pswd = (TextView) findViewById(R.id.txt_forget_pswd);
        txt_forget_pswd.setOnClickListener(this);
        //剩下的是关于字符串的处理的了呢
        TextView txt_register = (TextView) findViewById(R.id.txt_register);
        // colors and content are parallel arrays: colors[i] is an "r,g,b" string for content[i].
        // colors must not be longer than content, and each entry needs three comma-separated
        // integers, or indexing or parseInt throws.
        String[] colors = getResources().getStringArray(R.array.txt_dif_colors);
        String[] content = getResources().getStringArray(R.array.txt_dif_content);
        StringBuffer sb = new StringBuffer();
        for(int i = 0;i<content.length;i++){
            sb.append(content[i]);
        }
        SpannableStringBuilder spannable = new SpannableStringBuilder(sb.toString());
        // begin is where the current piece starts in the joined text; for pieces of length 4 and 2
        // the spans cover [0,4) and [4,6).
        int begin = 0;
        for(int i = 0;i<colors.length;i++){
            String color = colors[i];
            String[] s = color.split(",");
            int r = Integer.parseInt(s[0]);
            int g = Integer.parseInt(s[1]);
            int b = Integer.parseInt(s[2]);
            int mycolor = Color.rgb(r,g,b);
            int textLength = content[i].length();
            // SPAN_EXCLUSIVE_INCLUSIVE also colors any text inserted right at the end of a piece.
            spannable.setSpan(new ForegroundColorSpan(mycolor),begin,begin+textLength, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            begin+= textLength;
        }
        txt_register.setText(spannable);
        txt_register.setOnClickListener(this);

    }

    private void doLogin(){
        String account = editAccount.getText().toString();
        // An empty field stops the login before any dialog or network work, with a toast naming
        // the field that is missing.
        if (account.isEmpty()){
            toast(getString(R.string.no_empty_account));
            return ;
        }
        String password = editPswd.getText().toString();
        if (password.isEmpty()){
            toast(getString(R.string.need_password));
            return ;
        }
        // The dialog opened here is closed in onSucess or onError.
        dialogShow();
        loginTask = getNetworkModule().arrangeLogin("arrangeLogin", account, password, "3d9da758f27f1205424ffefc11067db0");
        // Setting the receiver sends the task's result to this activity's onSucess and onError.
        loginTask.setReceiver(this);
        loginTask.pullTrigger();
        //只存账号,密码不存(登录状态由网络模块保存)
        SharedPreferences spAccountandPassword = getSharedPreferences(SPNameLogin, MODE_PRIVATE);
        // This runs right after the request starts, so the account is saved whether or not the
        // login later succeeds; commit() writes before it returns.
        SharedPreferences.Editor editor = spAccountandPassword.edit();
        editor.putString(ExtraAccount,account);
        editor.commit();

        // Disabling the button blocks repeated taps; the failure branch of onSucess and onError
        // enable it again.
        btnLogin.setText(getString(R.string.login) + "...");
        btnLogin.setEnabled(false);
    }

    @Override
    public void onChangeButtonColor(String color) {
        // "light" restyles the button only when both fields hold text and otherwise leaves it
        // unchanged; any other value switches it back to the grey frame style.
        switch (color){
            case "light":
                if (!editAccount.getText().toString().isEmpty() && !editPswd.getText().toString().isEmpty()){
                    btnLogin.setBackgroundResource(R.drawable.red_button_bg_with_content);
                    btnLogin.setTextColor(Color.rgb(255, 255, 255));
                }break;
            default:
                btnLogin.setBackgroundResource(R.drawable.edit_frame_bg);
                btnLogin.setTextColor(Color.rgb(205, 205, 205));
                break;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.txt_register){//注册
            Intent intent = new Intent(this, ActivityRegister.class);
            startActivity(intent);
            overridePendingTransition(R.anim.push_left_in_no_alph, R.anim.push_left_out_no_alpha);
        } else if (id == R.id.btn_login){//登录
            doLogin();
        } else if (id == R.id.txt_forget_pswd){//忘记密码,那么进入相应的界面
            Intent intent2 = new Intent(this,ActivityFindPassword.class);
            startActivity(intent2);
            overridePendingTransition(R.anim.push_left_in_no_alph, R.anim.push_left_out_no_alpha);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (loginTask != null){
            loginTask.cancel();
        }
    }

    @Override
    public void onSucess(TaskHandle task, CHBRsp result) {
        super.onSucess(task, result);

        // Dropping the finished task means onDestroy has nothing left to cancel.
        this.loginTask = null;

        dialogDismiss();
        // A code of 1 counts as success; any other code shows the server's message and lets the
        // user try again.
        if (result.code() == 1){
            hideSoftInput();

            Intent intent = new Intent(this, ActivityMain.class);
            startActivity(intent);
            overridePendingTransition(R.anim.push_left_in_no_alph, R.anim.push_left_out_no_alpha);
            // Finishing removes the login screen, so pressing back on the main screen does not
            // return here.
            finish();
        }else {
            toast(result.str());
            btnLogin.setText(R.string.login);
            btnLogin.setEnabled(true);
        }
    }

    @Override
    public void onError(TaskHandle task, Throwable e) {
        super.onError(task, e);
        dialogDismiss();
        // Restores the button label and state so the user can try the login again.
        btnLogin.setText(R.string.login);
        btnLogin.setEnabled(true);
    }



    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            // Example: a press at 10000 ms with exitTime 0 gives a gap over 2000, so the hint
            // shows and exitTime becomes 10000; a second press at 11500 gives a gap of 1500 and
            // exits.
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                toast("再按一次退出吃货帮");
                exitTime = System.currentTimeMillis();
            } else {
                ((CHBApplication) getApplication()).AppExit();
            }
            // Returning true consumes the back key, so the default handling never closes the
            // activity.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
