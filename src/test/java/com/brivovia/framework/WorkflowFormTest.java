/*
 * Defines a flow view leave in system oa with pages p1 and p2, inserts two flows, an access list,
 * an instance and five work rows of different states and actors, then sends POST requests to
 * WorkflowAction.cmd as different users. Each test reads the forwarded page and the attributes the
 * servlet sets on the request, such as VALUEOBJECT, FORMOBJECT, RIGHTOBJECT and $MESSAGE; the save
 * test also reads stored content back through XmlSerializer. All tests share the rows made once in
 * setUp, and some change them, setting a known value or putting the old one back where later
 * checks read it.
 */
package com.brivovia.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.brivovia.commons.XmlSerializer;
import com.brivovia.framework.bo.DatabaseBo;
import com.brivovia.framework.model.LoginModel;
import com.brivovia.framework.model.RequestModel;
import com.brivovia.framework.model.view.PageModel;
import com.brivovia.framework.model.view.RightModel;

import java.util.ArrayList;
import java.util.HashMap;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

/** J25/J26: /WorkflowAction.cmd shows a workflow form page and saves its content. */
public class WorkflowFormTest {
	private static final String M = "com.brivovia.framework.model.view.";

	@BeforeClass
	public static void setUp() throws Exception {
		AppFixture.create();
		// The display script of controller p1 adds a stamp field with right H, which
		// showTodoToItsActor reads back; the html5 templet of p2 is why a mobile client gets
		// p2-html5.jsp.
		AppFixture.write("WEB-INF/config/oa/leave/view.xml", "<" + M + "ViewModel><code>leave</code><name>请假</name><flow>Y</flow>"
				+ "<control>" + ctl("p1", "right.getFields().put(\"stamp\",\"H\");") + ctl("p2", "") + "</control><pages>"
				+ "<" + M + "PageModel><code>p1</code><fields>" + fld("title", "WORKTITLE") + fld("reason", "TEXTAREA")
				+ fld("days", "TEXT") + fld("items", "GRID") + fld("note", "WORKCOMMENT") + "</fields>"
				+ "<fieldset><" + M + "FieldSetModel><code>fs1</code><fields>" + fld("name", "TEXT") + fld("age", "TEXT")
				+ "</fields></" + M + "FieldSetModel></fieldset></" + M + "PageModel>"
				+ "<" + M + "PageModel><code>p2</code><fields>" + fld("memo", "TEXT") + "</fields></" + M + "PageModel>"
				+ "</pages><templets><" + M + "TempletModel><templet>p2</templet><html5>Y</html5></" + M + "TempletModel>"
				+ "</templets></" + M + "ViewModel>");
		AppFixture.load();
		// f1 has a reader id and an access list naming u2 as READER, f2 neither; this is why u3 is
		// refused w1 but may open w4.
		AppFixture.sql("insert into eap_flow(orgcode,flowcode,readerid) values('org','f1','x')",
				"insert into eap_flow(orgcode,flowcode) values('org','f2')",
				"insert into eap_flowacl(orgcode,flowcode,accesstype,type,content) values('org','f1','READER','U','u2')",
				"insert into eap_instance(instanceid,title) values('i1','请假单')");
		// w1 is u1's open work, w2 a draft, w3 done; w4 has another flow and actor, and w5 is the
		// work after w3, which makes redo available on w3.
		work("w1", "TODO", "u1", "f1", "n1", null, null);
		work("w2", "DRAFT", "u1", "f1", "n1", null, "D");
		work("w3", "DONE", "u1", "f1", "n1", null, null);
		work("w4", "TODO", "u9", "f2", "n1", null, null);
		work("w5", "TODO", "u9", "f1", "n2", "w3", null);
	}

	private static String ctl(String action, String display) {
		return "<" + M + "ControllerModel><action>" + action + "</action><name>页" + action + "</name><display>" + display
				+ "</display></" + M + "ControllerModel>";
	}

