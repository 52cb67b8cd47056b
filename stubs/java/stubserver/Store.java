/*
 * Builds all data in memory from a JSON seed at construction: teams (type-1 teams get eleven
 * generated players), seed users and non-app contacts, matches whose innings are simulated ball by
 * ball, seeded comments with replies and polls, and welcome notifications. Most ids come from one
 * counter through next(), so the order of construction fixes them. The simulation draws from a
 * Random seeded with the match id and other random fields from a Random seeded with 7, so the same
 * seed gives the same scores on every run. Each event also takes a value from a second counter,
 * and bump gives an event a new value from that counter when a comment attached inline to it gets
 * a reply.
 */
package stubserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * In-memory state of the stand-in backend: teams, users, matches (simulated ball by ball from the
 * seed), comments, polls and notifications. Endpoint logic lives in Api, which extends this.
 */
class Store {

	static final String[] TYPES = { "", "T20", "ODI", "TEST" };
	static final String[] OUTS = { "bowled", "caught", "lbw", "caught", "run out" };
	/** Per match type: cumulative percentages of 0, 1, 2, 3 and 4 runs, then wickets per 200 balls. */
	static final int[][] CUM = { {}, { 35, 72, 82, 84, 95, 10 }, { 42, 76, 85, 87, 96, 8 }, { 60, 84, 90, 91, 98, 5 } };
	static final long MIN = 60000L, HOUR = 60 * MIN, DAY = 24 * HOUR;

	static class Item {
		long id;
	}

	static class Team extends Item {
		String sn, name, color;
		int type;
		List<Player> xi = new ArrayList<>();
	}

	static class Player extends Item {
		String name, sn;
	}

	static class User extends Item {
		String name, fbId;
		Team home;
		boolean expert, internal, app = true;
		int role = 2;
		long seen;
		Map<Long, Integer> friends = new LinkedHashMap<>();
		Set<Long> matches = new HashSet<>(), teams = new HashSet<>();
	}

	static class Match extends Item {
		long start;
		int status, type, hot, sup1, sup2;
		Team t1, t2, winner;
		String venue, title, result = "", resultText = "", toss = "";
		List<Inn> inns = new ArrayList<>();
		List<Event> events = new ArrayList<>();
		Map<Long, Long> support = new HashMap<>();
	}

	static class Inn {
		Team bat, bowl;
		int score, wkts, balls;
		boolean declared;
		List<Perf> bats = new ArrayList<>(), bowls = new ArrayList<>();
		StringBuilder fow = new StringBuilder();
		Perf s1, s2, b1, b2;
	}

	static class Perf extends Item {
		boolean bat, still = true, captain, keeper;
		Player p;
		Match m;
		int runs, balls, fours, sixes, maidens, wkts;
		String out;
		int[] base = new int[5];
		Map<Long, Integer> ratings = new HashMap<>();
		long thread;
	}

	static class Event extends Item {
		long lun, cid;
		Match m;
		double sort;
		int type, over, ball, score, ballType, shares;
		String out, text;
		boolean boundary;
		Set<Long> likes = new HashSet<>(), shared = new HashSet<>();
	}

	static class Comment extends Item {
		long ts, lm, match, cmt, parent, inline, perf;
		User u;
		String text, pic;
		int pw, ph, shares;
		Set<Long> likes = new HashSet<>(), shared = new HashSet<>(), flags = new HashSet<>();
		Poll poll;
		JSONObject extra;
	}

	static class Poll extends Item {
		long expiry;
		String q;
		long[] ids;
		String[] opts;
		int[] counts;
		Map<Long, Integer> answers = new HashMap<>();
	}

	static class Notif extends Item {
		long date;
		User owner, last;
		int type, status;
		Comment c;
		String action;
	}

