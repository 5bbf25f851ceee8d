/*
 * Unit tests that build a small application on disk and drive each tag class directly against mock
 * page contexts. writeApp writes the view crm/order, with one field per control type, together
 * with its dictionary, attachment, grid, business, recordset and tree configs, and then adds
 * database rows. Each test first calls open, which runs the edit action so the request carries the
 * attributes the tags read. render then calls the setters, doStartTag, the body and doEndTag in
 * the order the JSP engine uses. DesignerTest and DesignerIT reuse writeApp, so they depend on the
 * same fixture.
 */
package com.brivovia.framework.taglib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.brivovia.commons.DateTime;
import com.brivovia.framework.AppFixture;
import com.brivovia.framework.model.RequestModel;

import java.lang.reflect.Method;

import javax.servlet.jsp.tagext.BodyTag;
import javax.servlet.jsp.tagext.Tag;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockBodyContent;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockPageContext;

/**
 * J39-J68: the tags render the fields of a page that the module action crm/order?$ACTION=edit
 * sets up (VALUEOBJECT, PAGEOBJECT, CONTROLLER, RIGHTOBJECT), with its dictionary and rights.
 * The portlet tag is tested in PortalTest.
 */
public class TagsTest {
	/**
	 * The config XML names each element by the fully qualified class of its model, and these
	 * prefixes build those element names.
	 */
	static final String V = "com.brivovia.framework.model.view.", M = "com.brivovia.framework.model.";

	/**
	 * The body is not escaped, so it must already be well-formed XML; the recordset tags below
	 * therefore spell their angle brackets as &lt; and &gt;.
	 */
	static String el(String name, String body) {
		return "<" + name + ">" + body + "</" + name + ">";
	}

	/**
	 * The field's name is its code in upper case, for example field("name", "TEXT", "") gives the
	 * code name and the name NAME, which is why TitleTag prints NAME and the designer shows
	 * [MADE].
	 */
	static String field(String code, String type, String more) {
		return el(V + "FieldModel", "<code>" + code + "</code><name>" + code.toUpperCase() + "</name><ctrltype>" + type + "</ctrltype>" + more);
	}

	/**
	 * Turns alternating key and value arguments into map entries, so map("del", "N") gives one
	 * entry del to N; an odd count throws ArrayIndexOutOfBoundsException when it reads the last
	 * value.
	 */
	static String map(String... kv) {
		String s = "";
		for (int i = 0; i < kv.length; i += 2) s += "<entry><string>" + kv[i] + "</string><string>" + kv[i + 1] + "</string></entry>";
		return s;
	}

