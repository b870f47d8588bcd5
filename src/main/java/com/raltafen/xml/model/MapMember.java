/*
 * Holds a member's position and short profile for a map view, plus a static key-to-field map.
 */
package com.raltafen.xml.model;

import java.util.HashMap;

public class MapMember {
	public String memberid = "";
	public String nickname = "";
	public String pointx = "";
	public String logo = "";
	public String body = "";
	public String pointy = "";

	/**
	 * Filled once at class load, and each key equals its field name. All six fields have an entry.
	 */
	private static HashMap<String, String> propertyMap = new HashMap<String, String>();

	static {
		propertyMap.put("memberid", "memberid");
		propertyMap.put("nickname", "nickname");
		propertyMap.put("pointx", "pointx");
		propertyMap.put("pointy", "pointy");
		propertyMap.put("logo", "logo");
		propertyMap.put("body", "body");
	}

	/**
	 * Returns the shared static map, so changes made by a caller persist for everyone.
	 */
	public static HashMap<String, String> getParserPropertyMap() {
		return MapMember.propertyMap;
	}
}
