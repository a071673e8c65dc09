/*
 * Cart group for one shop, holding its product lines, contact text and a running total.
 */
package org.zalbevik.chihuobang.module_data.client;

import java.math.BigDecimal;
import java.util.ArrayList;

public class ShopCartItem {
    /**
     * Text defaults so unset fields show labels instead of null.
     */
    public String delivery = "0";
    public String linkman = "联系人：";
    public String contact = "联系电话：";
    public String address = "联系地址：";
    /**
     * Starts at BigDecimal.ZERO so totals can be summed without a null check.
     */
    public BigDecimal total_price = BigDecimal.ZERO;
    /**
     * Private selection flag, false by default, reached through isIscheck and setIscheck.
     */
    private boolean ischeck;
    public ArrayList<ShopCartItemProductItem> producetLists;

    public String shop_id;
    public String shop_name;
    public String is_delivery;
    public String remark; //备注

    public boolean isIscheck() {
        return ischeck;
    }

    public void setIscheck(boolean ischeck) {
        this.ischeck = ischeck;
    }
}
