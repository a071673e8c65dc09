/*
 * Shows one news item by id. startNewsDetail puts the id in the "newsId" extra; onCreate finishes
 * at once if it is missing, and otherwise sets up the toolbar, shows a progress dialog and
 * requests the detail. onSucess parses the response into news. initViews then fills the title,
 * time, description and image, and renders the HTML content in a WebView after turning entities
 * back into characters. Every response or error dismisses the progress dialog.
 */
package org.zalbevik.chihuobang.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.meldavel.ui_library.slideActivity.IntentUtils;
import com.facebook.drawee.view.SimpleDraweeView;

import org.zalbevik.chihuobang.R;
import org.zalbevik.chihuobang.base.BaseSlidingActionBarActivity;
import org.zalbevik.chihuobang.module_data.CHBRsp;
import org.zalbevik.chihuobang.module_data.client.NewsInfo;
import org.zalbevik.chihuobang.module_network.HttpProcessException;
import org.zalbevik.chihuobang.module_network.task.TaskHandle;

public class ActivityNewsDetail extends BaseSlidingActionBarActivity {

    public static void startNewsDetail(Context context, String id){
        Intent intent = new Intent(context, ActivityNewsDetail.class);
        // The key here must match the one onCreate reads back.
        intent.putExtra("newsId", id);
        IntentUtils.startPreviewActivity(context, intent);
    }

    private String newsId;
    private TaskHandle newsTask;
    private NewsInfo news;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        newsId = getIntent().getStringExtra("newsId");
        // Without an id the screen closes before any layout is set or request is made.
        if (newsId == null){
            finish();
        }else {
            setContentView(R.layout.activity_news_detail);

            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getLayoutInflater().inflate(R.layout.layout_toolbar_title_and_back, toolbar);
            TextView title = (TextView) toolbar.findViewById(R.id.toolbar_title);
            title.setText("资讯分享");

            dialogProgressShow();
            getNewsDetail();
        }

    }

    private void getNewsDetail(){
        newsTask = getNetworkModule().arrangeGetNewsDetail("arrangeGetNewsDetail", newsId);
        newsTask.setReceiver(this);
        newsTask.pullTrigger();
    }

    private void initViews(){
        // news stays null when parsing failed in onSucess, and the views are then left empty.
        if (news != null){
            TextView news_title = (TextView) findViewById(R.id.txt_news_title);
            news_title.setText(news.title);
            TextView news_update = (TextView) findViewById(R.id.txt_news_updatetime);
            news_update.setText("吃货帮\t" + news.create_time);
            TextView news_description = (TextView) findViewById(R.id.txt_news_description);
            news_description.setText("\t\t" + news.description);
            SimpleDraweeView img_news_img = (SimpleDraweeView) findViewById(R.id.img_news_img);
            img_news_img.setImageURI(Uri.parse("http://server.example/" + news.img));
            WebView web = (WebView) findViewById(R.id.webview_news_content);
            String html = news.content;
            // &amp; is replaced last, so "&amp;lt;" becomes the text "&lt;" instead of "<"; none
            // of these patterns contain regex metacharacters.
            String content = html.replaceAll("&quot;", "\"").replaceAll("&lt;", "<").replaceAll("&gt;", ">").replaceAll("&nbsp;", "\u00a0").replaceAll("&amp;", "&");

            WebSettings settings = web.getSettings();
            settings.setUseWideViewPort(true);
            settings.setSupportZoom(true);
            settings.setUseWideViewPort(true);
            settings.setLoadWithOverviewMode(true);
            settings.setBuiltInZoomControls(false);
            // Low density maps to CLOSE, medium to MEDIUM and high to FAR; any other density keeps
            // the MEDIUM default.
            int screenDensity = getResources().getDisplayMetrics().densityDpi;
            WebSettings.ZoomDensity zoomDensity = WebSettings.ZoomDensity.MEDIUM;
            switch (screenDensity) {
                case DisplayMetrics.DENSITY_LOW:
                    zoomDensity = WebSettings.ZoomDensity.CLOSE;
                    break;
                case DisplayMetrics.DENSITY_MEDIUM:
                    zoomDensity = WebSettings.ZoomDensity.MEDIUM;
                    break;
                case DisplayMetrics.DENSITY_HIGH:
                    zoomDensity = WebSettings.ZoomDensity.FAR;
                    break;
            }
            settings.setDefaultZoom(zoomDensity);
            // The decoded content is loaded as UTF-8 HTML with no base URL.
            web.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (newsTask != null){
            newsTask.cancel();
        }
    }

    @Override
    public void onSucess(TaskHandle task, CHBRsp result) {
        super.onSucess(task, result);

        // The task is cleared so that onDestroy does not cancel a request that has already
        // finished.
        newsTask = null;
        // A parse error is only logged, and initViews still runs with news unchanged.
        if (result.code() == 1){
            try {
                news = result.parseNewsDetail();
            } catch (HttpProcessException e) {
                e.printStackTrace();
            }
            dialogProgressDismiss();
            initViews();
        }else {
            dialogProgressDismiss();
            toast(result.str());
        }
    }

    @Override
    public void onError(TaskHandle task, Throwable e) {
        super.onError(task, e);
        // An error only closes the progress dialog and leaves the screen empty.
        dialogProgressDismiss();
    }
}
