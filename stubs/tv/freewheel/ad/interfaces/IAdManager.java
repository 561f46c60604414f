// Stand-in for the FreeWheel ad SDK (not served here / ad service unreachable): the ad manager that makes contexts.
package tv.freewheel.ad.interfaces;

public interface IAdManager {
    void setNetwork(int networkId);

    IAdContext newContext();
}
