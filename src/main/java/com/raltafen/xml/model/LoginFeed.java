/*
 * Login reply: the shared code and error, plus a Login with member details.
 */
package com.raltafen.xml.model;

public class LoginFeed extends Feed {
	private static final long serialVersionUID = 1L;

	private Login login = new Login();

	public Login getLogin() {
		return login;
	}

	public void setLogin(Login login) {
		this.login = login;
	}
}
