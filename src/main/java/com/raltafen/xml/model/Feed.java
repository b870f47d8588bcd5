package com.raltafen.xml.model;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Response-level result shared by every feed: code and error are filled only when the server
 * reports an error, so both stay null on success.
 */
public class Feed implements Serializable {
	private static final long serialVersionUID = 1L;

	public String code;
	public String error;

	private static HashMap<String, String> propertyMap = new HashMap<String, String>();

	static {
		propertyMap.put("code", "code");
		propertyMap.put("error", "error");
	}

	public Feed() {
	}

	/**
	 * XML element name to field name, for SaxParserUtil.
	 */
	public static HashMap<String, String> getParserPropertyMap() {
		return Feed.propertyMap;
	}
}
