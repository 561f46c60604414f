/*
 * A stateless RemoteCall that calls zzr on the client's zzae service and then completes the task
 * with true.
 */
package com.google.android.gms.cast;

import com.google.android.gms.cast.internal.zzae;
import com.google.android.gms.cast.internal.zzx;
import com.google.android.gms.common.api.internal.RemoteCall;
import com.google.android.gms.common.internal.BaseGmsClient;
import com.google.android.gms.tasks.TaskCompletionSource;

public final class zzaw implements RemoteCall {
    /**
     * One shared instance serves all callers, since the class has no fields and its constructor is
     * private.
     */
    public static final zzaw zza = new zzaw();

    private zzaw() {
    }

    @Override // com.google.android.gms.common.api.internal.RemoteCall
    public final void accept(Object clientObject, Object sourceObject) {
        BaseGmsClient client = (zzx) clientObject;
        TaskCompletionSource taskCompletionSource = (TaskCompletionSource) sourceObject;
        ((zzae) client.getService()).zzr();
        // Reached only after zzr returns; if zzr throws, the task is not completed here.
        taskCompletionSource.setResult(true);
    }
}
