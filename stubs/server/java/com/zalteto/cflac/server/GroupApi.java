/*
 * Replacement of the app's backend (stubs/server): the HTTP side of IM discussion groups and teams
 * (invite, rename, transfer, notify switch, join applications, search, team details and members,
 * team discussions, team meetings). Group changes are pushed through the IM broker.
 */
package com.zalteto.cflac.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

final class GroupApi {
    private static final String API = "/snap-app-im/";
    private static final int PAGE = 20;

    private GroupApi() {}

    static List<String> ids(String joined) {
        List<String> out = new ArrayList<>();
        for (String id : joined.split("[,;|\\s]+")) {
            if (!id.isEmpty() && !out.contains(id)) {
                out.add(id);
            }
        }
        return out;
    }

    static boolean isAdmin(State.Group g, String uid) {
        return g.creatorId.equals(uid) || g.admins.contains(uid);
    }

    /** A group's type as the search screens read it: a discussion group is "1", a team "3", a meeting group its name. */
    static String searchType(State.Group g) {
        return g.type.equals("group") ? "1" : g.type.equals("teamGroup") ? "3" : g.type;
    }

    static void register(ReplacementServer s) {
        State st = s.state;
        ImBroker im = s.im;

        s.route(API + "group/invite", r -> {
            String uid = r.uid();
            State.Group g = st.group(r.p("discussionGroupId", "groupId"));
            if (uid == null || g == null || !g.members.contains(uid)) {
                return Json.fail("1", "群组不存在");
            }
            List<String> added = new ArrayList<>();
            for (String id : ids(r.p("ids"))) {
                if (st.users.containsKey(id) && !g.members.contains(id)) {
                    g.members.add(id);
                    added.add(id);
                }
            }
            im.announceGroup(g, added, st.userName(uid) + "邀请你加入了群聊");
            return Json.ok("data", Json.obj("count", g.members.size()));
        });
        s.route(API + "group/edit/name", r -> {
            String uid = r.uid();
            State.Group g = st.group(r.p("discussionGroupId", "groupId"));
            String name = r.p("discussionGroupName", "name").trim();
            if (uid == null || g == null || !g.members.contains(uid)) {
                return Json.fail("1", "群组不存在");
            }
            if (name.isEmpty()) {
                return Json.fail("1", "群名称不能为空");
            }
            g.name = name;
            im.groupChanged(g, g.members, "name", name);
            return Json.ok();
        });
        s.route(API + "group/creator/transfer", r -> {
            State.Group g = st.group(r.p("groupId"));
            String to = r.p("userId");
            if (g == null || !g.creatorId.equals(r.uid()) || !g.members.contains(to)) {
                return Json.fail("1", "无权操作");
            }
            g.creatorId = to;
            g.admins.add(to);
            im.groupChanged(g, g.members, "creator", to);
            return Json.ok();
        });
        s.route(API + "group/basic", r -> {
            String uid = r.uid();
            JsonArray out = new JsonArray();
            for (String id : ids(r.p("groupList", "groupIds"))) {
                State.Group g = st.group(id);
                if (g != null) {
                    JsonObject o = st.groupJson(g, uid);
                    o.add("userList", Json.of(g.members));
                    out.add(o);
                }
            }
            return Json.ok("data", out);
        });
        s.route(API + "group/msg/obtain", r -> {
            State.Group g = st.group(r.p("groupId"));
            if (g == null || r.uid() == null) {
                return Json.fail("1", "群组不存在");
            }
            return Json.ok("data", Json.obj("status", "0".equals(g.notify.get(r.uid())) ? 0 : 1));
        });
        s.route(API + "group/msg/status/update", r -> {
            State.Group g = st.group(r.p("groupId"));
            if (g == null || r.uid() == null) {
                return Json.fail("1", "群组不存在");
            }
            g.notify.put(r.uid(), "0".equals(r.p("status")) ? "0" : "1");
            return Json.ok();
        });
        s.route(API + "group/admin/user", r -> {
            State.Group g = st.group(r.p("groupId", "groupid"));
            if (g == null || r.uid() == null) {
                return Json.fail("1", "群组不存在");
            }
            return Json.ok("admin", g.admins.contains(r.uid()) ? "1" : "0",
                    "creator", g.creatorId.equals(r.uid()) ? "1" : "0");
        });
        ReplacementServer.Handler setting = r -> {
            State.Group g = st.group(r.p("groupId", "teamId"));
            if (g == null || !isAdmin(g, r.uid())) {
                return Json.fail("1", "无权操作");
            }
            boolean on = "1".equals(r.p("status"));
            if (r.path.endsWith("banned")) {
                g.banned.clear();
                if (on) {
                    for (String m : g.members) {
                        if (!isAdmin(g, m)) {
                            g.banned.add(m);
                        }
                    }
                }
            } else {
                g.notify.put("adminFileUpload", on ? "1" : "0");
            }
            return Json.ok();
        };
        s.routes(setting, API + "group/setting/banned", API + "group/setting/adminfileupload");

        // join applications
        s.route(API + "group/apply/join", r -> {
            String uid = r.uid();
            State.Group g = st.group(r.p("groupId"));
            if (uid == null || g == null) {
                return Json.fail("1", "群组不存在");
            }
            if (g.members.contains(uid)) {
                return Json.fail("1", "你已经在群中了");
            }
            if ("group".equals(r.p("groupType")) && "group".equals(g.type)) {
                // a discussion group is joined at once; teams take applications
                g.members.add(uid);
                im.announceGroup(g, Arrays.asList(uid), st.userName(uid) + "加入了群聊");
                return Json.ok();
            }
            st.list("groupApplies").add(Json.obj("applyId", st.newId("ap"), "applyUserId", uid,
                    "applyUserName", st.userName(uid), "groupId", g.id, "groupName", g.name, "groupType", g.type,
                    "avatar", g.avatar, "message", r.p("message"), "rejectMessage", "", "status", "0",
                    "read", false, "time", System.currentTimeMillis()));
            for (String admin : adminsOf(g)) {
                im.toUser(admin, ImBroker.APPLY, Json.obj("count", unreadApplies(st, admin)));
            }
            return Json.ok();
        });
        s.route(API + "group/apply/list", r -> {
            String uid = r.uid();
            if (uid == null) {
                return Json.fail("-1", "未登录");
            }
            List<JsonObject> mine = new ArrayList<>();
            for (JsonObject a : st.list("groupApplies")) {
                State.Group g = st.group(Json.str(a, "groupId"));
                if (uid.equals(Json.str(a, "applyUserId")) || (g != null && isAdmin(g, uid))) {
                    mine.add(0, a);
                    if (g != null && isAdmin(g, uid)) {
                        a.addProperty("read", true);
                    }
                }
            }
            int page = Math.max(1, r.pInt("page", 1));
            JsonArray out = new JsonArray();
            for (int i = (page - 1) * PAGE; i < mine.size() && i < page * PAGE; i++) {
                out.add(mine.get(i));
            }
            return Json.ok("data", out);
        });
        s.route(API + "group/apply/update", r -> {
            String uid = r.uid();
            JsonObject a = st.find("groupApplies", "applyId", r.p("applyId"));
            State.Group g = a == null ? null : st.group(Json.str(a, "groupId"));
            if (g == null || !isAdmin(g, uid)) {
                return Json.fail("1", "无权操作");
            }
            String status = r.p("status");
            a.addProperty("status", status);
            if ("1".equals(status)) {
                String applicant = Json.str(a, "applyUserId");
                if (!g.members.contains(applicant)) {
                    g.members.add(applicant);
                    im.announceGroup(g, Arrays.asList(applicant), st.userName(uid) + "同意了你的入群申请");
                }
            } else {
                a.addProperty("rejectMessage", r.p("message"));
            }
            return Json.ok();
        });
        s.route(API + "group/apply/delete", r -> {
            String uid = r.uid();
            boolean removed = st.list("groupApplies").removeIf(a -> r.p("applyId").equals(Json.str(a, "applyId"))
                    && (uid != null && (uid.equals(Json.str(a, "applyUserId"))
                    || (st.group(Json.str(a, "groupId")) != null && isAdmin(st.group(Json.str(a, "groupId")), uid)))));
            return removed ? Json.ok("msg", "删除成功") : Json.fail("1", "申请不存在");
        });
        s.route(API + "group/apply/unread", r -> r.uid() == null ? Json.fail("-1", "未登录")
                : Json.ok("data", Json.obj("count", unreadApplies(st, r.uid()))));
        s.route(API + "group/search", r -> {
            String q = r.p("q").trim();
            List<JsonObject> hits = new ArrayList<>();
            for (State.Group g : st.groups.values()) {
                JsonArray matched = new JsonArray();
                for (String m : g.members) {
                    if (!q.isEmpty() && st.userName(m).contains(q)) {
                        matched.add(st.userName(m));
                    }
                }
                if (g.name.contains(q) || matched.size() > 0) {
                    hits.add(Json.obj("groupId", g.id, "groupName", g.name, "groupType", searchType(g), "groupAvatar", g.avatar,
                            "groupMemberAmount", g.members.size(), "groupCreator", g.creatorId, "matchedMembers", matched,
                            "groupBelongFlag", g.members.contains(r.uid())));
                }
            }
            int page = Math.max(1, r.pInt("page", 1));
            JsonArray out = new JsonArray();
            for (int i = (page - 1) * PAGE; i < hits.size() && i < page * PAGE; i++) {
                out.add(hits.get(i));
            }
            return Json.ok("groups", out);
        });

        // teams (groups of type teamGroup)
        ReplacementServer.Handler createTeam = r -> {
            String uid = r.uid();
            if (uid == null) {
                return Json.fail("-1", "未登录");
            }
            String name = r.p("name", "groupName").trim();
            if (name.isEmpty()) {
                return Json.fail("1", "名称不能为空");
            }
            List<String> members = new ArrayList<>();
            members.add(uid);
            for (String id : ids(r.p("ids"))) {
                if (st.users.containsKey(id) && !members.contains(id)) {
                    members.add(id);
                }
            }
            boolean team = r.path.endsWith("team/create");
            State.Group g = im.newGroup(uid, team ? "teamGroup" : "group", name, members);
            g.avatar = r.p("avatar");
            g.introduce = r.p("introduce");
            return Json.ok("data", Json.obj("discussionGroupId", g.id, "discussionGroupName", g.name));
        };
        s.routes(createTeam, API + "team/create", API + "api/group/create");
        s.route(API + "team/members", r -> {
            State.Group g = st.group(r.p("teamId"));
            if (g == null) {
                return Json.fail("1", "团队不存在");
            }
            JsonArray out = new JsonArray();
            for (String m : g.members) {
                JsonObject u = st.userJson(m, r.uid());
                u.addProperty("teamAdmin", isAdmin(g, m));
                out.add(u);
            }
            return Json.ok("data", out);
        });
        ReplacementServer.Handler member = r -> {
            State.Group g = st.group(r.p("teamId"));
            String who = r.p("userId");
            if (g == null || !isAdmin(g, r.uid()) || !g.members.contains(who)) {
                return Json.fail("1", "无权操作");
            }
            if (r.path.endsWith("setadmin")) {
                g.admins.add(who);
            } else if (r.path.endsWith("canceladmin")) {
                g.admins.remove(who);
            } else {
                return im.removeMember(r.uid(), g.id, who);
            }
            return Json.ok();
        };
        s.routes(member, API + "team/member/setadmin", API + "team/member/canceladmin", API + "team/member/remove");
        s.route(API + "team/detail", r -> {
            State.Group g = st.group(r.p("teamId"));
            if (g == null) {
                return Json.fail("1", "团队不存在");
            }
            JsonArray members = new JsonArray();
            for (String m : g.members) {
                members.add(Json.obj("userId", m, "name", st.userName(m)));
            }
            JsonObject info = Json.obj("teamId", g.id, "teamName", g.name, "avatar", g.avatar, "creatorId", g.creatorId,
                    "creatorName", st.userName(g.creatorId), "introduce", g.introduce,
                    "dissolveStatus", g.creatorId.equals(r.uid()),
                    "adminUserIds", new ArrayList<>(g.admins), "memberCount", g.members.size(), "members", members,
                    "taskAmount", 0, "notifyStatus", "0".equals(g.notify.get(r.uid())) ? 0 : 1, "type", g.type,
                    "adminFileUpload", "1".equals(g.notify.get("adminFileUpload")) ? "1" : "0",
                    "userBanned", g.banned.isEmpty() ? "0" : "1");
            JsonArray data = new JsonArray();
            data.add(info);
            return Json.ok("data", data);
        });
        s.route(API + "team/detail/update", r -> {
            State.Group g = st.group(r.p("teamId"));
            if (g == null || !isAdmin(g, r.uid())) {
                return Json.fail("1", "无权操作");
            }
            if (r.params.containsKey("name") && !r.p("name").trim().isEmpty()) {
                g.name = r.p("name").trim();
                im.groupChanged(g, g.members, "name", g.name);
            }
            if (r.params.containsKey("introduce")) {
                g.introduce = r.p("introduce");
            }
            if (r.params.containsKey("avatar")) {
                g.avatar = r.p("avatar");
            }
            return Json.ok();
        });
        s.route(API + "team/dissolve", r -> {
            State.Group g = st.group(r.p("teamId"));
            if (g == null || !g.creatorId.equals(r.uid())) {
                return Json.fail("1", "只有创建者可以解散团队");
            }
            return im.quitGroup(r.uid(), g.id);
        });
        s.route(API + "team/home", r -> {
            State.Group g = st.group(r.p("teamId"));
            if (g == null) {
                return Json.fail("1", "团队不存在");
            }
            JsonArray data = new JsonArray();
            data.add(Json.obj("teamName", g.name, "avatar", g.avatar, "creatorId", g.creatorId,
                    "feeds", teamFeeds(st, g.id, "")));
            return Json.ok("data", data);
        });
        s.route(API + "team/feeds", r -> Json.ok("feeds", teamFeeds(st, r.p("teamId"), r.p("feedId"))));
        // team discussions: each is a feed on the team's home with its comments
        s.route(API + "team/discussion/publish", r -> {
            State.Group g = st.group(r.p("teamId"));
            String uid = r.uid();
            if (g == null || !g.members.contains(uid)) {
                return Json.fail("1", "不在团队中");
            }
            if (r.p("text").trim().isEmpty()) {
                return Json.fail("1", "内容不能为空");
            }
            JsonObject u = st.users.get(uid);
            String discussId = st.newId("ds");
            st.list("teamFeeds").add(Json.obj("id", st.newId("tf"), "teamId", g.id, "discussId", discussId,
                    "sourceUserId", uid, "sourceUserName", st.userName(uid), "sourceUserPosition", Json.str(u, "pos"),
                    "sourceUserDept", st.deptName(Json.str(u, "deptId")), "sourceUserCompany", Json.str(u, "company"),
                    "bodyParameter", Json.obj("content", Json.obj("text", r.p("text"), "imgList", r.p("imgList"))).toString(),
                    "comments", new JsonArray(), "time", System.currentTimeMillis()));
            // and a card in the team's chat that opens it
            im.post(im.buildMessage(uid, g.id, g.type, Json.obj("msg", r.p("text"), "type", "discussion", "id", discussId,
                    "msgJson", Json.obj("content", Json.obj("text", r.p("text")).toString())), "", new ArrayList<String>()));
            return Json.ok("discussionId", discussId);
        });
        s.route(API + "team/discussion/detail", r -> {
            JsonObject f = teamDiscussion(st, r.p("discussionId"));
            State.Group g = f == null ? null : st.group(Json.str(f, "teamId"));
            if (g == null || !g.members.contains(r.uid())) {
                return Json.fail("1", "讨论不存在");
            }
            return Json.ok("discussion", f, "comments", f.get("comments"));
        });
        s.route(API + "team/discussion/comment", r -> {
            JsonObject f = teamDiscussion(st, r.p("discussionId"));
            State.Group g = f == null ? null : st.group(Json.str(f, "teamId"));
            if (g == null || !g.members.contains(r.uid())) {
                return Json.fail("1", "讨论不存在");
            }
            if (r.p("content").trim().isEmpty()) {
                return Json.fail("1", "评论不能为空");
            }
            f.getAsJsonArray("comments").add(Json.obj("commenter", r.uid(), "commenterName", st.userName(r.uid()),
                    "content", r.p("content"), "time", System.currentTimeMillis()));
            return Json.ok();
        });

        // team meetings (discussion meetings kept under "meetings")
        s.route(API + "meeting/list", r -> Json.ok("meetings", meetings(st, r, r.p("teamId"))));
        s.route(API + "meeting/listall", r -> Json.ok("meetings", meetings(st, r, null)));
        s.route(API + "meeting/create", r -> {
            State.Group g = st.group(r.p("teamId"));
            String uid = r.uid();
            if (g == null || !g.members.contains(uid)) {
                return Json.fail("1", "不在团队中");
            }
            if (r.p("theme").trim().isEmpty()) {
                return Json.fail("1", "会议主题不能为空");
            }
            String meetingId = st.newId("mt");
            st.list("meetings").add(Json.obj("meetingId", meetingId, "discussionId", meetingId, "teamId", g.id,
                    "theme", r.p("theme"), "meetingName", r.p("theme"), "place", r.p("place"), "content", r.p("content"),
                    "time", r.pLong("time", System.currentTimeMillis()), "createTime", System.currentTimeMillis(),
                    "userId", uid, "userName", st.userName(uid), "meetingSwitch", "1", "readUserIds", new JsonArray()));
            // and a meeting card in the team's chat (ChatAdapter: it opens the team discussion detail)
            im.post(im.buildMessage(uid, g.id, g.type, Json.obj("msg", r.p("theme"), "type", "meeting", "id", meetingId,
                    "msgJson", Json.obj("meetingId", meetingId, "operation", "create", "theme", r.p("theme"),
                    "place", r.p("place"), "teamId", g.id)), "", new ArrayList<String>()));
            return Json.ok("meetingId", meetingId);
        });
        s.route(API + "meeting/readstatus", r -> {
            JsonObject m = st.find("meetings", "meetingId", r.p("meetingId"));
            JsonArray data = new JsonArray();
            if (m != null && m.has("readUserIds")) {
                for (com.google.gson.JsonElement id : m.getAsJsonArray("readUserIds")) {
                    data.add(Json.obj("userId", id.getAsString(), "name", st.userName(id.getAsString())));
                }
            }
            return Json.ok("data", data);
        });
    }

