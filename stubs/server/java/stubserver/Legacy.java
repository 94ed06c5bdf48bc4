package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;

import static stubserver.State.*;

/**
 * The older version's API, mobileAp/&lt;action&gt;.shtml (api.md §5), on the same state as the .do API. Its replies
 * carry "resultcode" instead of "code"; an action that does what a .do action does runs that one. Uploads come
 * as plain multipart file parts beside the form fields. The school actions are in LegacySchool.
 */
class Legacy {
    interface Action {
        JsonObject run(Req r);
    }

    /** A request with the file parts of its multipart body. */
    static class Req extends Api.Req {
        final List<Uploads.Part> files = new ArrayList<>();

        Req(State st, Map<String, String> f) {
            super(st, f);
        }
    }

    private final Map<String, Action> actions = new HashMap<>();
    final State st;
    private final Api api;

    Legacy(State st) {
        this.st = st;
        api = new Api(st);
        // {older name, .do name}; one name when both are the same
        String[][] same = {{"getTecherClassList"}, {"getTeacher"}, {"getTecherClassStudentParentList"}, {"addUserCardLog"},
                {"getCourseTable"}, {"searchMsg"}, {"editPwd"}, {"loginOut"}, {"getVersion"},
                {"sendAppErrorMessage"}, {"cancelCollect"}, {"addZoneLogReply"}, {"delZoneLog"},
                {"addOpenLogReply", "addZoneLogReply"}, {"delMyLog", "delZoneLog"}, {"getMyActivityList", "getMyActivity"},
                {"querySendOverMsg", "searchSendedComment"}};
        for (String[] a : same) on(a[0], r -> pass(a[a.length - 1], r));
        on("sendStudentComment", r -> pass("sendUserComment", r, "commentText", r.s("content")));
        account();
        home();
        LegacySchool.add(this);
    }

    /** The reply, or null for an action this stand-in does not answer (HTTP 404). */
    String call(String action, Map<String, String> form, String type, byte[] body) {
        Action a = actions.get(action);
        if (a == null) return null;
        Req r = new Req(st, form);
        if (type.startsWith("multipart/"))
            for (Uploads.Part p : Uploads.parts(body, type)) {
                String fn = Uploads.param(p.disposition(), "filename");
                if (fn == null) form.put(Uploads.param(p.disposition(), "name"), new String(p.data, StandardCharsets.UTF_8));
                else if (!fn.isEmpty() && p.data.length > 0) r.files.add(p);
            }
        synchronized (st) {
            try {
                return a.run(r).toString();
            } catch (Api.Fail f) {
                return o("resultcode", f.code).toString();
            }
        }
    }

    void on(String action, Action a) {
        actions.put(action, a);
    }

    static JsonObject ok(Object... kv) {
        Object[] all = new Object[kv.length + 2];
        all[0] = "resultcode";
        all[1] = 0;
        System.arraycopy(kv, 0, all, 2, kv.length);
        return o(all);
    }

    /** Runs the .do action on the request's fields, some set anew, and gives its reply under "resultcode". */
    JsonObject pass(String action, Api.Req r, String... kv) {
        Map<String, String> f = new HashMap<>(r.f);
        for (int i = 0; i < kv.length; i += 2) f.put(kv[i], kv[i + 1]);
        JsonObject reply = JsonParser.parseString(api.call(action, f)).getAsJsonObject();
        int code = reply.remove("code").getAsInt();
        if (code != 0) throw new Api.Fail(code);
        JsonObject o = ok();
        for (Map.Entry<String, JsonElement> e : reply.entrySet()) o.add(e.getKey(), e.getValue());
        return o;
    }

    /** Keeps the request's file parts under the file code and gives their records. */
    List<JsonObject> save(Req r, String code) {
        List<JsonObject> saved = new ArrayList<>();
        for (Uploads.Part p : r.files) saved.add(Uploads.store(st, code, Uploads.param(p.disposition(), "filename"), p.data, null));
        return saved;
    }

    /** The same under a new file code, which it gives. */
    String save(Req r) {
        String code = "shtml" + st.id();
        save(r, code);
        return code;
    }

