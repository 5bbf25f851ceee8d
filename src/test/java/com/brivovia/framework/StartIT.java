package com.brivovia.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Test;

/** The started program: the login page opens, and without a licence a .cmd request gets the licence message. */
public class StartIT {
	public static final String URL = System.getProperty("it.url", "http://localhost:18080");

	/** GETs a path of the running program; returns the status and the body. */
	public static String[] get(String path) throws Exception {
		HttpURLConnection con = (HttpURLConnection) new URL(URL + path).openConnection();
		int status = con.getResponseCode();
		InputStream in = status < 400 ? con.getInputStream() : con.getErrorStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; in != null && (n = in.read(buf)) > 0;) out.write(buf, 0, n);
		return new String[] { String.valueOf(status), out.toString("UTF-8") };
	}

	@Test
	public void loginPageOpensAndCmdGetsLicenceMessage() throws Exception {
		String[] page = get("/");
		assertEquals("200", page[0]);
		assertTrue(page[1].contains("name=\"usercode\""));
		assertTrue(page[1].contains("name=\"cmdtype\" value=\"login\""));

		page = get("/login.cmd");
		assertEquals("200", page[0]);
		assertTrue(page[1].contains("license信息错误,无法运行请求!"));
	}
}
