package com.brivovia.framework;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.brivovia.commons.DateUtil;
import com.brivovia.framework.model.LoginModel;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.concurrent.CountDownLatch;

import javax.servlet.ServletInputStream;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;

/** J32-J36: AttachServlet (/attach) with attachment type "doc" of config/attachment.xml (1 MB at most). */
public class AttachServletTest {
	private static final String B = "b0undaryXyZ";

	@BeforeClass
	public static void setUp() throws Exception {
		AppFixture.create();
		AppFixture.write("WEB-INF/config/attachment.xml", "<com.brivovia.framework.model.AttachmentModel-array>"
				+ "<com.brivovia.framework.model.AttachmentModel><code>doc</code><maxsize>1</maxsize><encrypt>N</encrypt>"
				+ "<righttype>P</righttype><rights>R1</rights><dsn>system</dsn><table>CRM_ORDER</table>"
				+ "</com.brivovia.framework.model.AttachmentModel></com.brivovia.framework.model.AttachmentModel-array>");
		AppFixture.load();
	}

	/** A session, logged in as U1 of ORG1 or not. */
	static MockHttpSession session(boolean login) {
		MockHttpSession s = new MockHttpSession();
		if (login) {
			LoginModel lg = new LoginModel();
			lg.setOrgCode("ORG1");
			lg.setUserCode("U1");
			s.setAttribute("LOGINMODEL", lg);
		}
		return s;
	}

	/** Fills req as the upload page posts to /attach?attach=doc: the fields flag and wid, then one file. */
	static MockHttpServletRequest multipart(MockHttpServletRequest req, MockHttpSession s, String name, byte[] data)
			throws Exception {
		req.setSession(s);
		req.setQueryString("attach=doc");
		req.addParameter("attach", "doc");
		req.setContentType("multipart/form-data; boundary=" + B);
		String part = "--" + B + "\r\nContent-Disposition: form-data; name=\"";
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		body.write((part + "flag\"\r\n\r\ncrm-order-edit-files\r\n" + part + "wid\"\r\n\r\n7\r\n" + part
				+ "formtype\"\r\n\r\nFLOW\r\n" + part
				+ "file\"; filename=\"C:\\docs\\" + name + "\"\r\nContent-Type: application/octet-stream\r\n\r\n")
				.getBytes(StandardCharsets.UTF_8));
		body.write(data);
		body.write(("\r\n--" + B + "--\r\n").getBytes(StandardCharsets.UTF_8));
		req.setContent(body.toByteArray());
		return req;
	}

	static MockHttpServletResponse post(MockHttpServletRequest req) throws Exception {
		MockHttpServletResponse res = new MockHttpServletResponse();
		new AttachServlet().doPost(req, res);
		return res;
	}

	/** GET /attach?$ACTION=action&pk=pk (or wid=pk for showsign). */
	static MockHttpServletResponse get(MockHttpSession s, String action, String pk) throws Exception {
		MockHttpServletRequest req = new MockHttpServletRequest("GET", "/attach");
		req.setSession(s);
		req.addParameter("$ACTION", action);
		if (pk != null) req.addParameter(action.equals("showsign") ? "wid" : "pk", pk);
		MockHttpServletResponse res = new MockHttpServletResponse();
		new AttachServlet().doGet(req, res);
		return res;
	}

	static String upload(String name, byte[] data) throws Exception {
		return post(multipart(new MockHttpServletRequest("POST", "/attach"), session(true), name, data)).getContentAsString();
	}

	static int rows() throws Exception {
		return AppFixture.query("select PK from EAP_ATTACH").size();
	}

