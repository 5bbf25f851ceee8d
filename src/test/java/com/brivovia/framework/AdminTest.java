/*
 * Tests the administration APIs on an application that AppFixture builds. setUp rewrites its
 * config files to add an H2 data source crm, extra tables in the system and crm models, a role and
 * three module views, then loads the application and creates the tables. All tests share that
 * loaded state and those databases, and DB_CLOSE_DELAY=-1 keeps the crm database open between
 * connections. Small helpers build column XML, view files, parameter maps and lists of column
 * values.
 */
package com.brivovia.framework;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.brivovia.commons.XmlSerializer;
import com.brivovia.framework.bo.BizInterfaceBo;
import com.brivovia.framework.bo.DataSourceBo;
import com.brivovia.framework.bo.DatabaseBo;
import com.brivovia.framework.bo.DbModelBo;
import com.brivovia.framework.bo.LicenseBo;
import com.brivovia.framework.db.DbConnection;
import com.brivovia.framework.db.Field;
import com.brivovia.framework.db.PoolDataSource;
import com.brivovia.framework.db.Table;
import com.brivovia.framework.model.ItemModel;
import com.brivovia.framework.model.LicenseModel;
import com.brivovia.framework.model.biz.BusinessModel;
import com.brivovia.framework.model.db.ColumnModel;
import com.brivovia.framework.model.db.TableModel;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;

import javax.servlet.http.HttpServletResponse;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.DelegatingServletOutputStream;

/** J81-J84, J86, J88: the administration APIs on config files and rows the test writes. */
public class AdminTest {
	/**
	 * The fully qualified model class names serve as element names in the serialized model files
	 * and repeat in every table and column built below.
	 */
	static final String T = "com.brivovia.framework.model.db.TableModel", C = "com.brivovia.framework.model.db.ColumnModel";

