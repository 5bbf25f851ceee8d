/*
 * Writes a fixture application's system name, navigator, a crm view, org trees, business items and
 * dictionaries as XML, then drives TreeAction.cmd and DictAction.cmd through the servlet and
 * compares the XML or JSON returned. setUp writes system.xml and navigator.xml and reloads the
 * navigator by reflection before writing the other config files, calls AppFixture.load, and only
 * then creates and fills T_DEPT. The helpers app, tree, biz and cat each build one XML element;
 * get serves a GET with an optional session login and keeps the request in last. The nested Biz
 * class holds the methods the class-kind business items name through CLS.
 */
package com.brivovia.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.brivovia.framework.model.LoginModel;
import com.brivovia.framework.model.tree.NodeModel;
import com.brivovia.framework.xml.TreeXml;

import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

/** J17-J20, J85: the navigation menu, configured trees and dictionaries through ActionServlet. */
public class TreeDictTest {
	/**
	 * Fully qualified model class names serve as XML element names; CLS is the binary name with $
	 * so the nested Biz class can be loaded by that name.
	 */
	static final String P = "com.brivovia.framework.", APP = P + "model.AppItemModel", TREE = P + "model.tree.TreeModel",
			DEF = P + "model.tree.ItemDefineModel", BIZ = P + "model.biz.BusinessModel", CAT = P + "model.dict.CatalogModel",
			ITEM = P + "model.dict.ItemModel", CLS = TreeDictTest.class.getName() + "$Biz";

