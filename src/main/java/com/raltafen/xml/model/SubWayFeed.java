/*
 * Collects SubWay entries in order, with no separate count.
 */
package com.raltafen.xml.model;

import java.util.List;
import java.util.Vector;

public class SubWayFeed extends Feed {
	private static final long serialVersionUID = 1L;

	private List<SubWay> subWayList = new Vector<SubWay>(0);

	public List<SubWay> getSubWayList() {
		return subWayList;
	}

	/**
	 * Returns nothing, so callers read the size from getSubWayList.
	 */
	public void addItem(SubWay subWay) {
		subWayList.add(subWay);
	}
}
