/*
 * Exercises MessageUtil's queue against local servers. setUp starts a GreenMail SMTP server and a
 * Vysper XMPP server on free ports, writes sms and im scripts, loads the fixture and adds contact
 * u2 with an email address and a mobile number. config() edits system.xml and reloads the
 * configuration so each test can switch channels on before calling sendMessage; its edits persist
 * into later tests. In eap_message, RESULT is T while a message waits, S once it is sent and F
 * when it fails, with ADDR and REASONS filled in on dispatch.
 */
package com.brivovia.framework.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.brivovia.framework.AppData;
import com.brivovia.framework.AppFixture;
import com.brivovia.framework.model.LoginModel;
import com.brivovia.framework.model.MessageModel;

import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;

import javax.mail.internet.MimeMessage;

import org.apache.vysper.mina.TCPEndpoint;
import org.apache.vysper.storage.inmemory.MemoryStorageProviderRegistry;
import org.apache.vysper.xmpp.addressing.EntityImpl;
import org.apache.vysper.xmpp.authorization.AccountManagement;
import org.apache.vysper.xmpp.server.XMPPServer;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.junit.BeforeClass;
import org.junit.Test;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

/** J73-J77: the message queue, its web messages, and its dispatch by email, XMPP and scripts. */
public class MessageTest {
	/**
	 * The SMTP server shared by all tests; its dynamic port goes into email/smtp.
	 */
	static GreenMail smtp;
	/**
	 * Found by opening and closing a socket on port 0, then given to the XMPP endpoint and to
	 * openfire/port.
	 */
	static int xmppPort;
	/**
	 * The current text of system.xml; config() edits this copy and writes it back, so each call
	 * builds on the last.
	 */
	static String systemXml;

	@BeforeClass
	public static void setUp() throws Exception {
		// Vysper's TLS layer (MINA 2.0) stalls on TLS 1.3
		System.setProperty("jdk.tls.server.protocols", "TLSv1.2");
		AppFixture.create();
		smtp = new GreenMail(new ServerSetup(0, "localhost", "smtp").dynamicPort());
		smtp.start();
		// The SMTP login that email/account and email/password are set to.
		smtp.setUser("noreply@localhost", "noreply@localhost", "secret");

		try (ServerSocket s = new ServerSocket(0)) {
			xmppPort = s.getLocalPort();
		}
		XMPPServer xmpp = new XMPPServer("localhost");
		MemoryStorageProviderRegistry users = new MemoryStorageProviderRegistry();
		// admin is the sender account set in openfire/account; bob is the recipient the XMPP test
		// logs in as.
		AccountManagement accounts = (AccountManagement) users.retrieve(AccountManagement.class);
		accounts.addUser(EntityImpl.parseUnchecked("admin@localhost"), "secret");
		accounts.addUser(EntityImpl.parseUnchecked("bob@localhost"), "secret");
		xmpp.setStorageProviderRegistry(users);
		TCPEndpoint endpoint = new TCPEndpoint();
		endpoint.setPort(xmppPort);
		xmpp.addEndpoint(endpoint);
		// a throwaway key pair for STARTTLS, the one GreenMail ships
		xmpp.setTLSCertificateInfo(GreenMail.class.getResourceAsStream("/greenmail.p12"), "changeit");
		xmpp.start();
		// Both servers, and bob's session, end with the JVM of this class: stopping them (and Smack's
		// disconnect) can block on Vysper

		AppFixture.write("WEB-INF/config/interfaces.xml", "<map>"
				+ "<entry><string>sms</string><string>msgContext.setReasons(\"sms to \"+msgContext.getAddr()); return \"\";</string></entry>"
				+ "<entry><string>im</string><string>msgContext.setReasons(\"im to \"+msgContext.getRecipient());</string></entry>"
				+ "</map>");
		AppFixture.load();
		systemXml = new String(Files.readAllBytes(AppFixture.root.toPath().resolve("WEB-INF/system.xml")),
				StandardCharsets.UTF_8);
		// Contact u2 of org: the address book entry that fills ADDR for email and sms.
		AppFixture.sql("insert into eap_contact(pk,orgcode,type,code,status,email,mobile) values(1,'org','1','u2','A','u2@localhost','13900000002')");
	}