	@BeforeClass
	public static void setUp() throws Exception {
		AppFixture.create();
		String sys = new String(Files.readAllBytes(Paths.get(AppFixture.root.getPath(), "WEB-INF/system.xml")), StandardCharsets.UTF_8);
		AppFixture.write("WEB-INF/system.xml", sys.replace("value=\"管理系统\"", "value=\"测试平台\""));
		// One system crm for role LOGIN holding a group grp whose module entries are rep, for role
		// R1 on the mobile client only, and all, for role R9.
		AppFixture.write("WEB-INF/config/navigator.xml", "<" + P + "model.NavigatorModel><systems><" + APP + "><id>crm</id><code>crm</code>"
				+ "<name>客户</name><type>S</type><roles>LOGIN</roles><items>" + app("grp", "报表", "LOGIN", null) + "</items></" + APP + "></systems>"
				+ "<modules><entry><string>grp</string><" + APP + "-array>" + app("rep", "月报", "R1", "mobile") + app("all", "总表", "R9", null)
				+ "</" + APP + "-array></entry></modules></" + P + "model.NavigatorModel>");
		// loadNavigator is private, so reflection is used to make the running AppData reread the
		// navigator written just above.
		Method nav = AppData.class.getDeclaredMethod("loadNavigator");
		nav.setAccessible(true);
		nav.invoke(AppData.getInstance());
		// The list controller for role R2 of this view is what appears as the crm-order-list menu
		// entry.
		AppFixture.write("WEB-INF/config/crm/order/view.xml", "<" + P + "model.view.ViewModel><name>订单</name><control><" + P
				+ "model.view.ControllerModel><action>list</action><roles>R2</roles></" + P + "model.view.ControllerModel></control></" + P + "model.view.ViewModel>");
		// dept loads the whole hierarchy with a root URL and a node URL template, lazy is
		// asynchronous, sc runs script business and cl class business with the USERCODE parameter;
		// dept, sc and cl name a nextnode business for subnode requests.
		AppFixture.write("WEB-INF/config/crm/org/tree.xml", "<" + TREE + "-array>"
				+ tree("dept", "<target>main</target><rooturl>root.jsp</rooturl>", "deptrows", null, "dept.cmd?id=[NODEID]", "subrows", "pid")
				+ tree("lazy", "<async>Y</async>", "deptrows", null, null, null, null)
				+ tree("sc", "", "scnode", null, null, "scsub", null) + tree("cl", "", "clnode", "USERCODE", null, "clsub", "pid") + "</" + TREE + "-array>");
		String node = "import " + NodeModel.class.getName() + "; ";
		// Tree queries alias their columns to EAPID, EAPPID and EAPTITLE; dictionary queries keep
		// their own names, and the key, value and accessKey of their items come from each
		// catalogue's fieldalias, as the dictionary tests expect.
		AppFixture.write("WEB-INF/config/crm/org/business.xml", "<" + BIZ + "-array>"
				+ biz("deptrows", "dboperand", "select ID as EAPID, PID as EAPPID, TITLE as EAPTITLE from T_DEPT order by ID", null, null)
				+ biz("subrows", "dboperand", "select ID as EAPID, TITLE as EAPTITLE from T_DEPT where PID=? order by ID", null, null)
				+ biz("scnode", "script", node + "n=new NodeModel(); n.setTitle(\"S-\"+login.getUserCode()); n;", null, null)
				+ biz("scsub", "script", node + "n=new NodeModel(); n.setId(req.getData().get(\"pid\")+\"x\"); new NodeModel[]{n};", null, null)
				+ biz("clnode", "class", null, CLS, "root") + biz("clsub", "class", null, CLS, "children")
				+ biz("dscript", "script", "import " + ITEM + "; it=new ItemModel(); it.setKey(login.getUserCode()); it.setValue(mapOpts.get(\"kind\")); new ItemModel[]{it};", null, null)
				+ biz("dclass", "class", null, CLS, "dict").replace("</code>", "</code><params>KEY</params>")
				+ biz("dsql", "dboperand", "select ID, TITLE, PID from T_DEPT order by ID", null, null)
				+ biz("dkind", "class", null, CLS, "kinds").replace("</code>", "</code><params>kind</params>")
				+ biz("dsub", "dboperand", "select ID, TITLE\nfrom T_DEPT\norder by ID", null, null).replace("</code>", "</code><params>PID</params>")
				+ "</" + BIZ + "-array>");
		// sex is a KEYVALUE catalogue with inline items; the rest are BIZ catalogues of module org
		// over the business items above, and cls and sub also name a request parameter.
		AppFixture.write("WEB-INF/config/crm/dictionary.xml", "<" + CAT + "-array><" + CAT + "><id>sex</id><type>KEYVALUE</type><items>"
				+ "<" + ITEM + "><key>M</key><value>男</value></" + ITEM + "><" + ITEM + "><key>F</key><value>女</value></" + ITEM + "></items></" + CAT + ">"
				+ cat("sc", "dscript", null, null) + cat("cls", "dclass", "KEY", "code:EAPKEY,name:EAPVALUE")
				+ cat("dept", "dsql", null, "ID:EAPKEY,TITLE:EAPVALUE,PID:EAPACCESSKEY") + cat("kind", "dkind", null, "code:EAPKEY,name:EAPVALUE")
				+ cat("sub", "dsub", "PID", "ID:EAPKEY,TITLE:EAPVALUE") + "</" + CAT + "-array>");
		// The table comes after load; rows 2 and 3 under 1 and 4 under 3 make a three-level
		// hierarchy.
		AppFixture.load();
		AppFixture.sql("create table T_DEPT(ID varchar(10), PID varchar(10), TITLE varchar(50))",
				"insert into T_DEPT values('1',null,'总部'),('2','1','销售'),('3','1','研发'),('4','3','一组')");
	}

	/**
	 * client is optional; when given the entry is limited to that client type, as the pc and
	 * mobile menus in the navigator test show.
	 */
	static String app(String code, String name, String roles, String client) {
		return "<" + APP + "><id>" + code + "</id><code>" + code + "</code><name>" + name + "</name><type>U</type><url>" + code
				+ ".jsp</url><roles>" + roles + "</roles>" + (client == null ? "" : "<client>" + client + "</client>") + "</" + APP + ">";
	}

	/**
	 * extra is raw XML placed after the name, such as target, rooturl or async; null params, url
	 * and nextnode leave their elements out.
	 */
	static String tree(String code, String extra, String biz, String params, String url, String next, String nextParams) {
		return "<" + TREE + "><code>" + code + "</code><name>树" + code + "</name>" + extra + "<nodes><business>" + biz + "</business>"
				+ (params == null ? "" : "<params>" + params + "</params>") + (url == null ? "" : "<url>" + url + "</url>") + "</nodes>"
				+ (next == null ? "" : "<nextnode><business>" + next + "</business>" + (nextParams == null ? "" : "<params>" + nextParams + "</params>") + "</nextnode>")
				+ "</" + TREE + ">";
	}

