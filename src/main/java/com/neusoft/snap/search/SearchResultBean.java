/*
 * Holds one combined search result as pairs of a list and a count for users, groups, public
 * accounts, files and apps, plus a message list, all behind plain getters and setters. The nested
 * classes describe the items of the user, group, file and app lists. Every class here is
 * Serializable, and serializing an instance succeeds only if the list objects and the
 * OfficialAccountsVO and ReceivedMessageBodyBean items they hold are serializable as well.
 */
package com.neusoft.snap.search;

import com.neusoft.nmaf.im.beans.ReceivedMessageBodyBean;
import com.neusoft.snap.vo.OfficialAccountsVO;

import java.io.Serializable;
import java.util.List;

/**
 * 综合搜索的结果：联系人、群组、公众号、网盘文件、微应用及各自的总数，聊天记录在本地查得后放入 msgList。
 */
public class SearchResultBean implements Serializable {

    /**
     * Versions the outer class only; the nested classes declare no serialVersionUID, so Java
     * computes theirs from their members.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Matched users; like every field here it has no initial value, so it stays null until its
     * setter runs.
     */
    private List<UsersBean> users;
    /**
     * Count kept apart from users; the class never derives it from the list or checks it against
     * the list's size.
     */
    private int userNumber;
    private List<GroupsBean> groups;
    /**
     * Separate group count, handled like userNumber.
     */
    private int groupNumber;
    private List<OfficialAccountsVO> publicAccounts;
    /**
     * Separate count for publicAccounts, again not derived from the list.
     */
    private int publicAccountNumber;
    private List<SnapFilesBean> snapFiles;
    /**
     * Separate count for snapFiles.
     */
    private int snapFileNumber;
    private List<AppListBean> appList;
    /**
     * Separate count for appList.
     */
    private int appNumber;
    /**
     * The one list here with no matching count field.
     */
    private List<ReceivedMessageBodyBean> msgList;

    public List<UsersBean> getUsers() {
        return users;
    }

    public void setUsers(List<UsersBean> users) {
        // Setters store the given list itself without copying, so later changes to that list show
        // through the getter.
        this.users = users;
    }

    public int getUserNumber() {
        return userNumber;
    }

    public void setUserNumber(int userNumber) {
        this.userNumber = userNumber;
    }

    public List<GroupsBean> getGroups() {
        return groups;
    }

    public void setGroups(List<GroupsBean> groups) {
        this.groups = groups;
    }

    public int getGroupNumber() {
        return groupNumber;
    }

    public void setGroupNumber(int groupNumber) {
        this.groupNumber = groupNumber;
    }

    public List<OfficialAccountsVO> getPublicAccounts() {
        return publicAccounts;
    }

    public void setPublicAccounts(List<OfficialAccountsVO> publicAccounts) {
        this.publicAccounts = publicAccounts;
    }

    public int getPublicAccountNumber() {
        return publicAccountNumber;
    }

    public void setPublicAccountNumber(int publicAccountNumber) {
        this.publicAccountNumber = publicAccountNumber;
    }

    public List<SnapFilesBean> getSnapFiles() {
        return snapFiles;
    }

    public void setSnapFiles(List<SnapFilesBean> snapFiles) {
        this.snapFiles = snapFiles;
    }

    public int getSnapFileNumber() {
        return snapFileNumber;
    }

    public void setSnapFileNumber(int snapFileNumber) {
        this.snapFileNumber = snapFileNumber;
    }

    public List<AppListBean> getAppList() {
        return appList;
    }

    public void setAppList(List<AppListBean> appList) {
        this.appList = appList;
    }

    public int getAppNumber() {
        return appNumber;
    }

    public void setAppNumber(int appNumber) {
        this.appNumber = appNumber;
    }

    public List<ReceivedMessageBodyBean> getMsgList() {
        return msgList;
    }

    public void setMsgList(List<ReceivedMessageBodyBean> msgList) {
        this.msgList = msgList;
    }

    /**
     * A matched contact: id, name, department and position, all strings.
     */
    public static class UsersBean implements Serializable {

