/*
 * Server stand-in, not part of the app. The app calls content, comment, car-library, dealer,
 * photo, ad and share servers that can't be had here; this one small HTTP server (JDK only) stands
 * in for all of them on port 80. Every answer is computed from the data in stubs/data (relative to
 * the working directory) and the request: feeds, news banner, launcher ad and article pages from
 * files; car library, photos and dealers filtered from stubs/data/carlib.json; comments kept in
 * memory per post, series or car (seeded from stubs/data/comments.json); images are generated PNG
 * placeholders. Routes go by path whatever the host, so every host name in stubs/hosts reaches it.
 * While the system property stubserver.fail names a path, that path answers 500 with no body.
 *
 * It binds the address the app's host names resolve to (InetAddress.getByName("magazine.example")),
 * so the hosts file given with -Djdk.net.hosts.file decides where it listens. Run it alone from the
 * project root:
 *     java -Djdk.net.hosts.file=stubs/hosts stubs/server/stubserver/StubServer.java
 * Tests and the start call StubServer.start() in-process.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;

import javax.imageio.ImageIO;

public class StubServer {

	static final File DATA = new File("stubs/data");
	static final String IMG = "http://img.example/";
	static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

	private static boolean started;

	public static synchronized void start() {
		if (started) {
			return;
		}
		try {
			InetAddress address = InetAddress.getByName("magazine.example");
			HttpServer server = HttpServer.create(new InetSocketAddress(address, 80), 50);
			server.setExecutor(Executors.newCachedThreadPool(r -> {
				Thread t = new Thread(r, "stubserver");
				t.setDaemon(true);
				return t;
			}));
			server.createContext("/", StubServer::serve);
			server.start();
			System.err.println("stubserver: listening on " + address.getHostAddress() + ":80, data "
					+ DATA.getAbsolutePath());
		} catch (BindException e) {
			// another instance (another class loader or process) already serves this address
		} catch (IOException e) {
			throw new RuntimeException("stubserver: cannot start", e);
		}
		started = true;
	}

	public static void main(String[] args) throws InterruptedException {
		start();
		Thread.currentThread().join();
	}

	// ---------------------------------------------------------------- routes

	interface Route {
		Reply handle(Req r) throws Exception;
	}

	/** Path patterns ('*' matches within the path) to handlers; the first match answers. */
	private static final Map<Pattern, Route> ROUTES = new LinkedHashMap<>();

	static void route(String glob, Route handler) {
		StringBuilder re = new StringBuilder();
		for (String part : glob.split("\\*", -1)) {
			re.append(re.length() > 0 ? ".*" : "").append(Pattern.quote(part));
		}
		ROUTES.put(Pattern.compile(re.toString()), handler);
	}

	static {
		// content: feeds, news banner, article pages, images
		route("/data/*", StubServer::feed);
		route("/archives/*.html", StubServer::article);
		route("*.png", StubServer::image);
		route("*.jpg", StubServer::image);
		route("*.jpeg", StubServer::image);
		// launcher ad
		route("/plugin/ads_list_get.php", StubServer::ads);
		// post comments (cover stories, news, older CommentActivity)
		route("/api/wp-getpinglun.php", StubServer::postComments);
		route("/api/wp-forpinglun.php", StubServer::postCommentAdd);
		// car library, photos, dealers, car comments
		route("/api/car_library_interface.php", StubServer::carLibrary);
		route("/api/car_picture_interface.php", StubServer::photos);
		route("/interface/car_saleman_price_interface.php", StubServer::dealers);
		route("/api/car_comment_interface.php", StubServer::carComments);
		// share stand-in: sign-in and posting of Sina Weibo, Tencent Weibo and QQ Zone
		route("/oauth2/authorize", r -> shareAuthorize("sina", r));
		route("/2/statuses/update.json", StubServer::sinaPost);
		route("/2/statuses/upload.json", StubServer::sinaPost);
		route("/2/statuses/user_timeline.json", StubServer::sinaTimeline);
		route("/cgi-bin/oauth2/authorize", r -> shareAuthorize("tencentweibo", r));
		route("/api/t/add", StubServer::tencentPost);
		route("/api/t/add_pic", StubServer::tencentPost);
		route("/oauth2.0/authorize", r -> shareAuthorize("qqzone", r));
		route("/share/add_share", StubServer::qqzonePost);
	}

	// ---------------------------------------------------------------- request / reply

	static final class Req {
		String path, remote;
		final Map<String, String> params = new LinkedHashMap<>();
		final Map<String, byte[]> files = new LinkedHashMap<>();

		String get(String key) {
			return params.get(key);
		}

		String get(String key, String def) {
			String v = params.get(key);
			return v == null || v.isEmpty() ? def : v;
		}

		long num(String key, long def) {
			try {
				return Long.parseLong(params.get(key).trim());
			} catch (Exception e) {
				return def;
			}
		}
	}

	static final class Reply {
		int status;
		String type;
		byte[] body;
		final Map<String, String> headers = new LinkedHashMap<>();

		Reply(int status, String type, byte[] body) {
			this.status = status;
			this.type = type;
			this.body = body;
		}

		static Reply text(String s) {
			return new Reply(200, "text/plain; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
		}

		static Reply json(Object o) {
			return new Reply(200, "application/json; charset=utf-8", Json.write(o).getBytes(StandardCharsets.UTF_8));
		}

		static Reply notFound() {
			return new Reply(404, "text/plain; charset=utf-8", new byte[0]);
		}

		static Reply redirect(String location) {
			Reply r = new Reply(302, "text/plain; charset=utf-8", new byte[0]);
			r.headers.put("Location", location);
			return r;
		}
	}

	private static void serve(HttpExchange ex) {
		Req r = new Req();
		Reply reply = null;
		try {
			r.path = ex.getRequestURI().getRawPath();
			r.remote = ex.getRemoteAddress().getAddress().getHostAddress();
			readParams(r, ex);
			hold(ex.getRequestURI().getRawQuery());
			if (r.path.equals(System.getProperty("stubserver.fail"))) {
				throw new IOException("stubserver: " + r.path + " fails as asked");
			}
			for (Map.Entry<Pattern, Route> e : ROUTES.entrySet()) {
				if (e.getKey().matcher(r.path).matches()) {
					reply = e.getValue().handle(r);
					break;
				}
			}
		} catch (Throwable t) {
			t.printStackTrace();
			reply = new Reply(500, "text/plain; charset=utf-8", new byte[0]);
		}
		if (reply == null) {
			reply = Reply.notFound();
		}
		try {
			write(ex, reply);
		} catch (IOException e) {
			// the client went away
		} finally {
			ex.close();
		}
	}

	/**
	 * A test holds back the answer to each query that the regex in system property stubserver.hold
	 * finds, until it clears the property (at most 10 s), so that later requests are answered first.
	 * A system property reaches the server whichever class loader started it.
	 */
	private static void hold(String query) throws InterruptedException {
		for (int i = 0; i < 1000; i++) {
			String held = System.getProperty("stubserver.hold");
			if (query == null || held == null || !Pattern.compile(held).matcher(query).find()) {
				return;
			}
			Thread.sleep(10);
		}
	}

	private static void write(HttpExchange ex, Reply reply) throws IOException {
		ex.getResponseHeaders().set("Content-Type", reply.type);
		for (Map.Entry<String, String> h : reply.headers.entrySet()) {
			ex.getResponseHeaders().set(h.getKey(), h.getValue());
		}
		ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
		if (reply.body.length > 0) {
			try (OutputStream os = ex.getResponseBody()) {
				os.write(reply.body);
			}
		}
	}

	/** Parameters from the query and from a form-encoded or multipart body. */
	private static void readParams(Req r, HttpExchange ex) throws IOException {
		parseForm(ex.getRequestURI().getRawQuery(), r.params);
		byte[] body;
		try (InputStream in = ex.getRequestBody()) {
			body = in.readAllBytes();
		}
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (body.length == 0 || type == null) {
			return;
		}
		if (type.toLowerCase().startsWith("application/x-www-form-urlencoded")) {
			parseForm(new String(body, StandardCharsets.ISO_8859_1), r.params);
		} else if (type.toLowerCase().startsWith("multipart/")) {
			Matcher m = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
			if (m.find()) {
				parseMultipart(body, m.group(1), r);
			}
		}
	}

	private static void parseForm(String raw, Map<String, String> into) {
		if (raw == null) {
			return;
		}
		for (String pair : raw.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			into.put(decode(k), decode(v));
		}
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return s;
		}
	}

	private static void parseMultipart(byte[] body, String boundary, Req r) {
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		byte[] crlf2 = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
				break;
			}
			start += 2;
			int next = indexOf(body, delim, start);
			int headEnd = indexOf(body, crlf2, start);
			if (next < 0 || headEnd < 0 || headEnd > next) {
				break;
			}
			String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
			byte[] content = Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, next - 2));
			String name = headerAttr(head, "name");
			String filename = headerAttr(head, "filename");
			if (name != null) {
				if (filename != null) {
					r.files.put(name, content);
					r.params.put(name, filename);
				} else {
					r.params.put(name, new String(content, StandardCharsets.UTF_8));
				}
			}
			pos = next;
		}
	}

	private static String headerAttr(String head, String attr) {
		Matcher m = Pattern.compile("[;\\s]" + attr + "=\"([^\"]*)\"").matcher(head);
		return m.find() ? m.group(1) : null;
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer: for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	// ---------------------------------------------------------------- data files

	/** A file under stubs/data, or null when missing or outside it. */
	static File dataFile(String rel) {
		if (rel.contains("..") || rel.contains("\\")) {
			return null;
		}
		File f = new File(DATA, rel);
		return f.isFile() ? f : null;
	}

	static byte[] read(File f) throws IOException {
		return Files.readAllBytes(f.toPath());
	}

	@SuppressWarnings("unchecked")
	static Map<String, Object> json(String rel) throws IOException {
		File f = dataFile(rel);
		if (f == null) {
			throw new IOException("stubserver: missing data file " + new File(DATA, rel));
		}
		return (Map<String, Object>) Json.parse(new String(read(f), StandardCharsets.UTF_8));
	}

	@SuppressWarnings("unchecked")
	static List<Map<String, Object>> list(Map<String, Object> data, String key) {
		Object v = data.get(key);
		return v == null ? new ArrayList<>() : (List<Map<String, Object>>) (List<?>) v;
	}

	/** Whether a data value (number or text) equals a request parameter. */
	static boolean eq(Object value, String param) {
		return value != null && param != null && String.valueOf(value).equals(param.trim());
	}

	static Map<String, Object> pick(Map<String, Object> from, String... keys) {
		Map<String, Object> out = new LinkedHashMap<>();
		for (String k : keys) {
			out.put(k, from.containsKey(k) ? from.get(k) : "");
		}
		return out;
	}

	// ---------------------------------------------------------------- content

	/** /data/<name>: feeds (start, newcars, try, story, pic) and banners from stubs/data/feeds. */
	static Reply feed(Req r) throws IOException {
		String rel = r.path.substring("/data/".length());
		File f = dataFile("feeds/" + rel);
		if (f == null) {
			return Reply.notFound();
		}
		return new Reply(200, "text/xml; charset=utf-8", read(f));
	}

	/** /archives/<postid>.html: the article body from stubs/data/articles, else 404 empty. */
	static Reply article(Req r) throws IOException {
		String id = r.path.substring("/archives/".length(), r.path.length() - ".html".length());
		File f = id.matches("\\d+") ? dataFile("articles/" + id + ".html") : null;
		if (f == null) {
			return Reply.notFound();
		}
		return new Reply(200, "text/html; charset=utf-8", read(f));
	}

	/** launcher ad: {"code":0,"data":[{title,image,link}]} of the requested type. */
	static Reply ads(Req r) throws IOException {
		Object ads = json("ads.json").get(r.get("type", ""));
		Map<String, Object> out = new LinkedHashMap<>();
		out.put("code", ads == null ? -1 : 0);
		out.put("data", ads == null ? new ArrayList<>() : ads);
		return Reply.json(out);
	}

	/**
	 * Any image path: a file of that name in stubs/data/images, else a generated PNG whose colour
	 * comes from the path. A "<w>x<h>" in the name sets its size; avatars are small, the launcher ad
	 * is a tall poster.
	 */
	static Reply image(Req r) throws IOException {
		String name = r.path.substring(r.path.lastIndexOf('/') + 1);
		File f = dataFile("images/" + name);
		if (f != null) {
			return new Reply(200, name.endsWith(".png") ? "image/png" : "image/jpeg", read(f));
		}
		int w = 320, h = 200;
		Matcher m = Pattern.compile("(\\d{2,4})x(\\d{2,4})").matcher(name);
		if (m.find()) {
			w = Integer.parseInt(m.group(1));
			h = Integer.parseInt(m.group(2));
		} else if (r.path.contains("avatar")) {
			w = h = 64;
		} else if (r.path.contains("launch")) {
			w = 360;
			h = 640;
		} else if (r.path.contains("/brand_")) {
			w = h = 120;
		} else if (name.contains("_s.")) {
			w = 120;
			h = 90;
		} else if (name.contains("_b.")) {
			w = 640;
			h = 480;
		}
		return new Reply(200, "image/png", png(r.path, w, h));
	}

	// ---------------------------------------------------------------- car library

	/** The whole library with the values it derives: image URLs, prices, full car records. */
	static final class Lib {
		final Map<String, Object> data;
		final List<Map<String, Object>> brands, series, cars, photos, dealers;

		Lib() throws IOException {
			data = json("carlib.json");
			brands = list(data, "brands");
			series = list(data, "series");
			cars = list(data, "cars");
			photos = list(data, "photos");
			dealers = list(data, "dealers");
		}

		Map<String, Object> find(List<Map<String, Object>> in, String key, String id) {
			for (Map<String, Object> m : in) {
				if (eq(m.get(key), id)) {
					return m;
				}
			}
			return null;
		}

		List<Map<String, Object>> all(List<Map<String, Object>> in, String key, Object id) {
			List<Map<String, Object>> out = new ArrayList<>();
			for (Map<String, Object> m : in) {
				if (eq(m.get(key), String.valueOf(id))) {
					out.add(m);
				}
			}
			return out;
		}

		Map<String, Object> brand(Map<String, Object> b) {
			Map<String, Object> out = pick(b, "BrandID", "BrandName", "Desc", "Py1");
			out.put("img", IMG + "car/brand_" + b.get("BrandID") + ".png");
			return out;
		}

		/** A series with its brand name, image and price range of its cars. */
		Map<String, Object> series(Map<String, Object> s) {
			Map<String, Object> b = find(brands, "BrandID", String.valueOf(s.get("BrandID")));
			Map<String, Object> out = pick(s, "SeriesID", "SeriesName", "BrandID");
			out.put("BrandName", b == null ? "" : b.get("BrandName"));
			for (String k : new String[] { "JB", "Pailiang", "Youhao", "Chicun" }) {
				out.put(k, s.containsKey(k) ? s.get(k) : "");
			}
			long min = Long.MAX_VALUE, max = 0;
			for (Map<String, Object> c : all(cars, "SeriesID", s.get("SeriesID"))) {
				long jg = ((Number) c.get("JG")).longValue();
				min = Math.min(min, jg);
				max = Math.max(max, jg);
			}
			out.put("Price", max == 0 ? "" : wan(min) + "-" + wan(max) + "万");
			out.put("Desc", s.containsKey("Desc") ? s.get("Desc") : "");
			out.put("img", IMG + "car/series_" + s.get("SeriesID") + "_240x160.png");
			return out;
		}

		/**
		 * A car's full record: the shared parameter table (params, arrays expanded to JB1.., CS1..),
		 * overlaid by what its brand, series and car entries give, then its names, prices and the
		 * lowest and highest dealer quotes.
		 */
		Map<String, Object> car(Map<String, Object> c) {
			Map<String, Object> s = find(series, "SeriesID", String.valueOf(c.get("SeriesID")));
			Map<String, Object> b = find(brands, "BrandID", String.valueOf(s.get("BrandID")));
			Map<String, Object> out = new LinkedHashMap<>();
			@SuppressWarnings("unchecked")
			Map<String, Object> params = (Map<String, Object>) data.get("params");
			for (Map.Entry<String, Object> p : params.entrySet()) {
				if (p.getValue() instanceof List) {
					List<?> values = (List<?>) p.getValue();
					for (int i = 0; i < values.size(); i++) {
						out.put(p.getKey() + (i + 1), String.valueOf(values.get(i)));
					}
				} else {
					out.put(p.getKey(), String.valueOf(p.getValue()));
				}
			}
			for (Map<String, Object> layer : Arrays.asList(b, s, c)) {
				for (Map.Entry<String, Object> e : layer.entrySet()) {
					if (out.containsKey(e.getKey())) {
						out.put(e.getKey(), String.valueOf(e.getValue()));
					}
				}
			}
			out.put("JB2", String.valueOf(s.get("JB")));
			long jg = ((Number) c.get("JG")).longValue();
			long minQuote = Long.MAX_VALUE, maxQuote = 0;
			for (Map<String, Object> d : all(dealers, "BrandID", b.get("BrandID"))) {
				long q = quote(d, jg);
				minQuote = Math.min(minQuote, q);
				maxQuote = Math.max(maxQuote, q);
			}
			out.put("JG", String.valueOf(jg));
			out.put("MinJG", String.valueOf(maxQuote == 0 ? jg : minQuote));
			out.put("MaxJG", String.valueOf(maxQuote == 0 ? jg : maxQuote));
			out.put("CarID", c.get("CarID"));
			out.put("SeriesID", s.get("SeriesID"));
			out.put("BrandID", b.get("BrandID"));
			out.put("SeriesName", s.get("SeriesName"));
			out.put("BrandName", b.get("BrandName"));
			out.put("CarFullName", s.get("SeriesName") + " " + c.get("name"));
			out.put("img", IMG + "car/car_" + c.get("CarID") + "_240x160.png");
			return out;
		}

		static long quote(Map<String, Object> dealer, long price) {
			return new BigDecimal(String.valueOf(dealer.get("discount"))).multiply(BigDecimal.valueOf(price))
					.longValue() / 100 * 100;
		}
	}

	/** 321800 -> "32.18" (ten-thousands of yuan). */
	static String wan(long yuan) {
		return BigDecimal.valueOf(yuan).movePointLeft(4).setScale(2, java.math.RoundingMode.HALF_UP).toPlainString();
	}

	/**
	 * car_library_interface.php: no t (or t=brand) the brands keyed by letter; t=series&bid the
	 * brand's series; t=series_detail&sid one series with its comment count; t=haoche_car&sid (and
	 * the older t=car&sid, prices there in ten-thousands) the series' cars; t=detail&cid one car's
	 * full record. An unknown id of a single record gives 404 with an empty body.
	 */
	static Reply carLibrary(Req r) throws IOException {
		Lib lib = new Lib();
		String t = r.get("t", "brand");
		switch (t) {
		case "brand": {
			Map<String, List<Object>> byLetter = new TreeMap<>();
			for (Map<String, Object> b : lib.brands) {
				byLetter.computeIfAbsent(String.valueOf(b.get("Py1")), k -> new ArrayList<>()).add(lib.brand(b));
			}
			return Reply.json(byLetter);
		}
		case "series": {
			List<Object> out = new ArrayList<>();
			for (Map<String, Object> s : lib.series) {
				if (r.get("bid") == null || eq(s.get("BrandID"), r.get("bid"))) {
					out.add(pick(lib.series(s), "SeriesID", "SeriesName", "BrandID", "BrandName", "Price", "img"));
				}
			}
			return Reply.json(out);
		}
		case "series_detail": {
			Map<String, Object> s = lib.find(lib.series, "SeriesID", r.get("sid"));
			if (s == null) {
				return Reply.notFound();
			}
			Map<String, Object> out = lib.series(s);
			out.put("pl_count", comments("sid:" + s.get("SeriesID")).size());
			return Reply.json(out);
		}
		case "car":
		case "haoche_car": {
			List<Object> out = new ArrayList<>();
			for (Map<String, Object> c : lib.cars) {
				if (eq(c.get("SeriesID"), r.get("sid"))) {
					Map<String, Object> car = pick(lib.car(c), "SeriesID", "CarID", "CarFullName", "JB2", "JB3",
							"JB5", "JB8", "JG", "img");
					if (t.equals("car")) {
						car.put("JG", wan(Long.parseLong((String) car.get("JG"))));
					}
					out.add(car);
				}
			}
			return Reply.json(out);
		}
		case "detail": {
			Map<String, Object> c = lib.find(lib.cars, "CarID", r.get("cid"));
			return c == null ? Reply.notFound() : Reply.json(lib.car(c));
		}
		default:
			return Reply.notFound();
		}
	}

	/** car_picture_interface.php t=series|car&id[&limit]: [{LmUrl,LbUrl,Ls5Url,Picname}]. */
	static Reply photos(Req r) throws IOException {
		Lib lib = new Lib();
		String t = r.get("t", "");
		long limit = r.num("limit", Long.MAX_VALUE);
		List<Object> out = new ArrayList<>();
		for (Map<String, Object> p : lib.photos) {
			Map<String, Object> c = lib.find(lib.cars, "CarID", String.valueOf(p.get("CarID")));
			boolean match = t.equals("car") ? eq(p.get("CarID"), r.get("id"))
					: t.equals("series") && c != null && eq(c.get("SeriesID"), r.get("id"));
			if (match && out.size() < limit) {
				String base = IMG + "photo/" + p.get("CarID") + "_" + (lib.photos.indexOf(p) + 1);
				Map<String, Object> m = new LinkedHashMap<>();
				m.put("LmUrl", base + "_m.jpg");
				m.put("LbUrl", base + "_b.jpg");
				m.put("Ls5Url", base + "_s.jpg");
				m.put("Picname", p.get("Picname"));
				out.add(m);
			}
		}
		return Reply.json(out);
	}

	/**
	 * car_saleman_price_interface.php seriesid[,carid]: the dealers of the series' brand
	 * [{basic_price,fullcompanyname,address,telphone}], each quoting its discount on the car's price
	 * (carid) or on the series' lowest price, in ten-thousands of yuan.
	 */
	static Reply dealers(Req r) throws IOException {
		Lib lib = new Lib();
		Map<String, Object> s = lib.find(lib.series, "SeriesID", r.get("seriesid"));
		List<Object> out = new ArrayList<>();
		// brandid is not used: the app sends 0 there until the series' details have come
		if (s == null) {
			return Reply.json(out);
		}
		long price = Long.MAX_VALUE;
		for (Map<String, Object> c : lib.all(lib.cars, "SeriesID", s.get("SeriesID"))) {
			if (r.get("carid") == null || eq(c.get("CarID"), r.get("carid"))) {
				price = Math.min(price, ((Number) c.get("JG")).longValue());
			}
		}
		if (price == Long.MAX_VALUE) {
			return Reply.json(out);
		}
		for (Map<String, Object> d : lib.all(lib.dealers, "BrandID", s.get("BrandID"))) {
			Map<String, Object> m = new LinkedHashMap<>();
			m.put("basic_price", wan(Lib.quote(d, price)) + "万");
			m.putAll(pick(d, "fullcompanyname", "address", "telphone"));
			out.add(m);
		}
		return Reply.json(out);
	}

	// ---------------------------------------------------------------- comments

	/** Comments per "post:<id>", "sid:<id>" or "cid:<id>", newest first, seeded from data. */
	private static Map<String, List<Map<String, Object>>> store;

	static synchronized List<Map<String, Object>> comments(String key) throws IOException {
		if (store == null) {
			store = new HashMap<>();
			Map<String, Object> data = json("comments.json");
			for (String k : data.keySet()) {
				List<Map<String, Object>> seeds = new ArrayList<>(list(data, k));
				String dateKey = k.startsWith("post:") ? "comment_date" : "pl_time";
				seeds.sort((a, b) -> String.valueOf(b.get(dateKey)).compareTo(String.valueOf(a.get(dateKey))));
				store.put(k, seeds);
			}
		}
		return store.computeIfAbsent(key, k -> new ArrayList<>());
	}

	/**
	 * One page of a list, newest first. With pagesize (the newer screens) page 0 is the first page;
	 * without it (the older CommentActivity, which asks for page=1) pages count from 1, 20 a page.
	 */
	static List<Map<String, Object>> page(List<Map<String, Object>> all, Req r) {
		long size = r.num("pagesize", 0);
		long page = size > 0 ? r.num("page", 0) : r.num("page", 1) - 1;
		if (size <= 0) {
			size = 20;
		}
		long from = page * size;
		if (page < 0 || from >= all.size()) {
			return new ArrayList<>();
		}
		return new ArrayList<>(all.subList((int) from, (int) Math.min(all.size(), from + size)));
	}

	static String now() {
		return LocalDateTime.now().format(DATE);
	}

	static String avatar(String name) {
		return IMG + "avatar/" + (name.isEmpty() ? "guest" : "u" + Integer.toHexString(name.hashCode())) + ".png";
	}

	/** wp-getpinglun.php post_id,page[,pagesize]: {"code":0,"data":[comment...]}. */
	static Reply postComments(Req r) throws IOException {
		Map<String, Object> out = new LinkedHashMap<>();
		List<Object> data = new ArrayList<>();
		if (r.get("post_id", "").isEmpty()) {
			out.put("code", -1);
			out.put("data", data);
			return Reply.json(out);
		}
		List<Map<String, Object>> all = comments("post:" + r.get("post_id").trim());
		synchronized (StubServer.class) {
			for (Map<String, Object> c : page(all, r)) {
				String author = String.valueOf(c.get("comment_author"));
				String date = String.valueOf(c.get("comment_date"));
				Map<String, Object> m = new LinkedHashMap<>();
				m.put("comment_author", author);
				m.put("avatar", avatar(author));
				m.put("timestamp", LocalDateTime.parse(date, DATE).atZone(ZoneId.systemDefault()).toEpochSecond());
				m.put("comment_content", c.get("comment_content"));
				m.put("comment_date", date);
				data.add(m);
			}
		}
		out.put("code", 0);
		out.put("data", data);
		return Reply.json(out);
	}

	/** wp-forpinglun.php post_id,con: "0" kept as the newest, "-4" empty content, "-2" no post. */
	static Reply postCommentAdd(Req r) throws IOException {
		String con = r.get("con", "").trim();
		if (con.isEmpty()) {
			return Reply.text("-4");
		}
		if (r.get("post_id", "").isEmpty()) {
			return Reply.text("-2");
		}
		List<Map<String, Object>> all = comments("post:" + r.get("post_id").trim());
		Map<String, Object> c = new LinkedHashMap<>();
		c.put("comment_author", r.get("author", ""));
		c.put("comment_date", now());
		c.put("comment_content", con);
		synchronized (StubServer.class) {
			all.add(0, c);
		}
		return Reply.text("0");
	}

	/**
	 * car_comment_interface.php: list type=sid|cid&id&page&pagesize -> {"code":0,"data":[...]}
	 * newest first; post type&id&content -> "0" kept, "-4" empty content, "-2" bad type or id.
	 */
	static Reply carComments(Req r) throws IOException {
		String type = r.get("type", "");
		String id = r.get("id", "").trim();
		Lib lib = new Lib();
		Map<String, Object> series = null;
		if (type.equals("sid")) {
			series = lib.find(lib.series, "SeriesID", id);
		} else if (type.equals("cid")) {
			Map<String, Object> c = lib.find(lib.cars, "CarID", id);
			series = c == null ? null : lib.find(lib.series, "SeriesID", String.valueOf(c.get("SeriesID")));
		}
		boolean known = (type.equals("sid") || type.equals("cid")) && id.matches("\\d+");
		if (r.params.containsKey("content")) {
			String content = r.get("content", "").trim();
			if (content.isEmpty()) {
				return Reply.text("-4");
			}
			if (!known) {
				return Reply.text("-2");
			}
			Map<String, Object> c = new LinkedHashMap<>();
			c.put("pl_username", r.get("username", ""));
			c.put("pl_content", content);
			c.put("pl_time", now());
			c.put("zongti_score", r.get("score", "0"));
			c.put("PlIP", r.remote);
			c.put("pl_replay", "");
			List<Map<String, Object>> all = comments(type + ":" + id);
			synchronized (StubServer.class) {
				all.add(0, c);
			}
			return Reply.text("0");
		}
		Map<String, Object> out = new LinkedHashMap<>();
		List<Object> data = new ArrayList<>();
		out.put("code", known ? 0 : -1);
		out.put("data", data);
		if (!known) {
			return Reply.json(out);
		}
		List<Map<String, Object>> all = comments(type + ":" + id);
		synchronized (StubServer.class) {
			List<Map<String, Object>> page = page(all, r);
			for (Map<String, Object> c : page) {
				String user = String.valueOf(c.get("pl_username"));
				Map<String, Object> m = pick(c, "pl_content", "pl_replay", "PlIP", "pl_time");
				m.put("tou", avatar(user));
				m.put("pl_username", user);
				m.put("SeriesName", series == null ? "" : series.get("SeriesName"));
				m.put("zongti_score", c.get("zongti_score"));
				int index = 0;
				while (all.get(index) != c) {
					index++;
				}
				m.put("lou", all.size() - index);
				data.add(m);
			}
		}
		return Reply.json(out);
	}

	// ---------------------------------------------------------------- share stand-in
	// Sina Weibo (api.weibo.com), Tencent Weibo (open.t.qq.com) and QQ Zone (graph.qq.com) on the
	// plain-http URLs BaseShareActivity names. There is no sign-in page: the authorize URL signs in
	// at once and redirects to redirect_uri with "#access_token=..&expires_in=.." plus uid (Sina) or
	// openid, remembering the token; without client_id it redirects with "?error=invalid_client".
	// A post carrying a token issued for that service is kept (per service and user) and answered in
	// the service's JSON shape; anything else gets the service's error JSON, with status 200 so the
	// app (NetAccessUtil returns null on other statuses) reads it.

	/** Issued tokens: token -> {service, user}; posts per "service:user", newest first. */
	private static final Map<String, String[]> SHARE_TOKENS = new HashMap<>();
	private static final Map<String, List<Map<String, Object>>> SHARE_POSTS = new HashMap<>();
	private static long shareIds = 4000000000L;

	static synchronized Reply shareAuthorize(String service, Req r) {
		String redirect = r.get("redirect_uri", "");
		if (redirect.isEmpty()) {
			return new Reply(400, "text/plain; charset=utf-8", "redirect_uri missing".getBytes(StandardCharsets.UTF_8));
		}
		if (r.get("client_id", "").isEmpty()) {
			return Reply.redirect(redirect + "?error=invalid_client&error_description=client_id+missing");
		}
		// one user per app key
		String user = String.valueOf(r.get("client_id").hashCode() & 0x7fffffff);
		String token = service + "." + java.util.UUID.randomUUID().toString().replace("-", "");
		SHARE_TOKENS.put(token, new String[] { service, user });
		return Reply.redirect(redirect + "#access_token=" + token + "&expires_in=604800"
				+ (service.equals("sina") ? "&uid=" : "&openid=") + user);
	}

	/** The {service, user} of an issued token when it was issued for this service, else null. */
	static String[] shareUser(Req r, String service) {
		String[] issued = SHARE_TOKENS.get(r.get("access_token", ""));
		return issued != null && issued[0].equals(service) ? issued : null;
	}

	static String shareValue(Req r, String key) {
		return r.get(key, "").trim();
	}

	static Map<String, Object> shareKeep(String[] user, Map<String, Object> post) {
		SHARE_POSTS.computeIfAbsent(user[0] + ":" + user[1], k -> new ArrayList<>()).add(0, post);
		return post;
	}

	static Map<String, Object> shareMap(Object... keyValues) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < keyValues.length; i += 2) {
			m.put((String) keyValues[i], keyValues[i + 1]);
		}
		return m;
	}

	/**
	 * Sina statuses/update.json access_token,status and upload.json (plus the picture "pic"): the
	 * status {created_at,id,idstr,text,pic_ids,user}, else {error,error_code,request}.
	 */
	static synchronized Reply sinaPost(Req r) {
		String[] user = shareUser(r, "sina");
		String status = shareValue(r, "status");
		boolean upload = r.path.endsWith("/upload.json");
		if (user == null) {
			return Reply.json(shareMap("error", "invalid_access_token", "error_code", 21332, "request", r.path));
		}
		if (status.isEmpty() || (upload && !r.files.containsKey("pic"))) {
			return Reply.json(shareMap("error", "miss required parameter (" + (status.isEmpty() ? "status" : "pic")
					+ "), see doc for more info.", "error_code", 10016, "request", r.path));
		}
		List<Object> pics = new ArrayList<>();
		if (upload) {
			CRC32 crc = new CRC32();
			crc.update(r.files.get("pic"));
			pics.add(Long.toHexString(crc.getValue()));
		}
		long id = ++shareIds;
		String created = java.time.ZonedDateTime.now().format(
				DateTimeFormatter.ofPattern("EEE MMM dd HH:mm:ss Z yyyy", java.util.Locale.US));
		return Reply.json(shareKeep(user, shareMap("created_at", created, "id", id, "idstr", String.valueOf(id),
				"text", status, "pic_ids", pics, "user", shareMap("id", Long.valueOf(user[1])))));
	}

	/** Sina statuses/user_timeline.json access_token: {"statuses":[...],"total_number":n}, newest first. */
	static synchronized Reply sinaTimeline(Req r) {
		String[] user = shareUser(r, "sina");
		if (user == null) {
			return Reply.json(shareMap("error", "invalid_access_token", "error_code", 21332, "request", r.path));
		}
		List<Map<String, Object>> posts = SHARE_POSTS.getOrDefault("sina:" + user[1], new ArrayList<>());
		return Reply.json(shareMap("statuses", new ArrayList<>(posts), "total_number", posts.size()));
	}

	/**
	 * Tencent Weibo api/t/add access_token,openid,content[,clientip] and add_pic (plus "pic"):
	 * {"data":{"id","time"},"errcode":0,"msg":"ok","ret":0,"seqid"}; ret 3 bad token, 1 bad params.
	 */
	static synchronized Reply tencentPost(Req r) {
		String[] user = shareUser(r, "tencentweibo");
		String content = shareValue(r, "content");
		boolean pic = r.path.endsWith("/add_pic");
		long seqid = ++shareIds;
		if (user == null || !user[1].equals(shareValue(r, "openid"))) {
			return Reply.json(shareMap("data", null, "errcode", 36, "msg", "check token error", "ret", 3, "seqid", seqid));
		}
		if (content.isEmpty() || (pic && !r.files.containsKey("pic"))) {
			return Reply.json(shareMap("data", null, "errcode", 0, "msg", "params error", "ret", 1, "seqid", seqid));
		}
		long time = System.currentTimeMillis() / 1000;
		shareKeep(user, shareMap("id", String.valueOf(seqid), "text", content, "timestamp", time,
				"image", pic ? r.files.get("pic").length : 0));
		return Reply.json(shareMap("data", shareMap("id", String.valueOf(seqid), "time", time),
				"errcode", 0, "msg", "ok", "ret", 0, "seqid", seqid));
	}

	/**
	 * QQ Zone share/add_share access_token,openid,title,url[,images]: {"ret":0,"msg":"","share_id"};
	 * ret 100016 bad token, 100001 a missing title or url.
	 */
	static synchronized Reply qqzonePost(Req r) {
		String[] user = shareUser(r, "qqzone");
		String title = shareValue(r, "title");
		String url = shareValue(r, "url");
		if (user == null || !user[1].equals(shareValue(r, "openid"))) {
			return Reply.json(shareMap("ret", 100016, "msg", "access token check failed"));
		}
		if (title.isEmpty() || url.isEmpty()) {
			return Reply.json(shareMap("ret", 100001, "msg", "缺少参数"));
		}
		String id = String.valueOf(++shareIds);
		shareKeep(user, shareMap("share_id", id, "title", title, "url", url, "images", shareValue(r, "images")));
		return Reply.json(shareMap("ret", 0, "msg", "", "share_id", id));
	}
	// end of share stand-in

	// ---------------------------------------------------------------- JSON

	/** Small JSON reader (objects as LinkedHashMap, arrays as List, integers as Long) and writer. */
	static final class Json {
		private final String s;
		private int i;

		private Json(String s) {
			this.s = s;
		}

		static Object parse(String text) {
			Json p = new Json(text);
			Object v = p.value();
			p.ws();
			if (p.i != text.length()) {
				throw p.error();
			}
			return v;
		}

		private IllegalArgumentException error() {
			return new IllegalArgumentException("bad JSON at " + i);
		}

		private void ws() {
			while (i < s.length() && Character.isWhitespace(s.charAt(i))) {
				i++;
			}
		}

		private Object value() {
			ws();
			if (i >= s.length()) {
				throw error();
			}
			char c = s.charAt(i);
			if (c == '{') {
				Map<String, Object> m = new LinkedHashMap<>();
				i++;
				ws();
				if (s.charAt(i) == '}') {
					i++;
					return m;
				}
				while (true) {
					ws();
					String k = string();
					ws();
					expect(':');
					m.put(k, value());
					ws();
					if (s.charAt(i) == ',') {
						i++;
					} else {
						expect('}');
						return m;
					}
				}
			}
			if (c == '[') {
				List<Object> l = new ArrayList<>();
				i++;
				ws();
				if (s.charAt(i) == ']') {
					i++;
					return l;
				}
				while (true) {
					l.add(value());
					ws();
					if (s.charAt(i) == ',') {
						i++;
					} else {
						expect(']');
						return l;
					}
				}
			}
			if (c == '"') {
				return string();
			}
			for (String word : new String[] { "true", "false", "null" }) {
				if (s.startsWith(word, i)) {
					i += word.length();
					return word.equals("null") ? null : Boolean.valueOf(word);
				}
			}
			int start = i;
			while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) {
				i++;
			}
			String num = s.substring(start, i);
			if (num.isEmpty()) {
				throw error();
			}
			return num.matches("-?\\d+") ? (Object) Long.valueOf(num) : new BigDecimal(num);
		}

		private void expect(char c) {
			if (i >= s.length() || s.charAt(i) != c) {
				throw error();
			}
			i++;
		}

		private String string() {
			expect('"');
			StringBuilder b = new StringBuilder();
			while (true) {
				char c = s.charAt(i++);
				if (c == '"') {
					return b.toString();
				}
				if (c == '\\') {
					char e = s.charAt(i++);
					switch (e) {
					case 'n': b.append('\n'); break;
					case 't': b.append('\t'); break;
					case 'r': b.append('\r'); break;
					case 'b': b.append('\b'); break;
					case 'f': b.append('\f'); break;
					case 'u': b.append((char) Integer.parseInt(s.substring(i, i + 4), 16)); i += 4; break;
					default: b.append(e);
					}
				} else {
					b.append(c);
				}
			}
		}

		static String write(Object o) {
			StringBuilder b = new StringBuilder();
			write(o, b);
			return b.toString();
		}

		private static void write(Object o, StringBuilder b) {
			if (o instanceof Map) {
				b.append('{');
				boolean first = true;
				for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
					b.append(first ? "" : ",");
					first = false;
					write(String.valueOf(e.getKey()), b);
					b.append(':');
					write(e.getValue(), b);
				}
				b.append('}');
			} else if (o instanceof List) {
				b.append('[');
				boolean first = true;
				for (Object v : (List<?>) o) {
					b.append(first ? "" : ",");
					first = false;
					write(v, b);
				}
				b.append(']');
			} else if (o instanceof String) {
				b.append('"');
				for (char c : ((String) o).toCharArray()) {
					switch (c) {
					case '"': b.append("\\\""); break;
					case '\\': b.append("\\\\"); break;
					case '\n': b.append("\\n"); break;
					case '\r': b.append("\\r"); break;
					case '\t': b.append("\\t"); break;
					default:
						if (c < 0x20) {
							b.append(String.format("\\u%04x", (int) c));
						} else {
							b.append(c);
						}
					}
				}
				b.append('"');
			} else if (o instanceof BigDecimal) {
				b.append(((BigDecimal) o).toPlainString());
			} else {
				b.append(o);
			}
		}
	}

	// ---------------------------------------------------------------- PNG

	/** A solid placeholder picture whose colour comes from the path. */
	static byte[] png(String key, int w, int h) throws IOException {
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(Color.getHSBColor((key.hashCode() & 0x7fffffff) % 360 / 360f, 0.45f, 0.85f));
		g.fillRect(0, 0, w, h);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}
}
