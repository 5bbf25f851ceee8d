package com.brivovia.framework;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

/** J32/J34 in the container (no attachment type loaded there: the licence check stops the config): an upload to /attach in the session the login page opened, then its download. */
public class AttachIT {
	static byte[] read(HttpURLConnection con) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (InputStream in = con.getInputStream()) {
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0;) out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	@Test
	public void uploadThenDownloadSameBytes() throws Exception {
		HttpURLConnection con = (HttpURLConnection) new URL(StartIT.URL + "/").openConnection();
		read(con);
		String cookie = con.getHeaderField("Set-Cookie").split(";")[0];

		byte[] data = "report body\r\n".getBytes(StandardCharsets.UTF_8);
		con = (HttpURLConnection) new URL(StartIT.URL + "/attach?attach=doc").openConnection();
		con.setDoOutput(true);
		con.setRequestMethod("POST");
		con.setRequestProperty("Cookie", cookie);
		con.setRequestProperty("Content-Type", "multipart/form-data; boundary=XyZ");
		try (OutputStream out = con.getOutputStream()) {
			out.write(("--XyZ\r\nContent-Disposition: form-data; name=\"file\"; filename=\"report.txt\"\r\n\r\n")
					.getBytes(StandardCharsets.UTF_8));
			out.write(data);
			out.write("\r\n--XyZ--\r\n".getBytes(StandardCharsets.UTF_8));
		}
		String pk = new String(read(con), StandardCharsets.UTF_8);
		assertTrue(pk, pk.matches("\\d+"));

		con = (HttpURLConnection) new URL(StartIT.URL + "/attach?$ACTION=down&pk=" + pk).openConnection();
		assertArrayEquals(data, read(con));
	}
}
