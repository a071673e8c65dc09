/*
 * Collects a cook's name, birthday and photos of both sides of an identity card, then submits them
 * as a certification request. Each photo comes from the camera or the gallery through one shared
 * chooser dialog. The `flag` field records which side is being filled. Each photo is uploaded as
 * soon as it is picked, and the returned server path is kept in `front_path` or `back_path`.
 * Submission is refused until both paths exist. All network replies arrive in `onResult`, keyed by
 * handle id: 0 is the certification request, 123 the front photo's upload and 124 the back's.
 */
package org.zalbevik.chihuobang;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldavel.ui_library.dataAndTimePicker.DatePickerDialog;

import galvorix.magi.tasks.TaskHandle;

import java.util.Calendar;

import org.zalbevik.chihuobang.base.BaseSlidingActionBarActivity;
import org.zalbevik.chihuobang.client.CHBRsp;
import org.zalbevik.chihuobang.client.ImgFactory;
import org.zalbevik.chihuobang.widget.DialogSelectImg;
import org.zalbevik.chihuobang.widget.Utils;

public class ActivityCookIdentification extends BaseSlidingActionBarActivity implements View.OnClickListener,DatePickerDialog.OnDateSetListener{
    public static final String DATEPICKER_TAG = "datepicker";
	private ImageView img_identity_card_front,img_identity_card_back;
	private EditText et_name;
	private TextView txt_birthday;
	private Button btn_submit;
	
	private DatePickerDialog birthdayDatePickerDialog;
	
	private ImgFactory factory;
	
	private DialogSelectImg dialog;
	/**
	 * Which card side the current pick belongs to: 0 before any pick, 1 for front, 2 for back. It
	 * is set when the chooser opens and read in onActivityResult.
	 */
	private int flag = 0;
	
	/**
	 * The bitmaps currently shown for each side, kept so they can be recycled when replaced or
	 * when the activity is destroyed.
	 */
	private Bitmap largePhotoFront;
	private Bitmap largePhotoBack;
	
