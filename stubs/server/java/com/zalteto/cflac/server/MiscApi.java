/*
 * Replacement of the app's backend (stubs/server): the smaller areas: micro apps, the feed
 * (posts, likes, favourites, comments), official accounts, collections, certification,
 * the combined search and the matching ("AI search") endpoints.
 */
package com.zalteto.cflac.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

final class MiscApi {
    private static final String API = "/snap-app-im/";
    private static final String MOB = API + "mobile/";
    private static final String WEB = "/co/";
    private static final int PAGE = 20;

    private MiscApi() {}

    static void register(ReplacementServer s) {
        State st = s.state;
        ImBroker im = s.im;

        // micro apps, grouped by the organizations (root departments) that offer them
        s.route(MOB + "microapp/list", r -> {
            JsonArray result = new JsonArray();
            for (JsonObject d : st.depts.values()) {
                if (st.depts.containsKey(Json.str(d, "parentId"))) {
                    continue;
                }
                String orgId = Json.str(d, "deptId");
                JsonArray apps = new JsonArray();
                for (JsonObject a : st.microapps) {
                    if ((Json.str(a, "orgId").isEmpty() || orgId.equals(Json.str(a, "orgId")))
                            && (r.p("appType").isEmpty() || r.p("appType").equals(Json.str(a, "appType")))) {
                        JsonObject app = a.deepCopy();
                        app.addProperty("redirectUri", pageAddress(r.base(), Json.str(a, "redirectUri")));
                        apps.add(app);
                    }
                }
                result.add(Json.obj("orgId", orgId, "orgName", Json.str(d, "name"), "admin", false, "personal", false,
                        "appList", apps));
            }
            return Json.ok("result", result);
        });
        s.route(WEB + "microapp/visiblestate", r -> {
            for (JsonObject a : st.microapps) {
                if (r.p("appId").equals(Json.str(a, "appId"))) {
                    return Json.ok("data", !"0".equals(Json.str(a, "ownState")));
                }
            }
            return Json.fail("1", "应用不存在");
        });

        // the about page's notices, under the notice group (pid) the app asks for
        s.route("/snap-manager/rest/notification/getNoticeByPid", r -> {
            JsonArray notices = new JsonArray();
            for (JsonObject n : st.list("notices")) {
                if (Json.str(n, "parentId").equals(r.p("pid"))) {
                    notices.add(n);
                }
            }
            return Json.ok("object", notices);
        });
        registerFeeds(s, st, im);
        registerOfficialAccounts(s, st);
        registerCollections(s, st);

        // certification: what the user filled in, pending review ("0") until an admin confirms
        s.route(WEB + "certify/authentication/obtain", r -> {
            // the worker (literary) certification: 1 passed, 2 under review, 0 none
            String uid = r.p("userId").isEmpty() ? String.valueOf(r.uid()) : r.p("userId");
            int state = 0;
            for (JsonObject c : st.list("certifications")) {
                if (uid.equals(Json.str(c, "userId")) && "literary".equals(Json.str(c, "kind"))) {
                    state = "1".equals(Json.str(c, "status")) ? 1 : 2;
                }
            }
            return Json.ok("authentication", state);
        });
        s.route(WEB + "certify/authc/info", r -> {
            JsonArray list = new JsonArray();
            for (JsonObject c : st.list("certifications")) {
                if (Json.str(c, "userId").equals(r.uid())) {
                    list.add(c);
                }
            }
            return Json.ok("wenlianAuthc", list, "data", list);
        });
        s.route(WEB + "certify/dict/tree/list", r -> {
            JsonArray data = new JsonArray();
            for (JsonObject d : st.list("dict")) {
                if (r.p("dictType").equals(Json.str(d, "dictType"))) {
                    data.add(d);
                }
            }
            return Json.ok("data", data);
        });
        ReplacementServer.Handler certify = r -> {
            if (r.uid() == null) {
                return Json.fail("-1", "未登录");
            }
            // one record per user and association (orgDict) or organization (userOrgDict), under review (0)
            String kind = r.path.contains("association") ? "association" : "literary";
            String orgId = r.p("orgDict", "userOrgDict");
            st.list("certifications").removeIf(c -> r.uid().equals(Json.str(c, "userId")) && kind.equals(Json.str(c, "kind"))
                    && orgId.equals(Json.str(c, "orgId")));
            JsonObject c = Json.obj("userId", r.uid(), "kind", kind, "orgId", orgId, "time", System.currentTimeMillis());
            for (java.util.Map.Entry<String, String> e : r.params.entrySet()) {
                c.addProperty(e.getKey(), e.getValue());
            }
            c.addProperty("status", 0);
            st.list("certifications").add(c);
            return Json.ok("msg", "已提交，等待审核");
        };
        s.routes(certify, WEB + "certify/association/userinfo/update", WEB + "certify/literary/userinfo/update");

        // one search over users, groups, official accounts, own files, apps and messages
        s.route(API + "search/all", r -> {
            String uid = r.uid();
            String q = r.p("q").trim();
            if (uid == null) {
                return Json.fail("-1", "未登录");
            }
            JsonArray users = new JsonArray();
            for (JsonObject u : st.users.values()) {
                if (!q.isEmpty() && ContactApi.matches(u, q)) {
                    String id = Json.str(u, "userId");
                    users.add(Json.obj("id", id, "name", Json.str(u, "userName"), "position", Json.str(u, "pos"),
                            "dept", st.deptName(Json.str(u, "deptId"))));
                }
            }
            JsonArray groups = new JsonArray();
            for (State.Group g : st.groupsOf(uid)) {
                if (!q.isEmpty() && g.name.contains(q)) {
                    groups.add(Json.obj("groupId", g.id, "groupName", g.name, "groupType", GroupApi.searchType(g), "groupAvatar", g.avatar,
                            "groupCreator", g.creatorId, "groupMemberAmount", g.members.size(),
                            "matchedMembers", new JsonArray(), "groupBelongFlag", true));
                }
            }
            JsonArray accounts = new JsonArray();
            for (JsonObject a : st.publicAccounts) {
                if (!q.isEmpty() && Json.str(a, "name").contains(q)) {
                    accounts.add(accountJson(st, a, uid));
                }
            }
            JsonArray files = new JsonArray();
            for (State.PanNode n : st.pan.values()) {
                if (!n.dir && n.space.equals("user:" + uid) && !q.isEmpty() && n.name.contains(q)) {
                    State.Blob b = st.blobs.get(n.uid);
                    files.add(Json.obj("fileId", n.id, "fileName", n.name, "uid", n.uid,
                            "type", n.name.contains(".") ? n.name.substring(n.name.lastIndexOf('.') + 1) : "",
                            "sizeInBytes", String.valueOf(n.size), "uploadTime", String.valueOf(n.time),
                            "userName", st.userName(n.owner), "imageFlag", b != null && FileApi.size(b.data) != null));
                }
            }
            JsonArray apps = new JsonArray();
            for (JsonObject a : st.microapps) {
                if (!q.isEmpty() && Json.str(a, "name").contains(q)) {
                    apps.add(Json.obj("name", Json.str(a, "name"), "logo", Json.str(a, "logo"),
                            "redirectUri", pageAddress(r.base(), Json.str(a, "redirectUri"))));
                }
            }
            JsonArray msgs = new JsonArray();
            for (JsonObject m : st.messages) {
                JsonObject body = m.getAsJsonObject("message");
                if (!q.isEmpty() && Json.str(body, "msg").contains(q) && canSee(st, m, uid)
                        && !st.userSet(st.deleted, uid).contains(Json.str(m, "id"))) {
                    msgs.add(im.view(m, uid));
                }
            }
            // "all" gives the first page of every type; one type gives that type's page; the numbers are the totals
            String types = r.p("types");
            int page = Math.max(1, r.pInt("page", 1));
            return Json.ok("users", page(users, "user", types, page), "userNumber", users.size(),
                    "groups", page(groups, "group", types, page), "groupNumber", groups.size(),
                    "publicAccounts", page(accounts, "publicaccount", types, page), "publicAccountNumber", accounts.size(),
                    "snapFiles", page(files, "snapfile", types, page), "snapFileNumber", files.size(),
                    "appList", page(apps, "microapp", types, page), "appNumber", apps.size(),
                    "msgList", page(msgs, "normal_msg", types, page));
        });
        // matching for a chat message: users, experts (users marked expert), groups and articles
        // named in the message's text; "multiple" answers all four at once
        ReplacementServer.Handler matched = r -> {
            JsonObject m = st.messageById.get(r.p("msgId"));
            // the assistant's answer card matches the question it points at
            if (m != null && "ai".equals(Json.str(m.getAsJsonObject("message"), "type"))
                    && st.messageById.containsKey(Json.str(m.getAsJsonObject("message"), "id"))) {
                m = st.messageById.get(Json.str(m.getAsJsonObject("message"), "id"));
            }
            String text = m == null ? r.p("q") : Json.str(m.getAsJsonObject("message"), "msg");
            String kind = r.path.substring(r.path.lastIndexOf('/') + 1);
            JsonObject found = matches(st, text, r.uid(), r.base());
            JsonArray users = found.getAsJsonArray("user");
            JsonArray experts = found.getAsJsonArray("expert");
            JsonArray groups = found.getAsJsonArray("groups");
            JsonArray articles = found.getAsJsonArray("articles");
            switch (kind) {
                case "multiple":
                    return Json.ok("expert", experts, "user", users, "groups", groups, "articles", articles);
                case "experts":
                    return Json.ok("data", experts);
                case "groups":
                    return Json.ok("data", groups);
                case "microinfos":
                    return Json.ok("data", articles);
                default:
                    return Json.ok("data", users);
            }
        };
        s.routes(matched, "/matched/experts", "/matched/users", "/matched/multiple", "/matched/groups", "/matched/microinfos");
        s.route(WEB + "task/detail/obtain", r -> {
            JsonObject t = st.find("tasks", "taskId", r.p("taskId"));
            return t == null ? Json.fail("1", "任务不存在") : Json.ok("task", Json.obj("id", Json.str(t, "taskId"),
                    "name", Json.str(t, "title"), "executorId", Json.str(t, "executorId"),
                    "deadline", Json.str(t, "deadline"), "status", Json.str(t, "status")));
        });
    }

