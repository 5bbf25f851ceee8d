/*
 * Drives the grid request handler end to end over a table, dictionary, grid, businesses and view
 * that setUp writes under the fixture's web root, loads, and then backs with a filled GRD_ITEM
 * table. Each grid test builds a POST to /GridAction.cmd through grid(), whose fixed parameters
 * name the system, module, grid and action, and reads the answer as JSON or as an .xls sheet. Rows
 * sent by cache() stay in GridDataHandler under a form id until a save request on /shop/order.cmd
 * writes them. A test that leaves F1 rows cached clears them itself. The last test calls
 * ExportExcel directly on beans.
 */
package com.brivovia.framework.grid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.brivovia.framework.AppFixture;
import com.brivovia.framework.biz.GridDataHandler;
import com.brivovia.framework.model.LoginModel;
import com.brivovia.framework.model.dict.ItemModel;
import com.brivovia.framework.model.excel.ExcelModel;
import com.brivovia.framework.model.excel.HeaderModel;
import com.brivovia.framework.report.ExportExcel;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.HashMap;

import javax.servlet.ServletException;

import net.sf.json.JSONObject;

import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

/** J21-J24 through GridAction.cmd over a grid and businesses the test writes on a table it fills; J72 on an ExcelModel. */
public class GridActionTest {
	/**
	 * setUp writes each model as an XML element named by its full class name, built from these
	 * package prefixes.
	 */
	private static final String G = "com.brivovia.framework.model.grid.", V = "com.brivovia.framework.model.view.",
			B = "com.brivovia.framework.model.biz.BusinessModel", T = "com.brivovia.framework.model.db.";

