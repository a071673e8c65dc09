/*
 * Runs the second registration screen, where the user picks a photo, nickname, region, sex,
 * birthday and signature and the profile is sent to the server. The photo is uploaded as soon as
 * it is chosen (handle id 0), and the server path from that reply is kept for the later profile
 * request (handle id 1); both replies come back through onResult. The region and birthday pickers
 * are three-column list dialogs. Their item clicks write into fields that the confirm buttons and
 * the completion check read. Each focus gain rebuilds the picker data, while each dialog is
 * created only once.
 */
package org.zalbevik.chihuobang;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import galvorix.magi.tasks.TaskHandle;

import java.io.InputStream;
import java.util.ArrayList;

import org.apache.http.util.EncodingUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.zalbevik.chihuobang.base.BaseActionBarActivity;
import org.zalbevik.chihuobang.client.CHBRsp;
import org.zalbevik.chihuobang.widget.AgeAdapter;
import org.zalbevik.chihuobang.widget.Area;
import org.zalbevik.chihuobang.widget.AreaAdapter;
import org.zalbevik.chihuobang.widget.DialogSelectAge;
import org.zalbevik.chihuobang.widget.DialogSelectCity;
import org.zalbevik.chihuobang.widget.DialogSelectImg;
import org.zalbevik.chihuobang.widget.Utils;

