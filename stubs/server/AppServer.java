// Stands in for the app's own server (the addresses in strings that common.WW posts to): plain JDK,
// state in memory. Alone: java -cp target/classes server.AppServer [--port N] [--version N]
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.concurrent.Executors;

public class AppServer {
	public static final int DEFAULT_PORT = 18080;
	/** Points each item of init_inapp_url / point_add buys (items 0…6). */
	public static final int[] ITEM_POINTS = {130, 525, 1100, 2300, 4800, 30000, 400};
	public static final int PRICE = 50, VOICES = 72;
	public static final String DEFAULT_TERMS = "서비스 이용약관\n\n제1조 (목적)\n이 약관은 정각 알림 서비스의 이용 조건과 절차를 정합니다.\n\n"
			+ "제2조 (포인트)\n포인트는 음성 구매에 쓰이며 현금으로 돌려받을 수 없습니다.\n\n"
			+ "제3조 (개인정보)\n기기 식별값과 이메일은 계정 관리에만 사용합니다.";

	public static class Account {
		public int num, point;
		public String serial, rCode, referrer, email, nation;
		public final Set<Integer> bought = new TreeSet<>();
	}
	public static class Notice {
		public int idx;
		public String date, kind, title, content;
	}
	static class Order {
		int num, item;
		String serial, key;
		boolean used;
	}

	private static AppServer running;

	public final int port;
	/** Newest app version; a version request older than this gets -4. */
	public volatile int newestVersion;
	/** Terms text per idx (guarded by this). */
	public final Map<Integer, String> terms = new HashMap<>();
	public final Map<String, Account> accounts = new LinkedHashMap<>();
	public final List<Notice> notices = new ArrayList<>();
	public final Map<String, Map<String, String>> settings = new HashMap<>();
	public final List<Map<String, String>> purchaseErrors = new ArrayList<>(), feedbacks = new ArrayList<>();
	private final Map<Integer, Order> orders = new HashMap<>();
	private final Random random = new Random();
	private HttpServer http;

	private AppServer(int port, int version) {
		this.port = port;
		newestVersion = version;
		terms.put(1, DEFAULT_TERMS);
	}

	public static void main(String[] args) throws Exception {
		int port = DEFAULT_PORT, version = 56;
		for (int i = 0; i + 1 < args.length; i += 2) {
			if (args[i].equals("--port")) port = Integer.parseInt(args[i + 1]);
			else if (args[i].equals("--version")) version = Integer.parseInt(args[i + 1]);
		}
		start(port, version);
		System.out.println("AppServer listening on http://localhost:" + port + "/ (newest version " + version + ")");
		Thread.currentThread().join(); // its threads are daemons, so main keeps the JVM up
	}

