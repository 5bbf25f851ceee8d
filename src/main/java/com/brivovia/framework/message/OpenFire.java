/*
 * Sends one XMPP chat message per call with the Smack client. It reads the service name, port,
 * account and password from the SYSTEM/openfire config, opens a new connection, logs in as that
 * account, sends to the user and disconnects. Nothing is kept between calls.
 */
package com.brivovia.framework.message;

import com.brivovia.commons.DebugService;
import com.brivovia.framework.AppData;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.MessageEventManager;

/**
 * 发送openfire的im消息
 * 
 * 
 */
public class OpenFire {

	/**
	 *
	 * 发送XMPP消息
	 * 
	 * @param userid
	 * @param content
	 */
	public static void sendXmppMessage(String userid, String content) {

		String serviceName = AppData.getInstance()
				.getConfigItem("SYSTEM", "openfire", "servicename");
		String port = AppData.getInstance().getConfigItem("SYSTEM", "openfire",
				"port");
		String adminid = AppData.getInstance().getConfigItem("SYSTEM",
				"openfire", "account");
		String pwd = AppData.getInstance().getConfigItem("SYSTEM", "openfire",
				"password");

		try {
			ConnectionConfiguration config = new ConnectionConfiguration(
					serviceName, Integer.parseInt(port));
			XMPPConnection con = new XMPPConnection(config);
			con.connect();
			con.login(adminid, pwd);
			Chat chat = con.getChatManager().createChat(
					userid + "@" + serviceName, null);
			Message msg = new Message();
			msg.setSubject("系统通知消息");
			msg.setBody(content);
			MessageEventManager.addNotificationsRequests(msg, true, true, true,
					true);
			chat.sendMessage(msg);

			// The 100 ms pause gives the outgoing packet time to be written before the connection
			// closes.
			Thread.sleep(100);

			con.disconnect();
		} catch (Exception e) {

			// Every error, from a bad port to a failed login, is logged and not rethrown, so the
			// method always returns normally.
			DebugService.getInstance().info("OpenFire错误。");
			e.printStackTrace();
		}
	}

}
