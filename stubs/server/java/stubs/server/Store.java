// Stand-in backend: the in-memory state (members, bars, activities, walas, ...) seeded from the data file.
package stubs.server;

import java.io.File;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

final class Store {
	static final class Member {
		int id;
		String encode, nickname, email, password, mobile, sex, birthday;
		String province, city, county;
		String logo; // image reference, e.g. images/avatar.jpg or upload/3.jpg
		String points;
		Double px, py; // last position, null if unknown
	}

	static final class Bar {
		int id;
		String citycode, name, feature, address, phone, content, mark, logo;
		List<String> labels = new ArrayList<>();
		double px, py;
	}

	static final class Act {
		int id, barId, memberId;
		String title, logo, price, content;
		LocalDateTime start, end;
	}

	static final class Pic {
		int id;
		String tag; // activity, bar, barmember
		int related;
		String name, ref;
		LocalDateTime time;
	}

	static final class Comment {
		int id, memberId;
		String tag = "";
		Integer related, transferId;
		String body, pic, address, platform;
		LocalDateTime time;
		Double px, py;
	}

	static final class Reply {
		int id, commentId, memberId;
		Integer replyId;
		String body, from;
		LocalDateTime time;
	}

	static final class Collect {
		int memberId;
		String tag; // activity, bar, member
		int related;
		LocalDateTime time;
	}

	static final class Checkin {
		int memberId;
		String tag; // activity, bar
		int related;
		LocalDateTime time;
		Double px, py;
	}

	static final class App {
		String name, logo, version, size, url;
	}

	static final class Device {
		String id, token;
		int launches;
		Map<String, String> rights = new LinkedHashMap<>();
	}

	static final class Complaint {
		int id;
		String email, body;
		LocalDateTime time;
	}

	final File dataDir;
	final LocalDateTime started = LocalDateTime.now().withSecond(0).withNano(0);
	final Map<String, String> areas = new HashMap<>();
	final List<Member> members = new ArrayList<>();
	final List<Bar> bars = new ArrayList<>();
	final List<Act> acts = new ArrayList<>();
	final List<Pic> pics = new ArrayList<>();
	final List<Comment> comments = new ArrayList<>();
	final List<Reply> replies = new ArrayList<>();
	final List<Collect> collects = new ArrayList<>();
	final List<Checkin> checkins = new ArrayList<>();
	final List<App> apps = new ArrayList<>();
	final Map<String, Device> devices = new HashMap<>();
	final List<Complaint> complaints = new ArrayList<>();
	final Map<String, String> splash = new HashMap<>(); // citycode ("" = default) -> image reference
	final Map<Integer, byte[]> uploads = new HashMap<>();
	int nextUpload = 1;
	// ids are never reused, also after a deletion
	private int lastMember, lastComment, lastReply, lastPic;
	String defaultLogo;
	int releaseCode;
	String releaseName, releaseApk, terms;

