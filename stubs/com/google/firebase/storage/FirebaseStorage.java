// Stand-in for the Firebase Storage library (com.google.firebase.storage), used under Robolectric.
// It is not that library: files are kept under the app's files folder, in "storage/".
package com.google.firebase.storage;

import android.content.Context;

import java.io.File;

public class FirebaseStorage {

    private static FirebaseStorage instance;

    private final Context context;

    private FirebaseStorage(Context context) {
        this.context = context;
    }

    /** One instance per Application object, which also gives the Context used for files. */
    public static synchronized FirebaseStorage getInstance() {
        Context app;
        try {
            app = (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            throw new IllegalStateException("No running Application", e);
        }
        if (instance == null || instance.context != app) {
            instance = new FirebaseStorage(app);
        }
        return instance;
    }

    public StorageReference getReference() {
        return new StorageReference(this, "");
    }

    Context getContext() {
        return context;
    }

    File fileFor(String path) {
        return new File(new File(context.getFilesDir(), "storage"), path);
    }
}
