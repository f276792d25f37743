/*
 * Replacement of the app's backend (stubs/server): the online disk. Personal space under
 * /co/pan/mobile/, group and chat spaces under /co/pan/gfile/ (groupId, or user1 + user2), folder
 * shares under /co/pan/fileDirShare/. Files point at uploaded blobs: "id" is the entry, "uid" the
 * stored content, and either names a file in the requests.
 */
package com.zalteto.cflac.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

final class PanApi {
    static final String PF = "/co/pan/mobile/";
    static final String GF = "/co/pan/gfile/";
    static final String SHARE = "/co/pan/fileDirShare/";
    private static final long SIZE_LIMIT = 1024L * 1024 * 1024;
    private static final String OVER_QUOTA = "4017";

    private PanApi() {}

    static void register(ReplacementServer s) {
        State st = s.state;
        s.prefix(PF, r -> action(st, r, r.path.substring(PF.length()), true));
        s.prefix(GF, r -> action(st, r, r.path.substring(GF.length()), false));
        s.route("/snap-app-im/mobile/pan/savefile", r -> action(st, r, "batchupload", true));
        s.route(SHARE + "share", r -> {
            String uid = r.uid();
            State.PanNode dir = st.pan.get(r.p("dirId"));
            if (uid == null || dir == null || !dir.dir || !canUse(st, uid, dir.space)) {
                return Json.failErr("1", "文件夹不存在");
            }
            String shareId = st.newId("sh");
            st.list("shares").add(Json.obj("shareId", shareId, "dirId", dir.id, "owner", uid,
                    "recipient", r.p("id", ""), "shareType", r.p("shareType")));
            return Json.okErr("shareId", shareId);
        });
        s.route(SHARE + "getShare", r -> {
            State.PanNode dir = sharedNode(st, r.p("shareId"), r.p("dirId"));
            if (r.uid() == null || dir == null || !dir.dir) {
                return Json.failErr("1", "分享不存在");
            }
            return listing(st, dir.space, dir.id, null);
        });
        ReplacementServer.Handler sharedFile = r -> {
            State.PanNode f = sharedNode(st, r.p("shareId"), r.p("id"));
            if (f == null) {
                for (State.PanNode n : st.pan.values()) {
                    if (!n.dir && r.p("id").equals(n.uid) && sharedNode(st, r.p("shareId"), n.id) != null) {
                        f = n;
                    }
                }
            }
            return FileApi.serve(r, f == null || r.uid() == null ? null : st.blobs.get(f.uid));
        };
        s.routes(sharedFile, SHARE + "download", SHARE + "thumbnail");
    }

    /** Whether the user may fetch the file: it lies in a space of theirs or in the folder shared. */
    private static boolean mayGet(State st, String uid, State.PanNode f, String shareId) {
        return f != null && (canUse(st, uid, f.space) || (!shareId.isEmpty() && sharedNode(st, shareId, f.id) != null));
    }

    /** The space a request works in, or null if the user may not use it. */
    private static String space(State st, Req r, boolean personal) {
        String uid = r.uid();
        if (uid == null) {
            return null;
        }
        String space;
        if (personal) {
            space = "user:" + uid;
        } else if (!r.p("groupId").isEmpty()) {
            space = "group:" + r.p("groupId");
        } else if (!r.p("user1").isEmpty() && !r.p("user2").isEmpty()) {
            String a = r.p("user1");
            String b = r.p("user2");
            space = "chat:" + (a.compareTo(b) < 0 ? a + "," + b : b + "," + a);
        } else {
            return null;
        }
        return canUse(st, uid, space) ? space : null;
    }

    private static boolean canUse(State st, String uid, String space) {
        if (space.startsWith("user:")) {
            return space.equals("user:" + uid);
        } else if (space.startsWith("group:")) {
            State.Group g = st.group(space.substring(6));
            return g != null && g.members.contains(uid);
        }
        return java.util.Arrays.asList(space.substring(5).split(",")).contains(uid);
    }