	private static String fld(String code, String type) {
		return "<" + M + "FieldModel><code>" + code + "</code><ctrltype>" + type + "</ctrltype></" + M + "FieldModel>";
	}

	/** A row of EAP_WORK and the row of EAP_TODO (EAP_DRAFT for a draft) holding its content. */
	private static void work(String wid, String type, String actor, String flow, String node, String parent,
			String runmode) throws Exception {
		// p1's content: an empty reason, days 3, one grid row r1 in items and an empty fs1
		// field-set map.
		HashMap<String, Object> p1 = new HashMap<String, Object>();
		p1.put("reason", "");
		p1.put("days", "3");
		HashMap<String, String> row = new HashMap<String, String>();
		row.put("$rowid", "r1");
		row.put("item", "book");
		ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
		rows.add(row);
		p1.put("items", rows);
		p1.put("fs1", new HashMap<String, String>());
		HashMap<String, HashMap<String, Object>> content = new HashMap<String, HashMap<String, Object>>();
		content.put("p1", p1);
		content.put("p2", new HashMap<String, Object>());
		// reason is writable and days read-only, which is why a save changes reason but keeps days
		// at 3; in fs1 name is writable and age read-only.
		RightModel r1 = new RightModel();
		r1.getFields().put("reason", "W");
		r1.getFields().put("days", "R");
		r1.getActions().put("ok", "W");
		HashMap<String, String> fs = new HashMap<String, String>();
		fs.put("name", "W");
		fs.put("age", "R");
		r1.getFieldset().put("fs1", fs);
		HashMap<String, RightModel> rights = new HashMap<String, RightModel>();
		rights.put("p1", r1);
		rights.put("p2", new RightModel());
		XmlSerializer x = XmlSerializer.getInstance();
		// Only the rights map is serialised into the work row; formver starts empty, and
		// readersDraftsAndLogin sets it to 0 and back.
		new DatabaseBo().prepareUpdate("insert into eap_work(wid,worktype,actor,flowcode,instanceid,nodeid,nodename,"
				+ "parentwid,flowstatus,formver,runmode,systemid,formid,rights,assignername,assigntype,"
				+ "starttime,endtime,actiontype,enableuntread,enableredo) values(?,?,?,?,'i1',?,'审批',?,'I','',?,'oa','leave',"
				+ "?,'张三','untread','2024-01-01 08:00:00','2024-01-02 08:00:00','S','Y','Y')",
				new String[] { wid, type, actor, flow, node, parent, runmode, x.toXML(rights) });
		// A DRAFT keeps its content in eap_draft; every other type, DONE included, in eap_todo.
		new DatabaseBo().prepareUpdate("insert into eap_" + (type.equals("DRAFT") ? "draft" : "todo") + "(wid,content) values(?,?)",
				new String[] { wid, x.toXML(content) });
		if (type.equals("DONE")) AppFixture.sql("insert into eap_done(wid,nodeid) values('" + wid + "','" + node + "')");
	}

	private static MockHttpServletRequest req(String user, String... params) {
		MockHttpServletRequest req = AppFixture.request("POST", "/WorkflowAction.cmd");
		// A desktop agent, so pages resolve to the plain jsp rather than the html5 templet.
		req.addHeader("User-Agent", "Mozilla/5.0 (Windows NT 10.0)");
		if (user != null) {
			LoginModel login = new LoginModel();
			login.setUserCode(user);
			login.setUserName(user);
			login.setOrgCode("org");
			login.setDeptCode("d1");
			req.getSession().setAttribute("LOGINMODEL", login);
		}
		for (int i = 0; i < params.length; i += 2) req.addParameter(params[i], params[i + 1]);
		return req;
	}

	/**
	 * Valid only after the request was served, since the servlet sets VALUEOBJECT; before that
	 * getJsOnload throws NullPointerException.
	 */
	private static String onload(MockHttpServletRequest req) {
		return ((RequestModel) req.getAttribute("VALUEOBJECT")).getJsOnload();
	}

