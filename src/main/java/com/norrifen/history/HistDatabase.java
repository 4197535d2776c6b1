package com.norrifen.history;

import java.util.ArrayList;

/**
 * 用于提供血糖数据的数据库接口。
 *
 */
public interface HistDatabase {
	// 增加一条记录
	public void addBloodsugar(HistDataBloodsugar itemToAdd);
	// 更新一条记录
	public void updateBloodsugar(HistDataBloodsugar itemToUp);
	// 删除一条记录
	public void deleteBloodsugar(HistDataBloodsugar itemToDel);
	
	// 获取一条记录
	public HistDataBloodsugar getBloodsugar(String userid,long testTimeLong);
	// 返回当前用户的所有血糖数据
	public ArrayList<HistRecordsRsp.HistRecordsItem> getBloodsugarList(String userId);
	// 返回当前用户的血糖数据中，未上传的记录
	public ArrayList<HistDataBloodsugar> getBloodsugarForNotUpload(String userId);
	// 检查一条记录
	 public boolean checkBloodsugar(HistDataBloodsugar itemToAdd);
	// 返回未同步的记录
	 public ArrayList<HistDataBloodsugar> getBloodsugarForNotSync(String userId, String deviceID);
}
