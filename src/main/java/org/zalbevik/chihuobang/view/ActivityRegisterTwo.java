/*
 * Collects a second registration step's profile (photo, nickname, region, sex, birthday and
 * signature) and sends it to the server. Tapping the screen's rows opens three dialogs. A photo
 * source chooser leads through onActivityResult, an optional square crop and handleCrop into an
 * image upload task. A three-column province/city/district picker is filled from a bundled JSON
 * asset, and a year/month/day picker fills the birthday. Both pickers are rebuilt each time the
 * window gains focus. The complete button checks the inputs in order, needs the path returned by a
 * finished upload, and then starts the user-info task; onSucess tells the two tasks apart by ids 1
 * and 0.
 */
package org.zalbevik.chihuobang.view;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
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

import com.meldavel.ui_library.cropImage.Crop;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.apache.http.util.EncodingUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.zalbevik.chihuobang.R;
import org.zalbevik.chihuobang.base.BaseActionBarActivity;
import org.zalbevik.chihuobang.module_data.CHBRsp;
import org.zalbevik.chihuobang.module_network.task.TaskHandle;
import org.zalbevik.chihuobang.widget.AgeAdapter;
import org.zalbevik.chihuobang.widget.Area;
import org.zalbevik.chihuobang.widget.AreaAdapter;
import org.zalbevik.chihuobang.widget.DialogSelectAge;
import org.zalbevik.chihuobang.widget.DialogSelectCity;
import org.zalbevik.chihuobang.widget.DialogSelectImg;
import org.zalbevik.chihuobang.widget.UtilsImageProcess;

/**
 * 高级注册
 *
 */
public class ActivityRegisterTwo extends BaseActionBarActivity implements View.OnClickListener {
    /**
     * Charset name that getFromAssets uses to turn the asset's bytes into a String.
     */
    public static final String ENCODING = "UTF-8";
    private DialogSelectImg imgDialog;
    private ImageView imagePhoto;
    /**
     * Camera output file path, set in onClick just before the capture starts and read back in
     * onActivityResult to load and shrink the photo.
     */
    private String path_name;
    private DialogSelectCity cityDialog;

    private AgeAdapter ageAdatper1;
    private AgeAdapter ageAdatper2;
    private AgeAdapter ageAdatper3;

    private ListView listview_province;
    private ListView listview_city;
    private ListView listview_district;
    /**
     * list holds every region record parsed from the asset. firstname, secondname and thirdname
     * hold the level "1", "2" and "3" subsets shown in the three columns, and the last two are
     * refilled on each tap.
     */
    private ArrayList<Area> list;
    private ArrayList<Area> firstname;
    private ArrayList<Area> secondname;
    private ArrayList<Area> thirdname;
    private AreaAdapter areaAdapter1;
    private AreaAdapter areaAdapter2;
    private AreaAdapter areaAdapter3;
    private Area area;
    private DialogSelectAge ageDialog;
    private ListView ageListView1;
    private ListView ageListView2;
    private ListView ageListView3;
    private ArrayList<Integer> ageList1;
    private ArrayList<Integer> ageList2;
    private ArrayList<Integer> ageList3;
    /**
     * The birthday parts hold the tapped rows' text and are only joined and validated when the
     * complete button is pressed.
     */
    private String age1 = "0000";
    private String age2 = "00";
    private String age3 = "00";
    private TextView txt_city;
    private TextView txt_age;
    /**
     * Region names start empty so that txt_city shows only the parts actually picked; with only a
     * province tapped it shows just that province's name.
     */
    private String province = "";
    private String city = "";
    private String district = "";
    private String birthday;

    private EditText et_nickname;