	@SuppressWarnings("unchecked")
	@Test
	public void showTodoToItsActor() throws Exception {
		MockHttpServletRequest req = req("u1", "$WID", "w1", "$ACTION", "p1");
		MockHttpServletResponse res = AppFixture.service(req);
		assertEquals("oa/leave/p1.jsp", res.getForwardedUrl());
		assertNotNull(AppFixture.query("select readtime from eap_todo where wid='w1'").get(0).get("READTIME"));
		AppFixture.sql("update eap_todo set readtime='2024-01-01 09:00:00' where wid='w1'");
		HashMap<String, HashMap<String, Object>> form = (HashMap<String, HashMap<String, Object>>) req.getAttribute("FORMOBJECT");
		RequestModel value = (RequestModel) req.getAttribute("VALUEOBJECT");
		assertEquals("3", value.getData().get("days"));
		// The page data of VALUEOBJECT is the same map as FORMOBJECT's p1 entry, not a copy.
		assertTrue(form.get("p1") == value.getData());
		assertEquals("p1", ((PageModel) req.getAttribute("PAGEOBJECT")).getCode());
		RightModel right = (RightModel) req.getAttribute("RIGHTOBJECT");
		assertEquals("W", right.getFields().get("reason"));
		assertEquals("H", right.getFields().get("stamp"));
		assertTrue(((String) req.getAttribute("NAVIGATOR")).contains("请假"));
		String js = value.getJsOnload();
		// Page titles come from the controller names, then follows the toolbar of the open work.
		assertTrue(js, js.contains("showFlowFrame({\"p1\":\"页p1\",\"p2\":\"页p2\"},{\"SAVE\":\"保存\",\"COMMIT\":\"完成审批\""));
		assertTrue(js, js.contains("\"THREAD\":\"并行工作\",\"UNTREAD\":\"驳回\",\"PRINT\""));
		assertTrue(js, js.contains("[<b>工作名称</b>]:请假单") && js.contains("[<b>递交方式</b>]:驳回"));

		// an unknown page falls back to the first controller; a mobile gets the html5 templet
		AppFixture.service(req = req("u1", "$WID", "w1", "$ACTION", "nopage"));
		// nopage names no controller, so the page falls back to p1, the first.
		assertEquals("p1", ((RequestModel) req.getAttribute("VALUEOBJECT")).getPageId());
		assertEquals("2024-01-01 09:00:00", AppFixture.query("select readtime from eap_todo where wid='w1'").get(0).get("READTIME"));
		req = req("u1", "$WID", "w1", "$ACTION", "p2");
		// Removing first replaces the desktop agent; addHeader alone would add a second value.
		req.removeHeader("User-Agent");
		req.addHeader("User-Agent", "Mozilla/5.0 (iPhone; Mobile)");
		assertEquals("oa/leave/p2-html5.jsp", AppFixture.service(req).getForwardedUrl());
		assertFalse(onload(req).contains("PRINT"));
	}

