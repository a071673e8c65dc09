/*
 * Collects the first part of a dish upload: a name, up to four photos that are taken or picked
 * (and cropped square on API 14 and later), and a category. Categories come from ACache, or else
 * from a network task with id 123. Pressing next uploads every photo as a task whose id is its
 * index. onSucess stores each returned path at that index, and once all are in it hands the name,
 * paths and category to the hosting ActivityUploadDish and starts FragmentUploadDishTwo.
 * GridAdapter shows the photos followed by one add cell.
 */
package org.zalbevik.chihuobang.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.meldavel.ui_library.cropImage.Crop;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.zalbevik.chihuobang.R;
import org.zalbevik.chihuobang.base.BaseFragment;
import org.zalbevik.chihuobang.module_data.CHBRsp;
import org.zalbevik.chihuobang.module_data.client.DishCategory;
import org.zalbevik.chihuobang.module_network.CHBNetworkModule;
import org.zalbevik.chihuobang.module_network.HttpProcessException;
import org.zalbevik.chihuobang.module_network.task.TaskHandle;
import org.zalbevik.chihuobang.widget.ACache;
import org.zalbevik.chihuobang.widget.DialogSelectDishCategory;
import org.zalbevik.chihuobang.widget.DialogSelectImg;
import org.zalbevik.chihuobang.widget.DishCategoryAdapter;
import org.zalbevik.chihuobang.widget.GridViewStatic;
import org.zalbevik.chihuobang.widget.UtilsImageProcess;

public class FragmentUploadDishOne extends BaseFragment implements View.OnClickListener {
    private CHBNetworkModule networkModule;

    private DialogSelectImg dialog;

    private GridViewStatic gridView;
    private GridAdapter adapter;

    /**
     * Count of photos whose path has come back; it starts at -1 and is reset to 0 once every photo
     * is in.
     */
    private int path_ok_flag = -1;//用来标记图片的上传情况
    /**
     * Photos in the order they were added; the grid adapter holds a copy that refreshMembers
     * rebuilds from this list.
     */
    private List<Bitmap> list_bitmap;
    /**
     * Server paths of uploaded photos, one slot per photo index, null until that photo's reply
     * arrives.
     */
    private ArrayList<String> pathList;
    private EditText et_dish_name;
    private DialogSelectDishCategory categroyDialog;
    private ListView categroyListView;
    private DishCategoryAdapter categoryAdapter;
    private ArrayList<String> categroyList;
    /**
     * Parsed categories; a row's position in the picker list is the same index here.
     */
    private List<DishCategory> list;
    private ACache acache;
    private TaskHandle categoryTask;
    /**
     * Id of the chosen category; -1 means none is chosen yet, which blocks the next step.
     */
    private int categoryId = -1;
    private String dish_name;

    @Override
    protected void onCreateView(Bundle savedInstanceState) {
        super.onCreateView(savedInstanceState);
        // The host must be ActivityUploadDish, or this cast throws.
        networkModule = ((ActivityUploadDish) getActivity()).getNetworkModule();
        acache = ACache.get(getActivity());
        setContentView(R.layout.fragment_upload_dish_one);
        et_dish_name = (EditText) findViewById(R.id.et_dish_name);
        findViewById(R.id.layout_select_category).setOnClickListener(this);
        findViewById(R.id.btn_next).setOnClickListener(this);
        pathList = new ArrayList<>();
        list_bitmap = new ArrayList<Bitmap>();
        gridView = (GridViewStatic) findViewById(R.id.gridview_upload_img);
        adapter = new GridAdapter(getActivity(), R.layout.layout_gridview_add_subtract, list_bitmap);
        gridView.setAdapter(adapter);
        // The picker is built at once on a cache hit, otherwise only when the network reply
        // arrives.
        initDishCategory();
    }

