package com.brivovia.framework.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.brivovia.framework.AppFixture;
import com.brivovia.framework.model.LoginModel;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.Properties;
import java.util.TreeMap;

import org.junit.BeforeClass;
import org.junit.Test;

/** The utilities the jobs share: Reflect, PojoMap, placeholders, the navigator lookup and PropertyUtil. */
public class UtilTest {
	@BeforeClass
	public static void setUp() throws Exception {
		AppFixture.create();
	}

	/** Business and bean calls: a String argument is converted for a primitive parameter, anything else kept. */
	@Test
	public void reflectConvertsStringsOnly() throws Exception {
		for (Object arg : new Object[] { "5", Integer.valueOf(5) }) {
			Object[] args = { arg };
			Reflect.checkParamsByMethod("java.lang.Math", "abs", args);
			assertEquals(5, ((Number) args[0]).intValue());
		}
		Object[] args = { null };
		Reflect.checkParamsByMethod("java.lang.Math", "abs", args);
		assertNull(args[0]);
		assertEquals(12, Reflect.convertObjectType("java.lang.Integer", "12"));
	}

	@Test
	public void pojoMapSetsValueInAnyMap() throws Exception {
		TreeMap<String, Object> map = new TreeMap<String, Object>();
		map.put("Name", "a");
		PojoMap.setFieldValue(map, "NAME", "b");
		assertEquals("{Name=b}", map.toString());
	}

	@Test
	public void placeholdersTakeUserValuesAsTheyAre() throws Exception {
		LoginModel login = new LoginModel();
		login.setUserName("A$1\\b");
		assertEquals("A$1\\b/", Utilities.getPropValue(login, "{USERNAME}/{DEPTCODE}"));
	}

	/** A refresh with no system list leaves no module map: a menu item lookup finds nothing. */
	@Test
	public void navigatorLookupWithoutModules() throws Exception {
		NavigatorUtil.refresh();
		assertNull(NavigatorUtil.getAction("crm", "order", "list"));
	}

	/** The classes under a folder whose name holds a space. */
	@Test
	public void propertyFileUnderFolderWithSpace() throws Exception {
		File root = new File(Files.createTempDirectory("prop").toFile(), "my app");
		new File(root, "WEB-INF").mkdirs();
		Files.write(new File(root, "WEB-INF/a.properties").toPath(), "k=v".getBytes("UTF-8"));
		URL classes = PropertyUtil.class.getProtectionDomain().getCodeSource().getLocation();
		try (URLClassLoader loader = new URLClassLoader(new URL[] { root.toURI().toURL(), classes }, null)) {
			Object util = loader.loadClass(PropertyUtil.class.getName()).getDeclaredConstructor().newInstance();
			Properties p = (Properties) util.getClass().getMethod("getProperty", String.class).invoke(util, "a.properties");
			assertTrue(p != null && "v".equals(p.getProperty("k")));
		}
	}
}
