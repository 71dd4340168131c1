/*
 * Stand-in for xUtils' com.lidroid.xutils.bitmap.BitmapDisplayConfig: how a picture was shown (Glide's defaults;
 * nothing to set).
 */
package com.lidroid.xutils.bitmap;

/**
 * No fields or setters, unlike xUtils, whose config sets loading and failure drawables, size and
 * animation.
 */
public class BitmapDisplayConfig {
}
