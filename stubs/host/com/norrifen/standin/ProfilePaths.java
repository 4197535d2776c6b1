// Part of the backend stand-in (the app's server cannot be had): the paths of one area of the app.
package com.norrifen.standin;

import com.norrifen.standin.State.User;
import com.norrifen.standin.StandInServer.Fail;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Profile paths: the user's info and photo, weight records, shipping addresses.
 * The photo is served at /frontend/management/userImage/&lt;userid&gt;.png (a drawn PNG until one is
 * uploaded). getUserInfo's weight is that of the latest weight record (0 without records), so
 * updateUserInfo keeps no weight of its own. The /api/Customer paths answer {Code, Result}.
 */
final class ProfilePaths {

	private static final String IMAGE_PATH = "/frontend/management/userImage/";

	private ProfilePaths() {
	}

	/** One weight record. */
	static final class Weight {
		final long itemId;
		double weight;
		final long time;

		Weight(long itemId, double weight, long time) {
			this.itemId = itemId;
			this.weight = weight;
			this.time = time;
		}
	}

	static void register(StandInServer s) {
		s.route("management/getUserInfo", (p, st) -> userInfo(p, st, s.base()));
		s.route("management/updateUserInfo", ProfilePaths::updateUserInfo);
		s.route("management/UploadImageFile", (p, st) -> uploadImage(p, st, s.base()));
		s.route("management/getMyWeights", ProfilePaths::getWeights);
		s.route("management/uploadMyWeight", ProfilePaths::uploadWeight);
		s.route("management/deleteMyWeight", ProfilePaths::deleteWeight);
		s.route("api/Customer/QueryShippingAddressList", ProfilePaths::queryAddresses);
		s.route("api/Customer/ShippingAddressInsert", ProfilePaths::insertAddress);
		s.context(IMAGE_PATH, ex -> {
			String id = ex.getRequestURI().getPath().substring(IMAGE_PATH.length()).replace(".png", "");
			byte[] png = null;
			synchronized (s.state()) {
				for (User u : s.state().users.values()) {
					if (u.id.equals(id)) {
						png = photo(s.state(), u);
					}
				}
			}
			ex.getResponseHeaders().set("Content-Type", "image/png");
			ex.sendResponseHeaders(png == null ? 404 : 200, png == null ? -1 : png.length);
			OutputStream out = ex.getResponseBody();
			if (png != null) {
				out.write(png);
			}
			out.close();
		});
	}

	static Map<String, String> profile(State s, User u) {
		return s.data(u, "profile", LinkedHashMap<String, String>::new);
	}

	static List<Weight> weights(State s, User u) {
		return s.data(u, "weights", ArrayList<Weight>::new);
	}

	static List<Map<String, Object>> addresses(State s, User u) {
		return s.data(u, "addresses", ArrayList<Map<String, Object>>::new);
	}

