/*
 * Edits one user profile value, with the field chosen by the "key_requestCode" extra: 1 is the
 * nickname with a 10-character limit, 2 the signature with 20, and 3 the favourite food with 16.
 * The toolbar title, the hint and the starting text come from the other extras. The complete menu
 * action sends the matching client request. On a result code of 1, the typed text is returned
 * under KEY_RETURN_MODIFICATION with RESULT_OK and the screen closes; otherwise the server message
 * is shown. A TextWatcher enforces the limit and shows or hides the clear icon.
 */
package org.zalbevik.chihuobang;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import galvorix.magi.tasks.TaskHandle;

import org.zalbevik.chihuobang.base.BaseActionBarActivity;
import org.zalbevik.chihuobang.client.CHBRsp;

public class ActivityEdit extends BaseActionBarActivity implements
		View.OnClickListener {
	private ImageView img_Delete;
	private EditText editText;
	/**
	 * Defaults to 0 when the extra is absent; then no watcher is attached and the complete action
	 * sends nothing.
	 */
	private int requestCode;
	public final static String KEY_RETURN_MODIFICATION = "key_data";
	/**
	 * Character limit checked by the watcher; it is set only in initDifferentEdit and stays 0 for
	 * unknown request codes.
	 */
	private int maxline;

	/**
	 * onTextChanged stores the current text in temp, and afterTextChanged then compares its length
	 * with maxline, trims the overflow and toggles the clear icon.
	 */
	TextWatcher mTextWatcher = new TextWatcher() {
		private CharSequence temp;
		private int editStart;
		private int editEnd;

		@Override
		public void afterTextChanged(Editable s) {
			editStart = editText.getSelectionStart();
			editEnd = editText.getSelectionEnd();

			// Removes the character just before the cursor. For example, with maxline 10 and an
			// 11th character typed at the end, editStart is 11, so index 10 is deleted and the
			// cursor goes back to 10.
			if (temp.length() > maxline) {
				toast("字数超过限制");
				s.delete(editStart - 1, editEnd);
				int tempSelection = editStart - 1;
				editText.setText(s);
				editText.setSelection(tempSelection);
			}

			// The clear icon is visible only while there is text to clear.
			if (temp.length() == 0) {
				img_Delete.setVisibility(View.INVISIBLE);
			} else {
				img_Delete.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			temp = s;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit);
		String hintContent = getIntent().getStringExtra("key_title");
		String content = getIntent().getStringExtra("key_modification");
		requestCode = getIntent().getIntExtra("key_requestCode", 0);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		LayoutInflater inflater = getLayoutInflater();
		inflater.inflate(R.layout.layout_toolbar_title_only, toolbar);
		TextView txt_title = (TextView) toolbar.findViewById(R.id.toolbar_title);
		txt_title.setText(hintContent);
		img_Delete = (ImageView) findViewById(R.id.img_delete);
		img_Delete.setOnClickListener(this);
		editText = (EditText) findViewById(R.id.et_edit);
		editText.setHint(hintContent);
		editText.setText(content);
		// Must run after editText is assigned, because it attaches the watcher to it.
		initDifferentEdit();
	}

	/**
	 * 按请求码设置最大字数和输入类型
	 */
	private void initDifferentEdit() {
		// Cases 2 and 3 also switch the keyboard to the email-address variation; any other code
		// leaves the field unlimited and unwatched.
		switch (requestCode) {
		case 1:
			editText.addTextChangedListener(mTextWatcher);
			maxline = 10;
			break;
		case 2:
			editText.addTextChangedListener(mTextWatcher);
			editText.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
			maxline = 20;
			break;
		case 3:
			editText.addTextChangedListener(mTextWatcher);
			editText.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
			maxline = 16;
			break;
		}

	}

	@Override
	public void onClick(View v) {
		// Only img_Delete is registered with this listener, so any click clears the field; the
		// watcher then hides the icon.
		editText.setText("");
	}

	/**
	 * 请求成功后返回修改后的内容
	 */
	@Override
	public void onResult(TaskHandle handle, CHBRsp result) {
		super.onResult(handle, result);
		// The returned value is the text still in the field, not anything read from the response.
		// The progress dialog is dismissed on both branches.
		if (result.code() == 1) {
			dialogDismiss();
			setResult(RESULT_OK,
					new Intent().putExtra(KEY_RETURN_MODIFICATION, editText
							.getText().toString()));
			finish();
			overridePendingTransition(R.anim.push_right_in_no_alpha,
					R.anim.push_right_out_no_alpha);
		} else {
			dialogDismiss();
			toast(result.str());
		}
	}

	@Override
	public void onException(TaskHandle handle, Throwable throwable) {
		super.onException(handle, throwable);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.comple_right, menu);
		// Returning true makes the complete item appear in the toolbar.
		return true;
	}

	/**
	 * 不同的requestcode发送不同的请求 设置网络请求
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean processed = true;
		TaskHandle handle = null;
		switch (item.getItemId()) { // 处理菜单点击事件
		case android.R.id.home:
			finish();
			overridePendingTransition(R.anim.push_right_in_no_alpha,
					R.anim.push_right_out_no_alpha);
			break;
		case R.id.action_complete:
			// Each case gives the handle an id equal to the request code. The signature goes in
			// the sixth argument of arrangeSetUserInfo and the favourite food in the last, with
			// all other arguments null.
			switch (requestCode) {
			case 1:
				String nickname = editText.getText().toString();
				dialogShow();
				handle = getClient().arrangeSetNickname(nickname);
				handle.setId(1);
				handle.setReceiver(this);
				handle.pullTrigger();
				break;
			case 3:
				String love_food = editText.getText().toString();
				dialogShow();
				handle = getClient().arrangeSetUserInfo(null, null, null, null,
						null, null, null, null, null, null, null, null, null,
						null, null, null, null, null, null, null, null, null,
						null, love_food);
				handle.setId(3);
				handle.setReceiver(this);
				handle.pullTrigger();
				break;
			case 2:
				String signature = editText.getText().toString();
				dialogShow();
				handle = getClient().arrangeSetUserInfo(null, null, null, null,
						null, signature, null, null, null, null, null, null,
						null, null, null, null, null, null, null, null, null,
						null, null, null);
				handle.setId(2);
				handle.setReceiver(this);
				handle.pullTrigger();
				break;
			}

			break;
		default:
			processed = super.onOptionsItemSelected(item);
		}
		return processed;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.push_right_in_no_alpha,
				R.anim.push_right_out_no_alpha);

	}
}
