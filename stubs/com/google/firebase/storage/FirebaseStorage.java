// Stand-in for Firebase Storage (com.google.firebase.storage.FirebaseStorage): a bucket whose objects live under a local base folder named by a setting.
package com.google.firebase.storage;

public class FirebaseStorage {

    /** Folder on this machine that holds <bucket>/<path> for every object: system property, else environment variable. */
    public static final String BASE_PROPERTY = "firebase.storage.base";
    public static final String BASE_ENV = "FIREBASE_STORAGE_BASE";

    final String bucket;

    private FirebaseStorage(String bucket) {
        this.bucket = bucket;
    }

    /** url is gs://<bucket>. */
    public static FirebaseStorage getInstance(String url) {
        if (!url.startsWith("gs://")) {
            throw new IllegalArgumentException("Please use a gs:// URL for your Firebase Storage bucket.");
        }
        // Every call makes a new instance bound to no FirebaseApp; the SDK caches one per app and
        // bucket.
        return new FirebaseStorage(url.substring("gs://".length()).replaceAll("/+$", ""));
    }

    public StorageReference getReference() {
        return new StorageReference(this, "");
    }
}
