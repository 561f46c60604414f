/*
 * Pairs a section name with its integer id, both set by the constructor.
 */
package com.brarelia.newsappcommon.busevents;

public class SectionUpdateEvent {
	public String sectionName;
	public int sectionId;

	public SectionUpdateEvent(String name, int id){
		sectionName = name;
		sectionId = id;
	}
}
