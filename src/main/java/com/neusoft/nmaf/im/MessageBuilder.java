/*
 * Builds outgoing chat message beans for each content kind, forwards existing messages to selected
 * targets, and persists messages, recent-chat rows and drafts. Every builder starts from
 * createBaseMessage, which fills sender, target, time and routing fields. The builder then adjusts
 * the message's file bean, whose from value marks the kind: empty for text, image, CloudFile,
 * folder, location, contact, GroupQRCard, public_account, public_account_article, video, or file
 * for voice. The forwarding methods read that from value back to choose which builder rebuilds the
 * message for each target. Sending, deleting and clearing are handed to ImProvider. Storage goes
 * through SnapDBManager, and UIEventManager broadcasts tell the UI about changes.
 */
package com.neusoft.nmaf.im;

import android.text.TextUtils;

import com.zalteto.cflac.R;
import com.neusoft.androidlib.util.Patterns;
import com.neusoft.nmaf.contact.StringUtils2;
import com.neusoft.nmaf.im.api.UrlBuilder;
import com.neusoft.nmaf.im.beans.ReceivedMessageBodyBean;
import com.neusoft.nmaf.im.beans.ReceivedMessageFileBean;
import com.neusoft.nmaf.im.beans.ReceivedMessageLinkBean;
import com.neusoft.nmaf.im.beans.ReceivedMessageMsgJsonBean;
import com.neusoft.nmaf.im.ui.event.UIEvent;
import com.neusoft.nmaf.im.ui.event.UIEventManager;
import com.neusoft.nmaf.im.ui.event.UIEventType;
import com.neusoft.snap.SnapApplication;
import com.neusoft.snap.db.SnapDBManager;
import com.neusoft.snap.utils.AnalyticsUtil;
import com.neusoft.snap.utils.JsonUtils;
import com.neusoft.snap.utils.MessageUtils;
import com.neusoft.snap.vo.AddressInfoVO;
import com.neusoft.snap.vo.CardVO;
import com.neusoft.snap.vo.FileVO;
import com.neusoft.snap.vo.MessageVO;
import com.neusoft.snap.vo.RecentChatVO;
import com.neusoft.snap.vo.SelectBaseVO;
import com.neusoft.snap.vo.TalkGroupVO;

import java.io.File;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Lazily created single instance. Every build method reads the current user from
 * UserProfileManager, so a current user must exist before any message is built.
 */
public class MessageBuilder {

    /**
     * Set once by the first getInstance call and then kept; the constructor is private, so
     * getInstance is the only way to obtain a builder.
     */
    private static MessageBuilder instance = null;

    /**
     * Creates the builder on the first call; every later call returns the same object.
     */
    public static MessageBuilder getInstance() {
        if (instance == null) {
            instance = new MessageBuilder();
        }
        return instance;
    }

    private MessageBuilder() {
    }

    /**
     * Looked up on every call rather than cached, so each persistence method uses the manager
     * SnapDBManager returns for the application context at that moment.
     */
    private SnapDBManager getDbManager() {
        return SnapDBManager.getInstance(SnapApplication.getInstance());
    }

    /**
     * Works in three steps. It deletes the local recent-chat row first, then asks ImProvider to
     * delete the recent contact using type, id and a fixed android device type. Finally it
     * broadcasts ClearChatRecent, carrying the target id and type under the keys targetId and
     * messageType.
     */
    public void clearChatRecent(String talkId, String talkType) {
        getDbManager().deleteRecentChat(talkId, talkType);
        Map<String, String> param = new HashMap<String, String>();
        param.put("type", talkType);
        param.put("id", talkId);
        param.put("deviceType", "android");
        ImProvider.getInstance().deleteRecentContact(param);
        UIEvent uiEvent = new UIEvent();
        uiEvent.setType(UIEventType.ClearChatRecent);
        uiEvent.putData("targetId", talkId);
        uiEvent.putData("messageType", talkType);
        UIEventManager.getInstance().broadcast(uiEvent);

    }

    /**
     * Pure delegation: the callback is passed through unchanged, so any result reporting comes
     * from ImProvider.
     */
    public void clearMessages(String id, String type, ImResultCallback callback) {
        ImProvider.getInstance().clearMessages(id, type, callback);
    }

    /**
     * Routes every body, of any content kind, through ImProvider.sendFileMessage. forwardFile,
     * forwardImageOrFile, sendMessage and the url and text branches of forwardMessage all send
     * this way.
     */
    public void send(ReceivedMessageBodyBean bdy) {
        ImProvider.getInstance().sendFileMessage(bdy);
    }

    /**
     * Hands an existing body to ImProvider.resendMessage; resendMessage further down is an alias
     * for it.
     */
    public void sendBody(ReceivedMessageBodyBean bdy) {
        ImProvider.getInstance().resendMessage(bdy);
    }

    /**
     * Delegates deletion and its result reporting to ImProvider, passing the callback through.
     */
    public void deleteMessage(ReceivedMessageBodyBean bdy, ImResultCallback callback) {
        ImProvider.getInstance().deleteMessage(bdy, callback);
    }

    /**
     * Only the body is passed on to ImProvider.sendNewMessage; imCallback is not handed over.
     * forwardMessage calls this with null.
     */
    public void sendNewMessage(ReceivedMessageBodyBean bdy, ImResultCallback imCallback) {
        ImProvider.getInstance().sendNewMessage(bdy);
    }

