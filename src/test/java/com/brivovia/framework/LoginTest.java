package com.brivovia.framework;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.brivovia.framework.model.LoginModel;
import com.brivovia.framework.taglib.LoginParamTag;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionEvent;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.mock.web.MockPageContext;

/** J5-J13: /login.cmd by cmdtype, the SSO tokens, and LoginUtil.checkAuthority. */
public class LoginTest {
	@BeforeClass
	public static void setUp() throws Exception {
		AppFixture.create();
		AppFixture.write("WEB-INF/config/interfaces.xml", "<map><entry><string>updatepwd</string>"
				+ "<string>System.setProperty(\"updatepwd\", data.get(\"usercode\") + \"=\" + data.get(\"password\"));</string></entry></map>");
		AppFixture.write("WEB-INF/config/_sso/crm.xml", "<com.brivovia.framework.model.DomainModel><code>crm</code>"
				+ "<orgcode>org2</orgcode><addr>http://crm.test</addr><callback>sso.jsp</callback>"
				+ "</com.brivovia.framework.model.DomainModel>");
		AppFixture.write("WEB-INF/config/_sso/crmsub.xml", "<com.brivovia.framework.model.DomainModel><code>sub</code>"
				+ "<orgcode>org2</orgcode><addr>http://crm.test/sub</addr><callback>cb.jsp?a=1</callback>"
				+ "</com.brivovia.framework.model.DomainModel>");
		AppFixture.load();
		AppFixture.sql("insert into eap_timeslice values('T1','2000-01-01 00:00:00','2999-01-01 00:00:00')",
				"insert into eap_person(pk,code,pwd,orgcode,status,nickname) values(1,'zhang','" + md5("secret") + "','org1','A','Zh')",
				"insert into eap_account(code,name,timeslice,personcode,orgcode,status,deptcode,logintime,sn) values"
						+ "('u1','Zhang One','T1','zhang','org1','A','D1','2001-01-01 00:00:00',1),"
						+ "('u2','Zhang Two','T1','zhang','org1','A','GUEST','2000-01-01 00:00:00',2),"
						+ "('c1','Zhang Crm','T1','zhang','org2','A','D2',null,1),"
						+ "('c2','Zhang Crm2','T1','zhang','org2','A','D2',null,2),"
						+ "('x1','Other','T1','li','org1','A','D1',null,1)",
				"insert into eap_department(code,name,orgcode,timeslice,status) values('D1','Sales','org1','T1','A'),('D2','Crm Dept','org2','T1','A')",
				"insert into eap_userrole values('org1','u1','T1','R1'),('org1','u1','T1','R2'),('org1','u2','T1','R3')");
		AppData.getInstance().loadTimeSlice();
	}

