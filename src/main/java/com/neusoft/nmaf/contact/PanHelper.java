/*
 * Holds the shared extra keys and constants for the pan file screens, plus process-wide static
 * state that links those screens. Screens join a static activity list with addActivity and leave
 * it with removeActivity. finishActivities closes a given list from its last entry to its first
 * and then empties it. A single static FileListCallback, set with setCallback, receives chosen
 * files together with that activity list through notifyFileList or notifyFile. Each broadcast
 * method posts one typed UIEvent through UIEventManager, so listening screens can refresh after a
 * create, delete, move or rename.
 */
package com.neusoft.nmaf.contact;

import android.app.Activity;

import com.neusoft.nmaf.im.ui.event.UIEvent;
import com.neusoft.nmaf.im.ui.event.UIEventManager;
import com.neusoft.nmaf.im.ui.event.UIEventType;
import com.neusoft.snap.activities.onlinedisk.FileListCallback;
import com.neusoft.snap.vo.FileVO;

import java.util.ArrayList;
import java.util.List;

public class PanHelper {
    public static String CURRENT_PATH_ID = "currentPathId";
    public static String CURRENT_PATH_NAME = "currentPathName";
    public static String MOVE_UID_LIST = "moveUIdList";
    public static String MOVE_FILE_LIST = "moveFileList";

    public static String MULTI_FILE_LIST = "multiFileList";

    public static String FILE_PATH = "filePath";

    public static String PARENT_FILE_NAME  = "parentFileName";
    public static String IS_ROOT = "isRoot";
    public static String SELECTED_FILE_PATH_LIST = "selectedFilePathList";
    /**
     * 排序
     */
    public static String ASC = "asc";
    public static String DESC = "desc";
    /**
     * 网盘类型
     */
    public static String PAN_TYPE = "panType";
    /**
     * 个人网盘
     */
    public static String PERSONAL_PAN = "personalPan";
    /**
     * 群组网盘
     */
    public static String GROUP_PAN = "groupPan";

    /**
     * 创建人
     */
    public static String CREATOR_ID = "creatorId";
    /**
     * 个人
     */
    public static String PERSONAL_ID = "personalId";
    /**
     * 目标用户
     */
    public static String TARGET_USER_ID = "targetUserId";
    /**
     * 多选模式
     */
    public static String MULTI_MODE = "multiMode";
    public static String ENABLE_UPLOAD = "enableUpload";
    public static String PAN_SEND_MODE = "panSendMode";
    /**
     * 最大上传文件限制
     */
    public static long MAX_UPLOAD_SIZE = 50 * 1024 * 1024;
    public static String FILE_NAME = "fileName";

    public static String GROUP_ID = "groupId";
    public static String MESSAGE_TYPE = "msgType";
    // GroupFileActivity读写的键，与上面的键相同
    public static String PATH_ID = CURRENT_PATH_ID;
    public static String DIR_NAME = CURRENT_PATH_NAME;
    public static String USER1 = PERSONAL_ID;
    public static String USER2 = TARGET_USER_ID;
    public static String PAN_TYPE_GROUP = GROUP_PAN;
    /**
     * Every code is the negative of the number in its name, for example ERROR_4001 is -4001.
     */
    public static class ErrorCode{
        public static int ERROR_4001 = -4001;
        public static int ERROR_4002 = -4002;
        public static int ERROR_4003 = -4003;
        public static int ERROR_4004 = -4004;
        public static int ERROR_4005 = -4005;
        public static int ERROR_4006 = -4006;
        public static int ERROR_4007 = -4007;
        public static int ERROR_4008 = -4008;
        public static int ERROR_4009 = -4009;
        public static int ERROR_4010 = -4010;
        public static int ERROR_4011 = -4011;
        public static int ERROR_4012 = -4012;
        public static int ERROR_4013 = -4013;
        public static int ERROR_4014 = -4014;
        public static int ERROR_4015 = -4015;
        public static int ERROR_4016 = -4016;
        public static int ERROR_4017 = -4017;
    }

    /**
     * Not synchronised; insertion order is kept, so the last element is the most recently
     * registered screen.
     */
    private static final List<Activity> ACTIVITY_STACK = new ArrayList<Activity>();

