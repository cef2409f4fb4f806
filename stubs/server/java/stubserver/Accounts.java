// Part of the replacement for the platform's server: tokens, registration, the user's account and records, and the ChinaPnR order pages.
package stubserver;

import stubserver.State.Card;
import stubserver.State.Entry;
import stubserver.State.Investment;
import stubserver.State.Order;
import stubserver.State.Project;
import stubserver.State.Record;
import stubserver.State.User;
import stubserver.StubServer.Req;
import stubserver.StubServer.Res;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;
import static java.util.stream.Collectors.toList;
import static stubserver.State.map;
import static stubserver.State.money;

final class Accounts {
	private static final String BEARER = "/user/(getmycode|avatar)|/rong/(invitelist|feedback|getvocher|activity/hasRight|accountinfo|investoverview|"
			+ "investoverviewrepayplanweb|repayoverview|transrecords|chinapnr/\\w+)";

	static Res route(StubServer srv, State s, Req q) {
		Matcher m = q.match("GET", "/chinapnr/page/(\\d+)");
		if (m != null)
			return page(s, q, m.group(1));
		User u = q.path.matches(BEARER) ? user(s, q) : null;
		switch (q.method + " " + q.path) {
			case "POST /oauth/token":
				return token(srv, s, q);
			case "POST /user/getsmscode": {
				if (!srv.clientId.equals(q.param("clientId")) || !srv.clientSecret.equals(q.param("clientSecret")))
					throw Res.fail(401, "客户端认证失败");
				String mobile = q.param("mobile");
				if (!mobile.matches("1\\d{10}"))
					throw Res.fail(400, "手机号格式不正确");
				String code = String.format("%06d", s.random.nextInt(1000000));
				s.smsCodes.put(mobile, code);
				return Res.code(200, "验证码已发送");
			}
			case "POST /user/preregister": {
				String mobile = q.param("username"), code = s.smsCodes.get(mobile), inviter = q.param("inviter");
				if (s.user(mobile) != null)
					throw Res.fail(409, "账号已存在");
				if (code == null)
					return Res.code(604, "请先获取验证码");
				if (!code.equals(q.param("smscode")))
					return Res.code(602, "验证码错误");
				if (!inviter.isEmpty() && s.byInviteCode(inviter) == null)
					return Res.code(605, "邀请码不存在");
				return Res.code(200, "验证通过");
			}
			case "POST /user/register": {
				String mobile = q.param("username"), inviter = q.param("inviter");
				if (s.user(mobile) != null)
					throw Res.fail(400, "账号已存在");
				checkCode(s, q, mobile);
				if (!inviter.isEmpty() && s.byInviteCode(inviter) == null)
					throw Res.fail(400, "邀请码不存在");
				u = new User();
				u.mobile = mobile;
				u.name = mobile;
				u.password = password(q);
				u.inviter = inviter;
				u.inviteCode = s.newInviteCode();
				u.time = System.currentTimeMillis();
				s.users.add(u);
				s.smsCodes.remove(mobile);
				return Res.code(200, "注册成功");
			}
			case "POST /user/resetpassword":
				u = s.user(q.param("username"));
				if (u == null)
					throw Res.fail(400, "用户不存在");
				checkCode(s, q, u.mobile);
				u.password = password(q);
				s.smsCodes.remove(u.mobile);
				return Res.code(200, "密码已重置");
			case "GET /user/getmycode":
				return Res.ok(opened(u).inviteCode);
			case "POST /user/avatar":
				return avatar(s, q, u);
			case "GET /rong/invitelist": {
				String code = u.inviteCode;
				return Res.ok(s.page(s.users.stream().filter(b -> code.equalsIgnoreCase(b.inviter)).sorted(Comparator.comparingLong(b -> -b.time))
						.map(b -> map("mobile", State.mask(b.mobile), "registerTime", State.time(b.time))).collect(toList()), q));
			}
			case "POST /rong/feedback":
				if (q.param("content").isEmpty())
					throw Res.fail(400, "反馈内容不能为空");
				u.feedback.add(q.param("content"));
				return Res.code(200, "反馈已收到");
			case "GET /rong/getvocher":
				return Res.ok(u.coupons.stream().map(c -> map("name", c.name, "amount", money(c.amount), "minInvestAmt", money(c.minInvestAmt),
						"expireDate", State.date(c.time), "expired", c.time < System.currentTimeMillis())).collect(toList()));
			case "GET /rong/activity/hasRight": {
				int id = q.intParam("newsId", -1);
				if (s.articles.stream().noneMatch(a -> a.id == id))
					throw Res.fail(404, "活动不存在");
				if (!u.opened)
					throw Res.fail(403, "开通汇付账户后方可参加活动");
				return Res.ok(s.base + "/h5/news/" + id);
			}
			case "GET /rong/accountinfo":
				return accountInfo(s, opened(u));
			case "GET /rong/investoverview": {
				List<Investment> l = new ArrayList<>(u.investments);
				l.sort(Comparator.comparingLong(i -> -i.time));
				return Res.ok(s.page(l.stream().map(i -> {
					Project p = s.project(i.projectId);
					List<Entry> plan = State.plan(p, i.amount);
					return map("projectId", p.id, "projectTitle", p.title, "projectSerialNo", p.serialNo, "investTime", State.time(i.time),
							"borrowRateDesc", s.rateDesc(p), "investAmt", Math.round(i.amount), "repayedAmt", money(State.sum(plan, true)),
							"restAmt", money(State.sum(plan, false)), "message", plan.stream().allMatch(Entry::repaid) ? "已回款" : State.STATUS.get(p.status));
				}).collect(toList()), q));
			}
			case "POST /rong/investoverviewrepayplanweb": {
				int id = q.intParam("projectId", -1);
				return Res.ok(s.plan(u).stream().filter(e -> e.project().id == id).map(e -> entry(e, "projectId", id, "repayed", e.repaid()))
						.collect(toList()));
			}
			case "GET /rong/repayoverview": {
				String repaid = q.param("isRepayed");
				return Res.ok(s.page(s.plan(u).stream().filter(e -> repaid.isEmpty() || Boolean.parseBoolean(repaid) == e.repaid())
						.map(e -> entry(e, "projectTitle", e.project().title)).collect(toList()), q));
			}
			case "GET /rong/transrecords":
				return Res.ok(s.page(records(s, u), q));
			case "GET /rong/chinapnr/userregister":
				if (u.opened)
					throw Res.fail(400, "已开通汇付账户");
				return order(s, u, "register", 0, 0, "");
			case "GET /rong/chinapnr/userbindcard":
				return order(s, opened(u), "bindcard", 0, 0, "");
			case "GET /rong/chinapnr/userlogin":
				return order(s, opened(u), "login", 0, 0, "");
			case "GET /rong/chinapnr/querycardinfo":
				return Res.ok(opened(u).cards.stream().map(c -> map("cardId", c.cardId, "bankName", c.bankName, "bankIcon", s.file("bank.png"),
						"cardDesc", c.bankName + " 尾号" + c.cardNo.substring(c.cardNo.length() - 4), "isDefault", c.isDefault, "expressFlag", c.expressFlag))
						.collect(toList()));
			case "POST /rong/chinapnr/delcard": {
				Card c = card(opened(u), q.param("cardId"));
				if (c == null)
					return Res.code(542, "银行卡不存在");
				if ("Y".equals(c.expressFlag))
					return Res.code(542, "快捷卡请去汇付官网解绑");
				u.cards.remove(c);
				if ("Y".equals(c.isDefault) && !u.cards.isEmpty())
					u.cards.get(0).isDefault = "Y";
				return Res.code(200, "解绑成功");
			}
			case "POST /rong/chinapnr/netsave":
				return order(s, opened(u), "netsave", amount(q), 0, "");
			case "POST /rong/chinapnr/cash": {
				double a = amount(q);
				if (a > s.available(opened(u)) + 1e-9)
					throw Res.fail(400, "可用余额不足");
				String cardId = q.param("cardId");
				if (!cardId.isEmpty() && card(u, cardId) == null)
					throw Res.fail(400, "银行卡不存在");
				return order(s, u, "cash", a, 0, cardId);
			}
			case "POST /rong/chinapnr/initiativetender": {
				double a = amount(q);
				Project p = s.project(q.intParam("ordProject", -1));
				checkTender(s, opened(u), p, a);
				return order(s, u, "tender", a, p.id, "");
			}
			default:
				return null;
		}
	}