    private static JsonElement action(State st, Req r, String action, boolean personal) throws java.io.IOException {
        String uid = r.uid();
        if (uid == null) {
            return Json.failErr("-1", "未登录");
        }
        if (action.equals("download") || action.equals("thumbnail")) {
            // the content id stands in every space it was sent to: take the entry this user may use
            String key = r.p("id", "uid");
            String share = r.p("shareId");
            State.PanNode f = findFile(st, null, key);
            for (State.PanNode n : st.pan.values()) {
                if (!n.dir && key.equals(n.uid) && mayGet(st, uid, n, share) && !mayGet(st, uid, f, share)) {
                    f = n;
                }
            }
            boolean allowed = mayGet(st, uid, f, share);
            State.Blob b = allowed ? st.blobs.get(f.uid) : st.blobs.get(key);
            return FileApi.serve(r, b != null && (allowed || uid.equals(b.creator)) ? b : null);
        }
        if (action.equals("batchupload")) {
            return saveFiles(st, uid, r.p("params"));
        }
        String space = space(st, r, personal);
        if (space == null && action.equals("fileInfo")) {
            State.PanNode f = findFile(st, null, r.p("id", "uid"));
            space = f != null && canUse(st, uid, f.space) ? f.space : null;
        }
        if (space == null) {
            return Json.failErr("1", "没有访问权限");
        }
        switch (action) {
            case "filelist":
                return listing(st, space, r.p("parentId").isEmpty() ? "0" : r.p("parentId"), null);
            case "search":
                return listing(st, space, null, r.p("k", "q"));
            case "createdir": {
                String name = name(r.p("dirName", "name"));
                if (name.isEmpty()) {
                    return Json.failErr("1", "名称不能为空");
                }
                State.PanNode d = node(st, space, r.p("parentId").isEmpty() ? "0" : r.p("parentId"), name, true, uid);
                return Json.okErr("dir", dirJson(st, d));
            }
            case "rename":
            case "renamedir": {
                boolean dir = action.equals("renamedir");
                State.PanNode n = dir ? dirIn(st, space, r.p("pathId")) : findFile(st, space, r.p("id"));
                String name = name(r.p(dir ? "dirName" : "filename", "name"));
                if (n == null || name.isEmpty()) {
                    return Json.failErr("1", "文件不存在");
                }
                n.name = name;
                return Json.okErr();
            }
            case "delete":
            case "mdelete":
            case "deletedir":
            case "mdeletedir": {
                boolean dir = action.endsWith("dir");
                for (String id : GroupApi.ids(dir ? r.p("pathIds", "pathId") : r.p("ids", "id"))) {
                    State.PanNode n = dir ? dirIn(st, space, id) : findFile(st, space, id);
                    if (n != null) {
                        remove(st, n);
                    }
                }
                return Json.okErr();
            }
            case "move":
            case "mmove":
            case "movedir":
            case "mmovedir": {
                boolean dir = action.endsWith("dir");
                // file moves name the target folder "pathId" (folder moves: "parentId")
                String target = dir ? r.p("parentId") : r.p("pathId", "parentId");
                if (!target.equals("0") && dirIn(st, space, target) == null) {
                    return Json.failErr("1", "目标文件夹不存在");
                }
                for (String id : GroupApi.ids(dir ? r.p("pathIds", "pathId") : r.p("ids", "id"))) {
                    State.PanNode n = dir ? dirIn(st, space, id) : findFile(st, space, id);
                    if (n != null && !(dir && isInside(st, target, n.id))) {
                        n.parentId = target;
                    }
                }
                return Json.okErr();
            }
            case "fileInfo": {
                State.PanNode f = findFile(st, space, r.p("id", "uid"));
                return f == null ? Json.failErr("1", "文件不存在") : Json.okErr("file", fileJson(st, f));
            }
            case "obtainfilepages": {
                State.PanNode f = findFile(st, space, r.p("id", "uid"));
                if (f == null) {
                    return Json.fail("1", "文件不存在");
                }
                State.Blob b = st.blobs.get(f.uid);
                return Json.ok("pages", b != null && FileApi.size(b.data) != null ? 1 : 0);
            }
            case "simpleupload": {
                Req.Part part = r.file("mfiles", "file");
                if (part == null) {
                    return Json.failErr("1", "没有上传文件");
                }
                if (used(st, space) + part.data.length > SIZE_LIMIT) {
                    return Json.failErr(OVER_QUOTA, "超出网盘限制");
                }
                State.Blob b = FileApi.store(st, part, uid, "pf");
                State.PanNode f = node(st, space, r.p("pathId").isEmpty() ? "0" : r.p("pathId"), b.name, false, uid);
                f.uid = b.id;
                f.size = b.data.length;
                return Json.okErr("file", fileJson(st, f));
            }
            case "uploadfile":
            case "uploadimage": {
                // links an uploaded blob or a file of another space into this chat or group space
                String ref = r.p("id", "");
                State.Blob b = st.blobs.get(ref);
                if (b == null) {
                    State.PanNode src = findFile(st, null, ref);
                    b = src == null ? null : st.blobs.get(src.uid);
                }
                if (b == null) {
                    return Json.failErr("1", "文件不存在");
                }
                for (State.PanNode n : st.pan.values()) {
                    if (!n.dir && space.equals(n.space) && b.id.equals(n.uid)) {
                        return Json.okErr("uid", n.uid, "id", n.id);
                    }
                }
                String name = name(r.p("filename"));
                State.PanNode f = node(st, space, r.p("pathId").isEmpty() ? "0" : r.p("pathId"),
                        name.isEmpty() ? b.name : name, false, uid);
                f.uid = b.id;
                f.size = b.data.length;
                // the detail screen shows the description as the creator
                f.description = st.userName(uid);
                return Json.okErr("uid", f.uid, "id", f.id);
            }
            default:
                return Json.failErr("404", "未知操作 " + action);
        }
    }

