/*
 * Adapts one shop's cart entry for a ListView, using a header row for the shop-wide checkbox, one
 * row per product, and a footer row for delivery mode, contact details and the total price.
 * addItem stores the cart entry and copies its products into datas, and getCount and
 * getItemViewType then map positions onto these three row kinds. Row listeners change the shared
 * entry or product flags and counts, then call the host FragmentShoppingCart to recompute prices
 * and redraw through its own adapter. setIsCheckListener must be called before binding any product
 * row whose product is unchecked.
 */
package org.zalbevik.chihuobang.widget;

import android.content.Context;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

import org.zalbevik.chihuobang.R;
import org.zalbevik.chihuobang.module_data.client.ShopCartItem;
import org.zalbevik.chihuobang.module_data.client.ShopCartItemProductItem;
import org.zalbevik.chihuobang.view.FragmentShoppingCart;

/**
 * Position 0 is the header, position getCount()-1 is the footer, and positions 1 to n are the n
 * products.
 */
public class ShoppingCartAdapter extends BaseAdapter {
    /**
     * Used as the parent context for the delivery dialogs.
     */
    private Context context;
    
    /**
     * Cast to FragmentShoppingCart wherever it is used, so the host fragment must be of that type.
     */
    private Fragment fragment;
    
    /**
     * Products copied from item by addItem; loop bounds and getCount use this list, while product
     * rows read item.producetLists.
     */
    protected List<ShopCartItemProductItem> datas;
    /**
     * The one cart entry whose header, products and footer this adapter shows; listeners write
     * flags and delivery fields straight into it.
     */
    protected ShopCartItem item=new ShopCartItem();
    private  LayoutInflater inflater;
     
    /**
     * Told false while an unchecked product row is bound.
     */
    Ischeck ischeck;
    
    /**
     * Starts with no products, so until addItem is called getCount returns 2 and only the header
     * and footer rows exist.
     */
    public ShoppingCartAdapter(Context mcontext, Fragment mfragment, LayoutInflater inflater) {
        this.context=mcontext;
        this.fragment = mfragment;
        this.datas = new ArrayList<>(0);
        this.inflater = inflater;
    }

    /**
     * location is a product index counted from 0, which is its list position minus 1, not its
     * ListView position.
     */
    public ShopCartItemProductItem removeData(int location) {
        // the rows and the cart's totals read the item's products, so the product leaves those too
        this.item.producetLists.remove(location);
        return this.datas.remove(location);
    }

    public List<ShopCartItemProductItem> getData(){
        return this.datas;
    }

    /**
     * Appends rather than replaces, so calling it twice without clear leaves the first entry's
     * products in datas while item points at the second entry.
     */
    public void addItem(ShopCartItem mitem) {
        this.item=mitem;
        this.datas.addAll(item.producetLists);
    }

    /**
     * Only datas is emptied, and item with its product list stays as it was.
     */
    public void clear() {
        this.datas.clear();
    }

