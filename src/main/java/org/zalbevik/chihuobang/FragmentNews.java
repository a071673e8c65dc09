/*
 * Shows a paged, pull-to-refresh list of news items for the host activity's current city, with ten
 * rows per request. onRefresh resets the page to 1, and loadMore requests whatever page the
 * previous result left. Both share one task field and result id, so onResult uses page to decide
 * whether to replace or append rows and whether more can load. Images load through an ImgFactory
 * created in onCreateView and destroyed in onDestroyView. Item taps open a detail screen, with
 * positions shifted by one for the header divider.
 */
package org.zalbevik.chihuobang;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldavel.ui_library.customPullToRefresh.PullRefreshLayout;
import com.meldavel.ui_library.ultimateListView.BasicUltimateListView;

import galvorix.magi.network.http.HttpProcessException;
import galvorix.magi.tasks.TaskHandle;
import galvorix.magi.utils.IDData;

import java.util.List;

import org.zalbevik.chihuobang.base.BaseFragment;
import org.zalbevik.chihuobang.base.BaseSlidingActionBarActivity;
import org.zalbevik.chihuobang.client.CHBClient;
import org.zalbevik.chihuobang.client.CHBRsp;
import org.zalbevik.chihuobang.client.ImgFactory;
import org.zalbevik.chihuobang.client.NewsListItem;
import org.zalbevik.chihuobang.widget.ImgListAdapter;

