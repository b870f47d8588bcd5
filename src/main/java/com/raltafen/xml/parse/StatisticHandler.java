/*
 * Parses a statistics response into a StatisticFeed holding one Statistic plus the response code
 * and error text. startElement selects the state and resets the buffer, characters collects text,
 * and endElement stores the text either on the Statistic or directly on the feed.
 */
package com.raltafen.xml.parse;

import com.raltafen.util.StringUtils;
import com.raltafen.xml.model.Feed;
import com.raltafen.xml.model.Statistic;
import com.raltafen.xml.model.StatisticFeed;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class StatisticHandler extends GewaraSAXHandler {

	private Statistic mStatistic;
	private StatisticFeed mStatisticFeed;
	private int curState = 0;
	private final int STATISTIC_RESULT = 1;
	/**
	 * Created here as well, so characters arriving before the first startElement have a buffer to
	 * append to.
	 */
	private StringBuffer sb = new StringBuffer();
	
	@Override
	public void startDocument() throws SAXException {
		mStatistic = new Statistic();
		mStatisticFeed = new StatisticFeed();
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		sb = new StringBuffer();
		if ("result".equals(localName)) { 
			// Each "result" start builds a new Statistic, and setStatistic runs on every result
			// close, so with several result elements the feed keeps the last one.
			mStatistic = new Statistic(); 
			curState = STATISTIC_RESULT;
		}else if ("code".equals(localName)) { 
			// DATA_CODE and DATA_ERROR are not declared in this class, so they are inherited from
			// GewaraSAXHandler.
			curState = DATA_CODE;
		}else if("error".equals(localName)){
			curState = DATA_ERROR;
		}else {
			curState = 0;
		}
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		String str = new String(ch, start, length);
		sb.append(str);
	}

	@Override
	public void endElement(String uri, String localName, String name) throws SAXException {
		switch (curState) {
		case STATISTIC_RESULT: 
			mStatistic.result = sb.toString().trim();
			break;
		case DATA_ERROR:
			// Code and error use StringUtils.trimForFront and reset state, while result uses
			// trim() and keeps its state until the next startElement.
			mStatisticFeed.error = StringUtils.trimForFront(sb.toString());
			curState = 0;
			break;
		case DATA_CODE:
			mStatisticFeed.code = StringUtils.trimForFront(sb.toString());
			curState = 0;
			break;
		default:
			curState = 0;
			break;
		}
		if ("result".equals(localName)) {
			mStatisticFeed.setStatistic(mStatistic);
		} 
	}

	@Override
	public Feed getFeed() {
		return mStatisticFeed;
	}

}
