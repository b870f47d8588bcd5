/*
 * Signs OAuth 1.0a POST requests with HMAC-SHA1 and sends them to the endpoint URLs a subclass
 * hands to the constructor. The token flow calls getRequestToken, then getAccessToken with that
 * request token and the verifier from the callback; parseToken turns each reply into a token and
 * secret. pushMsg and pushPicMsg post with the access token, the first as a urlencoded form and
 * the second as multipart with a file. All four go through post, which adds the oauth fields,
 * signs them, writes the body and returns the reply text or null.
 */
package com.brisatia.oauth1;

import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * OAuth 1.0a client of a microblog provider (HMAC-SHA1, Authorization header, POST); the
 * subclasses name the provider's endpoints. Failures give null, never a checked exception.
 * The system property api.host, when set, replaces scheme://host[:port] of every URL and keeps
 * the path, as for the app's other calls.
 */
public abstract class OAuthService {
	private static final String TAG = "OAuthService";
	/**
	 * Sent as oauth_callback with the request-token call; OAuthUtils.parse reads a callback URL of
	 * this form.
	 */
	private static final String CALLBACK = "snsoauth://callback";
	/**
	 * One shared generator for the nonces and multipart boundaries of all requests.
	 */
	private static final SecureRandom RANDOM = new SecureRandom();

	private String mKey;
	private String mSecret;
	private String mRequestTokenUrl;
	private String mAccessTokenUrl;
	private String mUpdateUrl;
	private String mUploadUrl;

	protected OAuthService(String key, String secret, String requestTokenUrl,
			String accessTokenUrl, String updateUrl, String uploadUrl) {
		this.mKey = key;
		this.mSecret = secret;
		this.mRequestTokenUrl = requestTokenUrl;
		this.mAccessTokenUrl = accessTokenUrl;
		this.mUpdateUrl = updateUrl;
		this.mUploadUrl = uploadUrl;
	}

	public OAuthToken getRequestToken() {
		// A TreeMap keeps the oauth fields sorted by name, which is the order the Authorization
		// header lists them in.
		Map<String, String> oauth = new TreeMap<String, String>();
		oauth.put("oauth_callback", CALLBACK);
		// With no token the HMAC key is the encoded consumer secret followed by a bare "&".
		return parseToken(post(mRequestTokenUrl, oauth, null, null, null));
	}

	public OAuthToken getAccessToken(OAuthToken requestToken, String verifier) {
		// A missing token or verifier gives null without sending anything.
		if (requestToken == null || verifier == null) {
			return null;
		}
		Map<String, String> oauth = new TreeMap<String, String>();
		oauth.put("oauth_verifier", verifier);
		// The request token's secret becomes the second half of the HMAC key for this call.
		return parseToken(post(mAccessTokenUrl, oauth, requestToken, null, null));
	}

	/**
	 * Posts a status: the map's entries except pic, as a form.
	 * 
	 * @return the provider's reply, null on failure
	 */
	public String pushMsg(Map<String, String> params, OAuthToken token) {
		// No file is passed, so post signs the form entries along with the oauth fields.
		return post(mUpdateUrl, new TreeMap<String, String>(), token, formOf(params), null);
	}

	/**
	 * Posts a status with a picture: the map's entries as multipart, pic being the path of the
	 * local file to upload.
	 * 
	 * @return the provider's reply, null on failure
	 */
	public String pushPicMsg(Map<String, String> params, OAuthToken token) {
		String pic = params.get("pic");
		// Nothing is sent unless pic names an existing regular file, because the multipart body
		// needs its bytes.
		if (pic == null || !new File(pic).isFile()) {
			Log.w(TAG, "no picture file: " + pic);
			return null;
		}
		return post(mUploadUrl, new TreeMap<String, String>(), token, formOf(params), new File(pic));
	}

	private static Map<String, String> formOf(Map<String, String> params) {
		// LinkedHashMap keeps the caller's order for the body; pic and null values are dropped
		// here.
		Map<String, String> form = new LinkedHashMap<String, String>();
		for (Map.Entry<String, String> e : params.entrySet()) {
			if (!"pic".equals(e.getKey()) && e.getValue() != null) {
				form.put(e.getKey(), e.getValue());
			}
		}
		return form;
	}

