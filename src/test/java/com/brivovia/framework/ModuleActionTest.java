/*
 * Builds a small application under system crm in a scratch fixture, runs requests through it and
 * checks forwards, JSON and XML replies, table rows and log rows. setUp writes view, business,
 * metadata, table and interface XML, loads it, then creates and fills ACT_ITEM. The helpers ctl,
 * hs, templet and biz produce the XML fragments, req builds a POST request with an optional
 * session login, and run sends it to /crm/item.cmd. All tests share the one database, so they
 * mostly work on different rows or names, such as 'two' in roleCheck and 'three' in
 * textxmlWithoutPull.
 */
package com.brivovia.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.brivovia.framework.bo.DatabaseBo;
import com.brivovia.framework.model.LoginModel;
import com.brivovia.framework.model.RequestModel;
import com.brivovia.framework.model.view.PageModel;

import java.util.ArrayList;
import java.util.HashMap;

import javax.servlet.http.Cookie;

import net.sf.json.JSONObject;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;

/**
 * J3, J4, J14-J16, J29-J31: /crm/item.cmd over table ACT_ITEM of the test's own, with a view,
 * business and interfaces written here, driven through ActionServlet.service.
 */
public class ModuleActionTest {
	/**
	 * V is the package prefix of the view model classes and B is the full business model class
	 * name; the XML uses them as element names.
	 */
	static final String V = "com.brivovia.framework.model.view.", B = "com.brivovia.framework.model.biz.BusinessModel";

	/** Business class run through Reflect. */
	public static class Biz {
		/**
		 * Copies NAME from the request data, fixes QTY at 5, inserts the row and returns the
		 * insert's result. The addc handler 'add|DATA|PK' stores that result in PK, where the pull
		 * handler 'find|PK' reads it back, so the reply carries QTY 5.
		 */
		public String add(HashMap data) throws Exception {
			HashMap<String, String> row = new HashMap<String, String>();
			row.put("NAME", (String) data.get("NAME"));
			row.put("QTY", "5");
			return new DatabaseBo().insert(row, "ACT_ITEM");
		}

		/**
		 * Throwing on NAME 'bad' is the failure that the tests use: it rolls back save, gives oops
		 * its message and makes the log row FAIL.
		 */
		public void check(HashMap data) throws Exception {
			if (data.get("NAME").equals("bad")) throw new Exception("bad name");
		}

		/**
		 * Receives the Item bean that the bean action fills from page bean (metadata item) and
		 * returns its PK, which handler 'pk|DATA|PK' puts in the reply field PK.
		 */
		public String pk(Item item) {
			return item.getPk();
		}

		/**
		 * Reads the ACT_ITEM row with the given key as a column map; addc's pull handler passes
		 * the key that add returned.
		 */
		public HashMap<String, String> find(String pk) throws Exception {
			return new DatabaseBo().getRowData("select * from act_item where pk=?", new String[] { pk });
		}

		/**
		 * Returns an Integer, not a String; count checks that the reply still carries it as the
		 * text "7".
		 */
		public Integer seven(HashMap data) {
			return 7;
		}
	}

	/** The bean of metadata "item" (type pojo). */
	public static class Item {
		/**
		 * Property names match the columns PK and NAME. The metadata entry finds this class by
		 * joining its catalog com.brivovia.framework with item ModuleActionTest$Item.
		 */
		private String pk, name;

		public String getPk() { return pk; }
		public void setPk(String pk) { this.pk = pk; }
		public String getName() { return name; }
		public void setName(String name) { this.name = name; }
	}

