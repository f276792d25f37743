package com.neusoft.snap.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 时间转换工具类
 */
public class DateUtils {

    /**
     * Shared instance. formatNow re-applies a pattern on every call, so it keeps whichever pattern
     * was used last.
     */
    private static SimpleDateFormat sDateFormat=new SimpleDateFormat();

    /**
     * 日期格式化
     *
     * @param format 即格式化的样式
     * @return
     */
    public static String formatNow(String format){
        // Null, empty or whitespace-only input falls back to "yyyy-MM-dd HH:mm".
        if(format==null||format.trim().equals("")){
            sDateFormat.applyPattern("yyyy-MM-dd HH:mm");
        }else{
            sDateFormat.applyPattern(format);
        }
        return sDateFormat.format(new Date());
    }

    public static String format2(Date date, String pattern){
        // set date format
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);

        // format date
        String dateFormated = sdf.format(date);

        return dateFormated;
    }

    /**
     * Round-trips through the pattern, so fields it omits are zeroed. With "yyyy-MM-dd", the
     * result is midnight of that day.
     */
    public static String formatMillis(long millis, String pattern){
        return  format2(millisToDate(millis, pattern), pattern);
    }

    /**
     * parse String to Date
     *
     * @param dateStingtoParse
     * @param pattern
     * @return
     */
    public static Date parse(String dateStingtoParse, String pattern){
        // set date format
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);

        // parse date
        Date date = null;
        // A parse failure is only logged, and null is returned instead of an exception.
        try {
            date = sdf.parse(dateStingtoParse);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return date;
    }

    /**
     * convert milliseconds to Date
     *
     * @param millis
     * @param pattern
     * @return
     */
    public static Date millisToDate(long millis, String pattern){
        // first convert millis to string
        String dateString = format2(new Date(millis), pattern);
        // convert date string to date
        Date date = parse(dateString, pattern);
        return date;
    }

    /**
     * convert dateString which matches the parsePattern to milliseconds
     *
     * @param dateString
     * @param parsePattern
     * @return
     */
    public static long parseToMillis(String dateString, String parsePattern){
        // Stays 0 when parsing fails, which cannot be told apart from the epoch itself.
        long millis = 0;
        // first convert dateString to Date
        Date date = parse(dateString, parsePattern);
        if(date!=null){
            // convert date to milis
            millis = toMillis(date);
            return millis;
        }
        return millis;
    }

    /**
     * convert Date to milliseconds
     *
     * @param date
     * @return
     */
    public static long toMillis(Date date){
        // A null date throws NullPointerException.
        return  date.getTime();
    }

    /**
     * 格式化时间为：yyyy-MM-dd HH:mm:ss
     */
    public static String formatDateTime(Date date){
        return new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss").format( date );
    }

    /**
     * 格式化时间为：yyyy/MM/dd HH:mm
     */
    public static String formatDateSlash(Date date){
        return new SimpleDateFormat( "yyyy/MM/dd HH:mm").format( date );
    }

}
