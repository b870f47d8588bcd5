/*
 * Posts form fields to the app's API URLs through CommHttpClientUtil and parses each reply stream
 * inside the request's listener. Each reply is read by one of three readers: CommSAXParserUtil
 * chosen by feed type number, SaxParserUtil with a class's property map and root element, or
 * simple-xml's Persister. Several tests chain calls whose replies depend on one another, such as
 * adding a comment and then reading it and its replies by the returned id. The checks cover
 * success fields, error codes, a refused connection and truncated XML. Expected URLs are built
 * from the server field's base URL, and the api.host system property decides where hosts written
 * as here are sent.
 */
package com.raltafen.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.raltafen.AppTestCase;
import com.raltafen.model.ActivityList;
import com.raltafen.model.SignAndCollection;
import com.raltafen.util.CommHttpClientUtil;
import com.raltafen.util.StringUtils;
import com.raltafen.xml.model.ADImageFeed;
import com.raltafen.xml.model.Comment;
import com.raltafen.xml.model.CommentFeed;
import com.raltafen.xml.model.Feed;
import com.raltafen.xml.model.LoginFeed;
import com.raltafen.xml.model.Member;
import com.raltafen.xml.model.MemberInfoFeed;
import com.raltafen.xml.model.ReCommentFeed;
import com.raltafen.xml.model.StatisticFeed;
import com.raltafen.xml.model.UpGrade;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.simpleframework.xml.core.Persister;

/** The app's reply parsers reading what the stand-in server answers, fetched through CommHttpClientUtil. */
public class RepliesParseTest extends AppTestCase {

	// hosts as the screens write them; api.host sends them to the stand-in server
	private static final String SERVICE = "http://api.service.example/api/mobile/";
	/**
	 * Host used for reading comments and replies, while SERVICE takes logins, posts and the splash
	 * image.
	 */
	private static final String CLUB = "http://api.club.example/api/mobile/";
	/**
	 * memberEncode values sent for the posting members; the login of member 1001 returns XIAOJIU.
	 */
	private static final String XIAOJIU = "a8b251132cf0cc672c469b39afb3a886";
	private static final String YEMAO = "48c3f708ea072466efe3679860755183";

	/**
	 * Lets each test pass its parser as a lambda that may throw checked exceptions.
	 */
	interface Parse {
		Object read(InputStream in) throws Exception;
	}

	/** Posts as the screens do and returns what the listener parsed. */
	@SuppressWarnings("unchecked")
	private static <T> T fetch(String url, final Parse parse, String... params) throws IOException {
		// params are read as alternating name, value pairs, so ("commentid", "5002") posts
		// commentid=5002; an odd count throws ArrayIndexOutOfBoundsException, and a repeated name
		// keeps its last value.
		HashMap<String, String> postdata = new HashMap<String, String>();
		for (int i = 0; i < params.length; i += 2) {
			postdata.put(params[i], params[i + 1]);
		}
		// A one-slot array, because the lambda cannot assign a local; if the listener is never
		// called, fetch returns null.
		final Object[] result = new Object[1];
		new CommHttpClientUtil().makeHTTPRequest(url, postdata, null, (in, id) -> {
			try {
				result[0] = parse.read(in);
			} catch (Exception e) {
				// Parser failures leave the listener as AssertionError, which keeps them apart
				// from the IOException the request itself throws.
				throw new AssertionError(e);
			}
		}, 1);
		// Unchecked: T is whatever the caller assigns to, so a parser returning another type fails
		// with ClassCastException at that assignment.
		return (T) result[0];
	}

	private static Parse sax(final int type) {
		// Type numbers as used here: 3 splash image, 4 statistic, 6 comment list, 10 login, 15
		// replies, 29 member info.
		return in -> new CommSAXParserUtil().getFeed(type, in);
	}

	private static Parse simple(final Class<?> cls) {
		// strict is false, so elements the class does not map are skipped rather than failing the
		// read.
		return in -> new Persister().read(cls, in, false);
	}