	@Test
	public void uploadSavesFileInMonthFolderAndRowAndRefusesOversize() throws Exception {
		byte[] data = "PNG image bytes\r\n--not a boundary".getBytes(StandardCharsets.UTF_8);
		MockHttpSession s = session(true);
		MockHttpServletResponse res = post(multipart(new MockHttpServletRequest("POST", "/attach"), s, "my file.png", data));
		String pk = res.getContentAsString();
		assertTrue(pk, pk.matches("\\d+"));
		assertNull(s.getAttribute("UPLOADINFO"));
		HashMap<String, String> row = AppFixture.query("select * from EAP_ATTACH where PK=?", pk).get(0);
		String dir = new File(AppFixture.root, "WEB-INF/attach/" + DateUtil.getCurrentTime("yyyyMM")).getPath();
		assertEquals(dir, new File(row.get("SAVEPATH")).getPath());
		assertArrayEquals(data, Files.readAllBytes(new File(dir, row.get("SAVEFILE")).toPath()));
		assertTrue(row.get("SAVEFILE").endsWith(".png"));
		assertEquals("myfile.png|png|" + data.length + "|N|crm-order-edit-files|7|FLOW|CRM_ORDER|R1|P|ORG1|U1",
				row.get("SOURCEFILE") + "|" + row.get("FILETYPE") + "|" + row.get("FILESIZE") + "|" + row.get("STATUS")
						+ "|" + row.get("FLAGID") + "|" + row.get("PARENTPK") + "|" + row.get("TYPE") + "|"
						+ row.get("PTABLE") + "|" + row.get("RIGHTS") + "|" + row.get("READRIGHT") + "|"
						+ row.get("ORGCODE") + "|" + row.get("USERCODE"));

		int n = rows();
		assertEquals("exceed", upload("big.doc", new byte[1024 * 1024 + 1]));
		assertEquals(n, rows());
	}

	@Test
	public void listDownloadImageAndDelete() throws Exception {
		byte[] data = new byte[20000];
		for (int i = 0; i < data.length; i++) data[i] = (byte) i;
		String pk = upload("pic.png", data);
		MockHttpSession s = session(false);

		MockHttpServletResponse res = get(s, "attach", pk + ",9999");
		assertEquals("text/xml;charset=UTF-8", res.getContentType());
		String xml = res.getContentAsString();
		assertTrue(xml, xml.contains("<attach pk=\"" + pk + "\" name=\"pic.png\" filetype=\"png\" size=\"20000\""));
		assertEquals(1, xml.split("<attach ").length - 1);

		res = get(s, "down", pk);
		assertArrayEquals(data, res.getContentAsByteArray());
		assertEquals("Attachment;Filename=pic.png", res.getHeader("Content-Disposition"));
		res = get(s, "image", pk);
		assertArrayEquals(data, res.getContentAsByteArray());
		assertEquals("image/png", res.getContentType());
		assertEquals("1", AppFixture.query("select READNUM from EAP_ATTACH where PK=?", pk).get(0).get("READNUM"));

		get(s, "delete", pk);
		assertEquals("D", AppFixture.query("select STATUS from EAP_ATTACH where PK=?", pk).get(0).get("STATUS"));
		assertFalse(get(s, "attach", pk).getContentAsString().contains("<attach "));
	}

