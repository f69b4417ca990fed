package com.example.boge.printer;

import android.app.Application;
import android.content.Context;

public class PrinterApp extends Application {

    /**
     * Nothing in this class assigns appContext, so getAppContext returns whatever another part of
     * the code set.
     */
    private static Context appContext;
    public static Context getAppContext() {

        return appContext;
    }
}