    private RadioGroup sexGroup;
    /**
     * "1" for male and "0" for female; it stays null until a radio button is checked, and that
     * blocks submission.
     */
    private String sex;
    private EditText et_sign;
    private TaskHandle imageTask;
    /**
     * Server-side path of the uploaded photo, set only by an upload reply with code 1; submission
     * is refused while it is null.
     */
    private String img_path;
    /**
     * The user-info task uses id 0 and the image task uses id 1; onSucess clears each handle, and
     * onDestroy cancels any that are still held.
     */
    private TaskHandle setTask;
    /**
     * city_id is null whenever no city is picked under the current province, and it is sent that
     * way.
     */
    private String city_id;
    private String province_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_two);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.showOverflowMenu();
        getLayoutInflater().inflate(R.layout.layout_toolbar_title_only, toolbar);

        // The title view is looked up inside the toolbar because the title layout was inflated
        // into it on the line above.
        TextView title = (TextView) toolbar.findViewById(R.id.toolbar_title);
        title.setText("注册");
        initView();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Runs on every focus gain, for example after returning from the camera or gallery, so
        // both init methods must allow repeated calls: they create their dialog once and rebuild
        // the lists and adapters each time.
        if (hasFocus) {
            initAgeDialog();
            initPopWindowForCitys();
        }
    }

    private void initView() {
        imagePhoto = (ImageView) findViewById(R.id.img_upload_photo);
        imagePhoto.setOnClickListener(this);

        et_nickname = (EditText)findViewById(R.id.et_nickname);
        txt_city = (TextView) findViewById(R.id.txt_city);
        txt_age = (TextView) findViewById(R.id.txt_age);
        et_sign = (EditText)findViewById(R.id.et_sign);

        findViewById(R.id.layout_city).setOnClickListener(this);
        findViewById(R.id.layout_age).setOnClickListener(this);
        findViewById(R.id.btn_complete).setOnClickListener(this);

        list = new ArrayList<Area>();
        firstname = new ArrayList<Area>();
        secondname = new ArrayList<Area>();
        thirdname = new ArrayList<Area>();
        sexGroup = (RadioGroup) findViewById(R.id.group_sex);
        sexGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any other checked id leaves sex unchanged.
                switch (checkedId) {
                    case R.id.radio_male:
                        sex = "1";
                        break;
                    case R.id.radio_female:
                        sex = "0";
                        break;
                }
            }
        });
    }

    /**
     * 初始化生日界面
     */
    private void initAgeDialog() {
        // 年集合
        ageList1 = new ArrayList<Integer>();
        // Offers years 1949 to 2014 (66 entries), months 1 to 12, and days 1 to 31 for every
        // month.
        for (int i = 1949; i < 2015; i++) {
            ageList1.add(i);
        }
        // 月集合
        ageList2 = new ArrayList<Integer>();
        for (int i = 1; i < 13; i++) {
            ageList2.add(i);
        }
        // 日集合
        ageList3 = new ArrayList<Integer>();
        for (int i = 1; i < 32; i++) {
            ageList3.add(i);
        }
        // 屏幕高度
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenHeight = dm.heightPixels;

        // The dialog and its list views are created only once; the adapters and listeners below
        // are set again on every call and wrap the freshly built lists.
        if (ageDialog == null) {
            ageDialog = new DialogSelectAge(this);

            Window window = ageDialog.getWindow();
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // Full width and two-fifths of the screen height, for example 768 px on a screen 1920
            // px tall.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, screenHeight * 2 / 5);
            // Cancel and complete are routed to this activity's onClick, which dismisses the
            // dialog and, on complete, shows the chosen date.
            ageDialog.getTxtCancel().setOnClickListener(this);
            ageDialog.getTxtComplete().setOnClickListener(this);

            ageListView1 = ageDialog.getList1();
            ageListView2 = ageDialog.getList2();
            ageListView3 = ageDialog.getList3();
        }

        // 年
        ageAdatper1 = new AgeAdapter(this, ageList1);
        ageListView1.setAdapter(ageAdatper1);
        ageListView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Stores the tapped row's text, such as "1990"; the cast requires the adapter's
                // row views to be TextViews.
                age1 = ((TextView) view).getText().toString();
            }
        });

        // 月
        ageAdatper2 = new AgeAdapter(this, ageList2);
        ageListView2.setAdapter(ageAdatper2);
        ageListView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                age2 = ((TextView) view).getText().toString();
            }
        });

        // 日
        ageAdatper3 = new AgeAdapter(this, ageList3);
        ageListView3.setAdapter(ageAdatper3);
        ageListView3.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                age3 = ((TextView) view).getText().toString();
            }
        });
    }

    /**
     * 初始化三级联动省市区
     */
    @SuppressLint("InflateParams")
    private void initPopWindowForCitys() {
        // 屏幕高度
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenHeight = dm.heightPixels;

        if (cityDialog == null) {
            cityDialog = new DialogSelectCity(this);

            Window window = cityDialog.getWindow();
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, screenHeight * 2 / 5);
            cityDialog.getTxtCancel().setOnClickListener(this);
            cityDialog.getTxtComplete().setOnClickListener(this);

            listview_province = cityDialog.getList1();
            listview_city = cityDialog.getList2();
            listview_district = cityDialog.getList3();
        }

        // If the asset cannot be read this is an empty string, JSONObject throws, and the catch
        // below leaves the lists as they were.
        String str = getFromAssets("ch_all_city.json");
        try {
            // Expects an object whose "RECORDS" value holds an array of region records; optString
            // gives "" for any missing key.
            String areaBeans = new JSONObject(str).getString("RECORDS");
            JSONArray areaBean = new JSONArray(areaBeans);
            // 每次获得焦点都会重新加载，先清空避免重复
            list.clear();
            firstname.clear();
            for (int i = 0; i < areaBean.length(); i++) {
                area = new Area();
                JSONObject json = (JSONObject) areaBean.get(i);
                area.setRegion_id(json.optString("region_id"));
                area.setRegion_name(json.optString("region_name"));
                area.setLevel(json.optString("level"));
                area.setParent_id(json.optString("parent_id"));
                area.setDisplayorder(json.optString("displayorder"));
                // Appends, because i always equals the list's size after the clear.
                list.add(i, area);
            }
            // Level "1" records become the provinces, kept in asset order.
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).getLevel().equals("1")) {
                    firstname.add(list.get(i));
                }
            }
            // Adapters 2 and 3 wrap the secondname and thirdname lists themselves, so the click
            // handlers refill those same lists and call notifyDataSetChanged instead of creating
            // new adapters.
            areaAdapter1 = new AreaAdapter(this, firstname);
            areaAdapter2 = new AreaAdapter(this, secondname);
            areaAdapter3 = new AreaAdapter(this, thirdname);

            listview_province.setAdapter(areaAdapter1);
            listview_city.setAdapter(areaAdapter2);
            listview_district.setAdapter(areaAdapter3);

            listview_province.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Picking a province clears both lower lists and the city and district picked
                    // before, so a city or district from a previous province can't remain shown or
                    // be sent.
                    province = firstname.get(position).getRegion_name();
                    province_id = firstname.get(position).getRegion_id();
                    city = "";
                    city_id = null;
                    district = "";
                    secondname.clear();
                    thirdname.clear();
                    // Cities are records of level "2" whose parent_id equals the tapped province's
                    // region_id, found by scanning the whole list on every tap.
                    for (int i = 0; i < list.size(); i++) {
                        if (list.get(i).getLevel().equals("2")
                                && list.get(i).getParent_id().equals(firstname.get(position).getRegion_id())) {
                            secondname.add(list.get(i));
                        }
                    }
                    areaAdapter2.notifyDataSetChanged();
                    areaAdapter3.notifyDataSetChanged();
                }
            });

            listview_city.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // A city tap empties the district column and refills it with level "3" records
                    // whose parent_id matches this city.
                    city = secondname.get(position).getRegion_name();
                    city_id = secondname.get(position).getRegion_id();
                    district = "";
                    thirdname.clear();
                    for (int i = 0; i < list.size(); i++) {
                        if (list.get(i).getLevel().equals("3")
                                && list.get(i).getParent_id().equals(secondname.get(position).getRegion_id())) {
                            thirdname.add(list.get(i));
                        }
                    }
                    areaAdapter3.notifyDataSetChanged();
                }
            });

            listview_district.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Only the district name is kept, so submission sends province_id and city_id
                    // but no district id.
                    district = thirdname.get(position).getRegion_name();
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取assets文件夹内容
     *
     * @param name 名称
     */
    public String getFromAssets(String name) {
        // Any exception, including a missing asset, is printed and the method returns the empty
        // string.
        String result = "";
        try {
            InputStream in = getResources().getAssets().open(name);
            // 获取文件的字节数
            int lenght = in.available();
            // 创建byte数组
            byte[] buffer = new byte[lenght];
            // 将文件中的数据读到byte数组中
            in.read(buffer);
            // 解析
            result = EncodingUtils.getString(buffer, ENCODING);
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public void onClick(View v) {
        // Serves the activity's rows and the buttons of all three dialogs, dispatching by view id.
        switch (v.getId()) {
            case R.id.btn_dialog_one_select_img:
                imgDialog.dismiss();
                // The path is stored in the field because the capture result arrives later in
                // onActivityResult, which needs it.
                path_name = UtilsImageProcess.getSavePath();
                Crop.pickCAPTURE(ActivityRegisterTwo.this, Uri.fromFile(new File(path_name)));
                break;
            case R.id.btn_dialog_two_select_img:
                imgDialog.dismiss();
                Crop.pickImage(ActivityRegisterTwo.this);
                break;
            case R.id.layout_city:
                // Covers a tap that arrives before the first focus gain has built the dialog.
                if (cityDialog == null) {
                    initPopWindowForCitys();
                }
                cityDialog.show();
                break;
            case R.id.layout_age:
                if (ageDialog == null) {
                    initAgeDialog();
                }
                ageDialog.show();
                break;
            case R.id.img_upload_photo:
                if (imgDialog == null) {
                    imgDialog = new DialogSelectImg(this, R.string.take_pic, R.string.pick_from_gallery);
                    imgDialog.getBtnOne().setOnClickListener(this);
                    imgDialog.getBtnTwo().setOnClickListener(this);
                }
                imgDialog.show();
                break;
            case R.id.pickcitycancle:
                cityDialog.dismiss();
                break;
            case R.id.pickcityconfirm:
                cityDialog.dismiss();
                // Joins the names with no separator; parts that were not picked add nothing.
                txt_city.setText(province + city + district);
                break;
            case R.id.cancle_select_age:
                ageDialog.dismiss();
                break;
            case R.id.confirm_select_age:
                ageDialog.dismiss();
                // Month and day are zero-padded, so "1990", "3" and "7" become "1990-03-07".
                txt_age.setText(age1 + "-" + String.format("%02d", Integer.valueOf(age2)) + "-"
                        + String.format("%02d", Integer.valueOf(age3)));
                break;
            case R.id.btn_complete:
                // The photo must already be uploaded: img_path is set only when the upload task
                // (id 1) succeeds.
                if (img_path == null){
                    toast(getString(R.string.please_upload_photo));
                    return;
                }
                String nickname = et_nickname.getText().toString().trim();
                if (nickname.isEmpty()){
                    toast(getString(R.string.key_nickname));
                    return;
                }
                // This local shadows the city field and checks the shown text, so a province
                // picked on its own passes.
                String city = txt_city.getText().toString().trim();
                if (city.isEmpty()){
                    toast(getString(R.string.key_city));
                    return;
                }
                if (sex == null){
                    toast(getString(R.string.key_sex));
                    return;
                }
                // age1..age3 start as 0000, 00 and 00 until a row is tapped, and every month offers
                // 31 days: an unpicked or nonexistent date is refused.
                if (!DialogSelectAge.isDate(age1 + "-" + age2 + "-" + age3)){
                    toast(getString(R.string.key_age));
                    return;
                }
                // Built the same zero-padded way as the shown date, and only after isDate has
                // accepted the parts.
                birthday = age1 + "-" + String.format("%02d", Integer.valueOf(age2)) + "-"
                        + String.format("%02d", Integer.valueOf(age3));

                String sign = et_sign.getText().toString().trim();
                if (sign.isEmpty()){
                    toast(getString(R.string.key_sign));
                    return;
                }
                // The progress dialog is dismissed in onSucess for either reply code, or in
                // onError.
                dialogShow();
                // Arguments are positional; empty strings and nulls fill the profile fields this
                // screen does not collect, and id 0 lets onSucess recognise the reply.
                setTask = getNetworkModule().arrangeSetUserInfo("arrangeSetUserInfo", nickname, "", "", img_path, birthday,
                        sign, province_id, city_id, "", "", "", "", "", "", sex, null, null, "", "", "", "", "", "", "");
                setTask.setId(0);
                setTask.setReceiver(this);
                setTask.pullTrigger();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored, so img_path and the shown photo stay unchanged.
        if (resultCode == RESULT_OK) {
            // 拍照
            if (requestCode == Crop.REQUEST_CAPTURE) {
                // The captured file is shrunk and saved again, and the Uri of the new copy is what
                // gets cropped or used.
                Bitmap bmp = UtilsImageProcess.getSmallBitmap(path_name);
                Uri uri = UtilsImageProcess.saveBitmap(bmp);
                // On API 14 and above the image goes through the square crop, and the result
                // returns as REQUEST_CROP; older versions upload it uncropped.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
                    beginCrop(uri);
                else
                    handleCrop(null, uri);
            // 相册选图
            } else if (requestCode == Crop.REQUEST_PICK) {
                if (data != null) {
                    // The gallery Uri is converted by the helper before it is cropped or used.
                    Uri uri = UtilsImageProcess.convertUri(data.getData(), ActivityRegisterTwo.this);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
                        beginCrop(uri);
                    else
                        handleCrop(null, uri);
                }
            // 裁剪完成
            } else if (requestCode == Crop.REQUEST_CROP) {
                if (data != null) {
                    handleCrop(data, null);
                }
            }
        }
    }

    private void beginCrop(Uri image_uri) {
        // The crop always writes the same file on external storage, replacing the previous output;
        // asSquare fixes a 1:1 ratio.
        Uri destination = Uri.fromFile(new File(Environment.getExternalStorageDirectory() + "/org.zalbevik.chihuobang",
                "chihuobang_crop.png"));
        Crop.of(image_uri, destination).asSquare().start(ActivityRegisterTwo.this);
    }

    private void handleCrop(Intent result, Uri inputUri) {
        Uri uri;
        // A null inputUri means the Uri comes from the crop result intent; a non-null inputUri
        // skips the crop output entirely.
        if (inputUri == null) {
            uri = Crop.getOutput(result);
        } else {
            uri = inputUri;
        }
        try {
            // An IOException here is only printed: nothing is shown or uploaded and img_path keeps
            // its earlier value.
            Bitmap bp_photo = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
            // The local file path of the decoded bitmap comes from the helper and is what gets
            // uploaded.
            String imagePath = UtilsImageProcess.getPath(bp_photo);
            imagePhoto.setImageBitmap(bp_photo);
            // Starts the upload with id 1; its reply sets img_path in onSucess.
            imageTask = getNetworkModule().arrangeUploadImg("arrangeUploadImg", imagePath);
            imageTask.setId(1);
            imageTask.setReceiver(this);
            imageTask.pullTrigger();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (setTask != null) {
            setTask.cancel();
        }
        if (imageTask != null){
            imageTask.cancel();
        }
    }

    @Override
    public void onSucess(TaskHandle handle, CHBRsp result) {
        super.onSucess(handle, result);
        // Both ids are checked separately; a reply with any other id is passed only to the
        // superclass.
        if (handle.id() == 1) {
            imageTask = null;
            // Code 1 counts as success; any other code shows the server's message text.
            if (result.code() == 1) {
                img_path = result.parsePath();
            } else {
                toast(result.str());
            }
        }
        if (handle.id() == 0) {
            setTask = null;
            if (result.code() == 1) {
                dialogDismiss();
                startActivity(new Intent(ActivityRegisterTwo.this, ActivityMain.class));
                // finish removes this screen, so going back from the main screen does not return
                // to registration.
                finish();
                overridePendingTransition(R.anim.push_left_in_no_alph, R.anim.push_left_out_no_alpha);
            } else {
                dialogDismiss();
                toast(result.str());
            }
        }
    }

    @Override
    public void onError(TaskHandle handle, Throwable error) {
        super.onError(handle, error);
        // Failure of either task dismisses the progress dialog, but the task handle fields are not
        // cleared here.
        dialogDismiss();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key press, so back does not close this screen; a
        // successful submission is what finishes it.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
