/*
 * Replacement of the app's backend (stubs/server): video conferences and trainings (reservation,
 * start, lists by state, the conference group, sign-in, sign-up, notices, vote apps), voice
 * teleconference invitations, and the meeting groups' meetings (party conferences). The video and
 * voice media themselves are not served here.
 */
package com.zalteto.cflac.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Registers the video conference, training, teleconference and meeting-group routes on the server;
 * the handlers keep no fields of their own and read and change the shared State and ImBroker
 * passed in. Conferences and trainings are plain JSON objects in the "conferences" list, and their
 * status is never stored but derived by status() whenever they are read.
 */
final class ConferenceApi {
    private static final String WEB = "/co/";
    /**
     * Total parties allowed across conferences whose times overlap; remain/partis subtracts the
     * overlapping conferences' confParties from it.
     */
    private static final int CAPACITY = 100;

    private ConferenceApi() {}

    /**
     * Each route is a lambda that captures st and im, so every request works on the same in-memory
     * state and there is no persistence between handlers beyond it.
     */
    static void register(ReplacementServer s) {
        State st = s.state;
        ImBroker im = s.im;
        // The same handlers are bound under /co/conference/ and /co/train/. conf() does not filter
        // by kind, so a confId or confNumber reaches a record of either kind through either
        // prefix.
        for (String kind : new String[] {"conference", "train"}) {
            String base = WEB + kind + "/";
            s.route(base + "reservation", r -> reserve(st, im, r, kind));
            ReplacementServer.Handler modify = r -> modify(st, r);
            s.routes(modify, base + "modify", base + "opening/modify");
            s.route(base + "cancel", r -> {
                // Only the creator (the record's userId) may cancel; a caller without a uid never
                // matches. Cancelling only sets a flag, so the record stays listed and status()
                // reports it as "9".
                JsonObject c = conf(st, "confId", r.p("confId"));
                if (c == null || !Json.str(c, "userId").equals(r.uid())) {
                    return Json.fail("1", "无权操作");
                }
                c.addProperty("cancelled", true);
                return Json.ok();
            });
            s.route(base + "start", r -> {
                // Start looks the conference up by its nine-digit confNumber rather than confId,
                // and any signed-in user may start it. The checks run in order: existence,
                // password, then cancellation.
                JsonObject c = conf(st, "confNumber", r.p("confNumber"));
                if (c == null || r.uid() == null) {
                    return Json.fail("1", "会议不存在");
                }
                // An empty stored password means no password is required.
                if (!Json.str(c, "confPassword").isEmpty() && !Json.str(c, "confPassword").equals(r.p("password"))) {
                    return Json.fail("1", "会议密码错误");
                }
                if (c.has("cancelled") && c.get("cancelled").getAsBoolean()) {
                    return Json.fail("1", "会议已取消");
                }
                // Marking it started moves status() from "0" to "2", or from "8" to "3" once its
                // end time has passed.
                c.addProperty("started", true);
                return Json.ok("data", Json.obj("creatorId", Json.str(c, "userId"),
                        "resvData", Json.obj("protocolHostStartUrl", hostUrl(r, c))));
            });
            s.route(base + "bygroup", r -> {
                // A non-empty confId takes priority over groupId. conf() returns null for an empty
                // value, so with both empty the lookup fails.
                JsonObject c = !r.p("confId").isEmpty() ? conf(st, "confId", r.p("confId")) : conf(st, "groupId", r.p("groupId"));
                if (c == null) {
                    return Json.fail("1", "会议不存在");
                }
                return Json.ok("data", detail(st, r, c));
            });
            s.route(base + "remain/partis", r -> {
                // The requested window is [start, start + duration minutes), with duration
                // defaulting to 60. Two windows overlap when each starts before the other ends, so
                // back-to-back windows do not collide. Example: the request is 10:00 for 60
                // minutes; a 10:30 conference with 40 parties counts, but one starting at 11:00
                // does not, giving 60 remaining.
                long start = r.pLong("startTime", System.currentTimeMillis());
                long end = start + r.pLong("duration", 60) * 60000L;
                int used = 0;
                for (JsonObject c : st.list("conferences")) {
                    long cs = Json.num(c, "startTime", 0);
                    long ce = cs + Json.num(c, "duration", 0) * 60000L;
                    // The conference being edited (same confNumber) and cancelled ones are left
                    // out. Finished ones still count if their window overlaps.
                    if (!Json.str(c, "confNumber").equals(r.p("confNumber")) && cs < end && start < ce
                            && !(c.has("cancelled") && c.get("cancelled").getAsBoolean())) {
                        used += (int) Json.num(c, "confParties", 0);
                    }
                }
                // The result is clamped at 0 when existing bookings already exceed the capacity.
                return Json.ok("remainNumPartis", Math.max(0, CAPACITY - used));
            });
        }
        // Living is status 2 and scheduled is 0. The finished list also gathers expired-unstarted
        // and cancelled records (see list()).
        s.route(WEB + "conference/living/list", r -> list(st, r, "2"));
        s.route(WEB + "conference/finished/list", r -> list(st, r, "3"));
        s.route(WEB + "conference/scheduled/list", r -> list(st, r, "0"));
        // Any signed-in user may reserve; only a missing uid gives 0.
        s.route(WEB + "conference/user/auth", r -> Json.ok("data", Json.obj("reservation", r.uid() == null ? 0 : 1)));

        // sign-in of a conference or training group
        s.route(WEB + "conference/signin", r -> {
            // The groupId parameter may be a group id or a meeting id. When no group has that id,
            // membership is checked against the meeting's teamId group instead.
            State.Group g = st.group(r.p("groupId"));
            JsonObject meeting = st.find("meetings", "meetingId", r.p("groupId"));
            if (g == null && meeting != null) {
                g = st.group(Json.str(meeting, "teamId")); // a meeting group's meeting (its sign-in QR code)
            }
            if (g == null || !g.members.contains(r.uid())) {
                return Json.fail("1", "不是会议成员");
            }
            // The sign-in is keyed by the raw groupId parameter, which is the meeting id for
            // meetings; discussion/detail looks sign-ins up by meetingId in the same way. A repeat
            // sign-in keeps the first record and its time.
            if (signIn(st, r.p("groupId"), r.uid()) == null) {
                st.list("signIns").add(Json.obj("groupId", r.p("groupId"), "userId", r.uid(), "userName", st.userName(r.uid()),
                        "signInTime", System.currentTimeMillis()));
            }
            return Json.ok();
        });
        // Returns "1" when the caller has a sign-in under this groupId, else "0".
        s.route(WEB + "conference/signin/status", r -> Json.ok("signIn", signIn(st, r.p("groupId"), r.uid()) == null ? "0" : "1"));
        s.route(WEB + "conference/signin/list", r -> {
            List<JsonObject> all = new ArrayList<>();
            for (JsonObject o : st.list("signIns")) {
                if (r.p("groupId").equals(Json.str(o, "groupId"))) {
                    all.add(o);
                }
            }
            // Sign-ins are paged in the order they were recorded, oldest first, using pageNo as
            // the page parameter.
            return page(r, all, "pageNo", "pageSize");
        });
        s.route(WEB + "conference/voteapp/list", r -> {
            JsonArray data = new JsonArray();
            // Only microapps with appType "vote" are listed. The id is built as appId@groupId,
            // which publish splits apart again.
            for (JsonObject a : st.microapps) {
                if ("vote".equals(Json.str(a, "appType"))) {
                    // the id names the vote app in this group: publishing sends only the id
                    data.add(Json.obj("id", Json.str(a, "appId") + "@" + r.p("groupId"), "appId", Json.str(a, "appId"),
                            "title", Json.str(a, "name")));
                }
            }
            return Json.ok("data", data);
        });
        // publishing vote apps posts them into the conference group's chat
        s.route(WEB + "conference/voteapp/publish", r -> {
            String uid = r.uid();
            if (uid == null) {
                return Json.fail("-1", "未登录");
            }
            // Each id is split at its first '@'. Example: "v7@g3" gives app "v7" in group "g3",
            // while a bare "v7" falls back to the groupId parameter. An unknown group, a
            // non-member caller or an unmatched app is skipped silently, and the route still
            // answers ok.
            for (String voteId : GroupApi.ids(r.p("id"))) {
                String id = voteId.contains("@") ? voteId.substring(0, voteId.indexOf('@')) : voteId;
                State.Group g = st.group(voteId.contains("@") ? voteId.substring(voteId.indexOf('@') + 1) : r.p("groupId"));
                for (JsonObject a : st.microapps) {
                    if (id.equals(Json.str(a, "appId")) && g != null && g.members.contains(uid)) {
                        im.post(im.buildMessage(uid, g.id, g.type, Json.obj("msg", Json.str(a, "name"), "type", "publishVoteApp",
                                "msgJson", Json.obj("title", Json.str(a, "name"), "content", Json.str(a, "introduction"),
                                        "appId", id, "redirectUri", Json.str(a, "redirectUri"))), "", new ArrayList<String>()));
                    }
                }
            }
            return Json.ok();
        });

        // training extras: identity, sign-up, notices
        s.route(WEB + "train/identity", r -> {
            // The roles are checked in order: lecturer, then creator ("admin"), then group member
            // ("student"). A creator who is also the lecturer gets "lecturer".
            JsonObject c = conf(st, "groupId", r.p("groupId"));
            if (c == null) {
                return Json.fail("1", "培训不存在");
            }
            String uid = r.uid();
            State.Group g = st.group(r.p("groupId"));
            // "ohter": not in the training (the app's spelling); such a user may sign up
            String identity = uid != null && uid.equals(Json.str(c, "lecturerUserId")) ? "lecturer"
                    : uid != null && uid.equals(Json.str(c, "userId")) ? "admin"
                    : g != null && g.members.contains(uid) ? "student" : "ohter";
            return Json.ok("identity", identity);
        });
        s.route(WEB + "train/signup/check", r -> {
            // "signUp": open to this user, "wait": awaiting approval, else closed or decided
            JsonObject su = signUp(st, r.p("groupId"), r.uid());
            JsonObject c = conf(st, "groupId", r.p("groupId"));
            String open = c != null && "signUp".equals(Json.str(c, "signUpState")) ? "signUp" : "end";
            return Json.ok("state", su == null ? open : "0".equals(Json.str(su, "state")) ? "wait" : Json.str(su, "state"));
        });
        s.route(WEB + "train/signup/new", r -> {
            JsonObject c = conf(st, "groupId", r.p("groupId"));
            if (c == null || r.uid() == null) {
                return Json.fail("1", "培训不存在");
            }
            // Sign-up is closed when signUpState is not "signUp" or when a positive signUpEndTime
            // has passed; a signUpEndTime of 0 means there is no deadline.
            if (!"signUp".equals(Json.str(c, "signUpState"))
                    || (Json.num(c, "signUpEndTime", 0) > 0 && System.currentTimeMillis() > Json.num(c, "signUpEndTime", 0))) {
                return Json.fail("1", "报名已结束");
            }
            // A repeat request neither duplicates nor resets an existing sign-up, whatever its
            // state, and still answers success.
            JsonObject su = signUp(st, r.p("groupId"), r.uid());
            if (su == null) {
                su = Json.obj("id", st.newId("su"), "groupId", r.p("groupId"), "userId", r.uid(), "state", 0);
                st.list("signUps").add(su);
            }
            return Json.ok("state", "success");
        });
        s.route(WEB + "train/signup/list", r -> {
            List<JsonObject> all = new ArrayList<>();
            for (JsonObject su : st.list("signUps")) {
                if (r.p("groupId").equals(Json.str(su, "groupId"))) {
                    String u = Json.str(su, "userId");
                    all.add(Json.obj("id", Json.str(su, "id"), "state", Json.num(su, "state", 0),
                            "userInfo", Json.obj("userId", u, "name", st.userName(u),
                                    "dept", st.deptName(Json.str(st.users.get(u), "deptId")))));
                }
            }
            // This list pages with pageNum, unlike the sign-in and conference lists, which use
            // pageNo.
            return page(r, all, "pageNum", "pageSize");
        });
        s.route(WEB + "train/signup/approve", r -> {
            // Only the training's creator may decide, not the lecturer. An unknown sign-up id
            // yields a null c, so the fail branch is taken before su is used.
            JsonObject su = st.find("signUps", "id", r.p("id"));
            JsonObject c = su == null ? null : conf(st, "groupId", Json.str(su, "groupId"));
            if (c == null || !Json.str(c, "userId").equals(r.uid())) {
                return Json.fail("1", "无权操作");
            }
            // Only "1" or "true" approves; any other value, including an empty one, rejects and
            // stores state 2.
            boolean ok = "1".equals(r.p("approve")) || "true".equals(r.p("approve"));
            su.addProperty("state", ok ? 1 : 2);
            State.Group g = st.group(Json.str(c, "groupId"));
            String u = Json.str(su, "userId");
            // Approval adds the user to the training group and announces it only once; an
            // already-present member is neither re-added nor announced.
            if (ok && g != null && !g.members.contains(u)) {
                g.members.add(u);
                im.announceGroup(g, java.util.Arrays.asList(u), "报名已通过");
            }
            return Json.ok();
        });
        s.route(WEB + "train/notice/add", r -> {
            // The creator or lecturer may add a notice. It is stored unpublished ("publish" "0")
            // and attributed to the caller.
            if (!isTrainAdmin(st, r)) {
                return Json.fail("1", "无权操作");
            }
            st.list("trainNotices").add(Json.obj("id", st.newId("n"), "groupId", r.p("groupId"), "content", r.p("content"),
                    "publish", "0", "userId", r.uid(), "userName", st.userName(r.uid()), "time", System.currentTimeMillis()));
            return Json.ok();
        });
        s.route(WEB + "train/notice/update", r -> {
            JsonObject n = st.find("trainNotices", "id", r.p("id"));
            // Only the notice's author may edit it; the publish flag is left as it was.
            if (n == null || !Json.str(n, "userId").equals(r.uid())) {
                return Json.fail("1", "公告不存在");
            }
            n.addProperty("content", r.p("content"));
            n.addProperty("time", System.currentTimeMillis());
            return Json.ok();
        });
        s.route(WEB + "train/notice/delete", r -> {
            List<String> ids = GroupApi.ids(r.p("ids", "id"));
            // Only notices authored by the caller are removed; other ids in the list are kept
            // without error.
            st.list("trainNotices").removeIf(n -> ids.contains(Json.str(n, "id")) && Json.str(n, "userId").equals(r.uid()));
            return Json.ok();
        });
        s.route(WEB + "train/notice/publish", r -> {
            // The admin check applies only when no notice has this id and a new one is created.
            // Empty content keeps the notice's existing text.
            JsonObject n = st.find("trainNotices", "id", r.p("id"));
            if (n == null) {
                if (!isTrainAdmin(st, r)) {
                    return Json.fail("1", "无权操作");
                }
                n = Json.obj("id", st.newId("n"), "groupId", r.p("groupId"), "userId", r.uid(), "userName", st.userName(r.uid()));
                st.list("trainNotices").add(n);
            }
            n.addProperty("content", r.p("content").isEmpty() ? Json.str(n, "content") : r.p("content"));
            n.addProperty("publish", "1");
            n.addProperty("time", System.currentTimeMillis());
            return Json.ok();
        });
        s.route(WEB + "train/notice/obtain", r -> {
            // The published notice added last to the list wins, because the list keeps creation
            // order and publishing does not move an entry. The answer is an empty string when the
            // group has no published notice.
            JsonObject latest = null;
            for (JsonObject n : st.list("trainNotices")) {
                if (r.p("groupId").equals(Json.str(n, "groupId")) && "1".equals(Json.str(n, "publish"))) {
                    latest = n;
                }
            }
            return Json.ok("notice", latest == null ? "" : Json.str(latest, "content"));
        });
        s.route(WEB + "train/notice/list", r -> {
            List<JsonObject> all = new ArrayList<>();
            for (JsonObject n : st.list("trainNotices")) {
                if (r.p("groupId").equals(Json.str(n, "groupId"))) {
                    // Inserting at index 0 reverses creation order, so the newest notices come
                    // first.
                    all.add(0, n);
                }
            }
            return page(r, all, "pageNum", "pageSize");
        });
        // Builds the training page URL from the request's base address; only an unknown group
        // fails.
        s.route(WEB + "train/ohwyaa", r -> st.group(r.p("groupId")) == null ? Json.fail("1", "培训不存在")
                : Json.ok("h5Url", r.base() + "/webim/module/traininggroup.html?groupId=" + r.p("groupId")));

        // voice teleconference invitations (the media runs elsewhere)
        s.route("/snap-app-im/teleconference/create", r -> {
            String uid = r.uid();
            if (uid == null) {
                return Json.fail("-1", "未登录");
            }
            // The caller and unknown users are skipped. Each invitee holds at most one pending
            // invitation: an older one is replaced before the new one is stored and pushed. The
            // push key is spelled "teleconfrenceId" as it stands.
            for (String u : GroupApi.ids(r.p("userIdList"))) {
                if (!u.equals(uid) && st.users.containsKey(u)) {
                    st.list("teleInvites").removeIf(o -> u.equals(Json.str(o, "userId")));
                    st.list("teleInvites").add(Json.obj("userId", u, "conferenceId", r.p("conferenceId"),
                            "conferenceType", r.p("type"), "from", uid));
                    im.toUser(u, ImBroker.CONFERENCE, Json.obj("teleconfrenceId", r.p("conferenceId"),
                            "conferenceType", r.p("type"), "sender", uid, "senderName", st.userName(uid)));
                }
            }
            return Json.ok();
        });
        s.route("/snap-app-im/teleconference/obtain", r -> {
            // The invitation is returned as a JSON string (an empty object's text when there is
            // none). Reading does not consume it; only cancel or a newer create removes it.
            JsonObject inv = r.uid() == null ? null : st.find("teleInvites", "userId", r.uid());
            JsonObject data = inv == null ? new JsonObject()
                    : Json.obj("conferenceId", Json.str(inv, "conferenceId"), "conferenceType", Json.str(inv, "conferenceType"));
            return Json.ok("data", data.toString());
        });
        s.route("/snap-app-im/teleconference/cancel", r -> {
            if (r.uid() != null) {
                st.list("teleInvites").removeIf(o -> r.uid().equals(Json.str(o, "userId")));
            }
            return Json.ok();
        });

        // meeting groups: a groupMeeting group with its meetings ("meetings", shared with team meetings)
        ReplacementServer.Handler createMeeting = r -> {
            // With an existing groupId, the caller must already be a member. Otherwise a new
            // groupMeeting group is created with the caller first and then each known, distinct
            // id. The meeting id doubles as its discussionId, so discussion/detail finds it by
            // either, and readUserIds starts empty.
            String uid = r.uid();
            if (uid == null) {
                return Json.fail("-1", "未登录");
            }
            State.Group g = st.group(r.p("groupId"));
            if (g == null) {
                List<String> members = new ArrayList<>();
                members.add(uid);
                for (String id : GroupApi.ids(r.p("ids"))) {
                    if (st.users.containsKey(id) && !members.contains(id)) {
                        members.add(id);
                    }
                }
                g = im.newGroup(uid, "groupMeeting", r.p("meetingName", "theme"), members);
            } else if (!g.members.contains(uid)) {
                return Json.fail("1", "不是群成员");
            }
            String meetingId = st.newId("mt");
            st.list("meetings").add(Json.obj("meetingId", meetingId, "discussionId", meetingId, "teamId", g.id,
                    "theme", r.p("theme"), "meetingName", r.p("meetingName"), "place", r.p("place"),
                    "time", r.pLong("time", System.currentTimeMillis()), "createTime", System.currentTimeMillis(),
                    "userId", uid, "userName", st.userName(uid), "meetingSwitch", r.p("meetingSwitch"),
                    "readUserIds", new JsonArray()));
            return Json.ok("groupId", g.id, "creatorId", g.creatorId, "meetingId", meetingId);
        };
        // Create and recreate share one handler, so a recreate with a groupId only adds another
        // meeting to that group.
        s.routes(createMeeting, WEB + "partyconference/create", WEB + "partyconference/recreate");
        s.route(WEB + "partyconference/record", r -> {
            State.Group g = st.group(r.p("groupId"));
            JsonArray meetings = new JsonArray();
            for (JsonObject m : st.list("meetings")) {
                if (r.p("groupId").equals(Json.str(m, "teamId"))) {
                    meetings.add(m);
                }
            }
            // "year" is the current calendar year, not derived from the meetings, and "sum" counts
            // every meeting of the group across all years.
            return Json.ok("year", String.valueOf(java.time.Year.now().getValue()), "sum", String.valueOf(meetings.size()),
                    "creatorId", g == null ? "" : g.creatorId, "nUserIds", "", "meetings", meetings);
        });
        s.route(WEB + "partyconference/count", r -> {
            // The TreeMap orders the year keys as strings; for four-digit years that matches
            // numeric order. Each meeting's year comes from its time in the server's default time
            // zone.
            java.util.Map<String, Integer> byYear = new java.util.TreeMap<>();
            for (JsonObject m : st.list("meetings")) {
                if (r.p("groupId").equals(Json.str(m, "teamId"))) {
                    String year = String.valueOf(java.time.Instant.ofEpochMilli(Json.num(m, "time", 0))
                            .atZone(java.time.ZoneId.systemDefault()).getYear());
                    byYear.put(year, byYear.getOrDefault(year, 0) + 1);
                }
            }
            JsonArray count = new JsonArray();
            for (java.util.Map.Entry<String, Integer> e : byYear.entrySet()) {
                count.add(Json.obj("year", e.getKey(), "sum", String.valueOf(e.getValue())));
            }
            return Json.ok("count", count);
        });
        s.route(WEB + "partyconference/discussion/detail", r -> {
            JsonObject m = st.find("meetings", "discussionId", r.p("discussionId"));
            if (m == null) {
                return Json.fail("1", "会议不存在");
            }
            // The caller is marked read once. The duplicate test searches the array's JSON text
            // for the quoted uid.
            if (r.uid() != null && !m.getAsJsonArray("readUserIds").toString().contains("\"" + r.uid() + "\"")) {
                m.getAsJsonArray("readUserIds").add(r.uid());
            }
            JsonObject body = Json.obj("meetingId", Json.str(m, "meetingId"), "meetingName", Json.str(m, "meetingName"),
                    "contentDisplay", Json.str(m, "theme"), "userId", Json.str(m, "userId"), "userName", Json.str(m, "userName"),
                    "time", Json.num(m, "time", 0), "modifyTime", Json.num(m, "createTime", 0), "place", Json.str(m, "place"),
                    "meetingSwitchNow", Json.str(m, "meetingSwitch"), "dirId", 0, "imageDir", 0,
                    "videoConferenceId", "", "voiceConferenceId", "");
            State.Group g = st.group(Json.str(m, "teamId"));
            JsonArray members = new JsonArray();
            JsonArray names = new JsonArray();
            JsonArray signed = new JsonArray();
            // Members come from the meeting's teamId group. A member counts as signed when a
            // sign-in exists under the meeting id, which is the key conference/signin stores for
            // meetings.
            for (String u : g == null ? new ArrayList<String>() : g.members) {
                members.add(u);
                names.add(st.userName(u));
                if (signIn(st, Json.str(m, "meetingId"), u) != null) {
                    signed.add(u);
                }
            }
            body.add("members", members);
            body.add("memberNames", names);
            body.add("readedMembers", m.getAsJsonArray("readUserIds"));
            body.add("signedMemebers", signed);
            body.add("leavedMembers", new JsonArray());
            return Json.ok("discussion", Json.obj("bodyParameter", body));
        });
        s.route(WEB + "partyconference/data", r -> {
            // The answer is a one-element array. notifyStatus is 0 only when the group's notify
            // map holds "0" for the caller, and 1 otherwise.
            State.Group g = st.group(r.p("groupId"));
            if (g == null) {
                return Json.fail("1", "群组不存在");
            }
            JsonArray members = new JsonArray();
            for (String m : g.members) {
                members.add(Json.obj("userId", m, "name", st.userName(m)));
            }
            JsonArray data = new JsonArray();
            data.add(Json.obj("teamId", g.id, "teamName", g.name, "avatar", g.avatar, "creatorId", g.creatorId,
                    "creatorName", st.userName(g.creatorId), "introduce", g.introduce, "dissolveStatus", false,
                    "adminUserIds", new ArrayList<>(g.admins), "memberCount", g.members.size(), "members", members,
                    "taskAmount", 0, "notifyStatus", "0".equals(g.notify.get(r.uid())) ? 0 : 1, "type", g.type));
            return Json.ok("data", data);
        });
    }