	/**
	 * The config files are written before AppFixture.load so that the load includes them. The
	 * table and its rows are created after the load, through AppFixture.sql.
	 */
	@BeforeClass
	public static void setUp() throws Exception {
		AppFixture.create();
		// Template for one page field: %s takes the field code, and the PWD copy swaps TEXT for
		// PASSWORD.
		String field = "<" + V + "FieldModel><code>%s</code><ctrltype>TEXT</ctrltype></" + V + "FieldModel>";
		// Item view with 14 controls, the count that replies checks on CONTROLLER. Each handler
		// string is 'business|params|retfield', read by hs. The role lists 'ROLEA,LOGINADMIN' and
		// 'CHIEF,ANONYMOUSREADER' contain LOGIN and ANONYMOUS only as substrings, which roleCheck
		// relies on. keep runs the same handlers as save but without enablelog, enabletransact and
		// onsubmit. Templet form shows page main and templet beanform shows page bean.
		AppFixture.write("WEB-INF/config/crm/item/view.xml", "<" + V + "ViewModel><name>Items</name><flow>N</flow><control>"
				+ ctl("open", "ANONYMOUS", "submit", "<exportpage>form</exportpage>" + hs("pull", "get"))
				+ ctl("done", "LOGIN", "submit", "")
				+ ctl("oops", "LOGIN", "submit", "<importpage>form</importpage>" + hs("push", "bump", "check|DATA"))
				+ ctl("save", "LOGIN", "ajax", "<enablelog>Y</enablelog><enabletransact>Y</enabletransact><importpage>form</importpage>"
						+ hs("push", "create", "bump", "check|DATA") + "<onsubmit><name>名称</name><business>uniq</business><params>NAME</params></onsubmit>")
				+ ctl("keep", "LOGIN", "ajax", "<importpage>form</importpage>" + hs("push", "create", "bump", "check|DATA"))
				+ ctl("addc", "LOGIN", "ajax", "<importpage>form</importpage><exportpage>form</exportpage>"
						+ hs("push", "add|DATA|PK") + hs("pull", "find|PK"))
				+ ctl("edit", "ROLEA,LOGINADMIN", "ajax", "<importpage>form</importpage><exportpage>form</exportpage>" + hs("push", "update") + hs("pull", "peek"))
				+ ctl("remove", "CHIEF,ANONYMOUSREADER", "ajax", "<vrolebiz>vrole</vrolebiz>" + hs("push", "delete"))
				+ ctl("list", "LOGIN", "textxml", hs("pull", "all"))
				+ ctl("touch", "LOGIN", "textxml", "<importpage>form</importpage>" + hs("push", "bump"))
				+ ctl("none", "", "ajax", "<enablelog>Y</enablelog>")
				+ ctl("mark", "LOGIN", "ajax", "<importpage>form</importpage>" + hs("push", "check|DATA|MARK"))
				+ ctl("count", "LOGIN", "ajax", "<exportpage>form</exportpage>" + hs("pull", "seven|DATA|QTY"))
				+ ctl("bean", "LOGIN", "ajax", "<importpage>beanform</importpage>" + hs("push", "create", "pk|DATA|PK"))
				+ "</control><pages><" + V + "PageModel><code>main</code><fields>" + String.format(field, "PK") + String.format(field, "NAME")
				+ String.format(field, "QTY") + String.format(field, "PWD").replace("TEXT", "PASSWORD") + "</fields></" + V + "PageModel><" + V + "PageModel><code>bean</code><metadata>item</metadata><fields>"
				+ String.format(field, "NAME") + "</fields></" + V + "PageModel></pages><templets>" + templet("form", "main")
				+ templet("beanform", "bean") + "</templets></" + V + "ViewModel>");
		// Second view, note, has no flow element; viewWithoutFlow uses it.
		AppFixture.write("WEB-INF/config/crm/note/view.xml", "<" + V + "ViewModel><name>Notes</name><control>"
				+ ctl("open", "ANONYMOUS", "submit", "<exportpage>form</exportpage>") + "</control><pages><" + V + "PageModel><code>main</code><fields>"
				+ String.format(field, "NAME") + "</fields></" + V + "PageModel></pages><templets>" + templet("form", "main") + "</templets></" + V + "ViewModel>");
		AppFixture.write("WEB-INF/config/crm/item/metadata.xml", "<com.brivovia.framework.model.biz.MetaDataModel-array><com.brivovia.framework.model.biz.MetaDataModel>"
				+ "<code>item</code><type>pojo</type><catalog>com.brivovia.framework</catalog><item>ModuleActionTest$Item</item>"
				+ "</com.brivovia.framework.model.biz.MetaDataModel></com.brivovia.framework.model.biz.MetaDataModel-array>");
		// Scripts see the names data, req and login. bump adds 1 to QTY by NAME, so a create with
		// QTY 1 followed by bump leaves 2. get reads the row of $KEY, and uniq looks for an
		// existing row with the same NAME. vrole returns the virtual role CHIEF for user boss and
		// null for anyone else.
		AppFixture.write("WEB-INF/config/crm/item/business.xml", "<" + B + "-array>"
				+ biz("add", "class", "", ModuleActionTest.Biz.class.getName(), "add", "", "")
				+ biz("check", "class", "", ModuleActionTest.Biz.class.getName(), "check", "", "")
				+ biz("pk", "class", "", ModuleActionTest.Biz.class.getName(), "pk", "", "")
				+ biz("find", "class", "", ModuleActionTest.Biz.class.getName(), "find", "", "")
				+ biz("seven", "class", "", ModuleActionTest.Biz.class.getName(), "seven", "", "")
				+ biz("bump", "script", "", "", "", "import com.brivovia.framework.bo.DatabaseBo;\n"
						+ "new DatabaseBo().prepareUpdate(\"update act_item set qty=qty+1 where name=?\", new String[]{data.get(\"NAME\")});", "")
				+ biz("peek", "script", "", "", "", "import com.brivovia.framework.bo.DatabaseBo;\n"
						+ "new DatabaseBo().getRowData(\"select NAME,QTY from act_item where pk=?\", new String[]{req.getKey()});", "")
				+ biz("vrole", "script", "", "", "", "login.getUserCode().equals(\"boss\") ? \"CHIEF\" : null;", "")
				+ biz("create", "dboperand", "CREATE", "system", "ACT_ITEM", "", "")
				+ biz("update", "dboperand", "UPDATE", "system", "ACT_ITEM", "", "")
				+ biz("delete", "dboperand", "DELETE", "system", "ACT_ITEM", "", "")
				+ biz("get", "dboperand", "QUERY", "system", "", "select * from act_item where pk=?", "$KEY")
				+ biz("uniq", "dboperand", "QUERY", "system", "", "select pk from act_item where name=?", "NAME")
				+ biz("all", "dboperand", "RETRIEVE", "system", "ACT_ITEM", "", "")
				+ "</" + B + "-array>");
		String col = "<com.brivovia.framework.model.db.ColumnModel><code>%s</code><datatype>%s</datatype></com.brivovia.framework.model.db.ColumnModel>";
		AppFixture.write("WEB-INF/config/system-view.xml", "<com.brivovia.framework.model.db.TableModel-array><com.brivovia.framework.model.db.TableModel>"
				+ "<code>ACT_ITEM</code><snrule>AUTO</snrule><serialno>PK</serialno><columns>" + String.format(col, "PK", 4)
				+ String.format(col, "NAME", 12) + String.format(col, "QTY", 4) + String.format(col, "PWD", 12)
				+ "</columns></com.brivovia.framework.model.db.TableModel></com.brivovia.framework.model.db.TableModel-array>");
		AppFixture.write("WEB-INF/config/interfaces.xml", "<map><entry><string>websum</string><string>\"W:\" + login.getUserCode();</string></entry>"
				+ "<entry><string>webpoll</string><string>return \"P:\" + login.getUserCode();</string></entry></map>");
		AppFixture.load();
		// Seeds rows 1/'one'/1, 2/'two'/2 and 3/'three'/3. PWD is added after the inserts, so
		// these rows start with a null PWD.
		AppFixture.sql("create table ACT_ITEM(PK INTEGER PRIMARY KEY, NAME VARCHAR(50), QTY INTEGER)",
				"insert into ACT_ITEM values(1,'one',1)", "insert into ACT_ITEM values(2,'two',2)",
				"insert into ACT_ITEM values(3,'three',3)", "alter table ACT_ITEM add PWD VARCHAR(50)");
	}