    /**
     * Returns the live list, not a copy, so passing it to finishActivities finishes every
     * registered activity and also clears the registrations.
     */
    public static List<Activity> getActivityStack(){
        return ACTIVITY_STACK;
    }
    /**
     * The contains check keeps each activity at most once; registering one that is already listed
     * does not move it to the end.
     */
    public static void addActivity(Activity activity){
        if(!ACTIVITY_STACK.contains(activity)){
            ACTIVITY_STACK.add(activity);
        }
    }
    /**
     * Removes by equality; does nothing if the activity was never added.
     */
    public static void removeActivity(Activity activity){
        ACTIVITY_STACK.remove(activity);
    }

    /**
     * Each broadcast builds a fresh UIEvent that carries only its type and no payload, so
     * receivers have to reload whatever they display.
     */
    public static void broadcastCreateFolderSuccess(){
        UIEvent uiEvent = new UIEvent();
        uiEvent.setType(UIEventType.CreateFolderSuccess);
        UIEventManager.getInstance().broadcast(uiEvent);
    }

    public static void broadcastMultiDeleteFileSuccess(){
        UIEvent uiEvent = new UIEvent();
        uiEvent.setType(UIEventType.MultiDeleteFileSuccess);
        UIEventManager.getInstance().broadcast(uiEvent);
    }

    public static void broadcastPanMoveSuccess(){
        UIEvent uiEvent = new UIEvent();
        uiEvent.setType(UIEventType.PanMoveSuccess);
        UIEventManager.getInstance().broadcast(uiEvent);
    }

    public static void broadcastRenameFileSuccess(){
        UIEvent uiEvent = new UIEvent();
        uiEvent.setType(UIEventType.RenameFileSuccess);
        UIEventManager.getInstance().broadcast(uiEvent);
    }

    public static void broadcastDeleteFileSuccess(){
        UIEvent uiEvent = new UIEvent();
        uiEvent.setType(UIEventType.DeleteFileSuccess);
        UIEventManager.getInstance().broadcast(uiEvent);
    }

    /**
     * Runs from the last index down to 0, so the most recently added screen is finished first;
     * clear() then empties the list. A null list is ignored.
     */
    public static void finishActivities(List<Activity> activityList){
        if(activityList != null){
            for(int i=activityList.size()-1; i>=0; i--){
                activityList.get(i).finish();
            }
            activityList.clear();
        }
    }

    /**
     * Only one callback is held at a time: a later setCallback replaces the earlier one, and
     * setting null turns notifications off.
     */
    private static FileListCallback callback;
    public static void setCallback(FileListCallback fileCallback){
        callback = fileCallback;
    }

    /**
     * Does nothing when no callback is set; otherwise the callback receives the files together
     * with the live activity stack.
     */
    public static void notifyFileList(List<FileVO> fileList){
        if(callback != null){
            callback.deliverResults(fileList, PanHelper.getActivityStack());
        }
    }

    /**
     * Wraps the file in a one-element list so it follows the same path, and the same null-callback
     * rule, as notifyFileList.
     */
    public static void notifyFile(FileVO file){
        List<FileVO> fileList = new ArrayList<FileVO>(1);
        fileList.add(file);
        notifyFileList(fileList);
    }


    /**
     * StringUtils2.equalsIgnoreCase trims and upper-cases both sides, so " PDF" matches. The
     * extension must be passed without its dot, because ".pdf" matches none of the eight. A null
     * extension gives false.
     */
    public static boolean isDocumentFile(String fileExt){
        return StringUtils2.equalsIgnoreCase(fileExt, "pdf")
                || StringUtils2.equalsIgnoreCase(fileExt, "doc")
                || StringUtils2.equalsIgnoreCase(fileExt, "docx")
                || StringUtils2.equalsIgnoreCase(fileExt, "xlsx")
                || StringUtils2.equalsIgnoreCase(fileExt, "ppt")
                || StringUtils2.equalsIgnoreCase(fileExt, "pptx")
                || StringUtils2.equalsIgnoreCase(fileExt, "xls")
                || StringUtils2.equalsIgnoreCase(fileExt, "txt");
    }
}