	Store(File dataDir) throws Exception {
		this.dataDir = dataDir;
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setExpandEntityReferences(false);
		Document doc = f.newDocumentBuilder().parse(new File(dataDir, "seed.xml"));
		for (Element e : all(doc, "area")) {
			areas.put(e.getAttribute("code"), e.getAttribute("name"));
		}
		Element dl = first(doc, "defaultLogo");
		defaultLogo = dl == null ? null : "images/" + dl.getAttribute("file");
		for (Element e : all(doc, "member")) {
			Member m = new Member();
			m.id = num(e, "id");
			m.encode = attr(e, "memberEncode");
			m.nickname = attr(e, "nickname");
			m.email = attr(e, "email");
			m.password = attr(e, "password");
			m.mobile = attr(e, "mobile");
			m.sex = attr(e, "sex");
			m.birthday = attr(e, "birthday");
			m.province = attr(e, "provincecode");
			m.city = attr(e, "citycode");
			m.county = attr(e, "countycode");
			m.points = attr(e, "pointvalue");
			m.logo = attr(e, "logo") == null ? defaultLogo : "images/" + attr(e, "logo");
			m.px = dbl(e, "pointx");
			m.py = dbl(e, "pointy");
			members.add(m);
		}
		for (Element e : all(doc, "bar")) {
			Bar b = new Bar();
			b.id = num(e, "id");
			b.citycode = attr(e, "citycode");
			b.name = attr(e, "name");
			b.labels.addAll(Arrays.asList(attr(e, "labels").split(",")));
			b.feature = attr(e, "feature");
			b.address = attr(e, "address");
			b.phone = attr(e, "contactphone");
			b.mark = attr(e, "generalmark");
			b.logo = img(attr(e, "logo"));
			b.px = dbl(e, "pointx");
			b.py = dbl(e, "pointy");
			b.content = text(e);
			bars.add(b);
		}
		LocalDate day0 = started.toLocalDate();
		for (Element e : all(doc, "activity")) {
			Act a = new Act();
			a.id = num(e, "id");
			a.barId = num(e, "barid");
			a.memberId = num(e, "memberid");
			a.title = attr(e, "title");
			a.logo = img(attr(e, "logo"));
			a.price = attr(e, "priceinfo");
			a.start = day0.plusDays(num(e, "startday")).atTime(LocalTime.parse(attr(e, "starttime")));
			a.end = day0.plusDays(num(e, "endday")).atTime(LocalTime.parse(attr(e, "endtime")));
			a.content = text(e);
			acts.add(a);
		}
		for (Element e : all(doc, "picture")) {
			Pic p = new Pic();
			p.id = num(e, "id");
			p.tag = attr(e, "tag");
			p.related = num(e, "relatedid");
			p.name = attr(e, "name");
			p.ref = img(attr(e, "file"));
			p.time = ago(e);
			pics.add(p);
		}
		for (Element e : all(doc, "comment")) {
			Comment c = new Comment();
			c.id = num(e, "id");
			c.memberId = num(e, "memberid");
			c.tag = attr(e, "tag") == null ? "" : attr(e, "tag");
			c.related = attr(e, "relatedid") == null ? null : num(e, "relatedid");
			c.transferId = attr(e, "transferid") == null ? null : num(e, "transferid");
			c.pic = img(attr(e, "pic"));
			c.px = dbl(e, "pointx");
			c.py = dbl(e, "pointy");
			c.time = ago(e);
			c.body = text(e);
			c.address = placeName(c.tag, c.related);
			comments.add(c);
		}
		for (Element e : all(doc, "reply")) {
			Reply r = new Reply();
			r.id = num(e, "id");
			r.commentId = num(e, "commentid");
			r.memberId = num(e, "memberid");
			r.replyId = attr(e, "replyid") == null ? null : num(e, "replyid");
			r.from = attr(e, "comefrom");
			r.time = ago(e);
			r.body = text(e);
			replies.add(r);
		}
		for (Element e : all(doc, "collect")) {
			Collect c = new Collect();
			c.memberId = num(e, "memberid");
			c.tag = attr(e, "tag");
			c.related = num(e, "relatedid");
			c.time = ago(e);
			collects.add(c);
		}
		for (Element e : all(doc, "checkin")) {
			Checkin c = new Checkin();
			c.memberId = num(e, "memberid");
			c.tag = attr(e, "tag");
			c.related = num(e, "relatedid");
			c.time = ago(e);
			c.px = dbl(e, "pointx");
			c.py = dbl(e, "pointy");
			checkins.add(c);
		}
		for (Element e : all(doc, "app")) {
			App a = new App();
			a.name = attr(e, "name");
			a.logo = img(attr(e, "logo"));
			a.version = attr(e, "appversion");
			a.size = attr(e, "appsize");
			a.url = attr(e, "appurl");
			apps.add(a);
		}
		for (Element e : all(doc, "splash")) {
			splash.put(attr(e, "citycode") == null ? "" : attr(e, "citycode"), img(attr(e, "file")));
		}
		Element rel = first(doc, "release");
		if (rel != null) {
			releaseCode = num(rel, "versionCode");
			releaseName = attr(rel, "versionName");
			releaseApk = attr(rel, "apk");
		}
		Element t = first(doc, "terms");
		terms = t == null ? null : text(t);
		for (Member m : members) {
			lastMember = Math.max(lastMember, m.id);
		}
		for (Comment c : comments) {
			lastComment = Math.max(lastComment, c.id);
		}
		for (Reply r : replies) {
			lastReply = Math.max(lastReply, r.id);
		}
		for (Pic p : pics) {
			lastPic = Math.max(lastPic, p.id);
		}
	}

