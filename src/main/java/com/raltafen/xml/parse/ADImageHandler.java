/*
 * SAX handler that fills an ADImageFeed from the splash reply. startDocument creates a fresh feed
 * and image, startElement resets the text buffer and picks a state from the element name, and
 * characters gathers the text. endElement then stores the whitespace-cleaned text in the field
 * that state names.
 */
package com.raltafen.xml.parse;

import com.raltafen.util.StringUtils;
import com.raltafen.xml.model.ADImage;
import com.raltafen.xml.model.ADImageFeed;
import com.raltafen.xml.model.Feed;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Reads the splash image address from <data><imgsrc>URL</imgsrc></data> into an ADImageFeed, and
 * the response-level code and error into the feed itself.
 */
public class ADImageHandler extends GewaraSAXHandler {

	private ADImageFeed mADImageFeed;
	private ADImage mADImage;
	private final int ADIMAGE_IMGSRC = 1;
	/**
	 * 0 means text is ignored; DATA_CODE and DATA_ERROR are inherited rather than declared here.
	 */
	private int curState = 0;
	private StringBuffer sb = new StringBuffer();

	@Override
	public Feed getFeed() {
		return mADImageFeed;
	}

	@Override
	public void startDocument() throws SAXException {
		mADImageFeed = new ADImageFeed();
		mADImage = new ADImage();
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		// A new buffer per element means endElement sees only the text read since the latest start
		// tag.
		sb = new StringBuffer();
		if ("imgsrc".equals(localName)) {
			curState = ADIMAGE_IMGSRC;
		} else if ("code".equals(localName)) {
			curState = DATA_CODE;
		} else if ("error".equals(localName)) {
			curState = DATA_ERROR;
		} else {
			curState = 0;
		}
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		String str = new String(ch, start, length);
		// The parser may deliver one element's text in several calls, so the pieces are appended
		// rather than replaced.
		sb.append(str);
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		switch (curState) {
		case ADIMAGE_IMGSRC:
			mADImage.imgsrc = StringUtils.replaceWhiteSpace(sb.toString());
			// The image is attached only when an imgsrc element closes.
			mADImageFeed.setADImage(mADImage);
			// Cleared so the enclosing </data> cannot overwrite the address.
			curState = 0;
			break;
		case DATA_CODE:
			mADImageFeed.code = StringUtils.replaceWhiteSpace(sb.toString());
			curState = 0;
			break;
		case DATA_ERROR:
			mADImageFeed.error = StringUtils.replaceWhiteSpace(sb.toString());
			curState = 0;
			break;
		default:
			curState = 0;
			break;
		}
	}

}