	/** Rewrites items ("catalog/name", value, ...) of the copied system.xml, earlier changes kept, and reads it again. */
	static void config(String... pairs) throws Exception {
		String xml = systemXml;
		for (int i = 0; i < pairs.length; i += 2) {
			// Each key is catalog/name: the pattern finds id="catalog", then the first name="name"
			// after it, and replaces only that value; (?s) lets .*? cross lines.
			String[] key = pairs[i].split("/");
			xml = xml.replaceFirst("(?s)(id=\"" + key[0] + "\".*?name=\"" + key[1] + "\" value=\")[^\"]*", "$1" + pairs[i + 1]);
		}
		AppFixture.write("WEB-INF/system.xml", systemXml = xml);
		// loadConfig is private, so reflection calls it to read the rewritten file into AppData.
		Method m = AppData.class.getDeclaredMethod("loadConfig");
		m.setAccessible(true);
		m.invoke(AppData.getInstance());
	}

	static HashMap<String, String> row(String recipient, String method) throws Exception {
		// The first eap_message row for the recipient and method; the call throws if there is
		// none.
		return AppFixture.query("select * from eap_message where recipient=? and method=?", recipient, method).get(0);
	}

	@Test
	public void webMessageIsQueuedAndReadBack() throws Exception {
		MessageUtil.addMessageQueue("org", "admin", "u1", "web", "hello u1");
		MessageUtil.addMessageQueue("org", "admin", "u9", "web", "hello u9");
		// An old u1 row inserted directly at T; getWebMessage with 1 leaves it out, so only the
		// newly queued message comes back.
		AppFixture.sql("insert into eap_message(pk,orgcode,recipient,method,result,content,createtime) values(900,'org','u1','web','T','old','2000-01-01 00:00:00')");
		LoginModel user = new LoginModel();
		user.setOrgCode("org");
		user.setUserCode("u1");
		MessageModel[] msgs = MessageUtil.getWebMessage(user, 1);
		assertEquals(1, msgs.length);
		assertEquals("hello u1", msgs[0].getContent());
		// Web messages are read back with message type APP.
		assertEquals("APP", msgs[0].getMsgType());
		user.setUserCode("u3");
		// A user with no messages gets null, not an empty array.
		assertNull(MessageUtil.getWebMessage(user, 1));
	}

