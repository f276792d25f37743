/*
 * Shared state for the online-disk list screens, plus two comparators that sort FileVO items by
 * upload time, newest first or oldest first. Both comparators hand any pair with a missing time to
 * the same helper, so items without a time sort last in either order.
 */
package com.neusoft.snap.activities.onlinedisk;

import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.neusoft.nmaf.contact.PanHelper;
import com.neusoft.nmaf.base.NmafFragmentActivity;
import com.neusoft.snap.vo.FileVO;

import java.util.Comparator;

public class BaseFileListActivtiy extends NmafFragmentActivity{
    public long refreshTime = 0;
    public LinearLayout bottomBar;
    public ImageView sortIcon;
    public TextView titleText;
    public String sortType = PanHelper.DESC;
    Animation rotateAnimation;

    public long pendingFileId = -1;
    public TextView emptyText;

    public String folderId = "0";
    public String currentDirId;

    /**
     * Orders files of which at least one has no upload time: those without a time go last, and
     * two without one are equal.
     */
    static int compareMissingUploadTime(FileVO lhs, FileVO rhs) {
        // Example: lhs missing and rhs present gives 1 - 0 = 1, placing lhs after rhs; both
        // missing gives 0.
        return (lhs.getUploadTime() == null ? 1 : 0) - (rhs.getUploadTime() == null ? 1 : 0);
    }

    //文件根据上传时间从最近到最远排序
    public static final class UploadTimeDescComparator implements Comparator {
        @Override
        public int compare(Object lhs, Object rhs) {
            return compareUploadTime((FileVO) lhs,(FileVO) rhs);
        }
        public int compareUploadTime(FileVO fileLhs,FileVO fileRhs){
            if (fileRhs.getUploadTime() != null && fileLhs.getUploadTime() != null) {
                // Comparing rhs to lhs reverses the natural order of the upload-time values.
                return (fileRhs.getUploadTime()).compareTo(fileLhs.getUploadTime());
            }else{
                return compareMissingUploadTime(fileLhs, fileRhs);
            }
        }
    }

    //文件根据上传时间从最远到最近排序
    public static final class UploadTimeAscComparator implements Comparator {
        @Override
        public int compare(Object lhs, Object rhs) {
            return compareUploadTime((FileVO)lhs,(FileVO)rhs);
        }
        public int compareUploadTime(FileVO fileLhs,FileVO fileRhs){
            if (fileRhs.getUploadTime() != null && fileLhs.getUploadTime() != null) {
                // Negating the swapped comparison restores the natural ascending order. The
                // missing-time branch is not negated, so items without a time still go last.
                return -(fileRhs.getUploadTime()).compareTo(fileLhs.getUploadTime());
            }else{
                return compareMissingUploadTime(fileLhs, fileRhs);
            }
        }
    }
}
