/*
 * Shows a splash screen: the slogan fades in, a delayed handler message starts a flip animation,
 * and when that ends the whole welcome layout fades out before the app moves on to the guide or
 * the main screen. It also starts the location service on creation, and starts an update check
 * once the fade-out begins. A shared-preferences flag picks the destination, so the guide appears
 * only on the first launch, before the flag is written.
 */
package org.zalbevik.chihuobang.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;

import com.meldavel.ui_library.androidAnimation.Techniques;
import com.meldavel.ui_library.androidAnimation.YoYo;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.umeng.update.UmengUpdateAgent;

import org.zalbevik.chihuobang.R;
import org.zalbevik.chihuobang.base.BaseActionBarActivity;

public class ActivityWelcome extends BaseActionBarActivity {
    /**
     * Message code that the handler maps to startWelcomeAnimation; the value only has to match the
     * case in handleMessage.
     */
    private static final int GoAnimation = 500; //使用handler的消息
    private static final int GoAnimationDelayTime = 1000; // 使用handler通知启动动画消息的发送时间，ms为单位
    /**
     * Preferences file that holds the first-run flag read in removeWelcomeView.
     */
    private static final String SPNameGuide = "spFirstCome";
    private static final String ExtraFirstCome = "firstCome";
    private ImageView imgSlogan;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        startService(new Intent(this, ServiceLocation.class));
        imgSlogan = (ImageView) findViewById(R.id.img_logo_slogan);
        // Hidden at start so the slogan appears only through the fade-in animation.
        imgSlogan.setVisibility(View.INVISIBLE);//隐藏图像
        // 先让slogan淡入
        YoYo.with(Techniques.FadeIn)
                .duration(1200)
                .playOn(imgSlogan);

        // 通过handler让相应的动画动画执行
        mHandler.sendEmptyMessageDelayed(GoAnimation, GoAnimationDelayTime);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 离开时取消还没发出的动画消息
        mHandler.removeMessages(GoAnimation);
    }

    /**
     * slogan翻转显示的动画
     */
    private void startWelcomeAnimation() {
        // Runs about one second after onCreate. The slogan is made visible when the flip starts,
        // and its end hands over to removeWelcomeView, so the fade-out waits for the full 1500 ms
        // flip.
        YoYo.with(Techniques.FlipInX)
                .duration(1500)
                .interpolate(new AccelerateDecelerateInterpolator())
                .withListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {
                        imgSlogan.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        removeWelcomeView();
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                })
                .playOn(imgSlogan);
    }

    // 消除欢迎界面欢迎界面的view
    private void removeWelcomeView() {
        View welcomView = findViewById(R.id.layout_welcome);
        // If the layout has no view with this id, nothing runs and the activity never moves on.
        if (welcomView != null) {
            //新建一个动画集合
            AnimatorSet as = new AnimatorSet();
            //添加动画到动画集合中
            as.playTogether(
                    ObjectAnimator.ofFloat(welcomView, "alpha", 1.0f, 0.0f)
            );
            //设置动画的属性
            as.setDuration(1000);
            //动画结束后跳转到下一个界面
            as.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    //根据在SharePreference中启动标示取出的值做判断
                    SharedPreferences spFirst = getSharedPreferences(SPNameGuide, Context.MODE_PRIVATE);
                    // The flag defaults to true, so a missing key counts as the first launch; it
                    // is set to false before leaving for the guide, so later launches go straight
                    // to the main screen.
                    if (spFirst.getBoolean(ExtraFirstCome, true)) {
                        // commit writes synchronously, so the flag is saved before the guide
                        // opens.
                        spFirst.edit().putBoolean(ExtraFirstCome, false).commit();
                        //为true说明是第一次启动，则跳转到导航页
                        startActivity(new Intent(ActivityWelcome.this, ActivityGuide.class));
                        ActivityWelcome.this.finish();
                    } else {
                        startActivity(new Intent(ActivityWelcome.this, ActivityMain.class));
                        ActivityWelcome.this.finish();
                    }
                }
            });
            as.start();
            // The update check is allowed on any network type and runs while the fade-out plays.
            UmengUpdateAgent.setUpdateOnlyWifi(false);//不限于wifi下检测更新
            UmengUpdateAgent.update(this);//检测更新
        }
    }

    /**
     * 使用handler处理动画
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        // The handler is created with the activity, so it is bound to the main thread's looper and
        // startWelcomeAnimation runs on the main thread.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case GoAnimation:
                    startWelcomeAnimation();
                    break;

                default:
                    break;
            }
        }
    };
}
