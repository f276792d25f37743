// Stand-in for the meeting SDK's us.zoom.androidlib.util.AndroidAppUtil (the SDK's jar is not
// available): the file-type icon of a file name.
package us.zoom.androidlib.util;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import us.zoom.resources.R;

public class AndroidAppUtil {

    private static final List<String> IMAGE_EXTS = Arrays.asList("jpg", "jpeg", "png", "gif", "bmp", "webp");
    private static final List<String> DOC_EXTS = Arrays.asList("pdf", "doc", "docx", "xls", "xlsx",
            "ppt", "pptx", "txt");

    /**
     * Picks the icon by extension: picture, document, or any other file (also for a null name).
     */
    public static int getFileIconResId(String fileName) {
        String ext = "";
        if (fileName != null) {
            int dot = fileName.lastIndexOf('.');
            if (dot >= 0) {
                ext = fileName.substring(dot + 1).toLowerCase(Locale.US);
            }
        }
        if (IMAGE_EXTS.contains(ext)) {
            return R.drawable.zm_ic_file_image;
        }
        if (DOC_EXTS.contains(ext)) {
            return R.drawable.zm_ic_file_doc;
        }
        return R.drawable.zm_ic_file_other;
    }
}
