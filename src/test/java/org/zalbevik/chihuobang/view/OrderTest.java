package org.zalbevik.chihuobang.view;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.zalbevik.chihuobang.BackendTest;
import org.zalbevik.chihuobang.R;
import org.zalbevik.chihuobang.module_data.client.DishOrder;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.zalbevik.chihuobang.view.ShoppingTest.cart;

/**
 * The order centre's tabs by state, an order's detail, and what an order's buttons do in each
 * state: cancel, refund, the consumption code and buying again.
 */
public class OrderTest extends BackendTest {
    private static final int All = 0, Unpaid = 1, Paid = 2, ToReview = 3;

    private ActivityOrderCenter centre;

    @Before
    public void openOrderCentre() {
        login();
        centre = Robolectric.buildActivity(ActivityOrderCenter.class).setup().get();
    }

    @Test
    public void theCentreListsOrdersByStateAndOpensTheirDetail() {
        // the seed user has one order in each of the states 0, 1, 2, 3, 4, 5 and 8
        assertEquals(7, count(tab(All)));
        ListView unpaid = tab(Unpaid);
        assertEquals(1, count(unpaid));
        assertEquals("待支付", ((TextView) unpaid.findViewById(R.id.txt_order_status)).getText().toString());

        Activity detail = openDetail(Unpaid, 0);
        assertEquals("订单编号：\t20150610100001", ((TextView) detail.findViewById(R.id.txt_order_code)).getText().toString());
        assertEquals("亲，您还没有付款哦！", ((TextView) detail.findViewById(R.id.txt_order_description)).getText().toString());
    }

    @Test
    public void cancellingAnUnpaidOrderTakesItOffTheUnpaidTab() {
        ListView unpaid = tab(Unpaid);
        row(unpaid, "20150610100001").findViewById(R.id.btn_gray).performClick();
        waitFor(() -> "订单已取消".equals(ShadowToast.getTextOfLatestToast()));
        waitFor(() -> count(unpaid) == 0);
        assertEquals(8, order("20150610100001", 8).state_order);
    }

    @Test
    public void aRefundIsAskedWithAReason() {
        tab(Paid);
        Activity detail = openDetail(Paid, 0);
        detail.findViewById(R.id.btn_gray).performClick();
        Dialog reasons = ShadowDialog.getLatestDialog();
        reasons.findViewById(R.id.radio_two).performClick();
        reasons.findViewById(R.id.btn_confirm).performClick();
        waitFor(detail::isFinishing);
        assertEquals("退款申请已提交，请等待商家处理", ShadowToast.getTextOfLatestToast());
        assertEquals(4, order("20150609100002", 4).state_order);

        // in the list, a refund the shop turned down sends the user to the service desk
        ListView all = tab(All);
        all.setSelection(5);
        row(all, "20150605100006").findViewById(R.id.btn_gray).performClick();
        assertEquals("您上次退款已被商家驳回！如有需要请联系吃货帮客服。", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aPaidOrderShowsItsConsumptionCode() {
        row(tab(Paid), "20150609100002").findViewById(R.id.btn_red).performClick();
        Dialog code = ShadowDialog.getLatestDialog();
        assertTrue(code.isShowing());
        assertEquals("61027345", ((TextView) code.findViewById(R.id.txt_code)).getText().toString());
    }

    @Test
    public void aConsumedOrdersDetailOpensItsReview() {
        tab(ToReview);
        Activity detail = openDetail(ToReview, 0);
        detail.findViewById(R.id.btn_red).performClick();
        ActivityCommentEdit review = follow(detail, ActivityCommentEdit.class);
        waitFor(() -> review.findViewById(R.id.txt_order_id) != null);
        assertEquals("订单编号：20150608100003", ((TextView) review.findViewById(R.id.txt_order_id)).getText().toString());
    }

    @Test
    public void buyingACancelledOrderAgainFillsTheCartAndOpensIt() {
        tab(All);
        Activity detail = openDetail(All, 6);
        assertEquals("已经取消", ((TextView) detail.findViewById(R.id.txt_order_state)).getText().toString());
        detail.findViewById(R.id.btn_red).performClick();
        waitFor(detail::isFinishing);
        List<String> cart = cart(follow(detail, ActivityMain.class));
        assertTrue(cart.toString(), cart.contains("蜜汁叉烧 x1") && cart.contains("双皮奶 x2"));
    }

    /** The list of the tab (0 all, 1 unpaid, 2 paid, 3 to review), once shown and loaded. */
    private ListView tab(int tab) {
        ((ViewGroup) ((ViewGroup) centre.findViewById(R.id.tab_indicator)).getChildAt(0)).getChildAt(tab).performClick();
        waitFor(() -> list(tab) != null && count(list(tab)) > 0 && !centre.dialogProgressIsShow());
        return list(tab);
    }

    /** The number of orders in the list, without its loading footer. */
    private static int count(ListView list) {
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
    }

    /** The order list of the tab, or null while its page has no view. */
    private ListView list(int tab) {
        int state = new int[] { -1, 0, 1, 2 }[tab];
        for (Fragment page : centre.getSupportFragmentManager().getFragments()) {
            if (page.getArguments().getInt(ActivityOrderCenter.ORDER_STATE) == state && page.getView() != null) {
                return (ListView) page.getView().findViewById(R.id.autoLoadListView);
            }
        }
        return null;
    }

    /** The shown row of the order. */
    private static View row(ListView list, String orderId) {
        waitFor(() -> text(list, "订单号：\t" + orderId) != null);
        return (View) text(list, "订单号：\t" + orderId).getParent();
    }

    /** Taps the tab's order at the position and opens the detail screen it starts. */
    private Activity openDetail(int tab, int position) {
        list(tab).performItemClick(null, position, position);
        return follow(centre, ActivityOrderDetail.class);
    }

    /** The user's order as the server lists it among the orders of the state. */
    @SuppressWarnings("unchecked")
    private static DishOrder order(String orderId, int state) {
        try {
            List<DishOrder> orders = call(network().arrangeGetOrderByUser("orders", 1, 10, state))
                    .ParseOrderByUser().tryToGet(List.class);
            for (DishOrder order : orders) {
                if (order.id_order.equals(orderId)) {
                    return order;
                }
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        throw new AssertionError("no order " + orderId + " in state " + state);
    }
}
