// Stand-in for Moat analytics options (not served here / service unreachable): plain settable fields.
package com.moat.analytics.mobile.nbx;

public class MoatOptions {
    public boolean loggingEnabled;
    public boolean disableLocationServices;
}
