/*
 * Starts ScheduleService on the tasks in WEB-INF/config/_schedule, each named by its file. send
 * calls MessageUtil.sendMessage, tick queues a web message to u1, and never has no interval. setUp
 * turns on the message service and sms, empties the sms window and writes an sms script that
 * returns "", so a queued sms to u2 can be sent. The test polls the database until both repeating
 * tasks have left their mark.
 */
package com.brivovia.framework.schedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.brivovia.framework.AppData;
import com.brivovia.framework.AppFixture;
import com.brivovia.framework.message.MessageUtil;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

/** J80: the tasks of WEB-INF/config/_schedule run on their own; one sends the message queue. */
public class ScheduleTest {
	/**
	 * Wraps a task's elements in a ScheduleModel element.
	 */
	static final String TASK = "<com.brivovia.framework.model.ScheduleModel>%s</com.brivovia.framework.model.ScheduleModel>";

	@BeforeClass
	public static void setUp() throws Exception {
		AppFixture.create();
		String xml = new String(Files.readAllBytes(AppFixture.root.toPath().resolve("WEB-INF/system.xml")),
				StandardCharsets.UTF_8);
		// Both sms-begin-time and sms-end-time are emptied so that the window does not hold the
		// sms back.
		AppFixture.write("WEB-INF/system.xml", xml.replace("\"enable-message-service\" value=\"false\"", "\"enable-message-service\" value=\"true\"")
				.replace("\"enable-sms\" value=\"false\"", "\"enable-sms\" value=\"true\"")
				.replaceAll("(sms-(begin|end)-time\" value=\")[^\"]*", "$1"));
		AppFixture.write("WEB-INF/config/interfaces.xml",
				"<map><entry><string>sms</string><string>return \"\";</string></entry></map>");
		// A class task: catalog names the class and item the method that is run.
		AppFixture.write("WEB-INF/config/_schedule/send.xml", String.format(TASK, "<type>class</type>"
				+ "<catalog>com.brivovia.framework.message.MessageUtil</catalog><item>sendMessage</item><interval>1</interval>"));
		String script = "import com.brivovia.framework.message.MessageUtil;"
				+ " MessageUtil.addMessageQueue(\"org\", \"sys\", \"%s\", \"web\", \"tick\");";
		AppFixture.write("WEB-INF/config/_schedule/tick.xml", String.format(TASK, "<type>script</type><script>"
				+ String.format(script, "u1") + "</script><interval>1</interval>"));
		// never has no interval, and the test expects it not to run: no row for u0 is ever queued.
		AppFixture.write("WEB-INF/config/_schedule/never.xml", String.format(TASK, "<type>script</type><script>"
				+ String.format(script, "u0") + "</script>"));
		AppFixture.load();
	}

	@Test
	public void tasksRunByInterval() throws Exception {
		// Schedules are keyed by file name without .xml.
		assertTrue(AppData.getInstance().getSchedules().keySet().containsAll(Arrays.asList("send", "tick", "never")));
		// The contact gives u2 the mobile number that becomes ADDR.
		AppFixture.sql("insert into eap_contact(pk,orgcode,type,code,status,mobile) values(1,'org','1','u2','A','13900000002')");
		MessageUtil.addMessageQueue("org", "admin", "u2", "sms", "sent by a task");
		new ScheduleService().start();
		String sql = "select * from eap_message where recipient=? and result=?";
		// Polls every 100 ms, at most 100 times, until the sms is sent and a tick message is
		// queued.
		for (int i = 0; i < 100 && (AppFixture.query(sql, "u2", "S").isEmpty() || AppFixture.query(sql, "u1", "T").isEmpty()); i++)
			Thread.sleep(100);
		assertEquals("13900000002", AppFixture.query(sql, "u2", "S").get(0).get("ADDR"));
		assertEquals("tick", AppFixture.query(sql, "u1", "T").get(0).get("CONTENT"));
		// No run of never has queued anything for u0.
		assertTrue(AppFixture.query("select * from eap_message where recipient='u0'").isEmpty());
	}
}
