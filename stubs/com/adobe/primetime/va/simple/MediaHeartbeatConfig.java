// Stand-in for Adobe Media Heartbeat config (not served here / service unreachable): plain settable fields.
package com.adobe.primetime.va.simple;

public class MediaHeartbeatConfig {
    public String trackingServer;
    public String playerName;
    public boolean debugLogging;
    public String channel;
    public boolean ssl;
    public String nielsenConfigKey;

    @Override
    public String toString() {
        return "MediaHeartbeatConfig{server=" + trackingServer + ", player=" + playerName + ", debug=" + debugLogging
                + ", channel=" + channel + ", ssl=" + ssl + ", nielsenConfigKey=" + nielsenConfigKey + "}";
    }
}
