package com.valmerix.util;

import android.content.Context;

/**
 * The signed-in user's cache, one per app. The sign-in that stores the token is not part of this
 * app.
 */
public class UserCacheManager {

    public static final String PREFS = "user_cache";
    private static UserCacheManager instance;
    private final Context context;

    private UserCacheManager(Context context) {
        this.context = context;
    }

    public static synchronized UserCacheManager getInstance(Context context) {
        // Keeps the application context, never an activity, so the singleton holds no screen.
        Context app = context.getApplicationContext();
        // Remade when a different application context is passed.
        if (instance == null || instance.context != app) {
            instance = new UserCacheManager(app);
        }
        return instance;
    }

    /** The signed-in user's token, or null when nobody is signed in. */
    public String getToken() {
        // Read on each call, so a token stored after creation is seen.
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("token", null);
    }
}
