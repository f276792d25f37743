/*
 * Replacement of the app's backend (stubs/server): the few H5 pages the app opens in its WebView
 * (score ranking and records, micro-info history, the notification notice, social tasks, the Q&A
 * community, feedback), as plain HTML built from the state.
 */
package com.zalteto.cflac.server;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

final class WebPages {
    private WebPages() {}

    static void register(ReplacementServer s) {
        State st = s.state;
        s.route("/co/score/rank/list", r -> {
            Map<String, Integer> scores = new TreeMap<>();
            for (String id : st.users.keySet()) {
                scores.put(id, AccountApi.scoreOf(st, id));
            }
            List<Map.Entry<String, Integer>> rank = new ArrayList<>(scores.entrySet());
            rank.sort((a, b) -> b.getValue() - a.getValue());
            StringBuilder sb = new StringBuilder("<h3>积分排行</h3><ol>");
            for (Map.Entry<String, Integer> e : rank) {
                sb.append("<li>").append(esc(st.userName(e.getKey()))).append("：").append(e.getValue()).append("</li>");
            }
            return page(r, sb.append("</ol>").toString());
        });
        s.route("/co/score/mail/list", r -> {
            StringBuilder sb = new StringBuilder("<h3>我的积分</h3><ul>");
            for (JsonObject o : st.list("scores")) {
                if (Json.str(o, "userId").equals(r.uid())) {
                    sb.append("<li>").append(esc(Json.str(o, "type"))).append(" ").append(esc(Json.str(o, "name")))
                            .append(" +").append(Json.num(o, "score", 0)).append("</li>");
                }
            }
            return page(r, sb.append("</ul><p>合计：").append(r.uid() == null ? 0 : AccountApi.scoreOf(st, r.uid()))
                    .append("</p>").toString());
        });
        s.route("/co/microinfo/history", r -> {
            StringBuilder sb = new StringBuilder("<h3>历史微讯</h3><ul>");
            for (JsonObject a : st.list("articles")) {
                sb.append("<li>").append(esc(Json.str(a, "title"))).append("</li>");
            }
            return page(r, sb.append("</ul>").toString());
        });
        // the information tab's home page
        s.route("/co/microinfo/index", r -> {
            StringBuilder sb = new StringBuilder("<h3>资讯</h3><ul>");
            for (JsonObject a : st.list("articles")) {
                sb.append("<li>").append(esc(Json.str(a, "title"))).append("</li>");
            }
            return page(r, sb.append("</ul>").toString());
        });
        // the Q&A community: everyone's public questions, and one user's knowledge home
        s.route("/community/index", r -> {
            StringBuilder sb = new StringBuilder("<h3>问答社区</h3><ul>");
            for (JsonObject f : st.list("feeds")) {
                if ("question".equals(Json.str(f, "feedType")) && Json.str(f, "scopeId").isEmpty()) {
                    sb.append("<li>").append(esc(Json.str(f, "content"))).append(" <a href=\"home?userId=")
                            .append(esc(Json.str(f, "userId"))).append("\">").append(esc(Json.str(f, "userName")))
                            .append("</a></li>");
                }
            }
            return page(r, sb.append("</ul>").toString());
        });
        s.route("/community/home", r -> {
            if (!st.users.containsKey(r.p("userId"))) {
                return page(r, "<p>用户不存在</p>");
            }
            StringBuilder sb = new StringBuilder("<h3>").append(esc(st.userName(r.p("userId")))).append("的知识主页</h3><ul>");
            for (JsonObject f : st.list("feeds")) {
                if (r.p("userId").equals(Json.str(f, "userId")) && Json.str(f, "scopeId").isEmpty()) {
                    sb.append("<li>").append(esc(Json.str(f, "content"))).append("</li>");
                }
            }
            return page(r, sb.append("</ul>").toString());
        });
        // feedback: a form posting back to itself, above the user's earlier feedback
        s.route("/co/feedback/mobile", r -> {
            String uid = r.uid();
            if (uid == null) {
                return page(r, "<p>请先登录</p>");
            }
            String sent = "";
            if (!r.p("content").trim().isEmpty()) {
                st.list("feedbacks").add(Json.obj("userId", uid, "content", r.p("content").trim(),
                        "time", System.currentTimeMillis()));
                sent = "<p>感谢您的反馈</p>";
            }
            StringBuilder sb = new StringBuilder("<h3>意见反馈</h3>").append(sent)
                    .append("<form method=\"post\"><p><textarea name=\"content\"></textarea></p>")
                    .append("<p><button type=\"submit\">提交</button></p></form><ul>");
            for (JsonObject f : st.list("feedbacks")) {
                if (uid.equals(Json.str(f, "userId"))) {
                    sb.append("<li>").append(esc(Json.str(f, "content"))).append("</li>");
                }
            }
            return page(r, sb.append("</ul>").toString());
        });
        s.route("/snap-app-im/notify/notice", r -> {
            if (r.uid() == null) {
                return page(r, "<p>请先登录</p>");
            }
            JsonObject set = st.settingsOf(r.uid());
            return page(r, "<h3>新消息通知</h3><p>通知：" + onOff(set, "notificationStatus") + "</p><p>声音："
                    + onOff(set, "sound") + "</p><p>振动：" + onOff(set, "vibration") + "</p>");
        });
        // social tasks: the create page is a form posting back to itself
        ReplacementServer.Handler create = r -> {
            String uid = r.uid();
            if (uid == null) {
                return page(r, "<p>请先登录</p>");
            }
            if ("1".equals(r.p("submit")) && !r.p("title").trim().isEmpty()) {
                JsonObject t = Json.obj("taskId", st.newId("task"), "title", r.p("title").trim(), "content", r.p("content"),
                        "groupId", r.p("groupId"), "creatorId", uid, "creatorName", st.userName(uid),
                        "createTime", System.currentTimeMillis(), "status", "0",
                        "executorId", r.p("executorId").isEmpty() ? uid : r.p("executorId"), "deadline", r.p("deadline"));
                st.list("tasks").add(t);
                // and the task's card in the chat it was made from: the group's, else the creator's with the executor
                State.Group g = st.group(r.p("groupId"));
                String executorId = Json.str(t, "executorId");
                s.im.post(s.im.buildMessage(uid, g != null ? g.id : executorId, g != null ? g.type : "user",
                        Json.obj("msg", Json.str(t, "title"), "type", "task", "id", Json.str(t, "taskId"),
                                "msgJson", Json.obj("title", Json.str(t, "title"), "comment", Json.str(t, "content"),
                                        "userName", st.userName(executorId),
                                        "time", deadlineMillis(Json.str(t, "deadline")))), "", new ArrayList<String>()));
                return page(r, taskHtml(t) + "<p><a href=\"detail?taskId=" + Json.str(t, "taskId") + "\">查看任务</a></p>");
            }
            return page(r, "<h3>创建任务</h3><form method=\"post\"><input type=\"hidden\" name=\"submit\" value=\"1\">"
                    + "<input type=\"hidden\" name=\"groupId\" value=\"" + esc(r.p("groupId")) + "\">"
                    + "<p><input name=\"title\" value=\"" + esc(r.p("content")) + "\"></p>"
                    + "<p><textarea name=\"content\">" + esc(r.p("content")) + "</textarea></p>"
                    + "<p><select name=\"executorId\">" + executorOptions(st, uid, st.group(r.p("groupId"))) + "</select></p>"
                    + "<p><input type=\"date\" name=\"deadline\"></p>"
                    + "<p><button type=\"submit\">创建</button></p></form>");
        };
        s.routes(create, "/webim/task/create", "/webim/task/group/create");
        s.route("/webim/task/detail", r -> {
            JsonObject t = st.find("tasks", "taskId", r.p("taskId"));
            return page(r, t == null ? "<p>任务不存在</p>" : taskHtml(t));
        });
    }

