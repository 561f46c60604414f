// Stand-in for the FreeWheel ad SDK (not served here / ad service unreachable): one shared manager; each context answers requests with no ads.
package tv.freewheel.ad;

import android.content.Context;
import android.util.Log;

import tv.freewheel.ad.interfaces.IAdContext;
import tv.freewheel.ad.interfaces.IAdManager;

public class AdManager implements IAdManager {
    static final String TAG = "FreeWheel";
    private static AdManager instance;

    private int networkId;

    private AdManager() {
    }

    public static synchronized IAdManager getInstance(Context context) {
        if (instance == null) {
            instance = new AdManager();
        }
        return instance;
    }

    @Override
    public void setNetwork(int networkId) {
        this.networkId = networkId;
        Log.i(TAG, "setNetwork " + networkId);
    }

    @Override
    public IAdContext newContext() {
        Log.i(TAG, "newContext network=" + networkId);
        return new AdContext();
    }
}
