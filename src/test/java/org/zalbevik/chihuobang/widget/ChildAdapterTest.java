package org.zalbevik.chihuobang.widget;

import static org.junit.Assert.assertEquals;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The dish filter's category row has null slots when there are fewer than three categories, and
 * only nulls when they failed to load; a row shows only the names, so a tap maps onto a category.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class ChildAdapterTest {

    @Test
    public void nullSlotsAreNotShown() {
        ChildAdapter adapter = new ChildAdapter(RuntimeEnvironment.getApplication());
        adapter.setChildData(new String[]{"川菜", "粤菜", null});
        assertEquals(2, adapter.getCount());
        assertEquals("粤菜", adapter.getItem(1));

        adapter.setChildData(new String[3]);
        assertEquals(0, adapter.getCount());
    }
}
