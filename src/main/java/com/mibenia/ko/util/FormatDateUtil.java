/*
 * Turns date strings that start with yyyy-MM-dd into display text. formatString reparses the
 * string and renders it in another pattern. gettime uses it to take the day, month and year apart
 * and compare them with the device clock: it shows the time of day for today, month-day for other
 * dates this year, and the full date otherwise.
 */
package com.mibenia.ko.util;

import android.annotation.SuppressLint;
import android.text.format.Time;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FormatDateUtil {
	@SuppressLint("SimpleDateFormat")
	public static String formatString(String datestr,String format){
        String str="";
        Date date;
		try {
			// parse(String) reads from the start and ignores trailing text, so a time after the
			// date is accepted; on a parse failure the method returns an empty string.
			date = new SimpleDateFormat("yyyy-MM-dd").parse(datestr);
			 SimpleDateFormat sdf = new SimpleDateFormat(format);
		        str=sdf.format(date);
		} catch (ParseException e) {
		}
       
        return str;
    }
	
	public static String gettime(String time){
		Time t = new Time();
		t.setToNow(); //获取时间
		int nowtime_day=t.monthDay; //本地时间号（多少号）
		// Time.month counts from 0, so 1 is added to match the MM field.
		int nowtime_month=t.month+1; //本地时间月
		int nowtime_year=t.year;    //本地时间年
		// An unparseable time yields an empty string here, which parseInt rejects with
		// NumberFormatException.
		int post_day=Integer.parseInt(FormatDateUtil.formatString(time, "dd")); //传入时间号（多少号）
		int post_month=Integer.parseInt(FormatDateUtil.formatString(time, "MM")); //传入时间月
		int post_year=Integer.parseInt(FormatDateUtil.formatString(time, "yyyy"));  //传入时间年
		String pltime="";
		
		if(nowtime_year==post_year){
			if(nowtime_month==post_month && nowtime_day==post_day){
				// Takes the text after the first T and drops its last three characters, so a time
				// written as HH:mm:ss becomes HH:mm.
				pltime=time.substring(time.indexOf("T")+1, time.length()-3);
			}else{
				pltime=FormatDateUtil.formatString(time, "MM-dd");
			}
		}else{
			pltime=FormatDateUtil.formatString(time, "yyyy-MM-dd");
		}
		return pltime;
	}
}
