/*
 * Finds the file a class was loaded from through its protection domain's code source; an unknown
 * class name makes Class.forName throw.
 */
package com.brivovia.commons;

import java.io.File;

/**
 * 类所在的包文件
 */
public class PackageClass {

	/**
	 * 类所在JAR文件的路径；类不在JAR中(如classes目录)时为""
	 */
	public static String getJARByClass(String className) throws Exception {
		File file = new File(Class.forName(className).getProtectionDomain().getCodeSource().getLocation().toURI());
		// A directory location, such as a classes folder, gives "".
		return file.isFile() ? file.getPath() : "";
	}
}