    /** Users, experts (users marked expert), groups and articles named in the text. */
    static JsonObject matches(State st, String text, String uid, String base) {
        JsonArray users = new JsonArray();
        JsonArray experts = new JsonArray();
        for (JsonObject u : st.users.values()) {
            String name = Json.str(u, "userName");
            if (!name.isEmpty() && (text.contains(name) || (!Json.str(u, "pos").isEmpty() && text.contains(Json.str(u, "pos"))))) {
                JsonObject hit = Json.obj("userId", Json.str(u, "userId"), "name", name, "pos", Json.str(u, "pos"),
                        "dept", st.deptName(Json.str(u, "deptId")));
                users.add(hit);
                if ("1".equals(Json.str(u, "expert"))) {
                    experts.add(hit);
                }
            }
        }
        JsonArray groups = new JsonArray();
        for (State.Group g : st.groups.values()) {
            if (!text.isEmpty() && text.contains(g.name)) {
                groups.add(Json.obj("groupId", g.id, "groupName", g.name, "groupType", g.type, "creatorId", g.creatorId,
                        "belongFlag", g.members.contains(uid)));
            }
        }
        JsonArray articles = new JsonArray();
        for (JsonObject a : st.list("articles")) {
            String title = Json.str(a, "title");
            if (!title.isEmpty() && !text.isEmpty() && (text.contains(title) || title.contains(text))) {
                articles.add(Json.obj("blogId", Json.str(a, "articleId"), "blogTitle", title,
                        "blogUrl", base + API + "publicaccount/article/detail?articleId=" + Json.str(a, "articleId"),
                        "createTime", Json.str(a, "time")));
            }
        }
        return Json.obj("expert", experts, "user", users, "groups", groups, "articles", articles);
    }

