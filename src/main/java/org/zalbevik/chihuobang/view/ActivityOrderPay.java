/*
 * Shows the orders being paid and their total, then runs the Alipay payment for them and hands the
 * outcome to ActivityPayComplete. onCreate sends one network request, built either from the cart's
 * serialized orders or from a single order id. Its success callback parses a Payment, fills the
 * list and wires the confirm button. onClick builds and signs the Alipay order string and calls
 * the SDK on a worker thread. The raw result comes back through mHandler on the UI thread, where
 * its status becomes 0, 1 or -1 for the result screen.
 */
package org.zalbevik.chihuobang.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.zalbevik.chihuobang.R;
import org.zalbevik.chihuobang.base.BaseSlidingActionBarActivity;
import org.zalbevik.chihuobang.module_data.CHBRsp;
import org.zalbevik.chihuobang.module_data.client.Order;
import org.zalbevik.chihuobang.module_data.client.Payment;
import org.zalbevik.chihuobang.module_network.HttpProcessException;
import org.zalbevik.chihuobang.module_network.task.TaskHandle;
import org.zalbevik.chihuobang.pay.CHBPayUtil;
import org.zalbevik.chihuobang.pay.PayResult;
import org.zalbevik.chihuobang.widget.ListAdapter;
import org.zalbevik.chihuobang.widget.OrderAdapter;
import org.zalbevik.chihuobang.widget.OrderPayAdapter;

/**
 * 订单支付页面
 */
public class ActivityOrderPay extends BaseSlidingActionBarActivity implements View.OnClickListener {

    /**
     * Each list row is one Order of the parsed payment; a transparent footer view is added below
     * the rows.
     */
    private ListView listView;
    private PaymentAdapter adapter;

    /**
     * str_orders comes from the shopping cart and order_id from the order list; whichever is
     * present picks the server request.
     */
    private String str_orders, order_id;
    /**
     * Stays null until the server response is parsed, so onClick does nothing before then.
     */
    private Payment payment;

    /**
     * Intent extra key read by ActivityPayComplete: 0 for success, 1 for result pending
     * confirmation, -1 for failure.
     */
    public static String PAYRESULT = "pay_result";

    @Override @SuppressLint("InflateParams")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        str_orders = getIntent().getStringExtra(FragmentShoppingCart.ORDER);
        order_id = getIntent().getStringExtra(OrderAdapter.ORDER_ID);

