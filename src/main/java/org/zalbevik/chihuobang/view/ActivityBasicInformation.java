/*
 * Shows the logged-in user's profile and lets each field be changed. Nickname, signature and
 * favourite food open ActivityEdit for a result, and the labels are refilled from the login user
 * when it returns OK. Gender, birthday and region are chosen in dialogs and sent with
 * getNetworkModule().arrangeSetUserInfo. Each request gets a task id (0 region, 1 birthday, 2
 * gender), and onSucess uses that id to pick which label to update from values kept in fields. The
 * age and city dialogs are built when the window gains focus, and onClick builds them itself if
 * that has not happened yet.
 */
package org.zalbevik.chihuobang.view;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;

import java.io.InputStream;
import java.util.ArrayList;

import org.apache.http.util.EncodingUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.zalbevik.chihuobang.R;
import org.zalbevik.chihuobang.base.BaseSlidingActionBarActivity;
import org.zalbevik.chihuobang.module_data.CHBRsp;
import org.zalbevik.chihuobang.module_data.client.UserInfo;
import org.zalbevik.chihuobang.module_network.task.TaskHandle;
import org.zalbevik.chihuobang.widget.AgeAdapter;
import org.zalbevik.chihuobang.widget.Area;
import org.zalbevik.chihuobang.widget.AreaAdapter;
import org.zalbevik.chihuobang.widget.DialogSelectAge;
import org.zalbevik.chihuobang.widget.DialogSelectCity;
import org.zalbevik.chihuobang.widget.DialogSelectGender;

/**
 * Serves as the click listener for the profile rows and for the buttons inside all three dialogs,
 * so every tap reaches onClick and is told apart by view id.
 */
public class ActivityBasicInformation extends BaseSlidingActionBarActivity implements OnClickListener {

    /**
     * Intent extra keys for ActivityEdit: the current text, the screen title and the request code
     * (1 nickname, 2 signature, 3 favourite food).
     */
    public static final String KEY_MODIFICATION = "key_modification";
    public static final String KEY_TITLE = "key_title";
    public static final String KEY_REQUESTCODE = "key_requestCode";
    /**
     * The most recently started network task. Each new request overwrites it, a success sets it to
     * null, and onDestroy cancels it if it is still set.
     */
    private TaskHandle task;

    private TextView txt_nickname;
    private TextView txt_signature;
    private TextView txt_city;
    private TextView txt_gender;
    private TextView txt_work;
    private TextView txt_age;
    private TextView txt_love_food;

    private ListView listview_province;
    private ListView listview_city;
    private ListView listview_district;

    private DialogSelectGender genderDialog;
    private DialogSelectAge ageDialog;
    private DialogSelectCity cityDialog;
    private ListView ageListView1;
    private ListView ageListView2;
    private ListView ageListView3;
    private AgeAdapter ageAdatper1;
    private AgeAdapter ageAdatper2;
    private AgeAdapter ageAdatper3;
    /**
     * Values for the three age columns: years 1949 to 2014, months 1 to 12 and days 1 to 31,
     * filled by initAgeDialog.
     */
    private ArrayList<Integer> ageList1;
    private ArrayList<Integer> ageList2;
    private ArrayList<Integer> ageList3;

    private AreaAdapter areaAdapter1;
    private AreaAdapter areaAdapter2;
    private AreaAdapter areaAdapter3;

    public static final String ENCODING = "UTF-8";
    private Area area;
    /**
     * list holds every parsed region. firstname holds the level 1 entries, secondname the level 2
     * children of the tapped province and thirdname the level 3 children of the tapped city. The
     * adapters were built with these list objects, so the click handlers clear and refill them
     * rather than replace them.
     */
    private ArrayList<Area> list;
    private ArrayList<Area> thirdname;
    private ArrayList<Area> secondname;
    private ArrayList<Area> firstname;
    /**
     * Values from the region picker. province_id and city_id are what the region request sends,
     * and city is what the label shows once that request succeeds.
     */
    private String city;
    private String province;
    private String province_id;
    private String city_id;

