/*
 * A form for creating a group from a name, an introduction, a city chosen in
 * `ActivityChatSelectCity` and an image chosen in `ActivityChatSelectImg`. Picker results arrive
 * by result code and are written into the two text views. `save` checks the fields in order and
 * shows the first problem through the `AlertDialog` activity. Otherwise `createGroup` shows a
 * progress dialog and sends the create request through the client. Success returns `RESULT_OK` and
 * closes; failure or an exception dismisses the dialog and shows a toast.
 */
package org.zalbevik.chihuobang.chat;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import galvorix.magi.tasks.TaskHandle;

import org.zalbevik.chihuobang.R;
import org.zalbevik.chihuobang.base.BaseActivity;
import org.zalbevik.chihuobang.client.CHBRsp;

public class NewGroupActivity extends BaseActivity implements View.OnClickListener {
	private EditText groupNameEditText;
	private EditText introductionEditText;
	private TextView txt_select_city;
	private TextView txt_select_group_img;
	private LinearLayout layout_group_img;
	private LinearLayout layout_city;
	private ProgressDialog progressDialog;
	private TaskHandle taskHandle;
	/**
	 * Resolved when creation starts. `createFailedText` is read by `onResult` and `onException`.
	 */
	private String creatingText, createFailedText;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_group);
		groupNameEditText = (EditText) findViewById(R.id.edit_group_name);
		introductionEditText = (EditText) findViewById(R.id.edit_group_introduction);
		layout_city = (LinearLayout) findViewById(R.id.layout_city);
		layout_city.setOnClickListener(this);
		layout_group_img = (LinearLayout) findViewById(R.id.layout_group_img);
		layout_group_img.setOnClickListener(this);
		txt_select_city = (TextView) findViewById(R.id.txt_select_city);
		txt_select_group_img = (TextView) findViewById(R.id.txt_select_group_img);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_city:
			startActivityForResult(new Intent(this, ActivityChatSelectCity.class), 1);
			break;
		// Only the city and image layouts have this listener, so any other id here is the image
		// row.
		default:
			startActivityForResult(new Intent(this, ActivityChatSelectImg.class), 2);
			break;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Dispatches on result code, not request code. A canceled picker returns code 0 and hits
		// the default branch, so a null `data` is never read.
		switch (resultCode) {
		case 1:
			txt_select_city.setText(data.getStringExtra("city"));
			break;
		case 2:
			txt_select_group_img.setText(data.getStringExtra("img"));
			break;
		default:
			break;
		}
		
	}

	public void save(View v) {
		String nameEmptyText = getResources().getString(
				R.string.Group_name_cannot_be_empty);
		String introductionEmptyText = getResources().getString(
				R.string.Group_introdution_cannot_be_empty);
		String selectCityText = getResources().getString(
				R.string.select_city);
		String selectGroupImgText = getResources().getString(
				R.string.select_group_img);

		String groupname = groupNameEditText.getText().toString();
		String groupIntroduction = introductionEditText.getText().toString();
		// A field whose text still equals its prompt string counts as not yet chosen.
		String groupcity = txt_select_city.getText().toString();
		String groupimg = txt_select_group_img.getText().toString();
		// One intent serves every check, carrying only the first failing message under "msg".
		Intent intent = new Intent(this,AlertDialog.class);
		if (TextUtils.isEmpty(groupname)) {
			intent.putExtra("msg", nameEmptyText);
			startActivity(intent);
		} else if(TextUtils.isEmpty(groupIntroduction)){
			intent.putExtra("msg", introductionEmptyText);
			startActivity(intent);
		}else if(groupcity.equals(selectCityText)){
			intent.putExtra("msg", selectCityText);
			startActivity(intent);
		}else if(groupimg.equals(selectGroupImgText)){
			intent.putExtra("msg", selectGroupImgText);
			startActivity(intent);
		} else {
			createGroup(groupname, groupIntroduction, groupcity, groupimg);
		}
	}

	private void createGroup(String groupname, String groupIntroduction,
			String groupcity, String groupimg) {
		creatingText = getResources().getString(R.string.Is_to_create_a_group_chat);
		createFailedText = getResources().getString(R.string.Failed_to_create_groups);
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(creatingText);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();
		// The owner id is "s_" plus the uid held by `ActivityChatWait.instance`, so that screen's
		// instance must exist at this point.
		taskHandle = getClient().arrangeCreateGroup("s_"+ActivityChatWait.instance.getUid(), 
				groupcity, groupname, groupIntroduction, false, groupimg, 0);
		taskHandle.setReceiver(this);
		taskHandle.pullTrigger();
	}

	@Override
	public void onResult(TaskHandle handle, CHBRsp result) {
		// Cleared once the request has answered.
		taskHandle = null;
		if (result.code() == 0) {
			progressDialog.dismiss();
			// The caller receives `RESULT_OK` only after the server confirms creation.
			setResult(RESULT_OK);
			finish();
		} else {
			progressDialog.dismiss();
			toast(createFailedText);
		}
		super.onResult(handle, result);
	}

	@Override
	public void onException(TaskHandle handle, Throwable throwable) {
		// The same failure toast is shown as for a non-zero response code.
		progressDialog.dismiss();
		toast(createFailedText);
		super.onException(handle, throwable);
	}

	/**
	 * 返回
	 * 
	 * @param view
	 */
	@Override
	public void back(View view) {
		finish();
	}

}
