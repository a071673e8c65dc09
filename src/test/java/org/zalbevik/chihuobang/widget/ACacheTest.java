package org.zalbevik.chihuobang.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;


import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The lists of the discover tabs and the dish categories are read from ACache while fresh and
 * fetched again once their time is up.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class ACacheTest {

    @Test
    public void entryReadsBackUntilItsTimeIsUp() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ACache.get(context).put("dish_list", new JSONObject().put("total", 3), 1);
        ACache.get(context).put("cache_category", new JSONArray().put("川菜"), 1);

        // a new ACache finds what an earlier one wrote
        assertEquals(3, ACache.get(context).getAsJSONObject("dish_list").getInt("total"));
        assertEquals("川菜", ACache.get(context).getAsJSONArray("cache_category").getString(0));

        Thread.sleep(1100);
        assertNull(ACache.get(context).getAsJSONObject("dish_list"));
        assertNull(ACache.get(context).getAsJSONArray("cache_category"));
    }
}
