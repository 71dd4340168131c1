/*
 * Stand-in for ShareSDK's cn.sharesdk.wechat.friends.Wechat (the platform can't be had here): its name, which OnekeyShare.setPlatform takes.
 */
package cn.sharesdk.wechat.friends;

public class Wechat {
	public static final String NAME = "Wechat";
}
