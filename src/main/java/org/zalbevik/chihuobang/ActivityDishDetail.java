/*
 * Shows a single dish identified by the "shop_dish_id" extra. It loads the detail first (handle id
 * 0) and, only once that arrives, fills the views and requests up to six other dishes from the
 * same shop (handle id 1) for a grid. The header image scrolls with a parallax effect, and the
 * toolbar fades in from transparent as the page scrolls. Taps open the dialer, the shop
 * environment page, the dish introduction page, or another detail page for a recommended dish.
 */
package org.zalbevik.chihuobang;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meldavel.ui_library.observableView.ObservableScrollView;
import com.meldavel.ui_library.observableView.ObservableScrollViewCallbacks;
import com.meldavel.ui_library.observableView.ScrollState;
import com.meldavel.ui_library.slideActivity.IntentUtils;
import com.nineoldandroids.view.ViewHelper;

import galvorix.magi.network.http.HttpProcessException;
import galvorix.magi.tasks.TaskHandle;

import java.util.ArrayList;
import java.util.List;

import org.zalbevik.chihuobang.base.BaseSlidingActionBarActivity;
import org.zalbevik.chihuobang.client.CHBRsp;
import org.zalbevik.chihuobang.client.DishByShop;
import org.zalbevik.chihuobang.client.DishInfo;
import org.zalbevik.chihuobang.client.ImgFactory;
import org.zalbevik.chihuobang.client.ShopElement;
import org.zalbevik.chihuobang.widget.ImgListAdapter;

public class ActivityDishDetail extends BaseSlidingActionBarActivity  implements View.OnClickListener,AdapterView.OnItemClickListener,ObservableScrollViewCallbacks{
	private ImgFactory factory;
	private View mToolbarView;
	private View img_dish_photo;
	/**
	 * Scroll distance over which the toolbar goes from fully transparent to fully opaque.
	 */
	private int mParallaxImageHeight;
	
	/**
	 * Required extra; without it the activity finishes immediately.
	 */
	private String shop_dish_id;
	
	private DishInfo dish;
	
	private GridView gridview;
	private DishRecommendAdapter adapter;
	
	/**
	 * Entry point that other screens use to open a detail page for the given dish id.
	 */
	public static void startDishDetail(Context context,String shop_dish_id){
		Intent intent = new Intent(context,ActivityDishDetail.class);
		intent.putExtra("shop_dish_id", shop_dish_id);
		IntentUtils.startPreviewActivity(context, intent);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		shop_dish_id = getIntent().getStringExtra("shop_dish_id");
		if (shop_dish_id == null) {
			this.finish();
			return;
		}
		setContentView(R.layout.activity_dish_detail);
		factory = this.getClient().createImgFactory(-1);
		final Toolbar toolbar = (Toolbar) this.findViewById(R.id.toolbar);
		this.setSupportActionBar(toolbar);
		this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		this.getLayoutInflater().inflate(R.layout.layout_toolbar_title_only, toolbar);
		// The progress dialog stays up until the detail reply, or an exception, dismisses it.
		this.dialogShow();
		this.initParallaxFuction();
		getDishDetail();
	}
	
	private void getDishDetail() {
		TaskHandle handle = this.getClient().arrangeGetDishDetail(shop_dish_id);
		handle.setId(0);
		handle.setReceiver(this);
		handle.pullTrigger();
	}
	
	private void initParallaxFuction() {
		img_dish_photo = findViewById(R.id.image);
		mToolbarView = findViewById(R.id.toolbar);
		// The toolbar starts fully transparent over the header image; onScrollChanged raises its
		// alpha.
		this.setBackgroundAlpha(mToolbarView, 0, getResources().getColor(R.color.app_theme));
		ObservableScrollView scrollView = (ObservableScrollView) findViewById(R.id.scroll);
		scrollView.setScrollViewCallbacks(this);
		mParallaxImageHeight = getResources().getDimensionPixelSize(R.dimen.parallax_image_height);
	}
	
	private void setBackgroundAlpha(View view,float alpha,int color){
		// The alpha is clamped to 0..255 and placed in the top byte, replacing the color's own
		// alpha; for example, alpha 0.5 gives (int)127.5 = 127, so the result is 0x7F000000 plus
		// the color's RGB.
		int alphaByte = Math.min(255, Math.max(0, (int) (alpha * 255))) << 24;
		int rgb = 0x00ffffff & color;
		view.setBackgroundColor(alphaByte+rgb);
	}
	
