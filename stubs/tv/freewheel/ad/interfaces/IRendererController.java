// Stand-in for the FreeWheel ad SDK (not served here / ad service unreachable): the controller of an ad's renderer.
package tv.freewheel.ad.interfaces;

public interface IRendererController {
    void processEvent(String eventName);
}
