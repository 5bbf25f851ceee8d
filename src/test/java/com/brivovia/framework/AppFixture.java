package com.brivovia.framework;

import com.brivovia.framework.bo.DatabaseBo;
import com.brivovia.framework.bo.DbModelBo;
import com.brivovia.framework.util.NavigatorUtil;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.stream.Stream;

import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

/**
 * AppData behind the licence check (design.md): a new application folder holding the built
 * WEB-INF files and the files a test writes, read by the loaders that AppData.load and
 * loadAppConfig run besides the check. The check never runs, so demoRun() stays true. Each test
 * class has a JVM (pom.xml) and so an in-memory database of its own.
 */
public class AppFixture {
	public static File root;

	/** Points AppData at a new application folder holding the built WEB-INF files. */
	public static void create() throws Exception {
		root = Files.createTempDirectory("app").toFile();
		Path from = new File("target/framework/WEB-INF").toPath();
		try (Stream<Path> files = Files.walk(from)) {
			for (Path p : (Iterable<Path>) files::iterator) {
				String rel = from.relativize(p).toString();
				if (rel.startsWith("lib") || rel.startsWith("classes")) continue;
				Path to = new File(root, "WEB-INF/" + rel).toPath();
				if (Files.isDirectory(p)) Files.createDirectories(to);
				else Files.copy(p, to, StandardCopyOption.REPLACE_EXISTING);
			}
		}
		AppData app = AppData.getInstance();
		java.lang.reflect.Field path = AppData.class.getDeclaredField("m_strSysPath");
		path.setAccessible(true);
		path.set(app, root.getPath() + "/");
		call("loadNavigator");
	}

	/** Writes a file under the application folder, e.g. "WEB-INF/config/crm/order/view.xml". */
	public static void write(String path, String text) throws Exception {
		File f = new File(root, path);
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	/** Runs what AppData.load runs, the licence check aside. */
	public static AppData load() throws Exception {
		AppData app = AppData.getInstance();
		call("loadConfig");
		call("loadDsn");
		app.loadDbModel();
		call("loadRules");
		app.loadAppList();
		String dir = app.getAppConfigDir();
		for (String sys : new File(dir).list()) {
			if (sys.startsWith("_")) continue;
			call("loadDictXML", dir, sys);
			call("loadAttachXML", dir, sys);
			call("loadRoles", dir, sys);
			String[] modules = new File(dir, sys).list();
			if (modules == null) continue;
			for (String mod : modules) {
				for (String loader : new String[] { "loadTree", "loadView", "loadGrid", "loadRecordsetView",
						"loadMetaData", "loadBusiness" }) {
					call(loader, dir, sys, mod);
				}
			}
		}
		DbModelBo.createTableLocks();
		NavigatorUtil.refresh();
		call("saveNavigator");
		call("loadPortalTemplet");
		call("loadPortletFrame");
		app.loadTimeSlice();
		call("loadInterfaces");
		call("loadSchedule");
		app.saveRoles();
		call("loadDomains");
		return app;
	}

	/** Runs statements on the DSN system. */
	public static void sql(String... statements) throws Exception {
		for (String s : statements) new DatabaseBo().prepareUpdate(s, null);
	}

	public static ArrayList<HashMap<String, String>> query(String sql, String... values) throws Exception {
		return new DatabaseBo().prepareQuery(sql, values);
	}

	/** A request for the context root, as the container hands it to ActionServlet. */
	public static MockHttpServletRequest request(String method, String uri) {
		MockHttpServletRequest req = new MockHttpServletRequest(method, uri);
		req.setContextPath("");
		return req;
	}

	public static MockHttpServletResponse service(MockHttpServletRequest req) throws Exception {
		MockHttpServletResponse res = new MockHttpServletResponse();
		new ActionServlet().service(req, res);
		return res;
	}

	private static void call(String name, String... args) throws Exception {
		Class<?>[] types = new Class<?>[args.length];
		java.util.Arrays.fill(types, String.class);
		Method m = AppData.class.getDeclaredMethod(name, types);
		m.setAccessible(true);
		m.invoke(AppData.getInstance(), (Object[]) args);
	}
}
