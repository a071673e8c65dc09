/*
 * Lets the user change the login password: onClick checks the three inputs, then starts a network
 * task whose result comes back through onSucess or onError. The confirm button is disabled while
 * the request runs and is re-enabled on any failure, so only a success closes the screen.
 */
package org.zalbevik.chihuobang.view;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.zalbevik.chihuobang.R;
import org.zalbevik.chihuobang.base.BaseSlidingActionBarActivity;
import org.zalbevik.chihuobang.module_data.CHBRsp;
import org.zalbevik.chihuobang.module_network.task.TaskHandle;

public class ActivityChangeLoginPassword extends BaseSlidingActionBarActivity implements View.OnClickListener {
    private EditText editOldPswd;
    private EditText editNewPswd;
    private EditText editConfirmPswd;

    private Button btnConfirm;

    /**
     * The running password request, kept so onDestroy can cancel it; onSucess sets it back to
     * null.
     */
    private TaskHandle task;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_login_password);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getLayoutInflater().inflate(R.layout.layout_toolbar_title_and_back, toolbar);
        TextView toolbar_title = (TextView) toolbar.findViewById(R.id.toolbar_title);
        toolbar_title.setText("密码修改");

        editOldPswd = (EditText) findViewById(R.id.edit_key_old_password);
        editNewPswd = (EditText) findViewById(R.id.edit_key_new_password);
        editConfirmPswd = (EditText) findViewById(R.id.edit_confirm_new_password);
        btnConfirm = (Button) findViewById(R.id.btn_confirm);

        btnConfirm.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Checks run in order and stop at the first problem: old, new and confirmation must each
        // be non-empty, and then the confirmation must equal the new password. Text is compared as
        // typed, without trimming.
        String oldPswd = editOldPswd.getText().toString();
        if (oldPswd.isEmpty()) {
            toast(getString(R.string.need_old_pswd));
            return;
        }
        String newPswd = editNewPswd.getText().toString();
        if (newPswd.isEmpty()) {
            toast(getString(R.string.need_new_pswd));
            return;
        }
        String confirmPswd = editConfirmPswd.getText().toString();
        if (confirmPswd.isEmpty()) {
            toast(getString(R.string.need_confirm_new_pswd));
            return;
        }
        // 两次输入的密码不同
        if (!confirmPswd.equals(newPswd)) {
            toast(getString(R.string.different_new_pswd));
            return;
        }
        hideSoftInput();
        dialogShow();

        // Disabling the button and adding a trailing "..." keeps a second tap from starting
        // another request while this one runs.
        btnConfirm.setText(getString(R.string.confirm) + "...");
        btnConfirm.setEnabled(false);

        task = getNetworkModule().arrangEeditPassword("arrangEeditPassword", oldPswd, newPswd);
        task.setReceiver(this);
        task.pullTrigger();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (task != null) {
            task.cancel();
        }
    }

    @Override
    public void onSucess(TaskHandle handle, CHBRsp result) {
        super.onSucess(handle, result);
        task = null;
        // A code of 1 means the server accepted the change. The caller then gets RESULT_OK and the
        // screen closes with a right-slide transition.
        if (result.code() == 1) {
            dialogDismiss();
            toast(getString(R.string.change_success));
            setResult(Activity.RESULT_OK);
            finish();
            overridePendingTransition(R.anim.push_right_in_no_alpha, R.anim.push_right_out_no_alpha);
        } else {
            // Otherwise the server's message is shown and the button is restored so the user can
            // retry.
            dialogDismiss();
            toast(result.str());

            btnConfirm.setText(R.string.confirm);
            btnConfirm.setEnabled(true);
        }
    }

    @Override
    public void onError(TaskHandle handle, Throwable error) {
        super.onError(handle, error);
        // A failed request restores the button the same way a rejected one does.
        dialogDismiss();
        btnConfirm.setText(R.string.confirm);
        btnConfirm.setEnabled(true);
    }
}
