// Stand-in for the FreeWheel ad SDK (not served here / ad service unreachable): receives the events of a context.
package tv.freewheel.ad.interfaces;

public interface IEventListener {
    void run(IEvent event);
}
