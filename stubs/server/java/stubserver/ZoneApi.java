/*
 * Registers handlers for posts in the "zone" table, each carrying its own likes and replies
 * arrays. The list handlers filter those posts and shape each one through item. Liking a post a
 * second time removes the like.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import static stubserver.Api.ok;
import static stubserver.State.*;

/**
 * Class circle, 牛圈, personal circles, help requests and videos (api.md §2.4). Zone types: 1 class
 * circle (by class), 2 牛圈 (all), 3 a user's own circle, 4/5 help posts (shown once approved), 6 video.
 */
class ZoneApi {
    static void add(Api api) {
        State st = api.st;
        api.on("getZoneLogList", r -> {
            JsonObject me = r.me();
            long uid = L(me, "userid"), owner = r.l("toid") != 0 ? r.l("toid") : uid;
            int type = r.i("type");
            List<Long> classes = st.classesOf(me);
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject z : st.newest("zone", z -> I(z, "type") == type && (type == 1 ? L(z, "sendid") == uid || shares(z, classes)
                    : type == 3 ? L(z, "sendid") == owner : type == 4 || type == 5 ? I(z, "state") == 1 || L(z, "sendid") == uid : true)))
                list.add(item(st, z, uid));
            return ok("list", page(list, r.page()));
        });
        api.on("addZoneLog", r -> {
            JsonObject me = r.me();
            int type = r.i("type");
            st.t("zone").add(o("logid", st.id(), "type", type, "sendid", L(me, "userid"), "classids", r.csv("classid"),
                    "title", "", "content", r.s("content"), "stime", now(), "fileCode", r.s("filecode"),
                    "contact_name", r.s("contact_name"), "mobile", r.s("mobile"), "contact_address", r.s("contact_address"),
                    "bank_name", r.s("bank_name"), "bank_account", r.s("bank_account"), "bank_realname", r.s("bank_realname"),
                    "state", type == 4 || type == 5 ? 0 : 1, "likes", new JsonArray(), "replies", new JsonArray()));
            return ok();
        });
        api.on("addZoneLogReply", r -> {
            JsonObject me = r.me();
            JsonObject z = zone(st, r.l("logid"));
            z.getAsJsonArray("replies").add(o("replyid", st.id(), "sendid", L(me, "userid"), "content", r.s("replycontent"), "stime", now()));
            if (L(z, "sendid") != L(me, "userid")) st.push(L(z, "sendid"), 19, L(z, "sendid"), r.s("replycontent"), me);
            return ok("replylist", replies(st, z));
        });
        api.on("delZoneLogReply", r -> {
            long uid = L(r.me(), "userid");
            JsonObject z = zone(st, r.l("logid"));
            JsonArray rs = z.getAsJsonArray("replies");
            for (int i = 0; i < rs.size(); i++) {
                JsonObject x = rs.get(i).getAsJsonObject();
                if (L(x, "replyid") != r.l("replyid")) continue;
                if (L(x, "sendid") != uid && L(z, "sendid") != uid) throw new Api.Fail(-7);
                rs.remove(i);
                return ok();
            }
            throw new Api.Fail(-10);
        });
        api.on("addZoneLogLike", r -> {
            JsonObject me = r.me();
            long uid = L(me, "userid");
            JsonObject z = zone(st, r.l("logid"));
            JsonArray likes = z.getAsJsonArray("likes");
            for (int i = 0; i < likes.size(); i++)
                if (L(likes.get(i).getAsJsonObject(), "userid") == uid) {
                    likes.remove(i);
                    return ok();
                }
            likes.add(o("userid", uid, "stime", now()));
            if (L(z, "sendid") != uid) st.push(L(z, "sendid"), 19, L(z, "sendid"), S(me, "realname") + "赞了您", me);
            return ok();
        });
        api.on("delZoneLog", r -> {
            JsonObject z = zone(st, r.l("logid"));
            if (L(z, "sendid") != L(r.me(), "userid")) throw new Api.Fail(-7);
            st.t("zone").remove(z);
            return ok();
        });
        api.on("findUserRelated", r -> {
            long uid = L(r.me(), "userid");
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject z : st.newest("zone", z -> L(z, "sendid") == uid || by(z, "replies", uid) || by(z, "likes", uid)))
                list.add(item(st, z, uid));
            return ok("list", page(list, r.page()));
        });
        api.on("getMyHelpInvation", r -> {
            long uid = L(r.me(), "userid");
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject z : st.newest("zone", z -> L(z, "sendid") == uid && I(z, "type") == r.i("type")))
                list.add(item(st, z, uid));
            return ok("list", list);
        });
    }

    static JsonObject zone(State st, long logid) {
        JsonObject z = st.one("zone", "logid", logid);
        if (z == null) throw new Api.Fail(-10);
        return z;
    }

    private static boolean shares(JsonObject z, List<Long> classes) {
        for (JsonElement e : z.getAsJsonArray("classids")) if (classes.contains(e.getAsLong())) return true;
        return false;
    }

    private static boolean by(JsonObject z, String list, long uid) {
        for (JsonElement e : z.getAsJsonArray(list)) if (L(e.getAsJsonObject(), list.equals("likes") ? "userid" : "sendid") == uid) return true;
        return false;
    }

    /** The replies, newest first (the video screens take [0] as the one just added). */
    static List<JsonObject> replies(State st, JsonObject z) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : z.getAsJsonArray("replies")) {
            JsonObject x = e.getAsJsonObject(), u = st.user(L(x, "sendid"));
            list.add(0, o("replyid", L(x, "replyid"), "sendid", L(x, "sendid"), "sendname", u == null ? "" : S(u, "realname"),
                    "photo", u == null ? "" : S(u, "photo"), "content", S(x, "content"), "stime", cut(S(x, "stime"), 16)));
        }
        return list;
    }

    /** A post as the viewer sees it: the keys of both the circle and the video lists. */
    static JsonObject item(State st, JsonObject z, long viewer) {
        JsonObject s = st.user(L(z, "sendid"));
        List<JsonObject> likes = new ArrayList<>();
        boolean zan = false;
        for (JsonElement e : z.getAsJsonArray("likes")) {
            JsonObject x = e.getAsJsonObject(), u = st.user(L(x, "userid"));
            zan |= L(x, "userid") == viewer;
            likes.add(o("userId", L(x, "userid"), "userName", u == null ? "" : S(u, "realname"),
                    "photo", u == null ? "" : S(u, "photo"), "stime", cut(S(x, "stime"), 16)));
        }
        return o("logid", L(z, "logid"), "type", I(z, "type"), "sendid", L(z, "sendid"),
                "sendname", s == null ? "" : S(s, "realname"), "photo", s == null ? "" : S(s, "photo"),
                "title", S(z, "title"), "content", S(z, "content"),
                "stime", I(z, "type") == 6 ? S(z, "stime") : cut(S(z, "stime"), 16),
                "like", likes.size(), "isZan", zan ? 1 : 0,
                "focused", AccountApi.rel(st, "follows", viewer, L(z, "sendid")) ? 1 : 0,
                "filelist", st.files(S(z, "fileCode")), "replylist", replies(st, z), "likelist", likes,
                "contact_name", S(z, "contact_name"), "mobile", S(z, "mobile"), "contact_address", S(z, "contact_address"),
                "bank_name", S(z, "bank_name"), "bank_account", S(z, "bank_account"), "bank_realname", S(z, "bank_realname"),
                "state", I(z, "state"));
    }
}
