// Stand-in for the meeting SDK's us.zoom.androidlib.util.StringUtil (the SDK's jar is not available):
// the string helpers the videobox views call.
package us.zoom.androidlib.util;

public class StringUtil {

    public static boolean isEmptyOrNull(String s) {
        return s == null || s.length() == 0;
    }

    /**
     * null and "" count as the same string.
     */
    public static boolean isSameString(String s1, String s2) {
        if (isEmptyOrNull(s1)) {
            return isEmptyOrNull(s2);
        }
        return s1.equals(s2);
    }

    /**
     * Groups the digits for reading: 1234567890 gives "123 456 7890", 12345678901 gives
     * "123 4567 8901". Shorter numbers are shown as they are.
     */
    public static String formatMeetingNumber(long meetingNo) {
        String s = String.valueOf(meetingNo);
        int len = s.length();
        if (len < 9 || len > 11) {
            return s;
        }
        int second = len == 11 ? 7 : 6;
        return s.substring(0, 3) + " " + s.substring(3, second) + " " + s.substring(second);
    }
}
