/*
 * Turns a mention token such as "@12345" into display text by looking up the id after the first
 * character in the stored contact names.
 */
package com.neusoft.snap.utils.richtext;

public class MentionFormatter {
    /**
     * 将@关联id转成@人名，找不到人名时原样返回
     * @param text @关联id
     * @return @人名
     */
    public static String getName(String text) {
        // Blank input yields null, not the input.
        if (text == null || "".equals(text.trim())) {
            return null;
        }
        String name = lookupName(stripPrefix(text));
        // With "12345" stored as "Li" this gives "@Li"; an unknown id returns the token unchanged,
        // which MessageParser uses to detect failed lookups.
        return name == null ? text : "@" + name;
    }

    public static String stripPrefix(String text){
        //提取出关联id，如@12345，提出后即12345
        //反向查找姓名的时候以提取后的关联id为准
        if(text.trim().length() < 2){
            return null;
        }
        StringBuffer sb = new StringBuffer();
        // Drops the first character whatever it is, so "@12345" gives "12345".
        for(int i=1;i < text.length();i++){
            sb.append(text.charAt(i));
        }
        return sb.toString();
    }

    public static String lookupName(String id){
        return PreferencesHelper.getName(id);
    }
}
