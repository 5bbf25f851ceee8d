/*
 * Configures a news view in module crm/news with flow P, a 60-second interval and two submit
 * controls: list for role R1, which pulls the script business load, and top for LOGIN. It also
 * writes a portal templet home for org1 that places portlet p1 (crm-news) in content left, and a
 * frame box. Tests then drive /PortletAction.cmd and render PortletsTag into a mock page. Saving a
 * layout writes an EAP_PORTALTEMPLET row that later tag renders read in place of the templet file,
 * and reset deletes those rows so the file's layout shows again.
 */
package com.brivovia.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.brivovia.framework.model.LoginModel;
import com.brivovia.framework.model.RequestModel;
import com.brivovia.framework.taglib.PortletsTag;

import java.io.IOException;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockPageContext;
import org.springframework.mock.web.MockServletContext;

/** J27, J28, J54: portlet content, the user's portal layout and the portlet tag. */
public class PortalTest {
	/**
	 * V prefixes the view model classes and T the portal model classes; both are used as XML
	 * element names.
	 */
	static final String V = "com.brivovia.framework.model.view.", T = "com.brivovia.framework.model.portal.";

	@BeforeClass
	public static void setUp() throws Exception {
		AppFixture.create();
		// moreurl and params 'a:b' on list show up in the tag as the more and parents attributes.
		// The first test shows that request parameter a lands in data key b.
		AppFixture.write("WEB-INF/config/crm/news/view.xml", "<" + V + "ViewModel><name>新闻</name><flow>P</flow><interval>60</interval><control>"
				+ ctl("list", "R1", "<moreurl>more.jsp</moreurl><params>a:b</params><pull><" + V + "HandlerModel><business>load</business></" + V
				+ "HandlerModel></pull>") + ctl("top", "LOGIN", "") + "</control><pages><" + V + "PageModel><code>main</code></" + V + "PageModel></pages>"
				+ "<templets>" + tpl("list") + tpl("top") + "</templets></" + V + "ViewModel>");
		// The load script puts TITLE, built from the login's user code, into the request data and
		// returns that data.
		AppFixture.write("WEB-INF/config/crm/news/business.xml", "<com.brivovia.framework.model.biz.BusinessModel-array><com.brivovia.framework.model.biz."
				+ "BusinessModel><code>load</code><type>script</type><script>req.getData().put(\"TITLE\", \"新闻-\" + login.getUserCode()); req.getData();"
				+ "</script></com.brivovia.framework.model.biz.BusinessModel></com.brivovia.framework.model.biz.BusinessModel-array>");
		// Portlet p1 sets title, icon and ctrl 1,2. Its rendered header holds only xclose and
		// xreduce, while a saved portlet without these settings gets xclose, xmore, xrefresh and
		// xreduce.
		AppFixture.write("WEB-INF/config/_portal/templet/org1/home.xml", "<" + T + "TempletModel><code>home</code><frame>box</frame><editable>Y</editable>"
				+ "<contents><" + T + "ContentModel><cntcode>left</cntcode><portlets><" + T + "PortletModel><code>p1</code><portlet>crm-news</portlet>"
				+ "<title>要闻</title><icon>n.png</icon><ctrl>1,2</ctrl></" + T + "PortletModel></portlets></" + T + "ContentModel></contents></" + T + "TempletModel>");
		// The tag fills the frame's dl (class x) with the portlet attributes and its dt (class h)
		// with the header.
		AppFixture.write("WEB-INF/config/_portal/frame/box.xml", "<" + T + "FrameModel><code>box</code><html>&lt;div class=\"box\"&gt;&lt;dl class=\"x\"&gt;"
				+ "&lt;dt class=\"h\"&gt;&lt;/dt&gt;&lt;dd&gt;&lt;/dd&gt;&lt;/dl&gt;&lt;/div&gt;</html></" + T + "FrameModel>");
		AppFixture.load();
	}

	/**
	 * Each control exports a page named after its action, so list forwards to list.jsp and top to
	 * top.jsp.
	 */
	static String ctl(String action, String roles, String extra) {
		return "<" + V + "ControllerModel><action>" + action + "</action><name>" + action + "</name><roles>" + roles + "</roles><mode>submit</mode>"
				+ "<exportpage>" + action + "</exportpage>" + extra + "</" + V + "ControllerModel>";
	}

