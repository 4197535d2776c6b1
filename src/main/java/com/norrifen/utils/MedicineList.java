/*
 * Loads six medicine catalogues from bundled plist XML files into static lists and serves lookups
 * over them. Every public method calls load first, which fills all six lists together on the first
 * call. getItemForMid picks one list from the id's first digit and numeric value, then scans it
 * linearly. The four getters return four of the lists directly, so all callers share the same list
 * objects.
 */
package com.norrifen.utils;

import com.norrifen.entities.Medicine;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class MedicineList {
	/**
	 * Shared across the process and filled together by load; KoufuList1 and ZhusheList1 are
	 * reached only through getItemForMid.
	 */
	private static ArrayList<Medicine> ZhusheList1;
	private static ArrayList<Medicine> KoufuList1;
	private static ArrayList<Medicine> KoufuList2;
	private static ArrayList<Medicine> ZhusheList2;
	private static ArrayList<Medicine> LipidList2;
	private static ArrayList<Medicine> PressureList2;

	public MedicineList() {
	}

	/**
	 * getListFromXML always returns a list, even when parsing fails, so ZhusheList1 is non-null
	 * after the first call and later calls do nothing; a failed parse is never retried.
	 */
	public static void load() {
		if (null == ZhusheList1) {
			ZhusheList1 = getListFromXML("medicine/InjectMedicine1.plist");
			KoufuList1 = getListFromXML("medicine/OralMedicine1.plist");
			KoufuList2 = getListFromXML("medicine/OralMedicine2.plist");
			ZhusheList2 = getListFromXML("medicine/InjectMedicine2.plist");
			LipidList2 = getListFromXML("medicine/LipidMedicine2.plist");
			PressureList2 = getListFromXML("medicine/PressureMedicine2.plist");
		}
	}

	public static Medicine getItemForMid(String mId) {
		load();
		if (null == mId || mId.length() <= 0)
			return null;
		// The first character picks the group and the numeric value picks the list. Example:
		// "1005" starts with 1 and 1005 is at least 1000 but below 1042, so KoufuList2 is scanned;
		// "3100" fails the 3089 bound and returns null without any scan.
		String subMid = mId.substring(0, 1);

		if (subMid.equals("1")) {
			if (Integer.parseInt(mId) < 1000) {
				for (Medicine mm : KoufuList1) {
					if (mm.id.equals(mId))
						return mm;
				}
			} else if (Integer.parseInt(mId) < 1042) {
				for (Medicine mm : KoufuList2) {
					if (mm.id.equals(mId))
						return mm;
				}
			}
		} else if (subMid.equals("2")) {
			if (Integer.parseInt(mId) < 1000) {
				for (Medicine mm : ZhusheList1) {
					if (mm.id.equals(mId))
						return mm;
				}
			} else if (Integer.parseInt(mId) < 2045) {
				for (Medicine mm : ZhusheList2) {
					if (mm.id.equals(mId))
						return mm;
				}
			}
		} else if (subMid.equals("3")) {
			if (Integer.parseInt(mId) < 3089) {
				for (Medicine mm : PressureList2) {
					if (mm.id.equals(mId))
						return mm;
				}
			}
		} else if (subMid.equals("4")) {
			if (Integer.parseInt(mId) < 4029) {
				for (Medicine mm : LipidList2) {
					if (mm.id.equals(mId))
						return mm;
				}
			}
		}
		return null;
	}

	public static ArrayList<Medicine> getJiangTangYaoList() {
		load();
		return KoufuList2;
	}

	public static ArrayList<Medicine> getYiDaoSuList() {
		load();
		return ZhusheList2;
	}

	public static ArrayList<Medicine> getJiangYaYaoList() {
		load();
		return PressureList2;
	}

	public static ArrayList<Medicine> getJiangZhiYaoList() {
		load();
		return LipidList2;
	}

	/**
	 * Each dict start adds a new Medicine, each key element's text is remembered, and the next
	 * string element goes into the field that key names. Keys other than id, name, shortName and
	 * unit are ignored.
	 */
	private static ArrayList<Medicine> getListFromXML(String name) {
		ArrayList<Medicine> pList = new ArrayList<Medicine>();
		Medicine subVO = null;
		String prevText = "";
		String plist = CommonTools.getAssertFile(name);
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser xpp = factory.newPullParser();
			xpp.setInput(new StringReader(plist));
			int eventType = xpp.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					String tag = xpp.getName();
					if ("dict".equals(tag)) {
						subVO = new Medicine();
						pList.add(subVO);
						// Cleared so a key left over from the previous dict cannot label a string
						// in this one.
						prevText = "";
					} else if ("key".equals(tag)) {
						prevText = new String(xpp.nextText());
					} else if ("string".equals(tag)) {
						if ("id".equals(prevText)) {
							subVO.id = new String(xpp.nextText());
						} else if ("name".equals(prevText)) {
							subVO.name = new String(xpp.nextText());
						} else if ("shortName".equals(prevText)) {
							subVO.shortName = new String(xpp.nextText());
						} else if ("unit".equals(prevText)) {
							subVO.unit = new String(xpp.nextText());
						}
					}
					break;

				default:
					break;
				}
				eventType = xpp.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return pList;
	}
}
