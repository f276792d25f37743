/*
 * Replacement of the app's backend (stubs/server): the pingan module (paths under the web url the
 * module calls imKey: ads and the user's role, quick Q&A, products, projects and stages, branches,
 * invitations, password change, the web pages' token) and the mail server (MailUrls' paths under
 * /mailclient/mail/, answering {retcode, retmsg}). Records come from the "lists" of seed.json.
 */
package com.zalteto.cflac.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.Map;

final class PinganApi {
    private static final String WEB = "/co/";
    private static final String MOB = WEB + "mobile/";
    private static final String MAIL = "/mailclient/mail/";

    private PinganApi() {}

    static void register(ReplacementServer s) {
        State st = s.state;

        // the user's role: 2 talks to a customer manager, 3 to the service group of the company
        s.route(WEB + "AdInfo/adInfo/getMaxUpdTimeAdInfo", r -> {
            if (r.uid() == null) {
                return Json.fail("-1", "未登录");
            }
            JsonObject role = st.find("pinganRoles", "userId", r.uid());
            if (role == null) {
                return Json.ok("data", Json.obj("role", "1", "adinfo", new JsonObject()));
            }
            JsonObject data = Json.obj("role", Json.str(role, "role"), "adinfo", new JsonObject(),
                    "orgName", Json.str(role, "orgName"));
            JsonObject group = st.find("pinganGroups", "orgName", Json.str(role, "orgName"));
            data.addProperty("existTeam", group == null ? "0" : "1");
            if (group != null) {
                data.add("groupInfo", group);
            }
            data.add("productMgrs", role.has("productMgrs") ? role.get("productMgrs") : new JsonArray());
            return Json.ok("data", data);
        });
        s.route(WEB + "AdInfo/adInfo/creategroup", r -> {
            JsonObject role = st.find("pinganRoles", "userId", r.p("creatorid"));
            st.list("pinganGroups").add(Json.obj("groupid", r.p("groupid"), "groupname", r.p("groupname"),
                    "creatorid", r.p("creatorid"), "orgName", role == null ? "" : Json.str(role, "orgName")));
            return Json.ok();
        });
        s.route(MOB + "quickQA/getquickaqInfo", r -> {
            JsonObject role = r.uid() == null ? null : st.find("pinganRoles", "userId", r.uid());
            JsonObject mgr = role == null ? null : st.users.get(Json.str(role, "customerMgr"));
            return Json.ok("data", Json.obj("customerMgrVO", Json.obj("user_id", Json.str(mgr, "userId"),
                    "name", Json.str(mgr, "userName"), "mobilephone", Json.str(mgr, "mobilephone"))));
        });

        // products by category, 9 a page
        s.route(MOB + "featureproduct/list", r -> {
            int page = r.pInt("page", 1);
            JsonArray data = new JsonArray();
            int i = 0;
            for (JsonObject p : st.list("products")) {
                if (Json.str(p, "type").equals(r.p("type")) && i++ >= (page - 1) * 9 && data.size() < 9) {
                    data.add(p);
                }
            }
            return Json.ok("data", data);
        });
        s.route(MOB + "featureproduct/info", r -> {
            JsonObject p = st.find("products", "productId", r.p("productId"));
            return p == null ? Json.fail("1", "产品不存在") : Json.ok("data", p);
        });

        // projects the user launched or takes part in
        s.route(MOB + "project/list", r -> {
            JsonArray data = new JsonArray();
            for (JsonObject p : st.list("projects")) {
                if (member(p, r.uid())) {
                    JsonObject o = p.deepCopy();
                    o.addProperty("luancher", r.uid().equals(Json.str(p, "launcherId")) ? "0" : "1");
                    data.add(o);
                }
            }
            return data.size() == 0 ? Json.fail("1", "暂无项目") : Json.ok("data", data);
        });
        s.route(MOB + "project/info", r -> {
            JsonObject p = st.find("projects", "proId", r.p("proId"));
            return p == null ? Json.fail("1", "项目不存在") : Json.ok("data", p);
        });
        s.route(MOB + "project/delete", r -> {
            JsonObject p = st.find("projects", "proId", r.p("proId"));
            if (p == null || !Json.str(p, "launcherId").equals(r.uid())) {
                return Json.fail("1", "只有发起人可以删除项目");
            }
            st.list("projects").remove(p);
            return Json.ok();
        });
        // edits the current stage; a finished stage moves the project on, status 3 ends it
        s.route(MOB + "project/update", r -> {
            JsonObject p = st.find("projects", "proId", r.p("proId"));
            if (p == null) {
                return Json.fail("1", "项目不存在");
            }
            for (JsonElement e : p.getAsJsonArray("projectStageInfoVOs")) {
                JsonObject stage = e.getAsJsonObject();
                if (Json.str(stage, "proStaSeq").equals(r.p("currentStep"))) {
                    stage.addProperty("target", r.p("target"));
                    stage.addProperty("progress", r.p("progress"));
                    stage.addProperty("delayReason", r.p("delayReason"));
                    if ("1".equals(r.p("stageFinish"))) {
                        stage.addProperty("proStaStatus", "2");
                        p.addProperty("currentStep", String.valueOf(Integer.parseInt(r.p("currentStep")) + 1));
                    }
                }
            }
            p.addProperty("projectStats", r.p("projectStatus"));
            return Json.ok();
        });

        s.route(MOB + "branch/pro_bank_info/getBranchList", r -> Json.ok("data", st.list("branches")));
        s.route(MOB + "branch/pro_bank_info/getSingleBranch", r -> {
            JsonObject b = st.find("branches", "id", r.p("id"));
            return b == null ? Json.fail("1", "支行不存在") : Json.ok("data", b);
        });

        // invitations to the user; the calendar holds those of one day
        ReplacementServer.Handler invites = r -> {
            JsonArray data = new JsonArray();
            for (JsonObject i : st.list("invites")) {
                if (Json.str(i, "inviteeId").equals(r.uid())
                        && (r.p("date").isEmpty() || Json.str(i, "inviteDate").startsWith(r.p("date")))) {
                    data.add(i);
                }
            }
            return data.size() == 0 ? Json.fail("1", "暂无邀约") : Json.ok("data", data);
        };
        s.routes(invites, MOB + "invite/list", MOB + "invite/calendar");

        s.route(MOB + "userprofile/updatepassword", r -> {
            String uid = r.uid();
            if (uid == null) {
                return Json.fail("-1", "未登录");
            }
            if (!decode(r.p("oldpwd")).equals(st.passwords.get(uid))) {
                return Json.fail("1", "原密码错误");
            }
            if (!r.p("newpwd").equals(r.p("repeatpwd"))) {
                return Json.fail("1", "两次输入的密码不一致");
            }
            st.passwords.put(uid, decode(r.p("newpwd")));
            return Json.ok();
        });

        // the profile filled in at the first login; a new mobile number needs its SMS code
        s.route(MOB + "userprofile/updateforfirst", r -> {
            JsonObject u = r.uid() == null ? null : st.users.get(r.uid());
            if (u == null) {
                return Json.fail("-1", "未登录");
            }
            String mobile = r.p("mobilephone");
            if (!mobile.isEmpty()) {
                JsonObject sent = st.find("smsCodes", "mobile", mobile);
                if (sent == null || !Json.str(sent, "code").equals(r.p("phoneVerification"))) {
                    return Json.fail("1", "验证码错误");
                }
                u.addProperty("mobilephone", mobile);
            }
            String[][] fields = {{"username", "userName"}, {"position", "pos"}, {"telephone", "telephone"}, {"email", "email"}};
            for (String[] f : fields) {
                if (!r.p(f[0]).isEmpty()) {
                    u.addProperty(f[1], r.p(f[0]));
                }
            }
            return Json.ok();
        });

        // the token the pingan web pages take (CommonUtils.tokenUrl)
        s.route("/rest/user/app/token", r -> {
            if (!st.users.containsKey(r.p("userId"))) {
                return Json.obj("code", 1, "msg", "用户不存在");
            }
            String token = st.token();
            st.list("appTokens").add(Json.obj("token", token, "userId", r.p("userId"), "groupId", r.p("groupId")));
            return Json.obj("code", 0, "token", token);
        });

        registerMail(s, st);
    }

