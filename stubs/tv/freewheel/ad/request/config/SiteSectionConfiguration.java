// Stand-in for the FreeWheel ad SDK (not served here / ad service unreachable): the site section of a request.
package tv.freewheel.ad.request.config;

import tv.freewheel.ad.interfaces.IConstants;

public class SiteSectionConfiguration {
    private final String id;
    private final IConstants.IdType idType;
    private int networkId;
    private String fallbackId;

    public SiteSectionConfiguration(String id, IConstants.IdType idType) {
        this.id = id;
        this.idType = idType;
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
        return "SiteSection{" + id + " " + idType + ", network=" + networkId + ", fallback=" + fallbackId + "}";
    }
}