    /** The executors a task may have: the group's members, else the creator and the creator's friends. */
    private static String executorOptions(State st, String uid, State.Group g) {
        List<String> ids = new ArrayList<>();
        ids.add(uid);
        for (String id : g != null ? g.members : st.friends.getOrDefault(uid, new java.util.HashSet<String>())) {
            if (!ids.contains(id)) {
                ids.add(id);
            }
        }
        StringBuilder sb = new StringBuilder();
        for (String id : ids) {
            sb.append("<option value=\"").append(esc(id)).append("\">").append(esc(st.userName(id))).append("</option>");
        }
        return sb.toString();
    }

    /** A deadline as the form's date field or a client gives it (millis); 0 when there is none. */
    private static long deadlineMillis(String deadline) {
        try {
            return deadline.matches("\\d+") ? Long.parseLong(deadline)
                    : new SimpleDateFormat(deadline.length() > 10 ? "yyyy-MM-dd HH:mm" : "yyyy-MM-dd").parse(deadline).getTime();
        } catch (Exception e) {
            return 0;
        }
    }

    private static String taskHtml(JsonObject t) {
        return "<h3>" + esc(Json.str(t, "title")) + "</h3><p>" + esc(Json.str(t, "content")) + "</p><p>创建人："
                + esc(Json.str(t, "creatorName")) + "</p>";
    }

    private static String onOff(JsonObject set, String key) {
        return "1".equals(Json.str(set, key)) ? "开启" : "关闭";
    }

    private static JsonObject page(Req r, String body) throws IOException {
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" "
                + "content=\"width=device-width\"></head><body>" + body + "</body></html>";
        r.send(200, "text/html;charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
        return null;
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
