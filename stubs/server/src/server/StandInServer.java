// Stand-in for the app's backend server (not served here): the JSON API of 203.0.113.10:8080 / 203.0.113.1:8080 and the
// AMap web services, reached through the HTTP proxy setting. For tests and the start. State in memory, from stubs/server/seed.json.
package server;

import com.sun.net.httpserver.*;
import java.awt.image.BufferedImage;
import java.io.*;
import java.math.*;
import java.net.*;
import java.nio.file.*;
import java.security.SecureRandom;
import java.util.*;
import java.util.regex.*;
import javax.imageio.ImageIO;
import org.json.*;
import static java.nio.charset.StandardCharsets.*;

public final class StandInServer {
	static final String[] ORDER = {"start_address_name", "start_username", "start_username_tel", "start_address_lat", "start_address_lng",
		"end_address_name", "end_username", "end_username_tel", "end_address_lat", "end_address_lng", "area_id", "goods_name", "goods_kg",
		"meter", "goods_note", "vehicleid", "invoice_title", "invoice_address", "plus_amount", "integral", "fetch_time", "goods_amount"};
	static final String[] IDENTITY = {"identity_username", "identity_certificates_name", "identity_certificates_card", "identity_mobile", "identity_vehicle_id"};
	static final String JSON = "application/json; charset=utf-8";
	static final SecureRandom RND = new SecureRandom();
	static HttpServer srv;
	static JSONObject db;	// the state
	static String seedLower;	// seed text: which image paths are seeded
	static final Map<String, String[]> sms = new HashMap<>();	// mobile -> {type, code} not yet used
	static final Map<String, String> lastSms = new HashMap<>();
	static final Map<String, Part> files = new HashMap<>();	// lower-cased path -> upload
	static int seq;

	record Part(String name, String type, byte[] data) {}
	record Raw(String type, byte[] body) {}
	static final class Fail extends RuntimeException {
		final int code;
		Fail(int code, String m) { super(m); this.code = code; }
	}

