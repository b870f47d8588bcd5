/*
 * Collects County records in order and returns the running count from each add.
 */
package com.raltafen.xml.model;

import java.util.List;
import java.util.Vector;

public class CountyFeed extends Feed {
	private static final long serialVersionUID = 1L;

	/**
	 * Goes up by one for each addItem call, so it equals the list size only if nothing is added
	 * through getAllCounty.
	 */
	private int countyCount = 0;
	
	private List<County> countyList = new Vector<County>(0);

	public int addItem(County _county) {
		countyList.add(_county);
		countyCount++;
		return countyCount;
	}

	public County getCounty(int location) {
		return countyList.get(location);
	}
	
	public List<County> getAllCounty(){
		return countyList;
	}

	public int getCountyCount() {
		return countyCount;
	}
}