	/** The uploaded photo, or a drawn one (a disc in the user's own colour) made on first use. */
	static byte[] photo(State s, User u) {
		return s.data(u, "photo", () -> {
			BufferedImage img = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = img.createGraphics();
			g.setColor(Color.WHITE);
			g.fillRect(0, 0, 96, 96);
			g.setColor(new Color(Math.abs(u.id.hashCode()) % 0xFFFFFF));
			g.fillOval(8, 8, 80, 80);
			g.dispose();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			try {
				ImageIO.write(img, "png", buf);
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
			return buf.toByteArray();
		});
	}

	static String userInfo(Map<String, String> p, State s, String base) {
		User u = s.user(p);
		Map<String, String> pr = profile(s, u);
		Weight latest = null;
		for (Weight w : weights(s, u)) {
			if (latest == null || w.time > latest.time) {
				latest = w;
			}
		}
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("success", true);
		m.put("mobile", u.mobile);
		m.put("nickName", pr.getOrDefault("nickName", ""));
		m.put("name", pr.getOrDefault("name", ""));
		m.put("sex", pr.getOrDefault("sex", ""));
		m.put("birthday", pr.getOrDefault("birthday", ""));
		m.put("height", Integer.parseInt(pr.getOrDefault("height", "0")));
		m.put("weight", latest == null ? 0 : latest.weight);
		m.put("imagepath", base + IMAGE_PATH + u.id + ".png");
		return Json.write(m);
	}

	/** Stores the fields sent (empty ones are not sent by the app, so they keep their value). */
	static String updateUserInfo(Map<String, String> p, State s) {
		User u = s.user(p);
		Map<String, String> pr = profile(s, u);
		for (String k : new String[] {"name", "nickName", "sex", "birthday", "phone", "address"}) {
			if (p.containsKey(k)) {
				pr.put(k, p.get(k));
			}
		}
		if (p.containsKey("height")) {
			pr.put("height", String.valueOf(Integer.parseInt(p.get("height"))));
		}
		return Json.obj("success", true, "msg", "success");
	}

	/** Keeps the Base64 picture; error 3 when none is sent or it is not a PNG. */
	static String uploadImage(Map<String, String> p, State s, String base) {
		User u = s.user(p);
		byte[] png = Base64.getMimeDecoder().decode(UserPaths.required(p, "imageFile"));
		if (png.length < 8 || png[1] != 'P' || png[2] != 'N' || png[3] != 'G') {
			throw new Fail(3);
		}
		u.data.put("photo", png);
		u.imgUrl = base + IMAGE_PATH + u.id + ".png";
		return Json.obj("success", true, "imageUrl", u.imgUrl, "msg", "success");
	}

	static String getWeights(Map<String, String> p, State s) {
		List<Weight> ws = new ArrayList<Weight>(weights(s, s.user(p)));
		ws.sort((a, b) -> Long.compare(b.time, a.time));
		List<Object> out = new ArrayList<Object>();
		for (Weight w : ws) {
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			m.put("itemId", w.itemId);
			m.put("weight", w.weight);
			m.put("time", w.time);
			out.add(m);
		}
		return Json.obj("success", true, "weights", out);
	}

	/** A record per time: a second one at the same time replaces the weight. Error 3: bad value. */
	static String uploadWeight(Map<String, String> p, State s) {
		User u = s.user(p);
		double weight;
		long time;
		try {
			weight = Double.parseDouble(UserPaths.required(p, "weight"));
			time = Long.parseLong(UserPaths.required(p, "time"));
		} catch (NumberFormatException e) {
			throw new Fail(3);
		}
		if (weight <= 0 || time < 0) {
			throw new Fail(3);
		}
		List<Weight> ws = weights(s, u);
		for (Weight w : ws) {
			if (w.time == time) {
				w.weight = weight;
				return Json.obj("success", true, "itemId", w.itemId);
			}
		}
		long id = ws.stream().mapToLong(w -> w.itemId).max().orElse(0) + 1;
		ws.add(new Weight(id, weight, time));
		return Json.obj("success", true, "itemId", id);
	}

	/** Error 1: no such record. */
	static String deleteWeight(Map<String, String> p, State s) {
		List<Weight> ws = weights(s, s.user(p));
		String id = UserPaths.required(p, "itemId");
		if (!ws.removeIf(w -> String.valueOf(w.itemId).equals(id))) {
			throw new Fail(1);
		}
		return Json.obj("success", true);
	}

	/** The user of UserId, or null. */
	static User byId(Map<String, String> p, State s) {
		for (User u : s.users.values()) {
			if (u.id.equals(p.get("UserId"))) {
				return u;
			}
		}
		return null;
	}

	/** The user's addresses, the default one first. */
	static String queryAddresses(Map<String, String> p, State s) {
		User u = byId(p, s);
		if (u == null) {
			return Json.obj("Code", 0, "Message", "no user", "Result", null);
		}
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>(addresses(s, u));
		list.sort((a, b) -> ((String) b.get("IsDefault")).compareTo((String) a.get("IsDefault")));
		return Json.obj("Code", 1, "Result", list);
	}

	/**
	 * Adds an address (Id 0 or unknown) or replaces the user's address of that Id. Code 0 when the
	 * user is unknown or the consignee, mobile, province or address is missing.
	 */
	static String insertAddress(Map<String, String> p, State s) {
		User u = byId(p, s);
		int province = intOf(p.get("ProvinceId"));
		for (String k : new String[] {"Consignee", "Mobile", "Address"}) {
			if (p.get(k) == null || p.get(k).isEmpty()) {
				return Json.obj("Code", 0, "Message", "missing " + k);
			}
		}
		if (u == null || province <= 0) {
			return Json.obj("Code", 0, "Message", u == null ? "no user" : "missing ProvinceId");
		}
		List<Map<String, Object>> list = addresses(s, u);
		int id = intOf(p.get("Id"));
		Map<String, Object> a = null;
		for (Map<String, Object> x : list) {
			if (x.get("Id").equals(id)) {
				a = x;
			}
		}
		if (a == null) {
			a = new LinkedHashMap<String, Object>();
			a.put("Id", list.stream().mapToInt(x -> (Integer) x.get("Id")).max().orElse(0) + 1);
			list.add(a);
		}
		boolean isDefault = "1".equals(p.get("IsDefault"));
		if (isDefault) {
			for (Map<String, Object> x : list) {
				x.put("IsDefault", "0");
			}
		}
		a.put("CustomerId", intOf(p.get("CustomerId")));
		a.put("Consignee", p.get("Consignee"));
		a.put("Tel", p.getOrDefault("Tel", ""));
		a.put("Mobile", p.get("Mobile"));
		a.put("ProvinceId", province);
		a.put("CityId", intOf(p.get("CityId")));
		a.put("DistrictId", intOf(p.get("DistrictId")));
		a.put("Address", p.get("Address"));
		a.put("PostalCode", p.getOrDefault("PostalCode", ""));
		a.put("IsDefault", isDefault ? "1" : "0");
		return Json.obj("Code", 1, "Result", a.get("Id"));
	}

	private static int intOf(String v) {
		try {
			return v == null || v.isEmpty() ? 0 : Integer.parseInt(v);
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