    /**
     * Sends one shared-folder message per selected target, built from the file's id and name. A
     * null item returns without sending anything; the list itself must be non-null.
     */
    public void forwardFile(List<SelectBaseVO> list, FileVO item) {
        if (item == null) {
            return;
        }
        for (SelectBaseVO talkVO : list) {
            String targetId = talkVO.getTargetId();
            String targetName = talkVO.getTargetName();
            String targetType = "user";
            // Any entry that is not a TalkGroupVO is sent as a user chat, whatever its own
            // getTargetType reports. A TalkGroupVO reporting teamGroup sends to that team group.
            if (talkVO instanceof TalkGroupVO) {
                targetType = talkVO.getTargetType();
            }
            ReceivedMessageBodyBean msgBody = (getInstance().buildFolderMessage(targetId, targetName, targetType, item.getId(), item.getName()));
            MessageBuilder.getInstance().send(msgBody);
        }
    }

    /**
     * Rebuilds the message for each target instead of resending the original, so every copy gets a
     * new id, timestamp and current-user sender from createBaseMessage. The branch is chosen by
     * message type url first, then by the file bean's from value. Kinds with no branch here, such
     * as location, video, voice or folder, send nothing. The TRANSPOND analytics event is logged
     * once after the loop, and only when item is non-null.
     */
    public void forwardMessage(List<SelectBaseVO> list, ReceivedMessageBodyBean item) {
        if (item == null) {
            return;
        }
        for (SelectBaseVO talkVO : list) {

            String targetId = talkVO.getTargetId();
            String targetName = talkVO.getTargetName();
            String targetType = "user";
            if (talkVO instanceof TalkGroupVO) {
                targetType = talkVO.getTargetType();
            }

            // The file bean is read for every target, including url messages. The text, image,
            // cloud file, card and article branches all call methods on it.
            ReceivedMessageFileBean fmfb = item.getMessage().getFmfb();

            // The url type is tested before the from value, so a url message never falls into the
            // text branch even if its from value is empty.
            if (TextUtils.equals(item.getMessage().getType(), "url")) {

                String msg = item.getMessage().getMsg();
                ReceivedMessageBodyBean msgBody = getInstance().buildUrlMessage(targetId, targetName,
                        targetType, msg);
                MessageBuilder.getInstance().send(msgBody);

            } else if (StringUtils2.equals(fmfb.getFrom(), "")) {
                String msg = item.getMessage().getMsg();
                ReceivedMessageBodyBean msgBody = getInstance().buildTextMessage(targetId, targetName, targetType,
                        msg);
                MessageBuilder.getInstance().send(msgBody);
            } else if (StringUtils2.equals(fmfb.getFrom(), "image")) {
                String realPath = fmfb.getRealPath();
                ReceivedMessageBodyBean msgBody = getInstance().buildImageMessage(targetId, targetName, targetType,
                        realPath, fmfb.getHaveOriginal());

                // buildImageMessage reads ext and size from the local path; File.length gives 0
                // when that path does not exist. These setters replace those values with the
                // original's file id, extension, size and image and thumbnail dimensions.
                msgBody.getMessage().getFmfb().setId(fmfb.getId());
                msgBody.getMessage().getFmfb().setExt(fmfb.getExt());
                msgBody.getMessage().getFmfb().setSize(fmfb.getSize());
                msgBody.getMessage().getFmfb().setImageWidth(fmfb.getImageWidth());
                msgBody.getMessage().getFmfb().setImageHeight(fmfb.getImageHeight());
                msgBody.getMessage().getFmfb().setMthumbnailWidth(fmfb.getMthumbnailWidth());
                msgBody.getMessage().getFmfb().setMthumbnailHeight(fmfb.getMthumbnailHeight());

                // Image copies go out through sendNewMessage here, whereas forwardImageOrFile
                // sends image copies through send.
                MessageBuilder.getInstance().sendNewMessage(msgBody, null);
            } else if (StringUtils2.equals(fmfb.getFrom(), "CloudFile")) {
                // Rebuilds a FileVO from the stored file bean so buildFileMessage can be reused.
                // The size makes a round trip: toString here, Long.parseLong there. getSize must
                // therefore be non-null.
                FileVO item1 = new FileVO();
                item1.setId(fmfb.getId());
                item1.setUid(fmfb.getuId());
                item1.setName(fmfb.getName());
                item1.setSizeInBytes(fmfb.getSize().toString());
                item1.setType(fmfb.getExt());
                item1.setPath(fmfb.getPathId());
                ReceivedMessageBodyBean msgBody = getInstance().buildFileMessage(targetId, targetName, targetType,
                        item1);
                MessageBuilder.getInstance().sendNewMessage(msgBody, null);
            } else if (TextUtils.equals(fmfb.getFrom(), "GroupQRCard")) {
                // The group card info string is passed on as stored, without parsing.
                String info = fmfb.getInfo();
                ReceivedMessageBodyBean msgBody = getInstance().buildGroupCardMessage(targetId, targetName, targetType,
                        info);
                MessageBuilder.getInstance().sendNewMessage(msgBody, null);
            } else if (TextUtils.equals(fmfb.getFrom(), "public_account")) {
                // Copies the original card's id, uId and name, so every target receives the same
                // account reference.
                ReceivedMessageBodyBean msgBody = getInstance().buildOfficialCardMessage(targetId, targetName, targetType,
                        fmfb.getId(), fmfb.getuId(), fmfb.getName());
                MessageBuilder.getInstance().sendNewMessage(msgBody, null);
            } else if (TextUtils.equals(fmfb.getFrom(), "public_account_article")) {
                // Only the article content travels; buildArticleMessage assigns a fresh random id.
                ReceivedMessageBodyBean msgBody = getInstance().buildArticleMessage(targetId, targetName, targetType,
                        fmfb.getContent());
                MessageBuilder.getInstance().sendNewMessage(msgBody, null);
            }

        }

        // Counted once per forward action, not once per target.
        AnalyticsUtil.eventCustom("TRANSPOND");

    }

