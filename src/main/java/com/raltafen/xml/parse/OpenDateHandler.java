/*
 * Parses a list of open dates into an OpenDateFeed, one OpenDate per "opendate" element.
 * startElement starts a fresh buffer and picks the state, characters collects text, and endElement
 * stores the trimmed text and appends the current OpenDate to the feed when an opendate element
 * closes.
 */
package com.raltafen.xml.parse;

import com.raltafen.xml.model.Feed;
import com.raltafen.xml.model.OpenDate;
import com.raltafen.xml.model.OpenDateFeed;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class OpenDateHandler extends GewaraSAXHandler {

	private OpenDate mOpenDate;
	private OpenDateFeed mOpenDateFeed;
	private int curState = 0;
	private StringBuffer sb;
	private final int OPENDATE = 1;

	@Override
	public Feed getFeed() {
		return mOpenDateFeed;
	}

	@Override
	public void startDocument() throws SAXException {
		mOpenDate = new OpenDate();
		mOpenDateFeed = new OpenDateFeed();
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		sb = new StringBuffer();
		// An "openDateList" start replaces the feed, so items added before it are dropped from
		// what getFeed returns.
		if ("openDateList".equals(localName)) {
			mOpenDateFeed = new OpenDateFeed();
			curState = 0;
		} else if ("opendate".equals(localName)) {
			mOpenDate = new OpenDate();
			curState = OPENDATE;
		} else {
			curState = 0;
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		String str = new String(ch, start, length);
		sb.append(str);
	}

	@Override
	public void endElement(String uri, String localName, String name) throws SAXException {
		switch (curState) {
		case OPENDATE:
			// Stored before the addItem below, so each item already holds its trimmed text when
			// appended; for "<opendate> x </opendate>" the item gets "x".
			mOpenDate.opendate = sb.toString().trim();
			break;
		default:
			curState = 0;
			break;
		}
		// Keyed on the closing tag name rather than the state, so each closed opendate element
		// adds exactly one item.
		if ("opendate".equals(localName)) {
			mOpenDateFeed.addItem(mOpenDate);
		}
	}

}