	static String tpl(String name) {
		return "<" + V + "TempletModel><templet>" + name + "</templet><page>main</page></" + V + "TempletModel>";
	}

	static LoginModel login(String... roles) {
		LoginModel login = new LoginModel();
		login.setOrgCode("org1");
		login.setUserCode("u1");
		login.setRoles(roles);
		return login;
	}

	/**
	 * GET request; the login, when given, is stored in the session under LOGINMODEL.
	 */
	static MockHttpServletRequest request(String uri, LoginModel login, String... params) {
		MockHttpServletRequest req = AppFixture.request("GET", uri);
		req.addHeader("User-Agent", "Mozilla/5.0");
		for (int i = 0; i < params.length; i += 2) req.addParameter(params[i], params[i + 1]);
		if (login != null) req.getSession().setAttribute("LOGINMODEL", login);
		return req;
	}

	@Test
	public void portletRunsPermittedControlAndForwardsToItsPage() throws Exception {
		// User R1 may use list: the load script sets TITLE to '新闻-u1', parameter a=x reaches data
		// key b, and the portlet id p1 is kept on the request model.
		MockHttpServletRequest req = request("/PortletAction.cmd", login("R1"), "$SYSTEM", "crm", "$MODULE", "news", "$ACTION", "list", "$PORTLETID", "p1", "a", "x");
		assertEquals("crm/news/list.jsp", AppFixture.service(req).getForwardedUrl());
		RequestModel vo = (RequestModel) req.getAttribute("VALUEOBJECT");
		assertEquals("新闻-u1", vo.getData().get("TITLE"));
		assertEquals("x", vo.getData().get("b"));
		assertEquals("p1", vo.getPortletId());
		// a login without R1 gets the first control it may use; an empty action starts from the first control
		assertEquals("crm/news/top.jsp", AppFixture.service(request("/PortletAction.cmd", login(), "$SYSTEM", "crm", "$MODULE", "news", "$ACTION", "list")).getForwardedUrl());
		assertEquals("crm/news/list.jsp", AppFixture.service(request("/PortletAction.cmd", login("R1"), "$SYSTEM", "crm", "$MODULE", "news")).getForwardedUrl());
		// Without a login the request is forwarded to /result.jsp with a message instead of
		// throwing.
		req = request("/PortletAction.cmd", null, "$SYSTEM", "crm", "$MODULE", "news", "$ACTION", "list");
		assertEquals("/result.jsp", AppFixture.service(req).getForwardedUrl());
		assertTrue(String.valueOf(req.getAttribute("$MESSAGE")).endsWith("没有设置控制层处理配置。"));
		// An unknown action, a missing $MODULE and a URI under /crm/ must each throw an
		// IOException whose message starts with "portlet".
		for (MockHttpServletRequest bad : new MockHttpServletRequest[] { request("/PortletAction.cmd", login("R1"), "$SYSTEM", "crm", "$MODULE", "news", "$ACTION", "edit"),
				request("/PortletAction.cmd", login("R1"), "$SYSTEM", "crm", "$ACTION", "list"), request("/crm/PortletAction.cmd", login("R1"), "$SYSTEM", "crm", "$MODULE", "news") }) {
			try {
				AppFixture.service(bad);
				fail(bad.getRequestURI() + bad.getParameterMap().keySet());
			} catch (IOException e) {
				assertTrue(e.getMessage().startsWith("portlet"));
			}
		}
		// a pid naming a module with no loaded view, or no module, names no portlet
		assertNull(AppData.getInstance().getPortlet("crm-gone"));
		assertNull(AppData.getInstance().getPortlet("crm-"));
	}

