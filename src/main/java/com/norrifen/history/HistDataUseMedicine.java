package com.norrifen.history;

import com.norrifen.entities.Medicine;

import java.util.ArrayList;

/**
 * 用药数据: one row of the medicine table (medicineItemId, medicineTestTime, medicineUid,
 * medicineIsUpload, medicineYaoArray).
 */
public class HistDataUseMedicine {
	// 数据库字段：主键
	public String itemId;
	// 用户id
	public String userId;
	// 用药时间(long型)
	public long testTime;
	// 所用药物
	public ArrayList<Medicine> yaoArray = new ArrayList<Medicine>();
	// 是否已上传
	public int isUpload = 0;

	public HistDataUseMedicine() {

	}

	@Override
	public String toString() {
		return "HistDataUseMedicine [itemId=" + itemId + ", userId=" + userId + ", testTime=" + testTime
				+ ", yaoArray=" + yaoArray + ", isUpload=" + isUpload + "]";
	}
}
