/*
 * Shows one order's dishes as an editable list so the user can give each dish a star rating, one
 * of three review choices and a text, plus two shop ratings, and then sends all of it in one
 * request. onCreate reads the order id from the intent and calls getDetail, whose task (id 0)
 * answers in onSucess. The parsed CommentMy then feeds initView, which builds the adapter, the
 * list header and the footer. The adapter writes every edit straight into the CommentMyDish
 * objects it holds, so onClick only reads them back, joins each field with "|" and starts task id
 * 1.
 */
package org.zalbevik.chihuobang.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import org.zalbevik.chihuobang.R;
import org.zalbevik.chihuobang.base.BaseSlidingActionBarActivity;
import org.zalbevik.chihuobang.module_data.CHBRsp;
import org.zalbevik.chihuobang.module_data.client.CommentMy;
import org.zalbevik.chihuobang.module_data.client.CommentMyDish;
import org.zalbevik.chihuobang.module_network.HttpProcessException;
import org.zalbevik.chihuobang.module_network.task.TaskHandle;
import org.zalbevik.chihuobang.widget.CommentWaitAdapter;
import org.zalbevik.chihuobang.widget.ListAdapter;

public class ActivityCommentEdit extends BaseSlidingActionBarActivity implements View.OnClickListener {

    private ListView listview;

    private String order_id;
    private CommentMy comment;
    /**
     * Kept so onDestroy can cancel a request still in flight; onSucess sets each handle back to
     * null once its reply arrives.
     */
    private TaskHandle orderTask;
    private TaskHandle addTask;
    private CommentEditAdapter adapter;