	static String biz(String code, String type, String script, String catalog, String item) {
		// Only < is escaped in the script text; catalog and item are written together, item naming
		// the method of the class that a class business calls, as with Biz's root and children.
		return "<" + BIZ + "><code>" + code + "</code><type>" + type + "</type>" + (script == null ? "" : "<script>" + script.replace("<", "&lt;") + "</script>")
				+ (catalog == null ? "" : "<catalog>" + catalog + "</catalog><item>" + item + "</item>") + "</" + BIZ + ">";
	}

	static String cat(String id, String biz, String params, String alias) {
		return "<" + CAT + "><id>" + id + "</id><type>BIZ</type><module>org</module><business>" + biz + "</business>"
				+ (params == null ? "" : "<params>" + params + "</params>") + (alias == null ? "" : "<fieldalias>" + alias + "</fieldalias>") + "</" + CAT + ">";
	}

	/**
	 * The request of the latest get, kept so a test can read attributes such as $MESSAGE that the
	 * service set on it.
	 */
	static MockHttpServletRequest last;

	/** Serves a GET with the given parameters (name, value, ...) and the login, if any, in the session. */
	static MockHttpServletResponse get(String uri, LoginModel login, String... params) throws Exception {
		MockHttpServletRequest req = AppFixture.request("GET", uri);
		req.addHeader("User-Agent", "Mozilla/5.0");
		// params alternate name and value, so an odd count throws ArrayIndexOutOfBoundsException
		// on the last name.
		for (int i = 0; i < params.length; i += 2) req.addParameter(params[i], params[i + 1]);
		if (login != null) req.getSession().setAttribute("LOGINMODEL", login);
		last = req;
		return AppFixture.service(req);
	}

	/**
	 * The user code u1 is what the scripts and Biz.root turn into texts such as S-u1 and C-u1.
	 */
	static LoginModel login(String client, String... roles) {
		LoginModel login = new LoginModel();
		login.setOrgCode("org1");
		login.setUserCode("u1");
		login.setClientType(client);
		login.setRoles(roles);
		return login;
	}

	static String body(MockHttpServletResponse res) throws Exception {
		// Whitespace between tags is dropped so expected XML fits on one line, e.g. a tag, a
		// newline, two spaces and another tag become the two tags side by side.
		return res.getContentAsString().replaceAll(">\\s+<", "><").trim();
	}

	@Test
	public void navigatorMenuFollowsRolesAndClient() throws Exception {
		// With R1 on a mobile client rep shows under grp, and R2 adds the order list; all needs R9
		// and is left out.
		MockHttpServletResponse res = get("/TreeAction.cmd", login("mobile", "R1", "R2"), "$ACTION", "system");
		assertEquals("text/xml;charset=UTF-8", res.getHeader("Content-Type"));
		assertTrue(body(res), body(res).endsWith("<tree id=\"systree\" text=\"测试平台\"><tree id=\"crm\" text=\"客户\" target=\"TAB\">"
				+ "<tree id=\"grp\" text=\"报表\" action=\"grp.jsp\" target=\"TAB\"><tree id=\"rep\" text=\"月报\" action=\"rep.jsp\" target=\"TAB\"/></tree>"
				+ "<tree id=\"crm-order-list\" text=\"订单\" action=\"crm/order.cmd?$ACTION=list\" target=\"TAB\"/></tree></tree>"));
		// a pc client loses the mobile-only entry and with it the empty group; R1 alone sees nothing
		String pc = body(get("/TreeAction.cmd", login("pc", "R1", "R2"), "$ACTION", "system"));
		assertTrue(pc, pc.contains("<tree id=\"crm\" text=\"客户\" target=\"TAB\"><tree id=\"crm-order-list\""));
		assertFalse(pc.contains("grp"));
		// R1 alone on pc loses rep by client and the order list by role, leaving only the empty
		// systree root.
		assertTrue(body(get("/TreeAction.cmd", login("pc", "R1"), "$ACTION", "system")).endsWith("<tree id=\"systree\" text=\"测试平台\"/>"));
		// Without a session login the menu is that empty root as well, not a forward to the login
		// page.
		assertTrue(body(get("/TreeAction.cmd", null, "$ACTION", "system")).endsWith("<tree id=\"systree\" text=\"测试平台\"/>"));
	}

