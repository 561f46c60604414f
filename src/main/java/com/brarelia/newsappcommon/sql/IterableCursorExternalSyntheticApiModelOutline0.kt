/*
 * Declares an empty abstract class with no members in this package.
 */
package com.brarelia.newsappcommon.sql

public abstract /* synthetic */ class IterableCursorExternalSyntheticApiModelOutline0 {
}