    private static boolean member(JsonObject p, String uid) {
        if (uid == null) {
            return false;
        }
        if (uid.equals(Json.str(p, "launcherId"))) {
            return true;
        }
        for (JsonElement e : p.getAsJsonArray("playerIds")) {
            if (uid.equals(e.getAsString())) {
                return true;
            }
        }
        return false;
    }

    /** The pingan screens send passwords Base64-encoded (PasswordEncoder). */
    static String decode(String pwd) {
        try {
            return new String(Base64.getDecoder().decode(pwd), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return pwd;
        }
    }

    // ------------------------------------------------------------------ mail

    private static JsonObject mailOk(Object... kv) {
        JsonObject o = Json.obj("retcode", "0", "retmsg", "");
        for (Map.Entry<String, JsonElement> e : Json.obj(kv).entrySet()) {
            o.add(e.getKey(), e.getValue());
        }
        return o;
    }

    private static JsonObject mailFail(String msg) {
        return Json.obj("retcode", "1", "retmsg", msg);
    }

    /** Whether the sent mail is addressed (to or cc) to the user's address. */
    private static boolean receives(State st, JsonObject m, String uid) {
        String email = Json.str(st.users.get(uid), "email");
        return !email.isEmpty() && !"1".equals(Json.str(m, "draft"))
                && (Json.str(m, "toMail").contains(email) || Json.str(m, "ccMail").contains(email));
    }

    private static JsonObject listItem(State st, JsonObject m, String uid) {
        int attachments = attachments(st, Json.str(m, "mailId")).size();
        return Json.obj("mailId", Json.str(m, "mailId"), "title", Json.str(m, "title"),
                "fromUserId", Json.str(m, "fromUserId"), "fromName", st.userName(Json.str(m, "fromUserId")),
                "toUserId", Json.str(m, "toUserId"), "ccUserId", Json.str(m, "ccUserId"),
                "sendTime", Json.str(m, "sendTime"),
                "hasAttachment", attachments > 0, "attachmentNum", attachments,
                "isRead", m.getAsJsonObject("read").has(uid), "isStar", m.getAsJsonObject("star").has(uid));
    }

    /** The ids of the users whose addresses the address list names, comma-separated. */
    private static String userIds(State st, String mails) {
        StringBuilder ids = new StringBuilder();
        for (JsonObject u : st.users.values()) {
            if (!Json.str(u, "email").isEmpty() && mails.contains(Json.str(u, "email"))) {
                ids.append(ids.length() > 0 ? "," : "").append(Json.str(u, "userId"));
            }
        }
        return ids.toString();
    }

    private static JsonArray attachments(State st, String mailId) {
        JsonArray out = new JsonArray();
        for (JsonObject a : st.list("mailAttachments")) {
            if (mailId.equals(Json.str(a, "mailId"))) {
                out.add(a);
            }
        }
        return out;
    }

    /** The draft that one compose's uploads and mail share, made on first use. */
    private static JsonObject draft(State st, String mailId, String uid) {
        JsonObject m = mailId.isEmpty() ? null : st.find("mails", "mailId", mailId);
        if (m == null || !"1".equals(Json.str(m, "draft"))) {
            m = Json.obj("mailId", st.newId("mail"), "fromUserId", uid, "draft", "1",
                    "read", new JsonObject(), "star", new JsonObject(), "deleted", new JsonObject());
            st.list("mails").add(m);
        }
        return m;
    }

    private static void registerMail(ReplacementServer s, State st) {
        ReplacementServer.Handler send = r -> {
            String uid = r.p("userId");
            if (!st.users.containsKey(uid)) {
                return mailFail("用户不存在");
            }
            boolean isDraft = r.path.endsWith("saveMailDraft");
            if (!isDraft && r.p("toMail").isEmpty()) {
                return mailFail("请填写收件人");
            }
            // a compose's mailId is its draft; a reply's is the original mail, and makes a new one
            JsonObject m = draft(st, r.p("mailId"), uid);
            for (String k : new String[] {"toName", "toMail", "ccName", "ccMail", "title", "content"}) {
                m.addProperty(k, r.p(k));
            }
            m.addProperty("toUserId", userIds(st, r.p("toMail")));
            m.addProperty("ccUserId", userIds(st, r.p("ccMail")));
            m.addProperty("draft", isDraft ? "1" : "0");
            m.addProperty("sendTime", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
            if (!r.p("attIds").isEmpty()) {
                for (String id : r.p("attIds").split(",")) {
                    JsonObject a = st.find("mailAttachments", "id", id);
                    if (a != null) {
                        JsonObject copy = a.deepCopy();
                        copy.addProperty("mailId", Json.str(m, "mailId"));
                        st.list("mailAttachments").add(copy);
                    }
                }
            }
            return mailOk("mailId", Json.str(m, "mailId"));
        };
        s.routes(send, MAIL + "sender/rest/sendMail", MAIL + "sender/rest/saveMailDraft");

        // fetching from the outside mail server: the store already holds every mail
        s.route(MAIL + "receiver/rest/receive", r -> mailOk());
        ReplacementServer.Handler list = r -> {
            String uid = r.p("userId");
            boolean inbox = r.path.contains("receiver");
            JsonArray data = new JsonArray();
            for (int i = st.list("mails").size() - 1; i >= 0; i--) {
                JsonObject m = st.list("mails").get(i);
                boolean mine = inbox ? receives(st, m, uid)
                        : uid.equals(Json.str(m, "fromUserId")) && !"1".equals(Json.str(m, "draft"));
                if (mine && !m.getAsJsonObject("deleted").has(uid + (inbox ? ":in" : ":out"))) {
                    data.add(listItem(st, m, uid));
                }
            }
            return mailOk("data", data, "totalNum", data.size());
        };
        s.routes(list, MAIL + "receiver/rest/getList", MAIL + "sender/rest/getList");
        s.route(MAIL + "sender/rest/getMailNum", r -> {
            int total = 0;
            int unread = 0;
            for (JsonObject m : st.list("mails")) {
                if (receives(st, m, r.p("userId")) && !m.getAsJsonObject("deleted").has(r.p("userId") + ":in")) {
                    total++;
                    unread += m.getAsJsonObject("read").has(r.p("userId")) ? 0 : 1;
                }
            }
            return mailOk("totalNum", total, "unreadNum", unread);
        });
        ReplacementServer.Handler content = r -> {
            JsonObject m = st.find("mails", "mailId", r.p("mailId"));
            if (m == null) {
                return mailFail("邮件不存在");
            }
            m.getAsJsonObject("read").addProperty(r.p("userId"), true);
            return mailOk("data", Json.obj("content", Json.str(m, "content"), "title", Json.str(m, "title")));
        };
        s.routes(content, MAIL + "receiver/rest/getContent", MAIL + "sender/rest/getContent");
        s.route(MAIL + "receiver/rest/setReceiveStar", r -> {
            JsonObject m = st.find("mails", "mailId", r.p("mailId"));
            if (m == null) {
                return mailFail("邮件不存在");
            }
            if ("1".equals(r.p("isStar"))) {
                m.getAsJsonObject("star").addProperty(r.p("userId"), true);
            } else {
                m.getAsJsonObject("star").remove(r.p("userId"));
            }
            return mailOk();
        });
        ReplacementServer.Handler delete = r -> {
            JsonObject m = st.find("mails", "mailId", r.p("mailId"));
            if (m == null) {
                return mailFail("邮件不存在");
            }
            m.getAsJsonObject("deleted").addProperty(r.p("userId") + (r.path.contains("receiver") ? ":in" : ":out"), true);
            return mailOk();
        };
        s.routes(delete, MAIL + "receiver/rest/deleteReceive", MAIL + "sender/rest/delete", MAIL + "receiver/rest/delete");
        // the sender, then the To and Cc users of the mail
        s.route(MAIL + "receiver/rest/getMailUserList", r -> {
            JsonObject m = st.find("mails", "mailId", r.p("mailId"));
            if (m == null) {
                return mailFail("邮件不存在");
            }
            JsonArray data = new JsonArray();
            for (JsonObject u : st.users.values()) {
                String email = Json.str(u, "email");
                if (Json.str(u, "userId").equals(Json.str(m, "fromUserId")) || (!email.isEmpty()
                        && (Json.str(m, "toMail").contains(email) || Json.str(m, "ccMail").contains(email)))) {
                    data.add(Json.obj("userId", Json.str(u, "userId"), "name", Json.str(u, "userName"), "email", email));
                }
            }
            return mailOk("data", data, "totalNum", data.size());
        });
        s.route(MAIL + "attachment/rest/getMailAttachmentList", r -> mailOk("data", attachments(st, r.p("mailId"))));
        // uploads go to the compose's draft; the answer carries the draft's id
        ReplacementServer.Handler upload = r -> {
            JsonObject m = draft(st, r.p("mailId"), r.p("userId"));
            Req.Part part = r.file("file");
            String title = part != null ? part.fileName : r.p("fileFullName");
            String id = part != null ? FileApi.store(st, part, r.p("userId"), "att").id : st.newId("att");
            st.list("mailAttachments").add(Json.obj("id", id, "mailId", Json.str(m, "mailId"), "title", title,
                    "attSize", part != null ? String.valueOf(part.data.length) : r.p("size"),
                    "attType", title.contains(".") ? title.substring(title.lastIndexOf('.') + 1) : r.p("fileType"),
                    "panUrl", r.p("panUrl")));
            return Json.obj("code", "0", "attId", id, "mailId", Json.str(m, "mailId"));
        };
        s.routes(upload, MAIL + "attachment/rest/upload", MAIL + "attachment/rest/uploadPanUrl");
        s.route(MAIL + "attachment/rest/deleteAttachment", r -> {
            for (String id : r.p("attIds").split(",")) {
                st.list("mailAttachments").removeIf(a -> id.equals(Json.str(a, "id")));
            }
            return mailOk();
        });
    }
}
