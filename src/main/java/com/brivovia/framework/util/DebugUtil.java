/*
 * Serves the collected debug trace of the caller's session as an HTML fragment, fetched from
 * DebugService under the value of the request's DEBUG cookie.
 */
package com.brivovia.framework.util;

import com.brivovia.commons.DebugService;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 后台调试控制台
 */
public class DebugUtil {

	/**
	 * 输出为调用者保留的跟踪信息(HTML转义，每行后加br)并清除。键为DEBUG cookie的值，ActionServlet已将处理线程改为该名称；
	 * 没有DEBUG cookie时不输出任何内容
	 * @param request
	 * @param response
	 */
	public static void readConsoleLog(HttpServletRequest request, HttpServletResponse response)
			throws IOException, ServletException {
		response.setContentType("text/html");
		// Type and encoding are set before getWriter, because a writer obtained first would not
		// pick up the charset.
		response.setCharacterEncoding("UTF-8");
		response.setHeader("Cache-Control", "no-cache");
		PrintWriter out = response.getWriter();
		Cookie[] cookies = request.getCookies();
		if (cookies != null) {
			for (Cookie cookie : cookies) {
				if (cookie.getName().equals("DEBUG") && cookie.getValue() != null && !cookie.getValue().equals("")) {
					String log = TagUtil.convertValue(DebugService.getInstance().getLog(cookie.getValue()));
					// Only newline characters are replaced, each by a br tag followed by the
					// newline, so a carriage return before it stays in place.
					out.print(log.replaceAll("\n", "<br>\n"));
				}
			}
		}
		out.flush();
	}
}
