/*
 * Replaces the process-wide default uncaught-exception handler with one that writes a crash report
 * file and then ends the process. init must run first: it sets the log directory under
 * DataKeeper.fileRootPath, creates it when external storage is mounted, and saves the handler it
 * replaces. On a crash the report is built from package info, device fields and the stack trace,
 * written to a timestamped file, and passed to the saved handler only when handling reports
 * failure.
 */
package com.cyremex.education.service;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import com.cyremex.education.EducationApplication;
import com.cyremex.education.manage.DataKeeper;
import com.cyremex.education.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class AppUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {
    /**
     * Null until init runs; then holds whichever handler was the default before this one.
     */
    private Thread.UncaughtExceptionHandler mDefaultHandler;

    private Context applicationContext;
    private volatile boolean crashing;
    private String logpath="";

    /**
     * The dash-only pattern keeps colons and spaces out of the timestamp so it can go straight
     * into a file name.
     */
    private DateFormat mFormatter = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");

    private static AppUncaughtExceptionHandler sAppUncaughtExceptionHandler;

    public static AppUncaughtExceptionHandler getInstance() {
        if (sAppUncaughtExceptionHandler == null) {
            synchronized (AppUncaughtExceptionHandler.class) {
                if (sAppUncaughtExceptionHandler == null) {
                    sAppUncaughtExceptionHandler = new AppUncaughtExceptionHandler();
                }
            }
        }
        return sAppUncaughtExceptionHandler;
    }

    public void init(Context context) {
        // Set whether or not storage is mounted; if the directory is missing, the later write
        // throws inside saveExceptionToSdcard and is only logged.
        logpath=DataKeeper.fileRootPath+"/log";
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File file=new File(logpath);
            if (!file.exists()) {
                file.mkdirs();
            }
        }
        applicationContext = context.getApplicationContext();
        crashing = false;
        // Captured before replacing it so uncaughtException can still hand off to the earlier
        // handler.
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        // Printed first so the trace reaches the log even if the report fails.
        e.printStackTrace();
        if (!handlelException(e) && mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(t, e);
        }
        byebye();
    }

    private void byebye() {
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }

    /**
     * Returns false for a null throwable or when building the report throws; because
     * saveExceptionToSdcard catches its own errors, a failed file write still returns true and
     * skips the earlier handler.
     */
    private boolean handlelException(Throwable e) {
        if (e == null)
            return false;
        try {
            saveExceptionToSdcard(getCrashReport(e));
        } catch (Exception e1) {
            return false;
        }
        return true;
    }

    //获取应用名称
    private String getApplicationName(Context context) {
        PackageManager packageManager = null;
        ApplicationInfo applicationInfo = null;
        String result = null;
        try {
            packageManager = context.getPackageManager();
            applicationInfo = packageManager.getApplicationInfo(
                    context.getApplicationInfo().packageName, 0);
            result = (String) packageManager.getApplicationLabel(applicationInfo);
        } catch (PackageManager.NameNotFoundException e) {
            // Falls back to the last package-name segment. For example, "com.cyremex.education" gives
            // "education".
            String[] packageNameArray=context.getPackageName().split("\\.");
            result =packageNameArray[packageNameArray.length-1];
        }
        return result;
    }


    private String getCrashReport(Throwable e) {
        StringBuffer exceptionStr = new StringBuffer();
        // With no package info the report is empty, and that empty text is still written to a
        // file.
        PackageInfo pinfo = EducationApplication.getInstance().getLocalPackageInfo();
        if (pinfo == null)
            return "";
        if (e != null) {
            exceptionStr.append("App Version：" + pinfo.versionName);
            exceptionStr.append("_" + pinfo.versionCode + "\n");
            exceptionStr.append("OS Version：" + Build.VERSION.RELEASE);
            exceptionStr.append("_");
            exceptionStr.append(Build.VERSION.SDK_INT + "\n");
            exceptionStr.append("Vendor: " + Build.MANUFACTURER + "\n");
            exceptionStr.append("Model: " + Build.MODEL + "\n");
            // Falls back from the localized message to getMessage and then to toString, so a
            // NullPointerException without a message yields java.lang.NullPointerException.
            String exce = e.getLocalizedMessage();
            if (TextUtils.isEmpty(exce))
                exce = e.getMessage();
            exceptionStr.append("Exception: " + (TextUtils.isEmpty(exce) ? e
                    .toString() : exce) + "\n");
            StackTraceElement[] elements = e.getStackTrace();
            if (elements != null) {
                // Only this throwable's own frames are written; getCause is not followed, so
                // frames of a wrapped exception are absent.
                for (StackTraceElement item : elements) {
                    exceptionStr.append(item.toString() + "\n");
                }
            }
        } else
            exceptionStr.append("no exception. Throwable is null\n");

        return exceptionStr.toString();
    }

    private void saveExceptionToSdcard(String report) {
        String time = mFormatter.format(new Date());
        try {
            // FileOutputStream truncates an existing file, so two crashes in the same second leave
            // only the later report.
            String fileName = String.format("%s/%s_err.txt",logpath,time);
            FileOutputStream fos = new FileOutputStream(fileName);
            fos.write(report.getBytes());
            fos.close();
        } catch (Exception e) {
            Log.d("日志文件写入错误：",e.getMessage());
        }
    }
}
