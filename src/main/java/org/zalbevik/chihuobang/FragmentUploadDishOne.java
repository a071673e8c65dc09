/*
 * Collects a dish name, up to four photos and a category, uploads the photos, then passes the
 * name, the returned server paths and the category id to ActivityUploadDish and opens
 * FragmentUploadDishTwo. Photos come from the camera or gallery through onActivityResult, are kept
 * in list_bitmap and are shown by GridAdapter with a trailing add tile. Categories and uploads are
 * both asynchronous tasks whose replies arrive in onResult. The replies are told apart by task id:
 * 100 for the category list, and the image's grid position for each upload. The Next button starts
 * the uploads only after the name, photo and category checks pass.
 */
package org.zalbevik.chihuobang;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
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

import galvorix.magi.network.http.HttpProcessException;
import galvorix.magi.tasks.TaskHandle;

import java.util.ArrayList;
import java.util.List;

import org.zalbevik.chihuobang.base.BaseFragment;
import org.zalbevik.chihuobang.client.CHBRsp;
import org.zalbevik.chihuobang.client.DishCategory;
import org.zalbevik.chihuobang.widget.DialogSelectDishCategory;
import org.zalbevik.chihuobang.widget.DialogSelectImg;
import org.zalbevik.chihuobang.widget.DishCategoryAdapter;
import org.zalbevik.chihuobang.widget.GridViewStatic;
import org.zalbevik.chihuobang.widget.Utils;

public class FragmentUploadDishOne extends BaseFragment implements android.view.View.OnClickListener{
	/**
	 * Camera-or-gallery chooser, built on the first tap of the add tile and reused afterwards; its
	 * two buttons are routed to this fragment's onClick.
	 */
	private DialogSelectImg dialog;
	private GridViewStatic gridView;//图片
	private GridAdapter adapter;
	private List<Bitmap> list_bitmap;
	
	/**
	 * Server paths of uploaded images, filled by onResult in the order replies arrive and then
	 * handed to the activity.
	 */
	private ArrayList<String> pathList;
	/**
	 * Count of successful uploads, compared with the number of picked images to decide when to
	 * move on; starting at -1 keeps it from matching before any upload succeeds.
	 */
	private int path_ok_flag = -1;//用于表示图片是否全部上传成功
	
	private EditText et_dish_name;//菜式名称
	private String dish_name;
	/**
	 * -1 means no category has been picked; the category dialog's item click sets it from the
	 * chosen DishCategory's id.
	 */
	private int categoryId = -1;
	
	//有关下拉框（菜式分类）的定义
	private DialogSelectDishCategory categroyDialog;
	/**
	 * Categories from the last successful reply; positions line up with categroyList and with the
	 * dialog rows.
	 */
	private List<DishCategory> list;
	private ArrayList<String> categroyList;
	private DishCategoryAdapter categoryAdapter;
	private ListView categroyListView;
	
	@Override
	protected void onCreateView(Bundle savedInstanceState) {
		super.onCreateView(savedInstanceState);
		
		setContentView(R.layout.fragment_upload_dish_one);
		
		et_dish_name = (EditText) findViewById(R.id.et_dish_name);
		findViewById(R.id.layout_select_category).setOnClickListener(this);
		
		
		findViewById(R.id.btn_next).setOnClickListener(this);
		
		pathList = new ArrayList<String>();
		
		list_bitmap=new ArrayList<Bitmap>();
		gridView = (GridViewStatic) findViewById(R.id.gridview_upload_img);
		// The adapter starts empty and keeps its own items, so list_bitmap stays the source and
		// refreshMembers copies it over after each change.
		adapter=new GridAdapter(getActivity(), R.layout.layout_gridview_add_subtract, list_bitmap);
		gridView.setAdapter(adapter);	
		
		// Fetched up front so the category dialog can exist before the first tap; the reply
		// arrives in onResult under id 100.
		initDishDialog();//读下拉框的内容
	}
	
	/**
	 * Rebuilds the adapter's items from list_bitmap; needed after every add or delete because the
	 * adapter does not share that list.
	 */
	private void refreshMembers() {
		adapter.clear();
		adapter.addAll(list_bitmap);
		adapter.notifyDataSetChanged();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request codes 1 and 2 match the camera and gallery intents started in onClick; any other
		// code leaves bitmap null and nothing is added.
		if (resultCode == Activity.RESULT_OK) {
			Bitmap bitmap=null;
			if (requestCode == 1) {// 系统拍照后的处理
				// Without an output file, the camera intent returns only a small thumbnail bitmap
				// in the "data" extra.
				bitmap = (Bitmap) data.getExtras().get("data");
			} else if (requestCode == 2) {// 自相册选图后的处理
				bitmap=Utils.getPickBitmap(getActivity(), data);
			}
			if(bitmap!=null){
				list_bitmap.add(bitmap);
				refreshMembers();
			}
		}
		
	}
	