	/** The view crm/order (a page with a field of every control type), its dictionary and rights. */
	public static void writeApp() throws Exception {
		// All the config writes fall between create and load, so the files are in place when the
		// application reads them.
		AppFixture.create();
		String items = "";
		// Each "key:value" pair is split at the colon into an ItemModel; the keys r, g and b are
		// what the tests select, and Red, Green and Blue are what they expect to see printed.
		for (String kv : new String[] { "r:Red", "g:Green", "b:Blue" })
			items += el(M + "dict.ItemModel", "<key>" + kv.split(":")[0] + "</key><value>" + kv.split(":")[1] + "</value>");
		// color is a fixed key/value list; bylang is a SCRIPT catalog served by the langs business
		// of module order, which the DICTVALUE check resolves to en-g.
		AppFixture.write("WEB-INF/config/crm/dictionary.xml", el(M + "dict.CatalogModel-array",
				el(M + "dict.CatalogModel", "<id>color</id><type>KEYVALUE</type><items>" + items + "</items>")
						+ el(M + "dict.CatalogModel", "<id>bylang</id><type>SCRIPT</type><module>order</module><business>langs</business>")));
		// The doc attachment type supplies the filetype pdf and maxcount 3 that AttachTag writes
		// into its input.
		AppFixture.write("WEB-INF/config/attachment.xml", el(M + "AttachmentModel-array",
				el(M + "AttachmentModel", "<code>doc</code><filetype>pdf</filetype><maxcount>3</maxcount>")));
		// One field per control type: required and length on name become required and maxlength,
		// the {YEAR} default on made becomes the current year, and the rostyle and linkfield of
		// color become its style and link attributes in the designer output.
		String fields = field("name", "TEXT", "<required>Y</required><length>20</length>") + field("note", "TEXTAREA", "")
				+ field("pwd", "PASSWORD", "") + field("ro", "READONLY", "") + field("made", "HIDDEN", "<defaults>{YEAR}</defaults>")
				+ field("color", "COMBOX", "<dict>color</dict><rostyle>color:red</rostyle><linkfield>name</linkfield>")
				+ field("tags", "CHECKBOX", "<dict>color</dict>") + field("size", "RADIO", "<dict>color</dict>")
				+ field("multi", "MULTIBOX", "<dict>color</dict>") + field("kind", "PROP", "<dict>color</dict><defaults>r</defaults>")
				+ field("colorname", "DICTVALUE", "<dict>color</dict><params>color</params>") + field("label", "SPAN", "<length>80</length>")
				+ field("files", "ATTACH", "<dict>doc</dict>") + field("items", "GRID", "<dict>items</dict>")
				+ field("doc", "OFFICEOCX", "") + field("body", "EDITOR", "") + field("frame", "IFRAME", "")
				+ field("cats", "TREE", "<dict>cats</dict>") + field("latest", "RECORDSET", "<dict>latest</dict>")
				+ field("word", "WORDTEXT", "") + field("wtitle", "WORKTITLE", "") + field("wcomment", "WORKCOMMENT", "")
				+ field("home", "PORTLET", "<dict>home</dict>") + field("js", "JAVASCRIPT", "<defaults>order.js</defaults>")
				+ field("q", "OPTION", "") + field("amount", "VALUE", "<bandaction>del</bandaction>");
		// save carries the submit type, the BUTTON showtype and the params name that verifyForm is
		// given; del is a LINK acting on rows, which the designer turns into multi="checkbox".
		String actions = el(V + "ActionModel", "<code>save</code><name>Save</name><type>submit</type><showtype>BUTTON</showtype><icon>save.png</icon><href>save</href><params>name</params>")
				+ el(V + "ActionModel", "<code>del</code><name>Delete</name><showtype>LINK</showtype><operand>rows</operand>");
		// Rights of the ANONYMOUS role: R on note and size turns them into plain text, H on pwd
		// turns it into an empty hidden input, N on ro and frame prints nothing for them, and N on
		// the del action suppresses its button.
		String right = el(V + "RightModel", el("fields", map("note", "R", "pwd", "H", "ro", "N", "size", "R", "frame", "N")) + el("actions", map("del", "N")));
		// $ACTION=edit selects the first controller, whose forward open asserts; view adds the
		// second tab that TabberTag lists; save is the ajax action whose jsonsubmit check(); lands
		// in the submit script.
		String ctrl = el(V + "ControllerModel", "<action>edit</action><name>Edit</name><roles>ANONYMOUS</roles><mode>submit</mode><exportpage>edit</exportpage><enabletab>Y</enabletab>"
				+ "<right><entry><string>ANONYMOUS</string>" + right + "</entry></right>")
				+ el(V + "ControllerModel", "<action>view</action><name>View</name><roles>ANONYMOUS</roles><mode>submit</mode><enabletab>Y</enabletab>")
				+ el(V + "ControllerModel", "<action>save</action><roles>ANONYMOUS</roles><mode>ajax</mode><jsonsubmit>check();</jsonsubmit><onsubmit/>");
		// Page main holds the fields and actions; page sets holds one field set, whose field codes
		// get the set code as a prefix in the layout (s$qty). Templets edit and wide both lay out
		// main, at 4 and 6 columns, and sets lays out page sets.
		AppFixture.write("WEB-INF/config/crm/order/view.xml", el(V + "ViewModel", "<system>crm</system><code>order</code><name>Order</name><flow>N</flow>"
				+ el("control", ctrl) + el("pages", el(V + "PageModel", "<code>main</code>" + el("fields", fields) + el("actions", actions))
						+ el(V + "PageModel", "<code>sets</code>" + el("fieldset", el(V + "FieldSetModel", "<code>s</code>"
								+ el("fields", field("part", "JSPPAGE", "<dict>part.jsp</dict>") + field("qty", "TEXT", ""))))))
				+ el("templets", el(V + "TempletModel", "<templet>edit</templet><page>main</page><style>form</style><cols>4</cols><jsfile>order.js</jsfile>")
						+ el(V + "TempletModel", "<templet>wide</templet><page>main</page><style>form</style><cols>6</cols>")
						+ el(V + "TempletModel", "<templet>sets</templet><page>sets</page><style>form</style>"))
				+ el("layout", el(V + "LayoutModel", "<code>main</code>"))));
		String col = "com.brivovia.framework.model.grid.ColumnModel";
		// The CODE column maps its keys through the dictionary color, so the grid shows Green for
		// row g; the rows come from the business itemq.
		AppFixture.write("WEB-INF/config/crm/order/items-grid.xml", el(M + "grid.GridModel", "<code>items</code><columns>"
				+ el(col, "<code>CODE</code><title>Code</title><showtype>COMBOX</showtype><dictid>color</dictid>") + el(col, "<code>QTY</code><title>Qty</title><showtype>TEXT</showtype>")
				+ "</columns>" + el("query", "<business>itemq</business>")));
		// itemq selects from the CRM_ITEM table created below. langs builds one ItemModel from the
		// EAPKEY and lang options, so the key g with lang en gives the value en-g.
		AppFixture.write("WEB-INF/config/crm/order/business.xml", el(M + "biz.BusinessModel-array", el(M + "biz.BusinessModel",
				"<code>itemq</code><type>dboperand</type><operand>RETRIEVE</operand><catalog>system</catalog><script>select CODE, QTY from CRM_ITEM</script>")
				+ el(M + "biz.BusinessModel", "<code>langs</code><type>script</type><script>import " + M + "dict.ItemModel; ItemModel i = new ItemModel();"
						+ " i.setKey(mapOpts.get(\"EAPKEY\")); i.setValue(mapOpts.get(\"lang\") + \"-\" + mapOpts.get(\"EAPKEY\")); new ItemModel[] { i };</script>")));
		// count 1 shows only the first row, and the odd-row tags concatenate li, $INDEX, #CODE and
		// /li, so row g gives <li>1g</li>.
		AppFixture.write("WEB-INF/config/crm/order/recordsetview.xml", el(M + "grid.RecordsetViewModel-array", el(M + "grid.RecordsetViewModel",
				"<code>latest</code><grid>items</grid><count>1</count><tags><entry><string>odd</string><string-array><string>&lt;li&gt;</string><string>$INDEX</string><string>#CODE</string><string>&lt;/li&gt;</string></string-array></entry></tags>")));
		// The runurl run.cmd is passed on to initTree by TreeTag.
		AppFixture.write("WEB-INF/config/crm/order/tree.xml", el(M + "tree.TreeModel-array", el(M + "tree.TreeModel", "<code>cats</code><runurl>run.cmd</runurl>")));
		AppFixture.load();
		AppFixture.sql("create table CRM_ITEM(CODE varchar(10), QTY integer)", "insert into CRM_ITEM values('g', 2)",
				"insert into CRM_ITEM values('b', 5)", "insert into EAP_WORK(WID, WORKTYPE) values('w1', 'TODO')",
				"insert into EAP_TODO(WID, COMMENTS) values('w1', 'agreed')",
				"insert into EAP_INSTANCE(INSTANCEID, TITLE) values('i1', 'Order <1>')");
	}

