/*
 * Serializable range record tied to a user type and a test status, holding an upper and a lower
 * bound plus an extra status value. The two constructors differ only in whether sectionStatus is
 * given. Everything else is plain getters and setters with no checking between fields.
 */
package com.norrifen.entities;

import java.io.Serializable;

/**
 * Declares no serialVersionUID, so the JVM computes one from the class shape.
 */
public class TestSection implements Serializable {

	private int testSectionId;// 血糖值范围ID
	private int userTypeId;// 用户类型ID
	private int testStatusId;// 测试状态ID
	private int sectionStatus;// 其他状态
	/**
	 * Nothing here checks this against testSectionLow, so a caller can store a low above the high.
	 */
	private int testSectionHeigth;// 血糖值范围最大值
	private int testSectionLow;// 血糖值范围最小值

	public TestSection() {
		super();
	}

	/**
	 * Leaves sectionStatus at 0.
	 */
	public TestSection(int testSectionId, int userTypeId, int testStatusId,
			int testSectionHeigth, int testSectionLow) {
		super();
		this.testSectionId = testSectionId;
		this.userTypeId = userTypeId;
		this.testStatusId = testStatusId;
		this.testSectionHeigth = testSectionHeigth;
		this.testSectionLow = testSectionLow;
	}

	public int getTestSectionId() {
		return testSectionId;
	}

	public void setTestSectionId(int testSectionId) {
		this.testSectionId = testSectionId;
	}

	public int getUserTypeId() {
		return userTypeId;
	}

	public void setUserTypeId(int userTypeId) {
		this.userTypeId = userTypeId;
	}

	public int getTestStatusId() {
		return testStatusId;
	}

	public void setTestStatusId(int testStatusId) {
		this.testStatusId = testStatusId;
	}

	public int getTestSectionHeigth() {
		return testSectionHeigth;
	}

	public void setTestSectionHeigth(int testSectionHeigth) {
		this.testSectionHeigth = testSectionHeigth;
	}

	public int getTestSectionLow() {
		return testSectionLow;
	}

	public void setTestSectionLow(int testSectionLow) {
		this.testSectionLow = testSectionLow;
	}

	public int getSectionStatus() {
		return sectionStatus;
	}

	public void setSectionStatus(int sectionStatus) {
		this.sectionStatus = sectionStatus;
	}

	/**
	 * Same as the five-argument form but also sets sectionStatus; the overloads differ in arity,
	 * so a call with six ints always reaches this one.
	 */
	public TestSection(int testSectionId, int userTypeId, int testStatusId,
			int sectionStatus, int testSectionHeigth, int testSectionLow) {
		super();
		this.testSectionId = testSectionId;
		this.userTypeId = userTypeId;
		this.testStatusId = testStatusId;
		this.sectionStatus = sectionStatus;
		this.testSectionHeigth = testSectionHeigth;
		this.testSectionLow = testSectionLow;
	}

	@Override
	public String toString() {
		// Lists all six fields, including sectionStatus.
		return "TestSection [testSectionId=" + testSectionId + ", userTypeId="
				+ userTypeId + ", testStatusId=" + testStatusId
				+ ", sectionStatus=" + sectionStatus + ", testSectionHeigth="
				+ testSectionHeigth + ", testSectionLow=" + testSectionLow
				+ "]";
	}

}
