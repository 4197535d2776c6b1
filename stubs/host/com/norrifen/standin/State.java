// Part of the backend stand-in (the app's server cannot be had): the state it keeps in memory.
package com.norrifen.standin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.function.Supplier;

/** Everything the stand-in server knows; handlers run one at a time while holding it. */
public class State {

	/** The six guide flags the app reads at login and sends to management/setUserGuideFlags. */
	public static final String[] GUIDES = {"deviceGuide", "testGuide", "bloodSugerRecordGuide",
			"medicineRecordGuide", "medicinePlanGuide", "testPlanGuide"};

	public static class User {
		public final String id;
		public String mobile; // changed by management/updateMobile
		public String password; // as the app sends it (MD5)
		public String name;
		public String role = "1";
		public String imgUrl = "";
		public String deviceid = "";
		public final Map<String, Integer> guides = new LinkedHashMap<String, Integer>();
		/** Per-user stores of later paths, each under its own key (see State.data). */
		public final Map<String, Object> data = new HashMap<String, Object>();

		User(String id, String mobile, String password) {
			this.id = id;
			this.mobile = mobile;
			this.password = password;
			this.name = mobile;
			for (String g : GUIDES) {
				guides.put(g, 0);
			}
		}
	}

	public final Map<String, User> users = new LinkedHashMap<String, User>(); // by mobile
	public final Map<String, User> sessions = new HashMap<String, User>();
	public final Map<String, String> codes = new HashMap<String, String>(); // mobile -> last code sent
	public final List<String> calls = new ArrayList<String>(); // every path asked, in order
	public final Map<String, String> voiceFiles = new LinkedHashMap<String, String>(); // file name -> content
	private final Random random = new Random();
	private int nextId = 10001;

	public User register(String mobile, String password) {
		User u = new User(String.valueOf(nextId++), mobile, password);
		users.put(mobile, u);
		return u;
	}

	public String newSession(User u) {
		String s = UUID.randomUUID().toString().replace("-", "");
		sessions.put(s, u);
		return s;
	}

	/** The user of the request's sessionid (or sessionId); error 110 (session lost) otherwise. */
	public User user(Map<String, String> params) {
		User u = sessions.get(params.get("sessionid"));
		if (u == null) {
			throw new StandInServer.Fail(110);
		}
		return u;
	}

	/** Makes and keeps a new 6-digit validation code for the mobile. */
	public String newCode(String mobile) {
		String c = String.format("%06d", random.nextInt(1000000));
		codes.put(mobile, c);
		return c;
	}

	/** Whether the code is the last one made for the mobile; a match uses it up. */
	public boolean useCode(String mobile, String code) {
		if (code == null || !code.equals(codes.get(mobile))) {
			return false;
		}
		codes.remove(mobile);
		return true;
	}

	/** The user's store under key, made on first use. */
	@SuppressWarnings("unchecked")
	public <T> T data(User u, String key, Supplier<T> make) {
		Object o = u.data.get(key);
		if (o == null) {
			o = make.get();
			u.data.put(key, o);
		}
		return (T) o;
	}
}
