/*
 * Runs the registration screen, where the user enters a phone number, a password and an SMS code.
 * Tapping the code button requests a code. A successful reply stores a guid and starts a countdown
 * on that button. Tapping next sends phone, password, code and guid in a register request; on
 * success it logs in with the same phone and password, then opens ActivityRegisterTwo. Every
 * request is a TaskHandle whose id (1 code, 2 register, 3 login) is how onResult tells the replies
 * apart.
 */
package org.zalbevik.chihuobang;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.meldavel.ui_library.generalWidget.BouncyEditText;

import galvorix.magi.network.http.HttpProcessException;
import galvorix.magi.tasks.TaskHandle;

import org.zalbevik.chihuobang.base.BaseActionBarActivity;
import org.zalbevik.chihuobang.client.CHBRsp;
import org.zalbevik.chihuobang.widget.CountDownRunner;

public class ActivityRegister extends BaseActionBarActivity implements View.OnClickListener, BouncyEditText.HasTextListener {

    /**
     * Passed to arrangeRegCode and also used as the handle id, so onResult can match the code
     * reply by it.
     */
    private static final int REGISTER_SMS_CODE = 1;

    private BouncyEditText editPhone;
    private BouncyEditText editPswd;
    private BouncyEditText editCode;

    private Button btnCode;
    private Button btnNext;

    /**
     * phone and password are captured when next is tapped because the login that follows a
     * successful registration reuses them.
     */
    private String password;
    private String phone;

    /**
     * Set from the code reply and sent with the register request; stays null if next is tapped
     * before any code reply succeeded.
     */
    private String guid;

    /**
     * Created on the first successful code reply and reused after that; onDestroy stops it if it
     * exists.
     */
    private CountDownRunner runner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getLayoutInflater().inflate(R.layout.layout_toolbar_title_only, toolbar);
        TextView title = (TextView) toolbar.findViewById(R.id.toolbar_title);
        title.setText("注册");

        editPhone = (BouncyEditText) findViewById(R.id.edit_phone);
        editPhone.setHasTextListener(this);
        editPswd = (BouncyEditText) findViewById(R.id.edit_password);
        editPswd.setHasTextListener(this);
        editCode = (BouncyEditText) findViewById(R.id.code);
        editCode.setHasTextListener(this);

        btnCode = (Button) findViewById(R.id.btn_get_code);
        btnCode.setOnClickListener(this);
        btnNext = (Button) findViewById(R.id.btn_next);
        btnNext.setOnClickListener(this);

        TextView txt_register = (TextView) findViewById(R.id.txt_register);
        // Parallel arrays: each colors entry is an "r,g,b" string styling the content piece at the
        // same index, so colors must not be longer than content and each entry needs three
        // integers.
        String[] colors = getResources().getStringArray(R.array.txt_dif_colors);
        String[] content = getResources().getStringArray(R.array.txt_dif_content_file);

        // All pieces are joined into one string so each span can be placed by running character
        // offsets.
        StringBuffer sb = new StringBuffer();
        for(int i=0;i<content.length;i++) {
            sb.append(content[i]);
        }
        SpannableStringBuilder spannable = new SpannableStringBuilder(sb.toString());

        // each "r,g,b" entry colors the content piece at the same index
        int begin = 0;
        for(int i = 0; i < colors.length; i++){

            String color = colors[i];
            String[] parts = color.split(",");
            int red = Integer.parseInt(parts[0]);
            int green = Integer.parseInt(parts[1]);
            int blue = Integer.parseInt(parts[2]);
            int mycolor = Color.rgb(red, green, blue);
            int textLength = content[i].length();

            ForegroundColorSpan foreSpan = new ForegroundColorSpan(mycolor);
            // With content ["ab","cde"], the first span covers 0 to 2 and the second 2 to 5, since
            // begin advances by each piece length.
            spannable.setSpan(foreSpan, begin, begin + textLength, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

            begin += textLength;
        }


        txt_register.setText(spannable);
        txt_register.setOnClickListener(this);

    }

