/*
 * Sends password-reminder emails over SMTP. The constructor stores the host and credentials and
 * calls init, which builds an authenticated session and proves the setup by mailing a test message
 * to the sender itself. Any exception there, or a null host or username, leaves the sender
 * disabled. Callers should check isEnabled before sendMessage, as main does.
 */
package com.tibco.solution.webui.mail;

import java.text.MessageFormat;
import java.util.Properties;

import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import org.apache.log4j.Logger;

public class MailSender {

	private String host;
	private String username;
	private String password;
	private Session session;

	private boolean isEnabled = true;

	private InternetAddress from = null;

	/**
	 * MessageFormat fills this with the full name as {0} and the password as {1}. Any apostrophe
	 * added here would need doubling, since MessageFormat treats single quotes as quoting.
	 */
	static final String TEMPLATE = "Dear {0},\n<br/><br/>This email is sent by TIBCO SmartMapper when you forgot your password. The password to login SmartMapper BUI is <b>{1}</b>.\n<br/><br/>Please contact your system administrator if this operation was not triggered by you.\n<br/><br/><br/>The TIBCO Team";

	public MailSender(String host, String username, String password) {
		this.host = host;
		this.username = username;
		this.password = password;
		if (this.host == null || this.username == null) {
			isEnabled = false;
		}
		Logger logger = Logger.getLogger(MailSender.class);
		try {
			this.init();
			logger.info("mail related initialized successfully.");
		} catch (Exception e) {
			logger.error("", e);
			isEnabled = false;
			logger.info("===============================warning==============================");
			logger.info("mail server don't set up. please check your bui_config.properties file.");
			logger.info("====================================================================");
		}
	}

	private void init() throws Exception {
		// These settings go into the JVM-wide system properties. A null host, username or password
		// makes put throw, because Properties rejects null values, and the constructor then
		// disables mail.
		Properties props = System.getProperties();
		if (props == null) {
			props = new Properties();
		}

		props.put("mail.smtp.host", host);
		props.put("mail.from", username);
		props.put("mail.password", password);
		props.put("mail.smtp.auth", "true");
		// Allows fifteen seconds to open the SMTP connection.
		props.put("mail.smtp.connectiontimeout", "15000");

		session = Session.getInstance(props, new Authenticator() {
			@Override
			protected PasswordAuthentication getPasswordAuthentication() {
				return new PasswordAuthentication(username, password);
			}
		});

		// A comma-separated username such as first,second uses only first as sender and as test
		// recipient.
		if (username.split(",").length > 1) {
			from = new InternetAddress(username.split(",")[0]);
		} else {
			from = new InternetAddress(username);
		}
		Transport transport = null;
		try {
			transport = session.getTransport("smtp");
			transport.connect(username, password);

			MimeMessage message = new MimeMessage(session);
			message.setSubject("Tibco SmartMapper bui server set up email.");
			message.setText("bui server start and this email is sent for checking configured email.");
			message.setFrom(from);

			transport.sendMessage(message, new InternetAddress[] { from });
			// Enabled only if the test mail went out and the transport still reports a connection.
			isEnabled = transport.isConnected();
		} finally {
			if (transport != null) {
				try {
					transport.close();
				} catch (MessagingException e) {
				}
			}
		}
	}

	public boolean isEnabled() {
		return this.isEnabled;
	}

	/**
	 * Opens a fresh authenticated transport per call; any failure is thrown to the caller.
	 */
	public void sendMessage(String toAddress, String userFullName, String newPassword) throws Exception {
		MimeMessage message = new MimeMessage(session);
		message.setSubject("Tibco SmartMapper bui server password");
		message.setFrom(from);
		message.setRecipients(Message.RecipientType.TO, new InternetAddress[] { new InternetAddress(toAddress) });
		message.setContent(MessageFormat.format(TEMPLATE, userFullName, newPassword), "text/html");
		Transport transport = session.getTransport("smtp");
		transport.connect(username, password);
		transport.sendMessage(message, message.getAllRecipients());
		transport.close();
	}

	public static void main(String[] args) throws Exception {
		MailSender mail = new MailSender("*", "*", "*");
		if (mail.isEnabled()) {
			mail.sendMessage("someone@mail.example", "Sam", "test email..");
		}
	}

}
