/*
 * Keeps the application object in a static field when it is created, so code without a Context can
 * reach it.
 */
package com.solnora.ime.chaowen;

import android.app.Application;

/**
 * The application object, reachable from code that has no context of its own.
 */
public class AppContext extends Application {
    private static AppContext instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    /**
     * Null until onCreate has run.
     */
    public static AppContext get() {
        return instance;
    }
}