    /**
     * The caller is always the first member; the listed ids are filtered to known users and
     * de-duplicated. The new group's type follows the kind, and a training also gets extraType
     * "train".
     */
    private static JsonObject reserve(State st, ImBroker im, Req r, String kind) {
        String uid = r.uid();
        if (uid == null) {
            return Json.fail("-1", "未登录");
        }
        // a confId here reconvenes a finished conference: a new reservation, the old one stays
        String name = r.p("confName").trim();
        if (name.isEmpty()) {
            return Json.fail("1", "会议名称不能为空");
        }
        List<String> members = new ArrayList<>();
        members.add(uid);
        for (String id : GroupApi.ids(r.p("ids"))) {
            if (st.users.containsKey(id) && !members.contains(id)) {
                members.add(id);
            }
        }
        boolean train = kind.equals("train");
        State.Group g = im.newGroup(uid, train ? "groupTraining" : "groupMeeting", name, members);
        if (train) {
            g.extraType = "train";
        }
        // confId is the list size plus one (1, 2, 3...), distinct because nothing here removes a
        // conference; cancel only sets a flag.
        int confId = st.list("conferences").size() + 1;
        // % binds tighter than +, so this is 100000000 + (confId * 7919 % 900000000), always nine
        // digits. Example: confId 1 gives 100007919 and confId 2 gives 100015838.
        String number = String.format("%09d", 100000000 + confId * 7919 % 900000000);
        // Defaults: confParties is the member count, duration is 60 minutes, startTime is now, and
        // signUpEndTime is 0 (no deadline).
        JsonObject c = Json.obj("confId", confId, "kind", kind, "confName", name, "confNumber", number,
                "confPassword", r.p("confPassword"), "confParties", r.pInt("confParties", members.size()),
                "duration", r.pInt("duration", 60), "startTime", r.pLong("startTime", System.currentTimeMillis()),
                "retain", r.p("retain"), "userId", uid, "groupId", g.id, "groupName", g.name, "delete", 0,
                "introduce", r.p("introduce"), "lecturerUserId", r.p("lecturerUserId"),
                "lecturerName", st.userName(r.p("lecturerUserId")), "signUpState", r.p("signUpState"),
                "signUpEndTime", r.pLong("signUpEndTime", 0), "publicFlag", r.p("publicFlag"));
        st.list("conferences").add(c);
        // Status goes only on the returned copy, so the stored record never holds a stale status.
        JsonObject data = c.deepCopy();
        data.addProperty("status", status(c));
        return Json.ok("data", data);
    }