	@BeforeClass
	public static void setUp() throws Exception {
		// Every write() call sits between create() and load(), so the files are in place when
		// load() reads the configuration.
		AppFixture.create();
		// GRD_ITEM takes its ID from the serial number rule AUTO on column ID; the cached-row test
		// depends on this when its insert gets ID 10.
		AppFixture.write("WEB-INF/config/system-view.xml", "<" + T + "TableModel-array><" + T + "TableModel><code>GRD_ITEM</code><snrule>AUTO</snrule>"
				+ "<serialno>ID</serialno><columns>" + col("ID", "4") + col("PID", "12") + col("NAME", "12") + col("STATUS", "12") + col("NOTE", "12")
				+ col("OWNER", "12") + "</columns></" + T + "TableModel></" + T + "TableModel-array>");
		String d = "com.brivovia.framework.model.dict.";
		// Dictionary status gives keys O and C the labels that query and export show in place of
		// the raw STATUS value.
		AppFixture.write("WEB-INF/config/shop/dictionary.xml", "<" + d + "CatalogModel-array><" + d + "CatalogModel><id>status</id><type>KEYVALUE</type><items><"
				+ d + "ItemModel><key>O</key><value>打开</value></" + d + "ItemModel><" + d + "ItemModel><key>C</key><value>关闭</value></" + d
				+ "ItemModel></items></" + d + "CatalogModel></" + d + "CatalogModel-array>");
		// Two rows to a page. Options: pid needs a PID taken from ORDERID and is required; own
		// compares OWNER with the login's user code; nm matches NAME with LIKE; nt keeps rows
		// whose NOTE is null; ord sorts by ID descending. NOTE is HIDDEN, so export leaves it out.
		// Control close names the client handler onClosed; note names none.
		AppFixture.write("WEB-INF/config/shop/order/items-grid.xml", "<" + G + "GridModel><code>items</code><name>明细</name><rowsperpage>2</rowsperpage><columns>"
				+ column("ID", "编号", "TEXT", "") + column("NAME", "名称", "TEXT", "")
				+ column("STATUS", "状态", "DICTVALUE", "<dictid>status</dictid><linkfields>STATUS</linkfields>") + column("NOTE", "备注", "HIDDEN", "")
				+ "</columns><opts>" + opt("pid", "PID", "LINK", "=", "<dictid>ORDERID</dictid><required>Y</required>")
				+ opt("own", "OWNER", "LINK", "=", "<value>{USERCODE}</value>") + opt("nm", "NAME", "TEXT", "LIKE", "")
				+ opt("nt", "NOTE", "TEXT", "IS NULL", "") + opt("ord", "ID", "TEXT", "DESC", "")
				+ "</opts><query><business>list</business></query><insert><business>add</business></insert>"
				+ "<update><business>edit</business></update><delete><business>del</business></delete><controls><" + G + "GridControlModel>"
				+ "<code>close</code><business>close</business><handler>onClosed</handler></" + G + "GridControlModel><" + G + "GridControlModel>"
				+ "<code>note</code><business>note</business></" + G + "GridControlModel></controls></" + G + "GridModel>");
		// list, add, edit and del run database operands on GRD_ITEM. The close script sets STATUS
		// to C on the row in $ROWID and returns the user code, which comes back as DATA. The note
		// script only sets a message with a newline and a backslash, escaped once for Java and
		// once more for the script.
		AppFixture.write("WEB-INF/config/shop/order/business.xml", "<" + B + "-array>" + biz("list", "RETRIEVE") + biz("add", "CREATE") + biz("edit", "UPDATE")
				+ biz("del", "DELETE") + "<" + B + "><code>close</code><type>script</type><script>import com.brivovia.framework.bo.DatabaseBo;"
				+ "new DatabaseBo().prepareUpdate(\"update grd_item set status='C' where id=?\", new String[]{objData.get(\"$ROWID\")});"
				+ "return new String[]{login.getUserCode()};</script></" + B + "><" + B + "><code>note</code><type>script</type>"
				+ "<script>req.setMessage(\"第一行\\n路径 C:\\\\temp\");</script></" + B + "></" + B + "-array>");
		// Action save imports page form, where the GRID field items holds the grid directly.
		// Action savefs imports fsform, where the same grid sits in field set fs and is cached
		// under fs$items.
		AppFixture.write("WEB-INF/config/shop/order/view.xml", "<" + V + "ViewModel><flow>N</flow><control><" + V + "ControllerModel><action>save</action>"
				+ "<roles>ANONYMOUS</roles><mode>ajax</mode><importpage>form</importpage><exportpage>form</exportpage></" + V + "ControllerModel><" + V + "ControllerModel><action>savefs</action>"
				+ "<roles>ANONYMOUS</roles><mode>ajax</mode><importpage>fsform</importpage></" + V + "ControllerModel></control>"
				+ "<pages><" + V + "PageModel><code>form</code><fields>" + field("ORDERID", "TEXT", "") + field("items", "GRID", "<dict>items</dict>")
				+ "</fields></" + V + "PageModel><" + V + "PageModel><code>fsform</code><fieldset><" + V + "FieldSetModel><code>fs</code><fields>"
				+ field("items", "GRID", "<dict>items</dict>") + "</fields></" + V + "FieldSetModel></fieldset></" + V + "PageModel></pages><templets><" + V
				+ "TempletModel><templet>form</templet><page>form</page></" + V + "TempletModel><" + V + "TempletModel><templet>fsform</templet><page>fsform</page></"
				+ V + "TempletModel></templets></" + V + "ViewModel>");
		AppFixture.load();
		// Nine rows: the query and export tests pick among the P1 rows, the cache test edits row 8
		// and deletes row 9 of P3, and the control test closes row 4.
		AppFixture.sql("create table GRD_ITEM(ID INTEGER PRIMARY KEY, PID VARCHAR(20), NAME VARCHAR(50), STATUS VARCHAR(1), NOTE VARCHAR(50), OWNER VARCHAR(20))",
				"insert into GRD_ITEM values(1,'P1','苹果','C',null,'tom'),(2,'P1','苹果汁','O',null,'tom'),(3,'P1','苹果派','O',null,'tom'),"
						+ "(4,'P1','苹果酱','O','x','tom'),(5,'P2','苹果干','O',null,'tom'),(6,'P1','苹果醋','O',null,'ann'),(7,'P1','梨','O',null,'tom'),"
						+ "(8,'P3','桃','O',null,'tom'),(9,'P3','杏','O',null,'tom')");
	}

