/*
 * Parses a paged history reply into glucose records and medicine-use records. paseRespones reads
 * the paging counters, then builds one HistDataBloodsugar per entry of testResults.curPageResult
 * and one HistDataUseMedicine per entry of medicineResults.curPageResult. Each item is stamped
 * with this object's userId and marked uploaded, so userId must be set before parsing. The inner
 * classes are plain holders for similar item shapes.
 */
package com.norrifen.history;

import com.norrifen.entities.Medicine;
import com.norrifen.response.BaseRespone;
import com.norrifen.utils.JsonTools;
import com.norrifen.utils.Logger;
import com.norrifen.utils.MedicineList;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HistRecordsRsp extends BaseRespone {
	public boolean success;
	public String  msg;
	public int     pageSumCount;
	public int     recordCount;
	public int     pageNo;
	public int	   testResults_totalResultCnt;
	public int     medicineResults_totalResultCnt;
	public long    lastUpdateTime;
	/**
	 * Starts empty. Set it before paseRespones, because every parsed item takes its user id from
	 * here rather than from the reply.
	 */
	public String  userId = "";
	public long synrecord_updateTime;

	/**
	 * Reset on each parse to the number of entries on this page across both arrays; for example, 3
	 * test results and 2 medicine entries give 5.
	 */
	public int timeSum;
	/**
	 * These stay null when the reply has no matching section, and a new list is built each time
	 * the section is present.
	 */
	public ArrayList<HistDataBloodsugar> histRecordsItemList = null;
	public ArrayList<HistDataUseMedicine> histMedicineItemList = null;
	
	@Override
	public void paseRespones(String resultString) {
		try {
			timeSum = 0;
			JSONObject js = new JSONObject(resultString);
			success                        = JsonTools.getBoolean(js, "success");
			msg                            = JsonTools.getString(js, "msg");
			pageSumCount                   = JsonTools.getInt(js, "pageSumCount");
			recordCount                    = JsonTools.getInt(js, "recordCount");
			pageNo                         = JsonTools.getInt(js, "pageNo");
			lastUpdateTime                 = JsonTools.getLong(js, "lastUpdateTime");
			synrecord_updateTime = JsonTools.getLong(js, "synrecord_updateTime");
			JSONObject jresults = JsonTools.getJsonObject(js, "testResults");
			if (jresults != null) {
				testResults_totalResultCnt = JsonTools.getInt(jresults, "totalResultCnt");
				JSONArray ja = JsonTools.getJsonArray(jresults, "curPageResult");
				timeSum += ja.length();
				if (ja != null) {
					histRecordsItemList = new ArrayList<HistDataBloodsugar>();
					for (int i = 0; i < ja.length(); i++)
					{
						HistDataBloodsugar item = new HistDataBloodsugar();
						JSONObject json = (JSONObject) ja.get(i);					
						item.itemId = JsonTools.getString(json, "itemId");						
						// A per-item try means a bad field stops only the rest of that item. The
						// item is still added with the fields read so far; for example, an
						// unparsable "time" leaves testTime, testSegment and testResult at 0.
						try {
							String temp = JsonTools.getString(json, "time");
							item.testTime = Long.valueOf(temp);
							// The reply's "status" string is stored as the test period code, and
							// "result" as the reading; both arrive as strings and are parsed here.
							item.testSegment = Integer.valueOf(JsonTools.getString(json, "status"));
							item.testResult = Float.valueOf(JsonTools.getString(json, "result"));
							// 额外的
							item.userId = userId;
							item.isHistory = JsonTools.getInt(json, "history");
							item.gps = "";
							// Records from the server are marked as already uploaded and carry no
							// GPS or device serial.
							item.isUpload = 1;
							item.sn = "";
						} catch (Exception e) {
							Logger.log("HistRecordsRsp,valueOf,e:" + e.toString());
						}
						histRecordsItemList.add(item);
					}
				}
			}
			
			JSONObject medResult = JsonTools.getJsonObject(js, "medicineResults");
			if (medResult != null) {
				medicineResults_totalResultCnt = JsonTools.getInt(medResult, "totalResultCnt");
				JSONArray ja = JsonTools.getJsonArray(medResult, "curPageResult");
				timeSum += ja.length();
				if (ja != null) {
					histMedicineItemList = new ArrayList<HistDataUseMedicine>();
					for (int i = 0; i < ja.length(); i++) {
						HistDataUseMedicine item = new HistDataUseMedicine();
						JSONObject json = (JSONObject) ja.get(i);
						try {
							item.userId = userId;
							item.itemId = JsonTools.getString(json, "itemId");
							String temp = JsonTools.getString(json, "time");
							item.testTime = Long.valueOf(temp);
							item.yaoArray = new ArrayList<Medicine>();
							item.isUpload = 1;

							JSONArray subItem = JsonTools.getJsonArray(json, "subItems");
							for (int j = 0; j < subItem.length(); j++) {
								Medicine subIm = new Medicine();
								JSONObject sunJson= (JSONObject)subItem.get(j);
								subIm.id = JsonTools.getString(sunJson, "subItemId");
								subIm.dose = JsonTools.getInt(sunJson, "dose");
								// Name, short name and unit come from the local MedicineList entry
								// for the sub-item id, not from the reply; only the id and dose
								// are read from JSON.
								Medicine medData = MedicineList.getItemForMid(subIm.id);
								subIm.name = medData.name;
								subIm.shortName = medData.shortName;
								subIm.unit = medData.unit;
								item.yaoArray.add(subIm);
							}
						} catch (Exception e) {
							// An error in any sub-item stops the rest of that entry's sub-items,
							// but the entry is still appended with the medicines gathered so far.
							Logger.log("HistRecordsRsp,valueOf,e:" + e.toString());
						}
						histMedicineItemList.add(item);
					}
				}
			}
			
		} catch (JSONException e) {
			
		}
	}
	
	@Override
	public String toString() {
		return "HistRecordsRsp [success=" + success + ", msg=" + msg + ", pageSumCount=" + pageSumCount
				+ ", recordCount=" + recordCount + ", pageNo=" + pageNo 
				+ ", testResults_totalResultCnt=" + testResults_totalResultCnt 
				+ ", medicineResults_totalResultCnt=" + medicineResults_totalResultCnt 
				+ ", lastUpdateTime=" + lastUpdateTime + ", userId=" + userId + ", synrecord_updateTime=" + synrecord_updateTime + ", timeSum=" + timeSum 
				+ ", histRecordsItemList=" + histRecordsItemList + ", histMedicineItemList=" + histMedicineItemList + "]";
	}

	/**
	 * These are inner, non-static classes, so creating one needs an enclosing HistRecordsRsp
	 * instance. HistRecordsItem is the element type that HistDatabase.getBloodsugarList returns.
	 */
	public class HistRecordsItem {
		public String itemId;
		public long   time;
		public int    status;
		public float  result;
		public String sn = "";
	}
	
	public class SubMedicineItem {
		public String subItemId;
		public int    dose;
		public String unit;
		public String medicineName;
		public String shortName;
	}
	
	public class HistMedicineItem {
		public String itemId;
		public long   time;
		public ArrayList<Medicine> subItems = new ArrayList<Medicine>();
		
		public HistMedicineItem() {
			
		}
		
		/**
		 * Keeps the given list reference in place of the default empty list.
		 */
		public HistMedicineItem(String _itemId, long _time, ArrayList<Medicine> _subItems) {
			itemId = _itemId;
			time = _time;
			subItems = _subItems;
		}
	}
}