    /**
     * 创建链接消息
     *
     * @param targetId
     * @param targetName
     * @param targetType
     * @param content
     * @return
     */
    public ReceivedMessageBodyBean buildUrlMessage(String targetId, String targetName,
            String targetType, String content) {

        // content is used both as the base body content and, on the next line, as the message's
        // msg, so msg holds the url text itself.
        ReceivedMessageBodyBean msgBody = createBaseMessage(targetId, targetName, targetType, content);

        msgBody.getMessage().setMsg(content);

        ReceivedMessageMsgJsonBean msgJson = new ReceivedMessageMsgJsonBean();
        // The msgJson title comes from the web_url_sending string resource of the application
        // context; no other msgJson field is filled here.
        msgJson.title = SnapApplication.getInstance().getString(R.string.web_url_sending);
        msgBody.getMessage().setMsgJson(msgJson);

        msgBody.getMessage().setType("url");// 重设类型为url

        // A random UUID becomes the file bean id, so every call gets a distinct id, including once
        // per target in forwardMessage's url branch.
        msgBody.getMessage().getFmfb().setId(UUID.randomUUID().toString());

        return msgBody;
    }

    /**
     * Collects clickable spans in a fixed order: all web URLs, then all phone numbers, then
     * snapbot command buttons. The spans are neither sorted nor de-duplicated, so text matched by
     * both the URL and the phone pattern appears twice. For URL and phone spans, start is an
     * offset into msg and end is a length, not an end offset.
     */
    public List<ReceivedMessageLinkBean> getLinks(String msg) {
        List<ReceivedMessageLinkBean> links = new ArrayList<>();
        List<ReceivedMessageLinkBean> tempLinks = collectLinks(msg, Patterns.WEB_URL, "link_url");
        if (tempLinks != null && !tempLinks.isEmpty()) links.addAll(tempLinks);

        List<ReceivedMessageLinkBean> phones = collectLinks(msg, Patterns.PHONE, "link_phone");
        if (phones != null && !phones.isEmpty()) links.addAll(phones);

        List<ReceivedMessageLinkBean> commands = parseCommandLinks(msg);
        if (commands != null && !commands.isEmpty()) links.addAll(commands);

        return links;
    }

    /**
     * Public wrapper over findLinks that copies the matches into a new list. Callers can use it to
     * scan for a single pattern without the command parsing that getLinks adds.
     */
    public List<ReceivedMessageLinkBean> collectLinks(String msg, Pattern pattern, String linkType) {
        List<ReceivedMessageLinkBean> links = new ArrayList<>();
        List<ReceivedMessageLinkBean> tempLinks = findLinks(msg, pattern, linkType);
        if (tempLinks != null && !tempLinks.isEmpty()) links.addAll(tempLinks);
        return links;
    }

    /**
     * Splits the text on the (snapbot) marker into segments and each segment on -*- into buttons.
     * msg must be non-null. Trace for "(snapbot)-*-1、Yes-*-2、No": the first segment is empty, so
     * start stays 0. The second segment splits into "", "1、Yes" and "2、No". "1、Yes" gives start
     * 0+0+1+1=2, end 5-1-1=3, text Yes. "2、No" gives start 0+5+1+1=7, end 4-1-1=2, text No.
     */
    private List<ReceivedMessageLinkBean> parseCommandLinks(String msg) {
        List<ReceivedMessageLinkBean> links = new ArrayList<>();

        // Text without the marker returns an empty list before any splitting.
        if (!msg.contains("(snapbot)")) {
            return links;
        }

        // The parentheses are regex-escaped. String.split keeps a leading empty element when msg
        // starts with the marker and drops trailing empty ones, so msg made only of markers, such
        // as "(snapbot)" alone, gives an empty array.
        String[] lines = msg.split("\\(snapbot\\)");
        if (lines.length <= 0) {
            return links;
        }

        int start = 0;
        for (String line : lines) {
            // Skipped segments still add their length to start, so offsets of later segments stay
            // cumulative. Only the segment text is counted, not the removed marker characters.
            if (TextUtils.isEmpty(line) || TextUtils.equals(line, "\n") || !line.contains("-*-")) {
                start += line.length();
                continue;
            }
            // buttons is empty when the segment consists only of -*- markers, for example
            // "-*--*-".
            String[] buttons = line.split("-\\*-");
            if (buttons.length <= 0) {
                start += line.length();
                continue;
            }
            int buttonStart = 0;
            int index = 0;
            for (String buttonDetail : buttons) {
                // Blank pieces increase index without adding to buttonStart. index therefore
                // counts every piece position, while buttonStart sums only the lengths of
                // non-blank pieces.
                if (TextUtils.isEmpty(buttonDetail) || TextUtils.equals(buttonDetail, "\n") || TextUtils.equals(buttonDetail, " ")) {
                    index++;
                    continue;
                }
                ReceivedMessageLinkBean linkBean = new ReceivedMessageLinkBean();
                // start skips as many characters as index+1 has digits, plus one more. end
                // subtracts that same prefix from the piece length, so it is a length, as in
                // findLinks.
                linkBean.setStart(String.valueOf(start + buttonStart + String.valueOf(index + 1).length() + 1));
                linkBean.setEnd(String.valueOf(buttonDetail.length() - String.valueOf(index + 1).length() - 1));
                linkBean.setType("link_command");
                linkBean.setText(parseCommandText(buttonDetail));
                links.add(linkBean);
                buttonStart += buttonDetail.length();
                index++;
            }
            start += line.length();
        }

        return links;
    }

    /**
     * Returns the field after the first U+3001 ideographic comma; for example, "1、Yes" gives
     * "Yes". With several commas only that second field is returned, so "1、a、b" gives "a". A piece
     * with no such comma, or nothing after it, is returned whole.
     */
    private String parseCommandText(String line) {
        String[] detail = line.split("\u3001");
        if (detail.length > 1) {
            return detail[1];
        }
        return line;
    }

