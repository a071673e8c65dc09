/*
 * Shows a paged list of dishes with pull-to-refresh, load-more and a two-level filter popup. List
 * requests go out with task id 0 and the category request with id 1, and onResult routes each
 * reply by that id. The shared page counter decides whether a reply replaces the list or adds to
 * it, and whether more pages may load. Choosing a category or sort in the popup updates categroyId
 * or sortId, then reloads from page 1 with those values.
 */
package org.zalbevik.chihuobang;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.meldavel.ui_library.customPullToRefresh.PullRefreshLayout;
import com.meldavel.ui_library.ultimateListView.BasicUltimateListView;
import com.squareup.picasso.Picasso;

import galvorix.magi.network.http.HttpProcessException;
import galvorix.magi.tasks.TaskHandle;
import galvorix.magi.utils.IDData;

import java.util.ArrayList;
import java.util.List;

import org.zalbevik.chihuobang.base.BaseFragment;
import org.zalbevik.chihuobang.base.BaseSlidingActionBarActivity;
import org.zalbevik.chihuobang.client.CHBClient;
import org.zalbevik.chihuobang.client.CHBRsp;
import org.zalbevik.chihuobang.client.DishCategory;
import org.zalbevik.chihuobang.client.DishListItem;
import org.zalbevik.chihuobang.client.ImgFactory;
import org.zalbevik.chihuobang.widget.ChildAdapter;
import org.zalbevik.chihuobang.widget.DialogWarning;
import org.zalbevik.chihuobang.widget.GroupAdapter;
import org.zalbevik.chihuobang.widget.ImgListAdapter;

