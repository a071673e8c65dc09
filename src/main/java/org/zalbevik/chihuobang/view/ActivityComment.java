/*
 * Shows a dish's reviews as a paged list filtered by rating category, under a header with the
 * average score and the count for each category. onRefresh restarts at page 1 and loadMore asks
 * for the current page; both send the same request with shop_dish_id, page, RowsPerPage and the
 * filter index. onSucess merges the returned rows into CommentAdapter and uses the total in the
 * reply to decide whether more pages remain. onError either shows the error view or stops further
 * loading. The four filter buttons change index and trigger a refresh.
 */
package org.zalbevik.chihuobang.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.meldavel.ui_library.customPullToRefresh.PullRefreshLayout;
import com.meldavel.ui_library.expanableTextView.ExpandableTextView;
import com.meldavel.ui_library.ultimateListView.BasicUltimateListView;
import com.squareup.picasso.Picasso;

import java.util.List;

import org.zalbevik.chihuobang.R;
import org.zalbevik.chihuobang.base.BaseSlidingActionBarActivity;
import org.zalbevik.chihuobang.module_data.CHBRsp;
import org.zalbevik.chihuobang.module_data.IDData;
import org.zalbevik.chihuobang.module_data.client.CommentMyDish;
import org.zalbevik.chihuobang.module_data.client.DishInfo;
import org.zalbevik.chihuobang.module_network.HttpProcessException;
import org.zalbevik.chihuobang.module_network.task.TaskHandle;
import org.zalbevik.chihuobang.widget.ListAdapter;

/**
 * 所有评论
 */
public class ActivityComment extends BaseSlidingActionBarActivity implements PullRefreshLayout.OnRefreshListener, BasicUltimateListView.OnLoadMoreListener, View.OnClickListener {

    private PullRefreshLayout refreshLayout;
    private BasicUltimateListView autoLoadListView;
    private CommentAdapter commentAdapter;
    private View layout_dialog;
    private View layout_error;

    private Button btn_one;
    private Button btn_two;
    private Button btn_three;
    private Button btn_four;

    private String shop_dish_id;
    /**
     * Average score from the intent; -1 means none was passed, and the header rating and text are
     * then left unset.
     */
    private float score;

    /**
     * The comment request in flight, if any; it is cleared in onSucess and cancelled on refresh
     * and in onDestroy.
     */
    private TaskHandle commentTask;

    private DishInfo dish;

    /**
     * Next page to request, counted from 1; it advances only after a successful page that leaves
     * more rows to load.
     */
    private int page = 1;

    /**
     * Set to a value from 0 to 3 by the four filter buttons and passed as the last request
     * argument.
     */
    private int index = 0; //标志分类

    /**
     * Page size sent with every request and used to judge whether the last page has been reached.
     */
    private static final int RowsPerPage = 12;

