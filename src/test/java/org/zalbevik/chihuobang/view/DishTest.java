/*
 * Drives the app's dish screens under Robolectric against the backend that BackendTest provides.
 * Each test builds an activity, waits on conditions over its views, then taps and checks the
 * views, toasts and started intents that follow. The private helpers are shared by the tests: rows
 * turns a list's adapter items of one class into strings, and names and reviews apply it to dish
 * and review lists; filter drives the toolbar's popup; scrollToEnd fakes drags. holdRequests
 * blocks each worker of the network module's TaskCenter until its latch is counted down, so a test
 * can act while requests are held back.
 */
package org.zalbevik.chihuobang.view;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.meldavel.ui_library.expanableTextView.ExpandableTextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.zalbevik.chihuobang.BackendTest;
import org.zalbevik.chihuobang.R;
import org.zalbevik.chihuobang.module_data.client.CommentMyDish;
import org.zalbevik.chihuobang.module_data.client.DishByShop;
import org.zalbevik.chihuobang.module_data.client.DishListItem;
import org.zalbevik.chihuobang.module_network.task.TaskHandle;
import org.zalbevik.chihuobang.widget.ACache;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.function.Function;

import galvorix.magi.tasks.TaskCenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Discover's dishes: the list with its paging, category filter and price sort, a dish's detail and
 * its reviews.
 */
public class DishTest extends BackendTest {

    @Test
    public void dishListPagesFiltersByCategoryAndSortsByPrice() {
        login();
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        ListView list = (ListView) main.findViewById(R.id.autoLoadListView);
        // rows keeps only DishListItem entries, so any non-dish row in the adapter never shows
        // among the asserted ids.
        waitFor(() -> list.getAdapter().getCount() > 1);
        // the city's 13 dishes, 10 a page
        assertEquals(Arrays.asList("101", "102", "103", "104", "105", "106", "107", "108", "109", "110"),
                rows(list, DishListItem.class, dish -> dish.shop_dish_id));
        // The drag stops at the list's end, where the second page's three dishes are loaded; the
        // wait on 13 names covers that reply.
        scrollToEnd(list);
        waitFor(() -> names(list).size() == 13);

        // the filter offers the categories once they have come (and are kept in the cache)
        waitFor(() -> ACache.get(main).getAsJSONArray(FragmentDish.Cache_Category) != null);
        // Group 0 is the category; picking one replaces the list with only that category's dishes,
        // here two.
        filter(main, 0, "甜品");
        waitFor(() -> names(list).equals(Arrays.asList("桂花糖藕", "双皮奶")));
        // Group 1 is the sort; lowest price first reverses the two dessert rows, and because
        // exactly these two remain, the category pick is still applied.
        filter(main, 1, "价格最低");
        waitFor(() -> names(list).equals(Arrays.asList("双皮奶", "桂花糖藕")));
        // Highest price first gives the other order, so the two sorts are checked against each
        // other and not only against the category's default order.
        filter(main, 1, "价格最高");
        waitFor(() -> names(list).equals(Arrays.asList("桂花糖藕", "双皮奶")));
    }

