/*
 * Checks that TempletUtil lays out the fields of a view page as an HTML table of placeholder
 * buttons and writes it under the module's config folder, and that HtmlJspUtil.translateJSP turns
 * that HTML into a JSP of htm tags. generate, which DesignerIT reuses, runs both steps for templet
 * edit; the other tests vary the templet, its page and the last constructor argument, where "Y"
 * gives the paragraph-based mobile layout. assertRows checks that the column spans of every table
 * row add up to the templet's cols.
 */
package com.brivovia.framework.templet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.brivovia.framework.AppData;
import com.brivovia.framework.AppFixture;
import com.brivovia.framework.model.view.ViewModel;
import com.brivovia.framework.taglib.TagsTest;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.BeforeClass;
import org.junit.Test;

/** J78/J79: the placeholder layout of the page crm/order main and the JSP made from it. */
public class DesignerTest {
	@BeforeClass
	public static void setUp() throws Exception {
		TagsTest.writeApp();
	}

	static String read(String path) throws Exception {
		// Paths are relative to the fixture's root, and the content is read as UTF-8.
		return new String(Files.readAllBytes(new File(AppFixture.root, path).toPath()), StandardCharsets.UTF_8);
	}

	/** The layout of templet edit written as edit.html, and the JSP page made from it. */
	public static String[] generate() throws Exception {
		TempletUtil util = new TempletUtil("crm", "order", "edit", "N");
		util.createHtmlTemplet("form");
		// writeHtml returns the layout and also stores it in the module's config folder, which the
		// first assertion compares against.
		String html = util.writeHtml("edit.html");
		ViewModel view = AppData.getInstance().getView("crm", "order");
		// Page index 0 is main and templet index 0 is edit, as declared in writeApp.
		return new String[] { html, HtmlJspUtil.translateJSP("crm", "order", html, view.getPages()[0], view.getTemplets()[0], view.getControl(), false) };
	}

	@Test
	public void formLayoutBecomesJspOfDeclaredTags() throws Exception {
		String[] out = generate();
		String html = out[0];
		assertEquals(html, read("WEB-INF/config/crm/order/edit.html"));
		// Fields without a table cell, such as the hidden made and the OPTION q, come first as
		// placeholder buttons.
		assertTrue(html.startsWith("<input id=\"made\" type=\"button\" ctrltype=\"field\" style=\"border:0px;background:blue;color:white;\" name=\"made\" value=\"[MADE]\" />\r\n<input id=\"q\""));
		// A title placeholder takes the $$ prefix on the field code and the label NAME:, inside a
		// caption cell 150px wide.
		assertTrue(html.contains("<tr>\r\n<td class=\"caption\" style=\"width:150px;\"><input id=\"$$name\" type=\"button\" ctrltype=\"title\" style=\"border:0px;\" name=\"$$name\" value=\"NAME:\" />\r\n</td>\r\n<td>"));
		assertRows(html, 4);
		// The textarea note spans 3 of the 4 columns.
		assertTrue(html.contains("<td colspan=\"3\"><input id=\"note\""));
		// The del action, which acts on rows, follows amount in that field's cell.
		assertTrue(html.contains("value=\"[AMOUNT]\" />\r\n<input id=\"$action-del\" type=\"button\" ctrltype=\"action\" name=\"$action-del\" value=\"Delete\" />\r\n</td>"));
		// The other actions fill a last row that spans all 4 columns.
		assertTrue(html.contains("<tr><td colspan=\"4\" align=\"center\"><input id=\"$action-save\" type=\"button\" ctrltype=\"action\" name=\"$action-save\" value=\"Save\" />\r\n</td></tr>\r\n</table>"));

		String jsp = out[1];
		// The JSP starts with the form.jsp shell from the templet folder, and the first 150
		// characters are compared.
		assertTrue(jsp.startsWith(read("WEB-INF/templet/form.jsp").substring(0, 150)));
		assertTrue(jsp.contains("<htm:javascript name=\"jsfile\" value=\"order.js\"/>\n</head>") && jsp.contains("<table width=\"100%\" align=\"center\"><tr><td>\n<htm:hidden id=\"made\" name=\"made\" defaultv=\"{YEAR}\"/>"));
		assertTrue(jsp.contains("<htm:text id=\"name\" name=\"name\" title=\"NAME\" required=\"true\" maxlength=\"20\"/>"));
		assertTrue(jsp.contains("<td class=\"caption\" style=\"width:150px;\"><htm:title name=\"name\"/>"));
		assertTrue(jsp.contains("<htm:select id=\"color\" name=\"color\" title=\"COLOR\" dictid=\"color\" style=\"color:red\" link=\"name\"/>"));
		assertTrue(jsp.contains("<htm:grid id=\"items\" name=\"items\" title=\"ITEMS\" gridid=\"items\"/>"));
		assertTrue(jsp.contains("<htm:javascript name=\"js\" value=\"order.js\"/>") && jsp.contains("<htm:button name=\"del\" value=\"Delete\" showtype=\"LINK\" multi=\"checkbox\"/>"));
		// Every placeholder button has been replaced by a tag.
		assertFalse(jsp.contains("ctrltype="));
		// Every tag and attribute is one that WEB-INF/systags.tld declares, none of them twice.
		String tld = read("WEB-INF/systags.tld");
		// Group 1 is the tag name and group 2 its attribute list.
		Matcher tag = Pattern.compile("<htm:(\\w+)((?: [\\w]+=\"[^\"]*\")*)/?>").matcher(jsp);
		int n = 0;
		for (; tag.find(); n++) {
			// DOTALL with a lazy match stops at the first </tag> after the name, so only that
			// tag's definition is searched.
			Matcher def = Pattern.compile("<tag>\\s*<name>" + tag.group(1) + "</name>(.*?)</tag>", Pattern.DOTALL).matcher(tld);
			assertTrue(tag.group(), def.find());
			HashSet<String> seen = new HashSet<>();
			// seen.add returns false for an attribute written twice, which fails the check.
			for (Matcher a = Pattern.compile(" (\\w+)=").matcher(tag.group(2)); a.find();)
				assertTrue(tag.group(), seen.add(a.group(1)) && def.group(1).contains("<name>" + a.group(1) + "</name>"));
		}
		// 26 fields, titles of the 24 shown ones, 2 buttons and 5 tags of the shell
		assertEquals(26 + 24 + 2 + 5, n);
	}

