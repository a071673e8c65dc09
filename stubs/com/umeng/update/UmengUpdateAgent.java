/*
 * Stand-in for Umeng's update agent (the update service is discontinued): the update check finds no
 * newer version, so nothing is shown and the network setting changes nothing.
 */
package com.umeng.update;

import android.content.Context;

public class UmengUpdateAgent {

    public static void setUpdateOnlyWifi(boolean onlyWifi) {
    }

    public static void update(Context context) {
    }
}
