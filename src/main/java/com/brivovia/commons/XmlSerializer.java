package com.brivovia.commons;

import com.brivovia.framework.xml.XmlUtil;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.converters.reflection.PureJavaReflectionProvider;

/**
 * 配置文件与对象之间的XML转换：一个不设别名的XStream，根元素名为类的全名
 * (数组为"类名-array"，HashMap为"map")。文件读写由XmlUtil完成(UTF-8)。
 */
public class XmlSerializer {
	private static final XmlSerializer instance = new XmlSerializer();

	private final XmlUtil xml;

	private XmlSerializer() {
		// Objects are made through their constructors, so the models' field defaults hold for
		// what the files leave out.
		XStream xs = new XStream(new PureJavaReflectionProvider());
		// Must come first: it resets the permissions to deny-all plus the JDK defaults
		// (primitives, String, arrays, collections, maps, dates...).
		XStream.setupDefaultSecurity(xs);
		xs.allowTypesByWildcard(new String[] { "com.brivovia.**" });
		xml = new XmlUtil(xs);
	}

	public static XmlSerializer getInstance() {
		return instance;
	}

	/**
	 * 读取XML文件为对象，文件名为空或文件不存在时返回null
	 */
	public Object fromXMLFile(String file) throws Exception {
		return xml.fromXMLFile(file);
	}

	/**
	 * XML字符串转换为对象，空串返回null
	 */
	public Object fromXML(String str) throws Exception {
		return xml.fromXML(str);
	}

	/**
	 * 对象写入XML文件(覆盖)，对象为null时不写
	 */
	public void toXMLFile(Object obj, String file) throws Exception {
		xml.toXMLFile(obj, file);
	}

	/**
	 * 对象转换为带XML声明的字符串
	 */
	public String toXML(Object obj) throws Exception {
		return xml.toXML(obj);
	}
}
