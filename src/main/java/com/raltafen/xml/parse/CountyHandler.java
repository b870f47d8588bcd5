/*
 * Parses county entries into a CountyFeed. startElement selects the countycode or briefname state
 * and resets the buffer, and characters appends text. endElement either stores the cleaned text on
 * the current County or adds that County to the feed when county closes.
 */
package com.raltafen.xml.parse;

import com.raltafen.util.StringUtils;
import com.raltafen.xml.model.County;
import com.raltafen.xml.model.CountyFeed;
import com.raltafen.xml.model.Feed;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class CountyHandler extends GewaraSAXHandler {
	
	private CountyFeed countyFeed;
	private County county;
	private final int COUNTY_COUNTYCODE = 1;
	private final int COUNTY_BRIEFNAME = 2;
	private int currentstate = 0;
	private StringBuffer sb = new StringBuffer();

	public Feed getFeed() {

		return countyFeed;
	}

	public void characters(char[] ch, int start, int length)
			throws SAXException {

		String theString = new String(ch, start, length);
		sb.append(theString);

	}

	public void endDocument() throws SAXException {

	}

	public void endElement(String uri, String localName, String qName)
			throws SAXException {

		if (localName.equals("county")) {
			// Added on close: countycode 1 and briefname X inside one county become one entry.
			countyFeed.addItem(county);
		} else {

			switch (currentstate) {
			case COUNTY_COUNTYCODE:

				county.countyCode = StringUtils.replaceWhiteSpace(sb.toString());
				// Resetting right after storing means the closing tag of an enclosing element
				// falls to default instead of overwriting countyCode.
				currentstate = 0;

				break;

			case COUNTY_BRIEFNAME:

				county.briefName = StringUtils.replaceWhiteSpace(sb.toString());
				currentstate = 0;
				break;
				
			default:
				currentstate=0;
				break;
				
			}

		}

	}

	public void startDocument() throws SAXException {
		countyFeed = new CountyFeed();

		// Created here too, so a field element before the first county start still has an object
		// to write into.
		county = new County();

	}

	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		sb = new StringBuffer();

		if (localName.equals("data")) {

			currentstate = 0;

		} else if (localName.equals("county")) {
			county = new County();

		} else if (localName.equals("countycode")) {
			currentstate = COUNTY_COUNTYCODE;

		} else if (localName.equals("briefname")) {
			currentstate = COUNTY_BRIEFNAME;
		} else {

			currentstate = 0;
		}
	};

	}