	@Test
	public void readersDraftsAndLogin() throws Exception {
		// a reader by the flow's access list sees the page read-only, with no work buttons
		MockHttpServletRequest req = req("u2", "$WID", "w1", "$ACTION", "p1");
		assertEquals("oa/leave/p1.jsp", AppFixture.service(req).getForwardedUrl());
		RightModel right = (RightModel) req.getAttribute("RIGHTOBJECT");
		assertEquals("R", right.getFields().get("reason"));
		// For a reader every right is lowered: fields and field-set entries to R, actions to N.
		assertEquals("N", right.getActions().get("ok"));
		assertEquals("R", right.getFieldset().get("fs1").get("name"));
		assertFalse(onload(req).contains("SAVE"));
		// an actor of the instance reads it; anyone else is refused, unless the flow has no readers
		assertEquals("oa/leave/p1.jsp", AppFixture.service(req("u9", "$WID", "w1", "$ACTION", "p1")).getForwardedUrl());
		// u9 passes as an actor of the instance through w4 and w5; u3 is neither reader nor actor,
		// so f1's form is refused.
		MockHttpServletResponse res = AppFixture.service(req = req("u3", "$WID", "w1", "$ACTION", "p1"));
		assertEquals("/result.jsp", res.getForwardedUrl());
		assertEquals("当前用户不是读者,无法打开表单!", req.getAttribute("$MESSAGE"));
		// f2 has no readers at all, so u3 may open w4.
		assertEquals("oa/leave/p1.jsp", AppFixture.service(req("u3", "$WID", "w4", "$ACTION", "p1")).getForwardedUrl());
		// form version "0" has no version folder, for the page as for the view
		AppFixture.sql("update eap_work set formver='0' where wid='w4'");
		// With formver 0 the forwarded page has no version folder, the same path as the empty
		// version, which is put back right after.
		assertEquals("oa/leave/p1.jsp", AppFixture.service(req("u3", "$WID", "w4", "$ACTION", "p1")).getForwardedUrl());
		AppFixture.sql("update eap_work set formver='' where wid='w4'");

		// a draft only for its actor, with its own toolbar
		AppFixture.service(req = req("u2", "$WID", "w2", "$ACTION", "p2"));
		assertEquals("只有本人能够打开工作草稿!", req.getAttribute("$MESSAGE"));
		assertEquals("oa/leave/p2.jsp", AppFixture.service(req = req("u1", "$WID", "w2", "$ACTION", "p2")).getForwardedUrl());
		assertTrue(onload(req).contains("{\"SAVE\":\"暂存\",\"COMMIT\":\"审批\""));

		// done work: read-only for its actor too, and redo offered while the next work is open
		AppFixture.service(req = req("u1", "$WID", "w3", "$ACTION", "p1"));
		assertEquals("R", ((RightModel) req.getAttribute("RIGHTOBJECT")).getFields().get("reason"));
		assertTrue(onload(req), onload(req).contains("{\"REDO\":\"重办\",\"COMMENT\":\"意见\""));
		// The end time shown comes from the work row's endtime column.
		assertTrue(onload(req).contains("[<b>办结时间</b>]:2024-01-02 08:00:00"));

		// no login: the login page
		assertEquals("/login.jsp", AppFixture.service(req(null, "$WID", "w1", "$ACTION", "p1")).getForwardedUrl());
	}

