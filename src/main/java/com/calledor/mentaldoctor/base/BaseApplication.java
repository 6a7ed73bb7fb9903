package com.calledor.mentaldoctor.base;

import android.app.Application;

import com.calledor.mentaldoctor.manager.SharedPreferenceManager;
import com.calledor.mentaldoctor.manager.UserManager;

/**
 * The application class. Holds the one SharedPreferenceManager and the one UserManager, so the
 * user's cookies cached in UserManager live as long as the process.
 */
public class BaseApplication extends Application {
    private SharedPreferenceManager prefManager;
    private UserManager userManager;

    @Override
    public void onCreate() {
        super.onCreate();
        // UserManager reads and writes the session through getPrefManager(), so that one comes
        // first.
        prefManager = new SharedPreferenceManager(this);
        userManager = new UserManager(this);
    }

    public UserManager getUserManager() {
        return userManager;
    }

    public SharedPreferenceManager getPrefManager() {
        return prefManager;
    }
}
