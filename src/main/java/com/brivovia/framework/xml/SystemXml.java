/*
 * Maps system entries as an ItemModel array under a config root, with one system element per
 * entry. An item's name is written as attribute code, its value as attribute name, and its comment
 * under its own name. Both directions build their XStream through initConvert, so they read and
 * write the same shape.
 */
package com.brivovia.framework.xml;

import com.brivovia.framework.model.ItemModel;
import com.thoughtworks.xstream.XStream;

/**
 * 配置文件XML操作
 * 
 * 
 */
public class SystemXml {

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
		xs.allowTypes(new Class[] { ItemModel.class });
		xs.alias("config", ItemModel[].class);
		xs.alias("system", ItemModel.class);
		xs.useAttributeFor(ItemModel.class, "name");
		xs.aliasAttribute("code", "name");
		xs.useAttributeFor(ItemModel.class, "value");
		xs.aliasAttribute("name", "value");
		xs.useAttributeFor(ItemModel.class, "comment");
	}
	
	public static void main(String[] args) throws Exception {
		ItemModel[] items = new ItemModel[2];
		items[0] = new ItemModel();
		items[1] = new ItemModel();
		items[0].setName("admin");
		items[0].setValue("管理员");
		// An empty comment, unlike a null one, is still written as an empty attribute.
		items[0].setComment("");
		items[1].setName("admin");
		items[1].setValue("管理员");
		items[1].setComment("");
		// The FileOutputStream in XmlUtil replaces any existing file at this path.
		SystemXml.writeXML(items, "d:/platform/designer/role.xml");
	}

}
