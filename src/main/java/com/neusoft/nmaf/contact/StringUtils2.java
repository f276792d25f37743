/*
 * Provides string, date and size helpers that mostly accept null and return a fallback instead of
 * throwing. Date parsing and formatting go through two ThreadLocal SimpleDateFormat holders,
 * because SimpleDateFormat keeps mutable state between calls. Each thread lazily builds its own
 * instance on its first get(). formatRelativeTime chains parseDateTime, these formatters and the
 * application's string resources to turn a timestamp into a short relative label. isNotEmpty and
 * defaultIfEmpty reuse isEmpty's whitespace rule, and stripQuotes is built on replace.
 */
package com.neusoft.nmaf.contact;

import android.content.Context;

import com.zalteto.cflac.R;
import com.neusoft.snap.SnapApplication;
import com.neusoft.snap.utils.DateUtils;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

public class StringUtils2 {
	
	 /**
     * 邮箱验证
     */
    private static final Pattern EMAIL_PATTERN = Pattern
            .compile("\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*");
    
    private static final ThreadLocal<SimpleDateFormat> DATE_TIME_FORMAT = new ThreadLocal<SimpleDateFormat>() {
        @Override
        protected SimpleDateFormat initialValue() {
            return createFormat();
        }

        // No time zone or locale is given, so both formats use the device defaults when parsing
        // and formatting.
        protected SimpleDateFormat createFormat() {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        }
    };

    private static final ThreadLocal<SimpleDateFormat> DATE_FORMAT = new ThreadLocal<SimpleDateFormat>() {
        @Override
        protected SimpleDateFormat initialValue() {
            return createFormat();
        }

        protected SimpleDateFormat createFormat() {
            return new SimpleDateFormat("yyyy-MM-dd");
        }
    };
    
    /**
     * Two nulls count as equal, and null against non-null does not; the comparison is
     * case-sensitive, unlike equalsIgnoreCase.
     */
    public static boolean equals(String str,String str1 ){
    	if(str==str1){
    		return true;
    	}
    	if(str!=null&&str.equals(str1)){
    		return true;
    	}
    	return false;
    }

    /**
     * Splits on the literal separator text, not a regex, and keeps empty pieces. For example,
     * "a,,b" with "," gives [a, "", b], and "a," gives [a, ""].
     */
    public static String[] split(String content, String split) {
        if (content == null || split == null)
            return null;
        List<String> list = new ArrayList<String>();
        while (content.indexOf(split) != -1) {
            int pos = content.indexOf(split);
            String temp = content.substring(0, pos);
            list.add(temp);
            content = content.substring(pos + split.length());
        }
        list.add(content);
        return list.toArray(new String[list.size()]);
    }
    
    /**
     * Note the argument order: the text to find, the replacement, then the source. Matches are
     * taken left to right and inserted text is never rescanned, so replace("a", "aa", "aa") gives
     * "aaaa". Any null argument returns null.
     */
    public static String replace(String findStr, String replaceStr, String sourceStr) {
		if (sourceStr == null || findStr == null || replaceStr == null)
			return null;
		StringBuffer resultStr = new StringBuffer("");
		while (true) {
			int pos = sourceStr.indexOf(findStr);
			if (pos == -1) {
				break;
			} else {
				resultStr.append(sourceStr.substring(0, pos) + replaceStr);
				sourceStr = sourceStr.substring(pos + findStr.length());
				int nextPos = sourceStr.indexOf(findStr);
			}
		}
		resultStr.append(sourceStr);
		
		return resultStr.toString();

	}

	/**
	 * Removes every '<' and every double quote; '>' and single quotes are left in place.
	 */
	public static String stripQuotes(String orign_str) {
		if(null == orign_str)
			return null;
		
		String ret_str = orign_str;
		ret_str = replace("<", "", ret_str);
		ret_str = replace("\"", "", ret_str);
		return ret_str;
	}
	
	/**
	 * Expects the yyyy-MM-dd HH:mm:ss form, read in the default time zone. Only ParseException is
	 * caught, and it yields null.
	 */
	public static Date parseDateTime(String dateTime) {
        try {
            return DATE_TIME_FORMAT.get().parse(dateTime);
        } catch (ParseException e) {
        }
        return null;
    }
	
