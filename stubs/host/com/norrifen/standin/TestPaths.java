// Part of the backend stand-in (the app's server cannot be had): the paths of one area of the app.
package com.norrifen.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.norrifen.standin.State.User;

import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.Base64;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Measuring paths: result upload (one and several), binding a meter's serial number, and the
 * meter driver's own file upload. Records are stored as RecordsPaths keeps them, plus testType and
 * advised (ms of the advice given with it). The advice the welldoc service gives is kept in
 * State.data(user, "guidance"): the daily limit of advice, and the advice (testcaseResult objects)
 * waiting to be given, one per upload. The user has the service while one of the service codes
 * bound through api/Order/BindProductService has days left, or when a test's own call sets it.
 */
public final class TestPaths {

	private TestPaths() {
	}

	/** A user's advice service. */
	public static final class Guidance {
		public boolean service;
		public int dailyLimit = 3;
		public final ArrayDeque<Map<String, Object>> waiting = new ArrayDeque<Map<String, Object>>();
	}

	static void register(StandInServer s) {
		s.route("test/uploadresult", TestPaths::uploadResult);
		s.route("test/uploadMultipleResults", TestPaths::uploadMultiple);
		s.route("management/bindDevice", TestPaths::bindDevice);
		s.route("management/UploadVoiceFile", TestPaths::uploadVoiceFile);
	}

	public static Guidance guidance(State s, User u) {
		return s.data(u, "guidance", Guidance::new);
	}

	static String uploadResult(Map<String, String> p, State s) {
		User u = s.user(p);
		Map<String, Object> r = record(s, u, p.get("time"), p.get("status"), p.get("result"), p.get("sn"));
		r.put("history", "1".equals(p.get("exception")) ? 1 : 0);
		r.put("testType", p.get("testType"));
		return answer(s, u, r);
	}

	/** The beida batch: form field testResults = [{result, time, status, ...}]. */
	static String uploadMultiple(Map<String, String> p, State s) {
		User u = s.user(p);
		JsonElement list = JsonParser.parseString(UserPaths.required(p, "testResults"));
		if (!list.isJsonArray() || list.getAsJsonArray().size() == 0) {
			throw new StandInServer.Fail(3);
		}
		Map<String, Object> last = null;
		for (JsonElement e : (JsonArray) list) {
			JsonObject o = e.getAsJsonObject();
			last = record(s, u, o.get("time").getAsString(), o.get("status").getAsString(), o.get("result").getAsString(), "");
			last.put("history", 1);
			last.put("testType", p.get("testType"));
		}
		return answer(s, u, last);
	}

	private static Map<String, Object> record(State s, User u, String time, String status, String result, String sn) {
		if (time == null || result == null) {
			throw new StandInServer.Fail(3);
		}
		return RecordsPaths.add(s, u, Long.parseLong(time), status == null ? 0 : Integer.parseInt(status),
				String.valueOf(Float.parseFloat(result)), sn);
	}

	/** The upload answer: the new itemId, and the advice for it as the user's service gives it. */
	private static String answer(State s, User u, Map<String, Object> r) {
		Guidance g = guidance(s, u);
		Calendar day = Calendar.getInstance();
		day.set(Calendar.HOUR_OF_DAY, 0);
		day.set(Calendar.MINUTE, 0);
		day.set(Calendar.SECOND, 0);
		day.set(Calendar.MILLISECOND, 0);
		int advisedToday = 0;
		for (Map<String, Object> o : RecordsPaths.records(s, u)) {
			if (o.get("advised") != null && (Long) o.get("advised") >= day.getTimeInMillis()) {
				advisedToday++;
			}
		}
		boolean service = g.service || DevicePaths.hasService(s, u);
		boolean limit = advisedToday >= g.dailyLimit;
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("success", true);
		m.put("itemId", r.get("itemId"));
		m.put("serverTime", String.valueOf(System.currentTimeMillis()));
		m.put("hasService", service);
		m.put("reachGuideUpperLimit", limit);
		if (service && !limit && !g.waiting.isEmpty()) {
			m.put("testcaseResult", g.waiting.poll());
			r.put("advised", System.currentTimeMillis());
		}
		return Json.write(m);
	}

	/**
	 * Binds a meter to the user. Error 1: not a meter's serial number; 2: no session; 3: bound to
	 * another user, whose mobile is returned. Every answer carries success, error and mobile.
	 */
	static String bindDevice(Map<String, String> p, State s) {
		User u = s.sessions.get(p.get("sessionid"));
		String sn = p.get("sn") == null ? "" : p.get("sn");
		int error = 0;
		String mobile = "";
		if (u == null) {
			error = 2;
		} else if (!sn.matches("1[0-9A-Z]{8}|E[0-9A-Z]{11}")) {
			error = 1;
		} else {
			for (User o : s.users.values()) {
				if (o != u && sn.equals(o.deviceid)) {
					error = 3;
					mobile = o.mobile;
				}
			}
		}
		if (error == 0) {
			u.deviceid = sn;
		}
		return Json.obj("success", error == 0, "error", error, "mobile", mobile);
	}

	/** The meter driver's test screen posts a recording: fileName and voiceFile (Base64), kept in State.voiceFiles. */
	static String uploadVoiceFile(Map<String, String> p, State s) {
		s.voiceFiles.put(UserPaths.required(p, "fileName"),
				new String(Base64.getMimeDecoder().decode(UserPaths.required(p, "voiceFile")), StandardCharsets.UTF_8));
		return Json.obj("success", true);
	}
}