	/**
	 * The action code doubles as the control name, which shows up in the navigator text and in
	 * result messages.
	 */
	static String ctl(String action, String roles, String mode, String more) {
		return "<" + V + "ControllerModel><action>" + action + "</action><name>" + action + "</name><roles>" + roles + "</roles><mode>"
				+ mode + "</mode>" + more + "</" + V + "ControllerModel>";
	}

	/** Handlers "business|params|retfield". */
	static String hs(String tag, String... handlers) {
		StringBuilder sb = new StringBuilder("<" + tag + ">");
		for (String h : handlers) {
			// Appending "||" and splitting with limit -1 always leaves at least three parts. For
			// example, "check|DATA" becomes ["check","DATA","",""], giving business check, params
			// DATA and an empty retfield, and "create" gives all three parts with only the first
			// set.
			String[] p = (h + "||").split("\\|", -1);
			sb.append("<" + V + "HandlerModel><business>" + p[0] + "</business><params>" + p[1] + "</params><retfield>" + p[2]
					+ "</retfield></" + V + "HandlerModel>");
		}
		return sb.append("</" + tag + ">").toString();
	}

	static String templet(String templet, String page) {
		return "<" + V + "TempletModel><templet>" + templet + "</templet><page>" + page + "</page></" + V + "TempletModel>";
	}