	@Test
	public void layoutSavedUpdatedResetAndUsedByPortletTag() throws Exception {
		// With no saved layout the tag renders p1 from the templet file, with its own id, title,
		// icon, interval, more URL and parents.
		String tag = render(login("R1"), false);
		assertTrue(tag, tag.startsWith("<div class=\"box\"><dl id=\"p1\" portlet=\"true\" dictid=\"crm-news\"  interval=\"60\"  more=\"more.jsp\"  parents=\"a:b\" class=\"x\">"
				+ "<dt class=\"h\">\r\n<div class=\"xicon\"><img src=\"../images/icon/n.png\" style=\"padding-top:6px;\"></div>\r\n<div class=\"xclose\">&nbsp;</div>\r\n"
				+ "<div class=\"xreduce\">&nbsp;</div>\r\n<div class=\"xtitle\">要闻</div>\r\n\r\n</dt>"));
		// With $config=true the interval attribute is left out.
		assertFalse(render(login("R1"), true).contains("interval"));

		// Content format is 'content:pid,pid;'. A pid like crm-news-top names module news with
		// action top. The second save replaces the first, so one row holds the latest content.
		assertEquals("{\"$RESULT\":\"0\",\"$MESSAGE\":\"模板内容保存成功!\"}", save("save", "left:crm-news-top;"));
		assertEquals("{\"$RESULT\":\"0\",\"$MESSAGE\":\"模板内容保存成功!\"}", save("save", "left:crm-news-top,crm-news;"));
		assertEquals("[{CONTENT=left:crm-news-top,crm-news;}]", AppFixture.query("select CONTENT from EAP_PORTALTEMPLET where ORGCODE='org1' and USERCODE='u1' and TEMPLET='home'").toString());
		// The saved layout now drives the tag. crm-news-top comes first, without a more attribute
		// because top has no moreurl, and its title comes from the view name.
		tag = render(login("R1"), false);
		assertTrue(tag, tag.startsWith("<div class=\"box\"><dl id=\"crm-news-top\" portlet=\"true\" dictid=\"crm-news-top\"  interval=\"60\" class=\"x\">"));
		assertTrue(tag, tag.contains("<div class=\"xclose\">&nbsp;</div>\r\n<div class=\"xmore\">&nbsp;</div>\r\n<div class=\"xrefresh\">&nbsp;</div>\r\n<div class=\"xreduce\">&nbsp;</div>\r\n<div class=\"xtitle\">新闻</div>"));
		assertTrue(tag, tag.contains("<dl id=\"crm-news\" portlet=\"true\" dictid=\"crm-news\"  interval=\"60\"  more=\"more.jsp\""));
		// a portlet whose view is gone is left out, and the others show
		save("save", "left:crm-gone,crm-news;");
		tag = render(login("R1"), false);
		assertTrue(tag, tag.startsWith("<div class=\"box\"><dl id=\"crm-news\" ") && !tag.contains("crm-gone"));

		// reset deletes every saved layout row, and the tag goes back to p1 from the templet file.
		assertEquals("{\"$RESULT\":\"0\",\"$MESSAGE\":\"模板内容已经恢复为默认内容!\"}", save("reset", null));
		assertTrue(AppFixture.query("select * from EAP_PORTALTEMPLET").isEmpty());
		assertTrue(render(login("R1"), false).contains("dictid=\"crm-news\""));

		// A save with no session login fails with $RESULT 1.
		MockHttpServletResponse res = AppFixture.service(request("/PortletAction.cmd", null, "$ACTION", "save", "templet", "home", "data", "left:crm-news;"));
		assertTrue(res.getContentAsString(), res.getContentAsString().startsWith("{\"$RESULT\":\"1\",\"$MESSAGE\":\"模板内容保存失败!"));
	}

	/**
	 * Sends save or reset for templet home as user u1 in org1; reset passes null and adds no data
	 * parameter. Every reply must be UTF-8 text/html.
	 */
	static String save(String action, String data) throws Exception {
		MockHttpServletRequest req = request("/PortletAction.cmd", login("R1"), "$ACTION", action, "templet", "home");
		if (data != null) req.addParameter("data", data);
		MockHttpServletResponse res = AppFixture.service(req);
		assertEquals("text/html;charset=UTF-8", res.getHeader("Content-Type"));
		return res.getContentAsString().trim();
	}

	/**
	 * Runs the tag outside a servlet container: name picks content left and dictid picks templet
	 * home. The page writer is flushed so the response holds the output before it is read.
	 */
	static String render(LoginModel login, boolean config) throws Exception {
		MockHttpServletRequest req = request("/index.jsp", login);
		if (config) req.addParameter("$config", "true");
		MockHttpServletResponse res = new MockHttpServletResponse();
		res.setCharacterEncoding("UTF-8");
		MockPageContext pc = new MockPageContext(new MockServletContext(), req, res);
		PortletsTag tag = new PortletsTag();
		tag.setPageContext(pc);
		tag.setName("left");
		tag.setDictid("home");
		assertEquals(PortletsTag.SKIP_BODY, tag.doStartTag());
		pc.getOut().flush();
		return res.getContentAsString();
	}
}