	/**
	 * The fixture is built once per class and shared by all tests, which is why the one test that
	 * edits a row restores it in a finally block.
	 */
	@BeforeClass
	public static void setUp() throws Exception {
		writeApp();
	}

	/** The request as the module action crm/order?$ACTION=edit hands it to its page. */
	static MockHttpServletRequest open(String... params) throws Exception {
		// Every test starts here: the edit action runs through AppFixture.service and must forward
		// to order/edit.jsp, which shows that the request now carries VALUEOBJECT and the other
		// attributes.
		MockHttpServletRequest req = AppFixture.request("GET", "/crm/order.cmd");
		req.addHeader("User-Agent", "Mozilla/5.0 (Windows NT 10.0) Chrome/120");
		req.addParameter("$ACTION", "edit");
		// Extra arguments come in name/value pairs, so open("name", "Ann") adds name=Ann, and the
		// tags then show these values as the field values.
		for (int i = 0; i < params.length; i += 2) req.addParameter(params[i], params[i + 1]);
		assertEquals("order/edit.jsp", AppFixture.service(req).getForwardedUrl());
		return req;
	}

	/** Renders a tag as the JSP engine runs it; attributes "name=value", a body "|text". */
	static String render(MockHttpServletRequest req, Tag tag, String... attrs) throws Exception {
		// Output is read from this fresh response, so each call returns only what its own tag
		// wrote.
		MockHttpServletResponse res = new MockHttpServletResponse();
		// The page context wraps the shared request, so the tag sees what the action stored and
		// can add to it, for example the onload script on VALUEOBJECT.
		tag.setPageContext(new MockPageContext(null, req, res));
		String body = null;
		for (String a : attrs) {
			if (a.startsWith("|")) {
				body = a.substring(1);
				continue;
			}
			// k keeps the first '=' and v is everything after it: "defaultv=No.{YEAR}" gives k
			// "defaultv=" and v "No.{YEAR}", and any later '=' stays inside the value.
			String k = a.substring(0, a.indexOf('=') + 1), v = a.substring(k.length());
			// The setter is matched by name regardless of case among public one-argument methods;
			// an int parameter gets the value parsed, any other gets the string, and an attribute
			// with no setter is silently ignored.
			for (Method m : tag.getClass().getMethods())
				if (m.getName().equalsIgnoreCase("set" + k.replace("=", "")) && m.getParameterCount() == 1)
					m.invoke(tag, m.getParameterTypes()[0] == int.class ? (Object) Integer.valueOf(v) : v);
		}
		// The body is handed over only when doStartTag asks for buffering and a body was given,
		// and the cast then needs the tag to implement BodyTag.
		if (tag.doStartTag() == BodyTag.EVAL_BODY_BUFFERED && body != null)
			((BodyTag) tag).setBodyContent(new MockBodyContent(body, res));
		// The return value of doEndTag is ignored; the result is whatever the tag wrote.
		tag.doEndTag();
		return res.getContentAsString();
	}

