/*
 * Serializable medication plan: medicine id and name, dose, an int array repeat cycle, a list of
 * ModelMeiRiYongYaoShiJian daily dose slots, dates and extra info, plus a medicinePlanId. The
 * no-arg constructor fills every field with an empty value and a dose of -1. The two full
 * constructors store what they are given, and the eight-argument one leaves medicinePlanId at its
 * field initializer. toString walks the array and the list to build a multi-line debug dump.
 */
package com.norrifen.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ModelYongYaoFangAn implements Serializable{



	private static final long serialVersionUID = 1L;
	
	/**药品ID  */
	private String yaoPinId;
	/**
	 * Initialized here so the eight-argument constructor, which takes no plan id, still yields a
	 * non-null id.
	 */
	private String medicinePlanId = "";
	/**药品  */
	private String yaoPin;
	/**剂量  */
	private int jiLiang;
	/**重复周期  */
	private int[] chongFuZhouQi;
	/**每日用药时间  */
	private List<ModelMeiRiYongYaoShiJian> list;
	/**开方日期  */
	private String chuFangRiQi;
	/**开始记录日期  */
	private String kaiShiJiLuRiQi;
	/**附加信息  */
	private String fuJiaXinXi;

	
	/**
	 * Empty array and list defaults make toString's loops run zero times instead of throwing.
	 */
	public ModelYongYaoFangAn() {
		this.medicinePlanId = "";
		this.yaoPinId = "";
		/**药品  */
		this.yaoPin = "";
		/**剂量  */
		this.jiLiang = -1;
		/**重复周期  */
		this.chongFuZhouQi = new int[0];
		/**每日用药时间  */
		this.list = new ArrayList<ModelMeiRiYongYaoShiJian>();
		/**开方日期  */
		this.chuFangRiQi = "";
		/**开始记录日期  */
		this.kaiShiJiLuRiQi = "";
		/**附加信息  */
		this.fuJiaXinXi = "";
	}
	
	/**
	 * Array and list are kept by reference, and toString requires both non-null, since it reads
	 * chongFuZhouQi.length and list.size().
	 */
	public ModelYongYaoFangAn(String yaoPinId, String yaoPin, int jiLiang, int[] chongFuZhouQi,
			List<ModelMeiRiYongYaoShiJian> list, String chuFangRiQi,
			String kaiShiJiLuRiQi, String fuJiaXinXi) {
		super();
		this.yaoPinId = yaoPinId;
		this.yaoPin = yaoPin;
		this.jiLiang = jiLiang;
		this.chongFuZhouQi = chongFuZhouQi;
		this.list = list;
		this.chuFangRiQi = chuFangRiQi;
		this.kaiShiJiLuRiQi = kaiShiJiLuRiQi;
		this.fuJiaXinXi = fuJiaXinXi;
	}
	
	/**
	 * Plan id comes second, after yaoPinId; both are Strings, so swapping the two compiles without
	 * error.
	 */
	public ModelYongYaoFangAn(String yaoPinId,String medicinePlanId, String yaoPin, int jiLiang, int[] chongFuZhouQi,
			List<ModelMeiRiYongYaoShiJian> list, String chuFangRiQi,
			String kaiShiJiLuRiQi, String fuJiaXinXi) {
		super();
		this.yaoPinId = yaoPinId;
		this.medicinePlanId = medicinePlanId;
		this.yaoPin = yaoPin;
		this.jiLiang = jiLiang;
		this.chongFuZhouQi = chongFuZhouQi;
		this.list = list;
		this.chuFangRiQi = chuFangRiQi;
		this.kaiShiJiLuRiQi = kaiShiJiLuRiQi;
		this.fuJiaXinXi = fuJiaXinXi;
	}
	public String getMedicinePlanId() {
		return medicinePlanId;
	}

	public void setMedicinePlanId(String medicinePlanId) {
		this.medicinePlanId = medicinePlanId;
	}

	public String getYaoPinId() {
		return yaoPinId;
	}

	public void setYaoPinId(String yaoPinId) {
		this.yaoPinId = yaoPinId;
	}

	public String getYaoPin() {
		return yaoPin;
	}

	public void setYaoPin(String yaoPin) {
		this.yaoPin = yaoPin;
	}

	public int getJiLiang() {
		return jiLiang;
	}

	public void setJiLiang(int jiLiang) {
		this.jiLiang = jiLiang;
	}

	public int[] getChongFuZhouQi() {
		return chongFuZhouQi;
	}

	public void setChongFuZhouQi(int[] chongFuZhouQi) {
		this.chongFuZhouQi = chongFuZhouQi;
	}

	/**
	 * Returns the live list, so adding to or removing from it changes this plan directly.
	 */
	public List<ModelMeiRiYongYaoShiJian> getMeiRiYongYaoShiJianList() {
		return list;
	}

	public void setMeiRiYongYaoShiJianList(
			List<ModelMeiRiYongYaoShiJian> meiRiYongYaoShiJianList) {
		this.list = meiRiYongYaoShiJianList;
	}

	public String getChuFangRiQi() {
		return chuFangRiQi;
	}

	public void setChuFangRiQi(String chuFangRiQi) {
		this.chuFangRiQi = chuFangRiQi;
	}

	public String getKaiShiJiLuRiQi() {
		return kaiShiJiLuRiQi;
	}

	public void setKaiShiJiLuRiQi(String kaiShiJiLuRiQi) {
		this.kaiShiJiLuRiQi = kaiShiJiLuRiQi;
	}

	public String getFuJiaXinXi() {
		return fuJiaXinXi;
	}

	public void setFuJiaXinXi(String fuJiaXinXi) {
		this.fuJiaXinXi = fuJiaXinXi;
	}
	
	@Override
	public String toString() {
		// For chongFuZhouQi {1, 3} the label is followed by " 1 " and " 3 ", giving two spaces
		// between the numbers.
		StringBuffer sb1 = new StringBuffer();
		sb1.append("重复周期: ");
		for(int i =0;i<chongFuZhouQi.length;i++)
			sb1.append(" "+chongFuZhouQi[i]+" ");
		StringBuffer sb2 = new StringBuffer();
		sb2.append("每日用药时间: \n");
		// Each slot becomes one line of time, alert flag and quantity; alertToday is not printed.
		for(int i=0;i<list.size();i++){
			ModelMeiRiYongYaoShiJian model = list.get(i);
			sb2.append(model.getMeiRiYongYaoShiJian()+"  "+model.getTiXingKaiGuan()+"   "+model.getQuantity() +" \n");
			
		}
		// Every part but the last ends with a newline; sb2 already ends with one, so a blank line
		// always follows the slots.
		return  "yaoPinId: "+yaoPinId+"\n" +
				"medicinePlanId: "+medicinePlanId+"\n" +
				"yaoPin: "+yaoPin+"\n" +
				" jiLiang: "+jiLiang +"\n"+
				sb1.toString()+"\n"+
				sb2.toString()+"\n"+
				"处方时间: "+chuFangRiQi+"\n"+
				"开始记录日期:"+kaiShiJiLuRiQi+"\n"+
				"附加信息: "+fuJiaXinXi;
	}

}
