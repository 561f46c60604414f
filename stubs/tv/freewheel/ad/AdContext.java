// Stand-in for the FreeWheel ad SDK (not served here / ad service unreachable): a request completes with success and no slots, so callers take their no-ad path.
package tv.freewheel.ad;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import tv.freewheel.ad.interfaces.IAdContext;
import tv.freewheel.ad.interfaces.IConstants;
import tv.freewheel.ad.interfaces.IEvent;
import tv.freewheel.ad.interfaces.IEventListener;
import tv.freewheel.ad.interfaces.ISlot;
import tv.freewheel.ad.request.config.AdRequestConfiguration;

public class AdContext implements IAdContext {
    private static final String TAG = AdManager.TAG;
    private static final IConstants CONSTANTS = new Constants();

    private final Map<String, List<IEventListener>> listeners = new HashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final AdResponse adResponse = new AdResponse();
    private boolean disposed;

    AdContext() {
    }

    public AdResponse getAdResponse() {
        return adResponse;
    }

    @Override
    public void loadExtension(String name) {
        // The SDK loads the named extension; this stub only logs the name.
        Log.i(TAG, "loadExtension " + name);
    }

    @Override
    public IConstants getConstants() {
        return CONSTANTS;
    }

    @Override
    public void setActivity(Activity activity) {
        Log.i(TAG, "setActivity " + activity.getClass().getSimpleName());
    }

    @Override
    public void registerVideoDisplayBase(ViewGroup base) {
        Log.i(TAG, "registerVideoDisplayBase " + base.getClass().getSimpleName());
    }

    @Override
    public void setParameter(String name, Object value, IConstants.ParameterLevel level) {
        // The SDK applies the parameter; this stub only logs it, so it changes no later request.
        Log.i(TAG, "setParameter " + name + "=" + value + " (" + level + ")");
    }

    @Override
    public void addEventListener(String eventType, IEventListener listener) {
        List<IEventListener> list = listeners.get(eventType);
        if (list == null) {
            list = new ArrayList<>();
            listeners.put(eventType, list);
        }
        list.add(listener);
    }

    /** No slot exists, so this is always null. */
    @Override
    public ISlot getSlotByCustomId(String customId) {
        return null;
    }

    @Override
    public List<ISlot> getSlotsByTimePositionClass(IConstants.TimePositionClass positionClass) {
        // The SDK returns the matching slots of the loaded response; this stub always returns an
        // empty list.
        return new ArrayList<>();
    }

    @Override
    public void setActivityState(IConstants.ActivityState state) {
        Log.i(TAG, "setActivityState " + state);
    }

    @Override
    public void setVideoState(IConstants.VideoState state) {
        Log.i(TAG, "setVideoState " + state);
    }

    /**
     * Posts, on the main looper, request-initiated and then request-complete (success "true") to the
     * listeners added for them. The response has no slots.
     */
    @Override
    public void submitRequestWithConfiguration(AdRequestConfiguration configuration, double timeoutSeconds) {
        Log.i(TAG, "submitRequest timeout=" + timeoutSeconds + " " + configuration);
        // Unlike the SDK, which sends the request to the ad server and waits up to the timeout,
        // this stub only logs the configuration and timeout and answers on a later turn of the
        // main looper.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                dispatch(CONSTANTS.EVENT_REQUEST_INITIATED(), new LinkedHashMap<String, Object>());
                Map<String, Object> data = new LinkedHashMap<>();
                data.put(CONSTANTS.INFO_KEY_SUCCESS(), "true");
                Log.i(TAG, "request complete: success, no slots");
                dispatch(CONSTANTS.EVENT_REQUEST_COMPLETE(), data);
            }
        });
    }

    @Override
    public void dispose() {
        Log.i(TAG, "dispose");
        disposed = true;
        listeners.clear();
    }

    private void dispatch(String type, Map<String, Object> data) {
        if (disposed) {
            return;
        }
        List<IEventListener> list = listeners.get(type);
        if (list == null) {
            return;
        }
        IEvent event = new Event(type, data);
        for (IEventListener listener : new ArrayList<>(list)) {
            listener.run(event);
        }
    }

    private static final class Event implements IEvent {
        private final String type;
        private final Map<String, Object> data;

        Event(String type, Map<String, Object> data) {
            this.type = type;
            this.data = Collections.unmodifiableMap(data);
        }

        @Override
        public String getType() {
            return type;
        }

        @Override
        public Map<String, Object> getData() {
            return data;
        }
    }

    private static final class Constants implements IConstants {
        @Override
        public String EVENT_REQUEST_INITIATED() {
            return "requestInitiated";
        }

        @Override
        public String EVENT_REQUEST_COMPLETE() {
            return "requestComplete";
        }

        @Override
        public String EVENT_SLOT_STARTED() {
            return "slotStarted";
        }

        @Override
        public String EVENT_SLOT_ENDED() {
            return "slotEnded";
        }

        @Override
        public String EVENT_AD_STARTED() {
            return "adStarted";
        }

        @Override
        public String EVENT_AD_PAUSE() {
            return "adPause";
        }

        @Override
        public String EVENT_AD_RESUME() {
            return "adResume";
        }

        @Override
        public String EVENT_AD_CLICK() {
            return "adClick";
        }

        @Override
        public String INFO_KEY_SUCCESS() {
            return "success";
        }

        @Override
        public String INFO_KEY_MESSAGE() {
            return "message";
        }

        @Override
        public String INFO_KEY_SLOT_CUSTOM_ID() {
            return "slotCustomId";
        }

        @Override
        public String PARAMETER_CLICK_DETECTION() {
            return "clickDetection";
        }
    }
}
