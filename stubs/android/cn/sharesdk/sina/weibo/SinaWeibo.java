/*
 * Stand-in for ShareSDK's cn.sharesdk.sina.weibo.SinaWeibo (the platform can't be had here): its name, which OnekeyShare.setPlatform takes.
 */
package cn.sharesdk.sina.weibo;

public class SinaWeibo {
	public static final String NAME = "SinaWeibo";
}
