package app.image;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import com.google.android.gms.tasks.TaskCompletionSource;

import f.d.a.c_2;
import f.d.a.i_2;
import f.d.a.j;
import f.f.d.f0.b_2;
import f.f.d.f0.f_2;
import f.f.d.f0.g_2;
import app.network.NetworkUtil;
import app.callback.ResultCallback;

import java.io.File;
import java.io.IOException;

public class StorageImageLoader {

    public static final StorageImageLoader instance = new StorageImageLoader();

    public String[] assetNames;
    public f_2 storageRef = b_2.a("gs://game-assets.example").c();
    public PathCallback callback;

    public interface PathCallback {
    }

    public void load(Context context, String name, ResultCallback<String> callback) {
        // The bundled asset list is read once and kept on the shared instance.
        if (assetNames == null) {
            try {
                assetNames = context.getAssets().list("st_img");
            } catch (IOException e) {
                e.printStackTrace();
                callback.onResult(name);
            }
        }

        // Bundled images take priority and are returned as an android_asset URL.
        for (String s : assetNames) {
            if (name.equals(s)) {
                callback.onResult("file:///android_asset/st_img/" + name);
                return;
            }
        }

        String cacheDirPath = context.getApplicationContext().getFilesDir().getAbsolutePath() + File.separator + "st_img";

        File cacheDir = new File(cacheDirPath);
        if (!cacheDir.exists()) cacheDir.mkdirs();

        // Folder of the image inside the storage bucket
        String path = File.separator + "st_img";
        File localFile = new File(cacheDirPath, name);

        // A file downloaded earlier into filesDir/st_img is reused without any network call.
        if (localFile.exists()) {
            callback.onResult(new File(cacheDirPath, name).getAbsolutePath());
            return;
        }

        String localPath = cacheDirPath + File.separator + name;

        // With no local copy and no connection, the callback gets null.
        if (!NetworkUtil.isConnected(context)) {
            callback.onResult(null);
            return;
        }

        // The storage path mirrors the local folder: /st_img/<name>.
        f_2 imageRef = storageRef.a(path + File.separator + name);

        // Resolves the download URL of the stored image
        TaskCompletionSource<Uri> urlTask = new TaskCompletionSource<>();
        g_2 scheduler = g_2.a;
        g_2.c.execute(new f.f.d.f0.d_2(imageRef, urlTask));

        // The URL lookup is asynchronous. Success continues the download; failure reports null.
        urlTask.getTask()
                .addOnSuccessListener(uri -> loadWithGlide(context, callback, localPath, uri))
                .addOnFailureListener(e -> callback.onResult(null));
    }

    public void loadWithGlide(Context context, ResultCallback callback, String targetPath, Uri uri) {
        // If the activity is already destroyed, nothing is loaded and the callback is never
        // called.
        if (context instanceof Activity && ((Activity) context).isDestroyed()) {
            return;
        }

        // Downloads the image to a file, then moves it to targetPath
        i_2 url = c_2.e(context)
                .g(File.class);
        url.b(j.m);
        url.i = uri;
        url.l = true;
        url.a(new FileCacheListener(this, callback, targetPath));
        url.h();
    }
}
