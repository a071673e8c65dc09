/*
 * Resets a password in three chained requests, told apart in onSucess by the task id. Tapping
 * get-code first checks that the phone number has an account (id 0). A success there asks for a
 * verification code (id 1), whose reply supplies the guid. Tapping confirm then sends phone, guid,
 * code and new password (id 2) and closes the screen on success. Each task is kept in its own
 * field until answered so onDestroy can cancel it, and the get-code button stays disabled while a
 * code is pending.
 */
package org.zalbevik.chihuobang.view;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.meldavel.ui_library.generalWidget.BouncyEditText;

import org.zalbevik.chihuobang.R;
import org.zalbevik.chihuobang.base.BaseActionBarActivity;
import org.zalbevik.chihuobang.module_data.CHBRsp;
import org.zalbevik.chihuobang.module_network.HttpProcessException;
import org.zalbevik.chihuobang.module_network.task.TaskHandle;

public class ActivityFindPassword extends BaseActionBarActivity implements View.OnClickListener, BouncyEditText.HasTextListener {

	private BouncyEditText editPhone;
	private BouncyEditText editCode;
	private BouncyEditText editNewPasword;
	private Button btnComfirm;
	private Button btnGetCode;
	private TaskHandle checkTask;
	private TaskHandle codeTask;
	/**
	 * Filled from the code reply; it is null until one parses, and is then sent with the reset
	 * request.
	 */
	private String guid;
	private TaskHandle findTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find_password);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getLayoutInflater().inflate(R.layout.layout_toolbar_title_and_back, toolbar);
		TextView title = (TextView) toolbar.findViewById(R.id.toolbar_title);
		title.setText("找回密码");

		editPhone = (BouncyEditText) findViewById(R.id.et_phone);
		editPhone.setHasTextListener(this);
		editCode = (BouncyEditText) findViewById(R.id.et_code);
		editCode.setHasTextListener(this);
		editNewPasword = (BouncyEditText) findViewById(R.id.et_new_password);
		editNewPasword.setHasTextListener(this);
		btnComfirm = (Button) findViewById(R.id.btn_confirm);
		btnComfirm.setOnClickListener(this);

		btnGetCode = (Button) findViewById(R.id.btn_get_code);
		btnGetCode.setOnClickListener(this);

	}

	@Override
	public void onChangeButtonColor(String state) {
		switch (state) {
			case "light":
				if (!editPhone.getText().toString().isEmpty() &&
						!editCode.getText().toString().isEmpty() &&
						!editNewPasword.getText().toString().isEmpty()) {
					btnComfirm.setBackgroundResource(R.drawable.red_button_bg_with_content);
					btnComfirm.setTextColor(Color.rgb(255, 255, 255));
				}
				break;
			default:
				btnComfirm.setBackgroundResource(R.drawable.edit_frame_bg);
				btnComfirm.setTextColor(Color.rgb(51, 51, 51));
				break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_get_code:
				// Unlike the confirm branch, this number is not trimmed before the check.
				String phone = editPhone.getText().toString();
				if (phone.isEmpty()) {
					toast(getString(R.string.need_phonenumber));
					return;
				}
				checkTask = getNetworkModule().arrangeUserExist("arrangeUserExist", "user", phone);
				checkTask.setId(0);
				checkTask.setReceiver(this);
				checkTask.pullTrigger();

				break;
			case R.id.btn_confirm:
				String phone2 = editPhone.getText().toString().trim();
				if (phone2.isEmpty()) {
					toast(getString(R.string.need_phonenumber));
					return;
				}
				String code = editCode.getText().toString().trim();
				if (code.isEmpty()) {
					toast(getString(R.string.need_reg_code));
					return;
				}
				String password = editNewPasword.getText().toString().trim();
				if (password.isEmpty()) {
					toast(getString(R.string.need_new_pswd));
					return;
				}

				// guid is set only by a parsed code reply, so the get-code step must succeed
				// before this request carries one.
				findTask = getNetworkModule().arrangeFindPassword("arrangeFindPassword", "user", phone2, guid, code, password);
				findTask.setId(2);
				findTask.setReceiver(this);
				findTask.pullTrigger();
				break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (checkTask != null)
			checkTask.cancel();
		if (codeTask != null)
			codeTask.cancel();
		if (findTask != null)
			findTask.cancel();
	}

	@Override
	public void onSucess(TaskHandle handle, CHBRsp result) {
		super.onSucess(handle, result);
		if (handle.id() == 0) {
			checkTask = null;
			if (result.code() == 1) {
				String phone = editPhone.getText().toString();
				// The field is read again here because it may have changed while the existence
				// check ran.
				if (phone.isEmpty()) {
					toast(getString(R.string.need_phonenumber));
					return;
				}
				// Disabled so no second code can be requested until this one answers; the label is
				// restored on a failed reply or in onError.
				btnGetCode.setText("...");
				btnGetCode.setEnabled(false);
				codeTask = getNetworkModule().arrangeRegCode("arrangeRegCode", 2, phone);
				codeTask.setId(1);
				codeTask.setReceiver(this);
				codeTask.pullTrigger();
			} else {
				toast(result.str());
			}
		}
		if (handle.id() == 1) {
			codeTask = null;
			if (result.code() == 1) {
				try {
					// A parse failure is only logged, so guid keeps its earlier value.
					guid = result.parseGuid();
				} catch (HttpProcessException e) {
					e.printStackTrace();
				}
			} else {
				toast(result.str());
				btnGetCode.setText(R.string.get_code);
				btnGetCode.setEnabled(true);
			}
		}
		if (handle.id() == 2) {
			findTask = null;
			if (result.code() == 1) {
				// Success and failure both show the server's message; only success closes the
				// screen.
				toast(result.str());
				finish();
				overridePendingTransition(R.anim.push_right_in_no_alpha, R.anim.push_right_out_no_alpha);
			} else {
				toast(result.str());
			}
		}
	}

	@Override
	public void onError(TaskHandle handle, Throwable error) {
		super.onError(handle, error);
		// Any failed task, of whichever id, re-enables the get-code button.
		btnGetCode.setText(R.string.get_code);
		btnGetCode.setEnabled(true);
	}
}
