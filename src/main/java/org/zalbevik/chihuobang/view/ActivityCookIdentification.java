/*
 * Collects a cook's name, birthday and photos of both sides of an identity card, then submits them
 * for certification. Tapping a card image opens a shared picker dialog and records the side in
 * flag. The photo, from the camera or the gallery, comes back through onActivityResult, is cropped
 * to a square on Ice Cream Sandwich and later (otherwise used as is), shown in that side's
 * ImageView and uploaded. Each upload reply stores a server path for its side, and submit sends
 * the name, birthday and both paths. Replies reach onSucess and onError, told apart by task id,
 * and onDestroy cancels any task still held.
 */
package org.zalbevik.chihuobang.view;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldavel.ui_library.cropImage.Crop;
import com.meldavel.ui_library.dataAndTimePicker.DatePickerDialog;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;

import org.zalbevik.chihuobang.R;
import org.zalbevik.chihuobang.base.BaseSlidingActionBarActivity;
import org.zalbevik.chihuobang.module_data.CHBRsp;
import org.zalbevik.chihuobang.module_network.task.TaskHandle;
import org.zalbevik.chihuobang.widget.DialogSelectImg;
import org.zalbevik.chihuobang.widget.UtilsImageProcess;

public class ActivityCookIdentification extends BaseSlidingActionBarActivity implements View.OnClickListener, DatePickerDialog.OnDateSetListener {

