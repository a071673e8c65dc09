/*
 * Exercises CHBNetworkModule against the backend that BackendTest resets to its seed before each
 * test. Each request is built by an arrange method whose first argument is its tag, sent with call
 * or send, and its CHBRsp is checked. The tests cover registration and login, a server refusal
 * that arrives as a reply, a non-JSON reply that arrives as an error, cancelling by tag, and
 * keeping the login user across new module instances and a cache clear. They also cover profile
 * updates and paged lists.
 */
package org.zalbevik.chihuobang.module_network;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.zalbevik.chihuobang.BackendTest;
import org.zalbevik.chihuobang.base.CHBApplication;
import org.zalbevik.chihuobang.module_data.CHBRsp;
import org.zalbevik.chihuobang.module_data.IDData;
import org.zalbevik.chihuobang.module_data.client.UserInfo;
import org.zalbevik.chihuobang.module_network.task.TaskHandle;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class CHBNetworkModuleTest extends BackendTest {

    /** The README's example: register with an SMS code, log in, and the module keeps the user. */
    @Test
    public void registerThenLoginKeepsTheUser() throws Exception {
        String phone = "13512345678";
        // The reply to the code request carries the guid that register needs. The backend records
        // the SMS code it sent, and lastSmsCode reads it back.
        CHBRsp code = call(network().arrangeRegCode("arrangeRegCode", 1, phone));
        assertEquals(1, code.code());
        CHBRsp register = call(network().arrangeRegister("arrangeRegister", phone, "secret", "",
                backend.lastSmsCode(phone), code.parseGuid()));
        assertEquals(register.str(), 1, register.code());

        assertEquals(1, call(network().arrangeLogin("arrangeLogin", phone, "secret", "YOUR_APP_KEY")).code());
        UserInfo user = network().getLoginUser();
        assertEquals(phone, user.phone);
        // A new account reports certification state -1, while the seed's cook reports 1 in a later
        // test.
        assertEquals(-1, user.getCertification_state());
    }

    @Test
    public void aFailureReachesOnSucessWithTheServersMessage() {
        // A wrong password is not an error: the refusal comes through onSucess with a code other
        // than 1, so call does not throw, and no login user is kept.
        CHBRsp rsp = call(network().arrangeLogin("arrangeLogin", PHONE, "wrong", "key"));
        assertNotEquals(1, rsp.code());
        assertEquals("密码错误", rsp.str());
        assertNull(network().getLoginUser());
    }

    @Test
    public void aReplyThatIsNotJsonReachesOnError() {
        String server = System.getProperty("chihuobang.server_url");
        // The module below is built after the property changes, so its request goes to a path
        // whose reply is not JSON. finally restores the URL so that later tests reach the backend
        // again.
        System.setProperty("chihuobang.server_url", server + "nowhere/");
        try {
            Reply reply = send(new CHBNetworkModule(RuntimeEnvironment.getApplication())
                    .arrangeGetDishCategory("arrangeGetDishCategory"));
            assertNull(reply.rsp);
            assertTrue(reply.error instanceof HttpProcessException);
        } finally {
            System.setProperty("chihuobang.server_url", server);
        }
    }

    @Test
    public void aRequestCancelledByTagNeverReachesItsReceiver() {
        Reply cancelled = new Reply();
        TaskHandle handle = network().arrangeGetDishDetail("arrangeGetDishDetail", "101");
        handle.setReceiver(cancelled);
        handle.pullTrigger();
        // cancelAll matches the tag, which is the arrange method's first argument. The second
        // request uses another tag so that it is not cancelled.
        CHBApplication.getHttpQueues().cancelAll("arrangeGetDishDetail");

        assertEquals(1, call(network().arrangeGetDishDetail("other", "101")).code());
        // Once the second reply is in, the looper keeps running for another 500 ms, so a late
        // delivery to the cancelled receiver would set got.
        long end = System.currentTimeMillis() + 500;
        waitFor(() -> System.currentTimeMillis() > end);
        assertFalse(cancelled.got);
    }

    @Test
    public void theLoginIsKeptAcrossARestartUntilLogout() {
        login();
        // A module built after login has never seen this login, so its user must come from what
        // the first module stored.
        CHBNetworkModule restarted = new CHBNetworkModule(RuntimeEnvironment.getApplication());
        assertEquals("阿香", restarted.getLoginUser().getNickname());
        assertEquals(1, restarted.getLoginUser().getCertification_state());
        // The kept session still signs requests.
        assertEquals(1, call(restarted.arrangeGetCart("arrangeGetCart")).code());

        // Logout clears this instance and the stored copy, and the same cart request is then
        // refused with a code other than 1.
        restarted.logoutUser();
        assertNull(restarted.getLoginUser());
        assertNull(new CHBNetworkModule(RuntimeEnvironment.getApplication()).getLoginUser());
        assertNotEquals(1, call(restarted.arrangeGetCart("arrangeGetCart")).code());
    }

    @Test
    public void clearingTheCacheKeepsTheLogin() {
        login();
        // Wiping CHBDatabase must leave the stored login, so a new module still finds the user.
        new CHBDatabase(RuntimeEnvironment.getApplication()).clear();
        assertEquals("阿香", new CHBNetworkModule(RuntimeEnvironment.getApplication()).getLoginUser().getNickname());
    }

    @Test
    public void aProfileChangeUpdatesTheLoginUser() {
        login();
        assertEquals(1, call(network().arrangeSetNickname("arrangeSetNickname", "香香")).code());
        // Only the signature argument is given. The nulls leave the other fields as they were,
        // which the unchanged favourite food checks below.
        assertEquals(1, call(network().arrangeSetUserInfo("arrangeSetUserInfo_signature", null, null, null, null,
                null, "只做家常菜", null, null, null, null, null, null, null, null, null, null, null, null, null, null,
                null, null, null, null)).code());

        UserInfo user = network().getLoginUser();
        assertEquals("香香", user.getNickname());
        assertEquals("只做家常菜", user.getSign());
        // Food was never sent in this test, so it still holds the seed's value.
        assertEquals("松鼠桂鱼", user.getFood());
        assertEquals("只做家常菜", new CHBNetworkModule(RuntimeEnvironment.getApplication()).getLoginUser().getSign());
    }

    @Test
    public void aPageHasTheTotalRowsAndTheLastPageTheRest() throws Exception {
        // Pages start at 1 with 10 rows each. With 13 matching dishes, page 1 holds 10 rows and
        // page 2 holds 13 − 10 = 3, while code carries the total of 13 on both.
        IDData first = call(network().arrangeGetDishList("arrangeGetDishList", 1, 10, null, -1, -1, "320500")).parseDishList();
        IDData last = call(network().arrangeGetDishList("arrangeGetDishList", 2, 10, null, -1, -1, "320500")).parseDishList();
        assertEquals(13, first.code);
        assertEquals(10, first.tryToGet(List.class).size());
        assertEquals(13, last.code);
        assertEquals(3, last.tryToGet(List.class).size());
    }
}
