/*
 * Converts tree menus between NodeModel objects and XML: a whole file, a single node, or a string.
 * Every public method builds its own XStream and runs initConvert, which maps both NodeModel and
 * NodeModel[] to the tree element, so a root array and a single node share one element name. Child
 * nodes sit directly inside their parent as repeated tree elements, and most node fields are
 * attributes. fromXml unwraps the root into its child array, while fromNodeXml keeps it as one
 * node.
 */
package com.brivovia.framework.xml;

import com.brivovia.framework.model.tree.NodeModel;
import com.thoughtworks.xstream.XStream;

/**
 * 配置文件XML操作
 * 
 * 
 */
public class TreeXml {

	/**
	 * 写XML文件
	 * 
	 * @param nodes 配置对象
	 * @param xmlFile 配置文件
	 * @throws Exception 过程中的异常信息
	 */
	public static void writeXML(NodeModel[] nodes, String xmlFile) throws Exception {
		XStream xs = new XStream();
		initConvert(xs);
		XmlUtil xml = new XmlUtil(xs);
		xml.toXMLFile(nodes, xmlFile);
	}
	
	/**
	 * 将对象转为XML字符串
	 * 
	 * @param nodes 配置对象
	 * @return XML字符串
	 * @throws Exception 过程中的异常信息
	 */
	public static String toXML(Object nodes) throws Exception {
		// toXML accepts any object, but only the NodeModel mapping is registered. The string
		// starts with the same declaration that the file writer adds.
		XStream xs = new XStream();
		initConvert(xs);
		XmlUtil xml = new XmlUtil(xs);
		return xml.toXML(nodes);
	}

	/**
	 * 从XML文件提取列表信息
	 * 
	 * @param xmlFile 配置文件
	 * @return 文件列表信息
	 * @throws Exception 过程中的异常信息
	 */
	public static NodeModel[] fromXml(String xmlFile) throws Exception {
		XStream xs = new XStream();
		initConvert(xs);
		XmlUtil xml = new XmlUtil(xs);
		// A null return means the file name was empty or the file is missing. The array's root
		// element tree reads back as a node whose nodes are the array's.
		Object obj = xml.fromXMLFile(xmlFile);
		return obj instanceof NodeModel ? ((NodeModel) obj).getNodes() : (NodeModel[]) obj;
	}

	/**
	 * 从XML文件提取单个节点信息
	 * 
	 * @param xmlFile 配置文件
	 * @return 节点信息
	 * @throws Exception 过程中的异常信息
	 */
	public static NodeModel fromNodeXml(String xmlFile) throws Exception {
		XStream xs = new XStream();
		initConvert(xs);
		XmlUtil xml = new XmlUtil(xs);
		// Returns null for an empty name or a missing file, as XmlUtil does.
		return (NodeModel) xml.fromXMLFile(xmlFile);
	}

	private static void initConvert(XStream xs) {
		XStream.setupDefaultSecurity(xs);
		xs.allowTypes(new Class[] { NodeModel.class });
		xs.alias("tree", NodeModel[].class);
		// With two types registered under one name, the writer uses tree for either, while fromXml
		// must handle whichever type the reader produces.
		xs.alias("tree", NodeModel.class);
		xs.useAttributeFor(NodeModel.class, "id");
		xs.useAttributeFor(NodeModel.class, "title");
		// The title field is written as attribute text, for example text="根". The other listed
		// fields keep their own names.
		xs.aliasAttribute("text", "title");
		xs.useAttributeFor(NodeModel.class, "src");
		xs.useAttributeFor(NodeModel.class, "action");
		xs.useAttributeFor(NodeModel.class, "icon");
		xs.useAttributeFor(NodeModel.class, "openIcon");
		xs.useAttributeFor(NodeModel.class, "target");
		xs.useAttributeFor(NodeModel.class, "async");
		xs.useAttributeFor(NodeModel.class, "key");
		xs.useAttributeFor(NodeModel.class, "value");
		xs.useAttributeFor(NodeModel.class, "box");
		xs.useAttributeFor(NodeModel.class, "boxtag");
		xs.useAttributeFor(NodeModel.class, "defaultv");
		// Children are written without a wrapper element, and a node whose nodes array is null, as
		// in main, gets no child elements.
		xs.addImplicitCollection(NodeModel.class, "nodes");
	}
	
	/**
	 * Builds two roots and gives the second one two children, so the file nests two tree elements
	 * inside the second root's element.
	 */
	public static void main(String[] args) throws Exception {
		NodeModel[] nodes = new NodeModel[2];
		NodeModel node = new NodeModel();
		// The ampersands in these URLs are escaped as &amp; in the written attributes.
		node.setAction("http://www.baidu.com?actionType=query&keys=abc");
		node.setIcon("icon.gif");
		node.setNodes(null);
		node.setOpenIcon("open.gif");
		node.setSrc("http://192.168.0.1?actionType=query&id=44");
		node.setTarget("mainFrame");
		node.setTitle("根");
		node.setBox("checkbox");
		node.setValue("test");
		node.setDefaultv("test");
		nodes[0] = node;
		node = new NodeModel();
		node.setAction("http://www.google.com?actionType=query&keys=abc");
		node.setIcon("icon.gif");
		node.setNodes(null);
		node.setOpenIcon("open.gif");
		node.setSrc("http://192.168.0.1?actionType=query&id=44");
		node.setTarget("mainFrame");
		node.setTitle("根");
		nodes[1] = node;
		
		NodeModel[] node2s = new NodeModel[2];
		node = new NodeModel();
		node.setAction("actionType=query&keys=abc");
		node.setIcon("icon.gif");
		node.setNodes(null);
		node.setOpenIcon("open.gif");
		node.setSrc("http://192.168.0.111?actionType=query&id=44");
		node.setTarget("mainFrame");
		node.setTitle("根");
		node2s[0] = node;
		
		node = new NodeModel();
		node.setAction("http://www.sddd.com?actionType=query&keys=abc");
		node.setIcon("icon.gif");
		node.setNodes(null);
		node.setOpenIcon("open.gif");
		node.setSrc("http://192.168.0.1?actionType=query&id=44");
		node.setTarget("mainFrame");
		node.setTitle("根");
		node2s[1] = node;
		
		nodes[1].setNodes(node2s);
		
		TreeXml.writeXML(nodes, "d:/platform/designer/tree.xml");
	}
}
