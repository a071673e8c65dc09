/*
 * Shows one editable text field, prefilled from the launching Intent's key_title and
 * key_modification extras, whose character limit, input type and server call are picked by the
 * key_requestCode extra (1, 2 or 3). Tapping the complete label shows a dialog and fires the
 * matching network task with this activity as receiver. onSucess then returns the text or toasts
 * the server message, and onError only dismisses the dialog. The shared task field holds the
 * pending request so onDestroy can cancel it.
 */
package org.zalbevik.chihuobang.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.zalbevik.chihuobang.R;
import org.zalbevik.chihuobang.base.BaseActionBarActivity;
import org.zalbevik.chihuobang.module_data.CHBRsp;
import org.zalbevik.chihuobang.module_network.task.TaskHandle;

/**
 * Edits one text field chosen by requestCode and sends it to the server; on success the edited
 * text is returned to the caller under KEY_RETURN_MODIFICATION with RESULT_OK.
 */
public class ActivityEdit extends BaseActionBarActivity implements View.OnClickListener {

	public static final String KEY_RETURN_MODIFICATION = "key_data";
	private EditText editText;
	private ImageView img_Delete;
	/**
	 * Character limit enforced by mTextWatcher; it stays 0 when requestCode is not 1, 2 or 3, but
	 * then no watcher is attached.
	 */
	private int maxline;// 最大输入字数
	/**
	 * Pending save request; it is set when complete is tapped and cleared in onSucess, so
	 * onDestroy cancels only an unanswered one.
	 */
	private TaskHandle task;
	private int requestCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit);

		String title = getIntent().getStringExtra("key_title");
		String content = getIntent().getStringExtra("key_modification");
		requestCode = getIntent().getIntExtra("key_requestCode", 0);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getLayoutInflater().inflate(R.layout.layout_toolbar_activity_edit, toolbar);
		TextView txt_title = (TextView) toolbar.findViewById(R.id.toolbar_title);
		txt_title.setText(title);
		TextView txt_complete = (TextView) toolbar.findViewById(R.id.txt_complete);
		txt_complete.setOnClickListener(this);

		img_Delete = (ImageView) findViewById(R.id.img_delete);
		img_Delete.setOnClickListener(this);
		editText = (EditText) findViewById(R.id.et_edit);
		editText.setHint(title);
		editText.setText(content);
		initDifferentEdit();

	}

	/**
	 * Runs after onCreate has set the initial text, so the watcher acts only on later edits. Any
	 * other requestCode gets no limit and no watcher.
	 */
	private void initDifferentEdit() {

		switch (requestCode) {
			case 1:
				editText.addTextChangedListener(mTextWatcher);
				maxline = 10;
				break;
			case 2:
				editText.addTextChangedListener(mTextWatcher);
				// Replaces the input type from the layout; case 1 keeps the layout's own.
				editText.setInputType(InputType.TYPE_CLASS_TEXT);
				maxline = 20;
				break;
			case 3:
				editText.addTextChangedListener(mTextWatcher);
				editText.setInputType(InputType.TYPE_CLASS_TEXT);
				maxline = 16;
				break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.img_delete:
				editText.setText("");
				break;
			// With a requestCode other than 1, 2 or 3 no case matches, so tapping complete sends
			// nothing.
			case R.id.txt_complete:
				String edit;
				switch (requestCode) {
					case 1:
						edit = editText.getText().toString();
						dialogShow();
						task = getNetworkModule().arrangeSetNickname("arrangeSetNickname", edit);
						task.setReceiver(this);
						task.pullTrigger();
						break;
					case 2:
						edit = editText.getText().toString();
						dialogShow();
						// Of the 24 values after the tag, only the sixth carries the text; the
						// rest are null.
						task = getNetworkModule().arrangeSetUserInfo("arrangeSetUserInfo_signature", null, null, null, null, null,
								edit, null, null, null, null, null, null, null, null, null, null, null, null, null,
								null, null, null, null, null);
						task.setReceiver(this);
						task.pullTrigger();
						break;
					case 3:
						edit = editText.getText().toString();
						dialogShow();
						// Here the text goes in the last of the 24 values after the tag.
						task = getNetworkModule().arrangeSetUserInfo("arrangeSetUserInfo_love_food", null, null, null, null, null,
								null, null, null, null, null, null, null, null, null, null, null, null, null, null,
								null, null, null, null, edit);
						task.setReceiver(this);
						task.pullTrigger();
						break;
				}
				break;
		}
	}

	TextWatcher mTextWatcher = new TextWatcher() {
		// The whole text after the latest change, read by afterTextChanged to measure its length.
		private CharSequence temp;
		private int editStart;
		private int editEnd;

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			temp = s;
		}

		@Override
		public void afterTextChanged(Editable s) {
			editStart = editText.getSelectionStart();
			editEnd = editText.getSelectionEnd();
			if (temp.length() > maxline) {
				toast("字数超过限制");
				// Removes the characters over the limit just before the cursor, so with a limit of
				// 10, typing or pasting past it drops what went over and keeps the first 10.
				s.delete(editStart - (temp.length() - maxline), editEnd);
				// editStart is a field that setText overwrites when it re-enters this watcher, so
				// the cursor position is copied to a local first.
				int tempSelection = editStart;
				editText.setText(s);
				editText.setSelection(tempSelection);
			}
			// The delete icon is hidden while the field is empty and shown otherwise.
			if (temp.length() == 0) {
				img_Delete.setVisibility(View.INVISIBLE);
			} else {
				img_Delete.setVisibility(View.VISIBLE);
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (task != null)
			task.cancel();
	}

	@Override
	public void onSucess(TaskHandle handle, CHBRsp result) {
		super.onSucess(handle, result);
		task = null;
		// A code of 1 is success; any other code shows the server's message and leaves the screen
		// open for another try.
		if (result.code() == 1) {
			dialogDismiss();
			// The returned text is read from the field after the request succeeds.
			setResult(RESULT_OK, new Intent().putExtra(KEY_RETURN_MODIFICATION, editText.getText().toString()));
			finish();
			overridePendingTransition(R.anim.push_right_in_no_alpha, R.anim.push_right_out_no_alpha);
		} else {
			dialogDismiss();
			toast(result.str());
		}

	}

	@Override
	public void onError(TaskHandle handle, Throwable error) {
		super.onError(handle, error);
		dialogDismiss();
	}
}