	/**
	 * Signs and sends one POST. Without a file the form goes as a urlencoded body and is signed;
	 * with a file it goes as multipart (file part "pic") and only the oauth parameters are signed.
	 */
	private String post(String url, Map<String, String> oauth, OAuthToken token,
			Map<String, String> form, File file) {
		// The host is replaced before signing, so the signed URL is the one actually requested.
		url = applyHost(url);
		HttpURLConnection conn = null;
		try {
			oauth.put("oauth_consumer_key", mKey);
			// The nonce is the hex of a random long, 1 to 16 digits; the timestamp is in seconds.
			oauth.put("oauth_nonce", Long.toHexString(RANDOM.nextLong()));
			oauth.put("oauth_signature_method", "HMAC-SHA1");
			oauth.put("oauth_timestamp", String.valueOf(System.currentTimeMillis() / 1000));
			oauth.put("oauth_version", "1.0");
			if (token != null) {
				oauth.put("oauth_token", token.getToken());
			}
			// Names and values are percent-encoded before sorting, because the base string is
			// ordered on the encoded forms.
			List<String[]> signed = new ArrayList<String[]>();
			addEncoded(signed, oauth);
			// Multipart fields are not signed; only a urlencoded form takes part in the signature.
			if (file == null && form != null) {
				addEncoded(signed, form);
			}
			Collections.sort(signed, new Comparator<String[]>() {
				public int compare(String[] a, String[] b) {
					// Equal names are ordered by value, so repeated names still give one fixed
					// order.
					int c = a[0].compareTo(b[0]);
					return c != 0 ? c : a[1].compareTo(b[1]);
				}
			});
			StringBuilder params = new StringBuilder();
			for (String[] p : signed) {
				params.append(params.length() == 0 ? "" : "&").append(p[0]).append('=').append(p[1]);
			}
			String base = "POST&" + encode(normalizeUrl(new URL(url))) + "&" + encode(params.toString());
			Mac mac = Mac.getInstance("HmacSHA1");
			// encode(null) gives "", so the key still has its two halves when there is no token.
			String key = encode(mSecret) + "&" + encode(token == null ? null : token.getSecret());
			mac.init(new SecretKeySpec(key.getBytes("UTF-8"), "HmacSHA1"));
			// The signature is added only after signing, so it is never part of its own base
			// string; NO_WRAP keeps it on one header line.
			oauth.put("oauth_signature",
					Base64.encodeToString(mac.doFinal(base.getBytes("UTF-8")), Base64.NO_WRAP));

			StringBuilder header = new StringBuilder("OAuth ");
			for (Map.Entry<String, String> e : oauth.entrySet()) {
				// The builder is 6 characters long only before the first entry, because "OAuth "
				// has six; values are encoded, names are not.
				header.append(header.length() == 6 ? "" : ", ").append(e.getKey())
						.append("=\"").append(encode(e.getValue())).append('"');
			}

			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setConnectTimeout(20000);
			conn.setReadTimeout(30000);
			conn.setRequestProperty("Authorization", header.toString());
			if (file == null) {
				// With a null form, as for the token requests, the body is empty.
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				StringBuilder body = new StringBuilder();
				if (form != null) {
					for (Map.Entry<String, String> e : form.entrySet()) {
						body.append(body.length() == 0 ? "" : "&").append(encode(e.getKey()))
								.append('=').append(encode(e.getValue()));
					}
				}
				OutputStream out = conn.getOutputStream();
				out.write(body.toString().getBytes("UTF-8"));
				out.close();
			} else {
				String boundary = "----OAuth" + Long.toHexString(RANDOM.nextLong());
				conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
				OutputStream out = conn.getOutputStream();
				// Values go raw as UTF-8, not percent-encoded; form is never null here because
				// pushPicMsg passes formOf.
				for (Map.Entry<String, String> e : form.entrySet()) {
					out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\""
							+ e.getKey() + "\"\r\n\r\n" + e.getValue() + "\r\n").getBytes("UTF-8"));
				}
				// An unknown extension gives null here, and the part is then sent as
				// application/octet-stream.
				String type = URLConnection.guessContentTypeFromName(file.getName());
				out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"pic\"; filename=\""
						+ file.getName() + "\"\r\nContent-Type: "
						+ (type == null ? "application/octet-stream" : type) + "\r\n\r\n").getBytes("UTF-8"));
				InputStream in = new FileInputStream(file);
				try {
					copy(in, out);
				} finally {
					in.close();
				}
				// The leading CRLF ends the file part; the trailing "--" marks the last boundary.
				out.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
				out.close();
			}

			int code = conn.getResponseCode();
			// Any status other than 200 is logged, and null is returned without reading the reply.
			if (code != HttpURLConnection.HTTP_OK) {
				Log.w(TAG, "POST " + url + " answered " + code);
				return null;
			}
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			InputStream in = conn.getInputStream();
			try {
				copy(in, reply);
			} finally {
				in.close();
			}
			return reply.toString("UTF-8");
		} catch (IOException e) {
			// Also catches a MalformedURLException from new URL.
			Log.w(TAG, "POST " + url + " failed", e);
			return null;
		} catch (GeneralSecurityException e) {
			Log.w(TAG, "cannot sign " + url, e);
			return null;
		} finally {
			// conn stays null when signing fails before the connection is opened.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/** Reads oauth_token=..&oauth_token_secret=..; null without both. */
	private static OAuthToken parseToken(String reply) {
		if (reply == null) {
			return null;
		}
		String token = null;
		String secret = null;
		// Trimming stops a trailing newline from sticking to the last value;
		// "oauth_token=a&oauth_token_secret=b\n" gives a and b.
		for (String pair : reply.trim().split("&")) {
			int eq = pair.indexOf('=');
			if (eq < 0) {
				continue;
			}
			String name = pair.substring(0, eq);
			if ("oauth_token".equals(name)) {
				token = OAuthUtils.decode(pair.substring(eq + 1));
			} else if ("oauth_token_secret".equals(name)) {
				secret = OAuthUtils.decode(pair.substring(eq + 1));
			}
		}
		if (token == null || secret == null) {
			Log.w(TAG, "no token in reply: " + reply);
			return null;
		}
		return new OAuthToken(token, secret);
	}

	/** With api.host set, replaces scheme://host[:port] of url, keeping the path. */
	private static String applyHost(String url) {
		String base = System.getProperty("api.host");
		// An empty property counts as unset.
		if (base == null || base.length() == 0) {
			return url;
		}
		if (base.endsWith("/")) {
			base = base.substring(0, base.length() - 1);
		}
		int slash = url.indexOf('/', url.indexOf("://") + 3);
		return base + (slash < 0 ? "" : url.substring(slash));
	}

	/** scheme://host[:port]/path, lower-case, without a default port (the signed base URL). */
	private static String normalizeUrl(URL url) {
		String scheme = url.getProtocol().toLowerCase();
		int port = url.getPort();
		boolean defaultPort = port == -1 || ("http".equals(scheme) && port == 80)
				|| ("https".equals(scheme) && port == 443);
		// getPath leaves out the query; an empty path becomes "/".
		String path = url.getPath();
		return scheme + "://" + url.getHost().toLowerCase() + (defaultPort ? "" : ":" + port)
				+ (path.length() == 0 ? "/" : path);
	}

	private static void addEncoded(List<String[]> list, Map<String, String> params) {
		for (Map.Entry<String, String> e : params.entrySet()) {
			list.add(new String[] { encode(e.getKey()), encode(e.getValue()) });
		}
	}

	/** RFC 3986 percent-encoding, as OAuth signs it. */
	static String encode(String s) {
		// null gives "", so a missing token secret still yields a usable key.
		if (s == null) {
			return "";
		}
		try {
			// This turns URLEncoder's form encoding into RFC 3986: "a b*~" becomes "a%20b%2A~".
			return URLEncoder.encode(s, "UTF-8").replace("+", "%20").replace("*", "%2A")
					.replace("%7E", "~");
		} catch (UnsupportedEncodingException e) {
			// Every Java platform must support UTF-8, so the exception is unchecked.
			throw new OAuthException("UTF-8 missing", e);
		}
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		int n;
		// read returns at least one byte into a non-empty buffer, so the loop stops at end of
		// stream.
		while ((n = in.read(buffer)) > 0) {
			out.write(buffer, 0, n);
		}
	}
}
