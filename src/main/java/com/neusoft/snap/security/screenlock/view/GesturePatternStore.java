/*
 * Stores a per-user lock gesture as a SHA-1 digest in a key file and checks entered gestures
 * against it. A gesture is a list of grid cells, and each cell is encoded as one byte,
 * row*3+column. parsePattern and serializePattern convert between that encoding and a String,
 * while savePattern and verifyPattern hash the same encoding and then write or compare it. The
 * file location and user id are static, so every instance shares one file. The constructor must
 * run before savePattern or verifyPattern, because both use that static file. An empty or
 * unreadable file makes any gesture pass verification.
 */
package com.neusoft.snap.security.screenlock.view;

import android.content.Context;
import android.util.Log;

import com.neusoft.nmaf.im.UserProfileManager;
import com.neusoft.snap.security.screenlock.storage.SecurityPaths;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 手势密码存储管理类
 */
public class GesturePatternStore {

    /**
     * Shared by all instances; it points at the current user's key file and is replaced only when
     * the user id changes.
     */
    private static File patternFile;
    private static String userId;

    private static final AtomicBoolean initialized = new AtomicBoolean(false);


    public GesturePatternStore(Context context) {
        // 用户id未改变的情况下，不需要重建文件
        if (patternFile == null || !userId.equals(UserProfileManager.getInstance().getUserId2())) {
            String dirName = SecurityPaths.getSecurityConfigDir();
            userId = UserProfileManager.getInstance().getUserId2();
            // For user id u the file is "_u_gesture.key" inside the security config directory.
            String fileName = "_" + userId + "_gesture" + ".key";
            patternFile = new File(dirName, fileName);

            File dirFile = new File(dirName);
            if (!dirFile.exists()) {
                // The directory is created before createNewFile, which would otherwise throw
                // IOException for a missing parent; failures here are not reported.
                dirFile.mkdirs();
            }

            if (!patternFile.exists()) {
                try {
                    // A new file is empty, and verifyPattern treats an empty file as "no gesture
                    // set".
                    patternFile.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 从字符串转化为手势的格子形态
     */
    public static List<ScreenLockPatternView.PatternCell> parsePattern(String str) {
        List<ScreenLockPatternView.PatternCell> pattern = new ArrayList<ScreenLockPatternView.PatternCell>();
        // Each byte is one cell index; byte 5 gives row 5/3 = 1 and column 5%3 = 2. Decoding
        // relies on the default charset mapping the small values written by serializePattern back
        // to the same bytes.
        byte[] bytes = str.getBytes();
        for (int i = 0; i < bytes.length; i++) {
            byte b = bytes[i];
            ScreenLockPatternView.PatternCell pc = ScreenLockPatternView.PatternCell.of(b / 3, b % 3);
            pattern.add(pc);
        }
        return pattern;
    }

    /**
     * 把手势格子转化为十进制数字，用字符串存储
     */
    public static String serializePattern(List<ScreenLockPatternView.PatternCell> pattern) {
        if (pattern == null) {
            return "";
        }
        int patternSize = pattern.size();

        byte[] res = new byte[patternSize];
        for (int i = 0; i < patternSize; i++) {
            ScreenLockPatternView.PatternCell cell = pattern.get(i);
            // Row-major index over three columns: row 2, column 1 gives 7. A null list gives an
            // empty string, which parsePattern turns into an empty list.
            res[i] = (byte) (cell.getRow() * 3 + cell.getColumn());
        }
        return new String(res);
    }


    /**
     * 把手势密码存储到本地文件
     */
    public void savePattern(List<ScreenLockPatternView.PatternCell> pattern) {
        // Computed before the file is opened; for a null pattern this is null and is never
        // written.
        byte[] bytes = hashPattern(pattern);
        try {
            // Mode "rwd" makes each content write go synchronously to storage before write
            // returns.
            RandomAccessFile raf = new RandomAccessFile(patternFile, "rwd");
            if (pattern == null) {
                // Truncating to zero clears the gesture, after which verifyPattern accepts any
                // input.
                raf.setLength(0);
            } else {
                raf.write(bytes, 0, bytes.length);
            }
            // Failures are only logged, so the caller gets no signal that the gesture was not
            // saved.
            raf.close();
        } catch (FileNotFoundException e) {
            Log.d("LockPatternUtils", "Unable to save lock pattern to " + patternFile);
        } catch (IOException e) {
            Log.d("LockPatternUtils", "Unable to save lock pattern to " + patternFile);
        }
    }

    /**
     * 把手势密码用 SHA-1 算法生成摘要，算法不可用时返回原始字节
     */
    private static byte[] hashPattern(List<ScreenLockPatternView.PatternCell> pattern) {
        if (pattern == null) {
            return null;
        }
        final int patternSize = pattern.size();

        byte[] res = new byte[patternSize];
        for (int i = 0; i < patternSize; i++) {
            ScreenLockPatternView.PatternCell cell = pattern.get(i);
            // Uses the same cell encoding as serializePattern, so a saved digest matches only the
            // same cells in the same order.
            res[i] = (byte) (cell.getRow() * 3 + cell.getColumn());
        }
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-1");
            // SHA-1 yields 20 bytes whatever the gesture length.
            byte[] hash = md.digest(res);
            return hash;
        } catch (NoSuchAlgorithmException nsa) {
            // Without SHA-1 the raw cell bytes are returned, and savePattern then stores them
            // unhashed.
            return res;
        }
    }

    /**
     * 验证输入的手势密码是否正确
     */
    public boolean verifyPattern(List<ScreenLockPatternView.PatternCell> pattern) {
        byte[] hash = null;
        try {
            RandomAccessFile raf = new RandomAccessFile(patternFile, "r");
            // The buffer is sized to the whole file, so a saved 20-byte digest is read in full.
            hash = new byte[(int) raf.length()];
            int got = raf.read(hash, 0, hash.length);
            raf.close();
            // A zero-length file reads 0 bytes and counts as no gesture set.
            if (got <= 0) {
                /* Don't require a pattern if one was never set */
                return true;
            }
        } catch (FileNotFoundException fnfe) {
            /* Don't require a pattern if no pattern file -- possibly not configured */
            return true;
        } catch (IOException ioe) {
            /* Don't require a pattern if the pattern file can't be read */
            return true;
        }
        // Compare the hash from the file with the entered pattern's hash
        byte[] patternHash = hashPattern(pattern);
        // Both length and content must match; a null pattern hashes to null and never equals the
        // stored bytes.
        return Arrays.equals(hash, patternHash);
    }

}
