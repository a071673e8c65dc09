/*
 * Shows one order's dishes, details and state, and offers up to two actions chosen by the order's
 * state code. startOrderDetail passes a serialized DishOrder in and onCreate reads it back.
 * initView fills the screen and labels the gray and red buttons, and onClick runs a second switch
 * over the same state codes to decide what each button does. Cancelling, refunding and re-buying
 * start network tasks that report back to onSucess or onError, which tell them apart by task id: 0
 * for cancel, 1 for refund, and 2 upward for one add-to-cart task per dish. need_add_num and
 * add_ok_flag carry re-buy progress between re_buy and those callbacks.
 */
package org.zalbevik.chihuobang.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.meldavel.ui_library.slideActivity.IntentUtils;
import com.facebook.drawee.view.SimpleDraweeView;

import org.zalbevik.chihuobang.R;
import org.zalbevik.chihuobang.base.BaseSlidingActionBarActivity;
import org.zalbevik.chihuobang.module_data.CHBRsp;
import org.zalbevik.chihuobang.module_data.client.DishOrder;
import org.zalbevik.chihuobang.module_data.client.OrderDetail;
import org.zalbevik.chihuobang.module_network.task.TaskHandle;
import org.zalbevik.chihuobang.widget.CommentWaitAdapter;
import org.zalbevik.chihuobang.widget.DialogCancelOrder;
import org.zalbevik.chihuobang.widget.DialogShowCode;
import org.zalbevik.chihuobang.widget.ListAdapter;
import org.zalbevik.chihuobang.widget.OrderAdapter;

public class ActivityOrderDetail extends BaseSlidingActionBarActivity implements View.OnClickListener {
    private DishOrder order;
    /**
     * Refund reason code sent with the refund task; refundOrder sets it from the radio buttons,
     * and it keeps its value between dialogs.
     */
    private String user_refund_cause = "0";
    /**
     * Number of add-to-cart tasks the current re-buy started. It is -1 before any re-buy, so the
     * completion check in onSucess cannot match a success count of 0.
     */
    private int    need_add_num = -1;
    /**
     * Count of add-to-cart tasks that have succeeded for the current re-buy.
     */
    private int    add_ok_flag = 0;
    /**
     * Created on first use with order.code and then reused for every "查看消费码" press.
     */
    private DialogShowCode dialog;
    private DialogCancelOrder dialog_cancel;


