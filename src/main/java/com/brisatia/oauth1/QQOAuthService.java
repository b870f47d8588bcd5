/*
 * Points OAuthService at one provider's request-token, access-token, status and picture endpoints,
 * all on one host.
 */
package com.brisatia.oauth1;

/**
 * Provider 3 (QQ microblog).
 */
public class QQOAuthService extends OAuthService {
	private static final String HOST = "https://open.t.qq.example";

	public QQOAuthService(String key, String secret) {
		super(key, secret, HOST + "/cgi-bin/request_token", HOST + "/cgi-bin/access_token",
				HOST + "/cgi-bin/t/add", HOST + "/cgi-bin/t/add_pic");
	}
}
