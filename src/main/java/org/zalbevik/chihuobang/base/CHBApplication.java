package org.zalbevik.chihuobang.base;

import android.app.Activity;
import android.app.Application;

import org.zalbevik.chihuobang.module_network.CHBNetworkModule;

import java.util.LinkedList;

import galvorix.magi.Magi;

/**
 * The application: owns the network module and keeps the open screens, so that AppExit can close
 * them all.
 */
public class CHBApplication extends Application {

    private static CHBApplication instance;

    private final LinkedList<Activity> activities = new LinkedList<Activity>();
    private CHBNetworkModule networkModule;

    public static CHBApplication getInstance() {
        return instance;
    }

    /**
     * The requests of the network module, to cancel those made under a tag.
     */
    public static CHBNetworkModule getHttpQueues() {
        return instance.getNetworkModule();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // The galvorix engine must be set up before the module's HTTP processor is made.
        Magi.initSystem(this, null);
        networkModule = new CHBNetworkModule(this);
    }

    public CHBNetworkModule getNetworkModule() {
        return networkModule;
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    public void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    public void AppExit() {
        for (Activity activity : new LinkedList<Activity>(activities)) {
            activity.finish();
        }
        activities.clear();
    }
}
