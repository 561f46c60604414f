// Stand-in for Moat's FreeWheel tracker extension (not served here / service unreachable): only registered by class, never run.
package com.moat.analytics.mobile.nbx;

public class FWTrackerManager {
}