    /**
     * The assistant's answer to a text question: a card of type "ai" pointing at the question (its id),
     * of the kind that what matches the question's words calls for (people, groups, articles, micro
     * apps, the asker's own disk files); a plain reply when nothing does. base: the server's address.
     */
    static JsonObject assistantAnswer(State st, JsonObject question, String base) {
        JsonObject q = question.getAsJsonObject("message");
        if (!Json.str(q, "type").isEmpty() || (q.has("file") && !Json.str(q.getAsJsonObject("file"), "from").isEmpty())) {
            return null;
        }
        String text = Json.str(q, "msg");
        String uid = Json.str(question, "sender");
        JsonObject found = matches(st, text, uid, base);
        boolean expert = text.contains("专家");
        JsonArray people = found.getAsJsonArray(expert ? "expert" : "user");
        JsonArray groups = found.getAsJsonArray("groups");
        JsonArray articles = found.getAsJsonArray("articles");
        List<JsonObject> apps = new ArrayList<>();
        for (JsonObject a : st.microapps) {
            if (!Json.str(a, "name").isEmpty() && text.contains(Json.str(a, "name"))) {
                apps.add(a);
            }
        }
        List<State.PanNode> files = new ArrayList<>();
        for (State.PanNode n : st.pan.values()) {
            String stem = n.name.contains(".") ? n.name.substring(0, n.name.lastIndexOf('.')) : n.name;
            if (!n.dir && n.space.equals("user:" + uid) && !stem.isEmpty() && text.contains(stem)) {
                files.add(n);
            }
        }
        List<String> names = new ArrayList<>();
        for (JsonElement e : people) {
            names.add(Json.str(e.getAsJsonObject(), "name"));
        }
        for (JsonElement e : groups) {
            names.add(Json.str(e.getAsJsonObject(), "groupName"));
        }
        for (JsonElement e : articles) {
            names.add(Json.str(e.getAsJsonObject(), "blogTitle"));
        }
        for (JsonObject a : apps) {
            names.add(Json.str(a, "name"));
        }
        for (State.PanNode n : files) {
            names.add(n.name);
        }
        String named = String.join("、", names);
        String langJson = Json.obj("userName", named, "num", names.size()).toString();
        JsonObject card = Json.obj("type", "ai", "id", Json.str(question, "id"), "langJson", langJson);
        int kinds = (people.size() > 0 ? 1 : 0) + (groups.size() > 0 ? 1 : 0) + (articles.size() > 0 ? 1 : 0)
                + (apps.isEmpty() ? 0 : 1) + (files.isEmpty() ? 0 : 1);
        if (kinds == 0) {
            return Json.obj("msg", "没有找到与“" + text + "”相关的联系人、群组或文章");
        } else if (kinds > 1) {
            card.addProperty("subType", "multiple");
            card.addProperty("msg", "为您找到" + names.size() + "条结果，" + named);
        } else if (people.size() > 0) {
            JsonObject first = people.get(0).getAsJsonObject();
            card.addProperty("subType", people.size() == 1 ? "contact" : "contacts");
            card.addProperty("msg", "为您找到" + (expert ? "专家" : "联系人") + named);
            card.add("file", Json.obj("contact", Json.obj("userId", Json.str(first, "userId"),
                    "userName", Json.str(first, "name"), "departName", Json.str(first, "dept"))));
        } else if (groups.size() > 0) {
            JsonObject first = groups.get(0).getAsJsonObject();
            card.addProperty("subType", groups.size() == 1 ? "group" : "groups");
            card.addProperty("msg", "为您找到" + groups.size() + "个群组，" + named);
            card.add("file", Json.obj("id", Json.str(first, "groupId"), "name", Json.str(first, "groupName"),
                    "from", first.get("belongFlag").getAsBoolean() ? "1" : "0"));
        } else if (articles.size() == 1) {
            // one article: its page (the app adds the token after a "&") under its title, time and account
            JsonObject first = articles.get(0).getAsJsonObject();
            JsonObject art = st.find("articles", "articleId", Json.str(first, "blogId"));
            JsonObject account = account(st, Json.str(art, "accountId"));
            card.addProperty("subType", "Microinfo");
            card.addProperty("msg", "为您找到文章" + named);
            card.add("file", Json.obj("id", Json.str(first, "blogId"), "name", Json.str(first, "blogTitle"),
                    "previewUrl", Json.str(first, "blogUrl"), "createTime", Json.str(first, "createTime"),
                    "creatorName", account == null ? "" : Json.str(account, "name")));
        } else if (articles.size() > 0) {
            card.addProperty("subType", "Microinfos");
            card.addProperty("msg", "为您找到" + articles.size() + "篇文章，" + named);
        } else if (!apps.isEmpty()) {
            // a route word opens its screen; a page address gets a query for the token to join
            JsonObject app = apps.get(0);
            String uri = Json.str(app, "redirectUri");
            String page = pageAddress(base, uri) + (uri.startsWith("/") && !uri.contains("?") ? "?appId=" + Json.str(app, "appId") : "");
            card.addProperty("subType", "microapp");
            card.addProperty("msg", "为您找到应用" + Json.str(app, "name"));
            card.add("file", Json.obj("id", Json.str(app, "appId"), "name", Json.str(app, "name"), "previewUrl", page));
        } else {
            State.PanNode f = files.get(0);
            card.addProperty("subType", "file");
            card.addProperty("msg", "为您找到文件" + f.name);
            card.add("file", Json.obj("id", f.id, "uid", f.uid, "name", f.name,
                    "ext", f.name.contains(".") ? f.name.substring(f.name.lastIndexOf('.') + 1) : "", "size", f.size,
                    "createTime", String.valueOf(f.time), "creatorName", st.userName(f.owner),
                    "downloadUrl", base + PanApi.PF + "download?id=" + f.uid));
        }
        return card;
    }

