/*
 * Shows the user's activities as a paged grid with pull-to-refresh and load-more. onRefresh sets
 * page back to 1 and requests the first page; loadMore requests whatever page currently holds.
 * Both send their results to onSucess and onError. onSucess replaces the grid content for page 1
 * and appends for later pages. It treats data.code as the total row count to decide whether to
 * move page forward and allow more loading. Item clicks open the detail screen after skipping the
 * header positions.
 */
package org.zalbevik.chihuobang.view;

import android.content.Context;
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
import org.zalbevik.chihuobang.module_data.client.ActInfo;
import org.zalbevik.chihuobang.module_network.HttpProcessException;
import org.zalbevik.chihuobang.module_network.task.TaskHandle;
import org.zalbevik.chihuobang.widget.ListAdapter;

public class ActivityMyAct extends BaseSlidingActionBarActivity implements AdapterView.OnItemClickListener, PullRefreshLayout.OnRefreshListener, BasicUltimateGridViewWithHead.OnLoadMoreListener {
    /**
     * Number of rows requested per page and also used in the end-of-list check.
     */
    private static final int RowsPerPage = 8;

    private PullRefreshLayout refreshLayout;
    private BasicUltimateGridViewWithHead autoLoadGridView;

    private ActAdapter actAdapter;

    private TaskHandle actTask;
    /**
     * Page number to request next, starting at 1; it moves forward only after a load that leaves
     * more rows on the server.
     */
    private int page = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_my_act);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getLayoutInflater().inflate(R.layout.layout_toolbar_title_and_back, toolbar);
        TextView title = (TextView) toolbar.findViewById(R.id.toolbar_title);
        title.setText("我报名的活动");

        refreshLayout = (PullRefreshLayout) findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(this);

        autoLoadGridView = (BasicUltimateGridViewWithHead) findViewById(R.id.autoLoadGridView);
        autoLoadGridView.setOnLoadMoreListener(this);
        autoLoadGridView.setOnItemClickListener(this);
        // The header view shifts grid positions, which is why onItemClick subtracts 2 to reach an
        // adapter index.
        View headDivide = getLayoutInflater().inflate(R.layout.layout_transparent_divide, null, false);
        autoLoadGridView.addHeaderView(headDivide);

        actAdapter = new ActAdapter(getLayoutInflater(), this);
        autoLoadGridView.setAdapter(actAdapter);
        // Loads the first page as soon as the screen opens.
        onRefresh();
    }

    @Override
    public void loadMore() {
        // page already points past the last loaded page, because onSucess moved it forward when it
        // allowed more loading.
        actTask = getNetworkModule().arrangGetActListByUser("arrangGetActListByUser", page, RowsPerPage);
        actTask.setReceiver(this);
        actTask.pullTrigger();
    }

    @Override
    public void onRefresh() {
        page = 1;
        // A load still under way is for a page counted before this refresh.
        if (actTask != null) {
            actTask.cancel();
        }
        actTask = getNetworkModule().arrangGetActListByUser("arrangGetActListByUser", page, RowsPerPage);
        actTask.setReceiver(this);
        actTask.pullTrigger();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (actTask != null) {
            actTask.cancel();
        }
    }

    @Override
    public void onSucess(TaskHandle task, CHBRsp result) {
        super.onSucess(task, result);

        // The finished task is dropped so that onRefresh and onDestroy do not cancel it.
        actTask = null;
        // Only a first-page load comes from a refresh, so only that load stops the refresh
        // indicator.
        if (page == 1) {
            refreshLayout.setRefreshing(false);
        }
        if (result.code() == 1) {
            IDData data = null;
            try {
                data = result.parseActList();
            } catch (HttpProcessException e) {
                e.printStackTrace();
                onError(task, e);
                return;
            }
            // A first-page result replaces the old rows; results for later pages are appended.
            if (page == 1) {
                actAdapter.clear();
            }
            actAdapter.addData(data.tryToGet(List.class));
            actAdapter.notifyDataSetChanged();
            // Example with page 2 and 8 rows per page: a total of 14 is at most 16, so loading
            // stops; a total of 20 moves page to 3 and keeps loading on. A negative total always
            // falls through to keep loading.
            if (actAdapter.getCount() == 0) {
                autoLoadGridView.canLoad(false);
            } else if (data.code <= page * RowsPerPage && data.code >= 0) {
                autoLoadGridView.canLoad(false);
            } else {
                page++;
                autoLoadGridView.canLoad(true);
            }
        } else {
            // A failed first page empties the grid; a failed later page keeps the rows already
            // shown. Both show the server message.
            if (page == 1) {
                actAdapter.clear();
                actAdapter.notifyDataSetChanged();
                toast(result.str());
            } else {
                toast(result.str());
            }
        }
    }

    @Override
    public void onError(TaskHandle task, Throwable e) {
        super.onError(task, e);

        // This is also reached from onSucess when parsing fails. A first-page failure clears the
        // grid and stops the refresh indicator; a later failure only turns off further loading.
        if (page == 1) {
            actAdapter.clear();
            actAdapter.notifyDataSetChanged();
            refreshLayout.setRefreshing(false);
        } else {
            autoLoadGridView.canLoad(false);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions 0 and 1 belong to the header, so item p of the grid maps to adapter index p -
        // 2.
        if (position > 1){
            ActivityActDetail.startActDetail(this, actAdapter.getItem(position - 2), true);
        }
        overridePendingTransition(R.anim.push_left_in_no_alph, R.anim.push_left_out_no_alpha);
    }

    /**
     * Builds a grid cell for each ActInfo. A new cell is inflated only when there is no recycled
     * view, and the holder stored in the tag lets recycled cells skip findViewById.
     */
    static class ActAdapter extends ListAdapter<ActInfo> {
        private LayoutInflater inflater;

        public ActAdapter(LayoutInflater inflater, Context context) {
            this.inflater = inflater;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.layout_gridview_item_my_act, parent, false);
                holder = new ViewHolder();
                convertView.setTag(holder);
                holder.act_photo = (SimpleDraweeView) convertView.findViewById(R.id.img_act_photo);
                holder.act_name = (TextView) convertView.findViewById(R.id.txt_act_name);
                holder.act_time = (TextView) convertView.findViewById(R.id.txt_act_time);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            ActInfo info = getItem(position);
            // The item's image path is appended to a fixed server prefix to form the image URI.
            holder.act_photo.setImageURI(Uri.parse("http://server.example/" + info.img));
            holder.act_name.setText(info.title);
            holder.act_time.setText("举办时间：\t" + info.start_time);

            return convertView;
        }
    }

    /**
     * Holds a cell's three child views so getView can look them up only once per inflated cell.
     */
    private static class ViewHolder {
        SimpleDraweeView act_photo;
        TextView act_name;
        TextView act_time;
    }
}
