/*
 * A RemoteCall that keeps an owner zzbr and two strings. On accept it hands them to owner.zzF with
 * null as the third argument, followed by the cast client and the task source.
 */
package com.google.android.gms.cast;

import com.google.android.gms.cast.internal.zzx;
import com.google.android.gms.common.api.internal.RemoteCall;
import com.google.android.gms.tasks.TaskCompletionSource;

public final class zzbf implements RemoteCall {
    public final zzbr zza;
    public final String zzb;
    public final String zzc;

    public zzbf(zzbr owner, String first, String second, zzbs extra) {
        this.zza = owner;
        this.zzb = first;
        this.zzc = second;
    }

    @Override // com.google.android.gms.common.api.internal.RemoteCall
    public final void accept(Object clientObject, Object sourceObject) {
        this.zza.zzF(this.zzb, this.zzc, null, (zzx) clientObject, (TaskCompletionSource) sourceObject);
    }
}