	/** J21: value, LIKE, LINK from the request and from {USERCODE}, IS NULL and DESC make the rows 3,2,1; page 2 of 2 rows holds row 1. */
	@Test
	public void queryAnswersPageWithConditionsAndTranslatedDict() throws Exception {
		// Worked case: PID P1, OWNER from the login, NAME LIKE 苹果 and NOTE null keep rows 1, 2 and
		// 3. Row 4 has a NOTE, row 5 another PID, row 6 another owner and row 7 another name. ID
		// DESC orders them 3, 2, 1, so page 2 of 2 rows holds only row 1.
		MockHttpServletRequest req = grid("query", "$FIELDSET", "items", "$items-pageno", "2", "$items-option-nm", "苹果", "ORDERID", "P1");
		// The own option compares with this login's user code; the export test, sent with no
		// login, also gets row 6 of the other owner.
		req.getSession().setAttribute("LOGINMODEL", login());
		JSONObject json = JSONObject.fromObject(AppFixture.service(req).getContentAsString());
		assertEquals(1, json.getJSONArray("grid").size());
		JSONObject row = json.getJSONArray("grid").getJSONObject(0);
		assertEquals("1", row.getString("id"));
		// Row 1's STATUS C comes back as the dictionary label for C, not as the key.
		assertEquals("关闭", row.getString("status"));
		// 3 rows at 2 a page make pagecount 2; page 2 spans rows 3 to 3.
		assertEquals("{\"curpage\":2,\"from\":3,\"pagecount\":2,\"pagerows\":2,\"rowscount\":3,\"to\":3}", json.getString("pagecontrol"));

		// a required LINK value missing stops the search: no rows, an empty page
		json = JSONObject.fromObject(AppFixture.service(grid("query", "$FIELDSET", "items")).getContentAsString());
		// grid is a JSON null rather than an empty array, and every count but pagerows is 0.
		assertTrue(json.getJSONObject("grid").isNullObject());
		assertEquals("{\"curpage\":0,\"from\":0,\"pagecount\":0,\"pagerows\":2,\"rowscount\":0,\"to\":0}", json.getString("pagecontrol"));
	}

	/** J22 and J30: cached rows of form F1 are written by the next action of that form, with the form's LINK value. */
	@Test
	public void cachedRowsAreWrittenByTheNextModuleAction() throws Exception {
		// r1 and r2 are new rows known only by a client row id. r1, added and then edited, ends as
		// one insert with the later name; r2, added and then deleted, writes nothing.
		cache("r1", "add", "NAME", "新增");
		cache("r1", "edit", "NAME", "新增2");
		cache("r2", "add", "NAME", "取消");
		cache("r2", "delete", "NAME", "取消");
		// An edit of an existing row becomes an update of NAME on ID 8, and the delete removes ID
		// 9.
		cache("8", "edit", "ID", "8", "NAME", "桃子");
		cache("9", "delete", "ID", "9");
		// Caching alone writes nothing: P3 has no row above ID 9 before the save.
		assertEquals(0, AppFixture.query("select * from grd_item where pid='P3' and id>9").size());
		MockHttpServletRequest req = AppFixture.request("POST", "/shop/order.cmd");
		req.addHeader("User-Agent", "Mozilla/5.0");
		// $ID F1 selects the cached rows, and ORDERID P3 supplies the LINK value that becomes the
		// inserted row's PID.
		req.setParameters(map("$ACTION", "save", "$ID", "F1", "ORDERID", "P3"));
		assertEquals("0", JSONObject.fromObject(AppFixture.service(req).getContentAsString()).getString("$RESULT"));
		// Row 9 is gone, row 8 is renamed, and the insert took ID 10, one past the highest
		// existing ID 9.
		assertEquals("[{ID=8, NAME=桃子}, {ID=10, NAME=新增2}]", AppFixture.query("select id,name from grd_item where pid='P3' order by id").toString());
		// After a successful save the form's cache is gone.
		assertNull(GridDataHandler.getInstance().getTableData("F1"));
	}

