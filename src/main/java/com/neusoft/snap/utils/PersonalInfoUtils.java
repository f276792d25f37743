/*
 * Reads profile values for display. fieldNames and fieldLabels are parallel arrays, e.g. index 2
 * pairs "dept" with its label. getPersonalInfoField turns a field name into its getter, calls it
 * on a PersonalInfoVO and returns the text, with the two date fields formatted as yyyy-MM-dd.
 */
package com.neusoft.snap.utils;

import com.neusoft.snap.vo.PersonalInfoVO;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 描述：获取用户显示的字段
 */
public class PersonalInfoUtils {

    /**
     * 个人info的字段
     */
    public static final String fieldNames[] = {"userName", "gender", "dept", "pos", "hometown", "email", "mobilephone", "birthday", "joinTime", "introduce", "speciality", "hobbies"};
    /**
     * 个人info的显示名字
     */
    public static final String fieldLabels[] = {"姓名", "性别", "部门", "职位", "家乡", "Email", "电话", "出生日期", "入职日期", "自我介绍", "业务特长", "兴趣爱好"};

    /**
     * 通过个人的info，获取字段，并显示
     */
    public static String getPersonalInfoField(String fieldName, PersonalInfoVO personalInfoVO) {
        String value = null;
        Class personalInfoVOClass = personalInfoVO.getClass();
        try {
            // Looks up "get" plus the capitalized name, e.g. "hometown" gives getHometown;
            // getDeclaredMethod finds only methods declared on the runtime class itself, and a
            // missing getter ends in a caught exception and a null result.
            Method method = personalInfoVOClass.getDeclaredMethod(buildAccessorName(fieldName, "get"));
            if ("birthday".equals(fieldName) || "joinTime".equals(fieldName)) {
                // birthday and joinTime hold millisecond strings. A null or non-numeric value
                // throws NumberFormatException, an IllegalArgumentException caught below, so
                // null is returned.
                Long birthday = Long.parseLong((String) method.invoke(personalInfoVO));
                value = formatDate(birthday);
            } else {
                // Other fields return the getter's value as is, which may be null.
                value = (String) method.invoke(personalInfoVO);
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        // null whenever any of the caught exceptions occurred.
        return value;

    }

    /**
     * 以get,set 方法名的形式获取方法
     */
    public static String buildAccessorName(String fieldName, String pre) {
        char[] chars = fieldName.toCharArray();
        // Subtracting 32 upper-cases only a lowercase ASCII first letter. An empty name throws
        // ArrayIndexOutOfBoundsException, which getPersonalInfoField does not catch.
        chars[0] -= 32;
        return pre + String.valueOf(chars);
    }

    /**
     * 将毫秒时间格式化为yyyy-MM-dd
     */
    public static String formatDate(long time) {
        Date date = new Date(time);
        // Uses the device's default time zone and a new formatter on each call; 0 gives
        // "1970-01-01" in UTC but "1969-12-31" in zones west of UTC.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        return sdf.format(date);
    }

}
