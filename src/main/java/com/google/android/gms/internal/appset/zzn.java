/*
 * Builds the zzd client for this API from a context, a looper, client settings and the connection
 * and failure listeners. The API takes no options, so the NoOptions argument is never read.
 */
package com.google.android.gms.internal.appset;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.internal.ConnectionCallbacks;
import com.google.android.gms.common.api.internal.OnConnectionFailedListener;
import com.google.android.gms.common.internal.ClientSettings;

public final class zzn extends Api.AbstractClientBuilder<zzd, Api.ApiOptions.NoOptions> {

    @Override
    public final zzd buildClient(final Context context, final Looper looper, final ClientSettings settings, final Api.ApiOptions.NoOptions options, final ConnectionCallbacks callbacks, final OnConnectionFailedListener listener) {
        // A new client is created for each call; no client is cached here.
        return new zzd(context, looper, settings, callbacks, listener);
    }
}