    private static List<String> adminsOf(State.Group g) {
        List<String> out = new ArrayList<>(g.admins);
        if (!out.contains(g.creatorId)) {
            out.add(g.creatorId);
        }
        return out;
    }

    static int unreadApplies(State st, String uid) {
        int n = 0;
        for (JsonObject a : st.list("groupApplies")) {
            State.Group g = st.group(Json.str(a, "groupId"));
            if (g != null && isAdmin(g, uid) && "0".equals(Json.str(a, "status")) && !a.get("read").getAsBoolean()) {
                n++;
            }
        }
        return n;
    }

    /** The team's feeds, newest first, older than the given feed id when one is given. */
    private static JsonArray teamFeeds(State st, String teamId, String beforeFeedId) {
        List<JsonObject> all = new ArrayList<>();
        for (JsonObject f : st.list("teamFeeds")) {
            if (teamId.equals(Json.str(f, "teamId"))) {
                all.add(0, f);
            }
        }
        JsonArray out = new JsonArray();
        boolean started = beforeFeedId.isEmpty();
        for (JsonObject f : all) {
            if (started && out.size() < PAGE) {
                out.add(f);
            }
            if (Json.str(f, "id").equals(beforeFeedId)) {
                started = true;
            }
        }
        return out;
    }

    /** A team discussion, or a team meeting shown as one (its card in the team chat opens it so). */
    private static JsonObject teamDiscussion(State st, String id) {
        JsonObject m = st.find("meetings", "discussionId", id);
        if (m == null) {
            return st.find("teamFeeds", "discussId", id);
        }
        if (!m.has("comments")) {
            m.add("comments", new JsonArray());
        }
        return Json.obj("teamId", Json.str(m, "teamId"), "discussId", id, "sourceUserId", Json.str(m, "userId"),
                "sourceUserName", Json.str(m, "userName"), "comments", m.get("comments"), "bodyParameter",
                Json.obj("content", Json.obj("text", Json.str(m, "theme") + "\n" + Json.str(m, "place"))).toString());
    }

    private static JsonArray meetings(State st, Req r, String teamId) {
        String uid = r.uid();
        List<JsonObject> hits = new ArrayList<>();
        for (JsonObject m : st.list("meetings")) {
            State.Group g = st.group(Json.str(m, "teamId"));
            boolean visible = g != null && g.members.contains(uid);
            if (visible && (teamId == null || teamId.equals(Json.str(m, "teamId")))
                    && (r.p("status").isEmpty() || "-1".equals(r.p("status")) // -1: all of them
                    || r.p("status").equals(Json.str(m, "meetingSwitch")))) {
                hits.add(0, m);
            }
        }
        int size = Math.max(1, r.pInt("size", PAGE));
        int page = Math.max(1, r.pInt("page", 1));
        JsonArray out = new JsonArray();
        for (int i = (page - 1) * size; i < hits.size() && i < page * size; i++) {
            out.add(hits.get(i));
        }
        return out;
    }
}
