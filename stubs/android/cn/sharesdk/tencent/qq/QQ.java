/*
 * Stand-in for ShareSDK's cn.sharesdk.tencent.qq.QQ (the platform can't be had here): its name, which OnekeyShare.setPlatform takes.
 */
package cn.sharesdk.tencent.qq;

public class QQ {
	public static final String NAME = "QQ";
}