	/**
	 * The script goes inside CDATA so that quotes, operators and newlines in the script text pass
	 * through the XML unchanged.
	 */
	static String biz(String code, String type, String operand, String catalog, String item, String script, String params) {
		return "<" + B + "><code>" + code + "</code><type>" + type + "</type><operand>" + operand + "</operand><catalog>" + catalog
				+ "</catalog><item>" + item + "</item><script><![CDATA[" + script + "]]></script><params>" + params + "</params></" + B + ">";
	}

	/**
	 * Parameters come as name/value pairs. When user is non-null, a LoginModel with org "org" goes
	 * into a new session under LOGINMODEL; clerk gets role ROLEA and every other user gets ROLEB.
	 * A null user sends the request with no session.
	 */
	static MockHttpServletRequest req(String uri, String user, String... params) {
		MockHttpServletRequest req = AppFixture.request("POST", uri);
		req.addHeader("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64)");
		for (int i = 0; i < params.length; i += 2) req.addParameter(params[i], params[i + 1]);
		if (user != null) {
			LoginModel login = new LoginModel();
			login.setUserCode(user);
			login.setOrgCode("org");
			login.setRoles(new String[] { user.equals("clerk") ? "ROLEA" : "ROLEB" });
			MockHttpSession session = new MockHttpSession();
			session.setAttribute("LOGINMODEL", login);
			req.setSession(session);
		}
		return req;
	}

	static MockHttpServletResponse run(String user, String... params) throws Exception {
		return AppFixture.service(req("/crm/item.cmd", user, params));
	}

	static JSONObject json(MockHttpServletResponse res) throws Exception {
		return JSONObject.fromObject(res.getContentAsString());
	}

	/**
	 * Returns the QTY of the first row with that NAME, or null when no row matches; tests check
	 * deletion and rollback through the null.
	 */
	static String qty(String name) throws Exception {
		ArrayList<HashMap<String, String>> rows = AppFixture.query("select QTY from act_item where name=?", name);
		return rows.isEmpty() ? null : rows.get(0).get("QTY");
	}

	/**
	 * Returns APP log rows for one action in insertion order, so get(0) is the first logged run
	 * and get(1) the second.
	 */
	static ArrayList<HashMap<String, String>> log(String action) throws Exception {
		return AppFixture.query("select * from eap_log where type='APP' and actionid=? order by pk", action);
	}