	public static synchronized void start() {
		if (srv != null) return;
		if (db == null) reset();
		try {
			HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(System.getProperty("http.proxyPort", "18080"))), 50);
			s.createContext("/", StandInServer::handle);
			Thread t = new Thread(s::start);	// the dispatcher inherits daemon, so tests can exit
			t.setDaemon(true);
			t.start();
			t.join();
			srv = s;
		} catch (Exception e) { throw new IllegalStateException("stand-in server: " + e, e); }
	}

	public static synchronized void reset() {
		try {
			String text = Files.readString(Path.of("stubs/server/seed.json"));
			db = new JSONObject(text);
			seedLower = text.toLowerCase(Locale.ROOT);
		} catch (Exception e) { throw new IllegalStateException("seed: " + e, e); }
		sms.clear(); lastSms.clear(); files.clear(); seq = 0;
	}

	public static synchronized String lastSmsCode(String mobile) { return lastSms.get(mobile); }

	// the user as login shows it (current ticket included), or null
	public static synchronized JSONObject user(String mobile) {
		if (db == null) reset();
		JSONObject u = find("users", "mobile", mobile);
		return u == null ? null : view(u);
	}

	// a copy of the stored order, or null
	public static synchronized JSONObject order(String id) {
		if (db == null) reset();
		JSONObject o = find("orders", "id", id);
		return o == null ? null : copy(o);
	}

	public static void main(String[] a) throws Exception {
		start();
		System.out.println("stand-in server on 127.0.0.1:" + srv.getAddress().getPort());
		Thread.currentThread().join();
	}

	// ---- HTTP
	static void handle(HttpExchange ex) {
		Raw r;
		try {
			URI uri = ex.getRequestURI();
			Map<String, String> p = new HashMap<>();
			Map<String, Part> f = new HashMap<>();
			form(uri.getRawQuery(), p);
			byte[] body = ex.getRequestBody().readAllBytes();
			String ct = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
			if (ct.toLowerCase(Locale.ROOT).startsWith("multipart/form-data")) multipart(body, ct, p, f);
			else form(new String(body, UTF_8), p);
			synchronized (StandInServer.class) {
				if (db == null) reset();
				r = route(String.valueOf(uri.getPath()).toLowerCase(Locale.ROOT), p, f);
			}
		} catch (Fail e) {
			r = reply(e.code, e.getMessage(), null);
		} catch (Exception e) {
			r = reply(500, "服务器错误: " + e, null);
		}
		try (OutputStream o = ex.getResponseBody()) {
			ex.getResponseHeaders().set("Content-Type", r.type());
			ex.sendResponseHeaders(200, r.body().length);
			o.write(r.body());
		} catch (IOException ignored) {
		}
	}

	static void form(String s, Map<String, String> p) {
		if (s != null && !s.isEmpty()) for (String kv : s.split("&")) {
			int i = kv.indexOf('=');
			p.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), UTF_8), i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), UTF_8));
		}
	}

	// multipart/form-data: text fields into p, parts with a filename into f
	static void multipart(byte[] b, String ct, Map<String, String> p, Map<String, Part> f) {
		Matcher bm = Pattern.compile("(?i)boundary=\"?([^\";]+)").matcher(ct);
		if (!bm.find()) throw fail("请求格式错误");
		byte[] delim = ("--" + bm.group(1)).getBytes(ISO_8859_1), next = ("\r\n--" + bm.group(1)).getBytes(ISO_8859_1);
		for (int i = indexOf(b, delim, 0), s, he, end; i >= 0; i = end + 2) {
			s = i + delim.length;
			if (s + 1 >= b.length || b[s] == '-' && b[s + 1] == '-') break;
			he = indexOf(b, "\r\n\r\n".getBytes(ISO_8859_1), s);
			end = he < 0 ? -1 : indexOf(b, next, he + 4);
			if (end < 0) break;
			String h = new String(b, s, he - s, UTF_8), name = attr(h, "name"), fn = attr(h, "filename");
			byte[] data = Arrays.copyOfRange(b, he + 4, end);
			Matcher tm = Pattern.compile("(?im)^content-type:\\s*([^\\s;]+)").matcher(h);
			if (fn != null) f.put(name, new Part(fn, tm.find() ? tm.group(1) : "", data));
			else if (name != null) p.put(name, new String(data, UTF_8));
		}
	}

	static String attr(String h, String k) {
		Matcher m = Pattern.compile("(?i)[; ]" + k + "=\"([^\"]*)\"").matcher(h);
		return m.find() ? m.group(1) : null;
	}

	static int indexOf(byte[] b, byte[] n, int from) {
		outer:
		for (int i = from; i <= b.length - n.length; i++) {
			for (int j = 0; j < n.length; j++) if (b[i + j] != n[j]) continue outer;
			return i;
		}
		return -1;
	}

	static Raw reply(int code, String msg, Object data) {
		return new Raw(JSON, J("code", code, "message", msg, "data", data == null ? new JSONObject() : data).toString().getBytes(UTF_8));
	}
	static Raw ok(String msg, Object data) { return reply(200, msg, data); }
	static Raw html(String title, String body) {
		return new Raw("text/html; charset=utf-8", ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title
			+ "</title></head><body>" + body + "</body></html>").getBytes(UTF_8));
	}
	static Fail fail(String m) { return new Fail(400, m); }

	// ---- the endpoints
	static Raw route(String path, Map<String, String> p, Map<String, Part> f) throws Exception {
		JSONArray orders = db.optJSONArray("orders");
		JSONObject areas = db.optJSONObject("areas"), u, o;
		switch (path) {
		case "/api/index/sms": {
			String m = g(p, "mobile"), t = "2".equals(g(p, "type")) ? "2" : "1", c = String.format("%06d", RND.nextInt(1000000));
			if (m.isEmpty()) throw fail("请输入手机号");
			boolean known = find("users", "mobile", m) != null;
			if (t.equals("1") && known) throw fail("该手机号已注册");
			if (t.equals("2") && !known) throw fail("该手机号未注册");
			sms.put(m, new String[] {t, c});
			lastSms.put(m, c);
			System.out.println("[SMS] " + m + " " + c);
			return ok("验证码已发送", null);
		}
		case "/api/user/reg": {
			String m = g(p, "mobile"), pw = g(p, "password");
			if (m.isEmpty()) throw fail("请输入手机号");
			if (pw.isEmpty()) throw fail("请输入密码");
			if (find("users", "mobile", m) != null) throw fail("该手机号已注册");
			code(m, "1", g(p, "code"));
			u = J("id", nextId("users"), "mobile", m, "password", pw, "ticket", "", "deviceinfo", g(p, "deviceinfo"),
				"nickname", "用户" + m.substring(Math.max(0, m.length() - 4)), "headimg", db.optString("default_headimg"), "integral", 0,
				"money", "0.00", "honor_point", 0, "identity_status", -1, "identity_certificates_picone", "", "identity_certificates_pictwo", "");
			for (String k : IDENTITY) u.put(k, "");
			db.optJSONArray("users").put(u);
			return ok("注册成功", J("id", u.optString("id")));
		}
		case "/api/user/login": {
			String m = g(p, "mobile");
			if (m.isEmpty()) throw fail("请输入手机号");
			if ((u = find("users", "mobile", m)) == null) throw fail("用户不存在");
			if (!u.optString("password").equals(g(p, "password"))) throw fail("密码错误");
			u.put("ticket", UUID.randomUUID().toString().replace("-", "")).put("deviceinfo", g(p, "deviceinfo"));
			return ok("登录成功", view(u));
		}
		case "/api/user/resetpassword": {
			String m = g(p, "mobile"), pw = g(p, "password");
			if ((u = find("users", "mobile", m)) == null) throw fail(m.isEmpty() ? "请输入手机号" : "该手机号未注册");
			if (pw.isEmpty()) throw fail("请输入新密码");
			code(m, "2", g(p, "code"));
			u.put("password", pw);
			return ok("密码重置成功", null);
		}
		case "/api/user/getuserinfo": return ok("获取成功", view(auth(p)));
		case "/api/user/updateuserinfo": {
			u = auth(p);
			String n = g(p, "nickname");
			Part h = f.get("headimg");
			if (n.isEmpty() && h == null) throw fail("请输入昵称");
			if (!n.isEmpty()) u.put("nickname", n);
			if (h != null) u.put("headimg", store(h, "/Uploads/head/" + u.optString("id") + "_"));
			return ok("修改成功", view(u));
		}
		case "/api/index/getindexlistinfo": {
			JSONObject a = areas.optJSONObject(g(p, "area_id"));
			JSONArray out = new JSONArray();
			for (JSONObject b : list(a == null ? new JSONArray() : a.optJSONArray("banners")))
				out.put(J("banner_title", b.optString("banner_title"), "banner_pic", b.optString("banner_pic"), "banner_content_url", b.optString("banner_content_url")));
			return ok("获取成功", out);
		}
		case "/api/order/getpriceinfo": {
			double km = km(p, "start_address_", "end_address_", "请选择地址");
			String price = price(g(p, "area_id"), km, g(p, "goodskg").isEmpty() ? 0 : num(p, "goodskg", "请输入重量"));
			return ok(price == null ? "该地区暂未开通" : "获取成功", J("price", price == null ? "0" : price, "km", f2(km)));
		}
		case "/api/index/getvehiclelistinfo": return ok("获取成功", db.optJSONArray("vehicles"));
		// No key is checked here, whereas AMap's web service refuses a request that lacks one.
		case "/v3/geocode/regeo": {
			String[] ll = g(p, "location").split(",");
			JSONObject b = null;
			double bd = 20;
			for (JSONObject pl : list(db.optJSONArray("places"))) {
				double d = ll.length == 2 ? km(dbl(ll[1]), dbl(ll[0]), pl.optDouble("lat"), pl.optDouble("lng")) : 1e9;
				if (d <= bd) { bd = d; b = pl; }
			}
			o = b == null ? J("status", "0", "info", "NO_DATA") : J("status", "1", "info", "OK", "regeocode", J("formatted_address",
				b.optString("province") + b.optString("city") + b.optString("district") + b.optString("road") + b.optString("name"),
				"addressComponent", J("province", b.optString("province"), "city", b.optString("city"), "district", b.optString("district"),
				"streetNumber", J("street", b.optString("road")))));
			return new Raw(JSON, o.toString().getBytes(UTF_8));
		}
		case "/v3/assistant/inputtips": {
			String kw = g(p, "keywords"), city = g(p, "city");
			JSONArray tips = new JSONArray();
			for (JSONObject pl : list(db.optJSONArray("places"))) {
				String c = pl.optString("city"), d = pl.optString("district"), n = pl.optString("name"), rest = kw;
				if (!(city.isEmpty() || city.contains(c + d) || city.equals(c) || city.equals(d))) continue;
				for (String pre : new String[] {city, c + d, c, d}) if (!pre.isEmpty() && rest.startsWith(pre)) rest = rest.substring(pre.length());
				if (!rest.isEmpty() && n.contains(rest) || kw.contains(n))
					tips.put(J("name", n, "district", pl.optString("province") + c + d, "address", pl.optString("road"), "location", pl.has("lat") ? pl.opt("lng") + "," + pl.opt("lat") : new JSONArray()));
			}
			return new Raw(JSON, J("status", "1", "info", "OK", "count", "" + tips.length(), "tips", tips).toString().getBytes(UTF_8));
		}
		case "/api/order/addorderoneinfo": {
			u = auth(p);
			if (g(p, "goods_name").isEmpty()) throw fail("请输入物品名称");
			if (g(p, "start_address_name").isEmpty() || g(p, "end_address_name").isEmpty()) throw fail("请选择寄件和收件地址");
			double km = km(p, "start_address_", "end_address_", "请选择寄件和收件地址");
			int used = g(p, "integral").isEmpty() ? 0 : (int) num(p, "integral", "积分不正确"), have = u.optInt("integral");
			if (used < 0) throw fail("积分不正确");
			if (used > have) throw fail("积分不足");
			o = J("id", nextId("orders"), "user_id", u.optString("id"), "courier_id", "", "status", 2, "create_time", now(),
				"move_address_lat", "", "move_address_lng", "", "cancel_desc", "", "comment", "");
			for (String k : ORDER) o.put(k, g(p, k));
			o.put("vehicle_name", vehicle(g(p, "vehicleid"))).put("integral", "" + used);
			if (g(p, "meter").isEmpty()) o.put("meter", f2(km) + "km");
			if (g(p, "goods_amount").isEmpty())
				o.put("goods_amount", f2(dbl(price(g(p, "area_id"), km, dbl(g(p, "goods_kg")))) + dbl(g(p, "plus_amount"))));
			orders.put(o);
			if (used > 0) rec("integrals", u.put("integral", have - used), "下单抵扣", "-" + used, "integral", have - used);
			return ok("下单成功", J("id", o.optString("id")));
		}
		case "/api/index/getorderlistinfo": {
			double lat = dbl(g(p, "lat")), lng = dbl(g(p, "lng"));
			List<JSONObject> l = new ArrayList<>();
			for (JSONObject x : list(orders))
				if (x.optInt("status") == 2) l.add(copy(x).put("distance", f2(km(lat, lng, x.optDouble("start_address_lat"), x.optDouble("start_address_lng")))));
			l.sort(Comparator.comparingDouble(x -> x.optDouble("distance")));
			return ok("获取成功", page(l, p));
		}
		case "/api/index/getorderoneinfo":
			if ((o = find("orders", "id", g(p, "id"))) == null) throw fail("订单不存在");
			return ok("获取成功", o);
		case "/api/order/addusergraborderoneinfo": {
			u = auth(p);
			if ((o = find("orders", "id", g(p, "id"))) == null) throw fail("订单不存在");
			if (u.optInt("identity_status") != 2) throw fail("请先通过身份认证");
			if (o.optInt("status") != 2) throw fail("该订单已被抢或已取消");
			if (o.optString("user_id").equals(u.optString("id"))) throw fail("不能抢自己的订单");
			o.put("status", 3).put("courier_id", u.optString("id"));
			message(o, "订单已被接单", "您的订单「" + o.optString("goods_name") + "」已被快递员" + u.optString("nickname") + "接单");
			return ok("抢单成功", J("id", o.optString("id")));
		}
		case "/api/user/getuserorderlistinfo": {
			String uid = auth(p).optString("id"), who = "2".equals(g(p, "to")) ? "courier_id" : "user_id", t = g(p, "orderType");
			String want = Map.of("2", "23", "3", "45", "4", "69", "5", "78").get(t);
			List<JSONObject> l = new ArrayList<>();
			for (JSONObject x : list(orders))
				if (uid.equals(x.optString(who)) && (want == null || want.contains(x.optString("status")))) l.add(x);
			return ok("获取成功", page(newest(l), p));
		}
		case "/api/user/canceluserorderoneinfo": act(p, 2, false).put("status", 7).put("cancel_desc", g(p, "cancel_desc")); return ok("取消成功", null);
		case "/api/user/confirmuserorderoneinfo": act(p, 3, true).put("status", 4); return ok("确认成功", null);
		case "/api/user/confirmgoodsreceiptuserorderoneinfo": act(p, 5, false).put("status", 6); return ok("确认收货成功", null);
		case "/api/user/adduserorderonecommentinfo":
			o = act(p, 6, false);
			if (g(p, "content").isEmpty()) throw fail("请评价");
			o.put("status", 9).put("comment", g(p, "content")).put("comment_time", now());
			return ok("评价成功", null);
		case "/api/user/updateuserorderonelnglatinfo": {
			String uid = auth(p).optString("id");
			double lat = num(p, "lat", "位置信息不正确"), lng = num(p, "lng", "位置信息不正确");
			int n = 0, arrived = 0;
			for (JSONObject x : list(orders)) {
				if (!uid.equals(x.optString("courier_id")) || x.optInt("status") != 4) continue;
				n++;
				x.put("move_address_lat", g(p, "lat")).put("move_address_lng", g(p, "lng"));
				if (km(lat, lng, x.optDouble("end_address_lat"), x.optDouble("end_address_lng")) <= 0.2) {	// within 200 m: delivered
					arrived++;
					message(x.put("status", 5), "订单已送达", "您的订单「" + x.optString("goods_name") + "」已送达，请确认收货");
				}
			}
			return ok("更新成功", J("updated", n, "arrived", arrived));
		}
		case "/api/user/getuserintegralinfo":
			u = auth(p);
			return ok("获取成功", J("integral", u.optInt("integral"), "integralList", page(newest(mine("integrals", u)), p)));
		case "/api/index/addshareintegral": {
			int in = (u = auth(p)).optInt("integral") + 5;
			rec("integrals", u.put("integral", in), "分享", "+5", "integral", in);
			return ok("分享成功", J("integral", in));
		}
		case "/api/user/getuseraccountinfo":
			u = auth(p);
			return ok("获取成功", J("money", u.optString("money"), "accountList", page(newest(mine("accounts", u)), p)));
		case "/api/user/adduserrechargeinfo":
			auth(p);
			if (g(p, "money").isEmpty()) throw fail("请输入充值金额");
			if (money(g(p, "money")).signum() <= 0) throw fail("请输入正确的充值金额");
			throw new Fail(402, "支付未完成：暂无可用的支付服务");	// no billing service here: the balance stays
		case "/api/user/adduserwithdrawinfo": {
			u = auth(p);
			String t = g(p, "type");
			if (g(p, "money").isEmpty() || g(p, "account").isEmpty() || g(p, "name").isEmpty() || !t.matches("[12]")
				|| t.equals("2") && g(p, "bank").isEmpty()) throw fail("请填写完整信息");
			BigDecimal m = money(g(p, "money")), have = money(u.optString("money"));
			if (m.signum() <= 0 || m.compareTo(have) > 0) throw fail("余额不足");
			String left = have.subtract(m).toPlainString();
			db.optJSONArray("withdraws").put(J("user_id", u.optString("id"), "money", m.toPlainString(), "type", t, "account", g(p, "account"),
				"name", g(p, "name"), "bank", g(p, "bank"), "create_time", now()));
			rec("accounts", u.put("money", left), "提现", "-" + m.toPlainString(), "money", left);
			return ok("提现申请已提交", J("money", left));
		}
		case "/api/user/adduserldentityinfo": {
			u = auth(p);
			for (String k : IDENTITY) if (g(p, k).isEmpty()) throw fail("请填写完整信息");
			if (vehicle(g(p, "identity_vehicle_id")).isEmpty()) throw fail("请选择车型");
			Part a = f.get("ldentity[0]"), b = f.get("ldentity[1]");
			if (a == null || b == null) throw fail("请上传证件照片");
			for (String k : IDENTITY) u.put(k, g(p, k));
			String pre = "/Uploads/identity/" + u.optString("id") + "_";
			u.put("identity_certificates_picone", store(a, pre)).put("identity_certificates_pictwo", store(b, pre)).put("identity_status", 1);
			return ok("提交成功,请等待审核", view(u));
		}
		case "/api/user/getusermessagelistinfo": return ok("获取成功", page(newest(mine("messages", auth(p))), p));
		case "/api/user/getusercommentlistinfo": {
			String uid = auth(p).optString("id");
			List<JSONObject> l = new ArrayList<>();
			for (JSONObject x : list(orders))
				if (uid.equals(x.optString("user_id")) && !x.optString("comment").isEmpty()) l.add(J("id", x.optString("id"),
					"title", x.optString("goods_name"), "content", x.optString("comment"), "create_time", x.optLong("comment_time", x.optLong("create_time"))));
			return ok("获取成功", page(newest(l), p));
		}
		case "/api/user/addusercomplaintinfo":
			u = auth(p);
			if (g(p, "content").isEmpty()) throw fail("请输入投诉内容");
			db.optJSONArray("complaints").put(J("user_id", u.optString("id"), "content", g(p, "content"), "create_time", now()));
			return ok("投诉成功", null);
		case "/api/index/getpageinfo": {
			if ("2".equals(g(p, "type"))) return html("关于我们", db.optString("about"));
			if (!"1".equals(g(p, "type"))) throw new Fail(404, "页面不存在");
			StringBuilder s = new StringBuilder("<h3>价格说明</h3><table border=\"1\"><tr><th>地区</th><th>起步价</th><th>超出里程</th><th>超出重量</th></tr>");
			for (Iterator<String> it = areas.keys(); it.hasNext(); ) {
				JSONObject a = areas.optJSONObject(it.next());
				s.append("<tr><td>" + a.optString("name") + "</td><td>" + a.opt("base") + "元（" + a.opt("base_km") + "公里、" + a.opt("base_kg")
					+ "公斤内）</td><td>" + a.opt("per_km") + "元/公里</td><td>" + a.opt("per_kg") + "元/公斤</td></tr>");
			}
			return html("价格说明", s + "</table>");
		}
		case "/api/index/share": return html("随叫快递", db.optString("share"));
		default:
		}
		for (Iterator<String> it = areas.keys(); it.hasNext(); )	// banner pages
			for (JSONObject b : list(areas.optJSONObject(it.next()).optJSONArray("banners")))
				if (b.optString("banner_content_url").toLowerCase(Locale.ROOT).equals(path)) return html(b.optString("banner_title"), b.optString("banner_content"));
		Part up = files.get(path);
		if (up != null) return new Raw(up.type().startsWith("image/") ? up.type() : "image/png", up.data());
		if (path.matches(".*\\.(png|jpe?g|gif)") && seedLower.contains("\"" + path + "\"")) return new Raw("image/png", png(path));
		throw new Fail(404, "接口不存在");
	}

	// ---- helpers
	static JSONObject J(Object... kv) {
		JSONObject o = new JSONObject();
		try { for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]); } catch (JSONException e) { throw new IllegalStateException(e); }
		return o;
	}
	static String g(Map<String, String> p, String k) { return p.getOrDefault(k, "").trim(); }
	static double dbl(String s) { try { return Double.parseDouble(s.trim()); } catch (Exception e) { return 0; } }
	static double num(Map<String, String> p, String k, String err) { try { return Double.parseDouble(g(p, k)); } catch (Exception e) { throw fail(err); } }
	static BigDecimal money(String s) { try { return new BigDecimal(s.trim()).setScale(2, RoundingMode.HALF_UP); } catch (Exception e) { return BigDecimal.ZERO; } }
	static String f2(double d) { return String.format(Locale.ROOT, "%.2f", d); }
	static long now() { return System.currentTimeMillis() / 1000; }
	static JSONObject copy(JSONObject o) { try { return new JSONObject(o.toString()); } catch (JSONException e) { throw new IllegalStateException(e); } }

	static List<JSONObject> list(JSONArray a) {
		List<JSONObject> l = new ArrayList<>();
		for (int i = 0; a != null && i < a.length(); i++) l.add(a.optJSONObject(i));
		return l;
	}
	static JSONObject find(String arr, String k, String v) {
		for (JSONObject o : list(db.optJSONArray(arr))) if (o.optString(k).equals(v)) return o;
		return null;
	}
	static String nextId(String arr) {
		int m = 0;
		for (JSONObject o : list(db.optJSONArray(arr))) m = Math.max(m, o.optInt("id"));
		return "" + (m + 1);
	}
	static List<JSONObject> mine(String arr, JSONObject u) {
		List<JSONObject> l = new ArrayList<>();
		for (JSONObject o : list(db.optJSONArray(arr))) if (o.optString("user_id").equals(u.optString("id"))) l.add(o);
		return l;
	}
	static List<JSONObject> newest(List<JSONObject> l) {	// newest first; same second: later added first
		Collections.reverse(l);
		l.sort(Comparator.comparingLong((JSONObject o) -> o.optLong("create_time")).reversed());
		return l;
	}
	static JSONArray page(List<JSONObject> l, Map<String, String> p) {	// 10 a page
		int from = (Math.max(1, (int) dbl(g(p, "page"))) - 1) * 10;
		JSONArray a = new JSONArray();
		for (int i = from; i < Math.min(l.size(), from + 10); i++) a.put(l.get(i));
		return a;
	}

	static JSONObject auth(Map<String, String> p) {
		JSONObject u = find("users", "id", g(p, "user_id"));
		if (u == null || g(p, "ticket").isEmpty() || !g(p, "ticket").equals(u.optString("ticket"))) throw new Fail(401, "请重新登录");
		return u;
	}
	static JSONObject view(JSONObject u) {
		JSONObject v = copy(u);
		v.remove("password");
		int in = u.optInt("integral");
		try { return v.put("grade", 1 + in / 100).put("grade_num", in % 100).put("identity_vehicle_name", vehicle(u.optString("identity_vehicle_id"))); }
		catch (JSONException e) { throw new IllegalStateException(e); }
	}
	static String vehicle(String id) {
		JSONObject v = find("vehicles", "vehicleid", id);
		return v == null ? "" : v.optString("vehicle_name");
	}
	static void code(String m, String type, String c) {
		String[] s = sms.get(m);
		if (s == null || !s[0].equals(type) || !s[1].equals(c)) throw fail("验证码错误");
		sms.remove(m);
	}
	// the user's order (as sender; or as courier when courierToo) in state `from`
	static JSONObject act(Map<String, String> p, int from, boolean courierToo) {
		String uid = auth(p).optString("id");
		JSONObject o = find("orders", "id", g(p, "id"));
		if (o == null || !(uid.equals(o.optString("user_id")) || courierToo && uid.equals(o.optString("courier_id")))) throw fail("订单不存在");
		if (o.optInt("status") != from) throw fail("订单状态不正确");
		return o;
	}
	static void rec(String arr, JSONObject u, String title, String content, String k, Object v) {
		db.optJSONArray(arr).put(J("user_id", u.optString("id"), "title", title, "content", content, k, v, "create_time", now()));
	}
	static void message(JSONObject order, String title, String content) {
		db.optJSONArray("messages").put(J("user_id", order.optString("user_id"), "title", title, "content", content, "create_time", now()));
	}
	static String store(Part f, String prefix) {
		String n = f.name(), path = prefix + (++seq) + (n.matches(".*\\.[A-Za-z0-9]{1,5}") ? n.substring(n.lastIndexOf('.')).toLowerCase(Locale.ROOT) : ".png");
		files.put(path.toLowerCase(Locale.ROOT), f);
		return path;
	}

	static double km(double la1, double lo1, double la2, double lo2) {	// haversine
		double r = Math.PI / 180, a = Math.pow(Math.sin((la2 - la1) * r / 2), 2) + Math.cos(la1 * r) * Math.cos(la2 * r) * Math.pow(Math.sin((lo2 - lo1) * r / 2), 2);
		return 12742 * Math.asin(Math.sqrt(a));
	}
	static double km(Map<String, String> p, String a, String b, String err) {
		return km(num(p, a + "lat", err), num(p, a + "lng", err), num(p, b + "lat", err), num(p, b + "lng", err));
	}
	// the area's rule on the km shown (2 decimals); null where the area is not open
	static String price(String area, double km, double kg) {
		JSONObject a = db.optJSONObject("areas").optJSONObject(area);
		return a == null ? null : f2(a.optDouble("base") + Math.max(0, dbl(f2(km)) - a.optDouble("base_km")) * a.optDouble("per_km")
			+ Math.max(0, kg - a.optDouble("base_kg")) * a.optDouble("per_kg"));
	}

	static byte[] png(String path) throws IOException {	// solid colour from the path
		BufferedImage im = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
		int[] px = new int[256];
		Arrays.fill(px, path.hashCode() & 0xffffff);
		im.setRGB(0, 0, 16, 16, px, 0, 16);
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		ImageIO.write(im, "png", o);
		return o.toByteArray();
	}
}