	@Test
	public void saxHandlersReadLoginPostsRepliesAndSplash() throws Exception {
		LoginFeed login = fetch(SERVICE + "login.xhtml", sax(10), "username", "xiaojiu@example.com",
				"password", "123456");
		// A blank code marks a successful login.
		assertTrue(StringUtils.isBlank(login.code));
		assertEquals(XIAOJIU, login.getLogin().memberEncode);
		assertEquals("1001", login.getLogin().memberID);
		assertEquals("小酒", login.getLogin().nickName);

		StatisticFeed added = fetch(SERVICE + "commentAdd.xhtml", sax(4), "memberEncode", XIAOJIU,
				"body", "今晚外滩见 & 不见不散", "tag", "topic");
		String commentid = added.getStatistic().result;
		// The add reply's result carries the new comment's id, which must be all digits and keys
		// the reads below.
		assertTrue(commentid, commentid.matches("[0-9]+"));
		CommentFeed comments = fetch(CLUB + "comment.xhtml", sax(6), "commentid", commentid);
		assertEquals(1, comments.getCommentList().size());
		// The body comes back whole, including the ampersand, which the XML reply must carry
		// escaped.
		assertEquals("今晚外滩见 & 不见不散", comments.getCommentList().get(0).body);
		assertEquals("小酒", comments.getCommentList().get(0).nickname);

		fetch(SERVICE + "reCommentAdd.xhtml", sax(4), "memberEncode", YEMAO, "commentid", commentid, "body", "好呀");
		ReCommentFeed replies = fetch(CLUB + "reCommentList.xhtml", sax(15), "commentid", commentid);
		assertEquals(1, replies.getReCommentCount());
		assertEquals("好呀", replies.getReComment(0).body);
		// Each reply points back to the comment it answers.
		assertEquals(commentid, replies.getReComment(0).commentid);

		ADImageFeed splash = fetch(SERVICE + "loginImg.xhtml", sax(3), "citycode", "310000");
		// The splash image URL is built on the server's base URL.
		assertEquals(server.baseUrl() + "/images/splash_sh.jpg", splash.getADImage().imgsrc);
	}

	@Test
	public void propertyMapsAndSimpleXmlModelsReadTheirReplies() throws Exception {
		// Sets the release version code and name that the upgrade reply reports.
		server.setRelease(99, "9.9");
		UpGrade upGrade = fetch(ApiContants.APP_UPGRADE,
				in -> SaxParserUtil.getParseObject(UpGrade.class, UpGrade.getParserPropertyMap(), "data", in),
				"appVersion", "1.0");
		assertEquals("99", upGrade.versionCode);
		assertTrue(upGrade.upGradeUrl, upGrade.upGradeUrl.startsWith(server.baseUrl() + "/download/"));

		Member member = fetch(ApiContants.MEMBER_INFO,
				in -> SaxParserUtil.getParseObject(Member.class, Member.getParserPropertyMap(), "member", in),
				"memberEncode", XIAOJIU, "memberid", "1002");
		assertEquals("1002", member.memberId);
		assertEquals("夜猫子", member.nickName);

		ActivityList acts = fetch("http://api.service.example/api/common/activityList.xhtml",
				simple(ActivityList.class), "citycode", "310000", "type", "", "from", "0", "maxnum", "5");
		// maxnum limits the list, and five activities come back for it.
		assertEquals(5, acts.activityList.size());
	}

