/*
 * SAX handler that turns the subway list reply into a SubWayFeed of SubWay items. startElement
 * resets the text buffer and either opens a new SubWay or picks a state from the element name, and
 * characters gathers the text. endElement then adds a finished SubWay to the feed, or stores the
 * whitespace-cleaned text in the field the state names.
 */
package com.raltafen.xml.parse;

import com.raltafen.util.StringUtils;
import com.raltafen.xml.model.Feed;
import com.raltafen.xml.model.SubWay;
import com.raltafen.xml.model.SubWayFeed;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Builds one SubWay per <subway> element from its subwayid and subwayname children, and reads the
 * response-level code and error into the SubWayFeed itself.
 */
public class SubWayHandler extends GewaraSAXHandler {

	private SubWayFeed subWayFeed;
	private SubWay subWay;
	private final int SUBWAY_ID = 1;
	private final int SUBWAY_NAME = 2;
	/**
	 * 0 means text is ignored; DATA_CODE and DATA_ERROR are inherited rather than declared here.
	 */
	private int currentstate = 0;
	private StringBuffer sb = new StringBuffer();

	public Feed getFeed() {
		return subWayFeed;
	}

	public void characters(char[] ch, int start, int length)
			throws SAXException {
		String theString = new String(ch, start, length);
		// The text may arrive in several pieces, so it is appended until the element closes.
		sb.append(theString);
	}

	public void startDocument() throws SAXException {
		subWayFeed = new SubWayFeed();
		// Placeholder so field tags before the first <subway> do not hit null.
		subWay = new SubWay();
	}

	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		// Reset at every start tag, so endElement reads only the latest element's text.
		sb = new StringBuffer();

		if (localName.equals("subway")) {
			// A new object for each <subway>, so values from one item never carry into the next,
			// and items already added are not overwritten.
			subWay = new SubWay();
			currentstate = 0;
		} else if (localName.equals("subwayid")) {
			currentstate = SUBWAY_ID;
		} else if (localName.equals("subwayname")) {
			currentstate = SUBWAY_NAME;
		} else if (localName.equals("code")) {
			currentstate = DATA_CODE;
		} else if (localName.equals("error")) {
			currentstate = DATA_ERROR;
		} else {
			currentstate = 0;
		}
	}

	public void endElement(String uri, String localName, String qName)
			throws SAXException {

		// The closing </subway> adds the current item whether or not its id and name were found,
		// so an item may have null fields.
		if (localName.equals("subway")) {
			subWayFeed.addItem(subWay);
		} else {
			// A field end tag acts only while the state its start tag set still holds; resetting
			// the state to 0 afterwards stops a parent's end tag from writing again.
			switch (currentstate) {
			case SUBWAY_ID:
				subWay.subWayId = StringUtils.replaceWhiteSpace(sb.toString());
				currentstate = 0;
				break;
			case SUBWAY_NAME:
				subWay.subWayName = StringUtils.replaceWhiteSpace(sb.toString());
				currentstate = 0;
				break;
			case DATA_CODE:
				subWayFeed.code = StringUtils.replaceWhiteSpace(sb.toString());
				currentstate = 0;
				break;
			case DATA_ERROR:
				subWayFeed.error = StringUtils.replaceWhiteSpace(sb.toString());
				currentstate = 0;
				break;
			default:
				currentstate = 0;
				break;
			}
		}
	}

}
