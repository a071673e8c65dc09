package org.zalbevik.chihuobang.view;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.meldavel.ui_library.ultimateListView.BasicUltimateStaggeredGridView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.zalbevik.chihuobang.BackendTest;
import org.zalbevik.chihuobang.R;
import org.zalbevik.chihuobang.module_data.client.ActInfo;
import org.zalbevik.chihuobang.module_network.task.TaskHandle;
import org.zalbevik.chihuobang.widget.ACache;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Discover's activities: the hot list and the past ones, an activity's detail and signing up, and
 * my activities.
 */
public class ActTest extends BackendTest {

    @Test
    public void signingUpShowsTheServersAnswerAndTheActivityIsThenAmongMine() {
        ActivityMain main = showActs();
        AdapterView<?> hot = hotList(main);
        hot.performItemClick(hot.getChildAt(0), 0, 0);
        ActivityActDetail detail = Robolectric.buildActivity(ActivityActDetail.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals("本帮菜品鉴会", ((TextView) detail.findViewById(R.id.txt_act_name)).getText().toString());
        detail.findViewById(R.id.btn_apply).performClick();
        waitFor(() -> "报名成功".equals(ShadowToast.getTextOfLatestToast()));
        detail.findViewById(R.id.btn_apply).performClick();
        waitFor(() -> "您已报名该活动".equals(ShadowToast.getTextOfLatestToast()));

        main.findViewById(R.id.tab_my).performClick();
        main.findViewById(R.id.layout_my_act).performClick();
        ActivityMyAct mine = Robolectric.buildActivity(ActivityMyAct.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        AdapterView<?> grid = (AdapterView<?>) mine.findViewById(R.id.autoLoadGridView);
        waitFor(() -> grid.getAdapter().getCount() > 2);
        // the newest sign-up comes first, after the two cells of the grid's header
        grid.performItemClick(grid.getChildAt(2), 2, grid.getAdapter().getItemId(2));
        Intent opened = shadowOf(mine).getNextStartedActivity();
        assertEquals("本帮菜品鉴会", ((ActInfo) opened.getSerializableExtra("act")).title);
        ActivityActDetail signed = Robolectric.buildActivity(ActivityActDetail.class, opened).setup().get();
        assertEquals(View.GONE, signed.findViewById(R.id.btn_apply).getVisibility());
    }

    @Test
    public void aPastActivityOpensFromTheGridUnderTheHotList() {
        ActivityMain main = showActs();
        AdapterView<?> grid = (AdapterView<?>) main.findViewById(R.id.autoLoadGridView);
        // the header, five past activities and the footer
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 7);
        // position 0 is the header
        grid.performItemClick(null, 1, grid.getAdapter().getItemId(1));
        assertEquals("包粽子比赛", ((ActInfo) shadowOf(main).getNextStartedActivity().getSerializableExtra("act")).title);
    }

    @Test
    public void aRefreshDropsTheNextPageStillUnderWay() throws Exception {
        login();
        // the first page kept from when there were 13 past activities
        ACache cache = ACache.get(RuntimeEnvironment.getApplication());
        cache.put("act_history_list", call(network().arrangeGetAllAct("t", 1, 12, null, null, "3"))
                .tryExtra(JSONObject.class).put("total", 13), 3600);
        cache.put("act_hot_list", call(network().arrangeGetAllAct("t", 1, 4, null, null, null)).tryExtra(JSONObject.class), 3600);
        ActivityMain main = showActs();
        FragmentAct acts = (FragmentAct) ((Fragment[]) field(((Fragment[]) field(main, "fragments"))[0], "fragments"))[1];
        BasicUltimateStaggeredGridView grid = (BasicUltimateStaggeredGridView) main.findViewById(R.id.autoLoadGridView);
        grid.onLoadMore(); // the grid's end is reached: page 2 is asked for
        TaskHandle more = (TaskHandle) field(acts, "historyTask");
        Reply late = new Reply();
        more.setReceiver(late);
        replied(more);
        // a reply already in when the receiver was set reached it at once: it came before the refresh
        boolean beforeRefresh = late.got;
        if (beforeRefresh) {
            acts.onSucess(more, late.rsp);
        }
        acts.onRefresh(); // pulled down meanwhile
        waitFor(() -> field(acts, "historyTask") == null);
        // page 2's reply, unless the refresh dropped it, reaches the screen after the refresh's page 1
        if (late.got && !beforeRefresh) {
            acts.onSucess(more, late.rsp);
        }
        // the header, the five past activities and the footer; the first page is what is kept
        assertEquals(7, grid.getAdapter().getCount());
        assertEquals(5, cache.getAsJSONObject("act_history_list").getJSONArray("rows").length());
    }

    /** Waits, without running the main looper, until the request's reply is in: the receiver gets it when the looper next runs. */
    private static void replied(TaskHandle handle) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (handle.getResult().code != TaskHandle.Result_ComeOut && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
    }

    /** The main screen of a logged-in user, on Discover's activities. */
    private static ActivityMain showActs() {
        login();
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        ViewGroup tabs = (ViewGroup) ((ViewGroup) main.findViewById(R.id.tab_indicator)).getChildAt(0);
        tabs.getChildAt(1).performClick(); // 线下活动
        return main;
    }

    /** The hot list, in the header of the grid of past activities, once loaded. */
    private static AdapterView<?> hotList(ActivityMain main) {
        ViewGroup grid = (ViewGroup) main.findViewById(R.id.autoLoadGridView);
        waitFor(() -> grid.getChildCount() > 0);
        AdapterView<?> hot = (AdapterView<?>) ((ViewGroup) grid.getChildAt(0)).getChildAt(0);
        waitFor(() -> hot.getAdapter().getCount() == 4);
        return hot;
    }
}
