/*
 * Shows a paged list of news items for the city chosen in the host activity, with pull-to-refresh
 * and load-more on scroll. On creation, loadData either replays a cached first page through
 * loadDataSucess or starts a network refresh. Network answers come back to onSucess or onError,
 * and loadDataSucess fills the adapter, stores page one in the cache and advances page. The page
 * field is shared by every path: 1 means the next answer replaces the list, and a higher value
 * means it is appended.
 */
package org.zalbevik.chihuobang.view;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.meldavel.ui_library.customPullToRefresh.PullRefreshLayout;
import com.meldavel.ui_library.ultimateListView.BasicUltimateListView;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

import org.json.JSONObject;
import org.zalbevik.chihuobang.R;
import org.zalbevik.chihuobang.base.BaseFragment;
import org.zalbevik.chihuobang.base.BaseSlidingActionBarActivity;
import org.zalbevik.chihuobang.module_data.CHBRsp;
import org.zalbevik.chihuobang.module_data.IDData;
import org.zalbevik.chihuobang.module_data.client.NewsListItem;
import org.zalbevik.chihuobang.module_network.CHBNetworkModule;
import org.zalbevik.chihuobang.module_network.HttpProcessException;
import org.zalbevik.chihuobang.module_network.task.TaskHandle;
import org.zalbevik.chihuobang.widget.ACache;
import org.zalbevik.chihuobang.widget.ListAdapter;

public class FragmentNews extends BaseFragment implements PullRefreshLayout.OnRefreshListener, BasicUltimateListView.OnLoadMoreListener, AdapterView.OnItemClickListener {
    /**
     * Key under which the raw JSON of the first page is kept in ACache.
     */
    private static String NEWS_LIST = "news_list";
    /**
     * Page size sent with each request, also used to decide whether more pages remain.
     */
    private static final int RowsPerPage = 12;
    private BasicUltimateListView autoLoadListView;
    private NewsAdapter adapter;
    private PullRefreshLayout refreshLayout;
    private TaskHandle newsTask;
    private CHBNetworkModule networkModule;
    /**
     * Number of the next page to request; loadDataSucess increments it after a page that is not
     * the last, and onRefresh resets it to 1.
     */
    private int page = 1;
    /**
     * Loading and failure overlays; both are hidden once rows arrive, and layout_error is shown
     * when the list ends up empty.
     */
    private View layout_dialog, layout_error;
    private ACache acache;

    @Override
    protected void onCreateView(Bundle savedInstanceState) {
        super.onCreateView(savedInstanceState);
        // The host must be a BaseSlidingActionBarActivity for this cast, and loadMore and
        // onRefresh also cast it to ActivityMain for the city id.
        networkModule = ((BaseSlidingActionBarActivity) getActivity()).getNetworkModule();
        acache = ACache.get(getActivity());

        setContentView(R.layout.fragment_news);

        refreshLayout = (PullRefreshLayout) findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(this);
        autoLoadListView = (BasicUltimateListView) findViewById(R.id.autoLoadListView);
        autoLoadListView.setOnLoadMoreListener(this);
        autoLoadListView.setOnItemClickListener(this);
        adapter = new NewsAdapter(getActivity().getLayoutInflater());
        autoLoadListView.setAdapter(adapter);
        layout_dialog = findViewById(R.id.dialog_show);
        layout_error = findViewById(R.id.dialog_error);
        // Runs last because a cached answer is applied at once and touches the adapter and both
        // overlays.
        loadData();

    }

    /**
     * A cache hit skips the network, so fresh data then comes only from a pull or load-more; with
     * no entry, onRefresh fetches page 1.
     */
    private void loadData() {
        JSONObject cache_NewsList = acache.getAsJSONObject(NEWS_LIST);
        if (cache_NewsList != null) {
            // Wrapped with code 1 so the cached JSON goes through the same parsing and paging as a
            // live answer.
            CHBRsp result = new CHBRsp(1, "", cache_NewsList);
            loadDataSucess(result);
        } else {
            onRefresh();
        }
    }

