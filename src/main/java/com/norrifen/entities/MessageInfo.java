/*
 * Serializable message record with bilingual title, subtitle and content, attached images, answer
 * options, a linked range record and an optional nested message of the same type. Values come in
 * only through the constructor and setters and go out through the getters. No method derives one
 * field from another, so callers must keep related fields such as imageNum and imageList
 * consistent themselves.
 */
package com.norrifen.entities;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MessageInfo implements Serializable {

	private static final long serialVersionUID = 3211637808471112514L;

	private int messageId;// 消息ID
	private int messageType;// 消息类型

	/**
	 * Numeric title id kept apart from the title text below; nothing here maps one to the other.
	 */
	private int messageTitleId;// 标题
	private String messageTitle;
	private String messageEnglishTitle;

	private String messageSubTitle;// 副标题
	private String messageEnglishSubTitle;

	private String messageContent;// 消息内容
	private String messageEnglishContent;
	/**
	 * A stored count, not computed from imageList or imageIdArray, so it can differ from their
	 * real sizes.
	 */
	private int imageNum;
	/**
	 * Stays null until set, unlike the two lists below, which start empty.
	 */
	private int[] imageIdArray = null;
	private List<ImageContent> imageList = new ArrayList<ImageContent>();
	private List<OptionInfo> optionList = new ArrayList<OptionInfo>();
	/**
	 * Range record linked to this message; null unless supplied.
	 */
	private TestSection testSection;
	/**
	 * Nested message of the same type; null unless supplied, and included in toString, so a chain
	 * of messages prints in full.
	 */
	private MessageInfo messageInfo;

	public MessageInfo() {
		super();
	}

	/**
	 * Sets every field except optionList, which keeps its empty default; a null imageList argument
	 * replaces the empty default with null.
	 */
	public MessageInfo(int messageId, int messageType, int messageTitleId,
			String messageTitle, String messageEnglishTitle,
			String messageSubTitle, String messageEnglishSubTitle,
			String messageContent, String messageEnglishContent,
			int[] imageIdArray, List<ImageContent> imageList, int imageNum,
			TestSection testSection, MessageInfo messageInfo) {
		super();
		this.messageId = messageId;
		this.messageType = messageType;
		this.messageTitleId = messageTitleId;
		this.messageTitle = messageTitle;
		this.messageEnglishTitle = messageEnglishTitle;
		this.messageSubTitle = messageSubTitle;
		this.messageEnglishSubTitle = messageEnglishSubTitle;
		this.messageContent = messageContent;
		this.messageEnglishContent = messageEnglishContent;
		this.imageIdArray = imageIdArray;
		this.imageList = imageList;
		this.imageNum = imageNum;
		this.testSection = testSection;
		this.messageInfo = messageInfo;
	}

	public int getMessageId() {
		return messageId;
	}

	public void setMessageId(int messageId) {
		this.messageId = messageId;
	}

	public int getMessageTitleId() {
		return messageTitleId;
	}

	public void setMessageTitleId(int messageTitleId) {
		this.messageTitleId = messageTitleId;
	}

	public String getMessageContent() {
		return messageContent;
	}

	public void setMessageContent(String messageContent) {
		this.messageContent = messageContent;
	}

	public String getMessageEnglishContent() {
		return messageEnglishContent;
	}

	public void setMessageEnglishContent(String messageEnglishContent) {
		this.messageEnglishContent = messageEnglishContent;
	}

	public int getImageNum() {
		return imageNum;
	}

	public void setImageNum(int imageNum) {
		this.imageNum = imageNum;
	}

	public String getMessageTitle() {
		return messageTitle;
	}

	public void setMessageTitle(String messageTitle) {
		this.messageTitle = messageTitle;
	}

	/**
	 * Returns the array itself, not a copy, so edits by the caller write through to this message.
	 */
	public int[] getImageIdArray() {
		return imageIdArray;
	}

	public void setImageIdArray(int[] imageIdArray) {
		this.imageIdArray = imageIdArray;
	}

	/**
	 * Returns the stored list itself, so additions or removals by the caller change this message.
	 */
	public List<ImageContent> getImageList() {
		return imageList;
	}

	public void setImageList(List<ImageContent> imageList) {
		this.imageList = imageList;
	}

	public String getMessageEnglishTitle() {
		return messageEnglishTitle;
	}

	public void setMessageEnglishTitle(String messageEnglishTitle) {
		this.messageEnglishTitle = messageEnglishTitle;
	}

	public String getMessageSubTitle() {
		return messageSubTitle;
	}

	public void setMessageSubTitle(String messageSubTitle) {
		this.messageSubTitle = messageSubTitle;
	}

	public String getMessageEnglishSubTitle() {
		return messageEnglishSubTitle;
	}

	public void setMessageEnglishSubTitle(String messageEnglishSubTitle) {
		this.messageEnglishSubTitle = messageEnglishSubTitle;
	}

	public TestSection getTestSection() {
		return testSection;
	}

	public void setTestSection(TestSection testSection) {
		this.testSection = testSection;
	}

	public MessageInfo getMessageInfo() {
		return messageInfo;
	}

	public void setMessageInfo(MessageInfo messageInfo) {
		this.messageInfo = messageInfo;
	}

	public int getMessageType() {
		return messageType;
	}

	public void setMessageType(int messageType) {
		this.messageType = messageType;
	}

	public List<OptionInfo> getOptionList() {
		return optionList;
	}

	/**
	 * Stores the given reference; no copy is taken.
	 */
	public void setOptionList(List<OptionInfo> optionList) {
		this.optionList = optionList;
	}

	@Override
	public String toString() {
		// Uses Arrays.toString for the id array, which prints "null" when unset; optionList is
		// left out of the output.
		return "MessageInfo [messageId=" + messageId + ", messageType="
				+ messageType + ", messageTitleId=" + messageTitleId
				+ ", messageTitle=" + messageTitle + ", messageEnglishTitle="
				+ messageEnglishTitle + ", messageSubTitle=" + messageSubTitle
				+ ", messageEnglishSubTitle=" + messageEnglishSubTitle
				+ ", messageContent=" + messageContent
				+ ", messageEnglishContent=" + messageEnglishContent
				+ ", imageIdArray=" + Arrays.toString(imageIdArray)
				+ ", imageList=" + imageList + ", imageNum=" + imageNum
				+ ", testSection=" + testSection + ", messageInfo="
				+ messageInfo + "]";
	}

}