    @SuppressLint("InflateParams")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dish = (DishInfo) getIntent().getSerializableExtra(ActivityDishDetail.DISH_DETAIL);
        shop_dish_id = getIntent().getStringExtra(ActivityDishDetail.SHOP_DISH_ID);
        score = getIntent().getFloatExtra(ActivityDishDetail.SCORE, -1);
        // The dish supplies the category counts for the header and shop_dish_id keys every
        // request, so without either one the screen closes.
        if (dish == null || shop_dish_id == null) {
            finish();
        } else {
            setContentView(R.layout.activity_comment);
            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getLayoutInflater().inflate(R.layout.layout_toolbar_title_and_back, toolbar);
            TextView toolbar_title = (TextView) toolbar.findViewById(R.id.toolbar_title);
            toolbar_title.setText("所有评价");

            initHeadView();

            refreshLayout = (PullRefreshLayout) findViewById(R.id.refreshLayout);
            refreshLayout.setOnRefreshListener(this);
            autoLoadListView = (BasicUltimateListView) findViewById(R.id.autoLoadListView);
            autoLoadListView.setOnLoadMoreListener(this);
            commentAdapter = new CommentAdapter(getLayoutInflater(), ActivityComment.this);
            autoLoadListView.setAdapter(commentAdapter);

            layout_dialog = findViewById(R.id.dialog_show);
            layout_error = findViewById(R.id.dialog_error);

            // Loads the first page right away with the default filter 0.
            onRefresh();

        }
    }

    /**
     * 评论顶部视图
     */
    @SuppressLint("InflateParams")
    private void initHeadView() {

        RatingBar ratingBar = (RatingBar) findViewById(R.id.ratingBar);
        TextView txt_rating = (TextView) findViewById(R.id.txt_rating);
        btn_one = (Button) findViewById(R.id.btn_one);
        btn_two = (Button) findViewById(R.id.btn_two);
        btn_three = (Button) findViewById(R.id.btn_three);
        btn_four = (Button) findViewById(R.id.btn_four);

        if (score != -1) {
            ratingBar.setRating(score);
            txt_rating.setText(score + "分");
        }

        btn_one.setText("全部");
        // Button labels take their counts from the dish object, so they do not change as pages
        // load.
        btn_two.setText("好评(" + dish.userBetterReviewNum + ")");
        btn_three.setText("中评(" + dish.userGoodReviewNum + ")");
        btn_four.setText("差评(" + dish.userBadReviewNum + ")");

        btn_one.setOnClickListener(this);
        btn_two.setOnClickListener(this);
        btn_three.setOnClickListener(this);
        btn_four.setOnClickListener(this);
    }

    @Override
    public void loadMore() {

        // Unlike onRefresh, this neither resets page nor cancels a running task. It relies on page
        // having been advanced by the previous successful load.
        commentTask = getNetworkModule().arrangeGetDishComment("arrangeGetDishComment", shop_dish_id, page, RowsPerPage, index);
        commentTask.setReceiver(this);
        commentTask.pullTrigger();
    }

    @Override
    public void onRefresh() {
        page = 1;
        // Resetting to page 1 makes the next successful reply replace the list instead of
        // appending to it.
        autoLoadListView.setSelection(0);
        // A load still under way is for another filter or page.
        if (commentTask != null)
            commentTask.cancel();
        commentTask = getNetworkModule().arrangeGetDishComment("arrangeGetDishComment", shop_dish_id, page, RowsPerPage, index);
        commentTask.setReceiver(this);
        commentTask.pullTrigger();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Each filter button resets all four buttons to the outlined style, highlights itself,
            // sets its index and reloads from page 1.
            case R.id.btn_one:
                resetButtonBackground();
                btn_one.setBackgroundResource(R.drawable.red_button_bg_with_content);
                btn_one.setTextColor(getResources().getColor(R.color.white));
                index = 0;
                onRefresh();
                break;

            case R.id.btn_two:
                resetButtonBackground();
                btn_two.setBackgroundResource(R.drawable.red_button_bg_with_content);
                btn_two.setTextColor(getResources().getColor(R.color.white));
                index = 1;
                onRefresh();
                break;

            case R.id.btn_three:
                resetButtonBackground();
                btn_three.setBackgroundResource(R.drawable.red_button_bg_with_content);
                btn_three.setTextColor(getResources().getColor(R.color.white));
                index = 2;
                onRefresh();
                break;

            case R.id.btn_four:
                resetButtonBackground();
                btn_four.setBackgroundResource(R.drawable.red_button_bg_with_content);
                btn_four.setTextColor(getResources().getColor(R.color.white));
                index = 3;
                onRefresh();
                break;
        }
    }

    private void resetButtonBackground() {
        btn_one.setBackgroundResource(R.drawable.button_shape_red);
        btn_two.setBackgroundResource(R.drawable.button_shape_red);
        btn_three.setBackgroundResource(R.drawable.button_shape_red);
        btn_four.setBackgroundResource(R.drawable.button_shape_red);
        btn_one.setTextColor(getResources().getColor(R.color.app_theme));
        btn_two.setTextColor(getResources().getColor(R.color.app_theme));
        btn_three.setTextColor(getResources().getColor(R.color.app_theme));
        btn_four.setTextColor(getResources().getColor(R.color.app_theme));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (commentTask != null)
            commentTask.cancel();
    }

    @Override
    public void onSucess(TaskHandle handle, CHBRsp result) {
        super.onSucess(handle, result);
        commentTask = null;
        // The refresh spinner is stopped only when the reply is for page 1, which is the page
        // onRefresh requests.
        if (page == 1) {
            refreshLayout.setRefreshing(false);
        }
        if (result.code() == 1) {    //请求成功
            IDData data = null;
            try {
                // A reply that cannot be parsed is handled as a request error.
                data = result.PareseDishComment();
            } catch (HttpProcessException e) {
                e.printStackTrace();
                onError(handle, e);
                return;
            }

            // A first page replaces whatever the previous filter or refresh had shown.
            if (page == 1) {
                commentAdapter.clear();
            }
            commentAdapter.addData(data.tryToGet(List.class));
            commentAdapter.notifyDataSetChanged();
            layout_dialog.setVisibility(View.GONE);
            layout_error.setVisibility(View.GONE);
            // An empty list shows the error view and stops loading. Otherwise data.code is treated
            // as the total row count. With 30 rows, page 1 gives 30 > 12, so page becomes 2 and
            // loading stays on; page 2 gives 30 > 24 and page becomes 3; page 3 gives 30 <= 36, so
            // loading stops. A negative code falls to the last branch and keeps loading.
            if (commentAdapter.getCount() == 0) {  //没有数据
                layout_dialog.setVisibility(View.GONE);
                layout_error.setVisibility(View.VISIBLE);
                autoLoadListView.canLoad(false);
            } else if (data.code <= page * RowsPerPage && data.code >= 0) {
                autoLoadListView.canLoad(false);
            } else {
                page++;
                autoLoadListView.canLoad(true);
            }
        } else {                                //请求失败
            // A code other than 1 only shows the server message; the list and the paging state
            // stay as they were.
            toast(result.str());
        }
    }

    @Override
    public void onError(TaskHandle handle, Throwable error) {
        super.onError(handle, error);
        // A failed first page empties the list and shows the error view. A failed later page keeps
        // the rows already shown and only stops further loading.
        if (page == 1) {
            commentAdapter.clear();
            commentAdapter.notifyDataSetChanged();
            refreshLayout.setRefreshing(false);
            layout_dialog.setVisibility(View.GONE);
            layout_error.setVisibility(View.VISIBLE);
        } else {
            autoLoadListView.canLoad(false);
        }
    }

    /**
     * Binds CommentMyDish rows to list items and reuses recycled views through a ViewHolder stored
     * as the view's tag.
     */
    static class CommentAdapter extends ListAdapter<CommentMyDish> {
        private LayoutInflater inflater;
        private Context context;

        public CommentAdapter(LayoutInflater inflater, Context context) {
            this.inflater = inflater;
            this.context = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.layout_listview_item_activity_comment, parent, false);
                holder = new ViewHolder();
                convertView.setTag(holder);
                holder.img_user_photo = (ImageView) convertView.findViewById(R.id.img_user_photo);
                holder.txt_user_name = (TextView) convertView.findViewById(R.id.txt_user_name);
                holder.ratingBar = (RatingBar) convertView.findViewById(R.id.ratingBar);
                holder.txt_comment_time = (TextView) convertView.findViewById(R.id.txt_comment_time);
                holder.expand_text_view = (ExpandableTextView) convertView.findViewById(R.id.expand_text_view);
                holder.txt_shop_reply = (TextView) convertView.findViewById(R.id.txt_shop_reply);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            CommentMyDish comment = getItem(position);
            Picasso.with(context).load("http://images.example/" + comment.img_1).into(holder.img_user_photo);
            holder.txt_user_name.setText(comment.name);
            holder.txt_comment_time.setText(comment.user_addtime);
            // dish_taste must be a numeric string, since it is parsed directly into the row's
            // rating.
            holder.ratingBar.setRating(Float.parseFloat(comment.dish_taste));
            // A missing review text falls back to a placeholder and a missing shop reply to an
            // empty string, so a recycled row never keeps the previous row's text.
            holder.expand_text_view.setText(comment.user_content == null ? "买家未写评论" : comment.user_content);
            holder.txt_shop_reply.setText(comment.shop_content == null ? "" : comment.shop_content);
            return convertView;
        }
    }

    /**
     * Caches the row's child views so findViewById runs only when a new row is inflated.
     */
    private static class ViewHolder {
        ImageView img_user_photo;
        TextView txt_user_name;
        RatingBar ratingBar;
        TextView txt_comment_time;
        ExpandableTextView expand_text_view;
        TextView txt_shop_reply;
    }
}
