/*
 * Single cart line with a product, its quantity and a private selection flag.
 */
package org.zalbevik.chihuobang.module_data.client;

public class ShopCartItemProductItem {
    public String product_id;
    public String id;
    public String img_1;
    public String sortname;
    public String name;
    public String price;
    /**
     * Int quantity, while price is kept as a string.
     */
    public int product_num;
    public String user_id;
    public String nickname;

    /**
     * Defaults to false and is read and written only through the accessors below.
     */
    private boolean ischeck;

    public String shop_id;	 //店铺ID
    public String shop_name;

    public boolean isIscheck() {
        return ischeck;
    }

    public void setIscheck(boolean ischeck) {
        this.ischeck = ischeck;
    }
}
