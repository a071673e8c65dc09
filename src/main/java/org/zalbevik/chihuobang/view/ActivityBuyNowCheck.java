/*
 * Shows an order confirmation for buying a single dish right away and turns the user's choices
 * into the order payload for the payment screen. onCreate reads the dish and product id from the
 * intent, then initView fills the dish fields and wires up the quantity pad and the buttons. The
 * fields num, is_deliver, linkman, contact and address are written by the quantity listener and
 * the two delivery dialogs, and are read when the pay button is pressed. The delivery choice
 * dialog leads to the contact entry dialog, whose confirm button copies the typed contact data
 * into those fields.
 */
package org.zalbevik.chihuobang.view;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.math.BigDecimal;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.zalbevik.chihuobang.R;
import org.zalbevik.chihuobang.base.BaseSlidingActionBarActivity;
import org.zalbevik.chihuobang.module_data.client.DishInfo;
import org.zalbevik.chihuobang.widget.DialogEditDelivery;
import org.zalbevik.chihuobang.widget.DialogSelectTwoButton;
import org.zalbevik.chihuobang.widget.NumberPad;

public class ActivityBuyNowCheck extends BaseSlidingActionBarActivity implements View.OnClickListener {

    /**
     * Dish passed in the intent bundle under "dish"; its price, names, shop id, delivery flag and
     * remark fill the fields shown here.
     */
    private DishInfo dish;
    private String product_id;

    /**
     * 配送相关信息
     */
    private TextView txt_distribution_data;
    private RelativeLayout layout_select_distribution;
    private TextView txt_take_out_detail;
    private TextView txt_linkman;
    private TextView txt_contact;
    private TextView txt_address;

    //实际支付的总计金额
    private TextView txt_total_price;

    /**
     * Quantity to order; it starts at 1 in initView, follows the number pad, and is sent as the
     * product's num.
     */
    private int num;

    private String linkman;
    private String contact;
    private String address;

    /**
     * Delivery mode sent as is_delivery: "0" for in-store consumption, "1" for home delivery. It
     * stays null until the user picks one.
     */
    private String is_deliver;

