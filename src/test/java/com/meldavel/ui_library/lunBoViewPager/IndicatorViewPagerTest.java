/*
 * Checks under Robolectric that an IndicatorViewPager built in code from only the application
 * context passes an adapter given to it through to its inner ViewPager.
 */
package com.meldavel.ui_library.lunBoViewPager;

import android.support.v4.view.PagerAdapter;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertSame;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class IndicatorViewPagerTest {

    /** Made in code from a context alone, the view has its pager and takes an adapter. */
    @Test
    public void madeInCodeItTakesAnAdapter() {
        IndicatorViewPager view = new IndicatorViewPager(RuntimeEnvironment.getApplication());
        PagerAdapter adapter = new PagerAdapter() {
            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }
        };
        // assertSame compares identity, so the test passes only if the inner pager receives this
        // same adapter object.
        view.setAdapter(adapter);
        assertSame(adapter, view.getViewPager().getAdapter());
    }
}