    private static JsonArray page(JsonArray all, String type, String types, int page) {
        JsonArray out = new JsonArray();
        if (types.isEmpty() || "all".equals(types) || types.equals(type)) {
            for (int i = (page - 1) * PAGE; i < all.size() && i < page * PAGE; i++) {
                out.add(all.get(i));
            }
        }
        return out;
    }

    private static boolean canSee(State st, JsonObject m, String uid) {
        if (ImBroker.isGroupType(Json.str(m, "type"))) {
            State.Group g = st.group(Json.str(m, "discussionGroupId"));
            return g != null && g.members.contains(uid);
        }
        return uid.equals(Json.str(m, "sender")) || uid.equals(Json.str(m, "recipient"));
    }

    // ------------------------------------------------------------------ feed

    private static void registerFeeds(ReplacementServer s, State st, ImBroker im) {
        ReplacementServer.Handler publish = r -> {
            String uid = r.uid();
            if (uid == null) {
                return Json.fail("-1", "未登录");
            }
            String type = r.path.contains("question") ? "question" : r.path.contains("commend") ? "commend" : "ordinary";
            String feedId = st.newId("feed");
            String imageId = r.p("imageId");
            String imageUrl = imageId.isEmpty() ? "" : r.base() + FileApi.RES + "image/obtain/" + imageId;
            // the audience picked for the post: a group ("02") or a department ("03"), else everyone
            State.Group g = st.group(r.p("scopeId"));
            boolean dept = g == null && st.depts.containsKey(r.p("scopeId"));
            JsonObject f = Json.obj("feedId", feedId, "feedType", type, "commendType", r.p("commendLogo"),
                    "userId", uid, "userName", st.userName(uid), "userAvatarUrl", "",
                    "content", r.p("content"), "createTime", String.valueOf(System.currentTimeMillis()),
                    "time", System.currentTimeMillis(), "attachment", "", "bestAnswer", "", "imageId", imageId,
                    "imageUrl", imageUrl, "imageWidth", r.p("imageWidth"), "imageHeight", r.p("imageHeight"),
                    "mthumbnailUrl", imageId.isEmpty() ? "" : imageUrl + "_mobile",
                    "mthumbnailWidth", r.p("mthumbnailWidth"), "mthumbnailHeight", r.p("mthumbnailHeight"),
                    "latitude", r.p("latitude"), "longitude", r.p("longitude"), "positionDes", r.p("positionDes"),
                    "resourceId", feedId, "resourceType", type, "scopeId", r.p("scopeId"),
                    "scopeName", g != null ? g.name : dept ? st.deptName(r.p("scopeId")) : "", "scopeType", g != null ? "02" : dept ? "03" : "",
                    "supporters", new JsonArray(), "favorites", new JsonArray(), "topics", topics(r.p("content")));
            st.list("feeds").add(f);
            for (String friend : st.userSet(st.friends, uid)) {
                im.refresh(friend, Json.obj("type", "refresh_microblog_publish", "sender", uid), null);
            }
            return Json.ok("result", Json.obj("feedId", feedId, "resourceId", feedId, "small", imageUrl));
        };
        s.routes(publish, MOB + "microblog/ordinary/publish", MOB + "microblog/question/publish",
                MOB + "microblog/commend/publish");
        ReplacementServer.Handler list = r -> {
            String uid = r.uid();
            if (uid == null) {
                return Json.fail("-1", "未登录");
            }
            boolean friendsOnly = r.path.endsWith("friends/former");
            boolean favorite = r.path.endsWith("feed/favorite");
            boolean topic = r.path.endsWith("feed/topic");
            boolean personal = r.path.endsWith("feed/personal/former");
            List<JsonObject> hits = new ArrayList<>();
            for (JsonObject f : st.list("feeds")) {
                String author = Json.str(f, "userId");
                boolean ok = inAudience(st, f, uid) && (favorite ? has(f, "favorites", uid)
                        : topic ? has(f, "topics", r.p("topic"))
                        : personal ? author.equals(r.p("userId"))
                        : !friendsOnly || author.equals(uid) || st.isFriend(uid, author));
                if (ok) {
                    hits.add(0, f);
                }
            }
            int from = 0;
            if (!r.p("feedId").isEmpty()) {
                for (int i = 0; i < hits.size(); i++) {
                    if (Json.str(hits.get(i), "feedId").equals(r.p("feedId"))) {
                        from = i + 1;
                    }
                }
            } else if (r.params.containsKey("page")) {
                from = (Math.max(1, r.pInt("page", 1)) - 1) * PAGE;
            }
            JsonArray feeds = new JsonArray();
            for (int i = from; i < hits.size() && feeds.size() < PAGE; i++) {
                feeds.add(feedJson(st, hits.get(i), uid));
            }
            return Json.ok("feeds", feeds);
        };
        s.routes(list, MOB + "feed/friends/former", MOB + "feed/all/former", MOB + "feed/favorite", MOB + "feed/topic",
                MOB + "feed/personal/former");
        s.route(MOB + "microblog/original", r -> {
            JsonObject f = st.find("feeds", "feedId", r.p("id", "feedId"));
            return f == null ? Json.fail("1", "动态不存在") : Json.ok("feed", feedJson(st, f, r.uid()));
        });
        ReplacementServer.Handler mark = r -> {
            String uid = r.uid();
            JsonObject f = st.find("feeds", "feedId", r.p("feedId"));
            if (uid == null || f == null) {
                return Json.fail("1", "动态不存在");
            }
            String key = r.path.contains("favorite") ? "favorites" : "supporters";
            boolean add = r.path.endsWith("feed/support") || r.path.endsWith("favorite/declare");
            JsonArray l = f.getAsJsonArray(key);
            JsonArray next = new JsonArray();
            for (JsonElement e : l) {
                if (!e.getAsString().equals(uid)) {
                    next.add(e);
                }
            }
            if (add) {
                next.add(uid);
            }
            f.add(key, next);
            return Json.ok();
        };
        s.routes(mark, MOB + "feed/support", MOB + "feed/unsupport", MOB + "feed/favorite/declare", MOB + "feed/favorite/cancel");
        s.route(MOB + "feed/delete", r -> {
            boolean removed = st.list("feeds").removeIf(f -> Json.str(f, "feedId").equals(r.p("feedId"))
                    && Json.str(f, "userId").equals(r.uid()));
            return removed ? Json.ok() : Json.fail("1", "只能删除自己的动态");
        });
        s.route(MOB + "comment/obtain", r -> {
            JsonArray comments = new JsonArray();
            for (JsonObject c : st.list("comments")) {
                if (Json.str(c, "commentedId").equals(r.p("id"))) {
                    comments.add(c);
                }
            }
            return Json.ok("comments", comments);
        });
        s.route(MOB + "comment/publish", r -> {
            String uid = r.uid();
            JsonObject f = st.find("feeds", "feedId", r.p("commentedId"));
            if (uid == null || f == null) {
                return Json.fail("1", "动态不存在");
            }
            if (r.p("content").trim().isEmpty()) {
                return Json.fail("1", "评论不能为空");
            }
            JsonObject c = Json.obj("commentId", st.newId("c"), "commentedId", r.p("commentedId"),
                    "commentedType", r.p("commentedType"), "content", r.p("content"), "userId", uid,
                    "userName", st.userName(uid), "userAvatar", "", "commentTime", String.valueOf(System.currentTimeMillis()));
            st.list("comments").add(c);
            return Json.ok("result", c);
        });
        s.route(MOB + "comment/delete", r -> {
            boolean removed = st.list("comments").removeIf(c -> Json.str(c, "commentId").equals(r.p("commentId"))
                    && Json.str(c, "userId").equals(r.uid()));
            return removed ? Json.ok() : Json.fail("1", "只能删除自己的评论");
        });
        s.route(MOB + "microblog/question/adopt", r -> {
            JsonObject f = st.find("feeds", "feedId", r.p("questionId"));
            JsonObject c = st.find("comments", "commentId", r.p("answerId"));
            if (f == null || c == null || !Json.str(f, "userId").equals(r.uid())) {
                return Json.fail("1", "无权操作");
            }
            f.addProperty("bestAnswerId", Json.str(c, "commentId"));
            f.addProperty("bestAnswer", Json.str(c, "content"));
            f.addProperty("bestContent", Json.str(c, "content"));
            f.addProperty("bestUserName", Json.str(c, "userName"));
            f.addProperty("bestAnswerTime", String.valueOf(System.currentTimeMillis()));
            return Json.ok();
        });
    }

