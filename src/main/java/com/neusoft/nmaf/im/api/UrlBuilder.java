/*
 * Turns the base addresses held in ApiConfig into full endpoint addresses by appending fixed path
 * strings and query parameters. Every getter goes through config(), so each call reads the current
 * configuration and a change made through UrlConfigHelper shows up in the next address built.
 * Bases are joined with no separator, so each configured base must end in "/" for the results to
 * be well formed. Only getUserProfileUpdateUrl passes its values through encode; every other
 * parameter is inserted exactly as given. appendTenantId is the one place that reads
 * AppPreferences.
 */
package com.neusoft.nmaf.im.api;

import com.neusoft.nmaf.common.UrlConfigHelper;
import com.neusoft.snap.utils.AppPreferences;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLEncoder;

/**
 * 服务端各接口的地址。所有地址都由 UrlConfigHelper 给出的 ApiConfig 拼出：
 * API = apiUrl，MOB = apiUrl + "mobile/"，WEB = webUrl，RES = resourceUrl，
 * 网盘 = appUrl（个人）/ mirrorFileUrl（群组）/ fileUrl（共享），页面 = taskUrl，知识库 = restUrl。
 */
public class UrlBuilder {

    /**
     * No copy is kept in this class, so every address reflects whatever configuration
     * UrlConfigHelper returns at the moment of the call.
     */
    private static ApiConfig config() {
        return UrlConfigHelper.getUrlConfig();
    }

    /**
     * IM 会话 Cookie 的路径，即 apiUrl 的路径去掉末尾的 "/"，如 "/snap-app-im"
     */
    public static String getApiPath() {
        String path = URI.create(getApiUrl()).getPath();
        return path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
    }

    /**
     * 在地址后追加当前企业ID参数 tenantId
     */
    public static String appendTenantId(String url) {
        // The test looks for "?" anywhere in the string, so "…/large" becomes "…/large?tenantId=T"
        // and "…/x?a=1" becomes "…/x?a=1&tenantId=T". The tenant id is read at call time and
        // inserted unencoded.
        return url + (url.contains("?") ? "&" : "?") + "tenantId=" + AppPreferences.getInstance().getTenantId();
    }