	private static Res token(StubServer srv, State s, Req q) {
		String h = q.header("Authorization"), client;
		try {
			client = new String(Base64.getMimeDecoder().decode(h.substring(6)), UTF_8);
		} catch (RuntimeException e) {
			client = "";
		}
		if (!h.regionMatches(true, 0, "Basic ", 0, 6) || !client.equals(srv.clientId + ":" + srv.clientSecret))
			throw Res.json(401, map("error", "unauthorized", "error_description", "Bad client credentials"));
		String refresh, user;
		switch (q.param("grant_type")) {
			case "password": {
				User u = s.user(q.param("username"));
				if (u == null)
					throw Res.json(401, map("error", "unauthorized", "error_description", "User not found"));
				if (!u.password.equals(q.param("password")))
					throw Res.json(400, map("error", "invalid_grant", "error_description", "Bad credentials"));
				user = u.mobile;
				refresh = UUID.randomUUID().toString();
				s.refresh.put(refresh, user);
				break;
			}
			case "refresh_token":
				refresh = q.param("refresh_token");
				user = s.refresh.get(refresh);
				if (user == null)
					throw Res.json(401, map("error", "invalid_token", "error_description", "Invalid refresh token"));
				break;
			default:
				throw Res.json(400, map("error", "unsupported_grant_type", "error_description", "Unsupported grant type"));
		}
		String access = UUID.randomUUID().toString();
		s.access.put(access, new State.Token(user, System.currentTimeMillis() + srv.tokenSeconds * 1000));
		return Res.json(200, map("access_token", access, "token_type", "bearer", "refresh_token", refresh, "expires_in", (int) srv.tokenSeconds, "scope", "write"));
	}

