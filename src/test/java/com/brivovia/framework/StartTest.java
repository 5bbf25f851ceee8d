package com.brivovia.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.brivovia.framework.bo.DatabaseBo;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockServletConfig;

/** J1/J2: the start over the shipped WEB-INF files, and the licence check that then refuses. */
public class StartTest {
	@Test
	public void startLoadsShippedFilesAndLicenceCheckRefuses() throws Exception {
		ActionServlet servlet = new ActionServlet();
		servlet.init(new MockServletConfig());

		AppData app = AppData.getInstance();
		assertEquals("/result.jsp", app.getConfigItem("SYSTEM", "global-page", "result"));
		DatabaseBo dbo = new DatabaseBo();
		assertEquals(1, dbo.prepareQuery("select * from eap_log where type='STARTUP'", null).size());
		assertFalse(dbo.prepareQuery("select * from eap_lock where tableid='EAP_LOG'", null).isEmpty());
		assertTrue(app.getInterfaces().get("PLATFORM").contains("<!ELEMENT"));

		assertFalse(app.demoRun());
		MockHttpServletRequest req = new MockHttpServletRequest("GET", "/login.cmd");
		MockHttpServletResponse res = new MockHttpServletResponse();
		servlet.service(req, res);
		assertEquals("/result.jsp", res.getForwardedUrl());
		assertEquals("license信息错误,无法运行请求!", req.getAttribute("$MESSAGE"));
	}
}
