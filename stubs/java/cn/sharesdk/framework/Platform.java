// Stand-in for ShareSDK's Platform (not served here): a share is handed on to Android's ACTION_SEND chooser.
package cn.sharesdk.framework;

import android.content.Context;
import android.content.Intent;

import java.util.HashMap;

public abstract class Platform {
	public static final int SHARE_WEBPAGE = 4;
	public static final int ACTION_SHARE = 9;
	private PlatformActionListener listener;

	public abstract String getName();

	public void setPlatformActionListener(PlatformActionListener l) {
		listener = l;
	}

	/**
	 * This stub hands every share to Android's ACTION_SEND chooser and calls onComplete as soon as
	 * the chooser is started, unlike ShareSDK, which shares through the chosen platform. The image
	 * URL and share type are stored but not used.
	 */
	public void share(ShareParams sp) {
		try {
			Context ctx = ShareSDK.context();
			if (ctx == null) throw new IllegalStateException("ShareSDK.initSDK was not called");
			String link = sp.getUrl() != null && !sp.getUrl().isEmpty() ? sp.getUrl() : sp.getTitleUrl();
			String text = ((sp.getText() == null ? "" : sp.getText()) + " " + (link == null ? "" : link)).trim();
			Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain");
			if (sp.getTitle() != null) send.putExtra(Intent.EXTRA_SUBJECT, sp.getTitle());
			send.putExtra(Intent.EXTRA_TEXT, text);
			Intent chooser = Intent.createChooser(send, sp.getTitle());
			chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			ctx.startActivity(chooser);
		} catch (Exception e) {
			if (listener != null) listener.onError(this, ACTION_SHARE, e);
			return;
		}
		if (listener != null) listener.onComplete(this, ACTION_SHARE, new HashMap<>());
	}

	public static class ShareParams {
		private String title, titleUrl, text, imageUrl, url;
		private int shareType;

		public void setTitle(String s) { title = s; }
		public void setTitleUrl(String s) { titleUrl = s; }
		public void setText(String s) { text = s; }
		public void setImageUrl(String s) { imageUrl = s; }
		public void setUrl(String s) { url = s; }
		public void setShareType(int t) { shareType = t; }
		public String getTitle() { return title; }
		public String getTitleUrl() { return titleUrl; }
		public String getText() { return text; }
		public String getUrl() { return url; }
	}
}