	final String base;
	final long t0 = System.currentTimeMillis();
	final Random rnd = new Random(7);
	long seq = 1000, lun;
	final Map<Integer, String> typeNames = new HashMap<>();
	final Map<Long, Team> teams = new LinkedHashMap<>();
	final List<Team> intl = new ArrayList<>();
	final Map<Long, User> users = new LinkedHashMap<>();
	final List<User> seedUsers = new ArrayList<>();
	final Map<String, User> tokens = new HashMap<>(), fbTokens = new HashMap<>();
	final Map<Long, Match> matches = new LinkedHashMap<>();
	final Map<String, Match> keyed = new HashMap<>();
	final List<Match> live = new ArrayList<>(), recent = new ArrayList<>(), done = new ArrayList<>(), upcoming = new ArrayList<>();
	final Map<Long, Event> events = new HashMap<>(), byCid = new HashMap<>();
	final Map<Long, Perf> perfs = new HashMap<>();
	final TreeMap<Long, Comment> comments = new TreeMap<>();
	final Map<Long, Comment> byOption = new HashMap<>();
	final TreeMap<Long, Notif> notifs = new TreeMap<>();
	final Map<String, JSONObject> devices = new HashMap<>();
	final Map<String, byte[]> uploads = new HashMap<>();

	Store(String base, JSONObject seed) throws Exception {
		this.base = base;
		JSONObject tt = seed.getJSONObject("teamTypes");
		for (Iterator<String> i = tt.keys(); i.hasNext();) {
			String k = i.next();
			typeNames.put(Integer.valueOf(k), tt.getString(k));
		}
		JSONArray fn = seed.getJSONArray("firstNames"), ln = seed.getJSONArray("lastNames"), a = seed.getJSONArray("teams");
		for (int i = 0; i < a.length(); i++) {
			JSONArray x = a.getJSONArray(i);
			Team t = new Team();
			t.id = x.getLong(0);
			t.sn = x.getString(1);
			t.name = x.getString(2);
			t.color = x.getString(3);
			t.type = x.getInt(4);
			teams.put(t.id, t);
			if (t.type != 1) continue;
			intl.add(t);
			for (int j = 0; j < 11; j++) {
				Player p = new Player();
				p.id = ++seq;
				String f = fn.getString((i * 7 + j * 3) % fn.length()), l = ln.getString((i * 5 + j * 11) % ln.length());
				p.name = f + " " + l;
				p.sn = f.charAt(0) + " " + l;
				t.xi.add(p);
			}
		}
		a = seed.getJSONArray("users");
		for (int i = 0; i < a.length(); i++) {
			JSONObject x = a.getJSONObject(i);
			User u = user(x.getString("name"), x.optString("fbToken", null));
			u.internal = x.optBoolean("internal");
			u.expert = x.optBoolean("expert");
			u.role = x.optInt("role", 2);
			u.home = teams.get(x.optLong("team"));
			u.seen = x.optBoolean("online") ? t0 : 0;
			seedUsers.add(u);
		}
		a = seed.getJSONArray("friends");
		for (int i = 0; i < a.length(); i++)
			befriend(seedUsers.get(a.getJSONArray(i).getInt(0)), seedUsers.get(a.getJSONArray(i).getInt(1)));
		for (int i = 0; i < seed.getInt("contacts"); i++) {
			User c = user(fn.getString((i * 3 + 1) % fn.length()) + " " + ln.getString((i * 7 + 2) % ln.length()), null);
			c.app = false;
		}
		for (User u : seedUsers)
			if (!u.internal)
				for (User c : users.values())
					if (!c.app) u.friends.put(c.id, 1);
		matches(seed);
		for (int i = 0; i < seedUsers.size(); i++) {
			JSONObject x = seed.getJSONArray("users").getJSONObject(i);
			JSONArray f = x.optJSONArray("follows"), t = x.optJSONArray("teams");
			for (int j = 0; f != null && j < f.length(); j++)
				seedUsers.get(i).matches.add(keyed.get(f.getString(j)).id);
			for (int j = 0; t != null && j < t.length(); j++) seedUsers.get(i).teams.add(t.getLong(j));
		}
		comments(seed);
		for (User u : seedUsers)
			if (!u.internal) welcome(u);
	}

	long next() {
		return ++seq;
	}

	User user(String name, String fbToken) {
		User u = new User();
		u.id = next();
		u.name = name;
		u.fbId = "1000" + u.id;
		users.put(u.id, u);
		if (fbToken != null) fbTokens.put(fbToken, u);
		return u;
	}