    /**
     * Set in initView, which is also where the submit button gets its listener, so onClick never
     * runs before these exist.
     */
    private RatingBar ratingBar_one;
    private RatingBar ratingBar_two;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        order_id = getIntent().getStringExtra(CommentWaitAdapter.ORDER_ID);
        if (order_id == null && comment == null) {
            finish();
        } else {
            setContentView(R.layout.activity_comment_edit);
            //actionbar初始化
            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getLayoutInflater().inflate(R.layout.layout_toolbar_title_and_back, toolbar);
            TextView txt_title = (TextView) toolbar.findViewById(R.id.toolbar_title);
            txt_title.setText("我的评价");

            getDetail();
        }
    }

    /**
     * 获取数据
     */
    private void getDetail() {

        // The progress dialog opened here is closed in onSucess or onError.
        dialogProgressShow();

        orderTask =
                getNetworkModule().arrangeGetWaitSeeOrderInfo("arrangeGetWaitSeeOrderInfo", order_id);
        // Id 0 lets onSucess tell this detail reply apart from the submit reply, which uses id 1.
        orderTask.setId(0);
        orderTask.setReceiver(this);
        orderTask.pullTrigger();
    }

    /**
     * 初始化列表及其头尾视图
     */
    private void initView() {
        //listview
        listview = (ListView) findViewById(R.id.listview);
        adapter = new CommentEditAdapter(this, getLayoutInflater());
        // Adapter positions index these dish objects, and the adapter later writes the user's
        // edits into them.
        adapter.addData(comment.commentWaitDishLists);
        listview.setAdapter(adapter);
        //有了adapter 这个时候再去添加 headview  footview
        //头
        View head =
                getLayoutInflater().inflate(R.layout.layout_listview_head_activity_comment_edit, null);
        //尾
        View footer =
                getLayoutInflater().inflate(R.layout.layout_listview_footer_activity_comment_edit, null);
        listview.addHeaderView(head);
        listview.addFooterView(footer);
        TextView txt_order_id = (TextView) head.findViewById(R.id.txt_order_id);
        txt_order_id.setText("订单编号：" + comment.id);

        TextView txt_shop_name = (TextView) footer.findViewById(R.id.txt_shop_name);
        txt_shop_name.setText(comment.shop_name);

        SimpleDraweeView img_shop_img = (SimpleDraweeView) findViewById(R.id.img_shop_img);
        Uri uri = Uri.parse("http://images.example/" + comment.shop_img);
        img_shop_img.setImageURI(uri);

        Button btn_complete = (Button) findViewById(R.id.btn_complete_comment);
        btn_complete.setOnClickListener(this);

        // Both shop ratings live in the footer; onClick reads their current values when the user
        // submits.
        ratingBar_one = (RatingBar) footer.findViewById(R.id.ratingBar_one);
        //设置店铺星级
        ratingBar_one.setRating(comment.shop_service);

        ratingBar_two = (RatingBar) footer.findViewById(R.id.ratingBar_two);
        //设置店铺星级
        ratingBar_two.setRating(comment.ding_element);
    }

    @Override
    public void onClick(View v) {
        //提交按钮被点击
        StringBuilder reviewTextArr = new StringBuilder();
        StringBuilder reviewArr = new StringBuilder();
        StringBuilder user_contentArr = new StringBuilder();
        StringBuilder product_id = new StringBuilder();
        // The rating is cast to int, so 3.5 stars is sent as "3分".
        String shop_service = (int) ratingBar_one.getRating() + "分";
        String shop_element = (int) ratingBar_two.getRating() + "分";

        //字符拼接  使用|分割
        for (int i = 0; i < adapter.getCount(); i++) {

            // Each field gets a "|" after it, so the i-th field of every joined string belongs to
            // the same dish. For example, dishes rated "4.0" and "3" with choices 1 and 0 give
            // "4.0分|3分|" and "1|0|", each ending in a trailing "|".
            reviewTextArr.append(adapter.getItem(i).reviewTextArr + "分" + "|");
            reviewArr.append(adapter.getItem(i).reviewArr + "|");
            user_contentArr.append(adapter.getItem(i).user_contentArr);
            user_contentArr.append("|");
            product_id.append(adapter.getItem(i).product_id);
            product_id.append("|");
        }
        dialogProgressShow();

        addTask =
                getNetworkModule().arrangeAddComment("arrangeAddComment", reviewTextArr.toString(),
                        reviewArr.toString(), user_contentArr.toString(), product_id.toString(),
                        shop_service, shop_element, comment.id);
        // Id 1 marks the submit reply for onSucess.
        addTask.setId(1);
        addTask.setReceiver(this);
        addTask.pullTrigger();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Handles are nulled when their reply comes, so only tasks still pending are cancelled
        // here.
        if (orderTask != null) {
            orderTask.cancel();
        }
        if (addTask != null) {
            addTask.cancel();
        }
    }

    @Override
    public void onSucess(TaskHandle handle, CHBRsp result) {
        super.onSucess(handle, result);
        dialogProgressDismiss();
        //先判断这个回调出自哪个任务
        if (handle.id() == 0) {
            orderTask = null;
            // Code 1 means the detail loaded; any other code shows the server message and closes
            // the screen.
            if (result.code() == 1) {
                //正常执行
                try {
                    comment = result.parseCommentWaitDetail();
                } catch (HttpProcessException e) {
                    e.printStackTrace();
                    // Ends as a failed request does.
                    onError(handle, e);
                    return;
                }
                // Runs only after comment is set, because initView reads comment's fields and dish
                // list.
                initView();
            } else {
                toast(result.str());
                finish();
            }
        }
        if (handle.id() == 1) {
            addTask = null;
            if (result.code() == 1) {
                //正常执行
                finish();
                //设置退出动画
                overridePendingTransition(R.anim.push_right_in_no_alpha, R.anim.push_right_out_no_alpha);
            }
            // The server message is shown on both outcomes; when it is not code 1, the activity
            // stays open so the user can submit again.
            toast(result.str());
        }
    }

    @Override
    public void onError(TaskHandle handle, Throwable error) {
        super.onError(handle, error);
        // Only the dialog is closed here; the screen stays as it was.
        dialogProgressDismiss();
    }

    /**
     * Binds one row per dish and copies each edit back into that row's CommentMyDish, which is the
     * only place the edits are kept.
     */
    private class CommentEditAdapter extends ListAdapter<CommentMyDish> {

        private Context context;
        private LayoutInflater inflater;

        /**
         * Position of the last row whose comment box got a touch-up, or -1 if none; getView uses
         * it to give focus back to that row's box when it is rebound.
         */
        private int touchedPosition = -1;

        public CommentEditAdapter(Context context, LayoutInflater inflater) {
            this.context = context;
            this.inflater = inflater;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            ViewHolder holder;
            // Rows are recycled. Every listener below is set again for the current dish, after the
            // previous dish's listeners come off, so binding this dish writes into no other.
            if (convertView == null) {
                convertView =
                        inflater.inflate(R.layout.layout_listview_item_activity_comment_edit, parent, false);
                holder = new ViewHolder();
                convertView.setTag(holder);
                holder.img_dish_img = (SimpleDraweeView) convertView.findViewById(R.id.img_dish_img);
                holder.txt_dish_name = (TextView) convertView.findViewById(R.id.txt_dish_name);
                holder.ratingbar = (RatingBar) convertView.findViewById(R.id.ratingBar);
                holder.rg = (RadioGroup) convertView.findViewById(R.id.radio_group);
                holder.rb_one = (RadioButton) convertView.findViewById(R.id.radio_zero);
                holder.rb_two = (RadioButton) convertView.findViewById(R.id.radio_one);
                holder.rb_three = (RadioButton) convertView.findViewById(R.id.radio_two);
                holder.et_comment = (EditText) convertView.findViewById(R.id.et_comment);
            } else {

                holder = (ViewHolder) convertView.getTag();
            }

            final CommentMyDish commentDish = getItem(position);

            Uri uri = Uri.parse("http://images.example/" + commentDish.img_1);
            holder.img_dish_img.setImageURI(uri);
            holder.txt_dish_name.setText(commentDish.name);

            //编辑参评

            final ViewHolder boundHolder = holder;
            holder.rg.setOnCheckedChangeListener(null);
            holder.ratingbar.setOnRatingBarChangeListener(null);
            holder.et_comment.removeTextChangedListener(holder.watcher);
            // On the first bind the saved choice and stars are copied into reviewArr and
            // reviewTextArr, so that a dish the user never touches is still submitted with a value;
            // every bind shows those. 0, 1 and 2 match radio_zero, radio_one and radio_two.
            if (commentDish.reviewTextArr == null) {
                commentDish.reviewArr = commentDish.user_review;
                //先判断如果这个菜的口味星级为空
                if (commentDish.dish_taste == null || commentDish.dish_taste.equals("null") || commentDish.dish_taste.equals("")) {
                    //就默认
                    commentDish.dish_taste = "0";
                }
                commentDish.reviewTextArr = commentDish.dish_taste;
            }
            // Any other stored value checks the first button and is reset to 0, so a value of 5 is
            // shown and sent as 0.
            if (commentDish.reviewArr == 1) {
                boundHolder.rb_two.setChecked(true);
            } else if (commentDish.reviewArr == 2) {
                boundHolder.rb_three.setChecked(true);
            } else {
                //默认选中第一项
                boundHolder.rb_one.setChecked(true);
                commentDish.reviewArr = 0;
            }

            holder.rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    // Reads which button is checked rather than checkedId; the three buttons map
                    // to 0, 1 and 2.
                    if (boundHolder.rb_one.isChecked()) {
                        commentDish.reviewArr = 0;
                    } else if (boundHolder.rb_two.isChecked()) {
                        commentDish.reviewArr = 1;
                    } else if (boundHolder.rb_three.isChecked()) {
                        commentDish.reviewArr = 2;
                    }
                }
            });
            //星级
            boundHolder.ratingbar.setRating(Float.parseFloat(commentDish.reviewTextArr));
            boundHolder.ratingbar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {

                @Override
                public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {

                    // Stores the text form, for example 4 stars as "4.0", which onClick sends as
                    // "4.0分".
                    commentDish.reviewTextArr = Float.toString(rating);
                }
            });
            //评论
            holder.et_comment.setText(commentDish.user_contentArr);
            // Kept in the holder so the next bind of this row can remove exactly this watcher
            // before binding another dish.
            holder.watcher = new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    commentDish.user_contentArr = s.toString();
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            };
            holder.et_comment.addTextChangedListener(holder.watcher);
            // Returning false leaves the touch to the EditText, so editing still works; the
            // listener only records the row position.
            holder.et_comment.setOnTouchListener(new View.OnTouchListener() {

                @SuppressLint("ClickableViewAccessibility")
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        touchedPosition = position;
                    }
                    return false;
                }
            });

            // Only the last touched row asks for focus; a recycled row that now shows another dish
            // clears it.
            if (touchedPosition == position) {
                //请求焦点
                holder.et_comment.requestFocus();
            } else {
                //解除焦点
                holder.et_comment.clearFocus();
            }

            return convertView;
        }
    }

    /**
     * Caches a row's views together with the watcher now attached to its comment box.
     */
    private class ViewHolder {
        SimpleDraweeView img_dish_img;
        TextView txt_dish_name;
        RatingBar ratingbar;
        RadioGroup rg;
        RadioButton rb_one;
        RadioButton rb_two;
        RadioButton rb_three;
        EditText et_comment;
        TextWatcher watcher;
    }
}
