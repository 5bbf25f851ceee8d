/*
 * Maps attachment settings between ConfigModel arrays and an XML file. writeXML and fromXml each
 * build a fresh XStream, register the same aliases and attributes through initConvert, and pass it
 * to XmlUtil, which does the file I/O. Because both directions share initConvert, a file written
 * here reads back through the same element and attribute names. main builds two sample entries of
 * four properties each and writes them out.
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
public class AttachXml {

	/**
	 * 写XML文件
	 * 
	 * @param cfgs 配置对象
	 * @param xmlFile 配置文件
	 * @throws Exception 过程中的异常信息
	 */
	public static void writeXML(ConfigModel[] cfgs, String xmlFile) throws Exception {
		// A new XStream per call keeps no mapping state between calls, and initConvert must run
		// before XmlUtil uses it, or XStream's default fully qualified class names would be
		// written instead of the aliases.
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
	 * Security defaults are set first, and then only the two model types are added, so a file
	 * naming classes beyond these and XStream's defaults is rejected on read.
	 */
	private static void initConvert(XStream xs) {
		XStream.setupDefaultSecurity(xs);
		xs.allowTypes(new Class[] { ConfigModel.class, ItemModel.class });
		xs.alias("attachment", ConfigModel[].class);
		xs.alias("attach", ConfigModel.class);
		xs.alias("property", ItemModel.class);
		xs.useAttributeFor(ConfigModel.class, "id");
		xs.useAttributeFor(ConfigModel.class, "name");
		xs.useAttributeFor(ItemModel.class, "name");
		// This attribute alias takes no class. An ItemModel's name is written as attribute key,
		// and the next alias writes its value under attribute name, so the first sample property
		// reads as key="size" name="10".
		xs.aliasAttribute("key", "name");
		xs.useAttributeFor(ItemModel.class, "value");
		xs.aliasAttribute("name", "value");
		xs.useAttributeFor(ItemModel.class, "comment");
		// Items become repeated property children directly under each attach element, with no
		// wrapper element for the array.
		xs.addImplicitCollection(ConfigModel.class, "items");
	}
	
	/**
	 * Writes the sample to a fixed absolute path, and XmlUtil creates any missing folders first.
	 */
	public static void main(String[] args) throws Exception {
		ConfigModel[] cfgs = new ConfigModel[2];
		cfgs[0] = new ConfigModel();
		cfgs[1] = new ConfigModel();
		
		cfgs[0].setId("kb");
		cfgs[0].setName("知识库附件");
		ItemModel[] items = new ItemModel[4];
		items[0] = new ItemModel();
		items[1] = new ItemModel();
		items[2] = new ItemModel();
		items[3] = new ItemModel();
		items[0].setName("size");
		items[0].setValue("10");
		items[0].setComment("每个附件大小(MB),0表示不限");
		items[1].setName("number");
		items[1].setValue("10");
		items[1].setComment("最大个数,0表示不限");
		items[2].setName("type");
		items[2].setValue("doc,docx,xls,xlsx");
		items[2].setComment("附件类型");
		items[3].setName("encrypt");
		items[3].setValue("false");
		items[3].setComment("是否加密存储");
		cfgs[0].setItems(items);
		
		cfgs[1].setId("cms");
		cfgs[1].setName("内容管理系统附件");
		items = new ItemModel[4];
		items[0] = new ItemModel();
		items[1] = new ItemModel();
		items[2] = new ItemModel();
		items[3] = new ItemModel();
		items[0].setName("size");
		items[0].setValue("1");
		items[0].setComment("每个附件大小(MB),0表示不限");
		items[1].setName("number");
		items[1].setValue("1");
		items[1].setComment("最大个数,0表示不限");
		items[2].setName("type");
		items[2].setValue("pdf");
		items[2].setComment("附件类型");
		items[3].setName("encrypt");
		items[3].setValue("true");
		items[3].setComment("是否加密存储");
		cfgs[1].setItems(items);
		
		AttachXml.writeXML(cfgs, "d:/platform/designer/attach.xml");
		
	}
}