    /**
     * The order travels inside a nested bundle under "bundle" and then "order". onCreate reads the
     * same two keys, so both sides must change together.
     */
    public static void startOrderDetail(Context context, DishOrder order) {
        Intent intent = new Intent(context, ActivityOrderDetail.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("order", order);
        intent.putExtra("bundle", bundle);
        IntentUtils.startPreviewActivity(context, intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        order = (DishOrder) getIntent().getBundleExtra("bundle").getSerializable("order");
        // Without an order the screen closes before any layout is set, so initView never runs with
        // a null order.
        if (order == null) {
            finish();
        } else {
            setContentView(R.layout.activity_order_detail);
            //设置标题
            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getLayoutInflater().inflate(R.layout.layout_toolbar_title_and_back, toolbar);
            TextView txt_title = (TextView) toolbar.findViewById(R.id.toolbar_title);
            txt_title.setText("订单明细");
            initView();
        }
    }


    private void initView() {
        ListView listView = (ListView) findViewById(R.id.listview_order);
        OrderItemAdapter itemAdapter = new OrderItemAdapter(getLayoutInflater());
        itemAdapter.addData(order.orderDetailLists);
        listView.setAdapter(itemAdapter);

        TextView txt_restaurant_name = (TextView) findViewById(R.id.txt_restaurant_name);
        txt_restaurant_name.setText("订单编号：\t" + order.shop_name);

        TextView txt_order_code = (TextView) findViewById(R.id.txt_order_code);
        TextView txt_order_create_time = (TextView) findViewById(R.id.txt_order_create_time);
        TextView txt_order_state = (TextView) findViewById(R.id.txt_order_state);
        TextView txt_order_description = (TextView) findViewById(R.id.txt_order_description);

        txt_order_code.setText("订单编号：\t" + order.id_order);
        txt_order_create_time.setText("下单时间：\t" + order.create_time_order);
        Button btn_gray = (Button) findViewById(R.id.btn_gray);
        btn_gray.setOnClickListener(this);

        Button btn_red = (Button) findViewById(R.id.btn_red);
        btn_red.setOnClickListener(this);

        // Each state code sets the state text, a hint and the two button labels; onClick must use
        // the same codes so that each label matches its action. Codes not listed here, such as 6
        // or 7, leave the texts and buttons as the layout defines them. State 4 hides both
        // buttons, and state 8 shows only the red one.
        switch (order.state_order) {
            case 0:
                txt_order_state.setText("待支付");
                txt_order_description.setText("亲，您还没有付款哦！");
                btn_gray.setVisibility(View.VISIBLE);
                btn_red.setVisibility(View.VISIBLE);
                btn_gray.setText("取消订单");
                btn_red.setText("去付款");
                break;
            case 1:
                txt_order_state.setText("已支付");
                txt_order_description.setText("亲，您已经支付啦，去查看消费编码吧！");
                btn_gray.setVisibility(View.VISIBLE);
                btn_red.setVisibility(View.VISIBLE);
                btn_gray.setText("申请退款");
                btn_red.setText("查看消费码");
                break;
            case 2:
                txt_order_state.setText("待评价");
                txt_order_description.setText("亲，给好评哦！");
                btn_gray.setVisibility(View.VISIBLE);
                btn_red.setVisibility(View.VISIBLE);
                btn_gray.setText("查看消费码");
                btn_red.setText("去评价");
                break;
            case 3:
                txt_order_state.setText("已评价");
                txt_order_description.setText("亲，感谢您的评价！");
                btn_gray.setVisibility(View.VISIBLE);
                btn_red.setVisibility(View.VISIBLE);
                btn_gray.setText("查看消费码");
                btn_red.setText("再次下单");
                break;
            case 4:
                txt_order_state.setText("退款中");
                txt_order_description.setText("亲，消费编码失效，3-7个工作日退款到支付宝中！");
                btn_gray.setVisibility(View.GONE);
                btn_red.setVisibility(View.GONE);
                break;
            case 5:
                txt_order_state.setText("退款被驳回");
                txt_order_description.setText("亲，退款被商家驳回了哦！");
                btn_gray.setVisibility(View.VISIBLE);
                btn_red.setVisibility(View.VISIBLE);
                btn_gray.setText("申请退款");
                btn_red.setText("查看消费码");
                break;
            case 8:
                txt_order_state.setText("已经取消");
                txt_order_description.setText("亲，您的订单已经取消了！");
                btn_gray.setVisibility(View.GONE);
                btn_red.setVisibility(View.VISIBLE);
                btn_red.setText("再次下单");
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Each branch mirrors the labels set in initView; for example, in state 1 gray requests a
        // refund and red shows the consumption code.
        if (v.getId() == R.id.btn_gray) {
            switch (order.state_order) {
                case 0:
                    deleteOrder(order.id_order);
                    break;
                case 1:
                    refundOrder(order.id_order);
                    break;
                case 2:
                    // A null code shows nothing. Because the dialog is created only once, it keeps
                    // the code it was built with.
                    if(order.code != null) {
                        if (dialog == null) {
                            dialog = new DialogShowCode(this, order.code);
                        }
                        dialog.show();
                    }
                    break;
                case 3:
                    if(order.code != null){
                        if (dialog == null) {
                            dialog = new DialogShowCode(this, order.code);
                        }
                        dialog.show();
                    }
                    break;
                case 5:
                    refundOrder(order.id_order);
                    break;
                default:
                    break;
            }
        }
        else if (v.getId() == R.id.btn_red) {
            switch (order.state_order) {
                case 0:
                    payByOrder(order.id_order);
                    break;
                case 1:
                    if (order.code != null) {
                        if (dialog == null) {
                            dialog = new DialogShowCode(this, order.code);
                        }
                        dialog.show();
                    }
                    break;
                case 2:
                    go_comment();
                    break;
                case 3:
                    re_buy(order);
                    break;
                case 5:
                    if (order.code != null) {
                        if (dialog == null) {
                            dialog = new DialogShowCode(this, order.code);
                        }
                        dialog.show();
                    }
                    break;
                case 8:
                    re_buy(order);
                    break;
                default:
                    break;
            }
        }
    }

    private void deleteOrder(String order_id){
        dialogProgressShow();
        // Task id 0 marks this as the cancel request in onSucess.
        TaskHandle task = getNetworkModule().arrangeCancleOrder("arrangeCancleOrder", order_id);
        task.setId(0);
        task.setReceiver(this);
        task.pullTrigger();
    }

    private void payByOrder(String order_id) {
        Intent intent = new Intent(this, ActivityOrderPay.class);
        // Uses the key shared with OrderAdapter so the payment screen reads the id the same way.
        intent.putExtra(OrderAdapter.ORDER_ID, order_id);
        startActivity(intent);
        overridePendingTransition(R.anim.push_left_in_no_alph, R.anim.push_left_out_no_alpha);
    }

    private void refundOrder(final String order_id) {
        if(dialog_cancel == null){
            dialog_cancel = new DialogCancelOrder(this);
        }
        // The listener is set anew on every call and replaces the earlier one, so the captured
        // order_id is always the current one.
        dialog_cancel.getButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in order and the last checked button wins. If none is checked,
                // the reason keeps its previous value, which starts at "0".
                if(dialog_cancel.getRb_zero().isChecked()){
                    user_refund_cause = "0";
                }
                if(dialog_cancel.getRb_one().isChecked()){
                    user_refund_cause = "1";
                }
                if(dialog_cancel.getRb_two().isChecked()){
                    user_refund_cause = "2";
                }
                if(dialog_cancel.getRb_three().isChecked()){
                    user_refund_cause = "3";
                }
                if(dialog_cancel.getRb_four().isChecked()){
                    user_refund_cause = "4";
                }
                dialog_cancel.dismiss();
                dialogProgressShow();
                TaskHandle task = getNetworkModule().arrangeRefundOrder("arrangeRefundOrder", order_id, user_refund_cause);
                // Task id 1 marks this as the refund request in onSucess.
                task.setId(1);
                task.setReceiver(ActivityOrderDetail.this);
                task.pullTrigger();
            }
        });
        dialog_cancel.show();

    }

