/*
 * Serializable record of one answer option in a quiz: the quiz, message and option ids plus the
 * option text and the reply shown for it. It has plain getters and setters only, and it holds the
 * message id as a plain int with no object reference to the message.
 */
package com.norrifen.entities;

import java.io.Serializable;

public class OptionInfo implements Serializable {

	/**
	 * 答题信息
	 */

	private static final long serialVersionUID = 1L;
	private int quiz_Id;// 题目ID

	private int message_Id;// 题目对应的消息ID

	private int option_Id;// 选项ID

	private String option_text;// 提问(选项)

	private String response_text;// 回复(响应)


	public OptionInfo() {
		super();
	}

	/**
	 * Sets all five fields; the no-argument constructor leaves the ids at 0 and the texts null.
	 */
	public OptionInfo(int quiz_Id, int message_Id, int option_Id,
			String option_text, String response_text) {
		super();
		this.quiz_Id = quiz_Id;
		this.message_Id = message_Id;
		this.option_Id = option_Id;
		this.option_text = option_text;
		this.response_text = response_text;
	}

	public int getQuiz_Id() {
		return quiz_Id;
	}

	public void setQuiz_Id(int quiz_Id) {
		this.quiz_Id = quiz_Id;
	}

	public int getMessage_Id() {
		return message_Id;
	}

	public void setMessage_Id(int message_Id) {
		this.message_Id = message_Id;
	}

	public int getOption_Id() {
		return option_Id;
	}

	public void setOption_Id(int option_Id) {
		this.option_Id = option_Id;
	}

	public String getOption_text() {
		return option_text;
	}

	public void setOption_text(String option_text) {
		this.option_text = option_text;
	}

	public String getResponse_text() {
		return response_text;
	}

	public void setResponse_text(String response_text) {
		this.response_text = response_text;
	}

}
