/*
 * Parses the reply to a result upload: top-level flags and times, then a test section and its
 * message beans. Each message is built with its images and quiz options. The messages are then
 * linked into a chain in list order, and the messageInfo field ends up on the head with the test
 * section attached. imageList and optionList are rebuilt for each message that has images or
 * options.
 */
package com.norrifen.response;

import com.norrifen.entities.ImageContent;
import com.norrifen.entities.MessageInfo;
import com.norrifen.entities.OptionInfo;
import com.norrifen.entities.TestSection;
import com.norrifen.utils.JsonTools;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UploadResultResponse extends BaseRespone {

	/**
	 * Holds "1" until a parse replaces it with the reply's itemId.
	 */
	public String itemId = "1";
	public String serverTime;
	public Boolean success;
	public Boolean reachGuideUpperLimit;
	public Boolean hasService;
	public MessageInfo messageInfo;
	public TestSection testSection;
	public int sectionId;
	/**
	 * Reassigned for each message that has images, so after parsing it refers to the last such
	 * message's list; each message keeps its own list.
	 */
	List <ImageContent> imageList = null;
	List <OptionInfo> optionList = null;

	@Override
	public void paseRespones(String jss) {
		JSONObject js;
		try {
			js = new JSONObject(jss);
			itemId = JsonTools.getString(js, "itemId");
			serverTime = JsonTools.getString(js, "serverTime");
			success = JsonTools.getBoolean(js, "success");
			reachGuideUpperLimit = JsonTools.getBoolean(js, "reachGuideUpperLimit");
			hasService = JsonTools.getBoolean(js, "hasService");	
			JSONObject testcaseObject = JsonTools.getJsonObject(js, "testcaseResult");
			
			// The test section is built even when there are no messages, but it is only attached
			// to messageInfo when at least one message exists.
			testSection = new TestSection();
			testSection.setTestSectionId(JsonTools.getInt(testcaseObject, "sectionId"));
			testSection.setSectionStatus(JsonTools.getInt(testcaseObject, "sectionStatus"));
			
			JSONArray messageBeanArray = JsonTools.getJsonArray(testcaseObject, "messageBeans");
			List<MessageInfo> messageList = new ArrayList<MessageInfo>();
			// With no messages, messageInfo keeps whatever value it had before.
			if(messageBeanArray.length() > 0){
				MessageInfo nextMessageInfo = null;
				for(int i = 0; i < messageBeanArray.length(); i ++){
					JSONObject messageObject = messageBeanArray.getJSONObject(i);
					// This local shadows the messageInfo field inside the loop; the field is only
					// assigned later, during chaining.
					MessageInfo messageInfo = new MessageInfo();
					messageInfo.setMessageId(JsonTools.getInt(messageObject, "messageId"));
					messageInfo.setMessageTitleId(JsonTools.getInt(messageObject, "messageTitleId"));
					messageInfo.setMessageType(JsonTools.getInt(messageObject, "messageType"));
					messageInfo.setMessageTitle(JsonTools.getString(messageObject, "messageTitle"));
					messageInfo.setMessageEnglishTitle(JsonTools.getString(messageObject, "messageEnglishTitle"));
					messageInfo.setMessageSubTitle(JsonTools.getString(messageObject, "messageSubTitle"));
					messageInfo.setMessageEnglishSubTitle(JsonTools.getString(messageObject, "messageEnglishSubTitle"));
					messageInfo.setMessageContent(JsonTools.getString2(messageObject, "messageContent"));
					messageInfo.setMessageEnglishContent(JsonTools.getString(messageObject, "messageEnglishContent"));
					JSONArray imageArray = JsonTools.getJsonArray(messageObject, "imageList");			
					// Images and options are attached only when their arrays are non-empty;
					// otherwise the message's lists are not set.
					if(imageArray.length() > 0){
						imageList = new ArrayList<ImageContent>();
						for(int j = 0; j < imageArray.length(); j++){
							JSONObject imageObject = imageArray.getJSONObject(j);
							ImageContent imageContent = new ImageContent();
							imageContent.setImageId(JsonTools.getInt(imageObject, "image_id"));
							imageContent.setImageName(JsonTools.getString(imageObject, "image_name"));
							imageContent.setImagePath(JsonTools.getString(imageObject, "image_path"));
							imageContent.setImageDesc(JsonTools.getString(imageObject, "image_desc"));
							imageContent.setImageEnglishDesc(JsonTools.getString(imageObject, "image_englishdesc"));
							imageList.add(imageContent);
						}
						messageInfo.setImageList(imageList);
					}
					JSONArray optionArray = JsonTools.getJsonArray(messageObject, "quizInfoList");
					if(optionArray.length() > 0){
						optionList = new ArrayList<OptionInfo>();
						for(int j = 0; j < optionArray.length(); j ++){
							JSONObject optionObj = optionArray.getJSONObject(j);
							OptionInfo optionInfo = new OptionInfo();
							optionInfo.setMessage_Id(JsonTools.getInt(optionObj, "message_id"));
							optionInfo.setOption_Id(JsonTools.getInt(optionObj, "option_id"));
							optionInfo.setOption_text(JsonTools.getString(optionObj, "option_text"));
							optionInfo.setQuiz_Id(JsonTools.getInt(optionObj, "quiz_id"));
							optionInfo.setResponse_text(JsonTools.getString(optionObj, "response_text"));
							optionList.add(optionInfo);
						}
						messageInfo.setOptionList(optionList);
					}
					messageList.add(messageInfo);
				}
				// Chain the messages so that each one links to the one after it
				if (messageList != null) {
			    	if (messageList.size() > 1) {
						// Walks the list backwards so each message can be linked to the one after
						// it. For messages A, B, C: C is seen first with no successor, then B gets
						// C, then A gets B, and the field ends on A, the head.
						for (int i = messageList.size(); i > 0; i--) {
							MessageInfo tempMessageInfo = messageList.get(i - 1);
				    		messageInfo = tempMessageInfo;
				    		
							if (nextMessageInfo != null) {
					    		messageInfo.setMessageInfo(nextMessageInfo);
							}
							nextMessageInfo = messageInfo;
						}
					} else if (messageList.size() == 1) {
						// A single message is the head by itself and has no successor.
						messageInfo = messageList.get(0);
					}
					System.out.println(messageList.toString());
				}
				// Attaches the test section to the head message only.
				messageInfo.setTestSection(testSection);
			}
		} catch (JSONException e) {
			e.toString();
		}
	}
}
