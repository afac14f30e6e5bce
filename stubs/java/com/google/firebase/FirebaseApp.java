// Stand-in for Firebase (com.google.firebase.FirebaseApp): no Firebase project can be reached here;
// initialising only records the application context.
package com.google.firebase;

import android.content.Context;

public final class FirebaseApp {
    private static FirebaseApp instance;

    private final Context context;

    private FirebaseApp(Context context) {
        this.context = context;
    }

    /**
     * Never null here; the real call gives null when no options are configured.
     */
    public static FirebaseApp initializeApp(Context context) {
        if (instance == null) {
            instance = new FirebaseApp(context.getApplicationContext());
        }
        return instance;
    }
}