    @Override
    public void onChangeButtonColor(String style) {
        switch (style) {
            case "light":
                if (!editPhone.getText().toString().isEmpty()
                        && !editPswd.getText().toString().isEmpty()
                        && !editCode.getText().toString().isEmpty()) {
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
        switch (v.getId()) {
            case R.id.btn_get_code: {
                String phone = editPhone.getText().toString();
                if (phone.isEmpty()) {
                    toast(getString(R.string.need_phonenumber));
                } else {
                    // Disabled so the code cannot be requested twice while waiting; the failure
                    // branch in onResult restores the label and enables it again.
                    btnCode.setText("...");
                    btnCode.setEnabled(false);
                    TaskHandle handle = getClient().arrangeRegCode(REGISTER_SMS_CODE,phone);
                    handle.setId(REGISTER_SMS_CODE);
                    handle.setReceiver(this);
                    handle.pullTrigger();
                }
                break;
            }
            case R.id.btn_next:
                // Checked in order phone, password, code, and the first empty one shows its toast
                // and stops the submit.
                phone = editPhone.getText().toString();
                if(phone.isEmpty()) {
                    toast(getString(R.string.need_phonenumber));
                    break;
                }

                password = editPswd.getText().toString();
                if(password.isEmpty()) {
                    toast(getString(R.string.need_password));
                    break;
                }

                String code = editCode.getText().toString();
                if(code.isEmpty()) {
                    toast(getString(R.string.need_reg_code));
                    break;
                }

                // The dialog stays open through both the register and the login requests; it
                // closes only in a failure branch or after the login succeeds.
                dialogShow();
                btnNext.setText("...");
                btnNext.setEnabled(false);
                TaskHandle handle = getClient().arrangeRegister(phone,password,"",code,guid);
                // Id 2 routes the register reply to its own case in onResult.
                handle.setId(2);
                handle.setReceiver(this);
                handle.pullTrigger();

                break;
        }
    }

    @Override
    protected void onDestroy() {
        if(runner != null) {
            runner.stop();
        }
        super.onDestroy();
    }

    @Override
    public void onResult(TaskHandle handle, CHBRsp result) {
        switch (handle.id()){
            case REGISTER_SMS_CODE:
                // A result code of 1 counts as success for all three requests.
                if(result.code() == 1) {
                    if(runner == null) {
                        runner = new CountDownRunner(btnCode);
                    }
                    try {
                        // The guid is parsed before the countdown starts; if parsing throws, the
                        // error goes to onException and the countdown is skipped.
                        guid = result.parseGuid();
                    } catch (HttpProcessException e) {
                        onException(handle,e);
                        break;
                    }
                    // Starts the countdown on btnCode with a count of 60 and the get_code label
                    // resource.
                    runner.start(60,R.string.get_code);
                }else {
                    toast(result.str());
                    btnCode.setText(R.string.get_code);
                    btnCode.setEnabled(true);
                }
                break;
            case 2:
                if(result.code() == 1) {
                    toast(getString(R.string.register_success));
                    // Id 3 does not match either case label, so the login reply is handled by the
                    // default branch.
                    TaskHandle handle1 = getClient().arrangeLogin(phone,password,"YOUR_APP_KEY");
                    handle1.setId(3);
                    handle1.setReceiver(this);
                    handle1.pullTrigger();
                }else {
                    // On registration failure the dialog closes and next is restored so the user
                    // can correct the input and submit again.
                    dialogDismiss();
                    toast(result.str());
                    btnNext.setText(R.string.next);
                    btnNext.setEnabled(true);
                }
                break;
            default:
                // Handles the login reply: on success it opens the second registration screen and
                // finishes this one, so back does not return here.
                if(result.code() == 1) {
                    dialogDismiss();
                    Intent intent = new Intent(ActivityRegister.this,ActivityRegisterTwo.class);
                    startActivity(intent);
                    finish();
                    overridePendingTransition(R.anim.push_left_in_no_alph, R.anim.push_left_out_no_alpha);
                }else {
                    dialogDismiss();
                    toast(result.str());
                    btnNext.setText(R.string.next);
                    btnNext.setEnabled(true);
                }
                break;
        }
    }

    @Override
    public void onException(TaskHandle handle, Throwable throwable) {
        // A failed code request restores the code button; a failed register or login closes the
        // dialog and restores next, as their failure branches in onResult do.
        if(handle.id() == REGISTER_SMS_CODE){
            btnCode.setText(R.string.get_code);
            btnCode.setEnabled(true);
        }else {
            dialogDismiss();
            btnNext.setText(R.string.next);
            btnNext.setEnabled(true);
        }
        super.onException(handle, throwable);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean flag = false;
        switch (item.getItemId()) {
            // The toolbar up arrow finishes the activity with the right-slide animation and
            // returns true to mark the item handled.
            case android.R.id.home:
                finish();
                overridePendingTransition(R.anim.push_right_in_no_alpha, R.anim.push_right_out_no_alpha);
                flag = true;
                break;
            default:
                flag = super.onOptionsItemSelected(item);
                break;
        }
        return flag;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = false;
        switch (keyCode) {
            // Back does the same as the up arrow, with the same animation, and consumes the key;
            // every other key goes to the base class.
            case KeyEvent.KEYCODE_BACK:
                finish();
                overridePendingTransition(R.anim.push_right_in_no_alpha, R.anim.push_right_out_no_alpha);
                flag = true;
                break;
            default:
                flag = super.onKeyDown(keyCode, event);
                break;
        }
        return flag;
    }
}