	/** J22, J30: rows set by addRecordSet take later edits; a grid of a field set is saved; a failed insert answers an error and keeps the rows. */
	@Test
	public void cachedRowsOfRecordSetFieldSetAndFailure() throws Exception {
		ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
		rows.add(map("NAME", "李"));
		// addRecordSet marks each given map add and puts a $rowid into it, which the next request
		// reads back.
		GridDataHandler.getInstance().addRecordSet("F6", "items", rows);
		assertEquals("add", rows.get(0).get("$status"));
		// An edit of a row still marked add keeps it an insert, now with the new name.
		MockHttpServletRequest req = grid("cache", "$id", "F6", "$gridid", "items", "$rowid", rows.get(0).get("$rowid"), "$status", "edit", "NAME", "李子");
		AppFixture.service(req);
		assertEquals("0", JSONObject.fromObject(save("save", "F6", "P6")).getString("$RESULT"));
		assertEquals("[{NAME=李子}]", AppFixture.query("select name from grd_item where pid='P6'").toString());

		// On page fsform the grid lives in field set fs, so its cache key is fs$items, and savefs
		// writes it.
		req = grid("cache", "$id", "F7", "$gridid", "fs$items", "$rowid", "r1", "$status", "add", "NAME", "枣");
		AppFixture.service(req);
		assertEquals("0", JSONObject.fromObject(save("savefs", "F7", "P7")).getString("$RESULT"));
		assertEquals("[{NAME=枣}]", AppFixture.query("select name from grd_item where pid='P7'").toString());

		// The name has more characters than NAME's VARCHAR(50), so the insert fails when F1 is
		// saved.
		cache("r1", "add", "NAME", "长名字长名字长名字长名字长名字长名字长名字长名字长名字长名字长名字长名字长名字长名字长名字长名字长名字长名字");
		// A failure answers $RESULT 1 in a single-quoted form, so it is matched as text rather
		// than parsed as JSON.
		assertTrue(save("save", "F1", "P8").contains("'$RESULT':'1'"));
		assertEquals(0, AppFixture.query("select * from grd_item where pid='P8'").size());
		// The failed save keeps the cached row. clearCache drops it so later F1 tests start empty,
		// and the P6 and P7 rows are deleted for the same reason.
		assertEquals(1, GridDataHandler.getInstance().getTableData("F1").getData().size());
		GridDataHandler.getInstance().clearCache("F1");
		AppFixture.sql("delete from grd_item where pid in ('P6','P7')");
	}

	/**
	 * Posts action save or savefs for form id form with ORDERID order to the order module and
	 * returns the body.
	 */
	private static String save(String action, String form, String order) throws Exception {
		MockHttpServletRequest req = AppFixture.request("POST", "/shop/order.cmd");
		req.addHeader("User-Agent", "Mozilla/5.0");
		req.setParameters(map("$ACTION", action, "$ID", form, "ORDERID", order));
		return AppFixture.service(req).getContentAsString();
	}

	/** J23: the button's script runs with the login and answers its JSON, its message escaped; no login or an unknown button fails. */
	@Test
	public void controlNeedsLoginAndAnswersItsBusiness() throws Exception {
		// With a login, the close script updates row 4 and its returned array becomes DATA.
		// $HANDLER echoes the control's handler and $ROWID the request.
		MockHttpServletRequest req = grid("control", "$CONTROL", "close", "$ROWID", "4");
		req.getSession().setAttribute("LOGINMODEL", login());
		assertEquals("{\"$HANDLER\":\"onClosed\",\"$ROWID\":\"4\",\"$RESULT\":\"0\",\"DATA\":[\"tom\"]}", AppFixture.service(req).getContentAsString().trim());
		assertEquals("C", AppFixture.query("select status from grd_item where id=4").get(0).get("STATUS"));

		// Both cases throw a ServletException out of service(): close with no login in the
		// session, and the unknown control open with a login.
		for (String code : new String[] { "close", "open" }) {
			req = grid("control", "$CONTROL", code, "$ROWID", "4");
			if (code.equals("open")) req.getSession().setAttribute("LOGINMODEL", login());
			try {
				AppFixture.service(req);
				fail(code);
			} catch (ServletException e) {
				assertTrue(e.getMessage(), e.getMessage().contains(code.equals("close") ? "没有登陆" : "控制不存在"));
			}
		}

		// a message of two lines with a backslash reaches the client as it was set
		req = grid("control", "$CONTROL", "note");
		req.getSession().setAttribute("LOGINMODEL", login());
		assertEquals("第一行\n路径 C:\\temp", JSONObject.fromObject(AppFixture.service(req).getContentAsString()).getString("$MESSAGE"));
	}