	/**
	 * Server paths returned by a successful upload. They stay null until that side's upload
	 * succeeds, and btn_submit requires both to be set.
	 */
	private String front_path;
	private String back_path;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cook_identification);
        final Toolbar toolbar = (Toolbar) this.findViewById(R.id.toolbar);
		this.setSupportActionBar(toolbar);
		this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		this.getLayoutInflater().inflate(R.layout.layout_toolbar_title_only, toolbar);
		((TextView) toolbar.findViewById(R.id.toolbar_title)).setText("大勺认证");
		// The factory is owned by this activity and released in onDestroy.
		factory = this.getClient().createImgFactory(-1);
		initView();
    }
    
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
    	// Every time the window regains focus, the picker is rebuilt and seeded with today's date,
    	// so it never keeps a stale default.
    	if (hasFocus) {
    		initCalendar();
    	}
    }
    
    private void initView(){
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
        final Calendar calendar = Calendar.getInstance();
        birthdayDatePickerDialog = DatePickerDialog.newInstance(ActivityCookIdentification.this, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH),true);
    }
    
	@Override
    public void onDateSet(DatePickerDialog dialog, int year, int monthOfYear, int dayOfMonth) {
		// DatePickerDialog reports a zero-based month, so it is incremented before formatting;
		// year 1990, monthOfYear 0, day 5 gives "1990-01-05".
		txt_birthday.setText(year+"-"+String.format("%02d", ++monthOfYear) + "-" + String.format("%02d", dayOfMonth));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.txt_birthday:
			// Focus may not have been gained yet when the label is tapped, so the picker is
			// created here if needed.
			if (birthdayDatePickerDialog == null) {
				initCalendar();
			}
			birthdayDatePickerDialog.setVibrate(true);
			// Limits the selectable birth years to 1911 through 2030.
			birthdayDatePickerDialog.setYearRange(1911, 2030);
			birthdayDatePickerDialog.setCloseOnSingleTapDay(false);
			birthdayDatePickerDialog.show(getSupportFragmentManager(), DATEPICKER_TAG);
			break;
		case R.id.img_identity_card_front:
			if (dialog == null) {
				dialog = new DialogSelectImg(this, R.string.take_pic, R.string.pick_from_gallery);
				dialog.getBtnOne().setOnClickListener(this);
				dialog.getBtnTwo().setOnClickListener(this);
			}
			dialog.show();
			// Only the target side is recorded here; the photo itself arrives later in
			// onActivityResult, which reads this value.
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
			String name = et_name.getText().toString().trim();
			if (name.isEmpty()) {
				this.toast(getString(R.string.please_key_content));
				return;
			}
			
			String birthday = txt_birthday.getText().toString().trim();
			if (birthday.isEmpty()) {
				this.toast(getString(R.string.please_key_content));
				return;
			}
			
			// Both sides must have finished uploading, because only the returned server paths are
			// sent, not the bitmaps.
			if (front_path == null | back_path == null) {
				this.toast(getString(R.string.please_key_content));
				return;
			}
			
			dialogShow();
			
			// The button is disabled so that repeated taps do not send duplicate requests; it is
			// re-enabled on a failed reply or an exception.
			btn_submit.setText(getString(R.string.submit)+"...");
			btn_submit.setEnabled(false);
			
			TaskHandle handle = this.getClient().arrangeCertification(name, birthday, front_path,back_path);
			// Id 0 routes the reply to the certification branch of onResult.
			handle.setId(0);
			handle.setReceiver(this);
			handle.pullTrigger();
			break;
		// The chooser dialog's buttons also report to this listener. Request code 1 means the
		// camera and 2 means the gallery, and onActivityResult decodes the result according to
		// that code.
		case R.id.btn_dialog_one_select_img :
			dialog.dismiss();
			Intent intentOne = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			startActivityForResult(intentOne, 1);
			break;
		case R.id.btn_dialog_two_select_img :
			dialog.dismiss();
			Intent intentTwo = new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			startActivityForResult(intentTwo, 2);
			break;			
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed picks are ignored, so the old photo and path stay in place.
		if (resultCode == RESULT_OK) {
			Bitmap bitmap = null;
			if ( requestCode == 1 ) {
				// A camera capture started without an output location returns its bitmap in the
				// "data" extra.
				bitmap = (Bitmap)data.getExtras().get("data");
			} else if (( requestCode == 2 )) {
				bitmap = Utils.getPickBitmap(this,data);
			}
			if (bitmap != null) {
				if ( flag == 1 ) {
					img_identity_card_front.setImageBitmap(bitmap);
					// The previous bitmap is recycled only after the view has switched to the new
					// one, so the view never draws a recycled bitmap.
					if (largePhotoFront != null) {
						largePhotoFront.recycle();
					}
					largePhotoFront = bitmap;
					TaskHandle handle = this.getClient().arrangeUploadImg(largePhotoFront);
					// The front uses id 123 and the back 124, so onResult tells them apart even
					// when the chooser has moved on to the other side before the reply arrives.
					handle.setId(123);
					handle.setReceiver(this);
					handle.pullTrigger();
				}else if ( flag == 2 ) {
					img_identity_card_back.setImageBitmap(bitmap);
					if (largePhotoBack != null) {
						largePhotoBack.recycle();
					}
					largePhotoBack = bitmap;
					TaskHandle handle = this.getClient().arrangeUploadImg(largePhotoBack);
					handle.setId(124);
					handle.setReceiver(this);
					handle.pullTrigger();
				}
			}
		}
	}
	
	@Override
    protected void onDestroy() {
        // Releases both photo bitmaps, the chooser dialog and the image factory before the base
        // class tears down.
        if (largePhotoFront != null) {
        	largePhotoFront.recycle();
        }
        if (largePhotoBack != null) {
        	largePhotoBack.recycle();
        }
        if (dialog != null) {
			dialog.dismiss();
		}
        factory.destroy();
        super.onDestroy();
    }
	
	@Override
    public void onResult(TaskHandle handle, CHBRsp result) {
        super.onResult(handle, result);
        switch (handle.id()) {
		case 0:
			// Code 1 means the certification was accepted; any other code shows the server message
			// and restores the submit button.
			if (result.code() == 1) {
				this.finish();
				overridePendingTransition(R.anim.push_right_in_no_alpha, R.anim.push_right_out_no_alpha);
			} else {
				dialogDismiss();
				this.toast(result.str());
				btn_submit.setText(getString(R.string.submit));
				btn_submit.setEnabled(true);
			}
			break;
		case 123:
		case 124:
			if (result.code() == 1) {
				// The returned path is stored for the side whose upload this reply answers.
				if (handle.id() == 123) {
					front_path = result.parsePath();
				}
				if (handle.id() == 124) {
					back_path = result.parsePath();
				}
			} else {
				this.toast(result.str());
				return;
			}
			break;
		}
    }
	
	@Override
    public void onException(TaskHandle handle, Throwable throwable) {
        super.onException(handle, throwable);
        // A failure from any task resets the progress dialog and the submit button, so the user
        // can try again.
        dialogDismiss();
        btn_submit.setText(getString(R.string.submit));
		btn_submit.setEnabled(true);
    }
	
	 @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                this.finish();
				overridePendingTransition(R.anim.push_right_in_no_alpha, R.anim.push_right_out_no_alpha);
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }
	 
	 @Override
		public void onBackPressed() {
		 	super.onBackPressed();
			overridePendingTransition(R.anim.push_right_in_no_alpha, R.anim.push_right_out_no_alpha);
		}
}