    /**
     * Records every non-overlapping match, scanning left to right. Offsets are stored as strings:
     * start is the match offset and end is the match length. For example, a match from 6 to 20 is
     * stored as start "6" and end "14".
     */
    private List<ReceivedMessageLinkBean> findLinks(String msg, Pattern pattern, String type) {
        List<ReceivedMessageLinkBean> links = new ArrayList<>();
        Matcher matcher = pattern.matcher(msg);
        while (matcher.find()) {
            ReceivedMessageLinkBean linkBean = new ReceivedMessageLinkBean();
            linkBean.setStart(String.valueOf(matcher.start()));
            linkBean.setEnd(String.valueOf(matcher.end() - matcher.start()));
            linkBean.setType(type);
            linkBean.setText(matcher.group());
            links.add(linkBean);
        }
        return links;
    }

    /**
     * 创建文本消息
     *
     * @param targetId
     * @param targetName
     * @param targetType
     * @param msg
     * @return
     */
    public ReceivedMessageBodyBean buildTextMessage(String targetId, String targetName,
            String targetType, String msg) {
        // Text bodies carry only the base content; the file bean keeps just the from value.
        ReceivedMessageBodyBean msgBody = createBaseMessage(targetId, targetName, targetType, msg);
        // forwardMessage recognises text by this empty from value, so text bodies must keep it
        // empty.
        msgBody.getMessage().getFmfb().setFrom("");
        return msgBody;
    }

    /**
     * 创建文件消息
     *
     * @param targetId
     * @param targetName
     * @param targetType
     * @return
     */
    public ReceivedMessageBodyBean buildFileMessage(String targetId, String targetName,
            String targetType, FileVO fileVO) {
        // fileVO.getSizeInBytes must be a decimal long string; Long.parseLong throws
        // NumberFormatException otherwise, including for null.
        ReceivedMessageBodyBean msgBody = createBaseMessage(targetId, targetName, targetType,
                SnapApplication.getInstance().getString(R.string.msg_body_file));
        ReceivedMessageFileBean fmfb = msgBody.getMessage().getFmfb();
        fmfb.setFrom("CloudFile");
        // markId is a new UUID on every call, while id keeps the cloud file id, so forwarded
        // copies all point at the same stored file.
        fmfb.setMarkId(UUID.randomUUID().toString());
        fmfb.setId(fileVO.getId());
        fmfb.setuId(fileVO.getUid());
        fmfb.setName(fileVO.getName());
        fmfb.setSize(Long.parseLong(fileVO.getSizeInBytes()));
        fmfb.setExt(fileVO.getType());
        fmfb.setPathId(fileVO.getPath());
        return msgBody;
    }

    /**
     * 创建分享文件夹消息
     *
     * @param targetId
     * @param targetName
     * @param targetType
     * @return
     */
    public ReceivedMessageBodyBean buildFolderMessage(String targetId, String targetName,
            String targetType, String folderId, String folderName) {
        ReceivedMessageBodyBean msgBody = createBaseMessage(targetId, targetName, targetType,
                SnapApplication.getInstance().getString(R.string.msg_body_share_dir));
        ReceivedMessageFileBean fmfb = msgBody.getMessage().getFmfb();
        fmfb.setFrom("folder");
        fmfb.setId(folderId);
        // Owner and owner name are read back from the base body, whose sender fields
        // createBaseMessage set to the current user.
        fmfb.setOwner(msgBody.getSender());
        fmfb.setOwnerName(msgBody.getSenderName());
        fmfb.setName(folderName);
        return msgBody;
    }

    /**
     * 创建位置消息
     *
     * @param targetId
     * @param targetName
     * @param targetType
     * @return
     */
    public ReceivedMessageBodyBean buildLocationMessage(String targetId, String targetName,
            String targetType, double latitude, double longitude, String address, String title,
            String ext) {
        ReceivedMessageBodyBean msgBody = createBaseMessage(targetId, targetName, targetType,
                SnapApplication.getInstance().getString(R.string.msg_body_location));
        ReceivedMessageFileBean fmfb = msgBody.getMessage().getFmfb();
        fmfb.setFrom("location");
        fmfb.setExt(ext);
        String markId = UUID.randomUUID().toString();
        // 用info字段存储地址信息
        AddressInfoVO address1 = new AddressInfoVO(title, address);
        fmfb.setInfo(JsonUtils.toJson2(address1));
        // The random UUID generated above becomes the bean id; this builder sets no markId.
        fmfb.setId(markId);
        // Stored as latitude, a comma, then longitude, using Java's double-to-string form; for
        // example, 39.9 and 116.4 give "39.9,116.4".
        fmfb.setLocation(latitude + "," + longitude);
        return msgBody;
    }

    /**
     * 创建卡片消息
     *
     * @param targetId
     * @param targetName
     * @param targetType
     * @return
     */
    public ReceivedMessageBodyBean buildCardMessage(String targetId, String targetName,
            String targetType, CardVO cardVO) {
        ReceivedMessageBodyBean msgBody = createBaseMessage(targetId, targetName, targetType,
                SnapApplication.getInstance().getString(R.string.msg_body_card));
        ReceivedMessageFileBean fmfb = msgBody.getMessage().getFmfb();
        fmfb.setFrom("contact");
        // A fresh random id is created for each card; the CardVO object itself is attached as the
        // contact.
        fmfb.setId(UUID.randomUUID().toString());
        fmfb.setContact(cardVO);
        return msgBody;
    }

