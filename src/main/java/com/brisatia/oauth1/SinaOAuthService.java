/*
 * Hands OAuthService the request-token, access-token, status-update and upload URLs of one
 * provider's host.
 */
package com.brisatia.oauth1;

/**
 * Provider 1 (Sina microblog).
 */
public class SinaOAuthService extends OAuthService {
	private static final String HOST = "https://api.t.sina.example";

	public SinaOAuthService(String key, String secret) {
		super(key, secret, HOST + "/oauth/request_token", HOST + "/oauth/access_token",
				HOST + "/oauth/statuses/update", HOST + "/oauth/statuses/upload");
	}
}
