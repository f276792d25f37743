/*
 * Extracts topic text by dropping a token's first and last characters, so "#ab#" gives "ab".
 */
package com.neusoft.snap.utils.richtext;

public class TopicExtractor {
    public static String extractTopic(String text){
        // Fewer than three characters cannot hold both markers and content.
        if(text == null || "".equals(text.trim()) || text.length() < 3){
            return null;
        }
        //去掉首尾字符，如#话题#，提取后即话题
        StringBuffer sb = new StringBuffer();
        for(int i=1;i < text.length() - 1;i++){
            sb.append(text.charAt(i));
        }
        return sb.toString();
    }
}