	// ---- seed reading ----

	private static List<Element> all(Document doc, String tag) {
		NodeList nl = doc.getElementsByTagName(tag);
		List<Element> list = new ArrayList<>();
		for (int i = 0; i < nl.getLength(); i++) {
			list.add((Element) nl.item(i));
		}
		return list;
	}

	private static Element first(Document doc, String tag) {
		List<Element> l = all(doc, tag);
		return l.isEmpty() ? null : l.get(0);
	}

	private static String attr(Element e, String name) {
		String v = e.getAttribute(name);
		return v.isEmpty() ? null : v;
	}

	private static int num(Element e, String name) {
		return Integer.parseInt(e.getAttribute(name).trim());
	}

	private static Double dbl(Element e, String name) {
		String v = attr(e, name);
		return v == null ? null : Double.valueOf(v);
	}

	private static String text(Element e) {
		String s = e.getTextContent().trim();
		return s.isEmpty() ? null : s;
	}

	private static String img(String file) {
		return file == null ? null : "images/" + file;
	}

	/** Seed times are given as minutes before server start. */
	private LocalDateTime ago(Element e) {
		String v = attr(e, "ago");
		return started.minusMinutes(v == null ? 0 : Long.parseLong(v));
	}

	// ---- look-ups ----

	Member member(int id) {
		for (Member m : members) {
			if (m.id == id) {
				return m;
			}
		}
		return null;
	}

	Member memberByEncode(String encode) {
		for (Member m : members) {
			if (m.encode.equals(encode)) {
				return m;
			}
		}
		return null;
	}

	Member memberByNickname(String nickname) {
		for (Member m : members) {
			if (m.nickname.equals(nickname)) {
				return m;
			}
		}
		return null;
	}

	Bar bar(int id) {
		for (Bar b : bars) {
			if (b.id == id) {
				return b;
			}
		}
		return null;
	}

	Act act(int id) {
		for (Act a : acts) {
			if (a.id == id) {
				return a;
			}
		}
		return null;
	}

	Comment comment(int id) {
		for (Comment c : comments) {
			if (c.id == id) {
				return c;
			}
		}
		return null;
	}

	Reply reply(int id) {
		for (Reply r : replies) {
			if (r.id == id) {
				return r;
			}
		}
		return null;
	}

	Pic pic(int id) {
		for (Pic p : pics) {
			if (p.id == id) {
				return p;
			}
		}
		return null;
	}

	/** Whether the target of a collection or check-in exists. */
	boolean exists(String tag, int id) {
		switch (tag) {
		case "activity":
			return act(id) != null;
		case "bar":
			return bar(id) != null;
		case "member":
		case "barmember":
			return member(id) != null;
		default:
			return false;
		}
	}

	/** The place name of a wala about an activity or a bar: the bar's name. */
	String placeName(String tag, Integer related) {
		if (related == null) {
			return null;
		}
		Bar b = null;
		if ("bar".equals(tag)) {
			b = bar(related);
		} else if ("activity".equals(tag)) {
			Act a = act(related);
			b = a == null ? null : bar(a.barId);
		}
		return b == null ? null : b.name;
	}

	String area(String code) {
		return code == null ? null : areas.get(code);
	}

	// ---- counts and statuses, always from the records ----

	int collectCount(String tag, int id) {
		int n = 0;
		for (Collect c : collects) {
			if (c.tag.equals(tag) && c.related == id) {
				n++;
			}
		}
		return n;
	}

	int checkinCount(String tag, int id) {
		int n = 0;
		for (Checkin c : checkins) {
			if (c.tag.equals(tag) && c.related == id) {
				n++;
			}
		}
		return n;
	}

	Collect collect(Member m, String tag, int id) {
		if (m == null) {
			return null;
		}
		for (Collect c : collects) {
			if (c.memberId == m.id && c.tag.equals(tag) && c.related == id) {
				return c;
			}
		}
		return null;
	}