    private static JsonArray topics(String content) {
        JsonArray out = new JsonArray();
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("#([^#]+)#").matcher(content);
        while (m.find()) {
            out.add(m.group(1));
        }
        return out;
    }

    private static boolean has(JsonObject o, String key, String value) {
        for (JsonElement e : o.getAsJsonArray(key)) {
            if (e.getAsString().equals(value)) {
                return true;
            }
        }
        return false;
    }

    /** A post to a group or department is seen by its author and that group's or department's members. */
    private static boolean inAudience(State st, JsonObject f, String uid) {
        String scope = Json.str(f, "scopeId");
        State.Group g = st.group(scope);
        if (Json.str(f, "userId").equals(uid) || (g == null && !st.depts.containsKey(scope))) {
            return true;
        }
        return g != null ? g.members.contains(uid) : ContactApi.deptsOf(st, uid).contains(scope);
    }

    private static JsonObject feedJson(State st, JsonObject f, String viewer) {
        JsonObject out = f.deepCopy();
        int comments = 0;
        for (JsonObject c : st.list("comments")) {
            if (Json.str(c, "commentedId").equals(Json.str(f, "feedId"))) {
                comments++;
            }
        }
        out.addProperty("supportAmount", String.valueOf(f.getAsJsonArray("supporters").size()));
        out.addProperty("supportFlag", String.valueOf(viewer != null && has(f, "supporters", viewer)));
        out.addProperty("favoriteFlag", String.valueOf(viewer != null && has(f, "favorites", viewer)));
        out.addProperty("commentAmount", String.valueOf(comments));
        out.remove("supporters");
        out.remove("favorites");
        return out;
    }

