/*
 * File helpers built on java.io.File and java.nio.file. The UTF-8 read and write methods catch
 * their errors and log them through DebugService, while copyFile passes its failures to the
 * caller.
 */
package com.brivovia.commons;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;

/**
 * 文件读写
 */
public class FileIO {

	public static boolean existFile(String path) throws Exception {
		return new File(path).exists();
	}

	/**
	 * 目录下以suffix结尾的文件名(去掉suffix)，目录不存在时为空数组
	 */
	public static String[] getFilesByEnds(String dir, String suffix) throws Exception {
		ArrayList<String> names = new ArrayList<String>();
		// listFiles returns null when dir is missing or is not a directory, which is why the
		// result is checked.
		File[] files = new File(dir).listFiles();
		if (files != null) {
			for (File file : files) {
				String name = file.getName();
				// Subdirectories are skipped. With suffix ".xml", "a.xml" becomes "a", and a file
				// named just ".xml" gives "". The order is that of listFiles.
				if (file.isFile() && name.endsWith(suffix)) {
					names.add(name.substring(0, name.length() - suffix.length()));
				}
			}
		}
		return names.toArray(new String[names.size()]);
	}

	/**
	 * 读取UTF-8文件的全部内容，出错时记录日志并返回""
	 */
	public static String readUTF8File(String path) {
		try {
			return new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
		} catch (Exception e) {
			DebugService.getInstance().error("读取文件" + path + "失败:" + e);
			// A failed read and an empty file both give "", so callers cannot tell them apart.
			return "";
		}
	}

	/**
	 * 以UTF-8写入(覆盖)dir/fileName，目录不存在时创建；出错时记录日志
	 */
	public static void writeUTF8File(String dir, String fileName, String content) {
		try {
			// The result of mkdirs is ignored; if the directory still cannot be made, the write
			// below throws and the error is logged.
			new File(dir).mkdirs();
			// With no open options, Files.write creates the file or truncates an existing one.
			Files.write(Paths.get(dir, fileName), content.getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			DebugService.getInstance().error("写入文件" + dir + "/" + fileName + "失败:" + e);
		}
	}

	/**
	 * 复制文件(覆盖目标文件)
	 */
	public static void copyFile(String src, String destFile) throws Exception {
		Files.copy(Paths.get(src), Paths.get(destFile), StandardCopyOption.REPLACE_EXISTING);
	}
}