    /**
     * 创建群名片消息
     *
     * @param targetId
     * @param targetName
     * @param targetType
     * @param info
     * @return
     */
    public ReceivedMessageBodyBean buildGroupCardMessage(String targetId, String targetName,
            String targetType, String info) {
        ReceivedMessageBodyBean msgBody = createBaseMessage(targetId, targetName, targetType,
                SnapApplication.getInstance().getString(R.string.msg_body_group_card));
        ReceivedMessageFileBean fmfb = msgBody.getMessage().getFmfb();
        fmfb.setId(UUID.randomUUID().toString());
        fmfb.setFrom("GroupQRCard");
        // info is stored as given; forwardMessage later copies it unchanged from the original
        // bean.
        fmfb.setInfo(info);
        return msgBody;
    }

    /**
     * 创建公众号名片消息
     *
     * @param targetId
     * @param targetName
     * @param targetType
     * @param id,uId,name
     * @return
     */
    public ReceivedMessageBodyBean buildOfficialCardMessage(String targetId, String targetName, String targetType,
            String id, String uId, String name) {
        //含义为推荐了一个公众号收到消息的人查看消息列表时会显示这句话
        ReceivedMessageBodyBean msgBody = createBaseMessage(targetId, targetName, targetType,
                SnapApplication.getInstance().getString(R.string.msg_body_official_card_recommend));
        // Unlike the group card builder, no random id is made: id, uId and name come from the
        // caller, so a forwarded card keeps the same account reference.
        ReceivedMessageFileBean fmfb = msgBody.getMessage().getFmfb();
        fmfb.setFrom("public_account");
        fmfb.setId(id);
        fmfb.setuId(uId);
        fmfb.setName(name);
        return msgBody;
    }

    /**
     * 创建公众号文章消息
     *
     * @param targetId
     * @param targetName
     * @param targetType
     * @param content
     * @return
     */
    public ReceivedMessageBodyBean buildArticleMessage(String targetId, String targetName, String targetType,
            String content) {
        //含义为发布了一篇公众号文章，收到消息的人查看消息列表时会显示这句话
        ReceivedMessageBodyBean msgBody = createBaseMessage(targetId, targetName, targetType,
                SnapApplication.getInstance().getString(R.string.msg_body_official_account_article));
        ReceivedMessageFileBean fmfb = msgBody.getMessage().getFmfb();
        fmfb.setId(UUID.randomUUID().toString());
        fmfb.setFrom("public_account_article");
        // The content is stored as given; forwardMessage copies it back from the original when
        // forwarding the article.
        fmfb.setContent(content);
        return msgBody;
    }

    /**
     * 创建视频消息
     *
     * @param targetId
     * @param targetName
     * @param targetType
     * @param realPath
     * @return
     */
    public ReceivedMessageBodyBean buildVideoMessage(String targetId, String targetName,
            String targetType, String realPath, String thumbPath) {
        // realPath must be non-null. File.length returns 0 when the file is missing, and that 0
        // becomes the stored size.
        ReceivedMessageBodyBean msgBody = createBaseMessage(targetId, targetName, targetType,
                SnapApplication.getInstance().getString(R.string.msg_body_video));
        ReceivedMessageFileBean fmfb = msgBody.getMessage().getFmfb();
        fmfb.setFrom("video");
        fmfb.setId(UUID.randomUUID().toString());
        File file = new File(realPath);
        fmfb.setRealPath(realPath);
        fmfb.setVideoImageRealPath(thumbPath);
        // The name is the text after the last slash; for example, /sdcard/v/clip.mp4 gives
        // clip.mp4. A path with no slash keeps the whole path as the name.
        realPath = realPath.substring(realPath.lastIndexOf("/") + 1, realPath.length());
        fmfb.setName(realPath);
        // The extension is the text after the last dot of the full path, so clip.mp4 gives mp4.
        // The mp4 fallback is used when that text is empty, as for a path ending in a dot.
        String ext = file.getPath().substring(file.getPath().lastIndexOf(".") + 1);
        fmfb.setExt(StringUtils2.isEmpty(ext) ? "mp4" : ext);
        fmfb.setSize(file.length());
        fmfb.setSelfFlag(true);
        return msgBody;
    }

    /**
     * 创建语音消息
     *
     * @param targetId
     * @param targetName
     * @param targetType
     * @param realPath
     * @param secondTime
     * @return
     */
    public ReceivedMessageBodyBean buildVoiceMessage(String targetId,
            String targetName,
            String targetType,
            String realPath,
            double secondTime) {
        ReceivedMessageBodyBean msgBody = createBaseMessage(targetId, targetName, targetType,
                SnapApplication.getInstance().getString(R.string.msg_body_voice));
        // Rounds the duration to one decimal with a US-locale format, so the separator is always a
        // dot and Double.parseDouble can read it back. For example, 3.456 becomes "3.5" and then
        // 3.5. DecimalFormat rounds half-even by default, so 2.25 becomes 2.2.
        DecimalFormat df = new DecimalFormat("######0.0", new DecimalFormatSymbols(Locale.US));
        File file = new File(realPath);
        ReceivedMessageFileBean fmfb = msgBody.getMessage().getFmfb();
        fmfb.setRealPath(realPath);
        fmfb.setMarkId(UUID.randomUUID().toString());
        realPath = realPath.substring(realPath.lastIndexOf("/") + 1, realPath.length());
        fmfb.setName(realPath);
        // Voice bodies are marked with the from value file. forwardMessage has no branch for it,
        // so voice messages are not forwarded there.
        fmfb.setFrom("file");
        fmfb.setSecond(Double.parseDouble(df.format(secondTime)));
        String ext = file.getPath().substring(file.getPath().lastIndexOf(".") + 1);
        // Same extension rule as in the video builder, with amr as the fallback.
        fmfb.setExt(StringUtils2.isEmpty(ext) ? "amr" : ext);
        fmfb.setSize(file.length());
        fmfb.setSelfFlag(true);
        return msgBody;
    }

