/*
 * Turns a failed task into a result: on any failure the wrapped callback receives false and the
 * exception is dropped.
 */
package app.main;

import app.callback.ResultCallback;

import com.google.android.gms.tasks.OnFailureListener;

public class FailureCallback implements OnFailureListener {

    public final ResultCallback callback;

    public FailureCallback(ResultCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onFailure(Exception e) {
        callback.onResult(Boolean.FALSE);
    }
}
