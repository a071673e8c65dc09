/*
 * Lists the user's orders whose reviews are done, ten rows a page, in a pull-to-refresh list that
 * asks for more rows through loadMore. onRefresh cancels any held request, goes back to page 1 and
 * fetches it. loadMore fetches whatever page onSucess last moved to. onSucess and onError take
 * page 1 to mean the reply belongs to a refresh and any other page to mean a load-more.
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
import org.zalbevik.chihuobang.widget.CommentOkAdapter;

/**
 * 我的评论/已评论
 */
public class   FragmentMyCommentOk extends BaseFragment implements PullRefreshLayout.OnRefreshListener, BasicUltimateListView.OnLoadMoreListener {//评论已完成
    private CHBNetworkModule networkModule;
    /**
     * The single request this fragment tracks; onSucess clears it, and onRefresh and onDestroyView
     * cancel it.
     */
    private TaskHandle task;

    private PullRefreshLayout refreshLayout;
    private BasicUltimateListView autoLoadListView;
    private CommentOkAdapter adapter;

    @Override
    protected void onCreateView(Bundle savedInstanceState) {
        super.onCreateView(savedInstanceState);
        this.networkModule = ((ActivityMyComment) this.getActivity()).getNetworkModule();
        // Uses the same layout as the waiting-review tab.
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
        adapter=new CommentOkAdapter(this.getActivity(), this.getActivity().getLayoutInflater());

        this.autoLoadListView.setAdapter(adapter);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Refreshes each time the tab becomes visible, and the network module is fetched again
        // here. Together with onResume this can start a request twice; the later one cancels the
        // earlier.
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
     * Sent with every request along with page and RowsPerPage; the waiting-review tab sends 0 here
     * instead.
     */
    private final static int REVIEW_STATE_OK = 1;
    private final static int ORDER_STATE=2;
    /**
     * Next page to ask for, starting at 1; it moves on only after a page arrives that leaves more
     * rows on the server.
     */
    private int page = 1;

    /**
     * Unlike onRefresh, this does not cancel a held task first.
     */
    @Override
    public void loadMore() {
        this.task = this.networkModule.arrangeGetWaitSeeOrder("arrangeGetWaitSeeOrder",
               page, RowsPerPage, REVIEW_STATE_OK, ORDER_STATE);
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
                page, RowsPerPage, REVIEW_STATE_OK, ORDER_STATE);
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
     * Paging example with a total of 25 in data.code: page 1 brings 10 rows, 25 > 10, so page
     * becomes 2 and loading stays on; page 2 brings 20 rows, 25 > 20, so page becomes 3; on page
     * 3, 25 > 30 fails and loading stops. A negative total keeps loading on.
     */
    @Override
    public void onSucess(TaskHandle handle, CHBRsp result) {
        super.onSucess(handle, result);
        this.task = null;
        ((ActivityMyComment) this.getActivity()).dialogProgressDismiss();
        // Only a refresh reply turns off the pull spinner; a load-more reply leaves it as it is.
        if (page == 1) {
            this.refreshLayout.setRefreshing(false);
        }
        if (result.code() == 1) {
            IDData data = null;
            try {
                data = result.parseCommentOk();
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
            // A failed code on refresh empties the list with no message; on load-more it only
            // shows the message and leaves canLoad unchanged.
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
     * Also called from onSucess when parsing fails, after task has already been cleared.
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
