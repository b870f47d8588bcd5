package com.brisatia.oauth1;

/**
 * An OAuth 1.0a token and its secret (request or access token).
 */
public class OAuthToken {
	private String mToken;
	private String mSecret;

	public OAuthToken(String token, String secret) {
		this.mToken = token;
		this.mSecret = secret;
	}

	public String getToken() {
		return this.mToken;
	}

	public String getSecret() {
		return this.mSecret;
	}
}
