package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import static stubserver.Api.ok;
import static stubserver.State.*;

/** Notices, homework, growth records, OA notices, comments, scores, templates (api.md §2.5, §2.6). */
class MessageApi {
    static void add(Api api) {
        State st = api.st;
        api.on("sendUserMessage", r -> {
            JsonObject me = r.me();
            int typeid = r.i("msgtype");
            Set<Long> to = new LinkedHashSet<>();
            // an OA notice (10) goes to teachers, its "classid" naming roles (the picker's groups)
            for (long c : r.csv("classid"))
                for (JsonObject u : typeid != 10 ? st.students(c) : st.where("users", u -> I(u, "usertype") == 1
                        && L(u, "role") == c && L(u, "ecid") == L(me, "ecid"))) to.add(L(u, "userid"));
            for (long id : r.csv("ids")) if (st.user(id) != null) to.add(id);
            if (to.isEmpty()) throw new Api.Fail(-4);
            int msgid = st.id();
            st.t("messages").add(o("msgid", msgid, "typeid", typeid, "sendid", L(me, "userid"), "title", r.s("msgtitle"),
                    "content", r.s("smsContent"), "stime", now(), "fileCode", r.s("fileCode"),
                    "emergency", r.s("emergency"), "to", to, "read", new JsonArray()));
            int pushType = typeid == 1 ? 3 : typeid == 3 ? 5 : typeid == 10 ? 7 : 1;
            String title = r.s("msgtitle").isEmpty() ? r.s("smsContent") : r.s("msgtitle");
            for (long id : to) {
                if (typeid == 1 && I(st.user(id), "usertype") == 0)
                    st.t("works").add(o("homeworkId", st.id(), "msgid", msgid, "studentid", id, "workStatus", 0,
                            "workContent", "", "fileCode", "", "ctime", "", "comments", new JsonArray()));
                if (id != L(me, "userid")) st.push(id, pushType, id, title, me);
            }
            return ok();
        });
        api.on("searchRecvNetMessage", r -> {
            long me = L(r.me(), "userid"), teacher = r.l("teacherid");
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject m : st.newest("messages", m -> I(m, "typeid") == r.i("type") && has(m.getAsJsonArray("to"), me)
                    && (teacher == 0 || L(m, "sendid") == teacher))) list.add(m);
            return ok("list", items(st, list, r.page(), me));
        });
        api.on("searchSendedNetMessage", r -> {
            long me = L(r.me(), "userid");
            return ok("list", items(st, st.newest("messages", m -> I(m, "typeid") == r.i("type") && L(m, "sendid") == me),
                    r.page(), me));
        });
        api.on("readOrFinishNetMessage", r -> {
            JsonObject m = msg(st, r.l("msgid"));
            read(m, r.l("userid"));
            List<JsonObject> list = new ArrayList<>();
            for (com.google.gson.JsonElement e : m.getAsJsonArray("to")) {
                JsonObject u = st.user(e.getAsLong());
                if (u != null) list.add(o("user_id", L(u, "userid"), "realname", S(u, "realname"), "photo", S(u, "photo"),
                        "isread", has(m.getAsJsonArray("read"), L(u, "userid")) ? 1 : 0));
            }
            return ok("list", list);
        });
        api.on("delNetMessage", r -> {
            JsonObject m = msg(st, r.l("msgid"));
            if (L(m, "sendid") != L(r.me(), "userid")) throw new Api.Fail(-7);
            st.t("messages").remove(m);
            st.t("works").removeIf(w -> L(w, "msgid") == L(m, "msgid"));
            return ok();
        });
        api.on("getHomeWorkStudentList", r -> {
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject w : st.where("works", w -> L(w, "msgid") == r.l("msgid"))) {
                JsonObject u = st.user(L(w, "studentid"));
                list.add(o("homeworkId", L(w, "homeworkId"), "studentName", u == null ? "" : S(u, "realname"),
                        "workStatus", I(w, "workStatus")));
            }
            return ok("list", list);
        });
        api.on("getHomeWorkDetail", r -> {
            JsonObject w = work(st, r.l("homeworkId"), r.l("userid"));
            List<JsonObject> comments = new ArrayList<>();
            for (com.google.gson.JsonElement e : w.getAsJsonArray("comments")) {
                JsonObject c = e.getAsJsonObject();
                comments.add(o("commentId", L(c, "commentId"), "ctime", cut(S(c, "ctime"), 16), "workContent", S(c, "workContent"),
                        "workStatus", I(c, "workStatus"), "fileCode", S(c, "fileCode"), "filelist", st.files(S(c, "fileCode"))));
            }
            return ok("data", o("workContent", S(w, "workContent"), "workStatus", I(w, "workStatus"),
                    "filelist", st.files(S(w, "fileCode")), "commentList", comments));
        });
        api.on("addUserHomeWork", r -> {
            JsonObject w = work(st, r.l("homeworkId"), r.l("userid"));
            if (L(w, "studentid") != L(r.me(), "userid")) throw new Api.Fail(-7);
            w.addProperty("workContent", r.s("workContent"));
            w.addProperty("fileCode", r.s("fileCode"));
            w.addProperty("workStatus", 1);
            w.addProperty("ctime", now());
            return ok();
        });
        api.on("addUserHomeWorkComment", r -> {
            JsonObject me = r.me();
            JsonObject w = work(st, r.l("homeworkId"), r.l("userid"));
            w.getAsJsonArray("comments").add(o("commentId", st.id(), "sendid", L(me, "userid"), "ctime", now(),
                    "workContent", r.s("workContent"), "workStatus", 2, "fileCode", r.s("fileCode")));
            w.addProperty("workStatus", 2);
            st.push(L(w, "studentid"), 3, L(w, "studentid"), "作业已批改", me);
            return ok();
        });
        api.on("rejectHomeWork", r -> {
            r.me();
            work(st, r.l("homeworkId"), r.l("userid")).addProperty("workStatus", r.i("workStatus"));
            return ok();
        });
        api.on("delUserHomeWorkComment", r -> {
            r.me();
            for (JsonObject w : st.t("works")) {
                JsonArray cs = w.getAsJsonArray("comments");
                for (int i = 0; i < cs.size(); i++)
                    if (L(cs.get(i).getAsJsonObject(), "commentId") == r.l("commentId")) {
                        cs.remove(i);
                        return ok();
                    }
            }
            throw new Api.Fail(-10);
        });
        api.on("sendUserComment", r -> {
            JsonObject me = r.me();
            List<Long> to = new ArrayList<>();
            for (long id : r.csv("toid")) if (st.user(id) != null) to.add(id);
            if (to.isEmpty()) throw new Api.Fail(-4);
            for (long id : to) {
                st.t("comments").add(o("id", st.id(), "sendid", L(me, "userid"), "receiveid", id, "content", r.s("commentText"),
                        "sendtime", now(), "fileCode", r.s("fileCode"), "read", 0));
                st.push(id, 2, id, r.s("commentText"), me);
            }
            return ok();
        });
        api.on("searchMsg", r -> {
            long target = r.l("toid") != 0 ? r.l("toid") : L(r.me(), "userid");
            List<JsonObject> list = new ArrayList<>();
            if (r.i("type") == 3) {
                for (JsonObject e : st.newest("exams", e -> L(e, "studentid") == target))
                    list.add(copy(e, "ksname", "kstime", "result"));
            } else if (r.i("type") == 2) {
                for (JsonObject c : st.newest("comments", c -> L(c, "receiveid") == target)) {
                    c.addProperty("read", 1);
                    list.add(comment(st, c, "sendid"));
                }
            }
            return ok("list", page(list, r.page()));
        });
        api.on("searchSendedComment", r -> {
            long me = L(r.me(), "userid");
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject c : st.newest("comments", c -> L(c, "sendid") == me)) list.add(comment(st, c, "receiveid"));
            return ok("list", page(list, r.page()));
        });
        api.on("delComment", r -> {
            JsonObject c = st.one("comments", "id", r.l("msgid"));
            if (c == null) throw new Api.Fail(-10);
            if (L(c, "sendid") != L(r.me(), "userid")) throw new Api.Fail(-7);
            st.t("comments").remove(c);
            return ok();
        });
        api.on("getInfoTemplateMsg", r -> {
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject t : st.where("templates", t -> I(t, "templateType") == r.i("templateType"))) list.add(copy(t, "msg"));
            return ok("list", list);
        });
    }

    static JsonObject msg(State st, long msgid) {
        JsonObject m = st.one("messages", "msgid", msgid);
        if (m == null) throw new Api.Fail(-10);
        return m;
    }

    static void read(JsonObject m, long userid) {
        if (has(m.getAsJsonArray("to"), userid) && !has(m.getAsJsonArray("read"), userid)) m.getAsJsonArray("read").add(userid);
    }

    /** A student's work on a homework: by its own id, or by the homework message id and the student. */
    static JsonObject work(State st, long homeworkId, long userid) {
        JsonObject w = st.one("works", "homeworkId", homeworkId);
        if (w == null) for (JsonObject x : st.t("works")) if (L(x, "msgid") == homeworkId && L(x, "studentid") == userid) w = x;
        if (w == null) throw new Api.Fail(-10);
        return w;
    }

    /**
     * One page of messages as the viewer sees them; the page's messages count as read by the viewer,
     * except growth records, whose list a teacher also opens for a student.
     */
    private static JsonArray items(State st, List<JsonObject> msgs, int sPage, long viewer) {
        List<JsonObject> list = new ArrayList<>();
        for (com.google.gson.JsonElement e : page(msgs, sPage)) {
            JsonObject m = e.getAsJsonObject();
            if (I(m, "typeid") != 3) read(m, viewer);
            JsonObject s = st.user(L(m, "sendid"));
            long msgid = L(m, "msgid");
            JsonObject w = null;
            for (JsonObject x : st.t("works")) if (L(x, "msgid") == msgid && L(x, "studentid") == viewer) w = x;
            list.add(o("msgid", msgid, "title", S(m, "title"), "content", S(m, "content"), "sendid", L(m, "sendid"),
                    "sendname", s == null ? "" : S(s, "realname"), "photo", s == null ? "" : S(s, "photo"),
                    "stime", cut(S(m, "stime"), 16), "readCount", m.getAsJsonArray("read").size(),
                    "workStatus", w == null ? 0 : I(w, "workStatus"),
                    "workCount", st.where("works", x -> L(x, "msgid") == msgid && I(x, "workStatus") != 0).size(),
                    "filelist", st.files(S(m, "fileCode"))));
        }
        return arr(list);
    }

    /** A comment; photo is that of the other party, named by otherKey. */
    private static JsonObject comment(State st, JsonObject c, String otherKey) {
        JsonObject s = st.user(L(c, "sendid")), t = st.user(L(c, "receiveid")), other = st.user(L(c, otherKey));
        return o("id", L(c, "id"), "content", S(c, "content"), "sendtime", cut(S(c, "sendtime"), 16),
                "photo", other == null ? "" : S(other, "photo"), "sendid", L(c, "sendid"),
                "sendname", s == null ? "" : S(s, "realname"), "receiveid", L(c, "receiveid"),
                "receivename", t == null ? "" : S(t, "realname"), "readCount", I(c, "read"),
                "filelist", st.files(S(c, "fileCode")));
    }
}
