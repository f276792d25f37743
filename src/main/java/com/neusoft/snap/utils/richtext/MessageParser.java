/*
 * Splits message text into plain, mention and topic tokens with a small state machine, then turns
 * the tokens into LinkTarget segments carrying display text, type and offsets. tokenize decides
 * where tokens end. parseSegments resolves each mention id to a name through MentionFormatter,
 * extracts topic text through TopicExtractor and assigns offsets in the resolved text.
 * getSegmentType classifies a token by its first and last characters.
 */
package com.neusoft.snap.utils.richtext;

import java.util.ArrayList;
import java.util.List;

//提取文本中的@/##，支持全/半角空格结构
public class MessageParser {

    /**
     * Only these end a topic, so a topic may hold punctuation but stops at a half-width or
     * full-width space.
     */
    public static char[] spaceChars = new char[]{
        ' ', '　'
    };

    /**
     * Unlike textTerminators this lacks '.' and '_', so a mention id can contain them.
     */
    public static char[] mentionTerminators = new char[]{
            ' ', '　', ',', '/', '<', '>', '?',';','\'',':','"','[',']','{','}','|','\\','`','~','!','$','%','^','&','*','(',')','+','-','=',
            '。', '！', '‘', '’', '【', '】', '｛', '｝', '、', '，', '？', '：', '（', '）',
            '—', '“', '”', '×', '％', '￥', '＃', '＠', '．', '＇', '＂', '＼', '｜', '￣', '｀', '＄', '＾', '＆', '＊'
    };

    public static char[] textTerminators = new char[]{
            ' ', '　', ',', '.', '/', '<', '>', '?',';','\'',':','"','[',']','{','}','|','\\','`','~','!','$','%','^','&','*','(',')','_', '+','-','=',
            '。', '！', '‘', '’', '【', '】', '｛', '｝', '、', '，', '？', '：', '（', '）',
            '—', '“', '”', '×', '％', '￥', '＃', '＠', '．', '＇', '＂', '＼', '｜', '￣', '｀', '＄', '＾', '＆', '＊'
    };

    public static List<String> tokenize(String input){
        List<String> result = new ArrayList<String>();
        final int plain = 0;
        final int mention = 1;
        final int topic = 2;
        int state = plain;

        char[] terminators;
        StringBuffer sb = new StringBuffer();
        for(int i = 0; i < input.length(); i++){
            terminators = new char[0];
            if(mention == state){
                terminators = mentionTerminators;
            }else if(topic == state){
                terminators = spaceChars;
            }else if(plain == state){
                terminators = textTerminators;
            }

            // '@' always starts a new mention token, even inside a topic or another mention.
            if('@' == input.charAt(i)){
                if(sb.length() == 0){
                    sb.append(input.charAt(i));
                }else{
                    result.add(sb.toString());
                    sb.replace(0, sb.length(), "");
                    sb.append(input.charAt(i));
                }
                state = mention;
            }else if('#' == input.charAt(i)){
                //对于#的处理
                //1 sb为空或只有一个字符时，开始新的话题
                //2 已在话题中时，以此#结束话题
                //3 其他情况，先结束当前片段，再开始新的话题
                if(sb.length() == 0){
                    sb.append(input.charAt(i));
                    state = topic;
                }else if(sb.length() == 1){
                    result.add(sb.toString());
                    sb.replace(0, sb.length(), "");
                    sb.append(input.charAt(i));
                    state = topic;
                }else if(state == topic){
                    sb.append(input.charAt(i));
                    result.add(sb.toString());
                    sb.replace(0, sb.length(), "");
                    state = plain;
                }else{
                    result.add(sb.toString());
                    sb.replace(0, sb.length(), "");
                    sb.append(input.charAt(i));
                    state = topic;
                }
            }else if(!containsChar(input.charAt(i),terminators)){
                sb.append(input.charAt(i));
                //不是分隔符时，不断累加至sb中
            }else{
                // The terminator seeds the next token and the state falls back to plain, ending
                // any open mention or topic.
                result.add(sb.toString());
                sb.replace(0, sb.length(), "");
                sb.append(input.charAt(i));
                state = plain;
            }
        }
        // Flushes the last token; an unclosed topic such as "#t" is emitted as is and later
        // classed as plain.
        if(sb.length() != 0){
            result.add(sb.toString());
        }
        return result;
    }

    public static boolean containsChar(char ch, char[] candidates){
        for(char c : candidates){
            if(c == ch){
                return true;
            }
        }
        return false;
    }

    public static List<LinkTarget> parseSegments(String content){
        List<LinkTarget> result = new ArrayList<LinkTarget>();
        List<String> tokens = tokenize(content);
        int start = 0;
        int end = 0;
        for(String token : tokens){
            LinkTarget segment = new LinkTarget();
            //对于@id进行处理
            if(1 == getSegmentType(token)){
                segment.setContent(MentionFormatter.getName(token));
                //不带@符号
                segment.setName(MentionFormatter.stripPrefix(token));
                // A resolved mention takes the length of "@name", not of the id.
                end = start + MentionFormatter.getName(token).length() - 1;
            }else{
                segment.setContent(token);
                segment.setTopic(TopicExtractor.extractTopic(token));
                end = start + token.length() - 1;
            }
            segment.setStart(start);
            // The next segment starts right after this one's inclusive end.
            start = end + 1;
            segment.setEnd(end);
            segment.setType(getSegmentType(token));

            //如果找不到对应的人名，变为普通文字
            if(
                    1 == getSegmentType(token)
                    && MentionFormatter.getName(token).equals("@" + MentionFormatter.stripPrefix(token))
                ){
                segment.setType(0);
            }else{
                segment.setType(getSegmentType(token));
            }
            result.add(segment);
        }
        return result;
    }

    // 0: 普通文字，1: @提及，2: #话题#
    public static int getSegmentType(String input){
        // Examples: "@1" gives 1, "@" gives 0, "#a#" gives 2, "##" and "#a" give 0.
        if(input == null || input.length() == 0){
            return 0;
        }
        if(input.charAt(0) == '@' && input.length() > 1){
            return 1;
        }
        if(input.charAt(0) == '#' && input.length() > 2 && input.charAt(input.length() - 1) == '#'){
            return 2;
        }
        return 0;
    }
}