    /**
     * Only the creator may modify. Only the keys present in the request are changed, and the
     * numeric ones are stored as longs.
     */
    private static JsonObject modify(State st, Req r) {
        JsonObject c = conf(st, "confId", r.p("confId"));
        if (c == null || !Json.str(c, "userId").equals(r.uid())) {
            return Json.fail("1", "无权操作");
        }
        for (String k : new String[] {"confName", "confPassword", "retain", "introduce", "lecturerUserId", "signUpState"}) {
            if (r.params.containsKey(k)) {
                c.addProperty(k, r.p(k));
            }
        }
        for (String k : new String[] {"confParties", "duration", "startTime", "signUpEndTime"}) {
            if (r.params.containsKey(k)) {
                c.addProperty(k, r.pLong(k, 0));
            }
        }
        // Listed ids are only ever added to the group, never removed. The group name and the
        // stored groupName are reset to confName even when it is unchanged.
        State.Group g = st.group(Json.str(c, "groupId"));
        if (g != null) {
            for (String id : GroupApi.ids(r.p("ids"))) {
                if (st.users.containsKey(id) && !g.members.contains(id)) {
                    g.members.add(id);
                }
            }
            g.name = Json.str(c, "confName");
            c.addProperty("groupName", g.name);
        }
        return Json.ok();
    }

