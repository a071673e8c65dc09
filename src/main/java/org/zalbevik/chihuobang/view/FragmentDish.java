/*
 * Shows a paged, filterable dish list with a drop-down filter of categories and sort orders,
 * sharing one set of network callbacks between two request kinds. Startup shows the cached first
 * page of dishes and the cached category list when present, and requests each from the network
 * otherwise. `onRefresh` resets `page` to 1 and requests that page; `loadMore` requests the
 * current `page`. Replies reach `onSucess` or `onError`, which tell the two requests apart by the
 * handle's id and route to `loadDataSucess` or `loadCategorySucess`. Choosing a filter entry
 * updates `categroyId` or `sortId` and starts a fresh refresh.
 */
package org.zalbevik.chihuobang.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.meldavel.ui_library.customPullToRefresh.PullRefreshLayout;
import com.meldavel.ui_library.ultimateListView.BasicUltimateListView;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.zalbevik.chihuobang.R;
import org.zalbevik.chihuobang.base.BaseFragment;
import org.zalbevik.chihuobang.base.BaseSlidingActionBarActivity;
import org.zalbevik.chihuobang.module_data.CHBRsp;
import org.zalbevik.chihuobang.module_data.IDData;
import org.zalbevik.chihuobang.module_data.client.DishCategory;
import org.zalbevik.chihuobang.module_data.client.DishListItem;
import org.zalbevik.chihuobang.module_network.CHBNetworkModule;
import org.zalbevik.chihuobang.module_network.HttpProcessException;
import org.zalbevik.chihuobang.module_network.task.TaskHandle;
import org.zalbevik.chihuobang.widget.ACache;
import org.zalbevik.chihuobang.widget.ChildAdapter;
import org.zalbevik.chihuobang.widget.GroupAdapter;
import org.zalbevik.chihuobang.widget.ListAdapter;