public class FragmentDish extends BaseFragment implements PullRefreshLayout.OnRefreshListener,
		BasicUltimateListView.OnLoadMoreListener, AdapterView.OnItemClickListener, View.OnClickListener {

	private PullRefreshLayout refreshLayout;
	private BasicUltimateListView autoLoadListView;
	private DishAdapter adapter;
	/**
	 * Holds the in-flight list request so that onDestroyView can cancel it. It is cleared when the
	 * result or an exception arrives.
	 */
	private TaskHandle dishTask;
	/**
	 * The next page to request. onRefresh resets it to 1, and onResult raises it only when more
	 * rows remain.
	 */
	private int page = 1;
	private static final int RowsPerPage = 10;
	private ImgFactory factory;

	private CHBClient client;

	// 弹出筛选窗口时的锚点
	private View toolbar;

	// 存放获取的DishList分类标签
	private List<DishCategory> list;

	private TranslateAnimation animation;
	/**
	 * The inflated filter content. It is created once, on the first show, and reused after that.
	 */
	private View showPupWindow = null;

	// 第一级列表信息
	private String GroupNameArray[] = { "菜品分类", "菜品排序" };

	// 第二级列表信息
	private String childNameArray[][];
	private ArrayList<String> categroyList;

	// 第一级列表控件
	private ListView groupListView = null;
	// 第二级列表控件
	private ListView childListView = null;

	private GroupAdapter groupAdapter = null;
	private ChildAdapter childAdapter = null;

	private PopupWindow mPopupWindow = null;

	/**
	 * Kept in step with sortNames built in onResult, so a sort row's index picks its value here.
	 */
	private Integer[] sorts = { -1, 1, 2 };

	// 通过筛选得到的菜品标签
	private int categroyId = -1;
	/**
	 * Both filters start at -1 and go with every list request.
	 */
	private int sortId = -1;

	@Override
	protected void onCreateView(Bundle savedInstanceState) {
		super.onCreateView(savedInstanceState);
		// The host activity must be both a BaseSlidingActionBarActivity and an ActivityMain,
		// because later casts rely on it.
		client = ((BaseSlidingActionBarActivity) getActivity()).getClient();
		factory = client.createImgFactory(-1);
		setContentView(R.layout.fragment_dish);
		initView();
		initFilter();
	}

	@SuppressLint("InflateParams")
	private void initView() {
		// 下拉刷新
		refreshLayout = (PullRefreshLayout) findViewById(R.id.refreshLayout);
		refreshLayout.setOnRefreshListener(this);
		// 加载更多
		autoLoadListView = (BasicUltimateListView) findViewById(R.id.autoLoadListView);
		autoLoadListView.setOnLoadMoreListener(this);
		autoLoadListView.setOnItemClickListener(this);
		View head = getActivity().getLayoutInflater().inflate(
				R.layout.layout_transparent_divide, null, false);
		autoLoadListView.addHeaderView(head);
		adapter = new DishAdapter(getActivity(), factory, getActivity()
				.getLayoutInflater());
		autoLoadListView.setAdapter(adapter);
		// Loads the first page as soon as the list is set up.
		onRefresh();
		// 初始化分类标签
		initDishCategory();
		creatWarningDialog();
	}

	/**
	 * Shows a fixed notice dialog each time the view is created.
	 */
	private void creatWarningDialog() {
		DialogWarning warning = new DialogWarning(getActivity(),
				"系统升级改版中\b部分功能暂时无法使用\n咨询电话：12345678901");
		warning.show();
	}

	@Override
	public void loadMore() {
		// Requests the current page, which onResult has already moved past the rows it received.
		dishTask = client.arrangeGetDishList(page, RowsPerPage, null,
				categroyId, sortId,
				((ActivityMain) getActivity()).getCityId());
		// Id 0 routes this reply to case 0 in onResult.
		dishTask.setId(0);
		dishTask.setReceiver(this);
		dishTask.pullTrigger();
	}

	@Override
	public void onRefresh() {
		page = 1;
		dishTask = client.arrangeGetDishList(page, RowsPerPage, null,
				categroyId, sortId,
				((ActivityMain) getActivity()).getCityId());
		dishTask.setId(0);
		dishTask.setReceiver(this);
		dishTask.pullTrigger();
	}

	// 获取菜品分类标签
	private void initDishCategory() {
		TaskHandle handle = ((ActivityMain) getActivity()).getClient()
				.arrangeGetDishCategory();
		// Id 1 routes this reply to case 1 in onResult.
		handle.setId(1);
		handle.setReceiver(this);
		handle.pullTrigger();
	}

	private void initFilter() {
		toolbar = getActivity().findViewById(R.id.toolbar);
		// Slides the content down from 700 pixels above its place, overshooting slightly, over 500
		// ms.
		animation = new TranslateAnimation(0, 0, -700, 0);
		animation.setInterpolator(new OvershootInterpolator());
		animation.setDuration(500);
	}

	/**
	 * 显示或关闭筛选弹窗
	 */
	protected void makeFilter() {
		// Acts as a toggle: a second call closes a shown popup. It opens only once the category
		// request has succeeded and built childNameArray.
		if (mPopupWindow != null && mPopupWindow.isShowing()) {
			mPopupWindow.dismiss();
		} else if (childNameArray != null) {
			showPupupWindow();
		}
	}

	public void initPopuWindow(View view) {
		// 最外层容器放在PopupWindow里，用于控制点击空白时，使PopupWindow消失
		FrameLayout frameLayout = new FrameLayout(getActivity());
		// A half-transparent black backdrop fills the rest of the screen.
		frameLayout.setBackgroundColor(0x88000000);
		showPupWindow.setBackgroundColor(Color.WHITE);
		showPupWindow.setPadding(0, 0, 0, 10);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		frameLayout.addView(showPupWindow, params);
		// A tap on the backdrop reaches onClick, which dismisses the popup.
		frameLayout.setOnClickListener(this);
		mPopupWindow = new PopupWindow(frameLayout,
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		mPopupWindow.setAnimationStyle(R.style.PopupWindowAnimation);
		// 允许PopupWindow响应外部点击
		mPopupWindow.setFocusable(false);
		mPopupWindow.setOutsideTouchable(true);
	}

	@SuppressLint("InflateParams")
	private void showPupupWindow() {
		if (mPopupWindow == null) {
			showPupWindow = LayoutInflater.from(getActivity()).inflate(
					R.layout.layout_filter, null);
			initPopuWindow(showPupWindow);
			groupListView = (ListView) showPupWindow
					.findViewById(R.id.listView1);
			childListView = (ListView) showPupWindow
					.findViewById(R.id.listView2);
			groupAdapter = new GroupAdapter(getActivity(), GroupNameArray);
			groupListView.setAdapter(groupAdapter);
			childAdapter = new ChildAdapter(getActivity());
			// makeFilter opens the popup only after the category request has built childNameArray.
			childAdapter.setChildData(childNameArray[0]);
			childListView.setAdapter(childAdapter);
		}
		// Both listeners are set again on every show, so they always act on the current adapters.
		groupListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				groupAdapter.setSelectedPosition(position);
				if (childAdapter == null) {
					childAdapter = new ChildAdapter(getActivity());
					childListView.setAdapter(childAdapter);
				}
				// The group row's position selects a row of childNameArray: 0 for category names,
				// 1 for sort names.
				childAdapter.setChildData(childNameArray[position]);
				childAdapter.notifyDataSetChanged();
				groupAdapter.notifyDataSetChanged();
			}

		});
		childListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				childAdapter.setSelectedPosition(position);
				childAdapter.notifyDataSetChanged();
				if (groupAdapter.getSelectedPosition() == 0) {

					// Category rows come in the same order as list, so the position indexes it
					// directly.
					categroyId = list.get(position).id;

				} else {
					sortId = sorts[position];
				}
				// Reloads from page 1 with the new filter before closing the popup.
				onRefresh();
				mPopupWindow.dismiss();
			}
		});
		// The slide-in animation runs again on every show.
		showPupWindow.setAnimation(animation);
		showPupWindow.startAnimation(animation);
		mPopupWindow.showAsDropDown(toolbar, -5, 10);
	}

	@Override
	public void onClick(View v) {
		mPopupWindow.dismiss();
	}

	@Override
	public void onDestroyView() {
		// The popup is shown only after the first filter open, so it can still be null here.
		if (mPopupWindow != null)
			mPopupWindow.dismiss();
		if (dishTask != null)
			dishTask.cancel();
		// The image factory is released before the base class tears down the view.
		factory.destroy();
		super.onDestroyView();
	}

	@Override
	public void onResult(TaskHandle handle, CHBRsp result) {
		super.onResult(handle, result);
		switch (handle.id()) {
		case 0: {
			dishTask = null;
			// Only a page-1 request comes from a pull refresh, so only then does the spinner stop.
			if (page == 1)
				refreshLayout.setRefreshing(false);
			if (result.code() == 1) {
				IDData ids;
				try {
					ids = result.parseDishList();
				} catch (HttpProcessException e) {
					// A parse failure is handled like a request exception: page 1 clears the list,
					// and a later page stops load-more.
					onException(handle, e);
					break;
				}
				if (page == 1)
					adapter.clear();
				adapter.addData(ids.tryToGet(List.class));
				adapter.notifyDataSetChanged();
				// An empty list disables load-more.
				if (adapter.getCount() == 0) {
					autoLoadListView.canLoad(false);
				} else {
					// Loading stops when ids.code is non-negative and no greater than the rows
					// requested so far. For example, on page 2, a code of 17 (≤ 20) stops it,
					// while 25 moves page to 3. A negative code never stops it.
					if (ids.code <= page * RowsPerPage && ids.code >= 0) {
						autoLoadListView.canLoad(false);
					} else {
						page++;
						autoLoadListView.canLoad(true);
					}
				}
			} else {
				// 刷新清空
				if (page == 1) {
					adapter.clear();
					adapter.notifyDataSetChanged();
				} else
					toast(result.str());
			}
		}
			break;
		case 1: {
			
			if (result.code() == 1) {
				// 获取菜品分类标签信息成功后分类
				categroyList = new ArrayList<String>();
				try {
					list = result.parseDishCategory();
				} catch (HttpProcessException e) {
				
					e.printStackTrace();
					// Ends as a failed reply does: childNameArray stays as it was.
					break;
				}
				for (int i = 0; i < list.size(); i++) {
					categroyList.add(list.get(i).name);
				}
				// 存放菜系信息
				String categoryNames[] = new String[categroyList.size()];
				// 存放菜品排序
				String sortNames[] = { "默认排序", "价格最高", "价格最低" };
				// {{categroyList},{排序分类}}
				childNameArray = new String[2][categroyList.size()];
				childNameArray[1] = sortNames;
				if (categroyList.size() > 0) {
					for (int i = 0; i < categroyList.size(); i++) {
						categoryNames[i] = categroyList.get(i);
						childNameArray[0] = categoryNames;
					}
				}
			}
		}
			break;
		}
	}

	@Override
	public void onException(TaskHandle handle, Throwable e) {
		// Clears dishTask so that onDestroyView does not cancel a finished request.
		super.onException(handle, e);
		dishTask = null;
		if (page == 1) {
			adapter.clear();
			adapter.notifyDataSetChanged();
			refreshLayout.setRefreshing(false);
		} else
			autoLoadListView.canLoad(false);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		// Position 0 is the transparent header view, so list items start at position 1 and map to
		// adapter index position - 1.
		if (position > 0) {
			ActivityDishDetail.startDishDetail(getActivity(),
					adapter.getItem(position - 1).shop_dish_id);
		}
		// The transition is overridden on every tap, including a tap on the header.
		getActivity().overridePendingTransition(R.anim.push_left_in_no_alph,
				R.anim.push_left_out_no_alpha);
	}

	/**
	 * Builds each dish row, reusing recycled views through a ViewHolder. The dish photo goes
	 * through the image factory with a placeholder fallback, and the cook's photo loads through
	 * Picasso.
	 */
	static class DishAdapter extends ImgListAdapter<DishListItem> {
		private LayoutInflater inflater;
		private Context context;

		public DishAdapter(Context mContext, ImgFactory mFactory,
				LayoutInflater mInflater) {
			super(mFactory);
			inflater = mInflater;
			context = mContext;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A fresh row is inflated and its child views are looked up once, then kept in the
			// tag. Recycled rows read the holder back.
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.layout_listview_item_fragment_dish, parent,
						false);
				holder = new ViewHolder();
				convertView.setTag(holder);
				holder.dish_photo = (ImageView) convertView
						.findViewById(R.id.img_dish_photo);
				holder.dish_title = (TextView) convertView
						.findViewById(R.id.txt_dish_title);
				holder.dish_cook = (TextView) convertView
						.findViewById(R.id.txt_dish_cook);
				holder.dish_cook_photo = (ImageView) convertView
						.findViewById(R.id.img_cook_photo);
				holder.dish_intro = (TextView) convertView
						.findViewById(R.id.txt_dish_intro);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			DishListItem dli = getItem(position);

			// Falls back to the placeholder picture when setImage does not report SetSuccess.
			if (setImage(holder.dish_photo, "http://img.dishhub.example/" + dli.img1) != ImgFactory.SetSuccess) {
				holder.dish_photo.setImageResource(R.drawable.img_dish_photo);
			}

			// Both image URLs are the fixed host prefix joined with the item's field.
			Picasso.with(context).load("http://img.dishhub.example/" + dli.head_img)
					.into(holder.dish_cook_photo);
			holder.dish_title.setText(dli.name);
			holder.dish_cook.setText(dli.nickname);
			holder.dish_intro.setText(dli.story);
			return convertView;
		}
	}

	/**
	 * Caches a row's child views so getView skips findViewById on reuse.
	 */
	private static class ViewHolder {
		ImageView dish_photo;
		TextView dish_title;
		TextView dish_cook;
		ImageView dish_cook_photo;
		TextView dish_intro;
	}
}
