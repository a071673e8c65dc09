/*
 * On first launch it clears the first-come flag and opens the guide on top, then builds the
 * welcome screen anyway. The title fades in over 1200 ms. 1000 ms after it starts, a handler
 * message plays a rubber-band animation whose end triggers auto-login with credentials that
 * `ActivityChatLogin` saved. A successful login opens the wait screen with the parsed uid. A
 * failed response, an unparsable uid, an exception or missing credentials all lead to the login
 * screen, and this screen finishes in every case. `onDestroy` drops a pending animation message
 * and cancels a running login.
 */
package org.zalbevik.chihuobang.chat;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.meldavel.ui_library.androidAnimation.Techniques;
import com.meldavel.ui_library.androidAnimation.YoYo;
import com.nineoldandroids.animation.Animator;

import galvorix.magi.network.http.HttpProcessException;
import galvorix.magi.tasks.TaskHandle;

import org.zalbevik.chihuobang.ActivityGuide;
import org.zalbevik.chihuobang.R;
import org.zalbevik.chihuobang.base.BaseActivity;
import org.zalbevik.chihuobang.client.CHBRsp;

@SuppressLint("HandlerLeak")
public class ActivityChatWelcom extends BaseActivity {
    /**
     * Used only as the handler message code, not as a time.
     */
    private final static int GoAnimation = 500;
    /**
     * Delay in milliseconds before the second animation. With the 1200 ms fade, the rubber band
     * starts 200 ms before the fade-in ends.
     */
    private final static int GoAnimationDelayTime = 1000;

    private View textSlogen;

    /**
     * These keys and `SPNameLogin` must match those `ActivityChatLogin` writes.
     */
    private static final String ExtraAccount = "account";
    private static final String ExtraPassowrd = "password";
    private static final String ExtraFirstCome = "firstCome";

    // 延时启动欢迎动画
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Only the animation message is handled; any other message is ignored.
            switch (msg.what){
                case GoAnimation:
                    startWelcomeAnimation();
                    break;
            }
        }
    };

    /**
     * sharedPreference名称，记录自动登录使用的账号密码信息
     */
    private static final String SPNameLogin = "spAutoLogin";
    private static final String SPNameGuide = "spFirstCome";

    /**
     * Set only when saved credentials exist and auto-login is sent.
     */
    private TaskHandle handle;
    private String loginUid;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 若是第一次打开应用，则显示使用指南
        SharedPreferences spFirst = getSharedPreferences(SPNameGuide, MODE_PRIVATE);
        // Defaults to true, so a missing entry counts as the first launch.
        boolean bFirst = spFirst.getBoolean(ExtraFirstCome, true);
        if (bFirst) {
            // The flag is cleared before the guide opens, so the guide appears only once.
            spFirst.edit().putBoolean(ExtraFirstCome, false).commit();
            Intent i = new Intent(this, ActivityGuide.class);
            startActivity(i);
        }

        setContentView(R.layout.activity_main);
        initWelcomView();
    }

    /*
         * 欢迎页面动画
         */
    private void initWelcomView() {
        // region 标题动画
        textSlogen = findViewById(R.id.txt_welcome_title);
        YoYo.with(Techniques.FadeIn)
                .duration(1200)
                .playOn(textSlogen);
        mHandler.sendEmptyMessageDelayed(GoAnimation,
                GoAnimationDelayTime);
        // endregion
    }

    /**
     * 动画结束后，开始登录
     */
    private void startWelcomeAnimation() {
        YoYo.with(Techniques.RubberBand)
                .duration(1200)
                .interpolate(new AccelerateDecelerateInterpolator())
                .withListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // 启动自动登录; not once the user has left the screen
                        if (!isFinishing()) {
                            startLogin();
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                })
                .playOn(textSlogen);
    }

    private void startLogin() {
        // 登录时，先看是否记录了上一次成功登录时使用的账号密码
        // 若有，则发送登录请求自动登录，而不显示登录注册界面
        SharedPreferences spAccountandPassword = getSharedPreferences(
                SPNameLogin, MODE_PRIVATE);
        // Missing entries read as "", which sends the flow to the login screen.
        String account = spAccountandPassword.getString(ExtraAccount, "");
        String password = spAccountandPassword.getString(ExtraPassowrd, "");

        // 发送登录请求自动登录
        if (!account.isEmpty() && !password.isEmpty()) {
            handle = getClient().arrangeLoginGroup(account, password);
            handle.setReceiver(this);
            handle.pullTrigger();
        } else {
            // This screen finishes right after starting the login screen, so the login screen is
            // left on its own.
            startActivityForResult(new Intent(this,
                            ActivityChatLogin.class),
                    ActivityChatLogin.REGISTER_IN_ADVANCE);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A welcome animation not yet started must not start after the screen is gone
        mHandler.removeMessages(GoAnimation);
        if (handle != null) {
            handle.cancel();
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Adds nothing to the base handling.
        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public void onResult(TaskHandle handle, CHBRsp result) {
        // Code 0 means the saved credentials were accepted.
        if (result.code() == 0) {
            try {
                // 登录成功，进入等待页面
                loginUid = result.parseLoginUid();
                startActivity(new Intent(this, ActivityChatWait.class)
                        .putExtra("uid", loginUid));

                finish();
            } catch (HttpProcessException e) {
                e.printStackTrace();

                // An unparsable uid is treated as a failed auto-login.
                startActivity(new Intent(this, ActivityChatLogin.class));
                finish();
            }
        } else {
            // 自动登录失败，进入登录页面
            startActivity(new Intent(this, ActivityChatLogin.class));
            finish();
        }
    }


    @Override
    public void onException(TaskHandle handle, Throwable throwable) {
        // The base handler runs first; the user is then sent to manual login.
        super.onException(handle, throwable);

        startActivity(new Intent(this, ActivityChatLogin.class));
        finish();
    }

}
