// Stand-in backend: the app's XML endpoints (API.md §2), each computed from the state and the request.
package stubs.server;

import java.io.File;
import java.security.SecureRandom;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import stubs.server.Store.Act;
import stubs.server.Store.Bar;
import stubs.server.Store.Checkin;
import stubs.server.Store.Collect;
import stubs.server.Store.Comment;
import stubs.server.Store.Member;
import stubs.server.Store.Pic;
import stubs.server.Store.Reply;

final class Api {
	interface Handler {
		String run(Req r) throws ApiError;
	}

	/** An endpoint and the list wrappers its error answers keep. */
	static final class Route {
		final Handler handler;
		final String[] wrappers;

		Route(Handler handler, String... wrappers) {
			this.handler = handler;
			this.wrappers = wrappers;
		}
	}

	static final double DEFAULT_X = 121.47494494915009, DEFAULT_Y = 31.234914894041356;
	static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd");
	static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("HH:mm");
	static final DateTimeFormatter DATETIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
	static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)+$");
	static final Pattern BIRTHDAY = Pattern.compile("^(\\d{4})-(\\d{1,2})-(\\d{1,2})$");
	static final Set<String> MUNICIPALITIES = Set.of("110000", "120000", "310000", "500000");

	final Store s;
	final Map<String, Route> routes = new HashMap<>();
	private final SecureRandom random = new SecureRandom();

	Api(Store store) {
		s = store;
		// 2.1 start
		routes.put("/api/mobile/insOpenCount.xhtml", new Route(this::insOpenCount));
		routes.put("/api/mobile/loginImg.xhtml", new Route(this::loginImg));
		routes.put("/api/mobile/addDeviceToken.xhtml", new Route(this::addDeviceToken));
		routes.put("/api/mobile/upGrade.xhtml", new Route(this::upGrade));
		// 2.2 activities
		routes.put("/api/common/activityList.xhtml", new Route(this::activityList, "activityList"));
		routes.put("/api/common/activityDetail.xhtml", new Route(this::activityDetail));
		routes.put("/api/common/signMember.xhtml", new Route(this::signMember));
		routes.put("/api/common/signMemberList.xhtml", new Route(this::signMemberList, "memberList"));
		routes.put("/api/mobile/addCollection.xhtml", new Route(this::addCollection));
		routes.put("/api/mobile/collectDel.xhtml", new Route(this::collectDel));
		routes.put("/api/common/pictureList.xhtml", new Route(this::pictureList, "pictureList"));
		// 2.3 bars
		routes.put("/api/bar/barLabelList.xhtml", new Route(this::barLabelList, "barLableList"));
		routes.put("/api/bar/barList.xhtml", new Route(this::barList, "barList"));
		routes.put("/api/bar/barDetail.xhtml", new Route(this::barDetail));
		routes.put("/api/bar/interestBarList.xhtml", new Route(this::interestBarList, "barList"));
		// 2.4 members
		routes.put("/api/mobile/login.xhtml", new Route(this::login));
		routes.put("/api/mobile/savereg.xhtml", new Route(this::savereg));
		routes.put("/api/mobile/memberInfo.xhtml", new Route(this::memberInfo));
		routes.put("/api/common/updateMemberInfo.xhtml", new Route(this::updateMemberInfo));
		routes.put("/api/mobile/fansList.xhtml", new Route(r -> personList(r, true), "fansList"));
		routes.put("/api/mobile/collectList.xhtml", new Route(r -> personList(r, false), "collectList"));
		routes.put("/api/mobile/nearUserList.xhtml", new Route(this::nearUserList, "memberList"));
		// 2.5 walas and replies
		routes.put("/api/mobile/commentAdd.xhtml", new Route(this::commentAdd));
		routes.put("/api/mobile/reCommentAdd.xhtml", new Route(this::reCommentAdd));
		routes.put("/api/mobile/commentList.xhtml", new Route(this::commentList, "commentList"));
		routes.put("/api/mobile/comment.xhtml", new Route(this::comment, "commentList"));
		routes.put("/api/mobile/reCommentList.xhtml", new Route(this::reCommentList, "reCommentList"));
		routes.put("/api/mobile/collectCommentList.xhtml", new Route(this::collectCommentList, "commentList"));
		routes.put("/api/mobile/nearUserCommentList.xhtml", new Route(this::nearUserCommentList, "commentList"));
		routes.put("/api/mobile/placeCommentList.xhtml", new Route(this::placeCommentList, "commentList"));
		routes.put("/api/mobile/mentionMe.xhtml", new Route(this::mentionMe, "commentList"));
		routes.put("/api/mobile/userCommentList.xhtml", new Route(this::userCommentList, "commentList"));
		routes.put("/api/mobile/receiveCommentList.xhtml", new Route(this::receiveCommentList, "reCommentList"));
		// 2.6 more
		routes.put("/api/common/otherAppList.xhtml", new Route(this::otherAppList, "appinfoList"));
		routes.put("/api/mobile/addComplain.xhtml", new Route(this::addComplain));
		routes.put("/api/common/uploadPicture.xhtml", new Route(this::uploadPicture));
		routes.put("/api/common/delPicture.xhtml", new Route(this::delPicture));
	}

	// ---- helpers ----

	Member caller(Req r) throws ApiError {
		Member m = callerOrNull(r);
		if (m == null) {
			throw ApiError.login();
		}
		return m;
	}

	Member callerOrNull(Req r) {
		String enc = r.str("memberEncode");
		return enc == null ? null : s.memberByEncode(enc.trim());
	}

	static void moveTo(Member m, double[] p) {
		if (m != null && p != null) {
			m.px = p[0];
			m.py = p[1];
		}
	}

	/** The sent point, else the given member's last position, else the app's default point. */
	static double[] pointOr(Req r, Member m) throws ApiError {
		double[] p = r.point();
		if (p == null && m != null && m.px != null) {
			p = new double[] { m.px, m.py };
		}
		return p == null ? new double[] { DEFAULT_X, DEFAULT_Y } : p;
	}

	static <T> List<T> page(List<T> list, int from, int max) {
		if (from >= list.size()) {
			return Collections.emptyList();
		}
		return list.subList(from, Math.min(list.size(), from + max));
	}

	static String ok() {
		return new Xml().el("result", "true").done();
	}

	static String tag(Req r, String... allowed) throws ApiError {
		String tag = r.need("tag").trim();
		for (String a : allowed) {
			if (a.equals(tag)) {
				return tag;
			}
		}
		throw ApiError.bad("tag");
	}

	static byte[] hex(String name, String text) throws ApiError {
		String h = text.trim();
		if (h.length() % 2 != 0) {
			throw ApiError.bad(name);
		}
		byte[] out = new byte[h.length() / 2];
		for (int i = 0; i < out.length; i++) {
			int hi = Character.digit(h.charAt(2 * i), 16), lo = Character.digit(h.charAt(2 * i + 1), 16);
			if (hi < 0 || lo < 0) {
				throw ApiError.bad(name);
			}
			out[i] = (byte) (hi * 16 + lo);
		}
		if (out.length == 0) {
			throw ApiError.bad(name);
		}
		return out;
	}

	String newEncode() {
		while (true) {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < 16; i++) {
				sb.append(String.format("%02x", random.nextInt(256)));
			}
			if (s.memberByEncode(sb.toString()) == null) {
				return sb.toString();
			}
		}
	}

	static String num(double d) {
		return Double.toString(d);
	}

	// ---- item shapes ----

	void act(Xml x, Req r, Act a, Member caller, boolean withContent) {
		Bar b = s.bar(a.barId);
		int attend = s.checkinCount("activity", a.id), collected = s.collectCount("activity", a.id);
		x.open("activity").el("id", a.id).el("title", a.title).el("logo", r.url(a.logo))
				.el("startdate", DATE.format(a.start)).el("starttime", TIME.format(a.start))
				.el("enddate", DATE.format(a.end)).el("endtime", TIME.format(a.end))
				.el("memberid", a.memberId);
		if (b != null) {
			x.el("name", b.name).el("address", b.address).el("pointx", num(b.px)).el("pointy", num(b.py));
		}
		x.el("priceinfo", a.price).el("hotvalue", Store.hotValue(attend, collected))
				.el("attendtimes", attend).el("collectedtimes", collected)
				.el("collectstatus", s.collect(caller, "activity", a.id) != null)
				.el("attendstatus", s.checkedIn(caller, "activity", a.id));
		if (withContent && a.content != null) {
			x.el("content", a.content.replace("${base}", r.base));
		}
		x.close("activity");
	}

	void bar(Xml x, Req r, Bar b, Member caller) {
		x.open("bar").el("id", b.id).el("name", b.name).el("logo", r.url(b.logo))
				.el("label", String.join(",", b.labels)).el("feature", b.feature).el("address", b.address)
				.el("pointx", num(b.px)).el("pointy", num(b.py))
				.el("content", b.content == null ? null : b.content.replace("${base}", r.base))
				.el("contactphone", b.phone).el("generalmark", b.mark)
				.el("collectedtimes", s.collectCount("bar", b.id)).el("attendtimes", s.checkinCount("bar", b.id))
				.el("collectstatus", s.collect(caller, "bar", b.id) != null)
				.el("attendstatus", s.checkedInToday(caller, b.id))
				.close("bar");
	}

	void mem(Xml x, Req r, Member m) {
		x.open("member").el("id", m.id).el("nickname", m.nickname).el("logo", r.url(m.logo)).el("sex", m.sex)
				.el("cityname", s.area(m.city)).el("countyname", s.area(m.county)).close("member");
	}

	void person(Xml x, Req r, String element, Member m) {
		x.open(element).el("memberid", m.id).el("nickname", m.nickname).el("logo", r.url(m.logo)).el("sex", m.sex)
				.el("area", s.area(m.city)).el("countyname", s.area(m.county))
				.el("fanscount", s.fans(m.id).size()).close(element);
	}

	void pic(Xml x, Req r, Pic p) {
		x.open("picture").el("id", p.id).el("name", p.name).el("smallPictureUrl", r.url(p.ref))
				.el("pictureUrl", r.url(p.ref)).close("picture");
	}

	void comment(Xml x, Req r, Comment c) {
		Member m = s.member(c.memberId);
		x.open("comment").el("commentid", c.id).el("memberid", c.memberId);
		if (m != null) {
			x.el("nickname", m.nickname).el("logo", r.url(m.logo));
		}
		x.el("body", c.body).el("addtime", DATETIME.format(c.time)).el("tag", c.tag).el("relatedid", c.related)
				.el("address", c.address).el("replycount", s.replyCount(c.id)).el("transfercount", s.transferCount(c.id))
				.el("pointx", c.px == null ? null : num(c.px)).el("pointy", c.py == null ? null : num(c.py))
				.el("picture", r.url(c.pic)).el("middlepicture", r.url(c.pic)).el("smallpicture", r.url(c.pic));
		Comment t = c.transferId == null ? null : s.comment(c.transferId);
		if (t != null) {
			Member tm = s.member(t.memberId);
			x.el("transferid", t.id).el("transfermemberid", t.memberId);
			if (tm != null) {
				x.el("transfernickname", tm.nickname).el("transferlogo", r.url(tm.logo));
			}
			x.el("transferbody", t.body).el("transferpicture", r.url(t.pic))
					.el("transfermiddlepicture", r.url(t.pic)).el("transfersmallpicture", r.url(t.pic))
					.el("tansfersmallpicture", r.url(t.pic));
		}
		x.close("comment");
	}

	void recomment(Xml x, Req r, Reply rep) {
		Comment c = s.comment(rep.commentId);
		Member m = s.member(rep.memberId);
		x.open("recomment").el("recommentid", rep.id).el("commentid", rep.commentId)
				.el("commentbody", c == null ? null : c.body).el("memberid", rep.memberId);
		if (m != null) {
			x.el("nickname", m.nickname).el("logo", r.url(m.logo));
		}
		x.el("body", rep.body).el("addtime", DATETIME.format(rep.time)).el("comefrom", rep.from).close("recomment");
	}

	String commentPage(Req r, List<Comment> list) throws ApiError {
		list.sort(Comparator.comparing((Comment c) -> c.time).thenComparingInt(c -> c.id).reversed());
		Xml x = new Xml().open("commentList");
		for (Comment c : page(list, r.from(), r.maxnum())) {
			comment(x, r, c);
		}
		return x.close("commentList").done();
	}

	// ---- 2.1 start ----

	String insOpenCount(Req r) throws ApiError {
		String id = r.need("deviceid").trim();
		Store.Device d = s.devices.computeIfAbsent(id, k -> {
			Store.Device n = new Store.Device();
			n.id = k;
			return n;
		});
		d.launches++;
		return new Xml().el("result", d.launches).done();
	}

	String loginImg(Req r) {
		String city = r.str("citycode");
		String ref = city == null ? null : s.splash.get(city.trim());
		if (ref == null) {
			ref = s.splash.get("");
		}
		return new Xml().el("imgsrc", r.url(ref)).done();
	}

	String addDeviceToken(Req r) throws ApiError {
		String id = r.need("deviceid").trim();
		String token = r.need("devicetoken").trim();
		Store.Device d = s.devices.computeIfAbsent(id, k -> {
			Store.Device n = new Store.Device();
			n.id = k;
			return n;
		});
		d.token = token;
		String rights = r.str("rights");
		if (rights != null) {
			d.rights.putAll(flatJson(rights));
		}
		return ok();
	}

	/** Reads a flat JSON object of string, number or boolean values; anything else gives an empty map. */
	static Map<String, String> flatJson(String text) {
		Map<String, String> map = new HashMap<>();
		Matcher m = Pattern.compile("\"((?:[^\"\\\\]|\\\\.)*)\"\\s*:\\s*(\"((?:[^\"\\\\]|\\\\.)*)\"|[-+0-9.eE]+|true|false|null)")
				.matcher(text);
		while (m.find()) {
			map.put(m.group(1), m.group(3) != null ? m.group(3) : m.group(2));
		}
		return map;
	}

	String upGrade(Req r) {
		String have = r.str("appVersion");
		boolean apk = s.releaseApk != null && new File(s.dataDir, s.releaseApk).isFile();
		if (apk && s.releaseCode > 0 && s.releaseName != null && (have == null || compareVersions(have.trim(), s.releaseName) < 0)) {
			return new Xml().el("versionCode", s.releaseCode).el("versionName", s.releaseName)
					.el("upgradeUrl", r.base + "/download/" + new File(s.releaseApk).getName()).done();
		}
		return new Xml().el("versionCode", 0).done();
	}

	static int compareVersions(String a, String b) {
		String[] pa = a.split("\\."), pb = b.split("\\.");
		for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
			int va = i < pa.length ? leadingInt(pa[i]) : 0, vb = i < pb.length ? leadingInt(pb[i]) : 0;
			if (va != vb) {
				return Integer.compare(va, vb);
			}
		}
		return 0;
	}

	private static int leadingInt(String p) {
		int i = 0;
		while (i < p.length() && Character.isDigit(p.charAt(i))) {
			i++;
		}
		return i == 0 ? 0 : Integer.parseInt(p.substring(0, Math.min(i, 9)));
	}

	// ---- 2.2 activities ----

	String activityList(Req r) throws ApiError {
		Member caller = callerOrNull(r);
		int from = r.from(), max = r.maxnum();
		List<Act> list = new ArrayList<>();
		Integer barId = r.optId("relatedid");
		String type = r.str("type") == null ? "" : r.str("type").trim();
		if (barId != null) {
			if (s.bar(barId) == null) {
				throw ApiError.notFound("酒吧");
			}
			for (Act a : s.acts) {
				if (a.barId == barId) {
					list.add(a);
				}
			}
			list.sort(Comparator.comparing((Act a) -> a.start).thenComparingInt(a -> a.id).reversed());
		} else if (type.equals("mine")) {
			if (caller == null) {
				throw ApiError.login();
			}
			list.addAll(s.mine(caller));
			list.sort(Comparator.comparing((Act a) -> a.start).thenComparingInt(a -> a.id));
		} else {
			String city = r.str("citycode");
			Double within = null;
			if (r.str("distance") != null) {
				try {
					within = Double.valueOf(r.str("distance").trim());
				} catch (NumberFormatException e) {
					throw ApiError.bad("distance");
				}
			}
			double[] p = pointOr(r, null);
			LocalDateTime now = LocalDateTime.now();
			LocalDate today = now.toLocalDate(), first, last;
			switch (type) {
			case "":
				first = null;
				last = null;
				break;
			case "today":
				first = today;
				last = today;
				break;
			case "weekend":
				LocalDate sat = today.plusDays((DayOfWeek.SATURDAY.getValue() - today.getDayOfWeek().getValue() + 7) % 7);
				if (today.getDayOfWeek() == DayOfWeek.SUNDAY) {
					sat = today.minusDays(1);
				}
				first = sat.isBefore(today) ? today : sat;
				last = sat.plusDays(1);
				break;
			case "nextweek":
				first = today;
				last = today.plusDays(6);
				break;
			default:
				throw ApiError.bad("type");
			}
			Map<Integer, Double> dist = new HashMap<>();
			for (Act a : s.acts) {
				Bar b = s.bar(a.barId);
				if (b == null || (city != null && !city.trim().equals(b.citycode))) {
					continue;
				}
				double d = Store.distanceKm(p[0], p[1], b.px, b.py);
				if (within != null && d > within) {
					continue;
				}
				if (first == null ? !a.end.isAfter(now)
						: a.start.toLocalDate().isAfter(last) || a.end.toLocalDate().isBefore(first)) {
					continue;
				}
				dist.put(a.id, d);
				list.add(a);
			}
			list.sort(Comparator.comparing((Act a) -> a.start).thenComparingDouble(a -> dist.get(a.id)).thenComparingInt(a -> a.id));
		}
		Xml x = new Xml().open("activityList");
		for (Act a : page(list, from, max)) {
			act(x, r, a, caller, false);
		}
		return x.close("activityList").done();
	}

	String activityDetail(Req r) throws ApiError {
		Act a = s.act(r.id("activityId"));
		if (a == null) {
			throw ApiError.notFound("活动");
		}
		Xml x = new Xml();
		act(x, r, a, callerOrNull(r), true);
		return x.done();
	}

	String signMember(Req r) throws ApiError {
		Member m = caller(r);
		String tag = tag(r, "activity", "bar");
		int id = r.id("relatedid");
		double[] p = r.point();
		if (tag.equals("activity")) {
			Act a = s.act(id);
			if (a == null) {
				throw ApiError.notFound("活动");
			}
			if (!a.end.isAfter(LocalDateTime.now())) {
				throw ApiError.forbidden("活动已结束");
			}
			if (s.checkedIn(m, "activity", id)) {
				throw ApiError.conflict("已经签到过了");
			}
		} else {
			if (s.bar(id) == null) {
				throw ApiError.notFound("酒吧");
			}
			if (s.checkedInToday(m, id)) {
				throw ApiError.conflict("今天已经签到过了");
			}
		}
		Checkin c = new Checkin();
		c.memberId = m.id;
		c.tag = tag;
		c.related = id;
		c.time = LocalDateTime.now();
		if (p != null) {
			c.px = p[0];
			c.py = p[1];
		}
		s.checkins.add(c);
		moveTo(m, p);
		return ok();
	}

	String signMemberList(Req r) throws ApiError {
		String tag = tag(r, "activity", "bar");
		int id = r.id("relatedid");
		if (!s.exists(tag, id)) {
			throw ApiError.notFound(tag.equals("bar") ? "酒吧" : "活动");
		}
		List<Checkin> list = new ArrayList<>(s.checkins);
		Collections.reverse(list);
		list.sort(Comparator.comparing((Checkin c) -> c.time).reversed());
		Set<Integer> ids = new LinkedHashSet<>();
		for (Checkin c : list) {
			if (c.tag.equals(tag) && c.related == id && s.member(c.memberId) != null) {
				ids.add(c.memberId);
			}
		}
		Xml x = new Xml().open("memberList");
		for (Integer mid : page(new ArrayList<>(ids), r.from(), r.maxnum())) {
			mem(x, r, s.member(mid));
		}
		return x.close("memberList").done();
	}

	String addCollection(Req r) throws ApiError {
		Member m = caller(r);
		String tag = tag(r, "activity", "bar", "member");
		int id = r.id("relatedid");
		if (!s.exists(tag, id)) {
			throw ApiError.notFound(tag.equals("member") ? "会员" : tag.equals("bar") ? "酒吧" : "活动");
		}
		if (tag.equals("member") && id == m.id) {
			throw ApiError.forbidden("不能关注自己");
		}
		if (s.collect(m, tag, id) != null) {
			throw ApiError.conflict("已经关注过了");
		}
		Collect c = new Collect();
		c.memberId = m.id;
		c.tag = tag;
		c.related = id;
		c.time = LocalDateTime.now();
		s.collects.add(c);
		return ok();
	}

	String collectDel(Req r) throws ApiError {
		Member m = caller(r);
		String tag = tag(r, "activity", "bar", "member");
		int id = r.id("relatedid");
		if (!s.exists(tag, id)) {
			throw ApiError.notFound(tag.equals("member") ? "会员" : tag.equals("bar") ? "酒吧" : "活动");
		}
		Collect c = s.collect(m, tag, id);
		if (c == null) {
			throw ApiError.conflict("尚未关注");
		}
		s.collects.remove(c);
		return ok();
	}

	String pictureList(Req r) throws ApiError {
		String tag = tag(r, "activity", "bar", "barmember");
		int id = r.id("relatedid");
		if (!s.exists(tag, id)) {
			throw ApiError.notFound("对象");
		}
		List<Pic> list = new ArrayList<>();
		for (Pic p : s.pics) {
			if (p.tag.equals(tag) && p.related == id) {
				list.add(p);
			}
		}
		list.sort(Comparator.comparing((Pic p) -> p.time).thenComparingInt(p -> p.id).reversed());
		Xml x = new Xml().open("pictureList");
		for (Pic p : page(list, r.from(), r.maxnum())) {
			pic(x, r, p);
		}
		return x.close("pictureList").done();
	}

	// ---- 2.3 bars ----

	String barLabelList(Req r) {
		String city = r.str("citycode");
		Set<String> labels = new LinkedHashSet<>();
		for (Bar b : s.bars) {
			if (city == null || city.trim().equals(b.citycode)) {
				labels.addAll(b.labels);
			}
		}
		Xml x = new Xml().open("barLableList");
		for (String l : labels) {
			x.open("barLabel").el("name", l).close("barLabel");
		}
		return x.close("barLableList").done();
	}

	String barList(Req r) throws ApiError {
		String city = r.str("citycode"), label = r.str("label");
		Double within = null;
		if (r.str("distance") != null) {
			try {
				within = Double.valueOf(r.str("distance").trim());
			} catch (NumberFormatException e) {
				throw ApiError.bad("distance");
			}
		}
		double[] p = pointOr(r, null);
		Map<Integer, Double> dist = new HashMap<>();
		List<Bar> list = new ArrayList<>();
		for (Bar b : s.bars) {
			double d = Store.distanceKm(p[0], p[1], b.px, b.py);
			if ((city != null && !city.trim().equals(b.citycode)) || (label != null && !b.labels.contains(label.trim()))
					|| (within != null && d > within)) {
				continue;
			}
			dist.put(b.id, d);
			list.add(b);
		}
		list.sort(Comparator.comparingDouble((Bar b) -> dist.get(b.id)).thenComparingInt(b -> b.id));
		Member caller = callerOrNull(r);
		Xml x = new Xml().open("barList");
		for (Bar b : page(list, r.from(), r.maxnum())) {
			bar(x, r, b, caller);
		}
		return x.close("barList").done();
	}

	String barDetail(Req r) throws ApiError {
		Bar b = s.bar(r.id("barid"));
		if (b == null) {
			throw ApiError.notFound("酒吧");
		}
		Xml x = new Xml();
		bar(x, r, b, callerOrNull(r));
		return x.done();
	}

	String interestBarList(Req r) throws ApiError {
		Member m = caller(r);
		List<Collect> list = new ArrayList<>(s.collects);
		Collections.reverse(list);
		list.sort(Comparator.comparing((Collect c) -> c.time).reversed());
		List<Bar> bars = new ArrayList<>();
		for (Collect c : list) {
			if (c.memberId == m.id && c.tag.equals("bar") && s.bar(c.related) != null) {
				bars.add(s.bar(c.related));
			}
		}
		Xml x = new Xml().open("barList");
		for (Bar b : page(bars, r.from(), r.maxnum())) {
			bar(x, r, b, m);
		}
		return x.close("barList").done();
	}

	// ---- 2.4 members ----

	String login(Req r) throws ApiError {
		String user = r.need("username").trim(), pass = r.need("password");
		double[] p = r.point();
		for (Member m : s.members) {
			boolean named = user.equalsIgnoreCase(m.email) || user.equals(m.nickname) || user.equals(m.mobile);
			if (named && pass.equals(m.password)) {
				moveTo(m, p);
				return new Xml().el("memberEncode", m.encode).el("memberid", m.id).el("nickname", m.nickname)
						.el("email", m.email).el("mobile", m.mobile).done();
			}
		}
		throw new ApiError(4010, "用户名或密码错误");
	}

	String savereg(Req r) throws ApiError {
		String nickname = r.need("nickname").trim(), password = r.need("password"), email = r.need("email").trim();
		if (!EMAIL.matcher(email).matches()) {
			throw ApiError.bad("email");
		}
		double[] p = r.point();
		for (Member m : s.members) {
			if (email.equalsIgnoreCase(m.email)) {
				throw ApiError.conflict("该邮箱已被注册");
			}
			if (nickname.equals(m.nickname)) {
				throw ApiError.conflict("该昵称已被使用");
			}
		}
		Member m = new Member();
		m.id = s.nextMemberId();
		m.encode = newEncode();
		m.nickname = nickname;
		m.password = password;
		m.email = email;
		m.logo = s.defaultLogo;
		String city = r.str("citycode");
		if (city != null && s.area(city.trim()) != null) {
			city = city.trim();
			m.province = city.substring(0, 2) + "0000";
			m.city = city;
		}
		moveTo(m, p);
		s.members.add(m);
		return new Xml().el("result", "true").el("memberid", m.id).done();
	}

	String memberInfo(Req r) throws ApiError {
		Member caller = callerOrNull(r);
		Member t;
		if (r.str("memberid") != null) {
			Integer id = null;
			try {
				id = Integer.valueOf(r.str("memberid").trim());
			} catch (NumberFormatException e) {
				// unknown
			}
			t = id == null ? null : s.member(id);
		} else if (r.str("nickname") != null) {
			t = s.memberByNickname(r.str("nickname").trim());
		} else {
			t = caller(r);
		}
		if (t == null) {
			throw ApiError.notFound("会员");
		}
		return new Xml().open("member").el("memberid", t.id).el("nickname", t.nickname).el("email", t.email)
				.el("mobile", t.mobile).el("sex", t.sex).el("birthday", t.birthday).el("logo", r.url(t.logo))
				.el("provincecode", t.province).el("citycode", t.city).el("countycode", t.county)
				.el("provincename", s.area(t.province)).el("cityname", s.area(t.city)).el("countyname", s.area(t.county))
				.el("fanscount", s.fans(t.id).size()).el("treasurecount", s.follows(t.id).size())
				.el("interestbarcount", s.bookmarkCount(t.id, "bar")).el("activitycount", s.mine(t).size())
				.el("iscollect", s.collect(caller, "member", t.id) != null ? 1 : 0).el("pointvalue", t.points)
				.close("member").done();
	}

	String updateMemberInfo(Req r) throws ApiError {
		Member m = caller(r);
		String province = r.str("provincecode"), city = r.str("citycode"), county = r.str("countycode");
		String birthday = r.str("birthday"), sex = r.str("sex"), logo = r.str("logoHex");
		// check everything before changing anything
		if (birthday != null) {
			Matcher bm = BIRTHDAY.matcher(birthday.trim());
			try {
				if (!bm.matches()) {
					throw ApiError.bad("birthday");
				}
				birthday = DATE.format(LocalDate.of(Integer.parseInt(bm.group(1)), Integer.parseInt(bm.group(2)),
						Integer.parseInt(bm.group(3))));
			} catch (java.time.DateTimeException e) {
				throw ApiError.bad("birthday");
			}
		}
		if (sex != null && !sex.trim().equals("男") && !sex.trim().equals("女")) {
			throw ApiError.bad("sex");
		}
		byte[] jpeg = logo == null ? null : hex("logoHex", logo);
		if (province != null) {
			// a new area replaces the whole old one
			m.province = province.trim();
			m.city = city == null ? null : city.trim();
			m.county = county == null ? null : county.trim();
		} else {
			if (city != null) {
				m.city = city.trim();
			}
			if (county != null) {
				m.county = county.trim();
			}
		}
		if (birthday != null) {
			m.birthday = birthday;
		}
		if (sex != null) {
			m.sex = sex.trim();
		}
		if (jpeg != null) {
			m.logo = s.addUpload(jpeg);
		}
		return ok();
	}

	String personList(Req r, boolean fans) throws ApiError {
		Member t;
		if (r.str("memberid") != null) {
			t = s.member(r.id("memberid"));
			if (t == null) {
				throw ApiError.notFound("会员");
			}
		} else {
			t = caller(r);
		}
		String wrapper = fans ? "fansList" : "collectList", element = fans ? "fans" : "collect";
		Xml x = new Xml().open(wrapper);
		for (Integer id : page(fans ? s.fans(t.id) : s.follows(t.id), r.from(), r.maxnum())) {
			person(x, r, element, s.member(id));
		}
		return x.close(wrapper).done();
	}

	static double radius(Req r) throws ApiError {
		String v = r.str("R");
		try {
			return v == null ? 5000 : Double.parseDouble(v.trim());
		} catch (NumberFormatException e) {
			throw ApiError.bad("R");
		}
	}

	String nearUserList(Req r) throws ApiError {
		Member caller = callerOrNull(r);
		double rad = radius(r);
		moveTo(caller, r.point());
		double[] p = pointOr(r, caller);
		Map<Integer, Double> dist = new HashMap<>();
		List<Member> list = new ArrayList<>();
		for (Member m : s.members) {
			if (m == caller || m.px == null) {
				continue;
			}
			double d = Store.distanceKm(p[0], p[1], m.px, m.py) * 1000;
			if (d <= rad) {
				dist.put(m.id, d);
				list.add(m);
			}
		}
		list.sort(Comparator.comparingDouble((Member m) -> dist.get(m.id)).thenComparingInt(m -> m.id));
		Xml x = new Xml().open("memberList");
		for (Member m : page(list, r.from(), r.maxnum())) {
			Comment latest = null;
			for (Comment c : s.comments) {
				if (c.memberId == m.id && (latest == null || !c.time.isBefore(latest.time))) {
					latest = c;
				}
			}
			x.open("member").el("memberid", m.id).el("nickname", m.nickname).el("logo", r.url(m.logo))
					.el("body", latest == null ? null : latest.body).el("pointx", num(m.px)).el("pointy", num(m.py))
					.close("member");
		}
		return x.close("memberList").done();
	}

	// ---- 2.5 walas and replies ----

	String commentAdd(Req r) throws ApiError {
		Member m = caller(r);
		String body = r.need("body");
		String tag = r.str("tag") == null ? "" : r.str("tag").trim();
		Integer transfer = r.optId("transferid");
		Comment c = new Comment();
		if (transfer != null) {
			Comment root = s.comment(transfer);
			if (root == null) {
				throw ApiError.notFound("哇啦");
			}
			if (root.transferId != null && s.comment(root.transferId) != null) {
				root = s.comment(root.transferId);
			}
			c.transferId = root.id;
			if (!tag.isEmpty()) {
				// a forward stays at the place of the wala it forwards
				c.tag = root.tag;
				c.related = root.related;
			}
		} else {
			Integer related = r.optId("relatedid");
			switch (tag) {
			case "activity":
			case "bar":
				if (related == null) {
					throw ApiError.bad("relatedid");
				}
				if (!s.exists(tag, related)) {
					throw ApiError.notFound(tag.equals("bar") ? "酒吧" : "活动");
				}
				break;
			case "topic":
			case "":
				break;
			default:
				throw ApiError.bad("tag");
			}
			c.tag = tag;
			c.related = related;
		}
		String pic = r.str("pic");
		byte[] jpeg = pic == null ? null : hex("pic", pic);
		c.id = s.nextCommentId();
		c.memberId = m.id;
		c.body = body;
		c.time = LocalDateTime.now();
		c.px = m.px;
		c.py = m.py;
		c.address = s.placeName(c.tag, c.related);
		c.platform = r.str("platform");
		if (jpeg != null) {
			c.pic = s.addUpload(jpeg);
		}
		s.comments.add(c);
		return new Xml().el("result", c.id).done();
	}

	String reCommentAdd(Req r) throws ApiError {
		Member m = caller(r);
		String body = r.need("body");
		int commentId = r.id("commentid");
		if (s.comment(commentId) == null) {
			throw ApiError.notFound("哇啦");
		}
		Integer replyId = r.optId("replyid");
		if (replyId != null && s.reply(replyId) == null) {
			throw ApiError.notFound("回复");
		}
		Reply rep = new Reply();
		rep.id = s.nextReplyId();
		rep.commentId = commentId;
		rep.replyId = replyId;
		rep.memberId = m.id;
		rep.body = body;
		rep.from = r.str("osType");
		rep.time = LocalDateTime.now();
		s.replies.add(rep);
		return new Xml().el("result", rep.id).done();
	}

	String commentList(Req r) throws ApiError {
		String tag = tag(r, "activity", "bar");
		int id = r.id("relatedid");
		if (!s.exists(tag, id)) {
			throw ApiError.notFound(tag.equals("bar") ? "酒吧" : "活动");
		}
		List<Comment> list = new ArrayList<>();
		for (Comment c : s.comments) {
			if (c.tag.equals(tag) && c.related != null && c.related == id) {
				list.add(c);
			}
		}
		return commentPage(r, list);
	}

	String comment(Req r) throws ApiError {
		Comment c = s.comment(r.id("commentid"));
		if (c == null) {
			throw ApiError.notFound("哇啦");
		}
		Xml x = new Xml().open("commentList");
		comment(x, r, c);
		return x.close("commentList").done();
	}

	String reCommentList(Req r) throws ApiError {
		int id = r.id("commentid");
		if (s.comment(id) == null) {
			throw ApiError.notFound("哇啦");
		}
		List<Reply> list = new ArrayList<>();
		for (Reply rep : s.replies) {
			if (rep.commentId == id) {
				list.add(rep);
			}
		}
		return replyPage(r, list);
	}

	String replyPage(Req r, List<Reply> list) throws ApiError {
		list.sort(Comparator.comparing((Reply x) -> x.time).thenComparingInt(x -> x.id).reversed());
		Xml x = new Xml().open("reCommentList");
		for (Reply rep : page(list, r.from(), r.maxnum())) {
			recomment(x, r, rep);
		}
		return x.close("reCommentList").done();
	}

	String collectCommentList(Req r) throws ApiError {
		Member m = caller(r);
		Set<Integer> follows = new HashSet<>(s.follows(m.id));
		List<Comment> list = new ArrayList<>();
		for (Comment c : s.comments) {
			if (follows.contains(c.memberId)) {
				list.add(c);
			}
		}
		return commentPage(r, list);
	}

	String nearUserCommentList(Req r) throws ApiError {
		Member caller = callerOrNull(r);
		double rad = radius(r);
		moveTo(caller, r.point());
		double[] p = pointOr(r, caller);
		List<Comment> list = new ArrayList<>();
		for (Comment c : s.comments) {
			if (c.px != null && Store.distanceKm(p[0], p[1], c.px, c.py) * 1000 <= rad) {
				list.add(c);
			}
		}
		return commentPage(r, list);
	}

	String placeCommentList(Req r) throws ApiError {
		Member m = caller(r);
		List<Comment> list = new ArrayList<>();
		for (Comment c : s.comments) {
			if (c.memberId != m.id && c.related != null && (c.tag.equals("activity") || c.tag.equals("bar"))
					&& s.checkedIn(m, c.tag, c.related)) {
				list.add(c);
			}
		}
		return commentPage(r, list);
	}

	String mentionMe(Req r) throws ApiError {
		Member m = caller(r);
		Pattern mention = Pattern.compile("@" + Pattern.quote(m.nickname) + "(?=[:|\\s]|$)");
		List<Comment> list = new ArrayList<>();
		for (Comment c : s.comments) {
			if (c.memberId != m.id && c.body != null && mention.matcher(c.body).find()) {
				list.add(c);
			}
		}
		return commentPage(r, list);
	}

	String userCommentList(Req r) throws ApiError {
		Member t;
		if (r.str("memberid") != null) {
			t = s.member(r.id("memberid"));
			if (t == null) {
				throw ApiError.notFound("会员");
			}
		} else {
			t = caller(r);
		}
		List<Comment> list = new ArrayList<>();
		for (Comment c : s.comments) {
			if (c.memberId == t.id) {
				list.add(c);
			}
		}
		return commentPage(r, list);
	}

	String receiveCommentList(Req r) throws ApiError {
		Member m = caller(r);
		List<Reply> list = new ArrayList<>();
		for (Reply rep : s.replies) {
			if (rep.memberId == m.id) {
				continue;
			}
			Comment c = s.comment(rep.commentId);
			Reply to = rep.replyId == null ? null : s.reply(rep.replyId);
			if ((c != null && c.memberId == m.id) || (to != null && to.memberId == m.id)) {
				list.add(rep);
			}
		}
		return replyPage(r, list);
	}

	// ---- 2.6 more ----

	String otherAppList(Req r) {
		Xml x = new Xml().open("appinfoList");
		for (Store.App a : s.apps) {
			x.open("appinfo").el("name", a.name).el("logo", r.url(a.logo)).el("appversion", a.version)
					.el("appsize", a.size).el("appurl", a.url).close("appinfo");
		}
		return x.close("appinfoList").done();
	}

	String addComplain(Req r) throws ApiError {
		String body = r.need("body");
		String email = r.need("email").trim();
		if (!EMAIL.matcher(email).matches()) {
			throw ApiError.bad("email");
		}
		Store.Complaint c = new Store.Complaint();
		c.id = s.complaints.size() + 1;
		c.email = email;
		c.body = body;
		c.time = LocalDateTime.now();
		s.complaints.add(c);
		return new Xml().el("result", c.id).done();
	}

	String uploadPicture(Req r) throws ApiError {
		Member m = caller(r);
		byte[] jpeg = hex("picHex", r.need("picHex"));
		Pic p = new Pic();
		p.id = s.nextPicId();
		p.tag = "barmember";
		p.related = m.id;
		p.ref = s.addUpload(jpeg);
		p.name = "photo" + p.id + ".jpg";
		p.time = LocalDateTime.now();
		s.pics.add(p);
		Xml x = new Xml();
		pic(x, r, p);
		return x.done();
	}

	String delPicture(Req r) throws ApiError {
		Member m = caller(r);
		Pic p = s.pic(r.id("pictureid"));
		if (p == null) {
			throw ApiError.notFound("图片");
		}
		if (!p.tag.equals("barmember") || p.related != m.id) {
			throw ApiError.forbidden("只能删除自己的图片");
		}
		s.pics.remove(p);
		s.removeUpload(p.ref);
		return ok();
	}
}
