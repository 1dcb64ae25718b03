package com.tibco.bw.palette.smartmapper.common.xref;

import java.util.Calendar;
import java.util.Date;
import java.util.StringTokenizer;
import java.util.TimeZone;

/**
 * Utility class for parsing formatted dates.
 */
public class DateTimeUtil
{
   /**
    * Reads the first ten characters as yyyy-MM-dd, and throws for shorter input. An empty or blank
    * string yields the current time.
    */
   public static Date parseDate(String rawDate)
   {
      rawDate = rawDate.trim();
      if (rawDate.equals(""))
         return new Date();

      String dateStr = rawDate.substring(0, 10);

      StringTokenizer parser = new StringTokenizer(dateStr);
      int year = Integer.parseInt(parser.nextToken("-"));
      int month = Integer.parseInt(parser.nextToken("-"));
      int day = Integer.parseInt(parser.nextToken("-"));

      TimeZone tz = null;
      if (rawDate.length() > 10)
      {
         // Any input longer than ten characters is assumed to end in a six-character offset such
         // as "+05:30", which is turned into "GMT+05:30".
         String timeZoneStr = rawDate.substring(rawDate.length()-6);
         tz = TimeZone.getTimeZone("GMT" + timeZoneStr);
      }
      else
      {
         tz = TimeZone.getDefault();
      }

      Calendar cl = Calendar.getInstance(tz);
      cl.clear();
      // Non-lenient mode makes an invalid value, such as month 13, fail in getTime, which is
      // rethrown as IllegalTimeFormatException.
      cl.setLenient(false);
      cl.set(Calendar.YEAR, year);
      cl.set(Calendar.MONTH, month -1);
      cl.set(Calendar.DAY_OF_MONTH, day);
      Date newDate = null;
      try {
         newDate = cl.getTime();
      }
      catch (Exception e) {
         throw new IllegalTimeFormatException(rawDate);
      }
      return newDate;
   }

   /**
    * Parses yyyy-MM-ddTHH:mm:ss[.fraction][zone], where zone is Z, ±HH or ±HH:mm. Blank input
    * yields the current time. Input with more than one "T" overflows the two-slot token array.
    */
   public static Date parseDateTime(final String rawDateTime)
   {
      String s = rawDateTime.trim();

      if (s.equals("")) return new Date();

      StringTokenizer parser = new StringTokenizer(s);
      String tok[] = new String[2];
      int tokenIndex = 0;
      while (parser.hasMoreTokens())
      {
         tok[tokenIndex] = parser.nextToken("T");
         tokenIndex++;
      }
      parser = new StringTokenizer(tok[0]);
      int year = Integer.parseInt(parser.nextToken("-"));
      int month = Integer.parseInt(parser.nextToken("-"));
      int day = Integer.parseInt(parser.nextToken("-"));

      int sep = -1;
      // A "+" is checked first because "-" also separates the date. By this point only the time
      // part is searched, so the first "-" begins the offset.
      if (tok[1].indexOf('+') != -1)
      {
         sep = tok[1].indexOf('+');
      }
      else if (tok[1].indexOf('-') != -1)
      {
         sep = tok[1].indexOf('-');
      }
      else if (tok[1].indexOf('Z') != -1)
      {
         sep = tok[1].indexOf('Z');
      }

      String rawTime = null;
      String rawTimeZone = null;

      if (sep == -1)
      {
         rawTime = tok[1];
      }
      else
      {
         rawTime = tok[1].substring(0, sep);
         rawTimeZone = tok[1].substring(sep, tok[1].length());
      }

      parser = new StringTokenizer(rawTime);

      int hour = Integer.parseInt(parser.nextToken(":"));
      int min = Integer.parseInt(parser.nextToken(":"));

      // The raw second string can be seconds optionally followed by
      // milliseconds.  If the milliseconds are absent, set them to
      // zero.
      String rawSec = parser.nextToken(":");
      String secAndMill[] = rawSec.split("\\.");
      int sec = Integer.parseInt(secAndMill[0]);
      // The fraction is a decimal fraction of a second: ".5" gives 500 ms, ".25" 250 ms and
      // ".123" 123 ms; digits past the third are dropped.
      int millSec =  secAndMill.length > 1 ? Integer.parseInt((secAndMill[1] + "00").substring(0, 3)) : 0;

      // The millsecs is set to 1 (positive) or -1 (negative) before scaling factor applied
      // to set the sign of the time zone offset
      int millis = 1;
      // Obtain a TimeZone object for the local time zone.
      TimeZone tz = TimeZone.getDefault();

      if (rawTimeZone != null)
      {
         // If the time zone string does not just contain one character (Z)
         if (rawTimeZone.length() != 1) {
            int colonIndex = rawTimeZone.indexOf(":");
            boolean minPresent = true;

            // Minutes are an optional component of the time zone
            // string.
            if (colonIndex == -1)
            {
               colonIndex = rawTimeZone.length();
               minPresent = false;
            }

            // Determined the raw hours component of the time zone
            // string.
            String rawHour = rawTimeZone.substring(0, colonIndex);

            // Set the sign of the offset
            if (rawHour.startsWith("-")) // For example: -08:00
               millis = -1;

            // Get the number of hours.  The +/- sign will cause a
            // NumberFormatException.  So, the first character is stripped off.
            int hourOff = Integer.parseInt(rawHour.substring(1, rawHour.length()));

            // If the minutes are present, determine them.
            int minOff = 0;
            if (minPresent)
               minOff = Integer.parseInt(rawTimeZone.substring(colonIndex+1, rawTimeZone.length()));

            // Compute the time zone offset in milliseconds.
            millis *= hourOff*60*60*1000 + minOff*60*1000;
            // Set the raw offset for the time zone.
            tz = TimeZone.getTimeZone("GMT");
            tz.setRawOffset(millis);
         } else if ( "Z".equals(rawTimeZone) ) {
            // if the time zone string is "Z" Then the TZ is GMT (UTC)
            // "GMT" = "UTC" as the offset is 0, so follow Z with GMT
            tz = TimeZone.getTimeZone("GMT");
         }
      }

      // Set the time zone offset and DST rules for the default time zone.
      Calendar cl = Calendar.getInstance(tz);
      cl.clear();
      cl.setLenient(false);
      cl.set(Calendar.YEAR, year);
      cl.set(Calendar.MONTH, month -1);
      cl.set(Calendar.DAY_OF_MONTH, day);
      cl.set(Calendar.HOUR_OF_DAY, hour);
      cl.set(Calendar.MINUTE, min);
      cl.set(Calendar.SECOND, sec);
      cl.set(Calendar.MILLISECOND, millSec);

      Date newDate = null;
      try {
         newDate = cl.getTime();
      }
      catch (Exception e) {
         throw new IllegalTimeFormatException(s);
      }
      return newDate;
   }
}
