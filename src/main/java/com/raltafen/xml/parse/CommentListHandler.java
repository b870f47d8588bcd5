/*
 * Turns a comment list response into a CommentFeed holding Comment objects plus the feed-level
 * code and error values. startElement maps each known element name to a state number and resets
 * the text buffer, and characters accumulates text. endElement writes the buffer to the Comment
 * field chosen by that state, or adds the finished Comment to the feed when a comment element
 * closes. The state and buffer are shared between these callbacks, so they rely on SAX calling
 * them in document order.
 */
package com.raltafen.xml.parse;

import com.raltafen.util.StringUtils;
import com.raltafen.xml.model.Comment;
import com.raltafen.xml.model.CommentFeed;
import com.raltafen.xml.model.Feed;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class CommentListHandler extends GewaraSAXHandler {
	private CommentFeed commentFeed;
	private Comment comment;
	/**
	 * Case labels in endElement need compile-time constants; these final fields qualify because
	 * each has a constant initializer. Every value from 1 to 27 is used once, so no two elements
	 * share a state.
	 */
	private final int COMMENT_COMMENTID = 1;
	private final int COMMENT_BODY = 2;
	private final int COMMENT_MEMBERID = 3;
	private final int COMMENT_NICKNAME = 4;
	private final int COMMENT_TAG = 5;
	private final int COMMENT_RELATEDID = 6;
	private final int COMMENT_TRANSFERID = 7;
	private final int COMMENT_TRANSFERNICKNAME = 8;
	private final int COMMENT_TRANSFERMEMBERID = 9;
	private final int COMMENT_TRANSFERBODY = 10;
	private final int COMMENT_TRANSFERLOGO = 11;
	private final int COMMENT_TRANSFERPICTURE = 19;
	private final int COMMENT_LOGO = 12;
	private final int COMMENT_ADDRESS = 13;
	private final int COMMENT_ISBUY = 14;
	private final int COMMENT_ADDTIME = 15;
	private final int COMMENT_REPLYCOUNT = 16;
	private final int COMMENT_TRANSFERCOUNT = 17;
	private final int COMMENT_PICTURE = 18;

	private final int COMMENT_POINTX = 20;
	private final int COMMENT_POINTY = 21;
	private final int COMMENT_SMALLPICTURE = 22;
	private final int COMMENT_TANSFERSMALLPICTURE = 23;
	private final int COMMENT_MIDDLEPICTURE = 24;
	private final int COMMENT_TRANSFERMIDDLEPICTURE = 25;
	private final int COMMENT_CODE=26;
	private final int COMMENT_ERROR=27;
	/**
	 * 0 means the open element has no field to fill.
	 */
	private int currentstate = 0;
	/**
	 * Replaced with a fresh buffer at every element start, so it holds only text seen since the
	 * most recent start tag.
	 */
	private StringBuffer sb = new StringBuffer();

	public Feed getFeed() {

		return commentFeed;
	}

	public void characters(char[] ch, int start, int length)throws SAXException {

		String s = new String(ch, start, length);
		sb.append(s);

	}

	public void endDocument() throws SAXException {

	}

	public void endElement(String uri, String localName, String qName)throws SAXException {

		// Adding on the closing tag means the Comment already carries every field its children
		// set; a new Comment is made when the next comment element opens.
		if (localName.equals("comment")) {
			commentFeed.addComment(comment);
		} else {

			switch (currentstate) {
			case COMMENT_COMMENTID:
				// Cleanup differs per field: ids, names and counts use replaceWhiteSpace, the two
				// body texts use stripEnd, point and small or middle picture fields use
				// String.trim, and addtime is stored as read.
				comment.commentid = StringUtils.replaceWhiteSpace(sb.toString());
				break;

			case COMMENT_BODY:
				comment.body = StringUtils.stripEnd(sb.toString(), null);
				break;
			case COMMENT_MEMBERID:
				comment.memberid = StringUtils.replaceWhiteSpace(sb.toString());
				break;
			case COMMENT_NICKNAME:
				comment.nickname = StringUtils.replaceWhiteSpace(sb.toString());
				break;
			case COMMENT_TAG:
				comment.tag = StringUtils.replaceWhiteSpace(sb.toString());
				break;
			case COMMENT_RELATEDID:
				// The element is named relatedid but the field is relateid.
				comment.relateid = StringUtils.replaceWhiteSpace(sb.toString());
				break;
			case COMMENT_TRANSFERID:
				comment.transferid = StringUtils.replaceWhiteSpace(sb.toString());
				break;
			case COMMENT_TRANSFERNICKNAME:
				comment.transfernickname = StringUtils.replaceWhiteSpace(sb.toString());
				break;
			case COMMENT_TRANSFERMEMBERID:
				comment.transfermemberid = StringUtils.replaceWhiteSpace(sb.toString());
				break;
			case COMMENT_TRANSFERBODY:
				comment.transferbody = StringUtils.stripEnd(sb.toString(), null);

				break;
			case COMMENT_TRANSFERLOGO:
				comment.transferlogo = StringUtils.replaceWhiteSpace(sb.toString());

				break;
			case COMMENT_LOGO:
				comment.logo = StringUtils.replaceWhiteSpace(sb.toString());
				break;
			case COMMENT_ADDRESS:
				comment.address = StringUtils.replaceWhiteSpace(sb.toString());
				break;
			case COMMENT_ISBUY:
				comment.isbuy = StringUtils.replaceWhiteSpace(sb.toString());
				break;
			case COMMENT_ADDTIME:
				// Stored untrimmed, so any whitespace around the time text stays in the value.
				comment.addtime = sb.toString();
				break;
			case COMMENT_REPLYCOUNT:
				comment.replycount = StringUtils.replaceWhiteSpace(sb.toString());
				break;
			case COMMENT_TRANSFERCOUNT:
				comment.transfercount = StringUtils.replaceWhiteSpace(sb.toString());
				break;
			case COMMENT_PICTURE:
				comment.picture = StringUtils.replaceWhiteSpace(sb.toString());
				break;
			case COMMENT_TRANSFERPICTURE:
				comment.transferpicture=StringUtils.replaceWhiteSpace(sb.toString());
				break;
			case COMMENT_POINTX:
				// String.trim drops leading and trailing characters up to U+0020, so a value
				// wrapped in a newline and tabs comes back without them.
				comment.pointx=sb.toString().trim();
				break;
			case COMMENT_POINTY:
				comment.pointy=sb.toString().trim();
				break;	
			case COMMENT_SMALLPICTURE:
				comment.smallpicture=sb.toString().trim();
				break;
			case COMMENT_TANSFERSMALLPICTURE:
				comment.tansfersmallpicture=sb.toString().trim();
				break;
			case COMMENT_MIDDLEPICTURE:
				comment.middlepicture=sb.toString().trim();
				break;
			case COMMENT_TRANSFERMIDDLEPICTURE:
				comment.transfermiddlepicture=sb.toString().trim();
				break;	
			case COMMENT_CODE:
				// code and error belong to the feed, not the current comment, so they are stored
				// even outside a comment element.
				commentFeed.code = StringUtils.replaceWhiteSpace(sb.toString());
				break;
			case COMMENT_ERROR:	
				commentFeed.error = StringUtils.replaceWhiteSpace(sb.toString());
				break;
			default:
				// Reached when the state is 0, which startElement sets for data and for unlisted
				// elements.
				currentstate = 0;
				break;
			}
		}
	}
	/**
	 * Objects are created here as well as on comment start, so a field appearing before the first
	 * comment element has an object to write into.
	 */
	public void startDocument() throws SAXException {
		comment = new Comment();
		commentFeed = new CommentFeed();
	}
	  public void startElement(String uri, String localName, String qName,
              Attributes attributes) throws SAXException {
		  sb = new StringBuffer();
		  // Names are matched exactly and case-sensitively against localName, which SAX fills in
		  // when the parser has namespace processing enabled.
		  if ("data".equals(localName)) {
              currentstate = 0;
          } else if ("comment".equals(localName)) {
              // A comment start leaves currentstate unchanged; endElement handles the comment
              // close before looking at the state.
              comment = new Comment();
          } else if ("commentid".equals(localName)) {
              currentstate = COMMENT_COMMENTID;
          } else if ("body".equals(localName)) {
              currentstate = COMMENT_BODY;
          } else if ("memberid".equals(localName)) {
              currentstate = COMMENT_MEMBERID;
          } else if ("nickname".equals(localName)) {
              currentstate = COMMENT_NICKNAME;
          } else if ("tag".equals(localName)) {
              currentstate = COMMENT_TAG;
          } else if ("relatedid".equals(localName)) {
              currentstate = COMMENT_RELATEDID;
          } else if ("transferid".equals(localName)) {
              currentstate = COMMENT_TRANSFERID;
          } else if ("transfermemberid".equals(localName)) {
              currentstate = COMMENT_TRANSFERMEMBERID;

          } else if ("transferbody".equals(localName)) {
             currentstate = COMMENT_TRANSFERBODY;
          } else if ("transfernickname".equals(localName)) {
              currentstate = COMMENT_TRANSFERNICKNAME;
          } else if ("transferlogo".equals(localName)) {
              currentstate = COMMENT_TRANSFERLOGO;
          } else if ("transferpicture".equals(localName)) {
              currentstate = COMMENT_TRANSFERPICTURE;
          } else if ("logo".equals(localName)) {
              currentstate = COMMENT_LOGO;
          } else if ("address".equals(localName)) {
              currentstate = COMMENT_ADDRESS;
          } else if ("isbuy".equals(localName)) {
              currentstate = COMMENT_ISBUY;
          } else if ("addtime".equals(localName)) {
              currentstate = COMMENT_ADDTIME;
          } else if ("picture".equals(localName)) {
              currentstate = COMMENT_PICTURE;
          } else if ("replycount".equals(localName)) {
              currentstate = COMMENT_REPLYCOUNT;
          } else if ("transfercount".equals(localName)) {
              currentstate = COMMENT_TRANSFERCOUNT;
          }else if ("pointx".equals(localName)) {
        	  currentstate = COMMENT_POINTX;
          }else if ("pointy".equals(localName)) {
        	  currentstate = COMMENT_POINTY;
          }else if ("smallpicture".equals(localName)) {
        	  currentstate = COMMENT_SMALLPICTURE;
          }else if ("tansfersmallpicture".equals(localName)) {
        	  currentstate = COMMENT_TANSFERSMALLPICTURE;
          }else if ("middlepicture".equals(localName)) {
        	  currentstate = COMMENT_MIDDLEPICTURE;
          }else if ("transfermiddlepicture".equals(localName)) {
        	  currentstate =COMMENT_TRANSFERMIDDLEPICTURE;
          }else if ("code".equals(localName)) {
        	  currentstate = COMMENT_CODE;
          }else if ("error".equals(localName)) {
        	  currentstate = COMMENT_ERROR;
          } else {
              // Any unlisted element clears the state, so closing it with no field element inside
              // writes nothing.
              currentstate = 0;
          }
		
	}
}