        // With neither extra there is nothing to pay, so the screen closes before any layout or
        // request is set up.
        if (str_orders == null && order_id == null){
            finish();
        }else {
            setContentView(R.layout.activity_order_pay);

            //初始化toolbar和标题栏
            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getLayoutInflater().inflate(R.layout.layout_toolbar_title_and_back, toolbar);
            ((TextView)toolbar.findViewById(R.id.toolbar_title)).setText("订单支付");

            listView = (ListView) findViewById(R.id.listView);
            adapter = new PaymentAdapter(this, LayoutInflater.from(this));
            listView.setAdapter(adapter);

            View footer = LayoutInflater.from(this).inflate(
                    R.layout.layout_transparent_divide_48, null);
            listView.addFooterView(footer);
            // The progress dialog is dismissed once the payment parses, or in onError.
            dialogProgressShow();
            // If both extras are present, the cart orders take precedence over the single order
            // id.
            if (str_orders != null) {
                payTask = getNetworkModule().arrangeSetPay("arrangeSetPay", str_orders);
                payTask.setReceiver(this);
                payTask.pullTrigger();
            }else if (order_id != null){
                payTask = getNetworkModule().arrangePayByOrder("arrangePayByOrder", order_id);
                payTask.setReceiver(this);
                payTask.pullTrigger();
            }
        }
    }

    /**
     * Runs only after payment is parsed, so the confirm button gets its listener only once there
     * is something to pay.
     */
    private void initContent() {
        findViewById(R.id.btn_confirm).setOnClickListener(this);
        ((TextView)findViewById(R.id.txt_total_price)).setText("¥" + payment.money);
    }

    @Override public void onClick(View v) {
        if (payment != null) {
            // The order string takes its trade number, amount and creation time from the server's
            // Payment, so it matches that server record.
            final String orderInfo = CHBPayUtil.getOrderInfo("吃货帮商品订单", "商品详情"+payment.create_time, payment.out_trade_no, payment.money);

            // 对订单做签名
            String sign = CHBPayUtil.sign(orderInfo);
            try {
                // 仅需对sign 做URL编码
                sign = URLEncoder.encode(sign, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                // If encoding fails, the raw signature is used in payInfo; UTF-8 is a charset
                // every Java runtime must support.
                e.printStackTrace();
            }

            // 完整的符合支付宝参数规范的订单信息
            final String payInfo = orderInfo + "&sign=\"" + sign + "\"&" + CHBPayUtil.getSignType();

            // PayTask.pay blocks until the user finishes in the payment UI, so it runs off the
            // main thread and posts its result string back through mHandler.
            Runnable payRunnable = new Runnable() {

                @Override public void run() {
                    // 构造PayTask 对象
                    PayTask alipay = new PayTask(ActivityOrderPay.this);
                    // 调用支付接口，获取支付结果
                    String result = alipay.pay(payInfo);

                    Message msg = new Message();
                    msg.what = SDK_PAY_FLAG;
                    msg.obj = result;
                    mHandler.sendMessage(msg);
                }
            };

            // 必须异步调用
            Thread payThread = new Thread(payRunnable);
            payThread.start();
        }
    }

    private static final int SDK_PAY_FLAG = 1;
    private static final int SDK_CHECK_FLAG = 2;

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    // PayResult parses the raw SDK string; only its status code decides the branch
                    // below.
                    PayResult payResult = new PayResult((String) msg.obj);
                    payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                        toast("支付成功");

                        startActivity(new Intent(ActivityOrderPay.this, ActivityPayComplete.class)
                                .putExtra(PAYRESULT, 0));
                        overridePendingTransition(
                                R.anim.push_left_in_no_alph, R.anim.push_left_out_no_alpha);
                        finish();
                    } else if (TextUtils.equals(resultStatus, "8000")) {
                        // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                        toast("支付结果确认中");

                        // Status 8000 shows the "result being confirmed" toast and sends 1, so the
                        // result screen asks the user to wait.
                        startActivity(new Intent(ActivityOrderPay.this, ActivityPayComplete.class)
                                .putExtra(PAYRESULT, 1));
                        overridePendingTransition(
                                R.anim.push_left_in_no_alph, R.anim.push_left_out_no_alpha);
                        finish();
                    } else {
                        // 该笔订单支付失败。
                        toast("支付失败");

                        // Any other status, including a missing one, counts as failure and sends
                        // -1.
                        startActivity(new Intent(ActivityOrderPay.this, ActivityPayComplete.class)
                                .putExtra(PAYRESULT, -1));
                        overridePendingTransition(
                                R.anim.push_left_in_no_alph, R.anim.push_left_out_no_alpha);
                        finish();
                    }
                    break;
                }
                // Shows whatever object the message carries after the prefix text.
                case SDK_CHECK_FLAG: {
                    toast("检查结果为：" + msg.obj);
                    break;
                }
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels a request still in flight so its callback does not reach a destroyed activity.
        if (payTask != null) {
            payTask.cancel();
        }
    }

    /**********************************网络访问*********************************/
    private TaskHandle payTask;

    @Override
    public void onSucess(TaskHandle handle, CHBRsp result) {
        super.onSucess(handle, result);
        // Cleared first so onDestroy does not cancel a request that has already finished.
        payTask = null;
        // Code 1 is the server's success code; any other code shows the server's message and
        // closes the screen.
        if (result.code() == 1) {
            dialogProgressDismiss();
            try {
                payment = result.ParsePayment();
            } catch (HttpProcessException e) {
                e.printStackTrace();
                // Ends as a failed request does: the screen closes.
                onError(handle, e);
                return;
            }
            // Clearing first means a repeated response replaces the rows instead of adding to
            // them.
            adapter.clear();
            adapter.addData(payment.orders);
            adapter.notifyDataSetChanged();
            initContent();
        } else {
            toast(result.str());
            finish();
            overridePendingTransition(R.anim.push_right_in_no_alpha, R.anim.push_right_out_no_alpha);
        }
    }

    @Override
    public void onError(TaskHandle handle, Throwable error) {
        super.onError(handle, error);
        dialogProgressDismiss();
        finish();
        overridePendingTransition(R.anim.push_right_in_no_alpha, R.anim.push_right_out_no_alpha);
    }

    /***************************适配器************************************/
    public class PaymentAdapter extends ListAdapter<Order> {

        private LayoutInflater inflater;
        private Context context;

        public PaymentAdapter(Context context, LayoutInflater inflater) {
            this.inflater = inflater;
            this.context = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.layout_listview_item_activity_order_pay_content, parent, false);
                holder = new ViewHolder();
                convertView.setTag(holder);
                holder.listview = (ListView) convertView.findViewById(R.id.listview_static);
            } else {
                holder = (ViewHolder)convertView.getTag();
            }

            Order item = getItem(position);
            holder.adapter = new OrderPayAdapter(context, inflater);
            holder.adapter.addItem(item);
            holder.listview.setAdapter(holder.adapter);
            return convertView;
        }
    }

    /**
     * Cached in the row view's tag so recycled rows skip findViewById.
     */
    private class ViewHolder{
        OrderPayAdapter adapter;
        ListView listview;
    }
}
