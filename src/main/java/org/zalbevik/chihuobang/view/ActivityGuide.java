package org.zalbevik.chihuobang.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import org.zalbevik.chihuobang.R;
import org.zalbevik.chihuobang.base.BaseActionBarActivity;

/**
 * Shown on the first launch only, after the splash: what the app offers, and a button that goes
 * on to the main screen, where later launches go straight away.
 */
public class ActivityGuide extends BaseActionBarActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        findViewById(R.id.btn_start).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        startActivity(new Intent(this, ActivityMain.class));
        overridePendingTransition(R.anim.push_left_in_no_alph, R.anim.push_left_out_no_alpha);
        finish();
    }
}
