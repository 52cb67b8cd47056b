package stubserver;

import java.io.ByteArrayInputStream;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

/** The endpoints of the stand-in backend (see ../shared/api.md) and the JSON they answer. */
class Api extends Store {

	/** Calls that need a valid Sc-Auth-Token (statusCode -3 without one). */
	static final String LOGIN = "GET/(users|notifications).*|POST/(?!user/(alive|push|login)|.*/share$|.*/matchPush$).*";

	Map<String, String> p;
	User me;
	long now;

	Api(String base, JSONObject seed) throws Exception {
		super(base, seed);
	}

	String p(String k) {
		String v = p.get(k);
		return v == null || v.trim().isEmpty() || v.equals("null") ? null : v.trim();
	}

	long l(String k) {
		return p(k) == null ? 0 : Long.parseLong(p(k));
	}

	int size(int def) {
		return p("size") == null ? def : (int) l("size");
	}

	boolean on(String k) {
		return "true".equals(p(k)) || "1".equals(p(k));
	}

	static JSONObject env(int code, String message, JSONObject data) throws Exception {
		return new JSONObject().put("statusCode", code).put("statusMessage", message).put("data", data);
	}

	JSONObject device() {
		return dev(p("guid") == null ? "" : p("guid"));
	}

	JSONObject dev(String key) {
		if (!devices.containsKey(key)) devices.put(key, new JSONObject());
		return devices.get(key);
	}

	List<Long> ids(String k) {
		List<Long> l = new ArrayList<>();
		for (String s : (p(k) == null ? "" : p(k)).split(","))
			if (!s.trim().isEmpty()) l.add(Long.parseLong(s.trim()));
		return l;
	}

