/*
 * Collects Collect entries in insertion order and counts them as they are added.
 */
package com.raltafen.xml.model;

import java.util.List;
import java.util.Vector;

public class CollectFeed extends Feed {

	private static final long serialVersionUID = 1L;
	
	private List<Collect> collectList;

	/**
	 * Goes up only in addItem; anything added through the list returned by getCollectList does not
	 * change it.
	 */
	private int collectCount = 0;

	public CollectFeed() {
		super();
		collectList = new Vector<Collect>(0);
	}

	public List<Collect> getCollectList() {
		return collectList;
	}

	public int addItem(Collect _collect) {
		collectList.add(_collect);
		collectCount++;
		return collectCount;
	}

	/**
	 * List.get throws IndexOutOfBoundsException when location is below 0 or not below the list
	 * size.
	 */
	public Collect getCollect(int location) {
		return collectList.get(location);
	}

	public int getCollectCount() {
		return collectCount;
	}
}