	private void initImageView() {
		ImageView dish_img = (ImageView)this.findViewById(R.id.image);
		// Any return value other than SetSuccess from setImage leaves the bundled placeholder
		// picture in place.
		if (factory.setImage(dish_img, "http://dish-server.example/" + dish.dish_img_1) != ImgFactory.SetSuccess) {
			dish_img.setImageResource(R.drawable.img_dish_photo);
		}
	}
	
	private void initViews() {
		TextView txt_dish_price = (TextView)this.findViewById(R.id.txt_dish_price);
		txt_dish_price.setText(dish.dish_price);
		
		Button btn_buy = (Button)this.findViewById(R.id.btn_buy);
		btn_buy.setOnClickListener(this);
		
		TextView txt_dish_name = (TextView) this.findViewById(R.id.txt_dish_name);
		txt_dish_name.setText(dish.dish_name);
		
		TextView txt_dish_numer = (TextView)this.findViewById(R.id.txt_dish_numer_two);
		txt_dish_numer.setText("0");
		
		TextView txt_dish_restaurant_data = (TextView)this.findViewById(R.id.txt_dish_restaurant_data);
		txt_dish_restaurant_data.setText(dish.shop_info_name);
		
		TextView txt_restaurant_data = (TextView)this.findViewById(R.id.txt_restaurant_data);
		txt_restaurant_data.setText(dish.shop_info_name);
		
		TextView txt_restaurant_loaction = (TextView) this.findViewById(R.id.txt_restaurant_loaction);
		txt_restaurant_loaction.setText("地址：" + dish.shop_info_address);
		
		((LinearLayout)findViewById(R.id.layout_call)).setOnClickListener(this);
		((LinearLayout)findViewById(R.id.layout_restaurant_environment)).setOnClickListener(this);
		((RelativeLayout)findViewById(R.id.layout_dish_intro)).setOnClickListener(this);
	}
	
	private void initGridView() {
		gridview = (GridView) this.findViewById(R.id.gridview);
		adapter = new DishRecommendAdapter(this,this.getLayoutInflater(),factory);
		gridview.setAdapter(adapter);
		gridview.setOnItemClickListener(this);
		// The shop and dish ids come from the loaded detail, which is why this request runs only
		// after the detail reply.
		TaskHandle handle = this.getClient().arrangeGetDishByShop(dish.shop_info_id,dish.dish_id);
		handle.setId(1);
		handle.setReceiver(this);
		handle.pullTrigger();
	}
	
	@Override
	public void onScrollChanged(int scollY, boolean firstScroll,
			boolean dragging) {
		final int color = getResources().getColor(R.color.app_theme);
        // With an image height of 300, scrollY 0 gives alpha 0, scrollY 150 gives 1 - 150/300 =
        // 0.5, and any scrollY of 300 or more gives 1.
        float alpha = 1 - (float) Math.max(0, mParallaxImageHeight - scollY) / mParallaxImageHeight;
        setBackgroundAlpha(mToolbarView,alpha, color);
        // The header moves down by half the scroll distance (integer division), so it appears to
        // scroll at half speed.
        ViewHelper.setTranslationY(img_dish_photo, scollY / 2);
	}

	@Override
	public void onDownMotionEvent() {
		
	}

