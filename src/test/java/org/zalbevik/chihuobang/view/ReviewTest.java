/*
 * Drives the review screens through Robolectric. Each test logs in and opens a screen from the
 * intent the previous screen started. It then fills that screen's views and checks toasts and the
 * lists after they reload. openMyReviews goes through the main screen's My tab and returns only
 * once both pages of My reviews list their orders. page finds a page's view by its fragment class,
 * and row scrolls a ListView until a position is laid out. Answers from the server arrive
 * asynchronously, so every step that needs one waits on a condition instead of asserting at once.
 */
package org.zalbevik.chihuobang.view;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RatingBar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.zalbevik.chihuobang.BackendTest;
import org.zalbevik.chihuobang.R;
import org.zalbevik.chihuobang.module_data.client.CommentMy;
import org.zalbevik.chihuobang.module_data.client.CommentMyDish;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Reviews through their screens against the server stand-in: the seeded user reviews a consumed
 * order from "My reviews" and changes a review already made.
 */
public class ReviewTest extends BackendTest {
    /** The seeded user's consumed order waiting for a review, and its reviewed one. */
    private static final String CONSUMED = "20150608100003", REVIEWED = "20150607100004";

    /**
     * The fixed 360 by 640 dp screen decides how many rows of a list are laid out at a time, and
     * so when row has to scroll.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void reviewingAConsumedOrderMovesItFromWaitingToDone() {
        login();
        ActivityController<ActivityMyComment> controller = openMyReviews();
        ActivityMyComment reviews = controller.get();
        // Robolectric only records the started intent, so the review screen is built from it by
        // hand; its order_id must be the consumed order.
        reviews.findViewById(R.id.btn_to_comment).performClick();
        Intent next = shadowOf(reviews).getNextStartedActivity();
        assertEquals(CONSUMED, next.getStringExtra("order_id"));
        ActivityCommentEdit edit = Robolectric.buildActivity(ActivityCommentEdit.class, next).setup().get();
        // The screen fills in only after the order's detail arrives, so the test waits until a
        // comment field is in the view tree.
        waitFor(() -> edit.findViewById(R.id.et_comment) != null);
        ListView dishes = (ListView) edit.findViewById(R.id.listview);
        // row counts the list's header, so the two dishes sit at positions 1 and 2 and the footer
        // with the shop ratings at 3. Dish 1 gets 3 stars, radio_one and 味道1; dish 2 gets 4 stars,
        // radio_zero and 味道2.
        for (int dish = 1; dish <= 2; dish++) {
            View row = row(dishes, dish);
            ((RatingBar) row.findViewById(R.id.ratingBar)).setRating(dish + 2);
            row.findViewById(dish == 1 ? R.id.radio_one : R.id.radio_zero).performClick();
            ((EditText) row.findViewById(R.id.et_comment)).setText("味道" + dish);
        }
        View footer = row(dishes, 3);
        ((RatingBar) footer.findViewById(R.id.ratingBar_one)).setRating(5);
        ((RatingBar) footer.findViewById(R.id.ratingBar_two)).setRating(3);
        // scrolled back, the first dish's row is bound again and shows what the user set
        View first = row(dishes, 1);
        // A delta of 0 demands exactly the 3 stars set on dish 1, after its row was scrolled away
        // and bound again.
        assertEquals(3, ((RatingBar) first.findViewById(R.id.ratingBar)).getRating(), 0);
        assertTrue(((RadioButton) first.findViewById(R.id.radio_one)).isChecked());
        assertEquals("味道1", ((EditText) first.findViewById(R.id.et_comment)).getText().toString());
        edit.findViewById(R.id.btn_complete_comment).performClick();
        // Submitting is asynchronous: the screen finishes when the answer arrives, and only then
        // is the toast checked.
        waitFor(edit::isFinishing);
        assertEquals("评价成功", ShadowToast.getTextOfLatestToast());

        // back on My reviews, both pages load again: the order has left the first for the second
        controller.pause().resume();
        // The page views are fetched once, and the wait below reads their counts again on each
        // try.
        ListView waiting = (ListView) page(reviews, FragmentMyCommentWait.class).findViewById(R.id.autoLoadListView);
        ListView done = (ListView) page(reviews, FragmentMyCommentOk.class).findViewById(R.id.autoLoadListView);
        waitFor(() -> waiting.getCount() == 1 && done.getCount() == 3); // the orders and the list's footer
        // containsAll checks only that each text is somewhere in the row, not their order or which
        // dish shows it.
        assertTrue(texts(row(done, 0)).containsAll(
                List.of("订单号：\t" + CONSUMED, "味道1", "中评！", "味道2", "好评！")));
        // The ratings 3 and 4 set on dish rows 1 and 2 come back as the plain strings "3" and "4".
        List<CommentMyDish> stored = ((CommentMy) done.getItemAtPosition(0)).commentWaitDishLists;
        assertEquals(List.of("3", "4"), List.of(stored.get(0).dish_taste, stored.get(1).dish_taste));
    }

    @Test
    public void changingAReviewNeedsItsTextAndIsSaved() {
        login();
        ActivityController<ActivityMyComment> controller = openMyReviews();
        ActivityMyComment reviews = controller.get();
        // The tab strip's first child holds the tabs; index 1 is the page of reviewed orders.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) reviews.findViewById(R.id.tab_indicator)).getChildAt(0);
        tabs.getChildAt(1).performClick();
        View done = page(reviews, FragmentMyCommentOk.class);
        assertTrue(texts(done).contains("订单号：\t" + REVIEWED));
        // Item 1 of the reviewed page's order list opens the review screen, which is again built
        // from the recorded intent.
        shadowOf((ListView) done.findViewById(R.id.listview_order)).performItemClick(1);
        ActivityCommentReview review = Robolectric.buildActivity(ActivityCommentReview.class,
                shadowOf(reviews).getNextStartedActivity()).setup().get();
        EditText text = (EditText) review.findViewById(R.id.et_comment);
        // The screen opens with the review's stored text.
        assertEquals("肉片厚了点", text.getText().toString());

        text.setText("");
        // An empty text is refused before any request: the toast is there right after the click,
        // and the screen stays open without any wait.
        review.findViewById(R.id.btn_complete_comment).performClick();
        assertEquals("请帮忙评价该菜品哦！", ShadowToast.getTextOfLatestToast());
        assertFalse(review.isFinishing());

        text.setText("肉片切薄了，好吃");
        // radio_two with 2 stars is what the reloaded page later shows as 差评！.
        review.findViewById(R.id.radio_two).performClick();
        ((RatingBar) review.findViewById(R.id.ratingBar)).setRating(2);
        review.findViewById(R.id.btn_complete_comment).performClick();
        waitFor(review::isFinishing);
        assertEquals("评价已修改", ShadowToast.getTextOfLatestToast());

        controller.pause().resume();
        // The wait is on the new text; the kind is checked once the page shows it.
        waitFor(() -> texts(page(reviews, FragmentMyCommentOk.class)).contains("肉片切薄了，好吃"));
        assertTrue(texts(page(reviews, FragmentMyCommentOk.class)).contains("差评！"));
    }

    @Test
    public void reviewScreenClosesWithoutAnOrderToReview() {
        login();
        // Without an order_id, the screen finishes during setup itself, so no wait is needed.
        assertTrue(Robolectric.buildActivity(ActivityCommentEdit.class, new Intent()).setup().get().isFinishing());

        // an order already reviewed: the server's message, and the screen closes
        Activity edit = Robolectric.buildActivity(ActivityCommentEdit.class,
                new Intent().putExtra("order_id", REVIEWED)).setup().get();
        // Here the screen closes only after the server's refusal arrives.
        waitFor(edit::isFinishing);
        assertEquals("该订单不能评价", ShadowToast.getTextOfLatestToast());
    }

    /** My tab of the main screen, then its "My reviews" row, with both pages loaded. */
    private static ActivityController<ActivityMyComment> openMyReviews() {
        // selectPage 3 opens the main screen on its My tab, where the My reviews row is.
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class, new Intent().putExtra("selectPage", 3))
                .setup().get();
        main.findViewById(R.id.layout_my_comment).performClick();
        ActivityController<ActivityMyComment> controller = Robolectric.buildActivity(ActivityMyComment.class,
                shadowOf(main).getNextStartedActivity()).setup();
        // Both pages must list their seeded order before the controller is returned, so callers
        // can act on either page at once.
        waitFor(() -> texts(page(controller.get(), FragmentMyCommentWait.class)).contains("订单号：\t" + CONSUMED)
                && texts(page(controller.get(), FragmentMyCommentOk.class)).contains("订单号：\t" + REVIEWED));
        return controller;
    }

    /** The view of the page of My reviews shown by the fragment of that class. */
    private static View page(ActivityMyComment reviews, Class<? extends Fragment> page) {
        // The first fragment of the class wins; if no page of that class was created, the
        // AssertionError names it.
        for (Fragment fragment : reviews.getSupportFragmentManager().getFragments()) {
            if (page.isInstance(fragment)) {
                return fragment.getView();
            }
        }
        throw new AssertionError(page.getSimpleName() + " is not shown");
    }

    /** Scrolls the list to the row at the position (headers counted) and returns its view. */
    private static View row(ListView list, int position) {
        // setSelection only asks for a scroll and layout happens later, so the test waits until
        // the position is among the visible rows.
        list.setSelection(position);
        waitFor(() -> list.getFirstVisiblePosition() <= position && position <= list.getLastVisiblePosition());
        // The ListView's children are only its laid-out rows. For example, position 3 with rows 1
        // to 4 visible is child 3 − 1 = 2.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

}
