/*
 * Collects OpenDate entries in a Vector and counts the ones added through addItem.
 */
package com.raltafen.xml.model;

import java.util.List;
import java.util.Vector;

public class OpenDateFeed extends Feed {

	private static final long serialVersionUID = 1L;

	/**
	 * Starts at 0 through the int default even without an initializer, and addItem returns the new
	 * value.
	 */
	private int opendateCount;
	private List<OpenDate> opendateList = new Vector<OpenDate>(0);

	public OpenDateFeed() {
		super();
	}

	public List<OpenDate> getOpenDateList() {
		return opendateList;
	}

	public int addItem(OpenDate _opendate) {
		opendateList.add(_opendate);
		opendateCount++;
		return opendateCount;
	}

	/**
	 * Throws IndexOutOfBoundsException for a location outside 0 to size minus 1.
	 */
	public OpenDate getOpenDate(int location) {
		return opendateList.get(location);
	}

	public int getOpenDateCount() {
		return opendateCount;
	}
}