	@BeforeClass
	public static void setUp() throws Exception {
		// The fixture has to exist before its dsn.xml is read; the crm entry is spliced in by
		// replacing the closing array tag, so without that tag the replace changes nothing.
		AppFixture.create();
		String dsn = new String(Files.readAllBytes(new File(AppFixture.root, "WEB-INF/dsn.xml").toPath()), "UTF-8");
		AppFixture.write("WEB-INF/dsn.xml", dsn.replace("</com.brivovia.framework.model.db.DsnModel-array>",
				"<com.brivovia.framework.model.db.DsnModel><name>crm</name><type>h2</type><jdbcdriver>org.h2.Driver</jdbcdriver>"
						+ "<url>jdbc:h2:mem:crm;MODE=Oracle;DB_CLOSE_DELAY=-1</url><user>sa</user><password></password>"
						+ "<schema>PUBLIC</schema></com.brivovia.framework.model.db.DsnModel></com.brivovia.framework.model.db.DsnModel-array>"));
		String model = new String(Files.readAllBytes(new File(AppFixture.root, "WEB-INF/config/system-dbmodel.xml").toPath()), "UTF-8");
		// T_ORDER carries three column rules used later: QTY must stay below MAXQTY on every
		// write, UPTIME is stamped on update, and COPYNAME copies NAME on every write.
		AppFixture.write("WEB-INF/config/system-dbmodel.xml", model.replace("</" + T + "-array>", "<" + T + "><code>T_ORDER</code>"
				+ "<snrule>SEQ</snrule><serialno>ID</serialno><columns>" + col("ID", "") + col("NAME", "")
				+ col("QTY", "<name>Qty</name><typename>NUMBER</typename><rule>LESS</rule><event>ALL</event><link>MAXQTY</link>")
				+ col("MAXQTY", "<name>Max</name>") + col("UPTIME", "<rule>TIMESTAMP</rule><event>UPDATE</event>")
				+ col("COPYNAME", "<rule>EQUAL</rule><event>ALL</event><link>NAME</link>") + "</columns></" + T + "><" + T + "><code>T_PIC</code>"
				+ "<serialno>ID</serialno><columns>" + col("ID", "") + "<" + C + "><code>PIC</code><datatype>-3</datatype>"
				+ "<typename>BINARY VARYING</typename></" + C + "></columns></" + T + "></" + T + "-array>"));
		// The crm model sets a name, key rule, role and column details that regeneration must
		// keep, plus a GONE column that the database table lacks.
		AppFixture.write("WEB-INF/config/crm-dbmodel.xml", "<" + T + "-array><" + T + "><code>CRM_ORDER</code><name>Orders</name>"
				+ "<snrule>SEQ</snrule><serialno>ID</serialno><roles>R1</roles><columns>" + col("ID", "<ispkey>Y</ispkey>")
				+ col("NAME", "<name>Customer</name><dictid>cust</dictid>") + col("GONE", "") + "</columns></" + T + "></" + T + "-array>");
		AppFixture.write("WEB-INF/config/config.xml", "<config><system code=\"crm\" name=\"客户管理\"/></config>");
		AppFixture.write("WEB-INF/config/crm/role.xml", "<com.brivovia.framework.model.ItemModel-array><com.brivovia.framework.model.ItemModel>"
				+ "<name>R1</name><value>Sales</value></com.brivovia.framework.model.ItemModel></com.brivovia.framework.model.ItemModel-array>");
		// Flow codes differ per view, N for order, Y for form and P for box, and the module tests
		// count flow and portlet modules from them.
		view("order", "N", "list", "列表");
		view("form", "Y", "edit", "编辑");
		view("box", "P", "show", "显示");
		// Loading comes after every config write so the application sees them, and before any
		// database use.
		AppFixture.load();
		// BIG exists in the table but not in the T_PIC model, and PIC holds at most four bytes,
		// which the binary test relies on.
		AppFixture.sql("create table T_ORDER(ID INTEGER, NAME VARCHAR(50), QTY INTEGER, MAXQTY INTEGER, UPTIME VARCHAR(19), COPYNAME VARCHAR(50))",
				"create table T_PIC(ID INTEGER, PIC VARBINARY(4), BIG VARBINARY)");
		DatabaseBo crm = new DatabaseBo();
		crm.setDsn("crm");
		// The crm schema mixes a configured table, unconfigured ones, a commented column and
		// table, a stale EAP_LOCK row and a view, each checked by the model regeneration test.
		for (String s : new String[] { "create table CRM_ORDER(ID INTEGER NOT NULL, NAME VARCHAR(50), AMOUNT DECIMAL(10,2))",
				"comment on column CRM_ORDER.AMOUNT is '金额 (元)'", "create table CRM_ITEM(ITEMNO VARCHAR(20), PRICE INTEGER)",
				"comment on table CRM_ITEM is '明细(行)'", "create table EAP_DONE(WID VARCHAR(50), NODEID VARCHAR(50))",
				"create table EAP_LOCK(TABLEID VARCHAR(100), MAXNUM INTEGER)", "insert into EAP_LOCK values('OLD',5)",
				"create view CRM_VW as select ID, NAME from CRM_ORDER" })
			crm.prepareUpdate(s, null);
	}

	/**
	 * Builds one ColumnModel element with more inserted after the datatype, so col("ID", "")
	 * yields only the code and datatype.
	 */
	static String col(String code, String more) {
		return "<" + C + "><code>" + code + "</code><datatype>12</datatype>" + more + "</" + C + ">";
	}

	/**
	 * Writes crm/<module>/view.xml with view name <module>-v and one controller, so view("order",
	 * "N", "list", "列表") gives view order-v with action list named 列表.
	 */
	static void view(String module, String flow, String action, String name) throws Exception {
		AppFixture.write("WEB-INF/config/crm/" + module + "/view.xml", "<com.brivovia.framework.model.view.ViewModel><name>" + module
				+ "-v</name><flow>" + flow + "</flow><control><com.brivovia.framework.model.view.ControllerModel><action>" + action
				+ "</action><name>" + name + "</name></com.brivovia.framework.model.view.ControllerModel></control>"
				+ "</com.brivovia.framework.model.view.ViewModel>");
	}

	static ColumnModel column(TableModel t, String code) {
		for (ColumnModel c : t.getColumns()) if (c.getCode().equals(code)) return c;
		return null;
	}