	@Test
	public void progressAndCancelStopAnUploadInProgress() throws Exception {
		MockHttpSession s = session(true);
		final byte[] body = multipart(new MockHttpServletRequest(), s, "big.doc", new byte[200000]).getContentAsByteArray();
		final CountDownLatch go = new CountDownLatch(1);
		final Thread[] uploader = new Thread[1];
		// The client sends the first 100000 bytes, then the upload thread waits for more until go.
		final ServletInputStream in = new ServletInputStream() {
			volatile int pos;

			public int read() {
				throw new UnsupportedOperationException();
			}

			public boolean isFinished() {
				return pos >= body.length;
			}

			public boolean isReady() {
				return true;
			}

			public void setReadListener(javax.servlet.ReadListener l) {
			}

			public int read(byte[] b, int off, int len) throws java.io.IOException {
				boolean up = Thread.currentThread() == uploader[0];
				try {
					if (up && pos >= 100000) go.await();
				} catch (InterruptedException e) {
					throw new java.io.IOException(e);
				}
				int end = up && pos < 100000 ? 100000 : body.length;
				if (pos >= end) return -1;
				int n = Math.min(len, end - pos);
				System.arraycopy(body, pos, b, off, n);
				pos += n;
				return n;
			}
		};
		final MockHttpServletRequest req = multipart(new MockHttpServletRequest("POST", "/attach") {
			public ServletInputStream getInputStream() {
				return in;
			}
		}, s, "big.doc", new byte[200000]);
		final String[] answer = new String[1];
		int n = rows();
		File dir = new File(AppFixture.root, "WEB-INF/attach/" + DateUtil.getCurrentTime("yyyyMM"));
		int files = dir.isDirectory() ? dir.list().length : 0;
		uploader[0] = new Thread(() -> {
			try {
				answer[0] = post(req).getContentAsString();
			} catch (Exception e) {
				answer[0] = e.toString();
			}
		});
		uploader[0].start();

		String progress = "";
		for (int i = 0; i < 200 && !progress.contains("<read>97</read>"); i++, Thread.sleep(50))
			progress = get(s, "progress", null).getContentAsString();
		assertTrue(progress + answer[0], progress.endsWith("<progress><read>97</read><total>" + body.length / 1024 + "</total></progress>"));
		assertTrue(get(s, "cancel", null).getContentAsString().endsWith("<result>cancel</result>"));
		go.countDown();
		uploader[0].join(10000);
		assertEquals("fail", answer[0]);
		assertEquals(n, rows());
		assertEquals(files, dir.list().length);
		assertTrue(get(s, "progress", null).getContentAsString().endsWith("<progress><read>0</read><total>1</total></progress>"));
	}

	@Test
	public void signStoresBodyOfTodoOrDraftWorkAndShowsignStreamsIt() throws Exception {
		AppFixture.sql("insert into EAP_WORK(WID,WORKTYPE,ACTOR) values('W1','TODO','U1'),('W2','DRAFT','U1'),('W3','DONE','U1'),('W4','TODO','U2')",
				"insert into EAP_TODO(WID) values('W1'),('W3'),('W4')", "insert into EAP_DRAFT(WID) values('W2')");
		byte[] img = { (byte) 0x89, 'P', 'N', 'G', 0, 1, 2, (byte) 0xff };
		// {wid, logged in, status}: without a login (W2 again), for DONE work (W3) or for another
		// user's work (W4) nothing is stored and the client gets an error.
		for (String[] c : new String[][] { { "W1", "Y", "200" }, { "W2", "Y", "200" }, { "W2", "N", "500" }, { "W3", "Y", "500" },
				{ "W4", "Y", "500" } }) {
			MockHttpServletRequest req = new MockHttpServletRequest("POST", "/attach");
			req.setSession(session(c[1].equals("Y")));
			req.addParameter("$ACTION", "sign");
			req.addParameter("wid", c[0]);
			req.setContent(c[1].equals("Y") ? img : new byte[] { 1 });
			assertEquals(c[0] + c[1], c[2], String.valueOf(post(req).getStatus()));
		}
		assertEquals("Y", AppFixture.query("select ISSIGN from EAP_TODO where WID='W1'").get(0).get("ISSIGN"));
		assertEquals("Y", AppFixture.query("select ISSIGN from EAP_DRAFT where WID='W2'").get(0).get("ISSIGN"));
		assertEquals(2, AppFixture.query("select WID from EAP_TODO where ISSIGN is null and SIGNIMAGE is null").size());
		assertArrayEquals(img, get(session(false), "showsign", "W1").getContentAsByteArray());
		assertArrayEquals(img, get(session(false), "showsign", "W2").getContentAsByteArray());
	}

	@Test
	public void officeEditLockIsHeldByOneSessionUntilExit() throws Exception {
		String pk = upload("letter.doc", new byte[] { 1, 2, 3 });
		MockHttpSession a = session(true), b = session(true);
		get(a, "modifyoffice", pk);
		get(b, "modifyoffice", pk);
		assertEquals("false", get(b, "heartbeat", pk).getContentAsString());
		assertEquals("true", get(a, "heartbeat", pk).getContentAsString());
		get(a, "exitoffice", pk);
		assertEquals("true", get(b, "heartbeat", pk).getContentAsString());
		assertEquals("false", get(a, "heartbeat", pk).getContentAsString());
	}
}
