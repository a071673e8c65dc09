package org.zalbevik.chihuobang.view;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;
import org.zalbevik.chihuobang.BackendTest;
import org.zalbevik.chihuobang.R;
import org.zalbevik.chihuobang.widget.OrderAdapter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Paying an unpaid order through the Alipay stand-in, which answers unpaid; only a shadow here
 * answers paid. The server gets no word of a payment, so the order stays unpaid either way.
 */
public class PayTest extends BackendTest {
    /** The seed user's unpaid order: 松鼠桂鱼 x1 and 桂花糖藕 x2. */
    private static final String UNPAID = "20150610100001";

    @Before
    public void logIn() {
        login();
    }

    @Test
    public void payingEndsOnPaymentFailed() {
        Activity complete = pay(UNPAID);
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        assertEquals("支付失败了呢！", ((TextView) complete.findViewById(R.id.txt_pay_result)).getText().toString());

        complete.findViewById(R.id.btn_go_order).performClick();
        assertEquals(ActivityOrderCenter.class.getName(),
                shadowOf(complete).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    @Config(shadows = PaidPayTask.class, instrumentedPackages = "com.alipay.sdk")
    public void aPaidAnswerEndsOnTheSuccessPage() {
        Activity complete = pay(UNPAID);
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        assertEquals("恭喜您，支付成功啦！", ((TextView) complete.findViewById(R.id.txt_pay_result)).getText().toString());

        complete.findViewById(R.id.btn_go_others).performClick();
        Intent main = shadowOf(complete).getNextStartedActivity();
        assertEquals(ActivityMain.class.getName(), main.getComponent().getClassName());
        assertEquals(0, main.getIntExtra("selectPage", -1));
    }

    @Test
    public void anOrderThatIsNotUnpaidCannotBePaid() {
        Activity pay = Robolectric.buildActivity(ActivityOrderPay.class,
                new Intent().putExtra(OrderAdapter.ORDER_ID, "20150609100002")).setup().get();
        waitFor(pay::isFinishing);
        assertEquals("该订单不是待支付订单", ShadowToast.getTextOfLatestToast());
    }

    /** Opens the pay screen of the order, confirms, and opens the pay result it goes on to. */
    private static Activity pay(String orderId) {
        Activity pay = Robolectric.buildActivity(ActivityOrderPay.class,
                new Intent().putExtra(OrderAdapter.ORDER_ID, orderId)).setup().get();
        TextView total = (TextView) pay.findViewById(R.id.txt_total_price);
        waitFor(() -> "¥112.00".equals(total.getText().toString()));
        pay.findViewById(R.id.btn_confirm).performClick();
        waitFor(pay::isFinishing);
        return follow(pay, ActivityPayComplete.class);
    }

    /** Alipay answering paid, as it would for a merchant whose order info it accepts. */
    @Implements(PayTask.class)
    public static class PaidPayTask {
        @Implementation
        public String pay(String orderInfo) {
            return "resultStatus={9000};memo={};result={}";
        }
    }
}