	/** Starts a server on port (daemon threads) and returns it; throws BindException when the port is taken. */
	public static synchronized AppServer start(int port, int version) throws IOException {
		AppServer s = new AppServer(port, version);
		s.http = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		s.http.createContext("/", s::handle);
		s.http.setExecutor(Executors.newFixedThreadPool(4, r -> { Thread t = new Thread(r); t.setDaemon(true); return t; }));
		Thread t = new Thread(s.http::start); // the dispatcher thread takes this thread's daemon flag
		t.setDaemon(true);
		t.start();
		try { t.join(); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
		return running = s;
	}

	/** The server started in this JVM, else a new one on 18080; null when another process holds that port. */
	public static synchronized AppServer startIfNone() {
		if (running != null) return running;
		try {
			return start(DEFAULT_PORT, 56);
		} catch (BindException e) {
			return null;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public synchronized void stop() {
		http.stop(0);
		synchronized (AppServer.class) { if (running == this) running = null; }
	}

	public synchronized int addNotice(String date, String kind, String title, String content) {
		Notice n = new Notice();
		n.idx = notices.size() + 1; n.date = date; n.kind = kind; n.title = title; n.content = content;
		notices.add(n);
		return n.idx;
	}

	public synchronized Account account(String serial) { return accounts.get(serial); }

	private void handle(HttpExchange ex) throws IOException {
		Map<String, String> p = new HashMap<>();
		for (String pair : new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
			int eq = pair.indexOf('=');
			if (!pair.isEmpty()) p.put(eq < 0 ? pair : pair.substring(0, eq), eq < 0 ? "" : pair.substring(eq + 1));
		}
		String reply;
		synchronized (this) { reply = answer(ex.getRequestURI().getPath().substring(1), p); }
		byte[] out = (reply == null ? "not found\n" : reply).getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
		ex.sendResponseHeaders(reply == null ? 404 : 200, out.length);
		try (OutputStream os = ex.getResponseBody()) { os.write(out); }
	}

	/** Two lines: code, then the fields joined by '|' with newlines as "!lp". */
	private static String r(int code, Object... fields) {
		StringBuilder b = new StringBuilder().append(code).append('\n');
		for (int i = 0; i < fields.length; i++)
			b.append(i == 0 ? "" : "|").append(String.valueOf(fields[i]).replace("\r", "").replace("\n", "!lp"));
		return b.append('\n').toString();
	}

	private static boolean missing(String v) { return v == null || v.isEmpty() || v.equals("null"); }

	private static int num(String v) {
		try { return Integer.parseInt(v.trim()); } catch (RuntimeException e) { return Integer.MIN_VALUE; }
	}

	private String answer(String name, Map<String, String> p) {
		String serial = p.get("serial");
		Account a = serial == null ? null : accounts.get(serial);
		switch (name) {
			case "version": {
				int v = num(p.get("version"));
				if (missing(serial) || v == Integer.MIN_VALUE) return r(-1, "잘못된 요청입니다.");
				if (v < newestVersion) return r(-4, "");
				if (a == null) return r(-5, "");
				return r(1, a.num, a.point, a.rCode, notices.isEmpty() ? "" : notices.get(notices.size() - 1).idx);
			}
			case "terms_get": {
				String t = terms.get(num(p.get("idx")));
				return t == null ? r(-1, "약관이 없습니다.") : r(1, t);
			}
			case "notice_get": {
				int i = num(p.get("notice_idx"));
				if (i < 1 || i > notices.size()) return r(-1, "공지가 없습니다.");
				Notice n = notices.get(i - 1);
				return r(1, n.idx, n.date, n.kind, n.title, n.content);
			}
			case "create_account": {
				if (missing(serial)) return r(-1, "기기 정보를 읽을 수 없습니다.");
				if (a != null) return r(-1, "이미 가입된 기기입니다.");
				String code = p.getOrDefault("r_code", "").trim().toUpperCase();
				Account ref = null;
				for (Account o : accounts.values()) if (o.rCode.equals(code)) ref = o;
				if (!code.isEmpty() && ref == null) return r(-3, "");
				a = new Account();
				a.num = accounts.size() + 1;
				a.serial = serial;
				// base 36 of an affine map of the number, one to one below 36^6: unique 6 characters
				String c = Long.toString((a.num * 7919L + 104729L) % 2176782336L, 36).toUpperCase();
				a.rCode = "000000".substring(c.length()) + c;
				a.referrer = ref == null ? null : ref.serial;
				a.email = b64(p.get("email"));
				a.nation = p.get("nation");
				accounts.put(serial, a);
				return r(1, a.num);
			}
			case "sell_list_url": {
				if (a == null) return r(-1, "계정이 없습니다.");
				List<Object> f = new ArrayList<>();
				f.add(a.bought.size());
				f.addAll(a.bought);
				f.add(VOICES);
				int[] count = new int[VOICES + 1];
				for (Account o : accounts.values()) for (int v : o.bought) count[v]++;
				List<Integer> order = new ArrayList<>();
				for (int v = 1; v <= VOICES; v++) order.add(v);
				order.sort((x, y) -> count[y] != count[x] ? count[y] - count[x] : x - y);
				f.addAll(order);
				return r(1, f.toArray());
			}
			case "item_add": {
				if (a == null) return r(-1, "계정이 없습니다.");
				int v = num(p.get("item"));
				if (v < 1 || v > VOICES) return r(-1, "없는 음성입니다.");
				if (a.bought.contains(v)) return r(-3, "");
				if (a.point < PRICE) return r(-4, "");
				a.point -= PRICE;
				a.bought.add(v);
				return r(1, "ok", a.point);
			}
			case "item_all_add": {
				if (a == null) return r(-1, "계정이 없습니다.");
				Set<Integer> buy = new TreeSet<>();
				for (String s : p.getOrDefault("buy_index", "").split("\\|")) {
					int v = num(s);
					if (v < 1 || v > VOICES) return r(-1, "없는 음성입니다.");
					if (!a.bought.contains(v)) buy.add(v);
				}
				if (a.point < buy.size() * PRICE) return r(-4, "");
				a.point -= buy.size() * PRICE;
				a.bought.addAll(buy);
				return r(1, "ok", a.point);
			}
			case "init_inapp_url": {
				int item = num(p.get("item"));
				if (a == null || item < 0 || item >= ITEM_POINTS.length) return r(-1, "잘못된 요청입니다.");
				Order o = new Order();
				o.num = orders.size() + 1; o.serial = serial; o.item = item;
				o.key = Long.toHexString(random.nextLong() | Long.MIN_VALUE);
				orders.put(o.num, o);
				return r(o.num, o.key);
			}
			case "point_add": {
				Order o = orders.get(num(p.get("date")));
				if (a == null || o == null || o.used || !o.serial.equals(serial) || o.item != num(p.get("item")))
					return r(-3, "");
				o.used = true;
				a.point += ITEM_POINTS[o.item];
				return r(1, a.num, ITEM_POINTS[o.item], a.point);
			}
			case "save_setting":
				settings.put(serial, p);
				return r(1, "ok");
			case "purchase_error":
				purchaseErrors.add(p);
				return r(1, "ok");
			case "send_feedback":
				feedbacks.add(p);
				return r(1, "ok");
		}
		return null;
	}

	private static String b64(String v) {
		if (missing(v)) return null;
		try { return new String(Base64.getMimeDecoder().decode(v), StandardCharsets.UTF_8); } catch (IllegalArgumentException e) { return v; }
	}
}
