/*
 * Calls WSProvider operations on the running program at StartIT.URL through an Axis SOAP client.
 * call() makes one Axis call per invocation and returns its result; a server-side exception
 * arrives as an AxisFault. The tests check that a class not listed in system.xml is refused and
 * that attachments are written and read only inside WEB-INF/attach.
 */
package com.brivovia.framework.plugins;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.brivovia.framework.StartIT;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Hashtable;

import javax.activation.DataHandler;
import javax.mail.util.ByteArrayDataSource;

import org.apache.axis.AxisFault;
import org.apache.axis.MessageContext;
import org.apache.axis.client.Call;
import org.apache.axis.client.Service;
import org.apache.axis.transport.http.HTTPConstants;
import org.junit.Test;
import org.springframework.util.FileSystemUtils;

/** J69/J70: WSProvider called as a SOAP service of the running program through an Axis client. */
public class WSProviderIT {
	/**
	 * A new Call is built for each invocation, so no setting carries over; args are the
	 * operation's parameters in order.
	 */
	static Object call(String operation, Object... args) throws Exception {
		Call call = (Call) new Service().createCall();
		call.setTargetEndpointAddress(new URL(StartIT.URL + "/services/WSProvider"));
		call.setOperationName(operation);
		// Chunked: with JavaMail 1.6 the Axis 1.4 client counts a request with attachments short
		// by the Date header JavaMail adds to it
		call.setProperty(MessageContext.HTTP_TRANSPORT_VERSION, HTTPConstants.HEADER_PROTOCOL_V11);
		Hashtable<String, String> headers = new Hashtable<String, String>();
		headers.put(HTTPConstants.HEADER_TRANSFER_ENCODING, HTTPConstants.HEADER_TRANSFER_ENCODING_CHUNKED);
		call.setProperty(HTTPConstants.REQUEST_HEADERS, headers);
		return call.invoke(args);
	}

	@Test
	public void runServiceRefusesClassThatSystemXmlDoesNotList() throws Exception {
		// Both operations refuse DatabaseBo, which the running program's system.xml does not list,
		// and the fault string carries the server's message.
		for (String operation : new String[] { "runService", "runStaticService" }) {
			try {
				call(operation, "com.brivovia.framework.bo.DatabaseBo", "query", new Object[] { "select TYPE from EAP_LOG" });
				fail();
			} catch (AxisFault e) {
				assertEquals("java.lang.Exception: 类com.brivovia.framework.bo.DatabaseBo不在可调用的WebService类中！", e.getFaultString());
			}
		}
	}

	@Test
	public void uploadAttachWritesInsideAttachPathAndDownloadFileReadsIt() throws Exception {
		// A new installation: the attachment folder is not there yet
		File dir = new File(System.getProperty("webapp.dir"), "WEB-INF/attach");
		// Deleting the folder first shows that uploadAttach creates it.
		FileSystemUtils.deleteRecursively(dir);
		byte[] data = "attached by a web service".getBytes(StandardCharsets.UTF_8);
		DataHandler upload = new DataHandler(new ByteArrayDataSource(data, "application/octet-stream"));
		// The upload answers success, and the stored file holds exactly the bytes sent.
		assertEquals("success", call("uploadAttach", upload, "ws.txt"));
		assertArrayEquals(data, Files.readAllBytes(new File(dir, "ws.txt").toPath()));

		// downloadFile returns a DataHandler whose stream is copied one byte at a time.
		DataHandler down = (DataHandler) call("downloadFile", "ws.txt");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (InputStream in = down.getInputStream()) {
			for (int b; (b = in.read()) != -1;) out.write(b);
		}
		assertArrayEquals(data, out.toByteArray());
		Files.delete(new File(dir, "ws.txt").toPath());

		// A name that climbs out of the folder with .. answers failure and writes nothing one
		// level up; downloading such a name returns null.
		assertEquals("failure", call("uploadAttach", upload, "../ws.txt"));
		assertFalse(new File(dir.getParentFile(), "ws.txt").exists());
		assertNull(call("downloadFile", "../web.xml"));
	}
}