    /**
     * 创建图片消息
     *
     * @param targetId
     * @param targetName
     * @param targetType
     * @param realPath
     * @return
     */
    public ReceivedMessageBodyBean buildImageMessage(String targetId, String targetName,
            String targetType, String realPath, int haveOriginal) {
        ReceivedMessageBodyBean msgBody = createBaseMessage(targetId, targetName, targetType,
                SnapApplication.getInstance().getString(R.string.msg_body_image));
        File file = new File(realPath);
        ReceivedMessageFileBean fmfb = msgBody.getMessage().getFmfb();
        fmfb.setRealPath(realPath);
        fmfb.setMarkId(UUID.randomUUID().toString());
        realPath = realPath.substring(realPath.lastIndexOf("/") + 1, realPath.length());
        fmfb.setName(realPath);
        fmfb.setFrom("image");
        String ext = file.getPath().substring(file.getPath().lastIndexOf(".") + 1);
        fmfb.setExt(StringUtils2.isEmpty(ext) ? "jpg" : ext);
        fmfb.setSize(file.length());
        fmfb.setSelfFlag(true);
        // The caller's haveOriginal value is stored unchanged; both forwarding paths pass the
        // original bean's value.
        fmfb.setHaveOriginal(haveOriginal);
        return msgBody;
    }

    /**
     * Shared starting point for every builder. It passes the current user id, targetId, the
     * current time in milliseconds, the preview content and a null final argument to the body
     * constructor. The fixed status values are online 0, messageType 0 and localMsgStatus 2.
     */
    private ReceivedMessageBodyBean createBaseMessage(String targetId,
            String targetName,
            String talkType,
            String msgBodyContent) {

        String msgId = MessageUtils.newRandomId();
        ReceivedMessageBodyBean msgBody = new ReceivedMessageBodyBean(msgId,
                UserProfileManager.getInstance().getCurrentUser().getUserId(), targetId,
                new Date().getTime(),
                msgBodyContent, null);
        msgBody.setType(talkType);
        msgBody.setRecipientName(targetName);
        msgBody.setName(targetName);
        msgBody.setOnline(0);
        msgBody.setMessageType(0);
        // userId is read from getSender before setSender runs on the next line, so it holds
        // whatever the constructor stored as sender.
        msgBody.setUserId(msgBody.getSender());
        msgBody.setLocalMsgStatus(2);
        msgBody.setSender(UserProfileManager.getInstance().getCurrentUser().getUserId());
        msgBody.setSenderName(UserProfileManager.getInstance().getCurrentUser().getUserName());
        // Only user chats get an avatar URL, built from targetId. The four group kinds record
        // targetId as the discussion group id, and any other talk type gets neither.
        if (StringUtils2.equals("user", talkType)) {
            msgBody.setAvatar(UrlBuilder.getUserMobileLargeAvatarUrl(targetId));
        } else if (StringUtils2.equals("group", talkType)) {
            msgBody.setDiscussionGroupId(targetId);
        } else if (StringUtils2.equals("teamGroup", talkType)) {
            msgBody.setDiscussionGroupId(targetId);
        } else if (StringUtils2.equals("groupMeeting", talkType)) {
            msgBody.setDiscussionGroupId(targetId);
        } else if (StringUtils2.equals("groupTraining", talkType)) {
            msgBody.setDiscussionGroupId(targetId);
        }
        return msgBody;
    }

    /**
     * 通用消息保存接口，保存到本地数据库
     *
     * @param item
     * @param type
     */
    public void saveMessage(ReceivedMessageBodyBean item, String type, boolean atMe) {
        // bothId ties stored messages to one conversation. For user and security it is
        // MessageUtils.buildChatId of recipient and sender; for the four group kinds it is the
        // recipient; for micro_app_msg and both public account types it is the sender. Any other
        // type stores an empty bothId. type must be non-null, since equals is called on it, and
        // atMe is not read.
        String bothId = "";
        MessageVO msgVO = new MessageVO(item);
        if (type.equals("user") || type.equals("security")) {
            bothId = MessageUtils.buildChatId(item.getRecipient(), item.getSender());
        } else if (type.equals("group") || type
                .equals("groupMeeting") || type
                .equals("groupTraining") || type
                .equals("teamGroup")) {
            bothId = item.getRecipient();
        } else if (TextUtils.equals("micro_app_msg", type) || "public_account_1".equals(type) || "public_account_0"
                .equals(type)) {
            bothId = item.getSender();
        }
        msgVO.setBothId(bothId);
        getDbManager().saveMessage(msgVO);
    }

    /**
     * Compares with TextUtils.equals, so null matches null. Only a changed draft is stored,
     * stamped with the current time, followed by a RefreshImList broadcast. An unchanged draft
     * causes no write and no broadcast.
     */
    public void saveDraft(String draft, RecentChatVO item) {
        String lastDraft = getDbManager().getDraft(item.getTargetId(), item.getMsgType());
        if (!TextUtils.equals(draft, lastDraft)) {
            item.setDraft(draft);
            item.setDraftTime(System.currentTimeMillis());
            getDbManager().updateDraft(item);
            UIEvent uiEvent = new UIEvent(UIEventType.RefreshImList);
            UIEventManager.getInstance().broadcast(uiEvent);
        }
    }

