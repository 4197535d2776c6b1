// Part of the backend stand-in (the app's server cannot be had): the paths of one area of the app.
package com.norrifen.standin;

import com.norrifen.standin.State.User;
import com.norrifen.standin.StandInServer.Fail;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Paths of the main screen, its side menu and the account screens. Per-user stores (State.data),
 * each a list of maps unless said otherwise: "plans" (as medicine/getMedicinePlans answers them),
 * "devices" (deviceType, deviceName, deviceId, deviceSN, imgUrl), "records" (result, status,
 * time in ms), "takes" (medicineName, time in ms), "tasks" (taskUrl, ...), "attentions" (new
 * data of followed users, not yet seen), "messages" (feedback sent) and the map "systemConfig".
 * Errors as the app reads them: 1 no user, 2 wrong old password or code, 3 empty field, 4 mobile
 * already registered, 5 not registered.
 */
final class MainPaths {

	private static final long WEEK_MS = 7L * 24 * 3600 * 1000;

	private MainPaths() {
	}

	static void register(StandInServer s) {
		s.route("management/getSystemConfig", MainPaths::getSystemConfig);
		s.route("medicine/getMedicinePlans", (p, st) -> Json.obj("success", true, "medicinePlans", list(st, st.user(p), "plans")));
		s.route("user/getLastTestAndMedicine", MainPaths::lastTestAndMedicine);
		s.route("communicate/hasNewAttention", (p, st) -> Json.obj("success", true, "newAttention", !list(st, st.user(p), "attentions").isEmpty()));
		s.route("tool/getTasks", (p, st) -> Json.obj("success", true, "tasks", list(st, st.user(p), "tasks")));
		s.route("communicate/sendMessage", MainPaths::sendMessage);
		s.route("management/reqUpdateMobile", MainPaths::reqUpdateMobile);
		s.route("management/updateMobile", MainPaths::updateMobile);
		s.route("management/updatePassword", MainPaths::updatePassword);
	}

	static List<Object> list(State s, User u, String key) {
		return s.data(u, key, ArrayList::new);
	}

	static String getSystemConfig(Map<String, String> p, State s) {
		Map<String, Object> c = s.data(s.user(p), "systemConfig", LinkedHashMap::new);
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("success", true);
		m.put("autoCommit", 1);
		m.put("fontType", 3);
		m.put("recvMsgPush", 0);
		m.putAll(c);
		return Json.write(m);
	}

	static String lastTestAndMedicine(Map<String, String> p, State s) {
		User u = s.user(p);
		long now = System.currentTimeMillis();
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("success", true);
		Map<?, ?> last = null;
		int week = 0;
		for (Object o : list(s, u, "records")) {
			Map<?, ?> r = (Map<?, ?>) o;
			if (last == null || num(r.get("time")) > num(last.get("time"))) {
				last = r;
			}
			if (now - num(r.get("time")) < WEEK_MS) {
				week++;
			}
		}
		if (last == null) {
			m.put("lastTest", null);
		} else {
			m.put("lastTest", map("lastTestResult", num(last.get("result")),
					"lastTestStatus", (long) num(last.get("status")), "lastTestTime", (long) num(last.get("time")),
					"testTimesOfWeek", week));
		}
		m.put("standardBgTarget", map("lowLimit", 4.4, "highLimit", 7.0));
		m.put("myBgTarget", map("lowLimit", 4.4, "highLimit", 7.0));
		long lastTime = 0;
		for (Object o : list(s, u, "takes")) {
			lastTime = Math.max(lastTime, (long) num(((Map<?, ?>) o).get("time")));
		}
		List<Object> names = new ArrayList<Object>();
		for (Object o : list(s, u, "takes")) {
			Map<?, ?> t = (Map<?, ?>) o;
			if ((long) num(t.get("time")) == lastTime) {
				names.add(String.valueOf(t.get("medicineName")));
			}
		}
		int alerts = 0;
		for (Object o : list(s, u, "plans")) {
			Object times = ((Map<?, ?>) o).get("takeTimes");
			if (times instanceof List) {
				for (Object t : (List<?>) times) {
					if (t instanceof Map && num(((Map<?, ?>) t).get("alert")) == 1) {
						alerts++;
					}
				}
			}
		}
		m.put("lastMedicine", map("lastMedicineTime", lastTime, "lastMedicines", names,
				"numOfMedicineAlert", alerts, "numOfMedicinePlan", list(s, u, "plans").size()));
		return Json.write(m);
	}

	static String sendMessage(Map<String, String> p, State s) {
		User u = s.user(p);
		String message = UserPaths.required(p, "message");
		Map<String, Object> msg = new LinkedHashMap<String, Object>();
		msg.put("senderId", u.id);
		msg.put("receiverId", p.get("receiverId"));
		msg.put("type", p.get("type"));
		msg.put("message", message);
		msg.put("time", p.get("Timestamp"));
		List<Object> sent = list(s, u, "messages");
		sent.add(msg);
		return Json.obj("success", true, "messageId", sent.size());
	}

	/** The session's user, whose mobile must be oldMobile; newMobile must be free. */
	private static User mobileChange(Map<String, String> p, State s) {
		User u = s.user(p);
		if (!u.mobile.equals(p.get("oldMobile"))) {
			throw new Fail(5);
		}
		if (s.users.containsKey(UserPaths.required(p, "newMobile"))) {
			throw new Fail(4);
		}
		return u;
	}

	static String reqUpdateMobile(Map<String, String> p, State s) {
		mobileChange(p, s);
		return Json.obj("success", true, "validateCode", s.newCode(p.get("newMobile")));
	}

	static String updateMobile(Map<String, String> p, State s) {
		User u = mobileChange(p, s);
		String mobile = p.get("newMobile");
		if (!s.useCode(mobile, p.get("validateCode"))) {
			throw new Fail(2);
		}
		s.users.remove(u.mobile);
		if (u.name.equals(u.mobile)) {
			u.name = mobile;
		}
		u.mobile = mobile;
		s.users.put(mobile, u);
		return Json.obj("success", true);
	}

	static String updatePassword(Map<String, String> p, State s) {
		User u = s.user(p);
		if (!u.id.equals(p.get("userid"))) {
			throw new Fail(1);
		}
		String password = p.get("newPassword");
		if (password == null || password.isEmpty()) {
			throw new Fail(3);
		}
		if (!u.password.equals(p.get("oldPassword"))) {
			throw new Fail(2);
		}
		u.password = password;
		return Json.obj("success", true);
	}

	static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put((String) kv[i], kv[i + 1]);
		}
		return m;
	}

	/** A number stored as a Number or as the text the app sent; 0 when absent. */
	static double num(Object o) {
		if (o instanceof Number) {
			return ((Number) o).doubleValue();
		}
		return o == null || o.toString().isEmpty() ? 0 : Double.parseDouble(o.toString());
	}
}
