/*
 * List adapter for orders still waiting for a review. Each row shows the order id, a nested
 * ListView of the order's dishes with photo and name, and a button to write the review. Both the
 * nested adapter and the button listener are rebuilt on every bind, so a recycled row always
 * points at the order now shown. The button opens ActivityCommentEdit with the order id as an
 * extra, then applies a slide-in transition.
 */
package org.zalbevik.chihuobang.widget;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.meldavel.ui_library.slideActivity.IntentUtils;
import com.facebook.drawee.view.SimpleDraweeView;

import org.zalbevik.chihuobang.R;
import org.zalbevik.chihuobang.module_data.client.CommentMy;
import org.zalbevik.chihuobang.module_data.client.CommentMyDish;
import org.zalbevik.chihuobang.view.ActivityCommentEdit;
import org.zalbevik.chihuobang.view.ActivityMyComment;

public class CommentWaitAdapter extends ListAdapter<CommentMy> {
    /**
     * Extra key that ActivityCommentEdit uses to receive the order id.
     */
    public static String ORDER_ID = "order_id";
    private Context context;
    private LayoutInflater inflater;

    /**
     * context must be an ActivityMyComment, because the button handler casts it to that type.
     */
    public CommentWaitAdapter(Context context, LayoutInflater inflater) {
        this.context = context;
        this.inflater = inflater;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // The views are looked up once per inflated row and cached in the tag. Recycled rows read
        // them back.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.layout_listview_item_fragment_my_comment_wait, parent, false);
            viewHolder = new ViewHolder();
            convertView.setTag(viewHolder);
            viewHolder.order_id = (TextView) convertView.findViewById(R.id.txt_order_id);
            viewHolder.listView = (ListView) convertView.findViewById(R.id.listview_order);
            viewHolder.btn_to_comment = (Button) convertView.findViewById(R.id.btn_to_comment);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final CommentMy comment = getItem(position);
        viewHolder.order_id.setText("订单号：\t" + comment.id);
        // A fresh dish adapter per bind replaces whatever order the recycled row showed before.
        viewHolder.commentDishAdapter = new CommentDishAdapter(inflater);
        viewHolder.commentDishAdapter.addData(comment.commentWaitDishLists);
        viewHolder.listView.setAdapter(viewHolder.commentDishAdapter);
        // The listener captures this bind's comment, so a recycled button sends the current
        // order's id.
        viewHolder.btn_to_comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentUtils.startPreviewActivity(context, new Intent(context, ActivityCommentEdit.class).
                        putExtra(ORDER_ID, comment.id));
                ((ActivityMyComment) context).overridePendingTransition(R.anim.push_left_in_no_alph, R.anim.push_left_out_no_alpha);
            }
        });
        return convertView;
    }

    private class ViewHolder {
        TextView order_id;
        ListView listView;
        Button btn_to_comment;
        CommentDishAdapter commentDishAdapter;
    }

    /**
     * Nested adapter showing only each dish's photo and name. Unlike the reviewed-list version, it
     * needs no context.
     */
    class CommentDishAdapter extends ListAdapter<CommentMyDish> {
        private LayoutInflater inflater;

        public CommentDishAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolderItem viewHolderItem;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.layout_listview_item_fragment_my_comment_wait_listview_item, parent, false);
                viewHolderItem = new ViewHolderItem();
                convertView.setTag(viewHolderItem);
                viewHolderItem.dish_photo = (SimpleDraweeView) convertView.findViewById(R.id.img_dish_photo);
                viewHolderItem.dish_name = (TextView) convertView.findViewById(R.id.txt_dish_name);
            } else {
                viewHolderItem = (ViewHolderItem) convertView.getTag();
            }

            CommentMyDish dish = getItem(position);
            // The photo Uri is the image host base followed by the dish's img_1 path.
            viewHolderItem.dish_photo.setImageURI(Uri.parse("http://img.example/" + dish.img_1));
            viewHolderItem.dish_name.setText(dish.name);
            return convertView;
        }
    }

    private class ViewHolderItem {
        SimpleDraweeView dish_photo;
        TextView dish_name;
    }
}
