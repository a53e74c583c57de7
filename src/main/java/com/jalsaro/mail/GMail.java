package com.jalsaro.mail;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

/**
 * Sends a mail to the 360Ride support mailbox over SMTP (smtp.gmail.com, port 587, STARTTLS
 * required). The code holds no mail account credentials, so no login is made.
 */
public class GMail
{
	/** Context of the screen that sends the mail; used to read the user's e-mail from the prefs */
	public static Context context;

	/** The support mailbox the app points users to (PostaRideAddDLActivity) */
	static final String SUPPORT_EMAIL = "support@mail.example";

	private static final String SMTP_HOST = "smtp.gmail.com";
	private static final String SMTP_PORT = "587";

	private final String toEmail;
	private final String subject;
	private final String body;
	private final List<File> attachments = new ArrayList<File>();

	GMail(String toEmail, String subject, String body)
	{
		this.toEmail = toEmail;
		this.subject = subject;
		this.body = body;
	}

	void addAttachment(File file)
	{
		attachments.add(file);
	}

	/**
	 * Builds the message and hands it to the SMTP server
	 */
	void send() throws MessagingException, IOException
	{
		Properties props = new Properties();
		props.put("mail.smtp.host", SMTP_HOST);
		props.put("mail.smtp.port", SMTP_PORT);
		props.put("mail.smtp.auth", "false");
		props.put("mail.smtp.starttls.enable", "true");
		props.put("mail.smtp.starttls.required", "true");
		props.put("mail.smtp.connectiontimeout", String.valueOf(40 * 1000));
		props.put("mail.smtp.timeout", String.valueOf(20 * 1000));

		Session session = Session.getInstance(props);
		MimeMessage message = new MimeMessage(session);
		message.setFrom(new InternetAddress(SUPPORT_EMAIL));
		message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(toEmail));

		// replies go to the user when the prefs hold the user's e-mail
		String userEmail = getUserEmail();
		if (userEmail.length() > 0)
		{
			message.setReplyTo(InternetAddress.parse(userEmail));
		}
		message.setSubject(subject, "UTF-8");
		message.setSentDate(new Date());

		if (attachments.isEmpty())
		{
			message.setText(body, "UTF-8");
		}
		else
		{
			Multipart multipart = new MimeMultipart();
			MimeBodyPart textPart = new MimeBodyPart();
			textPart.setText(body, "UTF-8");
			multipart.addBodyPart(textPart);
			for (File file : attachments)
			{
				MimeBodyPart filePart = new MimeBodyPart();
				filePart.attachFile(file, "image/jpeg", "base64");
				multipart.addBodyPart(filePart);
			}
			message.setContent(multipart);
		}

		Transport.send(message);
	}

	private String getUserEmail()
	{
		if (context == null)
		{
			return "";
		}
		SharedPreferences sharedPreferences = context.getSharedPreferences("userData", Context.MODE_PRIVATE);
		return sharedPreferences.getString("email", "").trim();
	}
}