    /**
     * Saves the message, then writes the recent-chat row. For one-to-one types the row names the
     * other party. If the current user (getUserId2) is the sender, id and name are the
     * recipient's; otherwise they are the sender's. For example, when A sends to B, A's row gets
     * id B. Group and public account types key on the recipient and also store it as group_owner;
     * micro_app_msg keys on the sender.
     */
    public void saveRecentChat(ReceivedMessageBodyBean receivedMsgBody, String type, boolean atme) {
        String bothId = "";
        String name = "";
        String id = "";
        String group_owner = "";
        MessageVO msgVO = new MessageVO(receivedMsgBody);
        if (TextUtils.equals(type, "user") || TextUtils.equals(type, "security")) {
            bothId = MessageUtils.buildChatId(receivedMsgBody.getRecipient(), receivedMsgBody.getSender());
            String ciId = UserProfileManager.getInstance().getUserId2();
            name = TextUtils.equals(ciId, receivedMsgBody.getSender()) ? receivedMsgBody.getRecipientName() : receivedMsgBody
                    .getSenderName();
            id = TextUtils.equals(ciId, receivedMsgBody.getSender()) ? receivedMsgBody.getRecipient() : receivedMsgBody
                    .getSender();

        } else if (TextUtils.equals(type, "group") || TextUtils.equals(type, "groupMeeting")
                || TextUtils.equals(type, "groupTraining") || TextUtils.equals(type, "teamGroup")) {
            bothId = receivedMsgBody.getRecipient();
            name = receivedMsgBody.getRecipientName();
            id = receivedMsgBody.getRecipient();
            group_owner = receivedMsgBody.getRecipient();
        } else if (TextUtils.equals("public_account_0", type) || TextUtils.equals("public_account_1", type)) {
            bothId = receivedMsgBody.getRecipient();
            name = receivedMsgBody.getRecipientName();
            id = receivedMsgBody.getRecipient();
            group_owner = receivedMsgBody.getRecipient();
        } else if (TextUtils.equals("micro_app_msg", type)) {
            bothId = receivedMsgBody.getSender();
            name = receivedMsgBody.getSenderName();
            id = receivedMsgBody.getSender();
        }
        msgVO.setBothId(bothId);
        getDbManager().saveMessage(msgVO);

        // The row keeps the whole message serialized as JSON, alongside its text, subtype and
        // language JSON. The twelfth argument is a fixed 0.
        RecentChatVO vo = new RecentChatVO(id,
                name,
                receivedMsgBody.getMessage().getMsg(),
                receivedMsgBody.getMessage().getSubType(),
                receivedMsgBody.getMessage().getLangJson(),
                receivedMsgBody.getTime(),
                type,
                receivedMsgBody.getNewMsgCtr(),
                group_owner, // group_owner
                receivedMsgBody.getDept(),
                receivedMsgBody.getCreatorId(),
                0,
                receivedMsgBody.getAvatar(),
                JsonUtils.toJson2(receivedMsgBody.getMessage()));
        // hasAtme becomes true only for the four group kinds when the body is flagged at-me, and
        // the sender name is then recorded as the recent at-me info. It is passed to
        // saveRecentChat together with the caller's atme.
        boolean hasAtme = false;
        if (type.equals("group") || type.equals("groupMeeting")
                || type.equals("groupTraining") || type.equals("teamGroup")) {
            if (receivedMsgBody.isAtMe()) {
                vo.setRecentAtMeInfos(receivedMsgBody.getSenderName());
                hasAtme = true;
            }
        }

        if (TextUtils.equals("public_account", type)) {
            vo.setMessage(vo.getMessage());
        }

        getDbManager().saveRecentChat(vo, atme, hasAtme);

    }

    // 保存消息到数据库，atme为true时同时保存最近会话
    public void saveRecentChatUnread(ReceivedMessageBodyBean receivedMsgBody, String type, boolean atme) {
        // Resolves id, name and bothId exactly as saveRecentChat does. The row text is captured
        // from the message before any branching.
        String bothId = "";
        String name = "";
        String id = "";
        String group_owner = "";
        MessageVO msgVO = new MessageVO(receivedMsgBody);
        String recentUnreadInfo = receivedMsgBody.getMessage().getMsg();
        if (TextUtils.equals(type, "user") || TextUtils.equals(type, "security")) {
            bothId = MessageUtils.buildChatId(receivedMsgBody.getRecipient(), receivedMsgBody.getSender());
            String ciId = UserProfileManager.getInstance().getUserId2();
            name = TextUtils.equals(ciId, receivedMsgBody.getSender()) ? receivedMsgBody.getRecipientName() : receivedMsgBody
                    .getSenderName();
            id = TextUtils.equals(ciId, receivedMsgBody.getSender()) ? receivedMsgBody.getRecipient() : receivedMsgBody
                    .getSender();

        } else if (TextUtils.equals(type, "group") || TextUtils.equals(type, "groupMeeting")
                || TextUtils.equals(type, "groupTraining") || TextUtils.equals(type, "teamGroup")) {
            bothId = receivedMsgBody.getRecipient();
            name = receivedMsgBody.getRecipientName();
            id = receivedMsgBody.getRecipient();
            group_owner = receivedMsgBody.getRecipient();
        } else if (TextUtils.equals("public_account_0", type) || TextUtils.equals("public_account_1", type)) {
            bothId = receivedMsgBody.getRecipient();
            name = receivedMsgBody.getRecipientName();
            id = receivedMsgBody.getRecipient();
            group_owner = receivedMsgBody.getRecipient();
        } else if (TextUtils.equals("micro_app_msg", type)) {
            bothId = receivedMsgBody.getSender();
            name = receivedMsgBody.getSenderName();
            id = receivedMsgBody.getSender();
        }
        msgVO.setBothId(bothId);
        getDbManager().saveMessage(msgVO);

        RecentChatVO vo = new RecentChatVO(id,
                name,
                recentUnreadInfo,
                receivedMsgBody.getMessage().getSubType(),
                receivedMsgBody.getMessage().getLangJson(),
                receivedMsgBody.getTime(),
                type,
                receivedMsgBody.getNewMsgCtr(),
                group_owner, // group_owner
                receivedMsgBody.getDept(),
                receivedMsgBody.getCreatorId(),
                0,
                receivedMsgBody.getAvatar(),
                JsonUtils.toJson2(receivedMsgBody.getMessage()));
        // The at-me sender name is recorded only for the four group kinds. The third argument
        // below, however, takes isAtMe for any type.
        if (type.equals("group") || "groupMeeting".equals(type)
                || "groupTraining".equals(type) || type.equals("teamGroup")) {

            if (receivedMsgBody.isAtMe()) {
                vo.setRecentAtMeInfos(receivedMsgBody.getSenderName());
            }
        }

        // When the row is written, false is passed where saveRecentChat passes the caller's atme.
        if (atme) {
            getDbManager().saveRecentChat(vo, false, receivedMsgBody.isAtMe());
        }

    }

