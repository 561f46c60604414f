// Stand-in for the FreeWheel ad SDK (not served here / ad service unreachable): the video asset of a request.
package tv.freewheel.ad.request.config;

import tv.freewheel.ad.interfaces.IConstants;

/**
 * Ids, duration and play types are kept here only for toString, whereas the SDK sends them with
 * the ad request.
 */
public class VideoAssetConfiguration {
    private final String id;
    private final IConstants.IdType idType;
    private final double duration;
    private final IConstants.VideoAssetDurationType durationType;
    private final IConstants.VideoAssetAutoPlayType autoPlayType;
    private int networkId;
    private String fallbackId;

    public VideoAssetConfiguration(String id, IConstants.IdType idType, double duration,
            IConstants.VideoAssetDurationType durationType, IConstants.VideoAssetAutoPlayType autoPlayType) {
        this.id = id;
        this.idType = idType;
        this.duration = duration;
        this.durationType = durationType;
        this.autoPlayType = autoPlayType;
    }

    public int getNetworkId() {
        return networkId;
    }

    public void setNetworkId(int networkId) {
        this.networkId = networkId;
    }

    public String getFallbackId() {
        return fallbackId;
    }

    public void setFallbackId(String fallbackId) {
        this.fallbackId = fallbackId;
    }

    @Override
    public String toString() {
        return "VideoAsset{" + id + " " + idType + ", duration=" + duration + " " + durationType + ", " + autoPlayType
                + ", network=" + networkId + ", fallback=" + fallbackId + "}";
    }
}
