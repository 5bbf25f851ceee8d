/*
 * Starts ActionServlet with an empty mock servlet config and checks what that start leaves behind:
 * the SYSTEM result page, one STARTUP log row, a lock row for EAP_LOG and a PLATFORM interface
 * text with DTD element declarations. With demoRun false, a login.cmd request is expected to go to
 * the result page with the licence message in $MESSAGE. A second test loads a copy of AppData's
 * class from a folder whose name holds a space, through a loader that prefers that copy.
 */
package com.brivovia.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.brivovia.framework.bo.DatabaseBo;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockServletConfig;

/** J1/J2: the start over the shipped WEB-INF files, and the licence check that then refuses. */
public class StartTest {
	@Test
	public void startLoadsShippedFilesAndLicenceCheckRefuses() throws Exception {
		ActionServlet servlet = new ActionServlet();
		// init runs the whole start, and every assertion below reads state it left in the AppData
		// singleton and the database.
		servlet.init(new MockServletConfig());

		AppData app = AppData.getInstance();
		assertEquals("/result.jsp", app.getConfigItem("SYSTEM", "global-page", "result"));
		DatabaseBo dbo = new DatabaseBo();
		// Exactly one STARTUP row is expected, so a start that logged twice fails here.
		assertEquals(1, dbo.prepareQuery("select * from eap_log where type='STARTUP'", null).size());
		assertFalse(dbo.prepareQuery("select * from eap_lock where tableid='EAP_LOG'", null).isEmpty());
		assertTrue(app.getInterfaces().get("PLATFORM").contains("<!ELEMENT"));

		// Checked first so the refusal below happens with demo mode off.
		assertFalse(app.demoRun());
		MockHttpServletRequest req = new MockHttpServletRequest("GET", "/login.cmd");
		MockHttpServletResponse res = new MockHttpServletResponse();
		servlet.service(req, res);
		assertEquals("/result.jsp", res.getForwardedUrl());
		assertEquals("license信息错误,无法运行请求!", req.getAttribute("$MESSAGE"));
	}

	/** An application folder whose path holds a space: AppData's class there finds the folder as it is named. */
	@Test
	public void basePathOfFolderWithSpace() throws Exception {
		File app = new File(Files.createTempDirectory("app").toFile(), "my app");
		File classes = new File(app, "WEB-INF/classes");
		File copy = new File(classes, "com/brivovia/framework/AppData.class");
		copy.getParentFile().mkdirs();
		// Copies from the build output under target, so the packaged build must exist before this
		// test runs.
		Files.copy(new File("target/framework/WEB-INF/classes/com/brivovia/framework/AppData.class").toPath(), copy.toPath());
		// AppData comes from the copy, every other class from the build
		ClassLoader loader = new URLClassLoader(new URL[] { classes.toURI().toURL() }, getClass().getClassLoader()) {
			@Override
			protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
				// Only AppData skips parent-first delegation; its code source then is the copy, so
				// getSystemPath works from the folder with the space.
				if (!name.equals(AppData.class.getName())) return super.loadClass(name, resolve);
				synchronized (getClassLoadingLock(name)) {
					Class<?> c = findLoadedClass(name);
					return c != null ? c : findClass(name);
				}
			}

			@Override
			public URL getResource(String name) {
				URL url = findResource(name);
				return url != null ? url : super.getResource(name);
			}
		};
		Class<?> c = loader.loadClass(AppData.class.getName());
		Object data = c.getMethod("getInstance").invoke(null);
		// Reflection is needed because this class object differs from the test's own AppData, so a
		// cast would throw ClassCastException.
		assertEquals(app.getPath() + "/", c.getMethod("getSystemPath").invoke(data));
	}
}
