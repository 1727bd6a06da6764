/*
 * Resolves an image name to a place it can be loaded from, checked in this order: a bundled asset
 * under st_img, a file cached in the app's files directory, or a Firebase Storage download that
 * Glide saves into that cache. Results arrive only through the callback. That is sometimes at once
 * and sometimes later from the storage and Glide listeners. Null means no image could be had.
 */
package app.image;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import com.bumptech.glide.Glide;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import app.util.NetworkUtil;
import app.callback.ResultCallback;

import java.io.File;
import java.io.IOException;

public class StorageImageLoader {

    public static final StorageImageLoader instance = new StorageImageLoader();

    /**
     * Asset file names, null until the first load lists them; kept on the shared instance after
     * that.
     */
    public String[] assetNames;
    public StorageReference storageRef = FirebaseStorage.getInstance("gs://game-assets.example").getReference();
    /**
     * The switch MainActivity sets.
     */
    public static StorageSwitch storageSwitch;

    public interface StorageSwitch {
        boolean isOn();
    }

    public void load(Context context, String name, ResultCallback<String> callback) {
        if (assetNames == null) {
            try {
                assetNames = context.getAssets().list("st_img");
            } catch (IOException e) {
                e.printStackTrace();
                // Here the bare name is passed back, not a path and not null.
                callback.onResult(name);
                return;
            }
        }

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

        // A file left by an earlier download is reused as it is.
        if (localFile.exists()) {
            callback.onResult(new File(cacheDirPath, name).getAbsolutePath());
            return;
        }

        String localPath = cacheDirPath + File.separator + name;

        // No asset and no cached copy while offline reports null at once, with no storage request.
        if (!NetworkUtil.isConnected(context)) {
            callback.onResult(null);
            return;
        }

        // For "a.png" this is the storage path "/st_img/a.png".
        StorageReference imageRef = storageRef.child(path + File.separator + name);

        // Resolves the download URL of the stored image
        // The URL lookup is asynchronous. Success continues the download; failure reports null.
        imageRef.getDownloadUrl()
                .addOnSuccessListener(uri -> loadWithGlide(context, callback, localPath, uri))
                .addOnFailureListener(e -> callback.onResult(null));
    }

    public void loadWithGlide(Context context, ResultCallback callback, String targetPath, Uri uri) {
        // Glide.with rejects a destroyed activity; in that case the callback is never called.
        if (context instanceof Activity && ((Activity) context).isDestroyed()) {
            return;
        }

        // Downloads the image to a file, then moves it to targetPath
        Glide.with(context).downloadOnly().load(uri).addListener(new FileCacheListener(this, callback, targetPath)).submit();
    }
}
