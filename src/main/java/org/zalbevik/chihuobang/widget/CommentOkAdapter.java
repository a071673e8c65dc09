/*
 * List adapter for orders whose dishes have already been reviewed. Each row shows the order id
 * above a nested ListView of that order's dishes, and a fresh CommentDishAdapter is bound on every
 * getView. The nested rows show the dish photo, a coloured rating label, the user's comment and
 * the shop reply, with placeholders when text is missing. Tapping a dish opens
 * ActivityCommentReview with the whole CommentMy and the tapped dish's index, then applies a
 * slide-in transition.
 */
package org.zalbevik.chihuobang.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.meldavel.ui_library.expanableTextView.ExpandableTextView;
import com.meldavel.ui_library.slideActivity.IntentUtils;
import com.facebook.drawee.view.SimpleDraweeView;

import org.zalbevik.chihuobang.R;
import org.zalbevik.chihuobang.module_data.client.CommentMy;
import org.zalbevik.chihuobang.module_data.client.CommentMyDish;
import org.zalbevik.chihuobang.view.ActivityCommentReview;

public class CommentOkAdapter extends ListAdapter<CommentMy> {

    /**
     * Intent extra keys that ActivityCommentReview uses to read the order and the tapped dish
     * index.
     */
    public static String COMMENT_OK = "comment_ok";
    public static String COMMENT_OK_POSITION = "comment_ok_position";
    private Context context;
    private LayoutInflater inflater;

    /**
     * context must be an Activity, because the click handler casts it to call
     * overridePendingTransition.
     */
    public CommentOkAdapter(Context context, LayoutInflater inflater) {
        this.context = context;
        this.inflater = inflater;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A new row is inflated and its views are cached in a ViewHolder tag. Recycled rows reuse
        // the cached views instead of calling findViewById again.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.layout_listview_item_fragment_my_comment_ok, parent, false);
            viewHolder = new ViewHolder();
            convertView.setTag(viewHolder);
            viewHolder.order_id = (TextView) convertView.findViewById(R.id.txt_order_id);
            viewHolder.listView = (ListView) convertView.findViewById(R.id.listview_order);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final CommentMy comment = getItem(position);
        viewHolder.order_id.setText("订单号：\t" + comment.id);
        // A new nested adapter is created on every bind, so a recycled row never keeps the
        // previous order's dishes.
        viewHolder.commentDishAdapter = new CommentDishAdapter(context, inflater);
        viewHolder.commentDishAdapter.addData(comment.commentWaitDishLists);
        viewHolder.listView.setAdapter(viewHolder.commentDishAdapter);
        // The listener is also replaced on each bind and captures the current comment. Its
        // position parameter shadows the outer one and is the dish index inside this order.
        viewHolder.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                IntentUtils.startPreviewActivity(context, new Intent(context, ActivityCommentReview.class).
                        putExtra(COMMENT_OK, comment).
                        putExtra(COMMENT_OK_POSITION, position));
                ((Activity) context).overridePendingTransition(R.anim.push_left_in_no_alph, R.anim.push_left_out_no_alpha);
            }
        });
        return convertView;
    }

    private class ViewHolder {
        TextView order_id;
        ListView listView;
        CommentDishAdapter commentDishAdapter;
    }

    /**
     * Nested adapter for one order's reviewed dishes. It keeps its own context to resolve rating
     * colours.
     */
    class CommentDishAdapter extends ListAdapter<CommentMyDish> {
        private Context context;
        private LayoutInflater inflater;

        public CommentDishAdapter(Context context, LayoutInflater inflater) {
            this.context = context;
            this.inflater = inflater;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolderItem viewHolderItem;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.layout_listview_item_fragment_my_comment_ok_listview_item, parent, false);
                viewHolderItem = new ViewHolderItem();
                convertView.setTag(viewHolderItem);
                viewHolderItem.dish_photo = (SimpleDraweeView) convertView.findViewById(R.id.img_dish_photo);
                viewHolderItem.dish_name = (TextView) convertView.findViewById(R.id.txt_dish_name);
                viewHolderItem.user_review = (TextView) convertView.findViewById(R.id.txt_comment_state);
                viewHolderItem.user_content = (ExpandableTextView) convertView.findViewById(R.id.expand_text_view);
                viewHolderItem.shop_content = (TextView) convertView.findViewById(R.id.txt_shop_reply);
            } else {
                viewHolderItem = (ViewHolderItem) convertView.getTag();
            }

            CommentMyDish dish = getItem(position);
            viewHolderItem.dish_photo.setImageURI(Uri.parse("http://img.example/" + dish.img_1));
            // user_review 1 gives a medium-review label in golden yellow and 2 gives a bad-review
            // label in red. Any other value, for example 0 or 3, falls through to the good-review
            // label in golden yellow.
            if (dish.user_review == 1) {
                viewHolderItem.user_review.setText("中评！");
                viewHolderItem.user_review.setTextColor(context.getResources().getColor(R.color.golden_yellow));
            } else if (dish.user_review == 2) {
                viewHolderItem.user_review.setText("差评！");
                viewHolderItem.user_review.setTextColor(context.getResources().getColor(R.color.red_dish_state));
            } else {
                viewHolderItem.user_review.setText("好评！");
                viewHolderItem.user_review.setTextColor(context.getResources().getColor(R.color.golden_yellow));
            }
            viewHolderItem.dish_name.setText(dish.name);
            // A null user comment or the literal text "null" shows the no-comment placeholder. The
            // shop reply uses endsWith, so any reply ending in "null" also shows the
            // not-yet-replied placeholder.
            viewHolderItem.user_content.setText((dish.user_content == null || dish.user_content.equals("null")) ? "没有写评论哦" : dish.user_content);
            viewHolderItem.shop_content.setText((dish.shop_content == null || dish.shop_content.endsWith("null")) ? "商家暂未回复。" : dish.shop_content);
            return convertView;
        }
    }

    /**
     * Cached views for one nested dish row, stored as that row's tag.
     */
    private class ViewHolderItem {
        SimpleDraweeView dish_photo;
        TextView user_review;
        ExpandableTextView user_content;
        TextView shop_content, dish_name;
    }
}
