package stubserver;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import static stubserver.Api.ok;
import static stubserver.State.*;

/** Start-up, version, push pull, home news, activities, partner apps (api.md §2.2, §2.3). */
class NewsApi {
    static void add(Api api) {
        State st = api.st;
        api.on("getStartBackground", r -> ok("imageUrl", S(st.cfg.getAsJsonObject("splash"), "imageUrl"),
                "url", S(st.cfg.getAsJsonObject("splash"), "url")));
        api.on("getVersion", r -> {
            JsonObject v = st.cfg.getAsJsonObject("version");
            return ok("androidversion", I(v, "androidversion"), "androidurl", S(v, "androidurl"),
                    "update", S(v, "update"), "updatenow", I(v, "updatenow"));
        });
        api.on("getClientidPushMsg", r -> {
            JsonObject me = r.me();
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject p : st.where("push", p -> sameAccount(st, me, L(p, "to")))) {
                st.t("push").remove(p);
                JsonObject q = p.deepCopy();
                q.remove("to");
                list.add(q);
            }
            return ok("list", list);
        });
        api.on("getHomeNewsKind", r -> ok("list", st.t("newsKinds")));
        api.on("getHomeNews", r -> newsPage(st, r, n -> L(n, "ecid") == 0 && I(n, "adv") == 0 && S(n, "type").equals(r.s("type"))));
        api.on("getHomeNewsAdv", r -> newsPage(st, r, n -> L(n, "ecid") == 0 && I(n, "adv") == 1 && S(n, "type").equals(r.s("type"))));
        api.on("getSchoolNews", r -> newsPage(st, r, n -> L(n, "ecid") != 0 && L(n, "ecid") == r.l("schoolId")));
        api.on("getActivityKind", r -> {
            List<JsonObject> acts = new ArrayList<>();
            for (JsonObject a : st.where("activities", a -> I(a, "banner") == 1)) acts.add(act(st, a, 0));
            return ok("actlist", acts, "kindlist", st.t("activityKinds"));
        });
        api.on("getActivityList", r -> {
            List<JsonObject> acts = new ArrayList<>();
            for (JsonObject a : st.newest("activities", a -> L(a, "kindid") == r.l("kindid"))) acts.add(act(st, a, 1));
            return ok("list", page(acts, r.page()));
        });
        api.on("getActivity", r -> {
            JsonObject a = st.one("activities", "actid", r.l("actid"));
            if (a == null) throw new Api.Fail(-10);
            List<JsonObject> one = new ArrayList<>();
            one.add(act(st, a, 1));
            return ok("list", one);
        });
        api.on("getMyActivity", r -> {
            long me = L(r.me(), "userid");
            List<JsonObject> acts = new ArrayList<>();
            for (JsonObject e : st.newest("enrollments", e -> L(e, "userid") == me)) {
                JsonObject a = st.one("activities", "actid", L(e, "actid"));
                if (a != null) acts.add(act(st, a, 2));
            }
            return ok("list", page(acts, r.page()));
        });
        api.on("enrollActivity", r -> {
            JsonObject m = Aes.msg(st, r);
            if (st.one("activities", "actid", L(m, "activityid")) == null) throw new Api.Fail(-4);
            st.user(L(m, "userid"));
            st.t("enrollments").add(o("userid", L(m, "userid"), "actid", L(m, "activityid"), "orderno", S(m, "orderno"), "time", now()));
            return ok();
        });
        api.on("getCoopApp", r -> ok("list", st.t("coopApps")));
        api.on("addCoopAppLog", r -> {
            st.t("coopLogs").add(o("userid", r.l("userid"), "appid", r.l("appid"), "time", now()));
            return ok();
        });
        api.on("getMallHome", r -> ok("content", st.cfg.getAsJsonObject("mall").get("content"),
                "list", st.cfg.getAsJsonObject("mall").get("list")));
    }

    static boolean sameAccount(State st, JsonObject me, long userid) {
        JsonObject u = st.user(userid);
        return u != null && (L(u, "userid") == L(me, "userid") || !S(me, "mobile").isEmpty() && S(u, "mobile").equals(S(me, "mobile")));
    }

    private static JsonObject newsPage(State st, Api.Req r, java.util.function.Predicate<JsonObject> p) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject n : st.newest("news", p)) list.add(news(st, n));
        return ok("list", page(list, r.page()));
    }

    static String newsUrl(State st, long newsid) {
        return st.webBase + "/rzn/include/webapp/cms/headline.jsp?newsid=" + newsid + "&preview=1";
    }

    static JsonObject news(State st, JsonObject n) {
        return o("newsid", L(n, "newsid"), "title", S(n, "title"), "content", S(n, "content"),
                "url", newsUrl(st, L(n, "newsid")), "ctime", cut(S(n, "ctime"), 16), "srcName", S(n, "srcName"),
                "readCount", I(n, "readCount"), "photo", S(n, "photo"), "imageurl", S(n, "imageurl"),
                "filelist", st.files(S(n, "fileCode")));
    }

    /** An activity; dates as text (0), epoch milliseconds (1) or "yyyy-MM-dd" (2). */
    static JsonObject act(State st, JsonObject a, int dates) {
        Object b = dates == 1 ? (Object) ms(S(a, "begindate")) : cut(S(a, "begindate"), dates == 2 ? 10 : 16);
        Object e = dates == 1 ? (Object) ms(S(a, "enddate")) : cut(S(a, "enddate"), dates == 2 ? 10 : 16);
        return o("actid", L(a, "actid"), "title", S(a, "title"), "sponsor", S(a, "sponsor"), "begindate", b,
                "enddate", e, "status", I(a, "status"), "payb", I(a, "payb"), "nb", I(a, "nb"),
                "integral", I(a, "integral"), "astate", I(a, "astate"), "imageurl", S(a, "imageurl"),
                "url", st.webBase + "/rzn/include/webapp/activity/detail.jsp?actid=" + L(a, "actid"),
                "kfphone", S(a, "kfphone"), "sales", a.get("sales"));
    }
}
