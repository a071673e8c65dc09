/*
 * Lays out one order for payment as a list: a header row with order id and shop, one row per
 * product, and a footer with contact details and the total. Every row reads the same Order, and
 * positions map to rows by arithmetic on the product count. getItemViewType gives each row kind
 * its own layout, so a recycled view always carries a holder filled for its kind. addItem swaps in
 * a new order.
 */
package org.zalbevik.chihuobang.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.zalbevik.chihuobang.R;
import org.zalbevik.chihuobang.module_data.client.Order;
import org.zalbevik.chihuobang.module_data.client.Product;

public class OrderPayAdapter extends BaseAdapter {

    /**
     * Starts as an empty Order so the adapter holds a value before addItem is called.
     */
    private Order order=new Order();

    private LayoutInflater inflater;

    public OrderPayAdapter(Context mContext, LayoutInflater mInflater) {
        inflater = mInflater;
    }

    /**
     * Replaces the whole order; no change notification is sent here.
     */
    public void addItem(Order order) {
        this.order=order;
    }

    @Override
    public int getCount() {
        // Adds two rows around the products. With 3 products the count is 5: header at 0, products
        // at 1 to 3, footer at 4.
        return order.products.size() + 2;
    }

    /**
     * Header and footer both return the whole order; a product row returns the product at position
     * minus one.
     */
    @Override
    public Object getItem(int position) {
        //注意，可以逐个返回item
        return position == 0 ? order : (position == (getCount() - 1) ? order : order.products.get(position - 1));
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {

        // Three kinds, header, product and footer, so the ListView keeps a separate recycle pool
        // for each.
        return 3;
    }

    @Override
    public int getItemViewType(int position) {

        // Position 0 is type 0, the last position is type 2, and every other position is type 1.
        return position == 0 ? 0 : (position == (getCount() - 1) ? 2 : 1);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewholder;
        // A new view gets the layout for its type, and only that type's fields are set in the
        // holder; the rest stay null.
        if (convertView == null) {
            viewholder = new ViewHolder();
            switch (getItemViewType(position)) {
                case 0:
                    convertView = inflater.inflate(R.layout.layout_listview_item_activity_order_pay_top, parent, false);

                    convertView.setTag(viewholder);

                    viewholder.txt_order_id = (TextView) convertView.findViewById(R.id.txt_order_id_data);
                    viewholder.txt_shop_name = (TextView) convertView.findViewById(R.id.txt_shop_name);
                    break;
                case 2:
                    convertView = inflater.inflate(R.layout.layout_listview_item_activity_order_pay_bottom, parent, false);

                    convertView.setTag(viewholder);
                    //底部联系方式
                    viewholder.layout_contact_information = (LinearLayout) convertView.findViewById(R.id.layout_contact_information);
                    viewholder.txt_contact_name = (TextView) convertView.findViewById(R.id.txt_contact_name);
                    viewholder.txt_contact_phone = (TextView) convertView.findViewById(R.id.txt_contact_phone);
                    viewholder.txt_contact_address = (TextView) convertView.findViewById(R.id.txt_contact_address);
                    viewholder.txt_order_money = (TextView) convertView.findViewById(R.id.txt_order_money);
                    break;
                default:
                    convertView = inflater.inflate(R.layout.layout_listview_item_activity_order_pay_content_item, parent, false);

                    convertView.setTag(viewholder);
                    viewholder.txt_product_name = (TextView) convertView.findViewById(R.id.txt_product_name);
                    viewholder.txt_num = (TextView) convertView.findViewById(R.id.txt_num);
                    break;
            }

        } else {
            viewholder = (ViewHolder) convertView.getTag();
        }

        switch (getItemViewType(position)) {
            case 0:
                // Shows id when it is set and non-empty, otherwise order_id.
                if(order.id!=null&&!order.id.equals("")){
                    viewholder.txt_order_id.setText(order.id);
                }else{
                    viewholder.txt_order_id.setText(order.order_id);
                }
                viewholder.txt_shop_name.setText(order.shop_name);
                break;
            case 2:
                // Contact details appear only when is_delivery is "1"; otherwise the block is
                // hidden, which also covers a recycled footer.
                if (order.is_delivery.equals("1")) {
                    viewholder.layout_contact_information.setVisibility(View.VISIBLE);

                    viewholder.txt_contact_name.setText(order.linkman);
                    viewholder.txt_contact_phone.setText(order.contact);
                    viewholder.txt_contact_address.setText(order.address);
                } else {
                    viewholder.layout_contact_information.setVisibility(View.GONE);
                }
                viewholder.txt_order_money.setText("¥"+order.money);
                break;
            default:
                // Product rows are offset by one to skip the header.
                Product product=this.order.products.get(position - 1);
                // Falls back to name when product_name is null or empty.
                if(product.product_name!=null&&!product.product_name.equals("")){
                    viewholder.txt_product_name.setText(product.product_name);
                }else{
                    viewholder.txt_product_name.setText(product.name);
                }
                viewholder.txt_num.setText("x" + product.num);
                break;
        }


        return convertView;
    }

    //可重用的ViewHolder类
    class ViewHolder {
        //顶部
        TextView txt_order_id;
        TextView txt_shop_name;
        //中间item
        TextView txt_product_name;
        TextView txt_num;
        //底部
        LinearLayout layout_contact_information;
        TextView txt_contact_name;
        TextView txt_contact_phone;
        TextView txt_contact_address;
        TextView txt_order_money;
    }
}
