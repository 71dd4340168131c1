/*
 * Stand-in for ShareSDK's cn.sharesdk.tencent.qzone.QZone (the platform can't be had here): its name, which OnekeyShare.setPlatform takes.
 */
package cn.sharesdk.tencent.qzone;

public class QZone {
	public static final String NAME = "QZone";
}
