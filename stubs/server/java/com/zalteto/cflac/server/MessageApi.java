/*
 * Replacement of the app's backend (stubs/server): the HTTP side of IM messages: offline
 * (unpushed) messages with the recalls, deletions and clears the device missed, delete / clear /
 * recall of records, the images of a conversation, read marks, the assistant's help message.
 */
package com.zalteto.cflac.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

final class MessageApi {
    private static final String REC = "/snap-app-im/mobile/record/";

    private MessageApi() {}

    static void register(ReplacementServer s) {
        State st = s.state;
        ImBroker im = s.im;

        ReplacementServer.Handler unpushed = r -> {
            String uid = r.uid();
            if (uid == null) {
                return Json.fail("-1", "未登录");
            }
            boolean group = r.path.endsWith("/group");
            JsonArray data = new JsonArray();
            Iterator<String> it = st.userSet(st.unpushed, uid).iterator();
            while (it.hasNext()) {
                JsonObject m = st.messageById.get(it.next());
                if (m == null) {
                    it.remove();
                } else if (ImBroker.isGroupType(Json.str(m, "type")) == group) {
                    data.add(im.view(m, uid));
                    if (!group) {
                        it.remove(); // single messages count as delivered once fetched
                    }
                }
            }
            JsonArray recalled = new JsonArray();
            List<JsonObject> rec = st.recalled.get(uid);
            if (rec != null) {
                for (Iterator<JsonObject> ri = rec.iterator(); ri.hasNext();) {
                    JsonObject m = ri.next();
                    if (ImBroker.isGroupType(Json.str(m, "type")) == group) {
                        recalled.add(im.view(m, uid));
                        ri.remove();
                    }
                }
            }
            JsonArray recall = new JsonArray();
            if (recalled.size() > 0) {
                recall.add(Json.obj("value", recalled));
            }
            JsonArray delete = new JsonArray();
            JsonArray clear = new JsonArray();
            for (Iterator<JsonObject> ci = st.list("changes:" + uid).iterator(); ci.hasNext();) {
                JsonObject c = ci.next();
                if (Json.str(c, "group").equals(group ? "1" : "0")) {
                    JsonObject out = c.deepCopy();
                    out.remove("group");
                    out.remove("kind");
                    ("delete".equals(Json.str(c, "kind")) ? delete : clear).add(out);
                    ci.remove();
                }
            }
            return Json.ok("data", data, "recall", recall, "delete", delete, "clear", clear);
        };
        s.routes(unpushed, REC + "unpushed/single", REC + "unpushed/group");
        // "gid:recordId,..." : the group messages up to that record count as delivered
        s.route(REC + "unpushed/remove", r -> {
            String uid = r.uid();
            if (uid == null) {
                return Json.fail("-1", "未登录");
            }
            for (String pair : GroupApi.ids(r.p("groupLastRecordIds"))) {
                int colon = pair.indexOf(':');
                if (colon < 0) {
                    continue;
                }
                String gid = pair.substring(0, colon);
                JsonObject last = st.messageById.get(pair.substring(colon + 1));
                long upTo = last == null ? Long.MAX_VALUE : Json.num(last, "time", 0);
                st.userSet(st.unpushed, uid).removeIf(id -> {
                    JsonObject m = st.messageById.get(id);
                    return m != null && gid.equals(Json.str(m, "discussionGroupId")) && Json.num(m, "time", 0) <= upTo;
                });
            }
            return Json.ok();
        });

        ReplacementServer.Handler delete = r -> {
            String uid = r.uid();
            if (uid == null) {
                return Json.fail("-1", "未登录");
            }
            boolean group = r.path.endsWith("/group");
            String chat = r.p("chatObjectId");
            JsonObject m = st.messageById.get(r.p("recordId"));
            if (m == null || !ImBroker.convKey(m, uid).equals((group ? "group:" : "user:") + chat)) {
                return Json.fail("1", "消息不存在");
            }
            st.userSet(st.deleted, uid).add(Json.str(m, "id"));
            JsonArray ids = new JsonArray();
            ids.add(Json.str(m, "id"));
            st.list("changes:" + uid).add(Json.obj("kind", "delete", "group", group ? "1" : "0", "id", chat, "key", chat,
                    "type", group ? Json.str(m, "type") : "user", "value", ids));
            im.refresh(uid, Json.obj("type", group ? "refresh_delete_group_recored" : "refresh_delete_single_recored",
                    "contactId", chat, "value", Json.str(m, "id"), "code", group ? Json.str(m, "type") : "user",
                    "sender", r.p("deviceType")), null);
            return Json.ok();
        };
        s.routes(delete, REC + "delete/single", REC + "delete/group");
        ReplacementServer.Handler clearChat = r -> {
            String uid = r.uid();
            if (uid == null) {
                return Json.fail("-1", "未登录");
            }
            boolean group = r.path.endsWith("/group");
            String chat = r.p("chatObjectId");
            long now = System.currentTimeMillis();
            st.userMap(st.cleared, uid).put((group ? "group:" : "user:") + chat, now);
            st.userMap(st.unread, uid).remove((group ? "group:" : "user:") + chat);
            State.Group g = st.group(chat);
            String type = group ? (g == null ? "group" : g.type) : "user";
            st.list("changes:" + uid).add(Json.obj("kind", "clear", "group", group ? "1" : "0", "id", chat, "key", chat,
                    "type", type, "value", String.valueOf(now)));
            im.refresh(uid, Json.obj("type", group ? "refresh_clear_group_recored" : "refresh_clear_single_recored",
                    "contactId", chat, "value", String.valueOf(now), "code", type, "sender", r.p("deviceType")), null);
            return Json.ok();
        };
        s.routes(clearChat, REC + "clear/single", REC + "clear/group");
        ReplacementServer.Handler recall = r -> {
            String uid = r.uid();
            if (uid == null) {
                return Json.fail("-1", "未登录");
            }
            return im.recall(uid, r.p("recordId")) ? Json.ok() : Json.fail("1", "只能撤回自己发送的消息");
        };
        s.routes(recall, REC + "recall/single", REC + "recall/group");
        // the images of one conversation, newest first
        ReplacementServer.Handler images = r -> {
            String uid = r.uid();
            if (uid == null) {
                return Json.fail("-1", "未登录");
            }
            boolean group = r.path.contains("/group/");
            long before = r.pLong("cursor", Long.MAX_VALUE);
            List<JsonObject> history = im.history(uid, (group ? "group:" : "user:") + r.p("contact"));
            JsonArray out = new JsonArray();
            for (int i = history.size() - 1; i >= 0; i--) {
                JsonObject m = history.get(i);
                JsonObject msg = m.getAsJsonObject("message");
                JsonObject file = msg != null && msg.has("file") && msg.get("file").isJsonObject() ? msg.getAsJsonObject("file") : null;
                if (file != null && "image".equals(Json.str(file, "from")) && Json.num(m, "time", 0) < before) {
                    JsonObject img = file.deepCopy();
                    img.addProperty("time", Json.num(m, "time", 0));
                    img.addProperty("sender", Json.str(m, "sender"));
                    out.add(img);
                }
            }
            return Json.ok("result", out);
        };
        s.routes(images, REC + "single/images", REC + "group/images");
        s.route(REC + "markread", r -> {
            String uid = r.uid();
            JsonObject m = st.messageById.get(r.p("chatRecordId"));
            if (uid == null || m == null) {
                return Json.fail("1", "消息不存在");
            }
            JsonArray readBy = m.has("readUserIds") ? m.getAsJsonArray("readUserIds") : new JsonArray();
            boolean known = false;
            for (JsonElement e : readBy) {
                known |= e.getAsString().equals(uid);
            }
            if (!known) {
                readBy.add(uid);
            }
            m.add("readUserIds", readBy);
            return Json.ok();
        });
        // an empty chat with the assistant (a user with a help text): it sends its help text
        s.route("/snap-app-im/assistant/help", r -> {
            String uid = r.uid();
            String assistant = r.p("recipient");
            if (uid == null || !st.users.containsKey(assistant) || Json.str(st.users.get(assistant), "helpText").isEmpty()) {
                return Json.fail("1", "助手不存在");
            }
            String text = Json.str(st.users.get(assistant), "helpText");
            JsonObject m = im.buildMessage(assistant, uid, "user",
                    Json.obj("msg", text.isEmpty() ? "您好，有什么可以帮您？" : text), "", new ArrayList<String>());
            im.post(m);
            return Json.ok();
        });
    }
}
