/*
 * Completes an AppSetIdInfo task from a service reply made of a status and an optional info
 * object. The info, if present, is copied into an AppSetIdInfo.
 */
package com.google.android.gms.internal.appset;

import com.google.android.gms.appset.AppSetIdInfo;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.TaskCompletionSource;

public final class zzo extends zze {

    public final TaskCompletionSource<AppSetIdInfo> zza;

    public zzo(final zzp client, final TaskCompletionSource<AppSetIdInfo> taskSource) {
        super();
        this.zza = taskSource;
    }

    @Override
    public final void zzb(Status status, com.google.android.gms.appset.zzc info) {
        AppSetIdInfo runtimeInfo = null;
        // With null info the result stays null, and a success status then completes the task with
        // null.
        if (info != null) {
            runtimeInfo = new AppSetIdInfo(info.zzb(), info.zza());
        }

        // Status codes of zero or below set the result. Example: code 0 sets the result, and code
        // 8 fails the task with an ApiException carrying that status.
        if (status.getStatusCode() <= 0) {
            zza.setResult(runtimeInfo);
        } else {
            zza.setException(new ApiException(status));
        }
    }
}
