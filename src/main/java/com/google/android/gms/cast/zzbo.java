/*
 * A Runnable that calls the static zzbr.zzz with the holder's zza field and the stored zzy target.
 */
package com.google.android.gms.cast;

import com.google.android.gms.cast.internal.zzy;

public final class zzbo implements Runnable {
    public final zzbq zza;
    public final zzy zzb;

    public zzbo(zzbq holder, zzy target) {
        this.zza = holder;
        this.zzb = target;
    }

    @Override // java.lang.Runnable
    public final void run() {
        zzbr.zzz(this.zza.zza, this.zzb);
    }
}
