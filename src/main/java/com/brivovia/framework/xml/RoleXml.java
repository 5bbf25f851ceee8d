/*
 * Maps a role list to XML as ItemModel entries, with root element roles and one role element per
 * entry. Every field is renamed as an attribute: code holds name, name holds value, and orgcode
 * holds comment. writeXML and fromXml both depend on initConvert for this mapping.
 */
package com.brivovia.framework.xml;

import com.brivovia.framework.model.ItemModel;
import com.thoughtworks.xstream.XStream;

/**
 * 配置文件XML操作
 * 
 * 
 */
public class RoleXml {

	/**
	 * 写XML文件
	 * 
	 * @param cfgs 配置对象
	 * @param xmlFile 配置文件
	 * @throws Exception 过程中的异常信息
	 */
	public static void writeXML(ItemModel[] cfgs, String xmlFile) throws Exception {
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
		// 设置别名
		xs.alias("roles", ItemModel[].class);
		xs.alias("role", ItemModel.class);
		// 设置属性
		xs.useAttributeFor(ItemModel.class, "name");
		xs.aliasAttribute("code", "name");
		xs.useAttributeFor(ItemModel.class, "value");
		xs.aliasAttribute("name", "value");
		xs.useAttributeFor(ItemModel.class, "comment");
		xs.aliasAttribute("orgcode", "comment");
	}
	
	/**
	 * The character classes make each dollar sign literal, so "sssss$fdfdfd$" becomes
	 * "sssssfffffffff", which is then printed.
	 */
	public static void main(String[] args) throws Exception {
		String str = "sssss$fdfdfd$";
		str = str.replaceAll("[$]fdfdfd[$]", "fffffffff");
		System.out.println(str);
	}
}
