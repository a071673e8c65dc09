/*
 * Robolectric tests of the cook screens: each test logs in, opens My tab of the main screen
 * through selectPage 3, follows a link to a cook screen and drives it with clicks, typed text,
 * picked photos and dialogs, using waitFor for network replies. Where the order or timing of
 * replies matters, a test takes a TaskHandle out of a screen's field or out of the network's
 * queues map, points it at its own Reply receiver, and hands the replies to the page's onSucess in
 * the order it wants. Helpers fill upload pages one and two so that later pages can be reached.
 */
package org.zalbevik.chihuobang.view;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.fourmob.datetimepicker.date.DatePickerDialog;

import org.json.JSONArray;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.zalbevik.chihuobang.BackendTest;
import org.zalbevik.chihuobang.R;
import org.zalbevik.chihuobang.module_data.client.DishMy;
import org.zalbevik.chihuobang.module_network.task.TaskHandle;
import org.zalbevik.chihuobang.widget.ACache;

import java.io.IOException;
import java.util.List;
import java.util.Map;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The cook side through its screens against the server stand-in: applying for cook certification,
 * my uploaded dishes, and uploading a dish through its three pages.
 */
public class CookTest extends BackendTest {

    @BeforeClass
    public static void spinnersSelectAsAndroidDoes() {
        // By default Robolectric tells a spinner's listener of every setSelection, even of the item
        // already selected; the upload's mirrored split spinners would then set each other forever.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    /**
     * The front photo is picked and the back one later taken with the camera; submitting must be
     * refused while only the front has uploaded.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the start's mode, in which the camera's photo is decoded for real
    public void applyingForCertificationSendsNameBirthdayAndBothPhotos() throws Exception {
        assertEquals(1, call(network().arrangeLogin("arrangeLogin", "13700137000", "111111", "key")).code());
        ActivityMain main = myTab();
        ActivityCookIdentification apply = follow(main, R.id.layout_user_identification, ActivityCookIdentification.class);
        type(apply, R.id.et_name, "林小");
        apply.findViewById(R.id.txt_birthday).performClick();
        waitFor(() -> apply.getSupportFragmentManager().findFragmentByTag("datepicker") != null);
        DatePickerDialog picker = (DatePickerDialog) apply.getSupportFragmentManager().findFragmentByTag("datepicker");
        // The month is zero-based here: 0 is January, which gives the text 1990-01-05 below.
        picker.onDayOfMonthSelected(1990, 0, 5);
        // The chosen date reaches the birthday field only once done is clicked.
        picker.getDialog().findViewById(com.fourmob.datetimepicker.R.id.done).performClick();
        assertEquals("1990-01-05", ((TextView) apply.findViewById(R.id.txt_birthday)).getText().toString());
        pickPicture(apply, R.id.img_identity_card_front);
        // the back card is tapped, and its dialog closed, before the front's upload answers
        apply.findViewById(R.id.img_identity_card_back).performClick();
        // Closing the photo-source dialog without a choice leaves back_path null, so the next
        // submit has one photo missing.
        ShadowDialog.getLatestDialog().dismiss();
        // front_path is set only when the front photo's upload has answered.
        waitFor(() -> field(apply, "front_path") != null);
        assertNull(field(apply, "back_path"));

        apply.findViewById(R.id.btn_submit).performClick();
        // A submit with a missing photo is refused with the please-key-content toast and the
        // screen stays open.
        assertEquals(apply.getString(R.string.please_key_content), ShadowToast.getTextOfLatestToast());
        assertFalse(apply.isFinishing());

        takePicture(apply, apply.findViewById(R.id.img_identity_card_back));
        waitFor(() -> field(apply, "back_path") != null);
        apply.findViewById(R.id.btn_submit).performClick();
        waitFor(apply::isFinishing);
        // the application now waits for its review
        ShadowToast.reset();
        // Earlier toasts and started screens are cleared so that the checks below see only what
        // this second click does: a toast and no new screen.
        shadowOf(main).clearNextStartedActivities();
        main.findViewById(R.id.layout_user_identification).performClick();
        assertEquals("您已提交了资料，请耐心等待审核!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void myDishesShowTheirStates() {
        login();
        ActivityIamCook cook = follow(myTab(), R.id.layout_i_am_cook, ActivityIamCook.class);
        AdapterView<?> grid = (AdapterView<?>) cook.findViewById(R.id.autoLoadGridView);
        waitFor(() -> grid.getAdapter().getCount() == 6);
        // Here texts gives three strings per dish, name, price and state, so each dish fills a
        // slice of three.
        List<String> texts = texts(grid);
        assertEquals(List.of("腌笃鲜", "¥58.00", "等待审核"), texts.subList(0, 3));
        assertEquals(List.of("酒酿圆子", "¥16.00", "等待餐厅选择"), texts.subList(3, 6));
        assertEquals(List.of("蟹壳黄", "¥12.00", "已有2家选择"), texts.subList(6, 9));

        // The pending dish opens without a toast; the dish chosen by two restaurants refuses
        // editing.
        shadowOf(grid).performItemClick(0);
        assertNull(ShadowToast.getTextOfLatestToast());
        shadowOf(grid).performItemClick(2);
        assertEquals("菜品已被餐厅选择，无法编辑", ShadowToast.getTextOfLatestToast());
        follow(cook, R.id.txt_upload_dish, ActivityUploadDish.class);

        // a pull to refresh whose request fails on the network
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) cook.findViewById(R.id.refreshLayout);
        // Refreshing is switched on first so that the last check shows the error path switched it
        // off.
        refresh.setRefreshing(true);
        cook.onRefresh();
        TaskHandle task = (TaskHandle) field(cook, "dishTask");
        // Pointing the task at a test Reply keeps its actual reply from the screen; the failure is
        // then delivered by calling onError directly.
        task.setReceiver(new Reply());
        cook.onError(task, new IOException("network unreachable"));
        assertFalse(refresh.isRefreshing());
    }

    @Test
    public void anUploadedDishAppearsInMyDishes() throws Exception {
        login();
        ActivityController<ActivityUploadDish> screen = uploadScreen();
        ActivityUploadDish upload = screen.get();
        fillPageOne(upload);
        // A second photo is taken into the add cell, so pressing next starts two uploads,
        // arrangeUploadImg0 and arrangeUploadImg1.
        takePicture(upload, addCell(upload));
        FragmentUploadDishOne one = (FragmentUploadDishOne) page(upload);
        one.getView().findViewById(R.id.btn_next).performClick();
        // the second photo's reply reaches the page before the first one's
        @SuppressWarnings("unchecked")
        Map<String, List<TaskHandle>> requests = (Map<String, List<TaskHandle>>) field(network(), "queues");
        // queues maps each request name to its handles; the first handle under each upload name is
        // the one this next press started.
        TaskHandle first = requests.get("arrangeUploadImg0").get(0), second = requests.get("arrangeUploadImg1").get(0);
        Reply firstReply = new Reply(), secondReply = new Reply();
        first.setReceiver(firstReply);
        second.setReceiver(secondReply);
        waitFor(() -> firstReply.got && secondReply.got);
        // Delivering the second reply first checks that each returned path is matched to its own
        // photo and not to the order of replies.
        one.onSucess(second, secondReply.rsp);
        one.onSucess(first, firstReply.rsp);
        waitFor(() -> upload.findViewById(R.id.et_dish_ingredients) != null);
        List<String> photos = List.of(firstReply.rsp.parsePath(), secondReply.rsp.parsePath());
        fillPageTwo(upload);
        page(upload).getView().findViewById(R.id.btn_next).performClick();
        waitFor(() -> upload.findViewById(R.id.et_dish_price_data) != null);
        // turned on page three: its pages come back as they were, and back leads to page two
        ActivityUploadDish turned = screen.recreate().get();
        assertEquals(3, turned.getSupportFragmentManager().getFragments().size());
        turned.onBackPressed();
        waitFor(() -> turned.findViewById(R.id.et_dish_price_data) == null);
        fillPageTwo(turned);
        turned.getSupportFragmentManager().getFragments().get(1).getView().findViewById(R.id.btn_next).performClick();
        waitFor(() -> turned.findViewById(R.id.et_dish_price_data) != null);
        type(turned, R.id.et_dish_price_data, "58");
        // With a price of 58 and the default cuts the amounts are 30%, 65% and 5%: 58 × 0.30 =
        // 17.40, 58 × 0.65 = 37.70, 58 × 0.05 = 2.90.
        assertEquals(List.of("17.40", "37.70", "2.90"), split(turned));
        // the restaurant takes 50%: the cook's share follows, the service keeps 5%
        ((Spinner) turned.findViewById(R.id.spinner_restaurant_cut)).setSelection(4);
        Spinner cookCut = (Spinner) turned.findViewById(R.id.spinner_cook_cut);
        // The cook spinner follows through the restaurant spinner's selection listener, so the
        // test waits until it reads 45.
        waitFor(() -> "45".equals(cookCut.getSelectedItem()));
        // 58 × 0.50 = 29.00 for the restaurant, 58 × 0.45 = 26.10 for the cook, 58 × 0.05 = 2.90
        // for the service, together 100%.
        assertEquals(List.of("29.00", "26.10", "2.90"), split(turned));
        turned.findViewById(R.id.btn_complete).performClick();
        waitFor(turned::isFinishing);
        assertEquals("上传成功，请等待审核", ShadowToast.getTextOfLatestToast());

        ActivityIamCook cook = follow(myTab(), R.id.layout_i_am_cook, ActivityIamCook.class);
        AdapterView<?> grid = (AdapterView<?>) cook.findViewById(R.id.autoLoadGridView);
        waitFor(() -> grid.getAdapter().getCount() == 7);
        // The new dish comes first, and its price shows as ¥58, without the two decimals of the
        // listed dishes.
        assertEquals(List.of("清蒸鲈鱼", "¥58", "等待审核"), texts(grid).subList(0, 3));
        DishMy dish = (DishMy) grid.getItemAtPosition(0);
        // The dish keeps its photo paths in the order the photos were added, although their
        // replies arrived reversed.
        assertEquals(photos, List.of(dish.img1, dish.img2));
    }

    @Test
    public void leavingTheUploadWhileItsPhotoUploads() throws Exception {
        login();
        ActivityController<ActivityUploadDish> screen = uploadScreen();
        fillPageOne(screen.get());
        page(screen.get()).getView().findViewById(R.id.btn_next).performClick();
        // the user leaves once the photo is on the server, while its reply waits for the main thread
        @SuppressWarnings("unchecked")
        TaskHandle photo = ((Map<String, List<TaskHandle>>) field(network(), "queues")).get("arrangeUploadImg0").get(0);
        // Waits up to ten seconds, 1000 sleeps of 10 ms, until the upload's result code is no
        // longer Result_NotDoing.
        for (int i = 0; i < 1000 && photo.getResult().code == TaskHandle.Result_NotDoing; i++) {
            Thread.sleep(10);
        }
        // The screen is destroyed before the main looper has run the upload's reply.
        screen.pause().stop().destroy();
        // its reply, when it comes, reaches no page
        Thread.sleep(100);
        // Running the looper now delivers the pending reply; the test passes as long as that
        // delivery to the destroyed screen throws nothing.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void eachUploadPageChecksItsFields() throws Exception {
        login();
        // categories cached in a form this version does not read are asked of the server again
        ACache.get(RuntimeEnvironment.getApplication()).put(FragmentDish.Cache_Category, new JSONArray().put("川菜"), 172800);
        ActivityUploadDish upload = follow(myTab(), R.id.layout_upload_dish, ActivityUploadDish.class);
        upload.findViewById(R.id.layout_select_category).performClick();
        View next = upload.findViewById(R.id.btn_next);
        // Each press of next reports the first field still empty, in the order name, photo,
        // category, and the page stays on FragmentUploadDishOne until all three are set.
        next.performClick();
        assertToast(upload, R.string.key_dish_name);
        type(upload, R.id.et_dish_name, "清蒸鲈鱼");
        next.performClick();
        assertToast(upload, R.string.key_dish_pic);
        pickPicture(upload, addCell(upload));
        next.performClick();
        assertToast(upload, R.string.key_dish_category);
        assertEquals(FragmentUploadDishOne.class, page(upload).getClass());

        pickCategory(upload);
        next.performClick();
        waitFor(() -> upload.findViewById(R.id.et_dish_ingredients) != null);
        // Page two has its own next button, so the reference is fetched again from the visible
        // page.
        next = page(upload).getView().findViewById(R.id.btn_next);
        next.performClick();
        assertToast(upload, R.string.key_dish_ingredients);
        type(upload, R.id.et_dish_ingredients, "鲈鱼一条");
        next.performClick();
        assertToast(upload, R.string.key_dish_story);
        type(upload, R.id.et_dish_story, "家里的味道");
        next.performClick();
        // Steps come only from the editor's callback, so before fillPageTwo there is no step.
        assertToast(upload, R.string.add_step_atleast1);
        assertEquals(FragmentUploadDishTwo.class, page(upload).getClass());

        fillPageTwo(upload);
        next.performClick();
        waitFor(() -> upload.findViewById(R.id.btn_complete) != null);
        upload.findViewById(R.id.btn_complete).performClick();
        assertToast(upload, R.string.key_price);
        // a price typed and then deleted is no price
        type(upload, R.id.et_dish_price_data, "58");
        type(upload, R.id.et_dish_price_data, "");
        upload.findViewById(R.id.btn_complete).performClick();
        assertToast(upload, R.string.key_price);
        // Every refusal on the three pages leaves the screen open.
        assertFalse(upload.isFinishing());
    }

    /** Upload page one: name, a photo and a category. */
    private static void fillPageOne(ActivityUploadDish upload) throws Exception {
        type(upload, R.id.et_dish_name, "清蒸鲈鱼");
        pickPicture(upload, addCell(upload));
        pickCategory(upload);
    }

    /** Picks the second category from the category panel. */
    private static void pickCategory(ActivityUploadDish upload) {
        // The category dialog is built only after the page has its categories, so the tap must
        // wait for it.
        waitFor(() -> field(page(upload), "categroyDialog") != null);
        upload.findViewById(R.id.layout_select_category).performClick();
        ListView categories = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list);
        // Position 1, the second entry, is 川湘菜.
        shadowOf(categories).performItemClick(1);
        assertEquals("川湘菜", ((TextView) upload.findViewById(R.id.txt_category_name)).getText().toString());
    }

