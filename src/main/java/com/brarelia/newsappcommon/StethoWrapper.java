/*
 * Exposes initialize(context, debug flag), whose body performs no work when called.
 */
package com.brarelia.newsappcommon;

import android.content.Context;

public class StethoWrapper {

    public void initialize(Context context, boolean debugAppVariant) {
    }
}