	synchronized JSONObject call(String method, int ver, String path, Map<String, String> params, byte[] file, String token) throws Exception {
		p = params;
		me = token == null ? null : tokens.get(token);
		now = System.currentTimeMillis();
		StringBuilder k = new StringBuilder(method);
		long id = 0;
		for (String s : path.split("/"))
			if (!s.isEmpty()) {
				boolean n = s.matches("\\d+");
				id = n ? Long.parseLong(s) : id;
				k.append('/').append(n ? "#" : s);
			}
		String key = k.toString();
		JSONObject d = new JSONObject();
		if (me == null && key.matches(LOGIN)) return env(-3, "Login required", d);
		JSONArray a = new JSONArray();
		Match m = matches.get(id);
		Comment c = comments.get(id);
		Event e = byCid.get(id);
		switch (key) {
		case "GET/user/login": {
			String fb = p("facebookToken");
			if (fb == null) return env(-1, "facebookToken missing", d);
			User u = fbTokens.get(fb);
			boolean fresh = u == null;
			if (fresh) u = newUser(fb);
			String tok = UUID.randomUUID().toString();
			tokens.put(tok, u);
			device().put("user", u.id);
			if (p("pushToken") != null) device().put("pushToken", p("pushToken"));
			d.put("sc_auth_token", tok).put("profile_picture_base_path", base + "pictures/").put("profile_picture_name", avatar(u))
					.put("friends_count", friends(u, 3, null).size()).put("user_name", u.name).put("user_role_id", u.role).put("new_user", fresh);
			break;
		}
		case "GET/user/logout":
			if (token != null) tokens.remove(token);
			device().remove("user");
			break;
		case "POST/user/alive": {
			User u = me != null ? me : users.get(device().optLong("user"));
			if (u != null) u.seen = now;
			break;
		}
		case "GET/user/showAds": {
			boolean ads = Boolean.getBoolean("stubserver.ads");
			d.put("showCustomAds", ads).put("showBannerAds", ads).put("showFacebookAds", ads);
			break;
		}
		case "POST/user/pushToken":
			device().put("pushToken", p("value"));
			if (me != null) device().put("user", me.id);
			break;
		case "GET/user/pushControl":
			d.put("enablePublicPush", device().optBoolean("enablePublicPush", true))
					.put("enablePush", (me == null ? device() : dev("u" + me.id)).optBoolean("enablePush", true));
			break;
		case "POST/user/pushControl":
			if (p("enablePublicPush") != null) device().put("enablePublicPush", on("enablePublicPush"));
			if (p("enablePush") != null)
				(me == null ? device() : dev("u" + me.id)).put("enablePush", on("enablePush"));
			break;
		case "GET/matches": {
			int size = size(10);
			d.put("liveMatchList", list(live, 0, 100)).put("completedMatchList", list(done, 0, size))
					.put("upCommingMatchList", list(upcoming, 0, size)).put("hotMatchList", list(hot(), 0, p("hotMatches") == null ? size : (int) l("hotMatches")))
					.put("liveMatchListVersion", version());
			if (on("includeRecentFinishedMatches"))
				d.put("recentFinishedMatchList", list(recent, 0, 100));
			for (String b : new String[] { "ldpi", "mdpi", "hdpi", "xhdpi", "xxhdpi" })
				d.put("showDetailAds_" + b, false);
			break;
		}
		case "GET/matches/status/hot":
			id = 0;
		case "GET/matches/status/#":
			d.put("matchList", list(id == 0 ? hot() : id == 1 ? done : id == 2 ? live : id == 3 ? upcoming : recent, l("matchId"), size(100)));
			if (id == 2) d.put("liveMatchListVersion", version());
			if (id == 2 && on("includeRecentFinishedMatches") && p("matchId") == null)
				d.put("recentFinishedMatchList", list(recent, 0, 100));
			break;
		case "POST/matches/userFollowing":
			me.matches.addAll(ids("addMatchIds"));
			me.matches.removeAll(ids("removeMatchIds"));
			d.put("usermatchFollowing", new JSONArray(me.matches));
			break;
		case "GET/matches/#/miniScorecardDetailed":
			d.put("miniScorecard", mini(m));
			break;
		case "GET/matches/#/miniScorecard":
			d.put("miniScorecard", mini(m)).put("otherLiveMatchesCount", live.size() - (live.contains(m) ? 1 : 0));
			for (Match o : live)
				if (o != m) a.put(other(o));
			if (on("allLiveMatches")) d.put("otherLiveMatches", a);
			break;
		case "POST/matches/#/support":
			if (on("option")) m.support.put(me.id, l("teamId"));
			else m.support.remove(me.id);
			supporters(d, m);
			break;
		case "GET/matches/#/matchPush":
		case "POST/matches/#/matchPush": {
			if (key.startsWith("POST"))
				device().put("mp" + id, new JSONArray().put(on("startStopPush")).put(on("wicketPush")));
			JSONArray v = device().optJSONArray("mp" + id);
			d.put("startStopPush", v != null && v.getBoolean(0)).put("wicketPush", v != null && v.getBoolean(1));
			break;
		}
		case "GET/matches/#/fullScorecard":
			d.put("match", new JSONObject().put("id", m.id).put("innings", innings(m, true)));
			break;
		case "POST/matches/batsman/performanceRating/#":
		case "POST/matches/bowler/performanceRating/#":
			perfs.get(id).ratings.put(me.id, (int) Math.max(1, Math.min(5, l("rating"))));
		case "GET/matches/batsman/performanceRating/#":
		case "GET/matches/bowler/performanceRating/#":
			d.put("performanceRating", rating(perfs.get(id)));
			break;
		case "GET/events":
			for (Event x : events(matches.get(l("matchId")), (int) l("eventFilter"), size(16)))
				a.put(event(x));
			d.put("cricketEventList", a);
			break;
		case "POST/commentaries/tags":
			e = byCid.get(l("commentaryId"));
			if (on("update")) e.likes.add(me.id);
			else e.likes.remove(me.id);
			e.lun = ++lun;
			d.put("tagCount", e.likes.size());
			break;
		case "GET/commentaries/#/shareData":
			d.put("link", base + "share/commentary/" + id).put("title", e.m.title).put("caption", e.m.t1.name + " v " + e.m.t2.name)
					.put("description", e.text).put("picture", pic("flag" + e.m.t1.id + "_120x80.png"));
			break;
		case "POST/commentaries/#/share":
			e.shares++;
			if (me != null) e.shared.add(me.id);
			e.lun = ++lun;
			d.put("fbShareCount", e.shares).put("fbMeShared", me != null);
			break;
		case "GET/commentaries/commentaryComments":
			e = byCid.get(l("commentaryId"));
			if (e != null) d.put("event", event(e));
			if (on("includeMiniScorecard"))
				d.put("miniScorecard", mini(p("matchId") != null ? matches.get(l("matchId")) : e.m));
		case "GET/commentaries/comments": {
			long mid = l("matchId"), cid = l("commentaryId"), cur = l("commentId");
			long ts = p("lastModifiedTimeStamp") == null ? -1 : parseDate(p("lastModifiedTimeStamp")) / 1000;
			int size = size(10);
			for (Comment x : comments.descendingMap().values())
				if (x.parent == 0 && x.perf == 0 && visible(x) && (cid != 0 ? x.cmt == cid : x.match == mid)
						&& (ts >= 0 ? x.lm / 1000 > ts : (cur == 0 || x.id < cur) && a.length() < size))
					a.put(comment(x, false));
			d.put("userCommentList", a);
			break;
		}
		case "GET/comments/#":
			d.put("data", comment(c, true));
			break;
		case "GET/comments/parent": {
			List<Comment> r = replies(comments.get(l("parentCommentId"))), l = new ArrayList<>();
			long cur = l("currentCommentId");
			boolean up = "UP".equals(p("direction"));
			for (Comment x : r)
				if (up ? x.id < cur : x.id > cur) l.add(x);
			int size = size(1000);
			for (Comment x : up ? l.subList(Math.max(0, l.size() - size), l.size()) : l.subList(0, Math.min(size, l.size())))
				a.put(comment(x, false));
			d.put("data", a);
			break;
		}
		case "POST/comments":
			return ver == 3 ? reply(d, a) : post(d, file);
		case "POST/comments/tags":
			c = comments.get(l("userCommentId"));
			if (on("update")) c.likes.add(me.id);
			else c.likes.remove(me.id);
			touch(c);
			d.put("tagCount", c.likes.size());
			break;
		case "GET/comments/#/shareData":
			d.put("link", base + "share/comment/" + id).put("title", "A comment by " + c.u.name).put("description", c.text == null ? "" : c.text)
					.put("picture", pic(c.pic != null ? c.pic : avatar(c.u)));
			break;
		case "POST/comments/#/share":
			c.shares++;
			if (me != null) c.shared.add(me.id);
			touch(c);
			d.put("fbShareCount", c.shares).put("fbMeShared", me != null);
			break;
		case "POST/comments/#/inappropriate":
			c.flags.add(me.id);
			break;
		case "POST/polls/answer": {
			c = byOption.get(l("pollOptionId"));
			for (int i = 0; i < c.poll.ids.length; i++)
				if (c.poll.ids[i] == l("pollOptionId") && !c.poll.answers.containsKey(me.id))
					c.poll.answers.put(me.id, i);
			touch(c);
			d.put("data", poll(c.poll));
			break;
		}
		case "GET/comments/homeFeed": {
			long cur = l("commentId");
			int f = (int) l("filterId");
			for (Comment x : feed(f))
				if ((cur == 0 || x.id < cur) && a.length() < size(10)) a.put(comment(x, false));
			if (cur == 0 && f == 0 && on("trendingPictures") && a.length() > 0) {
				List<Comment> pics = feed(1);
				JSONArray s = new JSONArray(), b = new JSONArray();
				for (Comment x : pics.subList(0, Math.min(12, pics.size()))) s.put(comment(x, false));
				for (int i = 0; i < a.length(); i++) {
					if (i == Math.min(1, a.length() - 1)) b.put(s);
					b.put(a.get(i));
				}
				a = b;
			}
			d.put("data", a);
			break;
		}
		case "GET/comments/homeFeed/updateCount": {
			long ts = parseDate(p("latestModifiedTimeStamp")) / 1000;
			int n = 0;
			for (Comment x : feed(0)) n += x.lm / 1000 > ts ? 1 : 0;
			d.put("updateCount", n);
			break;
		}
		case "GET/users/friends":
		case "GET/users/friends/status/#":
			for (User u : page(friends(me, (int) id, p("searchText")), l("friendId"), size(20)))
				a.put(pictured(new JSONObject(), u).put("facebookId", u.fbId).put("friendStatus", new JSONObject().put("id", me.friends.get(u.id))));
			d.put(id == 0 ? "allFriends" : "friends", a);
			break;
		case "POST/user/friends/status":
			for (String fb : (p("friendFacebookIds") == null ? "" : p("friendFacebookIds")).split(","))
				for (Map.Entry<Long, Integer> f : me.friends.entrySet())
					if (users.get(f.getKey()).fbId.equals(fb.trim()) && f.getValue() == 1)
						f.setValue(2);
			break;
		case "GET/users/onlineFriends":
			for (User u : online(me)) a.put(pictured(new JSONObject(), u));
			d.put("onlineFriends", a);
			break;
		case "GET/notifications/count": {
			int n = 0;
			for (Notif x : notifs.values()) n += x.owner == me && x.status == 1 ? 1 : 0;
			d.put("count", n).put("onlineFriendsCount", online(me).size());
			break;
		}
		case "GET/notifications": {
			List<Long> types = ids("filters");
			long cur = l("userNotificationId");
			for (Notif x : notifs.descendingMap().values())
				if (x.owner == me && (types.isEmpty() || types.contains((long) x.type)) && (cur == 0 || x.id < cur) && a.length() < size(10))
					a.put(notif(x));
			d.put("notifications", a);
			break;
		}
		case "POST/notifications/status":
			for (Notif x : notifs.values())
				if (x.owner == me && (p("id") != null ? x.id == l("id") : p("fromStatusId") == null || x.status == l("fromStatusId")))
					x.status = (int) l("toStatusId");
			break;
		case "GET/teams/all": {
			List<Team> l = new ArrayList<>();
			for (Team t : teams.values())
				if (t.type != 4) l.add(t);
			Collections.sort(l, new Comparator<Team>() {
				public int compare(Team x, Team y) {
					return x.type != y.type ? x.type - y.type : x.name.compareTo(y.name);
				}
			});
			for (Team t : page(l, l("teamId"), size(20)))
				a.put(team(t).put("meFollowing", me != null && me.teams.contains(t.id)));
			d.put("teamList", a);
			break;
		}
		case "POST/teams/userFollowing":
			me.teams.addAll(ids("addTeamIds"));
			me.teams.removeAll(ids("removeTeamIds"));
			break;
		default:
			return env(-1, "Unknown call " + key, d);
		}
		return env(0, "OK", d);
	}