    /** Upload page two: ingredients, story, and the steps as the editor's script reports them. */
    private static void fillPageTwo(ActivityUploadDish upload) {
        type(upload, R.id.et_dish_ingredients, "鲈鱼一条");
        type(upload, R.id.et_dish_story, "家里的味道");
        WebView editor = (WebView) upload.findViewById(R.id.editor);
        // Hands the editor's WebViewClient a re-callback URL carrying one step's HTML,
        // URL-encoded, as the editor's script does when its content changes.
        shadowOf(editor).getWebViewClient().shouldOverrideUrlLoading(editor,
                "re-callback://" + Uri.encode("<b>1.</b> 大火蒸八分钟"));
    }

    /** The amounts of the restaurant, the cook and the service on upload page three. */
    private static List<String> split(ActivityUploadDish upload) {
        return List.of(((TextView) upload.findViewById(R.id.txt_restaurant_cut_price)).getText().toString(),
                ((TextView) upload.findViewById(R.id.txt_restaurant_cook_price)).getText().toString(),
                ((TextView) upload.findViewById(R.id.txt_restaurant_service_price)).getText().toString());
    }

    /** The visible page of the upload. */
    private static Fragment page(ActivityUploadDish upload) {
        List<Fragment> pages = upload.getSupportFragmentManager().getFragments();
        // Each page is added on top of the previous ones, so the last fragment in the manager is
        // the page being shown; after page three there are three.
        return pages.get(pages.size() - 1);
    }

