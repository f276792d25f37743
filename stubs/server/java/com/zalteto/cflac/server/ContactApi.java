/*
 * Replacement of the app's backend (stubs/server): friends and friend requests, departments and
 * their members, user search.
 */
package com.zalteto.cflac.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

final class ContactApi {
    private static final String API = "/snap-app-im/";
    private static final String MOB = API + "mobile/";
    private static final int PAGE = 20;

    private ContactApi() {}

    static void register(ReplacementServer s) {
        State st = s.state;
        ImBroker im = s.im;

        s.route(API + "friend/all/obtain", r -> {
            String uid = r.uid();
            if (uid == null) {
                return Json.fail("-1", "未登录");
            }
            JsonArray friends = new JsonArray();
            for (String f : st.userSet(st.friends, uid)) {
                friends.add(st.userJson(f, uid));
            }
            return Json.ok("friends", friends);
        });
        s.route(API + "friend/request", r -> {
            String uid = r.uid();
            String target = r.p("friendId");
            if (uid == null) {
                return Json.fail("-1", "未登录");
            }
            if (!st.users.containsKey(target) || target.equals(uid)) {
                return Json.fail("1", "用户不存在");
            }
            if (st.isFriend(uid, target)) {
                return Json.fail("1", "你们已经是好友了");
            }
            st.friendRequests.removeIf(q -> uid.equals(Json.str(q, "friendId")) && target.equals(Json.str(q, "target"))
                    && "0".equals(Json.str(q, "confirm")));
            JsonObject req = Json.obj("id", st.newId("fr"), "friendId", uid, "friendName", st.userName(uid),
                    "target", target, "message", Json.obj("msg", r.p("msg")).toString(),
                    "time", String.valueOf(System.currentTimeMillis()), "confirm", "0", "read", false);
            st.friendRequests.add(req);
            im.toUser(target, ImBroker.FRIEND, Json.obj("sender", uid, "senderName", st.userName(uid),
                    "message", Json.obj("type", "request", "msg", r.p("msg"))));
            return Json.ok();
        });
        s.route(API + "friend/unread", r -> {
            String uid = r.uid();
            if (uid == null) {
                return Json.fail("-1", "未登录");
            }
            JsonArray out = new JsonArray();
            for (JsonObject q : st.friendRequests) {
                if (uid.equals(Json.str(q, "target")) && "0".equals(Json.str(q, "confirm")) && !q.get("read").getAsBoolean()) {
                    out.add(Json.obj("friendId", Json.str(q, "friendId"), "friendName", Json.str(q, "friendName")));
                }
            }
            return Json.ok("result", out);
        });
        s.route(API + "friend/setreadstate", r -> {
            String uid = r.uid();
            if (uid == null) {
                return Json.fail("-1", "未登录");
            }
            for (JsonObject q : st.friendRequests) {
                if (uid.equals(Json.str(q, "target"))) {
                    q.addProperty("read", true);
                }
            }
            return Json.ok();
        });
        s.route(API + "friend/obtain/reqs", r -> {
            String uid = r.uid();
            if (uid == null) {
                return Json.fail("-1", "未登录");
            }
            long before = r.pLong("time", Long.MAX_VALUE);
            List<JsonObject> mine = new ArrayList<>();
            for (JsonObject q : st.friendRequests) {
                if (uid.equals(Json.str(q, "target")) && Json.num(q, "time", 0) < (before <= 0 ? Long.MAX_VALUE : before)) {
                    mine.add(q);
                }
            }
            JsonArray out = new JsonArray();
            for (int i = mine.size() - 1; i >= 0 && out.size() < PAGE; i--) {
                JsonObject q = mine.get(i);
                out.add(Json.obj("friendId", Json.str(q, "friendId"), "friendName", Json.str(q, "friendName"),
                        "confirm", Json.str(q, "confirm"), "time", Json.str(q, "time"), "message", Json.str(q, "message")));
            }
            return Json.ok("result", out);
        });
        s.route(API + "friend/accept", r -> {
            String uid = r.uid();
            String from = r.p("friendId");
            if (uid == null) {
                return Json.fail("-1", "未登录");
            }
            JsonObject req = null;
            for (JsonObject q : st.friendRequests) {
                if (from.equals(Json.str(q, "friendId")) && uid.equals(Json.str(q, "target"))) {
                    req = q;
                }
            }
            if (req == null) {
                return Json.fail("1", "好友申请不存在");
            }
            req.addProperty("confirm", "1");
            st.befriend(uid, from);
            im.toUser(from, ImBroker.FRIEND, Json.obj("sender", uid, "senderName", st.userName(uid),
                    "message", Json.obj("type", "accept", "msg", "")));
            return Json.ok();
        });
        s.route(API + "friend/delete", r -> {
            String uid = r.uid();
            String other = r.p("friendId");
            if (uid == null) {
                return Json.fail("-1", "未登录");
            }
            if (!st.isFriend(uid, other)) {
                return Json.fail("1", "对方不是你的好友");
            }
            st.unfriend(uid, other);
            im.toUser(other, ImBroker.FRIEND, Json.obj("sender", uid, "senderName", st.userName(uid),
                    "message", Json.obj("type", "delete", "msg", "")));
            return Json.ok();
        });
        s.route(API + "friend/delete/record", r -> {
            String uid = r.uid();
            if (uid == null) {
                return Json.fail("-1", "未登录");
            }
            st.friendRequests.removeIf(q -> uid.equals(Json.str(q, "target")) && r.p("friendId").equals(Json.str(q, "friendId")));
            return Json.ok();
        });
        s.route(API + "friend/setstar", r -> {
            String uid = r.uid();
            String other = r.p("friendId");
            if (uid == null) {
                return Json.fail("-1", "未登录");
            }
            if (!st.isFriend(uid, other)) {
                return Json.fail("1", "对方不是你的好友");
            }
            boolean starred = st.userSet(st.stars, uid).remove(other);
            if (!starred) {
                st.userSet(st.stars, uid).add(other);
            }
            return Json.ok("msg", starred ? "已取消星标好友" : "已设为星标好友", "starFriend", !starred);
        });
        // the phone's address book matched against the users' mobile numbers
        s.route("/co/friend/mobiles", r -> {
            String uid = r.uid();
            JsonArray out = new JsonArray();
            for (String phone : r.p("contacts").split("[,;\\s]+")) {
                for (JsonObject u : st.users.values()) {
                    if (!phone.isEmpty() && phone.equals(Json.str(u, "mobilephone"))) {
                        out.add(st.userJson(Json.str(u, "userId"), uid));
                    }
                }
            }
            return Json.ok("friends", out);
        });
        ReplacementServer.Handler searchUsers = r -> {
            String uid = r.uid();
            if (uid == null) {
                return Json.fail("-1", "未登录");
            }
            boolean friendsOnly = r.path.endsWith("friend/search");
            String q = r.p("q", "keyword", "k").trim();
            List<String> hits = new ArrayList<>();
            for (JsonObject u : st.users.values()) {
                String id = Json.str(u, "userId");
                if ((!friendsOnly || st.isFriend(uid, id)) && matches(u, q)) {
                    hits.add(id);
                }
            }
            int page = Math.max(1, r.pInt("page", 1));
            JsonArray users = new JsonArray();
            for (int i = (page - 1) * PAGE; i < hits.size() && i < page * PAGE; i++) {
                JsonObject u = st.userJson(hits.get(i), uid);
                u.addProperty("id", hits.get(i));
                u.addProperty("name", Json.str(u, "userName"));
                u.addProperty("position", Json.str(u, "pos"));
                users.add(u);
            }
            return Json.ok("users", users, "friends", users, "total", hits.size());
        };
        s.routes(searchUsers, API + "friend/search", MOB + "user/search/id", MOB + "user/search");

        // departments: {deptId, name, parentId} from the seed; members are the users with that deptId
        s.route(MOB + "dept/mydepts", r -> {
            String uid = r.uid();
            if (uid == null) {
                return Json.fail("-1", "未登录");
            }
            JsonArray out = new JsonArray();
            // the organizations (roots) of the user's own department and of its outer departments
            for (String deptId : deptsOf(st, uid)) {
                if (!st.depts.containsKey(Json.str(st.depts.get(deptId), "parentId"))) {
                    out.add(Json.obj("deptId", deptId, "name", st.deptName(deptId)));
                }
            }
            return Json.ok("result", out);
        });
        // the other users of the user's organization (the root of the user's department)
        s.route(MOB + "user/colleagues", r -> {
            String uid = r.uid();
            if (uid == null) {
                return Json.fail("-1", "未登录");
            }
            String root = rootDept(st, Json.str(st.users.get(uid), "deptId"));
            JsonArray out = new JsonArray();
            for (JsonObject u : st.users.values()) {
                String id = Json.str(u, "userId");
                if (!id.equals(uid) && root.equals(rootDept(st, Json.str(u, "deptId")))) {
                    out.add(st.userJson(id, uid));
                }
            }
            return Json.ok("result", Json.obj("colleagues", out));
        });
        // the outer organizations the user also belongs to (the user's outerDepts)
        s.route(MOB + "dept/outer", r -> {
            JsonArray out = new JsonArray();
            JsonObject u = st.users.get(r.uid());
            if (u != null && u.has("outerDepts")) {
                for (com.google.gson.JsonElement e : u.getAsJsonArray("outerDepts")) {
                    String deptId = Json.str(e.getAsJsonObject(), "deptId");
                    out.add(Json.obj("deptId", deptId, "name", st.deptName(deptId)));
                }
            }
            return Json.ok("result", out);
        });
        s.route(MOB + "dept/organizations", r -> {
            String deptId = r.p("deptId");
            if (!st.depts.containsKey(deptId)) {
                return Json.fail("1", "部门不存在");
            }
            JsonArray children = new JsonArray();
            for (String child : childDepts(st, deptId)) {
                children.add(Json.obj("deptId", child, "name", st.deptName(child), "memberCount", memberCount(st, child),
                        "childDeptsCount", childDepts(st, child).size()));
            }
            JsonObject org = Json.obj("deptId", deptId, "name", st.deptName(deptId), "memberCount", memberCount(st, deptId),
                    "childDeptsCount", children.size(), "childDepts", children);
            return Json.ok("result", Json.obj("organizations", org));
        });
        ReplacementServer.Handler employees = r -> {
            String uid = r.uid();
            String deptId = r.p("deptId");
            List<String> ids = new ArrayList<>();
            for (JsonObject u : st.users.values()) {
                if (deptId.equals(Json.str(u, "deptId"))) {
                    ids.add(Json.str(u, "userId"));
                }
            }
            int from = 0;
            int to = ids.size();
            if (r.path.endsWith("/list")) {
                int size = Math.max(1, r.pInt("size", PAGE));
                from = Math.min(ids.size(), (Math.max(1, r.pInt("page", 1)) - 1) * size);
                to = Math.min(ids.size(), from + size);
            }
            JsonArray members = new JsonArray();
            for (String id : ids.subList(from, to)) {
                members.add(st.userJson(id, uid));
            }
            return Json.ok("isOutSideOrg", false, "members", members, "total", ids.size());
        };
        s.routes(employees, MOB + "dept/employees/all", MOB + "dept/employees/list");
        s.route("/co/org/search/idbyname", r -> {
            for (JsonObject a : st.publicAccounts) {
                if (r.p("name").equals(Json.str(a, "name")) || r.p("name").equals(Json.str(a, "organization"))) {
                    return Json.ok("id", Json.str(a, "id"));
                }
            }
            return Json.fail("1", "未找到");
        });
    }