	private void initDishDialog() {
		// Id 100 lies above every upload id, which runs from 0 to at most 3 because the grid caps
		// images at four, so onResult can separate the replies.
		TaskHandle h=((ActivityUploadDish) getActivity()).getClient().arrangeGetDishCategory();
		h.setId(100);
		h.setReceiver(this);
		h.pullTrigger();
	}
	
	@Override
	public void onClick(View v) {
		Intent intent2 ;
		Intent intent1;
		switch (v.getId()) {
		case R.id.btn_next:
			dish_name=et_dish_name.getText().toString().trim();
			if(dish_name.isEmpty()){//菜式名称不能为空
				((ActivityUploadDish) getActivity()).toast(getResources().getString(R.string.key_dish_name));
				
				break;
			}
			// The count includes the trailing add tile, so a count below 2 means no image yet.
			if (adapter.getCount() < 2) {//图片不能未上传
				((ActivityUploadDish) getActivity()).toast(getResources().getString(R.string.key_dish_pic));
				break;
			}
			if(categoryId == -1){//必须选择一个菜式类别
				((ActivityUploadDish) getActivity()).toast(getResources().getString(R.string.key_dish_category));
				break;
			}
			((ActivityUploadDish) getActivity()).dialogShow();
			pathList.clear();
			// The loop stops before the add tile, and each upload is tagged with its grid
			// position, which onResult matches.
			for (int i = 0; i < adapter.getCount()-1; i++) {
				TaskHandle h = ((ActivityUploadDish) getActivity()).getClient().arrangeUploadImg(adapter.getItem(i));
				h.setId(i);
				h.setReceiver(this);
				h.pullTrigger();
			}
			break;
			
		case R.id.btn_dialog_one_select_img:
			dialog.dismiss();
			intent1=new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			getActivity().startActivityForResult(intent1, 1);
			break;
			
		case R.id.btn_dialog_two_select_img:
			dialog.dismiss();
			intent2=new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			getActivity().startActivityForResult(intent2, 2);
			break;
		case R.id.layout_select_category:
			// If the category dialog isn't built yet, this only asks the server again, and the
			// user must tap once more after the reply arrives.
			if(categroyDialog==null)
				initDishDialog();
			else
				categroyDialog.show();
			break;
			
		}
	}
	
