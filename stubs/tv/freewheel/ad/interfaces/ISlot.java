// Stand-in for the FreeWheel ad SDK (not served here / ad service unreachable): an ad slot (the stand-in's responses carry none).
package tv.freewheel.ad.interfaces;

import java.util.List;

public interface ISlot {
    IConstants.TimePositionClass getSlotTimePositionClass();

    double getPlayheadTime();

    double getTotalDuration();

    List<IAdInstance> getAdInstances();

    void play();

    void pause();

    void resume();

    void stop();
}
