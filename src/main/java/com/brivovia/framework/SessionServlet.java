package com.brivovia.framework;

import com.brivovia.commons.DebugService;
import com.brivovia.framework.model.LoginModel;

import java.util.HashMap;

import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionAttributeListener;
import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionEvent;
import javax.servlet.http.HttpSessionListener;

/**
 * session监听器
 */
public class SessionServlet implements HttpSessionListener,
		HttpSessionAttributeListener {

	private static HashMap mapUsers = new HashMap();

	public void sessionCreated(HttpSessionEvent se) {
		AppData.getInstance().addOnlineNum();

	}

	public void sessionDestroyed(HttpSessionEvent se) {
		AppData.getInstance().removeOnline();
		HttpSession session = se.getSession();
		LoginModel lg = (LoginModel)session.getAttribute("LOGINMODEL");
		if(lg!=null){
			mapUsers.remove(lg.getUserCode());
			AppData.getInstance().removeVisitor(lg);
			DebugService.getInstance().info("sessionDestroyed:"+lg.getUserCode()+"."+lg.getUserName()+",ip:"+lg.getIp());
		}
		
	}

	public void attributeAdded(HttpSessionBindingEvent sbe) {
		HttpSession session = sbe.getSession();
		String key = sbe.getName();
		if (key.equals("LOGINMODEL")) {
			LoginModel lg = (LoginModel) sbe.getValue();
			HttpSession se = (HttpSession) mapUsers.get(lg.getUserCode());
			if (se != null) {
				se.invalidate();
			}
			if (lg != null) {
				mapUsers.put(lg.getUserCode(), session);
				AppData.getInstance().addVisitor(lg);
			}
		}
	}

	public void attributeRemoved(HttpSessionBindingEvent sbe) {
		String key = sbe.getName();
		if (key.equals("LOGINMODEL")) {
			LoginModel lg = (LoginModel) sbe.getValue();
			if (lg != null) {
				mapUsers.remove(lg.getUserCode());
				AppData.getInstance().removeVisitor(lg);
			}
		}
	}

	public void attributeReplaced(HttpSessionBindingEvent sbe) {
		HttpSession session = sbe.getSession();
		String key = sbe.getName();
		if (key.equals("LOGINMODEL")) {
			attributeRemoved(sbe);
			LoginModel lg = (LoginModel) session.getAttribute(key);
			if (lg != null) {
				mapUsers.put(lg.getUserCode(), session);
				AppData.getInstance().addVisitor(lg);
			}
		}
	}

}
