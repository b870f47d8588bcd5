/*
 * Parses collect entries into a CollectFeed. startElement picks which Collect field the open
 * element feeds and starts a fresh text buffer, characters appends to it, and endElement stores
 * the trimmed text or adds the finished Collect to the feed.
 */
package com.raltafen.xml.parse;

import com.raltafen.xml.model.Collect;
import com.raltafen.xml.model.CollectFeed;
import com.raltafen.xml.model.Feed;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class CollectHandler extends GewaraSAXHandler {
	
	private CollectFeed mCollectFeed;
    private Collect mCollect;
    private StringBuffer sb;
    /**
     * 0 marks no field; values 1 to 4 select memberid, nickname, logo or area.
     */
    private int curState=0;
	private final int COLLECT_MEMBERID = 1;
	private final int COLLECT_NICKNAME = 2;
	private final int COLLECT_LOGO = 3;
	private final int COLLECT_AREA = 4;
    
	@Override
	public Feed getFeed() {
		return mCollectFeed;
	}
	
	@Override
    public void startDocument() throws SAXException {
        mCollect = new Collect();
        mCollectFeed = new CollectFeed();
    }
	
	public void startElement(String uri, String localName, String qName,
            Attributes attributes) throws SAXException {
		sb = new StringBuffer();
		// Each collectList start replaces the feed, so getFeed returns only entries after the last
		// collectList opening.
		if("collectList" .equals(localName))
		{
			
			mCollectFeed = new CollectFeed();
		}
		else if("collect".equals(localName))
		{
			mCollect = new Collect();
		}
		else  if("memberid".equals(localName))
		{
			curState=COLLECT_MEMBERID;
		}
		 else if("nickname".equals(localName))
		{
			curState=COLLECT_NICKNAME;
		}
		 else if("logo".equals(localName))
		{
			curState=COLLECT_LOGO;
		}
		else  if("area".equals(localName))
		{
			curState=COLLECT_AREA;
		}
		else
			curState=0;
        
	}
	
	public void characters(char[] ch, int start, int length) throws SAXException {
		String s = new String(ch, start, length);
        sb.append(s);
	}
	
	public void endElement(String uri, String localName, String qName)
	        throws SAXException {
		if("collect".equals(localName))
		{
			mCollectFeed.addItem(mCollect);
			return;
		}
		switch(curState) {
		
		case COLLECT_MEMBERID:
			// String.trim removes leading and trailing characters up to U+0020, so surrounding
			// line breaks and indentation are dropped.
			mCollect.memberid = sb.toString().trim();
			break;
		case COLLECT_NICKNAME:
			mCollect.nickname=sb.toString().trim();
			break;
		case COLLECT_LOGO:
			mCollect.logo=sb.toString().trim();
			break;	
		case COLLECT_AREA:
			mCollect.area=sb.toString().trim();
			break;			
		default:
			curState =0;
			break;
		}
	      
	}

}
