/*
 * Queues notification messages as rows of EAP_MESSAGE and later delivers them. Producers call
 * addMessageQueue, which stores each row as pending, with result "T". sendMessage reads pending
 * rows that are not web messages, oldest first, and sends each to sendEmail, sendIm or sendSms by
 * its method. Those senders fill in the result, reasons, address and send time on the same
 * MessageModel, and sendMessage then writes the row back. Web messages are never sent this way;
 * getWebMessage returns the pending ones to their recipient. Result codes are "T" for pending, "S"
 * for sent and "F" for failed.
 */
package com.brivovia.framework.message;

import com.brivovia.commons.BSFEngine;
import com.brivovia.commons.DateTime;
import com.brivovia.commons.DateUtil;
import com.brivovia.commons.DebugService;
import com.brivovia.framework.AppData;
import com.brivovia.framework.bo.DatabaseBo;
import com.brivovia.framework.model.ContactModel;
import com.brivovia.framework.model.LoginModel;
import com.brivovia.framework.model.MessageModel;
import com.brivovia.framework.util.PojoMap;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class MessageUtil {

	public MessageUtil() {
	}

	/**
	 * Every message is stored as pending ("T"); addMessageQueue(MessageModel) sets that for web
	 * messages whatever is set here. method must not be null.
	 */
	public static void addMessageQueue(String orgCode, String sender, String recipient, String method,
			String content) {
		MessageModel msg = new MessageModel();
		msg.setOrgCode(orgCode);
		msg.setSender(sender);
		msg.setCreateTime(DateTime.getNow());
		msg.setRecipient(recipient);
		msg.setMsgType("APP");
		msg.setMethod(method);
		if (method.equals("web"))
			msg.setResult("S");
		else
			msg.setResult("T");
		msg.setContent(content);

		addMessageQueue(msg);
	}

	/**
	 * Insert failures are printed and swallowed, so the caller is never told. A "web" method
	 * always forces the result to "T", the unread state getWebMessage reads.
	 */
	public static void addMessageQueue(MessageModel msg) {
		try {
			DatabaseBo dbo = new DatabaseBo();

			// The null check lets a model without a method be inserted with whatever result it
			// already carries.
			if (msg.getMethod() != null && msg.getMethod().equals("web"))
				msg.setResult("T");

			dbo.insert(msg, "EAP_MESSAGE");

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public static void sendMessage() throws Exception {
		// The whole dispatcher stays off unless the config value is exactly "true"; null, "TRUE"
		// or "yes" all disable it.
		String flag = AppData.getInstance().getConfigItem("SYSTEM", "message", "enable-message-service");
		if (flag == null || !flag.equals("true"))
			return;

		DatabaseBo dbo = new DatabaseBo();

		// Web rows are left out because getWebMessage polls them instead, and ordering by
		// createtime sends the oldest first.
		ArrayList<HashMap<String, String>> dataList = dbo.prepareQuery(
				"select * from eap_message where result='T' and method!='web' order by createtime", null, 1000);
		if (dataList.size() == 0)
			return;

		for (int i = 0; i < dataList.size(); i++) {
			HashMap<String, String> rowData = dataList.get(i);
			MessageModel msg = (MessageModel) PojoMap.getPOJOByMap(rowData, "com.brivovia.framework.model.MessageModel");
			try {
				// A null method from the database throws here, and the catch below turns that row
				// into "F".
				if (msg.getMethod().equals("email"))
					sendEmail(msg);
				else if (msg.getMethod().equals("im"))
					sendIm(msg);
				else if (msg.getMethod().equals("sms")) {
					// Outside the SMS window the loop skips the update, so the row stays "T" and a
					// later run picks it up again.
					if (!isSendTime())
						continue;
					sendSms(msg);
				} else {
					msg.setResult("F");
					msg.setSendTime(DateTime.getNow());

					msg.setReasons("不支持的消息发送格式!");
				}
			}

			catch (Exception e) {
				// Any exception from a sender marks the row failed and stamps a send time, but
				// records no reason.
				msg.setResult("F");
				msg.setSendTime(DateTime.getNow());
			}

			// A sender that returns without deciding leaves "T". Turning that into "F" keeps the
			// row out of the next run's query; for example, an SMS script that returns a non-empty
			// error string ends up as "F".
			if (msg.getResult().equals("T"))
				msg.setResult("F");
			dbo.update(msg, "EAP_MESSAGE");
		}
	}

	/**
	 * Checks the current time against an optional daily window set by sms-begin-time and
	 * sms-end-time. Each bound may be empty, and both empty means always allowed. A configured
	 * value V becomes DateTime.getToday() + " " + V before parsing, so both bounds fall on today's
	 * date and the window cannot span midnight. A time equal to either bound counts as inside.
	 */
	private static boolean isSendTime() {
		String beginTime = AppData.getInstance().getConfigItem("SYSTEM", "message", "sms-begin-time");
		String endTime = AppData.getInstance().getConfigItem("SYSTEM", "message", "sms-end-time");
		if (beginTime == null || beginTime.equals("")) {
			if (endTime == null || endTime.equals(""))
				return true;
			endTime = DateTime.getToday() + " " + endTime;
		} else {
			beginTime = DateTime.getToday() + " " + beginTime;
			if (endTime != null && !endTime.equals(""))
				endTime = DateTime.getToday() + " " + endTime;
		}
		long now = new Date().getTime();

		if (beginTime != null && !beginTime.equals("")) {
			long begin = DateTime.strToDatetime(beginTime).getTime();
			if (now < begin)
				return false;
		}

		if (endTime != null && !endTime.equals("")) {
			long end = DateTime.strToDatetime(endTime).getTime();
			if (now > end)
				return false;
		}

		return true;
	}

	/**
	 * The checks run in order: the enable-sms flag, then a non-empty "sms" interface script, then
	 * the address. When addr is empty, the contact's mobile number is used, and it is stored on
	 * msg so the later update saves it. The script sees the model as msgContext. Only a null or
	 * empty return value marks the row "S"; any other return leaves "T". A script exception, or a
	 * return value that is not a String, is logged and leaves the result unchanged.
	 */
	public static void sendSms(MessageModel msg) throws Exception {
		String flag = AppData.getInstance().getConfigItem("SYSTEM", "message", "enable-sms");
		if (flag == null || !flag.equals("true")) {
			msg.setResult("F");
			msg.setReasons("未开启短信服务!");
			return;
		}

		String script = AppData.getInstance().getInterfaces().get("sms");
		if (script == null || script.equals("")) {
			msg.setReasons("系统不提供短信服务");
			msg.setResult("F");
			return;
		}

		if (msg.getAddr() == null || msg.getAddr().equals("")) {
			ContactModel contact = getContact(msg.getOrgCode(), msg.getRecipient());
			if (contact == null || contact.getMobile() == null || contact.getMobile().equals("")) {
				msg.setReasons("地址薄错误");
				msg.setResult("F");
				return;
			}

			msg.setAddr(contact.getMobile());
		}

		BSFEngine bsf = new BSFEngine();

		bsf.registerObject("msgContext", msg);
		try {
			bsf.exec(script);
			String errMsg = (String) bsf.getRetValue();
			if (errMsg == null || errMsg.equals("")) {
				msg.setResult("S");
				msg.setSendTime(DateTime.getNow());
			}
		} catch (Exception e) {
			DebugService.getInstance().error("运行脚本错误：" + script);
			e.printStackTrace();
		}

	}

	public static void sendIm(MessageModel msg) throws Exception {
		String flag = AppData.getInstance().getConfigItem("SYSTEM", "message", "enable-im");
		if (flag == null || !flag.equals("true")) {
			msg.setResult("F");
			msg.setReasons("未开启即时通讯服务!");
			return;
		}

		// When openfire is enabled it takes priority over any "im" script, and the recipient code
		// is used as the XMPP user id.
		flag = AppData.getInstance().getConfigItem("SYSTEM", "message", "enable-openfire");
		if (flag != null && flag.equals("true")) {
			OpenFire.sendXmppMessage(msg.getRecipient(), msg.getContent());
			msg.setResult("S");
			msg.setSendTime(DateTime.getNow());
			return;
		}

		String script = AppData.getInstance().getInterfaces().get("im");
		if (script == null || script.equals("")) {
			msg.setReasons("系统不提供即时服务");
			msg.setResult("F");
			return;
		}

		BSFEngine bsf = new BSFEngine();

		bsf.registerObject("msgContext", msg);
		try {
			bsf.exec(script);
			// Here the result on msg decides, not the return value. If the script left "T" it
			// becomes "S", a script that set "F" keeps it, and the send time is stamped in both
			// cases.
			if (msg.getResult().equals("T"))
				msg.setResult("S");

			msg.setSendTime(DateTime.getNow());
		} catch (Exception e) {
			DebugService.getInstance().error("运行脚本错误：" + script);
			e.printStackTrace();
		}

	}

	/**
	 * Checks the enable-email flag, then resolves the address from the contact's email when addr
	 * is empty. It sends through the SMTP host in the SYSTEM/email config with authentication
	 * always on, using the configured account as the sender.
	 */
	public static void sendEmail(MessageModel msg) throws Exception {
		String flag = AppData.getInstance().getConfigItem("SYSTEM", "message", "enable-email");
		if (flag == null || !flag.equals("true")) {
			msg.setResult("F");
			msg.setReasons("未开启电子邮件服务!");
			return;
		}

		if (msg.getAddr() == null || msg.getAddr().equals("")) {
			ContactModel contact = getContact(msg.getOrgCode(), msg.getRecipient());
			if (contact == null || contact.getEmail() == null || contact.getEmail().equals("")) {
				msg.setReasons("地址薄错误");
				msg.setResult("F");
				return;
			}

			msg.setAddr(contact.getEmail());
		}

		String smtp = AppData.getInstance().getConfigItem("SYSTEM", "email", "smtp");

		EmailHandler email = new EmailHandler(smtp);
		email.setRequiredAuth(true);
		email.setSubject("系统通知消息");
		String account = AppData.getInstance().getConfigItem("SYSTEM", "email", "account");
		email.setFrom(account);
		email.setTo(msg.getAddr());
		email.setBody(msg.getContent());
		String passwd = AppData.getInstance().getConfigItem("SYSTEM", "email", "password");
		email.setAuthPwd(passwd);
		// Exceptions from sendMail are not caught here, and the catch in sendMessage turns them
		// into "F".
		email.sendMail();
		msg.setResult("S");
		msg.setSendTime(DateTime.getNow());

	}

	/**
	 * Looks up the active ("A") contact of type "1" for the given organisation and user code, and
	 * returns null when no row matches.
	 */
	public static ContactModel getContact(String orgCode, String userCode) throws Exception {
		DatabaseBo dbo = new DatabaseBo();

		HashMap<String, String> rowData = dbo.getRowData(
				"select * from eap_contact where orgcode=? and code=? and status=? and type=?",
				new String[] { orgCode, userCode, "A", "1" });

		if (rowData == null || rowData.size() == 0)
			return null;

		return (ContactModel) PojoMap.getPOJOByMap(rowData, "com.brivovia.framework.model.ContactModel");
	}

	/**
	 * Returns pending web messages for the user's organisation and code created after a start
	 * time, oldest first. It returns null rather than an empty array when there are none. The rows
	 * are not marked read, so they stay "T" and come back on the next call.
	 */
	public static MessageModel[] getWebMessage(LoginModel user, int interval) throws Exception {
		DatabaseBo dbo = new DatabaseBo();

		int nInterval = interval;
		// Only exactly 0 gets the default of 60; for example, interval 7 passes -7 to DateUtil
		// with the DAY_OF_WEEK field.
		if (interval == 0)
			nInterval = 60;
		String begin = DateUtil.getDateTime(Calendar.DAY_OF_WEEK, nInterval * -1);

		ArrayList<HashMap<String, String>> dataList = dbo.prepareQuery(
				"select * from eap_message where orgcode=? and recipient=? and result='T' and method='web' and createtime>? order by createtime",
				new String[] { user.getOrgCode(), user.getUserCode(), begin });
		if (dataList.size() == 0)
			return null;

		MessageModel[] msgArr = new MessageModel[dataList.size()];
		for (int i = 0; i < dataList.size(); i++) {
			HashMap<String, String> rowData = dataList.get(i);
			MessageModel msg = (MessageModel) PojoMap.getPOJOByMap(rowData, "com.brivovia.framework.model.MessageModel");

			msgArr[i] = msg;
		}

		return msgArr;
	}
}