    private EditText et_name;
    private TextView txt_birthday;
    private ImageView img_identity_card_front;
    private ImageView img_identity_card_back;
    private Button btn_submit;
    public static final String DATEPICKER_TAG = "datepicker";
    private DatePickerDialog birthdayDatePickerDialog;
    private DialogSelectImg dialog;
    /**
     * File the camera writes to; set just before capture and read back when the REQUEST_CAPTURE
     * result arrives, since the capture result intent itself is not used.
     */
    private String path_name;
    /**
     * 0 means no side chosen yet, 1 the front card and 2 the back; handleCrop reads it to pick the
     * ImageView and the upload task id.
     */
    private int flag = 0;
    /**
     * Server paths from a successful upload reply; they stay null until then, which blocks submit.
     */
    private String front_path;
    private String back_path;
    /**
     * Kept so onDestroy can cancel them; onSucess clears each reference when its reply arrives.
     */
    private TaskHandle certificationTask;
    private TaskHandle imageTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cook_identification);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getLayoutInflater().inflate(R.layout.layout_toolbar_title_and_back, toolbar);
        TextView textView = (TextView) toolbar.findViewById(R.id.toolbar_title);
        textView.setText("大勺认证");
        initView();
    }

    /**
     * Rebuilds the picker whenever the window gains focus, so its starting date is today; onClick
     * also builds it if this has not run yet.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (hasFocus) {
            initCalendar();
        }
    }

    private void initView() {
        et_name = (EditText) findViewById(R.id.et_name);
        txt_birthday = (TextView) findViewById(R.id.txt_birthday);
        txt_birthday.setOnClickListener(this);
        img_identity_card_front = (ImageView) findViewById(R.id.img_identity_card_front);
        img_identity_card_front.setOnClickListener(this);
        img_identity_card_back = (ImageView) findViewById(R.id.img_identity_card_back);
        img_identity_card_back.setOnClickListener(this);
        btn_submit = (Button) findViewById(R.id.btn_submit);
        btn_submit.setOnClickListener(this);
    }

    private void initCalendar() {
        /**日期选择初始化**/
        Calendar calendar = Calendar.getInstance();
        birthdayDatePickerDialog = DatePickerDialog.newInstance(this, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH), true);
    }


    @Override
    public void onDateSet(DatePickerDialog datePickerDialog, int year, int month, int day) {
        // The picker month is zero-based like Calendar.MONTH, so year 1990, month 0, day 5 becomes
        // "1990-01-05".
        month = month + 1;
        txt_birthday.setText(year + "-" + String.format("%02d", month) + "-" + String.format("%02d", day));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txt_birthday:
                if (birthdayDatePickerDialog == null) {
                    initCalendar();
                }
                birthdayDatePickerDialog.setVibrate(true);
                birthdayDatePickerDialog.setYearRange(1911, 2030);
                birthdayDatePickerDialog.setCloseOnSingleTapDay(false);
                birthdayDatePickerDialog.show(getSupportFragmentManager(), DATEPICKER_TAG);
                break;
            case R.id.img_identity_card_front:
                if (dialog == null) {
                    // One dialog serves both card images; it is made on first use and its two
                    // buttons route back to this same onClick.
                    dialog = new DialogSelectImg(this, R.string.take_pic, R.string.pick_from_gallery);
                    dialog.getBtnOne().setOnClickListener(this);
                    dialog.getBtnTwo().setOnClickListener(this);
                }
                dialog.show();
                // Only handleCrop reads flag, after the photo returns, so setting it after show is
                // fine.
                flag = 1;
                break;
            case R.id.img_identity_card_back:
                if (dialog == null) {
                    dialog = new DialogSelectImg(this, R.string.take_pic, R.string.pick_from_gallery);
                    dialog.getBtnOne().setOnClickListener(this);
                    dialog.getBtnTwo().setOnClickListener(this);
                }
                dialog.show();
                flag = 2;
                break;
            case R.id.btn_submit:
                // Each failed check shows the same toast and breaks out before any network call is
                // made.
                String name=et_name.getText().toString().trim();
                if(name.isEmpty()){
                    toast(getString(R.string.please_key_content));
                    break;
                }
                String birthday=txt_birthday.getText().toString().trim();
                if(birthday.isEmpty()){
                    toast(getString(R.string.please_key_content));
                    break;
                }
                // Both paths are set only after a successful upload reply (task ids 1 and 2), not
                // when an image is merely picked, so a submit during an upload is refused.
                if(front_path==null|back_path==null){
                    toast(getString(R.string.please_key_content));
                    break;
                }
                // The button stays disabled until onSucess reports a failed submit or onError
                // fires, so a second submit cannot start meanwhile.
                dialogShow();
                btn_submit.setText(getString(R.string.submit)+"...");
                btn_submit.setEnabled(false);
                // Ids tell the kinds of reply apart in onSucess and onError: 0 is the
                // certification submit, 1 and 2 are the front and back image uploads.
                certificationTask = getNetworkModule().arrangeCertification("arrangeCertification", name, birthday, front_path, back_path);
                certificationTask.setId(0);
                certificationTask.setReceiver(this);
                certificationTask.pullTrigger();
                break;
            case R.id.btn_dialog_one_select_img:
                dialog.dismiss();
                path_name = UtilsImageProcess.getSavePath();
                Crop.pickCAPTURE(this, Uri.fromFile(new File(path_name)));
                break;
            case R.id.btn_dialog_two_select_img:
                dialog.dismiss();
                Crop.pickImage(this);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled camera, gallery or crop leaves flag and both paths as they were.
        if (resultCode == RESULT_OK) {
            if (requestCode == Crop.REQUEST_CAPTURE) {
                // The captured photo is shrunk and saved again, and that copy is what gets
                // cropped.
                Bitmap bitmap = UtilsImageProcess.getSmallBitmap(path_name);
                Uri source_uri = UtilsImageProcess.saveBitmap(bitmap);
                // Cropping runs only on API 14 and up; older devices hand the image straight to
                // handleCrop.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    beginCrop(source_uri);
                } else {
                    handleCrop(null, source_uri);
                }
            } else if (requestCode == Crop.REQUEST_PICK) {
                if (data != null) {
                    // The gallery reply is turned into a Uri the later steps can load.
                    Uri source_uri = UtilsImageProcess.convertUri(data.getData(), ActivityCookIdentification.this);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                        beginCrop(source_uri);
                    } else {
                        handleCrop(null, source_uri);
                    }
                }
            } else if (requestCode == Crop.REQUEST_CROP) {
                if (data != null) {
                    handleCrop(data, null);
                }
            }
        }
    }

    private void beginCrop(Uri source) {
        // Every crop writes to this one fixed file in external storage, replacing the previous
        // crop.
        Uri destination = Uri.fromFile(new File(Environment.getExternalStorageDirectory() + "/org.zalbevik.chihuobang",
                "chihuobang_crop.png"));
        Crop.of(source, destination).asSquare().start(this);
    }

    private void handleCrop(Intent result, Uri inputUri) {
        Uri sourceUri;
        // A null inputUri means the image comes from the crop activity's result; otherwise the
        // given Uri is used directly.
        if (inputUri == null) {
            sourceUri = Crop.getOutput(result);
        } else {
            sourceUri = inputUri;
        }
        try {
            Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), sourceUri);
            // The path handed to the upload comes from UtilsImageProcess for this bitmap, not from
            // sourceUri.
            String file_path = UtilsImageProcess.getPath(bitmap);
            if (bitmap != null) {
                // With flag still 0 the image is neither shown nor uploaded.
                if (flag == 1) {
                    img_identity_card_front.setImageBitmap(bitmap);
                    imageTask=getNetworkModule().arrangeUploadImg("arrangeUploadImg", file_path);
                    imageTask.setId(1);
                    imageTask.setReceiver(this);
                    imageTask.pullTrigger();
                } else if (flag == 2) {
                    img_identity_card_back.setImageBitmap(bitmap);
                    imageTask=getNetworkModule().arrangeUploadImg("arrangeUploadImg", file_path);
                    imageTask.setId(2);
                    imageTask.setReceiver(this);
                    imageTask.pullTrigger();
                }
            }
        } catch (IOException e) {
            // On a load failure the error is only logged: no image is shown, nothing is uploaded
            // and that side's path keeps its old value.
            e.printStackTrace();
        }

    }

    @Override
    protected void onDestroy() {
        // Either task may still be running when the screen closes, so each one still held is
        // cancelled.
        super.onDestroy();
        if(certificationTask!=null){
            certificationTask.cancel();
        }
        if(imageTask!=null){
            imageTask.cancel();
        }
    }

    @Override
    public void onSucess(TaskHandle handle, CHBRsp result) {
        super.onSucess(handle, result);
        // A certification reply with code 1 closes the screen with a slide animation; any other
        // code restores the form and shows the server message.
        if(handle.id()==0){
            certificationTask=null;
            if(result.code()==1){
                finish();
                overridePendingTransition(R.anim.push_right_in_no_alpha, R.anim.push_right_out_no_alpha);
            }else{
                dialogDismiss();
                toast(result.str());
                btn_submit.setText(getString(R.string.submit));
                btn_submit.setEnabled(true);
            }

        }
        if(handle.id()==1||handle.id()==2){
            imageTask=null;
            // Code 1 marks a successful upload; only then does the side's path change.
            if(result.code()==1){
                // The task id, set when the upload starts, names the side, so tapping the other
                // card during an upload does not move the returned path to it.
                if(handle.id()==1){
                    front_path=result.parsePath();
                }
                if(handle.id()==2){
                    back_path=result.parsePath();
                }
            }else{
                // A failed upload leaves that side's path as it was, so it stays null if no
                // earlier upload succeeded and submit is still refused.
                toast(result.str());
            }
        }
    }

    @Override
    public void onError(TaskHandle handle, Throwable error) {
        // Every task id takes this path, so an image upload error also hides the progress dialog
        // and resets the submit button, and neither task reference is cleared here.
        super.onError(handle, error);
        dialogDismiss();
        btn_submit.setText(getString(R.string.submit));
        btn_submit.setEnabled(true);
    }
}
