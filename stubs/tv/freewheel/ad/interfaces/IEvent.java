// Stand-in for the FreeWheel ad SDK (not served here / ad service unreachable): an event with its type and data.
package tv.freewheel.ad.interfaces;

import java.util.Map;

public interface IEvent {
    String getType();

    Map<String, Object> getData();
}
