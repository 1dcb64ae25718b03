package com.tibco.bw.palette.smartmapper.common.sdk.tools;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class DateTimeParser {
	
	  /** Returns an ISO date/time string representation of a date/time
	   *  value.  The string is formatted using the format
	   *  "yyyy-MM-ddTHH:mm:ss".
	   * @param date The date/time value to be formatted.
	   * @return An ISO date/time string representation of the date/time
	   * value.
	   */

	  public static String toDateTimeString(java.util.Date date) {
		  	if (date == null)
		  		return null;
	        Calendar cl = Calendar.getInstance(TimeZone.getDefault());
	        cl.clear();
	        cl.setTime(date);
		    String rawYear = new Integer(cl.get(Calendar.YEAR)).toString();
		    String rawMonth = new Integer(cl.get(Calendar.MONTH)+1).toString();
		    String rawDay = new Integer(cl.get(Calendar.DAY_OF_MONTH)).toString();
		    String rawHour = new Integer(cl.get(Calendar.HOUR_OF_DAY)).toString();
		    String rawMin = new Integer(cl.get(Calendar.MINUTE)).toString();
		    String rawSec = new Integer(cl.get(Calendar.SECOND)).toString();		    
		    int millisec = cl.get(Calendar.MILLISECOND);		    
        	rawMonth = addZeroForSingleNumber(rawMonth);
	        rawDay = addZeroForSingleNumber(rawDay);
	        rawHour = addZeroForSingleNumber(rawHour);
	        rawMin = addZeroForSingleNumber(rawMin);
	        rawSec = addZeroForSingleNumber(rawSec);
	        
		    // A zero millisecond part is left out entirely. Otherwise 250 ms becomes 250/1000 =
		    // 0.25, the leading "0" is dropped to give ".25", and seconds "07" end up as "07.25".
		    if(millisec != 0){
		    	String millisecStr = Float.toString(((float)millisec/1000)); // convert millisecond to float
		    	if(millisecStr.startsWith("0."))
		    		rawSec += millisecStr.substring(1, millisecStr.length()); // remove the "0" in the begin of "0.xxx"
		    	else 
		    		rawSec += millisecStr;
		    }

	        return rawYear + "-" + rawMonth + "-" + rawDay + "T" +
	                rawHour + ":" + rawMin + ":" + rawSec;
	    }
	  
		/**
		 * Pads only one-character strings with a leading zero, so "5" becomes "05" and "12" is
		 * unchanged. The year is never passed here.
		 */
		private static String addZeroForSingleNumber(String number){
			int len = 1;
	        if (number.length() == len)
	        	number = "0" + number;
	        
	        return number;
		}

}
