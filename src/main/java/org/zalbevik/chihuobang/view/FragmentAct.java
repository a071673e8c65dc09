/*
 * Shows activities in two parts: a header list of hot activities (4 rows, one request) above a
 * paged grid of history activities (12 rows per page) that loads more as the user scrolls. Both
 * come from the network module, and only first-page results are cached in ACache for six hours;
 * loadData shows the cached copies when both are present and otherwise calls onRefresh. Task id 1
 * marks hot requests and id 0 marks history requests, which is how onSucess and onError route each
 * result. The shared page field is reset to 1 by onRefresh, advanced after each history page that
 * leaves more to fetch, and read by both handlers to decide caching, clearing and whether to stop
 * the pull-to-refresh spinner. On Honeycomb and newer a staggered grid is used, on older systems a
 * headed grid, each wired with the same header, adapter and load-more request.
 */
package org.zalbevik.chihuobang.view;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldavel.ui_library.customPullToRefresh.PullRefreshLayout;
import com.meldavel.ui_library.ultimateListView.BasicUltimateGridViewWithHead;
import com.meldavel.ui_library.ultimateListView.BasicUltimateStaggeredGridView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.squareup.picasso.Picasso;

import java.util.List;

import org.json.JSONObject;
import org.zalbevik.chihuobang.R;
import org.zalbevik.chihuobang.base.BaseFragment;
import org.zalbevik.chihuobang.base.BaseSlidingActionBarActivity;
import org.zalbevik.chihuobang.module_data.CHBRsp;
import org.zalbevik.chihuobang.module_data.IDData;
import org.zalbevik.chihuobang.module_data.client.ActInfo;
import org.zalbevik.chihuobang.module_network.CHBNetworkModule;
import org.zalbevik.chihuobang.module_network.HttpProcessException;
import org.zalbevik.chihuobang.module_network.task.TaskHandle;
import org.zalbevik.chihuobang.widget.ACache;
import org.zalbevik.chihuobang.widget.ListAdapter;
import org.zalbevik.chihuobang.widget.ListViewStatic;

public class FragmentAct extends BaseFragment implements AdapterView.OnItemClickListener, PullRefreshLayout.OnRefreshListener {
    /**
     * Page size of the single hot-list request.
     */
    private static final int RowsPerPage_Hot = 4;
    /**
     * Page size of each history request, also used to decide whether more pages remain.
     */
    private static final int RowsPerPage_History = 12;
    /**
     * ACache keys for the first-page JSON of each list.
     */
    private static String ACT_HISTORY_LIST = "act_history_list";
    private static String ACT_HOT_LIST = "act_hot_list";
    /**
     * Next 1-based history page to request. While it is 1, success handlers cache the response and
     * clear the history list.
     */
    private int page = 1;
    private ListViewStatic staticListView;
    private View layout_dialog;
    private View layout_error;
    private BasicUltimateGridViewWithHead autoLoadGridView;
    private BasicUltimateStaggeredGridView autoLoadStaggeredGridView;
    private ACache acache;
    private CHBNetworkModule networkModule;
    private PullRefreshLayout refreshLayout;
    private HotActAdapter hotAdapter;
    private HistoryActAdapter historyAdapter;
    /**
     * Pending request handles, kept so onRefresh and onDestroyView can cancel them. onSucess sets
     * each to null once its result has arrived.
     */
    private TaskHandle hotTask;
    private TaskHandle historyTask;

