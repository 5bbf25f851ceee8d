/*
 * Holds message fields set through setters and builds a new JavaMail session and MimeMessage on
 * each sendMail, so one handler can send more than once. The SMTP address is split into host and
 * port, and authentication uses the sender address as the user name.
 */
package com.brivovia.framework.message;

import java.util.Date;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * 电子邮件发送(JavaMail/SMTP)
 */
public class EmailHandler {
	private String smtp;// SMTP服务器,可为host或host:port
	private boolean requiredAuth;// 是否需要SMTP认证
	private String subject;
	private String from;// 发件人,同时作为认证用户名
	private String to;// 收件人,多个用逗号分隔
	private String body;
	private String authPwd;// 认证密码

	public EmailHandler(String smtp) {
		this.smtp = smtp;
	}

	public void setRequiredAuth(boolean requiredAuth) {
		this.requiredAuth = requiredAuth;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public void setTo(String to) {
		this.to = to;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public void setAuthPwd(String authPwd) {
		this.authPwd = authPwd;
	}

	/**
	 * 发送邮件，失败时抛出异常
	 * @throws Exception
	 */
	public void sendMail() throws Exception {
		Properties props = new Properties();
		if (smtp != null) {
			// The first colon splits the value, so "host:25" gives host and port 25. Without a
			// colon, JavaMail's default port applies, and a null smtp leaves the host unset.
			int nPos = smtp.indexOf(":");
			if (nPos == -1) {
				props.put("mail.smtp.host", smtp);
			} else {
				props.put("mail.smtp.host", smtp.substring(0, nPos));
				props.put("mail.smtp.port", smtp.substring(nPos + 1));
			}
		}
		// The flag is stored as the text "true" or "false", the form these mail properties are
		// read in.
		props.put("mail.smtp.auth", String.valueOf(requiredAuth));
		// getInstance builds a new session on each call instead of sharing a default one.
		Session session = Session.getInstance(props);

		MimeMessage msg = new MimeMessage(session);
		msg.setFrom(new InternetAddress(from));
		// parse accepts the comma-separated list of recipients; a malformed address throws
		// AddressException.
		msg.setRecipients(Message.RecipientType.TO, InternetAddress.parse(to));
		msg.setSubject(subject, "UTF-8");
		msg.setText(body, "UTF-8");
		msg.setSentDate(new Date());

		// With authentication on, from is the user name and authPwd the password.
		if (requiredAuth)
			Transport.send(msg, from, authPwd);
		else
			Transport.send(msg);
	}
}
