/*
 * Stores the application context in a static field during onCreate, so getAppContext can return it
 * from anywhere; before that it returns null.
 */
package com.example.boge.printer;

import android.app.Application;
import android.content.Context;

public class PrinterApp extends Application {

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
