/*
 * Builds the fixture application, turns the designed layout of templet edit into a JSP, writes it
 * as crm/order/edit.jsp under the webapp folder next to a forwarding page, and requests the
 * forwarding page from the container. All written files and folders are removed before the body is
 * checked against fragments from the generated tags.
 */
package com.brivovia.framework.templet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.brivovia.framework.StartIT;
import com.brivovia.framework.taglib.TagsTest;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.Test;

/** J79: the JSP page made from the designed layout is compiled and served by the container. */
public class DesignerIT {
	@Test
	public void generatedPageIsServed() throws Exception {
		// generate reads view crm/order from AppData, so the fixture must be written and loaded
		// first.
		TagsTest.writeApp();
		// Element 1 of the result is the JSP; element 0 is the HTML layout.
		String jsp = DesignerTest.generate()[1];
		Path dir = Paths.get(System.getProperty("webapp.dir"));
		Files.createDirectories(dir.resolve("crm/order"));
		Files.write(dir.resolve("crm/order/edit.jsp"), jsp.getBytes(StandardCharsets.UTF_8));
		// Stands in for the module action (refused without a licence), which sets VALUEOBJECT
		// and forwards to the page.
		Files.write(dir.resolve("it-designer.jsp"), ("<jsp:useBean id=\"VALUEOBJECT\" class=\"com.brivovia.framework.model.RequestModel\" scope=\"request\"/>"
				+ "<jsp:forward page=\"/crm/order/edit.jsp\"/>").getBytes(StandardCharsets.UTF_8));
		String[] res = StartIT.get("/it-designer.jsp");
		// Files come first and then the inner folder and the outer one, because Files.delete fails
		// on a folder that is not empty.
		for (String f : new String[] { "it-designer.jsp", "crm/order/edit.jsp", "crm/order", "crm" }) Files.delete(dir.resolve(f));
		// res[0] is the status and res[1] the body, which serves as the failure message.
		assertEquals(res[1], "200", res[0]);
		for (String s : new String[] { "<form id=\"form1\" name=\"form1\"", "<table width=\"100%\" align=\"center\">", "<input type=\"hidden\" id=\"made\" name=\"made\" value=\"20",
				"<input type=\"text\" id=\"name\" name=\"name\" value=\"\" required=\"true\" maxlength=\"20\"", "<select id=\"color\" name=\"color\" value=\"\" dictid=\"color\" title=\"COLOR\" style=\"color:red\">",
				"<textarea id=\"note\"", "<script type=\"text/javascript\" src=\"order.js\">", "cmdname=\"save\"", "refreshField('frame');" })
			assertTrue(s, res[1].contains(s));
	}
}
