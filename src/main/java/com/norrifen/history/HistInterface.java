package com.norrifen.history;

/**
 * It has a single abstract method, so a lambda or an anonymous class can implement it.
 */
public interface HistInterface {
	/**
	 * 提供添加同步的血糖记录接口
	 * @param histData
	 * @return 添加成功与否
	 */
	public boolean addHistDataBloodsugar(HistDataBloodsugar histData);
}
