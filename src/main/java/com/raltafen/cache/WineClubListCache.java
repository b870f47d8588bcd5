/*
 * Keeps Bar lists in a public string-keyed map that callers read and fill directly.
 */
package com.raltafen.cache;

import com.raltafen.model.Bar;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WineClubListCache {
	public Map<String, List<Bar>> cacheBarList = new HashMap<String, List<Bar>>();

	public WineClubListCache() {
		super();
	}
}
