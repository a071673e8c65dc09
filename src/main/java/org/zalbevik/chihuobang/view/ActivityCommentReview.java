/*
 * Lets the user revise the review of one dish from an order that was already reviewed. The
 * CommentMy and the dish index come from the intent, and the screen is filled from that dish and
 * the order's two shop ratings. Listeners copy the taste rating and the review choice into that
 * CommentMyDish. onClick sends one review request, and onSucess closes the screen when the server
 * returns code 1.
 */
package org.zalbevik.chihuobang.view;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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
import org.zalbevik.chihuobang.module_network.task.TaskHandle;
import org.zalbevik.chihuobang.widget.CommentOkAdapter;

public class ActivityCommentReview extends BaseSlidingActionBarActivity implements View.OnClickListener {

    private CommentMy comment;

    private CommentMyDish commentDish;

    /**
     * Index into comment.commentWaitDishLists; -1 means the intent did not carry one.
     */
    private int position;

    private RadioGroup rg;
    private RadioButton rb_one;
    private RadioButton rb_two;
    private RadioButton rb_three;

    private RatingBar ratingBar_taste;

    private RatingBar ratingBar_one;
    private RatingBar ratingBar_two;

    private EditText et_comment;

    private TaskHandle commentTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        comment = (CommentMy) getIntent().getSerializableExtra(CommentOkAdapter.COMMENT_OK);
        position = getIntent().getIntExtra(CommentOkAdapter.COMMENT_OK_POSITION, -1);

        // With no order or no index there is nothing to show, so the screen closes before any
        // layout is set.
        if (comment == null | position == -1) {

            finish();
        } else {

            commentDish = comment.commentWaitDishLists.get(position);

            setContentView(R.layout.activity_comment_review);

            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);

            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getLayoutInflater().inflate(R.layout.layout_toolbar_title_and_back, toolbar);

            TextView txt_title = (TextView) toolbar.findViewById(R.id.toolbar_title);
            txt_title.setText("修改评价");

            initView();
        }
    }

    private void initView() {

        //评价这块
        // 图片  名称  评价

        //图片
        SimpleDraweeView img_shop_img = (SimpleDraweeView) findViewById(R.id.img_shop_img);
        Uri uri =Uri.parse("http://images.example/" + comment.shop_img);
        img_shop_img.setImageURI(uri);
        //完成按钮
        Button btn_complete = (Button) findViewById(R.id.btn_complete_comment);
        btn_complete.setOnClickListener(this);

        //ratingBar
        ratingBar_one = (RatingBar) findViewById(R.id.ratingBar_one);
        //设置店铺星级
        ratingBar_one.setRating(comment.shop_service);

        ratingBar_two = (RatingBar) findViewById(R.id.ratingBar_two);
        //设置店铺星级
        ratingBar_two.setRating(comment.ding_element);

        // 菜品信息和评论
        SimpleDraweeView draweeView = (SimpleDraweeView) findViewById(R.id.img_dish_img);
        draweeView.setImageURI(Uri.parse("http://images.example/" + commentDish.img_1));

        TextView txt_dish_name = (TextView) findViewById(R.id.txt_dish_name);
        txt_dish_name.setText(commentDish.name);

        ratingBar_taste = (RatingBar) findViewById(R.id.ratingBar);

        //先判断如果这个菜的口味星级为空
        if (commentDish.dish_taste == null ||commentDish.dish_taste.equals("null")||commentDish.dish_taste.equals("")) {

            //就默认为0
            commentDish.dish_taste="0";
        }
        //给ratingBar付值
        ratingBar_taste.setRating(Float.parseFloat(commentDish.dish_taste));
        //先取之前的评分
        commentDish.reviewTextArr = commentDish.dish_taste;

        ratingBar_taste.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {

            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                // Stored in text form, for example 4 stars as "4.0"; onClick sends this string
                // unchanged.
                commentDish.reviewTextArr = Float.toString(rating);
            }
        });

        rg = (RadioGroup) findViewById(R.id.radio_group);

        rb_one = (RadioButton) findViewById(R.id.radio_zero);
        rb_two = (RadioButton) findViewById(R.id.radio_one);
        rb_three = (RadioButton) findViewById(R.id.radio_two);

        //先判断是否点评过了
        if (commentDish.user_review == 1) {
            rb_two.setChecked(true);
            commentDish.reviewArr=1;
        } else if (commentDish.user_review == 2) {
            rb_three.setChecked(true);
            commentDish.reviewArr=2;
        } else {
            //默认选中第一项
            rb_one.setChecked(true);
            commentDish.reviewArr=0;
        }
        //有真正点击group之后
        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (rb_one.isChecked())
                    commentDish.reviewArr =0;
                else if (rb_two.isChecked())
                    commentDish.reviewArr = 1;
                else if (rb_three.isChecked())
                    commentDish.reviewArr = 2;
            }
        });

        //评价的内容
        et_comment = (EditText)findViewById(R.id.et_comment);
        // Shows the earlier text; the text that gets sent is read from the box at click time and
        // is not stored on the dish.
        et_comment.setText(commentDish.user_content);
    }

    @Override
    public void onClick(View v) {
        //完成评价
        if (et_comment.getText() == null | et_comment.getText().toString().equals("")) {

            toast("请帮忙评价该菜品哦！");
        } else {

            dialogProgressShow();

            // Shop ratings are cast to int, so 4.5 stars is sent as 4.
            commentTask = getNetworkModule().arrangeReviewOrder("arrangeReviewOrder",
                    comment.id,
                    commentDish.product_id,
                    commentDish.reviewTextArr,
                    (int)ratingBar_one.getRating(),
                    (int)ratingBar_two.getRating(),commentDish.reviewArr, et_comment.getText().toString());

            // No id is set because this is the only task whose reply reaches onSucess.
            commentTask.setReceiver(this);
            commentTask.pullTrigger();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (commentTask != null) {
            commentTask.cancel();
        }
    }

    @Override
    public void onSucess(TaskHandle handle, CHBRsp result) {
        super.onSucess(handle, result);
        // Cleared so onDestroy does not cancel a task that has already answered.
        commentTask = null;
        dialogProgressDismiss();
        if (result.code() == 1) {
            //成功
            finish();
            //设置退出动画
            overridePendingTransition(R.anim.push_right_in_no_alpha, R.anim.push_right_out_no_alpha);
        }
        // The server message is shown on both outcomes; when it is not code 1, the screen stays
        // open so the user can try again.
        toast(result.str());
    }

    @Override
    public void onError(TaskHandle handle, Throwable error) {
        super.onError(handle, error);
        // Only the dialog is closed here; the user's edits stay on screen.
        dialogProgressDismiss();
    }
}