    // ------------------------------------------------------------------ official accounts

    /** A micro app's page as a full address on this server; the names the app routes itself stay as they are. */
    private static String pageAddress(String base, String redirectUri) {
        return redirectUri.startsWith("/") ? base + redirectUri : redirectUri;
    }

    private static JsonObject accountJson(State st, JsonObject a, String uid) {
        JsonObject out = Json.obj("id", Json.str(a, "id"), "type", Json.str(a, "type").isEmpty() ? "0" : Json.str(a, "type"),
                "avatar", Json.str(a, "id"), "introduction", Json.str(a, "introduction"), "name", Json.str(a, "name"),
                "organization", Json.str(a, "organization"), "followStatus", "0", "notificationStatus", "1");
        JsonObject f = null;
        for (JsonObject o : st.list("follows")) {
            if (Json.str(o, "userId").equals(uid) && Json.str(o, "accountId").equals(Json.str(a, "id"))) {
                f = o;
            }
        }
        if (f != null) {
            out.addProperty("followStatus", "1");
            out.addProperty("notificationStatus", Json.str(f, "notificationStatus"));
        }
        return out;
    }

    private static JsonObject account(State st, String id) {
        for (JsonObject a : st.publicAccounts) {
            if (Json.str(a, "id").equals(id)) {
                return a;
            }
        }
        return null;
    }

