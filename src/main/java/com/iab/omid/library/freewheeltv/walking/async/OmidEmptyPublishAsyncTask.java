/*
 * Publishes a state unconditionally, without comparing it to or recording it as the previous
 * snapshot. The JSON is serialized off the main thread; onPostExecute then, on the main thread,
 * hands the string to each registered session whose id is in the set, then notifies the listener.
 */
package com.iab.omid.library.freewheeltv.walking.async;

import com.iab.omid.library.freewheeltv.adsession.AdSessionInternal;
import com.iab.omid.library.freewheeltv.internal.AdSessionRegistry;

import java.util.Collection;
import java.util.HashSet;

import org.json.JSONObject;

public class OmidEmptyPublishAsyncTask extends AbstractOmidPublishAsyncTask {

    public OmidEmptyPublishAsyncTask(StateProvider stateProvider, HashSet<String> sessionIds, JSONObject state, long timestamp) {
        super(stateProvider, sessionIds, state, timestamp);
    }

    /**
     * Always non-null, so injection always runs.
     */
    protected String doInBackground(Object... params) {
        return this.state.toString();
    }

    protected void onPostExecute(String result) {
        injectCommand(result);
        super.onPostExecute(result);
    }

    private void injectCommand(String payload) {
        AdSessionRegistry registry = AdSessionRegistry.getInstance();
        if (registry != null) {
            // Sessions whose id is not in the set are skipped; an empty set sends nothing.
            for (AdSessionInternal adSession : (Collection<AdSessionInternal>) registry.getAdSessions()) {
                if (this.sessionIds.contains(adSession.getAdSessionId())) {
                    adSession.getAdSessionStatePublisher().publishEmptyNativeViewStateCommand(payload, this.timestamp);
                }
            }
        }
    }
}