    /**
     * Rebuilds the adapter from list_bitmap after each add or delete; addAll needs API 11, so
     * older devices add the items one at a time.
     */
    private void refreshMembers() {
        adapter.clear();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            adapter.addAll(list_bitmap);
        } else {
            for (int i = 0; i < list_bitmap.size(); i++) {
                adapter.add(list_bitmap.get(i));
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * File the camera writes to, set before the camera starts and read back when its result
     * arrives.
     */
    private String path_name;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == getActivity().RESULT_OK) {
            if (requestCode == Crop.REQUEST_CAPTURE) {
                // Decodes a reduced bitmap from the camera file and saves it again, so the crop
                // works on that copy.
                Bitmap bitmap = UtilsImageProcess.getSmallBitmap(path_name);
                Uri uri = UtilsImageProcess.saveBitmap(bitmap);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    beginCrop(uri);
                } else {
                    handleCrop(null, uri);
                }
            } else if (requestCode == Crop.REQUEST_PICK) {
                if (data != null) {
                    Uri uri = UtilsImageProcess.convertUri(data.getData(), getActivity());
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                        beginCrop(uri);
                    } else {
                        handleCrop(null, uri);
                    }
                }
            } else if (requestCode == Crop.REQUEST_CROP) {
                if (data != null) {
                    handleCrop(data, null);
                }
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH) // 需要14以上的

