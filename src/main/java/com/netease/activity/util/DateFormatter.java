/*
 * Formats dates with SimpleDateFormat pinned to GMT+8. Methods that take year, month, day and time
 * fields build a Date and pass it to formatDate. The context helpers first load their pattern from
 * a string resource. formatRelativeTime compares an entry's updated date with now, field by field,
 * and picks a fixed resource string, a resource filled with a second or minute difference, or one
 * of the pattern helpers.
 */
package com.netease.activity.util;

import android.content.Context;

import com.netease.pris.atom.AtomEntry;
import com.netease.pris.hd.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class DateFormatter {
	  /**
	   * Month is 1-based and year is the full year: (2020, 3, 5, 9, 30, 0) becomes new Date(120,
	   * 2, 5, 9, 30, 0), which is March 5, 2020 09:30 in the device's default zone, and is then
	   * printed in GMT+8.
	   */
	  public static String formatDateTime(int year,int month,int date,int hour, int minute, int second,
				String formatPattern) {
		  return formatDate(new Date(year-1900,month-1,date, hour, minute, second),formatPattern);
	  }	  
	  
	  /**
	   * A null date yields null. A new formatter is built on each call with its zone fixed to
	   * GMT+8, so one Date prints the same text on any device.
	   */
	  public static String formatDate(Date date,String dateFormatStr){
		  if(date==null){
			  return null;
		  }
		  SimpleDateFormat df=new SimpleDateFormat(dateFormatStr);
		  df.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
		  return df.format(date);
		  
	  }

	  /**
	   * Same steps and result as formatDateTime.
	   */
	  public static String formatDateTimeAlt2(int year,int month,int date,int hour, int minute, int second,
				String formatPattern) {
		  return formatDate(new Date(year-1900,month-1,date, hour, minute, second),formatPattern);
	  }	  

	  /**
	   * Same steps and result as formatDateTime.
	   */
	  public static String formatDateTimeAlt(int year,int month,int date,int hour, int minute, int second,
				String formatPattern) {
		  return formatDate(new Date(year-1900,month-1,date, hour, minute, second),formatPattern);
	  }
	  
	  
	  /**
	   * Calendar is lenient, so out-of-range values roll over: hour 25 with minute 0 gives
	   * "01:00", and minute 75 adds an hour. Only hour and minute reach the text, so the seconds
	   * left over from the current time don't matter.
	   */
	  public static String formatHourMinute(int hour, int minute){
	    	Calendar calendar=Calendar.getInstance(TimeZone.getTimeZone("GMT+8:00"));
	    	//将0作为起始时间
	    	calendar.set(0, 0, 0);
	    	calendar.set(Calendar.HOUR_OF_DAY, hour);
	    	calendar.set(Calendar.MINUTE, minute);
	    	final String hourMinutePattern="HH:mm";
	    	SimpleDateFormat simpleDateFormat=new SimpleDateFormat(hourMinutePattern);
	    	// The calendar and the text both use GMT+8, so hour 9 prints "09:00" on any device.
	    	simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
	    	simpleDateFormat.format(calendar.getTime());
	    	return simpleDateFormat.format(calendar.getTime());
	    }
	  
	 
	  
	  /**
	   * Same field handling as formatDateTime, with the pattern read from the
	   * yy_mm_dd_hh_mm_format_text resource.
	   */
	  public static String formatDateLocalized(Context context, int year,int month,int date,int hour, int minute, int second){
		  String formatPattern=context.getString(R.string.yy_mm_dd_hh_mm_format_text);
		  return formatDate(new Date(year-1900,month-1,date, hour, minute, second),formatPattern);
	  }
	  
	  /**
	   * Same field handling, with the mm_dd_hh_mm_format_text pattern.
	   */
	  public static String formatMonthDayTimeFromParts(Context context, int year,int month,int date,int hour, int minute, int second){
		  String formatPattern=context.getString(R.string.mm_dd_hh_mm_format_text);
		  return formatDate(new Date(year-1900,month-1,date, hour, minute, second),formatPattern);
	  }
	  
	
	  
	  /**
	   * This helper and the five below differ only in their pattern resource. formatRelativeTime
	   * uses this one for timed entries from an earlier year.
	   */
	  public static String formatFullDateTime(Context context, Date date){
		  String formatPattern=context.getString(R.string.yy_mm_dd_hh_mm_format_text);
		  return formatDate(date,formatPattern);
	  }
	  
	  /**
	   * Used for timed entries in the current year that fall in another month, or in the same
	   * month two or more days away.
	   */
	  public static String formatMonthDayTime(Context context,Date date){
		  String formatPattern=context.getString(R.string.mm_dd_hh_mm_format_text);
		  return formatDate(date,formatPattern);
	  }
	  
	  /**
	   * Used when a timed entry's day of month differs from today's by exactly one, in either
	   * direction.
	   */
	  public static String formatYesterdayTime(Context context,Date date){
		  String formatPattern=context.getString(R.string.yesterday_time_format_text);
		  return formatDate(date,formatPattern);
	  }
	  
	  /**
	   * Used for 00:00:00 entries in the current year that are neither today nor the previous day
	   * of the same month.
	   */
	  public static String formatPastDaysTime(Context context,Date date){
		  String formatPattern=context.getString(R.string.hour_mimute_zero_this_year_days_before_yesterday_format_text);
		  return formatDate(date,formatPattern);
	  }
	  
	  /**
	   * Used for timed entries from today with a different hour.
	   */
	  public static String formatRelativeDate(Context context,Date date){
		  String formatPattern=context.getString(R.string.one_hour_before_to_time_zero_format_text);
		  return formatDate(date,formatPattern);
	  }
	  
	  /**
	   * Used for 00:00:00 entries from an earlier year.
	   */
	  public static String formatPastYearTime(Context context,Date date){
		  String formatPattern=context.getString(R.string.hour_mimute_zero_years_before_this_year_format_text);
		  return formatDate(date,formatPattern);
	  }
	  
	  /**
	   * With no updated value or date, returns the today resource string unformatted. Both
	   * calendars use the device's default zone, not formatDate's GMT+8. A time of exactly
	   * 00:00:00 marks a date-only entry. If the entry's year is later than the current year,
	   * nothing is assigned and null is returned.
	   */
	  public static String formatRelativeTime(Context context,AtomEntry atomEntry){
		  String formattedTime=null;
		  if(atomEntry.getUpdated()==null || atomEntry.getUpdated().getDate()==null){
			  formattedTime=context.getString(R.string.hour_mimute_zero_today_format_text);
		  }else{
			  Calendar calX=Calendar.getInstance();
			  int sysCurrentYear =calX.get(Calendar.YEAR);
			  int sysCurrentMonth =calX.get(Calendar.MONTH);
			  int sysCurrentDay =calX.get(Calendar.DAY_OF_MONTH);
			  int sysCurrentHour =calX.get(Calendar.HOUR_OF_DAY);
			  int sysCurrentMinute =calX.get(Calendar.MINUTE);
			  int sysCurrentSecond =calX.get(Calendar.SECOND);
			  
			  Calendar calY=Calendar.getInstance();
			  calY.setTime(atomEntry.getUpdated().getDate());
			  
			  //Hour/Minute/Second都为0的是没有显示时间的，直接显示日期即可
			  if(calY.get(Calendar.HOUR_OF_DAY)==0&&calY.get(Calendar.MINUTE)==0&&calY.get(Calendar.SECOND)==0){
				  if(calY.get(Calendar.YEAR)==0&&calY.get(Calendar.MONTH)==0&&calY.get(Calendar.DAY_OF_MONTH)==0){
					  return context.getString(R.string.hour_mimute_zero_today_format_text);
				  }
				  if(sysCurrentYear==calY.get(Calendar.YEAR)){
					  if(sysCurrentMonth==calY.get(Calendar.MONTH)){
						  if(sysCurrentDay==calY.get(Calendar.DAY_OF_MONTH)){
							  formattedTime=context.getString(R.string.hour_mimute_zero_today_format_text);
						  }else if(sysCurrentDay-1==calY.get(Calendar.DAY_OF_MONTH)){
							  formattedTime=context.getString(R.string.hour_mimute_zero_yesterday_format_text);
						  }else{
							  formattedTime=formatPastDaysTime(context, atomEntry.getUpdated().getDate());
						  }
					  }else{
						  formattedTime=formatPastDaysTime(context, atomEntry.getUpdated().getDate());
					  }
				  }else if(sysCurrentYear>=calY.get(Calendar.YEAR)){
					  formattedTime=formatPastYearTime(context, atomEntry.getUpdated().getDate());
				  }
			  }else{
				  // Timed entries narrow from year to month, day, hour and minute. In the same
				  // minute the absolute second gap is shown: now 10:15:40 and entry 10:15:25 give
				  // 15. In the same hour but another minute, the absolute minute gap is shown, so
				  // 10:15 against 10:05 gives 10.
				  if(sysCurrentYear==calY.get(Calendar.YEAR)){
					  //当年
					  if(sysCurrentMonth==calY.get(Calendar.MONTH)){
						  //当月
						  if(sysCurrentDay==calY.get(Calendar.DAY_OF_MONTH)){
							  //当天
							  if(sysCurrentHour==calY.get(Calendar.HOUR_OF_DAY)){
								  //相同小时
								  if(sysCurrentMinute==calY.get(Calendar.MINUTE)){
									  //相同分钟，秒的区别
									  int deltaSecond=Math.abs(sysCurrentSecond-calY.get(Calendar.SECOND));
									  if(deltaSecond==0){
										  formattedTime=context.getString(R.string.same_minute_same_second_format_text);
									  }else{
										  formattedTime=context.getString(R.string.same_minute_but_not_the_same_second_format_text,deltaSecond);
									  }
								  }else{
									  //不同分钟
									  formattedTime=context.getString(R.string.during_one_hour_format_text,Math.abs(sysCurrentMinute-calY.get(Calendar.MINUTE)));
								  }
							  }else{
								  //不同小时
								  formattedTime=formatRelativeDate(context, atomEntry.getUpdated().getDate());
							  }
						  }else{
							  //不同天，相差一天和其他区别对待
							  if(Math.abs(sysCurrentDay-calY.get(Calendar.DAY_OF_MONTH))==1){
								  formattedTime=formatYesterdayTime(context, atomEntry.getUpdated().getDate());
							  }else{
								  formattedTime=formatMonthDayTime(context, atomEntry.getUpdated().getDate());
							  }
						  }
					  }else{
						  //不同月份
						  formattedTime=formatMonthDayTime(context, atomEntry.getUpdated().getDate());
					  }
				  }else if(sysCurrentYear>calY.get(Calendar.YEAR)){
					  formattedTime=formatFullDateTime(context, atomEntry.getUpdated().getDate());
				  }
			  }
		  }
		  return formattedTime;
	  }
	 
}