    /** The URL of the request's one file. */
    String url(Req r) {
        List<JsonObject> saved = save(r, "shtml" + st.id());
        if (saved.isEmpty()) throw new Api.Fail(-4);
        return st.fileUrl(S(saved.get(0), "name"));
    }

    /** A filelist as the older parsers read it: they know a Word document only as an attachment (0). */
    JsonArray files(String fileCode) {
        JsonArray a = st.files(fileCode);
        for (JsonElement e : a) if (I(e.getAsJsonObject(), "fileType") == 6) e.getAsJsonObject().addProperty("fileType", 0);
        return a;
    }

    private void account() {
        on("login", r -> {
            pass("login", r);
            return ok("list", identities(r.s("mobile")));
        });
        on("getCheckCode", r -> {
            if (!r.s("mobile").matches("1\\d{10}")) throw new Api.Fail(-4);
            if (AccountApi.account(st, r.s("mobile")) != null) throw new Api.Fail(-9);
            st.smsCode(r.s("mobile"), String.format("%06d", new Random().nextInt(1000000)));
            return ok();
        });
        on("register", r -> {
            if (AccountApi.account(st, r.s("mobile")) != null) throw new Api.Fail(-9);
            st.checkSms(r.s("mobile"), r.s("code_num"));
            st.t("accounts").add(o("mobile", r.s("mobile"), "pwd", r.s("pwd"), "paypwd", "", "errcount", 5, "clientid", ""));
            return ok();
        });
        on("forgotPassword", r -> {
            JsonObject a = AccountApi.account(st, r.s("mobile"));
            if (a == null) throw new Api.Fail(-10);
            // the password goes to the phone by SMS
            st.t("smsSent").add(o("mobile", r.s("mobile"), "content", S(a, "pwd"), "time", now()));
            return ok();
        });
        on("getEcList", r -> {
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject s : st.t("schools")) list.add(o("id", L(s, "ecid"), "name", S(s, "corpname")));
            return ok("list", list);
        });
        on("registeruser", r -> {
            if (AccountApi.account(st, r.s("mobile")) == null) throw new Api.Fail(-6);
            long ecid = r.l("schoolId");
            if (st.one("schools", "ecid", ecid) == null || r.s("userName").isEmpty()) throw new Api.Fail(-4);
            JsonObject c = st.cls(r.l("classId"));
            long classid = c != null && L(c, "ecid") == ecid ? L(c, "classid") : 0;
            JsonObject u = o("userid", st.id(), "mobile", r.s("mobile"), "usertype", r.i("usertype") == 1 ? 1 : 0,
                    "realname", r.s("userName"), "sex", 0, "photo", "", "ecid", ecid, "classid", classid,
                    "relation", r.s("userRelative"), "grade", r.s("grade"), "userbh", r.s("userbh"), "integral_level", 1, "members", 0);
            if (I(u, "usertype") == 1) {
                u.add("classes", arr(classid == 0 ? new ArrayList<Long>() : List.of(classid)));
                u.addProperty("km", "");
                u.addProperty("role", 2); // a subject teacher (roles in the seed)
            }
            st.t("users").add(u);
            return ok("list", identities(r.s("mobile")));
        });
        on("editInfo", r -> {
            String[] keys = {"email", "qq", "blog"};
            if (r.i("type") < 0 || r.i("type") > 2) throw new Api.Fail(-4);
            r.me().addProperty(keys[r.i("type")], r.s("text"));
            return ok();
        });
        on("uploadMyPhoto", r -> {
            JsonObject me = r.me();
            me.addProperty("photo", url(r));
            return ok("photo", S(me, "photo"));
        });
        on("getIntegral", r -> {
            long uid = L(r.me(), "userid");
            Map<String, Integer> months = new TreeMap<>(Comparator.reverseOrder());
            int total = 0;
            for (JsonObject x : st.where("integral", x -> L(x, "userid") == uid && S(x, "kind").equals("integral"))) {
                total += I(x, "value");
                months.merge(S(x, "cdate").substring(0, 7), I(x, "value"), Integer::sum);
            }
            List<JsonObject> list = new ArrayList<>();
            for (Map.Entry<String, Integer> m : months.entrySet())
                list.add(o("year", m.getKey().substring(0, 4), "month", m.getKey().substring(5), "integral", String.valueOf(m.getValue())));
            return ok("integral", total, "list", page(list, r.page()));
        });
    }

    /** An account's identities as the older login gives them. */
    private List<JsonObject> identities(String mobile) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject u : st.where("users", u -> S(u, "mobile").equals(mobile)))
            list.add(o("userid", L(u, "userid"), "usertype", I(u, "usertype"), "realname", S(u, "realname"),
                    "classid", L(u, "classid"), "ecid", L(u, "ecid"), "corpname", st.corpName(u), "userlevel", I(u, "integral_level"),
                    "photo", S(u, "photo"), "userRelative", S(u, "relation"), "grade", S(u, "grade"), "userbh", S(u, "userbh")));
        return list;
    }

    /** Home news, activities, partner apps, collections, backgrounds. */
    private void home() {
        on("getHomeNews", r -> {
            Set<Long> schools = new HashSet<>();
            for (JsonObject u : st.where("users", u -> S(u, "mobile").equals(r.s("mobile")))) schools.add(L(u, "ecid"));
            List<JsonObject> banners = new ArrayList<>(), news = new ArrayList<>();
            for (JsonObject n : st.newest("news", n -> I(n, "adv") == 1 && L(n, "ecid") == 0)) banners.add(news(n, 0));
            for (JsonObject n : st.newest("news", n -> I(n, "adv") == 0 && (L(n, "ecid") == 0 || schools.contains(L(n, "ecid")))))
                news.add(news(n, 1));
            // the banners come with the first page
            JsonArray list = r.page() == 1 ? arr(banners) : new JsonArray();
            list.addAll(page(news, r.page()));
            return ok("list", list);
        });
        on("getActivity", r -> {
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject a : st.newest("activities", a -> true)) list.add(NewsApi.act(st, a, 2));
            return ok("list", page(list, r.page()));
        });
        on("enrollActivity", r -> {
            long uid = L(r.me(), "userid"), actid = r.l("actid");
            if (st.one("activities", "actid", actid) == null) throw new Api.Fail(-10);
            if (!st.where("enrollments", e -> L(e, "userid") == uid && L(e, "actid") == actid).isEmpty()) throw new Api.Fail(-2);
            st.t("enrollments").add(o("userid", uid, "actid", actid, "orderno", "", "time", now(), "name", r.s("userName"),
                    "mobile", r.s("mobile")));
            return ok();
        });
        on("getCoopApp", r -> {
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject a : st.t("coopApps")) list.add(copy(a, "appid", "appname", "appurl", "appicon", "corpname"));
            return ok("list", list);
        });
        on("collect", r -> {
            long uid = L(r.me(), "userid"), id = r.l("id");
            int type = r.i("type");
            if (collected(type, id) == null) throw new Api.Fail(-10);
            if (!st.where("collects", c -> L(c, "userid") == uid && I(c, "type") == type && L(c, "id") == id).isEmpty())
                throw new Api.Fail(-2);
            st.t("collects").add(o("userid", uid, "type", type, "id", id));
            return ok();
        });
        on("getCollect", r -> {
            long uid = L(r.me(), "userid");
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject c : st.newest("collects", c -> L(c, "userid") == uid)) {
                JsonObject x = collected(I(c, "type"), L(c, "id"));
                if (x != null) list.add(x);
            }
            return ok("list", page(list, r.page()));
        });
        on("getBackgroundList", r -> {
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject b : st.t("backgrounds")) list.add(copy(b, "imageurl", "fileType"));
            return ok("list", list);
        });
    }

    /** newstype 0 is a banner, 1 a list item. */
    private JsonObject news(JsonObject n, int newstype) {
        JsonObject x = NewsApi.news(st, n);
        x.addProperty("newstype", newstype);
        x.add("filelist", files(S(n, "fileCode")));
        return x;
    }

    /** A collection item: type 1 is a partner app, the others are news. */
    private JsonObject collected(int type, long id) {
        JsonObject x = type == 1 ? st.one("coopApps", "appid", id) : st.one("news", "newsid", id);
        if (x == null) return null;
        return type == 1 ? o("id", id, "name", S(x, "appname"), "type", type, "url", S(x, "appurl"))
                : o("id", id, "name", S(x, "title"), "type", type, "url", NewsApi.newsUrl(st, id));
    }
}