    @Test
    public void dishDetailShowsTheDishItsShopAndTheShopsOtherDishes() {
        ActivityDishDetail detail = openFirstDish();
        assertEquals("松鼠桂鱼", text(detail, R.id.txt_dish_name));
        // the bar under the page (the other dishes' cells have their own prices)
        View bar = (View) detail.findViewById(R.id.btn_buy_now).getParent();
        // The price is looked up under the buy button's parent, because a plain findViewById on
        // the activity could first return a price from one of the grid's cells.
        assertEquals("68.00", ((TextView) bar.findViewById(R.id.txt_dish_price)).getText().toString());
        assertEquals("姑苏小厨", text(detail, R.id.txt_restaurant_data));
        assertEquals("地址：苏州市姑苏区观前街88号", text(detail, R.id.txt_restaurant_loaction));
        // the newest of its three reviews, and their average taste
        waitFor(() -> detail.findViewById(R.id.layout_have_comment).getVisibility() == View.VISIBLE);
        // Read only after the wait above has seen the comment block shown.
        assertEquals("3.0分", text(detail, R.id.txt_score));
        assertEquals("上菜太慢，鱼也凉了", ((ExpandableTextView) detail.findViewById(R.id.expand_text_view)).getText().toString());
        GridView others = (GridView) detail.findViewById(R.id.gridview);
        // The grid fills from its own reply, so it is waited on apart from the review block.
        waitFor(() -> others.getAdapter().getCount() == 6);
        assertEquals("响油鳝糊", ((DishByShop) others.getAdapter().getItem(0)).name);

        // its two photos, a tapped one zoomed over the screen
        ViewPager photos = detail.indicatorViewPager.getViewPager();
        assertEquals(2, photos.getAdapter().getCount());
        // A ViewPager keeps off-screen neighbours as children too; only the child whose left edge
        // equals the pager's scroll offset is the one shown, so that one is clicked and not simply
        // child 0.
        for (int i = 0; i < photos.getChildCount(); i++) {
            if (photos.getChildAt(i).getLeft() == photos.getScrollX()) {
                photos.getChildAt(i).performClick(); // the one on screen
            }
        }
        assertEquals(View.VISIBLE, detail.findViewById(R.id.show_layout).getVisibility());
        // The counter reads position over total, so 1/2 means the first of the two photos was
        // tapped.
        assertEquals("1/2", text(detail, R.id.txt_show));

        detail.findViewById(R.id.layout_call).performClick();
        // getNextStartedActivity takes each started intent off Robolectric's queue, so each click
        // below is paired with the next intent it starts.
        Intent call = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:0512-65550001", call.getDataString());
        detail.findViewById(R.id.layout_dish_intro).performClick();
        assertEquals("外婆的年夜饭压轴菜", shadowOf(detail).getNextStartedActivity().getStringExtra("dish_story"));
        detail.findViewById(R.id.layout_restaurant_environment).performClick();
        assertEquals("地道苏帮菜，老宅里的私房味道",
                shadowOf(detail).getNextStartedActivity().getStringExtra("shop_info_profile"));
        // Position 0 of the grid is the first of the shop's other dishes; its id travels under
        // SHOP_DISH_ID.
        others.performItemClick(null, 0, 0);
        assertEquals("102", shadowOf(detail).getNextStartedActivity().getStringExtra(ActivityDishDetail.SHOP_DISH_ID));
    }

    @Test
    public void reviewsFilterByGoodMediumAndBad() {
        ActivityDishDetail detail = openFirstDish();
        waitFor(() -> detail.findViewById(R.id.layout_have_comment).getVisibility() == View.VISIBLE);
        // The more-comments row starts ActivityComment, which is then built from that very intent
        // so it gets the detail screen's extras.
        detail.findViewById(R.id.layout_more_comment).performClick();
        ActivityComment comments = Robolectric.buildActivity(ActivityComment.class,
                shadowOf(detail).getNextStartedActivity()).setup().get();
        ListView list = (ListView) comments.findViewById(R.id.autoLoadListView);
        waitFor(() -> reviews(list).size() == 3);
        // The good button's label carries the count of good reviews, one of the three.
        assertEquals("好评(1)", text(comments, R.id.btn_two));
        // btn_two, btn_three and btn_four filter good, medium and bad reviews; each must leave
        // just the one matching review, which the exact equals checks.
        comments.findViewById(R.id.btn_two).performClick();
        waitFor(() -> reviews(list).equals(Arrays.asList("酸甜正好，外酥里嫩")));
        comments.findViewById(R.id.btn_three).performClick();
        waitFor(() -> reviews(list).equals(Arrays.asList("有点偏甜")));
        comments.findViewById(R.id.btn_four).performClick();
        waitFor(() -> reviews(list).equals(Arrays.asList("上菜太慢，鱼也凉了")));
    }

    @Test
    public void anUnreadableKeptListShowsTheErrorAndTheFilterKeepsItsSorts() {
        // Entries are put before ActivityMain is built, so the page finds them at start: an empty
        // object under dish_list, and a one-category array that gives the filter its categories
        // without waiting for the network.
        ACache cache = ACache.get(RuntimeEnvironment.getApplication());
        cache.put("dish_list", new JSONObject(), 3600);
        cache.put(FragmentDish.Cache_Category, new JSONArray().put("甜品"), 3600);
        login();
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        ListView list = (ListView) main.findViewById(R.id.autoLoadListView);
        // The error view is found from the list's grandparent, the page holding both the list and
        // its error view.
        assertEquals(View.VISIBLE, ((View) list.getParent().getParent()).findViewById(R.id.dialog_error).getVisibility());
        filter(main, 1, "价格最低");
        // Sorting still works after the error and loads a first page of 10.
        waitFor(() -> names(list).size() == 10);
    }

