/*
 * Application that stores itself in a static field in onCreate; getInstance returns null before
 * that runs.
 */
package com.norbenor.base;

import android.app.Application;

public class BaseApp extends Application {
    private static BaseApp instance;

    public static BaseApp getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
