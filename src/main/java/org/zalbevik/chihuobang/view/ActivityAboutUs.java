/*
 * Sets up the about screen: a toolbar with a back arrow and its own title view, and a line showing
 * the app's version name, which is read from the package manager when the screen is created.
 */
package org.zalbevik.chihuobang.view;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import org.zalbevik.chihuobang.R;
import org.zalbevik.chihuobang.base.BaseSlidingActionBarActivity;

/**
 * 关于我们
 */
public class ActivityAboutUs extends BaseSlidingActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The title layout is inflated straight into the toolbar, so the toolbar_title lookup on
        // the next line finds it inside the toolbar.
        getLayoutInflater().inflate(R.layout.layout_toolbar_title_and_back, toolbar);
        ((TextView) toolbar.findViewById(R.id.toolbar_title)).setText("关于我们");

        //版本号取自清单
        try {
            String version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            ((TextView) findViewById(R.id.txt_version)).setText(getString(R.string.about_version, version));
        } catch (PackageManager.NameNotFoundException e) {
            // If the lookup throws, only the trace is printed, and txt_version keeps whatever text
            // the layout gave it.
            e.printStackTrace();
        }
    }
}