	/**
	 * J29: ANONYMOUS, LOGIN, a role of the login, a virtual role; no login (also under a context
	 * path), no warrant. Role names that merely hold LOGIN or ANONYMOUS (edit, remove) grant nothing.
	 */
	@Test
	public void roleCheck() throws Exception {
		// Open allows ANONYMOUS, so a request without a login is forwarded to the page of templet
		// form, item/form.jsp.
		assertEquals("item/form.jsp", run(null, "$ACTION", "open", "$KEY", "1").getForwardedUrl());

		// Done needs LOGIN. Without a session the request is forwarded to /login.jsp, and the
		// attempted URI stays in the request attribute cmd.
		MockHttpServletRequest req = req("/crm/item.cmd", null, "$ACTION", "done");
		assertEquals("/login.jsp", AppFixture.service(req).getForwardedUrl());
		assertEquals("/crm/item.cmd", req.getAttribute("cmd"));
		// With context path /app the same rule holds.
		req = req("/app/crm/item.cmd", null, "$ACTION", "done");
		req.setContextPath("/app");
		assertEquals("/login.jsp", AppFixture.service(req).getForwardedUrl());
		assertEquals("/result.jsp", run("clerk", "$ACTION", "done").getForwardedUrl());

		// Clerk holds ROLEA, so edit sets QTY of row 2 to 3. The guest attempt with QTY 9 below is
		// refused and leaves that 3.
		assertEquals("0", json(run("clerk", "$ACTION", "edit", "PK", "2", "QTY", "3")).get("$RESULT"));
		// Guest holds only ROLEB; LOGINADMIN contains LOGIN but does not grant edit to a logged-in
		// user.
		req = req("/crm/item.cmd", "guest", "$ACTION", "edit", "PK", "2", "QTY", "9");
		assertEquals("/result.jsp", AppFixture.service(req).getForwardedUrl());
		assertEquals("您无权访问请求模块:crm>item>edit", req.getAttribute("$MESSAGE"));
		assertEquals("3", qty("two"));

		// ANONYMOUSREADER grants guest nothing, so row 2 stays. Boss gets CHIEF from the vrole
		// script, and the delete then removes the row picked by $items-selected.
		req = req("/crm/item.cmd", "guest", "$ACTION", "remove", "$FIELDSET", "items", "$items-selected", "2");
		assertEquals("/result.jsp", AppFixture.service(req).getForwardedUrl());
		assertEquals("3", qty("two"));
		assertEquals("0", json(run("boss", "$ACTION", "remove", "$FIELDSET", "items", "$items-selected", "2")).get("$RESULT"));
		assertNull(qty("two"));

		// Control none lists no roles, so even a logged-in user is refused. Its enablelog still
		// writes a log row with result UNAUTHORIZED and user id clerk.
		req = req("/crm/item.cmd", "clerk", "$ACTION", "none");
		assertEquals("/result.jsp", AppFixture.service(req).getForwardedUrl());
		assertEquals("UNAUTHORIZED", log("none").get(0).get("RESULTS"));
		assertEquals("clerk", log("none").get(0).get("USERID"));
	}

	/** J30: push and pull of each business type write and read rows. */
	@Test
	public void pushAndPull() throws Exception {
		// add inserts QTY 5 and returns the new key into PK, then find reads that row back, so
		// both the table and the reply hold 5.
		JSONObject o = json(run("clerk", "$ACTION", "addc", "NAME", "cls"));
		assertEquals("5", qty("cls"));
		assertEquals("5", o.get("QTY"));

		// create stores QTY 1, bump raises it to 2, and check lets 'scr' pass.
		o = json(run("clerk", "$ACTION", "keep", "NAME", "scr", "QTY", "1"));
		assertEquals("2", qty("scr"));

		// update sets row 1 to QTY 11. The pull peek then reads NAME and QTY by $KEY 1, so the
		// reply carries NAME 'one'.
		o = json(run("clerk", "$ACTION", "edit", "$KEY", "1", "PK", "1", "QTY", "11"));
		assertEquals("11", qty("one"));
		assertEquals("one", o.get("NAME"));

		// Open's pull get runs its query with $KEY 1 and puts the row into the request data held
		// in VALUEOBJECT.
		MockHttpServletRequest req = req("/crm/item.cmd", null, "$ACTION", "open", "$KEY", "1");
		AppFixture.service(req);
		assertEquals("one", ((RequestModel) req.getAttribute("VALUEOBJECT")).getData().get("NAME"));

		// bean builds an Item from page bean, create stores it, and pk returns the bean's PK; the
		// reply must equal the PK stored for 'pojo'.
		o = json(run("clerk", "$ACTION", "bean", "NAME", "pojo"));
		assertEquals(AppFixture.query("select PK from act_item where name='pojo'").get(0).get("PK"), o.get("PK"));

		// list has mode textxml, and its RETRIEVE pull returns the whole table as XML, including
		// the seeded 'one' and the 'scr' added above.
		String xml = run("clerk", "$ACTION", "list").getContentAsString();
		assertTrue(xml, xml.contains("<string>one</string>") && xml.contains("<string>scr</string>"));
	}

