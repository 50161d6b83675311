/*
 * Static wrapper around android.util.Log whose v, w, i, e and d methods, each with and without a
 * Throwable, forward to Log only while a shared debug flag is on. The flag starts false, so
 * nothing is logged until setDebugMode is called. It can be set directly with a boolean, or from a
 * Context, in which case the application's debuggable flag decides it.
 */
package com.brasaza.android.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

public class Logger {

    /**
     * Read by every logging method; while it is false, all messages are dropped.
     */
    private static boolean isDebugMode = false;

    private Logger() {
        // Logger is a utility only class so private constructor would be fine
    }

    /**
     * Looks up this app's own ApplicationInfo and tests its FLAG_DEBUGGABLE bit. A failed lookup
     * counts as not debuggable.
     */
    public static boolean isDebuggable(Context context) {
        PackageManager pm = context.getPackageManager();
        ApplicationInfo appInfo;
        try {
            appInfo = pm.getApplicationInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        // Masks out the single debuggable bit so that other application flags don't affect the
        // result.
        return (appInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) == ApplicationInfo.FLAG_DEBUGGABLE;
    }

    /*
     * Enables or disables debug output directly; setDebugMode(Context) sets it
     * from the application's debuggable flag instead
     */
    public static void setDebugMode(boolean debugBool) {
        isDebugMode = debugBool;
    }

    /**
     * Overwrites any value set earlier through the boolean overload.
     */
    public static void setDebugMode(final Context context) {
        setDebugMode(isDebuggable(context));
    }

    public static void v(String tag, String msg) {
        // Each overload checks the flag before calling Log, so messages logged while debug mode is
        // off are discarded, not kept for later.
        if (isDebugMode)
            Log.v(tag, msg);
    }

    public static void v(String tag, String msg, Throwable exception) {
        if (isDebugMode)
            Log.v(tag, msg, exception);
    }

    public static void w(String tag, String msg) {
        if (isDebugMode)
            Log.w(tag, msg);
    }

    public static void w(String tag, String msg, Throwable exception) {
        if (isDebugMode)
            Log.w(tag, msg, exception);
    }

    public static void i(String tag, String msg) {
        if (isDebugMode)
            Log.i(tag, msg);
    }

    public static void i(String tag, String msg, Throwable exception) {
        if (isDebugMode)
            Log.i(tag, msg, exception);
    }

    public static void e(String tag, String msg) {
        if (isDebugMode)
            Log.e(tag, msg);
    }

    public static void e(String tag, String msg, Throwable exception) {
        if (isDebugMode)
            Log.e(tag, msg, exception);
    }

    public static void d(String tag, String msg) {
        if (isDebugMode)
            Log.d(tag, msg);
    }

    public static void d(String tag, String msg, Throwable exception) {
        if (isDebugMode)
            Log.d(tag, msg, exception);
    }

}
