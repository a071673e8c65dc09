/*
 * Runs user registration in three network steps that share one callback. Each step is told apart
 * by its task id: 0 requests an SMS code, 1 registers, 2 logs in. The phone, password and code
 * fields drive the next button's colour through onChangeButtonColor. A code request returns a guid
 * that is passed into the register call. A successful registration logs in at once with the phone
 * and password saved at click time, and only a successful login moves on to ActivityRegisterTwo.
 * The agreement text is built from two parallel resource arrays into colored spans, and tapping it
 * opens the agreement dialog.
 */
package org.zalbevik.chihuobang.view;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.meldavel.ui_library.generalWidget.BouncyEditText;

import org.zalbevik.chihuobang.R;
import org.zalbevik.chihuobang.base.BaseActionBarActivity;
import org.zalbevik.chihuobang.module_data.CHBRsp;
import org.zalbevik.chihuobang.module_network.HttpProcessException;
import org.zalbevik.chihuobang.module_network.task.TaskHandle;
import org.zalbevik.chihuobang.widget.CountDownRunner;
import org.zalbevik.chihuobang.widget.DialogShowText;

/**
 * 注册页
 */
public class ActivityRegister extends BaseActionBarActivity
        implements View.OnClickListener, BouncyEditText.HasTextListener{
    private BouncyEditText editPhone, editPswd, editCode;
    private Button btnCode, btnNext;

    /**
     * Created lazily on the first successful code request and reused for later ones.
     */
    private CountDownRunner runner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        //初始化toolbar和标题栏
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getLayoutInflater().inflate(R.layout.layout_toolbar_title_and_back, toolbar);
        TextView title = (TextView)toolbar.findViewById(R.id.toolbar_title);
        title.setText("注册");

        editPhone = (BouncyEditText)findViewById(R.id.edit_phone);
        editPhone.setHasTextListener(this);
        editPswd = (BouncyEditText)findViewById(R.id.edit_password);
        editPswd.setHasTextListener(this);
        editCode = (BouncyEditText)findViewById(R.id.code);
        editCode.setHasTextListener(this);
        btnCode = (Button)findViewById(R.id.btn_get_code);
        btnCode.setOnClickListener(this);
        btnNext = (Button)findViewById(R.id.btn_next);
        btnNext.setOnClickListener(this);

        // Joins content's pieces and colors piece i with colors[i], given as "r,g,b". For example,
        // content {"ab","c"} with colors {"255,0,0","0,0,255"} gives span [0,2) red and [2,3)
        // blue. Colors may not be longer than content, and each entry needs three integers, or
        // parsing throws.
        TextView txt_register = (TextView) findViewById(R.id.txt_register);
        String[] colors = getResources().getStringArray(R.array.txt_dif_colors);
        String[] content = getResources().getStringArray(R.array.txt_dif_content_file);

        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < content.length; i++) {
            sb.append(content[i]);
        }

        int begin = 0;
        int mycolor;
        SpannableStringBuilder spannable = new SpannableStringBuilder(sb.toString());

        for (int i = 0; i < colors.length; i++) {
            String color = colors[i];
            String[] s = color.split(",");
            int r = Integer.parseInt(s[0]);
            int g = Integer.parseInt(s[1]);
            int b = Integer.parseInt(s[2]);
            mycolor = Color.rgb(r, g, b);

            int textLength = content[i].length();
            spannable.setSpan(new ForegroundColorSpan(mycolor), begin, begin + textLength
                    , Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            begin = begin + textLength;
        }
        txt_register.setText(spannable);
        txt_register.setOnClickListener(this);
    }

    @Override
    public void onChangeButtonColor(String s) {
        switch (s){
            case "light":
                if (!editPhone.getText().toString().isEmpty()
                        && !editPswd.getText().toString().isEmpty()
                        && !editCode.getText().toString().isEmpty()){
                    btnNext.setBackgroundResource(R.drawable.red_button_bg_with_content);
                    btnNext.setTextColor(Color.rgb(255,255,255));
                }
                break;
            default:
                btnNext.setBackgroundColor(Color.parseColor("#eeeeee"));
                btnNext.setTextColor(Color.rgb(51,51,51));
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_get_code:
                String phone = editPhone.getText().toString();
                if (phone.isEmpty()){
                    toast(getString(R.string.need_phonenumber));
                }else {
                    // The button stays disabled until the request fails or the countdown runner
                    // takes it over.
                    btnCode.setText("...");
                    btnCode.setEnabled(false);
                    codeTask = getNetworkModule().arrangeRegCode("arrangeRegCode", REGISTER_SMS_CODE, phone);
                    codeTask.setId(0);
                    codeTask.setReceiver(this);
                    codeTask.pullTrigger();
                }
                break;
            case R.id.btn_next:
                // Phone and password are kept in fields because the login after a successful
                // registration reads them.
                this.phone = editPhone.getText().toString();
                if (this.phone.isEmpty()){
                    toast(getString(R.string.need_phonenumber));
                }else {
                    password = editPswd.getText().toString();
                    if (password.isEmpty()){
                        toast(getString(R.string.need_password));
                    }else {
                        String code = editCode.getText().toString();
                        if (code.isEmpty()){
                            toast(getString(R.string.need_reg_code));
                        }else {
                            dialogShow();
                            btnNext.setText("...");
                            btnNext.setEnabled(false);
                            // guid is whatever the last code response returned; it stays null if
                            // no code was requested or its parse failed.
                            registerTask = getNetworkModule()
                                    .arrangeRegister("arrangeRegister"
                                            , this.phone, password, "", code, guid);
                            registerTask.setId(1);
                            registerTask.setReceiver(this);
                            registerTask.pullTrigger();
                        }
                    }
                }
                break;
            case R.id.txt_register:
                if (dialog == null){
                    // Created once and reused for later taps.
                    dialog = new DialogShowText(this, R.raw.register_treaty);
                }
                dialog.show();
            break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the countdown, closes the dialog and cancels any request still running before the
        // activity is torn down.
        if (runner != null){
            runner.stop();
        }

        if (dialog != null){
            dialog.dismiss();
        }

        if (codeTask != null){
            codeTask.cancel();
        }
        if (registerTask != null){
            registerTask.cancel();
        }
        if (loginTask != null){
            loginTask.cancel();
        }
        super.onDestroy();
    }

    /******************************注册****************************/
    private static final int REGISTER_SMS_CODE = 1;
    /**
     * Set from the code response and sent with the register request.
     */
    private String guid;
    private TaskHandle codeTask, registerTask;
    private DialogShowText dialog;

    @Override
    public void onSucess(TaskHandle handle, CHBRsp result) {
        super.onSucess(handle, result);
        if (handle.id() == 0) {
            codeTask = null;
            if (result.code() == 1) {
                if (runner == null) {
                    runner = new CountDownRunner(btnCode);
                }
                try {
                    // If the guid fails to parse it is only logged, and the countdown still
                    // starts.
                    guid = result.parseGuid();
                } catch (HttpProcessException e) {
                    e.printStackTrace();
                }
                // On success the code button is not re-enabled here; the runner is given 60 and
                // the get_code label.
                runner.start(60, R.string.get_code);
            } else {
                toast(result.str());
                btnCode.setText(R.string.get_code);
                btnCode.setEnabled(true);
            }
        }

        if (handle.id() == 1){
            registerTask = null;
            if (result.code() == 1){
                toast(getString(R.string.register_success));
                // The progress dialog stays up through registration and the automatic login; it
                // closes only when login finishes or fails.
                loginTask = getNetworkModule().arrangeLogin("arrangeLogin", phone, password
                        , "YOUR_APP_KEY");
                loginTask.setId(2);
                loginTask.setReceiver(this);
                loginTask.pullTrigger();
            }else {
                dialogDismiss();
                toast(result.str());
                btnNext.setText(R.string.next);
                btnNext.setEnabled(true);
            }
        }

        if (handle.id() == 2){
            loginTask = null;
            if (result.code() == 1){
                dialogDismiss();
                // Login success is the only path to the next registration step; this screen closes
                // behind it.
                startActivity(new Intent(this, ActivityRegisterTwo.class));
                finish();
                overridePendingTransition(R.anim.push_left_in_no_alph, R.anim.push_left_out_no_alpha);
            }else {
                dialogDismiss();
                toast(result.str());
                btnNext.setText(R.string.next);
                btnNext.setEnabled(true);
            }
        }
    }

    @Override
    public void onError(TaskHandle handle, Throwable error) {
        super.onError(handle, error);
        if (handle.id() == 0) {
            dialogDismiss();
            btnCode.setText(R.string.get_code);
            btnCode.setEnabled(true);
        } else {
            dialogDismiss();
            btnNext.setText(R.string.next);
            btnNext.setEnabled(true);
        }
    }

    /****************************登录*******************************/
    private TaskHandle loginTask;
    /**
     * Written on the next button's click and read when the login request is built.
     */
    private String phone, password;
}
