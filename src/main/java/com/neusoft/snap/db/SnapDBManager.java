/*
 * Stores one user's chat data in SQLite: messages, recent chats, contacts, groups and pending
 * uploads. getInstance keeps a single manager bound to the current user id, closes it and opens a
 * new one when the user changes, and gives each user a separate database file. The public methods
 * lock the manager and reach the database through db(); many public names are thin aliases for one
 * implementation. Message rows are upserted by mid, and msg_type, target_id and msg_text are taken
 * from the JSON body, so chat queries can match on either both_id or target_id. Saving a recent
 * chat merges the unread count, at-me info, draft and avatar time with the stored row.
 */
package com.neusoft.snap.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.neusoft.nmaf.base.NMafApplication;
import com.neusoft.nmaf.im.UserProfileManager;
import com.neusoft.nmaf.im.beans.ReceivedMessageBodyBean;
import com.neusoft.nmaf.network.http.RequestParams;
import com.neusoft.snap.upload.UploadTaskVO;
import com.neusoft.snap.utils.JsonUtils;
import com.neusoft.snap.vo.ContactsInfoVO;
import com.neusoft.snap.vo.MessageVO;
import com.neusoft.snap.vo.RecentChatVO;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 本地数据库：聊天消息、最近会话、好友、群组和未完成的上传任务。
 * 每个登录用户一个数据库文件；消息按会话id（both_id，单聊为双方组合的id）和对方id（target_id）都能查到。
 */
public class SnapDBManager {

    /**
     * Table names; they are public, so callers can pass them to clearTable.
     */
    public static final String TABLE_MESSAGE = "message";
    public static final String TABLE_RECENT_CHAT = "recent_chat";
    public static final String TABLE_CONTACT = "contact";
    public static final String TABLE_GROUP = "talk_group";
    public static final String TABLE_UPLOAD_TASK = "upload_task";

    /**
     * With version 1, onCreate builds every table the first time a user's file is opened.
     */
    private static final int DB_VERSION = 1;
    /**
     * LIMIT for one page in queryMessages.
     */
    private static final int PAGE_SIZE = 20;
    /**
     * The order here fixes the cursor indexes 0 to 10 read in queryMessageList; target_id,
     * msg_type and msg_text are written but never read back.
     */
    private static final String MESSAGE_COLUMNS = "oid, mid, both_id, body, media_type, date, end_date, ttl, read_state, send_state, record_state";
    /** 会话参数既可以是both_id也可以是对方id */
    private static final String CHAT_WHERE = "(both_id = ? OR target_id = ?)";

    /**
     * Guarded by the class lock, which both getInstance and close take.
     */
    private static SnapDBManager instance;

    /**
     * Owner of the database file; targetOf also uses it to tell which party of a one-to-one
     * message is the other side.
     */
    private final String userId;
    private final DBHelper helper;

    private static class DBHelper extends SQLiteOpenHelper {

