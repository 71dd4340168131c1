/*
 * Stand-in for the app's backend (www.app.example/api/apitest/), which can't be had: an in-process HTTP server
 * on 127.0.0.1 (JDK com.sun.net.httpserver, fastjson), started once per JVM by the tests and the start command,
 * which then point HttpUtil.URL at start() + "/api/apitest/" and HttpUtil.IMG_URL at start().
 * Each endpoint is the method below of the same name (matched without regard to case, like the parameter names),
 * computing its answer from the request and the data kept here, in the shape the app parses:
 * quoted numbers such as "1" with the quotes, JSON objects, bare arrays.
 * What the app writes (users, SMS codes, subscriptions, likes, comments, error reports, records) is kept in memory;
 * what it only reads (the version, platforms, products, dossiers, banners, other users' posts and comments) comes
 * from seed.json beside this file. Paths outside /api/apitest/ serve the files of files/ beside it (logos, banners,
 * post images, dossier images, the apk). Phone numbers, codes and passwords come
 * DES-encrypted with the app's own DesUtil.
 * Tests read the request lines it got (method and URI, as a server's access log keeps them) in requests, and set
 * down while it is to answer every API request with 500, as a server that is down.
 * Start:
 * - getversion: {num, url, detail} the seed's version (url the apk's path).
 * Accounts:
 * - checkTel(Tel): "1" not registered, "-1" registered.
 * - sendCheckCode(Tel): keeps a new 6-digit code for the phone, prints it, "1"; "-1" for a number that is no mobile.
 *   Tests read it with codeOf(tel).
 * - checkCode(Tel, Code): "1" the phone's code, "-1" else.
 * - createUser(Tel, Pwd) (POST): "1" created, "-1" the phone is registered already.
 * - forgot(Tel, Code, Pwd) (POST): "1" the password is changed (the code is used up), "-1" unknown phone or wrong code.
 * - Login(Tel, Pwd) (POST): the user object {id, tel, password, username, nickname, address, gender, idcard, email, icon, qq}
 *   (tel, password, username, address, gender, idcard, email, qq DES-encrypted; id, nickname plain; icon a path),
 *   or, for an unknown phone or a wrong password, the quoted number "-1" (a refused login: no JSON object).
 *   The DES fields are never null: DES("") where the user has not set one.
 * Profile (by the user's Id, kept in the user, so the next Login answers it):
 * - userInfo(Id, one of Username, Email, Qq, Idcard, Address, Gender, DES): keeps the field, "1"; "-1" unknown Id.
 * - changPWD(Id, Old, new1, new2, DES) (POST): "1" changed; "-2" the old password is wrong, "-3" the two differ,
 *   "-4" fewer than 6 characters, "-1" unknown Id.
 * - /test/iconchange (POST multipart; Id, Tel, file): {icon} the path the file is served at, kept as the user's icon.
 * - checknickname2(nickname): {state:"1"} no user has it, "-1" one has. updatenickname(uid, Nickname): keeps it, "1".
 * Points, sign-in and lottery (per user Id, plain; each change is logged: a new Id starts with 100 points, 新用户注册;
 * its points are the log's sum):
 * - getscorenum(Id): {data} the points, e.g. {"data":"100"}.
 * - getscorelist(Id, Page): {data:[{type, change (e.g. "-20"), createtime}]} the log, newest first, 5 a page.
 * - getlianxuqiandaotianshu(Id): {state:"-1", data: the days signed in on in a row up to today} when signed in today,
 *   else {state:"1", data: those up to yesterday}.
 * - meiriqiandao(Id, Day): signs in for today by the app's rule of the days in a row before (10 points, 5 more a day,
 *   40 from the 8th day), "1"; {state:"-1"} and no points when signed in today already.
 * - choujiang(Id): draws one of "10积分", "50积分", "5元话费", "谢谢参与" at random, takes 20 points (a points prize
 *   adds its points back, both logged) and records it: {state:"1", data: the prize}; {state:"-1"} with fewer than 20.
 * - wodechoujiang(Id, Page): {data:[{con, createtime}]} the draws, newest first, 4 a page (createtime yyyy-MM-ddTHH:mm:ss).
 * Messages (by the DES phone; type 1 the seed's notices, 2 the dossier updates (getdangan8) of the platforms
 * subscribed, 3 the replies to the user's posts; tests answer a post with reply(tel, pid, con) and hide one with
 * hide(pid), as another user and a moderator would):
 * - getNotifyGroupList(tel): {data:[{type, title (通知消息, 订阅消息, 回复消息), con (the latest message's title), showtime,
 *   state}]} each group with messages; state "0" while it has messages not yet read, "1" after readNotifyByType(Type,
 *   Tel) ("1").
 * - getNotify(tel, type, Page): [{type, showtime, title, con, state, otherinfo}] newest first, 5 a page; a reply's
 *   otherinfo is the post's pid, its state "1" while the post is in the forum, "0" once hidden.
 * Find:
 * - getP2PprolistByType(sort, type, Num, Page): {state:"1", data:[{pid, pingtai, name, shouyi, qixian, dingyue, jindu,
 *   logo, sort}]} the seed's products of the type ("" all; 0 短期, 1 新手标, 2 活期, 3 散标), sort "1" in the seed's
 *   order, "2" by yield, highest first; "sort" is the rank, Num a page; dingyue "1" where the Tel subscribes to the
 *   product's platform. Products carry their repayment code (huankuanfangshi, 11-15) and page (url) on their
 *   platform's site (a link on this stand-in, not served).
 * - dingyue(Tel, Uid, p2pname): subscribes the user to the platform, {state:"1"}; "-2" subscribed already, "-1"
 *   unknown phone. shifoudingyue(Tel, Uid, p2pname): {state:"1"} subscribed, "0" not.
 * - dingyueliebiao(Tel, Uid): [{pid, name, jindu, shouyi, qixian, pingtai, logo}] the platforms subscribed, each with
 *   its newest product (a platform without one, as the seed's 惠民贷: shouyi "0.0"). Quxiaodingyue(Tel, Uid,
 *   p2pname): no longer subscribed, {state:"1"}; "-1" was not.
 * - p2psearchlist: {state:"1", data:[{pingtai, logo}]} every seed platform.
 * - getallP2PproByP2Pname(p2pname, num, page, type, sort): {state:"1", data:[the platform's products of the type]},
 *   num a page (5 without it), sort "1" longest term first, "2" shortest first (without it the seed's order).
 * - getP2PproById(id): {state:"1", data:{the product, logo, huankuanfangshi (its text), huankuanfangshi1 (its code),
 *   renshu, zongjine, ketoujine (what progress leaves), qitoujine and anquanbaozhang (the platform's)}}; "-1" unknown.
 * - getCPSstr(tel, p2pname): {state:"1", data} the platform's CPS query ("" where it has none), with "&uid=" the
 *   user's id for a known phone.
 * - getAssistant(Pingtai): {state:"1", data:{tel, usercenter, websiterecharge, helpurl, loanurl, cashout}} the
 *   platform's phone and pages ("" where the seed's platform has "" for one); "-1" unknown platform.
 * - getProByUrl(url): {state:"1", data:{the product}} whose page the url is (its query aside), else {state:"-1"}.
 * Platform pages and dossiers (seed.json's dossiers by platform; image paths, links on this stand-in):
 * - getdangan(p2pname): {state:"1", data:{topnum (the users who like it), website, agreement}}; "-1" unknown.
 * - isTopP2P(Id, p2pname): {state:"1"} the user does not like the platform yet, "0" does. TopP2P(Id, p2pname): the
 *   user (a known id) likes it, "1"; "-1" already. CancelTopP2P(Id, p2pname): no longer, "1"; "-1" did not.
 * - getdangan1(p2pname): {name, website, gongsi, jianjie, zi_zhi_zheng_shu:[{title, url}]}; getdangan2: the business
 *   registration; getdangan3: the trading data and fees; getdangan4: {fenkong, zijin, hetong}; getdangan5:
 *   {gaoguanlist, tupianlist}; getdangan6: {baogao, disanfangbaogaourl ("" none), tupian}; getdangan7: {newslist:
 *   [{title, imgurl, detailurl}]}; getdangan8: [{title, createtime, detail}] (bare objects and array, no state).
 * - getP2pPinLun(p2pname, Page): {data:[{plid, con, createtime, iconurl, id, p2pname, tel, state, nickname}]} the
 *   seed's comments and those posted, newest first, 5 a page.
 * - addp2pPinLun(id, p2pname, con): keeps the user's comment with the user's tel, nickname and icon, {state:"1"};
 *   "-1" for an unknown user or platform or an empty comment.
 * - mistake(Pingtai, Con, Excon): keeps the error report, {state:"1"}; "-1" unknown platform. Tests read the
 *   reports with mistakesOf(platform).
 * - Webhistory(tel, data, device) (POST): keeps the visit log {data, device} (both DES-encrypted JSON) by the phone;
 *   tests read it with webHistoryOf(tel).
 * Forum (the seed's posts and those the app writes, each kept as a getPostList item):
 * - getBBSBanner: {data:[{pic, url, title}]} the seed's banners.
 * - getPostList(Area, Page): [the posts] newest first, of the area 1-4 ("0" all), 5 a page (a bare array).
 * - getPostDetail(pid): {state:"1", data:{the post, fields as a getPostList item}}, or {state:"-1"} for an unknown pid.
 * - getMyPost(Tel, Page): {data:[the posts whose author is the DES phone]} newest first, 5 a page.
 * - /test/addpost (POST multipart; Id, Area 1-4, Author the DES phone, Title, Con, files "1" to "6"): keeps the post
 *   (a new pid, never one given before, hidden posts counted; nickname the user's, else the masked phone) with its
 *   images, served at /upload/N.jpg, "1"; "-1" for an unknown phone, an area not 1-4 or an empty title or content.
 * Tally (each user's records, by the phone; plain values but the phone):
 * - addAccounts(Tel, Pingtai, Chanpin, Money, Lilv, Qixian, Qixiandanwei 月/日, Qixiriqi, Alert, huankuanriqi,
 *   Huankuanfangshi, schedulesid, Jiaxiquan, Ewaijiangli, Beizhu): keeps the record with a new accid, {state:"1"};
 *   {state:"-1"} for an unknown phone. updateAccounts(the same, Accid): the fields sent replace the record's, the
 *   others stay; "-1" for a record not the phone's. delAccounts(tel, Accid): removes the phone's record, else "-1".
 * - A record's schedule: a period a month by its repayment code (11 equal instalments, 12 equal principal, 14 the
 *   interest a month and the principal at the end; 15, a term in days, the interest by the day paid a month), one
 *   period at the end for 13 and any other code; each paid or not. A record is due (已到期) once its huankuanriqi
 *   has passed; its income is the schedule's interest.
 * - getTotalAcc(tel): {state:"1", data:{daishouzonge, zaitounum, leijitouzi, leijishouyi, leijitoubiao, p2pacc:[{logourl,
 *   pingtai, weidaoqinum, yidaoqinum, totalnum}]}}: due ones count as earned, the others as still to come with the money.
 * - getp2pacc(tel, p2pname): {state:"1", data:{weidaoqi, yidaoqi}} the platform's records not due and due, each as
 *   getAccDetail gives it. getAccDetail(Accid): {state:"1", data:{accid, logourl, pingtai, schedulesid, mingcheng,
 *   huankuanfangshi, huikuanjindu (paid/periods), huikuanjindubaifenbi (0-1), touzibenjin, yujishouyi, huikuanzonge,
 *   yihuijine, lilv, touziqixian (e.g. 3月), touziqixianshuzi, touziqixiandanwei, qixiriqi, jieshuriqi, beizhu,
 *   ewaishouyi, jiaxi ("0.0" none), alert, huikuanliebiao:[{hkid, qihao, shijian, bencihuikuan, shengyuhuikuan,
 *   zhuangtai "0" unpaid / "1" paid}]}}; "-1" unknown. changehuikuanstate(Hkid accid-period, State 1/0): "1".
 * - getpingtaifenxi(tel): {state:"1", data:{leijitouzi, leijishouyi, pingtaishuliang, maxshouyi, maxlilv,
 *   pingtaishuju:[{pingtai, touru, shouyi, lilv, num, zhanbi (0-1), chanpinlist:[{name, touru, shouyi, lilv, num}]}]}}
 *   the platforms, most money first (shouyi the expected income, lilv weighted by the money).
 * - gettoubiaofenxi(tel): {state:"1", data:{leijitoubiao, leijizhuanqu, zongtouzijine, charts:[three buckets 0-3个月,
 *   3-6个月, ≥6个月 (a day term in months of 30 days) {qixian, touru, count, lilv, shouyi, data:[{mingcheng,
 *   touzizongjine, count, lilv, shouyi}]}]}}.
 * - getZongzhang(Tel): {zaitoulilv, zongjine, zhanbilist:[{name, bili (percent)}]} of the records in play (no state).
 * - getSPA(tel, p2pname): {leijishouyi (the due ones' income), zaitoubenjin, zaitoushouyi (the others'), pingjunlilv,
 *   alist:[{accid, tel, pingtai, chanpin, money, lilv, qixian, qixiandanwei, qixiriqi, huankuanriqi, changetime,
 *   huankuanfangshi}]} the platform's records (no state).
 * Shared ledgers (seed.json's shares, then those published, newest first):
 * - shaiList(Page; or tel, page): {state:"1", data:[{zid, createtime, lilv, zaitou, xinde, up, down, zhanbilist}]}
 *   everybody's, or with tel the user's, 10 a page. shaiDetail(Zid): {state:"1", data:{the share}}; "-1" unknown.
 * - topOrDown(tel, Zid, Type 1/-1): a known user's first vote on the share adds to up or down, "1"; else "-1".
 * - shaiyishaitest(Tel): "1" while the user has a record in play, else {state:"-1", data: the message}.
 *   shaiyishai(Tel, Xinde): keeps the share (getZongzhang's figures now with the notes), "1"; "-1" empty notes or
 *   nothing in play.
 */
