/*
 * Builds every menu, table, staff and payment map from the INSERT rows that readInserts parses,
 * loads member cards and a version string, and binds an HttpServer to a free loopback port that
 * start() then starts. serve sends POSTs on the JSON path to handle under the instance lock, and
 * the public setters for tests use that same lock; handle dispatches on Cmd and turns any
 * exception into a Code 0 reply. A download of the data package records the requesting Pid, after
 * which checkVersion no longer offers it to that device. order checks stock and the member balance
 * before it adds any line to the bill, then deducts the remaining quantities and may start a QR
 * payment that completePayment settles. A repeated DC with the same TimeSign gets back its earlier
 * reply.
 */
package com.bralarel.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A small working stand-in for the restaurant server, which can't be had. Tests start it in
 * process on a free loopback port and point the app's SQL_KEY_SERVERIP at "127.0.0.1:port".
 *
 * It answers the JSON commands the app posts to JSONMsgTransmitor with one flat JSON object
 * (Code 1 = ok, Detail and Msg, plus the command's fields) and serves the newer data package
 * that CXJCSJZXBB offers. The menu, tables, staff and payment methods are read from the demo
 * data src/main/data/lemontree.sql, member cards from stubs/server/data/members.txt; bills,
 * remaining quantities, service calls and pending QR payments are kept in memory. Paths are
 * relative to the working directory, the project directory under Maven.
 */
public final class RestaurantServer {
	static final String JSON_PATH = "/com.bralarel.server/WirelessAdapter/JSONMsgTransmitor";
	static final String PACKAGE_PATH = "download/lemontree_data.zip";
	static final String PACKAGE_FILE = "target/data/lemontree_data.zip";
	/** minutes from ordering until a line should be served (ZDCX ShangCaiShiJian counts down) */
	static final int SERVE_MINUTES = 15;

	static final class Dish {
		String id, name, unit, fuZhuId;
		/** unit name -> {price, base units per unit} */
		Map<String, BigDecimal[]> units = new LinkedHashMap<String, BigDecimal[]>();
	}

	static final class Member {
		String card, phone, pwd, name;
		BigDecimal balance;
	}

	static final class Line {
		int pid;
		/** the set-meal line this line is a part of */
		Line parent;
		Dish dish;
		String unit, cookText = "";
		BigDecimal amount, price, sum;
		int status;
		int distribute = 1;
		long time;
	}

	static final class Bill {
		String id, tbl, name, foodCard, cardId;
		int people, piCiNum, status;
		boolean closed;
		Member member;
		List<Line> lines = new ArrayList<Line>();
		BigDecimal paid = BigDecimal.ZERO;
		/** pending QR payment: code, amount, and whether paying it settles the bill */
		String payCode;
		BigDecimal payAmount;
		boolean paySettles, payDone;

		BigDecimal total() {
			BigDecimal total = BigDecimal.ZERO;
			for (Line line : lines)
				total = total.add(line.sum);
			return total;
		}

		BigDecimal unpaid() {
			BigDecimal total = BigDecimal.ZERO;
			for (Line line : lines)
				if (line.distribute == 0)
					total = total.add(line.sum);
			return total;
		}
	}

	private final HttpServer http;
	// menu and base data
	private final Map<String, Dish> dishes = new LinkedHashMap<String, Dish>();
	private final Map<String, Object[]> methods = new HashMap<String, Object[]>();
	private final Map<String, BigDecimal> setParts = new HashMap<String, BigDecimal>();
	private final Map<String, String> payTypes = new HashMap<String, String>();
	private final Map<String, String> tables = new HashMap<String, String>();
	private final Set<String> staff = new HashSet<String>();
	private final String newVersion;
	// state
	private final Map<String, Member> members = new LinkedHashMap<String, Member>();
	private final Map<String, Bill> bills = new LinkedHashMap<String, Bill>();
	private final Map<String, BigDecimal> remaining = new LinkedHashMap<String, BigDecimal>();
	private final Map<String, JSONObject> orders = new HashMap<String, JSONObject>();
	private final Map<String, Integer> calls = new HashMap<String, Integer>();
	private final Set<String> servedPids = new HashSet<String>();
	private int mealPeriod = 1;
	/** the commands received, in order */
	private final List<String> received = new ArrayList<String>();
	private int billSeq, lineSeq;

	private RestaurantServer() throws IOException {
		Map<String, List<Map<String, Object>>> data = readInserts(read("src/main/data/lemontree.sql"));
		Map<Object, Dish> byPid = new HashMap<Object, Dish>();
		for (Map<String, Object> row : rows(data, "CaiPing")) {
			Dish dish = new Dish();
			dish.id = (String) row.get("caipingid");
			dish.name = (String) row.get("caipingname");
			dish.unit = (String) row.get("morendanwei");
			dish.fuZhuId = (String) row.get("fuzhuid");
			dish.units.put(dish.unit, new BigDecimal[] {(BigDecimal) row.get("jiage"), BigDecimal.ONE});
			dishes.put(dish.id, dish);
			byPid.put(row.get("pid"), dish);
		}
		for (Map<String, Object> row : rows(data, "CPDanWeiJiaGe")) {
			BigDecimal ratio = (BigDecimal) row.get("bilv");
			if (ratio == null || ratio.signum() <= 0)
				ratio = BigDecimal.ONE;
			byPid.get(row.get("caip")).units.put((String) row.get("danweiming"),
					new BigDecimal[] {(BigDecimal) row.get("jiage"), ratio});
		}
		for (Map<String, Object> row : rows(data, "MN_CaiAndSubCai"))
			setParts.put(byPid.get(row.get("maincai")).id + "/" + byPid.get(row.get("subcai")).id,
					(BigDecimal) row.get("price"));
		for (Map<String, Object> row : rows(data, "CaiPingZuoFa"))
			methods.put((String) row.get("caipingzuofaid"), new Object[] {row.get("caipingzuofaname"), row.get("jiage")});
		for (Map<String, Object> row : rows(data, "ZhiFuFangShi"))
			payTypes.put((String) row.get("zhifufangshiid"), (String) row.get("type"));
		for (Map<String, Object> row : rows(data, "ZuoTai"))
			tables.put((String) row.get("zuotaiid"), (String) row.get("zuotainame"));
		for (Map<String, Object> row : rows(data, "XiTongYongHu"))
			staff.add((String) row.get("staffid"));

		Matcher m = Pattern.compile("DateVal\\s*=\\s*'([^']*)'").matcher(read("stubs/server/data/upgrade.sql"));
		newVersion = m.find() ? m.group(1) : "";

		for (String text : read("stubs/server/data/members.txt").split("\n")) {
			String[] f = text.trim().split("\t");
			if (f.length == 5 && !f[0].startsWith("#")) {
				Member member = new Member();
				member.card = f[0];
				member.phone = f[1];
				member.pwd = f[2];
				member.name = f[3];
				member.balance = new BigDecimal(f[4]);
				members.put(member.card, member);
			}
		}

		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		http.createContext("/", this::serve);
	}

	/** Starts a server on 127.0.0.1 and a free port. */
	public static RestaurantServer start() throws IOException {
		RestaurantServer server = new RestaurantServer();
		server.http.start();
		return server;
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	/** Sets how much of a dish is left, in its default unit (0 = sold out); a negative qty lifts the limit. */
	public synchronized void setRemaining(String dishId, double qty) {
		if (qty < 0)
			remaining.remove(dishId);
		else
			remaining.put(dishId, BigDecimal.valueOf(qty));
	}

	/** Sets the balance of a member card, adding the card (no password) when it is new. */
	public synchronized void setBalance(String cardId, double amount) {
		Member member = members.get(cardId);
		if (member == null) {
			member = new Member();
			member.card = cardId;
			member.phone = "";
			member.pwd = "";
			member.name = "会员" + cardId;
			members.put(cardId, member);
		}
		member.balance = money(BigDecimal.valueOf(amount));
	}

	/** The balance of a member card, or null for an unknown card. */
	public synchronized Double getBalance(String cardId) {
		Member member = members.get(cardId);
		return member == null ? null : member.balance.doubleValue();
	}

	/** Whether a request with this command has been received. */
	public synchronized boolean received(String cmd) {
		return received.contains(cmd);
	}

	/** Sets the current meal period (CXDQCD PID; NM_HideFoodInCanDuan.CanDuan). */
	public synchronized void setMealPeriod(int pid) {
		mealPeriod = pid;
	}

	/**
	 * Completes the bill's pending WeChat/Alipay payment, as if the guest had scanned and paid: a
	 * checkout (JZ) closes the bill, an order payment (DC with PayType) marks its lines paid.
	 * Returns false when the bill has no pending payment.
	 */
	public synchronized boolean completePayment(String billId) {
		Bill bill = bills.get(billId);
		if (bill == null || bill.payCode == null)
			return false;
		bill.paid = bill.paid.add(bill.payAmount);
		for (Line line : bill.lines)
			line.distribute = 1;
		if (bill.paySettles)
			bill.closed = true;
		bill.payCode = null;
		bill.payDone = true;
		return true;
	}

	private void serve(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath();
			if (path.equals(JSON_PATH) && exchange.getRequestMethod().equals("POST")) {
				InputStream in = exchange.getRequestBody();
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				byte[] buf = new byte[4096];
				for (int n; (n = in.read(buf)) > 0;)
					body.write(buf, 0, n);
				JSONObject reply;
				synchronized (this) {
					reply = handle(new String(body.toByteArray(), StandardCharsets.UTF_8));
				}
				exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
				send(exchange, 200, reply.toString().getBytes(StandardCharsets.UTF_8));
			} else if (path.equals("/" + PACKAGE_PATH) && new File(PACKAGE_FILE).isFile()) {
				// The query names the device (Pid) that the package was offered to.
				String query = exchange.getRequestURI().getRawQuery();
				String pid = query != null && query.startsWith("pid=") ? URLDecoder.decode(query.substring(4), "UTF-8") : "";
				exchange.getResponseHeaders().set("Content-Type", "application/zip");
				send(exchange, 200, Files.readAllBytes(new File(PACKAGE_FILE).toPath()));
				synchronized (this) {
					servedPids.add(pid);
				}
			} else {
				send(exchange, 404, new byte[0]);
			}
		} finally {
			exchange.close();
		}
	}

	private static void send(HttpExchange exchange, int status, byte[] bytes) throws IOException {
		exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	private JSONObject handle(String body) {
		String cmd = "";
		try {
			JSONObject req = new JSONObject(body);
			cmd = str(req, "Cmd");
			received.add(cmd);
			if (cmd.equals("CXJCSJZXBB"))
				return checkVersion(req);
			if (cmd.equals("CXWJZD"))
				return openBills(req);
			if (cmd.equals("KT") || cmd.equals("DT"))
				return openTable(req, cmd.equals("DT"));
			if (cmd.equals("DC"))
				return order(req);
			if (cmd.equals("CHA_XUN_DIAN_CAI_JIE_GOU"))
				return orders.containsKey(str(req, "TimeSign")) ? reply(1, "点菜成功") : reply(0, "没有该次点菜的记录");
			if (cmd.equals("ZDCX"))
				return billQuery(req);
			if (cmd.equals("CPGQCX"))
				return soldOutCheck(req);
			if (cmd.equals("CXGQ")) {
				JSONObject map = new JSONObject();
				for (Map.Entry<String, BigDecimal> e : remaining.entrySet())
					map.put(e.getKey(), e.getValue().doubleValue());
				return reply(1, "成功").put("idMapShuLiang", map);
			}
			if (cmd.equals("CXDQCD"))
				return reply(1, "成功").put("PID", mealPeriod);
			if (cmd.equals("HJFW"))
				return callService(req);
			if (cmd.equals("AutoOrderMemberPay")) {
				Member member = members.get(str(req, "CardID"));
				if (member == null)
					return reply(0, "会员卡[" + str(req, "CardID") + "]不存在");
				return reply(1, "成功").put("YuE", member.balance).put("MemberName", member.name);
			}
			if (cmd.equals("JZ"))
				return checkout(req);
			if (cmd.equals("CheckPay")) {
				Bill bill = bills.get(str(req, "BillID"));
				if (bill == null)
					return reply(0, "账单[" + str(req, "BillID") + "]不存在");
				return reply(1, "成功").put("HasClosed", bill.closed || bill.payDone);
			}
			if (cmd.equals("WCUndoPay")) {
				Bill bill = bills.get(str(req, "BillID"));
				if (bill == null || bill.payCode == null)
					return reply(0, "账单[" + str(req, "BillID") + "]没有待支付的款项");
				bill.payCode = null;
				return reply(1, "已撤销支付");
			}
			if (cmd.equals("GD")) {
				Bill bill = openBill(str(req, "BillID"));
				if (bill == null)
					return reply(0, "账单[" + str(req, "BillID") + "]不存在或已结账");
				bill.status = 1;
				return totals(reply(1, "挂单成功，请到前台付款"), bill).put("BillID", bill.id);
			}
			return reply(0, "不存在名称为[" + cmd + "]的命令！");
		} catch (Exception e) {
			return reply(0, "命令[" + cmd + "]处理失败：" + e);
		}
	}

	private JSONObject checkVersion(JSONObject req) throws Exception {
		String pid = str(req, "Pid");
		if (str(req, "CurVer").compareTo(newVersion) >= 0 || servedPids.contains(pid))
			return reply(0, "基础数据已是最新版本");
		return reply(1, "有新的基础数据").put("Ver", PACKAGE_PATH + "?pid=" + URLEncoder.encode(pid, "UTF-8"))
				.put("UpgAll", 0);
	}

	private JSONObject openBills(JSONObject req) throws Exception {
		String tbl = str(req, "TblID");
		JSONArray list = new JSONArray();
		for (Bill bill : bills.values()) {
			if (bill.closed || !(tbl.isEmpty() || tbl.equals(bill.tbl)))
				continue;
			list.put(new JSONObject().put("BillID", bill.id).put("TblID", bill.tbl).put("BillName", bill.name)
					.put("Status", bill.status).put("RenShu", bill.people).put("ShiPingKaHao", bill.foodCard)
					.put("CardId", bill.cardId).put("PiCiNum", bill.piCiNum));
		}
		return reply(1, "成功").put("Bills", list);
	}

	private List<Bill> billsOf(String tbl) {
		List<Bill> list = new ArrayList<Bill>();
		for (Bill bill : bills.values())
			if (!bill.closed && bill.tbl.equals(tbl))
				list.add(bill);
		return list;
	}

	private Bill newBill(String tbl, String cardId) {
		int others = billsOf(tbl).size();
		Bill bill = new Bill();
		bill.id = new SimpleDateFormat("yyMMddHHmm").format(new Date()) + String.format("%04d", ++billSeq);
		bill.tbl = tbl;
		bill.name = others == 0 ? tables.get(tbl) : tables.get(tbl) + "-" + (others + 1);
		bill.foodCard = "";
		bill.cardId = cardId;
		bill.member = members.get(cardId);
		bills.put(bill.id, bill);
		return bill;
	}

	private Bill openBill(String billId) {
		Bill bill = bills.get(billId);
		return bill == null || bill.closed ? null : bill;
	}

	/** KT opens a free table (CleanFirst first drops the table's empty bills); DT adds a bill to a table. */
	private JSONObject openTable(JSONObject req, boolean share) throws Exception {
		String tbl = str(req, "TblID");
		if (!tables.containsKey(tbl))
			return reply(0, "桌台[" + tbl + "]不存在");
		if (!bool(req, "Auto") && !staff.contains(str(req, "UsrID")))
			return reply(0, "用户[" + str(req, "UsrID") + "]不存在");
		if (!share) {
			if (bool(req, "CleanFirst")) {
				for (Bill bill : billsOf(tbl))
					if (bill.lines.isEmpty())
						bills.remove(bill.id);
			} else if (!billsOf(tbl).isEmpty()) {
				return reply(0, "桌台[" + tables.get(tbl) + "]已开台");
			}
		}
		Bill bill = newBill(tbl, str(req, "CardId"));
		bill.foodCard = str(req, "FoodCardId");
		bill.people = dec(req, "PeopleNum").intValue();
		return reply(1, share ? "搭台成功" : "开台成功").put("BillID", bill.id).put("BillName", bill.name).put("TblID", tbl);
	}

	/** Price of a set-meal part: the set's own row, or the row of a choice group in the set. */
	private BigDecimal setPartPrice(String set, String part) {
		BigDecimal price = setParts.get(set + "/" + part);
		for (String key : setParts.keySet())
			if (price == null && key.startsWith(set + "/"))
				price = setParts.get(key.substring(set.length() + 1) + "/" + part);
		return price;
	}

	private JSONObject order(JSONObject req) throws Exception {
		String timeSign = str(req, "TimeSign");
		if (!timeSign.isEmpty() && orders.containsKey(timeSign))
			return orders.get(timeSign);
		Bill bill = bills.get(str(req, "BillID"));
		if (bill == null) {
			// the snack path orders without an open bill: open one on the table
			String tbl = str(req, "TblId");
			if (!tables.containsKey(tbl))
				return reply(0, "桌台[" + tbl + "]不存在");
			bill = newBill(tbl, "");
			bill.name = bill.id;
		} else if (bill.closed) {
			return reply(0, "账单[" + bill.id + "]已结账");
		}

		JSONArray foods = arr(req, "Foods");
		// FoodPID and MainCai are the app's local line ids; a set meal's parts may come before it
		Map<Integer, Dish> localDishes = new HashMap<Integer, Dish>();
		for (int i = 0; i < foods.length(); i++) {
			JSONObject food = foods.getJSONObject(i);
			Dish dish = dishes.get(str(food, "FoodID"));
			if (dish == null)
				return reply(0, "点菜失败：菜品[" + str(food, "FoodID") + "]不存在");
			localDishes.put(dec(food, "FoodPID").intValue(), dish);
		}
		List<Line> lines = new ArrayList<Line>();
		Map<Integer, Line> byLocalPid = new HashMap<Integer, Line>();
		Map<Dish, BigDecimal> need = new LinkedHashMap<Dish, BigDecimal>();
		BigDecimal newSum = BigDecimal.ZERO;
		for (int i = 0; i < foods.length(); i++) {
			JSONObject food = foods.getJSONObject(i);
			Line line = new Line();
			line.dish = dishes.get(str(food, "FoodID"));
			line.unit = str(food, "Unit").isEmpty() ? line.dish.unit : str(food, "Unit");
			line.amount = dec(food, "Amount");
			BigDecimal[] unit = line.dish.units.get(line.unit);
			Dish set = localDishes.get(dec(food, "MainCai").intValue());
			BigDecimal partPrice = set == null ? null : setPartPrice(set.id, line.dish.id);
			// menu prices, except for hand-edited prices and parts that are not in the set's rows
			if (partPrice != null)
				line.price = partPrice;
			else if (unit != null && set == null && !bool(food, "ModPrice"))
				line.price = unit[0];
			else
				line.price = dec(food, "Price");
			BigDecimal base = line.amount.multiply(unit == null ? BigDecimal.ONE : unit[1]);
			need.put(line.dish, need.containsKey(line.dish) ? need.get(line.dish).add(base) : base);

			BigDecimal extra = BigDecimal.ZERO;
			JSONArray cooks = arr(food, "CookWays");
			for (int k = 0; k < cooks.length(); k++) {
				JSONObject cook = cooks.getJSONObject(k);
				Object[] method = methods.get(str(cook, "CookWayID"));
				String name = method != null ? (String) method[0] : str(cook, "CookWayTxt");
				BigDecimal price = method != null ? (BigDecimal) method[1] : dec(cook, "CookWayPrice");
				BigDecimal count = dec(cook, "CookWayAmount");
				line.cookText += (line.cookText.isEmpty() ? "" : ",") + name
						+ (count.signum() > 0 ? "×" + count.stripTrailingZeros().toPlainString() : "");
				extra = extra.add(price.multiply(count.signum() > 0 ? count : BigDecimal.ONE));
			}
			boolean gift = bool(food, "ZengSong");
			line.sum = gift ? money(BigDecimal.ZERO) : money(line.amount.multiply(line.price.add(extra)));
			line.status = gift ? 4 : 1;
			line.time = System.currentTimeMillis();
			newSum = newSum.add(line.sum);
			lines.add(line);
			byLocalPid.put(dec(food, "FoodPID").intValue(), line);
		}
		for (int i = 0; i < foods.length(); i++)
			lines.get(i).parent = byLocalPid.get(dec(foods.getJSONObject(i), "MainCai").intValue());
		for (Map.Entry<Dish, BigDecimal> e : need.entrySet()) {
			BigDecimal left = remaining.get(e.getKey().id);
			if (left != null && e.getValue().compareTo(left) > 0)
				return reply(0, "点菜失败：[" + e.getKey().name + "]已经沽清");
		}

		String card = str(req, "cardId");
		String payType = str(req, "PayType");
		if (lines.isEmpty() && card.isEmpty() && payType.isEmpty())
			return reply(0, "请您先点菜，再下单，谢谢！");
		if (!card.isEmpty()) {
			// pays this order and whatever is still unpaid on the bill
			Member member = members.get(card);
			if (member == null)
				return reply(0, "会员卡[" + card + "]不存在");
			BigDecimal due = newSum.add(bill.unpaid());
			if (member.balance.compareTo(due) < 0)
				return reply(0, "余额不足，请充值！");
			member.balance = member.balance.subtract(due);
			bill.paid = bill.paid.add(due);
			bill.member = member;
			bill.payCode = null;
			for (Line line : bill.lines)
				line.distribute = 1;
		}

		for (Line line : lines) {
			line.pid = ++lineSeq;
			if (!payType.isEmpty())
				line.distribute = 0;
			bill.lines.add(line);
		}
		for (Map.Entry<Dish, BigDecimal> e : need.entrySet())
			if (remaining.containsKey(e.getKey().id))
				remaining.put(e.getKey().id, remaining.get(e.getKey().id).subtract(e.getValue()));
		if (!lines.isEmpty())
			bill.piCiNum++;
		if (!payType.isEmpty() && bill.unpaid().signum() > 0)
			startPayment(bill, payType, bill.unpaid(), false);

		JSONObject reply = totals(reply(1, "点菜成功"), bill).put("BillID", bill.id);
		if (!timeSign.isEmpty())
			orders.put(timeSign, reply);
		return reply;
	}

	private void startPayment(Bill bill, String type, BigDecimal amount, boolean settles) {
		bill.payCode = (type.equals("WXZF") ? "weixin://wxpay/bizpayurl?pr=" : "https://qr.alipay.com/") + bill.id
				+ "-" + System.currentTimeMillis();
		bill.payAmount = amount;
		bill.paySettles = settles;
		bill.payDone = false;
	}

	private JSONObject totals(JSONObject reply, Bill bill) throws Exception {
		BigDecimal food = money(bill.total());
		return reply.put("ShiPingFei", food).put("FuWuFeiLv", 0).put("FuWuFei", money(BigDecimal.ZERO))
				.put("ZheKouE", money(BigDecimal.ZERO)).put("SumOfComsume", food);
	}

	private JSONObject billQuery(JSONObject req) throws Exception {
		Bill bill = bills.get(str(req, "BillID"));
		if (bill == null)
			return reply(0, "账单[" + str(req, "BillID") + "]不存在");
		if (bill.closed)
			return reply(0, "账单[" + bill.id + "]已结账");
		JSONObject reply = totals(reply(1, "成功"), bill).put("BillID", bill.id).put("People", bill.people);
		Integer callCount = calls.get(bill.tbl);
		reply.put("CallFuWuCount", callCount == null ? 0 : callCount);
		if (bill.member != null) {
			reply.put("MemberID", bill.member.card).put("MemberName", bill.member.name)
					.put("HuiYuanCaHao", bill.member.card).put("AccountBalance", bill.member.balance.toPlainString());
		}
		if (bill.payCode != null)
			reply.put("PayQRCode", bill.payCode).put("PayAmount", bill.payAmount);
		JSONArray foods = new JSONArray();
		long now = System.currentTimeMillis();
		for (Line line : bill.lines) {
			JSONObject food = new JSONObject().put("FoodPID", line.pid).put("FoodID", line.dish.id)
					.put("FoodName", line.dish.name).put("CookWayText", line.cookText).put("Status", line.status)
					.put("Unit", line.unit).put("Amount", line.amount.doubleValue()).put("Price", line.price.doubleValue())
					.put("Sum", line.sum).put("OrderTime", new SimpleDateFormat("HH:mm:ss").format(new Date(line.time)))
					.put("ShangCaiShiJian", SERVE_MINUTES * 60 - (int) ((now - line.time) / 1000))
					.put("FuZhuID", line.dish.fuZhuId == null ? "" : line.dish.fuZhuId).put("Distribute", line.distribute);
			if (line.parent != null)
				food.put("MainCai", line.parent.pid);
			foods.put(food);
		}
		return reply.put("Foods", foods);
	}

	private JSONObject soldOutCheck(JSONObject req) throws Exception {
		Dish dish = dishes.get(str(req, "CPID"));
		if (dish == null)
			return reply(0, "菜品[" + str(req, "CPID") + "]不存在");
		BigDecimal left = remaining.get(dish.id);
		BigDecimal ratio = dec(req, "DwBiLv").signum() > 0 ? dec(req, "DwBiLv") : BigDecimal.ONE;
		BigDecimal need = dec(req, "YiDianShuLiang").add(dec(req, "CurShuLiang")).multiply(ratio);
		if (left != null && left.signum() <= 0)
			return reply(1, "【" + dish.name + "】已经沽清，请选择其它菜品！").put("GuQing", "YES");
		if (left != null && need.compareTo(left) > 0)
			return reply(1, "【" + dish.name + "】仅剩" + left.stripTrailingZeros().toPlainString() + dish.unit
					+ "，是否仍然添加？").put("GuQing", "YES_NO");
		return reply(1, "成功").put("GuQing", "NO");
	}

	/** With "call" a service call is added (true) or cancelled (false); without it the guest asks for the bill. */
	private JSONObject callService(JSONObject req) throws Exception {
		String tbl = str(req, "TblID");
		if (!tables.containsKey(tbl))
			return reply(0, "桌台[" + tbl + "]不存在");
		if (field(req, "call") != null) {
			Integer count = calls.get(tbl);
			calls.put(tbl, bool(req, "call") ? (count == null ? 0 : count) + 1 : 0);
			return reply(1, bool(req, "call") ? "呼叫成功" : "已取消呼叫");
		}
		if (openBill(str(req, "BillID")) == null)
			return reply(0, "账单[" + str(req, "BillID") + "]不存在或已结账");
		return reply(1, "已通知服务员埋单");
	}

	private JSONObject checkout(JSONObject req) throws Exception {
		Bill bill = openBill(str(req, "BillID"));
		if (bill == null)
			return reply(0, "账单[" + str(req, "BillID") + "]不存在或已结账");
		String type = payTypes.get(str(req, "ZfffID"));
		if (type == null)
			return reply(0, "支付方式[" + str(req, "ZfffID") + "]不存在");
		BigDecimal due = money(bill.total().subtract(bill.paid).max(BigDecimal.ZERO));
		if (type.equals("HYK")) {
			String account = str(req, "CardID");
			Member member = null;
			for (Member m : members.values())
				if (m.card.equals(account) || (!m.phone.isEmpty() && m.phone.equals(account)))
					member = m;
			if (member == null)
				return reply(0, "会员卡[" + account + "]不存在");
			if (bool(req, "NeedCardPWD") && !member.pwd.equals(str(req, "CardPWD")))
				return reply(0, "会员卡密码错误");
			if (member.balance.compareTo(due) < 0)
				return reply(0, "余额不足，请充值！");
			member.balance = member.balance.subtract(due);
			bill.member = member;
		} else if ((type.equals("WXZF") || type.equals("ZFB")) && due.signum() > 0) {
			startPayment(bill, type, due, true);
			return totals(reply(1, "请扫码支付"), bill).put("BillID", bill.id).put("QRCode", bill.payCode)
					.put("Amount", due).put("BillClosed", false);
		}
		bill.paid = bill.paid.add(due);
		bill.closed = true;
		return totals(reply(1, "结账成功"), bill).put("BillID", bill.id).put("Amount", due).put("BillClosed", true);
	}

	private static JSONObject reply(int code, String detail) {
		try {
			return new JSONObject().put("Code", code).put("Detail", detail).put("Msg", detail);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static BigDecimal money(BigDecimal value) {
		return value.setScale(2, RoundingMode.HALF_UP);
	}

	/** A request field by name, ignoring case (the app mixes TblID/TblId, CardID/cardId); JSON null is null. */
	private static Object field(JSONObject obj, String name) {
		for (Iterator<String> it = obj.keys(); it.hasNext();) {
			String key = it.next();
			if (key.equalsIgnoreCase(name))
				return obj.isNull(key) ? null : obj.opt(key);
		}
		return null;
	}

	private static String str(JSONObject obj, String name) {
		Object value = field(obj, name);
		return value == null ? "" : value.toString();
	}

	private static BigDecimal dec(JSONObject obj, String name) {
		String value = str(obj, name).trim();
		return value.isEmpty() ? BigDecimal.ZERO : new BigDecimal(value);
	}

	private static JSONArray arr(JSONObject obj, String name) {
		Object value = field(obj, name);
		return value instanceof JSONArray ? (JSONArray) value : new JSONArray();
	}

	private static boolean bool(JSONObject obj, String name) {
		String value = str(obj, name);
		return value.equalsIgnoreCase("true") || value.equals("1");
	}

	private static String read(String path) throws IOException {
		return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
	}

	private static List<Map<String, Object>> rows(Map<String, List<Map<String, Object>>> data, String table) {
		List<Map<String, Object>> rows = data.get(table.toLowerCase());
		return rows == null ? new ArrayList<Map<String, Object>>() : rows;
	}

	/**
	 * The rows of every "INSERT INTO table (columns) VALUES (row), ...;" statement outside "--"
	 * comment lines, by lower-case table and column name. Values are plain literals: 'text' (''
	 * for a quote), numbers, NULL.
	 */
	static Map<String, List<Map<String, Object>>> readInserts(String sql) {
		sql = sql.replaceAll("(?m)^\\s*--.*$", "");
		Map<String, List<Map<String, Object>>> data = new HashMap<String, List<Map<String, Object>>>();
		Matcher m = Pattern.compile("INSERT\\s+INTO\\s+(\\w+)\\s*\\(([^)]*)\\)\\s*VALUES", Pattern.CASE_INSENSITIVE).matcher(sql);
		while (m.find()) {
			String[] columns = m.group(2).toLowerCase().split(",");
			List<Map<String, Object>> rows = data.get(m.group(1).toLowerCase());
			if (rows == null)
				data.put(m.group(1).toLowerCase(), rows = new ArrayList<Map<String, Object>>());
			int i = m.end();
			while (sql.charAt(i) != ';') {
				if (sql.charAt(i) != '(') {
					i++;
					continue;
				}
				Map<String, Object> row = new HashMap<String, Object>();
				int col = 0;
				i++;
				while (true) {
					while (Character.isWhitespace(sql.charAt(i)))
						i++;
					Object value;
					if (sql.charAt(i) == '\'') {
						StringBuilder text = new StringBuilder();
						for (i++; !(sql.charAt(i) == '\'' && sql.charAt(i + 1) != '\''); i++) {
							if (sql.charAt(i) == '\'')
								i++;
							text.append(sql.charAt(i));
						}
						i++;
						value = text.toString();
					} else {
						int start = i;
						while (sql.charAt(i) != ',' && sql.charAt(i) != ')')
							i++;
						String word = sql.substring(start, i).trim();
						value = word.equalsIgnoreCase("NULL") ? null : new BigDecimal(word);
					}
					row.put(columns[col++].trim(), value);
					while (Character.isWhitespace(sql.charAt(i)))
						i++;
					if (sql.charAt(i++) == ')')
						break;
				}
				rows.add(row);
			}
		}
		return data;
	}
}
