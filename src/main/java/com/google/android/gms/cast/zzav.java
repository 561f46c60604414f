/*
 * A RemoteCall that, given a zzx client and a task source, invokes zzg on the client's zzae
 * service with a zzbi callback and the stored string array.
 */
package com.google.android.gms.cast;

import com.google.android.gms.cast.internal.zzae;
import com.google.android.gms.cast.internal.zzx;
import com.google.android.gms.common.api.internal.RemoteCall;
import com.google.android.gms.common.internal.BaseGmsClient;
import com.google.android.gms.tasks.TaskCompletionSource;

public final class zzav implements RemoteCall {
    public final zzbr zza;
    public final String[] zzb;

    public zzav(zzbr owner, String[] values) {
        this.zza = owner;
        this.zzb = values;
    }

    @Override // com.google.android.gms.common.api.internal.RemoteCall
    public final void accept(Object clientObject, Object sourceObject) {
        zzbr owner = this.zza;
        String[] values = this.zzb;
        BaseGmsClient client = (zzx) clientObject;
        TaskCompletionSource taskCompletionSource = (TaskCompletionSource) sourceObject;
        // The task source is not completed here; it is passed into zzbi together with the owner,
        // so completion rests with that callback.
        zzbi callback = new zzbi(owner, taskCompletionSource);
        ((zzae) client.getService()).zzg(callback, values);
    }
}