	// ---------------------------------------------------------------- writes

	JSONObject post(JSONObject d, byte[] file) throws Exception {
		Comment c = comment(me, p("text"), now);
		c.match = l("match.id");
		c.cmt = l("commentry.id");
		if (file != null) {
			BufferedImage im = null;
			try {
				im = ImageIO.read(new ByteArrayInputStream(file));
			} catch (Exception x) {
			}
			c.pw = im == null ? 640 : im.getWidth();
			c.ph = im == null ? 480 : im.getHeight();
			c.pic = "p" + c.id + ".jpg";
			uploads.put(c.pic, file);
		}
		Match m = matches.get(c.match);
		if (on("showInCommentary") && m != null && !m.events.isEmpty())
			c.inline = c.cmt != 0 ? c.cmt : m.events.get(m.events.size() - 1).cid;
		bump(c.cmt);
		bump(c.inline);
		for (Map.Entry<Long, Integer> f : me.friends.entrySet())
			if (f.getValue() == 3)
				notify(users.get(f.getKey()), me, 4, c, "posted a new comment", now, 1);
		return env(0, "OK", d.put("data", comment(c, false)));
	}

	JSONObject reply(JSONObject d, JSONArray a) throws Exception {
		Perf f = perfs.get(l(p("batsmanPerformanceId") != null ? "batsmanPerformanceId" : "bowlerPerformanceId"));
		Comment parent = comments.get(l("parrentComment.id"));
		if (parent == null && f != null) {
			parent = comments.get(f.thread);
			if (parent == null) {
				parent = comment(seedUsers.get(0), f.p.name + ": rate and discuss", now);
				parent.perf = f.id;
				parent.match = f.m.id;
				f.thread = parent.id;
			}
		}
		if (parent == null) return env(-1, "Unknown parent comment", d);
		long cur = l("currentChildCommentId");
		Comment c = reply(parent, me, p("text"), now, 1);
		c.match = l("match.id");
		c.cmt = l("commentry.id");
		for (Comment x : replies(parent))
			if (x.id > cur) a.put(comment(x, false));
		return env(0, "OK", d.put("data", a));
	}

