/*
 * Renders a list of dish orders. Each row shows shop, number, time and total, a nested list of its
 * dishes, and up to two buttons whose labels and actions depend on the order's state code. Button
 * clicks open another screen, show a consumption-code dialog, or start tasks on the
 * ActivityOrderCenter's network module with this adapter as receiver. Tasks are told apart by id:
 * 0 for cancel, 1 for refund, and 2 upward for the add-to-cart tasks of a re-buy. onSucess counts
 * add-to-cart results in shared fields, and cancel or refund results refresh the FragmentOrder.
 * The context and fragment are cast to those types, so they must be of them.
 */
package org.zalbevik.chihuobang.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meldavel.ui_library.slideActivity.IntentUtils;
import com.facebook.drawee.view.SimpleDraweeView;

import org.zalbevik.chihuobang.R;
import org.zalbevik.chihuobang.module_data.CHBRsp;
import org.zalbevik.chihuobang.module_data.client.DishOrder;
import org.zalbevik.chihuobang.module_data.client.OrderDetail;
import org.zalbevik.chihuobang.module_network.task.Receiver;
import org.zalbevik.chihuobang.module_network.task.TaskHandle;
import org.zalbevik.chihuobang.view.ActivityCommentEdit;
import org.zalbevik.chihuobang.view.ActivityMain;
import org.zalbevik.chihuobang.view.ActivityOrderCenter;
import org.zalbevik.chihuobang.view.ActivityOrderPay;
import org.zalbevik.chihuobang.view.FragmentOrder;

public class OrderAdapter extends ListAdapter<DishOrder> implements Receiver<CHBRsp> {

    private Context context;

    private Fragment fragment;

    private LayoutInflater inflater;

    /**
     * Holds whichever code dialog was shown last; each show builds a new one.
     */
    private DialogShowCode dialog;

    /**
     * Created on the first refund and then kept, so its radio selection carries over between
     * refunds.
     */
    private DialogCancelOrder dialog_cancel;

    /**
     * Reason code sent with the refund task. It keeps its last value, so a refund with no radio
     * button checked sends the previous reason.
     */
    private String user_refund_cause="0";

    /**
     * Number of add-to-cart tasks in the current re-buy. It is -1 until the first re-buy, so the
     * success count of 0 cannot match it before then.
     */
    private int need_add_num=-1;

    /**
     * Add-to-cart successes counted so far in the current re-buy.
     */
    private int add_ok_flag=0;

    /**
     * Intent extra key under which the pay screen receives the order id.
     */
    public static String ORDER_ID="order_id";

