package app.main;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import com.google.android.gms.tasks.OnSuccessListener;

import f.d.a.c_2;
import f.d.a.i_2;
import f.d.a.j;

import app.callback.ResultCallback;

import java.io.File;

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
        // Any other context always proceeds.
        if (!(context instanceof Activity) || !((Activity) context).isDestroyed()) {
            // Download the file through the image loader; ImageLoadListener moves it to path.
            j requestManager = c_2.e(context);
            i_2 request = requestManager.g(File.class);
            request.b(j.m);
            request.i = uri;
            request.l = true;
            request.a(new ImageLoadListener(this));
            request.h();
        }
    }

}
