/*
 * Checks Discover's news page and the article screen under Robolectric. One test logs in, switches
 * ActivityMain to the news tab, taps the first item and builds ActivityNewsDetail from the intent
 * it starts; the other starts an article by id directly. Article bodies are read back through the
 * WebView's shadow as the data it was last given by loadDataWithBaseURL, and the helpers find a
 * tab by its label and the list of the page on screen.
 */
package org.zalbevik.chihuobang.view;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.zalbevik.chihuobang.BackendTest;
import org.zalbevik.chihuobang.R;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Discover's news: the city's list and an article.
 */
public class NewsTest extends BackendTest {

    @Test
    public void newsListOpensAnArticle() {
        login();
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        // tab throws an AssertionError naming the label if no tab has it.
        tab(main, "美食资讯").performClick();
        // the dish filter is for the dishes' page only
        assertEquals(View.INVISIBLE, main.getActionFilter().getVisibility());
        // The pager holds several pages that each have an autoLoadListView, so newsList picks the
        // one on screen.
        ListView list = newsList(main);
        waitFor(() -> list.getAdapter().getCount() > 1);
        list.performItemClick(list.getChildAt(0), 0, 0);
        ActivityNewsDetail article = Robolectric.buildActivity(ActivityNewsDetail.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        TextView title = (TextView) article.findViewById(R.id.txt_news_title);
        waitFor(() -> "观前街十家老字号".equals(title.getText().toString()));
        // The byline joins source and update time with a tab character.
        assertEquals("吃货帮\t2015-06-10 08:00:00", ((TextView) article.findViewById(R.id.txt_news_updatetime)).getText().toString());
        // Checked as the string passed to the WebView, so this is the HTML itself, not rendered
        // text.
        assertEquals("<h3>观前街</h3><p>十家老字号，各有各的招牌。</p>",
                shadowOf((WebView) article.findViewById(R.id.webview_news_content)).getLastLoadDataWithBaseURL().data);
    }

    @Test
    public void anArticlesEntitiesShowAsTheirCharacters() {
        ActivityNewsDetail article = start(ActivityNewsDetail.class,
                new Intent(RuntimeEnvironment.getApplication(), ActivityNewsDetail.class).putExtra("newsId", "6"));
        WebView content = (WebView) article.findViewById(R.id.webview_news_content);
        // The content is loaded after a reply, so the test waits for the first loadDataWithBaseURL
        // call before reading it.
        waitFor(() -> shadowOf(content).getLastLoadDataWithBaseURL() != null);
        // The body must carry the plain characters, among them a no-break space, where the article
        // had entities.
        assertEquals("<p>虾仁&虾子&虾脑，\u00a0只在初夏。</p>", shadowOf(content).getLastLoadDataWithBaseURL().data);
    }

    /** The news page's list: the last of Discover's three pages. */
    private static ListView newsList(ActivityMain main) {
        ViewGroup pages = (ViewGroup) main.findViewById(R.id.tab_viewPager);
        ListView found = null;
        for (int i = 0; i < pages.getChildCount(); i++) {
            View list = pages.getChildAt(i).findViewById(R.id.autoLoadListView);
            // A page counts only if it holds the list and its left edge equals the pager's scroll
            // offset, which makes it the page on screen; null is returned when no page matches.
            if (list != null && pages.getChildAt(i).getLeft() == pages.getScrollX()) {
                found = (ListView) list;
            }
        }
        return found;
    }

    private static View tab(ActivityMain main, String title) {
        // The indicator's first child holds one TextView per tab, matched by its exact label.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) main.findViewById(R.id.tab_indicator)).getChildAt(0);
        for (int i = 0; i < tabs.getChildCount(); i++) {
            if (title.equals(((TextView) tabs.getChildAt(i)).getText().toString())) {
                return tabs.getChildAt(i);
            }
        }
        throw new AssertionError(title);
    }
}
