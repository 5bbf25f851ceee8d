/*
 * Keeps AppData's online count and visitor list in step with session life cycles and LOGINMODEL
 * attribute changes, and allows one live session per user code. A static map ties each user code
 * to its current session. When a login is bound to a new session, the user's previous session is
 * invalidated.
 */
package com.brivovia.framework;

import com.brivovia.commons.DebugService;
import com.brivovia.framework.model.LoginModel;

import java.util.concurrent.ConcurrentHashMap;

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

	/**
	 * ConcurrentHashMap.put returns the previous session in the same atomic step that registers
	 * the new one.
	 */
	private static ConcurrentHashMap mapUsers = new ConcurrentHashMap();

	public void sessionCreated(HttpSessionEvent se) {
		AppData.getInstance().addOnlineNum();

	}

	public void sessionDestroyed(HttpSessionEvent se) {
		AppData.getInstance().removeOnline();
		HttpSession session = se.getSession();
		LoginModel lg = (LoginModel)session.getAttribute("LOGINMODEL");
		if(lg!=null){
			// The two-argument remove deletes the entry only while it still points to this
			// session. When an old session is invalidated by a newer login, the newer entry
			// therefore survives.
			mapUsers.remove(lg.getUserCode(), session);	//只移除本会话的登记
			AppData.getInstance().removeVisitor(lg);
			DebugService.getInstance().info("sessionDestroyed:"+lg.getUserCode()+"."+lg.getUserName()+",ip:"+lg.getIp());
		}
		
	}

	public void attributeAdded(HttpSessionBindingEvent sbe) {
		HttpSession session = sbe.getSession();
		String key = sbe.getName();
		if (key.equals("LOGINMODEL")) {
			LoginModel lg = (LoginModel) sbe.getValue();
			// Invalidating the old session triggers sessionDestroyed for it. The conditional
			// removal there leaves this new entry in place.
			HttpSession oldSession = (HttpSession) mapUsers.put(lg.getUserCode(), session);	//登记与取出旧会话一步完成
			if (oldSession != null) {
				oldSession.invalidate();
			}
			if (lg != null) {
				AppData.getInstance().addVisitor(lg);
			}
		}
	}

	public void attributeRemoved(HttpSessionBindingEvent sbe) {
		String key = sbe.getName();
		if (key.equals("LOGINMODEL")) {
			LoginModel lg = (LoginModel) sbe.getValue();
			if (lg != null) {
				mapUsers.remove(lg.getUserCode(), sbe.getSession());
				AppData.getInstance().removeVisitor(lg);
			}
		}
	}

	public void attributeReplaced(HttpSessionBindingEvent sbe) {
		HttpSession session = sbe.getSession();
		String key = sbe.getName();
		if (key.equals("LOGINMODEL")) {
			// For a replacement, the event value is the old login, so that one is unregistered
			// first. The new login is then read from the session.
			attributeRemoved(sbe);
			LoginModel lg = (LoginModel) session.getAttribute(key);
			if (lg != null) {
				// If the old and new logins share a user code, attributeRemoved has already
				// dropped the entry, so put returns null and no session is invalidated.
				HttpSession oldSession = (HttpSession) mapUsers.put(lg.getUserCode(), session);
				if (oldSession != null) {
					oldSession.invalidate();
				}
				AppData.getInstance().addVisitor(lg);
			}
		}
	}

}
