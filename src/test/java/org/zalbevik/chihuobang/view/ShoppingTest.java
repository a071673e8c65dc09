/*
 * Runs the buying flows through the app's screens with Robolectric, each test starting logged in.
 * A test taps views, follows the intent a screen started to the next screen, and checks totals,
 * toasts and lists. dishDetail opens a dish by its shop_dish_id and waits for its detail. cart
 * reads the main screen's cart tab into "name xcount" strings. The totals asserted for dish 101
 * fix its price: ¥136.00 for two and ¥204.00 for three, 68 yuan each.
 */
package org.zalbevik.chihuobang.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.zalbevik.chihuobang.BackendTest;
import org.zalbevik.chihuobang.R;
import org.zalbevik.chihuobang.module_data.client.ShopCartItem;
import org.zalbevik.chihuobang.module_data.client.ShopCartItemProductItem;
import org.zalbevik.chihuobang.widget.DialogSelectTwoButton;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Adding to the cart, checking the cart out and buying one dish now, each ending on the order pay
 * screen with the order the server made.
 */
public class ShoppingTest extends BackendTest {

    @Before
    public void logIn() {
        login();
    }

    @Test
    public void addingADishShowsItInTheCartTab() {
        Activity detail = dishDetail("101");
        detail.findViewById(R.id.btn_add_shoppingcart).performClick();
        // Adding is answered asynchronously, so the test waits for the exact toast text, including
        // its trailing '!'.
        waitFor(() -> "添加购物车成功!".equals(ShadowToast.getTextOfLatestToast()));

        detail.findViewById(R.id.img_shopping_cart).performClick();
        // The cart icon on the detail screen opens the main screen, and cart waits there until its
        // cart tab is shown and loaded.
        Activity main = follow(detail, ActivityMain.class);
        assertTrue(cart(main).contains("松鼠桂鱼 x1"));
        // The toolbar title shows that the main screen opened on its cart tab.
        assertEquals("购物车", ((TextView) main.findViewById(R.id.toolbar_title)).getText().toString());
    }

    @Test
    public void checkingOutTheTickedDishesMakesTheirOrder() {
        Activity main = Robolectric.buildActivity(ActivityMain.class,
                new Intent().putExtra("selectPage", 1)).setup().get();
        // The cart list loads asynchronously; 响油鳝糊 showing means the cart is in.
        waitFor(() -> text(main.findViewById(R.id.listView), "响油鳝糊") != null);
        main.findViewById(R.id.btn_to_pay).performClick();
        // With nothing ticked, paying is refused with a toast and no screen is started.
        assertEquals("您的购物车块饿扁啦！", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());

        // the first dish of 姑苏小厨, which delivers, left at the shown choice 到店消费
        main.findViewById(R.id.checkbox_select).performClick();
        // findViewById returns the first checkbox in the view tree, so only the first dish is
        // ticked. The pay button's parent bar holds the total of the ticked dishes.
        View bar = (View) main.findViewById(R.id.btn_to_pay).getParent();
        assertEquals("¥48.00", ((TextView) bar.findViewById(R.id.txt_total_price)).getText().toString());
        main.findViewById(R.id.btn_to_pay).performClick();
        Activity pay = follow(main, ActivityOrderPay.class);
        waitFor(() -> text(pay.findViewById(R.id.listView), "响油鳝糊") != null);
        // The pay screen shows the same ¥48.00 for the order made from the ticked dish.
        assertEquals("¥48.00", ((TextView) pay.findViewById(R.id.txt_total_price)).getText().toString());
        // The order is not delivered, so the block for contact details stays hidden.
        assertEquals(View.GONE, pay.findViewById(R.id.layout_contact_information).getVisibility());
    }

