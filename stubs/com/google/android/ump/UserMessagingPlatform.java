// Stand-in for com.google.android.ump.UserMessagingPlatform (User Messaging Platform): the update succeeds and no form is required.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class UserMessagingPlatform {
    private UserMessagingPlatform() {
    }

    public static ConsentInformation getConsentInformation(Context context) {
        // Ignores activity and params and never calls onFailure; the SDK requests status over the
        // network.
        return (activity, params, onSuccess, onFailure) ->
                new Handler(Looper.getMainLooper()).post(onSuccess::onConsentInfoUpdateSuccess);
    }

    /** No form is required here, so the form step ends at once as dismissed without an error. */
    public static void loadAndShowConsentFormIfRequired(Activity activity, ConsentForm.OnConsentFormDismissedListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onConsentFormDismissed(null));
    }
}