	static String md5(String s) throws Exception {
		return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))));
	}

	static MockHttpServletRequest login(String cmdtype, HttpSession session, String... params) {
		MockHttpServletRequest req = AppFixture.request("POST", "/login.cmd");
		req.setRemoteAddr("10.1.1.1");
		req.addHeader("User-Agent", "Mozilla/5.0");
		if (cmdtype != null) req.addParameter("cmdtype", cmdtype);
		for (int i = 0; i < params.length; i += 2) req.addParameter(params[i], params[i + 1]);
		if (session != null) req.setSession(session);
		return req;
	}

	static int log(String action, String result) throws Exception {
		return AppFixture.query("select * from eap_log where type='LOGIN' and actionid=? and results=?", action, result).size();
	}

	@Test
	public void loginPutsAccountInSessionAndLogs() throws Exception {
		int n = log("login", "SUCCESS");
		MockHttpServletRequest req = login(null, null, "usercode", "ZHANG", "pwd", "secret");
		MockHttpServletResponse res = AppFixture.service(req);
		assertEquals("/index.jsp", res.getForwardedUrl());
		LoginModel lg = (LoginModel) req.getSession().getAttribute("LOGINMODEL");
		assertEquals("u1", lg.getUserCode());
		assertEquals("Sales", lg.getDeptName());
		assertArrayEquals(new String[] { "R1", "R2" }, lg.getRoles());
		assertEquals("Zh", lg.getNickName());
		assertEquals(480 * 60, req.getSession().getMaxInactiveInterval());
		Map<String, String> p = AppFixture.query("select signtime,signip from eap_person where code='zhang'").get(0);
		assertEquals("10.1.1.1", p.get("SIGNIP"));
		assertEquals(p.get("SIGNTIME"), AppFixture.query("select logintime from eap_account where code='u1'").get(0).get("LOGINTIME"));
		assertEquals(n + 1, log("login", "SUCCESS"));
		// a session that existed before the login goes on under a new id
		MockHttpSession before = new MockHttpSession();
		String id = before.getId();
		AppFixture.service(login(null, before, "usercode", "zhang", "pwd", "secret"));
		assertEquals("u1", ((LoginModel) before.getAttribute("LOGINMODEL")).getUserCode());
		assertNotEquals(id, before.getId());

		req = login("login", null, "usercode", "zhang", "pwd", "wrong");
		res = AppFixture.service(req);
		assertEquals("/result.jsp?forward=/login.jsp", res.getForwardedUrl());
		assertEquals("登陆错误：登陆帐号不存在或密码错误!", req.getAttribute("$MESSAGE"));
		assertNull(req.getSession(false));
		assertEquals(1, log("login", "FAIL"));
	}

	@Test
	public void switchUpdatePwdAndLogout() throws Exception {
		int sw = log("switch", "SUCCESS"), out = log("logout", "SUCCESS");
		MockHttpSession session = new MockHttpSession();
		AppFixture.service(login(null, session, "usercode", "zhang", "pwd", "secret"));
		MockHttpServletRequest req = login("switch", session, "account", "u2");
		assertEquals("/result.jsp", AppFixture.service(req).getForwardedUrl());
		assertEquals("账号切换成功!", req.getAttribute("$MESSAGE"));
		LoginModel lg = (LoginModel) session.getAttribute("LOGINMODEL");
		assertEquals("u2", lg.getUserCode());
		assertArrayEquals(new String[] { "R3" }, lg.getRoles());
		assertEquals(sw + 1, log("switch", "SUCCESS"));
		// another person's account is refused and the login stays
		AppFixture.service(login("switch", session, "account", "x1"));
		assertEquals("u2", ((LoginModel) session.getAttribute("LOGINMODEL")).getUserCode());

		req = login("updatepwd", session, "oldpwd", "bad", "pwd", "new1");
		assertEquals("/result.jsp?forward=updatepwd.jsp", AppFixture.service(req).getForwardedUrl());
		assertEquals("原始密码错误，无法修改密码！", req.getAttribute("$MESSAGE"));
		// a blank new password is refused and the password stays
		req = login("updatepwd", session, "oldpwd", "secret", "pwd", "");
		assertEquals("/result.jsp?forward=updatepwd.jsp", AppFixture.service(req).getForwardedUrl());
		assertEquals("密码不能为空！", req.getAttribute("$MESSAGE"));
		assertEquals(md5("secret"), AppFixture.query("select pwd from eap_person where code='zhang'").get(0).get("PWD"));
		req = login("updatepwd", session, "oldpwd", "secret", "pwd", "new1");
		assertEquals("index.jsp", AppFixture.service(req).getForwardedUrl());
		assertEquals(md5("new1"), AppFixture.query("select pwd from eap_person where code='zhang'").get(0).get("PWD"));
		assertEquals("u2=new1", System.getProperty("updatepwd"));
		assertEquals(1, AppFixture.query("select * from eap_log where type='UPDATEPWD'").size());
		AppFixture.sql("update eap_person set pwd='" + md5("secret") + "'");

		req = login("logout", session);
		assertEquals("login.jsp", AppFixture.service(req).getForwardedUrl());
		assertTrue(session.isInvalid());
		assertEquals(out + 1, log("logout", "SUCCESS"));
	}

	@Test
	public void ssoRedirectsWithOneTimeToken() throws Exception {
		// not logged in: the login page
		assertEquals("login.jsp", AppFixture.service(login("sso", null, "forward", "http://crm.test/a.jsp")).getForwardedUrl());
		MockHttpSession session = new MockHttpSession();
		MockHttpServletResponse res = AppFixture.service(login("ssologin", session, "forward", "http://crm.test/a b.jsp",
				"usercode", "zhang", "pwd", "secret"));
		String url = res.getRedirectedUrl();
		assertTrue(url, url.matches("http://crm\\.test/sso\\.jsp\\?token=[0-9a-f]{32}&forward=http%3A%2F%2Fcrm\\.test%2Fa\\+b\\.jsp"));
		assertEquals("c1", ((LoginModel) session.getAttribute("LOGINMODEL")).getUserCode());
		assertEquals(1, log("ssologin", "SUCCESS"));
		String token = url.substring(url.indexOf("token=") + 6, url.indexOf("&"));
		LoginService ls = LoginService.getInstance();
		assertEquals("c1", ls.verifyAccount(token));
		assertNull(ls.verifyAccount(token));
		assertNotNull(AppFixture.query("select logintime from eap_account where code='c1'").get(0).get("LOGINTIME"));

		// the longest matching domain address wins; its callback already has a '?'
		url = AppFixture.service(login("sso", session, "forward", "http://crm.test/sub/x.jsp")).getRedirectedUrl();
		assertTrue(url, url.startsWith("http://crm.test/sub/cb.jsp?a=1&token="));
		url = AppFixture.service(login("ssoswitch", session, "forward", "http://crm.test/b.jsp", "uid", "c2")).getRedirectedUrl();
		token = url.substring(url.indexOf("token=") + 6, url.indexOf("&forward"));
		// a token older than 60 seconds is dropped when the next one is made
		@SuppressWarnings("unchecked")
		HashMap<String, String> tokens = (HashMap<String, String>) field(ls, "mapTokens");
		tokens.put(token, tokens.get(token).replaceFirst("^\\d+", String.valueOf(System.currentTimeMillis() - 61000)));
		String fresh = ls.createToken("c1", "org2");
		assertNull(ls.verifyAccount(token));
		assertEquals("c1", ls.verifyAccount(fresh));

		MockHttpServletRequest req = login("ssoswitch", session, "forward", "http://crm.test/b.jsp", "uid", "u1");
		assertEquals("/result.jsp", AppFixture.service(req).getForwardedUrl());
		assertEquals("帐号切换错误：要切换的帐号:u1不存在!", req.getAttribute("$MESSAGE"));
		req = login("sso", session, "forward", "http://none.test/x");
		assertEquals("/result.jsp?forward=/login.jsp", AppFixture.service(req).getForwardedUrl());

		String[][] accounts = ls.getSwitchAccounts("c1", "http://crm.test/a.jsp");
		assertEquals(1, accounts.length);
		assertArrayEquals(new String[] { "c2", "Zhang Crm2", "Crm Dept" }, accounts[0]);
	}

	@Test
	public void checkAuthorityRefusalShowsOnResultPage() throws Exception {
		MockHttpServletRequest req = AppFixture.request("GET", "/admin.jsp");
		req.setRemoteAddr("203.0.113.9");
		MockHttpServletResponse res = new MockHttpServletResponse();
		com.brivovia.framework.util.LoginUtil.checkAuthority(req, res, "server", null);
		assertEquals("/result.jsp", res.getForwardedUrl());
		assertEquals("你只能在服务器上进行本项操作！", req.getAttribute("$MESSAGE"));

		res = new MockHttpServletResponse();
		com.brivovia.framework.util.LoginUtil.checkAuthority(req, res, "role", "R1");
		assertEquals("/login.jsp", res.getForwardedUrl());

		MockHttpSession session = new MockHttpSession();
		AppFixture.service(login(null, session, "usercode", "zhang", "pwd", "secret"));
		req.setSession(session);
		res = new MockHttpServletResponse();
		com.brivovia.framework.util.LoginUtil.checkAuthority(req, res, "role", "R2,R9");
		assertNull(res.getForwardedUrl());
		res = new MockHttpServletResponse();
		com.brivovia.framework.util.LoginUtil.checkAuthority(req, res, "role", "R3");
		assertEquals("/result.jsp", res.getForwardedUrl());
		assertEquals("您没有操作本请求的权限！", req.getAttribute("$MESSAGE"));
	}

	/** J37/J38: the counters and visitors that SessionServlet keeps as the container tells it of sessions. */
	@Test
	public void sessionListenerCountsAndKeepsOneSessionPerUser() throws Exception {
		AppData app = AppData.getInstance();
		int online = app.getOnlineNum(), total = app.getTotalNum();
		ListenedSession first = new ListenedSession();
		AppFixture.service(login(null, first, "usercode", "zhang", "pwd", "secret"));
		assertEquals(online + 1, app.getOnlineNum());
		assertTrue(app.getOnlines().containsKey("u1"));

		ListenedSession second = new ListenedSession();
		AppFixture.service(login(null, second, "usercode", "zhang", "pwd", "secret"));
		assertTrue(first.isInvalid());
		assertFalse(second.isInvalid());
		assertEquals(online + 1, app.getOnlineNum());
		assertEquals(total + 2, app.getTotalNum());
		assertEquals(second.getAttribute("LOGINMODEL"), app.getOnlines().get("u1"));

		AppFixture.service(login("switch", second, "account", "u2"));
		assertTrue(app.getOnlines().containsKey("u2"));
		AppFixture.service(login("logout", second));
		assertFalse(app.getOnlines().containsKey("u2") || app.getOnlines().containsKey("u1"));
		assertEquals(online, app.getOnlineNum());
		// the account switched from is let go, so the person can log in again
		assertEquals("/index.jsp", AppFixture.service(login(null, new ListenedSession(), "usercode", "zhang", "pwd", "secret")).getForwardedUrl());
	}

	/** login.jsp: the container has decoded the GET query, so the SSO forward address is written as it came. */
	@Test
	public void loginPageKeepsNonAsciiForward() throws Exception {
		MockHttpServletRequest req = AppFixture.request("GET", "/login.jsp");
		req.addParameter("forward", "http://host/partner/订单.jsp");
		MockHttpServletResponse res = new MockHttpServletResponse();
		res.setCharacterEncoding("UTF-8");
		LoginParamTag tag = new LoginParamTag();
		tag.setPageContext(new MockPageContext(null, req, res));
		tag.doStartTag();
		assertTrue(res.getContentAsString().contains("name=\"forward\" value=\"http://host/partner/订单.jsp\""));
	}

	/** A session that tells SessionServlet what the container would. */
	static class ListenedSession extends MockHttpSession {
		static final SessionServlet LISTENER = new SessionServlet();

		ListenedSession() {
			LISTENER.sessionCreated(new HttpSessionEvent(this));
		}

		@Override
		public void setAttribute(String name, Object value) {
			Object old = getAttribute(name);
			super.setAttribute(name, value);
			if (old == null) LISTENER.attributeAdded(new HttpSessionBindingEvent(this, name, value));
			else LISTENER.attributeReplaced(new HttpSessionBindingEvent(this, name, old));
		}

		@Override
		public void removeAttribute(String name) {
			Object old = getAttribute(name);
			super.removeAttribute(name);
			if (old != null) LISTENER.attributeRemoved(new HttpSessionBindingEvent(this, name, old));
		}

		@Override
		public void invalidate() {
			LISTENER.sessionDestroyed(new HttpSessionEvent(this));
			removeAttribute("LOGINMODEL");
			super.invalidate();
		}
	}

	static Object field(Object o, String name) throws Exception {
		java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}
}