	@Test
	public void dbTreeLoadsHierarchyAndSubnodes() throws Exception {
		LoginModel login = login(null);
		// $id gives the root node the id r while its text is the tree name; [NODEID] is filled per
		// node, so node 3 gets dept.cmd?id=3.
		String xml = body(get("/TreeAction.cmd", login, "$ACTION", "load", "$SYSTEM", "crm", "$MODULE", "org", "$TREEID", "dept", "$id", "r"));
		assertTrue(xml, xml.endsWith("<tree id=\"r\" text=\"树dept\" action=\"root.jsp\" target=\"main\">"
				+ "<tree id=\"1\" text=\"总部\" action=\"dept.cmd?id=1\" target=\"main\"><tree id=\"2\" text=\"销售\" action=\"dept.cmd?id=2\" target=\"main\"/>"
				+ "<tree id=\"3\" text=\"研发\" action=\"dept.cmd?id=3\" target=\"main\"><tree id=\"4\" text=\"一组\" action=\"dept.cmd?id=4\" target=\"main\"/>"
				+ "</tree></tree></tree>"));
		// The async tree returns only the top level, each node with src set to its id for later
		// loading.
		xml = body(get("/TreeAction.cmd", login, "$ACTION", "load", "$SYSTEM", "crm", "$MODULE", "org", "$TREEID", "lazy", "$id", "r"));
		assertTrue(xml, xml.endsWith("<tree id=\"r\" text=\"树lazy\"><tree id=\"1\" text=\"总部\" src=\"1\"/></tree>"));
		// subnode runs dept's nextnode business with pid=1, giving children 2 and 3 but not
		// grandchild 4.
		xml = body(get("/TreeAction.cmd", login, "$ACTION", "subnode", "$SYSTEM", "crm", "$MODULE", "org", "$TREEID", "dept", "pid", "1"));
		assertTrue(xml, xml.endsWith("<tree><tree id=\"2\" text=\"销售\" src=\"2\"/><tree id=\"3\" text=\"研发\" src=\"3\"/></tree>"));
	}

	@Test
	public void scriptAndClassTreesAndUnknownTree() throws Exception {
		LoginModel login = login(null);
		// pid=7 is what scsub and Biz.children turn into the ids 7x and 7c.
		String[] q = { "$SYSTEM", "crm", "$MODULE", "org", "$id", "r", "pid", "7" };
		assertTrue(body(get("/TreeAction.cmd", login, concat(q, "$ACTION", "load", "$TREEID", "sc"))).endsWith("<tree id=\"r\" text=\"S-u1\"/>"));
		assertTrue(body(get("/TreeAction.cmd", login, concat(q, "$ACTION", "subnode", "$TREEID", "sc"))).endsWith("<tree><tree id=\"7x\"/></tree>"));
		assertTrue(body(get("/TreeAction.cmd", login, concat(q, "$ACTION", "load", "$TREEID", "cl"))).endsWith("<tree id=\"r\" text=\"C-u1\"/>"));
		assertTrue(body(get("/TreeAction.cmd", login, concat(q, "$ACTION", "subnode", "$TREEID", "cl"))).endsWith("<tree><tree id=\"7c\"/></tree>"));
		// An unknown tree id goes to the result page with a message naming the system and the
		// tree.
		MockHttpServletResponse res = get("/TreeAction.cmd", login, concat(q, "$ACTION", "load", "$TREEID", "none"));
		assertEquals("/result.jsp", res.getForwardedUrl());
		assertEquals("系统：crm的树：none不存在！", last.getAttribute("$MESSAGE"));
	}

	/**
	 * Returns a new array of a followed by b; neither input is changed.
	 */
	static String[] concat(String[] a, String... b) {
		String[] r = java.util.Arrays.copyOf(a, a.length + b.length);
		System.arraycopy(b, 0, r, a.length, b.length);
		return r;
	}

	/** A tree file that TreeXml writes from nodes reads back as those nodes. */
	@Test
	public void treeXmlFileReadsBack() throws Exception {
		NodeModel a = new NodeModel(), b = new NodeModel(), c = new NodeModel();
		a.setTitle("a");
		b.setTitle("b");
		c.setTitle("c");
		b.setNodes(new NodeModel[] { c });
		String file = AppFixture.root.getPath() + "/tree-nodes.xml";
		TreeXml.writeXML(new NodeModel[] { a, b }, file);
		NodeModel[] nodes = TreeXml.fromXml(file);
		assertEquals(2, nodes.length);
		assertEquals("b", nodes[1].getTitle());
		assertEquals("c", nodes[1].getNodes()[0].getTitle());
	}