public class FragmentDish extends BaseFragment implements
		PullRefreshLayout.OnRefreshListener, BasicUltimateListView.OnLoadMoreListener,
		AdapterView.OnItemClickListener, View.OnClickListener {

	/**
	 * Page size sent with every dish-list request; also the step used to decide whether another
	 * page exists.
	 */
	private static final int RowsPerPage = 10;
	private static String DISH_LIST = "dish_list";

	/**
	 * Next page to request. It starts at 1 and is advanced only after a page parses successfully,
	 * so `loadMore` fetches the page after the last one shown.
	 */
	private int page = 1;

	private CHBNetworkModule networkModule;
	private ACache acache;

	private PullRefreshLayout refreshLayout;
	private BasicUltimateListView autoLoadListView;

	private DishAdapter adapter;

	@Override
	protected void onCreateView(Bundle savedInstanceState) {
		// The host activity must be a `BaseSlidingActionBarActivity`, since the network module is
		// taken from it. `initFilter` must run before `initView`, because `initView` may start
		// loading at once.
		super.onCreateView(savedInstanceState);
		networkModule = ((BaseSlidingActionBarActivity) getActivity())
				.getNetworkModule();
		acache = ACache.get(getActivity());
		setContentView(R.layout.fragment_dish);
		initFilter();
		initView();
	}

	private void initView() {
		refreshLayout = (PullRefreshLayout) findViewById(R.id.refreshLayout);
		refreshLayout.setOnRefreshListener(this);
		autoLoadListView = (BasicUltimateListView) findViewById(R.id.autoLoadListView);
		autoLoadListView.setOnLoadMoreListener(this);
		autoLoadListView.setOnItemClickListener(this);
		adapter = new DishAdapter(getActivity(), getActivity()
				.getLayoutInflater());
		autoLoadListView.setAdapter(adapter);

		layout_dialog = findViewById(R.id.dialog_show);
		layout_error = findViewById(R.id.dialog_error);
		// Dishes are loaded before categories; the two do not depend on each other.
		loadData();
		initDishCategory();
	}

	private void loadData() {
		// A cached reply is wrapped as a code-1 response so it takes the same path as a network
		// success. `page` is still 1 here, so that path writes the cache again.
		JSONObject cache = acache.getAsJSONObject(DISH_LIST);
		if (cache != null) {
			CHBRsp result = new CHBRsp(1, "", cache);
			loadDataSucess(result);
		} else {
			onRefresh();
		}
	}

	private void loadDataSucess(CHBRsp result) {
		// Only the first page is cached, so a cached start shows page 1 only and paging resumes
		// from page 2.
		if (page == 1) {
			JSONObject json = result.tryExtra(JSONObject.class);
			// cached for six hours
			acache.put(DISH_LIST, json, 21600);
		}
		IDData data = null;
		try {
			data = result.parseDishList();
		} catch (HttpProcessException e) {
			e.printStackTrace();
			// ends as a failed load does
			if (page == 1) {
				adapter.clear();
				adapter.notifyDataSetChanged();
				layout_dialog.setVisibility(View.GONE);
				layout_error.setVisibility(View.VISIBLE);
			} else {
				autoLoadListView.canLoad(false);
			}
			return;
		}
		if (page == 1) {
			adapter.clear();
		}
		// For pages after the first the new rows are appended rather than replacing the list.
		adapter.addData(data.tryToGet(List.class));
		adapter.notifyDataSetChanged();
		layout_dialog.setVisibility(View.GONE);
		layout_error.setVisibility(View.GONE);
		// An empty result shows the error view and turns load-more off, even when the reply itself
		// was valid.
		if (adapter.getCount() == 0) {
			layout_dialog.setVisibility(View.GONE);
			layout_error.setVisibility(View.VISIBLE);
			autoLoadListView.canLoad(false);
		} else if (data.code > page * RowsPerPage || data.code < 0) {
			page++;
			autoLoadListView.canLoad(true);
		} else {
			autoLoadListView.canLoad(false);
		}
	}

	@Override
	public void loadMore() {
		// Unlike `onRefresh`, this does not cancel a request already under way. The host activity
		// must be an `ActivityMain` for the city id.
		taskHandle = networkModule.arrangeGetDishList("arrangeGetDishList",
				page, RowsPerPage, null, categroyId, sortId,
				((ActivityMain) getActivity()).getCityId());
		// The id lets the shared callbacks tell dish-list replies from category replies.
		taskHandle.setId(GET_DISHLIST);
		taskHandle.setReceiver(this);
		taskHandle.pullTrigger();
	}

	@Override
	public void onRefresh() {
		// Resetting the page before the request makes the reply clear the adapter and overwrite
		// the cached first page. A load still under way is for another filter or page.
		page = 1;
		if (taskHandle != null) {
			taskHandle.cancel();
		}
		taskHandle = networkModule.arrangeGetDishList("arrangeGetDishList",
				page, RowsPerPage, null, categroyId, sortId,
				((ActivityMain) getActivity()).getCityId());
		taskHandle.setId(GET_DISHLIST);
		taskHandle.setReceiver(this);
		taskHandle.pullTrigger();
	}

	public static String Cache_Category = "cache_category";
	/**
	 * Categories in server order; a position in filter row 0 indexes this list to find the
	 * category id.
	 */
	private List<DishCategory> list;

	private void initDishCategory() {
		JSONArray jsonArray = acache.getAsJSONArray(Cache_Category);
		if (jsonArray != null) {
			CHBRsp result = new CHBRsp(1, "", jsonArray);
			loadCategorySucess(result);
		} else {
			taskHandle_category = networkModule
					.arrangeGetDishCategory("arrangeGetDishCategory");
			taskHandle_category.setId(GET_CATEGOTY);
			taskHandle_category.setReceiver(this);
			taskHandle_category.pullTrigger();
		}
	}

	private void loadCategorySucess(CHBRsp result) {
		// The reply is cached before parsing, so even a reply that fails to parse is kept for two
		// days.
		JSONArray json = (JSONArray) result.getExtra();
		// cached for two days
		acache.put(Cache_Category, json, 172800);
		try {
			list = result.parseDishCategory();
		} catch (HttpProcessException e) {
			e.printStackTrace();
			// the filter keeps only the sorts, as before the categories came
			return;
		}
		categroyList = new ArrayList<String>();
		for (int i = 0; i < list.size(); i++) {
			categroyList.add(list.get(i).getName());
		}
		// Row 0 holds the category names and row 1 the three sort labels. The width is at least 3
		// so the sort labels fit; with fewer than three categories the spare row-0 slots stay
		// null.
		childNameArray = new String[2][categroyList.size() < 3 ? 3
				: categroyList.size()];
		childNameArray[1][0] = "默认排序";
		childNameArray[1][1] = "价格最高";
		childNameArray[1][2] = "价格最低";
		if (categroyList.size() > 0) {
			for (int i = 0; i < categroyList.size(); i++) {
				childNameArray[0][i] = categroyList.get(i);
			}
		}
	}

	private TranslateAnimation animation;
	private List<String> categroyList;
	private View toolbar, layout_dialog, layout_error;

	private void initFilter() {
		toolbar = getActivity().findViewById(R.id.toolbar);
		// The filter panel slides down from 700 pixels above its place over half a second,
		// overshooting slightly at the end.
		animation = new TranslateAnimation(0, 0, -700, 0);
		animation.setInterpolator(new OvershootInterpolator());
		animation.setDuration(500);
	}

	/**
	 * Toggles the filter: a second call while it is showing closes it.
	 */
	protected void makeFilter() {
		if (mPopupWindow != null) {
			if (mPopupWindow.isShowing()) {
				mPopupWindow.dismiss();
				return;
			} else {
				showPupupWindow();
			}
		} else {
			showPupupWindow();
		}
	}

	public void initPopuWindow(View contentView) {

		// 半透明背景
		FrameLayout fra = new FrameLayout(getActivity());
		// The wrapper fills the screen with a translucent backdrop behind the white filter panel.
		// A click on the backdrop reaches `onClick`, which closes the popup.
		fra.setBackgroundColor(0x88000000);
		upView.setBackgroundColor(Color.WHITE);
		upView.setPadding(0, 0, 0, 10);
		FrameLayout.LayoutParams para = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		fra.addView(upView, para);
		fra.setOnClickListener(this);
		mPopupWindow = new PopupWindow(fra, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		mPopupWindow.setAnimationStyle(R.style.PopupWindowAnimation);
		// Without focus, touches outside the popup still reach the screen beneath it.
		mPopupWindow.setFocusable(false);
		mPopupWindow.setOutsideTouchable(true);
	}

	private PopupWindow mPopupWindow = null;
	private View upView = null;
	private String[] GroupNameArray = { "菜品分类", "菜品排序" };
	private ListView groupListView = null;
	private ListView childListView = null;
	private GroupAdapter groupAdapter = null;
	private ChildAdapter childAdapter = null;
	// Until the categories come, the filter offers the sorts alone.
	private String[][] childNameArray = { new String[3], { "默认排序", "价格最高", "价格最低" } };

	@SuppressLint("InflateParams")
	private void showPupupWindow() {
		// The popup, its lists and its adapters are built once and reused on later shows.
		if (mPopupWindow == null) {
			upView = LayoutInflater.from(getActivity()).inflate(
					R.layout.layout_filter, null);
			initPopuWindow(upView);
			groupListView = (ListView) upView.findViewById(R.id.listView1);
			childListView = (ListView) upView.findViewById(R.id.listView2);

			groupAdapter = new GroupAdapter(getActivity(), GroupNameArray);
			groupListView.setAdapter(groupAdapter);// 加载左侧栏

			childAdapter = new ChildAdapter(getActivity());
			// The right-hand list starts with the category row, which still holds nulls if the
			// categories have not arrived yet.
			childAdapter.setChildData(childNameArray[0]);
			childListView.setAdapter(childAdapter);// 加载右侧栏
		}
		// The listeners are attached again on every show. They read `childNameArray` at click
		// time, so a category list that arrives later is picked up when a group is chosen.
		groupListView
				.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						groupAdapter.setSelectedPosition(position);
						if (childAdapter == null) {
							childAdapter = new ChildAdapter(getActivity());
							childListView.setAdapter(childAdapter);
						}
						childAdapter.setChildData(childNameArray[position]);
						childAdapter.notifyDataSetChanged();
						groupAdapter.notifyDataSetChanged();
					}
				});

		// 设置菜品分类监听事件
		childListView
				.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						childAdapter.setSelectedPosition(position);
						childAdapter.notifyDataSetChanged();
						// Group 0 maps the chosen row to a category id through `list`; any other
						// group maps it through `sorts`.
						if (groupAdapter.getSelectedPosition() == 0) {// 选择的第一组
							categroyId = list.get(position).getId();
						} else {// 选择的第二组
							sortId = sorts[position];
						}
						// `onRefresh` starts again from page 1 with the new filter and cancels any
						// request still running.
						onRefresh();
						mPopupWindow.dismiss();
					}
				});
		// 启动动画
		upView.setAnimation(animation);
		upView.startAnimation(animation);
		mPopupWindow.showAsDropDown(toolbar, -5, 10);
	}

	/**
	 * Sort ids sent to the server, indexed by position in filter row 1.
	 */
	private Integer[] sorts = { -1, 1, 2 };
	private int categroyId = -1;
	private int sortId = -1;

	@Override
	public void onClick(View v) {
		mPopupWindow.dismiss();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Both requests are cancelled so that no reply arrives after the views are gone.
		if (taskHandle != null) {
			taskHandle.cancel();
		}
		if (taskHandle_category != null) {
			taskHandle_category.cancel();
		}
	}

	private TaskHandle taskHandle, taskHandle_category;

	private static final int GET_DISHLIST = 0;
	private static final int GET_CATEGOTY = 1;

	@Override
	public void onSucess(TaskHandle handle, CHBRsp result) {
		super.onSucess(handle, result);
		if (handle.id() == GET_DISHLIST) {
			// The handle is cleared so that a later `onRefresh` does not cancel a finished task.
			taskHandle = null;
			// The pull-to-refresh indicator only spins for first-page loads.
			if (page == 1) {
				refreshLayout.setRefreshing(false);
			}
			if (result.code() == 1) {
				loadDataSucess(result);
			} else {
				// A rejected first page replaces the list with the error view; a rejected later
				// page keeps the rows already shown and only shows the server's message.
				if (page == 1) {
					adapter.clear();
					adapter.notifyDataSetChanged();
					layout_dialog.setVisibility(View.GONE);
					layout_error.setVisibility(View.VISIBLE);
				} else
					toast(result.str());
			}
		}
		if (handle.id() == GET_CATEGOTY) {
			taskHandle_category = null;
			if (result.code() == 1) {
				loadCategorySucess(result);
			} else {
				// On failure the filter falls back to the three sorts with an empty category row.
				childNameArray = new String[2][3];
				childNameArray[1][0] = "默认排序";
				childNameArray[1][1] = "价格最高";
				childNameArray[1][2] = "价格最低";
			}
		}
	}

	@Override
	public void onError(TaskHandle handle, Throwable e) {
		super.onError(handle, e);
		if (handle.id() == GET_DISHLIST) {
			if (page == 1) {
				adapter.clear();
				adapter.notifyDataSetChanged();
				refreshLayout.setRefreshing(false);
				layout_dialog.setVisibility(View.GONE);
				layout_error.setVisibility(View.VISIBLE);
			} else {
				// A failed later page keeps the rows already shown and stops further load-more
				// attempts.
				autoLoadListView.canLoad(false);
			}
		}
		if (handle.id() == GET_CATEGOTY) {
			childNameArray = new String[2][3];
			childNameArray[1][0] = "默认排序";
			childNameArray[1][1] = "价格最高";
			childNameArray[1][2] = "价格最低";
		}
	}

	static class DishAdapter extends ListAdapter<DishListItem> {

		private LayoutInflater inflater;

		public DishAdapter(Context context, LayoutInflater inflater) {
			this.inflater = inflater;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows reuse the views found on first inflation through the tag, which avoids
			// repeated lookups.
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.layout_listview_item_fragment_dish, parent,
						false);
				holder = new ViewHolder();
				convertView.setTag(holder);
				holder.dish_photo = (SimpleDraweeView) convertView
						.findViewById(R.id.img_dish_photo);
				holder.dish_title = (TextView) convertView
						.findViewById(R.id.txt_dish_title);
				holder.dish_cook = (TextView) convertView
						.findViewById(R.id.txt_dish_cook);
				holder.dish_cook_photo = (SimpleDraweeView) convertView
						.findViewById(R.id.img_cook_photo);
				holder.dish_intro = (TextView) convertView
						.findViewById(R.id.txt_dish_intro);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			DishListItem dish = getItem(position);
			// The item's image paths are relative, so the fixed host is put in front of each one.
			holder.dish_photo.setImageURI(Uri.parse("http://foodapp.example/"
					+ dish.img1));
			holder.dish_cook_photo.setImageURI(Uri.parse("http://foodapp.example/"
					+ dish.head_img));
			holder.dish_title.setText(dish.name);
			holder.dish_cook.setText(dish.nickname);
			holder.dish_intro.setText(dish.story);

			return convertView;
		}
	}

	private static class ViewHolder {
		SimpleDraweeView dish_photo;
		TextView dish_title;
		TextView dish_cook;
		SimpleDraweeView dish_cook_photo;
		TextView dish_intro;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		DishListItem item = adapter.getItem(position);
		// The tapped row's `shop_dish_id` opens the detail screen, which slides in from the left.
		ActivityDishDetail.startDishDetail(getActivity(), item.shop_dish_id);
		getActivity().overridePendingTransition(R.anim.push_left_in_no_alph,
				R.anim.push_left_out_no_alpha);
	}

}
