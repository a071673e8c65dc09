/*
 * Counts down once per second in a TextView, keeping it disabled while counting, then re-enables
 * it and shows a finishing string resource.
 */
package org.zalbevik.chihuobang.widget;

import android.widget.TextView;

public class CountDownRunner implements Runnable {

    /**
     * -1 means idle. start only runs while idle, and both the finish step and stop reset it to -1.
     */
    private int mCount;
    /**
     * done holds a string resource id and is passed to setText(int).
     */
    private int done;
    private TextView txt;

    public CountDownRunner(TextView txt) {
        this.txt = txt;
        this.mCount = -1;
    }

    @Override
    public void run() {
        // Example: start(3, id) shows 3, then 2 and 1 a second apart. On the third tick 0 is set
        // but is at once replaced by the done text.
        txt.setText(Integer.toString(--mCount));
        if (mCount > 0) {
            txt.postDelayed(this, 1000);
        } else {
            mCount = -1;
            txt.setEnabled(true);
            txt.setText(done);
        }
    }

    /**
     * @param count   从多少秒開始
     * @param doneStr 计时完毕要显示什么信息,
     */
    public void start(int count, int doneStr) {
        // A start call during a running countdown is ignored.
        if (mCount < 0) {
            txt.setEnabled(false);
            mCount = count;
            txt.setText(Integer.toString(count));
            txt.postDelayed(this, 1000);
            done = doneStr;
        }
    }

    /**
     * stop drops the pending tick and returns to idle, but leaves the view disabled and showing
     * its last number.
     */
    public void stop() {
        txt.removeCallbacks(this);
        mCount = -1;
    }
}
