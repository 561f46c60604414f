// Stand-in for the FreeWheel ad SDK (not served here / ad service unreachable): event names, info keys, parameter names and enums.
package tv.freewheel.ad.interfaces;

public interface IConstants {
    String EVENT_REQUEST_INITIATED();

    String EVENT_REQUEST_COMPLETE();

    String EVENT_SLOT_STARTED();

    String EVENT_SLOT_ENDED();

    String EVENT_AD_STARTED();

    String EVENT_AD_PAUSE();

    String EVENT_AD_RESUME();

    String EVENT_AD_CLICK();

    String INFO_KEY_SUCCESS();

    String INFO_KEY_MESSAGE();

    String INFO_KEY_SLOT_CUSTOM_ID();

    String PARAMETER_CLICK_DETECTION();

    enum ParameterLevel { OVERRIDE }

    enum IdType { CUSTOM }

    enum VideoAssetDurationType { EXACT }

    enum VideoAssetAutoPlayType { ATTENDED }

    enum TimePositionClass { PREROLL }

    enum ActivityState { STARTED, RESUMED, PAUSED, STOPPED, DESTROYED }

    enum VideoState { PLAYING, PAUSED, STOPPED, COMPLETED }
}
