/*
 * Shows the logged-in user's profile fields and lets each one be changed. Nickname, signature and
 * favourite food are edited in ActivityEdit and come back as an activity result. Gender, birthday
 * and city are picked in dialogs and sent straight to the client with arrangeSetUserInfo. onClick
 * is the single hub for the row taps and for the dialogs' buttons, and each upload's TaskHandle
 * gets an id (0 city, 1 gender, 2 birthday) that onResult uses to pick which label to update.
 * Picks wait in fields (sex, birthday, city, the age and area selections) between the tap and the
 * server reply.
 */
package org.zalbevik.chihuobang;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;

import galvorix.magi.tasks.TaskHandle;

import java.io.InputStream;
import java.util.ArrayList;

import org.apache.http.util.EncodingUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.zalbevik.chihuobang.base.BaseSlidingActionBarActivity;
import org.zalbevik.chihuobang.client.CHBRsp;
import org.zalbevik.chihuobang.client.UserInfo;
import org.zalbevik.chihuobang.widget.AgeAdapter;
import org.zalbevik.chihuobang.widget.Area;
import org.zalbevik.chihuobang.widget.AreaAdapter;
import org.zalbevik.chihuobang.widget.DialogSelectAge;
import org.zalbevik.chihuobang.widget.DialogSelectCity;
import org.zalbevik.chihuobang.widget.DialogSelectGender;

/**
 *	Basic information 
 */
@SuppressWarnings("deprecation")
public class ActivityBasicInformation extends BaseSlidingActionBarActivity implements View.OnClickListener {

	/**
	 * Extra keys for the ActivityEdit intent: the current text, the screen title, and the same
	 * request code passed to startActivityForResult.
	 */
	public final static String KEY_MODIFICATION = "key_modification";
	public final static String KEY_TITLE = "key_title";
	public final static String KEY_REQUESTCODE = "key_requestCode";
	/**
	 * Charset getFromAssets uses to decode the asset bytes.
	 */
	public static final String ENCODING = "UTF-8";
	
	private TextView txt_nickname, txt_signature, txt_city, txt_gender, txt_work, txt_age, txt_love_food;
	
	/**
	 * Made on first need and then reused: the age and city dialogs in initAgeDialog and
	 * initCityDialog, the gender dialog in onClick.
	 */
	private DialogSelectGender genderDialog;
	private DialogSelectCity cityDialog;
	private DialogSelectAge ageDialog;
	
	/**
	 * Columns of the age dialog, with their adapters and backing values for years, months and
	 * days.
	 */
	private ListView ageListView1, ageListView2, ageListView3;
	private AgeAdapter ageAdatper1, ageAdatper2, ageAdatper3;
	private ArrayList<Integer> ageList1, ageList2, ageList3;
	/**
	 * Null until their column is tapped; no birthday is sent until all three are.
	 */
	private String age1, age2, age3;
	
	/**
	 * Every record parsed from the area asset, in file order; the three lists below are filtered
	 * from it.
	 */
	private ArrayList<Area> list;
	private Area area;
	private ListView listview_province, listview_city, listview_district;
	private AreaAdapter areaAdapter1, areaAdapter2, areaAdapter3;
	/**
	 * Cleared and refilled in place, so the adapters built over them keep seeing the same list
	 * objects and a notifyDataSetChanged call is enough.
	 */
	private ArrayList<Area> firstname, secondname, thirdname;
	/**
	 * Last tapped first- and second-level area; city_id is reset to null whenever a new province
	 * is tapped, and pickcityconfirm relies on that.
	 */
	private String province, city, province_id, city_id;
	