    @Test
    public void theFilterSortsBeforeTheCategoriesHaveCome() {
        login();
        // With every worker blocked, no category reply can come, so filter runs against the popup
        // as it is before any reply; filter's own asserts are the check.
        CountDownLatch held = holdRequests();
        try {
            ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
            filter(main, 1, "价格最低");
        } finally {
            // Released in finally so the blocked workers do not stay blocked after the test,
            // whether filter's asserts pass or fail.
            held.countDown();
        }
    }

    @Test
    public void anUnknownDishEndsItsSpinnerWithTheServersAnswer() {
        // Id 999 names no dish the backend has, so the detail request gets the server's error
        // answer.
        ActivityDishDetail detail = start(ActivityDishDetail.class, dish("999"));
        // field reads the private detailTask; its becoming null is taken as the request having
        // ended, after which the spinner must be gone and the toast must carry the server's
        // message.
        waitFor(() -> field(detail, "detailTask") == null);
        assertFalse(detail.dialogProgressIsShow());
        assertEquals("菜品不存在", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aDishOpenedFromAnotherLoadsThoughTheFirstStops() {
        ActivityController<ActivityDishDetail> first = Robolectric.buildActivity(ActivityDishDetail.class, dish("101")).setup();
        GridView others = (GridView) first.get().findViewById(R.id.gridview);
        waitFor(() -> others.getAdapter() != null && others.getAdapter().getCount() == 6);
        // Held only after the first screen has loaded, so it is the second screen's detail request
        // that stays pending.
        CountDownLatch held = holdRequests();
        others.performItemClick(null, 0, 0);
        // The first screen pauses, the next one starts, then the first stops, and only then are
        // requests released; the next screen must still show its dish.
        first.pause();
        ActivityDishDetail next = start(ActivityDishDetail.class, shadowOf(first.get()).getNextStartedActivity());
        first.stop();
        held.countDown();
        waitFor(() -> "响油鳝糊".equals(text(next, R.id.txt_dish_name)));
    }

    @Test
    public void aDishLeftWhileLoadingLoadsOnItsReturn() {
        // Held before the screen is built, so its detail load is still pending when it is paused
        // and stopped.
        CountDownLatch held = holdRequests();
        ActivityController<ActivityDishDetail> detail = Robolectric.buildActivity(ActivityDishDetail.class, dish("101")).setup();
        detail.pause().stop();
        held.countDown();
        // The reply was released while the screen was stopped; after restart and resume the dish's
        // name must still appear.
        detail.restart().resume();
        waitFor(() -> "松鼠桂鱼".equals(text(detail.get(), R.id.txt_dish_name)));
    }

    @Test
    public void aFilterTappedWhileAnotherLoadsShowsOnlyItsOwnReviews() throws Exception {
        // The screen is started directly with a detail parsed from a real getDishDetail call,
        // passed under DISH_DETAIL as the detail screen passes it.
        ActivityComment comments = start(ActivityComment.class, new Intent(RuntimeEnvironment.getApplication(), ActivityComment.class)
                .putExtra(ActivityDishDetail.DISH_DETAIL, call(network().arrangeGetDishDetail("t", "101")).parseDishDetail())
                .putExtra(ActivityDishDetail.SHOP_DISH_ID, "101"));
        ListView list = (ListView) comments.findViewById(R.id.autoLoadListView);
        waitFor(() -> reviews(list).size() == 3);
        comments.findViewById(R.id.btn_two).performClick();
        // field takes the pending commentTask that the good filter's tap started.
        TaskHandle good = (TaskHandle) field(comments, "commentTask");
        Reply late = new Reply();
        // setReceiver points that task's reply at late, so the test decides when it reaches the
        // screen.
        good.setReceiver(late);
        // Waits without running the looper, so the reply stays undelivered while the medium filter
        // is tapped.
        replied(good);
        comments.findViewById(R.id.btn_three).performClick();
        waitFor(() -> field(comments, "commentTask") == null);
        // the good reviews' reply, unless the tap dropped it, reaches the screen after the medium ones
        if (late.got) {
            comments.onSucess(good, late.rsp);
        }
        // Only the medium review may remain: a reply for a task that is no longer the screen's
        // current one must not change the list.
        assertEquals(Arrays.asList("有点偏甜"), reviews(list));
    }

    private static Intent dish(String id) {
        return new Intent(RuntimeEnvironment.getApplication(), ActivityDishDetail.class).putExtra(ActivityDishDetail.SHOP_DISH_ID, id);
    }

    /** Keeps the network module's workers busy, so that no request is answered until the latch is let go. */
    private static CountDownLatch holdRequests() {
        CountDownLatch held = new CountDownLatch(1);
        TaskCenter center = (TaskCenter) field(network(), "center");
        // One blocking job per engine, counted by getEngineSize, fills every worker, so later
        // requests queue behind them.
        for (int i = 0; i < center.getEngineSize(); i++) {
            center.execute(() -> {
                try {
                    held.await();
                } catch (InterruptedException e) {
                    // Interruption restores the flag and ends the job, which frees that worker
                    // early.
                    Thread.currentThread().interrupt();
                }
            });
        }
        return held;
    }

    /** Waits, without running the main looper, until the request's reply is in: the receiver gets it when the looper next runs. */
    private static void replied(TaskHandle handle) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        // Polls every 10 ms and gives up after ten seconds without an error, so a reply that never
        // comes shows up in the test's later asserts, not as a hang.
        while (handle.getResult().code != TaskHandle.Result_ComeOut && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
    }

    /** Opens the first dish of Discover's list, as a logged-in user taps it. */
    private static ActivityDishDetail openFirstDish() {
        login();
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        ListView list = (ListView) main.findViewById(R.id.autoLoadListView);
        waitFor(() -> list.getAdapter().getCount() > 1);
        list.performItemClick(list.getChildAt(0), 0, 0);
        ActivityDishDetail detail = Robolectric.buildActivity(ActivityDishDetail.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        // Returned only once the name shows, so callers find the dish's data in place.
        waitFor(() -> "松鼠桂鱼".equals(text(detail, R.id.txt_dish_name)));
        return detail;
    }

    private static List<String> reviews(ListView list) {
        return rows(list, CommentMyDish.class, review -> review.user_content);
    }

    /** Opens the toolbar's filter and picks the choice of the group (0 category, 1 sort). */
    private static void filter(ActivityMain main, int group, String choice) {
        main.findViewById(R.id.txt_filter).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ListView groups = (ListView) popup.getContentView().findViewById(R.id.listView1);
        ListView choices = (ListView) popup.getContentView().findViewById(R.id.listView2);
        // Picking the group fills listView2 with that group's choices, which are then matched by
        // their text.
        groups.performItemClick(null, group, group);
        // Each matching choice is clicked; if none matches, nothing is clicked and the assert that
        // the popup closed fails.
        for (int i = 0; i < choices.getAdapter().getCount(); i++) {
            if (choice.equals(choices.getAdapter().getItem(i))) {
                choices.performItemClick(null, i, i);
            }
        }
        assertFalse(popup.isShowing());
    }

    /** Drags the list up by its height until it shows its end; the list loads more when it stops there. */
    private static void scrollToEnd(AbsListView list) {
        // Repeats until the adapter's last position is visible; with a footer counted in getCount,
        // the footer itself must come into view.
        do {
            // Each drag runs along the middle from the bottom row up: with a 500-pixel list,
            // bottom is 499 and the ten MOVE steps, 100 ms apart, fall to 450, 400 and so on down
            // to 0, then UP at y 0 a second after the last move.
            int x = list.getWidth() / 2;
            int bottom = list.getHeight() - 1;
            long t = SystemClock.uptimeMillis();
            list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, bottom, 0));
            for (int i = 1; i <= 10; i++) {
                list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 100, MotionEvent.ACTION_MOVE, x, bottom - i * bottom / 10, 0));
            }
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, x, 0, 0));
        } while (list.getLastVisiblePosition() < list.getCount() - 1);
    }

    /** The list's rows of the class (the list's footer left out), as their field. */
    private static <T> List<String> rows(ListView list, Class<T> type, Function<T, String> field) {
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            // isInstance skips items of other classes, such as a footer, and is false for null
            // items too.
            if (type.isInstance(item)) {
                rows.add(field.apply(type.cast(item)));
            }
        }
        return rows;
    }

    private static List<String> names(ListView list) {
        return rows(list, DishListItem.class, dish -> dish.name);
    }
}
