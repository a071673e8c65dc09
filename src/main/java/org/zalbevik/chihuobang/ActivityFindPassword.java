/*
 * Resets a password by phone in three requests. The get-code button first checks that the user
 * exists (handle id 0). On success it asks for a verification code (id 1) and disables the button,
 * and that reply stores a guid. Confirm then sends the phone number, guid, code and new password
 * (id 2), and success closes the screen. The guid field is the state shared between the code reply
 * and confirm. The confirm button's colours follow the three input fields through the
 * HasTextListener callback.
 */
package org.zalbevik.chihuobang;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.meldavel.ui_library.generalWidget.BouncyEditText;

import galvorix.magi.network.http.HttpProcessException;
import galvorix.magi.tasks.TaskHandle;

import org.zalbevik.chihuobang.base.BaseActionBarActivity;
import org.zalbevik.chihuobang.client.CHBRsp;

public class ActivityFindPassword extends BaseActionBarActivity implements
		View.OnClickListener, BouncyEditText.HasTextListener {
	private BouncyEditText editPhone;
	private BouncyEditText editCode;
	private BouncyEditText editNewPasword;
	private Button btnComfirm;
	private Button btnGetCode;
	/**
	 * Set only when a code reply is parsed, so it stays null if confirm is pressed before a code
	 * was requested.
	 */
	private String guid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find_password);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		LayoutInflater inflater = getLayoutInflater();
		inflater.inflate(R.layout.layout_toolbar_title_only, toolbar);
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
	public void onChangeButtonColor(String color) {
		// "light" highlights confirm only when all three fields have text; any other value puts
		// the plain style back.
		switch (color) {
		case "light":
			if (!editPhone.getText().toString().isEmpty()
					&& !editCode.getText().toString().isEmpty()
					&& !editNewPasword.getText().toString().isEmpty()) {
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
		TaskHandle handle;
		switch (v.getId()) {
		case R.id.btn_confirm:
			String phone = editPhone.getText().toString().trim();
			if (phone.isEmpty()) {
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
			// Each field is trimmed and checked in order, and the first empty one shows its own
			// message and stops the request.
			handle = getClient().arrangeFindPassword("user", phone, guid, code,
					password);
			handle.setId(2);
			handle.setReceiver(this);
			handle.pullTrigger();
			break;
		case R.id.btn_get_code:
			String phone3 = editPhone.getText().toString();
			if (phone3.isEmpty()) {
				toast(getString(R.string.need_phonenumber));
				return;
			}
			// Unlike confirm, this phone number is not trimmed before the existence check.
			handle = getClient().arrangeUserExist("user", phone3);
			handle.setId(0);
			handle.setReceiver(this);
			handle.pullTrigger();
			break;
		}
	}

	@Override
	public void onResult(TaskHandle handle, CHBRsp result) {
		super.onResult(handle, result);
		// The handle id set when each request was sent tells which step this reply belongs to.
		switch (handle.id()) {
		case 0:
			if (result.code() == 1) {
				// The phone number is read again when the reply arrives, so the code is sent to
				// whatever the field holds now.
				String phone = editPhone.getText().toString();
				if (phone.isEmpty()) {
					toast(getString(R.string.need_phonenumber));
					return;
				}
				// The button stays disabled until the code reply fails or an exception resets it.
				btnGetCode.setText("...");
				btnGetCode.setEnabled(false);
				handle = getClient().arrangeRegCode(2, phone);
				handle.setId(1);
				handle.setReceiver(this);
				handle.pullTrigger();
			} else {
				toast(result.str());
			}
			break;
		case 1:
			// On success the method returns before the reset below, so the get-code button stays
			// disabled showing "..."; if parsing the guid throws, onException re-enables it.
			if (result.code() == 1) {
				try {
					guid = result.parseGuid();
				} catch (HttpProcessException e) {
					onException(handle, e);
				}
				return;
			} else {
				toast(result.str());
			}
			btnGetCode.setText(R.string.get_code);
			btnGetCode.setEnabled(true);
			break;
		default:
			// Handles the confirm reply (id 2): the server message is shown either way, and the
			// screen closes only on success.
			if (result.code() == 1) {
				toast(result.str());
				finish();
				overridePendingTransition(R.anim.push_right_in_no_alpha,
						R.anim.push_right_out_no_alpha);
			} else {
				toast(result.str());
			}
			break;
		}
	}

	@Override
	public void onException(TaskHandle handle, Throwable throwable) {
		super.onException(handle, throwable);
		// Any failed request, including confirm, puts the get-code button back to its enabled
		// state.
		btnGetCode.setText(R.string.get_code);
		btnGetCode.setEnabled(true);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean processed = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			overridePendingTransition(R.anim.push_right_in_no_alpha,
					R.anim.push_right_out_no_alpha);
			break;
		default:
			processed = super.onOptionsItemSelected(item);
		}
		return processed;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean processed = true;
		// Back is consumed here with the right-slide transition, and returning true keeps the
		// default handling from running as well.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.push_right_in_no_alpha,
					R.anim.push_right_out_no_alpha);
		} else {
			processed = super.onKeyDown(keyCode, event);
		}
		return processed;
	}
}
