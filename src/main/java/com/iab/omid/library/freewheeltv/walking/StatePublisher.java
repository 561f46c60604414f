/*
 * Wraps each publish or cleanup request in an asynchronous task and submits it to the shared
 * queue, passing itself as the state provider. Publish tasks read and replace previousState from
 * their own code, so the stored snapshot changes as tasks run, not when publishState is called.
 */
package com.iab.omid.library.freewheeltv.walking;

import com.iab.omid.library.freewheeltv.walking.async.OmidAsyncTask;
import com.iab.omid.library.freewheeltv.walking.async.OmidAsyncTaskQueue;
import com.iab.omid.library.freewheeltv.walking.async.OmidCleanupAsyncTask;
import com.iab.omid.library.freewheeltv.walking.async.OmidEmptyPublishAsyncTask;
import com.iab.omid.library.freewheeltv.walking.async.OmidPublishAsyncTask;

import java.util.HashSet;

import org.json.JSONObject;

public class StatePublisher implements OmidAsyncTask.StateProvider {
    private final OmidAsyncTaskQueue taskQueue;
    /**
     * Last state recorded by a publish task; null until a task sets it.
     */
    private JSONObject previousState;

    public StatePublisher(OmidAsyncTaskQueue taskQueue) {
        this.taskQueue = taskQueue;
    }

    public void publishState(JSONObject jSONObject, HashSet<String> set, long timestamp) {
        this.taskQueue.submitTask(new OmidPublishAsyncTask(this, set, jSONObject, timestamp));
    }

    /**
     * Unlike publishState, the task built here neither compares with nor updates previousState.
     */
    public void publishEmptyState(JSONObject jSONObject, HashSet<String> set, long timestamp) {
        this.taskQueue.submitTask(new OmidEmptyPublishAsyncTask(this, set, jSONObject, timestamp));
    }

    public JSONObject getPreviousState() {
        return this.previousState;
    }

    public void setPreviousState(JSONObject jSONObject) {
        this.previousState = jSONObject;
    }

    /**
     * Queued through the same queue as publish requests.
     */
    public void cleanupCache() {
        this.taskQueue.submitTask(new OmidCleanupAsyncTask(this));
    }
}
