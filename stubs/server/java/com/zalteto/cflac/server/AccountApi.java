/*
 * Replacement of the app's backend (stubs/server): login chain, session, system config, version,
 * the user's profile and settings, registration by SMS code, scores, app tokens.
 */
package com.zalteto.cflac.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;

final class AccountApi {
    private static final String API = "/snap-app-im/";
    private static final String MOB = API + "mobile/";
    private static final String WEB = "/co/";
    private static final SecureRandom RANDOM = new SecureRandom();

    private AccountApi() {}

    static void register(ReplacementServer s) {
        State st = s.state;
        ImBroker im = s.im;

        // 1. user name + password -> session cookie on the IM path and on /
        s.route(MOB + "login", r -> {
            String name = r.p("username").trim();
            String uid = st.findLogin(name);
            if ("WECHAT_LOGIN".equals(r.p("loginType"))) {
                if (!checkSms(st, name, r.p("smsCode"))) {
                    return Json.fail("1", "验证码错误");
                }
                if (uid == null) {
                    // the bind check hands this password back for the next WeChat sign-in
                    uid = newUser(st, name, r.p("name").isEmpty() ? name : r.p("name"), st.token());
                }
                bind(st, uid, r.p("unionID"));
            } else if (uid == null || r.p("password").isEmpty() || !(st.passwords.get(uid).equals(r.p("password"))
                    || checkSms(st, name, r.p("password")))) {
                // the password field takes the password or the SMS code sent to the mobile number
                return Json.fail("1", "用户名或密码错误");
            }
            String previous = st.lastDevId.get(uid);
            State.Session session = st.newSession(uid, r.p("devId"));
            st.lastDevId.put(uid, r.p("devId"));
            r.addHeader("Set-Cookie", State.COOKIE + "=" + session.token + "; Path=/snap-app-im");
            r.addHeader("Set-Cookie", State.COOKIE + "=" + session.token + "; Path=/");
            im.newLogin(uid, r.p("devId"));
            return Json.ok("result", st.userJson(uid, uid), "devId", previous == null ? "" : previous);
        });
        // 2. the unified authentication: login url -> authorize -> callback with devId
        s.route(WEB + "oauth/login", r -> {
            State.Session session = r.session();
            if (session == null) {
                return Json.fail("-1", "未登录");
            }
            if (session.imAuth) {
                return Json.ok("result", Json.obj("userId", session.userId));
            }
            JsonObject answer = Json.fail("-2", "需要登录");
            answer.add("result", Json.obj("redirectUrl", r.base() + WEB + "oauth/authorize?client=snap-app-im"));
            return answer;
        });
        s.route(WEB + "oauth/authorize", r -> {
            State.Session session = r.session();
            if (session == null) {
                return Json.fail("-1", "未登录");
            }
            session.ticket = st.token();
            return Json.ok("result", Json.obj("redirectUrl", r.base() + API + "oauth/callback?ticket=" + session.ticket));
        });
        s.route(API + "oauth/callback", r -> {
            State.Session session = r.session();
            if (session == null || session.ticket == null || !session.ticket.equals(r.p("ticket"))) {
                return Json.fail("-1", "认证失败");
            }
            session.ticket = null;
            session.imAuth = true;
            if (!r.p("devId").isEmpty()) {
                session.devId = r.p("devId");
            }
            return Json.ok();
        });
        s.route(MOB + "logout", r -> {
            State.Session session = r.session();
            if (session == null) {
                return Json.fail("-1", "未登录");
            }
            st.sessions.remove(session.token);
            return Json.ok();
        });
        // a web (PC) login that the phone confirms or refuses after scanning its code
        s.route(API + "webim/login/confirm", r -> {
            String uid = r.uid();
            if (uid == null) {
                return Json.fail("-1", "未登录");
            }
            st.list("webLogins").add(Json.obj("uids", r.p("uids"), "userId", uid, "type", r.p("type"),
                    "status", r.p("status")));
            return Json.ok();
        });
        s.route(API + "mobile/session/continue", r -> r.session() == null ? Json.fail("-1", "未登录") : Json.ok());
        s.route(API + "device/id/save", r -> {
            State.Session session = r.session();
            if (session == null) {
                return Json.fail("-1", "未登录");
            }
            session.devId = r.p("deviceId");
            st.lastDevId.put(session.userId, r.p("deviceId"));
            return Json.ok();
        });

        // system config: a top-level array [{paramKey, paramValue}]
        s.route(WEB + "sysconfig/queryall", r -> {
            JsonArray out = new JsonArray();
            for (JsonElement e : st.sysconfig) {
                JsonObject c = e.getAsJsonObject().deepCopy();
                c.addProperty("paramValue", Json.str(c, "paramValue").replace("{base}", r.base()));
                out.add(c);
            }
            return out;
        });
        s.route(MOB + "version/lastest", r -> {
            JsonObject v = st.version.deepCopy();
            if (compareVersions(Json.str(v, "versionNum"), r.p("currentVersion")) <= 0) {
                v = Json.obj("versionNum", r.p("currentVersion"), "downloadUri", "", "updateInfo", "");
            } else if (Json.str(v, "downloadUri").startsWith("/")) {
                v.addProperty("downloadUri", r.base() + Json.str(v, "downloadUri"));
            }
            return Json.ok("version", v);
        });

        // the profile
        s.route(MOB + "user/obtain", r -> {
            String uid = r.uid();
            if (uid == null) {
                return Json.fail("-1", "未登录");
            }
            String id = r.p("userId").isEmpty() ? uid : r.p("userId");
            JsonObject u = st.userJson(id, uid);
            return u == null ? Json.fail("1", "用户不存在") : Json.ok("result", u);
        });
        s.route(MOB + "user/visiblestate/obtain", r -> {
            String uid = r.uid();
            JsonObject u = st.users.get(r.p("userId"));
            if (uid == null || u == null) {
                return Json.fail("1", "用户不存在");
            }
            boolean hidden = Json.num(u, "hide", 0) == 1 && !st.isFriend(uid, r.p("userId")) && !uid.equals(r.p("userId"));
            return Json.ok("result", !hidden);
        });
        ReplacementServer.Handler update = r -> {
            String uid = r.uid();
            if (uid == null) {
                return Json.fail("-1", "未登录");
            }
            String field = r.p("fieldName");
            String value = r.p("fieldValue");
            if (field.isEmpty()) {
                return Json.fail("1", "缺少字段");
            }
            JsonObject u = st.users.get(uid);
            if (field.equals("friendSwitch") || field.equals("hide") || field.equals("hideMobile")) {
                u.addProperty(field, "1".equals(value) ? 1 : 0);
            } else {
                u.addProperty(field.equals("name") ? "userName" : field, value);
            }
            return Json.ok();
        };
        s.routes(update, MOB + "userprofile/update", MOB + "userprofile/updateforfirst");

        // notification settings
        ReplacementServer.Handler settings = r -> r.uid() == null ? Json.fail("-1", "未登录")
                : Json.ok("data", st.settingsOf(r.uid()));
        s.routes(settings, API + "user/msg/obtain", API + "notification/setting/obtain");
        s.route(API + "notification/setting/update", r -> {
            if (r.uid() == null) {
                return Json.fail("-1", "未登录");
            }
            JsonObject set = st.settingsOf(r.uid());
            for (String k : new String[] {"notificationStatus", "sound", "vibration"}) {
                if (r.params.containsKey(k)) {
                    set.addProperty(k, "1".equals(r.p(k)) ? "1" : "0");
                }
            }
            return Json.ok("data", set);
        });
        s.route(API + "notification/confirm", r -> r.uid() == null ? Json.fail("-1", "未登录") : Json.ok());
        // what the user missed: new posts of friends since the last call
        s.route(API + "refresh/all", r -> {
            String uid = r.uid();
            if (uid == null) {
                return Json.fail("-1", "未登录");
            }
            Long since = st.lastRefresh.getOrDefault(uid, 0L);
            int feeds = 0;
            for (JsonObject f : st.list("feeds")) {
                if (Json.num(f, "time", 0) > since && st.isFriend(uid, Json.str(f, "userId"))) {
                    feeds++;
                }
            }
            st.lastRefresh.put(uid, System.currentTimeMillis());
            return Json.ok("data", Json.obj("refresh_microblog_publish", feeds).toString());
        });
        s.route(API + "app/token", r -> {
            if (r.uid() == null && r.p("userId").isEmpty()) {
                return Json.fail("-1", "未登录");
            }
            String token = st.token();
            st.list("appTokens").add(Json.obj("token", token, "userId", r.p("userId"), "groupId", r.p("groupId"),
                    "time", System.currentTimeMillis()));
            return Json.ok("token", token);
        });
        s.route(MOB + "location/collect", r -> {
            st.list("locations").add(Json.obj("userId", r.uid(), "latitude", r.p("latitude"),
                    "longitude", r.p("longitude"), "time", System.currentTimeMillis()));
            return Json.ok();
        });

        // registration and password reset by SMS code (codes are printed; see ReplacementServer.smsCode)
        ReplacementServer.Handler sms = r -> {
            String mobile = r.p("mobile", "phone", "mobilephone", "phoneNum");
            if (mobile.isEmpty()) {
                return Json.fail("1", "请输入手机号");
            }
            String code = String.format("%06d", RANDOM.nextInt(1000000));
            st.list("smsCodes").removeIf(o -> mobile.equals(Json.str(o, "mobile")));
            st.list("smsCodes").add(Json.obj("mobile", mobile, "code", code));
            // The code is printed to the server's error stream and never texted, unlike a real SMS
            // service, which sends it to the phone; read it from the console to register, reset a
            // password or log in.
            System.err.println("[replacement-server] sms code for " + mobile + ": " + code);
            boolean registered = st.findLogin(mobile) != null;
            return Json.ok("registerFlag", registered);
        };
        s.routes(sms, MOB + "register/smscode", WEB + "register/sendPhoneCode.ajax", WEB + "findpassword/sendPhoneVerification");
        ReplacementServer.Handler registerMobile = r -> {
            // the pingan registration names the mobile number userId
            String mobile = r.p("mobile", "phone", "mobilephone", "userId");
            if (!checkSms(st, mobile, r.p("code", "smsCode", "phoneCode", "verificationCode"))) {
                return Json.fail("1", "验证码错误");
            }
            String uid = st.findLogin(mobile);
            String pwd = r.path.startsWith(WEB) ? PinganApi.decode(r.p("userPwd")) : r.p("userPwd", "password", "pwd");
            if (uid == null) {
                uid = newUser(st, mobile, r.p("userName", "name").isEmpty() ? mobile : r.p("userName", "name"), pwd);
            } else if (!pwd.isEmpty()) {
                st.passwords.put(uid, pwd);
            }
            return Json.ok("result", st.userJson(uid, uid));
        };
        s.routes(registerMobile, MOB + "register/mobile", WEB + "register/new_reg/outside");
        ReplacementServer.Handler reset = r -> {
            String mobile = r.p("mobile", "phone", "phoneNum");
            String uid = st.findLogin(mobile);
            if (uid == null) {
                return Json.fail("1", "手机号未注册");
            }
            if (!checkSms(st, mobile, r.p("code", "phoneCode", "smsCode", "phoneVification"))) {
                return Json.fail("1", "验证码错误");
            }
            String pwd = r.path.startsWith(WEB) ? PinganApi.decode(r.p("newpwd")) : r.p("newpwd", "password", "newPassword");
            if (pwd.isEmpty() || (r.params.containsKey("repeatpwd")
                    && !pwd.equals(r.path.startsWith(WEB) ? PinganApi.decode(r.p("repeatpwd")) : r.p("repeatpwd")))) {
                return Json.fail("1", "两次输入的密码不一致");
            }
            st.passwords.put(uid, pwd);
            return Json.ok();
        };
        s.routes(reset, MOB + "password/reset", WEB + "findpassword/phone/reset");

        // WeChat binding (the unionID is derived from the code the WeChat stand-in hands out)
        s.route(WEB + "oapi/wechat/zgwl/bind/check", r -> {
            // Here the unionID is the code with a prefix. WeChat's own sign-in instead has the
            // server trade the code with WeChat for an access token that carries the user's
            // unionid.
            String unionId = "wx-" + r.p("code");
            JsonObject b = st.find("wechatBindings", "unionID", unionId);
            // a bound account comes back with its credentials, which the app logs in with
            return Json.ok("unionID", unionId, "bindFlag", b != null,
                    "account", b == null ? "" : Json.str(b, "userId"),
                    "password", b == null ? "" : st.passwords.get(Json.str(b, "userId")));
        });
        s.route(WEB + "wechat/bind/check/byuser", r -> {
            String uid = r.uid();
            if (uid == null) {
                return Json.fail("-1", "未登录");
            }
            return Json.ok("bindFlag", st.find("wechatBindings", "userId", uid) != null);
        });
        s.route(WEB + "wechat/bind/update", r -> {
            if (r.uid() == null) {
                return Json.fail("-1", "未登录");
            }
            bind(st, r.uid(), r.p("unionID"));
            return Json.ok();
        });
        s.route(WEB + "wechat/bind/delete", r -> {
            if (r.uid() == null) {
                return Json.fail("-1", "未登录");
            }
            st.list("wechatBindings").removeIf(o -> r.uid().equals(Json.str(o, "userId")));
            return Json.ok();
        });

        // scores: each reported action earns a point
        s.route(API + "score/record", r -> {
            if (r.uid() == null) {
                return Json.fail("-1", "未登录");
            }
            st.list("scores").add(Json.obj("userId", r.uid(), "type", r.p("type"), "name", r.p("name"),
                    "score", 1, "time", System.currentTimeMillis()));
            return Json.ok();
        });
        s.route(API + "score/sum", r -> {
            if (r.uid() == null) {
                return Json.fail("-1", "未登录");
            }
            return Json.ok("data", scoreOf(st, r.uid()));
        });
    }