    @SuppressLint("InflateParams")
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    protected void onCreateView(Bundle savedInstanceState) {
        super.onCreateView(savedInstanceState);
        // Requires the host to be a BaseSlidingActionBarActivity, or the cast fails.
        networkModule = ((BaseSlidingActionBarActivity) getActivity()).getNetworkModule();
        acache = ACache.get(getActivity());
        setContentView(R.layout.fragment_act);
        refreshLayout = (PullRefreshLayout) findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(this);

        // Inflated without a parent because the grid adds it as a header view below.
        View head = getActivity().getLayoutInflater().inflate(R.layout.layout_fragment_act_head, null, false);
        staticListView = (ListViewStatic) head.findViewById(R.id.listview_static);
        // id 0 lets onItemClick tell the hot list apart from the history grid
        staticListView.setId(0);
        staticListView.setOnItemClickListener(this);
        hotAdapter = new HotActAdapter(getActivity(), getActivity().getLayoutInflater());
        staticListView.setAdapter(hotAdapter);

        historyAdapter = new HistoryActAdapter(getActivity(), getActivity().getLayoutInflater());
        // Both branches look up R.id.autoLoadGridView, so the layout for each API level must
        // declare the matching grid class there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            autoLoadStaggeredGridView = (BasicUltimateStaggeredGridView) findViewById(R.id.autoLoadGridView);
            autoLoadStaggeredGridView.setOnItemClickListener(this);
            autoLoadStaggeredGridView.addHeaderView(head);
            autoLoadStaggeredGridView.setAdapter(historyAdapter);
            autoLoadStaggeredGridView.setOnLoadMoreListener(new BasicUltimateStaggeredGridView.OnLoadMoreListener() {
                @Override
                public void loadMore() {
                    // Uses the page left by the last history success, which already advanced it
                    // past the rows shown.
                    historyTask = networkModule.arrangeGetAllAct("arrangeGetAllAct_history", page, RowsPerPage_History,
                            null, null, "3");
                    historyTask.setId(0);
                    historyTask.setReceiver(FragmentAct.this);
                    historyTask.pullTrigger();
                }
            });
        } else {
            autoLoadGridView = (BasicUltimateGridViewWithHead) findViewById(R.id.autoLoadGridView);
            autoLoadGridView.setOnItemClickListener(this);
            autoLoadGridView.addHeaderView(head);
            autoLoadGridView.setAdapter(historyAdapter);
            autoLoadGridView.setOnLoadMoreListener(new BasicUltimateGridViewWithHead.OnLoadMoreListener() {
                @Override
                public void loadMore() {
                    historyTask = networkModule.arrangeGetAllAct("arrangeGetAllAct_history", page, RowsPerPage_History,
                            null, null, "3");
                    historyTask.setId(0);
                    historyTask.setReceiver(FragmentAct.this);
                    historyTask.pullTrigger();
                }
            });
        }

        layout_dialog = findViewById(R.id.dialog_show);
        layout_error = findViewById(R.id.dialog_error);