        private String id;
        private String name;
        private String dept;
        private String position;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getDept() {
            return dept;
        }

        public void setDept(String dept) {
            this.dept = dept;
        }

        public String getPosition() {
            return position;
        }

        public void setPosition(String position) {
            this.position = position;
        }
    }

    /**
     * A matched group with its creator, member total and the members that matched.
     */
    public static class GroupsBean implements Serializable {

        private String groupId;
        private String groupName;
        private String groupType;
        private String groupAvatar;
        private String groupCreator;
        private int groupMemberAmount;
        /**
         * Entries for the members that matched the search, held as plain strings.
         */
        private List<String> matchedMembers;
        /**
         * Boolean read through isGroupBelongFlag, the bean-style is prefix.
         */
        private boolean groupBelongFlag;

        public String getGroupId() {
            return groupId;
        }

        public void setGroupId(String groupId) {
            this.groupId = groupId;
        }

        public String getGroupName() {
            return groupName;
        }

        public void setGroupName(String groupName) {
            this.groupName = groupName;
        }

        public String getGroupType() {
            return groupType;
        }

        public void setGroupType(String groupType) {
            this.groupType = groupType;
        }

        public String getGroupAvatar() {
            return groupAvatar;
        }

        public void setGroupAvatar(String groupAvatar) {
            this.groupAvatar = groupAvatar;
        }

        public String getGroupCreator() {
            return groupCreator;
        }

        public void setGroupCreator(String groupCreator) {
            this.groupCreator = groupCreator;
        }

        public int getGroupMemberAmount() {
            return groupMemberAmount;
        }

        public void setGroupMemberAmount(int groupMemberAmount) {
            this.groupMemberAmount = groupMemberAmount;
        }

        public List<String> getMatchedMembers() {
            return matchedMembers;
        }

        public void setMatchedMembers(List<String> matchedMembers) {
            this.matchedMembers = matchedMembers;
        }

        public boolean isGroupBelongFlag() {
            return groupBelongFlag;
        }

        public void setGroupBelongFlag(boolean groupBelongFlag) {
            this.groupBelongFlag = groupBelongFlag;
        }
    }

    /**
     * A matched file from the file store, with its uploader's name and upload time.
     */
    public static class SnapFilesBean implements Serializable {

        private String fileId;
        private String fileName;
        private String uid;
        private String type;
        /**
         * Size is kept as a String, so callers wanting a number must parse it and handle text that
         * does not parse.
         */
        private String sizeInBytes;
        /**
         * Upload time is also a String, with no format enforced here.
         */
        private String uploadTime;
        private String userName;
        /**
         * Boolean read through isImageFlag.
         */
        private boolean imageFlag;

        public String getFileId() {
            return fileId;
        }

        public void setFileId(String fileId) {
            this.fileId = fileId;
        }

        public String getFileName() {
            return fileName;
        }

        public void setFileName(String fileName) {
            this.fileName = fileName;
        }

        public String getUid() {
            return uid;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getSizeInBytes() {
            return sizeInBytes;
        }

        public void setSizeInBytes(String sizeInBytes) {
            this.sizeInBytes = sizeInBytes;
        }

        public String getUploadTime() {
            return uploadTime;
        }

        public void setUploadTime(String uploadTime) {
            this.uploadTime = uploadTime;
        }

        public String getUserName() {
            return userName;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }

        public boolean isImageFlag() {
            return imageFlag;
        }

        public void setImageFlag(boolean imageFlag) {
            this.imageFlag = imageFlag;
        }
    }

    /**
     * A matched app: display name, logo reference and the redirect URI to open.
     */
    public static class AppListBean implements Serializable {

        private String name;
        private String logo;
        private String redirectUri;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getLogo() {
            return logo;
        }

        public void setLogo(String logo) {
            this.logo = logo;
        }

        public String getRedirectUri() {
            return redirectUri;
        }

        public void setRedirectUri(String redirectUri) {
            this.redirectUri = redirectUri;
        }
    }
}
