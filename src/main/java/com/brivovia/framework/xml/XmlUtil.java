/*
 * Wraps a caller-configured XStream with file and string conversion. Writing adds a UTF-8
 * declaration and creates missing parent folders, and reading decodes the file as UTF-8. Empty
 * names and missing files read back as null, while an empty name on write throws.
 */
package com.brivovia.framework.xml;

import com.thoughtworks.xstream.XStream;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;

public class XmlUtil {
	/**
	 * Shared by every method here. Its aliases and permissions decide the XML shape, so callers
	 * set it up before building this wrapper.
	 */
	private XStream xs;
	
	public XmlUtil(XStream xs) {
		this.xs = xs;
	}
	
	/**
	 * 将对象写XML文件
	 * 
	 * @param obj	   XML对象
	 * @param strFile  XML保存的文件名
	 * @throws Exception  过程中的异常信息 
	 */
	public void toXMLFile(Object obj, String strFile) throws Exception {
		if (obj == null) {
			return;
		}
		if (strFile == null || strFile.equals("")) {
			throw new Exception("XML保存的文件名不能为空！");
		}
		String path = strFile;
		path = path.replaceAll("//", "/");
		// 如果文件目录不存在，建立目录
		int sep = path.lastIndexOf("/");
		// Only forward slashes are searched, so a path using backslashes alone creates no folder,
		// and /x.xml (sep 0) is skipped too.
		if (sep > 0) {
			File dir = new File(path.substring(0, sep));
			if (!dir.exists()) {
				dir.mkdirs();
			}
		}
		FileOutputStream fos = null;
		Writer writer = null;
		try {
			fos = new FileOutputStream(new File(path));
			writer = new OutputStreamWriter(fos, Charset.forName("UTF-8"));
			// XStream writes no declaration itself, so one is written first to match the UTF-8
			// writer.
			writer.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
			xs.toXML(obj, writer);
			writer.flush();
			fos.close();
			writer.close();
		} catch (Exception e) {
			if (fos != null)
				fos.close();
			if (writer != null)
				writer.close();
			e.printStackTrace();
			// After closing the streams and printing the trace, the error is rethrown with the
			// path and the original message.
			throw new Exception("将对象写到文件" + path + "失败！" + e.getMessage());
		}
	}

	/**
	 * 将对象转换为XML字符串
	 * 
	 * @param obj	   XML对象
	 * @return XML字符串
	 * @throws Exception  过程中的异常信息 
	 */	
	public String toXML(Object obj) throws Exception {
		// Unlike toXMLFile, this passes a null object on to XStream instead of skipping it.
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + xs.toXML(obj);
	}

	/**
	 * 将文件内容读取出来并转换为对象
	 * 
	 * @param strFile  XML保存的文件名
	 * @return 保存的对象列表信息
	 * @throws Exception  过程中的异常信息 
	 */
	public Object fromXMLFile(String strFile) throws Exception {
		Object obj = null;
		if (strFile == null || strFile.equals("")) {
			return null;
		}
		String path = strFile;
		path = path.replaceAll("//", "/");
		InputStream in = null;
		InputStreamReader reader = null;
		File file = new File(path);
		// A missing file is not an error: callers get null, the same as for an empty name.
		if (!file.exists()) {
			return null;
		}
		try {
			in = new FileInputStream(file);
			reader = new InputStreamReader(in, "UTF-8");
			obj = xs.fromXML(reader);
			reader.close();
			in.close();
		} catch (Exception e) {
			if (reader != null) {
				reader.close();
			}
			if (in != null) {
				in.close();
			}
			e.printStackTrace();
			throw new Exception("从文件" + path	+ "读取内容进行对象转换时失败！" + e.getMessage());
		}
		return obj;
	}
	
	/**
	 * 将xml字符串转换为对象
	 * 
	 * @param xml XML字符串
	 * @return 保存的对象列表信息
	 * @throws Exception  过程中的异常信息 
	 */
	public Object fromXML(String xml) throws Exception {
		if (xml == null || xml.equals("")) {
			return null;
		}
		return xs.fromXML(xml);
	}
	
}