	void touch(Comment c) {
		c.lm = now;
		bump(c.inline);
	}

	// ---------------------------------------------------------------- reads

	boolean visible(Comment c) {
		return me == null || !c.flags.contains(me.id);
	}

	List<Comment> feed(int f) {
		List<Comment> l = new ArrayList<>();
		for (Comment c : comments.descendingMap().values())
			if (c.parent == 0 && c.perf == 0 && visible(c) && (f == 0 || f == 1 && c.pic != null || f == 2 && c.poll != null
					|| f == 3 && c.u.expert || f == 4 && c.extra != null && c.extra.has("playableUrl")
					|| f == 5 && me != null && Integer.valueOf(3).equals(me.friends.get(c.u.id))))
				l.add(c);
		return l;
	}

	List<User> friends(User u, int status, String search) {
		List<User> l = new ArrayList<>();
		for (Map.Entry<Long, Integer> f : u.friends.entrySet()) {
			User o = users.get(f.getKey());
			if ((status == 0 || f.getValue() == status) && (search == null || o.name.toLowerCase().contains(search.toLowerCase())))
				l.add(o);
		}
		Collections.sort(l, new Comparator<User>() {
			public int compare(User x, User y) {
				return x.name.equals(y.name) ? Long.compare(x.id, y.id) : x.name.compareTo(y.name);
			}
		});
		return l;
	}