	/**
	 * Values of the last pick, kept until onResult shows them after a successful upload.
	 */
	private String sex, birthday;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_basic_information);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
    	setSupportActionBar(toolbar);
    	getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getLayoutInflater().inflate(R.layout.layout_toolbar_title_only, toolbar);
        ((TextView) toolbar.findViewById(R.id.toolbar_title)).setText("基本资料");
		initViews();
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Runs on every focus gain, not just the first, so the lists, adapters and parsed area
		// data are rebuilt each time a dialog closes or the screen returns; the dialogs themselves
		// are created only once.
		if (hasFocus) {
			initAgeDialog();
			initCityDialog();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Reloads the labels from the client's login user so edits saved elsewhere show on return;
		// on first start this repeats the fill initViews already did.
		initContent();
	}
	
	private void initViews() {
		txt_nickname = (TextView) findViewById(R.id.txt_nickname);
		txt_signature = (TextView) findViewById(R.id.txt_signature);
		txt_city = (TextView) findViewById(R.id.txt_city);
		txt_gender = (TextView) findViewById(R.id.txt_gender);
		txt_work = (TextView) findViewById(R.id.txt_work);
		txt_age = (TextView) findViewById(R.id.txt_age);
		txt_love_food = (TextView) findViewById(R.id.txt_love_food);
		findViewById(R.id.layout_nickname).setOnClickListener(this);
		findViewById(R.id.layout_signature).setOnClickListener(this);
		findViewById(R.id.layout_city).setOnClickListener(this);
		findViewById(R.id.layout_gender).setOnClickListener(this);
		findViewById(R.id.layout_work).setOnClickListener(this);
		findViewById(R.id.layout_age).setOnClickListener(this);
		findViewById(R.id.layout_love_food).setOnClickListener(this);
		initContent();
	}
	
	private void initContent() {
		// With no login user, every label keeps its current text.
		UserInfo user = getClient().getLoginUser();
		if (user != null) {
			txt_nickname.setText((user.nickname) != null ? user.nickname : "");
			txt_signature.setText((user.sign != null) ? user.sign : "");
			if (user.sex != null ) {   //0-女,1-男
				// Any code other than "0" shows as male.
				txt_gender.setText((user.sex.equals("0")) ? "女" : "男");
			}
			if (user.career != null) {  //职业  1:学生 2:在职 3:自由职业 其余:其他
				if (user.career.equals("1")) {
					txt_work.setText("学生");
				} else if (user.career.equals("2")) {
					txt_work.setText("在职");
				} else if (user.career.equals("3")) {
					txt_work.setText("自由职业");
				} else {
					txt_work.setText("其他");
				}
			}
			txt_age.setText((user.birthday != null) ? user.birthday : "");
			txt_love_food.setText((user.food != null) ? user.food : "");
		}
	}
	
	private void initAgeDialog() {
		ageList1 = new ArrayList<Integer>();
		for (int i=1949; i<2015; i++) {
			ageList1.add(i);
		}
		ageList2 = new ArrayList<Integer>();
		for (int i=1; i<13; i++) {
			ageList2.add(i);
		}
		ageList3 = new ArrayList<Integer>();
		for (int i=1; i<32; i++) {
			ageList3.add(i);
		}

		DisplayMetrics dm = new DisplayMetrics();    
		getWindowManager().getDefaultDisplay().getMetrics(dm);    
		int screenHeight = dm.heightPixels;
		// The dialog and its column views are made once; later calls only bind new adapters over
		// freshly built lists.
		if (ageDialog == null) {
			ageDialog = new DialogSelectAge(this);
			Window window = ageDialog.getWindow();
			window.setBackgroundDrawable(new ColorDrawable(0x00000000));
			// The dialog is two fifths of the screen height, so a 1920 px tall screen gives 768
			// px, and its background is fully transparent.
			window.setLayout(LayoutParams.MATCH_PARENT, screenHeight*2/5);
			ageDialog.getTxtCancel().setOnClickListener(this);
			ageDialog.getTxtComplete().setOnClickListener(this);
			ageListView1 = ageDialog.getList1();
			ageListView2 = ageDialog.getList2();
			ageListView3 = ageDialog.getList3();
		}
		ageAdatper1 = new AgeAdapter(this, ageList1);
		ageListView1.setAdapter(ageAdatper1);
		ageListView1.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// Stores the tapped cell's text, not the list value; confirm_select_age parses it
				// back with Integer.valueOf.
				age1 = ((TextView) view).getText().toString();
			}
		});
		ageAdatper2 = new AgeAdapter(this, ageList2);
		ageListView2.setAdapter(ageAdatper2);
		ageListView2.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				age2 = ((TextView) view).getText().toString();
			}
		});
		ageAdatper3 = new AgeAdapter(this, ageList3);
		ageListView3.setAdapter(ageAdatper3);
		ageListView3.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				age3 = ((TextView) view).getText().toString();
			}
		});
	}
	
	@SuppressLint("InflateParams")
	private void initCityDialog() {
		// New lists on each call, so a refill after a focus change does not append a second copy
		// of every record.
		list = new ArrayList<Area>();
		firstname = new ArrayList<Area>();
		secondname = new ArrayList<Area>();
		thirdname = new ArrayList<Area>();
		
		DisplayMetrics dm = new DisplayMetrics();    
		getWindowManager().getDefaultDisplay().getMetrics(dm);    
		int screenHeight = dm.heightPixels;
		if (cityDialog == null) {
			cityDialog = new DialogSelectCity(this);
			Window window = cityDialog.getWindow();
			window.setBackgroundDrawable(new ColorDrawable(0x00000000));
			window.setLayout(LayoutParams.MATCH_PARENT, screenHeight*2/5);
			cityDialog.getTxtCancel().setOnClickListener(this);
			cityDialog.getTxtComplete().setOnClickListener(this);
			listview_province = cityDialog.getList1();
			listview_city = cityDialog.getList2();
			listview_district = cityDialog.getList3();
		}
		
		// If reading fails, getFromAssets returns an empty string, the JSONObject constructor
		// throws, and all setup below is skipped.
		String str = getFromAssets("ch_all_city.json");
		try {
			JSONObject jsonObject = new JSONObject(str);
			// The asset is an object whose RECORDS value is the array of area records; optString
			// turns a missing field into an empty string.
			String jsonstr = jsonObject.getString("RECORDS");
			JSONArray areaBean = new JSONArray(jsonstr);
			for (int i = 0; i < areaBean.length(); i++) {
				area = new Area();
				JSONObject json = (JSONObject) areaBean.get(i);
				area.setRegion_id(json.optString("region_id"));
				area.setRegion_name(json.optString("region_name"));
				area.setLevel(json.optString("level"));
				area.setParent_id(json.optString("parent_id"));
				area.setDisplayorder(json.optString("displayorder"));
				list.add(i, area);
			}
			// At start only level "1" records fill the first column; the other two stay empty
			// until a tap.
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
			
			listview_province.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
					province = firstname.get(position).getRegion_name();
					province_id = firstname.get(position).getRegion_id();
					// Choosing a new province empties the city pick and districts too, so a city or
					// district from an earlier province never stays beside a different one.
					city = null;
					city_id = null;
					secondname.clear();
					thirdname.clear();
					// Scans every record on each tap, keeping level "2" records whose parent_id
					// equals the tapped record's region_id.
					for (int i = 0; i < list.size(); i++) {
						if (list.get(i).getLevel().equals("2")) {
							if (list.get(i).getParent_id().equals(firstname.get(position).getRegion_id())) {
								secondname.add(list.get(i));
							}
						}
					}
					areaAdapter2.notifyDataSetChanged();
					// Notified as well because thirdname was just cleared.
					areaAdapter3.notifyDataSetChanged();
				}
			});
			listview_city.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
					city = secondname.get(position).getRegion_name();
					city_id = secondname.get(position).getRegion_id();
					
					// Tapping a second-level area keeps the province pick and replaces only the
					// district column.
					thirdname.clear();
					for (int i = 0; i < list.size(); i++) {
						if (list.get(i).getLevel().equals("3")) {
							if (list.get(i).getParent_id().equals(secondname.get(position).getRegion_id())) {
								thirdname.add(list.get(i));
							}
						}
					}
					areaAdapter3.notifyDataSetChanged();
				}
			});
			// District taps are not stored, so only the province and city ids are ever sent.
			listview_district.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Reads the whole asset in one read sized by available() and decodes it as UTF-8; any
	 * exception is printed and the empty string is returned.
	 */
	public String getFromAssets(String fileName){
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
		// Handles both the profile rows and the buttons inside the three dialogs, since each of
		// those buttons was given this activity as its listener.
		switch (v.getId()) {
			case R.id.layout_nickname:
				// Request codes 1 to 3 go with the text fields, but onActivityResult never reads
				// them back.
				Intent intent1 = new Intent(this, ActivityEdit.class);
				intent1.putExtra(KEY_MODIFICATION, txt_nickname.getText().toString());
				intent1.putExtra(KEY_TITLE, "修改昵称");
				intent1.putExtra(KEY_REQUESTCODE, 1);
				startActivityForResult(intent1, 1);
				overridePendingTransition(R.anim.push_left_in_no_alph, R.anim.push_left_out_no_alpha);
				break;
			case R.id.layout_signature:
				Intent intent2 = new Intent(this, ActivityEdit.class);
				intent2.putExtra(KEY_MODIFICATION, txt_signature.getText().toString());
				intent2.putExtra(KEY_TITLE, "修改吃货宣言");
				intent2.putExtra(KEY_REQUESTCODE, 2);
				startActivityForResult(intent2, 2);
				overridePendingTransition(R.anim.push_left_in_no_alph, R.anim.push_left_out_no_alpha);
				break;	
			case R.id.layout_city:
				// Null only when this tap comes before the first focus gain has built the dialog.
				if (cityDialog == null) {
					initCityDialog();
				}
				cityDialog.show();
				break;
			case R.id.layout_gender:
				if (genderDialog == null) {
					genderDialog = new DialogSelectGender(this, R.string.male, R.string.female);
					genderDialog.getBtnOne().setOnClickListener(this);
					genderDialog.getBtnTwo().setOnClickListener(this);
				}
				genderDialog.show();
				break;
			case R.id.layout_age:
				if (ageDialog == null) {
					initAgeDialog();
				}
				ageDialog.show();
				break;
			case R.id.layout_love_food:
				Intent intent3 = new Intent(this, ActivityEdit.class);
				intent3.putExtra(KEY_MODIFICATION, txt_love_food.getText().toString());
				intent3.putExtra(KEY_TITLE, "修改喜爱的美食");
				intent3.putExtra(KEY_REQUESTCODE, 3);
				startActivityForResult(intent3, 3);
				overridePendingTransition(R.anim.push_left_in_no_alph, R.anim.push_left_out_no_alpha);
				break;	
				
			case R.id.btn_dialog_one_select_gender:
				genderDialog.dismiss(); 
				sex = "男";
				// The label text is stored here but shown only after the server accepts the code:
				// "1" for male, "0" for female.
				selectSex("1");
				break;
			case R.id.btn_dialog_two_select_gender:
				genderDialog.dismiss(); 
				sex = "女";
				selectSex("0");
				break;
				
			case R.id.confirm_select_age:
				ageDialog.dismiss();
				// Confirming before a year, a month and a day have all been tapped only closes the
				// dialog.
				if (age1 == null || age2 == null || age3 == null) {
					break;
				}
				// Month and day are zero-padded, so taps on 1990, 3 and 7 give "1990-03-07".
				birthday = age1 + "-" + String.format("%02d", Integer.valueOf(age2))
						+ "-" + String.format("%02d", Integer.valueOf(age3));
				TaskHandle handle2 = getClient()
						.arrangeSetUserInfo(null, null, null, null, birthday, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null);
				handle2.setId(2);
				handle2.setReceiver(this);
				handle2.pullTrigger();
				break;
			case R.id.cancle_select_age:
				ageDialog.dismiss();
				break;
				
			case R.id.pickcityconfirm:
				cityDialog.dismiss();
				// Nothing is sent until a city of the picked province has been tapped.
				if (city_id != null) {
					TaskHandle handle0 = getClient()
							.arrangeSetUserInfo(null, null, null, null, null, null, province_id, city_id, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null);
					handle0.setId(0);
					handle0.setReceiver(this);
					handle0.pullTrigger();
				}
				break;
			case R.id.pickcitycancle:
				cityDialog.dismiss();
				break;
		}
	}
	
	private void selectSex(String sexid) {
		TaskHandle handle1 = getClient()
				.arrangeSetUserInfo(null, null, null, null, null, null, null, null, null, null, null, null, null, null, sexid, null, null, null, null, null, null, null, null, null);
		handle1.setId(1);
		handle1.setReceiver(this);
		handle1.pullTrigger();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any RESULT_OK reply, whatever the request code, reloads every label from the login user.
		if (resultCode == RESULT_OK) {
			initContent();
		}
	}
	
	@Override
	public void onResult(TaskHandle handle, CHBRsp result) {
		super.onResult(handle, result);
		// Code 1 means success; the label then shows the field's value at reply time, so a newer
		// pick made before the reply is what appears. Any other code toasts the server's message.
		switch (handle.id()) {
			case 0:
				if (result.code()==1) {
					txt_city.setText(city);
				} else {
					toast(result.str());
				}
				break;
			case 1:
				if (result.code()==1) {
					txt_gender.setText(sex);
				} else {
					toast(result.str());
				}
				break;
			case 2:
				if (result.code()==1) {
					txt_age.setText(birthday);
				} else {
					toast(result.str());
				}
				break;
		}
	}
	
	@Override
	public void onException(TaskHandle handle, Throwable throwable) {
		super.onException(handle, throwable);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = true;
		switch (item.getItemId()) {
			// The up arrow closes the screen with the same right-slide animation as the back
			// button.
			case android.R.id.home:
				finish();
				overridePendingTransition(R.anim.push_right_in_no_alpha, R.anim.push_right_out_no_alpha);
				break;
			default:
				ret = super.onOptionsItemSelected(item);
				break;
		}
		return ret;
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.push_right_in_no_alpha, R.anim.push_right_out_no_alpha);
	}
}