	/** Each row of the layout spans the templet's columns, none outside a row. */
	static void assertRows(String html, int cols) {
		// The text runs from the first <tr> to just before the last </tr>, so splitting on
		// "</tr>\r\n" leaves every part starting with <tr>.
		String table = html.substring(html.indexOf("<tr>"), html.lastIndexOf("</tr>"));
		for (String row : table.split("</tr>\r\n")) {
			assertTrue(row, row.startsWith("<tr>"));
			int n = 0;
			for (Matcher td = Pattern.compile("<td(?: colspan=\"(\\d+)\")?").matcher(row); td.find();)
				n += td.group(1) == null ? 1 : Integer.parseInt(td.group(1));
			assertEquals(row, cols, n);
		}
	}

	@Test
	public void wideMobileAndListLayouts() throws Exception {
		TempletUtil util = new TempletUtil("crm", "order", "wide", "N");
		util.createHtmlTemplet("form");
		// Templet wide lays out the same page over 6 columns.
		assertRows(util.writeHtml("wide.html"), 6);
		util = new TempletUtil("crm", "order", "edit", "Y");
		util.createHtmlTemplet("form");
		String html = util.writeHtml("mobile.html");
		// The mobile layout puts q first, before the paragraphs.
		assertTrue(html.startsWith("<input id=\"q\""));
		assertTrue(html.contains("<p class=\"detail\">\n<span class=\"caption\"><input id=\"$$name\""));
		assertTrue(html.endsWith("<p class=\"action\"><input id=\"$action-save\" type=\"button\" ctrltype=\"action\" name=\"$action-save\" value=\"Save\" />\r\n</p>"));
		util = new TempletUtil("crm", "order", "edit", "N");
		// The list style starts with the action placeholders.
		util.createHtmlTemplet("list");
		assertTrue(util.writeHtml("list.html").startsWith("<input id=\"$action-save\""));
		assertNotNull(read("WEB-INF/config/crm/order/list.html"));
	}

	/** A mobile layout of field sets alone; a JSPPAGE field includes its page from the module's folder. */
	@Test
	public void fieldSetPageIncludesModulePage() throws Exception {
		TempletUtil util = new TempletUtil("crm", "order", "sets", "Y");
		util.createHtmlTemplet("form");
		String html = util.writeHtml("sets.html");
		// Fields inside set s take its code as a prefix, giving s$qty.
		assertTrue(html, html.contains("id=\"s$qty\""));
		ViewModel view = AppData.getInstance().getView("crm", "order");
		// Page index 1 and templet index 2 are the sets page and its templet.
		String jsp = HtmlJspUtil.translateJSP("crm", "order", html, view.getPages()[1], view.getTemplets()[2], view.getControl(), false);
		// The JSPPAGE field's dict part.jsp is included from the module's folder /crm/order.
		assertTrue(jsp, jsp.contains("<%@ include file=\"/crm/order/part.jsp\"%>"));
	}
}