	void befriend(User a, User b) {
		a.friends.put(b.id, 3);
		b.friends.put(a.id, 3);
	}

	/** A user created by a first login: friends with the seed users and every seed contact. */
	User newUser(String fbToken) {
		User u = user("Cricket Fan " + (users.size() + 1), fbToken);
		for (User o : seedUsers)
			if (!o.internal) befriend(u, o);
		for (User c : users.values())
			if (!c.app) u.friends.put(c.id, 1);
		welcome(u);
		// 14 more contacts (ids outside seq), so that more than the 25 the app lets one select can be invited
		for (int i = 1; i <= 14; i++) {
			User c = new User();
			c.id = 900000 + users.size();
			c.name = "Contact " + c.id;
			c.fbId = "1000" + c.id;
			c.app = false;
			users.put(c.id, c);
			u.friends.put(c.id, 1);
		}
		return u;
	}

	// ---------------------------------------------------------------- matches

	void matches(JSONObject seed) throws Exception {
		JSONObject ms = seed.getJSONObject("matches");
		JSONArray v = seed.getJSONArray("venues");
		int k = 0;
		JSONArray a = ms.getJSONArray("live");
		for (int i = 0; i < a.length(); i++, k++) {
			int type = a.getJSONArray(i).getInt(0);
			Match m = match(k, v, 2, type, t0 - (type == 3 ? 2 * DAY : 3 * HOUR));
			play(m, a.getJSONArray(i).getInt(1));
			live.add(m);
			keyed.put("live" + i, m);
		}
		a = ms.getJSONArray("recent");
		for (int i = 0; i < a.length(); i++, k++) {
			Match m = match(k, v, 1, a.getInt(i), t0 - (8 + 4 * i) * HOUR);
			play(m, 0);
			recent.add(m);
			done.add(m);
			keyed.put("recent" + i, m);
		}
		for (int i = 0; i < ms.getInt("completed"); i++, k++) {
			Match m = match(k, v, 1, 1 + i % 2, t0 - (i + 2) * DAY);
			play(m, 0);
			done.add(m);
			keyed.put("completed" + i, m);
		}
		for (int i = 0; i < ms.getInt("upcoming"); i++, k++) {
			Match m = match(k, v, 3, 1 + i % 3, t0 + (i + 1) * DAY - (i % 4) * HOUR);
			if (i == ms.getInt("upcoming") - 1) {
				m.t2 = teams.get(99L);
				m.title = m.t1.sn + " v " + m.t2.sn + m.title.substring(m.title.indexOf(','));
			}
			upcoming.add(m);
			keyed.put("upcoming" + i, m);
		}
	}

	Match match(int k, JSONArray venues, int status, int type, long start) throws Exception {
		Match m = new Match();
		m.id = next();
		m.status = status;
		m.type = type;
		m.start = start;
		int n = intl.size();
		m.t1 = intl.get(k % n);
		m.t2 = intl.get((k + 1 + k / n) % n);
		m.venue = venues.getString(k % venues.length());
		m.title = m.t1.sn + " v " + m.t2.sn + ", " + TYPES[type] + " " + (k + 1);
		m.hot = rnd.nextInt(60);
		m.sup1 = rnd.nextInt(3000);
		m.sup2 = rnd.nextInt(3000);
		matches.put(m.id, m);
		return m;
	}

