/*
 * Holds one advert's id, title, link, related id and logo, plus a static key-to-field map.
 */
package com.raltafen.xml.model;

import java.util.HashMap;

public class PhoneAdvert {

	public String id = "";
	public String title = "";
	public String link = "";
	public String relatedid = "";
	public String logo = "";

	/**
	 * Is final, so the reference cannot be reassigned, but its entries can still be changed
	 * through getParserPropertyMap. Each key equals its field name, and all five fields have an
	 * entry.
	 */
	private static final HashMap<String, String> propertyMap = new HashMap<String, String>();

	static {
		propertyMap.put("id", "id");
		propertyMap.put("title", "title");
		propertyMap.put("logo", "logo");
		propertyMap.put("link", "link");
		propertyMap.put("relatedid", "relatedid");
	}

	/**
	 * Leaves all fields at their empty-string defaults.
	 */
	public PhoneAdvert() {

	}

	public static HashMap<String, String> getParserPropertyMap() {
		return PhoneAdvert.propertyMap;
	}

}
