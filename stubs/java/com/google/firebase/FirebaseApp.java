// Stand-in for Firebase core (com.google.firebase): not the real SDK; only remembers that it was initialized.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {
    private static FirebaseApp instance;

    private FirebaseApp() {
    }

    public static FirebaseApp initializeApp(Context context) {
        if (instance == null) instance = new FirebaseApp();
        return instance;
    }
}
