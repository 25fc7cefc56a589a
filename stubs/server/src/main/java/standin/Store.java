package standin;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in server: the store, read once from seed.json (system property standin.seed, else
 * stubs/server/seed.json under the working directory) and then kept and changed in memory.
 * Top-level sections per channel ("account", "points", "lenjoy", "market"); files put at run time are served under /files/.
 */
public class Store {
	public final Map<String, Object> root;
	private final Map<String, byte[]> files = new HashMap<String, byte[]>();

	public Store() throws Exception {
		String path = System.getProperty("standin.seed", "stubs/server/seed.json");
		root = Json.parseObject(new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8));
	}

	public Map<String, Object> section(String name) {
		return Json.map(root, name);
	}

	/** The objects of section.key (created empty when missing). */
	public List<Map<String, Object>> list(String section, String key) {
		return Json.maps(section(section), key);
	}

	/** The first object in list whose key has the given text value, else null. */
	public static Map<String, Object> find(List<Map<String, Object>> list, String key, String value) {
		for (Map<String, Object> m : list) {
			if (Json.str(m, key).equals(value)) {
				return m;
			}
		}
		return null;
	}

	/** One more than the largest numeric key in list (1 for an empty list). */
	public static long nextId(List<Map<String, Object>> list, String key) {
		long max = 0;
		for (Map<String, Object> m : list) {
			max = Math.max(max, Json.num(m, key, 0));
		}
		return max + 1;
	}

	public synchronized void putFile(String name, byte[] data) {
		files.put(name, data);
	}

	public synchronized byte[] getFile(String name) {
		return files.get(name);
	}

	public static String day(long time) {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(time));
	}

	public static String date(long time) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(time));
	}
}
