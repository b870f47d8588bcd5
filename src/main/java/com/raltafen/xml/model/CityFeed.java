/*
 * Collects parsed City records in order and keeps a running count of them.
 */
package com.raltafen.xml.model;

import java.util.List;
import java.util.Vector;

public class CityFeed extends Feed {
	private static final long serialVersionUID = 1L;

	private List<City> cityList = new Vector<City>(0);

	/**
	 * Matches the list size only while every city is added through addItem, because getCityList
	 * exposes the list itself.
	 */
	private int cityCount = 0;

	public List<City> getCityList() {
		return cityList;
	}

	/**
	 * Returns the new count, so the first add returns 1.
	 */
	public int addItem(City _city) {
		cityList.add(_city);
		cityCount++;
		return cityCount;
	}

	public City getCity(int location) {
		return cityList.get(location);
	}

	public int getCityCount() {
		return cityCount;
	}
}
