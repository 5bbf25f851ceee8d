/*
 * Reads and writes general configuration as ConfigModel arrays through XmlUtil, with a fresh
 * XStream per call set up by initConvert. The root element is config, each entry is an item
 * element, and its properties are property children placed directly inside it.
 */
package com.brivovia.framework.xml;

import com.brivovia.framework.model.ConfigModel;
import com.brivovia.framework.model.ItemModel;
import com.thoughtworks.xstream.XStream;

/**
 * 配置文件XML操作
 * 
 * 
 */
public class ConfigXml {

	/**
	 * 写XML文件
	 * 
	 * @param cfgs 配置对象
	 * @param xmlFile 配置文件
	 * @throws Exception 过程中的异常信息
	 */
	public static void writeXML(ConfigModel[] cfgs, String xmlFile) throws Exception {
		XStream xs = new XStream();
		initConvert(xs);
		XmlUtil xml = new XmlUtil(xs);
		xml.toXMLFile(cfgs, xmlFile);
	}

	/**
	 * 从XML文件提取文件列表信息
	 * 
	 * @param xmlFile 配置文件
	 * @return 文件列表信息
	 * @throws Exception 过程中的异常信息
	 */
	public static ConfigModel[] fromXml(String xmlFile) throws Exception {
		XStream xs = new XStream();
		initConvert(xs);
		XmlUtil xml = new XmlUtil(xs);
		return (ConfigModel[]) xml.fromXMLFile(xmlFile);
	}

	/**
	 * Unlike the attachment mapping, pid and pkey are also attributes here, and no attribute is
	 * renamed, so ItemModel's name, value and comment keep their field names in the XML.
	 */
	private static void initConvert(XStream xs) {
		XStream.setupDefaultSecurity(xs);
		xs.allowTypes(new Class[] { ConfigModel.class, ItemModel.class });
		xs.alias("config", ConfigModel[].class);
		xs.alias("item", ConfigModel.class);
		xs.alias("property", ItemModel.class);
		xs.useAttributeFor(ConfigModel.class, "id");
		xs.useAttributeFor(ConfigModel.class, "name");
		xs.useAttributeFor(ConfigModel.class, "pid");
		xs.useAttributeFor(ConfigModel.class, "pkey");
		xs.useAttributeFor(ItemModel.class, "name");
		xs.useAttributeFor(ItemModel.class, "value");
		xs.useAttributeFor(ItemModel.class, "comment");
		xs.addImplicitCollection(ConfigModel.class, "items");
	}
	
}