    /** Copies the listed files ([{id, name, parentId, ...}]) into the user's own space. */
    private static JsonElement saveFiles(State st, String uid, String params) {
        JsonArray list;
        try {
            list = Json.parse(params).getAsJsonArray();
        } catch (RuntimeException e) {
            return Json.failErr("1", "参数错误");
        }
        String space = "user:" + uid;
        JsonArray data = new JsonArray();
        for (JsonElement e : list) {
            JsonObject p = e.getAsJsonObject();
            State.PanNode src = findFile(st, null, Json.str(p, "id"));
            State.Blob b = src != null ? st.blobs.get(src.uid) : st.blobs.get(Json.str(p, "id"));
            if (b == null) {
                data.add(Json.obj("id", Json.str(p, "id"), "errcode", "1", "errmsg", "文件不存在"));
                continue;
            }
            if (used(st, space) + b.data.length > SIZE_LIMIT) {
                return Json.failErr(OVER_QUOTA, "超出网盘限制");
            }
            String parent = Json.str(p, "parentId").isEmpty() ? "0" : Json.str(p, "parentId");
            State.PanNode f = node(st, space, parent, Json.str(p, "name").isEmpty() ? b.name : Json.str(p, "name"), false, uid);
            f.uid = b.id;
            f.size = b.data.length;
            data.add(Json.obj("id", f.id, "uid", f.uid, "errcode", "0", "errmsg", ""));
        }
        return Json.okErr("data", data);
    }

    private static State.PanNode node(State st, String space, String parent, String name, boolean dir, String owner) {
        State.PanNode n = new State.PanNode();
        n.id = st.newId(dir ? "d" : "pf");
        n.name = name;
        n.parentId = parent;
        n.dir = dir;
        n.space = space;
        n.owner = owner;
        n.time = System.currentTimeMillis();
        st.pan.put(n.id, n);
        return n;
    }

    private static State.PanNode findFile(State st, String space, String key) {
        if (key.isEmpty()) {
            return null;
        }
        State.PanNode byUid = null;
        for (State.PanNode n : st.pan.values()) {
            if (n.dir || (space != null && !space.equals(n.space))) {
                continue;
            }
            if (key.equals(n.id)) {
                return n;
            }
            if (key.equals(n.uid) && byUid == null) {
                byUid = n;
            }
        }
        return byUid;
    }

    private static State.PanNode dirIn(State st, String space, String id) {
        State.PanNode n = st.pan.get(id);
        return n != null && n.dir && space.equals(n.space) ? n : null;
    }

    /** Whether folder "inner" lies in (or is) folder "outer". */
    private static boolean isInside(State st, String inner, String outer) {
        String cur = inner;
        while (cur != null && !cur.equals("0")) {
            if (cur.equals(outer)) {
                return true;
            }
            State.PanNode n = st.pan.get(cur);
            cur = n == null ? null : n.parentId;
        }
        return false;
    }