	/** Simulates the match; a live match stops part-way through innings number liveInns. */
	void play(Match m, int liveInns) {
		Random r = new Random(m.id);
		boolean live = liveInns > 0;
		int n = live ? liveInns : m.type == 3 ? 4 : 2, max = m.type == 1 ? 120 : m.type == 2 ? 300 : 540;
		Team bat = r.nextBoolean() ? m.t1 : m.t2, bowl = bat == m.t1 ? m.t2 : m.t1;
		m.toss = bat.sn + " won the toss and chose to bat";
		text(m, "Toss: " + m.toss);
		for (int i = 0; i < n; i++) {
			Inn in = new Inn();
			in.bat = bat;
			in.bowl = bowl;
			int target = m.type != 3 && i == 1 ? m.inns.get(0).score + 1 : 0;
			boolean partial = live && i == n - 1;
			if (i > 0)
				text(m, "Innings break" + (target > 0 ? ": " + bat.sn + " need " + target + " runs to win" : ""));
			m.inns.add(in);
			innings(m, in, partial ? max * (30 + r.nextInt(40)) / 100 : max, partial && target > 0 ? target - 1 : target, partial ? 8 : 10, r);
			in.declared = m.type == 3 && in.wkts < 10 && !partial;
			bat = bowl;
			bowl = in.bat;
		}
		for (Perf f : perfs.values())
			if (f.m == m) {
				int c = f.bat ? (f.still ? -9 : Math.min(4, f.runs / 20)) : Math.min(4, f.wkts + (f.runs < f.balls ? 1 : 0));
				for (int i = 0; i < 5 && c >= 0; i++)
					f.base[i] = r.nextInt(12) / (1 + 2 * Math.abs(i - c));
			}
		if (live) return;
		Inn a = m.inns.get(0), b = m.inns.get(1);
		if (m.type == 3) m.resultText = "Match drawn";
		else if (b.score > a.score) {
			m.winner = b.bat;
			m.resultText = "won by " + (10 - b.wkts) + " wickets";
		} else if (b.score == a.score)
			m.resultText = "Match tied";
		else {
			m.winner = a.bat;
			m.resultText = "won by " + (a.score - b.score) + " runs";
		}
		m.result = (m.winner == null ? "" : m.winner.sn + " ") + m.resultText;
	}

	void innings(Match m, Inn in, int limit, int stop, int wkts, Random r) {
		Perf[] bw = new Perf[5];
		for (int j = 0; j < 11; j++) {
			Perf f = perf(m, true, in.bat.xi.get(j));
			f.captain = j == 0;
			f.keeper = j == 5;
			in.bats.add(f);
		}
		for (int j = 0; j < 5; j++) bw[j] = perf(m, false, in.bowl.xi.get(10 - j));
		in.s1 = in.bats.get(0);
		in.s2 = in.bats.get(1);
		in.s1.still = in.s2.still = false;
		int next = 2, overRuns = 0;
		while (in.balls < limit && in.wkts < wkts && (stop == 0 || in.score < stop)) {
			Perf b = bw[(in.balls / 6) % 5], s = in.s1;
			if (!in.bowls.contains(b)) in.bowls.add(b);
			if (in.b1 != b) {
				in.b2 = in.b1;
				in.b1 = b;
			}
			Event e = event(m, 1);
			e.over = in.balls / 6;
			e.ball = in.balls % 6 + 1;
			int x = r.nextInt(200), runs = 0, type = 1;
			int[] cum = CUM[m.type];
			String d;
			if (x < 6) {
				type = 3;
				runs = 1;
				d = "wide";
			} else if (x < 8) {
				type = 2;
				runs = 1;
				d = "no ball";
			} else if (x < 8 + cum[5]) {
				e.out = OUTS[r.nextInt(OUTS.length)];
				String f = in.bowl.xi.get(r.nextInt(11)).sn;
				s.out = e.out.equals("bowled") ? "b " + b.p.sn : e.out.equals("caught") ? "c " + f + " b " + b.p.sn
						: e.out.equals("lbw") ? "lbw b " + b.p.sn : "run out (" + f + ")";
				d = "OUT! " + s.p.name + " " + s.out;
			} else {
				int y = r.nextInt(100);
				runs = y < cum[0] ? 0 : y < cum[1] ? 1 : y < cum[2] ? 2 : y < cum[3] ? 3 : y < cum[4] ? 4 : 6;
				d = runs == 0 ? "no run" : runs == 4 ? "FOUR" : runs == 6 ? "SIX" : runs + (runs == 1 ? " run" : " runs");
			}
			e.text = b.p.name + " to " + s.p.name + ", " + d;
			e.score = runs;
			e.ballType = type;
			e.boundary = type == 1 && runs >= 4 && runs != 5;
			in.score += runs;
			b.runs += runs;
			overRuns += runs;
			if (type != 3) s.balls++;
			if (type == 1) {
				in.balls++;
				b.balls++;
				s.runs += runs;
				s.fours += runs == 4 ? 1 : 0;
				s.sixes += runs == 6 ? 1 : 0;
			}
			if (e.out != null) {
				in.wkts++;
				if (!e.out.equals("run out")) b.wkts++;
				in.fow.append(in.fow.length() > 0 ? ", " : "").append(in.wkts).append("-").append(in.score).append(" (")
						.append(s.p.sn).append(", ").append(over(in.balls)).append(" ov)");
				if (next < 11) {
					in.s1 = in.bats.get(next++);
					in.s1.still = false;
				}
			} else if (type == 1 && runs % 2 == 1)
				swap(in);
			if (type == 1 && in.balls % 6 == 0) {
				Event o = event(m, 6);
				o.over = in.balls / 6;
				o.score = overRuns;
				o.text = "End of over " + o.over + " (" + overRuns + " runs) - " + in.bat.sn + " " + in.score + "/" + in.wkts;
				if (overRuns == 0) b.maidens++;
				overRuns = 0;
				swap(in);
			}
		}
	}

