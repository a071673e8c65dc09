/*
 * Shows the outcome of a payment started by ActivityOrderPay and offers two exits. The message
 * depends on the PAYRESULT extra. Either button opens a new screen and closes this one, so back
 * does not return here.
 */
package org.zalbevik.chihuobang.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import org.zalbevik.chihuobang.R;
import org.zalbevik.chihuobang.base.BaseSlidingActionBarActivity;

public class ActivityPayComplete extends BaseSlidingActionBarActivity implements View.OnClickListener{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_complete);

        //初始化toolbar和标题栏
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Up navigation is off here, so the two buttons are the only exits this screen provides.
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getLayoutInflater().inflate(R.layout.layout_toolbar_title_only, toolbar);
        ((TextView)toolbar.findViewById(R.id.toolbar_title)).setText("支付结果");

        findViewById(R.id.btn_go_order).setOnClickListener(this);
        findViewById(R.id.btn_go_others).setOnClickListener(this);

        // A missing extra defaults to -1 and shows the failure text.
        int pay_result = getIntent().getIntExtra(ActivityOrderPay.PAYRESULT, -1);
        switch (pay_result){
            case 0:
                ((TextView)findViewById(R.id.txt_pay_result)).setText("恭喜您，支付成功啦！");
                break;
            case 1:
                ((TextView)findViewById(R.id.txt_pay_result)).setText("支付结果确认中，先去逛逛吧！");
                break;
            default:
                ((TextView)findViewById(R.id.txt_pay_result)).setText("支付失败了呢！");
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // Goes to the order center; finishing keeps this result screen out of the back stack.
            case R.id.btn_go_order:
                startActivity(new Intent(this, ActivityOrderCenter.class));
                overridePendingTransition(
                        R.anim.push_left_in_no_alph, R.anim.push_left_out_no_alpha);
                finish();
                break;
            case R.id.btn_go_others:
                // Opens the main screen with selectPage set to 0.
                startActivity(new Intent(this, ActivityMain.class).putExtra("selectPage", 0));
                overridePendingTransition(
                        R.anim.push_left_in_no_alph, R.anim.push_left_out_no_alpha);
                finish();
                break;
            default:
                break;
        }
    }
}
