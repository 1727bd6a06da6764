/*
 * A remote call that runs on a connected zzd client. It takes the client's service as a zzg and
 * calls zzc with a request built from two nulls. A zzo wraps the task source and completes the
 * caller's AppSetIdInfo task once the service answers.
 */
package com.google.android.gms.internal.appset;

import android.os.RemoteException;

import com.google.android.gms.appset.AppSetIdInfo;
import com.google.android.gms.common.api.internal.RemoteCall;
import com.google.android.gms.tasks.TaskCompletionSource;

public final class zzm implements RemoteCall {

    public final zzp zza;

    public zzm(zzp client) {
        this.zza = client;
    }

    @Override
    public final void accept(Object api, Object taskSource) throws RemoteException {
        zzd client = (zzd) api;
        TaskCompletionSource<AppSetIdInfo> tcs = (TaskCompletionSource<AppSetIdInfo>) taskSource;
        zzg service = (zzg) client.getService();

        service.zzc(new com.google.android.gms.appset.zza(null, null), new zzo(zza, tcs));
    }
}
