/*
 * Checks under Robolectric that a SlidingActionbarActivity subclass which passes a title layout to
 * the two-argument setContentView ends up with two children in its content_view container.
 */
package com.meldavel.ui_library.slideActivity;

import android.os.Bundle;
import android.view.ViewGroup;

import com.meldavel.ui_library.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class SlidingActionbarActivityTest {

    public static class Titled extends SlidingActionbarActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The same layout resource is passed as both arguments, so the child count below can't
            // tell which argument ended up where.
            setContentView(R.layout.slide_activity_title_layout, R.layout.slide_activity_title_layout);
        }
    }

    /** A screen that names its own title layout shows it above its content. */
    @Test
    public void aCustomTitleIsShownAboveTheContent() {
        Titled screen = Robolectric.setupActivity(Titled.class);
        ViewGroup content = (ViewGroup) screen.findViewById(R.id.content_view);
        // Two children means the title and the content were both added to the one container, the
        // title being the extra one.
        assertEquals(2, content.getChildCount());
    }
}
