/*
 * Round-trips two client records through toString and their static restore, which parses the text
 * back. A field that was never set must come back null, and the fields written after it must keep
 * their values. The GroupListItem in module_data is a separate class with its own restore, and the
 * test checks only its owner.
 */
package org.zalbevik.chihuobang.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The records saved as JSON text read back what they saved, a field left null included.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class SavedRecordsTest {

    @Test
    public void aNullFieldReadsBackNullAndTheFieldsAfterItKeepTheirValues() {
        GroupListItem group = new GroupListItem();
        group.groupname = "苏州吃货";
        group.owner = "13800138000";
        group.create_time = "2015-06-01";
        // desc is never set, so restore has to read past a null value and still find owner and
        // create_time.
        GroupListItem g = GroupListItem.restore(group.toString());
        assertNull(g.desc);
        assertEquals("13800138000", g.owner);
        assertEquals("2015-06-01", g.create_time);

        org.zalbevik.chihuobang.module_data.client.GroupListItem item = new org.zalbevik.chihuobang.module_data.client.GroupListItem();
        item.owner = "13800138000";
        assertEquals("13800138000", org.zalbevik.chihuobang.module_data.client.GroupListItem.restore(item.toString()).owner);

        // certification_state is an int, so this also checks that a number survives the text form
        // beside null and string fields.
        ShopCertificationInfo shop = new ShopCertificationInfo();
        shop.shop_full_name = "得月楼";
        shop.certification_state = 2;
        shop.create_time = "2015-06-01";
        ShopCertificationInfo s = ShopCertificationInfo.restore(shop.toString());
        assertNull(s.license);
        assertEquals(2, s.certification_state);
        assertEquals("2015-06-01", s.create_time);
    }
}
