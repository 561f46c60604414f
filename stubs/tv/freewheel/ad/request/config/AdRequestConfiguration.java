// Stand-in for the FreeWheel ad SDK (not served here / ad service unreachable): the request settings, kept for the log.
package tv.freewheel.ad.request.config;

import java.util.ArrayList;
import java.util.List;

/**
 * These values only feed toString for the log here, whereas the SDK builds the ad request from
 * them.
 */
public class AdRequestConfiguration {
    private final String serverUrl;
    private final String playerProfile;
    private SiteSectionConfiguration siteSection;
    private VideoAssetConfiguration videoAsset;
    private final List<KeyValueConfiguration> keyValues = new ArrayList<>();

    public AdRequestConfiguration(String serverUrl, String playerProfile) {
        this.serverUrl = serverUrl;
        this.playerProfile = playerProfile;
    }

    public void setSiteSectionConfiguration(SiteSectionConfiguration configuration) {
        siteSection = configuration;
    }

    public void setVideoAssetConfiguration(VideoAssetConfiguration configuration) {
        videoAsset = configuration;
    }

    public void addKeyValueConfiguration(KeyValueConfiguration configuration) {
        keyValues.add(configuration);
    }

    @Override
    public String toString() {
        return "AdRequestConfiguration{server=" + serverUrl + ", profile=" + playerProfile + ", siteSection="
                + siteSection + ", videoAsset=" + videoAsset + ", keyValues=" + keyValues + "}";
    }
}
