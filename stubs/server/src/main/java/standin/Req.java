package standin;

import java.util.LinkedHashMap;
import java.util.Map;

/** Stand-in server: one POST /api request, its outer JSON and its decrypted ENCRY_DATA. */
public class Req {
	public final Map<String, Object> body;
	public final Map<String, Object> data;
	public final String tag;
	public final StandInServer server;

	public Req(StandInServer server, Map<String, Object> body) throws Exception {
		this.server = server;
		this.body = body;
		String enc = Json.str(body, "ENCRY_DATA");
		data = enc.length() > 0 ? Json.parseObject(Des3.decrypt(enc)) : new LinkedHashMap<String, Object>();
		tag = Json.str(body, "TAG");
	}

	/** The value of k in ENCRY_DATA, else in the outer JSON, as text ("" when absent). */
	public String str(String k) {
		return data.containsKey(k) ? Json.str(data, k) : Json.str(body, k);
	}

	public long num(String k, long def) {
		return data.containsKey(k) ? Json.num(data, k, def) : Json.num(body, k, def);
	}

	public int i(String k) {
		return (int) num(k, 0);
	}

	public boolean has(String k) {
		return data.containsKey(k) || body.containsKey(k);
	}

	public Object get(String k) {
		return data.containsKey(k) ? data.get(k) : body.get(k);
	}

	public Store store() {
		return server.store;
	}
}