	/** J83 */
	@Test
	public void createDbModelRegeneratesKeepsConfiguredAndRefillsLocks() throws Exception {
		// Regenerates the crm model from the live schema: configured values survive, and GONE is
		// dropped because the table has no such column, leaving ID, NAME and AMOUNT.
		new DbModelBo().createDbModel("crm");
		AppData app = AppData.getInstance();
		TableModel order = app.getTableProp("crm", "CRM_ORDER");
		assertEquals("Orders", order.getName());
		assertEquals("SEQ", order.getSnRule());
		assertEquals("R1", order.getRoles());
		assertEquals(3, order.getColumns().length);
		assertNull(column(order, "GONE"));
		assertEquals("Customer", column(order, "NAME").getName());
		assertEquals("cust", column(order, "NAME").getDictId());
		assertEquals("Y", column(order, "ID").getIsPkey());
		ColumnModel amount = column(order, "AMOUNT");
		// The column comment 金额 (元) becomes the name 金额, and the table comment 明细(行) becomes 明细.
		assertEquals("金额", amount.getName());
		assertEquals(10, amount.getLength());
		assertEquals(2, amount.getPrecision());
		TableModel item = app.getTableProp("crm", "CRM_ITEM");
		assertEquals("明细", item.getName());
		// Tables that are not configured get AUTO or NONE as their key rule and, when they have no
		// comment, the column code as the column name.
		assertEquals("AUTO", item.getSnRule());
		assertEquals("ITEMNO", item.getSerialNo());
		assertEquals("PRICE", column(item, "PRICE").getName());
		assertEquals("NONE", app.getTableProp("crm", "EAP_DONE").getSnRule());
		// the DSN's own views go to their file, and the model is reloaded after it
		TableModel[] views = (TableModel[]) XmlSerializer.getInstance().fromXMLFile(app.getSystemPath() + "WEB-INF/config/crm-view.xml");
		assertEquals(1, views.length);
		assertEquals(2, app.getTableProp("crm", "CRM_VW").getColumns().length);
		// the system model stays as it was
		assertEquals("SEQ", app.getTableProp("system", "T_ORDER").getSnRule());

		// Afterwards the OLD row inserted in setUp is gone and each table, but not the view, has a
		// row; the first shows MAXNUM 0.
		DbModelBo.createTableLocks();
		DatabaseBo crm = new DatabaseBo();
		crm.setDsn("crm");
		ArrayList<HashMap<String, String>> locks = crm.prepareQuery("select * from eap_lock order by tableid", null);
		assertEquals("[CRM_ITEM, CRM_ORDER, EAP_DONE, EAP_LOCK]", codes(locks, "TABLEID"));
		assertEquals("0", locks.get(0).get("MAXNUM"));
	}

	/** Section 10: scale and nullability of a query's columns */
	@Test
	public void fieldsBySqlGiveScaleAndNullable() throws Exception {
		DbConnection dbc = new DbConnection("crm");
		// ID was declared NOT NULL and AMOUNT as DECIMAL(10,2), so the fields report NO, YES and
		// two decimal digits.
		Field[] f = new Table(dbc).getFieldsBySQL("select ID, AMOUNT from CRM_ORDER");
		dbc.close();
		assertEquals("NO", f[0].IS_NULLABLE);
		assertEquals("YES", f[1].IS_NULLABLE);
		assertEquals(2, f[1].DECIMAL_DIGITS);
	}

	/**
	 * Joins one column's values in row order, so rows named a2 and b give [a2, b].
	 */
	static String codes(ArrayList<HashMap<String, String>> rows, String col) {
		ArrayList<String> l = new ArrayList<String>();
		for (HashMap<String, String> r : rows) l.add(r.get(col));
		return l.toString();
	}

	/** A bean written through DatabaseBo. */
	public static class Order {
		/**
		 * The property names match T_ORDER column codes; QTY and MAXQTY have no property, so an
		 * update through this bean leaves QTY as it was.
		 */
		private String id, name, uptime, copyname;
		public String getId() { return id; }
		public void setId(String v) { id = v; }
		public String getName() { return name; }
		public void setName(String v) { name = v; }
		public String getUptime() { return uptime; }
		public void setUptime(String v) { uptime = v; }
		public String getCopyname() { return copyname; }
		public void setCopyname(String v) { copyname = v; }
	}

	/**
	 * Takes alternating keys and values, so map("name", "a") is {name=a}; an odd count throws
	 * ArrayIndexOutOfBoundsException.
	 */
	static HashMap<String, String> map(String... kv) {
		HashMap<String, String> m = new HashMap<String, String>();
		for (int i = 0; i < kv.length; i += 2) m.put(kv[i], kv[i + 1]);
		return m;
	}