	List<User> online(User u) {
		List<User> l = new ArrayList<>();
		for (User o : friends(u, 3, null))
			if (o.seen > now - 15 * MIN) l.add(o);
		return l;
	}

	static <T extends Item> List<T> page(List<T> all, long cursor, int size) {
		int from = 0;
		for (int i = 0; cursor != 0 && i <= all.size(); i++)
			if (i == all.size() || all.get(i).id == cursor) {
				from = i + 1;
				break;
			}
		from = Math.min(from, all.size());
		return all.subList(from, Math.min(all.size(), from + size));
	}

	List<Event> events(Match m, int filter, int size) {
		List<Event> l = new ArrayList<>();
		String dir = p("direction");
		if ("UP".equals(dir)) {
			for (Event e : m.events)
				if (e.lun > l("lastUpdateNumber") && shown(e, filter)) l.add(e);
			Collections.sort(l, new Comparator<Event>() {
				public int compare(Event x, Event y) {
					return Long.compare(x.lun, y.lun);
				}
			});
			return l.subList(0, Math.min(size, l.size()));
		}
		Event c = events.get(l("currentId"));
		double below = !"DOWN".equals(dir) ? Double.MAX_VALUE : c == null ? 0 : c.sort;
		for (int i = m.events.size() - 1; i >= 0 && l.size() < size; i--)
			if (m.events.get(i).sort < below && shown(m.events.get(i), filter)) l.add(m.events.get(i));
		return l;
	}

	static boolean shown(Event e, int filter) {
		return filter == 0 || e.type == 1 && (filter == 1 ? e.boundary : e.out != null);
	}

	List<Match> hot() {
		List<Match> l = new ArrayList<>(live);
		l.addAll(done);
		Collections.sort(l, new Comparator<Match>() {
			public int compare(Match x, Match y) {
				return hotness(y) - hotness(x);
			}
		});
		return l;
	}

	int hotness(Match m) {
		int n = m.hot;
		for (Comment c : comments.values()) n += c.match == m.id && c.parent == 0 ? 10 : 0;
		return n;
	}

	String version() {
		StringBuilder b = new StringBuilder("v");
		for (Match m : live) b.append('-').append(m.id);
		for (Match m : recent) b.append('-').append(m.id);
		return b.toString();
	}

	JSONArray list(List<Match> all, long cursor, int size) throws Exception {
		List<Long> tf = ids("teamFilter");
		List<Match> l = new ArrayList<>();
		for (Match m : all)
			if (tf.isEmpty() || tf.contains(m.t1.id) || tf.contains(m.t2.id)) l.add(m);
		JSONArray a = new JSONArray();
		for (Match m : page(l, cursor, size)) a.put(listed(m));
		return a;
	}

	JSONObject team(Team t) throws Exception {
		return new JSONObject().put("id", t.id).put("shortName", t.sn).put("name", t.name).put("color", t.color)
				.put("teamType", new JSONObject().put("id", t.type).put("name", typeNames.get(t.type)))
				.put("teamFlagUrl", pic("flag" + t.id + "_120x80.png")).put("teamFlagListUrl", pic("flag" + t.id + "_60x40.png"));
	}

	JSONObject brief(Team t) throws Exception {
		return new JSONObject().put("id", t.id).put("shortName", t.sn);
	}

	JSONObject ident(Match m) throws Exception {
		return new JSONObject().put("id", m.id).put("venue", m.venue).put("shortTitle", m.title).put("startDate", date(m.start))
				.put("firstTeam", team(m.t1)).put("secondTeam", team(m.t2)).put("matchStatusId", m.status)
				.put("matchType", new JSONObject().put("id", m.type).put("name", TYPES[m.type]));
	}