        DBHelper(Context context, String name) {
            super(context, name, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // mid is UNIQUE, so each server message has at most one row; the autoincrement oid
            // records insertion order, breaks ties between equal dates and drives
            // queryMessagesAfter.
            db.execSQL("CREATE TABLE " + TABLE_MESSAGE + " (oid INTEGER PRIMARY KEY AUTOINCREMENT, mid TEXT UNIQUE, "
                    + "both_id TEXT, target_id TEXT, msg_type TEXT, body TEXT, msg_text TEXT, media_type TEXT, "
                    + "date INTEGER, end_date INTEGER, ttl INTEGER, read_state INTEGER, send_state INTEGER, "
                    + "record_state INTEGER)");
            // The two indexes serve CHAT_WHERE, which matches both_id or target_id and then sorts
            // or filters by date.
            db.execSQL("CREATE INDEX idx_message_both ON " + TABLE_MESSAGE + " (both_id, date)");
            db.execSQL("CREATE INDEX idx_message_target ON " + TABLE_MESSAGE + " (target_id, date)");
            // Keyed by target and type together, so one id can have separate rows for different
            // message types.
            db.execSQL("CREATE TABLE " + TABLE_RECENT_CHAT + " (target_id TEXT, msg_type TEXT, target_name TEXT, "
                    + "message TEXT, sub_type TEXT, lang_json TEXT, time INTEGER, unread_count INTEGER, "
                    + "discussion_group_id TEXT, dept TEXT, pos TEXT, creator_id TEXT, send_state INTEGER, "
                    + "avatar TEXT, avatar_upload_time TEXT, message_json TEXT, msg_show TEXT, draft TEXT, "
                    + "draft_time INTEGER, recent_at_me_infos TEXT, PRIMARY KEY (target_id, msg_type))");
            // json holds the whole contact; user_id is the key and user_name sets the list order.
            db.execSQL("CREATE TABLE " + TABLE_CONTACT + " (user_id TEXT PRIMARY KEY, user_name TEXT, "
                    + "relation TEXT, star_friend INTEGER, json TEXT)");
            db.execSQL("CREATE TABLE " + TABLE_GROUP + " (group_id TEXT PRIMARY KEY, service_type TEXT)");
            // params is stored as text and parsed back in queryUploadTasks.
            db.execSQL("CREATE TABLE " + TABLE_UPLOAD_TASK + " (id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "target_id TEXT, target_type TEXT, url TEXT, params TEXT, file_path TEXT, file_name TEXT, "
                    + "upload_path_id TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    /**
     * 当前用户的数据库；换了登录用户时打开该用户的数据库
     */
    public static synchronized SnapDBManager getInstance(Context context) {
        // A null user id is treated as "", which opens the shared snap.db file.
        String currentUserId = UserProfileManager.getInstance().getUserId2();
        if (currentUserId == null) {
            currentUserId = "";
        }
        // A user switch closes the old helper. For example, if the manager was opened for user A
        // and B is now logged in, A's file is closed and a new manager opens snap_B.db.
        if (instance != null && !instance.userId.equals(currentUserId)) {
            instance.helper.close();
            instance = null;
        }
        if (instance == null) {
            // The application context is stored rather than the caller's; with a null context the
            // application instance is used.
            Context appContext = context == null ? NMafApplication.getInstance() : context.getApplicationContext();
            instance = new SnapDBManager(appContext, currentUserId);
        }
        return instance;
    }

    private SnapDBManager(Context context, String userId) {
        this.userId = userId;
        // For example, user id "42" gives snap_42.db, and an empty id gives snap.db.
        String name = TextUtils.isEmpty(userId) ? "snap.db" : "snap_" + userId + ".db";
        helper = new DBHelper(context, name);
    }

    /** 查询参数，null按空串处理 */
    private static String[] args(String... values) {
        // SQLite bind arguments cannot be null, so null becomes "", which matches rows holding
        // empty text but never NULL columns.
        String[] result = new String[values.length];
        for (int i = 0; i < values.length; i++) {
            result[i] = values[i] == null ? "" : values[i];
        }
        return result;
    }

    private SQLiteDatabase db() {
        // The helper opens the database on the first call and hands back the same open database
        // afterwards, reopening it after a close.
        return helper.getWritableDatabase();
    }

    /**
     * 关闭数据库，下次getInstance时重新打开
     */
    public void close() {
        // Uses the same class lock as getInstance, and clears the singleton only if it is still
        // this manager, so closing an older manager leaves the current one in place.
        synchronized (SnapDBManager.class) {
            helper.close();
            if (instance == this) {
                instance = null;
            }
        }
    }

    public void closeDatabase() {
        close();
    }

    public synchronized void clearTable(String table) {
        // A null where-clause deletes every row; the table itself stays.
        db().delete(table, null, null);
    }

    /**
     * 清空全部本地数据
     */
    public synchronized void clearData() {
        SQLiteDatabase db = db();
        // One transaction, so either all five tables are emptied or, if a delete throws, none are.
        db.beginTransaction();
        try {
            db.delete(TABLE_MESSAGE, null, null);
            db.delete(TABLE_RECENT_CHAT, null, null);
            db.delete(TABLE_CONTACT, null, null);
            db.delete(TABLE_GROUP, null, null);
            db.delete(TABLE_UPLOAD_TASK, null, null);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    // ------------------------------------------------------------------ 消息

    public synchronized void saveMessage(MessageVO vo) {
        ContentValues values = messageValues(vo);
        SQLiteDatabase db = db();
        // Update first by mid, and insert only when no row matched, so saving the same message
        // again replaces its fields and does not duplicate it.
        int updated = db.update(TABLE_MESSAGE, values, "mid = ?", args(vo.getMid()));
        if (updated == 0) {
            db.insert(TABLE_MESSAGE, null, values);
        }
    }

    public void insertMessage(MessageVO vo) {
        saveMessage(vo);
    }

    public void saveMessageRecord(int sendState, String bothId, String mid, long time, String body) {
        MessageVO vo = new MessageVO();
        vo.setSendState(sendState);
        vo.setBothId(bothId);
        vo.setMid(mid);
        vo.setDate(time);
        vo.setBody(body);
        // Records saved here always get MessageVO.SECURITY_TTL.
        vo.setTtl(MessageVO.SECURITY_TTL);
        saveMessage(vo);
    }

    private ContentValues messageValues(MessageVO vo) {
        ContentValues values = new ContentValues();
        values.put("mid", vo.getMid());
        values.put("both_id", vo.getBothId());
        values.put("body", vo.getBody());
        values.put("date", vo.getDate());
        values.put("end_date", vo.getEndDate());
        values.put("ttl", vo.getTtl());
        values.put("read_state", vo.getReadState());
        values.put("send_state", vo.getSendState());
        values.put("record_state", vo.getRecordState());
        String mediaType = vo.getMediaType();
        // The body is parsed only when it is non-empty; when no bean comes back, msg_type,
        // target_id and msg_text are left out, so an update keeps their old values and an insert
        // leaves them NULL.
        ReceivedMessageBodyBean bean = TextUtils.isEmpty(vo.getBody()) ? null : JsonUtils.fromJson(vo.getBody(), ReceivedMessageBodyBean.class);
        if (bean != null) {
            values.put("msg_type", bean.getType());
            values.put("target_id", targetOf(bean));
            if (bean.getMessage() != null) {
                values.put("msg_text", bean.getMessage().getMsg());
                // The media type from fmfb is used only when the message itself has none.
                if (TextUtils.isEmpty(mediaType) && bean.getMessage().getFmfb() != null) {
                    mediaType = bean.getMessage().getFmfb().getFrom();
                }
            }
        }
        values.put("media_type", mediaType);
        return values;
    }

    /**
     * 会话的对方：群和公众号为接收方，单聊为另一方
     */
    private String targetOf(ReceivedMessageBodyBean bean) {
        // A null type becomes "" and falls through to the recipient.
        String type = bean.getType() == null ? "" : bean.getType();
        if (type.equals("user") || type.equals("security") || type.equals("micro_app_msg")) {
            // With userId "u1", a message from "u1" to "u2" gives "u2", and a message from "u2" to
            // "u1" also gives "u2"; every other type uses the recipient, such as the group.
            return TextUtils.equals(userId, bean.getSender()) ? bean.getRecipient() : bean.getSender();
        }
        return bean.getRecipient();
    }

    /**
     * 更新消息的发送状态、时间和内容，没有这条消息时保存它
     */
    public synchronized void updateMessage(int sendState, String bothId, String mid, long time, String body) {
        // Starting from the stored row keeps its read, record and end-date fields; a new row gets
        // only mid, both_id and SECURITY_TTL before the common fields are set.
        MessageVO vo = findMessageByMid(mid);
        if (vo == null) {
            vo = new MessageVO();
            vo.setMid(mid);
            vo.setBothId(bothId);
            vo.setTtl(MessageVO.SECURITY_TTL);
        }
        vo.setSendState(sendState);
        vo.setDate(time);
        vo.setBody(body);
        saveMessage(vo);
    }

    /**
     * 第一个参数是消息体JSON时替换消息内容；否则它是会话id，把该消息标记为已读
     */
    public synchronized void updateMessage(String bodyOrChatId, String mid) {
        MessageVO vo = findMessageByMid(mid);
        if (vo == null) {
            return;
        }
        // A value that starts with "{" after trimming counts as a body; anything else, such as
        // "chat1", marks the message read, and that id is not otherwise used because the message
        // is found by mid alone.
        if (bodyOrChatId != null && bodyOrChatId.trim().startsWith("{")) {
            vo.setBody(bodyOrChatId);
        } else {
            // The read state is set both inside the JSON body and in the read_state column, so
            // both stay in step.
            ReceivedMessageBodyBean bean = JsonUtils.fromJson(vo.getBody(), ReceivedMessageBodyBean.class);
            if (bean != null) {
                bean.setReadState(1);
                vo.setBody(JsonUtils.toJson2(bean));
            }
            vo.setReadState(1);
        }
        saveMessage(vo);
    }

    public synchronized void updateMessages(List<MessageVO> messages) {
        SQLiteDatabase db = db();
        // The nested saveMessage calls reuse the same database and lock, so the whole list is
        // committed once, or not at all if one save throws.
        db.beginTransaction();
        try {
            for (MessageVO vo : messages) {
                saveMessage(vo);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * 原图已下载
     */
    public synchronized void updateRecordState(String bothId, String mid) {
        ContentValues values = new ContentValues();
        values.put("record_state", 1);
        // Matches both ids, so a mid under another chat is left unchanged.
        db().update(TABLE_MESSAGE, values, "both_id = ? AND mid = ?", args(bothId, mid));
    }

    public synchronized boolean hasMessage(String mid) {
        return findMessageByMid(mid) != null;
    }

    /**
     * Not locked itself; it is only called from locked methods, and the unique mid gives at most
     * one row.
     */
    private MessageVO findMessageByMid(String mid) {
        List<MessageVO> list = queryMessageList("mid = ?", args(mid), null, null);
        return list.isEmpty() ? null : list.get(0);
    }

    public synchronized MessageVO findMessage(String chatId, String type, String mid) {
        List<MessageVO> list = queryMessageList(CHAT_WHERE + " AND msg_type = ? AND mid = ?",
                args(chatId, chatId, type, mid), null, null);
        return list.isEmpty() ? null : list.get(0);
    }

    public MessageVO queryMessage(String chatId, String type, String mid) {
        return findMessage(chatId, type, mid);
    }

    public synchronized MessageVO getLastMessage(String chatId, String type) {
        // Newest by date, with the higher oid winning when two messages share a date.
        List<MessageVO> list = queryMessageList(CHAT_WHERE + " AND msg_type = ?",
                args(chatId, chatId, type), "date DESC, oid DESC", "1");
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * 一页（20条）早于time的消息，time为0时取最新一页；按时间先后排列
     */
    public synchronized List<MessageVO> queryMessages(String chatId, String type, long time) {
        List<MessageVO> list;
        // Paging: take the newest 20 before time in descending order, then reverse them. With
        // messages 1 to 50, time 0 returns 31 to 50 oldest first; passing the date of message 31
        // then returns 11 to 30. Because the comparison is strict, messages with exactly that date
        // are not included.
        if (time > 0) {
            list = queryMessageList(CHAT_WHERE + " AND msg_type = ? AND date < ?",
                    args(chatId, chatId, type, String.valueOf(time)), "date DESC, oid DESC", String.valueOf(PAGE_SIZE));
        } else {
            list = queryMessageList(CHAT_WHERE + " AND msg_type = ?",
                    args(chatId, chatId, type), "date DESC, oid DESC", String.valueOf(PAGE_SIZE));
        }
        java.util.Collections.reverse(list);
        return list;
    }

    /**
     * Alias of queryMessages, as is queryChatMessages below.
     */
    public List<MessageVO> queryMessagesBefore(String chatId, String type, long time) {
        return queryMessages(chatId, type, time);
    }

    public List<MessageVO> queryChatMessages(String chatId, String type, long time) {
        return queryMessages(chatId, type, time);
    }

    /**
     * 从time（含）开始的全部消息，按时间先后排列
     */
    public synchronized List<MessageVO> queryMessagesFromTime(String chatId, String type, long time) {
        // Inclusive of time and ascending, with no limit.
        return queryMessageList(CHAT_WHERE + " AND msg_type = ? AND date >= ?",
                args(chatId, chatId, type, String.valueOf(time)), "date ASC, oid ASC", null);
    }

    public List<MessageVO> queryMessagesFrom(String chatId, String type, long time) {
        return queryMessagesFromTime(chatId, type, time);
    }

    public List<MessageVO> queryMessagesByTime(String chatId, String type, long time) {
        return queryMessagesFromTime(chatId, type, time);
    }

    /**
     * 密聊会话的全部消息，按时间先后排列
     */
    public synchronized List<MessageVO> queryMessages(String chatId) {
        // The type is always "security" here.
        return queryMessageList(CHAT_WHERE + " AND msg_type = ?", args(chatId, chatId, "security"), "date ASC, oid ASC", null);
    }

    /**
     * 会话中文本包含keyword的消息
     */
    public synchronized List<MessageVO> queryMessages(String chatId, String keyword) {
        // The keyword is escaped by likePattern and matched anywhere in msg_text, newest first.
        return queryMessageList(CHAT_WHERE + " AND msg_text LIKE ? ESCAPE '\\'",
                args(chatId, chatId, likePattern(keyword)), "date DESC, oid DESC", null);
    }

    public synchronized List<MessageVO> queryMessagesByContent(String keyword) {
        return queryMessageList("msg_text LIKE ? ESCAPE '\\'", args(likePattern(keyword)), "date DESC, oid DESC", null);
    }

    private static String likePattern(String keyword) {
        // The backslash is doubled first, so the backslashes added for % and _ are not doubled
        // again. For example, "50%_off" becomes "%50\%\_off%".
        String escaped = (keyword == null ? "" : keyword).replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_");
        return "%" + escaped + "%";
    }

    /**
     * 密聊会话中oid大于lastOid的新消息
     */
    public synchronized List<MessageVO> queryMessagesAfter(String chatId, long lastOid) {
        // oid only grows, so passing the oid of the last row already seen returns only rows
        // inserted after it, in insertion order.
        return queryMessageList(CHAT_WHERE + " AND msg_type = ? AND oid > ?",
                args(chatId, chatId, "security", String.valueOf(lastOid)), "oid ASC", null);
    }

    /**
     * 会话中某一类（如image）的消息，按时间先后排列
     */
    public synchronized ArrayList<MessageVO> queryMessagesByBodyType(String chatId, String type, String mediaType) {
        // media_type must match exactly; rows whose media type was never set do not match.
        return queryMessageList(CHAT_WHERE + " AND msg_type = ? AND media_type = ?",
                args(chatId, chatId, type, mediaType), "date ASC, oid ASC", null);
    }

    private ArrayList<MessageVO> queryMessageList(String selection, String[] args, String orderBy, String limit) {
        ArrayList<MessageVO> list = new ArrayList<MessageVO>();
        // Reads columns by position, so it depends on MESSAGE_COLUMNS keeping its order; NULL
        // numeric columns read as 0.
        Cursor cursor = db().query(TABLE_MESSAGE, MESSAGE_COLUMNS.split(", "), selection, args, null, null, orderBy, limit);
        try {
            while (cursor.moveToNext()) {
                MessageVO vo = new MessageVO();
                vo.setOid(cursor.getLong(0));
                vo.setMid(cursor.getString(1));
                vo.setBothId(cursor.getString(2));
                vo.setBody(cursor.getString(3));
                vo.setMediaType(cursor.getString(4));
                vo.setDate(cursor.getLong(5));
                vo.setEndDate(cursor.getLong(6));
                vo.setTtl(cursor.getLong(7));
                vo.setReadState(cursor.getInt(8));
                vo.setSendState(cursor.getInt(9));
                vo.setRecordState(cursor.getInt(10));
                list.add(vo);
            }
        } finally {
            // Closed in finally, so a failed read still releases the cursor.
            cursor.close();
        }
        return list;
    }

    public synchronized void deleteMessageById(String mid) {
        db().delete(TABLE_MESSAGE, "mid = ?", args(mid));
    }

    public void deleteMessage(String mid) {
        deleteMessageById(mid);
    }

    public synchronized void deleteMessagesByIds(ArrayList<String> mids) {
        SQLiteDatabase db = db();
        // All deletes share one transaction, so the list is removed as a whole.
        db.beginTransaction();
        try {
            for (String mid : mids) {
                db.delete(TABLE_MESSAGE, "mid = ?", args(mid));
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public synchronized void clearChatMessages(String chatId, String type) {
        // Removes every message of that type for the chat; the recent-chat row is left.
        db().delete(TABLE_MESSAGE, CHAT_WHERE + " AND msg_type = ?", args(chatId, chatId, type));
    }

    /**
     * 删除time（毫秒）及之前的消息；time不是数字时删除全部
     */
    public synchronized void clearMessagesBefore(String chatId, String type, String time) {
        long before;
        try {
            // A non-number, null included, throws here and becomes Long.MAX_VALUE, which deletes
            // the whole chat; "1000" deletes the rows dated 1000 and earlier.
            before = Long.parseLong(time);
        } catch (NumberFormatException e) {
            before = Long.MAX_VALUE;
        }
        db().delete(TABLE_MESSAGE, CHAT_WHERE + " AND msg_type = ? AND date <= ?",
                args(chatId, chatId, type, String.valueOf(before)));
    }

    /**
     * 取消关注的公众号：删除它的消息
     */
    public synchronized void deleteOfficialAccount(String accountId) {
        // The prefix match covers every msg_type starting with public_account.
        db().delete(TABLE_MESSAGE, CHAT_WHERE + " AND msg_type LIKE 'public_account%'", args(accountId, accountId));
    }

    // ------------------------------------------------------------------ 最近会话

    /**
     * 保存最近会话。addUnread为true时未读数在原有基础上累加，否则取vo中的未读数；
     * atMe为true时记下@我的信息，未读清零时清掉。草稿和头像时间保留原值。
     */
    public synchronized void saveRecentChat(RecentChatVO vo, boolean addUnread, boolean atMe) {
        // The stored row is read before it is overwritten, since it supplies the merged fields.
        RecentChatVO old = getRecentChat(vo.getTargetId(), vo.getMsgType());
        int unread = vo.getUnreadCount();
        String atMeInfos = vo.getRecentAtMeInfos();
        if (old != null) {
            // For example, stored unread 3 and vo unread 1 give 4 when addUnread is true and 1
            // when it is false.
            if (addUnread) {
                unread += old.getUnreadCount();
            }
            if (!atMe) {
                // Without a new @ mention, the old at-me info is kept while anything is unread and
                // dropped once the count reaches 0.
                atMeInfos = unread == 0 ? null : old.getRecentAtMeInfos();
            }
            // The draft always comes from the stored row, so any draft in vo is replaced; only
            // updateDraft changes it.
            vo.setDraft(old.getDraft());
            vo.setDraftTime(old.getDraftTime());
            if (vo.getAvatarUploadTime() == null) {
                vo.setAvatarUploadTime(old.getAvatarUploadTime());
            }
        } else if (!atMe) {
            atMeInfos = null;
        }
        vo.setUnreadCount(unread);
        vo.setRecentAtMeInfos(atMeInfos);
        ContentValues values = recentValues(vo);
        SQLiteDatabase db = db();
        // Whether to insert or update depends only on the earlier lookup.
        if (old == null) {
            db.insert(TABLE_RECENT_CHAT, null, values);
        } else {
            db.update(TABLE_RECENT_CHAT, values, "target_id = ? AND msg_type = ?", args(vo.getTargetId(), vo.getMsgType()));
        }
    }

    private ContentValues recentValues(RecentChatVO vo) {
        ContentValues values = new ContentValues();
        values.put("target_id", vo.getTargetId());
        values.put("msg_type", vo.getMsgType());
        values.put("target_name", vo.getTargetName());
        values.put("message", vo.getMessage());
        values.put("sub_type", vo.getSubType());
        values.put("lang_json", vo.getLangJson());
        values.put("time", vo.getTime());
        values.put("unread_count", vo.getUnreadCount());
        values.put("discussion_group_id", vo.getDiscussionGroupId());
        values.put("dept", vo.getDept());
        values.put("pos", vo.getPos());
        values.put("creator_id", vo.getCreatorId());
        values.put("send_state", vo.getSendState());
        values.put("avatar", vo.getAvatar());
        values.put("avatar_upload_time", vo.getAvatarUploadTime());
        values.put("message_json", vo.getMessageJson());
        values.put("msg_show", vo.getMsgShow());
        values.put("draft", vo.getDraft());
        values.put("draft_time", vo.getDraftTime());
        values.put("recent_at_me_infos", vo.getRecentAtMeInfos());
        return values;
    }

    /**
     * Not locked itself; it is called only from locked methods.
     */
    private RecentChatVO getRecentChat(String targetId, String type) {
        List<RecentChatVO> list = queryRecentChats("target_id = ? AND msg_type = ?", args(targetId, type));
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * 全部最近会话，最近的在前
     */
    public synchronized List<RecentChatVO> getRecentChats() {
        return queryRecentChats(null, null);
    }

    private List<RecentChatVO> queryRecentChats(String selection, String[] args) {
        List<RecentChatVO> list = new ArrayList<RecentChatVO>();
        Cursor cursor = db().query(TABLE_RECENT_CHAT, null, selection, args, null, null,
                "MAX(time, IFNULL(draft_time, 0)) DESC");
        try {
            while (cursor.moveToNext()) {
                RecentChatVO vo = new RecentChatVO();
                vo.setTargetId(string(cursor, "target_id"));
                vo.setMsgType(string(cursor, "msg_type"));
                vo.setTargetName(string(cursor, "target_name"));
                vo.setMessage(string(cursor, "message"));
                vo.setSubType(string(cursor, "sub_type"));
                vo.setLangJson(string(cursor, "lang_json"));
                vo.setTime(cursor.getLong(cursor.getColumnIndex("time")));
                vo.setUnreadCount(cursor.getInt(cursor.getColumnIndex("unread_count")));
                vo.setDiscussionGroupId(string(cursor, "discussion_group_id"));
                vo.setDept(string(cursor, "dept"));
                vo.setPos(string(cursor, "pos"));
                vo.setCreatorId(string(cursor, "creator_id"));
                vo.setSendState(cursor.getInt(cursor.getColumnIndex("send_state")));
                vo.setAvatar(string(cursor, "avatar"));
                vo.setAvatarUploadTime(string(cursor, "avatar_upload_time"));
                vo.setMessageJson(string(cursor, "message_json"));
                vo.setMsgShow(string(cursor, "msg_show"));
                vo.setDraft(string(cursor, "draft"));
                vo.setDraftTime(cursor.getLong(cursor.getColumnIndex("draft_time")));
                vo.setRecentAtMeInfos(string(cursor, "recent_at_me_infos"));
                list.add(vo);
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    private static String string(Cursor cursor, String column) {
        // Columns are found by name, because queryRecentChats selects all columns.
        return cursor.getString(cursor.getColumnIndex(column));
    }

    public synchronized void deleteRecentChat(String targetId, String type) {
        db().delete(TABLE_RECENT_CHAT, "target_id = ? AND msg_type = ?", args(targetId, type));
    }

    public void removeRecentChat(String targetId, String type) {
        deleteRecentChat(targetId, type);
    }

    public synchronized String getDraft(String targetId, String type) {
        RecentChatVO vo = getRecentChat(targetId, type);
        return vo == null ? null : vo.getDraft();
    }

    /**
     * 保存草稿；会话还不在列表中时连同会话一起保存
     */
    public synchronized void updateDraft(RecentChatVO vo) {
        ContentValues values = new ContentValues();
        values.put("draft", vo.getDraft());
        values.put("draft_time", vo.getDraftTime());
        // Only the draft columns change on an existing row; when no row matches, the full vo is
        // inserted as a new recent chat.
        int updated = db().update(TABLE_RECENT_CHAT, values, "target_id = ? AND msg_type = ?", args(vo.getTargetId(), vo.getMsgType()));
        if (updated == 0) {
            db().insert(TABLE_RECENT_CHAT, null, recentValues(vo));
        }
    }

    public synchronized void updateAvatarUploadTimes(List<RecentChatVO> chats) {
        for (RecentChatVO vo : chats) {
            ContentValues values = new ContentValues();
            values.put("avatar_upload_time", vo.getAvatarUploadTime());
            // Matches target_id only, so every msg_type row for that id gets the new time.
            db().update(TABLE_RECENT_CHAT, values, "target_id = ?", args(vo.getTargetId()));
        }
    }

    public synchronized void renameOfficialAccount(String accountId, String name) {
        ContentValues values = new ContentValues();
        values.put("target_name", name);
        // Renames only the public_account rows for that id.
        db().update(TABLE_RECENT_CHAT, values, "target_id = ? AND msg_type LIKE 'public_account%'", args(accountId));
    }

    // ------------------------------------------------------------------ 好友

    public synchronized void saveContactInfo(ContactsInfoVO vo) {
        ContentValues values = new ContentValues();
        values.put("user_id", vo.getUserId());
        values.put("user_name", vo.getUserName());
        values.put("relation", vo.getRelation());
        values.put("star_friend", vo.getStarFriend() ? 1 : 0);
        // The whole contact is stored as JSON and read back in queryContacts; CONFLICT_REPLACE
        // swaps in the new row for the same user_id.
        values.put("json", JsonUtils.toJson2(vo));
        db().insertWithOnConflict(TABLE_CONTACT, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public synchronized void saveContacts(List<ContactsInfoVO> contacts) {
        SQLiteDatabase db = db();
        // The nested saves reuse this transaction, so the list is committed once.
        db.beginTransaction();
        try {
            for (ContactsInfoVO vo : contacts) {
                saveContactInfo(vo);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public void clearContacts() {
        clearTable(TABLE_CONTACT);
    }

    public synchronized ContactsInfoVO getContact(String userId) {
        List<ContactsInfoVO> list = queryContacts("user_id = ?", args(userId));
        return list.isEmpty() ? null : list.get(0);
    }

    public ContactsInfoVO getContactInfo(String userId) {
        return getContact(userId);
    }

    public synchronized List<ContactsInfoVO> getAllContacts() {
        return queryContacts(null, null);
    }

    private List<ContactsInfoVO> queryContacts(String selection, String[] args) {
        List<ContactsInfoVO> list = new ArrayList<ContactsInfoVO>();
        // Ordered by user_name; rows whose JSON yields no object are skipped.
        Cursor cursor = db().query(TABLE_CONTACT, new String[]{"json"}, selection, args, null, null, "user_name");
        try {
            while (cursor.moveToNext()) {
                ContactsInfoVO vo = JsonUtils.fromJson(cursor.getString(0), ContactsInfoVO.class);
                if (vo != null) {
                    list.add(vo);
                }
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    /**
     * relation："2"为好友，"0"为已删除
     */
    public synchronized void updateFriendStatus(String relation, String userId) {
        // Read-modify-write through the stored JSON keeps the other fields; a contact that is not
        // stored is ignored.
        ContactsInfoVO vo = getContact(userId);
        if (vo != null) {
            vo.setRelation(relation);
            saveContactInfo(vo);
        }
    }

    public synchronized void updateStarFriend(String userId, boolean star) {
        ContactsInfoVO vo = getContact(userId);
        if (vo != null) {
            vo.setStarFriend(star);
            saveContactInfo(vo);
        }
    }

    // ------------------------------------------------------------------ 群组

    public synchronized void saveGroupIds(Set<String> groupIds) {
        for (String groupId : groupIds) {
            ContentValues values = new ContentValues();
            values.put("group_id", groupId);
            // CONFLICT_IGNORE leaves existing rows, and their service_type, unchanged.
            db().insertWithOnConflict(TABLE_GROUP, null, values, SQLiteDatabase.CONFLICT_IGNORE);
        }
    }

    /**
     * 让本地群组与groupIds一致，返回增加和删除的个数
     */
    public synchronized int syncGroups(Set<String> groupIds) {
        // Example: stored {a, b} and given {b, c} delete a and insert c, returning 2; when nothing
        // differs, it returns 0.
        Set<String> stored = new HashSet<String>();
        Cursor cursor = db().query(TABLE_GROUP, new String[]{"group_id"}, null, null, null, null, null);
        try {
            while (cursor.moveToNext()) {
                stored.add(cursor.getString(0));
            }
        } finally {
            cursor.close();
        }
        int changes = 0;
        for (String groupId : stored) {
            if (!groupIds.contains(groupId)) {
                db().delete(TABLE_GROUP, "group_id = ?", args(groupId));
                changes++;
            }
        }
        for (String groupId : groupIds) {
            if (!stored.contains(groupId)) {
                ContentValues values = new ContentValues();
                values.put("group_id", groupId);
                db().insert(TABLE_GROUP, null, values);
                changes++;
            }
        }
        return changes;
    }

    /**
     * 退出或解散群组：删除群组记录和它的最近会话
     */
    public synchronized void deleteGroup(String groupId) {
        db().delete(TABLE_GROUP, "group_id = ?", args(groupId));
        // Drops every recent-chat row with that target id, whatever its msg_type.
        db().delete(TABLE_RECENT_CHAT, "target_id = ?", args(groupId));
    }

    public synchronized void setChatServiceType(String groupId, String serviceType) {
        ContentValues values = new ContentValues();
        values.put("group_id", groupId);
        values.put("service_type", serviceType);
        // REPLACE writes the whole row, so both of its columns are always set here.
        db().insertWithOnConflict(TABLE_GROUP, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    // ------------------------------------------------------------------ 上传任务

    public synchronized void saveUploadTask(UploadTaskVO task) {
        ContentValues values = new ContentValues();
        values.put("target_id", task.getTargetId());
        values.put("target_type", task.getTargetType());
        values.put("url", task.getUrl());
        // A null params is stored as ""; queryUploadTasks splits this text on '&' and '='.
        values.put("params", task.getParams() == null ? "" : task.getParams().toString());
        values.put("file_path", task.getFilePath());
        values.put("file_name", task.getFileName());
        values.put("upload_path_id", task.getUploadPathID());
        // Plain insert: saving the same task twice leaves two rows.
        db().insert(TABLE_UPLOAD_TASK, null, values);
    }

    public void insertUploadTask(UploadTaskVO task) {
        saveUploadTask(task);
    }

    /**
     * 上传结束后删除保存的任务
     */
    public synchronized void deleteUploadTask(UploadTaskVO task) {
        // Every row matching all four fields is removed.
        db().delete(TABLE_UPLOAD_TASK, "target_id = ? AND target_type = ? AND file_path = ? AND upload_path_id = ?",
                args(task.getTargetId(), task.getTargetType(), task.getFilePath(), task.getUploadPathID()));
    }

    /**
     * 某个目录下保存的上传任务；参数按保存时的文字参数恢复，文件重新放在mfiles中
     */
    public synchronized List<UploadTaskVO> queryUploadTasks(String targetId, String targetType, String pathId) {
        List<UploadTaskVO> list = new ArrayList<UploadTaskVO>();
        // Ordered by id, which is the order the tasks were saved.
        Cursor cursor = db().query(TABLE_UPLOAD_TASK, new String[]{"url", "params", "file_path", "file_name"},
                "target_id = ? AND target_type = ? AND upload_path_id = ?", args(targetId, targetType, pathId),
                null, null, "id");
        try {
            while (cursor.moveToNext()) {
                String filePath = cursor.getString(2);
                RequestParams params = new RequestParams();
                // Pairs without '=' or with an empty key are dropped, as are values FILE and
                // STREAM; for example, "a=1&b=FILE&=x&c" keeps only a=1.
                for (String pair : TextUtils.split(cursor.getString(1), "&")) {
                    int eq = pair.indexOf('=');
                    String value = eq < 0 ? "" : pair.substring(eq + 1);
                    if (eq > 0 && !value.equals("FILE") && !value.equals("STREAM")) {
                        params.put(pair.substring(0, eq), value);
                    }
                }
                try {
                    // The file is added again under "mfiles"; if that throws FileNotFoundException
                    // the task is left out of the result, while its row stays in the table.
                    params.put("mfiles", new File(filePath));
                } catch (FileNotFoundException e) {
                    continue;
                }
                list.add(new UploadTaskVO(targetId, targetType, cursor.getString(0), params, filePath,
                        cursor.getString(3), pathId));
            }
        } finally {
            cursor.close();
        }
        return list;
    }
}
