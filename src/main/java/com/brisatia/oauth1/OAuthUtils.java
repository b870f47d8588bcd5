/*
 * Reads oauth_token and oauth_verifier from a callback URL's query, with a decode helper that
 * OAuthService shares.
 */
package com.brisatia.oauth1;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class OAuthUtils {

	/**
	 * Reads a callback URL such as snsoauth://callback?oauth_token=T&oauth_verifier=V.
	 * 
	 * @return { oauth_token, oauth_verifier }, null where missing
	 */
	public static String[] parse(String url) {
		String[] result = new String[2];
		int q = url == null ? -1 : url.indexOf('?');
		if (q < 0) {
			return result;
		}
		// Splitting on '#' as well keeps a fragment out of the last value:
		// "?oauth_token=T&oauth_verifier=V#x" gives {T, V}.
		for (String pair : url.substring(q + 1).split("[&#]")) {
			int eq = pair.indexOf('=');
			if (eq < 0) {
				continue;
			}
			String name = pair.substring(0, eq);
			if ("oauth_token".equals(name)) {
				result[0] = decode(pair.substring(eq + 1));
			} else if ("oauth_verifier".equals(name)) {
				result[1] = decode(pair.substring(eq + 1));
			}
		}
		return result;
	}

	static String decode(String s) {
		try {
			// URLDecoder also turns '+' into a space.
			return URLDecoder.decode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return s;
		}
	}
}