	/**
	 * Tags append onload and submit scripts to this model, and the tests read those scripts back
	 * through it.
	 */
	static RequestModel vo(MockHttpServletRequest req) {
		return (RequestModel) req.getAttribute("VALUEOBJECT");
	}

	@Test
	public void inputTagsWriteValueByRight() throws Exception {
		// secret has no field in the view, so it shows how a tag behaves when no right applies.
		MockHttpServletRequest req = open("name", "Ann", "note", "a\nb", "pwd", "s3", "ro", "r1", "secret", "s4");
		// format comes out as mask and maxvalue/minvalue as max/min, in the tag's own order
		// followed by a full-width style, not in the order the attributes were given.
		assertTrue(render(req, new TextTag(), "name=name", "maxlength=20", "required=true", "format=####", "maxvalue=9", "minvalue=1").startsWith(
				"<input type=\"text\" id=\"name\" name=\"name\" value=\"Ann\" required=\"true\" mask=\"####\" maxlength=\"20\" max=\"9\" min=\"1\" style=\"width:100%;\">"));
		// code has neither a field nor a request value, so defaultv is used, with {YEAR} replaced
		// by DateTime.getYear().
		assertTrue(render(req, new TextTag(), "name=code", "defaultv=No.{YEAR}").contains("value=\"No." + DateTime.getYear() + "\""));
		assertEquals("<span>Ann</span>\r\n", render(req, new SpanTag(), "name=name"));
		// note has right R, so its value prints as text, with the newline in "a\nb" written as
		// <br>.
		assertEquals("a<br>b", render(req, new TextareaTag(), "name=note"));
		// a stored password is not written into the page
		assertEquals("<input type=\"hidden\" id=\"pwd\" name=\"pwd\" value=\"\">\n", render(req, new PasswordTag(), "name=pwd"));
		assertTrue(render(req, new PasswordTag(), "name=secret").startsWith("<input type=\"password\" id=\"secret\" name=\"secret\" value=\"\""));
		assertEquals("", render(req, new ReadonlyTag(), "name=ro"));
		// unbitted=true makes even a field with right N emit its value as a hidden input.
		assertEquals("<input type=\"hidden\" id=\"ro\" name=\"ro\" value=\"r1\">\n", render(req, new ReadonlyTag(), "name=ro", "unbitted=true"));
		assertEquals("<input type=\"hidden\" id=\"made\" name=\"made\" value=\"" + DateTime.getYear() + "\">\n",
				render(req, new HiddenTag(), "name=made", "defaultv={YEAR}"));
		// required gives the red star, the R field note gets &nbsp; in place of the star, and the
		// N field ro prints nothing.
		assertEquals("NAME<font color=red>*</font>", render(req, new TitleTag(), "name=name"));
		assertEquals("NOTE&nbsp;", render(req, new TitleTag(), "name=note"));
		assertEquals("", render(req, new TitleTag(), "name=ro"));
		assertEquals("<script type=\"text/javascript\" src=\"order.js\"></script>\n", render(req, new JavascriptTag(), "value=order.js"));
		// a double quote in an attribute is written as &quot;, once in the title too
		String s = render(req, new TextTag(), "name=name", "onclick=go(\"a\")", "title=say \"hi\"");
		assertTrue(s, s.contains(" onclick=\"go(&quot;a&quot;)\"") && s.contains(" title=\"say &quot;hi&quot;\""));
	}