	/** J30: the password field comes back empty from its page (PasswordTag) and keeps the stored one. */
	@Test
	public void emptyPasswordKeepsStored() throws Exception {
		AppFixture.sql("update act_item set pwd='h1' where pk=3");
		// PWD is a PASSWORD field, so the empty value sent here must leave the stored 'h1' in
		// place.
		assertEquals("0", json(run("clerk", "$ACTION", "edit", "PK", "3", "PWD", "")).get("$RESULT"));
		assertEquals("h1", AppFixture.query("select PWD from act_item where pk=3").get(0).get("PWD"));
	}

	/** J30: enableTransact commits all handlers together or rolls all back; enableLog writes the APP row. */
	@Test
	public void transaction() throws Exception {
		// Inside one transaction, create stores QTY 1, bump makes it 2 and check passes, so the
		// first logged save is SUCCESS.
		assertEquals("0", json(run("clerk", "$ACTION", "save", "NAME", "tx", "QTY", "1")).get("$RESULT"));
		assertEquals("2", qty("tx"));
		assertEquals("SUCCESS", log("save").get(0).get("RESULTS"));

		// For NAME 'bad', create and bump run before check throws, and the rollback undoes both.
		// The ajax reply carries the exception message with $RESULT 1, and the second save log row
		// records FAIL with that message in EXPDATA.
		MockHttpServletResponse res = run("clerk", "$ACTION", "save", "NAME", "bad", "QTY", "1");
		assertEquals("{'$MESSAGE':'bad name','$RESULT':'1'}", res.getContentAsString().trim());
		assertNull(qty("bad"));
		HashMap<String, String> fail = log("save").get(1);
		assertEquals("FAIL", fail.get("RESULTS"));
		assertEquals("bad name", fail.get("EXPDATA"));

		// keep runs the same handlers without a transaction, so create and bump stay committed
		// after check fails and QTY ends at 2.
		run("clerk", "$ACTION", "keep", "NAME", "bad", "QTY", "1");
		assertEquals("2", qty("bad"));
	}

	/** J31: submit forwards with the page objects; errors reply by mode. */
	@Test
	public void replies() throws Exception {
		MockHttpServletRequest req = req("/crm/item.cmd", "clerk", "$ACTION", "open", "$KEY", "3");
		assertEquals("item/form.jsp", AppFixture.service(req).getForwardedUrl());
		assertEquals("main", ((PageModel) req.getAttribute("PAGEOBJECT")).getCode());
		// 14 is the number of controls declared for the item view.
		assertEquals(14, ((Object[]) req.getAttribute("CONTROLLER")).length);
		assertNotNull(req.getAttribute("RIGHTOBJECT"));
		assertTrue((String) req.getAttribute("NAVIGATOR"), ((String) req.getAttribute("NAVIGATOR")).contains("Items&nbsp;〉&nbsp;open"));

		// done has no handlers; a successful submit forwards to /result.jsp with a success message
		// naming the action.
		req = req("/crm/item.cmd", "clerk", "$ACTION", "done");
		assertEquals("/result.jsp", AppFixture.service(req).getForwardedUrl());
		assertEquals("操作:done已成功完成!", ((RequestModel) req.getAttribute("VALUEOBJECT")).getMessage());

		// A failing submit-mode action also forwards to /result.jsp, with the exception text as
		// the message and the navigator still set.
		req = req("/crm/item.cmd", "clerk", "$ACTION", "oops", "NAME", "bad");
		assertEquals("/result.jsp", AppFixture.service(req).getForwardedUrl());
		assertEquals("bad name", ((RequestModel) req.getAttribute("VALUEOBJECT")).getMessage());
		assertNotNull(req.getAttribute("NAVIGATOR"));
	}