	private static User user(State s, Req q) {
		String h = q.header("Authorization");
		State.Token t = h.regionMatches(true, 0, "bearer", 0, 6) ? s.access.get(h.substring(6).trim()) : null;
		if (t == null || t.expires() <= System.currentTimeMillis())
			throw Res.json(401, map("error", "invalid_token", "error_description", "Invalid or expired access token"));
		return s.user(t.user());
	}

	private static User opened(User u) {
		if (!u.opened)
			throw Res.fail(404, "未开通汇付账户");
		return u;
	}

	private static void checkCode(State s, Req q, String mobile) {
		if (!q.param("smscode").equals(s.smsCodes.get(mobile)))
			throw Res.fail(400, "验证码错误");
	}

	private static String password(Req q) {
		if (q.param("password").isEmpty())
			throw Res.fail(400, "密码不能为空");
		return q.param("password");
	}

	private static double amount(Req q) {
		double a;
		try {
			a = Double.parseDouble(q.param("ordAmt"));
		} catch (NumberFormatException e) {
			throw Res.fail(400, "金额格式不正确");
		}
		if (!(a > 0) || Double.isInfinite(a))
			throw Res.fail(400, "金额须大于0");
		return Math.round(a * 100) / 100.0;
	}

	private static Card card(User u, String cardId) {
		return u.cards.stream().filter(c -> c.cardId.equals(cardId)).findFirst().orElse(null);
	}

	private static void checkTender(State s, User u, Project p, double a) {
		long now = System.currentTimeMillis();
		int avl = p == null ? 0 : s.availableAmt(p);
		String e = p == null ? "项目不存在" : !"PUBLISH".equals(p.status) ? "该项目不可投资" : now < p.start || now > p.end ? "不在投标时间内"
				: a != Math.rint(a) ? "投资金额须为整数" : a > avl ? "超过可投金额" : a < p.minInvestAmt && p.minInvestAmt < avl ? "低于起投金额"
				: a > p.maxInvestAmt ? "超过最大投资额" : a > s.available(u) + 1e-9 ? "可用余额不足" : null;
		if (e != null)
			throw Res.fail(400, e);
	}

	private static Map<String, Object> entry(Entry e, Object... extra) {
		Map<String, Object> m = map("repayDate", State.date(e.date()), "repayType", e.type(), "restAmt", money(e.amount()));
		m.putAll(map(extra));
		return m;
	}

	private static Res accountInfo(State s, User u) {
		List<Entry> plan = s.plan(u);
		double avl = s.available(u), interest = plan.stream().filter(e -> !e.repaid() && e.type().equals("利息")).mapToDouble(Entry::amount).sum(),
				principal = State.sum(plan, false) - interest;
		return Res.ok(map("userId", u.mobile, "name", u.name, "avlBal", money(avl),
				"frzBal", money(u.frozen), "pendingInterestAmt", money(interest), "pendingInvestAmt", money(principal),
				"totalAcctBal", money(avl + u.frozen + interest + principal), "chinapnrAcctBal", money(avl + u.frozen),
				"avatar", s.file(u.avatar)));
	}

	/** Stored recharges and withdrawals, investments, and repayments whose date has passed; newest first. */
	private static List<Map<String, Object>> records(State s, User u) {
		List<Object[]> l = new ArrayList<>();
		for (Record r : u.records)
			l.add(new Object[] {r.time, r.ordDesc, r.flag, r.amount});
		for (Investment i : u.investments)
			l.add(new Object[] {i.time, "投资-" + s.project(i.projectId).title, "OUT", i.amount});
		for (Entry e : s.plan(u))
			if (e.repaid())
				l.add(new Object[] {e.date(), e.type() + "回款-" + e.project().title, "IN", e.amount()});
		l.sort(Comparator.comparingLong(r -> -(long) r[0]));
		return l.stream().map(r -> map("transTime", State.time((long) r[0]), "ordDesc", r[1], "flag", r[2], "transAmt", money((double) r[3]))).collect(toList());
	}

