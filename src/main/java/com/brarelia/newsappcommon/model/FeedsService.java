/*
 * A started service that runs a full ModelLoader pass on a background HandlerThread for each start
 * command, passing the shared inBackground flag. A new start request drops any queued pass that
 * has not begun, but a pass already running is left alone. Static flags let other code see whether
 * the service has been started and set whether loads run in background mode. onDestroy stops the
 * thread and clears the running flag.
 */
package com.brarelia.newsappcommon.model;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

public class FeedsService extends Service {
    private ServiceHandler handler;
    private HandlerThread handlerThread;
    /**
     * Static and read only when a queued message is handled, so a later setInBackground call
     * affects passes that have not started yet.
     */
    private static boolean inBackground = false;
    private static boolean isRunning = false;

    public static final String ACTION_REFRESH_ALL_DATA = "ACTION_REFRESH_ALL_DATA";

    public static final int DATA_CHANGE_TYPE_COMPLETE = 1;
    public static final int DATA_CHANGE_TYPE_ERROR = 2;
    public static final int DATA_CHANGE_TYPE_FIRST_COMPLETE = 3;
    public static final int DATA_CHANGE_TYPE_SECTION_COMPLETE = 4;
    public static final int DATA_CHANGE_TYPE_NEW_ITEMS = 5;
    public static final int DATA_CHANGE_TYPE_BEGIN = 6;
    public static final int DATA_CHANGE_TYPE_PRIORITY_1_COMPLETE = 7;

    @Override
    public void onCreate() {
        Log.d("DEBUG", "service created");
        createHandlerThread();
    }

    /**
     * The handler is tied to this thread's looper, so handleMessage runs off the main thread;
     * onStartCommand needs this handler to exist already.
     */
    public void createHandlerThread() {
        Log.d("DEBUG", "service created");
        handlerThread = new HandlerThread("FeedsServiceHandlerThread", android.os.Process.THREAD_PRIORITY_BACKGROUND);
        handlerThread.start();
        handler = new ServiceHandler(handlerThread.getLooper());
    }

    private final class ServiceHandler extends Handler {

        public ServiceHandler(Looper looper) {
            super(looper);
        }
        @Override
        public void handleMessage(Message msg) {
            // The message's arg1 (the startId) is ignored; every message triggers the same
            // complete load.
            new ModelLoader().execute(FeedsService.this, inBackground);
        }
    }

    public static void setInBackground(boolean inBackground){
        FeedsService.inBackground = inBackground;
    }

    public static boolean isRunning(){
        return isRunning;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d("DEBUG", "new service command");
        // Removing pending messages first leaves at most one pass waiting behind a running one.
        clearQueue();
        Message msg = handler.obtainMessage();
        msg.arg1 = startId;
        handler.sendMessage(msg);
        isRunning = true;
        // START_STICKY asks the system to recreate the service if it is killed.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind to this service.
        return null;
    }

    @SuppressLint("NewApi")
    @Override
    public void onDestroy() {
        clearQueue();
        if(handlerThread != null) {
            // quitSafely lets messages already due finish, while quit drops everything pending;
            // interrupt then signals the thread.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                handlerThread.quitSafely();
            } else {
                handlerThread.quit();
            }
            handlerThread.interrupt();
        }
        isRunning = false;
        super.onDestroy();
        Log.d("DEBUG", "service done");
    }

    @SuppressLint("NewApi")
    private void clearQueue(){
        if(handlerThread!= null && handler != null) {
            // A null token removes every pending callback and message.
            handler.removeCallbacksAndMessages(null);
            Log.d("DEBUG","clearing pending tasks");
        }
    }
}
