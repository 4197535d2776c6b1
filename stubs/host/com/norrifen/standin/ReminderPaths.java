// Part of the backend stand-in (the app's server cannot be had): the paths of one area of the app.
package com.norrifen.standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reminder paths: the user's blood-glucose test plan (management/getMyTestPlanV2), from the plan
 * kept for the user under "testPlan"; a user without one gets no alerts.
 */
public final class ReminderPaths {

	static final String[] DAYS = {"sunday", "monday", "tuesday", "wednesday", "thursday", "friday", "saturday"};

	/** A test plan: one Week per week of its 1-, 2- or 4-week cycle, which starts on startDate. */
	public static class TestPlan {
		public int type = 1;
		public int needAlert = 1;
		public long startDate;
		public final List<Week> weeks = new ArrayList<Week>();
	}

	/** One week: per day (Sunday first), which of the seven alert slots are on, and the slots' times. */
	public static class Week {
		public final int[][] days = new int[7][7];
		public final String[] alertTimes = new String[7];
	}

	private ReminderPaths() {
	}

	static void register(StandInServer s) {
		s.route("management/getMyTestPlanV2", ReminderPaths::testPlan);
	}

	/** The user's plan, made empty on first use. */
	public static TestPlan plan(State s, State.User u) {
		return s.data(u, "testPlan", TestPlan::new);
	}

	static String testPlan(Map<String, String> p, State s) {
		State.User u = s.user(p);
		TestPlan plan = (TestPlan) u.data.get("testPlan");
		if (plan == null || plan.weeks.isEmpty()) {
			return Json.obj("success", true, "testPlanType", 0, "needAlert", 0, "startDate", 0,
					"testPlanResps", new ArrayList<Object>());
		}
		List<Map<String, Object>> resps = new ArrayList<Map<String, Object>>();
		for (Week w : plan.weeks) {
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			for (int d = 0; d < 7; d++) {
				List<Integer> slots = new ArrayList<Integer>();
				for (int on : w.days[d]) {
					slots.add(on);
				}
				m.put(DAYS[d], slots);
			}
			for (int i = 0; i < 7; i++) {
				if (w.alertTimes[i] != null) {
					m.put("alertTime" + (i + 1), w.alertTimes[i]);
				}
			}
			resps.add(m);
		}
		return Json.obj("success", true, "testPlanType", plan.type, "needAlert", plan.needAlert,
				"startDate", plan.startDate, "testPlanResps", resps);
	}
}
