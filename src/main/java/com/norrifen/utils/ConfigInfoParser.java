/*
 * Parses an XML string and copies the text of each telecontrol child of the root element into the
 * shared ConstantDefine.isTeleControl flag. The parser does not expand entity references and,
 * where supported, rejects DOCTYPE declarations. Any parse or read failure is logged and does not
 * stop the caller.
 */
package com.norrifen.utils;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * 配置文件的解析
 */
public class ConfigInfoParser {

	public final static void getConfigInfo(String xmlStr){
		DocumentBuilderFactory db = DocumentBuilderFactory.newInstance();
		//不展开实体引用, 尽量禁止 DOCTYPE 声明
		db.setExpandEntityReferences(false);
		try {
			// If the parser does not support this feature, the exception is ignored and parsing
			// goes on with only entity expansion turned off.
			db.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (Exception e) {
		}
		StringReader sr = new StringReader(xmlStr);
		InputSource is = new InputSource(sr);
		Document document =null;
		try {
			document = db.newDocumentBuilder().parse(is);
			Element rootNode = document.getDocumentElement();
			NodeList nodeL = rootNode.getChildNodes();  
			for (int j = 0; j < nodeL.getLength(); j++) {
				Node node = nodeL.item(j);
				// Only direct children of the root are checked. With several telecontrol elements,
				// the last one read wins; with none, the flag keeps its previous value.
				if (node.getNodeName().equals("telecontrol")) {
					// An empty element has no first child, so this throws, the outer catch logs
					// it, and any later children are skipped.
					String isOpenTeleControl = node.getFirstChild().getNodeValue();
					Logger.log("===配置文件中的 开启远程控制===start==="+isOpenTeleControl);
					boolean result = false;
					try {
						// Gives true only for "true" in any letter case; other text gives false.
						result = Boolean.parseBoolean(isOpenTeleControl);
					} catch (Exception e) {
					}
					ConstantDefine.isTeleControl = result;
					Logger.log("===配置文件中的 开启远程控制===end==="+ConstantDefine.isTeleControl);
				}
			}
		} catch (Exception e) {
			Logger.log("===配置文件解析失败==="+e);
		}
	}
}
