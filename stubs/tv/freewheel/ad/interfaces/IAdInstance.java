// Stand-in for the FreeWheel ad SDK (not served here / ad service unreachable): one ad in a slot.
package tv.freewheel.ad.interfaces;

public interface IAdInstance {
    int getAdId();

    IRendererController getRendererController();
}
