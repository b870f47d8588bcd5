/*
 * Reads a login response into a LoginFeed: member fields go onto a single Login object, while code
 * and error go onto the feed itself. startElement turns the element name into a state and clears
 * the buffer, and characters collects text. endElement stores the cleaned text for that state and
 * resets it to 0. The Login is attached to the feed only when the data element closes.
 */
package com.raltafen.xml.parse;

import com.raltafen.util.StringUtils;
import com.raltafen.xml.model.Login;
import com.raltafen.xml.model.LoginFeed;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class LoginHandler extends GewaraSAXHandler {

	private LoginFeed loginFeed;
	private Login login;
	/**
	 * Positive values pick Login fields; the code and error states reuse the negative DATA_CODE
	 * and DATA_ERROR from the parent class, so they cannot clash with these or with 0.
	 */
	private final int LOGIN_MEMBERENCODE = 1;
	private final int LOGIN_MEMBERID = 2;
	private final int LOGIN_MOBILE = 3;
	private final int LOGIN_NICKNAME = 4;
	private final int LOGIN_EMAIL = 5;
	private int currentstate = 0;
	private StringBuffer sb = new StringBuffer();

	/**
	 * Narrows the return type to LoginFeed, so callers need no cast; null until startDocument
	 * runs.
	 */
	public LoginFeed getFeed() {
		return loginFeed;
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {

		String theString = new String(ch, start, length);
		sb.append(theString);
	}

	@Override
	public void endDocument() throws SAXException {
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {

		if ("data".equals(localName)) {
			// The child fields have all closed by now, so the Login is complete when handed over;
			// with no data element it is never attached.
			loginFeed.setLogin(login);

		} else {
			switch (currentstate) {
			case LOGIN_MEMBERENCODE: {
				login.memberEncode = StringUtils.replaceWhiteSpace(sb
						.toString());
				currentstate = 0;
				break;
			}
			case LOGIN_MEMBERID: {

				login.memberID = StringUtils.replaceWhiteSpace(sb.toString());
				currentstate = 0;
				break;

			}
				// 手机号码
			case LOGIN_MOBILE: {

				login.mobile = StringUtils.replaceWhiteSpace(sb.toString());
				currentstate = 0;
				break;

			}
			case LOGIN_NICKNAME: {

				login.nickName = StringUtils.replaceWhiteSpace(sb.toString());
				currentstate = 0;
				break;

			}
			case LOGIN_EMAIL: {

				login.email = StringUtils.replaceWhiteSpace(sb.toString());
				currentstate = 0;
				break;

			}
			case DATA_CODE: {
				loginFeed.code = StringUtils.replaceWhiteSpace(sb.toString());
				currentstate = 0;
				break;

			}
			case DATA_ERROR: {
				loginFeed.error = StringUtils.replaceWhiteSpace(sb.toString());
				currentstate = 0;
				break;
			}
			default:
				currentstate = 0;
				break;
			}

		}

	}

	@Override
	public void startDocument() throws SAXException {
	
		loginFeed = new LoginFeed();
		login = new Login();
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {

		sb = new StringBuffer();

		if (localName.equals("data")) {

			currentstate = 0;

		} else if (localName.equals("memberEncode")) {

			currentstate = LOGIN_MEMBERENCODE;

		} else if (localName.equals("memberid")) {
			currentstate = LOGIN_MEMBERID;
		} else if (localName.equals("mobile")) {
			currentstate = LOGIN_MOBILE;
		} else if (localName.equals("nickname")) {
			currentstate = LOGIN_NICKNAME;
		} else if (localName.equals("email")) {
			currentstate = LOGIN_EMAIL;
		} else if ("code".equals(localName)) {

			currentstate = DATA_CODE;
		} else if ("error".equals(localName)) {

			currentstate = DATA_ERROR;
		} else {

			currentstate = 0;
		}

	}

}
