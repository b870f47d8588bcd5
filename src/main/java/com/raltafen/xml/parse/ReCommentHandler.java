/*
 * Parses a reply list into a ReCommentFeed, building one ReComment per "recomment" element from
 * its child tags. startElement starts a new buffer for every element and either opens a new feed
 * or item or selects the child field, characters collects text, and endElement stores the text
 * into the current item. The item is appended when its "recomment" element closes, so child fields
 * must appear inside it to land on that item.
 */
package com.raltafen.xml.parse;

import com.raltafen.util.StringUtils;
import com.raltafen.xml.model.Feed;
import com.raltafen.xml.model.ReComment;
import com.raltafen.xml.model.ReCommentFeed;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class ReCommentHandler extends GewaraSAXHandler {

	/**
	 * The item being filled; replaced on each "recomment" start, and child fields seen before any
	 * such start go onto the instance created in startDocument.
	 */
	private ReComment mReComment;
	private ReCommentFeed mReCommentFeed;
	private int curState = 0;
	private StringBuffer sb;
	private final int RECOMMENT_BODY = 1;
	private final int RECOMMENT_MEMBERID = 2; 
	private final int RECOMMENT_NICKNAME = 3; 
	private final int RECOMMENT_LOGO = 4; 
	private final int RECOMMENT_ADDTIME = 5; 
	private final int RECOMMENT_COMEFROM = 6;
	private final int RECOMMENT_COMMENTID = 7;
	private final int RECOMMENT_COMMENTBODY = 8;
	private final int RECOMMENT_ID = 9;
	
	@Override
	public Feed getFeed() {
		return mReCommentFeed;
	}

	@Override
	public void startDocument() throws SAXException {
		mReComment = new ReComment();
		mReCommentFeed = new ReCommentFeed();
	}

	@Override
	public void startElement(String uri, String localName, String qName,Attributes attributes) throws SAXException {
		sb = new StringBuffer();
		// List and item tags leave curState unchanged, so it still names the last child field
		// until another child tag starts.
		if ("reCommentList".equals(localName)) {
			mReCommentFeed = new ReCommentFeed();
		} else if ("recomment".equals(localName)){
			mReComment = new ReComment();
		} else if("body".equals(localName)){
			curState = RECOMMENT_BODY ;
		} else if("memberid".equals(localName)){
			curState = RECOMMENT_MEMBERID ;
		} else if("nickname".equals(localName)){
			curState = RECOMMENT_NICKNAME ;
		} else if("logo".equals(localName)){
			curState = RECOMMENT_LOGO ;
		} else if("addtime".equals(localName)){
			curState = RECOMMENT_ADDTIME ;
		} else if("comefrom".equals(localName)){
			curState = RECOMMENT_COMEFROM ;
		} else if("commentid".equals(localName)){
			curState = RECOMMENT_COMMENTID ;
		} else if("commentbody".equals(localName)){
			curState = RECOMMENT_COMMENTBODY ;
		} else if("recommentid".equals(localName)){
			curState = RECOMMENT_ID ;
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
		// Returns before the switch because curState still holds the last child's state; without
		// this, that child's field would be reassigned from the buffer, which by then also holds
		// the text after the child's closing tag.
		if ("recomment".equals(localName)) {
			mReCommentFeed.addItem(mReComment);
			return;
		}
		switch (curState) {
		case RECOMMENT_BODY:
			// The body goes through StringUtils.stripEnd with a null second argument rather than
			// trim() as the other fields do, so it is not trimmed the same way.
			mReComment.body = StringUtils.stripEnd(sb.toString(), null) ;
			break;
		case RECOMMENT_MEMBERID:
			mReComment.memberid = sb.toString().trim() ;
			break;
		case RECOMMENT_NICKNAME:
			mReComment.nickname = sb.toString().trim() ;
			break;
		case RECOMMENT_LOGO:
			mReComment.logo = sb.toString().trim() ;
			break;
		case RECOMMENT_ADDTIME:
			mReComment.addtime = sb.toString().trim() ;
			break;
		case RECOMMENT_COMEFROM:
			mReComment.comefrom = sb.toString().trim() ;
			break;
		case RECOMMENT_COMMENTID:
			mReComment.commentid = sb.toString().trim() ;
			break;
		case RECOMMENT_COMMENTBODY:
			mReComment.commentbody = sb.toString().trim() ;
			break;
		case RECOMMENT_ID:
			mReComment.recommentid = sb.toString().trim() ;
			break;
		// Unlisted tags reach here with state 0 and change nothing on the item.
		default:
			curState = 0;
			break;
		}
	}

}
