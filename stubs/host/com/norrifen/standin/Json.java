// Part of the backend stand-in (the app's server cannot be had): the JSON it writes.
package com.norrifen.standin;

import java.util.LinkedHashMap;
import java.util.Map;

/** Writes replies: maps, lists, strings, numbers, booleans and null. */
public final class Json {

	private Json() {
	}

	/** An object from alternating keys and values. */
	public static String obj(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put((String) kv[i], kv[i + 1]);
		}
		return write(m);
	}

	public static String write(Object v) {
		StringBuilder sb = new StringBuilder();
		append(sb, v);
		return sb.toString();
	}

	private static void append(StringBuilder sb, Object v) {
		if (v == null || v instanceof Number || v instanceof Boolean) {
			sb.append(v);
		} else if (v instanceof Map) {
			sb.append('{');
			String sep = "";
			for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
				sb.append(sep);
				quote(sb, String.valueOf(e.getKey()));
				sb.append(':');
				append(sb, e.getValue());
				sep = ",";
			}
			sb.append('}');
		} else if (v instanceof Iterable) {
			sb.append('[');
			String sep = "";
			for (Object o : (Iterable<?>) v) {
				sb.append(sep);
				append(sb, o);
				sep = ",";
			}
			sb.append(']');
		} else {
			quote(sb, v.toString());
		}
	}

	private static void quote(StringBuilder sb, String s) {
		sb.append('"');
		for (char c : s.toCharArray()) {
			if (c == '"' || c == '\\') {
				sb.append('\\').append(c);
			} else if (c < 0x20) {
				sb.append(String.format("\\u%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
		sb.append('"');
	}
}