	private static Res avatar(State s, Req q, User u) {
		String body = new String(q.body, ISO_8859_1), ct = q.header("Content-Type");
		int b = ct.indexOf("boundary="), f = body.indexOf("filename=");
		if (b < 0 || f < 0)
			throw Res.fail(400, "请选择图片");
		String boundary = "\r\n--" + ct.substring(b + 9).split(";")[0].replace("\"", "").trim();
		int start = body.indexOf("\r\n\r\n", f) + 4, end = body.indexOf(boundary, start);
		if (start < 4 || end < 0)
			throw Res.fail(400, "请选择图片");
		String name = "avatar-" + u.mobile + "-" + s.nextId() + ".jpg";
		s.uploads.put(name, body.substring(start, end).getBytes(ISO_8859_1));
		u.avatar = name;
		return Res.ok(s.file(name));
	}

	private static Res order(State s, User u, String type, double amount, int projectId, String cardId) {
		Order o = new Order(s.nextId(), type, u.mobile, amount, projectId, cardId);
		s.orders.put(o.id(), o);
		return Res.ok(URLEncoder.encode(s.base + "/chinapnr/page/" + o.id(), UTF_8));
	}

	/** The payment partner's page for an order: requesting it carries the order out once. */
	private static Res page(State s, Req q, String id) {
		if (!s.orders.containsKey(id))
			throw Res.fail(404, "订单不存在");
		Order o = s.orders.get(id);
		if (o == null)
			return Res.html("订单已处理", "");
		User u = s.user(o.user());
		if (o.type().equals("login"))
			return Res.html("汇付天下", "<p>" + u.name + "，可用余额 " + money(s.available(u)) + " 元</p>");
		String done;
		try {
			done = apply(s, q, o, u);
		} catch (Res e) {
			return e.type.startsWith("text/html") ? e : Res.html("操作失败", "<p>" + e.getMessage() + "</p>");
		}
		s.orders.put(id, null);
		return Res.html(done, "");
	}

	private static String apply(State s, Req q, Order o, User u) {
		long now = System.currentTimeMillis();
		switch (o.type()) {
			case "register":
				u.opened = true;
				if (!q.param("name").isEmpty())
					u.name = q.param("name");
				return "开户成功";
			case "bindcard": {
				String no = q.param("cardNo");
				if (!no.matches("\\d{12,19}"))
					throw Res.html("绑定银行卡", (no.isEmpty() ? "" : "<p>卡号格式不正确</p>") + "<form method=\"get\"><p>开户银行 <input name=\"bankName\"></p>"
							+ "<p>银行卡号 <input name=\"cardNo\" inputmode=\"numeric\"></p><p><button type=\"submit\">确认绑卡</button></p></form>");
				Card c = new Card();
				c.cardId = "C" + s.nextId();
				c.bankName = q.param("bankName").isEmpty() ? "银行卡" : q.param("bankName");
				c.cardNo = no;
				c.isDefault = u.cards.isEmpty() ? "Y" : "N";
				c.expressFlag = "N";
				u.cards.add(c);
				return "绑卡成功";
			}
			case "netsave":
				u.balance += o.amount();
				u.records.add(record("充值", "IN", o.amount(), now));
				return "充值成功 " + money(o.amount()) + " 元";
			case "cash":
				if (o.amount() > s.available(u) + 1e-9)
					throw Res.fail(400, "可用余额不足");
				u.balance -= o.amount();
				u.records.add(record("提现", "OUT", o.amount(), now));
				return "提现成功 " + money(o.amount()) + " 元";
			default: {
				Project p = s.project(o.projectId());
				checkTender(s, u, p, o.amount());
				Investment i = new Investment();
				i.projectId = p.id;
				i.amount = o.amount();
				i.time = now;
				u.investments.add(i);
				u.balance -= o.amount();
				p.investedAmt += (int) o.amount();
				if (p.investedAmt >= p.borrowAmt)
					p.status = "FULL";
				return "投资成功 " + money(o.amount()) + " 元";
			}
		}
	}

	private static Record record(String desc, String flag, double amount, long time) {
		Record r = new Record();
		r.ordDesc = desc;
		r.flag = flag;
		r.amount = amount;
		r.time = time;
		return r;
	}
}
