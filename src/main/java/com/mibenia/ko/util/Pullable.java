/*
 * Lets a view report whether it can currently be pulled down or up.
 */
package com.mibenia.ko.util;

public interface Pullable {
	boolean canPullDown();

	boolean canPullUp();
}