    /** 0 reserved, 2 running, 3 finished, 8 expired unstarted, 9 cancelled */
    static String status(JsonObject c) {
        // Cancellation overrides every time-based state.
        if (c.has("cancelled") && c.get("cancelled").getAsBoolean()) {
            return "9";
        }
        // The end is startTime plus duration in minutes. Example: start 10:00 with 30 minutes; an
        // unstarted record is "0" at 10:29 and "8" from 10:30, while a started one goes from "2"
        // to "3". A record started before its startTime is already "2".
        long end = Json.num(c, "startTime", 0) + Json.num(c, "duration", 0) * 60000L;
        boolean started = c.has("started") && c.get("started").getAsBoolean();
        if (System.currentTimeMillis() >= end) {
            return started ? "3" : "8";
        }
        return started ? "2" : "0";
    }

    /**
     * Returns the first record whose key, as Json.str gives it, equals value. An empty value never
     * matches, so a missing parameter yields null.
     */
    private static JsonObject conf(State st, String key, String value) {
        for (JsonObject c : st.list("conferences")) {
            if (!value.isEmpty() && value.equals(Json.str(c, key))) {
                return c;
            }
        }
        return null;
    }

    /**
     * The join URL points back at this server's base address.
     */
    private static String hostUrl(Req r, JsonObject c) {
        // the meeting SDK's host start URL: the meeting number (confno) and the host
        return r.base() + "/co/conference/join?confno=" + Json.str(c, "confNumber") + "&uid=" + Json.str(c, "userId");
    }

