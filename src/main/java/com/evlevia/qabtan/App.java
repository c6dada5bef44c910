package com.evlevia.qabtan;

import android.app.Application;
import android.content.Context;

/** The application: keeps its context for the code that has no screen at hand (State, Economy). */
public class App extends Application {
    public static Context ctx;

    @Override
    public void onCreate() {
        super.onCreate();
        ctx = this;
    }
}