    static boolean matches(JsonObject u, String q) {
        if (q.isEmpty()) {
            return true;
        }
        for (String k : new String[] {"userId", "userName", "mobilephone", "email", "pos"}) {
            if (Json.str(u, k).contains(q)) {
                return true;
            }
        }
        return false;
    }

    static String rootDept(State st, String deptId) {
        while (st.depts.containsKey(Json.str(st.depts.get(deptId), "parentId"))) {
            deptId = Json.str(st.depts.get(deptId), "parentId");
        }
        return deptId;
    }

    /** The user's own and outer departments with all the departments above them. */
    static List<String> deptsOf(State st, String uid) {
        JsonObject u = st.users.get(uid);
        List<String> own = new ArrayList<>();
        own.add(Json.str(u, "deptId"));
        if (u != null && u.has("outerDepts")) {
            for (com.google.gson.JsonElement e : u.getAsJsonArray("outerDepts")) {
                own.add(Json.str(e.getAsJsonObject(), "deptId"));
            }
        }
        List<String> out = new ArrayList<>();
        for (String deptId : own) {
            for (String d = deptId; st.depts.containsKey(d) && !out.contains(d); d = Json.str(st.depts.get(d), "parentId")) {
                out.add(d);
            }
        }
        return out;
    }

    static List<String> childDepts(State st, String deptId) {
        List<String> out = new ArrayList<>();
        for (JsonObject d : st.depts.values()) {
            if (deptId.equals(Json.str(d, "parentId"))) {
                out.add(Json.str(d, "deptId"));
            }
        }
        return out;
    }

    private static int memberCount(State st, String deptId) {
        int n = 0;
        for (JsonObject u : st.users.values()) {
            if (deptId.equals(Json.str(u, "deptId"))) {
                n++;
            }
        }
        for (String child : childDepts(st, deptId)) {
            n += memberCount(st, child);
        }
        return n;
    }
}
