/*
 * Lets the user change the login password: onClick checks the three fields, then disables the
 * button and sends the old and new passwords through the client. onResult either finishes with
 * RESULT_OK or re-enables the button, and onException re-enables it too.
 */
package org.zalbevik.chihuobang;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import galvorix.magi.tasks.TaskHandle;

import org.zalbevik.chihuobang.base.BaseSlidingActionBarActivity;
import org.zalbevik.chihuobang.client.CHBRsp;

/**
 * Change login password 
 */
public class ActivityChangeLoginPassword extends BaseSlidingActionBarActivity implements View.OnClickListener {
	
	private EditText editOldPswd, editNewPswd, editConfirmPswd;
	private Button btnConfirm;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_login_password);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
    	setSupportActionBar(toolbar);
    	getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getLayoutInflater().inflate(R.layout.layout_toolbar_title_only, toolbar);
        ((TextView) toolbar.findViewById(R.id.toolbar_title)).setText("密码修改");
        
        editOldPswd = (EditText) findViewById(R.id.edit_key_old_password);
        editNewPswd = (EditText) findViewById(R.id.edit_key_new_password);
        editConfirmPswd = (EditText) findViewById(R.id.edit_confirm_new_password);
        btnConfirm = (Button) findViewById(R.id.btn_confirm);
        // The only view with this listener, so onClick never checks the view id.
        btnConfirm.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		// Checks run in order and stop at the first failure: old, new and confirm must be
		// non-empty, then confirm must equal new exactly. Nothing is trimmed, so spaces count.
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
		if (!confirmPswd.equals(newPswd)) {
			toast(getString(R.string.different_new_pswd));
			return;
		}
		
		hideSoftInput();
		dialogShow();
		// The button stays disabled with an ellipsis label until a reply arrives, so repeated taps
		// cannot send a second request.
		btnConfirm.setText(getString(R.string.confirm)+ "...");
		btnConfirm.setEnabled(false);

		// No handle id is set because this screen sends only one kind of request.
		TaskHandle handle = getClient().arrangEeditPassword(oldPswd, newPswd);
		handle.setReceiver(this);
		handle.pullTrigger();
	}
	
	 @Override
	public void onResult(TaskHandle handle, CHBRsp result) {
		super.onResult(handle, result);
		// Code 1 is success: the caller gets RESULT_OK and the screen closes. Any other code shows
		// the server text and restores the button.
		if (result.code()==1) {
			dialogDismiss();
			toast(getString(R.string.change_success));
			setResult(RESULT_OK);
			finish();
			overridePendingTransition(R.anim.push_right_in_no_alpha, R.anim.push_right_out_no_alpha);
		} else {
			dialogDismiss();
			toast(result.str());
			btnConfirm.setText(R.string.confirm);
			btnConfirm.setEnabled(true);
		}
	}
	
	@Override
	public void onException(TaskHandle handle, Throwable throwable) {
		// Restores the button before the base handler runs, so a failed request can be retried.
		dialogDismiss();
		btnConfirm.setText(R.string.confirm);
		btnConfirm.setEnabled(true);
		super.onException(handle, throwable);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = true;
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				overridePendingTransition(R.anim.push_right_in_no_alpha, R.anim.push_right_out_no_alpha);
				break;
			default:
				ret = super.onOptionsItemSelected(item);
				break;
		}
		return ret;
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.push_right_in_no_alpha, R.anim.push_right_out_no_alpha);
	}
}