	/** J24: the unpaged rows in an .xls named after the grid, without the HIDDEN column, the dictionary translated. */
	@Test
	public void exportAnswersWorkbook() throws Exception {
		// Same conditions as the query test, but with no login and no page number. All matching
		// rows come back unpaged, and row 6 of the other owner is among them.
		MockHttpServletResponse res = AppFixture.service(grid("export", "$FIELDSET", "items", "ORDERID", "P1", "$items-option-nm", "苹果"));
		// The file name arrives as GBK bytes read as ISO-8859-1, so the test turns it back the
		// same way before comparing.
		assertEquals("Attachment;Filename=明细.xls", new String(res.getHeader("Content-Disposition").getBytes("ISO-8859-1"), "GBK"));
		assertEquals("application/x-download", res.getContentType());
		// Title row, then the titles of the three shown columns, then rows 6, 3, 2 and 1 in ID
		// DESC order with the STATUS labels.
		assertEquals("明细|编号,名称,状态|6,苹果醋,打开|3,苹果派,打开|2,苹果汁,打开|1,苹果,关闭|", read(res));
	}

	/** J72: exportExcelFile/download on beans, with the merged title, widths and alignment; a title is required. */
	@Test
	public void exportExcelWritesModel() throws Exception {
		ExcelModel excel = new ExcelModel();
		excel.setTitle("Items");
		// Header 0 asks for width 3000 and header 1 for width 100 with right alignment; the
		// asserts below show what the sheet gets.
		HeaderModel[] header = { new HeaderModel(), new HeaderModel() };
		header[0].setCode("key");
		header[0].setName("Key");
		header[0].setWidth("3000");
		header[1].setCode("value");
		header[1].setName("Value");
		header[1].setAlign("right");
		header[1].setWidth("100");
		excel.setHeader(header);
		ItemModel item = new ItemModel();
		item.setKey("K1");
		item.setValue("V1");
		// The data rows are beans, and each header's code, key or value, selects the bean property
		// shown in its column.
		excel.setData(new Object[] { item });
		MockHttpServletResponse res = new MockHttpServletResponse();
		ExportExcel.download(res, excel);
		assertEquals("Attachment;Filename=Items.xls", res.getHeader("Content-Disposition"));
		assertEquals("Items|Key,Value|K1,V1|", read(res));
		HSSFSheet sheet = new HSSFWorkbook(new ByteArrayInputStream(res.getContentAsByteArray())).getSheetAt(0);
		// Row 0 holds the title merged over both columns.
		assertEquals("A1:B1", sheet.getMergedRegion(0).formatAsString());
		// Width 3000 ends at 255*256, the largest column width POI accepts, and width 100 becomes
		// 4000.
		assertEquals(255 * 256, sheet.getColumnWidth(0));
		assertEquals(4000, sheet.getColumnWidth(1));
		// Row 2 is the first data row, after the title and header rows; its second cell carries
		// the right alignment.
		assertEquals(HSSFCellStyle.ALIGN_RIGHT, sheet.getRow(2).getCell(1).getCellStyle().getAlignment());

		// exportExcelFile refuses an empty title with the message asserted below.
		excel.setTitle("");
		try {
			ExportExcel.exportExcelFile(excel);
			fail();
		} catch (Exception e) {
			assertEquals("标题不能为空!", e.getMessage());
		}
	}

