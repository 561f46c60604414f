/*
 * Carries a layout Type chosen from three values; type stays null until assigned.
 */
package com.brarelia.newsappcommon.busevents;

public class LayoutChangeEvent {
	public enum Type {
		PHABLET,
		PHABLET_ALT,
		CONDENSED_PHONE;
	}

	public Type type;
}