    private static void registerOfficialAccounts(ReplacementServer s, State st) {
        s.route(API + "publicaccount/detail", r -> {
            JsonObject a = account(st, r.p("publicAccountId", "id"));
            return a == null ? Json.fail("1", "公众号不存在") : Json.ok("data", accountJson(st, a, r.uid()).toString());
        });
        ReplacementServer.Handler follow = r -> {
            String uid = r.uid();
            JsonObject a = account(st, r.p("followedId", "publicAccountId"));
            if (uid == null || a == null) {
                return Json.fail("1", "公众号不存在");
            }
            boolean on = r.path.endsWith("/follow");
            st.list("follows").removeIf(o -> Json.str(o, "userId").equals(uid) && Json.str(o, "accountId").equals(Json.str(a, "id")));
            if (on) {
                st.list("follows").add(Json.obj("userId", uid, "accountId", Json.str(a, "id"), "notificationStatus", "1"));
            }
            s.im.refresh(uid, Json.obj("type", "refresh_public_account_follow_status", "contactId", Json.str(a, "id"),
                    "state", on ? "1" : "0", "sender", r.p("deviceType")), null);
            return Json.ok("data", Json.obj("status", on ? "1" : "0").toString());
        };
        s.routes(follow, API + "publicaccount/follow", API + "publicaccount/unfollow");
        s.route(API + "publicaccount/notification/update", r -> {
            for (JsonObject o : st.list("follows")) {
                if (Json.str(o, "userId").equals(r.uid()) && Json.str(o, "accountId").equals(r.p("publicAccountId"))) {
                    o.addProperty("notificationStatus", "0".equals(r.p("status")) ? "0" : "1");
                    return Json.ok();
                }
            }
            return Json.fail("1", "未关注该公众号");
        });
        s.route(API + "panel-recent-public-account", r -> {
            JsonArray data = new JsonArray();
            for (JsonObject a : st.publicAccounts) {
                JsonObject j = accountJson(st, a, r.uid());
                if ("1".equals(Json.str(j, "followStatus"))) {
                    data.add(j);
                }
            }
            return Json.ok("data", data);
        });
        s.route(API + "publicaccount/followed", r -> {
            JsonArray data = new JsonArray();
            for (JsonObject a : st.publicAccounts) {
                JsonObject j = accountJson(st, a, r.uid());
                if ("1".equals(Json.str(j, "followStatus"))) {
                    data.add(j);
                }
            }
            return Json.ok("data", data);
        });
        s.route(API + "publicaccount/search", r -> {
            JsonArray data = new JsonArray();
            for (JsonObject a : st.publicAccounts) {
                if (Json.str(a, "name").contains(r.p("q"))) {
                    data.add(accountJson(st, a, r.uid()));
                }
            }
            return Json.ok("data", data);
        });
        s.route(API + "publicaccount/article/detail", r -> {
            JsonObject art = st.find("articles", "articleId", r.p("articleId"));
            String html = "<html><head><meta charset=\"utf-8\"></head><body>"
                    + (art == null ? "文章不存在" : "<h3>" + Json.str(art, "title") + "</h3><div>" + Json.str(art, "content") + "</div>")
                    + "</body></html>";
            r.send(art == null ? 404 : 200, "text/html;charset=UTF-8", html.getBytes("UTF-8"));
            return null;
        });
    }

