/*
 * Formats a numeric string to two decimals, scaling values of 10,000 and above and appending a
 * unit suffix. For example, 123456 gives 12.35万 and 15000000 gives 1.50千万.
 */
package com.mibenia.ko.util;

import java.text.DecimalFormat;

public class FilterTextUtil {
	public static String FilterText(String text){
		String resultText = "";
		
		// Throws NumberFormatException on non-numeric text; NaN matches no branch and yields an
		// empty string.
		double num = Double.parseDouble(text);
		
		DecimalFormat textDf = new DecimalFormat("0.00");
		
		if(num < 10000){
			resultText = textDf.format(num);
		}else if(num < 10000000 && num >= 10000){
			resultText = textDf.format((num/10000))+"万";
		}else if(10000000 <= num && num <100000000){
			resultText = textDf.format((num/10000000))+"千万";
		}else if(100000000 <= num){
			resultText = textDf.format((num/100000000))+"亿";
		}
		
		return resultText;
	}
}
