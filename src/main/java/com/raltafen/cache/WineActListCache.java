/*
 * Keeps Act lists in a public string-keyed map that callers read and fill directly.
 */
package com.raltafen.cache;

import com.raltafen.model.Act;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WineActListCache {
	public Map<String, List<Act>> cacheActList = new HashMap<String, List<Act>>();

	public WineActListCache() {
		super();
	}
}