	/**
	 * Returns "" when the text does not parse. Within the same day, anything under an hour shows
	 * elapsed minutes, floored to at least 1, and exactly 1 gives the just_moment_ago resource.
	 * Hours are truncated, so 90 minutes gives "1小时前".
	 */
	public static String formatRelativeTime(String dateTimeString) {
    	Context application = SnapApplication.getInstance();
        Date date = parseDateTime(dateTimeString);
        if (date == null) {
            return "";
        }
        String retStr = "";
        Calendar now = Calendar.getInstance();
        // The same-day test compares the yyyy-MM-dd strings of now and of the timestamp.
        if (DATE_FORMAT.get().format(now.getTime()).equals(DATE_FORMAT.get().format(date))) {
            int hour = (int) ((now.getTimeInMillis() - date.getTime()) / 3600000L);
            if (hour == 0) {
                long min = Math.max((now.getTimeInMillis() - date.getTime()) / 60000L, 1);
                if (min == 1) {
                    return application.getString(R.string.just_moment_ago);
                } else {
                    return min + "分钟前";
                }
            }
            retStr = hour + "小时前";
            return retStr;
        }

        // 按本地自然日（本地毫秒数整除一天）计算相差天数
        int distance = (int) ((now.getTimeInMillis() + now.getTimeZone().getOffset(now.getTimeInMillis())) / 86400000L
                - (date.getTime() + now.getTimeZone().getOffset(date.getTime())) / 86400000L);
        // distance counts local calendar days: each instant is shifted by the zone offset in force
        // at that instant, then integer-divided by 86400000. For example, 23:00 one day against
        // 01:00 the next gives 1, although only two hours passed.
        if (distance == 0) {
            int hour = (int) ((now.getTimeInMillis() - date.getTime()) / 3600000L);
            if (hour == 0) {
                long min = Math.max((now.getTimeInMillis() - date.getTime()) / 60000L, 1);
                if (min == 1) {
                    return application.getString(R.string.just_moment_ago);
                } else {
                    return min + "分钟前";
                }
            }
            retStr = hour + "小时前";
            return retStr;
        } else if (distance == 1) {
        	retStr = "昨天";
            return retStr;
        } else if (distance == 2) {
        	retStr = "前天";
            return retStr;
        } else if (distance > 2) {
        	// Anything more than two days back shows only month and day, so the year does not
        	// appear.
        	retStr = DateUtils.format2(date, "MM月dd日");
            return retStr;
        }
        // A timestamp on a later day than now gives a negative distance and ends here with an
        // empty string.
        return retStr;
    }
	
