/*
 * Stand-in for Umeng analytics' MobclickAgent: the app records no usage statistics here, so page
 * visits are not counted.
 */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