	/** J81/J82 */
	@Test
	public void databaseBoWritesWithKeyRulesAndColumnRules() throws Exception {
		DatabaseBo dbo = new DatabaseBo();
		// The SEQ rule numbers rows from the sequence: the first insert gets 1 and the second gets
		// 2 even though it supplies 77, leaving the pointer at 2.
		assertEquals("1", dbo.insert(map("name", "a", "qty", "2", "maxqty", "5"), "T_ORDER"));
		assertEquals("2", dbo.insert(map("id", "77", "name", "b"), "T_ORDER"));
		assertEquals("2", AppFixture.query("select ptrvalue from eap_sequence where dsnname='system' and tabname='T_ORDER' and fieldname='ID'")
				.get(0).get("PTRVALUE"));
		try {
			// A quantity of 9 against a maximum of 5 breaks the LESS rule, and the message is
			// built from the configured names Qty and Max.
			dbo.insert(map("name", "c", "qty", "9", "maxqty", "5"), "T_ORDER");
			fail();
		} catch (Exception e) {
			assertEquals("Qty必须小于：Max", e.getMessage());
		}
		assertEquals("1", dbo.insert(map("msgtype", "WEB"), "EAP_MESSAGE"));
		assertEquals("2", dbo.insert(map("pk", "9", "msgtype", "WEB"), "EAP_MESSAGE"));

		Order o = new Order();
		o.setId("1");
		o.setName("a2");
		// The bean sets only id and name; COPYNAME follows NAME and UPTIME is stamped by the
		// column rules, while QTY keeps 2.
		dbo.update(o, "T_ORDER");
		HashMap<String, String> row = dbo.getRowByPK("1", "T_ORDER", null);
		assertEquals("a2", row.get("COPYNAME"));
		assertTrue(row.get("UPTIME"), row.get("UPTIME").matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
		assertEquals("2", row.get("QTY"));

		BusinessModel biz = new BusinessModel();
		biz.setItem("T_ORDER");
		assertEquals("[a2, b]", codes(new DataSourceBo().query(biz, null, null), "NAME"));
		// Parameters are read from the bean in order: id 1 fills qty and name a2 fills the where
		// clause, so row a2 gets qty 1 and the next query finds it.
		biz.setScript("update t_order set qty=? where name=?");
		biz.setParams("id,name");
		new DataSourceBo().prepareUpdate(biz, o);
		biz.setScript("select * from t_order where qty=?");
		biz.setParams("id");
		assertEquals("[a2]", codes(new DataSourceBo().prepareQuery(biz, o), "NAME"));
		new DataSourceBo().delete(biz, new String[] { "1", "2" });
		assertTrue(dbo.prepareQuery("select * from t_order", null).isEmpty());
	}

	/** J81: binary fields. A failed write, copy or read reaches the caller; a null field reads as nothing. */
	@Test
	public void binaryFieldsReportFailuresAndReadNullAsNothing() throws Exception {
		AppFixture.sql("insert into T_PIC values(1, X'0102', X'0102030405'), (2, null, null)");
		DatabaseBo dbo = new DatabaseBo();
		// five bytes are too long for PIC, and NOPIC is no column
		try {
			dbo.updateBinary("T_PIC", "ID", "1", "PIC", new ByteArrayInputStream(new byte[5]));
			fail();
		} catch (Exception e) {
		}
		try {
			dbo.copyBinaryData("T_PIC", "ID", "1", "BIG", "T_PIC", "ID", "1", "PIC");
			fail();
		} catch (Exception e) {
		}
		try {
			dbo.readBinary("T_PIC", "ID", "1", "NOPIC", new ByteArrayOutputStream());
			fail();
		} catch (Exception e) {
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		dbo.readBinary("T_PIC", "ID", "1", "PIC", out);
		assertArrayEquals(new byte[] { 1, 2 }, out.toByteArray());
		out.reset();
		dbo.readBinary("T_PIC", "ID", "2", "PIC", out);
		assertEquals(0, out.size());
		// Copying row 2's null PIC over row 1 leaves row 1 reading as empty too; out was still
		// empty after the previous read, so size 0 means nothing was written.
		dbo.copyBinaryData("T_PIC", "ID", "2", "PIC", "T_PIC", "ID", "1", "PIC");
		dbo.readBinary("T_PIC", "ID", "1", "PIC", out);
		assertEquals(0, out.size());
	}

	/** Shutdown closes every pool of PoolDataSource. */
	@Test
	public void poolDataSourceShutdownClosesTwoPools() throws Exception {
		PoolDataSource pools = PoolDataSource.getInstance();
		// One connection from each data source makes both pools exist, and the test passes if
		// shutdown throws nothing.
		pools.getConnection("system").close();
		pools.getConnection("crm").close();
		pools.shutdown();
	}

	/** J86 */
	@Test
	public void interfaceScriptsAreSavedAndClearedInFile() throws Exception {
		String file = AppData.getInstance().getSystemPath() + "WEB-INF/config/interfaces.xml";
		// Saving updates both the in-memory script and interfaces.xml, and clearing removes it
		// from both, with the file reread each time.
		BizInterfaceBo.saveScript("notify", "return 1;");
		assertEquals("return 1;", BizInterfaceBo.getScript("notify"));
		assertEquals("return 1;", ((HashMap<?, ?>) XmlSerializer.getInstance().fromXMLFile(file)).get("notify"));
		BizInterfaceBo.clearScript("notify");
		assertFalse(AppData.getInstance().existInterface("notify"));
		assertFalse(((HashMap<?, ?>) XmlSerializer.getInstance().fromXMLFile(file)).containsKey("notify"));
	}

	/** J88: roles */
	@Test
	public void rolesKeepMemoryAndTableTogether() throws Exception {
		AppData app = AppData.getInstance();
		String sql = "select name,notes,roletype from eap_role where code=?";
		// R1 is defined only in role.xml, yet eap_role holds it with the name Sales.
		assertEquals("Sales", AppFixture.query(sql, "R1").get(0).get("NAME"));
		ItemModel r = new ItemModel();
		r.setName("R9");
		r.setValue("Auditor");
		r.setComment("n");
		app.addRole(r);
		// A role with comment n gets a table row of type S; adding the same code again throws and
		// still leaves one row.
		assertEquals("S", AppFixture.query(sql, "R9").get(0).get("ROLETYPE"));
		try {
			app.addRole(r);
			fail();
		} catch (Exception e) {
			assertEquals(1, AppFixture.query(sql, "R9").size());
		}
		r = new ItemModel();
		r.setName("R9");
		r.setValue("Checker");
		r.setComment("m");
		app.updateRole(r);
		assertEquals("Checker", app.getRole("R9").getValue());
		assertEquals("m", AppFixture.query(sql, "R9").get(0).get("NOTES"));
		// R8 with comment Y is kept in memory only: getRole finds it, but eap_role has no row for
		// it.
		ItemModel mem = new ItemModel();
		mem.setName("R8");
		mem.setComment("Y");
		app.addRole(mem);
		assertNotNull(app.getRole("R8"));
		assertTrue(AppFixture.query(sql, "R8").isEmpty());
		// Deleting removes roles from memory and from the table alike.
		app.deleteRoles(new String[] { "R9", "R1" });
		assertNull(app.getRole("R9"));
		assertTrue(AppFixture.query("select * from eap_role where code in ('R1','R9')").isEmpty());
	}

	/** J88: modules, navigator, attachments */
	@Test
	public void modulesNavigatorAndAttachsAnswerFromConfiguration() throws Exception {
		AppData app = AppData.getInstance();
		// A key under ecrm/ is added for the counts only, and crm still has three modules and one
		// flow module, so that key is not counted for crm.
		app.getModuleView().put("ecrm/form", app.getModuleView().get("crm/form"));
		assertEquals(3, app.getModules("crm").length);
		assertEquals(1, app.getFlowModules("crm").length);
		app.getModuleView().remove("ecrm/form");
		assertEquals("form", app.getFlowModules("crm")[0].getName());
		assertEquals(0, app.getFlowModules("hr").length);
		// Box, the view with flow P, yields one portlet entry for itself and one per controller,
		// whose value joins the view name and the controller name.
		ItemModel[] portlets = app.getPortletModules("crm");
		assertEquals("crm-box", portlets[0].getName());
		assertEquals("crm-box-show", portlets[1].getName());
		assertEquals("box-v/显示", portlets[1].getValue());
		// The full path ends with the system name, view name and action name joined by
		// &nbsp;〉&nbsp;; the short form drops the system, and an unknown module returns just the
		// system code.
		assertTrue(app.getNavigatePath("crm", "order", "list", false).endsWith("&nbsp;客户管理&nbsp;〉&nbsp;order-v&nbsp;〉&nbsp;列表</span>"));
		assertEquals("order-v&nbsp;〉&nbsp;列表", app.getNavigatePath("crm", "order", "list", true));
		assertEquals("hr", app.getNavigatePath("hr", "x", null, false));

		String nav = app.getSystemPath() + "WEB-INF/config/navigator.xml";
		assertTrue(new String(Files.readAllBytes(new File(nav).toPath()), "UTF-8").contains("crm/box.cmd?$ACTION=show"));
		// Removing the box view and refreshing rewrites navigator.xml without its box.cmd entry,
		// while the order entry stays.
		app.getModuleView().remove("crm/box");
		app.refreshSystemNavigator("crm");
		String text = new String(Files.readAllBytes(new File(nav).toPath()), "UTF-8");
		assertFalse(text.contains("crm/box.cmd"));
		assertTrue(text.contains("crm/order.cmd?$ACTION=list"));

		AppFixture.write("WEB-INF/config/attachment.xml", "<com.brivovia.framework.model.AttachmentModel-array><com.brivovia.framework.model.AttachmentModel>"
				+ "<code>doc</code><name>Docs</name></com.brivovia.framework.model.AttachmentModel></com.brivovia.framework.model.AttachmentModel-array>");
		// A newly written attachment.xml is not seen until reloadAttachs rereads it.
		assertNull(app.getAttachConfig("doc"));
		app.reloadAttachs();
		assertEquals("Docs", app.getAttachConfig("doc").getName());
	}

	/** J84: only a licence that fails the check (wrong ip and mac, expired) is written. */
	@Test
	public void licenceFileWrittenReadAndSent() throws Exception {
		LicenseBo bo = new LicenseBo();
		// Each list starts with a fixed all-ones entry followed by the host's own addresses; each
		// IP must belong to a local interface, and each MAC must have NetworkUtil's format.
		String[] ips = bo.getHostIp();
		assertEquals("255.255.255.255", ips[0]);
		for (int i = 1; i < ips.length; i++) assertNotNull(ips[i], NetworkInterface.getByInetAddress(InetAddress.getByName(ips[i])));
		String[] macs = bo.getHostMac();
		assertEquals("ff:ff:ff:ff:ff:ff", macs[0]);
		for (int i = 1; i < macs.length; i++) assertTrue(macs[i].matches("([0-9a-f]{2}:){5}[0-9a-f]{2}"));

		LicenseModel lic = new LicenseModel();
		lic.setIp("192.0.2.1");
		lic.setMac("00:00:5e:00:53:01");
		lic.setStart("2000-01-01");
		lic.setOverDue("2000-12-31");
		// saveLicense and getLicense round-trip the ip and overdue values through the licence
		// file.
		bo.saveLicense(lic);
		LicenseModel read = bo.getLicense();
		assertEquals("192.0.2.1", read.getIp());
		assertEquals("2000-12-31", read.getOverDue());
		// the response records its headers and body (the mock response needs spring-web for a content type)
		HashMap<String, String> headers = new HashMap<String, String>();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		// The proxy records setHeader calls, wraps body for getOutputStream and returns null for
		// every other method, so a call with a primitive return type would throw
		// NullPointerException.
		bo.download((HttpServletResponse) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { HttpServletResponse.class },
				(p, m, a) -> {
					if (m.getName().equals("setHeader")) headers.put((String) a[0], (String) a[1]);
					return m.getName().equals("getOutputStream") ? new DelegatingServletOutputStream(body) : null;
				}));
		assertEquals("Attachment;Filename=license.xml", headers.get("Content-Disposition"));
		assertArrayEquals(Files.readAllBytes(new File(AppFixture.root, "WEB-INF/license.xml").toPath()), body.toByteArray());
	}
}
