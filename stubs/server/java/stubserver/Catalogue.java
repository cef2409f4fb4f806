// Part of the replacement for the platform's server: the public catalogue (projects, articles, helps, borrowers, version).
package stubserver;

import stubserver.State.Article;
import stubserver.State.Project;
import stubserver.StubServer.Req;
import stubserver.StubServer.Res;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;

import static java.util.stream.Collectors.toList;
import static stubserver.State.map;

final class Catalogue {
	static Res route(State s, Req q) {
		Matcher m;
		if (q.match("GET", "/rong/banners") != null)
			return Res.ok(articles(s, "banner").stream()
					.map(a -> map("id", a.id, "pic", s.file(a.pic), "flag", a.flag, "url", "2".equals(a.flag) ? s.base + "/h5/news/" + a.id : "")).collect(toList()));
		if (q.match("GET", "/rong/projects") != null)
			return Res.ok(s.page(s.projects.stream().map(p -> summary(s, p)).collect(toList()), q));
		if (q.match("GET", "/rong/projects/recommended") != null)
			return Res.ok(s.projects.stream().filter(p -> "PUBLISH".equals(p.status) && p.end > System.currentTimeMillis())
					.sorted(Comparator.comparingLong(p -> p.start)).map(p -> summary(s, p)).collect(toList()));
		if ((m = q.match("GET", "/rong/projects/(\\d+)")) != null) {
			Project p = project(s, m);
			List<State.Entry> plan = State.plan(p, p.borrowAmt);
			Map<String, Object> d = summary(s, p);
			d.putAll(map("repayType", p.repayType, "borrower", p.borrower, "usage", p.usage, "repayDate", State.date(plan.get(plan.size() - 1).date()),
					"intro", p.intro, "searchInfo", p.searchInfo, "guaranteeInfo", p.guaranteeInfo, "creditAmt", p.creditAmt,
					"minInvestAmt", p.minInvestAmt, "maxInvestAmt", p.maxInvestAmt));
			return Res.ok(d);
		}
		if ((m = q.match("GET", "/rong/projects/(\\d+)/repaymodel")) != null) {
			Project p = project(s, m);
			return Res.ok(map("content", State.plan(p, p.borrowAmt).stream()
					.map(e -> map("repayDate", State.date(e.date()), "repayType", e.type(), "repayAmt", State.money(e.amount()))).collect(toList()), "totalPages", 1));
		}
		if ((m = q.match("GET", "/rong/projects/(\\d+)/investrecords")) != null) {
			Project p = project(s, m);
			List<Map<String, Object>> l = new ArrayList<>();
			for (State.User u : s.users)
				for (State.Investment i : u.investments)
					if (i.projectId == p.id)
						l.add(map("transTime", State.time(i.time), "transAmt", State.money(i.amount), "usrId", State.mask(u.mobile)));
			l.sort(Comparator.comparing(r -> (String) r.get("transTime"), Comparator.reverseOrder()));
			return Res.ok(s.page(l, q));
		}
		if ((m = q.match("GET", "/rong/projects/(\\d+)/guarantee/?")) != null)
			return Res.ok(project(s, m).guarantees);
		if (q.match("GET", "/rong/helps") != null)
			return Res.ok(s.page(s.helps.stream().map(h -> map("id", h.id, "title", h.title, "desc", h.desc)).collect(toList()), q));
		if ((m = q.match("GET", "/rong/helps/(\\d+)")) != null) {
			int id = Integer.parseInt(m.group(1));
			State.Help h = s.helps.stream().filter(x -> x.id == id).findFirst().orElseThrow(() -> Res.fail(404, "帮助不存在"));
			return Res.ok(map("id", h.id, "title", h.title, "content", h.content));
		}
		if ((m = q.match("GET", "/rong/(news|announces|activities)")) != null)
			return Res.ok(s.page(articles(s, m.group(1).equals("news") ? "news" : m.group(1).equals("announces") ? "notice" : "activity").stream()
					.map(a -> map("id", a.id, "title", a.title, "createTime", State.time(a.time), "pic", s.file(a.pic))).collect(toList()),
					q));
		if ((m = q.match("GET", "/rong/news/(\\d+)")) != null) {
			Article a = article(s, m);
			return Res.ok(map("id", a.id, "title", a.title, "createTime", State.time(a.time), "content", content(s, a), "pic", s.file(a.pic)));
		}
		if ((m = q.match("GET", "/h5/news/(\\d+)")) != null) {
			Article a = article(s, m);
			return Res.html(a.title, "<p>" + State.time(a.time) + "</p>" + (a.pic == null ? "" : "<img width=\"100%\" src=\"" + s.file(a.pic) + "\">") + content(s, a));
		}
		if ((m = q.match("GET", "/user/borrowers/([^/]+)")) != null) {
			Map<String, String> b = s.borrowers.get(m.group(1));
			if (b == null)
				throw Res.fail(404, "借款人不存在");
			return Res.ok(b);
		}
		if (q.match("GET", "/rong/version") != null)
			return Res.ok(map("versionCode", s.version.get("versionCode"), "appUrl", s.file(s.version.get("apk"))));
		return null;
	}

	static Map<String, Object> summary(State s, Project p) {
		return map("id", p.id, "title", p.title, "serialNo", p.serialNo, "type", p.type, "area", p.area, "status", p.status,
				"message", State.STATUS.get(p.status), "borrowRateDesc", s.rateDesc(p), "borrowPeriod", p.months + "个月", "borrowAmt", p.borrowAmt,
				"investing", map("investedAmt", p.investedAmt, "availableAmt", s.availableAmt(p)),
				"startInvestTime", State.time(p.start), "endInvestTime", State.time(p.end));
	}

	private static Project project(State s, Matcher m) {
		Project p = s.project(Integer.parseInt(m.group(1)));
		if (p == null)
			throw Res.fail(404, "项目不存在");
		return p;
	}

	private static Article article(State s, Matcher m) {
		int id = Integer.parseInt(m.group(1));
		return s.articles.stream().filter(a -> a.id == id).findFirst().orElseThrow(() -> Res.fail(404, "文章不存在"));
	}

	private static List<Article> articles(State s, String kind) {
		return s.articles.stream().filter(a -> a.kind.equals(kind))
				.sorted(kind.equals("banner") ? Comparator.comparingInt(a -> a.id) : Comparator.comparingLong((Article a) -> -a.time)).collect(toList());
	}

	private static String content(State s, Article a) {
		return a.content.replace("{base}", s.base);
	}
}
