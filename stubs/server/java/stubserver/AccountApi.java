package stubserver;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import static stubserver.Api.ok;
import static stubserver.State.*;

/** Login, registration, passwords, profile, follows, service phones, feedback (api.md §2.1). */
class AccountApi {
    static void add(Api api) {
        State st = api.st;
        api.on("login", r -> {
            JsonObject a = account(st, r.s("mobile"));
            if (a == null || !S(a, "pwd").equals(r.s("pwd"))) throw new Api.Fail(-5);
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject u : st.where("users", u -> S(u, "mobile").equals(r.s("mobile"))))
                list.add(o("userid", L(u, "userid"), "usertype", I(u, "usertype"), "realname", S(u, "realname"),
                        "classid", L(u, "classid"), "photo", S(u, "photo"), "ecid", L(u, "ecid"), "corpname", st.corpName(u)));
            return ok("list", list);
        });
        api.on("regPublicUser", r -> {
            if (account(st, r.s("mobile")) != null) throw new Api.Fail(-9);
            st.checkSms(r.s("mobile"), r.s("code"));
            st.t("accounts").add(o("mobile", r.s("mobile"), "pwd", r.s("pwd"), "paypwd", "", "errcount", 5, "clientid", ""));
            st.t("users").add(o("userid", st.id(), "mobile", r.s("mobile"), "usertype", 3, "realname", r.s("userName"),
                    "sex", 0, "photo", "", "ecid", 0, "classid", 0, "integral_level", 1, "members", 0));
            return ok();
        });
        api.on("forgotPassword", r -> {
            JsonObject a = account(st, r.s("mobile"));
            if (a == null) throw new Api.Fail(-11);
            st.checkSms(r.s("mobile"), r.s("code"));
            a.addProperty("pwd", r.s("pwd"));
            return ok();
        });
        api.on("editPwd", r -> {
            JsonObject a = account(st, r.s("mobile"));
            if (a == null || !S(a, "pwd").equals(r.s("oldpwd"))) throw new Api.Fail(-5);
            a.addProperty("pwd", r.s("newpwd"));
            return ok();
        });
        api.on("configPayPwd", r -> {
            JsonObject a = st.account(r.me());
            st.checkSms(r.s("mobile"), r.s("code"));
            a.addProperty("paypwd", r.s("paypwd"));
            a.addProperty("errcount", 5);
            a.addProperty("lockUntil", 0);
            return ok();
        });
        api.on("validationPayPwd", r -> {
            JsonObject a = st.account(r.me());
            if (L(a, "lockUntil") > System.currentTimeMillis()) return ok("validationResult", "3", "errcount", "0");
            if (L(a, "lockUntil") != 0) a.addProperty("errcount", 5);
            a.addProperty("lockUntil", 0);
            if (S(a, "paypwd").isEmpty()) return ok("validationResult", "2", "errcount", S(a, "errcount"));
            if (S(a, "paypwd").equalsIgnoreCase(r.s("paypwd"))) {
                a.addProperty("errcount", 5);
                return ok("validationResult", "1", "errcount", "5");
            }
            int left = I(a, "errcount") - 1;
            a.addProperty("errcount", left);
            // the app tells the user it unlocks after half an hour
            if (left <= 0) a.addProperty("lockUntil", System.currentTimeMillis() + 30 * 60 * 1000L);
            return ok("validationResult", "0", "errcount", String.valueOf(Math.max(0, left)));
        });
        api.on("bindAppPush", r -> {
            JsonObject a = account(st, r.s("mobile"));
            if (a == null || !S(a, "pwd").equals(r.s("pwd"))) throw new Api.Fail(-5);
            a.addProperty("clientid", r.s("clientid"));
            return ok();
        });
        api.on("loginOut", r -> {
            JsonObject a = account(st, r.s("mobile"));
            if (a != null && S(a, "clientid").equals(r.s("clientid"))) a.addProperty("clientid", "");
            return ok();
        });
        api.on("getMyInfo", r -> {
            JsonObject u = r.me();
            List<String> names = new ArrayList<>();
            for (long c : st.classesOf(u)) names.add(st.className(c));
            return ok("data", o("userName", S(u, "realname"), "sex", I(u, "sex"), "corpName", st.corpName(u),
                    "className", String.join(",", names), "kmName", S(u, "km"), "userType", I(u, "usertype"),
                    "photo", S(u, "photo")));
        });
        api.on("editUserInfo", r -> {
            r.me().addProperty("sex", r.i("sex"));
            return ok();
        });
        api.on("editMyPhoto", r -> {
            r.me().addProperty("photo", r.s("photourl"));
            return ok();
        });
        api.on("getUserInfo", r -> {
            long me = L(r.me(), "userid");
            JsonObject f = r.user(r.l("friendid"));
            long fid = L(f, "userid");
            return ok("integral_level", I(f, "integral_level"), "data", o("id", fid, "userName", S(f, "realname"),
                    "corpName", st.corpName(f), "photo", S(f, "photo"), "sex", I(f, "sex"),
                    "blackstate", rel(st, "blocks", me, fid) ? 1 : 0, "friendstate", rel(st, "follows", me, fid) ? 1 : 0,
                    "clientid", st.clientid(f)));
        });
        api.on("setUserFriend", r -> {
            JsonObject me = r.me();
            long uid = L(me, "userid"), fid = L(r.user(r.l("friendid")), "userid");
            int state = r.i("state");
            String table = state < 2 ? "follows" : "blocks";
            st.t(table).removeIf(x -> L(x, "userid") == uid && L(x, "friendid") == fid);
            if (state == 1 || state == 2) st.t(table).add(o("userid", uid, "friendid", fid));
            if (state == 1) st.push(fid, 21, fid, S(me, "realname") + "关注了您", me);
            return ok();
        });
        api.on("getUserFriend", r -> friends(st, r, true));
        api.on("getUserByFriend", r -> friends(st, r, false));
        api.on("getKfPhone", r -> ok("list", st.t("kf")));
        api.on("sendIdeaMsg", r -> {
            st.t("ideas").add(o("userid", r.l("userid"), "mobile", r.s("mobile"), "content", r.s("content"), "time", now()));
            return ok();
        });
        api.on("sendAppErrorMessage", r -> {
            st.t("errors").add(o("userid", r.l("userid"), "title", r.s("title"), "device", r.s("device"),
                    "errmsg", r.s("errmsg"), "type", r.s("type"), "time", now()));
            return ok();
        });
    }

    static JsonObject account(State st, String mobile) {
        for (JsonObject a : st.t("accounts")) if (!mobile.isEmpty() && S(a, "mobile").equals(mobile)) return a;
        return null;
    }

    static boolean rel(State st, String table, long userid, long friendid) {
        return !st.where(table, x -> L(x, "userid") == userid && L(x, "friendid") == friendid).isEmpty();
    }

    /** Whom the user follows (following) or who follows the user. */
    private static JsonObject friends(State st, Api.Req r, boolean following) {
        long me = L(r.me(), "userid");
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject x : st.newest("follows", x -> L(x, following ? "userid" : "friendid") == me)) {
            JsonObject u = st.user(L(x, following ? "friendid" : "userid"));
            if (u == null) continue;
            list.add(o("userId", L(u, "userid"), "userName", S(u, "realname"), "userType", I(u, "usertype"),
                    "friendstate", rel(st, "follows", me, L(u, "userid")) ? 1 : 0, "photo", S(u, "photo"),
                    "sex", I(u, "sex"), "clientid", st.clientid(u)));
        }
        return ok("list", page(list, r.page()));
    }
}
