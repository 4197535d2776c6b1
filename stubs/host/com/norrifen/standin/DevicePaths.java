// Part of the backend stand-in (the app's server cannot be had): the paths of one area of the app.
package com.norrifen.standin;

import com.norrifen.standin.State.User;
import com.norrifen.standin.StandInServer.Fail;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Meters and services. The meter kinds and the service codes are loaded from devices.txt beside
 * this file (or the file named by the system property norrifen.standin.devices); each user's
 * meters are kept under State.data key "devices", as the replies of device/getMyDevices list them,
 * and the codes they bound under "services".
 * device/* answers {"success":…} with errors 1 (serial number already on this user's list),
 * 2 (serial number bound to another user), 3 (missing or unknown field); api/Order/* answers
 * {"Code":1,"Result":…} or {"Code":0,"Msg":…}.
 */
final class DevicePaths {

	/** The data file, relative to the project root, when the property is not set. */
	static final String DEFAULT_FILE = "stubs/host/com/norrifen/standin/devices.txt";

	/** One service code: its months, who bought it (mobile or null), and once bound: by whom, to which serial, when. */
	static final class Code {
		final String code;
		final int months;
		final String owner;
		String usedBy;
		String sn;
		long boundAt;

		Code(String code, int months, String owner) {
			this.code = code;
			this.months = months;
			this.owner = owner;
		}
	}

	private final List<Map<String, Object>> meters = new ArrayList<Map<String, Object>>();
	private final Map<String, Code> codes = new LinkedHashMap<String, Code>();
	private int nextDevice = 1;

	private DevicePaths() {
	}

	static void register(StandInServer s) {
		DevicePaths d = new DevicePaths();
		d.load(Paths.get(System.getProperty("norrifen.standin.devices", DEFAULT_FILE)));
		s.route("device/getDevices", d::getDevices);
		s.route("device/addDevice", d::addDevice);
		s.route("device/getMyDevices", d::getMyDevices);
		s.route("device/deleteDevice", d::deleteDevice);
		s.route("api/Order/GetMyProductServiceNoUse", d::serviceNoUse);
		s.route("api/Order/GetMyProductServiceUse", d::serviceUse);
		s.route("api/Order/BindProductService", d::bindService);
	}

