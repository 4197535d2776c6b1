// Part of the backend stand-in (the app's server cannot be had): the paths of one area of the app.
package com.norrifen.standin;

import com.norrifen.standin.State.User;
import com.norrifen.standin.StandInServer.Fail;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Measurement record paths (their upload is TestPaths'). Each user's records are State.data(user, "records"): a list of maps
 * with itemId (String), time (Long, ms of the test), status (Integer, segment 1-5), result
 * (String, mmol/L), sn (String), history (Integer), deleted (Integer, 1 once deleted; kept so a
 * sync can report it) and updated (Long, ms of the last change, read by the sync).
 * Errors: 3 missing field, 4 no such record.
 */
public final class RecordsPaths {

	private RecordsPaths() {
	}

	static void register(StandInServer s) {
		s.route("test/getAllRecords", RecordsPaths::getAllRecords);
		s.route("test/syncTestRecords", RecordsPaths::syncTestRecords);
		s.route("test/updateTestStatus", RecordsPaths::updateTestStatus);
		s.route("test/deleteTestResult", RecordsPaths::deleteTestResult);
	}

	public static List<Map<String, Object>> records(State s, User u) {
		return s.data(u, "records", ArrayList::new);
	}

	/** Stores a record (as the app and tests hand it over) and returns it. */
	public static Map<String, Object> add(State s, User u, long time, int status, String result, String sn) {
		List<Map<String, Object>> list = records(s, u);
		Map<String, Object> r = new LinkedHashMap<String, Object>();
		r.put("itemId", String.valueOf(list.size() + 1));
		r.put("time", time);
		r.put("status", status);
		r.put("result", result);
		r.put("sn", sn == null ? "" : sn);
		r.put("history", 0);
		r.put("deleted", 0);
		r.put("updated", System.currentTimeMillis());
		list.add(r);
		return r;
	}

	/**
	 * Newest first, the records older than beforeTime (all when it is -1), one page of rowsPerPage.
	 * recordCount is how many are left from this page on, and synrecord_updateTime the time of the
	 * page's oldest record, the app's cursor for the next page.
	 */
	static String getAllRecords(Map<String, String> p, State s) {
		User u = s.user(p);
		long before = Long.parseLong(UserPaths.required(p, "beforeTime"));
		int rows = Integer.parseInt(UserPaths.required(p, "rowsPerPage"));
		List<Map<String, Object>> left = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> r : records(s, u)) {
			if ((Integer) r.get("deleted") == 0 && (before < 0 || (Long) r.get("time") < before)) {
				left.add(r);
			}
		}
		left.sort(Comparator.comparing((Map<String, Object> r) -> (Long) r.get("time")).reversed());
		List<Map<String, Object>> page = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> r : left.subList(0, Math.min(rows, left.size()))) {
			page.add(row(r, "history", r.get("history")));
		}
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("success", true);
		m.put("pageSumCount", (left.size() + rows - 1) / rows);
		m.put("recordCount", left.size());
		m.put("pageNo", p.get("pageNo"));
		m.put("lastUpdateTime", System.currentTimeMillis());
		m.put("synrecord_updateTime", page.isEmpty() ? before : page.get(page.size() - 1).get("time"));
		m.put("testResults", results(page));
		return Json.write(m);
	}

	/** Every record changed at or after lastUpdateTime, deleted ones with deleted "1". */
	static String syncTestRecords(Map<String, String> p, State s) {
		User u = s.user(p);
		long since = Long.parseLong(UserPaths.required(p, "lastUpdateTime"));
		List<Map<String, Object>> page = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> r : records(s, u)) {
			if ((Long) r.get("updated") >= since) {
				page.add(row(r, "deleted", String.valueOf(r.get("deleted"))));
			}
		}
		return Json.obj("success", true, "lastUpdateTime", System.currentTimeMillis(), "recordCount", page.size(),
				"testResults", results(page));
	}

	static String updateTestStatus(Map<String, String> p, State s) {
		Map<String, Object> r = find(p, s);
		r.put("status", Integer.parseInt(UserPaths.required(p, "status")));
		r.put("updated", System.currentTimeMillis());
		return Json.obj("success", true, "msg", "");
	}

	static String deleteTestResult(Map<String, String> p, State s) {
		Map<String, Object> r = find(p, s);
		r.put("deleted", 1);
		r.put("updated", System.currentTimeMillis());
		return Json.obj("success", true, "msg", "");
	}

	private static Map<String, Object> find(Map<String, String> p, State s) {
		String id = UserPaths.required(p, "itemId");
		for (Map<String, Object> r : records(s, s.user(p))) {
			if (id.equals(r.get("itemId")) && (Integer) r.get("deleted") == 0) {
				return r;
			}
		}
		throw new Fail(4);
	}

	// A record as the app reads it: numbers as strings, plus one extra field.
	private static Map<String, Object> row(Map<String, Object> r, String key, Object value) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("itemId", r.get("itemId"));
		m.put("time", String.valueOf(r.get("time")));
		m.put("status", String.valueOf(r.get("status")));
		m.put("result", String.valueOf(r.get("result")));
		m.put(key, value);
		return m;
	}

	private static Map<String, Object> results(List<Map<String, Object>> page) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("totalResultCnt", page.size());
		m.put("curPageResult", page);
		return m;
	}
}