    /**
     * Only the first page is cached, taken from the response's extra JSON, so a later cache hit
     * restores just that page.
     */
    private void loadDataSucess(CHBRsp result) {
        if (page == 1) {
            JSONObject json = result.tryExtra(JSONObject.class);
            // cached for six hours
            acache.put(NEWS_LIST, json, 21600);
        }
        IDData data;
        // A parse failure returns before the adapter is touched, leaving the list, overlays and
        // page unchanged.
        try {
            data = result.parseNewsList();
        } catch (HttpProcessException e) {
            e.printStackTrace();
            return;
        }
        if (page == 1) {
            adapter.clear();
        }
        adapter.addData(data.tryToGet(List.class));
        adapter.notifyDataSetChanged();
        layout_dialog.setVisibility(View.GONE);
        layout_error.setVisibility(View.GONE);
        if (adapter.getCount() == 0) {
            layout_dialog.setVisibility(View.GONE);
            layout_error.setVisibility(View.VISIBLE);
            autoLoadListView.canLoad(false);
        } else {
            // data.code is treated as the total row count. With 30 rows, after page 2 only 24 are
            // covered, so page becomes 3 and loading stays on. With 20 rows, page 2 already covers
            // 24, so loading stops. A negative code never stops loading.
            if (data.code <= page * RowsPerPage && data.code >= 0) {
                autoLoadListView.canLoad(false);
            } else {
                page++;
                autoLoadListView.canLoad(true);
            }
        }
    }

    @Override
    public void loadMore() {
        // Requests the current page, which already points past the last appended page; the answer
        // arrives in onSucess or onError.
        newsTask = networkModule.arrangeGetNewsList("arrangeGetNewsList", ((ActivityMain) getActivity()).getCityId(), null, page, RowsPerPage, null);
        newsTask.setReceiver(this);
        newsTask.pullTrigger();
    }

    @Override
    public void onRefresh() {
        page = 1;
        // A load still under way is for a page counted before this refresh.
        if (newsTask != null) {
            newsTask.cancel();
        }
        newsTask = networkModule.arrangeGetNewsList("arrangeGetNewsList", ((ActivityMain) getActivity()).getCityId(), null, page, RowsPerPage, null);
        newsTask.setReceiver(this);
        newsTask.pullTrigger();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // The callbacks write to views released here, so the pending request is cancelled along
        // with them.
        if (newsTask != null) {
            newsTask.cancel();
        }
    }

    @Override
    public void onSucess(TaskHandle handle, CHBRsp result) {
        super.onSucess(handle, result);
        // Cleared so onRefresh finds no finished task to cancel.
        newsTask = null;
        // Checked before loadDataSucess can advance page, so only a first-page answer ends the
        // pull-to-refresh spinner.
        if (page == 1) {
            refreshLayout.setRefreshing(false);
        }
        if (result.code() == 1) {
            loadDataSucess(result);
        } else {
            // A rejected first page empties the list and shows the error overlay; a rejected later
            // page keeps the rows and toasts result.str().
            if (page == 1) {
                adapter.clear();
                adapter.notifyDataSetChanged();
                layout_dialog.setVisibility(View.GONE);
                layout_error.setVisibility(View.VISIBLE);
            } else {
                toast(result.str());
            }
        }

    }

    @Override
    public void onError(TaskHandle handle, Throwable error) {
        super.onError(handle, error);
        // A failed first page empties the list even if rows were shown before, and it ends the
        // spinner.
        if (page == 1) {
            adapter.clear();
            adapter.notifyDataSetChanged();
            refreshLayout.setRefreshing(false);
            layout_dialog.setVisibility(View.GONE);
            layout_error.setVisibility(View.VISIBLE);
        } else {
            // A failed later page turns off load-more but keeps the rows already shown.
            autoLoadListView.canLoad(false);
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ActivityNewsDetail.startNewsDetail(getActivity(), adapter.getItem(position).id);
        getActivity().overridePendingTransition(R.anim.push_left_in_no_alph, R.anim.push_left_out_no_alpha);
    }

    /**
     * Binds NewsListItem rows, reusing recycled views through a ViewHolder kept in the view's tag,
     * so the child lookups run only when a row is first inflated.
     */
    static class NewsAdapter extends ListAdapter<NewsListItem> {
        private LayoutInflater inflater;

        public NewsAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.layout_listview_item_fragment_news, parent, false);
                holder = new ViewHolder();
                convertView.setTag(holder);
                holder.news_pic = (SimpleDraweeView) convertView.findViewById(R.id.img_news_pic);
                holder.news_title = (TextView) convertView.findViewById(R.id.txt_news_title);
                holder.news_info = (TextView) convertView.findViewById(R.id.txt_news_info);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            NewsListItem news = getItem(position);
            // The path in news.img is appended to a fixed host prefix to form the image URL.
            holder.news_pic.setImageURI(Uri.parse("http://img.example/" + news.img));
            holder.news_title.setText(news.title);
            holder.news_info.setText(news.description);
            return convertView;
        }
    }

    private static class ViewHolder {
        SimpleDraweeView news_pic;
        TextView news_title, news_info;
    }
}