	JSONObject listed(Match m) throws Exception {
		JSONObject o = ident(m).put("meFollowing", me != null && me.matches.contains(m.id));
		if (m.winner != null) o.put("matchWinTeam", new JSONObject().put("shortName", m.winner.sn));
		if (m.status == 1) o.put("resultText", m.resultText);
		if (!m.inns.isEmpty())
			o.put("currentInningNo", m.inns.size()).put("innings", innings(m, false));
		if (m.status == 2) o.put("currentStatus", status(m));
		if (m.status != 3) {
			int max = 1;
			Comment best = null;
			for (Match x : matches.values()) max = Math.max(max, hotness(x));
			for (Comment c : comments.values())
				if (c.match == m.id && c.parent == 0 && c.pic != null && (best == null || c.likes.size() > best.likes.size()))
					best = c;
			JSONObject h = new JSONObject().put("maxScore", max).put("score1", hotness(m));
			if (best != null) h.put("hottestPicture", new JSONObject().put("picture", picture(best)));
			o.put("matchHotnessIndicator", h);
		}
		return o;
	}

	Inn last(Match m) {
		return m.inns.get(m.inns.size() - 1);
	}

	int need(Match m) {
		return m.type != 3 && m.inns.size() == 2 ? m.inns.get(0).score + 1 - last(m).score : 0;
	}

	int ballsLeft(Match m) {
		return (m.type == 1 ? 120 : 300) - last(m).balls;
	}

	String status(Match m) {
		Inn c = last(m);
		if (m.type == 3) {
			int lead = 0;
			for (Inn i : m.inns) lead += i.bat == c.bat ? i.score : -i.score;
			return "Day " + (1 + (now - m.start) / DAY) + ": " + c.bat.sn + (lead >= 0 ? " lead by " : " trail by ") + Math.abs(lead) + " runs";
		}
		if (need(m) > 0) return c.bat.sn + " need " + need(m) + " runs from " + ballsLeft(m) + " balls";
		return c.bat.sn + " " + c.score + "/" + c.wkts + " after " + over(c.balls) + " overs";
	}

	void supporters(JSONObject o, Match m) throws Exception {
		int s1 = m.sup1, s2 = m.sup2;
		for (Long t : m.support.values()) {
			s1 += t == m.t1.id ? 1 : 0;
			s2 += t == m.t2.id ? 1 : 0;
		}
		o.put("team1SupportingCount", shortCount(s1)).put("team2SupportingCount", shortCount(s2));
		if (me != null && m.support.containsKey(me.id))
			o.put("supportingTeam", new JSONObject().put("id", m.support.get(me.id)));
	}

	JSONObject mini(Match m) throws Exception {
		JSONObject o = ident(m).put("result", m.status == 2 ? m.toss : m.result);
		supporters(o, m);
		if (m.winner != null) o.put("matchWinTeamShortName", m.winner.sn);
		if (!m.inns.isEmpty()) o.put("innings", innings(m, false));
		if (m.status != 2) return o;
		Inn c = last(m);
		o.put("currentStatus", status(m)).put("currentRunrate", rate(c.score, c.balls));
		if (need(m) > 0) o.put("requiredRunrate", rate(need(m), ballsLeft(m)));
		Perf[] b = { c.s1, c.s2, c.b1, c.b2 };
		for (int i = 0; i < 4; i++)
			if (b[i] != null)
				o.put(i < 2 ? "batsman" + (i + 1) : "bowler" + (i - 1), i < 2
						? new JSONObject().put("name", b[i].p.sn).put("runs", b[i].runs).put("deliveries", b[i].balls)
						: new JSONObject().put("name", b[i].p.sn).put("over", over(b[i].balls)).put("runs", b[i].runs).put("wickets", b[i].wkts));
		return o;
	}

	JSONObject other(Match m) throws Exception {
		Inn c = last(m);
		JSONObject o = new JSONObject().put("id", m.id).put("matchTypeId", m.type).put("shortTitle", m.title).put("currentStatus", status(m))
				.put("firstTeam", brief(m.t1))
				.put("secondTeam", brief(m.t2)).put("currentRunrate", rate(c.score, c.balls))
				.put("currentInnings", new JSONObject().put("score", c.score).put("wickets", c.wkts).put("over", over(c.balls)).put("battingTeamShortName", c.bat.sn));
		if (need(m) > 0) o.put("requiredRunrate", rate(need(m), ballsLeft(m)));
		supporters(o, m);
		return o;
	}

	JSONArray innings(Match m, boolean full) throws Exception {
		JSONArray a = new JSONArray();
		for (Inn i : m.inns) {
			JSONObject o = new JSONObject().put("battingTeamShortName", i.bat.sn).put("bowlingTeamShortName", i.bowl.sn).put("score", i.score)
					.put("wickets", i.wkts).put("over", over(i.balls)).put("runRate", rate(i.score, i.balls)).put("isDeclared", i.declared);
			if (full) {
				JSONArray b = new JSONArray(), w = new JSONArray();
				StringBuilder xi = new StringBuilder();
				for (Perf f : i.bats) b.put(perf(f));
				for (Perf f : i.bowls) w.put(perf(f));
				for (Player p : i.bowl.xi) xi.append(xi.length() > 0 ? ", " : "").append(p.sn);
				o.put("batsmanPerformances", b).put("bowlerPerformances", w).put("combinedFow", i.fow.toString()).put("bowlingTeamPlayers", xi.toString());
			}
			a.put(o);
		}
		return a;
	}

