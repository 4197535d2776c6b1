// Part of the backend stand-in (the app's server cannot be had): the paths of one area of the app.
package com.norrifen.standin;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norrifen.standin.State.User;
import com.norrifen.standin.StandInServer.Fail;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Medication paths: plans and takes per user (State.data keys "plans", "takes"; MainPaths answers
 * medicine/getMedicinePlans and the home page's last intake from them), the system config
 * ("systemConfig") and the catch-up. A take also keeps its time in ms ("time") and its last change
 * ("updated"). Medicine names come from the app's own catalogue assets (medicine/*.plist under
 * norrifen.assets, default src/main/assets). Errors as the app reads them: 1 plan exists / plan or
 * take missing.
 */
final class MedicinePaths {

	private static final Gson GSON = new Gson();
	private static Map<String, String> names;
	private static int nextId = 1;

	private MedicinePaths() {
	}

	static void register(StandInServer s) {
		s.route("medicine/addMedicinePlan", MedicinePaths::addPlan);
		s.route("medicine/updateMedicinePlan", MedicinePaths::updatePlan);
		s.route("medicine/deleteMedicinePlan", MedicinePaths::deletePlan);
		s.route("medicine/commitMedicineTake", MedicinePaths::commitTakes);
		s.route("medicine/getMedicineTakes", MedicinePaths::getTakes);
		s.route("medicine/updateMedicineTake", MedicinePaths::updateTake);
		s.route("medicine/deleteMedicineTake", MedicinePaths::deleteTake);
		s.route("medicine/supplementMedicineTake", MedicinePaths::supplement);
		s.route("management/setSystemConfig", MedicinePaths::setSystemConfig);
	}

	static List<Map<String, Object>> plans(State s, User u) {
		return s.data(u, "plans", ArrayList::new);
	}

	static List<Map<String, Object>> takes(State s, User u) {
		return s.data(u, "takes", ArrayList::new);
	}

	static String addPlan(Map<String, String> p, State s) {
		List<Map<String, Object>> plans = plans(s, s.user(p));
		String medicineId = UserPaths.required(p, "medicineId");
		for (Map<String, Object> plan : plans) {
			if (medicineId.equals(plan.get("medicineId"))) {
				throw new Fail(1);
			}
		}
		Map<String, Object> plan = new LinkedHashMap<String, Object>();
		plan.put("medicinePlanId", "P" + nextId++);
		fill(plan, p);
		plans.add(plan);
		return Json.obj("success", true, "medicinePlanId", plan.get("medicinePlanId"));
	}

	static String updatePlan(Map<String, String> p, State s) {
		fill(row(plans(s, s.user(p)), "medicinePlanId", p.get("medicinePlanId")), p);
		return Json.obj("success", true);
	}

	static String deletePlan(Map<String, String> p, State s) {
		List<Map<String, Object>> plans = plans(s, s.user(p));
		plans.remove(row(plans, "medicinePlanId", p.get("medicinePlanId")));
		return Json.obj("success", true);
	}

	/** The row whose key holds the id; error 1 when there is none. */
	private static Map<String, Object> row(List<Map<String, Object>> rows, String key, String id) {
		for (Map<String, Object> row : rows) {
			if (row.get(key).equals(id)) {
				return row;
			}
		}
		throw new Fail(1);
	}

