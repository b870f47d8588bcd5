/*
 * Parses an upgrade-check response into one UpGrade object, which getFeed returns as the Feed.
 * startDocument creates the object, startElement resets the buffer and picks the field from the
 * tag name, characters collects text, and endElement stores the trimmed text.
 */
package com.raltafen.xml.parse;

import com.raltafen.xml.model.Feed;
import com.raltafen.xml.model.UpGrade;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class UpGradeHandler extends GewaraSAXHandler {
	private UpGrade upGrade;
	private StringBuffer sb;

	/**
	 * The constant names are the tag names they match; the values only need to be distinct and
	 * nonzero.
	 */
	private final int versionCode = 1;
	private final int versionName = 2;
	private final int upgradeUrl = 3;

	private int curState = 0;

	@Override
	public Feed getFeed() {
		return upGrade;
	}

	@Override
	public void characters(char[] ch, int st, int len) throws SAXException {
		String str = new String(ch, st, len);
		sb.append(str);
	}

	public void startDocument() throws SAXException {
		super.startDocument();
		upGrade = new UpGrade();
	}

	public void startElement(String namespaceURI, String localName,
			String qName, Attributes atts) throws SAXException {
		super.startElement(namespaceURI, localName, qName, atts);
		sb = new StringBuffer();
		// Comparison is case-sensitive, so "versioncode" falls to state 0 and is ignored.
		if (localName.equals("versionCode"))
			curState = versionCode;
		else if (localName.equals("versionName"))
			curState = versionName;
		else if (localName.equals("upgradeUrl"))
			curState = upgradeUrl;
		else
			curState = 0;

	}

	public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
		// State is not reset after a field is stored, so a closing tag that follows with no start
		// in between stores that field again from the same buffer plus any later text, trimmed.
		switch (curState) {
		case versionCode:
			upGrade.versionCode = sb.toString().trim();
			break;
		case versionName:
			upGrade.versionName = sb.toString().trim();
			break;
		case upgradeUrl:
			upGrade.upGradeUrl = sb.toString().trim();
			break;
		default:
			curState = 0;
			break;
		}
	}

}
