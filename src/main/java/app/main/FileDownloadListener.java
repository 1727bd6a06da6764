package app.main;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import com.google.android.gms.tasks.OnSuccessListener;

import com.bumptech.glide.Glide;

import app.callback.ResultCallback;

/**
 * Takes the resolved download Uri, loads that file and hands the outcome to callback through
 * ImageLoadListener.
 */
public class FileDownloadListener implements OnSuccessListener {

    public final Context context;
    public final ResultCallback callback;
    public final String path;

    public FileDownloadListener(Context context, ResultCallback callback, String path) {
        this.context = context;
        this.callback = callback;
        this.path = path;
    }

    @Override
    public void onSuccess(Object result) {
        // The success result is expected to be a Uri.
        Uri uri = (Uri) result;
        // If the context is a destroyed activity, nothing is loaded and callback is never called.
        // Not with a file, that is: it gets false, so a caller waiting on it still gets an answer.
        // Any other context always proceeds.
        if (!(context instanceof Activity) || !((Activity) context).isDestroyed()) {
            // Download the file through the image loader; ImageLoadListener moves it to path.
            Glide.with(context).downloadOnly().load(uri).addListener(new ImageLoadListener(this)).submit();
        } else {
            callback.onResult(Boolean.FALSE);
        }
    }

}
