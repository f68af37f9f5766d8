/*
 * Keeps the running application object in a static field set in onCreate, so other code can reach
 * it through either static getter, and hands it to the app-wide uncaught exception handler. It
 * also looks up package info for this or any installed package, returning null when the name is
 * unknown.
 */
package com.cyremex.education;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.cyremex.education.base.BaseApplication;
import com.cyremex.education.service.AppUncaughtExceptionHandler;

public class EducationApplication extends BaseApplication {

    private static final String TAG = "EducationApplication";

    private static EducationApplication context;

    public static EducationApplication getInstance(){
        return context;
    }

    public static EducationApplication getDemoApplication() {
        return context;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before init so the handler gets this object; both getters return null until onCreate
        // has run.
        context = this;
        AppUncaughtExceptionHandler.getInstance().init(context);
    }

    public PackageInfo getLocalPackageInfo(){
        return getPackageInfo(getPackageName());
    }

    public PackageInfo getPackageInfo(String packageName){
        PackageInfo info = null;
        try {
            info = getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return info;
    }
}