public class ActivityRegisterTwo extends BaseActionBarActivity implements
		View.OnClickListener {
	/**
	 * Charset that getFromAssets uses to decode the region asset's bytes.
	 */
	public static final String ENCODING = "UTF-8";
	private ImageView imagePhoto;
	private EditText et_nickname, et_sign;
	private TextView txt_city, txt_age;
	private RadioGroup sexGroup;

	/**
	 * img_path is the server path of the uploaded photo. It is null until an upload reply with
	 * code 1 arrives and goes back to null whenever a new photo is picked, which blocks completion
	 * until the reply.
	 */
	private String img_path, birthday;
	private Bitmap photo_upload;

	/**
	 * Birthday parts stay null until the user taps a row in their column.
	 */
	private String age1, age2, age3;
	/**
	 * These start empty, so when nothing has been picked the text that pickcityconfirm builds from
	 * them is empty too.
	 */
	private String province = "", city = "", district = "";
	private Area area;
	/**
	 * list holds every record from the asset; firstname, secondname and thirdname hold the level
	 * 1, 2 and 3 subsets shown in the three region columns. The adapters wrap these same list
	 * objects, so they are refilled in place and then notified.
	 */
	private ArrayList<Area> list, firstname, secondname, thirdname;

	private ListView listview_province, listview_city, listview_district;
	private DialogSelectCity cityDialog;
	private DialogSelectImg imgDialog;
	// 选择年龄
	private DialogSelectAge ageDialog;
	private ListView ageListView1, ageListView2, ageListView3;
	private AreaAdapter areaAdapter1, areaAdapter2, areaAdapter3;
	private AgeAdapter ageAdatper1, ageAdatper2, ageAdatper3;
	// 获取省、市的id发给服务器
	private String city_id, province_id, sex;
	/**
	 * Values behind the year, month and day columns of the age dialog.
	 */
	private ArrayList<Integer> ageList1, ageList2, ageList3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_two);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.showOverflowMenu();
		getLayoutInflater()
				.inflate(R.layout.layout_toolbar_title_only, toolbar);
		((TextView) toolbar.findViewById(R.id.toolbar_title)).setText("注册");
		initView();
	}

	/**
	 * Runs on every focus gain, not just the first, so coming back from the camera or closing a
	 * dialog rebuilds the picker data. The dialogs themselves are behind null checks and are made
	 * once.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		if (hasFocus) {
			initAgeDialog();
			initPopWindowForCitys();
		}
	}

	private void initView() {
		imagePhoto = ((ImageView) findViewById(R.id.img_upload_photo));
		imagePhoto.setOnClickListener(this);
		et_nickname = (EditText) findViewById(R.id.et_nickname);
		txt_city = (TextView) findViewById(R.id.txt_city);
		txt_age = (TextView) findViewById(R.id.txt_age);
		et_sign = (EditText) findViewById(R.id.et_sign);
		findViewById(R.id.layout_city).setOnClickListener(this);
		findViewById(R.id.layout_age).setOnClickListener(this);
		findViewById(R.id.btn_complete).setOnClickListener(this);
		list = new ArrayList<Area>();
		firstname = new ArrayList<Area>();
		secondname = new ArrayList<Area>();
		thirdname = new ArrayList<Area>();
		sexGroup = (RadioGroup) findViewById(R.id.group_sex);
		// sex becomes "1" for male and "0" for female. It stays null until a button is checked,
		// and the completion check rejects null.
		sexGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						switch (checkedId) {
						case R.id.radio_male:
							sex = "1";
							break;
						case R.id.radio_female:
							sex = "0";
							break;

						default:
							break;
						}
					}
				});
	}

	// 选择年龄的弹出框
	private void initAgeDialog() {
		ageList1 = new ArrayList<Integer>();
		// Years run 1949 through 2014, months 1 through 12, and days 1 through 31 whatever the
		// month.
		for (int i = 1949; i < 2015; i++) {
			ageList1.add(i);
		}
		ageList2 = new ArrayList<Integer>();
		for (int i = 1; i < 13; i++) {
			ageList2.add(i);
		}
		ageList3 = new ArrayList<Integer>();
		for (int i = 1; i < 32; i++) {
			ageList3.add(i);
		}
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenHeight = dm.heightPixels;
		if (ageDialog == null) {
			ageDialog = new DialogSelectAge(this);
			Window window = ageDialog.getWindow();
			window.setBackgroundDrawable(new ColorDrawable(0));// 设置对话框背景透明
			// Full width and two fifths of the screen height; for example, a 1920 px tall screen
			// gives a 768 px dialog.
			window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, screenHeight * 2 / 5);
			ageDialog.getTxtCancel().setOnClickListener(this);
			ageDialog.getTxtComplete().setOnClickListener(this);
			ageListView1 = ageDialog.getList1();
			ageListView2 = ageDialog.getList2();
			ageListView3 = ageDialog.getList3();
		}
		// Adapters and listeners are rebuilt on each call, but picks already made stay in age1 to
		// age3.
		ageAdatper1 = new AgeAdapter(this, ageList1);
		ageListView1.setAdapter(ageAdatper1);
		ageListView1
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// The row's shown text is stored, for example "3" for March; the confirm
						// and completion handlers pad it to two digits.
						age1 = ((TextView) view).getText().toString();
					}
				});

		ageAdatper2 = new AgeAdapter(this, ageList2);
		ageListView2.setAdapter(ageAdatper2);
		ageListView2
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						age2 = ((TextView) view).getText().toString();
					}
				});
		ageAdatper3 = new AgeAdapter(this, ageList3);
		ageListView3.setAdapter(ageAdatper3);
		ageListView3
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						age3 = ((TextView) view).getText().toString();
					}
				});
	}

	@SuppressLint("InflateParams")
	private void initPopWindowForCitys() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenHeight = dm.heightPixels;
		if (cityDialog == null) {
			cityDialog = new DialogSelectCity(this);
			Window window = cityDialog.getWindow();
			window.setBackgroundDrawable(new ColorDrawable(0));// 设置对话框背景透明
			window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, screenHeight * 2 / 5);
			cityDialog.getTxtCancel().setOnClickListener(this);
			cityDialog.getTxtComplete().setOnClickListener(this);
			listview_province = cityDialog.getList1();
			listview_city = cityDialog.getList2();
			listview_district = cityDialog.getList3();
		}
		// If reading the asset fails, str is empty and the JSONObject constructor throws, so the
		// catch leaves the province column empty.
		String str = getFromAssets("ch_all_city.json");
		// Emptied first, as this runs again on every focus gain.
		list.clear();
		firstname.clear();
		try {
			// The asset must be an object whose RECORDS value is a JSON array of region records; a
			// key missing from a record becomes an empty string through optString.
			JSONObject jsonObject = new JSONObject(str);
			String areaBeans = jsonObject.getString("RECORDS");
			JSONArray areaBean = new JSONArray(areaBeans);
			for (int i = 0; i < areaBean.length(); i++) {
				area = new Area();
				JSONObject json = (JSONObject) areaBean.get(i);
				area.setRegion_id(json.optString("region_id"));
				area.setRegion_name(json.optString("region_name"));
				area.setLevel(json.optString("level"));
				area.setParent_id(json
						.optString("parent_id"));
				area.setDisplayorder(json.optString("displayorder"));
				list.add(i, area);
			}
			// Only level "1" records become provinces. Cities and districts are filtered on demand
			// in the click listeners below.
			for (int i = 0; i < list.size(); i++) {
				if (list.get(i).getLevel().equals("1")) {
					firstname.add(list.get(i));
				}
			}
			areaAdapter1 = new AreaAdapter(this, firstname);
			areaAdapter2 = new AreaAdapter(this, secondname);
			areaAdapter3 = new AreaAdapter(this, thirdname);
			listview_province.setAdapter(areaAdapter1);
			listview_city.setAdapter(areaAdapter2);
			listview_district.setAdapter(areaAdapter3);
			listview_province
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						public void onItemClick(AdapterView<?> adapterView,
								View view, int i, long l) {
							province = firstname.get(i).getRegion_name();
							// 获取省区的id
							province_id = firstname.get(i).getRegion_id();
							// Both child lists and picks are cleared so cities and districts of a
							// previously picked province don't remain visible or chosen.
							city = "";
							district = "";
							city_id = null;
							secondname.clear();
							thirdname.clear();
							// Cities are the level "2" records whose parent_id equals the tapped
							// province's region_id; for example, a province with region_id 10
							// lists every level 2 record with parent_id 10.
							for (int j = 0; j < list.size(); j++) {
								if (list.get(j).getLevel().equals("2")
										&& list
												.get(j)
												.getParent_id()
												.equals(firstname.get(i)
														.getRegion_id()))
									secondname.add(list.get(j));
							}
							// Adapter 3 is notified too because thirdname was just emptied.
							areaAdapter2.notifyDataSetChanged();
							areaAdapter3.notifyDataSetChanged();
						}
					});
			listview_city
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						public void onItemClick(AdapterView<?> adapterView,
								View view, int i, long l) {
							// Picking a city clears the district and rebuilds the district column
							// the same way, using level "3" records under this city.
							city = secondname.get(i).getRegion_name();
							city_id = secondname.get(i).getRegion_id();
							district = "";
							thirdname.clear();
							for (int j = 0; j < list.size(); j++) {
								if (list.get(j).getLevel().equals("3")
										&& list
												.get(j).getParent_id()
												.equals(secondname.get(i)
														.getRegion_id()))
									thirdname.add(list.get(j));
							}
							areaAdapter3.notifyDataSetChanged();
						}
					});
			listview_district
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						public void onItemClick(AdapterView<?> adapterView,
								View view, int i, long l) {
							// Only the district name is kept; no district id is stored, and only
							// province_id and city_id go to the server.
							district = thirdname.get(i).getRegion_name();
						}
					});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads the asset into a byte array sized by available() and decodes it as UTF-8. Any
	 * exception is printed, and the empty string is returned.
	 */
	public String getFromAssets(String fileName) {
		String result = "";
		try {
			InputStream in = getResources().getAssets().open(fileName);
			int lenght = in.available();
			byte[] buffer = new byte[lenght];
			in.read(buffer);
			result = EncodingUtils.getString(buffer, ENCODING);
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_city:// 选择地区
			// The null checks cover a tap that comes before the first focus gain has built the
			// dialog.
			if (cityDialog == null) {
				initPopWindowForCitys();
			}
			cityDialog.show();
			break;

		case R.id.layout_age:// 选择年龄
			if (ageDialog == null) {
				initAgeDialog();
			}
			ageDialog.show();
			break;
		case R.id.img_upload_photo:
			// The image dialog is made on the first tap, and its two buttons are routed back to
			// this same onClick.
			if (imgDialog == null) {
				imgDialog = new DialogSelectImg(this, R.string.take_pic,
						R.string.pick_from_gallery);
				imgDialog.getBtnOne().setOnClickListener(this);
				imgDialog.getBtnTwo().setOnClickListener(this);
			}
			imgDialog.show();
			break;
		case R.id.btn_complete:
			// The checks run in this order and stop at the first missing value with one toast:
			// photo path, nickname, region text, sex, birthday, then signature.
			if (img_path == null) {
				toast(getString(R.string.please_upload_photo));
				break;
			}
			String nickname = et_nickname.getText().toString().trim();
			if (nickname.isEmpty()) {
				toast(getString(R.string.key_nickname));
				break;
			}
			if (txt_city.getText().toString().trim().isEmpty()) {
				toast(getString(R.string.key_city));
				break;
			}
			if (sex == null) {
				toast(getString(R.string.key_sex));
				break;
			}
			// All three birthday parts are required; any column the user never tapped leaves its
			// part null.
			if (age1 == null | age2 == null | age3 == null) {
				toast(getString(R.string.key_age));
				break;
			}
			// 发给服务器生日格式：2015-01-01
			birthday = age1 + "-" + String.format("%02d", Integer.valueOf(age2))
					+ "-" + String.format("%02d", Integer.valueOf(age3));
			String sign = et_sign.getText().toString().trim();
			if (sign.isEmpty()) {
				toast(getString(R.string.key_sign));
				break;
			}
			dialogShow();
			// Empty strings and nulls fill the profile fields this screen does not collect.
			TaskHandle handle = getClient().arrangeSetUserInfo(nickname, "",
					"", img_path, birthday, sign, province_id, city_id, "",
					"", "", "", "", "", sex, null, null, "", "", "", "", "",
					"", "");
			// Id 1 routes the reply to the profile branch of onResult.
			handle.setId(1);
			handle.setReceiver(this);
			handle.pullTrigger();

			break;
		case R.id.btn_dialog_one_select_img:// 打开相机照相
			imgDialog.dismiss();
			Intent intentOne = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// Request code 1 picks the camera branch in onActivityResult; the gallery below uses
			// 2.
			startActivityForResult(intentOne, 1);
			break;
		case R.id.btn_dialog_two_select_img:
			// 从相册选取
			imgDialog.dismiss();
			Intent intentTwo = new Intent(Intent.ACTION_PICK,
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			startActivityForResult(intentTwo, 2);
			break;
		case R.id.cancle_select_age:
			ageDialog.dismiss();
			break;
		case R.id.confirm_select_age:
			ageDialog.dismiss();
			// If any part is missing, the dialog just closes and txt_age keeps its old text.
			if (age1 == null || age2 == null || age3 == null) {
				break;
			}
			txt_age.setText(age1 + "-"
					+ String.format("%02d", Integer.valueOf(age2)) + "-"
					+ String.format("%02d", Integer.valueOf(age3)));
			break;
		case R.id.pickcitycancle:
			cityDialog.dismiss();
			break;
		case R.id.pickcityconfirm:
			cityDialog.dismiss();
			// For example, picking only a province shows just its name. Confirming with nothing
			// picked sets empty text, which the completion check rejects.
			txt_city.setText(province + city + district);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			final Intent data) {
		// A cancelled or failed pick leaves the shown photo and img_path as they were.
		if (resultCode == Activity.RESULT_OK) {
			Bitmap bitmap = null;
			if (requestCode == 1) {
				// With no output uri given, the camera returns its bitmap in the "data" extra.
				bitmap = (Bitmap) data.getExtras().get("data");
			} else if (requestCode == 2) {
				bitmap = Utils.getPickBitmap(this, data);
			}
			if (bitmap == null) {
				return;
			}
			imagePhoto.setImageBitmap(bitmap);
			// The old bitmap is recycled only after the view has been given the new one, so the
			// view is not left showing a recycled bitmap.
			if (photo_upload != null) {
				photo_upload.recycle();
			}
			photo_upload = bitmap;
			// The server path returned for this upload is stored in img_path when the reply
			// arrives and is later sent with the profile; until then no path is sent.
			img_path = null;
			TaskHandle handle = getClient().arrangeUploadImg(photo_upload);
			// Id 0 routes the reply to the upload branch of onResult.
			handle.setId(0);
			handle.setReceiver(this);
			handle.pullTrigger();
		}
	}

	@Override
	protected void onDestroy() {
		if (cityDialog != null) {
			cityDialog.dismiss();
		}
		if (imgDialog != null) {
			imgDialog.dismiss();
		}
		if (ageDialog != null) {
			ageDialog.dismiss();
		}
		super.onDestroy();
	}

	@Override
	public void onResult(TaskHandle handle, CHBRsp result) {
		super.onResult(handle, result);
		switch (handle.id()) {
		// The upload shows no progress dialog, so this branch dismisses none.
		case 0:// upload img
			if (result.code() == 1) {
				img_path = result.parsePath();
			} else {
				toast(result.str());
			}
			break;
		case 1:
			if (result.code() == 1) {
				dialogDismiss();
				// On success, the main screen opens and this one finishes, so back does not return
				// here.
				startActivity(new Intent(this, ActivityMain.class));
				finish();
				overridePendingTransition(
						R.anim.push_left_in_no_alph,
						R.anim.push_left_out_no_alpha);
			} else {
				dialogDismiss();
				toast(result.str());
			}
			break;
		}
	}

	@Override
	public void onException(TaskHandle handle, Throwable throwable) {
		super.onException(handle, throwable);
		// This runs for either request, so the progress dialog is dismissed even when only the
		// photo upload failed.
		dialogDismiss();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key press is consumed, so back never closes this screen.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}
}
