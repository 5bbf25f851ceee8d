/*
 * Integration tests that write a JSP file into the web application folder named by the webapp.dir
 * system property, request it from the running container through StartIT.get, delete the file, and
 * then check the served markup. StartIT.get returns the status as res[0] and the body as res[1].
 * Each test makes its own file and removes it straight after the request, so the two tests share
 * no state.
 */
package com.brivovia.framework.taglib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.brivovia.framework.StartIT;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.Test;

/** The container compiles a page using every tag of WEB-INF/systags.tld and serves it. */
public class TagsIT {
	/**
	 * Each expected fragment traces back to an attribute in the page: the text field's defaultv
	 * {YEAR} must come out as a value starting with 20, and the configitem lookup of
	 * global-page/result must print /result.jsp inside the cfg paragraph.
	 */
	@Test
	public void pageWithEveryTagIsServed() throws Exception {
		// Without a licence no view is loaded in the container, so declare finds none and a bean
		// stands in for the VALUEOBJECT that a module action sets.
		String page = "<%@ page contentType=\"text/html; charset=UTF-8\" pageEncoding=\"UTF-8\"%>\n"
				+ "<%@ taglib uri=\"/WEB-INF/systags.tld\" prefix=\"htm\"%>\n"
				+ "<htm:declare system=\"crm\" module=\"order\" action=\"edit\" page=\"main\"/>\n"
				+ "<jsp:useBean id=\"VALUEOBJECT\" class=\"com.brivovia.framework.model.RequestModel\" scope=\"request\"/>\n"
				+ "<html><head><htm:header type=\"form\"/><htm:javascript name=\"js\" value=\"order.js\"/></head><body>\n"
				+ "<htm:form name=\"f1\" action=\"order.cmd\" method=\"post\" target=\"_self\" onsubmit=\"return true\">\n"
				+ "<htm:loginparam/><htm:tabber type=\"form\"/><htm:title name=\"name\"/>\n"
				+ "<htm:text id=\"name\" name=\"name\" title=\"Name\" required=\"true\" maxlength=\"20\" width=\"100\" defaultv=\"{YEAR}\" onchange=\"f()\"/>\n"
				+ "<htm:textarea name=\"note\" height=\"60\" datatype=\"string\"/><htm:hidden name=\"h\" defaultv=\"1\" unbitted=\"true\"/>\n"
				+ "<htm:password name=\"pwd\" maxlength=\"8\" link=\"name\"/><htm:readonly name=\"ro\" value=\"v\" styleclass=\"c\"/>\n"
				+ "<htm:span name=\"sp\" defaultv=\"s\"/><htm:prop name=\"kind\" defaultv=\"r\" dictid=\"color\"/>\n"
				+ "<htm:select name=\"color\" dictid=\"color\" expkey=\"true\" parents=\"[x]\"><option value=\"r\">Red</option></htm:select>\n"
				+ "<htm:checkbox name=\"ok\" value=\"Y\">Yes</htm:checkbox><htm:radio name=\"size\" value=\"M\">M</htm:radio>\n"
				+ "<htm:multibox name=\"multi\" dictid=\"color\" height=\"250\"/><htm:dictvalue name=\"dv\" dictid=\"color\"/>\n"
				+ "<htm:attach name=\"files\" dictid=\"doc\"/><htm:officeocx name=\"doc\" height=\"400\"/><htm:wordtext name=\"word\"/>\n"
				+ "<htm:editor name=\"body\" height=\"400\"/><htm:iframe name=\"pane\" defaultv=\"x\"/>\n"
				+ "<htm:grid id=\"items\" name=\"items\" gridid=\"items\"/><htm:recordset id=\"latest\" name=\"latest\" dictid=\"latest\"/>\n"
				+ "<htm:tree id=\"cats\" name=\"cats\" dictid=\"cats\"/><htm:portlet name=\"left\" dictid=\"home\"/>\n"
				+ "<htm:worktitle name=\"wt\" maxlength=\"50\"/><htm:workcomment name=\"wc\" height=\"80\"/>\n"
				+ "<htm:layout system=\"crm\" module=\"order\" name=\"main\"/>\n"
				+ "<htm:button name=\"save\" value=\"Save\" type=\"submit\" showtype=\"BUTTON\" icon=\"save.png\"/>\n"
				+ "</htm:form><p id=\"cfg\"><htm:configitem catalog=\"global-page\" property=\"result\"/></p>\n"
				+ "<script>var load = '<htm:write name=\"VALUEOBJECT\" property=\"$JSONLOAD\"/>';</script></body></html>\n";
		// Paths.get rejects a null first part, so the webapp.dir property must be set for these
		// tests to run; the file sits at the webapp root, so the request path /it-tags.jsp maps
		// onto it.
		Path file = Paths.get(System.getProperty("webapp.dir"), "it-tags.jsp");
		// The bytes are written as UTF-8 to match the page's pageEncoding directive.
		Files.write(file, page.getBytes(StandardCharsets.UTF_8));
		String[] res = StartIT.get("/it-tags.jsp");
		// The file is deleted before the assertions run, so a failing check does not leave it
		// behind in the webapp folder.
		Files.delete(file);
		// The body is the failure message, so the container's error page for a page that fails to
		// compile shows up in the report.
		assertEquals(res[1], "200", res[0]);
		String body = res[1];
		// Each fragment is checked on its own, with the fragment as the message, so a failure
		// names the tag whose output is missing; only the stated prefix is pinned, and the markup
		// after it is left free.
		for (String s : new String[] { "<LINK href=\"../css/main.css\"", "<script type=\"text/javascript\" src=\"order.js\">",
				"<form id=\"f1\" name=\"f1\"", "name=\"cmdtype\" value=\"login\"", "<input type=\"text\" id=\"name\" name=\"name\" value=\"20",
				"<textarea id=\"note\"", "<input type=\"hidden\" id=\"h\" name=\"h\" value=\"1\">", "<input type=\"password\" id=\"pwd\"",
				"readonly=\"true\" value=\"v\"", "<span>s</span>", "<option value=\"r\">Red</option>", "<input type=\"checkbox\" id=\"ok\" name=\"ok\" value=\"Y\"",
				"<input type=\"radio\" id=\"size\" name=\"size\" value=\"M\"", "<div id=\"multi__\"", "id=\"doc\" name=\"doc\" value=\"\" editable=\"true\"", "<input type=\"hidden\" id=\"word\" name=\"word\"",
				"ewebeditor.htm?id=body", "<iframe id=\"pane\"", "cmdname=\"save\"", "<p id=\"cfg\">/result.jsp</p>", "refreshField('pane');" })
			assertTrue(s, body.contains(s));
	}

	/** J31: result.jsp shows the message that a module action put into VALUEOBJECT. */
	@Test
	public void resultPageShowsActionMessage() throws Exception {
		// The page creates VALUEOBJECT in request scope with useBean, sets its message in a
		// scriptlet and forwards, so result.jsp reads the message from that request attribute.
		Path file = Paths.get(System.getProperty("webapp.dir"), "it-result.jsp");
		Files.write(file, ("<jsp:useBean id=\"VALUEOBJECT\" class=\"com.brivovia.framework.model.RequestModel\" scope=\"request\"/>"
				+ "<% VALUEOBJECT.setMessage(\"Saved!\"); %><jsp:forward page=\"/result.jsp\"/>").getBytes(StandardCharsets.UTF_8));
		String[] res = StartIT.get("/it-result.jsp");
		Files.delete(file);
		// Only the body is checked: the message paragraph must hold exactly the text set in the
		// scriptlet.
		assertTrue(res[1], res[1].contains("<p id=\"message\">Saved!</p>"));
	}
}
