/*
 * Stores license data as a flat ItemModel array. The root element is license, and each entry is a
 * property element whose name, value and comment are attributes. writeXML and fromXml share
 * initConvert, so both directions agree, and main writes two sample entries.
 */
package com.brivovia.framework.xml;

import com.brivovia.framework.model.ItemModel;
import com.thoughtworks.xstream.XStream;

/**
 * 配置文件XML操作
 * 
 * 
 */
public class LicenseXml {

	/**
	 * 写XML文件
	 * 
	 * @param cfgs 配置对象
	 * @param xmlFile 配置文件
	 * @throws Exception 过程中的异常信息
	 */
	public static void writeXML(ItemModel[] cfgs, String xmlFile)
			throws Exception {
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
	public static ItemModel[] fromXml(String xmlFile) throws Exception {
		XStream xs = new XStream();
		initConvert(xs);
		XmlUtil xml = new XmlUtil(xs);
		return (ItemModel[]) xml.fromXMLFile(xmlFile);
	}

	private static void initConvert(XStream xs) {
		XStream.setupDefaultSecurity(xs);
		// Only ItemModel is added to the types XStream's default security already permits.
		xs.allowTypes(new Class[] { ItemModel.class });
		xs.alias("license", ItemModel[].class);
		xs.alias("property", ItemModel.class);
		xs.useAttributeFor(ItemModel.class, "name");
		xs.useAttributeFor(ItemModel.class, "value");
		xs.useAttributeFor(ItemModel.class, "comment");
	}
	
	/**
	 * The samples set no comment, so XStream leaves that attribute out for the null field.
	 */
	public static void main(String[] args) throws Exception {
		ItemModel[] items = new ItemModel[2];
		items[0] = new ItemModel();
		items[0].setName("ip");
		items[0].setValue("192.168.0.100");
		items[1] = new ItemModel();
		items[1].setName("mac");
		items[1].setValue("00:34:e9:90:23:a9");
		LicenseXml.writeXML(items, "d:/platform/designer/license.xml");
	}

}