	/**
	 * Null, "" and text made only of spaces, tabs, CR and LF all count as empty; any other
	 * character, including a non-breaking space, counts as content.
	 */
	public static boolean isEmpty(String str) {
		if (str == null || "".equals(str))
			return true;

		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			if (c != ' ' && c != '\t' && c != '\r' && c != '\n') {
				return false;
			}
		}
		return true;
	}
	public static boolean isNotEmpty(String str){
		return !isEmpty(str);
	}

	public static String defaultIfEmpty(String str, String defaultStr) {
		return isEmpty(str) ? defaultStr : str;
	}
	
	/**
	 * Any failure, whether null input or a badly formed number, returns defaultValue.
	 */
	public static double toDouble(String str, double defaultValue) {
		try {
			return Double.parseDouble(str);
		} catch (Exception e) {
			return defaultValue;
		}
	}
	
	/**
	 * 把字符串转为long型
	 * 
	 * @param str
	 * @return
	 */
	public static long toLong(String str){
		// Null, badly formed or out-of-range input all give 0, so a 0 result cannot tell a real
		// zero from bad input.
		try{
			return Long.parseLong(str);
		}catch (Exception e){
			return 0;
		}
	}

	/**
	 * Trims both sides before comparing, so " Doc" equals "doc ". Two nulls are equal; a single
	 * null is not.
	 */
	public static boolean equalsIgnoreCase(String src, String target) {
		if (src == target)
			return true;
		if (src == null || target == null) {
			return false;
		}
		return src.trim().toUpperCase().equals(target.trim().toUpperCase());
	}
	
	/**
	 * Uses steps of 1024 and chooses the largest unit the size reaches. "#.00" always prints two
	 * decimals, so 1536 gives "1.50KB" and 512 gives "512.00B". Zero is special-cased to "0B".
	 */
	public static String formatFileSize(long size) {
		DecimalFormat df = new DecimalFormat("#.00");
		String fileSizeString = "";
		if (size == 0) {
			fileSizeString = "0B";
		} else if (size < 1024) {
			fileSizeString = df.format((double) size) + "B";
		} else if (size < 1048576) {
			fileSizeString = df.format((double) size / 1024) + "KB";
		} else if (size < 1073741824) {
			fileSizeString = df.format((double) size / 1048576) + "MB";
		} else {
			fileSizeString = df.format((double) size / 1073741824) + "GB";
		}
		return fileSizeString;
	}
	
	
	  /**
	   * Appends each item followed by split, then cuts the trailing separator by its length, so
	   * [a, b] with "," gives "a,b". A null or empty collection returns nullWord. A null element,
	   * or a null split, is written as the text "null".
	   */
	  public static String join(Collection<String> col, String split, String nullWord) {
	        if ((col == null) || (col.size() == 0)) {
	            return nullWord;
	        }
	        StringBuffer sb = new StringBuffer();
	        for (String id : col) {
	            sb.append(id).append(split);
	        }
	        if (sb.length() > 0) {
	            sb.delete(sb.length() - String.valueOf(split).length(), sb.length());
	        }
	        return sb.toString();
	    }
	  /**
	   * 给集合中的每一项包装
	   * 
	   * @param col
	   * @param before
	   * @param end
	   * @return
	   */
	  public static List<String> wrapEach(Collection<String> col, String before, String end) {
	      // Always returns a new list, empty for null or empty input. A null before or end counts
	      // as "", so [x] with "(" and ")" gives ["(x)"].
	      List<String> ret = new ArrayList<String>();
	      if ((col == null) || (col.size() == 0)) {
	          return ret;
	      }
	      before = before == null ? "" : before;
	      end = end == null ? "" : end;
	      for (String id : col) {
	          ret.add(before + id + end);
	      }
	      return ret;
	  }
	  
	  /**
	   * splitSign goes to String.split as a regular expression, so "." or "|" must be escaped.
	   * Blank pieces, judged by isEmpty, are skipped, so "a,,b, " with "," gives [a, b].
	   */
	  public static List<String> splitToList(String content, String splitSign) {
	        String[] excludeFilters = new String[0];
	        List<String> result = new ArrayList<String>();
	        if (StringUtils2.isEmpty(content)) {
	            return result;
	        }

	        String[] vals = content.split(splitSign);
	        if (vals == null || vals.length <= 0) {
	            return result;
	        }

	        for (String v : vals) {
	            if (StringUtils2.isEmpty(v)) {
	                continue;
	            }
	            boolean isContainsFilter = false;
	            if (excludeFilters != null && excludeFilters.length > 0) {
	                for (String f : excludeFilters) {
	                    if (StringUtils2.equals(f, v)) {
	                        isContainsFilter = true;
	                        break;
	                    }
	                }
	            }

	            if (isContainsFilter) {
	                continue;
	            }
	            if (!StringUtils2.equals(v, "")) {
	                result.add(v);
	            }
	        }

	        return result;
	    }
	  
	  /**
	     * 判断当前内容是否以指定字符串开头
	     */
	    public static boolean startsWith2(String content, String startsWithVal) {
	        // Only content is checked for null, and a null content gives false.
	        return content != null && content.startsWith(startsWithVal);
	    }
	    
	    public static boolean startsWithIgnoreCase(String content, String startsWithVal) {
	        // Either argument null gives false. Both sides are lower-cased with the default locale
	        // before the prefix test.
	        return content != null && startsWithVal != null && content.toLowerCase().startsWith(startsWithVal.toLowerCase());
	    }
	    
	    public static String firstCharOrDefault(String content, String defaultStr) {
	        return content == null || content.length() < 1 ? defaultStr : content.substring(0, 1);
	    }
	    
	    /**
	     * Returns the text after the last dot: "com.x.Foo" gives "Foo", and "a." gives "". Text
	     * with no dot gives null, and content must not be null.
	     */
	    public static String simpleNameOf(String content) {
	        int lastDot = content.lastIndexOf(".");
	        if(lastDot == -1) {
	            return null;
	        }

	        return content.substring(lastDot + 1);
	    }
	    
	    
}