    /**
     * Works on a deep copy so the derived fields (status, host URL, member and admin flags) never
     * reach the stored record. The admin and creator flags are relative to the caller. userBanned
     * is "1" when anyone in the group is banned. Without a group, members is empty and the flags
     * are absent.
     */
    private static JsonObject detail(State st, Req r, JsonObject c) {
        JsonObject d = c.deepCopy();
        d.addProperty("status", status(c));
        d.addProperty("protocolHostStartUrl", hostUrl(r, c));
        State.Group g = st.group(Json.str(c, "groupId"));
        JsonArray members = new JsonArray();
        if (g != null) {
            for (String m : g.members) {
                members.add(Json.obj("userId", m, "name", st.userName(m)));
            }
            d.add("adminUserIds", Json.of(new ArrayList<>(g.admins)));
            d.addProperty("admin", g.admins.contains(r.uid()) ? "1" : "0");
            d.addProperty("creator", g.creatorId.equals(r.uid()) ? "1" : "0");
            d.addProperty("adminFileUpload", "1".equals(g.notify.get("adminFileUpload")) ? "1" : "0");
            d.addProperty("userBanned", g.banned.isEmpty() ? "0" : "1");
        }
        d.add("members", members);
        return d;
    }

    /**
     * A record is visible to its creator and to its group's members, for both kinds alike. The
     * finished bucket "3" merges finished, expired-unstarted and cancelled records. Results are
     * inserted at index 0, so the newest come first.
     */
    private static JsonObject list(State st, Req r, String state) {
        List<JsonObject> hits = new ArrayList<>();
        for (JsonObject c : st.list("conferences")) {
            State.Group g = st.group(Json.str(c, "groupId"));
            boolean mine = Json.str(c, "userId").equals(r.uid()) || (g != null && g.members.contains(r.uid()));
            String s = status(c);
            boolean match = state.equals("3") ? (s.equals("3") || s.equals("8") || s.equals("9")) : s.equals(state);
            if (mine && match) {
                JsonObject d = c.deepCopy();
                d.addProperty("status", s);
                d.addProperty("protocolHostStartUrl", hostUrl(r, c));
                hits.add(0, d);
            }
        }
        return page(r, hits, "pageNo", "pageSize");
    }