    /**
     * Null is treated as "" so it encodes to an empty string instead of failing. URLEncoder uses
     * form encoding: "a b&c" becomes "a+b%26c", and each non-ASCII character becomes one %XX per
     * UTF-8 byte. The catch branch returns the raw value, which may be null.
     */
    private static String encode(String value) {
        try {
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    // 基础地址
    public static String getRootUrl() {
        return config().getUrl();
    }

    public static String getServerUrl() {
        // Gives the same value as getResourceUrl, not the root url.
        return getResourceUrl();
    }

    public static String getWebUrl() {
        return config().getWebUrl();
    }

    public static String getApiUrl() {
        return config().getApiUrl();
    }

    public static String getMobileUrl() {
        return getApiUrl() + "mobile/";
    }

    public static String getResourceUrl() {
        return config().getResourceUrl();
    }

    public static String getFileRootUrl() {
        return config().getFileUrl();
    }

    public static String getMirrorFileUrl() {
        return config().getMirrorFileUrl();
    }

    public static String getPfileUrl() {
        return config().getAppUrl();
    }

    public static String getPortalUrl() {
        return config().getPortalUrl();
    }

    public static String getSecondaryUrl() {
        return config().getSecondaryUrl();
    }

    // 登录、账号与设置
    public static String getLoginUrl() {
        // Login is built on webUrl, while most account and notification endpoints below use
        // apiUrl.
        return getWebUrl() + "oauth/login";
    }

    public static String getUserMsgObtainUrl() {
        return getApiUrl() + "user/msg/obtain";
    }

    public static String getNotificationSettingUrl() {
        return getApiUrl() + "notification/setting/obtain";
    }

    public static String getSetNotificationUrl(String status) {
        // The three setters share one update endpoint and each sends a single field. The status is
        // put in unencoded, so it must already be a plain query value.
        return getApiUrl() + "notification/setting/update?notificationStatus=" + status;
    }

    public static String getSetSoundUrl(String status) {
        return getApiUrl() + "notification/setting/update?sound=" + status;
    }

    public static String getSetVibrateUrl(String status) {
        return getApiUrl() + "notification/setting/update?vibration=" + status;
    }

    public static String getNotificationConfirmUrl() {
        return getApiUrl() + "notification/confirm";
    }

    public static String getNotifyNoticeUrl() {
        return getApiUrl() + "notify/notice";
    }

    public static String getUserProfileUpdateBaseUrl() {
        // Same path as getUserProfileUpdateUrl without any query string.
        return getMobileUrl() + "userprofile/update";
    }

    public static String getUserProfileUpdateUrl(String fieldName, String fieldValue) {
        // This is the only builder that encodes its parameters. With fieldName "nick" and value "a
        // b" it yields "…userprofile/update?fieldName=nick&fieldValue=a+b". A null value is sent
        // as an empty fieldValue.
        return getMobileUrl() + "userprofile/update?fieldName=" + encode(fieldName) + "&fieldValue=" + encode(fieldValue);
    }

    public static String getRefreshAllUrl() {
        return getApiUrl() + "refresh/all";
    }

    public static String getAppTokenUrl() {
        return getApiUrl() + "app/token";
    }

    public static String getRegisterSmsCodeUrl() {
        return getMobileUrl() + "register/smscode";
    }

    public static String getRegisterMobileUrl() {
        return getMobileUrl() + "register/mobile";
    }

    public static String getResetPasswordUrl() {
        return getMobileUrl() + "password/reset";
    }

    public static String getScoreSumUrl() {
        // Score totals and records come from apiUrl, while the mail and rank lists below use
        // webUrl.
        return getApiUrl() + "score/sum";
    }

    public static String getScoreRecordUrl() {
        return getApiUrl() + "score/record";
    }

    public static String getScoreMailListUrl() {
        return getWebUrl() + "score/mail/list";
    }

    public static String getScoreRankListUrl() {
        return getWebUrl() + "score/rank/list";
    }

    public static String getMicroinfoHistoryUrl() {
        return getWebUrl() + "microinfo/history";
    }

    public static String getMobileLocationCollectUrl() {
        return getMobileUrl() + "location/collect";
    }

    // 头像与图片（资源服务器）
    public static String getUserMobileSmallAvatarUrl(String id) {
        // The mobile sizes put a "/mobile/" segment before the size. For example, id "u1" gives
        // "…avatar/user/u1/mobile/small". The id is inserted unencoded.
        return getResourceUrl() + "avatar/user/" + id + "/mobile/small";
    }

    public static String getUserMobileMiddleAvatarUrl(String id) {
        return getResourceUrl() + "avatar/user/" + id + "/mobile/middle";
    }

    public static String getUserMobileLargeAvatarUrl(String id) {
        return getResourceUrl() + "avatar/user/" + id + "/mobile/large";
    }

    public static String getUserOriginalAvatarUrl(String id) {
        return getResourceUrl() + "avatar/user/" + id + "/original";
    }

    public static String getContactAvatarSmallUrl(String id) {
        // The contact variants and getAvatarUrl only delegate to the mobile user avatars, so
        // changing those paths changes these too.
        return getUserMobileSmallAvatarUrl(id);
    }

    public static String getContactAvatarMiddleUrl(String id) {
        return getUserMobileMiddleAvatarUrl(id);
    }

    public static String getContactAvatarLargeUrl(String id) {
        return getUserMobileLargeAvatarUrl(id);
    }

    public static String getContactAvatarOriginalUrl(String id) {
        return getUserOriginalAvatarUrl(id);
    }

    public static String getAvatarUrl(String id) {
        return getUserMobileMiddleAvatarUrl(id);
    }

    public static String getUserAvatarSmallUrl(String id) {
        // The non-mobile sizes drop the "/mobile" segment, giving "…avatar/user/u1/small".
        return getResourceUrl() + "avatar/user/" + id + "/small";
    }

    public static String getUserAvatarMiddleUrl(String id) {
        return getResourceUrl() + "avatar/user/" + id + "/middle";
    }

    public static String getUserAvatarLargeUrl(String id) {
        return getResourceUrl() + "avatar/user/" + id + "/large";
    }

    public static String getUserAvatarLargeUrlAlt(String id) {
        // Builds the large non-mobile avatar address and then adds tenantId through
        // appendTenantId.
        return appendTenantId(getUserAvatarLargeUrl(id));
    }

    public static String getDiscussionAvatarUrl(String id) {
        return getResourceUrl() + "avatar/discussionGroup/" + id;
    }

    public static String getGroupAvatarUrl(String id) {
        // Delegates to the discussion-group path, so group and discussion avatars resolve to the
        // same address.
        return getDiscussionAvatarUrl(id);
    }

    public static String getOfficialAccountAvatarUrl(String id) {
        return getResourceUrl() + "avatar/publicaccount/" + id;
    }

    public static String getImageObtainUrl(String id) {
        return getResourceUrl() + "image/obtain/" + id;
    }

    public static String getOfficialImageUrl(String id) {
        return getImageObtainUrl(id);
    }

    public static String getMobileImageUrl(String id) {
        // The suffix is joined to the id itself, not added as a separate path segment: id "abc"
        // gives "…image/obtain/abc_mobile".
        return getResourceUrl() + "image/obtain/" + id + "_mobile";
    }

    public static String getOriginalImageUrl(String id) {
        return getResourceUrl() + "image/original/" + id;
    }

    public static String getFileDownloadUrl() {
        return getResourceUrl() + "file/download";
    }

    public static String getVoiceDownloadUrl(String fileId) {
        // Built on resourceUrl, so this "mobile/" is a path under the resource server and has
        // nothing to do with getMobileUrl.
        return getResourceUrl() + "mobile/file/voice/download?fileId=" + fileId;
    }

    public static String getLocationSnapshotUrl(double centerLatitude, double centerLongitude, double markerLatitude, double markerLongitude, float height, float width) {
        // Doubles are turned into text by string concatenation, so 41.8 prints as "41.8", while
        // very small magnitudes switch to forms such as "1.0E-4". The float sizes are cast to int,
        // which truncates toward zero: height 320.9f and width 480.5f become 320 and 480.
        return getResourceUrl() + "location/snapshot?latitude=" + centerLatitude + "&longitude=" + centerLongitude + "&markerLatitude=" + markerLatitude + "&markerLongitude=" + markerLongitude + "&height=" + (int) height + "&width=" + (int) width;
    }

    // 联系人、好友与搜索
    public static String getFriendAllObtainUrl() {
        return getApiUrl() + "friend/all/obtain";
    }

    public static String getFriendRequestUrl() {
        return getApiUrl() + "friend/request";
    }

    public static String getFriendSetStarUrl() {
        return getApiUrl() + "friend/setstar";
    }

    public static String getFriendSearchUrl(int page) {
        // The page number goes in as given with no range check, so 0 or negative values reach the
        // server unchanged.
        return getApiUrl() + "friend/search?page=" + page;
    }

    public static String getUserSearchByIdUrl(int page) {
        // User searches use the mobile prefix, while friend, public account, group and global
        // searches use the bare apiUrl.
        return getMobileUrl() + "user/search/id?page=" + page;
    }

    public static String getSearchUserUrl(int page) {
        return getMobileUrl() + "user/search?page=" + page;
    }

    public static String getSearchAllUrl(int page) {
        return getApiUrl() + "search/all?page=" + page;
    }

    public static String getPubAccountSearchUrl(int page) {
        return getApiUrl() + "publicaccount/search?page=" + page;
    }

    public static String getGroupSearchUrl(int page) {
        return getApiUrl() + "group/search?page=" + page;
    }

    public static String getOrgSearchIdByNameUrl() {
        // Organisation lookup by name is built on webUrl, unlike the other searches.
        return getWebUrl() + "org/search/idbyname";
    }

    // 群组与团队
    public static String getGroupBasicUrl() {
        return getApiUrl() + "group/basic";
    }

    public static String getGroupMsgObtainUrl(String groupId) {
        // groupId is appended unencoded.
        return getApiUrl() + "group/msg/obtain?groupId=" + groupId;
    }

    public static String getGroupMsgSetStatusUrl(String groupId, String status) {
        // Both groupId and status are appended unencoded, joined with "&".
        return getApiUrl() + "group/msg/status/update?groupId=" + groupId + "&status=" + status;
    }

    public static String getGroupApplyJoinUrl() {
        return getApiUrl() + "group/apply/join";
    }

    public static String getGroupApplyListUrl() {
        return getApiUrl() + "group/apply/list";
    }

    public static String getGroupApplyUpdateUrl() {
        return getApiUrl() + "group/apply/update";
    }

    public static String getGroupApplyDeleteUrl() {
        return getApiUrl() + "group/apply/delete";
    }

    public static String getGroupApplyUnreadUrl() {
        return getApiUrl() + "group/apply/unread";
    }

    public static String getGroupAdminUserUrl() {
        return getApiUrl() + "group/admin/user";
    }

    public static String getAdminFileUploadUrl() {
        return getApiUrl() + "group/setting/adminfileupload";
    }

    public static String getUserBannedUrl() {
        return getApiUrl() + "group/setting/banned";
    }

    public static String getTeamDetailUrl() {
        return getApiUrl() + "team/detail";
    }

    public static String getTeamDetailUpdateUrl() {
        return getApiUrl() + "team/detail/update";
    }

    public static String getTeamDissolveUrl() {
        return getApiUrl() + "team/dissolve";
    }

    public static String getTeamHomeUrl() {
        return getApiUrl() + "team/home";
    }

    public static String getTeamFeedsUrl() {
        return getApiUrl() + "team/feeds";
    }

    public static String getDiscussionMeetingReadStatusUrl() {
        return getApiUrl() + "meeting/readstatus";
    }

    // 聊天记录
    public static String getUnpushedSingleRecordUrl() {
        // apiUrl + "mobile/record/…" is the same string that getMobileUrl() + "record/…" would
        // give.
        return getApiUrl() + "mobile/record/unpushed/single";
    }

    public static String getUnpushedGroupRecordUrl() {
        return getApiUrl() + "mobile/record/unpushed/group";
    }

    public static String getRemoveUnpushedUrl() {
        return getApiUrl() + "mobile/record/unpushed/remove";
    }

    public static String getRecallUserMessageUrl() {
        return getApiUrl() + "mobile/record/recall/single";
    }

    public static String getRecallGroupMessageUrl() {
        return getApiUrl() + "mobile/record/recall/group";
    }

    public static String getMarkReadUrl() {
        return getApiUrl() + "mobile/record/markread";
    }

    public static String getAssistantHelpUrl() {
        return getApiUrl() + "assistant/help";
    }

    public static String getCollectUrl() {
        // Shares the "collection/" prefix with the methods below but ends in "record/save", so it
        // is a different endpoint from getCollectionSaveUrl.
        return getApiUrl() + "collection/record/save";
    }

    // 收藏与公众号
    public static String getCollectionListUrl() {
        return getApiUrl() + "collection/list";
    }

    public static String getCollectionSaveUrl() {
        return getApiUrl() + "collection/save";
    }

    public static String getCollectionDeleteUrl() {
        return getApiUrl() + "collection/delete";
    }

    public static String getCollectionRemarkUrl() {
        return getApiUrl() + "collection/remark";
    }

    public static String getArticleDetailUrl(String articleId, long time) {
        // time is a long written in plain decimal; articleId is inserted unencoded.
        return getApiUrl() + "publicaccount/article/detail?articleId=" + articleId + "&time=" + time;
    }

    // 网盘
    public static String getDownloadUrl(String uid) {
        // Each storage area pairs a download address and a thumbnail address that differ only in
        // the segment before "?id=". This one uses appUrl; the mirror methods use mirrorFileUrl
        // and the shared ones use fileUrl.
        return getPfileUrl() + "download?id=" + uid;
    }

    public static String getThumbnailDownloadUrl(String uid) {
        return getPfileUrl() + "thumbnail?id=" + uid;
    }

    public static String getMirrorDownloadUrl(String uid) {
        return getMirrorFileUrl() + "download?id=" + uid;
    }

    public static String getMirrorThumbnailDownloadUrl(String uid) {
        return getMirrorFileUrl() + "thumbnail?id=" + uid;
    }

    public static String getSharedDownloadUrl(String uid, String shareId) {
        // Shared addresses need both the file id and shareId, placed under "fileDirShare/".
        return getFileRootUrl() + "fileDirShare/download?id=" + uid + "&shareId=" + shareId;
    }

    public static String getSharedThumbnailDownloadUrl(String uid, String shareId) {
        return getFileRootUrl() + "fileDirShare/thumbnail?id=" + uid + "&shareId=" + shareId;
    }

    public static String getSimpleUploadUrl() {
        // Simple upload exists for both appUrl and mirrorFileUrl, but batch upload only for
        // appUrl.
        return getPfileUrl() + "simpleupload";
    }

    public static String getSimpleUploadMirrorUrl() {
        return getMirrorFileUrl() + "simpleupload";
    }

    public static String getBatchUploadUrl() {
        return getPfileUrl() + "batchupload";
    }

    // 任务（页面在 taskUrl 下）
    public static String getTaskDetailUrl(String taskId) {
        // taskUrl has no getter here, so these methods read it from config() directly. taskId,
        // content and groupId are appended as given, so the caller must pass them already fit for
        // a query string.
        return config().getTaskUrl() + "task/detail?taskId=" + taskId;
    }

    public static String getCreateTaskUrl(String content) {
        return config().getTaskUrl() + "task/create?content=" + content;
    }

    public static String getCreateGroupTaskUrl(String groupId, String content) {
        return config().getTaskUrl() + "task/create?groupId=" + groupId + "&content=" + content;
    }

    public static String getCreateTaskGroupUrl(String groupId, String content) {
        // Differs from getCreateGroupTaskUrl only in the path: "task/group/create" instead of
        // "task/create" with a groupId parameter.
        return config().getTaskUrl() + "task/group/create?groupId=" + groupId + "&content=" + content;
    }

    public static String getTaskDetailApiUrl() {
        // Built on webUrl, unlike the task pages above, which use taskUrl.
        return getWebUrl() + "task/detail/obtain";
    }

    // 语音会议
    public static String getConferenceObtainUrl() {
        // Voice conferences live under apiUrl; the video, training and partyconference endpoints
        // that follow all use webUrl.
        return getApiUrl() + "teleconference/obtain";
    }

    public static String getConferenceCreateUrl() {
        return getApiUrl() + "teleconference/create";
    }

    public static String getConferenceCancelUrl() {
        return getApiUrl() + "teleconference/cancel";
    }

    // 视频会议
    public static String getConfReservationUrl() {
        return getWebUrl() + "conference/reservation";
    }

    public static String getStartConfUrl() {
        return getWebUrl() + "conference/start";
    }

    public static String getConfModifyUrl() {
        return getWebUrl() + "conference/modify";
    }

    public static String getOpeningConfModifyUrl() {
        return getWebUrl() + "conference/opening/modify";
    }

    public static String getCancelConfUrl() {
        return getWebUrl() + "conference/cancel";
    }

    public static String getLivingConfUrl() {
        return getWebUrl() + "conference/living/list";
    }

    public static String getFinishedConfListUrl() {
        return getWebUrl() + "conference/finished/list";
    }

    public static String getScheduledConfListUrl() {
        return getWebUrl() + "conference/scheduled/list";
    }

    public static String getMeetingByGroupIdUrl() {
        return getWebUrl() + "conference/bygroup";
    }

    public static String getMeetingSignInListUrl() {
        return getWebUrl() + "conference/signin/list";
    }

    public static String getMeetingSignInUrl() {
        // There are two sign-in endpoints: this one ends in "signin/status", and the Alt one ends
        // in plain "signin".
        return getWebUrl() + "conference/signin/status";
    }

    public static String getMeetingSignInUrlAlt() {
        return getWebUrl() + "conference/signin";
    }

    public static String getUserAuthUrl() {
        return getWebUrl() + "conference/user/auth";
    }

    public static String getRemainNumPartisUrl() {
        return getWebUrl() + "conference/remain/partis";
    }

    public static String getVoteAppListUrl() {
        return getWebUrl() + "conference/voteapp/list";
    }

    public static String getVoteAppPublishUrl() {
        return getWebUrl() + "conference/voteapp/publish";
    }

    // 培训
    public static String getTrainConfReservationUrl() {
        // The training endpoints repeat the conference pattern under "train/" and add signup and
        // notice actions.
        return getWebUrl() + "train/reservation";
    }

    public static String getTrainStartConfUrl() {
        return getWebUrl() + "train/start";
    }

    public static String getTrainConfModifyUrl() {
        return getWebUrl() + "train/modify";
    }

    public static String getTrainOpeningConfModifyUrl() {
        return getWebUrl() + "train/opening/modify";
    }

    public static String getTrainIdentityUrl() {
        return getWebUrl() + "train/identity";
    }

    public static String getTrainMeetingByGroupIdUrl() {
        return getWebUrl() + "train/bygroup";
    }

    public static String getTrainCancelConfUrl() {
        return getWebUrl() + "train/cancel";
    }

    public static String getTrainRemainNumPartisUrl() {
        return getWebUrl() + "train/remain/partis";
    }

    public static String getTrainSignupCheckUrl() {
        return getWebUrl() + "train/signup/check";
    }

    public static String getTrainSignupNewUrl() {
        return getWebUrl() + "train/signup/new";
    }

    public static String getTrainSignupListUrl() {
        return getWebUrl() + "train/signup/list";
    }

    public static String getTrainSignupApproveUrl() {
        return getWebUrl() + "train/signup/approve";
    }

    public static String getTrainNoticeObtainUrl() {
        return getWebUrl() + "train/notice/obtain";
    }

    public static String getTrainNoticeListUrl() {
        return getWebUrl() + "train/notice/list";
    }

    public static String getTrainNoticeAddUrl() {
        return getWebUrl() + "train/notice/add";
    }

    public static String getTrainNoticeUpdateUrl() {
        return getWebUrl() + "train/notice/update";
    }

    public static String getTrainNoticeDeleteUrl() {
        return getWebUrl() + "train/notice/delete";
    }

    public static String getTrainNoticePublishUrl() {
        return getWebUrl() + "train/notice/publish";
    }

    public static String getTrainOhwyaaUrl() {
        return getWebUrl() + "train/ohwyaa";
    }

    // 会议群组
    public static String getPartyConferenceCreateUrl() {
        // All of these share the "partyconference/" prefix on webUrl, including the discussion
        // detail.
        return getWebUrl() + "partyconference/create";
    }

    public static String getPartyConferenceRecreateUrl() {
        return getWebUrl() + "partyconference/recreate";
    }

    public static String getPartyConferenceCountUrl() {
        return getWebUrl() + "partyconference/count";
    }

    public static String getPartyConferenceRecordUrl() {
        return getWebUrl() + "partyconference/record";
    }

    public static String getPartyConferenceDataUrl() {
        return getWebUrl() + "partyconference/data";
    }

    public static String getDangjianDiscussionDetailUrl() {
        return getWebUrl() + "partyconference/discussion/detail";
    }

    // 认证
    public static String getAuthenticationObtainUrl() {
        // The certification endpoints are all under "certify/" on webUrl.
        return getWebUrl() + "certify/authentication/obtain";
    }

    public static String getUserAuthcInfoUrl() {
        return getWebUrl() + "certify/authc/info";
    }

    public static String getDictTreeListUrl() {
        return getWebUrl() + "certify/dict/tree/list";
    }

    public static String getAssociationUserInfoUpdateUrl() {
        return getWebUrl() + "certify/association/userinfo/update";
    }

    public static String getLiteraryUserInfoUpdateUrl() {
        return getWebUrl() + "certify/literary/userinfo/update";
    }

    // 智能搜索（知识库在 restUrl 下）
    public static String getMicroappVisibleStateUrl() {
        // Sits in this section but builds on webUrl; only the "matched/" endpoints below use
        // restUrl.
        return getWebUrl() + "microapp/visiblestate";
    }

    public static String getMatchedExpertsUrl() {
        // restUrl is read from config() directly with no getter, so an unset value makes all five
        // addresses start with "null".
        return config().getRestUrl() + "matched/experts";
    }

    public static String getMatchedUsersUrl() {
        return config().getRestUrl() + "matched/users";
    }

    public static String getMatchedMultipleUrl() {
        return config().getRestUrl() + "matched/multiple";
    }

    public static String getMatchedGroupsUrl() {
        return config().getRestUrl() + "matched/groups";
    }

    public static String getMatchedMicroinfosUrl() {
        return config().getRestUrl() + "matched/microinfos";
    }
}