	static void swap(Inn in) {
		Perf t = in.s1;
		in.s1 = in.s2;
		in.s2 = t;
	}

	Perf perf(Match m, boolean bat, Player p) {
		Perf f = new Perf();
		f.id = next();
		f.bat = bat;
		f.p = p;
		f.m = m;
		perfs.put(f.id, f);
		return f;
	}

	Event event(Match m, int type) {
		Event e = new Event();
		e.id = next();
		e.cid = next();
		e.m = m;
		e.type = type;
		e.sort = m.events.size() + 1;
		e.lun = ++lun;
		m.events.add(e);
		events.put(e.id, e);
		byCid.put(e.cid, e);
		return e;
	}

	void text(Match m, String s) {
		event(m, 2).text = s;
	}

	void bump(long cid) {
		Event e = byCid.get(cid);
		if (e != null) e.lun = ++lun;
	}

	// ---------------------------------------------------------------- comments

	void comments(JSONObject seed) throws Exception {
		List<JSONObject> specs = new ArrayList<>();
		JSONArray a = seed.getJSONArray("comments"), texts = seed.getJSONArray("chatterTexts");
		for (int i = 0; i < a.length(); i++) specs.add(a.getJSONObject(i));
		JSONObject ch = seed.getJSONObject("chatter");
		for (Iterator<String> it = ch.keys(); it.hasNext();) {
			String k = it.next();
			for (int i = 0; i < ch.getInt(k); i++)
				specs.add(new JSONObject().put("u", 1 + (i * 3 + k.hashCode() % 7 + 7) % 8).put("t", texts.getString((i * 5 + k.hashCode() % 11 + 11) % texts.length()))
						.put("ago", 7 + 23 * i + (k.hashCode() % 5 + 5)).put("m", k));
		}
		// oldest first, so that ids follow creation time
		for (int i = 0; i < specs.size(); i++)
			for (int j = i + 1; j < specs.size(); j++)
				if (specs.get(j).getInt("ago") > specs.get(i).getInt("ago"))
					specs.set(j, specs.set(i, specs.get(j)));
		List<Comment> made = new ArrayList<>();
		for (JSONObject x : specs) {
			Comment c = comment(seedUsers.get(x.getInt("u")), x.optString("t", null), t0 - x.getInt("ago") * MIN);
			Match m = keyed.get(x.optString("m"));
			if (m != null) {
				c.match = m.id;
				String ev = x.optString("ev", null);
				Event e = null;
				for (Event y : m.events)
					if (y.type == 1 && (ev == null || (ev.equals("wicket") ? y.out != null : y.boundary && y.score == (ev.equals("six") ? 6 : 4))))
						e = y;
				if (ev != null && e != null) c.cmt = e.cid;
				if (x.optBoolean("inl") && e != null) c.inline = e.cid;
			}
			if (x.has("pic")) {
				String[] wh = x.getString("pic").split("x");
				c.pw = Integer.parseInt(wh[0]);
				c.ph = Integer.parseInt(wh[1]);
				c.pic = "c" + c.id + "_" + x.getString("pic") + ".png";
			}
			for (int i = 0; i < x.optInt("likes"); i++) c.likes.add(seedUsers.get(1 + i % 8).id);
			c.shares = x.optInt("shares");
			JSONObject p = x.optJSONObject("poll");
			if (p != null) {
				Poll q = c.poll = new Poll();
				q.id = next();
				q.q = p.getString("q");
				q.expiry = t0 + p.getInt("days") * DAY;
				JSONArray o = p.getJSONArray("o");
				q.ids = new long[o.length()];
				q.opts = new String[o.length()];
				q.counts = new int[o.length()];
				for (int i = 0; i < o.length(); i++) {
					q.ids[i] = next();
					q.opts[i] = o.getString(i);
					q.counts[i] = p.getJSONArray("a").getInt(i);
					byOption.put(q.ids[i], c);
				}
			}
			if (x.has("x")) c.extra = x.getJSONObject("x");
			made.add(c);
		}
		for (int i = 0; i < made.size(); i++) {
			JSONObject x = specs.get(i);
			Comment c = made.get(i);
			JSONArray r = x.optJSONArray("replies");
			int n = r != null ? r.length() : x.optInt("replies");
			long step = Math.min(3 * MIN, (t0 - c.ts) / (n + 1));
			for (int j = 0; j < n; j++) {
				User u = seedUsers.get(r != null ? r.getJSONArray(j).getInt(0) : 1 + j % 8);
				reply(c, u, r != null ? r.getJSONArray(j).getString(1) : texts.getString(j % texts.length()), c.ts + (j + 1) * step, 2);
			}
		}
	}

