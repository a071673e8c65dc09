/*
 * Shows the cart as one row per shop, each row holding a nested list of that shop's products, and
 * sends the checked products to payment. onRefresh fetches the cart when the fragment is resumed
 * while visible or becomes visible. onSucess replaces the adapter contents, and onError shows the
 * error overlay. Check flags live on the ShopCartItem objects and their product entries, so the
 * select-all box, the price sums and the pay button all read and write the same state.
 * sumItemTotalPrice must run before sumTotalPrice, which only adds up the per-shop totals that
 * sumItemTotalPrice stores.
 */
package org.zalbevik.chihuobang.view;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.meldavel.ui_library.customPullToRefresh.PullRefreshLayout;

import java.math.BigDecimal;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.zalbevik.chihuobang.R;
import org.zalbevik.chihuobang.base.BaseFragment;
import org.zalbevik.chihuobang.module_data.CHBRsp;
import org.zalbevik.chihuobang.module_data.client.ShopCartItem;
import org.zalbevik.chihuobang.module_network.CHBNetworkModule;
import org.zalbevik.chihuobang.module_network.HttpProcessException;
import org.zalbevik.chihuobang.module_network.task.TaskHandle;
import org.zalbevik.chihuobang.widget.ListAdapter;
import org.zalbevik.chihuobang.widget.ShoppingCartAdapter;

public class FragmentShoppingCart extends BaseFragment implements PullRefreshLayout.OnRefreshListener, View.OnClickListener {
    private CHBNetworkModule networkModule;
    private PullRefreshLayout refreshLayout;
    private ListView listView;
    /**
     * Holds the shop items whose check flags the price sums and the pay button read.
     */
    public ShopCartAdapter adapter;
    private CheckBox box_selectAll;
    private View layout_shopping_cart_null;
    private TextView txt_total_price;
    private View layout_dialog, layout_error;
    private TaskHandle shoppingTask;
    /**
     * Intent extra key under which the pay button passes the checked shops and products as a JSON
     * array string.
     */
    public static String ORDER = "order";


    @Override
    protected void onCreateView(Bundle savedInstanceState) {
        super.onCreateView(savedInstanceState);
        networkModule = ((ActivityMain) getActivity()).getNetworkModule();
        setContentView(R.layout.fragment_shopping_cart);
        initView();

    }