    // ------------------------------------------------------------------ collections

    private static void registerCollections(ReplacementServer s, State st) {
        // a chat message kept in the user's collection
        s.route(API + "collection/record/save", r -> {
            String uid = r.uid();
            JsonObject m = st.messageById.get(r.p("id"));
            if (uid == null || m == null) {
                return Json.fail("1", "消息不存在");
            }
            JsonObject body = m.getAsJsonObject("message");
            JsonObject file = body.has("file") && body.get("file").isJsonObject() ? body.getAsJsonObject("file") : null;
            String from = file == null ? "" : Json.str(file, "from");
            int type = from.equals("image") ? 1 : from.equals("file") ? 2 : from.equals("CloudFile") ? 3
                    : from.equals("video") ? 4 : from.equals("location") ? 5 : 0;
            String sender = Json.str(m, "sender");
            JsonObject sUser = st.users.get(sender);
            st.list("collections").add(Json.obj("id", st.newId("col"), "owner", uid, "collectType", type,
                    "type", Json.str(m, "type"), "sender", sender, "senderName", Json.str(m, "senderName"),
                    "senderDept", st.deptName(Json.str(sUser, "deptId")), "senderPosition", Json.str(sUser, "pos"),
                    "senderCompany", Json.str(sUser, "company"), "recipient", Json.str(m, "recipient"),
                    "discussionGroupId", Json.str(m, "discussionGroupId"), "discussionGroupName", Json.str(m, "name"),
                    "message", body.toString(), "textMsg", Json.str(body, "msg"), "msgFileBean", file,
                    "time", System.currentTimeMillis(), "remarks", new JsonArray(), "introduce", ""));
            return Json.ok("msg", "收藏成功");
        });
        s.route(API + "collection/save", r -> {
            String uid = r.uid();
            if (uid == null) {
                return Json.fail("-1", "未登录");
            }
            // an article is kept as the account's message carrying it
            JsonObject art = st.find("articles", "articleId", r.p("id"));
            JsonObject pa = art == null ? null : account(st, Json.str(art, "accountId"));
            String message = art == null ? r.p("extraParams") : Json.obj("file", Json.obj("from", "public_account_article",
                    "content", Json.obj("articleId", Json.str(art, "articleId"), "title", Json.str(art, "title"),
                            "brief", Json.str(art, "content"), "time", Json.num(art, "time", 0),
                            "pubAccountId", Json.str(art, "accountId"), "pubAccountName", pa == null ? "" : Json.str(pa, "name")))).toString();
            st.list("collections").add(Json.obj("id", st.newId("col"), "owner", uid,
                    "collectType", "public_account_article".equals(r.p("type")) ? 7 : 6, "type", r.p("type"),
                    "sender", r.p("id"), "message", message, "textMsg", r.p("id"),
                    "time", System.currentTimeMillis(), "remarks", new JsonArray(), "introduce", ""));
            return Json.ok("msg", "收藏成功");
        });
        s.route(API + "collection/list", r -> {
            long before = r.pLong("time", Long.MAX_VALUE);
            JsonArray result = new JsonArray();
            List<JsonObject> all = st.list("collections");
            for (int i = all.size() - 1; i >= 0 && result.size() < PAGE; i--) {
                JsonObject c = all.get(i);
                if (Json.str(c, "owner").equals(r.uid()) && Json.num(c, "time", 0) < before) {
                    result.add(c);
                }
            }
            return Json.ok("result", result);
        });
        s.route(API + "collection/delete", r -> st.list("collections").removeIf(c -> Json.str(c, "id").equals(r.p("id"))
                && Json.str(c, "owner").equals(r.uid())) ? Json.ok("msg", "删除成功") : Json.fail("1", "收藏不存在"));
        s.route(API + "collection/remark", r -> {
            JsonObject c = st.find("collections", "id", r.p("id"));
            if (c == null || !Json.str(c, "owner").equals(r.uid())) {
                return Json.fail("1", "收藏不存在");
            }
            JsonArray remarks = new JsonArray();
            for (String t : r.p("remarks").split("[,，]")) {
                if (!t.trim().isEmpty()) {
                    remarks.add(t.trim());
                }
            }
            c.add("remarks", remarks);
            return Json.ok("msg", "保存成功");
        });
    }
}
