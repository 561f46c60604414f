// Stand-in for the FreeWheel ad SDK (not served here / ad service unreachable): one ad request context; its events go to the listeners added here.
package tv.freewheel.ad.interfaces;

import android.app.Activity;
import android.view.ViewGroup;

import java.util.List;

import tv.freewheel.ad.request.config.AdRequestConfiguration;

public interface IAdContext {
    void loadExtension(String name);

    IConstants getConstants();

    void setActivity(Activity activity);

    void registerVideoDisplayBase(ViewGroup base);

    void setParameter(String name, Object value, IConstants.ParameterLevel level);

    void addEventListener(String eventType, IEventListener listener);

    ISlot getSlotByCustomId(String customId);

    List<ISlot> getSlotsByTimePositionClass(IConstants.TimePositionClass positionClass);

    void setActivityState(IConstants.ActivityState state);

    void setVideoState(IConstants.VideoState state);

    void submitRequestWithConfiguration(AdRequestConfiguration configuration, double timeoutSeconds);

    void dispose();
}