	@Test
	public void dictionaryTagsListItems() throws Exception {
		MockHttpServletRequest req = open("color", "g", "tags", "r,b", "size", "g", "multi", "r,g", "kind", "b", "label", "g");
		// The body option comes first, then the dictionary items, with the request value g marked
		// selected.
		String s = render(req, new SelectTag(), "name=color", "|<option value=\"\">-</option>");
		assertTrue(s, s.contains("<option value=\"\">-</option>\n<option value=\"r\">Red</option>\n<option value=\"g\" selected=\"selected\">Green</option>"));
		// SelectTag stores the selected key in the request attribute SELECTEDVALUE.
		assertEquals("g", req.getAttribute("SELECTEDVALUE"));
		s = render(req, new CheckboxTag(), "name=tags");
		// The comma-separated value r,b checks Red and Blue, while Green is printed unchecked.
		assertTrue(s, s.contains("checked>Red") && s.contains("\"color\">Green") && s.contains("checked>Blue"));
		// size has right R, so the radio prints only the label of its value g.
		assertEquals("Green", render(req, new RadioTag(), "name=size"));
		// one has no field, so value Y and the body Yes make a plain radio input.
		assertTrue(render(req, new RadioTag(), "name=one", "value=Y", "|Yes").startsWith("<input type=\"radio\" id=\"one\" name=\"one\" value=\"Y\">Yes"));
		s = render(req, new MultiBoxTag(), "name=multi");
		// The hidden input keeps r,g, and only the labels of the chosen keys follow it.
		assertTrue(s, s.startsWith("<input type=\"hidden\" id=\"multi\" name=\"multi\" value=\"r,g\" dictid=\"color\">") && s.contains("Red") && s.contains("Green") && !s.contains("Blue"));
		// The request value b wins over defaultv r, and its label Blue follows the hidden input.
		assertEquals("<input type=\"hidden\" id=\"kind\" name=\"kind\" value=\"b\">\nBlue", render(req, new PropTag(), "name=kind", "defaultv=r", "dictid=color"));
		// parents=color feeds the request's color value g into the lookup, giving Green.
		assertTrue(render(req, new DictValueTag(), "name=colorname", "parents=color").contains("readonly=\"true\" id=\"colorname\" name=\"colorname\" value=\"Green\""));
		// a bracketed constant parameter goes to the dictionary as it is, as in getDictItems
		assertEquals("en-g", com.brivovia.framework.util.TagUtil.getDictItemValue(req, "bylang", "[en]:lang", "g"));
		// a field defined without a dictionary keeps the tag's dictionary
		s = render(req, new RadioTag(), "name=label", "dictid=color");
		assertTrue(s, s.contains("Red") && s.contains("Blue"));
		s = render(req, new CheckboxTag(), "name=label", "dictid=color");
		assertTrue(s, s.contains("Red") && s.contains("Blue"));
		s = render(req, new SelectTag(), "name=label", "dictid=color");
		assertTrue(s, s.contains("<option value=\"r\">Red</option>"));
		s = render(req, new MultiBoxTag(), "name=label", "dictid=color");
		assertTrue(s, s.contains("Green"));
	}

