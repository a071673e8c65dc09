/*
 * Builds the personal-centre screen, which shows the logged-in user's avatar, nickname and
 * signature and opens a different screen for each row tapped. By the user's certification state it
 * shows either the certification row or the cook rows. Tapping the avatar offers camera or
 * gallery. The image comes back through onActivityResult, is cropped square where the API level
 * allows, and handleCrop uploads it as task id 0. onSucess chains the returned path into a
 * head-image edit as task id 1 and redraws the header when that succeeds. Logout blanks the saved
 * login preferences and swaps this screen for the login screen.
 */
package org.zalbevik.chihuobang.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meldavel.ui_library.cropImage.Crop;
import com.meldavel.ui_library.slideActivity.IntentUtils;
import com.facebook.drawee.view.SimpleDraweeView;

import java.io.File;
import java.io.IOException;

import org.zalbevik.chihuobang.R;
import org.zalbevik.chihuobang.base.BaseFragment;
import org.zalbevik.chihuobang.base.BaseSlidingActionBarActivity;
import org.zalbevik.chihuobang.module_data.CHBRsp;
import org.zalbevik.chihuobang.module_data.client.UserInfo;
import org.zalbevik.chihuobang.module_network.CHBNetworkModule;
import org.zalbevik.chihuobang.module_network.task.TaskHandle;
import org.zalbevik.chihuobang.widget.DialogSelectImg;
import org.zalbevik.chihuobang.widget.UtilsImageProcess;

/**
 * 个人中心
 */
public class FragmentMy extends BaseFragment implements View.OnClickListener {
    /**
     * Built on the first avatar tap and reused after that; onDestroyView dismisses it if it was
     * ever made.
     */
    private DialogSelectImg imgDialog;
    private LinearLayout layout_i_am_cook;//我是厨师
    private LinearLayout layout_user_identification;//用户认证
    private LinearLayout layout_upload_dish;//上传菜品
    private SimpleDraweeView img_user_phote;
    private TextView txt_user_name;//用户昵称
    private TextView txt_user_signature;//签名
    /**
     * Taken from the hosting activity in onCreateView and used to schedule the upload and
     * head-image edit tasks; several other methods fetch the module again through ActivityMain
     * instead of reading this field.
     */
    private CHBNetworkModule networkModule;
    /**
     * The SharedPreferences file that holds the account entered at the last login (the password
     * is not kept there); logout blanks both keys in it.
     */
    private static final String SPNameLogin = "spAutoLogin";//保存和自动登录相关的键值对
    /**
     * Key names inside the SPNameLogin preferences file; logout writes an empty string under each.
     */
    private static final String ExtraAccount = "account";
    private static final String ExtraPassowrd = "password";
    private View view_divide_one;//分割线
    private View view_divide_two;//分割线
    private View view_divide_three;//分割线

    @Override
    protected void onCreateView(Bundle savedInstanceState) {
        super.onCreateView(savedInstanceState);
        //常规工作
        networkModule = ((BaseSlidingActionBarActivity) getActivity()).getNetworkModule();
        // The layout must be set before initViews and initContent, because both look up views in
        // it.
        setContentView(R.layout.fragment_my);
        //初始化基础控件
        initViews();
        //初始化基础内容
        initContent();
    }

    /**
     * Finds the views, makes this fragment the click listener of the avatar and every row, and
     * picks which rows show from the login user's certification state. The state is read only here
     * and not in onResume, so a change while the fragment lives shows only after its view is built
     * again.
     */
    private void initViews() {
        img_user_phote = (SimpleDraweeView) findViewById(R.id.img_user_photo);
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



        // Each divider is shown or hidden with the row it sits under, so no stray line is left
        // when a row is gone.
        view_divide_one=findViewById(R.id.divide_one);
        view_divide_two=findViewById(R.id.divide_two);
        view_divide_three=findViewById(R.id.divide_three);

        //绑定用户的厨师认证信息(根据用户的状态来决定我是认证用户还是我是厨师)
        UserInfo user = ((ActivityMain) getActivity()).getNetworkModule().getLoginUser();
        //如果用户的状态为1，隐藏用户认证界面，显示厨师信息
        if (user != null && user.getCertification_state() == 1) {
            //隐藏相关的UI
            layout_user_identification.setVisibility(View.GONE);
            view_divide_one.setVisibility(View.GONE);
            //显示厨师UI
            layout_i_am_cook.setVisibility(View.VISIBLE);
            view_divide_two.setVisibility(View.VISIBLE);
            layout_upload_dish.setVisibility(View.VISIBLE);
            view_divide_three.setVisibility(View.VISIBLE);
        } else {
            //显示相关的UI
            layout_user_identification.setVisibility(View.VISIBLE);
            // This branch covers a null user and every state other than 1; with state 0, for
            // example, the certification row and its divider show and the three cook items hide.
            view_divide_one.setVisibility(View.VISIBLE);
            //隐藏厨师UI
            layout_i_am_cook.setVisibility(View.GONE);
            view_divide_two.setVisibility(View.GONE);
            layout_upload_dish.setVisibility(View.GONE);
            view_divide_three.setVisibility(View.GONE);
        }


        // These rows show in every state and only need the listener.
        LinearLayout layout_basic_information = (LinearLayout) findViewById(R.id.layout_basic_information);
        layout_basic_information.setOnClickListener(this);
        LinearLayout layout_order_center = (LinearLayout) findViewById(R.id.layout_order_center);
        layout_order_center.setOnClickListener(this);
        LinearLayout layout_my_comment = (LinearLayout) findViewById(R.id.layout_my_comment);
        layout_my_comment.setOnClickListener(this);
        LinearLayout layout_my_act = (LinearLayout) findViewById(R.id.layout_my_act);
        layout_my_act.setOnClickListener(this);
        LinearLayout layout_setting = (LinearLayout) findViewById(R.id.layout_setting);
        layout_setting.setOnClickListener(this);
        LinearLayout layout_about_us = (LinearLayout) findViewById(R.id.layout_about_us);
        layout_about_us.setOnClickListener(this);
        LinearLayout layout_login_out = (LinearLayout) findViewById(R.id.layout_login_out);
        layout_login_out.setOnClickListener(this);
    }

