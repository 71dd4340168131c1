/*
 * Declares a number-animating view's operations: target value as float or int, duration, start and
 * an end callback.
 */
package com.mibenia.ko.util;

public interface IRiseNumber {
	void withNumber(float number);
	
	void withNumber(int number);

	void setDuration(long duration);

    void start();

	void setOnEndListener(RiseNumberTextView.EndListener callback);
}