    public OrderAdapter(Context context, Fragment fragment,LayoutInflater inflater){
        this.context=context;
        this.fragment=fragment;
        this.inflater=inflater;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // Views are inflated and looked up only for a new row; a recycled row brings its holder in
        // its tag.
        if(convertView==null){
            convertView=inflater.inflate(R.layout.layout_listview_item_fragment_order,parent,false);
            holder=new ViewHolder();
            convertView.setTag(holder);
            holder.restaurant_name=((TextView)convertView.findViewById(R.id.txt_restaurant_name));
            holder.order_status=((TextView)convertView.findViewById(R.id.txt_order_status));
            holder.order_number=((TextView)convertView.findViewById(R.id.txt_order_number));
            holder.order_time=((TextView)convertView.findViewById(R.id.txt_order_time));
            holder.listView=((ListView)convertView.findViewById(R.id.listview_order));
            holder.total_price=((TextView)convertView.findViewById(R.id.txt_total_price_data));
            holder.layout_btn=(RelativeLayout)convertView.findViewById(R.id.layout_btn);
            holder.btn_red=(Button)convertView.findViewById(R.id.btn_red);
            holder.btn_gary=(Button)convertView.findViewById(R.id.btn_gray);
        }else{
            holder=(ViewHolder)convertView.getTag();
        }
        final DishOrder order=getItem(position);
        holder.restaurant_name.setText(order.shop_name);
        holder.order_number.setText("订单号：\t"+order.id_order);
        holder.order_time.setText(order.create_time_order);
        holder.total_price.setText("¥"+order.money);

        // Each case sets button visibility again because a recycled row may come from state 4,
        // which hides the whole bar, or state 8, which hides the gray button. States 0 to 3 and 5
        // show both buttons.
        switch (order.state_order){
            case 0:
                holder.order_status.setText("待支付");
                holder.layout_btn.setVisibility(View.VISIBLE);

                holder.btn_gary.setVisibility(View.VISIBLE);
                holder.btn_red.setVisibility(View.VISIBLE);

                holder.btn_gary.setText("取消订单");
                holder.btn_red.setText("去付款");
                break;
            case 1:
                holder.order_status.setText("已支付");
                holder.layout_btn.setVisibility(View.VISIBLE);

                holder.btn_gary.setVisibility(View.VISIBLE);
                holder.btn_red.setVisibility(View.VISIBLE);

                holder.btn_gary.setText("申请退款");
                holder.btn_red.setText("查看消费码");
                break;
            case 2:
                holder.order_status.setText("已消费，待评价");
                holder.layout_btn.setVisibility(View.VISIBLE);

                holder.btn_gary.setVisibility(View.VISIBLE);
                holder.btn_red.setVisibility(View.VISIBLE);

                holder.btn_gary.setText("查看消费码");
                holder.btn_red.setText("去评价");
                break;
            case 3:
                holder.order_status.setText("已评价");
                holder.layout_btn.setVisibility(View.VISIBLE);

                holder.btn_gary.setVisibility(View.VISIBLE);
                holder.btn_red.setVisibility(View.VISIBLE);

                holder.btn_gary.setText("查看消费码");
                holder.btn_red.setText("再次购买");
                break;
            case 4:
                holder.order_status.setText("退款中");
                holder.layout_btn.setVisibility(View.GONE);

                break;
            case 5:
                holder.order_status.setText("退款被驳回");
                holder.layout_btn.setVisibility(View.VISIBLE);

                holder.btn_gary.setVisibility(View.VISIBLE);
                holder.btn_red.setVisibility(View.VISIBLE);

                holder.btn_gary.setText("申请退款");
                holder.btn_red.setText("查看消费码");
                break;
            case 8:
                holder.order_status.setText("已取消");
                holder.layout_btn.setVisibility(View.VISIBLE);

                holder.btn_gary.setVisibility(View.GONE);
                holder.btn_red.setVisibility(View.VISIBLE);

                holder.btn_red.setText("再次购买");
                break;
        }

        // Listeners are set on every bind and capture this row's order, so a recycled row acts on
        // the order it now shows. Gray button: cancel (0), refund (1), show code (2, 3) or a
        // rejected-refund notice (5).
        holder.btn_gary.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (order.state_order){
                    case 0:
                        deleteOrder(order.id_order);
                        break;
                    case 1:
                        refundOrder(order.id_order);
                        break;
                    case 2:
                        // The code dialog opens only when the order carries a code.
                        if (order.code!=null) {
                            dialog=new DialogShowCode(context,order.code);
                            dialog.show();
                        }
                        break;
                    case 3:
                        if (order.code!=null) {
                            dialog=new DialogShowCode(context,order.code);
                            dialog.show();
                        }
                        break;
                    case 5:
                        ((ActivityOrderCenter)context).toast("您上次退款已被商家驳回！如有需要请联系吃货帮客服。");
                        break;
                }
            }
        });

        // Red button: pay (0), show code (1, 5), comment (2) or re-buy (3, 8).
        holder.btn_red.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (order.state_order){
                    case 0:
                        payByOrder(order.id_order);
                        break;
                    case 1:
                        if (order.code!=null) {
                            dialog=new DialogShowCode(context,order.code);
                            dialog.show();
                        }
                        break;
                    case 2:
                        go_comment(order.id_order);
                        break;
                    case 3:
                        re_buy(order);
                        break;
                    case 5:
                        if (order.code!=null) {
                            dialog=new DialogShowCode(context,order.code);
                            dialog.show();
                        }
                        break;
                    case 8:
                        re_buy(order);
                        break;
                }
            }
        });

        // A fresh dish adapter is built on every bind, so a recycled row never shows the previous
        // order's dishes.
        holder.orderDetailAdapter=new OrderDetailAdapter(inflater);
        holder.orderDetailAdapter.addData(order.orderDetailLists);
        holder.listView.setAdapter(holder.orderDetailAdapter);
        return convertView;
    }

    /**
     * 取消订单
     * @param order_id
     */
    private void deleteOrder(String order_id){

        TaskHandle task = ((ActivityOrderCenter) context).getNetworkModule()
                .arrangeCancleOrder("arrangeCancleOrder", order_id);
        // Task id 0 sends the server's answer to the cancel branch of onSucess.
        task.setId(0);
        task.setReceiver(this);
        task.pullTrigger();
    }

    /**
     * 付款
     * @param order_id
     */
    private void payByOrder(String order_id){
        Intent intent=new Intent(context, ActivityOrderPay.class);
        // The pay screen reads the order id under ORDER_ID.
        intent.putExtra(ORDER_ID,order_id);
        context.startActivity(intent);
        ((ActivityOrderCenter)(context)).overridePendingTransition(R.anim.push_left_in_no_alph, R.anim.push_left_out_no_alpha);
    }

    /**
     * 退款
     * @param order_id
     */
    private void refundOrder(final String order_id){

        if (dialog_cancel==null)
            dialog_cancel=new DialogCancelOrder(context);

        // The confirm listener is replaced on every call so that it captures the current order_id.
        // The checks run in order, so the last checked button wins.
        dialog_cancel.getButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(dialog_cancel.getRb_zero().isChecked()){
                    user_refund_cause="0";
                }
                if(dialog_cancel.getRb_one().isChecked()){
                    user_refund_cause="1";
                }
                if(dialog_cancel.getRb_two().isChecked()){
                    user_refund_cause="2";
                }
                if(dialog_cancel.getRb_three().isChecked()){
                    user_refund_cause="3";
                }
                if(dialog_cancel.getRb_four().isChecked()){
                    user_refund_cause="4";
                }


                // The reason dialog closes and the progress dialog opens before the task starts;
                // the refund branch of onSucess, or onError, closes it.
                dialog_cancel.dismiss();

                ((ActivityOrderCenter) context).dialogProgressShow();
                TaskHandle task = ((ActivityOrderCenter) context).getNetworkModule()
                        .arrangeRefundOrder("arrangeRefundOrder", order_id, user_refund_cause);
                // Task id 1 sends the answer to the refund branch of onSucess.
                task.setId(1);
                task.setReceiver(OrderAdapter.this);
                task.pullTrigger();
            }
        });
        dialog_cancel.show();
    }

    /**
     * 去评价
     * @param order_id
     */
    private void go_comment(String order_id){
        // The comment screen receives the order id under CommentWaitAdapter's key.
        IntentUtils.startPreviewActivity(context,new Intent(context,ActivityCommentEdit.class).putExtra(CommentWaitAdapter.ORDER_ID,order_id));
        ((Activity)context).overridePendingTransition(R.anim.push_left_in_no_alph, R.anim.push_left_out_no_alpha);
    }

    /**
     * 再次购买
     * @param order
     */
    private void re_buy(DishOrder order){
        String[] product_ids;
        int[] product_nums;

        // One add-to-cart task runs per dish line, so the line count is the number of successes to
        // wait for.
        need_add_num=order.orderDetailLists.size();
        // a re-buy whose task failed left its count behind
        add_ok_flag=0;

        product_ids=new String[need_add_num];
        product_nums=new int[need_add_num];
        ((ActivityOrderCenter) context).dialogProgressShow();
        // task ids start at 2, after the cancel (0) and refund (1) tasks
        for(int i=0;i<need_add_num;i++){
            product_ids[i]=order.orderDetailLists.get(i).product_id;
            product_nums[i]=order.orderDetailLists.get(i).num;
            // Example: an order with 3 dish lines starts tasks 2, 3 and 4, each adding that line's
            // product and quantity under a name ending in the same number.
            TaskHandle task = ((ActivityOrderCenter) context).getNetworkModule()
                    .arrangeAddCart("arrangeAddCart" + (i + 2), product_ids[i], product_nums[i], 0);
            task.setId(i+2);
            task.setReceiver(this);
            task.pullTrigger();
        }

    }

    @Override
    public void onSucess(TaskHandle handle, CHBRsp result) {
        // Counts a success only when its id falls in the current re-buy range, 2 to
        // need_add_num+1; cancel and refund ids lie below it.
        for(int i=2;i<(need_add_num+2);i++){
            if(handle.id()==i){
                add_ok_flag++;
            }
        }
        // When all add-to-cart tasks have succeeded, the counter resets and the main screen opens
        // on page 1. A failure goes to onError and is never counted, so the navigation does not
        // happen; the next re-buy counts from 0 again.
        if(add_ok_flag==need_add_num){
            add_ok_flag=0;
            ((ActivityOrderCenter) context).dialogProgressDismiss();
            context.startActivity(new Intent(context, ActivityMain.class).putExtra("selectPage", 1));
            ((ActivityOrderCenter) context).overridePendingTransition(R.anim.push_left_in_no_alph, R.anim.push_left_out_no_alpha);
            ((ActivityOrderCenter) context).finish();
        }
        // Cancel result: code 1 refreshes the order list, and the server message is shown either
        // way.
        if (handle.id() == 0) {
            if (result.code() == 1) {
                ((FragmentOrder) fragment).onRefresh();
            }
            ((ActivityOrderCenter) context).dialogProgressDismiss();
            ((ActivityOrderCenter) context).toast(result.str());
        }
        // Refund result, handled the same way as a cancel.
        if (handle.id() == 1) {
            if (result.code() == 1) {
                ((FragmentOrder) fragment).onRefresh();
            }
            ((ActivityOrderCenter) context).dialogProgressDismiss();
            ((ActivityOrderCenter) context).toast(result.str());
        }
    }

    /**
     * A failed task of any id only closes the progress dialog and shows no message.
     */
    @Override
    public void onError(TaskHandle handle, Throwable error) {
        ((ActivityOrderCenter) context).dialogProgressDismiss();
    }

    private class  ViewHolder{
        TextView restaurant_name;
        TextView order_status;
        TextView order_number;
        TextView order_time;
        ListView listView;
        TextView total_price;
        RelativeLayout layout_btn;
        Button btn_red;
        Button btn_gary;
        OrderDetailAdapter orderDetailAdapter;
    }

    /**
     * Adapter for the dishes nested inside one order row; it uses the same holder-in-tag
     * recycling.
     */
    class OrderDetailAdapter extends ListAdapter<OrderDetail>{

        private LayoutInflater inflater;

        public OrderDetailAdapter(LayoutInflater inflater){
            this.inflater=inflater;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolderItem holder;
            if(convertView==null){
                convertView=inflater.inflate(R.layout.layout_listview_item_fragment_order_listview_item,parent,false);
                holder=new ViewHolderItem();
                convertView.setTag(holder);
                holder.dish_photo=(SimpleDraweeView)convertView.findViewById(R.id.img_dish_photo);
                holder.dish_name=(TextView)convertView.findViewById(R.id.txt_dish_name);
                holder.dish_price=(TextView)convertView.findViewById(R.id.txt_dish_price);
                holder.dish_number=(TextView)convertView.findViewById(R.id.txt_dish_number);
            }else{
                holder=(ViewHolderItem)convertView.getTag();
            }
            OrderDetail dish=getItem(position);

            // The dish's image path is appended to a fixed host to form the URI the drawee loads.
            holder.dish_photo.setImageURI(Uri.parse("http://shop.example/"+dish.img_1));
            holder.dish_name.setText(dish.name);
            holder.dish_price.setText("¥"+dish.price);
            holder.dish_number.setText("x"+dish.num);

            return convertView;
        }
    }

    private class ViewHolderItem{
        SimpleDraweeView dish_photo;
        TextView dish_name;
        TextView dish_price;
        TextView dish_number;
    }
}
