/*
 * Base for tasks run on a caller-supplied executor that notify one optional listener once their
 * result reaches onPostExecute. Subclasses produce a String in the background, and their
 * onPostExecute overrides must call super or the listener is never told.
 */
package com.iab.omid.library.freewheeltv.walking.async;

import android.os.AsyncTask;

import java.util.concurrent.ThreadPoolExecutor;

import org.json.JSONObject;

public abstract class OmidAsyncTask extends AsyncTask {
    protected final StateProvider stateProvider;
    private OmidAsyncTaskListener listener;

    public OmidAsyncTask(StateProvider stateProvider) {
        this.stateProvider = stateProvider;
    }

    public void start(ThreadPoolExecutor executor) {
        // Passes no parameters; the subclasses' doInBackground ignores them.
        executeOnExecutor(executor, new Object[0]);
    }

    public void setListener(OmidAsyncTaskListener listener) {
        this.listener = listener;
    }

    // Routes the raw AsyncTask callback to the typed variant
    @Override
    protected void onPostExecute(Object o) {
        // A non-String result from doInBackground would throw ClassCastException here.
        onPostExecute((String) o);
    }

    protected void onPostExecute(String result) {
        if (this.listener != null) {
            this.listener.onTaskCompleted(this);
        }
    }

    public interface OmidAsyncTaskListener {
        void onTaskCompleted(OmidAsyncTask omidAsyncTask);
    }

    /**
     * Lets tasks read and replace the last published snapshot.
     */
    public interface StateProvider {
        JSONObject getPreviousState();

        void setPreviousState(JSONObject jSONObject);
    }
}