    /**
     * Pages are 1-based, and both the page and the size are clamped to at least 1; the size
     * defaults to 20. Example: 45 items at size 20 give indexes 20 to 39 on page 2, 40 to 44 on
     * page 3, and an empty page 4, while totalItems stays 45.
     */
    private static JsonObject page(Req r, List<JsonObject> all, String pageKey, String sizeKey) {
        int size = Math.max(1, r.pInt(sizeKey, 20));
        int page = Math.max(1, r.pInt(pageKey, 1));
        JsonArray data = new JsonArray();
        for (int i = (page - 1) * size; i < all.size() && i < page * size; i++) {
            data.add(all.get(i));
        }
        return Json.ok("data", data, "totalItems", all.size());
    }

    /**
     * groupId is the raw sign-in key, which is a meeting id for meeting-group sign-ins.
     */
    private static JsonObject signIn(State st, String groupId, String uid) {
        for (JsonObject o : st.list("signIns")) {
            if (groupId.equals(Json.str(o, "groupId")) && Json.str(o, "userId").equals(uid)) {
                return o;
            }
        }
        return null;
    }

    /**
     * At most one sign-up per user and group exists, because signup/new only adds one when this
     * lookup returns null.
     */
    private static JsonObject signUp(State st, String groupId, String uid) {
        for (JsonObject o : st.list("signUps")) {
            if (groupId.equals(Json.str(o, "groupId")) && Json.str(o, "userId").equals(uid)) {
                return o;
            }
        }
        return null;
    }

    /**
     * True for the creator or the lecturer of the training found by groupId; false when no
     * training matches or the caller has no uid.
     */
    private static boolean isTrainAdmin(State st, Req r) {
        JsonObject c = conf(st, "groupId", r.p("groupId"));
        return c != null && r.uid() != null && (r.uid().equals(Json.str(c, "userId")) || r.uid().equals(Json.str(c, "lecturerUserId")));
    }
}
