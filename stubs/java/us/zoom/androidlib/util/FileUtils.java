// Stand-in for the meeting SDK's us.zoom.androidlib.util.FileUtils (the SDK's jar is not available).
package us.zoom.androidlib.util;

import java.io.File;

public class FileUtils {

    public static boolean isFileExist(String path) {
        return !StringUtil.isEmptyOrNull(path) && new File(path).exists();
    }
}