	@Override
	public void onUpOrCancelMotionEvent(ScrollState scrollState) {
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_call:
			Intent intent1 = new Intent();
			intent1.setAction(Intent.ACTION_DIAL);
			// Opens the dialer with the shop's number filled in; ACTION_DIAL does not place the
			// call itself.
			String tel = "tel:"+dish.shop_info_contact_tel;
			Uri data = Uri.parse(tel);     
			intent1.setData(data);
			startActivity(intent1);
			break;
		case R.id.layout_restaurant_environment:
			Intent intent2 = new Intent(this, ActivityDishShopElement.class);
			intent2.putExtra("shop_info_profile", dish.shop_info_profile);
			ArrayList<ShopElement> shop_element_List = dish.shop_element_List;
			if (shop_element_List != null && !shop_element_List.isEmpty()) {
				// Only the first environment element's image URL is passed on.
				intent2.putExtra("shop_element_img_url", shop_element_List.get(0).img_url);
			}
			IntentUtils.startPreviewActivity(this, intent2);
			overridePendingTransition(R.anim.push_left_in_no_alph, R.anim.push_left_out_no_alpha);
			break;
		case R.id.layout_dish_intro:
			Intent intent3 = new Intent(this, ActivityDishIntro.class);
			intent3.putExtra("dish_ingredients", dish.dish_ingredients);
			intent3.putExtra("dish_story", dish.dish_story);
			IntentUtils.startPreviewActivity(this, intent3);
			overridePendingTransition(R.anim.push_left_in_no_alph, R.anim.push_left_out_no_alpha);
			break;
		}
	}
	
	@Override
	protected void onDestroy() {
		// Without the dish id extra, onCreate finishes before the factory is made.
		if (factory != null) {
			factory.destroy();
		}
		super.onDestroy();
	}
	
	@Override
	public void onResult(TaskHandle handle, CHBRsp result) {
		super.onResult(handle, result);
		switch (handle.id()) {
		case 0:
			if (result.code() == 1) {
				try {
					dish = result.parseDishDetail();
				} catch (HttpProcessException e) {
					e.printStackTrace();
					// Ends as a failed request does: the dialog closes and the error is shown.
					this.onException(handle, e);
					return;
				}
				this.dialogDismiss();
				// The views need `dish`, and the grid request needs its ids, so these run only
				// after the detail has been parsed.
				this.initImageView();
				this.initViews();
				this.initGridView();
			}else {
				this.dialogDismiss();
				this.toast(result.str());
				return;
			}
			break;
		case 1:
			if (result.code() == 1) {
				List<DishByShop> list = null;
				try {
					list = result.ParseDishByShop();
				} catch (HttpProcessException e) {
					e.printStackTrace();
					this.findViewById(R.id.txt_no_dish).setVisibility(View.VISIBLE);
					return;
				}
				// An empty list shows the "no dish" text. Up to six items are added as they are. A
				// longer list is cut to its first six, so ten results add items 0 through 5.
				if (list.size() <= 0) {
					this.findViewById(R.id.txt_no_dish).setVisibility(View.VISIBLE);
				}else if ( list.size() <= 6 ) {
					adapter.addData(list);
				}else if (list.size() > 6) {
					List<DishByShop> list_limit = new ArrayList<DishByShop>(6);
					for (int i = 0; i < 6; i++) {
						list_limit.add(list.get(i));
					}
					adapter.addData(list_limit);
				}
				adapter.notifyDataSetChanged();
			}else {
				this.findViewById(R.id.txt_no_dish).setVisibility(View.VISIBLE);
			}
			break;
		}
	}

	@Override
	public void onException(TaskHandle handle, Throwable throwable) {
		super.onException(handle, throwable);
		this.dialogDismiss();
	}
	
	/**
	 * Caches the row's child views in the convertView's tag, so recycled rows skip findViewById.
	 */
	private static class ViewHolder{
		public ImageView img_dish_photo;
		public TextView txt_dish_name;
		public TextView txt_dish_price;
	}
	
	/**
	 * Grid adapter for the recommended dishes. Image loading goes through the ImgListAdapter base
	 * class, using the shared factory.
	 */
	static class DishRecommendAdapter extends ImgListAdapter<DishByShop>{

		protected LayoutInflater inflater;
		protected Context context;
		
		public DishRecommendAdapter(Context context,LayoutInflater inflater,ImgFactory mFactory) {
			super(mFactory);
			this.inflater = inflater;
			this.context = context;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A new row is inflated only when there is no recycled view; otherwise the cached
			// holder is reused.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.layout_griview_item_activity_dish_detail, parent, false);
				holder = new ViewHolder();
				convertView.setTag(holder);
				holder.img_dish_photo = (ImageView)convertView.findViewById(R.id.img_dish_photo);
				holder.txt_dish_name = (TextView)convertView.findViewById(R.id.txt_dish_name);
				holder.txt_dish_price = (TextView)convertView.findViewById(R.id.txt_dish_price);
			}else {
				holder = (ViewHolder)convertView.getTag();
			}
			
			DishByShop dish = getItem(position);
			if (setImage(holder.img_dish_photo, "http://dish-server.example/" + dish.img_1) != ImgFactory.SetSuccess) {
				holder.img_dish_photo.setImageResource(R.drawable.img_dish_photo);
			}
			holder.txt_dish_name.setText(dish.name);
			holder.txt_dish_price.setText(dish.price);
			return convertView;
		}
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		// Opens another detail page for the tapped dish on top of this one.
		ActivityDishDetail.startDishDetail(this, adapter.getItem(position).shop_dish_id);
		overridePendingTransition(R.anim.push_left_in_no_alph, R.anim.push_left_out_no_alpha);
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
		// The slide-out animation is applied after the base back handling.
		super.onBackPressed();
		overridePendingTransition(R.anim.push_right_in_no_alpha, R.anim.push_right_out_no_alpha);
	}
}
