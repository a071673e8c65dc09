/*
 * Shows a paged list of orders filtered by an order state passed in the fragment arguments, with
 * pull-to-refresh and load-more. Becoming visible reads that state and calls onRefresh, which
 * shows the host's progress dialog, cancels any pending request and asks for page 1. onSucess and
 * onError dismiss the dialog and fill or clear the OrderAdapter. The page field decides whether an
 * answer replaces or extends the list, and it advances only after a page that is not the last.
 */
package org.zalbevik.chihuobang.view;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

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
import org.zalbevik.chihuobang.widget.OrderAdapter;

public class FragmentOrder extends BaseFragment implements PullRefreshLayout.OnRefreshListener, BasicUltimateListView.OnLoadMoreListener, AdapterView.OnItemClickListener {
    /**
     * Page size for requests, also compared with the returned count to decide whether another page
     * exists.
     */
    private static final int RowsPerPage = 10;
    private BasicUltimateListView autoLoadListView;
    private OrderAdapter adapter;
    private PullRefreshLayout refreshLayout;
    private TaskHandle orderTask;
    private CHBNetworkModule networkModule;
    /**
     * Next page to request; onRefresh resets it to 1, and it is incremented after an appended page
     * when more rows remain.
     */
    private int page = 1;
    /**
     * Order state filter sent with every request; it is -1 when the arguments do not carry it.
     */
    private int order_state;

    @Override
    protected void onCreateView(Bundle savedInstanceState) {
        super.onCreateView(savedInstanceState);
        // The host must be an ActivityOrderCenter; every callback here casts it to that type.
        networkModule = ((ActivityOrderCenter) getActivity()).getNetworkModule();
        setContentView(R.layout.fragment_order);
        initView();

    }

    private void initView() {
        refreshLayout = (PullRefreshLayout) findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(this);
        autoLoadListView = (BasicUltimateListView) findViewById(R.id.autoLoadListView);
        autoLoadListView.setOnLoadMoreListener(this);
        autoLoadListView.setOnItemClickListener(this);
        adapter = new OrderAdapter(getActivity(), this, getActivity().getLayoutInflater());
        autoLoadListView.setAdapter(adapter);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Reloads on every switch to this fragment, and getArguments must not be null here.
        // networkModule is fetched again so the request does not depend on onCreateView having run
        // first.
        if (getUserVisibleHint()) {
            Bundle data = getArguments();//从activity传过来的Bundle
            order_state = data.getInt(ActivityOrderCenter.ORDER_STATE, -1);
            networkModule = ((ActivityOrderCenter) getActivity()).getNetworkModule();
            onRefresh();
        }
    }

    @Override
    public void loadMore() {
        // Load-more shows no progress dialog, though onSucess and onError still dismiss it.
        orderTask = networkModule.arrangeGetOrderByUser("arrangeGetOrderByUser", page, RowsPerPage, order_state);
        orderTask.setReceiver(this);
        orderTask.pullTrigger();
    }

    @Override
    public void onRefresh() {
        ((ActivityOrderCenter) getActivity()).dialogProgressShow();
        // A request still out would answer after this one and be taken for the next page.
        if (orderTask != null) {
            orderTask.cancel();
        }
        page = 1;
        orderTask = networkModule.arrangeGetOrderByUser("arrangeGetOrderByUser", page, RowsPerPage, order_state);
        orderTask.setReceiver(this);
        orderTask.pullTrigger();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (orderTask != null) {
            orderTask.cancel();
        }
    }

    @Override
    public void onSucess(TaskHandle handle, CHBRsp result) {
        super.onSucess(handle, result);
        // Cleared so the next onRefresh finds nothing to cancel.
        orderTask = null;
        ((ActivityOrderCenter) getActivity()).dialogProgressDismiss();
        // Read before page can advance, so only a first-page answer stops the refresh spinner.
        if (page == 1) {
            refreshLayout.setRefreshing(false);
        }
        if (result.code() == 1) {
            IDData data = null;
            try {
                data = result.ParseOrderByUser();
            } catch (HttpProcessException e) {
                e.printStackTrace();
                // On a parse failure the list and page stay as they were, and the dialog is
                // already dismissed.
                return;
            }
            if (page == 1) {
                adapter.clear();

            }
            adapter.addData(data.tryToGet(List.class));
            adapter.notifyDataSetChanged();
            if (adapter.getCount() == 0) {
                autoLoadListView.canLoad(false);
            } else {
                // data.code acts as the total row count. With 25 orders, after page 2 (20 rows)
                // more remain, so page becomes 3. With 15 orders, page 2 covers them and loading
                // stops. A negative code keeps loading on.
                if (data.code <= page * RowsPerPage && data.code >= 0) {
                    autoLoadListView.canLoad(false);
                } else {
                    page++;
                    autoLoadListView.canLoad(true);
                }
            }
        } else {
            // A rejected first page leaves an empty list; a rejected later page keeps its rows and
            // toasts result.str().
            if (page == 1) {
                adapter.clear();
                adapter.notifyDataSetChanged();
            } else {
                toast(result.str());
            }
        }

    }

    @Override
    public void onError(TaskHandle handle, Throwable error) {
        super.onError(handle, error);
        ((ActivityOrderCenter) getActivity()).dialogProgressDismiss();
        if (page == 1) {
            adapter.clear();
            adapter.notifyDataSetChanged();
            refreshLayout.setRefreshing(false);
        } else {
            // A failed later page turns off load-more without removing rows.
            autoLoadListView.canLoad(false);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The whole order item is handed to the detail screen, not just an id.
        ActivityOrderDetail.startOrderDetail(getActivity(), adapter.getItem(position));
        getActivity().overridePendingTransition(R.anim.push_left_in_no_alph, R.anim.push_left_out_no_alpha);
    }

}