	private void load(Path file) {
		if (!Files.exists(file)) {
			System.err.println("stand-in: no meter/code file " + file.toAbsolutePath());
			return;
		}
		try {
			for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
				String[] f = line.trim().split("\\s+");
				if ("meter".equals(f[0]) && f.length >= 3) {
					Map<String, Object> m = new LinkedHashMap<String, Object>();
					m.put("type", Integer.parseInt(f[1]));
					m.put("name", f[2]);
					m.put("imgUrl", f.length > 3 ? f[3] : "");
					meters.add(m);
				} else if ("code".equals(f[0]) && f.length >= 3) {
					codes.put(f[1], new Code(f[1], Integer.parseInt(f[2]), f.length > 3 ? f[3] : null));
				}
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	String getDevices(Map<String, String> p, State s) {
		s.user(p);
		return Json.obj("success", true, "devices", meters);
	}

	String addDevice(Map<String, String> p, State s) {
		User u = s.user(p);
		Map<String, Object> kind = null;
		for (Map<String, Object> m : meters) {
			if (String.valueOf(m.get("type")).equals(p.get("deviceType"))) {
				kind = m;
			}
		}
		if (kind == null) {
			throw new Fail(3);
		}
		String sn = p.get("deviceSN");
		if (sn == null || sn.isEmpty()) {
			sn = "NF" + u.id + String.format("%04d", nextDevice);
		}
		for (User other : s.users.values()) {
			for (Map<String, Object> d : devices(s, other)) {
				if (sn.equals(d.get("deviceSN"))) {
					throw new Fail(other == u ? 1 : 2);
				}
			}
		}
		Map<String, Object> d = new LinkedHashMap<String, Object>();
		d.put("deviceType", kind.get("type"));
		d.put("deviceName", kind.get("name"));
		d.put("deviceId", String.valueOf(nextDevice++));
		d.put("deviceSN", sn);
		d.put("imgUrl", kind.get("imgUrl"));
		devices(s, u).add(d);
		return Json.obj("success", true, "deviceId", d.get("deviceId"), "deviceSN", sn);
	}

	String getMyDevices(Map<String, String> p, State s) {
		return Json.obj("success", true, "devices", devices(s, s.user(p)));
	}

	String deleteDevice(Map<String, String> p, State s) {
		Iterator<Map<String, Object>> it = devices(s, s.user(p)).iterator();
		while (it.hasNext()) {
			if (it.next().get("deviceId").equals(p.get("deviceId"))) {
				it.remove();
				return Json.obj("success", true);
			}
		}
		throw new Fail(3);
	}

	/** Codes the user bought and has not bound yet; Result null when there are none. */
	String serviceNoUse(Map<String, String> p, State s) {
		User u = byId(p, s);
		List<Object> list = new ArrayList<Object>();
		for (Code c : codes.values()) {
			if (c.usedBy == null && u.mobile.equals(c.owner)) {
				list.add(row("Code", c.code, "DateValue", c.months));
			}
		}
		return Json.obj("Code", 1, "Result", list.isEmpty() ? null : list);
	}

	/** The user's bound codes with the days left, most days first; Result null when none. */
	String serviceUse(Map<String, String> p, State s) {
		User u = byId(p, s);
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (Code c : services(s, u)) {
			list.add(row("Sn", c.sn, "Months", c.months, "Days", daysLeft(c)));
		}
		list.sort((a, b) -> (Integer) b.get("Days") - (Integer) a.get("Days"));
		return Json.obj("Code", 1, "Result", list.isEmpty() ? null : list);
	}

	/** Binds a code to one of the user's meters (Sn) or, with Sn empty or absent, to the account. */
	String bindService(Map<String, String> p, State s) {
		User u = byId(p, s);
		Code c = codes.get(p.get("Code"));
		String sn = p.get("Sn") == null ? "" : p.get("Sn");
		if (c == null) {
			return Json.obj("Code", 0, "Msg", "授权码不存在");
		}
		if (c.usedBy != null) {
			return Json.obj("Code", 0, "Msg", "授权码已使用");
		}
		boolean mine = sn.isEmpty();
		for (Map<String, Object> d : devices(s, u)) {
			mine |= sn.equals(d.get("deviceSN"));
		}
		if (!mine) {
			return Json.obj("Code", 0, "Msg", "没有这台血糖仪");
		}
		c.usedBy = u.id;
		c.sn = sn;
		c.boundAt = System.currentTimeMillis();
		services(s, u).add(c);
		return Json.obj("Code", 1, "Result", row("Code", c.code, "Months", c.months));
	}

	/** Whether one of the service codes the user has bound has days left (the advice service). */
	static boolean hasService(State s, User u) {
		for (Code c : services(s, u)) {
			if (daysLeft(c) > 0) {
				return true;
			}
		}
		return false;
	}

	private static List<Code> services(State s, User u) {
		return s.data(u, "services", ArrayList::new);
	}

	private static List<Map<String, Object>> devices(State s, User u) {
		return s.data(u, "devices", ArrayList::new);
	}

	/** The user of the order API's UserId; {"Code":0} is not read by the app, so an unknown id fails as error 3. */
	private static User byId(Map<String, String> p, State s) {
		for (User u : s.users.values()) {
			if (u.id.equals(p.get("UserId"))) {
				return u;
			}
		}
		throw new Fail(3);
	}

	private static int daysLeft(Code c) {
		Calendar end = Calendar.getInstance();
		end.setTimeInMillis(c.boundAt);
		end.add(Calendar.MONTH, c.months);
		long ms = end.getTimeInMillis() - System.currentTimeMillis();
		return ms <= 0 ? 0 : (int) ((ms + 86399999L) / 86400000L);
	}

	private static Map<String, Object> row(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put((String) kv[i], kv[i + 1]);
		}
		return m;
	}
}