	@Test
	public void saveWritesContentAndSwitchingTabSavesFirst() throws Exception {
		// a grid row cached for the page instance by GridAction (J22)
		MockHttpServletRequest cache = req("u1", "$ACTION", "cache", "$id", "pid1", "$gridid", "items", "$rowid", "r2",
				"$status", "add", "item", "pen");
		// Built by req but sent to GridAction: row r2 is cached under page instance pid1, which
		// the save names with $ID, so the saved grid holds 2 rows.
		cache.setRequestURI("/GridAction.cmd");
		AppFixture.service(cache);
		MockHttpServletRequest req = req("u1", "$ACTION", "SAVE", "$WID", "w1", "$PAGEID", "p1", "$ID", "pid1",
				"$INSTANCEID", "i1", "$NEXTNODES", "n2", "title", "新标题", "reason", "a\nb", "days", "9", "note", "同意",
				"fs1$name", "李四", "fs1$age", "40");
		MockHttpServletResponse res = AppFixture.service(req);
		assertTrue(res.getContentAsString(), res.getContentAsString().contains("\"$RESULT\":\"0\""));
		HashMap<String, String> todo = AppFixture.query("select * from eap_todo where wid='w1'").get(0);
		HashMap<String, HashMap<String, Object>> data = content(todo.get("CONTENT"));
		HashMap<String, Object> p1 = data.get("p1");
		// The newline is stored as the character reference the test expects, and the reopened form
		// shows it the same way.
		assertEquals("a&#xa;b", p1.get("reason"));
		assertEquals("3", p1.get("days"));
		assertEquals(2, ((ArrayList<?>) p1.get("items")).size());
		assertEquals("李四", ((HashMap<?, ?>) p1.get("fs1")).get("name"));
		assertNull(((HashMap<?, ?>) p1.get("fs1")).get("age"));
		assertFalse(p1.containsKey("title") || p1.containsKey("note"));
		assertEquals("同意", todo.get("COMMENTS"));
		assertTrue(todo.get("CTRL").contains("<nextnodes>n2</nextnodes>"));
		assertEquals("新标题", AppFixture.query("select title from eap_instance where instanceid='i1'").get(0).get("TITLE"));
		// Puts the title back for checks that read the instance later.
		AppFixture.sql("update eap_instance set title='请假单'");
		// opened again, the form shows what was saved
		AppFixture.service(req = req("u1", "$WID", "w1", "$ACTION", "p1"));
		assertEquals("a&#xa;b", ((RequestModel) req.getAttribute("VALUEOBJECT")).getData().get("reason"));

		// switching tab on a draft saves the page left, then shows the next one
		res = AppFixture.service(req = req("u1", "$ACTION", "p2", "$WID", "w2", "$PAGEID", "p1", "reason", "r", "note", "草稿意见"));
		// A tab switch on draft w2 saves the page left, p1, first, marks the draft S and stores
		// the note as COMMENTS before showing p2.
		assertEquals("oa/leave/p2.jsp", res.getForwardedUrl());
		assertEquals("r", ((HashMap<?, ?>) ((HashMap<?, ?>) req.getAttribute("FORMOBJECT")).get("p1")).get("reason"));
		HashMap<String, String> draft = AppFixture.query("select * from eap_draft where wid='w2'").get(0);
		assertEquals("r", content(draft.get("CONTENT")).get("p1").get("reason"));
		assertEquals("S", draft.get("STATUS"));
		assertEquals("草稿意见", draft.get("COMMENTS"));

		// done work cannot be saved, nor can another's work
		res = AppFixture.service(req = req("u1", "$ACTION", "SAVE", "$WID", "w3", "$PAGEID", "p1", "reason", "x"));
		assertEquals("/result.jsp", res.getForwardedUrl());
		assertEquals("工作:w3是已办工作,无法修改!", req.getAttribute("$MESSAGE"));
		res = AppFixture.service(req = req("u2", "$ACTION", "SAVE", "$WID", "w1", "$PAGEID", "p1", "reason", "x"));
		assertEquals("/result.jsp", res.getForwardedUrl());
		assertEquals("只有：u1才能修改表单内容！", req.getAttribute("$MESSAGE"));
		assertEquals("a&#xa;b", content(AppFixture.query("select content from eap_todo where wid='w1'").get(0)
				.get("CONTENT")).get("p1").get("reason"));
	}

	/** A flow form's page is no module action, whether the path or $SYSTEM/$MODULE name the module. */
	@Test
	public void flowPageIsRefusedAsModuleAction() throws Exception {
		// Both a path naming the module and a generic path with $SYSTEM and $MODULE are refused
		// because leave is a flow view; the message names the URI.
		for (String uri : new String[] { "/oa/leave.cmd", "/form.cmd" }) {
			MockHttpServletRequest req = AppFixture.request("POST", uri);
			req.addHeader("User-Agent", "Mozilla/5.0 (Windows NT 10.0)");
			req.addParameter("$SYSTEM", "oa");
			req.addParameter("$MODULE", "leave");
			req.addParameter("$ACTION", "p1");
			assertEquals("/result.jsp", AppFixture.service(req).getForwardedUrl());
			assertEquals("请求:" + uri + "是流程内容控制,无法进行功能操作。", req.getAttribute("$MESSAGE"));
		}
	}

	@SuppressWarnings("unchecked")
	private static HashMap<String, HashMap<String, Object>> content(String xml) throws Exception {
		// Reads the page map in the XmlSerializer form that work() wrote.
		return (HashMap<String, HashMap<String, Object>>) XmlSerializer.getInstance().fromXML(xml);
	}
}
