// Stand-in for the BizConf meeting SDK's MD5Tool (the SDK is a host that is not rebuilt): the MD5 digest
// AudioServers signs its auth with.
package meeting.confcloud.cn.bizaudiosdk;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Tool {

    /**
     * The MD5 digest of the UTF-8 bytes of s, as 32 lower-case hex digits.
     */
    public static String getMD5Digest(String s) {
        byte[] digest;
        try {
            digest = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        StringBuilder sb = new StringBuilder(digest.length * 2);
        for (byte b : digest) {
            sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        return sb.toString();
    }
}
