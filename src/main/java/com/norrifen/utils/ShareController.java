package com.norrifen.utils;

import android.app.Activity;
import android.content.Intent;

/**
 * Shares a page from the H5 screens through the system share sheet, as text: the title and the
 * link.
 */
public class ShareController {

	private final Activity activity;

	public ShareController(Activity activity) {
		this.activity = activity;
	}

	/** Opens the chooser at once. The image URL is not sent: the share is plain text. */
	public void setShareContent(String title, String link, String imgUrl) {
		String subject = title == null ? "" : title;
		String text = link == null ? subject : (subject.length() == 0 ? link : subject + "\n" + link);
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_SUBJECT, subject);
		send.putExtra(Intent.EXTRA_TEXT, text);
		activity.startActivity(Intent.createChooser(send, subject));
	}
}