	/** The sheet as text: cells joined by ',', rows ended by '|'. */
	private static String read(MockHttpServletResponse res) throws Exception {
		// Row 0 gives only its first cell, where the merged title sits. Each later row is read up
		// to getLastCellNum, one past its last cell index, and every cell is read as a string.
		HSSFSheet sheet = new HSSFWorkbook(new ByteArrayInputStream(res.getContentAsByteArray())).getSheetAt(0);
		StringBuilder sb = new StringBuilder(sheet.getRow(0).getCell(0).getStringCellValue() + "|");
		for (int r = 1; r <= sheet.getLastRowNum(); r++) {
			for (int c = 0; c < sheet.getRow(r).getLastCellNum(); c++) sb.append(c > 0 ? "," : "").append(sheet.getRow(r).getCell(c).getStringCellValue());
			sb.append("|");
		}
		return sb.toString();
	}

	/**
	 * Sends one cache request for form F1 and grid items. rowid names the row, status is add, edit
	 * or delete, and fields are column name/value pairs.
	 */
	private static void cache(String rowid, String status, String... fields) throws Exception {
		MockHttpServletRequest req = grid("cache", "$id", "F1", "$gridid", "items", "$rowid", rowid, "$status", status);
		req.addParameters(map(fields));
		AppFixture.service(req);
	}

	/**
	 * Every grid request carries $SYSTEM shop, $MODULE order and $GRIDID items, and params are
	 * added after them.
	 */
	private static MockHttpServletRequest grid(String action, String... params) {
		MockHttpServletRequest req = AppFixture.request("POST", "/GridAction.cmd");
		req.addHeader("User-Agent", "Mozilla/5.0");
		req.setParameters(map("$SYSTEM", "shop", "$MODULE", "order", "$GRIDID", "items", "$ACTION", action));
		req.addParameters(map(params));
		return req;
	}

	/**
	 * Arguments alternate key and value. An odd count throws ArrayIndexOutOfBoundsException on the
	 * last key, and a repeated key keeps its last value.
	 */
	private static HashMap<String, String> map(String... pairs) {
		HashMap<String, String> map = new HashMap<String, String>();
		for (int i = 0; i < pairs.length; i += 2) map.put(pairs[i], pairs[i + 1]);
		return map;
	}

	/**
	 * The session login whose user code fills {USERCODE} and the close script's DATA.
	 */
	private static LoginModel login() {
		LoginModel login = new LoginModel();
		login.setUserCode("tom");
		return login;
	}

	/**
	 * One table column element with the given code and data type.
	 */
	private static String col(String code, String type) {
		return "<" + T + "ColumnModel><code>" + code + "</code><datatype>" + type + "</datatype></" + T + "ColumnModel>";
	}

	/**
	 * A grid column with its title and show type; more adds extra elements such as dictid and
	 * linkfields.
	 */
	private static String column(String code, String title, String show, String more) {
		return "<" + G + "ColumnModel><code>" + code + "</code><title>" + title + "</title><showtype>" + show + "</showtype>" + more + "</" + G + "ColumnModel>";
	}

	/**
	 * id is the suffix of the request parameter $items-option-<id>, field is the compared column,
	 * and type and option choose the test. more adds dictid, required or a fixed value.
	 */
	private static String opt(String id, String field, String type, String option, String more) {
		return "<" + G + "QueryOptModel><id>" + id + "</id><field>" + field + "</field><type>" + type + "</type><option>" + option + "</option>" + more
				+ "</" + G + "QueryOptModel>";
	}

	/**
	 * A page field of the given control type; for a GRID, more names the grid through dict.
	 */
	private static String field(String code, String type, String more) {
		return "<" + V + "FieldModel><code>" + code + "</code><ctrltype>" + type + "</ctrltype>" + more + "</" + V + "FieldModel>";
	}

	/**
	 * A dboperand business running operand on table GRD_ITEM of catalog system.
	 */
	private static String biz(String code, String operand) {
		return "<" + B + "><code>" + code + "</code><type>dboperand</type><operand>" + operand + "</operand><catalog>system</catalog><item>GRD_ITEM</item></" + B + ">";
	}
}
