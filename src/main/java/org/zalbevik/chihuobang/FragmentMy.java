/*
 * Shows the logged-in user's avatar, nickname and signature, shows or hides the cook-related rows
 * by the user's certification state, and sends each row tap to another screen. Tapping the avatar
 * opens a two-button dialog for camera or gallery. The returned bitmap arrives in
 * onActivityResult, is shown at once and is uploaded as task id 0. A successful upload's path then
 * starts task id 1 to set the head image. The host activity's progress dialog stays up from
 * onActivityResult until an upload failure, an exception or the task 1 result dismisses it.
 */
package org.zalbevik.chihuobang;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meldavel.ui_library.slideActivity.IntentUtils;
import com.squareup.picasso.Picasso;

import galvorix.magi.tasks.TaskHandle;

import org.zalbevik.chihuobang.base.BaseFragment;
import org.zalbevik.chihuobang.client.CHBRsp;
import org.zalbevik.chihuobang.client.UserInfo;
import org.zalbevik.chihuobang.widget.DialogSelectImg;
import org.zalbevik.chihuobang.widget.Utils;

public class FragmentMy
		extends BaseFragment
		implements View.OnClickListener {

	/**
	 * Preference file name and keys whose stored login values are overwritten with empty strings
	 * on logout.
	 */
	private static final String ExtraAccount = "account";
	private static final String ExtraPassowrd = "password";
	private static final String SPNameLogin = "spAutoLogin";

	private ImageView img_user_phote;                            //个人头像
	private TextView txt_user_name;                              //个人昵称，即用户名
	private TextView txt_user_signature;                         //个人签名

	private LinearLayout layout_user_identification;
	private LinearLayout layout_i_am_cook;
	private LinearLayout layout_upload_dish;

	private View view_divide_one;
	private View view_divide_two;
	private View view_divide_three;

	/**
	 * Created on the first avatar tap and reused afterwards; both of its buttons report back to
	 * this fragment's onClick.
	 */
	private DialogSelectImg imgDialog;

	/**
	 * Bitmap most recently handed to the upload task; it is recycled when a newer picture replaces
	 * it.
	 */
	private Bitmap photo_upload;
	/**
	 * Server path from a successful upload, passed on to the head-image edit request.
	 */
	private String img_path;
	/**
	 * Read once in onCreateView and never fetched again; null when the client has no login user.
	 */
	private UserInfo user;

	@Override
	protected void onCreateView(Bundle savedInstanceState) {
		super.onCreateView(savedInstanceState);
		setContentView(R.layout.fragment_my);
		// The user must be read before initViews, because the row visibility chosen there depends
		// on its certification state.
		user = ((ActivityMain) getActivity()).getClient().getLoginUser();
		initViews();
		initContent();
	}

	/*
	初始化View
	 */
	private void initViews() {
		img_user_phote = (ImageView) findViewById(R.id.img_user_photo);
		img_user_phote.setOnClickListener(this);
		txt_user_name = (TextView) findViewById(R.id.txt_user_name);
		txt_user_signature = (TextView) findViewById(R.id.txt_user_signature);
		RelativeLayout layout_user_information = (RelativeLayout) findViewById(R.id.layout_user_information);
		layout_user_information.setOnClickListener(this);
		layout_user_identification = (LinearLayout) findViewById(R.id.layout_user_identification);
		layout_user_identification.setOnClickListener(this);
		layout_i_am_cook = (LinearLayout) findViewById(R.id.layout_i_am_cook);
		layout_i_am_cook.setOnClickListener(this);
		layout_upload_dish = (LinearLayout) findViewById(R.id.layout_upload_dish);
		layout_upload_dish.setOnClickListener(this);
		//分割线
		{
			view_divide_one = findViewById(R.id.divide_one);
			view_divide_two = findViewById(R.id.divide_two);
			view_divide_three = findViewById(R.id.divide_three);
		}
		// State 1 shows the cook and upload rows with their dividers and hides the identification
		// row; a null user or any other state shows the reverse.
		if (user != null && user.certification_state == 1) { //已审核通过
			layout_user_identification.setVisibility(View.GONE);
			view_divide_one.setVisibility(View.GONE);
			layout_i_am_cook.setVisibility(View.VISIBLE);
			view_divide_two.setVisibility(View.VISIBLE);
			layout_upload_dish.setVisibility(View.VISIBLE);
			view_divide_three.setVisibility(View.VISIBLE);
		} else {
			layout_user_identification.setVisibility(View.VISIBLE);
			view_divide_one.setVisibility(View.VISIBLE);
			layout_i_am_cook.setVisibility(View.GONE);
			view_divide_two.setVisibility(View.GONE);
			layout_upload_dish.setVisibility(View.GONE);
			view_divide_three.setVisibility(View.GONE);
		}
		//其他功能入口
		{
			LinearLayout layout_basic_information = (LinearLayout) findViewById(R.id.layout_basic_information);
			layout_basic_information.setOnClickListener(this);
			LinearLayout layout_my_act = (LinearLayout) findViewById(R.id.layout_my_act);
			layout_my_act.setOnClickListener(this);
			LinearLayout layout_setting = (LinearLayout) findViewById(R.id.layout_setting);
			layout_setting.setOnClickListener(this);
			LinearLayout layout_about_us = (LinearLayout) findViewById(R.id.layout_about_us);
			layout_about_us.setOnClickListener(this);
			LinearLayout layout_login_out = (LinearLayout) findViewById(R.id.layout_login_out);
			layout_login_out.setOnClickListener(this);

		}
	}

	/*
	显示网络数据
	 */
	private void initContent() {
		// With a null user the header views keep whatever the layout gives them.
		if (user != null) {
			// A null head_img shows the placeholder drawable instead of loading a remote image.
			if (user.head_img != null) {
				Picasso.with(getActivity()).load("http://suzhou.foodapp.example/" + user.head_img).into(img_user_phote);  //显示头像
			} else {
				img_user_phote.setImageResource(R.drawable.img_dish_photo);
			}
			txt_user_name.setText(user.nickname);  //显示昵称
			txt_user_signature.setText(user.sign); //显示签名
		}
	}

	@Override
	public void onResume() {
		// Re-renders from the user object captured in onCreateView, so edits are visible here only
		// if they changed that same object.
		initContent();
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// Request codes 0x01 (camera) and 0x02 (gallery) are the values onActivityResult
			// checks. The dialog is dismissed before the picker opens.
			case R.id.btn_dialog_one_select_img:
				imgDialog.dismiss();
				Intent intentOne = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				getActivity().startActivityForResult(intentOne, 0x01);
				break;
			case R.id.btn_dialog_two_select_img:
				imgDialog.dismiss();
				Intent intentTwo = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				getActivity().startActivityForResult(intentTwo, 0x02);
				break;
			case R.id.layout_user_information: //个人基本信息
				IntentUtils.startPreviewActivity(getActivity(), new Intent(getActivity(), ActivityBasicInformation.class));
				getActivity().overridePendingTransition(R.anim.push_left_in_no_alph, R.anim.push_left_out_no_alpha);
				break;
			case R.id.img_user_photo:
				// The dialog is built lazily so its buttons get this fragment as their listener
				// exactly once.
				if (imgDialog == null) {
					imgDialog = new DialogSelectImg(getActivity(), R.string.take_pic, R.string.pick_from_gallery);
					imgDialog.getBtnOne().setOnClickListener(this);
					imgDialog.getBtnTwo().setOnClickListener(this);
				}
				imgDialog.show();
				break;
			case R.id.layout_user_identification: //跳转到厨师资质认证界面
				// State 0 only shows a toast and opens nothing; every other case, including a null
				// user, opens the identification screen.
				if (user != null && user.certification_state == 0) {
					toast("您已提交了资料，请耐心等待审核!");
				} else if (user != null && user.certification_state == 1) {
					toast("您上次的审核不通过，请重新提交资料");
					IntentUtils.startPreviewActivity(getActivity(), new Intent(getActivity(), ActivityCookIdentification.class));
					getActivity().overridePendingTransition(R.anim.push_left_in_no_alph, R.anim.push_left_out_no_alpha);
				} else {
					IntentUtils.startPreviewActivity(getActivity(), new Intent(getActivity(), ActivityCookIdentification.class));
					getActivity().overridePendingTransition(R.anim.push_left_in_no_alph, R.anim.push_left_out_no_alpha);
				}
				break;
			case R.id.layout_i_am_cook:  //跳转到我是厨师界面
				IntentUtils.startPreviewActivity(getActivity(), new Intent(getActivity(), ActivityIamCook.class));
				getActivity().overridePendingTransition(R.anim.push_left_in_no_alph, R.anim.push_left_out_no_alpha);
				break;
			case R.id.layout_upload_dish:  //跳转到上传作品界面
				// Unlike the other rows, this one starts the activity directly rather than through
				// IntentUtils.
				getActivity().startActivity(new Intent(getActivity(), ActivityUploadDish.class));
				getActivity().overridePendingTransition(R.anim.push_left_in_no_alph, R.anim.push_left_out_no_alpha);
				break;
			case R.id.layout_basic_information: //基本信息
				IntentUtils.startPreviewActivity(getActivity(), new Intent(getActivity(), ActivityBasicInformation.class));
				getActivity().overridePendingTransition(R.anim.push_left_in_no_alph, R.anim.push_left_out_no_alpha);
				break;
			case R.id.layout_my_act: //我的活动
				IntentUtils.startPreviewActivity(getActivity(), new Intent(getActivity(), ActivityMyAct.class));
				getActivity().overridePendingTransition(R.anim.push_left_in_no_alph, R.anim.push_left_out_no_alpha);
				break;
			case R.id.layout_setting://系统设置
				IntentUtils.startPreviewActivity(getActivity(), new Intent(getActivity(), ActivityChangeLoginPassword.class));
				getActivity().overridePendingTransition(R.anim.push_left_in_no_alph, R.anim.push_left_out_no_alpha);
				break;
			case R.id.layout_about_us: //关于我们
				IntentUtils.startPreviewActivity(getActivity(), new Intent(getActivity(), ActivityAboutUs.class));
				getActivity().overridePendingTransition(R.anim.push_left_in_no_alph, R.anim.push_left_out_no_alpha);
				break;
			case R.id.layout_login_out: //退出登录
				// The blanked values are committed synchronously before the client logs out.
				SharedPreferences spAccountandPassword = getActivity().getSharedPreferences(SPNameLogin, Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = spAccountandPassword.edit();//获取编辑器
				editor.putString(ExtraAccount, "");
				editor.putString(ExtraPassowrd, "");
				editor.commit();//提交修改
				((ActivityMain) getActivity()).getClient().logoutUser();
				break;
			default:
				break;
		}
	}


	/*
	当Intent 用resultCode返回数据
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled or failed pick does nothing, and no progress dialog is shown.
		if (resultCode == Activity.RESULT_OK) { //成功
			((ActivityMain) getActivity()).dialogShow();
			Bitmap bitmap = null;
			if (requestCode == 0x01) {  //拍照
				// A capture intent without an output URI returns a small bitmap in the "data"
				// extra.
				bitmap = (Bitmap) data.getExtras().get("data");
			} else if (requestCode == 0x02) {  //从图库获取
				bitmap = Utils.getPickBitmap((ActivityMain) getActivity(), data);
			}
			// The bitmap stays null for an unknown request code or when the gallery bitmap cannot
			// be read; the flow stops after dismissing the dialog.
			if (bitmap == null) {
				((ActivityMain) getActivity()).dialogDismiss();
				return;
			}
			img_user_phote.setImageBitmap(bitmap);
			// The old bitmap is recycled only after the image view has switched to the new one, so
			// the view never draws a recycled bitmap.
			if (photo_upload != null) {
				photo_upload.recycle();
			}
			photo_upload = bitmap;
			TaskHandle handle = ((ActivityMain) getActivity()).getClient().arrangeUploadImg(photo_upload);
			// Id 0 routes this task's result to the upload branch of onResult.
			handle.setId(0);
			handle.setReceiver(this);
			handle.pullTrigger();
		}
	}


	@Override
	public void onDestroyView() {
		// Dismissing here keeps the dialog from outliving the fragment's view.
		if (imgDialog != null) {
			imgDialog.dismiss();
		}
		super.onDestroyView();
	}

	/*
	处理上传头像图片与修改头像的请求结果
	 */
	@Override
	public void onResult(TaskHandle handle, CHBRsp result) {
		super.onResult(handle, result);
		// Ids 0 and 1 form a chain: a successful upload (0) starts the head-image edit (1), and
		// only the end of the chain closes the dialog.
		switch (handle.id()) {
			case 0:
				if (result.code() == 1) { //成功
					img_path = result.parsePath();
					TaskHandle handle_submit = ((ActivityMain) getActivity()).getClient().arrangeEditHeadImg(img_path);
					// Id 1 routes the edit result to the second branch; the dialog stays up until
					// then.
					handle_submit.setId(1);
					handle_submit.setReceiver(this);
					handle_submit.pullTrigger();
				} else {
					((ActivityMain) getActivity()).dialogDismiss();
					toast(result.str());
				}
				break;
			case 1:
				// Both outcomes close the progress dialog and show the server's message.
				if (result.code() == 1) {
					((ActivityMain) getActivity()).dialogDismiss();
					toast(result.str());
				} else {
					((ActivityMain) getActivity()).dialogDismiss();
					toast(result.str());
				}

				break;
		}
	}

	@Override
	public void onException(TaskHandle handle, Throwable throwable) {
		super.onException(handle, throwable);
		((ActivityMain) getActivity()).dialogDismiss();
	}
}