	@Override
	public void onResult(TaskHandle h, CHBRsp rsp) {
		super.onResult(h, rsp);
		// Matches the reply id against the current image positions, so a category reply with id
		// 100 passes through here untouched. A failed upload hides the progress dialog and leaves
		// the success count short, so the step below never fires for that round.
		for (int i = 0; i < adapter.getCount()-1; i++) {
			if(h.id()==i){
				if(rsp.code()==1){
					String path = rsp.parsePath();
					pathList.add(path);
					path_ok_flag = pathList.size();
				}else{
					((ActivityUploadDish) getActivity()).dialogDismiss();
					toast(getString(R.string.upload_img_fail));
				}
			}
		}
		// Example: with three images, the third success makes pathList size 3, which equals
		// list_bitmap size, so the collected data goes to the activity and the next fragment
		// starts.
		if(path_ok_flag == list_bitmap.size()){
			path_ok_flag = 0;
			((ActivityUploadDish) getActivity()).dialogDismiss();
			
			((ActivityUploadDish) getActivity()).setDish_name(dish_name);
			((ActivityUploadDish) getActivity()).setPathList(pathList);
			((ActivityUploadDish) getActivity()).setCategoryId(categoryId);
			
			((ActivityUploadDish) getActivity()).startFragment(new FragmentUploadDishTwo());
		}
		if(h.id()==100){
			if(rsp.code()==1){
				categroyList=new ArrayList<String>();
				try {
					list = rsp.parseDishCategory();
				} catch (HttpProcessException e) {
					e.printStackTrace();
					// Ends as a failed reply does: no dialog, so the next tap asks again.
					return;
				}
				for(int i=0;i<list.size();i++){
					categroyList.add(list.get(i).name);
				}
				// 得到屏幕尺寸 
				DisplayMetrics dm = new DisplayMetrics();  
				getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
				int screenWidth = dm.widthPixels;                     //屏幕宽度（像素）  
				
				if(categroyDialog==null){
					categroyDialog = new DialogSelectDishCategory(getActivity());
					Window window=categroyDialog.getWindow();
					window.setBackgroundDrawable(new ColorDrawable(0));    //transparent dialog background
					// The dialog width is two fifths of the screen width, so 1080 px gives 432 px;
					// the height follows the content.
					window.setLayout(screenWidth*2/5, ViewGroup.LayoutParams.WRAP_CONTENT);	//use window to set dialog's width
					categroyListView = categroyDialog.getList();
				}
				
				// Each successful reply sets a fresh adapter and click handler, so a refetch
				// replaces the rows while the dialog itself is built only once.
				categoryAdapter = new DishCategoryAdapter(getActivity(), categroyList);
				categroyListView.setAdapter(categoryAdapter);
				categroyListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						String categoryName = categoryAdapter.getItem(position);
						((TextView)findViewById(R.id.txt_category_name)).setText(categoryName);
						// position indexes list directly because categroyList was built from it in
						// the same order.
						categoryId = list.get(position).id;
						
						categroyDialog.dismiss();
					}
					
				});
				
			}
		}
	}
	
	@Override
	public void onException(TaskHandle h, Throwable t) {
		// Any failed task, whether an upload or the category fetch, hides the progress dialog.
		super.onException(h, t);
		((ActivityUploadDish) getActivity()).dialogDismiss();
	}
	
	/**
	 * Shows one cell per picked image plus a final add tile, which is hidden once four images are
	 * present.
	 */
	private class GridAdapter extends ArrayAdapter<Bitmap> {
		private int res;
        public boolean isInDeleteMode;

		public GridAdapter(Context context, int textViewResourceId,
				List<Bitmap> objects) {
			super(context, textViewResourceId);
			res=textViewResourceId;
            isInDeleteMode = false;
		}
		
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder h;
			Bitmap bitmap;
			
			if(convertView==null){
				h = new ViewHolder();
				convertView=LayoutInflater.from(getContext()).inflate(res, null);
				h.imageView=(ImageView) convertView.findViewById(R.id.iv_avatar);  
				h.badgeDeleteView=(ImageView) convertView.findViewById(R.id.badge_delete);
				convertView.setTag(h);
			}else{
				h=(ViewHolder) convertView.getTag();
			}
			final LinearLayout button = (LinearLayout) convertView.findViewById(R.id.button_avatar);
			
			// The last position is the add tile; a count of 5 means four images, which is the cap.
			if(position==getCount()-1){
				if(getCount()>=5){//已达到图片数量上限
					convertView.setVisibility(View.GONE);//直接包convertView隐藏
				}else{
					h.imageView.setImageResource(R.drawable.btn_add);
					convertView.setVisibility(View.VISIBLE);
					h.badgeDeleteView.setVisibility(View.INVISIBLE);
	                button.setOnClickListener(new View.OnClickListener()
	                {
	                    public void onClick(View v)
	                    {//弹出拍照/相册选择对话框
	                        if (dialog==null){
	                            dialog = new DialogSelectImg(getActivity(),R.string.take_pic,R.string.pick_from_gallery);
	                            dialog.getBtnOne().setOnClickListener(FragmentUploadDishOne.this);
	                            dialog.getBtnTwo().setOnClickListener(FragmentUploadDishOne.this);
	                        }
	                        dialog.show();
	                    }
	                });
				}
			}else{
				bitmap = getItem(position);
				convertView.setVisibility(View.VISIBLE);
				button.setVisibility(View.VISIBLE);
				h.imageView.setImageBitmap(bitmap);
				// A non-last position exists only when at least one image is present, so
				// getCount() is at least 2 here and the delete badge shows.
				if (getCount() >= 2)
				{
					isInDeleteMode = true;
					convertView.findViewById(R.id.badge_delete).setVisibility(View.VISIBLE);
				}
				else
				{
					isInDeleteMode = false;
					convertView.findViewById(R.id.badge_delete).setVisibility(View.INVISIBLE);
				}
				button.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						// Removing from list_bitmap and rebuilding the adapter rebinds every cell,
						// which resets the add tile and badges.
						if (isInDeleteMode)
						{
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
		     // The extra slot is the add tile, which has no backing item, so getItem is only
		     // called for earlier positions.
		     return super.getCount() + 1; 
		} 
		
	}
	
	/**
	 * 组件缓存类*/
	private static class ViewHolder{
		ImageView imageView;  
		ImageView badgeDeleteView;
	}


}
