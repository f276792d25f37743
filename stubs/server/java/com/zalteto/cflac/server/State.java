/*
 * Replacement of the app's backend (stubs/server): the server's state, in memory, seeded from
 * stubs/server/seed.json (users with passwords, departments, friends, groups, system config).
 * Handlers lock this object while they read or change it.
 */
package com.zalteto.cflac.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

final class State {
    static final String COOKIE = "JSESSIONID";

    static final class Session {
        final String token;
        final String userId;
        String devId;
        boolean imAuth;
        String ticket;

        Session(String token, String userId, String devId) {
            this.token = token;
            this.userId = userId;
            this.devId = devId;
        }
    }

    static final class Group {
        String id;
        String name;
        String type;
        String extraType = "";
        String creatorId;
        String avatar = "";
        String introduce = "";
        long createTime;
        final List<String> members = new ArrayList<>();
        final Set<String> admins = new LinkedHashSet<>();
        final Set<String> banned = new LinkedHashSet<>();
        /** userId -> "1" notify / "0" silent */
        final Map<String, String> notify = new LinkedHashMap<>();
    }

    static final class Blob {
        String id;
        String name;
        String contentType;
        byte[] data;
        String creator;
        long time;
    }

    static final class PanNode {
        String id;
        String name;
        String parentId;
        boolean dir;
        /** "user:<id>", "group:<id>" or "chat:<a>,<b>" */
        String space;
        String owner;
        String uid;
        long size;
        long time;
        String description = "";
    }

    final JsonArray sysconfig;
    final JsonObject version;
    final Map<String, JsonObject> users = new LinkedHashMap<>();
    final Map<String, String> passwords = new LinkedHashMap<>();
    final Map<String, JsonObject> depts = new LinkedHashMap<>();
    final Map<String, Set<String>> friends = new LinkedHashMap<>();
    final Map<String, Set<String>> stars = new LinkedHashMap<>();
    /** {id, friendId (requester), friendName, target, message, time, confirm "0"/"1", read} */
    final List<JsonObject> friendRequests = new ArrayList<>();
    final Map<String, Group> groups = new LinkedHashMap<>();
    /** Every stored chat message, oldest first. */
    final List<JsonObject> messages = new ArrayList<>();
    final Map<String, JsonObject> messageById = new LinkedHashMap<>();
    /** userId -> ids of messages not yet confirmed by that user */
    final Map<String, Set<String>> unpushed = new LinkedHashMap<>();
    /** userId -> conversation key -> unread count */
    final Map<String, Map<String, Integer>> unread = new LinkedHashMap<>();
    /** userId -> conversation key -> {targetId, type, topFlag, topTime} */
    final Map<String, Map<String, JsonObject>> recent = new LinkedHashMap<>();
    /** userId -> conversation key -> time before which the history is cleared for that user */
    final Map<String, Map<String, Long>> cleared = new LinkedHashMap<>();
    /** userId -> message ids that user deleted */
    final Map<String, Set<String>> deleted = new LinkedHashMap<>();
    /** userId -> recalled messages not yet fetched through the unpushed endpoints */
    final Map<String, List<JsonObject>> recalled = new LinkedHashMap<>();
    final Map<String, Blob> blobs = new LinkedHashMap<>();
    final Map<String, PanNode> pan = new LinkedHashMap<>();
    final Map<String, Session> sessions = new ConcurrentHashMap<>();
    final Map<String, String> lastDevId = new LinkedHashMap<>();
    /** userId -> {notificationStatus, sound, vibration} */
    final Map<String, JsonObject> settings = new LinkedHashMap<>();
    /** userId -> time of the last refresh/all call */
    final Map<String, Long> lastRefresh = new LinkedHashMap<>();
    /** Named record lists of the other areas (conferences, feeds, collections, notices, ...) */
    final Map<String, List<JsonObject>> lists = new LinkedHashMap<>();
    final List<JsonObject> microapps = new ArrayList<>();
    final List<JsonObject> publicAccounts = new ArrayList<>();
    private long seq = 1000;
    private final SecureRandom random = new SecureRandom();

