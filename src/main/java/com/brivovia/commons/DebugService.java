/*
 * A singleton that sends each message to log4j and also prints it to standard output while the
 * root logger has no appenders. It keeps the last 200 formatted lines for each thread name in a
 * shared map. getLog removes and returns a name's lines, so each line is handed out once, and all
 * access to the map is synchronized on it.
 */
package com.brivovia.commons;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.LinkedList;

import org.apache.log4j.Level;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

/**
 * 平台跟踪日志：经log4j输出；log4j尚未配置(根日志无appender)时同时输出到控制台。
 * 每条消息还按当前线程名保留最近的若干行，ActionServlet把线程名设为DEBUG cookie的值，
 * 调试控制台用getLog读取。
 */
public class DebugService {
	private static final DebugService instance = new DebugService();

	/** 每个线程名最多保留的行数 */
	private static final int MAX_LINES = 200;

	private final Logger logger = Logger.getLogger(DebugService.class);

	/**
	 * Maps a thread name to its kept lines. A list is created on the first message for that name
	 * and stays until getLog removes it.
	 */
	private final HashMap<String, LinkedList<String>> logs = new HashMap<String, LinkedList<String>>();

	private DebugService() {
	}

	public static DebugService getInstance() {
		return instance;
	}

	public void info(String msg) {
		log(Level.INFO, msg, null);
	}

	public void warn(String msg) {
		log(Level.WARN, msg, null);
	}

	public void error(String msg) {
		log(Level.ERROR, msg, null);
	}

	/**
	 * 记录异常及其堆栈
	 */
	public void error(Throwable e) {
		// The exception's text becomes the message, and the throwable is passed on so its stack
		// trace reaches both log4j and the kept line.
		log(Level.ERROR, String.valueOf(e), e);
	}

	/**
	 * 取出并清除为该线程名保留的消息
	 * 
	 * @param threadName 线程名(DEBUG cookie的值)
	 * @return 按行拼接的消息，没有时为""
	 */
	public String getLog(String threadName) {
		LinkedList<String> lines;
		synchronized (logs) {
			// The lines are removed, not just read, so a second call with no new logging in
			// between returns "".
			lines = logs.remove(threadName);
		}
		if (lines == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		for (String line : lines) {
			sb.append(line).append("\n");
		}
		return sb.toString();
	}

	private void log(Level level, String msg, Throwable e) {
		// The caller's class is given so that log4j's location patterns name the caller, not this class.
		logger.log(DebugService.class.getName(), level, msg, e);
		String line = DateTime.getNow() + " " + level + " " + msg;
		if (e != null) {
			StringWriter sw = new StringWriter();
			e.printStackTrace(new PrintWriter(sw));
			line += "\n" + sw;
		}
		// The root appenders are checked on every call, so printing to the console stops as soon
		// as log4j is configured.
		if (!LogManager.getRootLogger().getAllAppenders().hasMoreElements()) {
			System.out.println(line);
		}
		String name = Thread.currentThread().getName();
		synchronized (logs) {
			LinkedList<String> lines = logs.get(name);
			if (lines == null) {
				lines = new LinkedList<String>();
				logs.put(name, lines);
			}
			lines.add(line);
			// Each call adds exactly one line, so dropping one from the front keeps the list at
			// MAX_LINES, with the oldest line lost.
			if (lines.size() > MAX_LINES) {
				lines.removeFirst();
			}
		}
	}
}
