/*
 * Parses a member-profile XML response into one MemberInfoFeed by tracking which known tag is open
 * and collecting its text. startDocument creates the feed, startElement maps the tag name to a
 * state constant and starts a fresh buffer, characters appends text chunks to that buffer, and
 * endElement copies the buffer into the matching feed field. The feed, buffer and state are shared
 * by these callbacks, so startDocument must run before any element and the handler holds one
 * document's result at a time.
 */
package com.raltafen.xml.parse;

import com.raltafen.util.StringUtils;
import com.raltafen.util.Utils;
import com.raltafen.xml.model.Feed;
import com.raltafen.xml.model.MemberInfoFeed;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class MemberInfoHandler extends GewaraSAXHandler {
	/**
	 * Created in startDocument; getFeed returns null until then.
	 */
	private MemberInfoFeed memberInfoFeed;
	private StringBuffer sb;

	public Feed getFeed() {
		return memberInfoFeed;
	}

	/**
	 * State codes naming the field the open element fills; 0 means the text is ignored.
	 */
	private final int MEMBERID = 1;
	private final int NICKNAME = 2;
	private final int EMAIL = 3;
	private final int MOBILE = 4;
	private final int BALANCE = 5;
	private final int CODE = 6;
	private final int SEX =7;
	private final int TREASURECOUNT = 8;
	private final int FANSCOUNT = 9;
	private final int ACTIVITYCOUNT = 10 ;
	private final int INTERESTBARCOUNT = 11;
	private final int PROVINCECODE = 12;
	private final int CITYCODE = 13;
	private final int COUNTYCODE = 14;
	private final int ERROR = 99;

	/**
	 * Set by startElement and read once by endElement, which clears it back to 0 after storing a
	 * value.
	 */
	private int curState = 0;

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		memberInfoFeed = new MemberInfoFeed();
	}

	@Override
	public void startElement(String namespaceURI, String localName,
			String qName, Attributes atts) throws SAXException {
		super.startElement(namespaceURI, localName, qName, atts);
		// 每个元素重新收集文本, characters可能分几次送来同一元素的文本
		sb = new StringBuffer();
		// Tag names are matched with equalsIgnoreCase, so "MemberId" and "memberid" both select
		// MEMBERID; any unlisted tag, including wrapper elements, sets state 0.
		if ("memberid".equalsIgnoreCase(localName)) {
			curState = MEMBERID;
		} else if ("nickname".equalsIgnoreCase(localName)) {
			curState = NICKNAME;
		} else if ("email".equalsIgnoreCase(localName)) {
			curState = EMAIL;
		} else if ("mobile".equalsIgnoreCase(localName)) {
			curState = MOBILE;
		} else if ("banlance".equalsIgnoreCase(localName)) {
			// the feed spells this tag "banlance"
			curState = BALANCE;
		} else if ("code".equalsIgnoreCase(localName)) {
			curState = CODE;
		} else if("sex".equalsIgnoreCase(localName)){
			curState = SEX;
		} else if("treasurecount".equalsIgnoreCase(localName)){
			curState = TREASURECOUNT;
		} else if("fanscount".equalsIgnoreCase(localName)){
			curState = FANSCOUNT;
		} else if("activitycount".equalsIgnoreCase(localName)){
			curState = ACTIVITYCOUNT;
		}else if("interestbarcount".equalsIgnoreCase(localName)){
			curState = INTERESTBARCOUNT;
		}else if("provincecode".equalsIgnoreCase(localName)){
			curState = PROVINCECODE;
		}else if("citycode".equalsIgnoreCase(localName)){
			curState = CITYCODE;
		}else if("countycode".equalsIgnoreCase(localName)){
			curState = COUNTYCODE;
		} else if ("error".equalsIgnoreCase(localName)) {
			curState = ERROR;
		}else {
			curState = 0;
		}
	}

	/**
	 * Appends each chunk to the current buffer, so a value split across several calls is joined
	 * before endElement reads it; the running text is also passed to Utils.SysPrintOut on every
	 * chunk.
	 */
	public void characters(char[] ch, int st, int len) throws SAXException {
		super.characters(ch, st, len);
		String str = new String(ch, st, len);
		sb.append(str);
		Utils.SysPrintOut(sb.toString());
	}
	
	public void endElement(String namespaceURI,String localName, String qName) throws SAXException {
		super.endElement(namespaceURI, localName, qName);

		// Each case trims the buffer with StringUtils.trimAllWhitespace, stores it in one feed
		// field, then resets state and buffer. The reset matters when a wrapper closes next: for
		// "<member><mobile>x</mobile></member>", the mobile close stores "x" and sets state 0, so
		// the member close falls to default and leaves mobile as "x" instead of overwriting it
		// with the whitespace between the two closing tags.
		switch (curState) {
		case MEMBERID:
			memberInfoFeed.memberId = StringUtils.trimAllWhitespace(sb.toString());
			curState = 0;
			sb = new StringBuffer();
			break;
		case NICKNAME:
			memberInfoFeed.nickName = StringUtils.trimAllWhitespace(sb.toString());
			curState = 0;
			sb = new StringBuffer();
			break;
		case EMAIL:
			memberInfoFeed.email = StringUtils.trimAllWhitespace(sb.toString());
			curState = 0;
			sb = new StringBuffer();
			break;
		case MOBILE:
			memberInfoFeed.mobile = StringUtils.trimAllWhitespace(sb.toString());
			curState = 0;
			sb = new StringBuffer();
			break;
		case BALANCE:
			memberInfoFeed.balance = StringUtils.trimAllWhitespace(sb.toString());
			curState = 0;
			sb = new StringBuffer();
			break;
		case CODE:
			memberInfoFeed.code = StringUtils.trimAllWhitespace(sb.toString());
			curState = 0;
			sb = new StringBuffer();
			break;
		case SEX:
			memberInfoFeed.sex = StringUtils.trimAllWhitespace(sb.toString());
			curState = 0;
			sb = new StringBuffer();
			break;
		case TREASURECOUNT:
			memberInfoFeed.treasureCount = StringUtils.trimAllWhitespace(sb.toString());
			curState = 0;
			sb = new StringBuffer();
			break;
		case FANSCOUNT:
			memberInfoFeed.fansCount = StringUtils.trimAllWhitespace(sb.toString());
			curState = 0;
			sb = new StringBuffer();
			break;
		case ACTIVITYCOUNT:
			memberInfoFeed.activityCount = StringUtils.trimAllWhitespace(sb.toString());
			curState = 0;
			sb = new StringBuffer();
			break;
		case INTERESTBARCOUNT:
			memberInfoFeed.interestBarCount = StringUtils.trimAllWhitespace(sb.toString());
			curState = 0;
			sb = new StringBuffer();
			break;
		case PROVINCECODE:
			memberInfoFeed.provinceCode = StringUtils.trimAllWhitespace(sb.toString());
			curState = 0;
			sb = new StringBuffer();
			break;
		case CITYCODE:
			memberInfoFeed.cityCode = StringUtils.trimAllWhitespace(sb.toString());
			curState = 0;
			sb = new StringBuffer();
			break;
		case COUNTYCODE:
			memberInfoFeed.countyCode = StringUtils.trimAllWhitespace(sb.toString());
			curState = 0;
			sb = new StringBuffer();
			break;
		// The error element is stored like any other field; this handler does not stop or branch
		// when it is present.
		case ERROR:
			memberInfoFeed.error = StringUtils.trimAllWhitespace(sb.toString());
			curState = 0;
			sb = new StringBuffer();
			break;
		default:
			break;
		}
	}
}