    private void beginCrop(Uri source) {
        // Every crop writes the same file; handleCrop decodes it into memory before the next crop
        // can replace it.
        Uri outputUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory() + "/org.zalbevik.chihuobang", "chihuobang_crop.png"));
        Crop.of(source, outputUri).asSquare().start(getActivity());
    }

    /**
     * A null uri means the image comes from the crop result intent; otherwise the given uri is
     * read directly.
     */
    private void handleCrop(Intent data, Uri uri) {
        Uri resultUri = uri == null ? Crop.getOutput(data) : uri;
        try {
            Bitmap bitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), resultUri);
            if (bitmap != null) {
                list_bitmap.add(bitmap);
                refreshMembers();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * A cache hit is wrapped as a success response with code 1, so cached and fresh data take the
     * same path through loadCategorySucess.
     */
    private void initDishCategory() {
        JSONArray json = acache.getAsJSONArray(FragmentDish.Cache_Category);
        if (json != null) {
            CHBRsp result = new CHBRsp(1, "", json);
            loadCategorySucess(result);
        } else {
            categoryTask = networkModule.arrangeGetDishCategory("arrangeGetDishCategory");
            // Id 123 keeps this reply apart from photo uploads, whose ids are photo indexes 0 to
            // 3.
            categoryTask.setId(123);
            categoryTask.setReceiver(this);
            categoryTask.pullTrigger();
        }
    }

    private void loadCategorySucess(CHBRsp result) {
        JSONArray json = (JSONArray) result.getExtra();
        // Caches for 172800 seconds = 2 × 24 × 3600, two days. Cached data passes through here
        // again, which renews its lifetime.
        acache.put(FragmentDish.Cache_Category, json, 172800);
        try {
            list = result.parseDishCategory();
        } catch (HttpProcessException e) {
            e.printStackTrace();
            // Dropped from the cache, so that opening the picker again asks the server, as after a
            // failed reply.
            acache.put(FragmentDish.Cache_Category, (JSONArray) null, 0);
            return;
        }
        distributeCategory();
    }

    /**
     * Builds or refreshes the category picker. list must already be set.
     */
    private void distributeCategory() {
        // Names are added in list order, so a clicked position also indexes list.
        categroyList = new ArrayList<String>();
        for (int i = 0; i < list.size(); i++) {
            categroyList.add(list.get(i).getName());
        }

        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        // The dialog is built once; later calls only replace its adapter and click listener.
        if (categroyDialog == null) {
            categroyDialog = new DialogSelectDishCategory(getActivity());
            Window window = categroyDialog.getWindow();
            //对话框背景设为透明
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // Two fifths of the screen width; on a 1080-pixel screen that gives 432 pixels.
            window.setLayout(screenWidth * 2 / 5, ViewGroup.LayoutParams.WRAP_CONTENT);
            categroyListView = categroyDialog.getList();
        }
        categoryAdapter = new DishCategoryAdapter(getActivity(), categroyList);
        categroyListView.setAdapter(categoryAdapter);
        categroyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String categoryName = categoryAdapter.getItem(position);
                ((TextView) findViewById(R.id.txt_category_name)).setText(categoryName);
                categoryId = list.get(position).getId();
                categroyDialog.dismiss();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_next:
                // Checks run in order (name, then at least one photo, since the count includes the
                // add cell, then a category), and only the first failure is toasted.
                dish_name = et_dish_name.getText().toString().trim();
                if (dish_name.isEmpty()) {
                    ((ActivityUploadDish) getActivity()).toast(getResources().getString(R.string.key_dish_name));
                } else if (adapter.getCount() < 2) {
                    ((ActivityUploadDish) getActivity()).toast(getResources().getString(R.string.key_dish_pic));
                } else if (categoryId == -1) {
                    ((ActivityUploadDish) getActivity()).toast(getResources().getString(R.string.key_dish_category));
                } else {
                    ((ActivityUploadDish) getActivity()).dialogProgressShow();
                    // Refilled below with one null per photo, so pathList.set in onSucess has a
                    // slot for each reply.
                    pathList.clear();
                    //最后一张不需要去上传
                    for (int i = 0; i < adapter.getCount() - 1; i++) {
                        pathList.add(null);
                        // The tag "arrangeUploadImg" plus the index is what onDestroyView cancels
                        // by.
                        TaskHandle task = networkModule.arrangeUploadImg("arrangeUploadImg" + i, UtilsImageProcess.getPath(adapter.getItem(i)));
                        task.setId(i);
                        task.setReceiver(this);
                        task.pullTrigger();
                    }
                }
                break;

            case R.id.btn_dialog_one_select_img:
                dialog.dismiss();
                // Kept in a field because onActivityResult needs the same path to find the photo.
                path_name = UtilsImageProcess.getSavePath();
                Crop.pickCAPTURE(getActivity(), Uri.fromFile(new File(path_name)));
                break;

            case R.id.btn_dialog_two_select_img:
                dialog.dismiss();
                Crop.pickImage(getActivity());
                break;

            case R.id.layout_select_category:
                if (categroyDialog == null) {
                    // Retries the load if the first attempt failed or left no dialog.
                    initDishCategory();
                }
                // 分类仍在网络加载中时对话框尚未创建
                if (categroyDialog != null) {
                    categroyDialog.show();
                }
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops a pending category request and the photo uploads so no result arrives after the
        // view is gone.
        if (categoryTask != null) categoryTask.cancel();
        // One cancel per slot in pathList, using the same tags the uploads were given.
        for (int i = 0; i < pathList.size(); i++) networkModule.cancelAll("arrangeUploadImg" + i);
    }

    @Override
    public void onSucess(TaskHandle handle, CHBRsp result) {
        // Upload replies are matched by comparing the task id with each photo index; the category
        // reply, with id 123, matches none of them.
        super.onSucess(handle, result);
        for (int i = 0; i < adapter.getCount() - 1; i++) {
            if (handle.id() == i) {
                if (result.code() == 1) {
                    String path = result.parsePath();
                    // Each path keeps its photo's index, whatever the order the replies arrive in.
                    pathList.set(i, path);
                    // With three photos, replies for ids 2 and 0 give 2; the reply for id 1 makes
                    // it 3, which equals the photo count and opens the next page.
                    path_ok_flag = pathList.size() - Collections.frequency(pathList, null);
                } else {
                    ((ActivityUploadDish) getActivity()).dialogProgressDismiss();
                    // A failed upload closes the progress dialog, but the other uploads keep
                    // running.
                    toast(getString(R.string.upload_img_fail));
                }
            }
        }

        //如果图片全部上传成功就进入下一页
        if (path_ok_flag == list_bitmap.size()) {
            // Resetting it stops a later reply from repeating the page change.
            path_ok_flag = 0;
            //上传图片成功,收起进度条
            ((ActivityUploadDish) getActivity()).dialogProgressDismiss();
            ((ActivityUploadDish) getActivity()).setDish_name(dish_name);
            ((ActivityUploadDish) getActivity()).setPathList(pathList);
            ((ActivityUploadDish) getActivity()).setCategoryId(categoryId);
            ((ActivityUploadDish) getActivity()).startFragment(new FragmentUploadDishTwo());
        }
        switch (handle.id()) {
            case 123:
                categoryTask = null;
                if (result.code() == 1) {
                    loadCategorySucess(result);
                }
                break;
        }
    }

    @Override
    public void onError(TaskHandle handle, Throwable error) {
        // Any task error closes the progress dialog, the category request's included.
        super.onError(handle, error);
        ((ActivityUploadDish) getActivity()).dialogProgressDismiss();
    }

    /**
     * Draws one cell per photo plus a final add cell that opens the camera-or-gallery dialog;
     * tapping a photo removes it.
     */
    private class GridAdapter extends ArrayAdapter<Bitmap> {
        private int res;
        public boolean isInDeleteMode;

        public GridAdapter(Context context, int textViewResourceId, List<Bitmap> objects) {
            // The objects list isn't passed to the superclass, so the adapter starts empty and is
            // filled only through refreshMembers.
            super(context, textViewResourceId);
            res = textViewResourceId;
            isInDeleteMode = false;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(getContext()).inflate(res, null);
                holder.imageView = (ImageView) convertView.findViewById(R.id.iv_avatar);
                holder.badgeDeleteView = (ImageView) convertView.findViewById(R.id.badge_delete);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            LinearLayout button = (LinearLayout) convertView.findViewById(R.id.button_avatar);
            if (position == getCount() - 1) {//最后一条显示为添加操作
                // The count includes the add cell, so 5 means four photos, and the add cell is
                // hidden at that limit.
                if (getCount() >= 5) {//达到上限就不显示最后的添加按钮
                    convertView.setVisibility(View.GONE);
                } else {
                    holder.imageView.setImageResource(R.drawable.btn_add_normal);
                    convertView.setVisibility(View.VISIBLE);
                    holder.badgeDeleteView.setVisibility(View.INVISIBLE);
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (dialog == null) {
                                // The dialog is built on first use; its two buttons call back into
                                // this fragment's onClick.
                                dialog = new DialogSelectImg(getActivity(), R.string.take_pic, R.string.pick_from_gallery);
                                dialog.getBtnOne().setOnClickListener(FragmentUploadDishOne.this);
                                dialog.getBtnTwo().setOnClickListener(FragmentUploadDishOne.this);
                            }
                            dialog.show();
                        }
                    });
                }
            } else {
                final Bitmap bitmap = getItem(position);
                convertView.setVisibility(View.VISIBLE);
                button.setVisibility(View.VISIBLE);
                holder.imageView.setImageBitmap(bitmap);
                // Any photo cell means a count of at least 2, so in this branch the delete badge
                // is shown.
                if (getCount() >= 2) {
                    isInDeleteMode = true;
                    convertView.findViewById(R.id.badge_delete).setVisibility(View.VISIBLE);
                } else {
                    isInDeleteMode = false;
                    convertView.findViewById(R.id.badge_delete).setVisibility(View.INVISIBLE);
                }
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (isInDeleteMode) {
                            // Removes the matching bitmap from the source list, then rebuilds the
                            // grid from it.
                            list_bitmap.remove(bitmap);
                            refreshMembers();
                            isInDeleteMode = false;
                        }
                    }
                });
            }
            return convertView;
        }

        @Override
        public int getCount() {
            return super.getCount() + 1; // add the + button
        }
    }

    /**
     * Caches the two image views of a cell so a reused row skips the lookups.
     */
    private static class ViewHolder {
        ImageView imageView;
        ImageView badgeDeleteView;
    }
}
