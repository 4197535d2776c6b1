/*
 * Parses one page of a full records sync: paging counters and a last-update time, then an optional
 * page of test results and an optional page of medicine records. Each list is built only when its
 * section and its curPageResult array are present, so callers must check for null. Medicine
 * sub-items get their names and units from the local MedicineList by sub-item id rather than from
 * the reply.
 */
package com.norrifen.response;

import com.norrifen.entities.Medicine;
import com.norrifen.utils.JsonTools;
import com.norrifen.utils.Logger;
import com.norrifen.utils.MedicineList;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SyncAllRecordsRsp extends BaseRespone {
    public boolean success;
    public String msg;
    public int pageSumCount;
    public int recordCount;
    public int pageNo;
    public long lastUpdateTime;
    
    /**
     * One test result; the inner classes are non-static, so their instances are tied to this
     * response.
     */
    public class HistRecordsItem{
			public String itemId;
			public long time;
			public float result;
			public String sn="";
			public int status;
			public int deleted;
	}
	
	public class SubMedicineItem{
		public String subItemId;
		public String medicineName;
		public String shortName;
		public String unit;
		public int dose;
	}
	public class HistMedicineItem{
		public String id;
		public String itemId;
		public long time;
		public int deleted;
		public ArrayList<Medicine> subItems =new ArrayList<Medicine>();
	}

	/**
	 * Stays null unless the reply has testResults.curPageResult; an empty array yields an empty
	 * list.
	 */
	public ArrayList<HistRecordsItem> histRecordsItemList = null;
	public ArrayList<HistMedicineItem> histMedicineItemList = null;
	public int testResults_totalResultCnt;
	public int medicineResults_totalResultCnt;
	
	@Override
	public void paseRespones(String jss) {
		JSONObject js;
		try {
			js = new JSONObject(jss);
			success = JsonTools.getBoolean(js, "success");
			msg = JsonTools.getString(js,"msg");
			pageSumCount = JsonTools.getInt(js,"pageSumCount");
			recordCount = JsonTools.getInt(js,"recordCount");
			pageNo = JsonTools.getInt(js,"pageNo");
			lastUpdateTime = JsonTools.getLong(js,"lastUpdateTime");
			
			JSONObject jresults = JsonTools.getJsonObject(js,"testResults");
			if(jresults!=null){
				testResults_totalResultCnt = JsonTools.getInt(jresults,"totalResultCnt");
				JSONArray ja = JsonTools.getJsonArray(jresults,"curPageResult");
				if(ja!=null){
					histRecordsItemList = new ArrayList<HistRecordsItem>(); 
					for(int k=0;k<ja.length();k++){
						HistRecordsItem item = new HistRecordsItem();
						JSONObject json = (JSONObject)ja.get(k);
						item.itemId = JsonTools.getString(json,"itemId");
						// Numeric values are read as strings and then parsed, and a failure stops
						// at that field. For example, with time parsed but status invalid, status,
						// result and deleted all stay 0. The item is still added.
						try{
							String temp;
							temp = JsonTools.getString(json,"time");
							item.time = Long.valueOf(temp);
							item.status = Integer.valueOf(JsonTools.getString(json,"status"));
							item.result = Float.valueOf(JsonTools.getString(json,"result"));
							item.deleted = Integer.valueOf(JsonTools.getString(json,"deleted"));
						}catch(Exception e){
							Logger.log("HistRecordsRsp,valueOf,e:"+e.toString());
						}
						histRecordsItemList.add(item);
					}
				}
			}
			
			JSONObject medResult = JsonTools.getJsonObject(js,"medicineResults");
			if(medResult!=null){
				medicineResults_totalResultCnt = JsonTools.getInt(medResult,"totalResultCnt");
				JSONArray ja = JsonTools.getJsonArray(medResult,"curPageResult");
				if(ja!=null){
					histMedicineItemList = new ArrayList<HistMedicineItem>();
					for(int k=0;k<ja.length();k++){
						HistMedicineItem item = new HistMedicineItem();
						JSONObject json = (JSONObject)ja.get(k);
						// Any exception here, including a failed time parse or sub-item lookup,
						// leaves the item partly filled with the sub-items added so far, and it is
						// still added below.
						try{
							item.itemId= JsonTools.getString(json,"itemId");
							String temp = JsonTools.getString(json,"time");
							item.time = Long.valueOf(temp);
							// Unlike test records, deleted is read with getInt rather than parsed
							// from a string.
							item.deleted = JsonTools.getInt(json,"deleted");
							item.subItems=new ArrayList<Medicine>();
							JSONArray subItem = JsonTools.getJsonArray(json,"subItems");
							for(int j =0;j<subItem.length();j++)
							{
								Medicine subIm =new Medicine();
								JSONObject sunJson =(org.json.JSONObject) subItem.get(j);
								subIm.id = JsonTools.getString(sunJson,"subItemId");
								subIm.dose = JsonTools.getInt(sunJson, "dose");
								// Name, short name and unit come from the local medicine list,
								// looked up by subItemId, not from the reply.
								Medicine localData = MedicineList.getItemForMid(JsonTools.getString(sunJson,"subItemId"));
								subIm.name = localData.name;
								subIm.shortName = localData.shortName;
								subIm.unit = localData.unit;
								
								item.subItems.add(subIm);
							}
						}catch(Exception e){
							Logger.log("HistRecordsRsp,valueOf,e:"+e.toString());
						}
						histMedicineItemList.add(item);
					}	
				}
			}
				
		} catch (JSONException e) {
		}
		
	}
}