    static int scoreOf(State st, String uid) {
        int sum = 0;
        for (JsonObject o : st.list("scores")) {
            if (uid.equals(Json.str(o, "userId"))) {
                sum += (int) Json.num(o, "score", 0);
            }
        }
        return sum;
    }

    private static boolean checkSms(State st, String mobile, String code) {
        JsonObject sent = st.find("smsCodes", "mobile", mobile);
        return sent != null && !code.isEmpty() && code.equals(Json.str(sent, "code"));
    }

    private static void bind(State st, String uid, String unionId) {
        if (unionId.isEmpty()) {
            return;
        }
        st.list("wechatBindings").removeIf(o -> uid.equals(Json.str(o, "userId")) || unionId.equals(Json.str(o, "unionID")));
        st.list("wechatBindings").add(Json.obj("userId", uid, "unionID", unionId));
    }

    private static String newUser(State st, String mobile, String name, String password) {
        String id = st.newId("u");
        JsonObject u = Json.obj("userId", id, "userName", name, "mobilephone", mobile);
        st.users.put(id, u);
        st.passwords.put(id, password);
        st.friends.put(id, new java.util.LinkedHashSet<String>());
        st.stars.put(id, new java.util.LinkedHashSet<String>());
        return id;
    }

    /** Compares dotted version numbers ("1.2.10" > "1.2.9"). */
    static int compareVersions(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? parse(x[i]) : 0;
            int q = i < y.length ? parse(y[i]) : 0;
            if (p != q) {
                return Integer.compare(p, q);
            }
        }
        return 0;
    }

    private static int parse(String s) {
        try {
            return Integer.parseInt(s.replaceAll("\\D", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