    @Test
    public void buyingADishNowMakesItsOrder() {
        Activity detail = dishDetail("101");
        detail.findViewById(R.id.btn_buy_now).performClick();
        Activity check = follow(detail, ActivityBuyNowCheck.class);
        ((ViewGroup) check.findViewById(R.id.pad_count)).getChildAt(2).performClick();
        assertEquals("¥136.00", ((TextView) check.findViewById(R.id.txt_total)).getText().toString());

        check.findViewById(R.id.layout_select_distribution).performClick();
        // The delivery choice is a two-button dialog. Its image button picks delivery and opens
        // the address dialog, which then becomes the latest dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_two_select_img).performClick();
        android.app.Dialog address = ShadowDialog.getLatestDialog();
        ((TextView) address.findViewById(R.id.edit_receive_name)).setText("阿香");
        ((TextView) address.findViewById(R.id.edit_receive_phone)).setText("13800138000");
        ((TextView) address.findViewById(R.id.edit_receive_address)).setText("十全街1号");
        address.findViewById(R.id.btn_confirm).performClick();
        // Confirming the address sets the delivery text to 送货上门.
        assertEquals("送货上门", ((TextView) check.findViewById(R.id.txt_distribution_data)).getText().toString());

        check.findViewById(R.id.btn_to_pay).performClick();
        Activity pay = follow(check, ActivityOrderPay.class);
        // The pay list shows "x2", the count chosen on the check screen.
        waitFor(() -> text(pay.findViewById(R.id.listView), "x2") != null);
        assertEquals("¥136.00", ((TextView) pay.findViewById(R.id.txt_total_price)).getText().toString());
        // The address typed in the dialog reaches the order.
        assertNotNull(text(pay.findViewById(R.id.listView), "十全街1号"));
    }

    @Test
    public void holdingPlusStepsUntilItIsLetGo() {
        Activity detail = dishDetail("101");
        detail.findViewById(R.id.btn_buy_now).performClick();
        Activity check = follow(detail, ActivityBuyNowCheck.class);
        View plus = ((ViewGroup) check.findViewById(R.id.pad_count)).getChildAt(2);
        // MotionEvent.obtain takes down time, event time, action, x, y and meta state: this is a
        // press at time 0.
        plus.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // a step after one second, then one each 100 ms: 3 when let go, and letting go adds none
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1150));
        // idleFor moved the main looper's clock to 1150 ms, so the repeats due at 1000 and 1100
        // ran and the one at 1200 did not. The count is 1 + 2 = 3, and the release comes at that
        // same time.
        plus.dispatchTouchEvent(MotionEvent.obtain(0, 1150, MotionEvent.ACTION_UP, 1, 1, 0));
        // idle runs whatever the release posted, so a step added on letting go would change the
        // total.
        shadowOf(Looper.getMainLooper()).idle();
        // 3 × 68 = 204.
        assertEquals("¥204.00", ((TextView) check.findViewById(R.id.txt_total)).getText().toString());
    }

    @Test
    public void deliveryIsOfferedOnlyByShopsThatDeliver() {
        // 108 is 松鼠桂鱼 at 平江食堂, which serves in the shop only
        Activity detail = dishDetail("108");
        detail.findViewById(R.id.btn_buy_now).performClick();
        Activity check = follow(detail, ActivityBuyNowCheck.class);
        check.findViewById(R.id.layout_select_distribution).performClick();
        // For a shop that serves in the shop only, tapping the delivery row gives this toast
        // instead of the choice.
        assertEquals("您在此餐厅购买的菜品目前仅支持到店消费哦！", ShadowToast.getTextOfLatestToast());
        // getLatestDialog may return null, and instanceof is then false, so this holds whether no
        // dialog was shown or another one was.
        assertFalse(ShadowDialog.getLatestDialog() instanceof DialogSelectTwoButton);
    }

    /** The dish's detail screen once its detail arrived. */
    private static Activity dishDetail(String shopDishId) {
        Activity detail = Robolectric.buildActivity(ActivityDishDetail.class,
                new Intent().putExtra(ActivityDishDetail.SHOP_DISH_ID, shopDishId)).setup().get();
        // The buy-now button gets its listener only once the detail arrived, so its listener is
        // what the test waits on.
        waitFor(() -> detail.findViewById(R.id.btn_buy_now).hasOnClickListeners());
        return detail;
    }

    /** The dishes, "name xcount", that the main screen's cart tab shows once shown and loaded. */
    static List<String> cart(Activity main) {
        // The cart tab is the fragment tagged "1" in the main screen's manager.
        Fragment tab = ((ActivityMain) main).getSupportFragmentManager().findFragmentByTag("1");
        // The adapter is taken before the wait, so this relies on the list keeping the same
        // adapter while the cart loads.
        ListAdapter shops = ((ListView) main.findViewById(R.id.listView)).getAdapter();
        waitFor(() -> tab.isVisible() && shops.getCount() > 0);
        List<String> dishes = new ArrayList<>();
        for (int i = 0; i < shops.getCount(); i++) {
            // Each adapter item is one shop's ShopCartItem, and its producetLists holds that
            // shop's dishes. The result is one flat list across shops, in adapter order.
            for (ShopCartItemProductItem dish : ((ShopCartItem) shops.getItem(i)).producetLists) {
                dishes.add(dish.name + " x" + dish.product_num);
            }
        }
        return dishes;
    }

}