	/**
	 * $WID, $INSTANCEID and $PAGEID make this a flow request, so the tags write parentpk w1 and
	 * formtype FLOW.
	 */
	@Test
	public void frameAndFlowTagsWriteFlowData() throws Exception {
		MockHttpServletRequest req = open("files", "7", "doc", "9", "body", "<p>x</p>", "$WID", "w1", "$INSTANCEID", "i1", "$PAGEID", "p1");
		String s = render(req, new AttachTag(), "name=files", "dictid=doc");
		// The flag joins system, module, action and field (crm-order-edit-files).
		assertTrue(s, s.contains("value=\"7\" dictid=\"doc\" style=\"width:100%;\" editable=\"true\" attach=\"doc\" filetype=\"pdf\" maxcount=\"3\" flag=\"crm-order-edit-files\" parentpk=\"w1\" formtype=\"FLOW\">")
				&& s.contains("src=\"/common/attachment/attachment.jsp?field=files\""));
		// The id in the office URL is the request value of doc.
		assertTrue(render(req, new OfficeTag(), "name=doc").contains("src=\"/plugins/office/office.jsp?field=doc&id=9\""));
		s = render(req, new WebEditorTag(), "name=body");
		// The editor's HTML value is escaped in its attribute.
		assertTrue(s.contains("value=\"&lt;p&gt;x&lt;/p&gt;\"") && s.contains("/plugins/ewebeditor/ewebeditor.htm?id=body&style=eap"));
		// frame has right N and prints nothing; pane is not a field, so it is rendered, and width
		// 300 becomes 300px.
		assertEquals("", render(req, new IFrameTag(), "name=frame"));
		assertTrue(render(req, new IFrameTag(), "name=pane", "defaultv=x", "width=300").startsWith("<iframe id=\"pane\" name=\"pane\" src=\"\" dictid=\"x\" frameborder=\"no\" border=\"0\"  width=\"300px\" height=\"100%\">"));
		assertTrue(vo(req).getJsOnload().contains("refreshField('pane');"));
		String js = vo(req).getJsOnSubmit();
		// The office and editor tags register their save calls in the submit script of
		// VALUEOBJECT.
		assertTrue(js, js.contains("doc_iframe').contentWindow.saveToServer();") && js.contains("body_iframe').contentWindow.getHTML();"));
		assertTrue(render(req, new WebEditorTag(), "name=body", "height=400px").contains(" height=\"400px\" border=\"0\""));
		// The wordtext flag is built from $PAGEID and the field name, giving p1-word.
		assertTrue(render(req, new WordTextTag(), "name=word").contains("flag=\"p1-word\" parentpk=\"w1\" formtype=\"FLOW\" wordtext=\"p1-word\" wid=\"w1\">"));
		// The title of instance i1 is escaped, so Order <1> comes out as Order &lt;1&gt;.
		assertTrue(render(req, new WorkTitleTag(), "name=wtitle").startsWith("<input type=\"text\" id=\"wtitle\" name=\"wtitle\" value=\"Order &lt;1&gt;\""));
		assertTrue(render(req, new WorkCommentTag(), "name=wcomment").endsWith(">agreed</textarea>\n"));
	}

	@Test
	public void dataTagsShowConfiguredRows() throws Exception {
		MockHttpServletRequest req = open();
		String s = render(req, new GridTag(), "id=items", "name=items", "gridid=items");
		// The grid writes an empty div plus a script that creates a Datagrid variable named grid
		// followed by its id.
		assertTrue(s, s.startsWith("<div id=\"items\" class=\"gridbox\">\n</div>\n<script>\nvar griditems = new Datagrid('items');\ngriditems.init({"));
		assertTrue(s.contains("\"value\":\"Green\""));
		// The rows are added on load, keyed by the lower-cased column codes.
		assertTrue(vo(req).getJsOnload().contains("griditems.addRow([{\"code\":\"g\",\"qty\":\"2\"},{\"code\":\"b\",\"qty\":\"5\"}],true);"));
		// With count 1 only the first row g prints: $INDEX 1 followed by #CODE g.
		assertEquals("<div id=\"latest\">\r\n<li>1g</li>\r\n</div>\r\n", render(req, new RecordsetTag(), "id=latest", "name=latest", "dictid=latest"));
		assertTrue(render(req, new TreeTag(), "id=cats", "dictid=cats").contains("initTree('crm','order','cats','','','run.cmd',"));
		assertTrue(vo(req).getJsOnload().contains("loadTree('cats','crm','order','cats');"));
		// An unbitted tree writes only a hidden input, with a $-prefixed id and an empty value.
		assertEquals("<input type=\"hidden\" id=\"$ro\" name=\"$ro\" value=\"\">\n", render(req, new TreeTag(), "id=ro", "dictid=cats", "unbitted=true"));
	}

