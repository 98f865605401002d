// Replacement of the app's backend (see BackendServer): its tables (lists of org.json records with an "id"),
// the request's form fields, and small helpers.
package backend;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class Store {
	final Map<String, List<JSONObject>> db = new HashMap<>();
	Map<String, String> p;

	/** A refusal: answered with code "1" and this message. */
	static class No extends RuntimeException {
		No(String m) {
			super(m);
		}
	}

	List<JSONObject> t(String table) {
		return db.computeIfAbsent(table, k -> new ArrayList<>());
	}

	Stream<JSONObject> s(String table) {
		return t(table).stream();
	}

	JSONObject find(String table, String key, String value) {
		return s(table).filter(r -> g(r, key).equals(value)).findFirst().orElse(null);
	}

	JSONObject get(String table, String id) {
		return id == null || id.isEmpty() ? null : find(table, "id", id);
	}

	JSONObject must(String table, String id, String what) {
		JSONObject r = get(table, id);
		if (r == null) throw new No(what + "不存在");
		return r;
	}

	JSONObject add(String table, Object... kv) {
		JSONObject r = put(o(kv), "id", String.valueOf(s(table).mapToInt(v -> v.optInt("id")).max().orElse(0) + 1));
		t(table).add(r);
		return r;
	}

	static String g(JSONObject r, String key) {
		return r == null ? "" : r.optString(key);
	}

	static JSONObject put(JSONObject r, Object... kv) {
		try {
			for (int i = 0; i < kv.length; i += 2) r.put((String) kv[i], kv[i + 1]);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
		return r;
	}

	static JSONObject o(Object... kv) {
		return put(new JSONObject(), kv);
	}

	static JSONObject pick(JSONObject r, String... keys) {
		JSONObject c = new JSONObject();
		for (String k : keys) put(c, k, r.opt(k) == null ? "" : r.opt(k));
		return c;
	}

	static JSONArray arr(Stream<?> items) {
		return new JSONArray(items.toList());
	}

	static String flag(boolean b) {
		return b ? "1" : "0";
	}

	static boolean like(JSONObject r, String q, String... keys) {
		return q.isBlank() || Stream.of(keys).anyMatch(k -> g(r, k).contains(q.trim()));
	}

	/** Whether the date part of a time lies in [begin, end] (yyyy-MM-dd; an empty bound is open). */
	static boolean within(String time, String begin, String end) {
		String d = time.length() > 10 ? time.substring(0, 10) : time;
		return (begin.isEmpty() || d.compareTo(begin) >= 0) && (end.isEmpty() || d.compareTo(end) <= 0);
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	static String day(int offset) {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + offset * 86400000L));
	}

	String p(String key) {
		return p.getOrDefault(key, "");
	}

	String req(String key, String what) {
		String v = p(key).trim();
		if (v.isEmpty()) throw new No(what + "不能为空");
		return v;
	}

	String phone(String key) {
		String v = req(key, "手机号");
		if (!v.matches("1[3-9]\\d{9}")) throw new No("手机号码格式不正确");
		return v;
	}

	String pwd(String key) {
		String v = req(key, "密码");
		if (v.length() < 6 || v.length() > 12) throw new No("密码长度应为6-12位");
		return v;
	}

	List<String> ids(String key) {
		return Stream.of(p(key).split(",")).map(String::trim).filter(v -> !v.isEmpty()).toList();
	}

	/** pageNo from 1 and pageSize; without pageSize the whole list. */
	JSONArray page(Stream<?> items) {
		int no = p("pageNo").matches("\\d+") ? Math.max(1, Integer.parseInt(p("pageNo"))) : 1;
		int size = p("pageSize").matches("\\d+") ? Math.max(1, Integer.parseInt(p("pageSize"))) : Integer.MAX_VALUE;
		return arr(items.skip((long) (no - 1) * size).limit(size));
	}
}