    private State(JsonObject seed) {
        sysconfig = seed.has("sysconfig") ? seed.getAsJsonArray("sysconfig") : new JsonArray();
        version = seed.has("version") ? seed.getAsJsonObject("version") : Json.obj("versionNum", "1.0.0");
        for (JsonElement e : array(seed, "depts")) {
            JsonObject d = e.getAsJsonObject();
            depts.put(Json.str(d, "deptId"), d);
        }
        for (JsonElement e : array(seed, "users")) {
            JsonObject u = e.getAsJsonObject().deepCopy();
            String id = Json.str(u, "userId");
            passwords.put(id, Json.str(u, "password"));
            u.remove("password");
            users.put(id, u);
            friends.put(id, new LinkedHashSet<String>());
            stars.put(id, new LinkedHashSet<String>());
        }
        for (JsonElement e : array(seed, "friends")) {
            JsonArray pair = e.getAsJsonArray();
            befriend(pair.get(0).getAsString(), pair.get(1).getAsString());
        }
        for (JsonElement e : array(seed, "groups")) {
            JsonObject g = e.getAsJsonObject();
            Group group = new Group();
            group.id = Json.str(g, "id");
            group.name = Json.str(g, "name");
            group.type = g.has("type") ? Json.str(g, "type") : "group";
            group.extraType = Json.str(g, "extraType");
            group.creatorId = Json.str(g, "creatorId");
            group.introduce = Json.str(g, "introduce");
            group.createTime = System.currentTimeMillis();
            for (JsonElement m : array(g, "members")) {
                group.members.add(m.getAsString());
            }
            if (!group.members.contains(group.creatorId)) {
                group.members.add(0, group.creatorId);
            }
            group.admins.add(group.creatorId);
            groups.put(group.id, group);
        }
        for (JsonElement e : array(seed, "microapps")) {
            microapps.add(e.getAsJsonObject());
        }
        for (JsonElement e : array(seed, "publicAccounts")) {
            publicAccounts.add(e.getAsJsonObject());
        }
        for (JsonElement e : array(seed, "dict")) {
            list("dict").add(e.getAsJsonObject());
        }
        if (seed.has("lists")) {
            for (Map.Entry<String, JsonElement> l : seed.getAsJsonObject("lists").entrySet()) {
                for (JsonElement e : l.getValue().getAsJsonArray()) {
                    list(l.getKey()).add(e.getAsJsonObject().deepCopy());
                }
            }
        }
    }

    static State load(Path seed) throws IOException {
        String text = new String(Files.readAllBytes(seed), StandardCharsets.UTF_8);
        return new State(Json.parse(text).getAsJsonObject());
    }

    private static JsonArray array(JsonObject o, String key) {
        return o.has(key) && o.get(key).isJsonArray() ? o.getAsJsonArray(key) : new JsonArray();
    }

    synchronized String newId(String prefix) {
        return prefix + (++seq);
    }

    String token() {
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }

    List<JsonObject> list(String name) {
        List<JsonObject> l = lists.get(name);
        if (l == null) {
            l = new ArrayList<>();
            lists.put(name, l);
        }
        return l;
    }

    JsonObject find(String listName, String key, String value) {
        for (JsonObject o : list(listName)) {
            if (value.equals(Json.str(o, key))) {
                return o;
            }
        }
        return null;
    }

    // ---- sessions ----

    Session session(String token) {
        return token == null ? null : sessions.get(token);
    }

    Session newSession(String userId, String devId) {
        Session s = new Session(token(), userId, devId);
        sessions.put(s.token, s);
        return s;
    }

    /** Finds the user by id, mobile phone or email (the login name). */
    String findLogin(String name) {
        if (users.containsKey(name)) {
            return name;
        }
        for (JsonObject u : users.values()) {
            if (!name.isEmpty() && (name.equals(Json.str(u, "mobilephone")) || name.equals(Json.str(u, "email"))
                    || name.equals(Json.str(u, "account")))) {
                return Json.str(u, "userId");
            }
        }
        return null;
    }

    // ---- users and friends ----

    String userName(String id) {
        JsonObject u = users.get(id);
        return u == null ? "" : Json.str(u, "userName");
    }

    boolean isFriend(String a, String b) {
        Set<String> f = friends.get(a);
        return f != null && f.contains(b);
    }

    void befriend(String a, String b) {
        if (users.containsKey(a) && users.containsKey(b)) {
            friends.get(a).add(b);
            friends.get(b).add(a);
        }
    }

    void unfriend(String a, String b) {
        if (friends.containsKey(a)) {
            friends.get(a).remove(b);
            stars.get(a).remove(b);
        }
        if (friends.containsKey(b)) {
            friends.get(b).remove(a);
            stars.get(b).remove(a);
        }
    }

