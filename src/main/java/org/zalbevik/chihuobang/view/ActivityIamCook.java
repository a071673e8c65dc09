/*
 * Lists the user's dishes in a pull-to-refresh grid, fetched RowsPerPage at a time. onRefresh
 * restarts at page 1 and loadMore asks for the current page. onSucess clears the list on page 1,
 * appends the rows, and either advances page and enables more loading or disables it. dishTask
 * holds the one pending request, cancelled by a refresh or by onDestroy. The toolbar's upload
 * label opens ActivityUploadDish, and tapping a dish only reacts when its state is 2.
 */
package org.zalbevik.chihuobang.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.meldavel.ui_library.customPullToRefresh.PullRefreshLayout;
import com.meldavel.ui_library.ultimateListView.BasicUltimateGridViewWithHead;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

import org.zalbevik.chihuobang.R;
import org.zalbevik.chihuobang.base.BaseSlidingActionBarActivity;
import org.zalbevik.chihuobang.module_data.CHBRsp;
import org.zalbevik.chihuobang.module_data.IDData;
import org.zalbevik.chihuobang.module_data.client.DishMy;
import org.zalbevik.chihuobang.module_network.HttpProcessException;
import org.zalbevik.chihuobang.module_network.task.TaskHandle;
import org.zalbevik.chihuobang.widget.ListAdapter;

public class ActivityIamCook extends BaseSlidingActionBarActivity implements
		AdapterView.OnItemClickListener, PullRefreshLayout.OnRefreshListener, BasicUltimateGridViewWithHead.OnLoadMoreListener, View.OnClickListener {

	private static final int RowsPerPage = 8;
	private BasicUltimateGridViewWithHead autoLoadGridView;
	private PullRefreshLayout refreshLayout;
	private DishAdapter dishAdapter;
	private TaskHandle dishTask;
	/**
	 * Next page to request, starting at 1; onSucess raises it only when more rows are expected.
	 */
	private int page = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_i_am_cook);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getLayoutInflater().inflate(R.layout.layout_toolbar_activity_i_am_cook,
				toolbar);
		TextView txt_title = (TextView) toolbar
				.findViewById(R.id.toolbar_title);
		txt_title.setText("我是大勺");
		TextView txt_upload_dish = (TextView) toolbar
				.findViewById(R.id.txt_upload_dish);
		txt_upload_dish.setOnClickListener(this);

		refreshLayout = (PullRefreshLayout) findViewById(R.id.refreshLayout);
		refreshLayout.setOnRefreshListener(this);
		autoLoadGridView = (BasicUltimateGridViewWithHead) findViewById(R.id.autoLoadGridView);
		autoLoadGridView.setOnLoadMoreListener(this);// 监听滑动至底部
		autoLoadGridView.setOnItemClickListener(this);
		dishAdapter = new DishAdapter(getLayoutInflater(), this);
		autoLoadGridView.setAdapter(dishAdapter);
		onRefresh();

	}

	@Override
	public void loadMore() {
		dishTask = getNetworkModule().arrangeGetDishByUser(
				"arrangeGetDishByUser", page, RowsPerPage);
		dishTask.setReceiver(this);
		dishTask.pullTrigger();
	}

	@Override
	public void onRefresh() {
		// A load still under way would answer after this one and be taken for the next page.
		if (dishTask != null) {
			dishTask.cancel();
		}
		page = 1;
		dishTask = getNetworkModule().arrangeGetDishByUser(
				"arrangeGetDishByUser", page, RowsPerPage);
		dishTask.setReceiver(this);
		dishTask.pullTrigger();
	}

	@Override
	public void onClick(View v) {
		startActivity(new Intent(this, ActivityUploadDish.class));
		overridePendingTransition(R.anim.push_left_in_no_alph,
				R.anim.push_left_out_no_alpha);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (dishTask != null)
			dishTask.cancel();
	}

	@Override
	public void onSucess(TaskHandle handle, CHBRsp result) {
		super.onSucess(handle, result);
		dishTask = null;
		// Page 1 comes from a pull or the first load, so the refresh spinner stops here.
		if (page == 1) {
			refreshLayout.setRefreshing(false);
		}
		if (result.code() == 1) {
			IDData data = null;
			try {
				data = result.parseDishListByUser();
			} catch (HttpProcessException e) {
				e.printStackTrace();
				// A reply that does not parse ends as a failed request does.
				onError(handle, e);
				return;
			}
			if (page == 1) {
				dishAdapter.clear();
			}
			dishAdapter.addData(data.tryToGet(List.class));
			dishAdapter.notifyDataSetChanged();
			// data.code is compared with the rows requested so far: with 20 and pages of 8, page 2
			// covers 16, so page becomes 3 and loading stays on; page 3 covers 24, so loading
			// stops. A negative code never stops loading, and an empty grid always does.
			if (dishAdapter.getCount() == 0) {
				autoLoadGridView.canLoad(false);
			} else if (data.code <= page * RowsPerPage && data.code >= 0) {
				autoLoadGridView.canLoad(false);
			} else {
				page++;
				autoLoadGridView.canLoad(true);
			}
		} else {
			// A failed first page empties the grid silently; a failed later page keeps the rows
			// and shows the server's message.
			if (page == 1) {
				dishAdapter.clear();
				dishAdapter.notifyDataSetChanged();
			} else {
				toast(result.str());// 加载更多失败
			}
		}
	}

	@Override
	public void onError(TaskHandle handle, Throwable error) {
		super.onError(handle, error);
		// Stops the spinner whatever page failed, and is also reached from onSucess when a reply
		// does not parse.
		refreshLayout.setRefreshing(false);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		DishMy dish = dishAdapter.getItem(position);
		// States 0 and 1 do nothing on tap; state 2 only explains why the dish cannot be edited.
		switch (dish.state) {
			case 0:
				break;
			case 1:
				break;
			case 2:
				toast("菜品已被餐厅选择，无法编辑");
				break;
		}
	}

	/**
	 * Inflates one grid cell per dish and reuses recycled cells through the ViewHolder stored in
	 * their tag.
	 */
	static class DishAdapter extends ListAdapter<DishMy> {

		private LayoutInflater inflater;
		private Context context;

		public DishAdapter(LayoutInflater inflater, Context context) {
			this.inflater = inflater;
			this.context = context;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.layout_gridview_item_i_am_cook, parent, false);
				holder = new ViewHolder();
				convertView.setTag(holder);
				holder.dish_photo = (SimpleDraweeView) convertView
						.findViewById(R.id.img_dish_photo);
				holder.dish_name = (TextView) convertView
						.findViewById(R.id.txt_dish_name);
				holder.dish_price = (TextView) convertView
						.findViewById(R.id.txt_dish_price);
				holder.dish_status = (TextView) convertView
						.findViewById(R.id.txt_dish_status);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// 加载数据
			DishMy dish = getItem(position);
			// The image URL is the fixed host followed by the dish's img1 path.
			holder.dish_photo.setImageURI(Uri.parse("http://server.example/" + dish.img1));
			holder.dish_name.setText(dish.name);
			holder.dish_price.setText("¥" + dish.price);
			// Maps state to a label and color: 0 is pending review in light gray, 1 is waiting for
			// restaurants in red, and 2 shows how many restaurants chose the dish in golden
			// yellow.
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
	 * Cached views of one grid cell, kept in the cell's tag so getView skips repeated lookups.
	 */
	private static class ViewHolder {
		SimpleDraweeView dish_photo;
		TextView dish_name;
		TextView dish_price;
		TextView dish_status;
	}

}
