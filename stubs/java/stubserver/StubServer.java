/*
 * Serves each request on daemon pool threads through serve(). The path has repeated slashes
 * collapsed and its base stripped. A paths/pictures/ request returns an uploaded image held by
 * api, read under a lock on api, or else a solid-colour PNG built by png(). Any other path under a
 * base has its query and body parameters merged, with a multipart file part kept apart. Its
 * version prefix becomes a number, and any method other than GET is treated as POST before
 * api.call answers. An exception becomes a JSON reply with statusCode -1. main blocks forever
 * after printing the base URL.
 */
package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the app's backend, which cannot be had: a small HTTP server on 127.0.0.1 that
 * answers the app's API (../shared/api.md) from an in-memory state built from a seed file
 * (stubs/data/seed.json, or the path in system property stubserver.seed). It serves both bases
 * (/cricket/ and /cricpooling/), the version prefixes v1/, api/v2/ and api/v3/, and placeholder
 * pictures under /cricket/pictures/.
 */
public class StubServer {

	private final HttpServer server;
	private final ExecutorService pool;
	private final Api api;

	private StubServer(int port) throws Exception {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		byte[] seed = Files.readAllBytes(Paths.get(System.getProperty("stubserver.seed", "stubs/data/seed.json")));
		api = new Api(getBaseUrl(), new JSONObject(new String(seed, "UTF-8").replace("{base}", getBaseUrl())));
		pool = Executors.newCachedThreadPool(new ThreadFactory() {
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, "stubserver");
				t.setDaemon(true);
				return t;
			}
		});
		server.setExecutor(pool);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				serve(exchange);
			}
		});
		server.start();
	}

	public static StubServer start(int port) {
		try {
			return new StubServer(port);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public String getBaseUrl() {
		return "http://127.0.0.1:" + getPort() + "/cricket/";
	}

	public void stop() {
		server.stop(0);
		pool.shutdownNow();
	}

	public static void main(String[] args) throws Exception {
		StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		System.out.println(s.getBaseUrl());
		new CountDownLatch(1).await();
	}

	private void serve(HttpExchange ex) throws IOException {
		byte[] out;
		String type = "application/json; charset=UTF-8";
		int code = 200;
		try {
			String path = ex.getRequestURI().getRawPath().replaceAll("/{2,}", "/");
			String rest = path.replaceFirst("^/(cricket|cricpooling)/", "");
			if (rest.startsWith("pictures/")) {
				String name = rest.substring(rest.lastIndexOf('/') + 1);
				synchronized (api) {
					out = api.uploads.get(name);
				}
				type = out != null ? "image/jpeg" : "image/png";
				if (out == null) out = png(name, api.colour(name));
			} else if (rest.equals(path)) {
				code = 404;
				out = "Not found".getBytes("UTF-8");
			} else {
				Map<String, String> p = new HashMap<>();
				params(ex.getRequestURI().getRawQuery(), p);
				byte[] body = read(ex.getRequestBody()), file = null;
				String ct = ex.getRequestHeaders().getFirst("Content-Type");
				if (ct != null && ct.startsWith("multipart/")) file = multipart(body, ct, p);
				else params(new String(body, "UTF-8"), p);
				int ver = rest.startsWith("v1/") ? 1 : rest.startsWith("api/v2/") ? 2 : rest.startsWith("api/v3/") ? 3 : 0;
				rest = rest.replaceFirst("^(v1|api/v2|api/v3)/", "");
				String method = "GET".equals(ex.getRequestMethod()) ? "GET" : "POST";
				out = api.call(method, ver, rest, p, file, ex.getRequestHeaders().getFirst("Sc-Auth-Token")).toString().getBytes("UTF-8");
			}
		} catch (Exception e) {
			out = ("{\"statusCode\":-1,\"statusMessage\":" + JSONObject.quote(String.valueOf(e)) + ",\"data\":{}}").getBytes("UTF-8");
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, out.length);
		ex.getResponseBody().write(out);
		ex.close();
	}

	private static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;) b.write(buf, 0, n);
		return b.toByteArray();
	}

	private static void params(String s, Map<String, String> p) {
		if (s == null) return;
		for (String kv : s.split("&")) {
			int i = kv.indexOf('=');
			if (kv.isEmpty()) continue;
			p.put(decode(i < 0 ? kv : kv.substring(0, i)), i < 0 ? "" : decode(kv.substring(i + 1)));
		}
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	/** Puts the text parts into p and returns the bytes of the file part (null if none). */
	private static byte[] multipart(byte[] body, String ct, Map<String, String> p) throws IOException {
		String b = new String(body, "ISO-8859-1"), d = "--" + ct.replaceFirst("(?s).*boundary=\"?([^\";]+)\"?.*", "$1");
		byte[] file = null;
		Pattern name = Pattern.compile("(?i)[; ]name=\"([^\"]*)\"");
		for (int i = b.indexOf(d), h, e; i >= 0; i = e) {
			if ((h = b.indexOf("\r\n\r\n", i)) < 0 || (e = b.indexOf(d, h)) < 0) break;
			String head = b.substring(i, h);
			byte[] v = b.substring(h + 4, Math.max(h + 4, e - 2)).getBytes("ISO-8859-1");
			Matcher m = name.matcher(head);
			if (head.toLowerCase().contains("filename=")) file = v;
			else if (m.find())
				p.put(m.group(1), new String(v, "UTF-8"));
		}
		return file;
	}

	/** A solid-colour PNG; the size comes from a "_<w>x<h>." part of the name (100x100 otherwise). */
	static byte[] png(String name, int rgb) throws IOException {
		Matcher m = Pattern.compile("_(\\d{1,4})x(\\d{1,4})\\.").matcher(name);
		boolean sized = m.find();
		int w = sized ? Math.max(1, Integer.parseInt(m.group(1))) : 100, h = sized ? Math.max(1, Integer.parseInt(m.group(2))) : 100;
		byte[] row = new byte[1 + 3 * w];
		for (int x = 0; x < w; x++) {
			row[1 + 3 * x] = (byte) (rgb >> 16);
			row[2 + 3 * x] = (byte) (rgb >> 8);
			row[3 + 3 * x] = (byte) rgb;
		}
		ByteArrayOutputStream raw = new ByteArrayOutputStream(), o = new ByteArrayOutputStream();
		DeflaterOutputStream z = new DeflaterOutputStream(raw);
		for (int y = 0; y < h; y++) z.write(row);
		z.close();
		o.write(new byte[] { (byte) 137, 80, 78, 71, 13, 10, 26, 10 });
		chunk(o, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put((byte) 8).put((byte) 2).array());
		chunk(o, "IDAT", raw.toByteArray());
		chunk(o, "IEND", new byte[0]);
		return o.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream o, String type, byte[] data) throws IOException {
		DataOutputStream s = new DataOutputStream(o);
		byte[] t = type.getBytes("ISO-8859-1");
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		s.writeInt(data.length);
		s.write(t);
		s.write(data);
		s.writeInt((int) crc.getValue());
	}
}
