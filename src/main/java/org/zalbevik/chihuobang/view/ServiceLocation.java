package org.zalbevik.chihuobang.view;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import org.zalbevik.chihuobang.R;
import org.zalbevik.chihuobang.base.CHBApplication;
import org.zalbevik.chihuobang.module_data.client.UserInfo;

/**
 * Settles the city whose dishes and news the lists show: the logged-in user's city, else the
 * default city. It keeps it in shared preferences, where ActivityMain.getCityId reads it, and
 * stops.
 */
public class ServiceLocation extends Service {
    public static final String SPNameLocation = "spLocation";
    public static final String ExtraCityId = "cityId";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        UserInfo user = ((CHBApplication) getApplication()).getNetworkModule().getLoginUser();
        // UserInfo.city holds the region id of the user's city, empty when none was chosen.
        String cityId = user != null && user.city != null && !user.city.isEmpty()
                ? user.city : getString(R.string.default_city_id);
        getSharedPreferences(SPNameLocation, Context.MODE_PRIVATE).edit().putString(ExtraCityId, cityId).commit();
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