	@Test(timeout = 120000)
	public void sendMessageDeliversByEmailAndXmpp() throws Exception {
		// First pass with the message service off: sendMessage sends nothing and u2's email stays
		// at T.
		config("message/enable-message-service", "false", "message/enable-email", "true", "message/enable-im", "true",
				"message/enable-openfire", "true", "email/smtp", "localhost:" + smtp.getSmtp().getPort(),
				"email/account", "noreply@localhost", "email/password", "secret", "openfire/port", String.valueOf(xmppPort),
				"openfire/account", "admin", "openfire/password", "secret");
		// Addresses come from the contact for u2, from the model for u5, or from nowhere for
		// nobody; fax is a method no channel handles.
		MessageUtil.addMessageQueue("org", "admin", "u2", "email", "mail by contact");
		MessageModel msg = new MessageModel();
		msg.setOrgCode("org");
		msg.setRecipient("u5");
		msg.setMethod("email");
		msg.setAddr("u5@localhost");
		msg.setResult("T");
		msg.setContent("mail by addr");
		MessageUtil.addMessageQueue(msg);
		MessageUtil.addMessageQueue("org", "admin", "nobody", "email", "no address");
		MessageUtil.addMessageQueue("org", "admin", "bob", "im", "chat to bob");
		MessageUtil.addMessageQueue("org", "admin", "u2", "fax", "unknown");

		MessageUtil.sendMessage();
		assertEquals("T", row("u2", "email").get("RESULT"));

		XMPPConnection bob = new XMPPConnection(new ConnectionConfiguration("localhost", xmppPort));
		bob.connect();
		bob.login("bob", "secret");
		// The collector exists before the second send, so a chat arriving during sendMessage is
		// kept.
		PacketCollector chats = bob.createPacketCollector(new PacketTypeFilter(Message.class));
		config("message/enable-message-service", "true");
		MessageUtil.sendMessage();

		HashMap<String, String> r = row("u2", "email");
		assertEquals("S", r.get("RESULT"));
		assertEquals("u2@localhost", r.get("ADDR"));
		assertNotNull(r.get("SENDTIME"));
		assertEquals("S", row("u5", "email").get("RESULT"));
		MimeMessage[] mails = smtp.getReceivedMessages();
		// Two mails, for u2 and u5, in no fixed order, so i finds the one sent to u2.
		assertEquals(2, mails.length);
		int i = mails[0].getAllRecipients()[0].toString().equals("u2@localhost") ? 0 : 1;
		assertEquals("系统通知消息", mails[i].getSubject());
		assertEquals("mail by contact", ((String) mails[i].getContent()).trim());
		assertEquals("u5@localhost", mails[1 - i].getAllRecipients()[0].toString());
		r = row("nobody", "email");
		assertEquals("F", r.get("RESULT"));
		// nobody has no contact, so the row fails with the address book reason.
		assertEquals("地址薄错误", r.get("REASONS"));
		assertEquals("不支持的消息发送格式!", row("u2", "fax").get("REASONS"));

		assertEquals("S", row("bob", "im").get("RESULT"));
		// Waits up to 5000 ms for the chat.
		Message chat = (Message) chats.nextResult(5000);
		// Vysper 0.7 now and then garbles a STARTTLS under load; OpenFire then logs in vain
		for (int n = 0; chat == null && n < 2; n++) {
			// Setting RESULT back to T queues the message for a fresh attempt.
			AppFixture.sql("update eap_message set result='T' where recipient='bob'");
			MessageUtil.sendMessage();
			chat = (Message) chats.nextResult(5000);
		}
		assertNotNull(chat);
		assertEquals("chat to bob", chat.getBody());
	}

	@Test
	public void imAndSmsScripts() throws Exception {
		// With OpenFire off, im goes through the im script, which sets REASONS to the recipient
		// code. With an empty begin and an end of 00:00, the sms row is left at T.
		config("message/enable-message-service", "true", "message/enable-im", "true", "message/enable-openfire", "false",
				"message/enable-sms", "true", "message/sms-begin-time", "", "message/sms-end-time", "00:00");
		MessageUtil.addMessageQueue("org", "admin", "u2", "im", "im by script");
		MessageUtil.addMessageQueue("org", "admin", "u2", "sms", "sms by script");
		MessageUtil.sendMessage();
		HashMap<String, String> r = row("u2", "im");
		assertEquals("S", r.get("RESULT"));
		assertEquals("im to u2", r.get("REASONS"));
		assertEquals("T", row("u2", "sms").get("RESULT"));

		// A begin of 00:00 and an empty end let the sms out: ADDR is u2's mobile from the contact,
		// and REASONS comes from the sms script.
		config("message/enable-message-service", "true", "message/enable-sms", "true", "message/sms-begin-time", "00:00",
				"message/sms-end-time", "");
		MessageUtil.sendMessage();
		r = row("u2", "sms");
		assertEquals("S", r.get("RESULT"));
		assertEquals("13900000002", r.get("ADDR"));
		assertEquals("sms to 13900000002", r.get("REASONS"));
	}
}
