/*
 * Stateless validation and formatting helpers for phone numbers, codes, passwords, durations,
 * timestamps and prices. Each method stands alone, and the formatters build their format objects
 * on every call.
 */
package com.sellerio.shop.util;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtil {
	public static boolean isEmpty(String str) {
		return TextUtils.isEmpty(str);
	}
	
	/**
	 * 验证输入的手机号码是否为合法
	 */
	public static boolean isPhoneNumber(String strPhone) {
		if ((strPhone == null) || strPhone.trim().equals("")) {
			return false;
		}
		// Matches exactly 11 digits, the first being 1 and the second 3, 4, 5, 7 or 8, as in
		// 13800000000. The input is not trimmed, so surrounding spaces make it fail.
		String exp = "^[1][34578][0-9]{9}$";
		Pattern pattern = Pattern.compile(exp);
		Matcher matcher = pattern.matcher(strPhone);
		boolean booFlag = matcher.matches();
		return booFlag;
	}
	
	/**
	 * Checks the length only, not that the characters are digits.
	 */
	public static boolean isSixDigits(String code) {
		if (code!=null && code.length() == 6) {
			return true;
		} else {
			return false;
		}
	}
	
	public static boolean hasMinSixChars(String pwd) {
		if(pwd!=null && pwd.length() >= 6) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * duration is in milliseconds, and zero units are skipped: 90061000 gives "1 天1 小时1 分1 秒",
	 * 60000 gives "1 分", and anything under one second gives "".
	 */
	public static String formatDuration(long duration){
        Integer second=1000;
        Integer minute=second*60;
        Integer hour=minute*60;
        Integer day=hour*24;
        Long days=duration/day;
        Long hours=(duration-days*day)/hour;
        Long minutes=(duration-days*day-hours*hour)/minute;
        Long seconds=(duration-days*day-hours*hour-minutes*minute)/second;
        StringBuffer sb =new StringBuffer();

        if(days>0){
            sb.append(days+" 天");
        }
        if(hours>0){
            sb.append(hours+" 小时");
        }
        if(minutes>0){
            sb.append(minutes+" 分");
        }
        if(seconds>0){
            sb.append(seconds+" 秒");
        }
        return sb.toString();
    }

	@SuppressLint("SimpleDateFormat") 
	public static String formatTimestamp(String timestamp) {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); 
		return formatter.format(new Date(Long.valueOf(timestamp)));
	}
	
	public static String maskPhoneNumber(String phoneNumber) {
		// Keeps the first three characters and everything from index 7 on, so 13812345678 becomes
		// 138****5678; input shorter than 7 characters throws.
		return phoneNumber.substring(0, 3) + "****" + phoneNumber.substring(7);
	}
	
	public static String formatPrice(double price) {
		// Always two decimals with at least one integer digit, so 5 gives "5.00"; rounding uses
		// DecimalFormat's default HALF_EVEN mode.
		DecimalFormat df = new DecimalFormat("0.00");
		return df.format(price);
	}
	
	public static boolean isOdd(int number) {
		// Testing != 0 rather than == 1 keeps negatives right, since -3 % 2 is -1.
		if(number%2!=0) {
			return true;
		} else {
			return false;
		}
	}
}
