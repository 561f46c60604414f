/*
 * A RemoteCall that calls zzk with the owner's zza field and then zze on the client's zzae
 * service, and finally completes the task with null.
 */
package com.google.android.gms.cast;

import com.google.android.gms.cast.internal.zzae;
import com.google.android.gms.cast.internal.zzx;
import com.google.android.gms.common.api.internal.RemoteCall;
import com.google.android.gms.common.internal.BaseGmsClient;
import com.google.android.gms.tasks.TaskCompletionSource;

public final class zzaz implements RemoteCall {
    public final zzbr zza;

    public zzaz(zzbr owner) {
        this.zza = owner;
    }

    @Override // com.google.android.gms.common.api.internal.RemoteCall
    public final void accept(Object clientObject, Object sourceObject) {
        zzbr owner = this.zza;
        BaseGmsClient client = (zzx) clientObject;
        TaskCompletionSource taskCompletionSource = (TaskCompletionSource) sourceObject;
        ((zzae) client.getService()).zzk(owner.zza);
        ((zzae) client.getService()).zze();
        // Reached only if both service calls return, and they always run in the order zzk then
        // zze.
        taskCompletionSource.setResult(null);
    }
}