public class FragmentNews
		extends BaseFragment
		implements
		PullRefreshLayout.OnRefreshListener,
		BasicUltimateListView.OnLoadMoreListener,
		AdapterView.OnItemClickListener {

	/**
	 * Page size; together with page it decides whether more rows remain.
	 */
	private static final int RowsPerPage = 10;                           //每页显示行数

	/**
	 * One-based; after a successful result it holds the next page to request.
	 */
	private int page = 1;                                                //当前页码
	private CHBClient client;                                            //连接服务器
	private ImgFactory factory;                                          //图片工厂
	private NewsAdapter adapter;                                         //新闻Adapter
	private PullRefreshLayout refreshLayout;                             //刷新Layout
	private BasicUltimateListView autoLoadListView;
	/**
	 * Held while a request is in flight so onDestroyView can cancel it; cleared on a result or an
	 * exception.
	 */
	private TaskHandle newsTask;                                         //新闻列表网络请求

	@Override
	@SuppressLint("InflateParams")
	protected void onCreateView(Bundle savedInstanceState) {
		super.onCreateView(savedInstanceState);
		{
			client = ((BaseSlidingActionBarActivity) getActivity()).getClient();
			factory = ((ActivityMain) getActivity()).getClient().createImgFactory(-1);
		}
		setContentView(R.layout.fragment_news);
		{
			refreshLayout = (PullRefreshLayout) findViewById(R.id.refreshLayout);
			refreshLayout.setOnRefreshListener(this);
			autoLoadListView = (BasicUltimateListView) findViewById(R.id.autoLoadListView);
			autoLoadListView.setOnLoadMoreListener(this);
			autoLoadListView.setOnItemClickListener(this);
			//顶层分割隔
			{
				// This header takes list position 0, so adapter item i sits at list position i +
				// 1.
				View headDivide = getActivity().getLayoutInflater().inflate(R.layout.layout_transparent_divide_3,
				                                                            null, false);
				autoLoadListView.addHeaderView(headDivide);
			}

			adapter = new NewsAdapter(factory, getActivity().getLayoutInflater());
			autoLoadListView.setAdapter(adapter);
		}
		// First load, the same as a pull-to-refresh.
		onRefresh();
	}

	@Override
	public void loadMore() {
		{
			// Does not change page itself; it requests the page that the last onResult advanced
			// to.
			newsTask = client.arrangeGetNewsList(((ActivityMain) getActivity()).getCityId(), null, page, RowsPerPage,
			                                     null);
			newsTask.setId(1);
			newsTask.setReceiver(this);
			newsTask.pullTrigger();
		}
	}

	@Override
	public void onRefresh() {
		{
			// Page is reset before the request so that onResult clears the list instead of
			// appending.
			page = 1;
			newsTask = client.arrangeGetNewsList(((ActivityMain) getActivity()).getCityId(), null, page, RowsPerPage,
			                                     null);
			newsTask.setId(1);
			newsTask.setReceiver(this);
			newsTask.pullTrigger();
		}
	}

	@Override
	public void onDestroyView() {
		{
			if (newsTask != null) {
				newsTask.cancel();
			}
		}
		// The factory is destroyed after the pending request is cancelled, so a late result should
		// not reach the adapter's image loading.
		factory.destroy();
		super.onDestroyView();
	}

	@Override
	public void onResult(TaskHandle handle, CHBRsp result) {
		super.onResult(handle, result);

		newsTask = null;

		// Only a first-page load stops the refresh spinner.
		if (page == 1) {
			refreshLayout.setRefreshing(false);
		}

		if (result.code() == 1) {
			IDData data;
			{
				try {
					// A parse failure is routed to onException, which clears the list on page 1 or
					// stops further loading on later pages.
					data = result.parseNewsList();
				} catch (HttpProcessException e) {
					onException(handle, e);
					return;
				}
			}

			if (page == 1) {
				adapter.clear();
			}
			adapter.addData(data.tryToGet(List.class));
			adapter.notifyDataSetChanged();

			// data.code is treated as a total row count. With 25: page 1 gives 25 > 10, so page
			// becomes 2; page 2 gives 25 > 20, so page becomes 3; page 3 gives 25 <= 30, so
			// loading stops. A negative code keeps loading enabled.
			if (adapter.getCount() == 0) {
				autoLoadListView.canLoad(false);
			} else if (data.code <= page * RowsPerPage && data.code >= 0) {
				autoLoadListView.canLoad(false);
			} else {
				page++;
				autoLoadListView.canLoad(true);
			}
		} else {
			// A failed first page empties the list silently; a failed later page keeps the rows
			// already shown and toasts the server message.
			if (page == 1) {
				adapter.clear();
				adapter.notifyDataSetChanged();
			} else {
				toast(result.str());
			}
		}
	}

	@Override
	public void onException(TaskHandle handle, Throwable throwable) {
		super.onException(handle, throwable);
		newsTask = null;
		// On page 1 the list is emptied and the spinner stopped; on a later page only further
		// loading is switched off.
		if (page == 1) {
			adapter.clear();
			adapter.notifyDataSetChanged();
			refreshLayout.setRefreshing(false);
		} else {
			autoLoadListView.canLoad(false);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Position 0 is the header divider and opens nothing; other positions map to adapter index
		// position - 1.
		if (position > 0) {
			ActivityNewsDetail.startNewsDetail(getActivity(),
			                                   adapter.getItem(position - 1).id);
		}
		getActivity().overridePendingTransition(R.anim.push_left_in_no_alph, R.anim.push_left_out_no_alpha);
	}

	/*
	新闻适配器
	 */
	static class NewsAdapter
			extends ImgListAdapter<NewsListItem> {

		private LayoutInflater inflater;                                 //布局生成器

		public NewsAdapter(ImgFactory mFactory,
		                   LayoutInflater inflater) {
			super(mFactory);
			this.inflater = inflater;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are inflated only when no recycled view is given; recycled rows reuse the
			// holder kept in their tag.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.layout_listview_item_fragment_news, parent, false);
				holder = new ViewHolder();
				convertView.setTag(holder);

				holder.news_pic = (ImageView) convertView.findViewById(R.id.img_news_pic);
				holder.news_title = (TextView) convertView.findViewById(R.id.txt_news_title);
				holder.news_info = (TextView) convertView.findViewById(R.id.txt_news_info);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			NewsListItem news = getItem(position);
			// Any result other than SetSuccess from setImage leaves the placeholder drawable, so a
			// recycled row never shows a stale picture.
			if (setImage(holder.news_pic, "http://suzhou.foodapp.example/" + news.img) != ImgFactory.SetSuccess) {
				holder.news_pic.setImageResource(R.drawable.img_dish_photo);
			}
			holder.news_title.setText(news.title);
			holder.news_info.setText(news.description);
			return convertView;
		}
	}

	/**
	 * Caches a row's child views so getView need not look them up again for recycled rows.
	 */
	private static class ViewHolder {
		ImageView news_pic;                                        //新闻图片
		TextView news_title;                                       //新闻标题
		TextView news_info;                                        //新闻简介
	}

}
