/*
 * Stand-in for ShareSDK's cn.sharesdk.wechat.moments.WechatMoments (the platform can't be had here): its name, which OnekeyShare.setPlatform takes.
 */
package cn.sharesdk.wechat.moments;

public class WechatMoments {
	public static final String NAME = "WechatMoments";
}