	int[] buckets(Perf f) {
		int[] b = f.base.clone();
		for (int r : f.ratings.values()) b[r - 1]++;
		return b;
	}

	double mean(Perf f) {
		int[] b = buckets(f);
		int n = 0, s = 0;
		for (int i = 0; i < 5; i++) {
			n += b[i];
			s += (i + 1) * b[i];
		}
		return n == 0 ? 0 : round(s / (double) n);
	}

	int mine(Perf f) {
		Integer r = me == null ? null : f.ratings.get(me.id);
		return r == null ? 0 : r;
	}

	JSONObject perf(Perf f) throws Exception {
		JSONObject o = new JSONObject().put("id", f.id).put("player", new JSONObject().put("id", f.p.id).put("shortName", f.p.sn))
				.put("runs", f.runs).put("wickets", f.wkts).put("rating", (int) Math.round(mean(f))).put("meRating", mine(f));
		if (f.bat)
			return o.put("deliveries", f.balls).put("fours", f.fours).put("sixes", f.sixes).put("stillToBat", f.still).put("isCaptain", f.captain)
					.put("isWicketKeeper", f.keeper).put("strikeRate", f.balls == 0 ? 0 : round(f.runs * 100.0 / f.balls))
					.put("outString", f.out == null ? "not out" : f.out);
		return o.put("over", over(f.balls)).put("maidens", f.maidens).put("economyRate", rate(f.runs, f.balls));
	}

	JSONObject rating(Perf f) throws Exception {
		int[] b = buckets(f);
		JSONObject o = new JSONObject().put("rating", mean(f)).put("meRating", mine(f))
				.put("player", new JSONObject().put("id", f.p.id).put("name", f.p.name)
						.put("picture", new JSONObject().put("basePath", base + "pictures/").put("name", "pl" + f.p.id + "_100x100.png")))
				.put("breakDown", new JSONObject().put("Poor", b[0]).put("Average", b[1]).put("Greet", b[2]).put("Excellent", b[3]).put("Awesome", b[4]));
		Comment t = comments.get(f.thread);
		if (t != null) {
			List<Comment> r = replies(t);
			JSONArray k = new JSONArray();
			for (Comment c : r.subList(Math.max(0, r.size() - 10), r.size())) k.put(comment(c, false));
			o.put("userComment", new JSONObject().put("id", t.id).put("childCommentsCount", r.size()).put("childComments", k));
		}
		return o;
	}

	JSONObject delivery(Event e) throws Exception {
		JSONObject o = new JSONObject().put("overNo", e.over).put("deliveryNo", e.ball).put("score", e.score).put("ballType", new JSONObject().put("id", e.ballType));
		return e.out == null ? o : o.put("outType", new JSONObject().put("id", Arrays.asList(OUTS).indexOf(e.out) + 1).put("name", e.out));
	}

	JSONObject event(Event e) throws Exception {
		JSONObject o = new JSONObject().put("id", e.id).put("lastUpdateNumber", e.lun).put("sortOrder", e.sort).put("eventType", new JSONObject().put("id", e.type));
		if (e.type == 1) o.put("delivery", delivery(e));
		if (e.type == 6)
			o.put("overSummary", new JSONObject().put("overNo", e.over).put("overTotal", e.score));
		int n = 0;
		boolean mine = false;
		JSONArray set = new JSONArray();
		for (Comment c : comments.values()) {
			if (c.inline == e.cid && visible(c)) set.put(comment(c, false));
			n += c.cmt == e.cid && c.parent == 0 && visible(c) ? 1 : 0;
			mine |= me != null && c.cmt == e.cid && c.u == me;
		}
		return o.put("commentaries", new JSONArray().put(new JSONObject().put("id", e.cid).put("comments", e.text).put("feedCommentCount", n)
				.put("commentaryTagsCounts", tags(e.likes)).put("fbShareCount", e.shares).put("fbMeShared", me != null && e.shared.contains(me.id))
				.put("meCommented", mine).put("userCommentSet", set)));
	}