    private static void remove(State st, State.PanNode n) {
        if (n.dir) {
            for (State.PanNode child : new ArrayList<>(st.pan.values())) {
                if (n.id.equals(child.parentId) && n.space.equals(child.space)) {
                    remove(st, child);
                }
            }
        }
        st.pan.remove(n.id);
    }

    /** A shared folder, or a node inside one, reachable through the share. */
    private static State.PanNode sharedNode(State st, String shareId, String nodeId) {
        JsonObject share = st.find("shares", "shareId", shareId);
        State.PanNode n = st.pan.get(nodeId);
        if (share == null || n == null) {
            return null;
        }
        String root = Json.str(share, "dirId");
        return n.id.equals(root) || isInside(st, n.parentId, root) ? n : null;
    }

    private static long used(State st, String space) {
        long sum = 0;
        for (State.PanNode n : st.pan.values()) {
            if (!n.dir && space.equals(n.space)) {
                sum += n.size;
            }
        }
        return sum;
    }

    /** Names come URL-encoded by the app (URLEncoder.encode before the form encoding). */
    private static String name(String raw) {
        String n = raw.matches(".*(%[0-9A-Fa-f]{2}|\\+).*") ? Req.decode(raw) : raw;
        return n.trim();
    }

    /** A folder's content, or the search hits of a whole space, in the filelist shape. */
    private static JsonObject listing(State st, String space, String parent, String query) {
        JsonArray dirs = new JsonArray();
        JsonArray files = new JsonArray();
        for (State.PanNode n : st.pan.values()) {
            if (!space.equals(n.space)) {
                continue;
            }
            boolean hit = query != null ? n.name.contains(query) : parent.equals(n.parentId);
            if (hit) {
                (n.dir ? dirs : files).add(n.dir ? dirJson(st, n) : fileJson(st, n));
            }
        }
        JsonArray admins = new JsonArray();
        if (space.startsWith("group:") && st.group(space.substring(6)) != null) {
            State.Group g = st.group(space.substring(6));
            for (String a : g.admins) {
                admins.add(a);
            }
            if (!g.admins.contains(g.creatorId)) {
                admins.add(g.creatorId);
            }
        } else if (space.startsWith("user:")) {
            admins.add(space.substring(5));
        }
        return Json.okErr("sizeLimit", SIZE_LIMIT, "totalUsed", used(st, space), "admins", admins.toString(),
                "dir", dirs, "file", files);
    }

    /** Upload times go out as the app shows and sorts them: "yyyy-MM-dd HH:mm:ss". */
    private static String time(long millis) {
        return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date(millis));
    }

    private static JsonObject dirJson(State st, State.PanNode d) {
        int amount = 0;
        for (State.PanNode n : st.pan.values()) {
            if (d.id.equals(n.parentId)) {
                amount++;
            }
        }
        return Json.obj("id", d.id, "name", d.name, "fileAmount", String.valueOf(amount), "orderNumber", "0",
                "owner", d.owner, "creator", d.owner, "creatorName", st.userName(d.owner), "parent", d.parentId,
                "fileType", "dir", "uploadTime", time(d.time));
    }

    private static JsonObject fileJson(State st, State.PanNode f) {
        State.Blob b = st.blobs.get(f.uid);
        String ext = f.name.contains(".") ? f.name.substring(f.name.lastIndexOf('.') + 1).toLowerCase() : "";
        boolean image = b != null && FileApi.size(b.data) != null;
        List<String> path = new ArrayList<>();
        for (String cur = f.parentId; cur != null && !cur.equals("0"); ) {
            State.PanNode p = st.pan.get(cur);
            if (p == null) {
                break;
            }
            path.add(0, p.name);
            cur = p.parentId;
        }
        return Json.obj("id", f.id, "uid", f.uid, "name", f.name, "owner", f.owner, "creator", f.owner,
                "creatorName", st.userName(f.owner), "publisherName", st.userName(f.owner),
                "path", "/" + String.join("/", path), "preview", image ? "1" : "0",
                "sizeInBytes", String.valueOf(f.size), "type", ext, "uploadTime", time(f.time),
                "isImage", image ? "1" : "0", "compressed", "0", "description", f.description, "parent", f.parentId,
                "fileType", "file");
    }
}
