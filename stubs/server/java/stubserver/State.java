// Part of the replacement for the platform's server: the in-memory model, loaded from the seed, and the figures derived from it.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

final class State {
	static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
	static final long DAY = 86400000L;
	static final int PAGE_SIZE = 5;
	static final Map<String, String> STATUS = Map.of("PUBLISH", "投标中", "FULL", "已满标", "REPAYING", "还款中", "FINISHED", "已结清");

	Map<String, String> version;
	Map<String, Map<String, String>> borrowers;
	List<Project> projects;
	List<Article> articles;
	List<Help> helps;
	List<User> users;
	transient String base;
	transient int seq = 1000;
	final transient Random random = new Random();
	final transient Map<String, String> smsCodes = new HashMap<>();
	final transient Map<String, Token> access = new HashMap<>();
	final transient Map<String, String> refresh = new HashMap<>();
	final transient Map<String, Order> orders = new HashMap<>();
	final transient Map<String, byte[]> uploads = new HashMap<>();

	static final class Project {
		int id, borrowAmt, investedAmt, months, minInvestAmt, maxInvestAmt;
		double rate, startDays, endDays;
		String title, serialNo, type, status, repayType, area, borrower, usage, intro, searchInfo, guaranteeInfo, creditAmt;
		List<Map<String, String>> guarantees = List.of();
		transient long start, end;
	}

	static final class Article {
		int id;
		double days;
		String kind, title, pic, content, flag;
		transient long time;
	}

	static final class Help {
		int id;
		String title, desc, content;
	}

	static final class User {
		String mobile, password, name, inviteCode, inviter = "", avatar = "";
		boolean opened;
		double balance, frozen, days;
		List<Card> cards = new ArrayList<>();
		List<Investment> investments = new ArrayList<>();
		List<Record> records = new ArrayList<>();
		List<Coupon> coupons = new ArrayList<>();
		List<String> feedback = new ArrayList<>();
		transient long time;
	}

	static final class Card {
		String cardId, bankName, cardNo, isDefault, expressFlag;
	}

	static final class Investment {
		int projectId;
		double amount, days;
		transient long time;
	}

	static final class Record {
		String ordDesc, flag;
		double amount, days;
		transient long time;
	}

	static final class Coupon {
		String name;
		double amount, minInvestAmt, days;
		transient long time;
	}

	record Token(String user, long expires) {
	}

	record Order(String id, String type, String user, double amount, int projectId, String cardId) {
	}

	record Entry(Project project, long date, String type, double amount) {
		boolean repaid() {
			return date <= System.currentTimeMillis();
		}
	}

	static State load(Path seed, String base) throws IOException {
		State s;
		try (Reader r = Files.newBufferedReader(seed)) {
			s = GSON.fromJson(r, State.class);
		}
		s.base = base;
		long now = System.currentTimeMillis();
		for (Project p : s.projects) {
			p.start = now + (long) (p.startDays * DAY);
			p.end = now + (long) (p.endDays * DAY);
		}
		for (Article a : s.articles)
			a.time = now + (long) (a.days * DAY);
		for (User u : s.users) {
			u.time = now + (long) (u.days * DAY);
			u.investments.forEach(i -> i.time = now + (long) (i.days * DAY));
			u.records.forEach(r -> r.time = now + (long) (r.days * DAY));
			u.coupons.forEach(c -> c.time = now + (long) (c.days * DAY));
		}
		return s;
	}

	static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2)
			m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	static String money(double v) {
		return new DecimalFormat("#,##0.00", DecimalFormatSymbols.getInstance(Locale.US)).format(v);
	}

	static String time(long t) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(t));
	}

	static String date(long t) {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(t));
	}

	static String mask(String mobile) {
		return mobile.substring(0, 3) + "****" + mobile.substring(mobile.length() - 4);
	}

	String file(String name) {
		return name == null || name.isEmpty() ? "" : base + "/files/" + name;
	}

	String nextId() {
		return String.valueOf(++seq);
	}

	/** The request's 0-based page of the list, or the whole list when it names no page: content and totalPages; a page past the end is empty. */
	Map<String, Object> page(List<?> all, StubServer.Req q) {
		int page = q.intParam("page", -1), pages = (all.size() + PAGE_SIZE - 1) / PAGE_SIZE;
		if (q.param("page").isEmpty())
			return map("content", all, "totalPages", pages);
		if (page < 0)
			throw StubServer.Res.fail(400, "page 格式错误");
		int from = Math.min(page * PAGE_SIZE, all.size());
		return map("content", all.subList(from, Math.min(from + PAGE_SIZE, all.size())), "totalPages", pages);
	}

	Project project(int id) {
		return projects.stream().filter(p -> p.id == id).findFirst().orElse(null);
	}

	User user(String mobile) {
		return users.stream().filter(u -> u.mobile.equals(mobile)).findFirst().orElse(null);
	}

	User byInviteCode(String code) {
		return users.stream().filter(u -> code.equalsIgnoreCase(u.inviteCode)).findFirst().orElse(null);
	}

	String newInviteCode() {
		String c;
		do {
			c = Integer.toString(100000 + random.nextInt(900000), 36).toUpperCase();
		} while (byInviteCode(c) != null);
		return c;
	}

	/** Monthly interest from the end of the invest window, principal with the last month. */
	static List<Entry> plan(Project p, double amount) {
		List<Entry> l = new ArrayList<>();
		double interest = Math.round(amount * p.rate / 12) / 100.0;
		Calendar c = Calendar.getInstance();
		for (int k = 1; k <= p.months; k++) {
			c.setTimeInMillis(p.end);
			c.add(Calendar.MONTH, k);
			l.add(new Entry(p, c.getTimeInMillis(), "利息", interest));
		}
		c.setTimeInMillis(p.end);
		c.add(Calendar.MONTH, p.months);
		l.add(new Entry(p, c.getTimeInMillis(), "本金", amount));
		return l;
	}

	List<Entry> plan(User u) {
		List<Entry> l = new ArrayList<>();
		for (Investment i : u.investments)
			l.addAll(plan(project(i.projectId), i.amount));
		l.sort(Comparator.comparingLong(Entry::date));
		return l;
	}

	static double sum(List<Entry> l, boolean repaid) {
		return l.stream().filter(e -> e.repaid() == repaid).mapToDouble(Entry::amount).sum();
	}

	double available(User u) {
		return u.balance + sum(plan(u), true);
	}

	int availableAmt(Project p) {
		return p.borrowAmt - p.investedAmt;
	}

	String rateDesc(Project p) {
		return String.format(Locale.US, "%.2f%%", p.rate);
	}
}