    String deptName(String deptId) {
        JsonObject d = depts.get(deptId);
        return d == null ? "" : Json.str(d, "name");
    }

    /** The user object (login result, user/obtain, friend and member lists) as the viewer sees it. */
    JsonObject userJson(String id, String viewer) {
        JsonObject src = users.get(id);
        if (src == null) {
            return null;
        }
        JsonObject u = src.deepCopy();
        String deptId = Json.str(src, "deptId");
        JsonObject dept = depts.get(deptId);
        String parent = dept == null ? "" : deptName(Json.str(dept, "parentId"));
        String[] strings = {"mobilephone", "telephone", "email", "gender", "birthday", "pos", "staffId",
            "workPlace", "company", "region", "address", "fax", "introduce", "hobbies", "hometown", "speciality"};
        for (String k : strings) {
            if (!u.has(k)) {
                u.addProperty(k, "");
            }
        }
        u.addProperty("dept", deptName(deptId));
        JsonArray deptInfos = new JsonArray();
        if (dept != null) {
            deptInfos.add(Json.obj("deptId", deptId, "dept", deptName(deptId), "deptType", "0",
                    "parentDept", parent, "position", Json.str(src, "pos")));
        }
        u.add("deptInfos", deptInfos);
        if (!u.has("outerDepts")) {
            u.add("outerDepts", new JsonArray());
        }
        u.addProperty("hasOuters", u.getAsJsonArray("outerDepts").size() > 0);
        u.addProperty("relation", viewer != null && isFriend(viewer, id) ? "2" : "0");
        u.addProperty("starFriend", viewer != null && stars.containsKey(viewer) && stars.get(viewer).contains(id));
        u.addProperty("emailValidated", Json.str(u, "emailValidated").isEmpty() ? "0" : Json.str(u, "emailValidated"));
        for (String k : new String[] {"type", "vp", "friendSwitch", "hide", "hideMobile"}) {
            if (!u.has(k)) {
                u.addProperty(k, 0);
            }
        }
        if (!u.has("notShowFields")) {
            u.add("notShowFields", new JsonArray());
        }
        // the fields the user may edit on their own profile
        JsonArray editable = new JsonArray();
        if (id.equals(viewer)) {
            for (String k : new String[] {"introduce", "telephone", "email", "fax", "workPlace"}) {
                editable.add(k);
            }
        }
        u.add("modifiedFields", editable);
        u.addProperty("teamAdmin", false);
        u.addProperty("adminState", false);
        u.add("avatars", new JsonArray());
        u.remove("deptId");
        u.addProperty("deptId", deptId);
        return u;
    }

    JsonObject settingsOf(String userId) {
        JsonObject s = settings.get(userId);
        if (s == null) {
            s = Json.obj("notificationStatus", "1", "sound", "1", "vibration", "1");
            settings.put(userId, s);
        }
        return s;
    }

    // ---- groups ----

    Group group(String id) {
        return id == null ? null : groups.get(id);
    }

    List<Group> groupsOf(String userId) {
        List<Group> out = new ArrayList<>();
        for (Group g : groups.values()) {
            if (g.members.contains(userId)) {
                out.add(g);
            }
        }
        return out;
    }

    JsonObject groupJson(Group g, String viewer) {
        String notify = g.notify.containsKey(viewer) ? g.notify.get(viewer) : "1";
        // the group lists give the type as a code: 1 group, 3 team (meeting and training groups by name)
        String type = "group".equals(g.type) ? "1" : "teamGroup".equals(g.type) ? "3" : g.type;
        return Json.obj("id", g.id, "name", g.name, "type", type, "extraType", g.extraType,
                "creatorId", g.creatorId, "avatar", g.avatar, "count", g.members.size(),
                "userIdList", g.members, "notifyStatus", notify, "introduce", g.introduce,
                "createTime", g.createTime);
    }

    // ---- per-user maps ----

    <V> Map<String, V> userMap(Map<String, Map<String, V>> m, String userId) {
        Map<String, V> inner = m.get(userId);
        if (inner == null) {
            inner = new LinkedHashMap<>();
            m.put(userId, inner);
        }
        return inner;
    }

    Set<String> userSet(Map<String, Set<String>> m, String userId) {
        Set<String> s = m.get(userId);
        if (s == null) {
            s = new LinkedHashSet<>();
            m.put(userId, s);
        }
        return s;
    }
}