	Comment comment(User u, String text, long ts) {
		Comment c = new Comment();
		c.id = next();
		c.u = u;
		c.text = text;
		c.ts = c.lm = ts;
		comments.put(c.id, c);
		return c;
	}

	Comment reply(Comment p, User u, String text, long ts, int status) {
		Comment c = comment(u, text, ts);
		c.parent = p.id;
		p.lm = ts;
		if (p.inline != 0) bump(p.inline);
		if (p.u != u && !p.u.internal) notify(p.u, u, 1, c, "replied to your comment", ts, status);
		return c;
	}

	List<Comment> replies(Comment p) {
		List<Comment> l = new ArrayList<>();
		for (Comment c : comments.values())
			if (c.parent == p.id) l.add(c);
		return l;
	}

	void notify(User owner, User from, int type, Comment c, String action, long date, int status) {
		Notif n = new Notif();
		n.id = next();
		n.owner = owner;
		n.last = from;
		n.type = type;
		n.c = c;
		n.action = action;
		n.date = date;
		n.status = status;
		notifs.put(n.id, n);
	}

	/** Notifications of a user's friends' latest comments; the newest four are still NEW. */
	void welcome(User u) {
		List<Comment> l = new ArrayList<>();
		for (Comment c : comments.descendingMap().values())
			if (c.parent == 0 && c.perf == 0 && l.size() < 14 && Integer.valueOf(3).equals(u.friends.get(c.u.id)))
				l.add(0, c);
		for (int i = 0; i < l.size(); i++)
			notify(u, l.get(i).u, 4, l.get(i), "posted a new comment", l.get(i).ts, i >= l.size() - 4 ? 1 : 2);
	}

	// ---------------------------------------------------------------- formatting helpers

	static String date(long t) {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		return f.format(t);
	}

	static long parseDate(String s) {
		try {
			return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US).parse(s.replace(' ', '+')).getTime();
		} catch (Exception e) {
			return 0;
		}
	}

	static double over(int balls) {
		return balls / 6 + (balls % 6) / 10.0;
	}

	static double round(double d) {
		return Math.round(d * 100) / 100.0;
	}

	static double rate(int runs, int balls) {
		return balls == 0 ? 0 : round(runs * 6.0 / balls);
	}

	static String shortCount(int n) {
		return n < 1000 ? String.valueOf(n) : (n / 100) / 10.0 + "k";
	}

	String pic(String name) {
		return base + "pictures/" + name;
	}

	int colour(String name) {
		Team t = name.startsWith("flag") ? teams.get(Long.parseLong(name.replaceAll("^flag(\\d+).*", "$1"))) : null;
		return t != null ? Integer.parseInt(t.color, 16) : (name.hashCode() & 0x7f7f7f) + 0x303030;
	}
}