    /**
     * The gender label shown after a gender request succeeds.
     */
    private String sex;
    /**
     * Year, month and day as picked text. They start as zero placeholders until an item in each
     * column is tapped.
     */
    private String age1 = "0000";
    private String age2 = "00";
    private String age3 = "00";
    /**
     * The formatted date sent by the birthday request and shown when it succeeds.
     */
    private String birthday;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_basic_information);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);// 找到toolbar
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The custom title layout is inflated into the toolbar itself, and its title view is then
        // found inside the toolbar and set.
        LayoutInflater inflater = getLayoutInflater();
        inflater.inflate(R.layout.layout_toolbar_title_and_back, toolbar);
        TextView txt = (TextView) toolbar.findViewById(R.id.toolbar_title);
        txt.setText("基本资料");

        initViews();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Runs on every focus gain, including after a dialog or ActivityEdit closes. The dialogs
        // are created once, but their lists, adapters and parsed region data are rebuilt each
        // time.
        if (hasFocus) {
            initAgeDialog();
            initCityDialog();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the labels from the login user each time the screen comes back. Together with
        // the call in initViews, this runs twice on first start.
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
        // With no login user, every label keeps its current text. Null fields show as empty text,
        // except gender and career, whose labels are left untouched when null.
        UserInfo user = getNetworkModule().getLoginUser();
        if (user != null) {
            txt_nickname.setText(user.getNickname() != null ? user.getNickname() : "");
            txt_signature.setText(user.getSign() != null ? user.getSign() : "");
            if (user.getSex() != null) {
                // "0" maps to the female label and any other value to the male one, matching the
                // codes selectSex sends.
                txt_gender.setText(user.getSex().equals("0") ? "女" : "男");
            }
            if (user.getCareer() != null) {
                // Codes 1, 2 and 3 get fixed labels, and any other non-null code gets the fallback
                // label.
                if (user.getCareer().equals("1")) {
                    txt_work.setText("学生");
                } else if (user.getCareer().equals("2")) {
                    txt_work.setText("在职");
                } else if (user.getCareer().equals("3")) {
                    txt_work.setText("自由职业");
                } else {
                    txt_work.setText("其他");
                }
            }
            txt_age.setText(user.getBirthday() != null ? user.getBirthday() : "");
            txt_love_food.setText(user.getFood() != null ? user.getFood() : "");
        }
    }
    //初始化年龄dialog
    private void initAgeDialog() {
        // The lists are rebuilt on every call, giving 66 years, 12 months and 31 days.
        ageList1 = new ArrayList<Integer>();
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
        final int screenHeight = dm.heightPixels;
        // Window setup and button wiring happen only once. The list views fetched here are reused
        // by later calls.
        if (ageDialog == null) {
            ageDialog = new DialogSelectAge(this);
            Window window = ageDialog.getWindow();
            // A transparent ColorDrawable lets only the dialog layout's own background show.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // The dialog spans the screen width and two fifths of its height, so a 1920 pixel
            // screen gives 768 pixels.
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, screenHeight * 2 / 5);
            ageDialog.getTxtCancel().setOnClickListener(this);
            ageDialog.getTxtComplete().setOnClickListener(this);
            ageListView1 = ageDialog.getList1();
            ageListView2 = ageDialog.getList2();
            ageListView3 = ageDialog.getList3();
        }

        // A new adapter is set on each call, but age1, age2 and age3 keep earlier picks.
        ageAdatper1 = new AgeAdapter(this, ageList1);
        ageListView1.setAdapter(ageAdatper1);
        ageListView1.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row view is cast to TextView, so AgeAdapter rows must be TextViews, and the
                // stored value is the row's displayed text.
                age1 = ((TextView) view).getText().toString();
            }
        });
        ageAdatper2 = new AgeAdapter(this, ageList2);
        ageListView2.setAdapter(ageAdatper2);
        ageListView2.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                age2 = ((TextView) view).getText().toString();
            }
        });
        ageAdatper3 = new AgeAdapter(this, ageList3);
        ageListView3.setAdapter(ageAdatper3);
        ageListView3.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                age3 = ((TextView) view).getText().toString();
            }
        });
    }

    //初始化城市dialog
    private void initCityDialog() {
        // Fresh lists are made on each call, but province_id, city_id and city keep their earlier
        // values.
        list = new ArrayList<Area>();
        firstname = new ArrayList<Area>();
        secondname = new ArrayList<Area>();
        thirdname = new ArrayList<Area>();
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        final int screenHeight = dm.heightPixels;
        if (cityDialog == null) {
            cityDialog = new DialogSelectCity(this);
            Window window = cityDialog.getWindow();
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, screenHeight * 2 / 5);
            cityDialog.getTxtCancel().setOnClickListener(this);
            cityDialog.getTxtComplete().setOnClickListener(this);
            listview_province = cityDialog.getList1();
            listview_city = cityDialog.getList2();
            listview_district = cityDialog.getList3();
        }
        // A read failure yields an empty string, which makes the JSONObject constructor throw, and
        // all the setup below is skipped.
        String str = getFromAssets("ch_all_city.json"); // assets目录下的
        try {
            JSONObject jsonObject = new JSONObject(str);
            // The records sit as an array under RECORDS. The value is read as a string and parsed
            // again into a JSONArray.
            String areaBeans = jsonObject.getString("RECORDS");
            JSONArray areaBean = new JSONArray(areaBeans);
            for (int i = 0; i < areaBean.length(); i++) {
                area = new Area();
                JSONObject json = (JSONObject) areaBean.get(i);
                // optString gives an empty string for a missing key, so no Area field is set to
                // null.
                area.setRegion_id(json.optString("region_id"));
                area.setRegion_name(json.optString("region_name"));
                area.setLevel(json.optString("level"));
                area.setParent_id(json.optString("parent_id"));
                area.setDisplayorder(json.optString("displayorder"));
                // Inserting at index i into a list of size i appends, which keeps the file's
                // order.
                list.add(i, area);
            }

            // Only level 1 entries are shown at first, and the city and district columns start
            // empty.
            for (int j = 0; j < list.size(); j++) {
                if (list.get(j).getLevel().equals("1")) {
                    firstname.add(list.get(j));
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
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    province = firstname.get(position).getRegion_name();
                    province_id = firstname.get(position).getRegion_id();
                    // The city picked before belongs to another province: a city must be picked again.
                    city_id = null;
                    // Both lower columns are emptied before refilling, so a city or district of
                    // the previous province cannot stay visible.
                    secondname.clear();
                    thirdname.clear();
                    // Scans all regions for level 2 entries whose parent_id equals the tapped
                    // province's region_id.
                    for (int i = 0; i < list.size(); i++) {
                        if (list.get(i).getLevel().equals("2") && list.get(i).getParent_id().equals(firstname.get(position).getRegion_id())) {
                            secondname.add(list.get(i));
                        }
                    }
                    areaAdapter2.notifyDataSetChanged();
                    // The district column is notified as well, because thirdname was just cleared.
                    areaAdapter3.notifyDataSetChanged();
                }
            });
            listview_city.setOnItemClickListener(new OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    // Picking a city records city and city_id. Tapping a province clears city_id,
                    // and it starts as null.
                    city = secondname.get(position).getRegion_name();
                    city_id = secondname.get(position).getRegion_id();
                    thirdname.clear();
                    for (int i = 0; i < list.size(); i++) {
                        // The same scan one level down: level 3 entries whose parent_id matches
                        // the tapped city's region_id.
                        if (list.get(i).getLevel().equals("3") && list.get(i).getParent_id().equals(secondname.get(position).getRegion_id())) {
                            thirdname.add(list.get(i));
                        }
                    }
                    areaAdapter3.notifyDataSetChanged();
                }
            });
            listview_district.setOnItemClickListener(new OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                }
            });
        } catch (JSONException e) {
            // After a JSON error the three lists get no adapters or listeners, so the dialog opens
            // with empty columns.
            e.printStackTrace();
        }

    }
    //从assets中读取json格式String
    public String getFromAssets(String fileName) {
        // The file is read with a single read of available() bytes and decoded as UTF-8. Any
        // exception leaves the result as an empty string.
        String result = "";
        try {
            InputStream in = getResources().getAssets().open(fileName);
            // 获取文件的字节数
            int lenght = in.available();
            // 创建byte数组
            byte[] buffer = new byte[lenght];
            // 将文件中的数据读到byte数组中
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
        Intent intent;
        // Row taps open an editor or a dialog. The other ids come from buttons inside the dialogs,
        // which were given this listener when they were created.
        switch (v.getId()) {
            case R.id.layout_nickname:
                intent = new Intent(this, ActivityEdit.class);
                // The current label text is passed so the editor starts with it. The request code
                // is also passed as an extra.
                intent.putExtra(KEY_MODIFICATION, txt_nickname.getText().toString());
                intent.putExtra(KEY_TITLE, "修改昵称");
                intent.putExtra(KEY_REQUESTCODE, 1);
                startActivityForResult(intent, 1);
                overridePendingTransition(R.anim.push_left_in_no_alph, R.anim.push_left_out_no_alpha);
                break;
            case R.id.layout_signature:
                intent = new Intent(this, ActivityEdit.class);
                intent.putExtra(KEY_MODIFICATION, txt_signature.getText().toString());
                intent.putExtra(KEY_TITLE, "修改吃货宣言");
                intent.putExtra(KEY_REQUESTCODE, 2);
                startActivityForResult(intent, 2);
                overridePendingTransition(R.anim.push_left_in_no_alph, R.anim.push_left_out_no_alpha);
                break;
            case R.id.layout_city:
                // The dialog is normally built on window focus, and this covers a tap that comes
                // before that.
                if (cityDialog == null) {
                    initCityDialog();
                }
                cityDialog.show();
                break;
            case R.id.layout_gender:
                if (genderDialog == null) {
                    // Created on the first tap only, with both buttons routed back to this method.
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
                intent = new Intent(this, ActivityEdit.class);
                intent.putExtra(KEY_MODIFICATION, txt_love_food.getText().toString());
                intent.putExtra(KEY_TITLE, "修改喜爱的美食");
                intent.putExtra(KEY_REQUESTCODE, 3);
                startActivityForResult(intent, 3);
                overridePendingTransition(R.anim.push_left_in_no_alph, R.anim.push_left_out_no_alpha);
                break;

            case R.id.btn_dialog_one_select_gender:
                genderDialog.dismiss();
                // The label is stored now but only shown once the server replies with code 1.
                sex = "男";
                selectSex("1");
                break;
            case R.id.btn_dialog_two_select_gender:
                genderDialog.dismiss();
                sex = "女";
                selectSex("0");
                break;
            case R.id.cancle_select_age:
                ageDialog.dismiss();
                break;
            case R.id.confirm_select_age:
                ageDialog.dismiss();
                // With nothing picked the defaults give "0000-00-00", and every month offers 31
                // days: an unpicked or nonexistent date is not sent.
                if (!DialogSelectAge.isDate(age1 + "-" + age2 + "-" + age3)) {
                    toast(getString(R.string.key_age));
                    break;
                }
                // The year is used as picked, while month and day are zero padded. For example,
                // 1990, 3 and 7 give "1990-03-07".
                birthday = age1 + "-" + String.format("%02d", Integer.valueOf(age2)) + "-" + String.format("%02d", Integer.valueOf(age3));
                // Only the birthday argument is filled, and every other field argument is null.
                task = getNetworkModule().arrangeSetUserInfo("arrangeSetUserInfo_birthday", null, null, null, null, birthday, null, null, null, null, null,
                        null, null, null, null, null, null, null, null, null, null, null, null, null, null);

                // Id 1 routes the reply to the birthday branch of onSucess.
                task.setId(1);
                task.setReceiver(this);
                task.pullTrigger();
                break;
            case R.id.pickcitycancle:
                cityDialog.dismiss();
                break;
            case R.id.pickcityconfirm:
                cityDialog.dismiss();
                // Nothing is sent until a city of the tapped province has been tapped. Task id 0
                // sends the reply to the city branch.
                if (city_id != null) {
                    // Only province_id and city_id are filled, and every other field argument is
                    // null.
                    task = getNetworkModule().arrangeSetUserInfo("arrangeSetUserInfo_province", null, null, null, null, null, null, province_id, city_id, null,
                            null, null, null, null, null, null, null, null, null, null, null, null, null, null, null);
                    task.setId(0);
                    task.setReceiver(this);
                    task.pullTrigger();
                } 
                break;
            default:
                break;
        }
    }
  //选择性别
    private void selectSex(String sexid) {
        // Sends the gender code "1" or "0" with every other field null. Id 2 routes the reply to
        // the gender branch of onSucess.
        task = getNetworkModule().arrangeSetUserInfo("arrangeSetUserInfo_sex", null, null, null, null, null, null, null, null, null, null, null, null, null,
                null, sexid, null, null, null, null, null, null, null, null, null);
        task.setId(2);
        task.setReceiver(this);
        task.pullTrigger();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // RESULT_OK with any request code rereads the login user, so the labels show whatever
        // getLoginUser returns at that moment.
        if (resultCode == RESULT_OK) {
            initContent();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the latest task unless its success has already cleared the field. Earlier tasks
        // were overwritten in the field and are not cancelled here.
        if (task != null) {
            task.cancel();
        }
    }

    @Override
    public void onSucess(TaskHandle handle, CHBRsp result) {
        super.onSucess(handle, result);
        // Cleared so that onDestroy does not cancel a task that has already finished.
        task = null;
        if (handle.id() == 0) {

            // Code 1 shows the value kept when the request was made. Any other code toasts the
            // server message and leaves the label unchanged.
            if (result.code() == 1) {
                txt_city.setText(city);
            } else {
                toast(result.str());
            }
        }

        if (handle.id() == 1) {

            if (result.code() == 1) {
                txt_age.setText(birthday);
            } else {
                toast(result.str());
            }
        }

        if (handle.id() == 2) {

            if (result.code() == 1) {
                txt_gender.setText(sex);
            } else {
                toast(result.str());
            }
        }
    }

    @Override
    public void onError(TaskHandle handle, Throwable error) {
        // Adds nothing to the base handling: labels stay unchanged and task is not cleared.
        super.onError(handle, error);
    }

}