    @SuppressLint("InflateParams")
    private void initView() {
        refreshLayout = (PullRefreshLayout) findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(this);

        listView = (ListView) findViewById(R.id.listView);
        // The fragment is passed on so each nested product adapter can be built with it.
        adapter = new ShopCartAdapter(this, getActivity().getLayoutInflater());
        listView.setAdapter(adapter);

        box_selectAll = (CheckBox) findViewById(R.id.box_select_all);
        box_selectAll.setOnClickListener(this);
        txt_total_price = (TextView) findViewById(R.id.txt_total_price);
        findViewById(R.id.btn_to_pay).setOnClickListener(this);

        layout_dialog = findViewById(R.id.dialog_show);
        layout_error = findViewById(R.id.dialog_error);
        layout_shopping_cart_null = findViewById(R.id.dialog_shopping_cart_null);


    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on resume only while this fragment is the visible one; setUserVisibleHint covers
        // it becoming visible later.
        if (getUserVisibleHint()) {
            onRefresh();

        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Each switch to this fragment reloads the cart; onRefresh writes to views from initView,
        // so they must already exist.
        if (isVisibleToUser) {
            onRefresh();

        }

    }

    @Override
    public void onRefresh() {
        // The selection and total are reset before the request, so stale values are not shown
        // beside the fresh list.
        box_selectAll.setChecked(false);
        txt_total_price.setText("¥" + 0);
        shoppingTask = networkModule.arrangeGetCart("arrangeGetCart");
        shoppingTask.setReceiver(this);
        shoppingTask.pullTrigger();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_to_pay:
                // Builds one JSON object per shop that has at least one checked product, each with
                // a products array holding only its checked products.
                JSONArray array_shop = null;
                try {
                    array_shop = new JSONArray();
                    for (int i = 0; i < adapter.getCount(); i++) {
                        // anyChecked becomes true if any product of this shop is checked.
                        Boolean anyChecked = false;
                        for (int k = 0; k < adapter.getItem(i).producetLists.size(); k++) {
                            if (adapter.getItem(i).producetLists.get(k).isIscheck()) {
                                anyChecked = true;
                            }
                        }
                        // Shops with no checked product add nothing, so an empty array means
                        // nothing was selected.
                        if (anyChecked) {
                            JSONObject object_shop = new JSONObject();
                            object_shop.put("shop_id", adapter.getItem(i).shop_id);
                            object_shop.put("shop_name", adapter.getItem(i).shop_name);
                            // product_type is sent as 0 for the shop and for each product.
                            object_shop.put("product_type", 0);
                            object_shop.put("is_delivery", adapter.getItem(i).delivery);
                            object_shop.put("remark", "无");
                            object_shop.put("linkmain", adapter.getItem(i).linkman);
                            object_shop.put("contact", adapter.getItem(i).contact);
                            object_shop.put("address", adapter.getItem(i).address);

                            // Example: shop A has p1 checked with product_num 2 and p2 unchecked,
                            // and shop B has nothing checked; the result is one object for A whose
                            // products array holds only p1 with num 2, and B is left out.
                            JSONArray array_products = new JSONArray();
                            for (int j = 0; j < adapter.getItem(i).producetLists.size(); j++) {
                                if (adapter.getItem(i).producetLists.get(j).isIscheck()) {
                                    JSONObject object_products = new JSONObject();
                                    object_products.put("product_id", adapter.getItem(i).producetLists.get(j).product_id);
                                    object_products.put("name", adapter.getItem(i).producetLists.get(j).name);
                                    object_products.put("product_type", 0);
                                    object_products.put("num", adapter.getItem(i).producetLists.get(j).product_num);
                                    array_products.put(object_products);
                                }
                            }
                            object_shop.put("products", array_products);
                            array_shop.put(object_shop);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // With nothing checked, a toast is shown and the cart stays open; otherwise the
                // array is passed to ActivityOrderPay as a string under ORDER.
                if (array_shop.length() == 0) {
                    toast("您的购物车块饿扁啦！");

                } else {
                    startActivity(new Intent(getActivity(), ActivityOrderPay.class)
                            .putExtra(ORDER, array_shop.toString()));
                    getActivity().overridePendingTransition(R.anim.push_left_in_no_alph, R.anim.push_left_out_no_alpha);
                }
                break;
            case R.id.box_select_all:
                // The box has already toggled when the click arrives, so isChecked is its new
                // state, and that state is applied to every shop and every product.
                if (((CheckBox) v).isChecked()) {
                    for (int i = 0; i < adapter.getCount(); i++) {
                        adapter.getItem(i).setIscheck(true);
                        for (int j = 0; j < adapter.getItem(i).producetLists.size(); j++) {
                            adapter.getItem(i).producetLists.get(j).setIscheck(true);
                        }
                    }
                } else {
                    for (int i = 0; i < adapter.getCount(); i++) {
                        adapter.getItem(i).setIscheck(false);
                        for (int j = 0; j < adapter.getItem(i).producetLists.size(); j++) {
                            adapter.getItem(i).producetLists.get(j).setIscheck(false);
                        }
                    }
                }
                // The totals are recomputed from the new flags in this order, because
                // sumTotalPrice reads the total_price values that sumItemTotalPrice writes.
                sumItemTotalPrice();
                sumTotalPrice();
                // The redraw rebuilds each row's nested adapter from the updated flags.
                adapter.notifyDataSetChanged();
                break;
        }
    }

    /**
     * Called by ViewHolder.isCheckALL to drop the select-all tick.
     */
    private void notSelcetAll() {
        box_selectAll.setChecked(false);
    }

    /**
     * For each shop, adds price times product_num for each checked product into total_price, using
     * exact BigDecimal arithmetic. Example: a checked product at 3.5 with product_num 2 adds 7.0,
     * an unchecked one adds nothing, and a shop with nothing checked gets zero.
     */
    public void sumItemTotalPrice() {
        //刷新后，单个店铺的total_price
        for (int i = 0; i < adapter.getCount(); i++) {
            BigDecimal fPrice = BigDecimal.ZERO;
            for (int j = 0; j < adapter.getItem(i).producetLists.size(); j++) {
                if (adapter.getItem(i).producetLists.get(j).isIscheck()) {
                    BigDecimal perPrice = new BigDecimal(adapter.getItem(i).producetLists.get(j).price).multiply(new BigDecimal(adapter.getItem(i).producetLists.get(j).product_num));
                    fPrice = fPrice.add(perPrice);
                }
            }
            adapter.getItem(i).total_price = fPrice;
        }

    }

    /**
     * Adds the per-shop total_price values and keeps the BigDecimal scale in the text, so a total
     * of 7.0 shows as ¥7.0.
     */
    public void sumTotalPrice() {
        BigDecimal fPrice = BigDecimal.ZERO;
        for (int i = 0; i < adapter.getCount(); i++) {
            fPrice = fPrice.add(adapter.getItem(i).total_price);
        }
        txt_total_price.setText("¥" + fPrice);
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // The callbacks write to views released here, so any pending request is cancelled.
        if (shoppingTask != null)
            shoppingTask.cancel();
    }

    @Override
    public void onSucess(TaskHandle handle, CHBRsp result) {
        super.onSucess(handle, result);
        shoppingTask = null;
        // The cart comes in a single unpaged request, so every answer ends the spinner.
        refreshLayout.setRefreshing(false);
        if (result.code() == 1) {
            List<ShopCartItem> list = null;
            try {
                list = result.ParseShopCart();
            } catch (HttpProcessException e) {
                e.printStackTrace();
                // Ends as a failed request does.
                onError(handle, e);
                return;
            }

            // The list is replaced, not appended; a null or empty parse leaves it empty with all
            // three overlays hidden.
            adapter.clear();
            if (list != null && list.size() > 0) {
                adapter.addData(list);
            }
            adapter.notifyDataSetChanged();

            layout_dialog.setVisibility(View.GONE);
            layout_error.setVisibility(View.GONE);
            layout_shopping_cart_null.setVisibility(View.GONE);
        } else {
            adapter.clear();
            adapter.notifyDataSetChanged();
            layout_dialog.setVisibility(View.GONE);
            layout_shopping_cart_null.setVisibility(View.VISIBLE);
            layout_error.setVisibility(View.GONE);
        }
    }

    @Override
    public void onError(TaskHandle handle, Throwable error) {
        super.onError(handle, error);
        refreshLayout.setRefreshing(false);
        layout_dialog.setVisibility(View.GONE);
        layout_shopping_cart_null.setVisibility(View.GONE);
        layout_error.setVisibility(View.VISIBLE);
    }


    /**
     * Inner class, so each row's nested adapter can use the fragment's activity and its holders
     * can reach notSelcetAll.
     */
    public class ShopCartAdapter extends ListAdapter<ShopCartItem> {
        private LayoutInflater inflater;
        private Fragment fragment;

        public ShopCartAdapter(Fragment fragment, LayoutInflater inflater) {
            this.inflater = inflater;
            this.fragment = fragment;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.layout_listview_item_activity_shopping_cart_content, parent, false);

                holder = new ViewHolder();
                convertView.setTag(holder);
                holder.listview = (ListView) convertView.findViewById(R.id.listview_static);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            ShopCartItem item = getItem(position);
            // A new nested adapter holding only this row's shop is made on every bind, so a
            // recycled row shows only its current shop.
            holder.adapter = new ShoppingCartAdapter(FragmentShoppingCart.this.getActivity(), fragment, inflater);
            holder.adapter.addItem(item);
            // The holder listens to its nested adapter, so a check change reported there clears
            // the select-all box.
            holder.adapter.setIsCheckListener(holder);
            holder.listview.setAdapter(holder.adapter);
            return convertView;
        }
    }

    /**
     * Kept in the tag of each row view; it is also the Ischeck listener for that row's nested
     * adapter.
     */
    private class ViewHolder implements ShoppingCartAdapter.Ischeck {
        ShoppingCartAdapter adapter;
        ListView listview;

        /**
         * Whatever the flag, clears the select-all box.
         */
        @Override
        public void isCheckALL(boolean ischeck) {
            notSelcetAll();
        }
    }

}
