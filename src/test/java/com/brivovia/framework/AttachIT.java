package com.brivovia.framework;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.FutureTask;

import org.junit.Test;

/** J32/J34/J35 in the container (no attachment type loaded there: the licence check stops the config): uploads to /attach in the session the login page opened. */
public class AttachIT {
	static byte[] read(HttpURLConnection con) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (InputStream in = con.getInputStream()) {
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0;) out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	/** A session cookie of the login page. */
	static String session() throws Exception {
		HttpURLConnection con = (HttpURLConnection) new URL(StartIT.URL + "/").openConnection();
		read(con);
		return con.getHeaderField("Set-Cookie").split(";")[0];
	}

	/** A POST to /attach whose body starts with the part header of the file name. */
	static HttpURLConnection upload(String cookie, String name) throws Exception {
		HttpURLConnection con = (HttpURLConnection) new URL(StartIT.URL + "/attach?attach=doc").openConnection();
		con.setDoOutput(true);
		con.setChunkedStreamingMode(4096);
		con.setRequestProperty("Cookie", cookie);
		con.setRequestProperty("Content-Type", "multipart/form-data; boundary=XyZ");
		con.getOutputStream().write(("--XyZ\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + name + "\"\r\n\r\n")
				.getBytes(StandardCharsets.UTF_8));
		return con;
	}

	/** Status and body of a GET /attach?$ACTION=... in the session. */
	static String action(String cookie, String action) throws Exception {
		HttpURLConnection con = (HttpURLConnection) new URL(StartIT.URL + "/attach?$ACTION=" + action).openConnection();
		con.setRequestProperty("Cookie", cookie);
		int status = con.getResponseCode();
		return status + (status < 400 ? new String(read(con), StandardCharsets.UTF_8) : "");
	}

	@Test
	public void uploadThenDownloadSameBytes() throws Exception {
		byte[] data = "report body\r\n".getBytes(StandardCharsets.UTF_8);
		HttpURLConnection con = upload(session(), "report.txt");
		OutputStream out = con.getOutputStream();
		out.write(data);
		out.write("\r\n--XyZ--\r\n".getBytes(StandardCharsets.UTF_8));
		out.close();
		String pk = new String(read(con), StandardCharsets.UTF_8);
		assertTrue(pk, pk.matches("\\d+"));

		con = (HttpURLConnection) new URL(StartIT.URL + "/attach?$ACTION=down&pk=" + pk).openConnection();
		assertArrayEquals(data, read(con));
	}

	@Test(timeout = 60000)
	public void cancelDuringUploadAnswersCancelAndUploadFails() throws Exception {
		String cookie = session();
		HttpURLConnection con = upload(cookie, "slow.bin");
		OutputStream out = con.getOutputStream();
		byte[] chunk = new byte[4096];
		out.write(chunk);
		out.flush();
		while (!action(cookie, "progress").contains("<read>4</read>"))
			Thread.sleep(20);
		FutureTask<String> cancel = new FutureTask<String>(() -> action(cookie, "cancel"));
		new Thread(cancel).start();
		// The upload goes on while the cancel runs, then sends more of the file than the server's 8 KiB write buffer
		for (int i = 0; i < 50 && !cancel.isDone(); i++, Thread.sleep(20))
			out.write(chunk);
		assertTrue(cancel.get(), cancel.get().startsWith("200") && cancel.get().endsWith("<result>cancel</result>"));
		for (int i = 0; i < 3; i++)
			out.write(chunk);
		out.write("\r\n--XyZ--\r\n".getBytes(StandardCharsets.UTF_8));
		out.close();
		assertEquals("fail", new String(read(con), StandardCharsets.UTF_8));
	}
}
