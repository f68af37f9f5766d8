package com.cyremex.education.base;

import android.app.Application;

import com.cyremex.education.manage.DataKeeper;

public class BaseApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        DataKeeper.init(this);
    }
}
