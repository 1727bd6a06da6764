// Stand-in for Firebase Storage (com.google.firebase.storage.StorageReference): an object path whose download URL is the local file under the base folder.
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StorageReference {

    private static final ExecutorService COMMAND_POOL = Executors.newCachedThreadPool();

    private final FirebaseStorage storage;
    private final String path;

    StorageReference(FirebaseStorage storage, String path) {
        this.storage = storage;
        this.path = path;
    }

    public StorageReference child(String pathString) {
        String joined = (path + "/" + pathString).replaceAll("/+", "/").replaceAll("^/|/$", "");
        return new StorageReference(storage, joined);
    }

    /** Fails with FileNotFoundException when the object is missing or no base folder is set. */
    public Task<Uri> getDownloadUrl() {
        return Tasks.call(COMMAND_POOL, () -> {
            String base = System.getProperty(FirebaseStorage.BASE_PROPERTY, System.getenv(FirebaseStorage.BASE_ENV));
            File file = new File(new File(String.valueOf(base), storage.bucket), path);
            if (base == null || !file.isFile()) {
                // The SDK fails here with a StorageException whose code is ERROR_OBJECT_NOT_FOUND,
                // not a FileNotFoundException.
                throw new FileNotFoundException("Object does not exist at location: gs://" + storage.bucket + "/" + path);
            }
            return Uri.fromFile(file);
        });
    }
}