        // Runs last because the handlers it reaches use the overlays, adapters and grids assigned
        // above.
        loadData();
    }

    private void loadData() {
        // The cache is used only when both lists are present. If either is missing or expired,
        // both are fetched again.
        JSONObject cache_History = acache.getAsJSONObject(ACT_HISTORY_LIST);
        JSONObject cache_Hot = acache.getAsJSONObject(ACT_HOT_LIST);
        if (cache_History != null && cache_Hot != null) {
            // Wraps the cached JSON in a response with code 1 so it goes through the same parse
            // path as a network result.
            CHBRsp result_history = new CHBRsp(1, "", cache_History);
            CHBRsp result_hot = new CHBRsp(1, "", cache_Hot);
            loadDataSucess_history(result_history);
            loadDataSucess_hot(result_hot);
        } else {
            onRefresh();
        }
    }

    /**
     * Only a first-page response is cached, for 6 * 60 * 60 = 21600 seconds. If parsing fails, the
     * list keeps its old rows and the overlays stay as they were.
     */
    private void loadDataSucess_hot(CHBRsp result) {
        if (page == 1) {
            JSONObject json = result.tryExtra(JSONObject.class);
            acache.put(ACT_HOT_LIST, json, 6 * 60 * 60);
        }
        IDData data;
        try {
            data = result.parseActList();
        } catch (HttpProcessException e) {
            e.printStackTrace();
            return;
        }
        // The hot list always holds one page, so old rows are replaced rather than appended to.
        hotAdapter.clear();
        hotAdapter.addData(data.tryToGet(List.class));
        hotAdapter.notifyDataSetChanged();
        layout_dialog.setVisibility(View.GONE);
        layout_error.setVisibility(View.GONE);
    }

    private void loadDataSucess_history(CHBRsp result) {
        // Same six-hour caching as the hot list under its own key. Later pages are never cached,
        // so a cached load restores only the first page.
        if (page == 1) {
            JSONObject json = result.tryExtra(JSONObject.class);
            acache.put(ACT_HISTORY_LIST, json, 6 * 60 * 60);
        }
        IDData data;
        try {
            data = result.parseActList();
        } catch (HttpProcessException e) {
            e.printStackTrace();
            return;
        }
        // Page 1 replaces the grid contents; later pages append.
        if(page == 1) {
            historyAdapter.clear();
        }
        historyAdapter.addData(data.tryToGet(List.class));
        historyAdapter.notifyDataSetChanged();
        layout_dialog.setVisibility(View.GONE);
        layout_error.setVisibility(View.GONE);
        // With nothing to show, load-more is switched off, and the error overlay appears only if
        // the hot list is empty too.
        if (historyAdapter.getCount() == 0) {
            layout_dialog.setVisibility(View.GONE);
            if (hotAdapter.getCount() == 0) {
                layout_error.setVisibility(View.VISIBLE);
            } else {
                layout_error.setVisibility(View.GONE);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                autoLoadStaggeredGridView.canLoad(false);
            } else {
                autoLoadGridView.canLoad(false);
            }
        } else {
            // data.code holds the total number of entries
            if (data.code <= page * RowsPerPage_History && data.code >= 0) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    autoLoadStaggeredGridView.canLoad(false);
                } else {
                    autoLoadGridView.canLoad(false);
                }
            } else {
                page++;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    autoLoadStaggeredGridView.canLoad(true);
                } else {
                    autoLoadGridView.canLoad(true);
                }
            }
        }
    }

    @Override
    public void onRefresh() {
        // Reset before both requests so each one fetches the first page. Loads still under way
        // are for a page counted before this refresh.
        page = 1;
        // Pending requests are cancelled before their handles are replaced by the new ones.
        if(hotTask != null) {
            hotTask.cancel();
        }
        if(historyTask != null) {
            historyTask.cancel();
        }
        // The hot request always asks for page 1, because page was reset just above.
        hotTask = networkModule.arrangeGetAllAct("arrangeGetAllAct_hot", page, RowsPerPage_Hot,
                null, null, null);
        hotTask.setId(1);
        hotTask.setReceiver(FragmentAct.this);
        hotTask.pullTrigger();

        historyTask = networkModule
                .arrangeGetAllAct("arrangeGetAllAct_history", page, RowsPerPage_History, null, null,
                        "3");
        historyTask.setId(0);
        historyTask.setReceiver(FragmentAct.this);
        historyTask.pullTrigger();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Handlers for these requests write to this fragment's views and adapters, so pending
        // loads are cancelled when the view goes away.
        if(hotTask != null) {
            hotTask.cancel();
        }
        if(historyTask != null) {
            historyTask.cancel();
        }
    }

    @Override
    public void onSucess(TaskHandle handle, CHBRsp result) {
        super.onSucess(handle, result);
        // Hot result. On a non-success code the hot list is emptied, and the error overlay is
        // shown only when the history grid is empty as well.
        if (handle.id() == 1) {
            hotTask = null;
            // The spinner is stopped only when page is still 1. A load-more result never touches
            // it.
            if (page == 1) {
                refreshLayout.setRefreshing(false);
            }
            if (result.code() == 1) {
                loadDataSucess_hot(result);
            } else {
                hotAdapter.clear();
                hotAdapter.notifyDataSetChanged();
                if (historyAdapter.getCount() == 0) {
                    layout_dialog.setVisibility(View.GONE);
                    layout_error.setVisibility(View.VISIBLE);
                } else {
                    layout_dialog.setVisibility(View.GONE);
                    layout_error.setVisibility(View.GONE);
                }
            }
        }
        if (handle.id() == 0) {
            historyTask = null;
            if (page == 1) {
                refreshLayout.setRefreshing(false);
            }
            if (result.code() == 1) {
                loadDataSucess_history(result);
            } else {
                // A failed later page leaves the rows already shown and the load-more state
                // unchanged.
                if (page == 1) {
                    historyAdapter.clear();
                    historyAdapter.notifyDataSetChanged();
                    if (hotAdapter.getCount() == 0) {
                        layout_dialog.setVisibility(View.GONE);
                        layout_error.setVisibility(View.VISIBLE);
                    } else {
                        layout_dialog.setVisibility(View.GONE);
                        layout_error.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    @Override
    public void onError(TaskHandle handle, Throwable error) {
        super.onError(handle, error);
        // A failed hot request always stops the spinner, whatever the current page.
        if (handle.id() == 1) {
            hotAdapter.clear();
            hotAdapter.notifyDataSetChanged();
            refreshLayout.setRefreshing(false);
        }
        if (handle.id() == 0) {
            // A failed first page shows the error overlay regardless of the hot list. A failed
            // later page switches off load-more so the grid stops asking.
            if (page == 1) {
                historyAdapter.clear();
                historyAdapter.notifyDataSetChanged();
                refreshLayout.setRefreshing(false);
                layout_dialog.setVisibility(View.GONE);
                layout_error.setVisibility(View.VISIBLE);
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    autoLoadStaggeredGridView.canLoad(false);
                } else {
                    autoLoadGridView.canLoad(false);
                }
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The hot list was given id 0 in onCreateView. Any other parent is taken to be the history
        // grid.
        switch (parent.getId()) {
            case 0:
                ActivityActDetail.startActDetail(getActivity(), hotAdapter.getItem(position), false);
                getActivity().overridePendingTransition(R.anim.push_left_in_no_alph, R.anim.push_left_out_no_alpha);
                break;

            default:
                // the grid's first position is the header view
                ActivityActDetail.startActDetail(getActivity(), historyAdapter.getItem(position - 1), false);
                getActivity().overridePendingTransition(R.anim.push_left_in_no_alph, R.anim.push_left_out_no_alpha);
                break;
        }
    }

    /**
     * Holds the row's views in the convertView tag so findViewById runs only when a row is first
     * inflated.
     */
    private static class ViewHolderHotAct {
        public SimpleDraweeView img_act_photo;
        public TextView txt_act_name;
        public TextView txt_act_starttime;
    }

    private static class ViewHolderHistoryAct {
        public ImageView img_act_photo;
        public TextView txt_act_name;
        public TextView txt_act_intro;
    }


    static class HotActAdapter extends ListAdapter<ActInfo> {
        protected LayoutInflater inflater;
        protected Context context;

        public HotActAdapter(Context context, LayoutInflater inflater) {
            this.inflater = inflater;
            this.context = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolderHotAct holder = null;
            // A recycled row already carries its holder; only a new row is inflated and has its
            // views looked up.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.layout_listview_item_fragment_act, parent, false);
                holder = new ViewHolderHotAct();
                convertView.setTag(holder);
                holder.img_act_photo = (SimpleDraweeView) convertView.findViewById(R.id.img_act_photo);
                holder.txt_act_name = (TextView) convertView.findViewById(R.id.txt_act_name);
                holder.txt_act_starttime = (TextView) convertView.findViewById(R.id.txt_act_starttime);
            } else {
                holder = (ViewHolderHotAct) convertView.getTag();
            }

            ActInfo act = data.get(position);
            // The image is loaded through Fresco's SimpleDraweeView, from the item's img path
            // appended to a fixed base URL.
            holder.img_act_photo.setImageURI(Uri.parse("http://img-server.example/" + act.img));
            holder.txt_act_name.setText(act.title);
            // The start time is shown after a fixed label and a tab.
            holder.txt_act_starttime.setText("举办时间:\t" + act.start_time);
            return convertView;
        }
    }

    static class HistoryActAdapter extends ListAdapter<ActInfo> {
        protected LayoutInflater inflater;
        protected Context context;

        public HistoryActAdapter(Context context, LayoutInflater inflater) {
            this.inflater = inflater;
            this.context = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolderHistoryAct holder = null;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.layout_gridview_item_fragment_act, parent, false);
                holder = new ViewHolderHistoryAct();
                convertView.setTag(holder);
                holder.img_act_photo = (ImageView) convertView.findViewById(R.id.img_act_photo);
                holder.txt_act_name = (TextView) convertView.findViewById(R.id.txt_act_name);
                holder.txt_act_intro = (TextView) convertView.findViewById(R.id.txt_act_intro);
            } else {
                holder = (ViewHolderHistoryAct) convertView.getTag();
            }

            ActInfo act = data.get(position);
            // The history grid loads images with Picasso into a plain ImageView, from the same
            // base URL plus the item's img path.
            Picasso.with(context).load("http://img-server.example/" + act.img).into(holder.img_act_photo);
            holder.txt_act_name.setText(act.title);
            holder.txt_act_intro.setText(act.intro);
            return convertView;
        }
    }
}
