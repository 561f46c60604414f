/*
 * Declares an empty interface in this package, with no methods.
 */
package com.brarelia.newsappui.utils;

public interface MobileAppVals {
}