	/** J30, J31: a push return field of a null result is empty; a number in a page field is answered as text. */
	@Test
	public void handlerValues() throws Exception {
		// check returns void, so the return field MARK gets an empty value and the action still
		// succeeds.
		JSONObject o = json(run("clerk", "$ACTION", "mark", "NAME", "one"));
		assertEquals("0", o.get("$RESULT"));
		assertEquals("7", json(run("clerk", "$ACTION", "count")).get("QTY"));
	}

	/** J30: a textxml action without pull handlers answers empty text. */
	@Test
	public void textxmlWithoutPull() throws Exception {
		// touch runs only bump, raising 'three' from its seeded QTY 3 to 4; with no pull handlers
		// the textxml reply is empty.
		assertEquals("", run("clerk", "$ACTION", "touch", "NAME", "three").getContentAsString().trim());
		assertEquals("4", qty("three"));
	}

	/** J31: a view whose flow is unset shows its page. */
	@Test
	public void viewWithoutFlow() throws Exception {
		MockHttpServletRequest req = req("/crm/note.cmd", null, "$ACTION", "open");
		assertEquals("note/form.jsp", AppFixture.service(req).getForwardedUrl());
		assertEquals("main", ((PageModel) req.getAttribute("PAGEOBJECT")).getCode());
	}

	/** J14: /verify.cmd runs the onSubmit business. */
	@Test
	public void verify() throws Exception {
		// The onsubmit business uniq finds the existing 'three', so verification fails with a
		// message built from the onsubmit name. A new NAME gives no row and passes with 0.
		MockHttpServletResponse res = AppFixture.service(req("/verify.cmd", null, "$SYSTEM", "crm", "$MODULE", "item", "$ACTION", "save", "NAME", "three"));
		assertEquals("1", json(res).get("$RESULT"));
		assertEquals("名称不通过!", json(res).get("$MESSAGE"));
		res = AppFixture.service(req("/verify.cmd", null, "$SYSTEM", "crm", "$MODULE", "item", "$ACTION", "save", "NAME", "new"));
		assertEquals("0", json(res).get("$RESULT"));
	}

	/** J15, J16: welcome and poll answer the interface scripts. */
	@Test
	public void message() throws Exception {
		assertEquals("W:clerk", AppFixture.service(req("/message.cmd", "clerk", "$ACTION", "welcome")).getContentAsString());
		assertEquals("P:clerk", AppFixture.service(req("/message.cmd", "clerk", "$ACTION", "poll")).getContentAsString());
		// Without a login, welcome answers an empty body instead of running the websum script.
		assertEquals("", AppFixture.service(req("/message.cmd", null, "$ACTION", "welcome")).getContentAsString());
	}

	/** J3, J4: the DEBUG cookie names the thread for its request; /logAction.cmd answers its log. */
	@Test
	public void consoleLog() throws Exception {
		// The DEBUG cookie must change the thread name only while its request runs; the name must
		// be the same afterwards.
		String name = Thread.currentThread().getName();
		MockHttpServletRequest req = req("/crm/item.cmd", null, "$ACTION", "open", "$KEY", "1");
		req.setCookies(new Cookie("DEBUG", "trace1"));
		AppFixture.service(req);
		assertEquals(name, Thread.currentThread().getName());
		// This request carries no DEBUG cookie, so its log entries must not appear under trace1
		// below.
		AppFixture.service(req("/message.cmd", "clerk", "$ACTION", "welcome"));
		// /logAction.cmd returns the log kept for the caller's DEBUG value: 'other' sees only its
		// own request, and 'trace1' sees the earlier item request but not the /message.cmd one.
		req = req("/logAction.cmd", null);
		req.setCookies(new Cookie("DEBUG", "other"));
		String out = AppFixture.service(req).getContentAsString();
		assertTrue(out, out.contains("/logAction.cmd") && !out.contains("/crm/item.cmd"));
		req = req("/logAction.cmd", null);
		req.setCookies(new Cookie("DEBUG", "trace1"));
		out = AppFixture.service(req).getContentAsString();
		assertTrue(out, out.contains("/crm/item.cmd") && !out.contains("/message.cmd"));
	}
}
