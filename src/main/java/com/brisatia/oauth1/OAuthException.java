/*
 * Unchecked exception for OAuth failures that also carries a visible flag; the shorter
 * constructors default the cause to null and visible to true.
 */
package com.brisatia.oauth1;

public class OAuthException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	private boolean mVisible;

	public OAuthException(String detailMessage) {
		this(detailMessage, null);
	}

	public OAuthException(String detailMessage, Exception exception) {
		this(detailMessage, exception, true);
	}

	public OAuthException(String detailMessage, Exception exception,
			boolean visible) {
		super(detailMessage, exception);
		this.mVisible = visible;
	}


	public boolean isVisible() {
		return this.mVisible;
	}

}