	JSONArray tags(Set<Long> likes) throws Exception {
		return new JSONArray().put(new JSONObject().put("tagId", 1).put("tagCount", likes.size()).put("myTag", me != null && likes.contains(me.id)));
	}

	String avatar(User u) {
		return "u" + u.id + "_100x100.png";
	}

	JSONObject pictured(JSONObject o, User u) throws Exception {
		return o.put("id", u.id).put("name", u.name).put("profilePictureBasePath", base + "pictures/").put("profilePictureName", avatar(u));
	}

	JSONObject author(User u) throws Exception {
		JSONObject o = pictured(new JSONObject(), u).put("internalUser", u.internal).put("isExpertOrFriendExpert", u.expert);
		return u.home == null ? o : o.put("homeTeam", new JSONObject().put("id", u.home.id).put("shortName", u.home.sn).put("color", u.home.color));
	}

	JSONObject picture(Comment c) throws Exception {
		return new JSONObject().put("basePath", base + "pictures/").put("name", c.pic).put("autoWidth", c.pw).put("autoHeight", c.ph).put("isSameAsOriginal", true);
	}

	JSONObject poll(Poll q) throws Exception {
		int[] n = q.counts.clone();
		for (int i : q.answers.values()) n[i]++;
		Integer mine = me == null ? null : q.answers.get(me.id);
		int total = 0, max = 0;
		JSONArray o = new JSONArray();
		for (int i = 0; i < n.length; i++) {
			total += n[i];
			max = Math.max(max, n[i]);
			o.put(new JSONObject().put("id", q.ids[i]).put("optionText", q.opts[i]).put("answerCount", n[i]).put("meAnswered", mine != null && mine == i));
		}
		return new JSONObject().put("id", q.id).put("question", q.q).put("maxOptionPickCount", max).put("totalAnswerCount", total)
				.put("meAnswered", mine != null).put("expiryDate", date(q.expiry)).put("pollOptions", o);
	}

	JSONObject comment(Comment c, boolean kids) throws Exception {
		List<Comment> r = replies(c);
		boolean mine = false;
		for (Comment x : r) mine |= me != null && x.u == me;
		JSONObject o = c.extra == null ? new JSONObject() : new JSONObject(c.extra.toString());
		o.put("id", c.id).put("timeStamp", date(c.ts)).put("lastModifiedTimeStamp", date(c.lm)).put("user", author(c.u)).put("commentTagsCounts", tags(c.likes))
				.put("meCommented", mine).put("childCommentsCount", r.size()).put("fbShareCount", c.shares)
				.put("fbMeShared", me != null && c.shared.contains(me.id)).put("showInCommentary", c.inline != 0);
		if (c.text != null) o.put("text", c.text);
		if (c.parent != 0) o.put("parentCommentId", c.parent);
		if (c.pic != null) o.put("picture", picture(c));
		Match m = matches.get(c.match);
		if (m != null)
			o.put("match", new JSONObject().put("id", m.id).put("matchType", new JSONObject().put("id", m.type).put("name", TYPES[m.type]))
					.put("firstTeam", brief(m.t1))
					.put("secondTeam", brief(m.t2)));
		Event e = byCid.get(c.cmt);
		if (e != null)
			o.put("commentry", new JSONObject().put("id", e.cid).put("event", e.type == 1 ? new JSONObject().put("delivery", delivery(e))
					: e.type == 6 ? new JSONObject().put("overSummary", new JSONObject().put("overNo", e.over).put("overTotal", e.score)) : new JSONObject()));
		if (c.poll != null) o.put("polls", poll(c.poll));
		if (kids) {
			JSONArray k = new JSONArray();
			for (Comment x : r.subList(Math.max(0, r.size() - 10), r.size())) k.put(comment(x, false));
			o.put("childComments", k);
		}
		return o;
	}

	JSONObject notif(Notif n) throws Exception {
		String t = n.c.text == null ? "a picture" : n.c.text.length() > 60 ? n.c.text.substring(0, 57) + "..." : n.c.text;
		JSONObject c = new JSONObject().put("id", n.c.id).put("trimmedText", t), u = author(n.last);
		if (n.c.parent != 0) c.put("parentCommentId", n.c.parent);
		return new JSONObject().put("id", n.id).put("notificationStatus", new JSONObject().put("id", n.status)).put("notification",
				new JSONObject().put("notificationType", new JSONObject().put("id", n.type)).put("userComment", c).put("notificationDate", date(n.date))
						.put("notifyingUsers", n.last.name).put("notificationAction", n.action).put("lastUser", u));
	}
}
