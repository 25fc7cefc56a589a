package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Executors;

/**
 * Stand-in for the app's backend servers (market catalogue and points/account), on 127.0.0.1.
 * POST /api takes the clients' JSON body and asks each channel in turn for the reply to its TAG;
 * other paths go to the route with the longest matching prefix.
 */
public class StandInServer {
	private static StandInServer running;

	public final Store store;
	public final int port;
	private HttpServer http;
	private final List<Channel> channels = new ArrayList<Channel>();
	private final TreeMap<String, Route> routes = new TreeMap<String, Route>();

	public static void main(String[] args) throws Exception {
		ensureStarted(args.length > 0 ? Integer.parseInt(args[0]) : 18080);
	}

	public static synchronized StandInServer ensureStarted(int port) throws Exception {
		if (running == null) {
			running = new StandInServer(port);
		}
		return running;
	}

	private StandInServer(int port) throws Exception {
		this.port = port;
		store = new Store();
		AccountChannel account = new AccountChannel(this);
		addChannel(account);
		addChannel(new PointsChannel(this, account));
		addChannel(new LenjoyChannel(this, account));
		addChannel(new MarketChannel(this, account));
		addRoute("/img/", new Route() {
			public boolean serve(HttpExchange ex, String path) throws Exception {
				send(ex, 200, "image/png", Images.solid(path));
				return true;
			}
		});
		addRoute("/files/", new Route() {
			public boolean serve(HttpExchange ex, String path) throws Exception {
				byte[] b = store.getFile(path.substring(7));
				if (b == null) {
					return false;
				}
				send(ex, 200, path.endsWith(".png") ? "image/png" : "image/jpeg", b);
				return true;
			}
		});
		try {
			http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		} catch (java.net.BindException e) {
			// another instance of this program (another Robolectric sandbox of the same JVM) already serves the port
			log("port " + port + " already served");
			return;
		}
		http.setExecutor(Executors.newCachedThreadPool());
		http.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) {
				try {
					dispatch(ex);
				} catch (Throwable e) {
					log("error on " + ex.getRequestURI() + ": " + e);
					e.printStackTrace();
					try {
						send(ex, 500, "text/plain", "error".getBytes(StandardCharsets.UTF_8));
					} catch (Exception ignored) {
					}
				} finally {
					ex.close();
				}
			}
		});
		http.start();
		log("listening on " + url("/api"));
	}

	/** Channels are asked in the order they were added. */
	public void addChannel(Channel c) {
		channels.add(c);
	}

	/** Requests whose path starts with prefix (and no longer added prefix) go to r. */
	public void addRoute(String prefix, Route r) {
		routes.put(prefix, r);
	}

	/** An absolute URL on this server for a path beginning with "/"; other text is returned as it is. */
	public String url(String path) {
		return path.startsWith("/") ? "http://127.0.0.1:" + port + path : path;
	}

	public static void log(String msg) {
		System.out.println("[standin] " + msg);
	}

	public static void send(HttpExchange ex, int code, String type, byte[] body) throws Exception {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	public static byte[] readBody(HttpExchange ex) throws Exception {
		InputStream in = ex.getRequestBody();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	private void dispatch(HttpExchange ex) throws Exception {
		String path = ex.getRequestURI().getPath();
		if (path.equals("/api") && ex.getRequestMethod().equals("POST")) {
			String text = new String(readBody(ex), StandardCharsets.UTF_8).trim();
			if (!text.startsWith("{")) {
				text = URLDecoder.decode(text, "UTF-8");
				text = text.substring(Math.max(0, text.indexOf('{')));
			}
			Map<String, Object> reply = answer(text);
			send(ex, 200, "application/json; charset=utf-8", Json.write(reply).getBytes(StandardCharsets.UTF_8));
			return;
		}
		for (Map.Entry<String, Route> e : routes.descendingMap().entrySet()) {
			if (path.startsWith(e.getKey())) {
				if (e.getValue().serve(ex, path)) {
					return;
				}
				break;
			}
		}
		send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
	}

	/** The reply to one POST /api body. */
	public Map<String, Object> answer(String text) throws Exception {
		Req req = new Req(this, Json.parseObject(text));
		Map<String, Object> reply = null;
		synchronized (store) {
			for (Channel c : channels) {
				reply = c.handle(req);
				if (reply != null) {
					break;
				}
			}
		}
		if (reply == null) {
			log("unknown TAG " + req.tag);
			reply = Json.obj("RESULT_CODE", -1, "MSG", "未知接口 " + req.tag);
		}
		return reply;
	}
}