    /** The photo grid's last cell, the one that adds a photo. */
    private static View addCell(ActivityUploadDish upload) {
        ViewGroup grid = (ViewGroup) upload.findViewById(R.id.gridview_upload_img);
        // The add cell is the grid's last child; its button_avatar view takes the tap.
        return grid.getChildAt(grid.getChildCount() - 1).findViewById(R.id.button_avatar);
    }

    /** The upload screen as My tab's link starts it. */
    private static ActivityController<ActivityUploadDish> uploadScreen() {
        ActivityMain main = myTab();
        main.findViewById(R.id.layout_upload_dish).performClick();
        // The upload is built from the intent main started, so it gets the same extras as when
        // opened from the link.
        return Robolectric.buildActivity(ActivityUploadDish.class, shadowOf(main).getNextStartedActivity()).setup();
    }

    /** My tab of the main screen. */
    private static ActivityMain myTab() {
        // selectPage 3 opens the fourth tab, My.
        return Robolectric.buildActivity(ActivityMain.class, new Intent().putExtra("selectPage", 3)).setup().get();
    }

    private static void assertToast(Activity screen, int message) {
        assertEquals(screen.getString(message), ShadowToast.getTextOfLatestToast());
        // Resetting after each check keeps the next assertToast from matching a toast left by an
        // earlier step.
        ShadowToast.reset();
    }

}
