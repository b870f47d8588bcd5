package com.brisatia.oauth1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.raltafen.AppTestCase;
import com.raltafen.R;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The provider services' requests, as AuthorizeActivity and SendWalaActivity make them, reach a
 * provider that checks each HMAC-SHA1 signature as RFC 5849 defines it (the stand-in server does not).
 */
public class OAuthSigningTest extends AppTestCase {

	private HttpServer provider;
	private final Map<String, String> secrets = new HashMap<String, String>(); // token -> secret
	private final List<String> accepted = Collections.synchronizedList(new ArrayList<String>());
	private String consumerSecret;

	@Before
	public void startProvider() throws Exception {
		consumerSecret = app().getString(R.string.sina_app_secret);
		secrets.put("", "");
		secrets.put("req-1", "req secret/1");
		secrets.put("acc-1", "acc secret+1");
		provider = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		provider.createContext("/", this::answer);
		provider.start();
		System.setProperty("api.host", "http://127.0.0.1:" + provider.getAddress().getPort());
	}

	@After
	public void stopProvider() {
		provider.stop(0);
	}

	@Test
	public void tokensAndStatusesGoSignedWithTheRightSecrets() throws Exception {
		OAuthService sina = new SinaOAuthService(app().getString(R.string.sina_app_key), consumerSecret);
		OAuthToken request = sina.getRequestToken();
		assertEquals("req-1", request.getToken());
		OAuthToken access = sina.getAccessToken(request, "v 1");
		assertEquals("acc secret+1", access.getSecret());
		Map<String, String> status = new HashMap<String, String>();
		status.put("status", "我的娱乐革命 “哇啦一下”：100% & more");
		status.put("pic", "/no/such/picture.jpg");
		assertTrue(sina.pushMsg(status, access) != null);

		File pic = File.createTempFile("pic", ".jpg");
		Files.write(pic.toPath(), new byte[] { (byte) 0xff, (byte) 0xd8, 1, 2, 3 });
		Map<String, String> withPic = new HashMap<String, String>();
		withPic.put("content", "带图的哇啦");
		withPic.put("format", "json");
		withPic.put("pic", pic.getPath());
		OAuthService qq = new QQOAuthService(app().getString(R.string.qq_app_key), consumerSecret);
		assertTrue(qq.pushPicMsg(withPic, access) != null);

		assertEquals("[/oauth/request_token callback=snsoauth://callback, /oauth/access_token verifier=v 1, "
				+ "/oauth/statuses/update status=我的娱乐革命 “哇啦一下”：100% & more, /cgi-bin/t/add_pic pic true]",
				accepted.toString());

		OAuthService forged = new SinaOAuthService(app().getString(R.string.sina_app_key), "not the secret");
		assertNull(forged.pushMsg(status, access));
		assertEquals(4, accepted.size());
	}

	/** Checks the signature, then answers as a provider: tokens as form text, statuses as JSON. */
	private void answer(HttpExchange ex) throws java.io.IOException {
		byte[] body = ex.getRequestBody().readAllBytes();
		Map<String, String> oauth = new TreeMap<String, String>();
		Matcher m = Pattern.compile("(\\w+)=\"([^\"]*)\"").matcher(ex.getRequestHeaders().getFirst("Authorization"));
		while (m.find()) {
			oauth.put(m.group(1), URLDecoder.decode(m.group(2), "UTF-8"));
		}
		Map<String, String> form = new TreeMap<String, String>();
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (type.startsWith("application/x-www-form-urlencoded") && body.length > 0) {
			for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
				String[] kv = pair.split("=", 2);
				form.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
			}
		}
		String path = ex.getRequestURI().getPath();
		String token = oauth.containsKey("oauth_token") ? oauth.get("oauth_token") : "";
		String reply = null;
		if (secrets.containsKey(token) && signatureOf(path, oauth, form, secrets.get(token)).equals(oauth.get("oauth_signature"))) {
			if (path.endsWith("request_token")) {
				accepted.add(path + " callback=" + oauth.get("oauth_callback"));
				reply = "oauth_token=req-1&oauth_token_secret=req%20secret%2F1&oauth_callback_confirmed=true";
			} else if (path.endsWith("access_token") && token.equals("req-1")) {
				accepted.add(path + " verifier=" + oauth.get("oauth_verifier"));
				reply = "oauth_token=acc-1&oauth_token_secret=acc%20secret%2B1";
			} else if (token.equals("acc-1")) {
				accepted.add(path + (type.startsWith("multipart/")
						? " pic " + new String(body, StandardCharsets.ISO_8859_1).contains("\r\n\u00ff\u00d8\u0001\u0002\u0003\r\n--")
						: " status=" + form.get("status")));
				reply = "{\"id\":1}";
			}
		}
		byte[] out = (reply == null ? "{\"error\":\"bad signature\"}" : reply).getBytes(StandardCharsets.UTF_8);
		ex.sendResponseHeaders(reply == null ? 401 : 200, out.length);
		try (OutputStream o = ex.getResponseBody()) {
			o.write(out);
		}
	}

	/** RFC 5849 3.4: HMAC-SHA1 over POST&url&sorted parameters, keyed by both secrets. */
	private String signatureOf(String path, Map<String, String> oauth, Map<String, String> form, String tokenSecret) {
		List<String> params = new ArrayList<String>();
		for (Map<String, String> map : List.of(oauth, form)) {
			for (Map.Entry<String, String> e : map.entrySet()) {
				if (!e.getKey().equals("oauth_signature")) {
					params.add(percent(e.getKey()) + "=" + percent(e.getValue()));
				}
			}
		}
		Collections.sort(params);
		String base = "POST&" + percent("http://127.0.0.1:" + provider.getAddress().getPort() + path) + "&"
				+ percent(String.join("&", params));
		try {
			Mac mac = Mac.getInstance("HmacSHA1");
			mac.init(new SecretKeySpec((percent(consumerSecret) + "&" + percent(tokenSecret))
					.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
			return Base64.getEncoder().encodeToString(mac.doFinal(base.getBytes(StandardCharsets.UTF_8)));
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	private static String percent(String s) {
		StringBuilder sb = new StringBuilder();
		for (byte b : s.getBytes(StandardCharsets.UTF_8)) {
			char c = (char) (b & 0xff);
			if ((c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9') || "-._~".indexOf(c) >= 0) {
				sb.append(c);
			} else {
				sb.append(String.format("%%%02X", b & 0xff));
			}
		}
		return sb.toString();
	}

}