    /**
     * 初始化基础内容
     */
    private void initContent() {
        //显示用户信息
        UserInfo user = ((ActivityMain) getActivity()).getNetworkModule().getLoginUser();
        // With no logged-in user the three views keep what they already hold.
        if (user != null) {
            // The avatar is set only when a head image name exists; the name is appended to a
            // fixed image host to form the URI.
            if (user.getHead_img() != null) {
                //显示头像
                img_user_phote.setImageURI(Uri.parse("http://img.snackhelper.example/" + user.getHead_img()));
            }
            //显示昵称
            txt_user_name.setText(user.getNickname());
            //显示签名
            txt_user_signature.setText(user.getSign());

        }
    }

    /**
     * initContent runs before super.onResume, so the header is filled again from the login user
     * each time the fragment resumes.
     */
    @Override
    public void onResume() {
        //界面重启的时候恢复影响界面信息的内容
        initContent();
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        // One listener serves the rows and the two dialog buttons, told apart by view id; an id
        // with no case does nothing.
        switch (v.getId()) {
            case R.id.img_user_photo:
                // The dialog's two buttons send their clicks back into this method under their own
                // ids.
                if (imgDialog == null) {
                    imgDialog = new DialogSelectImg(getActivity(), R.string.take_pic, R.string.pick_from_gallery);
                    imgDialog.getBtnOne().setOnClickListener(FragmentMy.this);
                    imgDialog.getBtnTwo().setOnClickListener(FragmentMy.this);
                }
                imgDialog.show();
                break;
            case R.id.btn_dialog_one_select_img://拍照
                imgDialog.dismiss();
                // The capture path is kept in a field because onActivityResult reads it back when
                // the camera returns with REQUEST_CAPTURE.
                path_name = UtilsImageProcess.getSavePath();
                Crop.pickCAPTURE(this.getActivity(), Uri.fromFile(new File(path_name)));
                break;
            case R.id.btn_dialog_two_select_img://本地图片
                imgDialog.dismiss();
                Crop.pickImage(this.getActivity());
                break;
            case R.id.layout_user_information://用户信息
                IntentUtils.startPreviewActivity(getActivity(), new Intent(getActivity(), ActivityBasicInformation.class));
                getActivity().overridePendingTransition(R.anim.push_left_in_no_alph, R.anim.push_left_out_no_alpha);
                break;
            // State 0 only shows a message; state 1 shows a message and also opens the
            // certification screen; a null user or any other state opens it straight away.
            case R.id.layout_user_identification://用户认证
                //通过网络模块获取保存的用户缓存
                UserInfo userInfo = ((ActivityMain) getActivity()).getNetworkModule().getLoginUser();
                //判断用户信息，并且判断用户认证状态
                if (userInfo != null && userInfo.getCertification_state() == 0) {
                    //提示用户，目前厨师认证还在审核当中
                    toast("\u60a8\u5df2\u63d0\u4ea4\u4e86\u8d44\u6599\uff0c\u8bf7\u8010\u5fc3\u7b49\u5f85\u5ba1\u6838!");
                } else if (userInfo != null && userInfo.getCertification_state() == 1) {
                    //提示用户，厨师认证申请不通过
                    toast("\u60a8\u4e0a\u6b21\u7684\u5ba1\u6838\u4e0d\u901a\u8fc7\uff0c\u8bf7\u91cd\u65b0\u63d0\u4ea4\u8d44\u6599");
                    IntentUtils.startPreviewActivity(getActivity(), new Intent(getActivity(), ActivityCookIdentification.class));
                    getActivity().overridePendingTransition(R.anim.push_left_in_no_alph, R.anim.push_left_out_no_alpha);
                } else {
                    IntentUtils.startPreviewActivity(getActivity(), new Intent(getActivity(), ActivityCookIdentification.class));
                    getActivity().overridePendingTransition(R.anim.push_left_in_no_alph, R.anim.push_left_out_no_alpha);
                }
                break;
            case R.id.layout_i_am_cook://我是厨师
                IntentUtils.startPreviewActivity(getActivity(), new Intent(getActivity(), ActivityIamCook.class));
                getActivity().overridePendingTransition(R.anim.push_left_in_no_alph, R.anim.push_left_out_no_alpha);
                break;
            case R.id.layout_upload_dish://上传菜品
                // Unlike the other rows, this one starts its activity directly instead of through
                // IntentUtils.startPreviewActivity.
                getActivity().startActivity(new Intent(getActivity(), ActivityUploadDish.class));
                getActivity().overridePendingTransition(R.anim.push_left_in_no_alph, R.anim.push_left_out_no_alpha);
                break;
            case R.id.layout_basic_information://基本信息
                IntentUtils.startPreviewActivity(getActivity(), new Intent(getActivity(), ActivityBasicInformation.class));
                getActivity().overridePendingTransition(R.anim.push_left_in_no_alph, R.anim.push_left_out_no_alpha);
                break;
            case R.id.layout_order_center://订单中心
                IntentUtils.startPreviewActivity(getActivity(), new Intent(getActivity(), ActivityOrderCenter.class));
                getActivity().overridePendingTransition(R.anim.push_left_in_no_alph, R.anim.push_left_out_no_alpha);
                break;
            case R.id.layout_my_comment://我的评论
                IntentUtils.startPreviewActivity(getActivity(), new Intent(getActivity(), ActivityMyComment.class));
                getActivity().overridePendingTransition(R.anim.push_left_in_no_alph, R.anim.push_left_out_no_alpha);
                break;
            case R.id.layout_my_act://我的活动
                IntentUtils.startPreviewActivity(getActivity(), new Intent(getActivity(), ActivityMyAct.class));
                getActivity().overridePendingTransition(R.anim.push_left_in_no_alph, R.anim.push_left_out_no_alpha);
                break;
            case R.id.layout_setting://设置
                // The settings row opens the change-password screen.
                IntentUtils.startPreviewActivity(getActivity(), new Intent(getActivity(), ActivityChangeLoginPassword.class));
                getActivity().overridePendingTransition(R.anim.push_left_in_no_alph, R.anim.push_left_out_no_alpha);
                break;
            case R.id.layout_about_us://关于我们
                IntentUtils.startPreviewActivity(getActivity(), new Intent(getActivity(), ActivityAboutUs.class));
                getActivity().overridePendingTransition(R.anim.push_left_in_no_alph, R.anim.push_left_out_no_alpha);
                break;
            case R.id.layout_login_out://注销
                // Writes empty strings over the saved account and password with a synchronous
                // commit, then logs out through the network module and hands over to the login
                // screen, as the main screen does without a user. The preference keys stay in the
                // file with empty values.
                SharedPreferences spAccountandPassword = getActivity().getSharedPreferences(SPNameLogin, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = spAccountandPassword.edit();
                editor.putString(ExtraAccount, "");
                editor.putString(ExtraPassowrd, "");
                editor.commit();
                ((ActivityMain) getActivity()).getNetworkModule().logoutUser();
                startActivity(new Intent(getActivity(), ActivityLogin.class));
                // finish removes the main activity, so pressing back from the login screen does
                // not return to this logged-out screen.
                getActivity().finish();
                break;
        }
    }



    /**
     * Set only by the camera button and read back in the REQUEST_CAPTURE branch.
     */
    private String path_name;// 拍照的时候生成的图片路径名


    /**
     * Every RESULT_OK path shows the loading dialog. Paths that start no upload must dismiss it,
     * which the final else branches and a failed decode in handleCrop do. The request codes are
     * the Crop library's.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent result) {
        super.onActivityResult(requestCode, resultCode, result);
        if (resultCode == Activity.RESULT_OK) {
            //显示加载界面
            ((ActivityMain) getActivity()).dialogShow();
            // 拍照
            if (requestCode == Crop.REQUEST_CAPTURE) {
                // The camera photo is shrunk and saved again before cropping. Neither the bitmap
                // nor the URI is checked for null.
                Bitmap bitmap = UtilsImageProcess.getSmallBitmap(path_name);
                Uri uri = UtilsImageProcess.saveBitmap(bitmap);
                // Below ICE_CREAM_SANDWICH the crop step is skipped and the image goes straight to
                // upload through handleCrop's uri argument.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    this.beginCrop(uri);
                } else {
                    this.handleCrop(null, uri);
                }

            } else if (requestCode == Crop.REQUEST_PICK && result != null) {// 选择本地图片
                // A REQUEST_PICK or REQUEST_CROP result with a null Intent skips its branch and
                // ends in the last else, which closes the dialog.
                Uri uri = UtilsImageProcess.convertUri(result.getData(), this.getActivity());
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    this.beginCrop(uri);
                } else {
                    this.handleCrop(null, uri);
                }
            } else if (requestCode == Crop.REQUEST_CROP && result != null) {// 裁剪完成
                // The crop step reports its output file in the Intent, so uri is passed as null.
                handleCrop(result, null);
            } else {
                //隐藏加载界面
                ((ActivityMain) getActivity()).dialogDismiss();
            }
        } else {
            //隐藏加载界面
            ((ActivityMain) getActivity()).dialogDismiss();

        }
    }


    /**
     * Starts a square crop of source into one fixed file under external storage, so each crop
     * overwrites the last; the result comes back in the REQUEST_CROP branch.
     */
    private void beginCrop(Uri source) {
        String outPath = Environment.getExternalStorageDirectory()
                + "/com.chihuobang.chihuobangseller";
        // The crop screen writes into this folder but does not make it.
        new File(outPath).mkdirs();

        Uri outputUri = Uri.fromFile(new File(outPath + "/chihuobang_crop.png"));

        Crop.of(source, outputUri).asSquare().start(this.getActivity());
    }

    /**
     * Takes the image from uri when cropping was skipped, or else from the crop result Intent. It
     * decodes the image through the content resolver, gets a file path for it from
     * UtilsImageProcess.getPath and schedules the upload. An IOException from decoding closes the
     * dialog here; otherwise the dialog stays up until onSucess or onError.
     */
    private void handleCrop(Intent result, Uri uri) {
        Uri outputUri = null;
        if (uri == null) {
            outputUri = Crop.getOutput(result);
        } else {
            outputUri = uri;
        }


        try {
            // 上传图片
            Bitmap bitmap = MediaStore.Images.Media.getBitmap(
                    this.getActivity().getContentResolver(), outputUri);
            String newPath = UtilsImageProcess.getPath(bitmap);
            uploadTask = networkModule.arrangeUploadImg(
                    "arrangeUploadImg", newPath);
            // Id 0 is what onSucess checks to tell the upload reply from the head-image edit.
            uploadTask.setId(0);
            uploadTask.setReceiver(this);
            uploadTask.pullTrigger();
        } catch (IOException e) {
            e.printStackTrace();
            //隐藏加载界面
            ((ActivityMain) getActivity()).dialogDismiss();
        }
    }

    /**
     * Held so onDestroyView can cancel it; set back to null when its reply arrives.
     */
    private TaskHandle uploadTask;
    /**
     * Server path returned by a successful upload and passed to the head-image edit.
     */
    private String img_path;// 头像的访问路径

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (imgDialog != null) {
            imgDialog.dismiss();
        }
        if (uploadTask != null) {
            uploadTask.cancel();
        }
        if (editTask != null) {
            editTask.cancel();
        }
    }

