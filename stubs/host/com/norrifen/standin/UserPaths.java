// Part of the backend stand-in (the app's server cannot be had): the paths of one area of the app.
package com.norrifen.standin;

import com.norrifen.standin.State.User;
import com.norrifen.standin.StandInServer.Fail;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Account paths: login, register, forgot password, session check, guide flags. Errors as the app reads them:
 * 2 wrong validation code, 3 missing field, 4 already registered, 5 not registered, 6 wrong password.
 */
final class UserPaths {

	private UserPaths() {
	}

	static void register(StandInServer s) {
		s.route("user/login", UserPaths::login);
		s.route("user/receiveValidateCode", UserPaths::receiveValidateCode);
		s.route("user/regist", UserPaths::regist);
		s.route("user/findpassword", UserPaths::findPassword);
		s.route("user/updatepassword", UserPaths::updatePassword);
		s.route("user/validateSession", UserPaths::validateSession);
		s.route("management/setUserGuideFlags", UserPaths::setGuideFlags);
	}

	static String login(Map<String, String> p, State s) {
		User u = s.users.get(p.get("logininput"));
		if (u == null) {
			throw new Fail(5);
		}
		if (!u.password.equals(p.get("password"))) {
			throw new Fail(6);
		}
		return loggedIn(u, s);
	}

	/** A new session and the profile, as user/login and user/regist answer. */
	static String loggedIn(User u, State s) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("success", true);
		m.put("sessionid", s.newSession(u));
		m.put("userid", u.id);
		m.put("username", u.name);
		m.put("role", u.role);
		m.put("imgUrl", u.imgUrl);
		m.put("deviceid", u.deviceid);
		m.put("serverTime", String.valueOf(System.currentTimeMillis()));
		m.putAll(u.guides);
		return Json.write(m);
	}

	static String receiveValidateCode(Map<String, String> p, State s) {
		String mobile = required(p, "mobile");
		if (s.users.containsKey(mobile)) {
			return Json.obj("success", false, "error", 4, "registed", true);
		}
		return Json.obj("success", true, "validateCode", s.newCode(mobile), "registed", false);
	}

	static String regist(Map<String, String> p, State s) {
		String mobile = required(p, "mobile");
		String password = required(p, "password");
		if (s.users.containsKey(mobile)) {
			throw new Fail(4);
		}
		if (!s.useCode(mobile, p.get("validateCode"))) {
			throw new Fail(2);
		}
		return loggedIn(s.register(mobile, password), s);
	}

	static String findPassword(Map<String, String> p, State s) {
		String mobile = required(p, "mobile");
		if (!s.users.containsKey(mobile)) {
			throw new Fail(5);
		}
		return Json.obj("success", true, "validateCode", s.newCode(mobile));
	}

	static String updatePassword(Map<String, String> p, State s) {
		String mobile = required(p, "mobile");
		String password = required(p, "newPassword");
		User u = s.users.get(mobile);
		if (u == null) {
			throw new Fail(5);
		}
		if (!s.useCode(mobile, p.get("validateCode"))) {
			throw new Fail(2);
		}
		u.password = password;
		return Json.obj("success", true);
	}

	/** Whether the sessionid is one the server gave out (error 110 otherwise). */
	static String validateSession(Map<String, String> p, State s) {
		return Json.obj("success", true, "userid", s.user(p).id);
	}

	static String setGuideFlags(Map<String, String> p, State s) {
		User u = s.user(p);
		for (String g : State.GUIDES) {
			if (p.containsKey(g)) {
				u.guides.put(g, Integer.parseInt(p.get(g)));
			}
		}
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("success", true);
		m.putAll(u.guides);
		return Json.write(m);
	}

	static String required(Map<String, String> p, String key) {
		String v = p.get(key);
		if (v == null || v.isEmpty()) {
			throw new Fail(3);
		}
		return v;
	}
}
