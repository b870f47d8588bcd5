/*
 * Holds app upgrade data on a feed, plus a static map from lookup keys to field names.
 */
package com.raltafen.xml.model;

import java.util.HashMap;

public class UpGrade extends Feed {
	private static final long serialVersionUID = 1L;
	/**
	 * Defaults to the string "0" rather than null, while versionName and upGradeUrl start as null.
	 */
	public String versionCode = "0";
	public String versionName;
	public String upGradeUrl;

	/**
	 * Note that the key "upgradeUrl" maps to the field spelled upGradeUrl, and "versionCode" and
	 * "versionName" keep the same case on both sides.
	 */
	private static HashMap<String, String> propertyMap = new HashMap<String, String>();

	static {
		propertyMap.put("versionCode", "versionCode");
		propertyMap.put("versionName", "versionName");
		propertyMap.put("upgradeUrl", "upGradeUrl");
		propertyMap.put("code", "code");
		propertyMap.put("error", "error");
	}

	public static HashMap<String, String> getParserPropertyMap() {
		return UpGrade.propertyMap;
	}
}