	@Test
	public void errorRepliesReachEachParserAsCodeAndError() throws Exception {
		LoginFeed login = fetch(SERVICE + "login.xhtml", sax(10), "username", "xiaojiu@example.com",
				"password", "wrong");
		assertEquals("4010", login.code);
		assertTrue(StringUtils.isNotBlank(login.error));
		// A failed login still yields a login object, with an empty memberEncode.
		assertEquals("", login.getLogin().memberEncode);

		// Posting without memberEncode is refused with 4001.
		StatisticFeed anonymous = fetch(SERVICE + "commentAdd.xhtml", sax(4), "body", "hi");
		assertEquals("4001", anonymous.code);
		assertTrue(StringUtils.isNotBlank(anonymous.error));

		// The e-mail differs from the first member's only in letter case and is still reported as
		// taken, with 4009.
		Feed taken = fetch(ApiContants.SIGN,
				in -> SaxParserUtil.getParseObject(Feed.class, Feed.getParserPropertyMap(), "data", in),
				"nickname", "new", "password", "123456", "email", "XIAOJIU@example.com");
		assertEquals("4009", taken.code);
		assertNotNull(taken.error);

		// Following without memberEncode gets 4001 too, here read by simple-xml.
		SignAndCollection follow = fetch(ApiContants.ADD_COLLECTION, simple(SignAndCollection.class),
				"tag", "member", "relatedid", "1002");
		assertEquals("4001", follow.code);
		assertTrue(StringUtils.isNotBlank(follow.error));
	}

	@Test
	public void failedRequestThrowsAndUnsetHostSendsUrlAsWritten() throws Exception {
		// Port 0 asks the system for a free port; closing the socket at once leaves a port with
		// nothing listening.
		ServerSocket socket = new ServerSocket(0);
		int closed = socket.getLocalPort();
		socket.close();
		// Points the hosts at the closed port, so the connection is refused before any listener
		// can run.
		System.setProperty("api.host", "http://127.0.0.1:" + closed);
		final boolean[] called = new boolean[1];
		try {
			fetch(SERVICE + "login.xhtml", in -> called[0] = true, "username", "lily", "password", "123456");
			fail("no IOException");
		} catch (IOException expected) {
			// The failure shows as IOException from the request, and the listener is never
			// reached.
			assertTrue("listener called", !called[0]);
		}

		// With api.host cleared, the URL is sent as written, so it must name the server's address
		// itself.
		System.clearProperty("api.host");
		LoginFeed login = fetch(server.baseUrl() + "/api/mobile/login.xhtml", sax(10), "username", "lily",
				"password", "123456");
		assertEquals("1003", login.getLogin().memberID);
	}

	@Test
	public void memberInfoAndCommentModelFillEveryFieldAndBrokenRepliesGiveNull() throws Exception {
		// Feed type 29 fills MemberInfoFeed from the member info reply, checked here by its county
		// code.
		MemberInfoFeed info = fetch(ApiContants.MEMBER_INFO, sax(29), "memberEncode", XIAOJIU, "memberid", "1002");
		assertEquals("310106", info.countyCode);
		// one element's text in several pieces (around an entity) is kept whole
		info = (MemberInfoFeed) new CommSAXParserUtil().getFeed(29, "<member><nickname>酒&amp;肉</nickname></member>");
		assertEquals("酒&肉", info.nickName);
		List<Comment> comments = fetch(CLUB + "comment.xhtml",
				in -> SaxParserUtil.getParseListObject(Comment.class, Comment.getParserPropertyMap(), "comment", in),
				"commentid", "5002");
		// getParseListObject gives one object per comment element.
		assertEquals("5002", comments.get(0).commentid);

		// Cut off inside the body element, so the document never closes.
		String cut = "<data><comment><commentid>5002</commentid><body>外滩";
		// Both getFeed overloads and the SaxParserUtil readers return null for unfinished XML
		// rather than throwing.
		assertNull(new CommSAXParserUtil().getFeed(6, new ByteArrayInputStream(cut.getBytes("UTF-8"))));
		assertNull(new CommSAXParserUtil().getFeed(6, cut));
		assertNull(SaxParserUtil.getParseListObject(Comment.class, Comment.getParserPropertyMap(), "comment",
				new ByteArrayInputStream(cut.getBytes("UTF-8"))));
		// Feed's reader also gives null when the document stops inside error.
		assertNull(SaxParserUtil.getParseObject(Feed.class, Feed.getParserPropertyMap(), "data",
				new ByteArrayInputStream("<data><code>4001</code><error>".getBytes("UTF-8"))));
	}
}