    /**
     * Both dialogs are created on first use and then reused, so their button listeners are
     * reattached each time they are shown.
     */
    private DialogSelectTwoButton dialog;
    private DialogEditDelivery dialog_edit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dish = (DishInfo) getIntent().getBundleExtra("bundle").getSerializable("dish");
        product_id = getIntent().getStringExtra("product_id");
        // Without both the dish and the product id there is nothing to confirm, so the screen
        // closes before any layout is set.
        if (dish == null | product_id == null) {
            finish();
        } else {
            setContentView(R.layout.activity_buy_now_check);
            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getLayoutInflater().inflate(R.layout.layout_toolbar_title_and_back, toolbar);
            TextView toolbar_title = (TextView) toolbar.findViewById(R.id.toolbar_title);
            toolbar_title.setText("确认订单");
            initView();
        }

    }

    /**
     * 界面初始化
     */
    private void initView() {
        //商铺名称
        TextView txt_shop_name = (TextView) findViewById(R.id.txt_shop_name);
        txt_shop_name.setText(dish.shop_info_name);
        //菜品图片
        SimpleDraweeView img_dish_photo = (SimpleDraweeView) findViewById(R.id.img_dish_photo);
        // The dish's first image name is appended to a fixed image base path to form the URI.
        Uri uri = Uri.parse("http://images.example/" + dish.dish_img_1);
        img_dish_photo.setImageURI(uri);
        //菜品名称
        TextView txt_dish_name = (TextView) findViewById(R.id.txt_dish_name);
        txt_dish_name.setText(dish.dish_name);
        //菜品价格
        TextView txt_dish_price = (TextView) findViewById(R.id.txt_dish_price);
        txt_dish_price.setText("¥" + dish.dish_price);
        //购买数量
        num = 1;
        ((NumberPad) findViewById(R.id.pad_count)).setNumber(1);
        ((NumberPad) findViewById(R.id.pad_count)).setOnNumberChangeListener(new NumberPad.NumberChangeListener() {
            @Override
            public void onNumberChange(int number, int delta) {
                sumTotalPrice(number);
                num = number;
            }
        });

        //相关配送数据
        txt_distribution_data = (TextView) findViewById(R.id.txt_distribution_data);
        layout_select_distribution = (RelativeLayout) findViewById(R.id.layout_select_distribution);
        txt_take_out_detail = (TextView) findViewById(R.id.txt_take_out_detail);
        txt_linkman = (TextView) findViewById(R.id.txt_linkman);
        txt_contact = (TextView) findViewById(R.id.txt_contact);
        txt_address = (TextView) findViewById(R.id.txt_address);
        txt_total_price = (TextView) findViewById(R.id.txt_total_price);

        // The screen opens in in-store mode, so the delivery remark and the three contact lines
        // stay hidden until home delivery is confirmed.
        txt_distribution_data.setText("到店消费");
        txt_take_out_detail.setText(dish.remark);
        txt_take_out_detail.setVisibility(View.GONE);
        txt_linkman.setVisibility(View.GONE);
        txt_contact.setVisibility(View.GONE);
        txt_address.setVisibility(View.GONE);
        layout_select_distribution.setOnClickListener(this);

        // With the starting quantity of 1 the total equals the unit price, so no calculation is
        // needed yet.
        txt_total_price.setText("¥" + dish.dish_price);
        ((TextView) findViewById(R.id.txt_total)).setText("¥" + dish.dish_price);
        findViewById(R.id.btn_to_pay).setOnClickListener(this);
    }

    /**
     * 更改购买数量后的总价重新计算
     */
    private void sumTotalPrice(int number) {
        // A BigDecimal built from the price string keeps its exact decimal digits. For a price of
        // "12.50" and a number of 3 the product is 37.50, shown as "¥37.50".
        BigDecimal fPrice = new BigDecimal(dish.dish_price);
        fPrice = fPrice.multiply(new BigDecimal(number));
        txt_total_price.setText("¥" + fPrice);
        ((TextView) findViewById(R.id.txt_total)).setText("¥" + fPrice);
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.layout_select_distribution:
                // The choice dialog only opens when the dish's is_delivery flag is exactly "1".
                // Any other value, including null, leaves in-store consumption as the only option
                // and shows a notice instead.
                if (dish.is_delivery!=null&&dish.is_delivery.equals("1")) {
                    if (dialog == null) {
                        dialog = new DialogSelectTwoButton(ActivityBuyNowCheck.this, R.string.goto_shop, R.string.can_delivery);
                    }
                    dialog.getBtnOne().setOnClickListener(this);
                    dialog.getBtnTwo().setOnClickListener(this);

                    dialog.show();
                } else {
                    toast("您在此餐厅购买的菜品目前仅支持到店消费哦！");
                }
                break;

            case R.id.btn_to_pay:
                //支付
                JSONArray array_shop = null;
                // Builds a one-element shop array holding one product, which is passed on under
                // FragmentShoppingCart.ORDER; product_type is 0 for both the shop and the product.
                try {
                    array_shop = new JSONArray();
                    JSONObject object_shop = new JSONObject();  //商店
                    object_shop.put("shop_id", dish.shop_info_id);
                    object_shop.put("shop_name", dish.shop_info_name);
                    object_shop.put("product_type", 0);
                    // org.json removes a key whose value is null, so is_delivery is left out if
                    // the user never chose a delivery mode.
                    object_shop.put("is_delivery", is_deliver);
                    object_shop.put("remark", "无");
                    // Contact fields are added only after the delivery dialog has set them. They
                    // are not cleared when switching back to in-store, so earlier entries are
                    // still sent.
                    if (linkman != null) {
                        object_shop.put("linkmain", linkman);
                    }
                    if (contact != null) {
                        object_shop.put("contact", contact);
                    }
                    if (address != null) {
                        object_shop.put("address", address);
                    }

                    JSONArray array_products = new JSONArray();
                    JSONObject object_products = new JSONObject();
                    object_products.put("product_id", product_id);
                    object_products.put("name", dish.dish_name);
                    object_products.put("product_type", 0);
                    object_products.put("num", num);
                    array_products.put(object_products);
                    object_shop.put("products", array_products);

                    array_shop.put(object_shop);

                } catch (JSONException e) {
                    e.printStackTrace();
                }



                // The order payload travels as a JSON string extra. Finishing afterwards removes
                // this screen, so returning from payment does not land here again.
                startActivity(new Intent(ActivityBuyNowCheck.this, ActivityOrderPay.class).
                        putExtra(FragmentShoppingCart.ORDER, array_shop.toString()));
                overridePendingTransition(R.anim.push_left_in_no_alph, R.anim.push_left_out_no_alpha);
                finish();
                break;

            case R.id.btn_confirm:
                //确认按钮监听器
                is_deliver = "1";
                txt_distribution_data.setText("送货上门");
                txt_take_out_detail.setVisibility(View.VISIBLE);
                txt_linkman.setVisibility(View.VISIBLE);
                txt_contact.setVisibility(View.VISIBLE);
                txt_address.setVisibility(View.VISIBLE);
                linkman = dialog_edit.getEt_linkman().getText().toString().trim();
                contact = dialog_edit.getEt_contact().getText().toString().trim();
                address = dialog_edit.getEt_address().getText().toString().trim();

                txt_linkman.setText("联系人：\t" + linkman);
                txt_contact.setText("联系电话：\t" + contact);
                txt_address.setText("联系地址：\t" + address);

                dialog_edit.dismiss();
                break;

            case R.id.btn_dialog_one_select_img:
                //到店消费
                is_deliver = "0";
                txt_distribution_data.setText("到店消费");
                txt_take_out_detail.setVisibility(View.GONE);
                txt_linkman.setVisibility(View.GONE);
                txt_contact.setVisibility(View.GONE);
                txt_address.setVisibility(View.GONE);
                dialog.dismiss();
                break;

            case R.id.btn_dialog_two_select_img:
                //外送
                dialog.dismiss();
                if (dialog_edit == null) {
                    dialog_edit = new DialogEditDelivery(ActivityBuyNowCheck.this);
                }
                dialog_edit.getBtn_confirm().setOnClickListener(this);
                dialog_edit.show();
                break;
        }

    }
}