	boolean checkedIn(Member m, String tag, int id) {
		if (m == null) {
			return false;
		}
		for (Checkin c : checkins) {
			if (c.memberId == m.id && c.tag.equals(tag) && c.related == id) {
				return true;
			}
		}
		return false;
	}

	boolean checkedInToday(Member m, int barId) {
		if (m == null) {
			return false;
		}
		LocalDate today = LocalDate.now();
		for (Checkin c : checkins) {
			if (c.memberId == m.id && c.tag.equals("bar") && c.related == barId && c.time.toLocalDate().equals(today)) {
				return true;
			}
		}
		return false;
	}

	static int hotValue(int attend, int collected) {
		return Math.max(1, Math.min(5, (attend + collected + 1) / 2));
	}

	/** A member's "mine" activities: those collected or checked in to. */
	List<Act> mine(Member m) {
		List<Act> list = new ArrayList<>();
		for (Act a : acts) {
			if (collect(m, "activity", a.id) != null || checkedIn(m, "activity", a.id)) {
				list.add(a);
			}
		}
		return list;
	}

	/** Ids of the members following memberId, latest first. */
	List<Integer> fans(int memberId) {
		List<Integer> ids = new ArrayList<>();
		for (Collect c : latestFirst(collects)) {
			if (c.tag.equals("member") && c.related == memberId && member(c.memberId) != null) {
				ids.add(c.memberId);
			}
		}
		return ids;
	}

	/** Ids of the members memberId follows, latest first. */
	List<Integer> follows(int memberId) {
		List<Integer> ids = new ArrayList<>();
		for (Collect c : latestFirst(collects)) {
			if (c.tag.equals("member") && c.memberId == memberId && member(c.related) != null) {
				ids.add(c.related);
			}
		}
		return ids;
	}

	int bookmarkCount(int memberId, String tag) {
		int n = 0;
		for (Collect c : collects) {
			if (c.memberId == memberId && c.tag.equals(tag)) {
				n++;
			}
		}
		return n;
	}

	int replyCount(int commentId) {
		int n = 0;
		for (Reply r : replies) {
			if (r.commentId == commentId) {
				n++;
			}
		}
		return n;
	}

	int transferCount(int commentId) {
		int n = 0;
		for (Comment c : comments) {
			if (c.transferId != null && c.transferId == commentId) {
				n++;
			}
		}
		return n;
	}

	/** Collections, latest first (on equal times the record added later first). */
	private static List<Collect> latestFirst(List<Collect> list) {
		List<Collect> l = new ArrayList<>(list);
		Collections.reverse(l);
		l.sort((a, b) -> b.time.compareTo(a.time));
		return l;
	}

	// ---- ids and uploads ----

	int nextMemberId() {
		return ++lastMember;
	}

	int nextCommentId() {
		return ++lastComment;
	}

	int nextReplyId() {
		return ++lastReply;
	}

	int nextPicId() {
		return ++lastPic;
	}

	/** Stores JPEG bytes and returns the image reference upload/N.jpg. */
	String addUpload(byte[] jpeg) {
		int id = nextUpload++;
		uploads.put(id, jpeg);
		return "upload/" + id + ".jpg";
	}

	void removeUpload(String ref) {
		if (ref != null && ref.startsWith("upload/") && ref.endsWith(".jpg")) {
			try {
				uploads.remove(Integer.valueOf(ref.substring(7, ref.length() - 4)));
			} catch (NumberFormatException e) {
				// not one of ours
			}
		}
	}

	/** Great-circle distance in km. */
	static double distanceKm(double x1, double y1, double x2, double y2) {
		double la1 = Math.toRadians(y1), la2 = Math.toRadians(y2);
		double dla = la2 - la1, dlo = Math.toRadians(x2 - x1);
		double h = Math.sin(dla / 2) * Math.sin(dla / 2) + Math.cos(la1) * Math.cos(la2) * Math.sin(dlo / 2) * Math.sin(dlo / 2);
		return 2 * 6371.0088 * Math.asin(Math.min(1, Math.sqrt(h)));
	}
}
