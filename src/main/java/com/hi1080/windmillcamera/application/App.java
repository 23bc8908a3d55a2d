/*
 * Stores the application context in a static field during onCreate, so code without its own
 * Context can fetch it later; the field is null until onCreate has run.
 */
package com.hi1080.windmillcamera.application;

import android.app.Application;
import android.content.Context;

/**
 * 应用入口，保存全局Context
 */
public class App extends Application {

    private static Context appContext;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
    }

    public static Context getAppContext() {
        return appContext;
    }
}