    /**
     * Second request in the avatar chain, id 1; held only so onDestroyView can cancel it.
     */
    private TaskHandle editTask;

    /**
     * The dialog is dismissed before the id checks, so it is no longer shown while the id 1 edit
     * request runs. Result code 1 means success, and any other code only shows result.str().
     */
    @Override
    public void onSucess(TaskHandle handle, CHBRsp result) {
        super.onSucess(handle, result);
        //关闭加载界面
        ((ActivityMain) getActivity()).dialogDismiss();
        if (handle.id() == 0) {
            uploadTask = null;
            if (result.code() == 1) {// 操作成功
                //获取头像路径
                img_path = result.parsePath();
                editTask = networkModule.arrangeEditHeadImg("arrangeEditHeadImg",
                        img_path);
                editTask.setId(1);
                editTask.setReceiver(this);
                editTask.pullTrigger();
            } else {
                toast(result.str());
            }
        }

        // A separate if, not else-if, but a handle carries one id, so at most one of the two
        // blocks runs.
        if (handle.id() == 1) {
            editTask = null;
            if (result.code() == 1) {// 操作成功
                this.initContent();
                toast(result.str());
            } else {
                toast(result.str());
            }
        }
    }

    /**
     * Only closes the dialog; the failed task stays in its field, and onDestroyView may still
     * cancel it.
     */
    @Override
    public void onError(TaskHandle handle, Throwable error) {
        super.onError(handle, error);
        //关闭加载界面
        ((ActivityMain) getActivity()).dialogDismiss();
    }
}
