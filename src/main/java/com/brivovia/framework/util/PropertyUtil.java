package com.brivovia.framework.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

public class PropertyUtil {

	public Properties getProperty(String propFile) throws Exception{
		// The path is the classpath root (decoded, so a folder name may hold a space) with "WEB-INF/"
		// added. A missing file gives null, not an exception.
		String file = getClass().getResource("/").toURI().getPath() + "WEB-INF/" + propFile;
		File f = new File(file);
		System.out.println("属性文件:" + file);
		if(!f.exists()) {
			System.out.println("属性文件" + file + "没有定义！");
			return null;
		}
		Properties prop = new Properties();
		InputStream is = new FileInputStream(f);
		prop.load(is);
		is.close();
		return prop;
	}
}
