/*
 * Stand-in for ShareSDK's cn.sharesdk.onekeyshare.OnekeyShare (WeChat, QQ, QZone and Weibo can't be had here):
 * show hands the title, the text and the link to Android's own share sheet, the chosen platform's name in the
 * chooser's title.
 */
package cn.sharesdk.onekeyshare;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class OnekeyShare {
	private String platform;
	private String title;
	private String text;
	private String url;

	public void setPlatform(String platform) {
		this.platform = platform;
	}

	/** the share sheet needs no login */
	public void disableSSOWhenAuthorize() {
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/** QZone's title link; the share sheet carries the link with setUrl */
	public void setTitleUrl(String titleUrl) {
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	/** QZone's comment, site and site link; the share sheet has no place for them */
	public void setComment(String comment) {
	}

	public void setSite(String site) {
	}

	public void setSiteUrl(String siteUrl) {
	}

	public void show(Context context) {
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_SUBJECT, title);
		send.putExtra(Intent.EXTRA_TEXT, url == null ? text : text + "\n" + url);
		Intent chooser = Intent.createChooser(send, platform);
		if (!(context instanceof Activity)) {
			chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(chooser);
	}
}
