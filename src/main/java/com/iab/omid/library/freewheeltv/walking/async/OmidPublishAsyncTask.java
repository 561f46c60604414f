/*
 * Publishes a state only when it differs from the last recorded snapshot. doInBackground compares
 * and records on a background thread and returns the serialized state or null; onPostExecute sends
 * a non-empty result to each registered session whose id is in the set, then notifies the listener
 * either way.
 */
package com.iab.omid.library.freewheeltv.walking.async;

import android.text.TextUtils;

import com.iab.omid.library.freewheeltv.adsession.AdSessionInternal;
import com.iab.omid.library.freewheeltv.internal.AdSessionRegistry;
import com.iab.omid.library.freewheeltv.utils.OmidJSONUtil;

import java.util.Collection;
import java.util.HashSet;

import org.json.JSONObject;

public class OmidPublishAsyncTask extends AbstractOmidPublishAsyncTask {

    public OmidPublishAsyncTask(StateProvider stateProvider, HashSet<String> sessionIds, JSONObject state, long timestamp) {
        super(stateProvider, sessionIds, state, timestamp);
    }

    protected String doInBackground(Object... params) {
        // Nothing to publish when the state is unchanged
        if (OmidJSONUtil.equalStates(this.state, this.stateProvider.getPreviousState())) {
            // A null result skips injection but the listener is still notified.
            return null;
        }
        // Recorded before sending, so two tasks with equal states send once: the first records and
        // returns a string, the second finds a match and returns null.
        this.stateProvider.setPreviousState(this.state);
        return this.state.toString();
    }

    protected void onPostExecute(String result) {
        // True for null, so an unchanged state injects nothing.
        if (!TextUtils.isEmpty(result)) {
            injectCommand(result);
        }
        super.onPostExecute(result);
    }

    private void injectCommand(String payload) {
        AdSessionRegistry registry = AdSessionRegistry.getInstance();
        if (registry != null) {
            for (AdSessionInternal adSession : (Collection<AdSessionInternal>) registry.getAdSessions()) {
                if (this.sessionIds.contains(adSession.getAdSessionId())) {
                    adSession.getAdSessionStatePublisher().publishNativeViewStateCommand(payload, this.timestamp);
                }
            }
        }
    }
}
