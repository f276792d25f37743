/*
 * Gathers app-wide settings and stateless helpers in one class. The settings cover the token
 * endpoint, the SharedPreferences file name and keys, placeholder text and the IM web address.
 * tokenUrl and imKey are computed by library calls when the class is first loaded. The helpers
 * validate strings against regular expressions, then format, compare or produce date and time
 * strings. The comparison helpers split their inputs on "-" or ":" and parse each part as an int.
 * Callers must pass strings already in the expected shape, or Integer.parseInt and the array
 * indexing will throw.
 */
package com.neusoft.snap.pingan.utils;

import com.neusoft.nmaf.common.UrlConfigHelper;
import com.neusoft.nmaf.im.api.UrlBuilder;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * @Desc 全局工具类,用来记录耦合度过高的配置.比如 图文消息WebView url 获取token的url 等
 */
public class CommonUtils {

    /**
     * @Description 获取token的url
     */
    public static String tokenUrl = UrlConfigHelper.server("http://10.203.146.126/rest/user/app/token");

    /**
     * @Description 未设置时的显示
     */
    public static String unsetText = "尚未设置";


    /**
     * @Description SharePreferences文件名
     */
    public static String prefName = "snap.pingan";

    /**
     * @Description SharePreferences保存的UID,初始化关键
     */
    public static String keyUid = "uid";

    /**
     * @Description 保存角色的key
     */
    public static String keyRole = "pingan.role";


    /**
     * @Description 保存首页显示的 窗口项
     */
    public static String keyWindowItem = "pingan.windowitem";

    /**
     * @Description 保存IM的登录时间
     */
    public static String keyLoginTime = "pingan.logintime";

    /**
     * The string the server uses for a zero or success value, as tested by isZeroValue.
     */
    public static String zeroValue = "0";


    /**
     * Exact equality with "0"; a null argument throws NullPointerException because equals is
     * called on it.
     */
    public static boolean isZeroValue(String value) {
        return value.equals(zeroValue);
    }

    /**
     * @Description 使用正则表达式判断是否为合法的手机号
     */
    public static boolean isPhoneNumber(String number) {
        // matches() needs the whole string to fit: eleven digits, starting with 1 and then one of
        // 3, 4, 5, 7 or 8. So "13800138000" passes and "16800138000" fails.
        Pattern p = Pattern.compile("[1][34578]\\d{9}");
        Matcher m = p.matcher(number);
        return m.matches();
    }

    /**
     * @Description 使用正则表达式判断是否为合法的序列号
     */
    public static boolean isSerialCode(String code) {
        // Whole-string match of eight letters or digits, a hyphen, and exactly one more letter or
        // digit. "AB12cd34-X" passes and "AB12cd34-XY" fails.
        Pattern p = Pattern.compile("[a-zA-Z0-9]{8}-[a-zA-Z0-9]");
        Matcher m = p.matcher(code);
        return m.matches();
    }

    /**
     * @Description 使用正则表达式判断是否为合法的身份证号
     */
    public static boolean isIdCard(String idCard) {
        boolean isIdCard = false;
        // Any exception, such as the NullPointerException that Pattern.matcher raises for null
        // input, leaves the result false.
        try {
            // Checks only the form, exactly 18 letters or digits; no date or check-digit
            // validation is done.
            Pattern p = Pattern.compile("^([0-9A-Za-z]{18})$");
            Matcher m = p.matcher(idCard);
            isIdCard = m.matches();
        } catch (Exception e) {
        }

        return isIdCard;
    }

    /**
     * @Description 判断密码是否合法的正则表达式
     * 必须是8-16位数字与字母组成,不能全是数字或全是字母
     */
    public static boolean isValidPassword(String password) {
        boolean isValidPassWord = false;
        try {
            // The two lookaheads reject all-digit and all-letter strings before the 8-16 length
            // check. "abcd1234" passes, "12345678" and "abcdefgh" fail, and "abc123" fails on
            // length.
            Pattern p = Pattern.compile("^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z]{8,16}$");
            Matcher m = p.matcher(password);
            isValidPassWord = m.matches();
        } catch (Exception e) {
        }
        return isValidPassWord;

    }