	/** A stored record field and a request value are escaped where they go into the page. */
	@Test
	public void storedAndRequestValuesAreEscaped() throws Exception {
		// The portlet id carries a double quote, which TabberTag must write as &quot;.
		MockHttpServletRequest req = open("$PORTLETID", "p\"1");
		// Row g is renamed to <i> and restored in finally, so the other tests still find g.
		AppFixture.sql("update CRM_ITEM set CODE='<i>' where CODE='g'");
		try {
			assertEquals("<div id=\"latest\">\r\n<li>1&lt;i&gt;</li>\r\n</div>\r\n", render(req, new RecordsetTag(), "id=latest", "name=latest", "dictid=latest"));
		} finally {
			AppFixture.sql("update CRM_ITEM set CODE='g' where CODE='<i>'");
		}
		String s = render(req, new TabberTag(), "type=portlet");
		assertTrue(s, s.contains(" pid=\"p&quot;1\" dictid=\"crm-order-edit\""));
	}

	@Test
	public void pageTagsFollowViewAndActionRights() throws Exception {
		MockHttpServletRequest req = open("label", "<b>");
		// href=save becomes cmd="save", the icon is looked up under /images/icon, and the click
		// goes through runFormCmd.
		assertTrue(render(req, new ButtonTag(), "name=save", "value=Save", "type=submit", "showtype=BUTTON", "icon=save.png", "href=save").contains(
				"onclick=\"runFormCmd(this);return false;\" cmdname=\"save\" cmdtype=\"submit\" title=\"Save\" cmd=\"save\"><b style=\"background-image: url('/images/icon/save.png');\"></b>Save</button>"));
		// The save action's jsonsubmit check(); runs first, then verifyForm with the action's
		// params name.
		assertTrue(vo(req).getJsOnSubmit().contains("if (obj.getAttribute('cmdname')=='save') {\r\ncheck();\r\n\t\tif (!verifyForm('save','name')) return false;"));
		// del has right N for this role, so no link is printed.
		assertEquals("", render(req, new ButtonTag(), "name=del", "showtype=LINK"));
		// the designer writes no showtype for an action without one: a link
		assertTrue(render(req, new ButtonTag(), "name=print", "value=Print", "type=button").startsWith("<a href=\"#\" id=\"print\""));
		// With no action attribute, the form posts to order.cmd, which matches the request path.
		assertEquals("<form id=\"f\" name=\"f\" style=\"margin:0px; padding:0px;\"  action=\"order.cmd\" method=\"post\">\n<p/>\n</form>\n", render(req, new FormTag(), "name=f", "|<p/>"));
		assertTrue(render(req, new HeaderTag(), "type=form").contains("<LINK href=\"../css/main.css\""));
		String s = render(req, new TabberTag(), "type=form");
		assertTrue(s, s.contains("<a onclick=\"runSubModuleTab(this);\" class=\"selected\" modid=\"order\" action=\"edit\"") && s.contains("action=\"view\" params=\"\">View</a>"));
		assertTrue(render(req, new WriteTag(), "name=VALUEOBJECT", "property=$JSONLOAD").contains("objValidator.init();"));
		// The raw parameter <b> is escaped when written.
		assertEquals("&lt;b&gt;", render(req, new WriteTag(), "name=VALUEOBJECT", "property=label"));
		assertEquals("/result.jsp", render(req, new ConfigItemTag(), "catalog=global-page", "property=result"));
		assertEquals("{\"code\":\"main\"}", render(req, new LayoutTag(), "system=crm", "module=order", "name=main"));
		// A fresh request to the page that does not run the action, so DeclareTag below must build
		// VALUEOBJECT itself.
		req = AppFixture.request("GET", "/crm/order/edit.jsp");
		req.addParameter("cmdtype", "sso");
		// cmdtype sso is written as ssologin.
		assertEquals("<input type=\"hidden\" id=\"cmdtype\" name=\"cmdtype\" value=\"ssologin\">\r\n", render(req, new LoginParamTag()));
		// Declaring crm/order edit main sets up the request, so the rights apply from here on.
		render(req, new DeclareTag(), "system=crm", "module=order", "action=edit", "page=main");
		assertEquals("crm", vo(req).getSystem());
		// Under the declared rights note is R, so it prints no textarea.
		assertFalse(render(req, new TextareaTag(), "name=note").contains("<textarea"));
	}
}