    /**
     * 转发图片或者文件消息
     *
     * @param list
     * @param item
     */
    public void forwardImageOrFile(List<SelectBaseVO> list, ReceivedMessageBodyBean item) {
        // Handles only image and CloudFile bodies and sends both through send. Bodies with any
        // other from value are skipped for every target without notice; a null item returns at
        // once.
        if (item == null) {
            return;
        }
        for (SelectBaseVO talkVO : list) {

            String targetId = talkVO.getTargetId();
            String targetName = talkVO.getTargetName();
            String targetType = "user";
            if (talkVO instanceof TalkGroupVO) {
                targetType = talkVO.getTargetType();
            }

            ReceivedMessageFileBean fmfb = item.getMessage().getFmfb();

            if (StringUtils2.equals(fmfb.getFrom(), "image")) {
                String realPath = fmfb.getRealPath();
                ReceivedMessageBodyBean msgBody = getInstance().buildImageMessage(targetId, targetName, targetType,
                        realPath, fmfb.getHaveOriginal());

                // As in forwardMessage, the copy takes the original's file id, extension, size and
                // dimensions in place of values read from the local path.
                msgBody.getMessage().getFmfb().setId(fmfb.getId());
                msgBody.getMessage().getFmfb().setExt(fmfb.getExt());
                msgBody.getMessage().getFmfb().setSize(fmfb.getSize());
                msgBody.getMessage().getFmfb().setImageWidth(fmfb.getImageWidth());
                msgBody.getMessage().getFmfb().setImageHeight(fmfb.getImageHeight());
                msgBody.getMessage().getFmfb().setMthumbnailWidth(fmfb.getMthumbnailWidth());
                msgBody.getMessage().getFmfb().setMthumbnailHeight(fmfb.getMthumbnailHeight());

                MessageBuilder.getInstance().send(msgBody);
            } else if (StringUtils2.equals(fmfb.getFrom(), "CloudFile")) {
                FileVO item1 = new FileVO();
                item1.setId(fmfb.getId());
                item1.setUid(fmfb.getuId());
                item1.setName(fmfb.getName());
                item1.setSizeInBytes(fmfb.getSize().toString());
                item1.setType(fmfb.getExt());
                item1.setPath(fmfb.getPathId());
                ReceivedMessageBodyBean msgBody = getInstance().buildFileMessage(targetId, targetName, targetType,
                        item1);
                MessageBuilder.getInstance().send(msgBody);
            }

        }
    }

    // 调用方使用的其他方法名

    public void sendMessage(ReceivedMessageBodyBean bdy) {
        // Alias for send, so this also goes through ImProvider.sendFileMessage.
        send(bdy);
    }

    public void resendMessage(ReceivedMessageBodyBean bdy) {
        // Alias for sendBody, which goes to ImProvider.resendMessage.
        sendBody(bdy);
    }

    public void clearChatLog(String id, String type, ImResultCallback callback) {
        // Alias for clearMessages; the callback is passed straight through.
        clearMessages(id, type, callback);
    }

    public ReceivedMessageBodyBean createTextMessage(String targetId, String targetName, String targetType, String msg) {
        // Alias for buildTextMessage: the body gets an empty from value.
        return buildTextMessage(targetId, targetName, targetType, msg);
    }

    public ReceivedMessageBodyBean createRichTextMessage(String targetId, String targetName, String targetType, String content) {
        // Rich text maps to the url builder, so the result has type url and the web_url_sending
        // title.
        return buildUrlMessage(targetId, targetName, targetType, content);
    }

    public ReceivedMessageBodyBean createFileMessage(String targetId, String targetName, String targetType, FileVO fileVO) {
        // Alias for buildFileMessage, with the same requirement that the size string parse as a
        // long.
        return buildFileMessage(targetId, targetName, targetType, fileVO);
    }

    public ReceivedMessageBodyBean createLocationMessage(String targetId, String targetName, String targetType,
            double latitude, double longitude, String address, String title, String ext) {
        // Alias for buildLocationMessage, with the arguments passed in the same order.
        return buildLocationMessage(targetId, targetName, targetType, latitude, longitude, address, title, ext);
    }

    public ReceivedMessageBodyBean createVideoMessage(String targetId, String targetName, String targetType,
            String realPath, String thumbPath) {
        // Alias for buildVideoMessage; realPath must be non-null.
        return buildVideoMessage(targetId, targetName, targetType, realPath, thumbPath);
    }

    public ReceivedMessageBodyBean createVoiceMessage(String targetId, String targetName, String targetType,
            String realPath, double secondTime) {
        // Alias for buildVoiceMessage, including its one-decimal rounding of secondTime.
        return buildVoiceMessage(targetId, targetName, targetType, realPath, secondTime);
    }
}
