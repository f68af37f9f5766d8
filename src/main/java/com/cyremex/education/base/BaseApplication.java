package com.cyremex.education.base;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.cyremex.education.manage.DataKeeper;
import com.luck.picture.lib.config.PictureSelectionConfig;

public class BaseApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        DataKeeper.init(this);
        // The screens open PictureSelector without an image engine, and the picker drops its engine
        // each time it closes: hand it one whenever a screen of the app comes up.
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                if (PictureSelectionConfig.imageEngine == null) {
                    PictureSelectionConfig.imageEngine = new GlideEngine();
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }
}
