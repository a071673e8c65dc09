package org.zalbevik.chihuobang.module_network.task;

import org.junit.Test;
import org.zalbevik.chihuobang.BackendTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class TaskHandleTest extends BackendTest {

    /** A reply that came before any receiver was set reaches the receiver when it is set. */
    @Test
    public void aReplyThatCameFirstReachesTheReceiverSetLater() {
        TaskHandle handle = network().arrangeGetDishCategory("arrangeGetDishCategory");
        handle.pullTrigger();
        // an ended handle lets go of its processor
        waitFor(() -> handle.getProcessor() == null);

        Reply reply = new Reply();
        assertTrue(handle.setReceiver(reply));
        assertTrue(reply.got);
        assertEquals(1, reply.rsp.code());
        assertFalse(handle.cancel());
    }
}
