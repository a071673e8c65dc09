/*
 * Lists the user's orders still waiting for a review, ten rows a page, in a pull-to-refresh list
 * that asks for more rows through loadMore. onRefresh cancels any held request, resets page to 1
 * and fetches it. loadMore asks for the page onSucess last moved to. The same page value tells
 * onSucess and onError whether a reply answers a refresh (page 1) or a load-more.
 */
package org.zalbevik.chihuobang.view;

import android.os.Bundle;

import com.meldavel.ui_library.customPullToRefresh.PullRefreshLayout;
import com.meldavel.ui_library.ultimateListView.BasicUltimateListView;

import java.util.List;

import org.zalbevik.chihuobang.R;
import org.zalbevik.chihuobang.base.BaseFragment;
import org.zalbevik.chihuobang.module_data.CHBRsp;
import org.zalbevik.chihuobang.module_data.IDData;
import org.zalbevik.chihuobang.module_network.CHBNetworkModule;
import org.zalbevik.chihuobang.module_network.HttpProcessException;
import org.zalbevik.chihuobang.module_network.task.TaskHandle;
import org.zalbevik.chihuobang.widget.CommentWaitAdapter;

/**
 * 我的评论/等待评论
 */
public class FragmentMyCommentWait extends BaseFragment implements PullRefreshLayout.OnRefreshListener, BasicUltimateListView.OnLoadMoreListener {
    private CHBNetworkModule networkModule;
    /**
     * Only request tracked here; cleared in onSucess and cancelled by onRefresh and onDestroyView.
     */
    private TaskHandle task;

    private PullRefreshLayout refreshLayout;
    private BasicUltimateListView autoLoadListView;
    private CommentWaitAdapter adapter;

    @Override
    protected void onCreateView(Bundle savedInstanceState) {
        super.onCreateView(savedInstanceState);
        this.networkModule = ((ActivityMyComment) this.getActivity()).getNetworkModule();
        // The view is built before initView looks up the list and refresh layout.
        this.setContentView(R.layout.fragment_my_comment_wait);
        this.initView();
    }

    /**
     * 初始化静态视图
     */
    private void initView() {
        this.refreshLayout = (PullRefreshLayout) this.findViewById(R.id.refreshLayout);
        this.refreshLayout.setOnRefreshListener(this);

        this.autoLoadListView = (BasicUltimateListView) this.findViewById(R.id.autoLoadListView);
        this.autoLoadListView.setOnLoadMoreListener(this);
        adapter=new CommentWaitAdapter(this.getActivity(), this.getActivity().getLayoutInflater());

        this.autoLoadListView.setAdapter(adapter);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Refreshes when the tab becomes visible and again on every resume, so a request can go
        // out twice; the later one cancels the earlier.
        if (this.getUserVisibleHint()) {
            this.networkModule = ((ActivityMyComment) this.getActivity()).getNetworkModule();
            this.onRefresh();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        this.onRefresh();
    }

    private final static int RowsPerPage = 10;
    /**
     * Sent in every request next to page and RowsPerPage; the reviewed tab sends 1 here instead.
     */
    private final static int REVIEW_STATE_WAIT = 0;
    private final static int ORDER_STATE=2;
    /**
     * Next page to fetch, from 1; advanced by onSucess only while the total exceeds page *
     * RowsPerPage.
     */
    private int page = 1;

    /**
     * Leaves any held task running, unlike onRefresh.
     */
    @Override
    public void loadMore() {
        this.task = this.networkModule.arrangeGetWaitSeeOrder("arrangeGetWaitSeeOrder",
               page, RowsPerPage, REVIEW_STATE_WAIT, ORDER_STATE);
        this.task.setReceiver(this);
        this.task.pullTrigger();
    }

    @Override
    public void onRefresh() {
        ((ActivityMyComment) this.getActivity()).dialogProgressShow();
        // A request still out would answer after this one and be taken for the next page.
        if (this.task != null) {
            this.task.cancel();
        }
        page = 1;
        this.task = this.networkModule.arrangeGetWaitSeeOrder("arrangeGetWaitSeeOrder",
                page, RowsPerPage, REVIEW_STATE_WAIT, ORDER_STATE);
        this.task.setReceiver(this);
        this.task.pullTrigger();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (this.task != null) {
            this.task.cancel();
        }
    }


    /**
     * Example with a total of 12: page 1 returns 10 rows, 12 > 10, so page becomes 2 and loading
     * stays enabled; page 2 brings the count to 12, 12 > 20 fails, so loading stops. An empty list
     * stops loading whatever the total says.
     */
    @Override
    public void onSucess(TaskHandle handle, CHBRsp result) {
        super.onSucess(handle, result);
        this.task = null;
        ((ActivityMyComment) this.getActivity()).dialogProgressDismiss();
        // The spinner belongs to refreshes only, so a load-more reply does not touch it.
        if (page == 1) {
            this.refreshLayout.setRefreshing(false);
        }
        if (result.code() == 1) {
            IDData data = null;
            try {
                data = result.parseCommentWait();
            } catch (HttpProcessException e) {
                e.printStackTrace();
                // Ends as a failed request does.
                onError(handle, e);
                return;
            }

            if (page == 1) {
                //清除adapter内容
                adapter.clear();
            }

            adapter.addData(data.tryToGet(List.class));
            adapter.notifyDataSetChanged();

            // 总数超过已加载页数时才允许继续加载
            if (adapter.getCount() == 0) {
                this.autoLoadListView.canLoad(false);
            }else if (data.code > page*RowsPerPage||data.code<0){
                page++;
                this.autoLoadListView.canLoad(true);
            } else {
                this.autoLoadListView.canLoad(false);
            }
        } else {
            // On refresh a failed code clears the list silently; on load-more it only shows
            // result.str() and leaves canLoad as it was.
            if (page == 1) {
                //清除adapter内容
                adapter.clear();
                adapter.notifyDataSetChanged();
            } else {
                toast(result.str());
            }
        }
    }

    /**
     * Also reached from onSucess on a parse failure, after task is already null.
     */
    @Override
    public void onError(TaskHandle handle, Throwable error) {
        super.onError(handle, error);
        //收起加载界面
        ((ActivityMyComment) this.getActivity()).dialogProgressDismiss();
        if (page == 1) {
            // 当page==1的时候，表示在刷新
            //清除adapter内容
            adapter.clear();
            adapter.notifyDataSetChanged();
            this.refreshLayout.setRefreshing(false);
        } else {
            //page!=1的时候，表示在加载
            this.autoLoadListView.canLoad(false);
        }
    }
}