package com.mibenia.ko.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.mibenia.ko.entity.TallyEntity;
import com.mibenia.ko.util.DesUtil;
import com.mibenia.ko.util.TelNumUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Backend {
	private static HttpServer server;
	private static final Map<String, JSONObject> users = new HashMap<String, JSONObject>();
	private static final Map<String, String> codes = new HashMap<String, String>();
	private static final Random random = new Random();
	private static final File HOME = new File("stubs/server/com/mibenia/ko/server");
	private static final JSONObject seed;
	/** The request lines got, oldest first */
	public static final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
	/** While true, every API request fails with 500 */
	public static volatile boolean down;

	static {
		try {
			seed = JSON.parseObject(new String(Files.readAllBytes(new File(HOME, "seed.json").toPath()), StandardCharsets.UTF_8));
		} catch (Exception e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	/** Starts the stand-in once per JVM; returns its address, http://127.0.0.1:PORT */
	public static synchronized String start() throws Exception {
		if (server == null) {
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			server.createContext("/", Backend::handle);
			server.start();
		}
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	/** The SMS code last sent to the phone, as the user reads it on the phone */
	public static synchronized String codeOf(String tel) {
		return codes.get(tel);
	}

	private static synchronized void handle(HttpExchange exchange) {
		int status = 200;
		String answer;
		try {
			String path = exchange.getRequestURI().getPath();
			requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI());
			if (!path.startsWith("/api/apitest/") && !path.startsWith("/test/")) {
				serve(exchange, path);
				return;
			}
			if (down) throw new IllegalStateException("down");
			Map<String, String> p = params(exchange);
			answer = "\"-1\"";
			status = 404;
			for (Method m : Backend.class.getDeclaredMethods()) {
				if (m.getName().equalsIgnoreCase(path.substring(path.lastIndexOf('/') + 1))
						&& m.getReturnType() == String.class && m.getParameterTypes().length == 1
						&& m.getParameterTypes()[0] == Map.class) {
					answer = (String) m.invoke(null, p);
					status = 200;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			status = 500;
			answer = String.valueOf(e);
		}
		try {
			byte[] body = answer.getBytes("UTF-8");
			exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
			exchange.sendResponseHeaders(status, body.length);
			OutputStream out = exchange.getResponseBody();
			out.write(body);
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// the files uploaded, by the path they are served at
	private static final Map<String, byte[]> uploads = new HashMap<String, byte[]>();

	// a file uploaded or of the stand-in's, or 404
	private static void serve(HttpExchange exchange, String path) throws Exception {
		File file = new File(HOME, path);
		if (!uploads.containsKey(path) && !file.isFile()) {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		byte[] body = uploads.containsKey(path) ? uploads.get(path) : Files.readAllBytes(file.toPath());
		exchange.sendResponseHeaders(200, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	// the query's and the form body's (or multipart form's) parameters, names without regard to case
	private static Map<String, String> params(HttpExchange exchange) throws Exception {
		Map<String, String> p = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
		InputStream in = exchange.getRequestBody();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0;) {
			body.write(buffer, 0, n);
		}
		String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
		String form = body.toString("UTF-8");
		if (type.startsWith("multipart/form-data")) {
			multipart(body.toByteArray(), type.substring(type.indexOf("boundary=") + 9), p);
			form = null;
		}
		String query = exchange.getRequestURI().getRawQuery();
		for (String text : new String[] { query, form }) {
			if (text == null || text.isEmpty()) continue;
			for (String pair : text.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					p.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
							URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
				}
			}
		}
		return p;
	}

	// a multipart form's fields into p; each file part is kept in uploads, and p holds the path it is served at
	private static void multipart(byte[] body, String boundary, Map<String, String> p) throws Exception {
		String text = new String(body, StandardCharsets.ISO_8859_1);
		for (String part : text.split(Pattern.quote("--" + boundary))) {
			int headEnd = part.indexOf("\r\n\r\n");
			Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(part);
			if (headEnd < 0 || !name.find()) continue;
			byte[] value = part.substring(headEnd + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
			if (part.substring(0, headEnd).contains("filename=")) {
				String path = "/upload/" + (uploads.size() + 1) + ".jpg";
				uploads.put(path, value);
				p.put(name.group(1), path);
			} else {
				p.put(name.group(1), new String(value, StandardCharsets.UTF_8));
			}
		}
	}

	/** {state, data}, without data where it is null */
	private static String answer(String state, Object data) {
		JSONObject answer = new JSONObject();
		answer.put("state", state);
		answer.put("data", data);
		return answer.toJSONString();
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date());
	}

	private static String quoted(int number) {
		return "\"" + number + "\"";
	}

	private static String plain(Map<String, String> p, String name) throws Exception {
		String value = p.get(name);
		return value == null ? null : DesUtil.DecryptDoNet(value, DesUtil.DesKey);
	}

	private static String des(String value) throws Exception {
		return value == null ? null : DesUtil.EncryptAsDoNet(value, DesUtil.DesKey);
	}

	static String checkTel(Map<String, String> p) throws Exception {
		return quoted(users.containsKey(plain(p, "Tel")) ? -1 : 1);
	}

	static String sendCheckCode(Map<String, String> p) throws Exception {
		String tel = plain(p, "Tel");
		if (!TelNumUtil.isMobile(tel)) return quoted(-1);
		String code = String.format("%06d", random.nextInt(1000000));
		codes.put(tel, code);
		System.out.println("[backend] SMS code for " + tel + ": " + code);
		return quoted(1);
	}

	// the Code sent is the one kept for the Tel
	private static boolean codeRight(Map<String, String> p) throws Exception {
		String code = codes.get(plain(p, "Tel"));
		return code != null && code.equals(plain(p, "Code"));
	}

	static String checkCode(Map<String, String> p) throws Exception {
		return quoted(codeRight(p) ? 1 : -1);
	}

	static String createUser(Map<String, String> p) throws Exception {
		String tel = plain(p, "Tel");
		if (tel == null || users.containsKey(tel)) return quoted(-1);
		JSONObject user = new JSONObject();
		user.put("id", String.valueOf(users.size() + 1));
		user.put("tel", tel);
		user.put("password", plain(p, "Pwd"));
		users.put(tel, user);
		return quoted(1);
	}

	static String forgot(Map<String, String> p) throws Exception {
		String tel = plain(p, "Tel");
		if (!users.containsKey(tel) || !codeRight(p)) return quoted(-1);
		codes.remove(tel);
		users.get(tel).put("password", plain(p, "Pwd"));
		return quoted(1);
	}

	static String Login(Map<String, String> p) throws Exception {
		JSONObject user = users.get(plain(p, "Tel"));
		if (user == null || !user.getString("password").equals(plain(p, "Pwd"))) return quoted(-1);
		JSONObject answer = new JSONObject();
		answer.put("id", user.getString("id"));
		answer.put("nickname", user.getString("nickname"));
		answer.put("icon", user.getString("icon"));
		for (String name : new String[] { "tel", "password", "username", "address", "gender", "idcard", "email", "qq" }) {
			answer.put(name, des(String.valueOf(user.getOrDefault(name, ""))));
		}
		return JSON.toJSONString(answer);
	}

	static String userInfo(Map<String, String> p) throws Exception {
		JSONObject user = userOfId(p.get("Id"));
		if (user == null) return quoted(-1);
		for (String name : new String[] { "Username", "Address", "Gender", "Idcard", "Email", "Qq" }) {
			if (p.containsKey(name)) user.put(name.toLowerCase(), plain(p, name));
		}
		return quoted(1);
	}

	static String changPWD(Map<String, String> p) throws Exception {
		JSONObject user = userOfId(p.get("Id"));
		if (user == null) return quoted(-1);
		String password = plain(p, "new1");
		if (!user.getString("password").equals(plain(p, "Old"))) return quoted(-2);
		if (!password.equals(plain(p, "new2"))) return quoted(-3);
		if (password.length() < 6) return quoted(-4);
		user.put("password", password);
		return quoted(1);
	}

	// /test/iconchange: the file uploaded is served at the path kept as the user's icon
	static String iconchange(Map<String, String> p) {
		JSONObject user = userOfId(p.get("Id"));
		if (user == null || p.get("file") == null) return answer("-1", null);
		user.put("icon", p.get("file"));
		JSONObject answer = new JSONObject();
		answer.put("icon", p.get("file"));
		return answer.toJSONString();
	}

	static String checknickname2(Map<String, String> p) {
		for (JSONObject user : users.values()) {
			if (p.get("nickname").equals(user.getString("nickname"))) return answer("-1", null);
		}
		return answer("1", null);
	}

	static String updatenickname(Map<String, String> p) {
		JSONObject user = userOfId(p.get("uid"));
		if (user == null) return answer("-1", null);
		user.put("nickname", p.get("Nickname"));
		return answer("1", null);
	}

	// each user id's points log, oldest first: a new id starts with START_SCORE; its points are the sum
	private static final Map<String, List<JSONObject>> pointsLog = new HashMap<String, List<JSONObject>>();
	private static final Map<String, List<JSONObject>> draws = new HashMap<String, List<JSONObject>>();
	private static final int START_SCORE = 100;
	private static final int DRAW_COST = 20;
	private static final String[] PRIZES = { "10积分", "50积分", "5元话费", "谢谢参与" };
	private static final String SIGN_IN = "每日签到";

	private static List<JSONObject> logOf(String id) {
		return pointsLog.computeIfAbsent(id, k -> new ArrayList<JSONObject>(Collections.singletonList(change("新用户注册", START_SCORE))));
	}

	private static JSONObject change(String type, int points) {
		JSONObject change = new JSONObject();
		change.put("type", type);
		change.put("change", String.valueOf(points));
		change.put("createtime", now());
		return change;
	}

	private static int scoreOf(String id) {
		int score = 0;
		for (JSONObject change : logOf(id)) {
			score += change.getIntValue("change");
		}
		return score;
	}

	static String getscorenum(Map<String, String> p) {
		JSONObject answer = new JSONObject();
		answer.put("data", String.valueOf(scoreOf(p.get("Id"))));
		return answer.toJSONString();
	}

	static String getscorelist(Map<String, String> p) {
		return newestFirst(logOf(p.get("Id")), p.get("Page"), 5);
	}

	static String choujiang(Map<String, String> p) {
		String id = p.get("Id");
		if (scoreOf(id) < DRAW_COST) return answer("-1", null);
		String prize = PRIZES[random.nextInt(PRIZES.length)];
		logOf(id).add(change("幸运抽奖", -DRAW_COST));
		if (prize.endsWith("积分")) logOf(id).add(change("抽奖获得" + prize, Integer.parseInt(prize.substring(0, prize.length() - 2))));
		JSONObject draw = new JSONObject();
		draw.put("con", prize);
		draw.put("createtime", now());
		draws.computeIfAbsent(id, k -> new ArrayList<JSONObject>()).add(draw);
		return answer("1", prize);
	}

	static String wodechoujiang(Map<String, String> p) {
		return newestFirst(draws.getOrDefault(p.get("Id"), new ArrayList<JSONObject>()), p.get("Page"), 4);
	}

	/** {data: a page of the list, newest first} */
	private static String newestFirst(List<JSONObject> oldestFirst, String page, int size) {
		List<JSONObject> list = new ArrayList<JSONObject>(oldestFirst);
		Collections.reverse(list);
		JSONObject answer = new JSONObject();
		answer.put("data", page(list, page, size));
		return answer.toJSONString();
	}

	// the days signed in on in a row up to the day given (yyyy-MM-dd, today or yesterday)
	private static int streak(String id, LocalDate day) {
		Set<String> days = new HashSet<String>();
		for (JSONObject change : logOf(id)) {
			if (change.getString("type").equals(SIGN_IN)) days.add(change.getString("createtime").substring(0, 10));
		}
		int streak = 0;
		while (days.contains(day.minusDays(streak).toString())) {
			streak++;
		}
		return streak;
	}

	private static boolean signedToday(String id) {
		return streak(id, LocalDate.now()) > 0;
	}

	static String getlianxuqiandaotianshu(Map<String, String> p) {
		String id = p.get("Id");
		if (signedToday(id)) return answer("-1", String.valueOf(streak(id, LocalDate.now())));
		return answer("1", String.valueOf(streak(id, LocalDate.now().minusDays(1))));
	}

	// the app's own rule: 10 points on the first day in a row, 5 more each day after, 40 from the 8th
	static String meiriqiandao(Map<String, String> p) {
		String id = p.get("Id");
		if (signedToday(id)) return answer("-1", null);
		int days = streak(id, LocalDate.now().minusDays(1));
		logOf(id).add(change(SIGN_IN, days >= 7 ? 40 : 10 + days * 5));
		return answer("1", null);
	}

	static String getversion(Map<String, String> p) {
		return seed.getJSONObject("version").toJSONString();
	}

	/** a page (1-based) of the list, size a page */
	private static <T> List<T> page(List<T> all, String page, int size) {
		int from = Math.min(all.size(), (Integer.parseInt(page) - 1) * size);
		return all.subList(from, Math.min(all.size(), from + size));
	}

	/** the seed's platform of the name, or null */
	private static JSONObject platform(String name) {
		for (JSONObject pt : seed.getJSONArray("platforms").toJavaList(JSONObject.class)) {
			if (pt.getString("name").equals(name)) return pt;
		}
		return null;
	}

	private static String logoOf(String platform) {
		return platform(platform) == null ? "" : platform(platform).getString("logo");
	}

	// an absolute link on the stand-in (the platforms' sites and product pages)
	private static String site(String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	/** a seed product as the lists and details hand it out: its platform's logo, repayment code and page */
	private static JSONObject product(JSONObject seedProduct) {
		JSONObject row = (JSONObject) seedProduct.clone();
		row.put("logo", logoOf(row.getString("pingtai")));
		row.put("huankuanfangshi", row.getString("hkfs"));
		row.put("url", site(platform(row.getString("pingtai")).getString("site") + "/product/" + row.getString("pid")));
		return row;
	}

	// the platforms each user subscribes to, by the phone, in the order subscribed
	private static final Map<String, Set<String>> subscriptions = new HashMap<String, Set<String>>();

	private static Set<String> subscribed(Map<String, String> p) throws Exception {
		return subscriptions.getOrDefault(plain(p, "Tel"), Collections.<String>emptySet());
	}

	static String getP2PprolistByType(Map<String, String> p) throws Exception {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject product : seed.getJSONArray("products").toJavaList(JSONObject.class)) {
			if (p.get("type").isEmpty() || product.getString("type").equals(p.get("type"))) list.add(product);
		}
		if ("2".equals(p.get("sort"))) list.sort(Comparator.comparing((JSONObject x) -> -x.getDoubleValue("shouyi")));
		List<JSONObject> data = new ArrayList<JSONObject>();
		for (JSONObject product : page(list, p.get("Page"), Integer.parseInt(p.get("Num")))) {
			JSONObject row = product(product);
			row.put("sort", String.valueOf(list.indexOf(product) + 1));
			row.put("dingyue", subscribed(p).contains(product.getString("pingtai")) ? "1" : "0");
			data.add(row);
		}
		return answer("1", data);
	}

	static String dingyue(Map<String, String> p) throws Exception {
		String tel = plain(p, "Tel");
		if (!users.containsKey(tel)) return answer("-1", null);
		return answer(subscriptions.computeIfAbsent(tel, k -> new LinkedHashSet<String>()).add(p.get("p2pname")) ? "1" : "-2", null);
	}

	static String shifoudingyue(Map<String, String> p) throws Exception {
		return answer(subscribed(p).contains(p.get("p2pname")) ? "1" : "0", null);
	}

	// the subscribed platforms, each with its newest product (shouyi "0.0" for a platform without one)
	static String dingyueliebiao(Map<String, String> p) throws Exception {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (String name : subscribed(p)) {
			JSONObject row = new JSONObject();
			for (String field : new String[] { "pid", "name", "qixian" }) {
				row.put(field, "");
			}
			row.put("jindu", "0");
			row.put("shouyi", "0.0");
			for (JSONObject product : seed.getJSONArray("products").toJavaList(JSONObject.class)) {
				if (product.getString("pingtai").equals(name)) row.putAll(product);
			}
			row.put("pingtai", name);
			row.put("logo", logoOf(name));
			list.add(row);
		}
		return JSON.toJSONString(list);
	}

	static String Quxiaodingyue(Map<String, String> p) throws Exception {
		return answer(subscribed(p).remove(p.get("p2pname")) ? "1" : "-1", null);
	}

	static String p2psearchlist(Map<String, String> p) {
		List<JSONObject> data = new ArrayList<JSONObject>();
		for (JSONObject pt : seed.getJSONArray("platforms").toJavaList(JSONObject.class)) {
			JSONObject row = new JSONObject();
			row.put("pingtai", pt.getString("name"));
			row.put("logo", pt.getString("logo"));
			data.add(row);
		}
		return answer("1", data);
	}

	static String getallP2PproByP2Pname(Map<String, String> p) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject product : seed.getJSONArray("products").toJavaList(JSONObject.class)) {
			if (product.getString("pingtai").equals(p.get("p2pname"))
					&& (p.getOrDefault("type", "").isEmpty() || product.getString("type").equals(p.get("type")))) {
				list.add(product(product));
			}
		}
		if (p.containsKey("sort")) {
			list.sort(Comparator.comparing((JSONObject x) -> days(x.getString("qixian")) * ("1".equals(p.get("sort")) ? -1 : 1)));
		}
		return answer("1", page(list, p.get("page"), Integer.parseInt(p.getOrDefault("num", "5"))));
	}

	// a term such as "15天" or "3个月" in days
	private static int days(String term) {
		int n = Integer.parseInt(term.replaceAll("\\D", ""));
		return term.endsWith("个月") ? n * 30 : n;
	}

	static String getP2PproById(Map<String, String> p) {
		for (JSONObject product : seed.getJSONArray("products").toJavaList(JSONObject.class)) {
			if (product.getString("pid").equals(p.get("id"))) {
				JSONObject data = product(product);
				JSONObject pt = platform(product.getString("pingtai"));
				data.put("huankuanfangshi", TallyEntity.Type[product.getIntValue("hkfs") - 11].trim());
				data.put("huankuanfangshi1", product.getString("hkfs"));
				data.put("ketoujine", String.format(Locale.ROOT, "%.0f",
						product.getDoubleValue("zongjine") * (100 - product.getDoubleValue("jindu")) / 100));
				data.put("qitoujine", pt.getString("qitou"));
				data.put("anquanbaozhang", pt.getString("baozhang"));
				return answer("1", data);
			}
		}
		return answer("-1", null);
	}

	static String getCPSstr(Map<String, String> p) throws Exception {
		JSONObject pt = platform(p.get("p2pname"));
		String cps = pt == null ? "" : pt.getString("cps");
		JSONObject user = users.get(plain(p, "tel"));
		return answer("1", cps.isEmpty() || user == null ? cps : cps + "&uid=" + user.getString("id"));
	}

	static String getAssistant(Map<String, String> p) {
		JSONObject pt = platform(p.get("Pingtai"));
		if (pt == null) return answer("-1", null);
		JSONObject data = new JSONObject();
		data.put("tel", pt.getString("tel"));
		for (String name : new String[] { "usercenter", "websiterecharge", "helpurl", "loanurl", "cashout" }) {
			data.put(name, "".equals(pt.getString(name)) ? "" : site(pt.getString("site") + "/" + name));
		}
		return answer("1", data);
	}

	static String getProByUrl(Map<String, String> p) {
		for (JSONObject product : seed.getJSONArray("products").toJavaList(JSONObject.class)) {
			JSONObject row = product(product);
			if (row.getString("url").equals(p.get("url").split("\\?")[0])) {
				return answer("1", row);
			}
		}
		return answer("-1", null);
	}

	/** a platform's dossier section (agreement, 1-8) as seed.json holds it */
	private static Object dossier(Map<String, String> p, String section) {
		return seed.getJSONObject("dossiers").getJSONObject(p.get("p2pname")).get(section);
	}

	// the ids of the users who like each platform
	private static final Map<String, Set<String>> likes = new HashMap<String, Set<String>>();

	private static Set<String> likesOf(Map<String, String> p) {
		return likes.computeIfAbsent(p.get("p2pname"), k -> new HashSet<String>());
	}

	private static JSONObject userOfId(String id) {
		for (JSONObject user : users.values()) {
			if (user.getString("id").equals(id)) return user;
		}
		return null;
	}

	static String getdangan(Map<String, String> p) {
		JSONObject pt = platform(p.get("p2pname"));
		if (pt == null) return answer("-1", null);
		JSONObject data = new JSONObject();
		data.put("topnum", String.valueOf(likesOf(p).size()));
		data.put("website", site(pt.getString("site")));
		data.put("agreement", site((String) dossier(p, "agreement")));
		return answer("1", data);
	}

	static String isTopP2P(Map<String, String> p) {
		return answer(likesOf(p).contains(p.get("Id")) ? "0" : "1", null);
	}

	static String TopP2P(Map<String, String> p) {
		return answer(userOfId(p.get("Id")) != null && likesOf(p).add(p.get("Id")) ? "1" : "-1", null);
	}

	static String CancelTopP2P(Map<String, String> p) {
		return answer(likesOf(p).remove(p.get("Id")) ? "1" : "-1", null);
	}

	static String getdangan1(Map<String, String> p) {
		JSONObject answer = (JSONObject) ((JSONObject) dossier(p, "1")).clone();
		answer.put("name", p.get("p2pname"));
		answer.put("website", site(platform(p.get("p2pname")).getString("site")));
		return answer.toJSONString();
	}

	static String getdangan2(Map<String, String> p) {
		return JSON.toJSONString(dossier(p, "2"));
	}

	static String getdangan3(Map<String, String> p) {
		return JSON.toJSONString(dossier(p, "3"));
	}

	static String getdangan4(Map<String, String> p) {
		return JSON.toJSONString(dossier(p, "4"));
	}

	static String getdangan5(Map<String, String> p) {
		return JSON.toJSONString(dossier(p, "5"));
	}

	// the third-party report's link on the stand-in ("" none)
	static String getdangan6(Map<String, String> p) {
		JSONObject answer = (JSONObject) ((JSONObject) dossier(p, "6")).clone();
		String report = answer.getString("disanfangbaogaourl");
		answer.put("disanfangbaogaourl", report.isEmpty() ? "" : site(report));
		return answer.toJSONString();
	}

	// each article's link on the stand-in
	static String getdangan7(Map<String, String> p) {
		List<JSONObject> news = new ArrayList<JSONObject>();
		for (JSONObject item : ((JSONObject) dossier(p, "7")).getJSONArray("newslist").toJavaList(JSONObject.class)) {
			JSONObject row = (JSONObject) item.clone();
			row.put("detailurl", site(item.getString("detailurl")));
			news.add(row);
		}
		JSONObject answer = new JSONObject();
		answer.put("newslist", news);
		return answer.toJSONString();
	}

	static String getdangan8(Map<String, String> p) {
		return JSON.toJSONString(dossier(p, "8"));
	}

	// the comments on the platforms, oldest first: the seed's and those the app posts
	private static final List<JSONObject> comments = new ArrayList<JSONObject>(seed.getJSONArray("comments").toJavaList(JSONObject.class));

	static String getP2pPinLun(Map<String, String> p) {
		List<JSONObject> newestFirst = new ArrayList<JSONObject>();
		for (JSONObject comment : comments) {
			if (comment.getString("p2pname").equals(p.get("p2pname"))) newestFirst.add(0, comment);
		}
		JSONObject answer = new JSONObject();
		answer.put("data", page(newestFirst, p.get("Page"), 5));
		return answer.toJSONString();
	}

	static String addp2pPinLun(Map<String, String> p) {
		JSONObject user = userOfId(p.get("id"));
		if (user == null || platform(p.get("p2pname")) == null || p.getOrDefault("con", "").trim().isEmpty()) {
			return answer("-1", null);
		}
		JSONObject comment = new JSONObject();
		comment.put("plid", String.valueOf(comments.size() + 1));
		comment.put("con", p.get("con"));
		comment.put("createtime", now());
		comment.put("iconurl", user.getString("icon") == null ? "" : user.getString("icon"));
		comment.put("id", user.getString("id"));
		comment.put("p2pname", p.get("p2pname"));
		comment.put("tel", user.getString("tel"));
		comment.put("state", "1");
		comment.put("nickname", user.getString("nickname") == null ? "" : user.getString("nickname"));
		comments.add(comment);
		return answer("1", null);
	}

	// the error reports sent on each platform, each {con: the sections, excon: the text}
	private static final Map<String, List<JSONObject>> mistakes = new HashMap<String, List<JSONObject>>();

	/** The error reports sent on the platform, oldest first */
	public static synchronized List<JSONObject> mistakesOf(String platform) {
		return mistakes.getOrDefault(platform, new ArrayList<JSONObject>());
	}

	static String mistake(Map<String, String> p) {
		if (platform(p.get("Pingtai")) == null) return answer("-1", null);
		JSONObject report = new JSONObject();
		report.put("con", p.get("Con"));
		report.put("excon", p.get("Excon"));
		mistakes.computeIfAbsent(p.get("Pingtai"), k -> new ArrayList<JSONObject>()).add(report);
		return answer("1", null);
	}

	// the visit logs P2pWebActivity posts, by the phone ("" anonymous), each {data: the visits, device}
	private static final Map<String, List<JSONObject>> webHistory = new HashMap<String, List<JSONObject>>();

	/** The visit logs posted for the phone, oldest first */
	public static synchronized List<JSONObject> webHistoryOf(String tel) {
		return webHistory.getOrDefault(tel, new ArrayList<JSONObject>());
	}

	static String Webhistory(Map<String, String> p) throws Exception {
		JSONObject log = new JSONObject();
		log.put("data", JSON.parseArray(plain(p, "data")));
		log.put("device", JSON.parseObject(plain(p, "device")));
		webHistory.computeIfAbsent(plain(p, "tel"), k -> new ArrayList<JSONObject>()).add(log);
		return answer("1", null);
	}

	/** the forum's posts, newest first, each in the shape of a getPostList item (pid, title, con, type, author, nickname, createtime, imgs ...) */
	private static final List<JSONObject> posts = new ArrayList<JSONObject>(seed.getJSONArray("posts").toJavaList(JSONObject.class));
	// the posts numbered so far, hidden ones included: a pid is never given twice
	private static int numbered = posts.size();

	static String getBBSBanner(Map<String, String> p) {
		JSONObject answer = new JSONObject();
		answer.put("data", seed.getJSONArray("banners"));
		return answer.toJSONString();
	}

	/** the posts that pass, newest first */
	private static List<JSONObject> postsWhere(Predicate<JSONObject> which) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject post : posts) {
			if (which.test(post)) list.add(post);
		}
		list.sort(Comparator.comparing((JSONObject x) -> x.getString("createtime")).reversed());
		return list;
	}

	/** the name the forum shows for the user: the nickname, else the masked phone */
	private static String shownName(JSONObject user) {
		String tel = user.getString("tel");
		return user.getString("nickname") != null ? user.getString("nickname") : tel.substring(0, 3) + "****" + tel.substring(7);
	}

	static String getPostList(Map<String, String> p) {
		return JSON.toJSONString(page(postsWhere(post -> "0".equals(p.get("Area")) || post.getString("area").equals(p.get("Area"))), p.get("Page"), 5));
	}

	// /test/addpost (multipart): the user's post (Author the DES phone), its images the files "1" to "6"
	static String addpost(Map<String, String> p) throws Exception {
		JSONObject user = users.get(plain(p, "Author"));
		if (user == null || !String.valueOf(p.get("Area")).matches("[1-4]") || p.getOrDefault("Title", "").isEmpty()
				|| p.getOrDefault("Con", "").isEmpty()) return quoted(-1);
		List<String> imgs = new ArrayList<String>();
		for (int i = 1; p.containsKey(String.valueOf(i)); i++) {
			imgs.add(p.get(String.valueOf(i)));
		}
		JSONObject post = new JSONObject();
		post.put("id", String.valueOf(++numbered));
		post.put("pid", String.valueOf(500 + numbered));
		post.put("area", p.get("Area"));
		post.put("type", "0");
		post.put("author", p.get("Author"));
		post.put("nickname", shownName(user));
		post.put("state", "0");
		post.put("title", p.get("Title"));
		post.put("con", p.get("Con"));
		post.put("noHTMLcon", p.get("Con"));
		post.put("imgarr", String.join(",", imgs));
		post.put("imgs", imgs);
		for (String zero : new String[] { "topnum", "clicknum", "answernum" }) {
			post.put(zero, "0");
		}
		post.put("createtime", now());
		post.put("changetime", now());
		posts.add(0, post);
		return quoted(1);
	}

	static String getPostDetail(Map<String, String> p) {
		for (JSONObject post : posts) {
			if (post.getString("pid").equals(p.get("pid"))) return answer("1", post);
		}
		return answer("-1", null);
	}

	static String getMyPost(Map<String, String> p) {
		JSONObject answer = new JSONObject();
		answer.put("data", page(postsWhere(post -> post.getString("author").equals(p.get("Tel"))), p.get("Page"), 5));
		return answer.toJSONString();
	}

	// the replies to each user's posts, by the author's phone, oldest first
	private static final Map<String, List<JSONObject>> replies = new HashMap<String, List<JSONObject>>();

	/** The user of the phone (plain) answers the post: its author gets a reply message, as the server would */
	public static synchronized void reply(String tel, String pid, String con) throws Exception {
		for (JSONObject post : posts) {
			if (!post.getString("pid").equals(pid)) continue;
			JSONObject reply = message("3", now(), shownName(users.get(tel)) + "回复了你的帖子", con);
			reply.put("otherinfo", pid);
			replies.computeIfAbsent(DesUtil.DecryptDoNet(post.getString("author"), DesUtil.DesKey), k -> new ArrayList<JSONObject>()).add(reply);
		}
	}

	/** The post is hidden, as a moderator would: it leaves the forum */
	public static synchronized void hide(String pid) {
		posts.removeIf(post -> post.getString("pid").equals(pid));
	}

	private static JSONObject message(String type, String showtime, String title, String con) {
		JSONObject message = new JSONObject();
		message.put("type", type);
		message.put("showtime", showtime);
		message.put("title", title);
		message.put("con", con);
		message.put("state", "1");
		message.put("otherinfo", "");
		return message;
	}

	// the phone's (DES) messages of the type, newest first: 1 the seed's notices, 2 the subscribed platforms'
	// dossier updates, 3 the replies to its posts (state "1" while the post is in the forum)
	private static List<JSONObject> messages(String desTel, String type) throws Exception {
		String tel = DesUtil.DecryptDoNet(desTel, DesUtil.DesKey);
		List<JSONObject> list = new ArrayList<JSONObject>();
		if (type.equals("1")) {
			for (JSONObject notice : seed.getJSONArray("notices").toJavaList(JSONObject.class)) {
				list.add(message("1", notice.getString("showtime"), notice.getString("title"), notice.getString("con")));
			}
		} else if (type.equals("2")) {
			for (String platform : subscriptions.getOrDefault(tel, Collections.<String>emptySet())) {
				JSONObject dossier = seed.getJSONObject("dossiers").getJSONObject(platform);
				for (JSONObject update : dossier == null ? new ArrayList<JSONObject>() : dossier.getJSONArray("8").toJavaList(JSONObject.class)) {
					JSONObject message = message("2", update.getString("createtime"), platform + "：" + update.getString("title"), update.getString("detail"));
					message.put("otherinfo", platform);
					list.add(message);
				}
			}
		} else if (type.equals("3")) {
			for (JSONObject reply : replies.getOrDefault(tel, new ArrayList<JSONObject>())) {
				JSONObject message = new JSONObject(reply);
				message.put("state", posts.stream().anyMatch(post -> post.getString("pid").equals(reply.getString("otherinfo"))) ? "1" : "0");
				list.add(message);
			}
		}
		list.sort(Comparator.comparing((JSONObject x) -> x.getString("showtime")).reversed());
		return list;
	}

	// how many of each group's messages each phone (DES) had when it last read the group
	private static final Map<String, Integer> read = new HashMap<String, Integer>();

	static String getNotifyGroupList(Map<String, String> p) throws Exception {
		List<JSONObject> data = new ArrayList<JSONObject>();
		String[] titles = { "通知消息", "订阅消息", "回复消息" };
		for (int type = 1; type <= 3; type++) {
			List<JSONObject> list = messages(p.get("tel"), String.valueOf(type));
			if (list.isEmpty()) continue;
			JSONObject group = message(String.valueOf(type), list.get(0).getString("showtime"), titles[type - 1], list.get(0).getString("title"));
			group.put("state", list.size() > read.getOrDefault(p.get("tel") + type, 0) ? "0" : "1");
			data.add(group);
		}
		JSONObject answer = new JSONObject();
		answer.put("data", data);
		return answer.toJSONString();
	}

	static String readNotifyByType(Map<String, String> p) throws Exception {
		read.put(p.get("Tel") + p.get("Type"), messages(p.get("Tel"), p.get("Type")).size());
		return quoted(1);
	}

	static String getNotify(Map<String, String> p) throws Exception {
		return JSON.toJSONString(page(messages(p.get("tel"), p.get("type")), p.get("Page"), 5));
	}

	// each user's records by the phone, oldest first
	private static final Map<String, List<JSONObject>> records = new HashMap<String, List<JSONObject>>();
	private static int lastAccid;

	static String addAccounts(Map<String, String> p) throws Exception {
		String tel = plain(p, "Tel");
		if (users.containsKey(tel)) {
			JSONObject record = new JSONObject();
			record.put("paid", new HashSet<Integer>());
			for (Map.Entry<String, String> e : p.entrySet()) {
				record.put(e.getKey().toLowerCase(), e.getValue());
			}
			record.put("accid", String.valueOf(++lastAccid));
			record.put("changetime", now());
			records.computeIfAbsent(tel, k -> new ArrayList<JSONObject>()).add(record);
		}
		return answer(users.containsKey(tel) ? "1" : "-1", null);
	}

	/** the records of the phone in the parameter */
	private static List<JSONObject> mine(Map<String, String> p, String name) throws Exception {
		return records.getOrDefault(plain(p, name), new ArrayList<JSONObject>());
	}

	/** the record of the accid, or null */
	private static JSONObject record(String accid) {
		for (List<JSONObject> mine : records.values()) {
			for (JSONObject record : mine) {
				if (record.getString("accid").equals(accid)) return record;
			}
		}
		return null;
	}

	// the fields sent replace the record's, the others (an absent remark or bonus) stay
	static String updateAccounts(Map<String, String> p) throws Exception {
		JSONObject record = record(p.get("Accid"));
		if (!mine(p, "Tel").contains(record)) return answer("-1", null);
		for (Map.Entry<String, String> e : p.entrySet()) {
			record.put(e.getKey().toLowerCase(), e.getValue());
		}
		record.put("changetime", now());
		return answer("1", null);
	}

	static String delAccounts(Map<String, String> p) throws Exception {
		return answer(mine(p, "tel").remove(record(p.get("Accid"))) ? "1" : "-1", null);
	}

	private static Date day(String date) throws Exception {
		return new SimpleDateFormat("yyyy-MM-dd").parse(date);
	}

	private static String day(Date date) {
		return new SimpleDateFormat("yyyy-MM-dd").format(date);
	}

	// the record's repayment date has passed
	private static boolean due(JSONObject record) throws Exception {
		return day(record.getString("huankuanriqi")).before(day(day(new Date())));
	}

	private static double bonus(JSONObject record, String name) {
		return record.getString(name) == null || record.getString(name).isEmpty() ? 0 : record.getDoubleValue(name);
	}

	/**
	 * The record's repayment schedule, one {date, payment, interest} a period by its repayment code: 11 equal
	 * instalments a month, 12 equal principal a month, 14 interest a month and the principal at the end, 15 interest
	 * by the day paid a month and the principal at the end, 13 (and any other) all at the end. A term in days has
	 * monthly periods only with 15; one in months none with 15.
	 */
	private static List<double[]> schedule(JSONObject record) throws Exception {
		double money = record.getDoubleValue("money"), rate = record.getDoubleValue("lilv") / 100;
		int term = record.getIntValue("qixian"), type = record.getIntValue("huankuanfangshi");
		boolean days = "日".equals(record.getString("qixiandanwei"));
		Date from = day(record.getString("qixiriqi")), end = day(record.getString("huankuanriqi"));
		List<double[]> periods = new ArrayList<double[]>();
		if ((days ? type != 15 : type < 11 || type > 14 || type == 13) || !from.before(end)) {
			double interest = money * rate * (days ? term / 365.0 : term / 12.0);
			periods.add(new double[] { end.getTime(), money + interest, interest });
			return periods;
		}
		double rest = money, r = rate / 12;
		Date last = from;
		for (int k = 1; last.before(end); k++) {
			Calendar c = Calendar.getInstance();
			c.setTime(from);
			c.add(Calendar.MONTH, k);
			Date date = c.getTime().before(end) && (days || k < term) ? c.getTime() : end;
			double interest = days ? money * rate / 365 * Math.round((date.getTime() - last.getTime()) / 86400000.0) : rest * r;
			double principal = type == 11 && r > 0 ? money * r * Math.pow(1 + r, term) / (Math.pow(1 + r, term) - 1) - interest
					: type == 11 || type == 12 ? money / term : 0;
			principal = date.equals(end) ? rest : principal;
			rest -= principal;
			periods.add(new double[] { date.getTime(), principal + interest, interest });
			last = date;
		}
		return periods;
	}

	private static double income(JSONObject record) throws Exception {
		double income = 0;
		for (double[] period : schedule(record)) {
			income += period[2];
		}
		return income;
	}

	private static String money(double value) {
		return String.format(Locale.ROOT, "%.2f", value);
	}

	static String getTotalAcc(Map<String, String> p) throws Exception {
		double toCome = 0, invested = 0, earned = 0;
		int open = 0;
		Map<String, int[]> platforms = new LinkedHashMap<String, int[]>();
		List<JSONObject> mine = mine(p, "tel");
		for (JSONObject record : mine) {
			int[] counts = platforms.computeIfAbsent(record.getString("pingtai"), k -> new int[2]);
			invested += record.getDoubleValue("money");
			if (due(record)) {
				earned += income(record);
				counts[0]++;
			} else {
				toCome += record.getDoubleValue("money") + income(record);
				open++;
				counts[1]++;
			}
		}
		List<JSONObject> p2pacc = new ArrayList<JSONObject>();
		for (Map.Entry<String, int[]> e : platforms.entrySet()) {
			JSONObject row = new JSONObject();
			row.put("logourl", logoOf(e.getKey()));
			row.put("pingtai", e.getKey());
			row.put("yidaoqinum", String.valueOf(e.getValue()[0]));
			row.put("weidaoqinum", String.valueOf(e.getValue()[1]));
			row.put("totalnum", String.valueOf(e.getValue()[0] + e.getValue()[1]));
			p2pacc.add(row);
		}
		JSONObject data = new JSONObject();
		data.put("daishouzonge", money(toCome));
		data.put("zaitounum", String.valueOf(open));
		data.put("leijitouzi", money(invested));
		data.put("leijishouyi", money(earned));
		data.put("leijitoubiao", String.valueOf(mine.size()));
		data.put("p2pacc", p2pacc);
		return answer("1", data);
	}

	/** the periods of the record marked paid, by number from 1 */
	@SuppressWarnings("unchecked")
	private static Set<Integer> paid(JSONObject record) {
		return (Set<Integer>) record.get("paid");
	}

	/** a record as getp2pacc and getAccDetail give it */
	private static JSONObject account(JSONObject record) throws Exception {
		List<double[]> periods = schedule(record);
		Set<Integer> paid = paid(record);
		double total = 0, back = 0, paidBack = 0;
		int paidCount = 0;
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (double[] period : periods) {
			total += period[1];
		}
		for (int k = 1; k <= periods.size(); k++) {
			JSONObject row = new JSONObject();
			row.put("hkid", record.getString("accid") + "-" + k);
			row.put("qihao", k + "/" + periods.size());
			row.put("shijian", day(new Date((long) periods.get(k - 1)[0])));
			row.put("bencihuikuan", money(periods.get(k - 1)[1]));
			back += periods.get(k - 1)[1];
			row.put("shengyuhuikuan", money(total - back));
			row.put("zhuangtai", paid.contains(k) ? "1" : "0");
			list.add(row);
			if (paid.contains(k)) {
				paidBack += periods.get(k - 1)[1];
				paidCount++;
			}
		}
		JSONObject data = new JSONObject();
		data.put("accid", record.getString("accid"));
		data.put("logourl", logoOf(record.getString("pingtai")));
		data.put("pingtai", record.getString("pingtai"));
		data.put("schedulesid", record.getString("schedulesid"));
		data.put("mingcheng", record.getString("chanpin"));
		data.put("huankuanfangshi", record.getString("huankuanfangshi"));
		data.put("huikuanjindu", paidCount + "/" + periods.size());
		data.put("huikuanjindubaifenbi", String.format(Locale.ROOT, "%.4f", (double) paidCount / periods.size()));
		data.put("touzibenjin", record.getString("money"));
		data.put("yujishouyi", money(total - record.getDoubleValue("money")));
		data.put("huikuanzonge", money(total));
		data.put("yihuijine", money(paidBack));
		data.put("lilv", record.getString("lilv"));
		data.put("touziqixian", record.getString("qixian") + record.getString("qixiandanwei"));
		data.put("touziqixianshuzi", record.getString("qixian"));
		data.put("touziqixiandanwei", record.getString("qixiandanwei"));
		data.put("qixiriqi", day(day(record.getString("qixiriqi"))));
		data.put("jieshuriqi", record.getString("huankuanriqi"));
		data.put("beizhu", record.getString("beizhu") == null ? "" : record.getString("beizhu"));
		data.put("ewaishouyi", String.valueOf(bonus(record, "ewaijiangli")));
		data.put("jiaxi", String.valueOf(bonus(record, "jiaxiquan")));
		data.put("alert", record.getString("alert"));
		data.put("huikuanliebiao", list);
		return data;
	}

	static String getp2pacc(Map<String, String> p) throws Exception {
		List<JSONObject> due = new ArrayList<JSONObject>(), open = new ArrayList<JSONObject>();
		for (JSONObject record : mine(p, "tel")) {
			if (record.getString("pingtai").equals(p.get("p2pname"))) (due(record) ? due : open).add(account(record));
		}
		JSONObject data = new JSONObject();
		data.put("weidaoqi", open);
		data.put("yidaoqi", due);
		return answer("1", data);
	}

	static String getAccDetail(Map<String, String> p) throws Exception {
		JSONObject record = record(p.get("Accid"));
		return record == null ? answer("-1", null) : answer("1", account(record));
	}

	// Hkid is accid-period
	static String changehuikuanstate(Map<String, String> p) throws Exception {
		String[] hkid = p.get("Hkid").split("-");
		JSONObject record = record(hkid[0]);
		if (record == null || Integer.parseInt(hkid[1]) > schedule(record).size()) return answer("-1", null);
		if ("1".equals(p.get("State"))) paid(record).add(Integer.valueOf(hkid[1]));
		else paid(record).remove(Integer.valueOf(hkid[1]));
		return answer("1", null);
	}

	/** {touru, shouyi, lilv (weighted by the money), num} of the records, as the analysis sums a group */
	private static JSONObject sums(List<JSONObject> group) throws Exception {
		double money = 0, income = 0, weighted = 0;
		for (JSONObject record : group) {
			money += record.getDoubleValue("money");
			income += income(record);
			weighted += record.getDoubleValue("money") * record.getDoubleValue("lilv");
		}
		JSONObject row = new JSONObject();
		row.put("touru", money(money));
		row.put("shouyi", money(income));
		row.put("lilv", money(money == 0 ? 0 : weighted / money));
		row.put("num", String.valueOf(group.size()));
		return row;
	}

	private static Map<String, List<JSONObject>> byField(List<JSONObject> list, String field) {
		Map<String, List<JSONObject>> groups = new LinkedHashMap<String, List<JSONObject>>();
		for (JSONObject record : list) {
			groups.computeIfAbsent(record.getString(field), k -> new ArrayList<JSONObject>()).add(record);
		}
		return groups;
	}

	// each platform with its products, the most money first; shouyi is the records' expected income
	static String getpingtaifenxi(Map<String, String> p) throws Exception {
		List<JSONObject> mine = mine(p, "tel");
		JSONObject all = sums(mine);
		List<JSONObject> platforms = new ArrayList<JSONObject>();
		String maxIncome = "0.00", maxRate = "0.00";
		for (Map.Entry<String, List<JSONObject>> e : byField(mine, "pingtai").entrySet()) {
			JSONObject row = sums(e.getValue());
			row.put("pingtai", e.getKey());
			row.put("zhanbi", String.format(Locale.ROOT, "%.4f", row.getDoubleValue("touru") / all.getDoubleValue("touru")));
			List<JSONObject> products = new ArrayList<JSONObject>();
			for (Map.Entry<String, List<JSONObject>> product : byField(e.getValue(), "chanpin").entrySet()) {
				JSONObject child = sums(product.getValue());
				child.put("name", product.getKey());
				products.add(child);
			}
			row.put("chanpinlist", products);
			platforms.add(row);
			maxIncome = row.getDoubleValue("shouyi") > Double.parseDouble(maxIncome) ? row.getString("shouyi") : maxIncome;
			maxRate = row.getDoubleValue("lilv") > Double.parseDouble(maxRate) ? row.getString("lilv") : maxRate;
		}
		platforms.sort(Comparator.comparing((JSONObject x) -> -x.getDoubleValue("touru")));
		JSONObject data = new JSONObject();
		data.put("leijitouzi", all.getString("touru"));
		data.put("leijishouyi", all.getString("shouyi"));
		data.put("pingtaishuliang", String.valueOf(platforms.size()));
		data.put("maxshouyi", maxIncome);
		data.put("maxlilv", maxRate);
		data.put("pingtaishuju", platforms);
		return answer("1", data);
	}

	// the records in three term buckets: under 3 months, 3 to under 6, 6 and more (a day term in months of 30 days)
	static String gettoubiaofenxi(Map<String, String> p) throws Exception {
		List<JSONObject> mine = mine(p, "tel");
		List<List<JSONObject>> buckets = new ArrayList<List<JSONObject>>();
		for (int i = 0; i < 3; i++) {
			buckets.add(new ArrayList<JSONObject>());
		}
		for (JSONObject record : mine) {
			double months = record.getDoubleValue("qixian") / ("日".equals(record.getString("qixiandanwei")) ? 30 : 1);
			buckets.get(months < 3 ? 0 : months < 6 ? 1 : 2).add(record);
		}
		String[] names = { "0-3个月", "3-6个月", "≥6个月" };
		List<JSONObject> charts = new ArrayList<JSONObject>();
		for (int i = 0; i < 3; i++) {
			JSONObject chart = sums(buckets.get(i));
			chart.put("qixian", names[i]);
			chart.put("count", chart.remove("num"));
			List<JSONObject> platforms = new ArrayList<JSONObject>();
			for (Map.Entry<String, List<JSONObject>> e : byField(buckets.get(i), "pingtai").entrySet()) {
				JSONObject row = sums(e.getValue());
				row.put("mingcheng", e.getKey());
				row.put("touzizongjine", row.remove("touru"));
				row.put("count", row.remove("num"));
				platforms.add(row);
			}
			chart.put("data", platforms);
			charts.add(chart);
		}
		JSONObject all = sums(mine);
		JSONObject data = new JSONObject();
		data.put("leijitoubiao", all.getString("num"));
		data.put("leijizhuanqu", all.getString("shouyi"));
		data.put("zongtouzijine", all.getString("touru"));
		data.put("charts", charts);
		return answer("1", data);
	}

	// one platform's records: the due ones' income earned, the others' money and income in play, the rate weighted by the money
	static String getSPA(Map<String, String> p) throws Exception {
		List<JSONObject> all = new ArrayList<JSONObject>(), open = new ArrayList<JSONObject>(), alist = new ArrayList<JSONObject>();
		double earned = 0;
		for (JSONObject record : mine(p, "tel")) {
			if (!record.getString("pingtai").equals(p.get("p2pname"))) continue;
			JSONObject row = new JSONObject();
			for (String field : "accid tel pingtai chanpin money lilv qixian qixiandanwei qixiriqi huankuanriqi changetime huankuanfangshi".split(" ")) {
				row.put(field, record.getString(field));
			}
			alist.add(row);
			all.add(record);
			if (due(record)) earned += income(record);
			else open.add(record);
		}
		JSONObject inPlay = sums(open), data = new JSONObject();
		data.put("leijishouyi", money(earned));
		data.put("zaitoubenjin", inPlay.getString("touru"));
		data.put("zaitoushouyi", inPlay.getString("shouyi"));
		data.put("pingjunlilv", sums(all).getString("lilv"));
		data.put("alist", alist);
		return data.toJSONString();
	}

	/** the records not due yet */
	private static List<JSONObject> inPlay(List<JSONObject> records) throws Exception {
		List<JSONObject> open = new ArrayList<JSONObject>();
		for (JSONObject record : records) {
			if (!due(record)) open.add(record);
		}
		return open;
	}

	/** {zaitoulilv, zongjine, zhanbilist:[{name, bili}]} of the records in play: the rate weighted by the money, the money and each platform's percent of it */
	private static JSONObject ledger(List<JSONObject> mine) throws Exception {
		List<JSONObject> open = inPlay(mine), shares = new ArrayList<JSONObject>();
		JSONObject all = sums(open), data = new JSONObject();
		for (Map.Entry<String, List<JSONObject>> e : byField(open, "pingtai").entrySet()) {
			JSONObject share = new JSONObject();
			share.put("name", e.getKey());
			share.put("bili", String.format(Locale.ROOT, "%.1f", 100 * sums(e.getValue()).getDoubleValue("touru") / all.getDoubleValue("touru")));
			shares.add(share);
		}
		data.put("zaitoulilv", all.getString("lilv"));
		data.put("zongjine", all.getString("touru"));
		data.put("zhanbilist", shares);
		return data;
	}

	static String getZongzhang(Map<String, String> p) throws Exception {
		return ledger(mine(p, "Tel")).toJSONString();
	}

	// the shared ledgers, newest first: the seed's and those the users publish, each with its owner's phone
	private static final List<JSONObject> shares = new ArrayList<JSONObject>(seed.getJSONArray("shares").toJavaList(JSONObject.class));
	private static final Map<String, Set<String>> voters = new HashMap<String, Set<String>>();
	private static int lastZid = shares.size();

	/** the share as the app gets it, without its owner's phone */
	private static JSONObject shown(JSONObject share) {
		JSONObject shown = (JSONObject) share.clone();
		shown.remove("tel");
		return shown;
	}

	// everybody's shares, 10 a page; with a tel only that user's
	static String shaiList(Map<String, String> p) throws Exception {
		String tel = plain(p, "tel");
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject share : shares) {
			if (tel == null || tel.equals(share.getString("tel"))) list.add(shown(share));
		}
		return answer("1", page(list, p.get("Page"), 10));
	}

	static String shaiDetail(Map<String, String> p) {
		for (JSONObject share : shares) {
			if (share.getString("zid").equals(p.get("Zid"))) return answer("1", shown(share));
		}
		return answer("-1", null);
	}

	// a known user's vote on a share counts once: up for Type "1", down for "-1"
	static String topOrDown(Map<String, String> p) throws Exception {
		String tel = plain(p, "tel"), field = "1".equals(p.get("Type")) ? "up" : "down";
		for (JSONObject share : shares) {
			if (share.getString("zid").equals(p.get("Zid")) && users.containsKey(tel)
					&& voters.computeIfAbsent(p.get("Zid"), k -> new HashSet<String>()).add(tel)) {
				share.put(field, String.valueOf(share.getIntValue(field) + 1));
				return answer("1", null);
			}
		}
		return answer("-1", null);
	}

	// a user may publish while a record of theirs is in play
	static String shaiyishaitest(Map<String, String> p) throws Exception {
		return inPlay(mine(p, "Tel")).isEmpty() ? answer("-1", "你还没有在投的记账，先记一笔再来晒吧~") : answer("1", null);
	}

	// keeps the share: the user's ledger now (as getZongzhang) with the notes
	static String shaiyishai(Map<String, String> p) throws Exception {
		if (inPlay(mine(p, "Tel")).isEmpty() || p.getOrDefault("Xinde", "").isEmpty()) return answer("-1", null);
		JSONObject share = ledger(mine(p, "Tel"));
		share.put("zid", String.valueOf(++lastZid));
		share.put("tel", plain(p, "Tel"));
		share.put("createtime", now());
		share.put("lilv", share.remove("zaitoulilv"));
		share.put("zaitou", share.remove("zongjine"));
		share.put("xinde", p.get("Xinde"));
		share.put("up", "0");
		share.put("down", "0");
		shares.add(0, share);
		return answer("1", null);
	}
}
