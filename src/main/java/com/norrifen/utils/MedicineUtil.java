/*
 * Resolves a medicine's name, unit or whole record from Constants.listAllMedicine with linear
 * scans. For name and unit only, it falls back to the listAllMedicine database table when that
 * list is empty. Misses return a fixed default string or null.
 */
package com.norrifen.utils;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pelmetro.concurrent.util.DatabaseManager;
import com.pelmetro.concurrent.util.QueryExecutor;
import com.norrifen.entities.Medicine;

public class MedicineUtil {
	
	/**
	 * 根据药品id获取药品名称
	 */
	public static String getMedicineNameById(final String yaoPinId) {

		// A non-empty cache is trusted completely: if no entry matches, the default is returned
		// without querying the database.
		if (Constants.listAllMedicine.size()>0) {
			
			for (int i = 0; i < Constants.listAllMedicine.size(); i++) {
				
				Medicine medicine = Constants.listAllMedicine.get(i);
				
				if (yaoPinId.equals(medicine.id)) {
					
					return medicine.name;
				}
			}
		}else{
			// A one-element array lets the anonymous callback write a result, since it can only
			// capture final locals. The array is read right after executeQuery returns, and the
			// default stays if nothing was written.
			final String[] medicineName = { "未知名药品" };
			DatabaseManager.getInstance().executeQuery(new com.pelmetro.concurrent.util.QueryExecutor() {
				
				@Override
				public void run(SQLiteDatabase db) {
					Cursor cursor = db.query("listAllMedicine", null, "listAllMedicineId = ? ", new String[] { String.valueOf(yaoPinId) }, null, null, null);
					// Only exactly one matching row is used; zero or several rows leave the
					// default.
					if (null != cursor && 1 == cursor.getCount()) {
						try{
							cursor.moveToFirst();
							medicineName[0] = cursor.getString(cursor.getColumnIndex("listAllMedicineName"));
							cursor.close();
						}catch(Exception e){
							System.out.println("e: " + e.toString());
						}
					}
				}
			});
			
			if (null != medicineName[0] && !"".equals(medicineName[0])) {
				return medicineName[0];
			}
		}
		
		return "未知名药品";
	}
	
	/**
	 * 根据药品id返回药品单位。
	 */
	public static String getYaoPinUnit(final String yaoPinId) {

		// A null or empty id never reaches either lookup and gets the default unit.
		if (null == yaoPinId || "".equals(yaoPinId)) {
			return "片";
		}
		
		if (Constants.listAllMedicine.size()>0) {
			
			for (int i = 0; i < Constants.listAllMedicine.size(); i++) {
				
				Medicine medicine = Constants.listAllMedicine.get(i);
				
				if (yaoPinId.equals(medicine.id)) {
					
					return medicine.unit;
				}
			}
		}else{
			final String[] yaoPinUnit = { "片" };
			DatabaseManager.getInstance().executeQuery(new QueryExecutor() {
				
				@Override
				public void run(SQLiteDatabase db) {
					Cursor cursor = db.query("listAllMedicine", null, "listAllMedicineId = ? ", new String[] { yaoPinId }, null, null, null);
					if (null != cursor && 1 == cursor.getCount()) {
						cursor.moveToFirst();
						yaoPinUnit[0] = cursor.getString(cursor.getColumnIndex("listAllMedicineUnit"));
						cursor.close();
					}
				}
			});
			if (null != yaoPinUnit[0] && !"".equals(yaoPinUnit[0])) {
				return yaoPinUnit[0];
			}
		}
		
		return "片";
	}
	
	/**
	 * 根据药品名称返回药品
	 */
	public static Medicine getMedicineByName(String pMedicineName){
		
		// Searches the cache only, by exact name; with an empty cache or no match it returns null.
		if (Constants.listAllMedicine.size()>0) {
			
			for (int i = 0; i < Constants.listAllMedicine.size(); i++) {
				
				Medicine medicine = Constants.listAllMedicine.get(i);
				
				if (pMedicineName.equals(medicine.name)) {
					
					return medicine;
				}
			}
		}
		
		return null;
	}
}
