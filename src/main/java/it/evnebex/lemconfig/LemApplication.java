package it.evnebex.lemconfig;

import android.app.Application;
import android.content.Context;

/**
 * The application. It keeps the application context for the model classes that read resources
 * without a context of their own.
 */
public class LemApplication extends Application {

    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