    private void go_comment(){
        IntentUtils.startPreviewActivity(this, new Intent(this, ActivityCommentEdit.class).putExtra(CommentWaitAdapter.ORDER_ID, order.id_order));
        overridePendingTransition(R.anim.push_left_in_no_alph, R.anim.push_left_out_no_alpha);
    }


    private void re_buy(DishOrder order){
        // The parameter shadows the field. One task is started per dish line, so three dishes
        // start tasks 2, 3 and 4.
        need_add_num                 = order.orderDetailLists.size();
        // a re-buy whose task failed left its count behind
        add_ok_flag                  = 0;
        String[] product_ids         = new String[need_add_num];
        int[]    product_nums        = new int[need_add_num];

        dialogProgressShow();
        // 加入购物车的任务 id 从 2 开始，0 和 1 留给取消与退款
        for(int i = 0; i < need_add_num; i ++){
            product_ids[i]          = order.orderDetailLists.get(i).product_id;
            product_nums[i]         = order.orderDetailLists.get(i).num;

            // Each task name carries its id so the requests differ from one another.
            TaskHandle task   = getNetworkModule().arrangeAddCart("arrangeAddCart" + (i+2), product_ids[i], product_nums[i], 0);
            task.setId(i + 2);
            task.setReceiver(ActivityOrderDetail.this);
            task.pullTrigger();
        }
    }

    @Override
    public void onSucess(TaskHandle handle, CHBRsp result) {
        super.onSucess(handle, result);
        // Only ids from 2 to need_add_num+1 count as add-to-cart replies; the cancel and refund
        // ids fall outside this range.
        for(int i = 2; i < need_add_num+2; i ++){
            if(handle.id() == i){
                add_ok_flag ++;
            }
        }
        // Once every add-to-cart task has succeeded, for example three replies for three dishes,
        // the counter is reset. The main screen then opens with page 1 selected and this screen
        // closes.
        if(add_ok_flag == need_add_num){
            add_ok_flag = 0;
            dialogProgressDismiss();
            startActivity(new Intent(ActivityOrderDetail.this, ActivityMain.class).putExtra("selectPage", 1));
            overridePendingTransition(R.anim.push_left_in_no_alph, R.anim.push_left_out_no_alpha);
            finish();
        }

        // Result code 1 means the cancel went through, so the screen closes. The message is
        // toasted whatever the code.
        if(handle.id() == 0){
            if(result.code() == 1){
                finish();
                overridePendingTransition(R.anim.push_right_in_no_alpha, R.anim.push_right_out_no_alpha);
            }
            dialogProgressDismiss();
            toast(result.str());
        }

        // Handles the refund task the same way as the cancel task.
        if(handle.id() == 1){
            if(result.code() == 1){
                finish();
                overridePendingTransition(R.anim.push_right_in_no_alpha, R.anim.push_right_out_no_alpha);
            }
            dialogProgressDismiss();
            toast(result.str());
        }
    }

    @Override
    public void onError(TaskHandle handle, Throwable error) {
        super.onError(handle, error);
        // Only hides the progress dialog; the re-buy counters are left as they are.
        dialogProgressDismiss();
    }


    /**
     * Caches a row's child views so that recycled rows skip findViewById.
     */
    private class ViewHolderItem {
        SimpleDraweeView dish_photo;
        TextView dish_name;
        TextView dish_price;
        TextView dish_number;
    }

    class OrderItemAdapter extends ListAdapter<OrderDetail> {
        private LayoutInflater inflater;

        public OrderItemAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            ViewHolderItem holder;
            if (view == null) {
                view = inflater.inflate(R.layout.layout_listview_item_fragment_order_listview_item, parent, false);
                holder = new ViewHolderItem();
                view.setTag(holder);
                holder.dish_photo = (SimpleDraweeView) view.findViewById(R.id.img_dish_photo);
                holder.dish_name = (TextView) view.findViewById(R.id.txt_dish_name);
                holder.dish_price = (TextView) view.findViewById(R.id.txt_dish_price);
                holder.dish_number = (TextView) view.findViewById(R.id.txt_dish_number);
            } else {
                holder = (ViewHolderItem) view.getTag();
            }

            OrderDetail dish = getItem(position);

            // Appends the image path to a fixed base address. The price gets a yen sign and the
            // count an "x" prefix.
            holder.dish_photo.setImageURI(Uri.parse("http://shop.example/" + dish.img_1));
            holder.dish_name.setText(dish.name);
            holder.dish_price.setText("¥" + dish.price);
            holder.dish_number.setText("x" + dish.num);
            return view;
        }
    }
}