	/** The plan's fields from the request: repeat flags "1,0,…" (Sun..Sat), takeTimes as JSON. */
	private static void fill(Map<String, Object> plan, Map<String, String> p) {
		String medicineId = UserPaths.required(p, "medicineId");
		plan.put("medicineId", medicineId);
		plan.put("medicineName", name(medicineId));
		plan.put("quantity", Integer.parseInt(UserPaths.required(p, "quantity")));
		List<Integer> repeat = new ArrayList<Integer>();
		for (String flag : UserPaths.required(p, "repeatTypes").split(",")) {
			repeat.add(Integer.parseInt(flag.trim()));
		}
		plan.put("repeatTypes", repeat);
		List<Map<String, Object>> times = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> t : parse(UserPaths.required(p, "takeTimes"))) {
			Map<String, Object> time = new LinkedHashMap<String, Object>();
			time.put("takeTime", t.get("takeTime"));
			time.put("alert", ((Number) t.get("alert")).intValue());
			time.put("quantity", ((Number) t.get("quantity")).intValue());
			times.add(time);
		}
		plan.put("takeTimes", times);
		plan.put("prescriptionDate", Long.parseLong(UserPaths.required(p, "prescriptionDate")));
		plan.put("recordDate", Long.parseLong(UserPaths.required(p, "recordDate")));
		plan.put("takeMemo", p.getOrDefault("takeMemo", ""));
	}

	static String commitTakes(Map<String, String> p, State s) {
		List<Map<String, Object>> takes = takes(s, s.user(p));
		List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
		long now = System.currentTimeMillis();
		for (Map<String, Object> m : parse(UserPaths.required(p, "medicines"))) {
			Map<String, Object> take = take(String.valueOf(m.get("medicineId")), (String) m.get("takeDate"),
					(String) m.get("takeTime"), ((Number) m.get("quantity")).intValue(), (String) m.get("takeMemo"), now);
			takes.add(take);
			Map<String, Object> item = new LinkedHashMap<String, Object>(take);
			item.remove("medicineName");
			item.remove("status");
			item.remove("updated");
			item.remove("time");
			item.put("serverTime", now);
			items.add(item);
		}
		return Json.obj("success", true, "items", items);
	}

	private static Map<String, Object> take(String medicineId, String date, String time, int quantity, String memo, long now) {
		Map<String, Object> take = new LinkedHashMap<String, Object>();
		take.put("itemId", "T" + nextId++);
		take.put("medicineId", medicineId);
		take.put("medicineName", name(medicineId));
		take.put("takeDate", date);
		take.put("takeTime", time);
		take.put("quantity", quantity);
		take.put("takeMemo", memo == null ? "" : memo);
		take.put("status", 0);
		take.put("updated", now);
		take.put("time", time(date, time));
		return take;
	}

	private static long time(String date, String time) {
		try {
			return new SimpleDateFormat("yyyy.MM.dd HH:mm").parse(date + " " + time).getTime();
		} catch (java.text.ParseException e) {
			throw new Fail(3);
		}
	}

	/** Takes changed after afterTime (-1 = all), newest update time as lastUpdateTime. */
	static String getTakes(Map<String, String> p, State s) {
		long after = Long.parseLong(p.getOrDefault("afterTime", "-1"));
		long last = 0;
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> take : takes(s, s.user(p))) {
			long updated = (Long) take.get("updated");
			last = Math.max(last, updated);
			if (updated > after) {
				Map<String, Object> m = new LinkedHashMap<String, Object>(take);
				m.remove("updated");
				m.remove("time");
				out.add(m);
			}
		}
		return Json.obj("error", 0, "lastUpdateTime", last, "medicines", out);
	}

	static String updateTake(Map<String, String> p, State s) {
		Map<String, Object> take = row(takes(s, s.user(p)), "itemId", p.get("itemId"));
		long now = System.currentTimeMillis();
		take.put("takeDate", UserPaths.required(p, "takeDate"));
		take.put("takeTime", UserPaths.required(p, "takeTime"));
		take.put("quantity", Integer.parseInt(UserPaths.required(p, "quantity")));
		take.put("takeMemo", p.getOrDefault("takeMemo", ""));
		take.put("updated", now);
		take.put("time", time((String) take.get("takeDate"), (String) take.get("takeTime")));
		return Json.obj("success", true, "serverTime", now);
	}

	static String deleteTake(Map<String, String> p, State s) {
		List<Map<String, Object>> takes = takes(s, s.user(p));
		takes.remove(row(takes, "itemId", p.get("itemId")));
		return Json.obj("success", true);
	}

	/**
	 * Records every planned dose as taken for the days since the last take (or since the plan's
	 * start) up to yesterday, on the plan's repeat days.
	 */
	static String supplement(Map<String, String> p, State s) {
		User u = s.user(p);
		List<Map<String, Object>> takes = takes(s, u);
		SimpleDateFormat day = new SimpleDateFormat("yyyy.MM.dd");
		String today = day.format(new Date());
		String lastTaken = "";
		for (Map<String, Object> take : takes) {
			String d = (String) take.get("takeDate");
			lastTaken = d.compareTo(lastTaken) > 0 ? d : lastTaken;
		}
		long now = System.currentTimeMillis();
		int added = 0;
		for (Map<String, Object> plan : plans(s, u)) {
			Calendar c = Calendar.getInstance();
			c.setTimeInMillis((Long) plan.get("recordDate"));
			if (!lastTaken.isEmpty() && lastTaken.compareTo(day.format(c.getTime())) >= 0) {
				try {
					c.setTime(day.parse(lastTaken));
				} catch (java.text.ParseException e) {
					throw new Fail(3);
				}
				c.add(Calendar.DATE, 1);
			}
			@SuppressWarnings("unchecked")
			List<Integer> repeat = (List<Integer>) plan.get("repeatTypes");
			@SuppressWarnings("unchecked")
			List<Map<String, Object>> times = (List<Map<String, Object>>) plan.get("takeTimes");
			for (; day.format(c.getTime()).compareTo(today) < 0; c.add(Calendar.DATE, 1)) {
				int weekday = c.get(Calendar.DAY_OF_WEEK) - 1;
				if (weekday < repeat.size() && repeat.get(weekday) == 1) {
					for (Map<String, Object> t : times) {
						takes.add(take((String) plan.get("medicineId"), day.format(c.getTime()), (String) t.get("takeTime"),
								(Integer) t.get("quantity"), (String) plan.get("takeMemo"), now));
						added++;
					}
				}
			}
		}
		return Json.obj("success", true, "count", added);
	}

	static String setSystemConfig(Map<String, String> p, State s) {
		Map<String, Object> config = s.data(s.user(p), "systemConfig", HashMap::new);
		for (String key : new String[] {"fontType", "recvMsgPush", "autoCommit"}) {
			if (p.containsKey(key)) {
				config.put(key, Integer.parseInt(p.get(key)));
			}
		}
		return Json.obj("success", true);
	}

	private static List<Map<String, Object>> parse(String json) {
		return GSON.fromJson(json, new TypeToken<List<Map<String, Object>>>() {
		}.getType());
	}

	/** The catalogue name of a medicine id, as the app's assets list it. */
	static synchronized String name(String medicineId) {
		if (names == null) {
			names = new HashMap<String, String>();
			File dir = new File(System.getProperty("norrifen.assets", "src/main/assets"), "medicine");
			File[] files = dir.listFiles();
			Pattern entry = Pattern.compile("<key>id</key>\\s*<string>([^<]*)</string>\\s*<key>name</key>\\s*<string>([^<]*)</string>");
			for (File f : files == null ? new File[0] : files) {
				try {
					Matcher m = entry.matcher(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
					while (m.find()) {
						names.put(m.group(1), m.group(2));
					}
				} catch (java.io.IOException e) {
					throw new java.io.UncheckedIOException(e);
				}
			}
		}
		String name = names.get(medicineId);
		return name == null ? "未知名药品" : name;
	}
}
