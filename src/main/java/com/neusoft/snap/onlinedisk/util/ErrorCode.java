/*
 * Gathers the online disk's result code constants and two Comparators that order FileVO entries by
 * upload time. Both comparators delegate to compareUploadTime and differ only in whether the time
 * order is reversed.
 */
package com.neusoft.snap.onlinedisk.util;

import com.neusoft.nmaf.contact.PanHelper;
import com.neusoft.snap.vo.FileVO;

import java.util.Comparator;

/**
 * 网盘返回码与文件排序
 */
public class ErrorCode {

    /**
     * 页面初始的返回码：成功
     */
    public static final String DEFAULT = "0";

    /**
     * 超出网盘容量
     */
    public static final int OVER_QUOTA = PanHelper.ErrorCode.ERROR_4017;

    public static final String SORT_ASC = "asc";
    public static final String SORT_DESC = "desc";

    /**
     * 按上传时间从早到晚排，没有上传时间的（文件夹）排在最后
     */
    public static class AscComparator implements Comparator<FileVO> {
        @Override
        public int compare(FileVO lhs, FileVO rhs) {
            return compareUploadTime(lhs, rhs, false);
        }
    }

    /**
     * 按上传时间从晚到早排，没有上传时间的（文件夹）排在最后
     */
    public static class DescComparator implements Comparator<FileVO> {
        @Override
        public int compare(FileVO lhs, FileVO rhs) {
            return compareUploadTime(lhs, rhs, true);
        }
    }

    /**
     * Null times are handled before the direction flag is applied, so entries without a time sort
     * last in both orders; e.g. (null, "x") gives 1. Non-null times compare as strings, so text
     * order matches time order only when every time uses the same fixed-width format.
     */
    private static int compareUploadTime(FileVO lhs, FileVO rhs, boolean desc) {
        String lhsTime = lhs.getUploadTime();
        String rhsTime = rhs.getUploadTime();
        if (lhsTime == null || rhsTime == null) {
            if (lhsTime == rhsTime) {
                return 0;
            }
            return lhsTime == null ? 1 : -1;
        }
        int result = lhsTime.compareTo(rhsTime);
        return desc ? -result : result;
    }
}
