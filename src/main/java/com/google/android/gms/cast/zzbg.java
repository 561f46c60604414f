/*
 * A RemoteCall that keeps an owner zzbr and the constructor's third and fourth strings. On accept
 * it passes them to owner.zzI after a null first argument, followed by the cast client and the
 * task source.
 */
package com.google.android.gms.cast;

import com.google.android.gms.cast.internal.zzx;
import com.google.android.gms.common.api.internal.RemoteCall;
import com.google.android.gms.tasks.TaskCompletionSource;

public final class zzbg implements RemoteCall {
    public final zzbr zza;
    public final String zzb;
    public final String zzc;

    public zzbg(zzbr owner, String ignored, String first, String second) {
        this.zza = owner;
        this.zzb = first;
        this.zzc = second;
    }

    @Override // com.google.android.gms.common.api.internal.RemoteCall
    public final void accept(Object clientObject, Object sourceObject) {
        this.zza.zzI(null, this.zzb, this.zzc, (zzx) clientObject, (TaskCompletionSource) sourceObject);
    }
}
