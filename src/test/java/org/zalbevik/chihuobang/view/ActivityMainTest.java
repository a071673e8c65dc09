/*
 * Robolectric tests that drive the start sequence and the main screen's tabs through real activity
 * controllers. launch() builds the splash screen, idles the main looper one second at a time until
 * the splash starts another screen, and returns that intent, so the guide-or-main choice can be
 * checked on successive launches within one test. Login comes from BackendTest's login() or an
 * arranged login call. assertShows checks the checked tab button, the toolbar title and which
 * index-tagged fragment is visible, all together.
 */
package org.zalbevik.chihuobang.view;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.zalbevik.chihuobang.BackendTest;
import org.zalbevik.chihuobang.R;
import org.zalbevik.chihuobang.module_data.client.DishListItem;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start (splash, guide on the first launch, main screen or login) and the main screen's tabs.
 */
public class ActivityMainTest extends BackendTest {

    @Test
    public void firstLaunchShowsTheGuideAndLaterLaunchesGoStraightToMain() {
        // The first launch on a fresh application leads to the guide; the later launch() in this
        // same test must lead to main, so the first launch's effect has to persist between
        // launches.
        Intent next = launch();
        assertEquals(ActivityGuide.class.getName(), next.getComponent().getClassName());
        Activity guide = Robolectric.buildActivity(ActivityGuide.class, next).setup().get();
        guide.findViewById(R.id.btn_start).performClick();
        next = shadowOf(guide).getNextStartedActivity();
        assertEquals(ActivityMain.class.getName(), next.getComponent().getClassName());

        // nobody is logged in: the main screen hands over to the login screen
        Activity main = Robolectric.buildActivity(ActivityMain.class, next).setup().get();
        // With nobody logged in, main finishes itself during setup and starts the login screen
        // instead.
        assertTrue(main.isFinishing());
        assertEquals(ActivityLogin.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // Still logged out, a second launch goes to main, not to the guide: the guide is shown
        // once, and main is the one that hands over to login.
        assertEquals(ActivityMain.class.getName(), launch().getComponent().getClassName());
    }

    @Test
    public void leavingTheSplashAtOnceOpensNothingAndTheNextStartShowsTheGuide() {
        // the user leaves with back within its first second, which finishes it below Android 12 (later
        // ones keep it in the background); not made visible, as its first frames here run on its animations
        ActivityController<ActivityWelcome> welcome = Robolectric.buildActivity(ActivityWelcome.class)
                .create().start().postCreate(null).resume();
        // finish() comes before pause, stop and destroy, the order an early back press produces;
        // the idle that follows gives any start the splash had posted time to run, and none may
        // start a screen.
        welcome.get().finish();
        welcome.pause().stop().destroy();
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertNull(shadowOf(welcome.get()).getNextStartedActivity());
        // Leaving the splash early did not count as a first launch, so the next full launch still
        // picks the guide.
        assertEquals(ActivityGuide.class.getName(), launch().getComponent().getClassName());
    }

    @Test
    public void theListsShowTheCityTheStartSettlesForTheUser() {
        // a user of 上海, whose city the splash's location service settles
        assertEquals(1, call(network().arrangeLogin("arrangeLogin", "13600136000", "222222", "key")).code());
        launch();
        // launch() made the splash start the location service; building the service from that
        // intent and running one start command lets it settle the city before main loads.
        Robolectric.buildService(ServiceLocation.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService())
                .startCommand(0, 1);
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        ListView dishes = (ListView) main.findViewById(R.id.autoLoadListView);
        // Waiting for more than one item skips the moment when the adapter holds only the footer.
        waitFor(() -> dishes.getAdapter().getCount() > 1);
        // its seven dishes, then the list's footer
        assertEquals(8, dishes.getAdapter().getCount());
        assertEquals("响油鳝糊", ((DishListItem) dishes.getAdapter().getItem(0)).name);
    }

    @Test
    public void selectPageOpensItsTabAlsoWhenTheScreenIsOpen() {
        login();
        ActivityController<ActivityMain> controller = Robolectric.buildActivity(ActivityMain.class,
                new Intent().putExtra("selectPage", 1)).setup();
        ActivityMain main = controller.get();
        assertShows(main, 1, "购物车");
        // The filter action is hidden on the cart tab and visible again on Discover.
        assertEquals(android.view.View.INVISIBLE, main.getActionFilter().getVisibility());

        // newIntent hands selectPage to the activity that already exists, which must switch tabs
        // without being rebuilt.
        controller.newIntent(new Intent().putExtra("selectPage", 0));
        assertShows(main, 0, "发现");
        assertEquals(android.view.View.VISIBLE, main.getActionFilter().getVisibility());
    }

    @Test
    public void messagesTabShowsItsText() {
        login();
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        main.findViewById(R.id.tab_message).performClick();
        assertShows(main, 2, "消息");
        assertEquals("暂时还没有新消息", ((TextView) main.findViewById(R.id.txt)).getText().toString());
    }

    /** Starts the launcher screen and lets its animations run until it starts the next screen. */
    private static Intent launch() {
        Activity welcome = Robolectric.buildActivity(ActivityWelcome.class).setup().get();
        Intent next = null;
        // At most ten one-second idles; the loop stops at the first started intent, so next stays
        // null only when nothing starts within ten seconds, and the caller's getComponent then
        // fails.
        for (int s = 0; s < 10 && next == null; s++) {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            next = shadowOf(welcome).getNextStartedActivity();
        }
        // The splash must have finished itself by the time it hands over.
        assertTrue(welcome.isFinishing());
        return next;
    }

    /**
     * tabs maps a page index from 0 to 3 to its radio button, and the fragments are tagged with
     * their index as a string, so only the fragment of the given page may be visible.
     */
    private static void assertShows(ActivityMain main, int page, String title) {
        int[] tabs = { R.id.tab_discover, R.id.tab_shopping_cart, R.id.tab_message, R.id.tab_my };
        assertEquals(tabs[page], ((RadioGroup) main.findViewById(R.id.group_tab)).getCheckedRadioButtonId());
        assertEquals(title, ((TextView) main.findViewById(R.id.toolbar_title)).getText().toString());
        for (int i = 0; i < tabs.length; i++) {
            Fragment tab = main.getSupportFragmentManager().findFragmentByTag(String.valueOf(i));
            // A tab never opened has no fragment, which counts as not visible.
            assertEquals(i == page, tab != null && tab.isVisible());
        }
    }
}