    /**
     * @Description 使用正则表达式判断是否为合法的Email
     */
    public static boolean isEmailAddress(String email) {
        boolean isEmail = false;
        try {
            Pattern p = Pattern.compile("^([a-z0-9A-Z]+[-|_|\\.]?)+[a-z0-9A-Z]@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$");
            Matcher m = p.matcher(email);
            isEmail = m.matches();
        } catch (Exception e) {
        }

        return isEmail;
    }

    /**
     * @Description 获取当前日期yyyy-mm-dd
     */
    public static String getDate() {
        // A new formatter on every call, because SimpleDateFormat instances are not thread-safe to
        // share. The zone is fixed, so the result does not depend on the device's time zone.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        df.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));//设置北京时区
        return df.format(new Date());
    }

    /**
     * @Description 日期是否大于等于
     */
    public static boolean isDateOnOrAfter(String dateToCompare, String baseTime) {
        // Compares year, then month, then day as integers and returns true when dateToCompare is
        // the same as or later than baseTime. Because the parts are parsed, "3" and "03" compare
        // equal. If the year parts match and the months are 3 against 2, the result is true
        // without looking at the days. Fewer than three parts throws
        // ArrayIndexOutOfBoundsException.
        String[] time1 = dateToCompare.split("-");
        String[] baseTime2 = baseTime.split("-");
        boolean isDateOnOrAfter = false;
        if (Integer.parseInt(baseTime2[0]) > Integer.parseInt(time1[0])) {
            isDateOnOrAfter = false;
        } else if (Integer.parseInt(baseTime2[0]) == Integer.parseInt(time1[0])) {

            if (Integer.parseInt(baseTime2[1]) > Integer.parseInt(time1[1])) {
                isDateOnOrAfter = false;
            } else if (Integer.parseInt(baseTime2[1]) == Integer.parseInt(time1[1])) {

                if (Integer.parseInt(baseTime2[2]) > Integer.parseInt(time1[2])) {
                    isDateOnOrAfter = false;
                } else {
                    isDateOnOrAfter = true;
                }
            } else {
                isDateOnOrAfter = true;
            }
        } else {
            isDateOnOrAfter = true;
        }
        return isDateOnOrAfter;
    }

    /**
     * @Description time1早于time2(HH:mm), 两者相同时返回false
     */
    public static boolean isTimeBefore(String time1, String time2) {

        // Compares hours, then minutes, and ignores anything after the second part. "09:30"
        // against "10:00" gives true, while "10:15" against "10:15" falls through both minute
        // checks and stays false.
        String[] timeArr1 = time1.split(":");
        String[] timeArr2 = time2.split(":");
        boolean isTimeBefore = false;
        if (Integer.parseInt(timeArr1[0]) > Integer.parseInt(timeArr2[0])) {
            isTimeBefore = false;
        } else if (Integer.parseInt(timeArr1[0]) == Integer
                .parseInt(timeArr2[0])) {
            if (Integer.parseInt(timeArr1[1]) < Integer.parseInt(timeArr2[1])) {
                isTimeBefore = true;
            }
        } else {
            isTimeBefore = true;
        }
        return isTimeBefore;

    }

    /**
     * @Description 将yyyy-M-d形式的时间转成yyyy-MM-dd形式
     */
    public static String formatDate(int year, int month, int day) {
        // Zero-pads month and day below 10 and leaves the year as given, so month 3 and day 5
        // become "-03-05" after the year. The month is used as passed, so a caller holding a
        // zero-based month must add one first.
        String date = "";
        date += String.valueOf(year) + "-";
        if (month < 10) {
            date += "0" + String.valueOf(month) + "-";
        } else {
            date += String.valueOf(month) + "-";
        }

        if (day < 10) {
            date += "0" + String.valueOf(day);
        } else {
            date += String.valueOf(day);
        }
        return date;
    }

    /**
     * @Description IM的URL 这里调用了nimf的方法
     */
    public static String imKey = UrlBuilder.getWebUrl();
}