    @Override
    public int getCount() {
        // Two extra rows for the header and footer, so 3 products give 5 rows.
        return datas.size()+2;
    }
    @Override
    public Object getItem(int position) {
        // Header and footer both return the cart entry itself. With 3 products, position 2 returns
        // item.producetLists.get(1) and position 4 returns item.
        return position==0?item:position==getCount()-1?item:item.producetLists.get(position-1);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Three layouts, so the ListView recycles views only within a row kind and each
        // convertView's ViewHolder already has the fields for that kind.
        return 3;
    }
    @Override
    public int getItemViewType(int position) {
        // 0 is the header, 2 is the footer and 1 is a product row.
        return position==0?0:position==getCount()-1?2:1;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewholder;
        // A new view's ViewHolder gets only the views of its own layout, and the other fields stay
        // null.
        if(convertView==null){
            viewholder = new ViewHolder();
            switch (getItemViewType(position)) {
                case 0:
                    convertView=inflater.inflate(R.layout.layout_listview_item_activity_shopping_cart_top, parent, false);
                    convertView.setTag(viewholder);
                    viewholder.check_all=(CheckBox)convertView.findViewById(R.id.box_shop_name);
                    break;
                case 2:
                    convertView=inflater.inflate(R.layout.layout_listview_item_activity_shopping_cart_bottom, parent, false);
                    convertView.setTag(viewholder);
                    viewholder.layout_select_distribution =(RelativeLayout)convertView.findViewById(R.id.layout_select_distribution);
                    viewholder.txt_distribution_data=(TextView)convertView.findViewById(R.id.txt_distribution_data);
                    viewholder.txt_take_out_detail=(TextView)convertView.findViewById(R.id.txt_take_out_detail);
                    viewholder.txt_linkman=(TextView)convertView.findViewById(R.id.txt_linkman);
                    viewholder.txt_contact=(TextView)convertView.findViewById(R.id.txt_contact);
                    viewholder.txt_address=(TextView)convertView.findViewById(R.id.txt_address);
                    viewholder.txt_total_price=(TextView)convertView.findViewById(R.id.txt_total_price);
                    break;
                default:
                    convertView=inflater.inflate(R.layout.layout_listview_item_activity_shopping_cart_content_item, parent, false);
                    convertView.setTag(viewholder);
                    viewholder.check_single=(CheckBox)convertView.findViewById(R.id.checkbox_select);
                    viewholder.img_dish_photo = (SimpleDraweeView)convertView.findViewById(R.id.img_dish_photo);
                    viewholder.txt_dish_name = (TextView)convertView.findViewById(R.id.txt_dish_name);
                    viewholder.txt_dish_price = (TextView)convertView.findViewById(R.id.txt_dish_price);
                    viewholder.pad_count = (NumberPad)convertView.findViewById(R.id.pad_count);
                    break;
            }
        } else {
            viewholder = (ViewHolder) convertView.getTag();
        }
        // Binding runs on every call, for new views and recycled ones alike, so each branch resets
        // text, check state, visibility and listeners.
        switch (getItemViewType(position)) {
            case 0: {
                final ShopCartItem item=this.item;
                viewholder.check_all.setText(item.shop_name);
                // A checked shop also forces every product in datas to checked while it is bound,
                // so products follow the header after each redraw.
                if (item.isIscheck()){
                    viewholder.check_all.setChecked(true);
                    for(int i=0;i<datas.size();i++){
                        datas.get(i).setIscheck(true);
                    }
                }else{
                    viewholder.check_all.setChecked(false);
                }
                // A click copies the header's new state onto the entry and onto each product, then
                // asks the fragment to recompute both totals and redraw.
                viewholder.check_all.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(((CheckBox)v).isChecked()){
                            item.setIscheck(true);
                            for(int i=0;i<datas.size();i++){
                                ShoppingCartAdapter.this.item.producetLists.get(i).setIscheck(true);
                            }
                        }else {
                            item.setIscheck(false);
                            for(int i=0;i<datas.size();i++){
                                ShoppingCartAdapter.this.item.producetLists.get(i).setIscheck(false);
                            }
                        }
                        ((FragmentShoppingCart)fragment).sumItemTotalPrice();
                        ((FragmentShoppingCart)fragment).sumTotalPrice();
                        ((FragmentShoppingCart)fragment).adapter.notifyDataSetChanged();
                    }
                });
                break;
            }
            case 2:
                final ShopCartItem item2 = this.item;
                // delivery equal to "1" shows the remark and contact lines, and any other value,
                // null included, hides them and shows the in-store label.
                if (item2.delivery!=null && item2.delivery.equals("1")) {
                    viewholder.txt_distribution_data.setText("送货上门");
                    viewholder.txt_take_out_detail.setVisibility(View.VISIBLE);
                    viewholder.txt_take_out_detail.setText(item2.remark);
                    viewholder.txt_linkman.setVisibility(View.VISIBLE);
                    viewholder.txt_contact.setVisibility(View.VISIBLE);
                    viewholder.txt_address.setVisibility(View.VISIBLE);
                    viewholder.txt_linkman.setText("联系人：\t" + item2.linkman);
                    viewholder.txt_contact.setText("联系电话：\t" + item2.contact);
                    viewholder.txt_address.setText("联系地址：\t" + item2.address);
                } else {
                    viewholder.txt_distribution_data.setText("到店消费");
                    viewholder.txt_take_out_detail.setVisibility(View.GONE);
                    viewholder.txt_linkman.setVisibility(View.GONE);
                    viewholder.txt_contact.setVisibility(View.GONE);
                    viewholder.txt_address.setVisibility(View.GONE);
                }
                viewholder.layout_select_distribution.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The choice dialog appears only when the entry allows delivery
                        // (is_delivery equals "1"), and otherwise a toast explains that only
                        // in-store use is possible.
                        if(item2.is_delivery!=null && item2.is_delivery.equals("1")) {
                            final DialogSelectTwoButton dialog = new DialogSelectTwoButton(context, R.string.goto_shop, R.string.can_delivery);
                            dialog.getBtnOne().setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Button one switches the entry to in-store, and the redraw
                                    // hides the contact lines.
                                    ShoppingCartAdapter.this.item.delivery = "0";
                                    dialog.dismiss();
                                    ((FragmentShoppingCart) fragment).adapter.notifyDataSetChanged();
                                }
                            });
                            dialog.getBtnTwo().setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Delivery is set before the contact details are entered, so
                                    // cancelling the edit dialog leaves delivery on with the
                                    // earlier contact fields.
                                    ShoppingCartAdapter.this.item.delivery = "1";
                                    dialog.dismiss();
                                    final DialogEditDelivery dialog_edit = new DialogEditDelivery(context);
                                    dialog_edit.getBtn_confirm().setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // The fields are trimmed, and an empty field is stored
                                            // as an empty string.
                                            ShoppingCartAdapter.this.item.linkman = dialog_edit.getEt_linkman().getText().toString().trim();
                                            ShoppingCartAdapter.this.item.contact = dialog_edit.getEt_contact().getText().toString().trim();
                                            ShoppingCartAdapter.this.item.address = dialog_edit.getEt_address().getText().toString().trim();
                                            dialog_edit.dismiss();
                                            ((FragmentShoppingCart) fragment).adapter.notifyDataSetChanged();
                                        }
                                    });
                                    dialog_edit.show();
                                    ((FragmentShoppingCart) fragment).adapter.notifyDataSetChanged();
                                }
                            });
                            dialog.show();
                        }else{
                            ((FragmentShoppingCart)fragment).toast("您在此餐厅购买的菜品目前仅支持到店消费哦！");
                        }
                    }
                });
                // total_price is shown as stored, after the currency sign, and is not computed
                // here.
                viewholder.txt_total_price.setText("¥"+item2.total_price);
                break;
            default:
                // position-1 turns the ListView position into a product index, so position 1 is
                // the first product.
                final ShopCartItemProductItem dish = item.producetLists.get(position-1);
                viewholder.img_dish_photo.setImageURI(Uri.parse("http://images.example/"+dish.img_1));
                viewholder.txt_dish_name.setText(dish.name);
                viewholder.txt_dish_price.setText("¥"+dish.price);
                // The pad's listener is replaced only after this, so a recycled row's old listener
                // may still react to the new number.
                viewholder.pad_count.setNumber(dish.product_num);
                viewholder.pad_count.setOnNumberChangeListener(new NumberPad.NumberChangeListener() {
                    @Override
                    public void onNumberChange(int number, int delta) {
                        // The new count is written onto the product object, then totals are
                        // recomputed from it.
                        dish.product_num = number;
                        ((FragmentShoppingCart)fragment).sumItemTotalPrice();
                        ((FragmentShoppingCart)fragment).sumTotalPrice();
                        ((FragmentShoppingCart)fragment).adapter.notifyDataSetChanged();
                    }
                });
                // An unchecked product tells the listener that not all products are checked, and
                // this happens on every bind, not only on clicks.
                if (dish.isIscheck()) {
                viewholder.check_single.setChecked(true);
                }else {
                    viewholder.check_single.setChecked(false);
                    ischeck.isCheckALL(false);
                }
                // This listener only recomputes totals and redraws, while the flag changes happen
                // in the click listener below.
                viewholder.check_single.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        ((FragmentShoppingCart) fragment).sumItemTotalPrice();
                        ((FragmentShoppingCart) fragment).sumTotalPrice();
                        ((FragmentShoppingCart) fragment).adapter.notifyDataSetChanged();
                    }
                });

                // The click listener reads the box state after the toggle, so isChecked() is the
                // user's new choice.
                viewholder.check_single.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        if (((CheckBox)v).isChecked()){
                            dish.setIscheck(true);
                            // Each product in datas is scanned. For example, with 3 products of
                            // which 2 are already checked, checking the third leaves allChecked
                            // true and the shop header becomes checked.
                            Boolean allChecked = true;
                            for (int i=0;i<datas.size();i++){
                                if (!datas.get(i).isIscheck()){
                                    allChecked = false;
                                }
                            }
                            if (allChecked){
                                item.setIscheck(true);
                            }
                        }else{
                            // Unchecking any one product also clears the shop-wide flag, so the
                            // header shows unchecked on the next redraw.
                            dish.setIscheck(false);
                            item.setIscheck(false);
                        }
                        ((FragmentShoppingCart)fragment).sumItemTotalPrice();
                        ((FragmentShoppingCart)fragment).sumTotalPrice();
                        ((FragmentShoppingCart)fragment).adapter.notifyDataSetChanged();
                    }
                });
                break;
        }
        return convertView;
    }
    /**
     * Has to be set before a product row with an unchecked product is bound, because getView calls
     * it without a null check.
     */
    public void setIsCheckListener(Ischeck ischeck){
        this.ischeck=ischeck;
    }
    public interface Ischeck{
        void isCheckALL(boolean checked);
    }

    /**
     * One holder class serves all three row kinds, and only the fields for the inflated layout are
     * assigned.
     */
    class ViewHolder {
        CheckBox check_all;
        CheckBox check_single;
        SimpleDraweeView img_dish_photo;
        TextView txt_dish_name;
        TextView txt_dish_total_price;
        TextView txt_dish_price;
        NumberPad pad_count;
        RelativeLayout layout_select_distribution;
        TextView txt_distribution_data;
        TextView txt_take_out_detail;
        TextView txt_linkman,txt_contact,txt_address;
        TextView txt_total_price;
    }

}
