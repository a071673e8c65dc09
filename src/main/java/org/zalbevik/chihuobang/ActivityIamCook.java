/*
 * Shows the current user's uploaded dishes in a paged grid with pull-to-refresh and load-more.
 * onRefresh resets the page to 1, and loadMore asks for the current page. onResult empties the
 * list on page 1, appends each page, and advances the page only while more rows remain. dishTask
 * holds the request in flight and is cancelled on destroy. The toolbar's upload text opens
 * ActivityUploadDish, and the adapter loads photos through the shared ImgFactory.
 */
package org.zalbevik.chihuobang;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldavel.ui_library.customPullToRefresh.PullRefreshLayout;
import com.meldavel.ui_library.ultimateListView.BasicUltimateGridViewWithHead;

import galvorix.magi.network.http.HttpProcessException;
import galvorix.magi.tasks.TaskHandle;
import galvorix.magi.utils.IDData;

import java.util.List;

import org.zalbevik.chihuobang.base.BaseSlidingActionBarActivity;
import org.zalbevik.chihuobang.client.CHBRsp;
import org.zalbevik.chihuobang.client.DishMy;
import org.zalbevik.chihuobang.client.ImgFactory;
import org.zalbevik.chihuobang.widget.ImgListAdapter;

public class ActivityIamCook extends BaseSlidingActionBarActivity implements
		AdapterView.OnItemClickListener,
		PullRefreshLayout.OnRefreshListener,
		BasicUltimateGridViewWithHead.OnLoadMoreListener, View.OnClickListener {
	/**
	 * Page size, used both in each request and in the check for more rows.
	 */
	private static final int RowsPerPage = 8;

	/**
	 * One-based number of the next page to fetch; onRefresh sets it to 1 and onResult increments
	 * it.
	 */
	private int page = 1;
	private DishAdapter dishAdapter;
	/**
	 * Set when a request starts and cleared when it returns or fails; onRefresh and loadMore
	 * replace it without cancelling the previous one.
	 */
	private TaskHandle dishTask;
	private ImgFactory factory;

	private PullRefreshLayout refreshLayout;
	private BasicUltimateGridViewWithHead autoLoadGridView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_i_am_cook);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		LayoutInflater inflater = getLayoutInflater();
		inflater.inflate(R.layout.layout_toolbar_activity_i_am_cook, toolbar);
		TextView title = (TextView) toolbar.findViewById(R.id.toolbar_title);
		title.setText("我是大勺");
		TextView txt_upload_dish = (TextView) toolbar.findViewById(R.id.txt_upload_dish);
		txt_upload_dish.setOnClickListener(this);
		factory = getClient().createImgFactory(-1);
		refreshLayout = (PullRefreshLayout) findViewById(R.id.refreshLayout);
		refreshLayout.setOnRefreshListener(this);
		autoLoadGridView = (BasicUltimateGridViewWithHead) findViewById(R.id.autoLoadGridView);
		autoLoadGridView.setOnLoadMoreListener(this);
		autoLoadGridView.setOnItemClickListener(this);
		dishAdapter = new DishAdapter(factory, getLayoutInflater(), this);
		autoLoadGridView.setAdapter(dishAdapter);
		// The first page is loaded at creation through the same path as a pull-to-refresh.
		onRefresh();
	}

	@Override
	public void loadMore() {
		// page is already advanced by the previous result, so this fetches the next unseen page.
		dishTask = getClient().arrangeGetDishByUser(page, RowsPerPage);
		dishTask.setReceiver(this);
		dishTask.pullTrigger();
	}

	@Override
	public void onRefresh() {
		page = 1;
		dishTask = getClient().arrangeGetDishByUser(page, RowsPerPage);
		dishTask.setReceiver(this);
		dishTask.pullTrigger();
	}

	@Override
	protected void onDestroy() {
		// Cancels a pending request before the factory is released and the activity torn down.
		if (dishTask != null) {
			dishTask.cancel();
		}
		factory.destroy();
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		this.startActivity(new Intent(this, ActivityUploadDish.class));
		overridePendingTransition(R.anim.push_left_in_no_alph,
				R.anim.push_left_out_no_alpha);
	}

	@Override
	public void onResult(TaskHandle handle, CHBRsp result) {
		super.onResult(handle, result);
		dishTask = null;
		// Only page-1 requests come from a refresh, so only they stop the spinner.
		if (page == 1) {
			refreshLayout.setRefreshing(false);
		}
		IDData data;
		if (result.code() == 1) {
			try {
				data = result.parseDishListByUser();
			} catch (HttpProcessException e) {
				onException(handle, e);
				return;
			}
			// Clearing on page 1 makes a refresh replace the list instead of appending to it.
			if (page == 1) {
				dishAdapter.clear();
			}

			dishAdapter.addData(data.tryToGet(List.class));
			dishAdapter.notifyDataSetChanged();

			if (dishAdapter.getCount() == 0) {
				autoLoadGridView.canLoad(false);
			} else if (data.code > page * RowsPerPage || data.code < 0) {
				page++;
				autoLoadGridView.canLoad(true);
			} else {
				autoLoadGridView.canLoad(false);
			}
		} else {
			// A failed first page empties the grid; a failed later page keeps the rows already
			// loaded and only shows the message.
			if (page == 1) {
				dishAdapter.clear();
				dishAdapter.notifyDataSetChanged();
			} else {
				toast(result.str());
			}
		}
	}

	@Override
	public void onException(TaskHandle handle, Throwable throwable) {
		super.onException(handle, throwable);
		// A failed request has finished too, so it is cleared and the refresh spinner stopped as
		// in onResult.
		dishTask = null;
		if (page == 1) {
			refreshLayout.setRefreshing(false);
		}
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Only dishes in state 2 react to a click, with a message that they cannot be edited.
		DishMy dishMy = dishAdapter.getItem(position);
		switch (dishMy.state){
			case 2:
				toast("菜品已被餐厅选择，无法编辑");
				break;
			default:
				break;
		}

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean processed = true;
		switch (item.getItemId()) { // 处理菜单点击事件
		case android.R.id.home:
			finish();
			overridePendingTransition(R.anim.push_right_in_no_alpha,
					R.anim.push_right_out_no_alpha);
			break;
		default:
			processed = super.onOptionsItemSelected(item);
		}
		return processed;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean processed = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.push_right_in_no_alpha,
					R.anim.push_right_out_no_alpha);
		} else {
			processed = super.onKeyDown(keyCode, event);
		}
		return processed;
	}

	/**
	 * Grid adapter for DishMy rows; the photo is loaded through the ImgListAdapter setImage with
	 * the factory passed in, and the context is used only to look up state colours.
	 */
	static class DishAdapter extends ImgListAdapter<DishMy> {
		private LayoutInflater inflater;
		private Context context;

		public DishAdapter(ImgFactory mFactory, LayoutInflater inflater, Context context) {
			super(mFactory);
			this.inflater = inflater;
			this.context = context;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A new row view is inflated only when no recycled view is given, and its child views
			// are cached in a ViewHolder tag.
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.layout_gridview_item_i_am_cook, parent, false);
				holder = new ViewHolder();
				convertView.setTag(holder);
				holder.dish_photo = (ImageView) convertView.findViewById(R.id.img_dish_photo);
				holder.dish_name = (TextView) convertView.findViewById(R.id.txt_dish_name);
				holder.dish_price = (TextView) convertView.findViewById(R.id.txt_dish_price);
				holder.dish_status = (TextView) convertView.findViewById(R.id.txt_dish_status);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			DishMy dish = getItem(position);
			// Any result other than SetSuccess falls back to the placeholder dish photo.
			int availablePhoto = setImage(holder.dish_photo, "http://img.example/" + dish.img1);
			if(availablePhoto!=ImgFactory.SetSuccess){
				holder.dish_photo.setImageResource(R.drawable.img_dish_photo);
			}

			holder.dish_name.setText(dish.name);
			// The price is shown with a ¥ prefix.
			holder.dish_price.setText("¥" + dish.price);
			// State 0 shows awaiting review in grey, 1 awaiting a restaurant in red, and 2 the
			// number of restaurants that chose it in golden yellow. Any other state leaves the
			// status text and colour of a recycled view as they were.
			switch (dish.state) {
			case 0:
				holder.dish_status.setText("等待审核");
				holder.dish_status.setTextColor(context.getResources().getColor(R.color.text_light_gray));
				break;
			case 1:
				holder.dish_status.setText("等待餐厅选择");
				holder.dish_status.setTextColor(context.getResources().getColor(R.color.red_dish_state));
				break;
			case 2:
				holder.dish_status.setText("已有" + dish.select_num + "家选择");
				holder.dish_status.setTextColor(context.getResources().getColor(R.color.golden_yellow));
				break;
			}
			return convertView;
		}
	}

	/**
	 * Caches the row's child views so recycled rows skip findViewById.
	 */
	private static class ViewHolder {
		ImageView dish_photo;
		TextView dish_name, dish_price, dish_status;

	}
}
