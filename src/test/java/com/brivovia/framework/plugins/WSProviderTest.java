/*
 * Runs WSProvider in-process after filling system.xml's classes item with a comma-separated list
 * of two class names and loading the fixture. runStaticService and runService call the named
 * method with the given arguments. The query comes back as an ArrayList of HashMap rows keyed by
 * column label.
 */
package com.brivovia.framework.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.brivovia.framework.AppFixture;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;

import org.junit.Test;

/** J69: runService and runStaticService call the classes that system.xml lists for the web service. */
public class WSProviderTest {
	@Test
	public void runServiceInvokesListedClassAndMethod() throws Exception {
		AppFixture.create();
		String xml = new String(Files.readAllBytes(AppFixture.root.toPath().resolve("WEB-INF/system.xml")), StandardCharsets.UTF_8);
		// The replace takes effect only while the classes item is empty in the copied system.xml.
		AppFixture.write("WEB-INF/system.xml", xml.replace("\"classes\" value=\"\"",
				"\"classes\" value=\"com.brivovia.commons.EncryptUtil, com.brivovia.framework.bo.DatabaseBo\""));
		AppFixture.load();
		WSProvider ws = new WSProvider();
		// "abc" in Base64 is YWJj.
		assertEquals("YWJj", ws.runStaticService("com.brivovia.commons.EncryptUtil", "encodeBASE64", new Object[] { "abc" }));
		ArrayList<?> rows = (ArrayList<?>) ws.runService("com.brivovia.framework.bo.DatabaseBo", "query",
				new Object[] { "select 'x' as V from dual" });
		assertEquals("x", ((HashMap<?, ?>) rows.get(0)).get("V"));
		try {
			// An Integer argument matches no encodeBASE64 method, so the call fails with the
			// message asserted below.
			ws.runStaticService("com.brivovia.commons.EncryptUtil", "encodeBASE64", new Object[] { 1 });
			fail();
		} catch (Exception e) {
			assertEquals("类com.brivovia.commons.EncryptUtil的方法encodeBASE64不存在或参数不匹配！", e.getMessage());
		}
	}
}
