/*
 * Holds the endpoint strings for the online disk. Each operation has a personal variant under the
 * personal file base and a group variant under the mirror file base, built by appending an action
 * name. The values are static finals, so the base URLs are read once, when the class is first
 * loaded, and later changes to UrlBuilder's bases are not seen.
 */
package com.neusoft.snap.onlinedisk.common;

import com.neusoft.nmaf.im.api.UrlBuilder;

/**
 * 网盘接口地址。个人网盘在 UrlBuilder.getPfileUrl() 下，群组网盘在 UrlBuilder.getMirrorFileUrl() 下，
 * 与旧网盘页面使用的接口相同。SAVE_FILE 是相对地址，经 HttpRequestUtils.postApi 发送。
 */
public class ApiUrl {

    // 文件夹和文件列表
    public static final String DIR_LIST_PERSONAL = UrlBuilder.getPfileUrl() + "filelist";
    /**
     * Folder listing and file listing use the same action in each scope, so each DIR_ constant
     * equals its FILE_ counterpart.
     */
    public static final String DIR_LIST_GROUP = UrlBuilder.getMirrorFileUrl() + "filelist";
    public static final String FILE_LIST_PERSONAL = UrlBuilder.getPfileUrl() + "filelist";
    public static final String FILE_LIST_GROUP = UrlBuilder.getMirrorFileUrl() + "filelist";

    // 批量删除：文件夹参数pathIds，文件参数ids
    public static final String DELETE_PERSONAL_PATHS = UrlBuilder.getPfileUrl() + "mdeletedir";
    /**
     * Folders and files are deleted through separate actions, so a mixed selection needs one
     * request to each endpoint.
     */
    public static final String DELETE_PERSONAL_FILES = UrlBuilder.getPfileUrl() + "mdelete";
    public static final String DELETE_GROUP_PATHS = UrlBuilder.getMirrorFileUrl() + "mdeletedir";
    public static final String DELETE_GROUP_FILES = UrlBuilder.getMirrorFileUrl() + "mdelete";

    // 批量移动：文件夹参数pathIds、parentId，文件参数ids、pathId
    public static final String MOVE_PERSONAL_PATHS = UrlBuilder.getPfileUrl() + "mmovedir";
    /**
     * Folder moves name their target as parentId and file moves as pathId, so a mixed selection
     * needs one request to each endpoint.
     */
    public static final String MOVE_PERSONAL_FILES = UrlBuilder.getPfileUrl() + "mmove";
    public static final String MOVE_GROUP_PATHS = UrlBuilder.getMirrorFileUrl() + "mmovedir";
    public static final String MOVE_GROUP_FILES = UrlBuilder.getMirrorFileUrl() + "mmove";

    // 重命名
    public static final String RENAME_PERSONAL_FILE = UrlBuilder.getPfileUrl() + "rename";
    public static final String RENAME_PERSONAL_DIR = UrlBuilder.getPfileUrl() + "renamedir";
    public static final String RENAME_GROUP_FILE = UrlBuilder.getMirrorFileUrl() + "rename";
    public static final String RENAME_GROUP_DIR = UrlBuilder.getMirrorFileUrl() + "renamedir";

    // 下载
    public static final String DOWNLOAD_PERSONAL = UrlBuilder.getPfileUrl() + "download";
    public static final String DOWNLOAD_GROUP = UrlBuilder.getMirrorFileUrl() + "download";

    // 文件信息
    public static final String FILE_INFO = UrlBuilder.getMirrorFileUrl() + "fileInfo";

    // 把聊天中的文件存入个人网盘，参数params为文件列表的JSON
    public static final String SAVE_FILE = "pan/savefile";
}