	@Test
	public void dictionaryItemsOfEachKind() throws Exception {
		LoginModel login = login(null);
		// $rowid and $dictid are echoed back as they are, $field as field without the $.
		String json = get("/crm/DictAction.cmd", login, "$dictid", "sex", "$field", "gender", "$rowid", "3").getContentAsString();
		assertTrue(json, json.contains("\"$rowid\":\"3\"") && json.contains("\"field\":\"gender\"") && json.contains("\"$dictid\":\"sex\""));
		assertTrue(json, json.contains("\"data\":[{") && json.contains("\"key\":\"M\"") && json.contains("\"value\":\"女\""));
		// $value narrows the items to the one with that key, so M is absent.
		json = get("/crm/DictAction.cmd", login, "$dictid", "sex", "$value", "F").getContentAsString();
		assertTrue(json, json.contains("\"key\":\"F\"") && !json.contains("\"M\""));
		// The kind parameter reaches the script through mapOpts, and login is the session user.
		json = get("/crm/DictAction.cmd", login, "$dictid", "sc", "kind", "vip").getContentAsString();
		assertTrue(json, json.contains("\"key\":\"u1\"") && json.contains("\"value\":\"vip\""));
		json = get("/crm/DictAction.cmd", login, "$dictid", "cls").getContentAsString();
		assertTrue(json, json.contains("\"key\":\"a\"") && json.contains("\"value\":\"甲\"") && json.contains("\"key\":\"b\""));
		json = get("/crm/DictAction.cmd", login, "$dictid", "cls", "$value", "b").getContentAsString();
		assertTrue(json, json.contains("\"value\":\"乙\"") && !json.contains("\"a\""));
		json = get("/crm/DictAction.cmd", login, "$dictid", "dept").getContentAsString();
		assertTrue(json, json.contains("\"key\":\"1\"") && json.contains("\"value\":\"总部\"") && json.contains("\"key\":\"4\""));
		// Key 3 brings its PID 1 as accessKey by the PID:EAPACCESSKEY alias.
		json = get("/crm/DictAction.cmd", login, "$dictid", "dept", "$value", "3").getContentAsString();
		assertTrue(json, json.contains("\"value\":\"研发\"") && json.contains("\"accessKey\":\"1\"") && !json.contains("总部"));
	}

	/** A class dictionary takes its arguments from the business item's params; a SQL over several lines takes its clause. */
	@Test
	public void dictionaryParamsAndMultiLineSql() throws Exception {
		// dkind lists kind as a param, so the request value vip is passed to Biz.kinds and
		// returned as the key.
		String json = get("/crm/DictAction.cmd", login(null), "$dictid", "kind", "kind", "vip").getContentAsString();
		assertTrue(json, json.contains("\"key\":\"vip\"") && json.contains("\"value\":\"丙\""));
		// The dsub SQL has line breaks before from and order by; PID=1 still restricts it to
		// departments 2 and 3.
		json = get("/crm/DictAction.cmd", login(null), "$dictid", "sub", "PID", "1").getContentAsString();
		assertTrue(json, json.contains("\"value\":\"销售\"") && json.contains("\"value\":\"研发\"") && !json.contains("总部"));
	}

	/** The class business of the class-kind tree and dictionary. */
	public static class Biz {
		public NodeModel root(String user) {
			NodeModel n = new NodeModel();
			n.setTitle("C-" + user);
			return n;
		}

		public NodeModel[] children(String pid) {
			NodeModel n = new NodeModel();
			n.setId(pid + "c");
			return new NodeModel[] { n };
		}

		public Object[] dict(String key) {
			return new Row[] { new Row("a", "甲"), new Row("b", "乙") };
		}

		public Object[] kinds(String kind) {
			return new Row[] { new Row(kind, "丙") };
		}
	}

	/**
	 * code and name are mapped to key and value by the code:EAPKEY,name:EAPVALUE alias of the cls
	 * and kind catalogues.
	 */
	public static class Row {
		String code, name;

		Row(String code, String name) {
			this.code = code;
			this.name = name;
		}
	}
}
