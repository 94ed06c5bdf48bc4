package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import static stubserver.State.*;

/**
 * The older API's notices and homework, class circle and videos (zone types 1 and 6 there 0 and 1), personal
 * space (zone type 3, "open" to all or not), class albums, attendance counts and chat (message types one above
 * the .do ones).
 */
class LegacySchool {
    static void add(Legacy l) {
        State st = l.st;
        l.on("sendUserMessage", r -> l.pass("sendUserMessage", r, "smsContent", r.s("content"), "fileCode", l.save(r)));
        l.on("searchRecvNetMessage", r -> {
            long me = L(r.me(), "userid");
            return messages(l, st.newest("messages", m -> I(m, "typeid") == r.i("type") && has(m.getAsJsonArray("to"), me)), r.page(), me);
        });
        l.on("searchSendNetMessage", r -> {
            long me = L(r.me(), "userid");
            return messages(l, st.newest("messages", m -> I(m, "typeid") == r.i("type") && L(m, "sendid") == me), r.page(), me);
        });
        l.on("netMessageDetails", r -> Legacy.ok("pDto", message(l, MessageApi.msg(st, r.l("msgid")), r.l("userid"))));
        l.on("readOrFinishNetMessage", r -> {
            JsonObject m = MessageApi.msg(st, r.l("msgid"));
            long uid = r.l("userid");
            MessageApi.read(m, uid);
            if (r.i("finish") == 1 && has(m.getAsJsonArray("to"), uid) && !has(m.getAsJsonArray("finished"), uid)) {
                if (!m.has("finished")) m.add("finished", new JsonArray());
                m.getAsJsonArray("finished").add(uid);
                // a finished homework counts as handed in
                for (JsonObject w : st.where("works", w -> L(w, "msgid") == L(m, "msgid") && L(w, "studentid") == uid && I(w, "workStatus") == 0)) {
                    w.addProperty("workStatus", 1);
                    w.addProperty("ctime", now());
                }
            }
            List<JsonObject> list = new ArrayList<>();
            for (JsonElement e : m.getAsJsonArray("to")) {
                JsonObject u = st.user(e.getAsLong());
                if (u != null) list.add(o("user_id", L(u, "userid"), "realname", S(u, "realname"), "photo", S(u, "photo"),
                        "isread", readState(m, L(u, "userid"))));
            }
            return Legacy.ok("list", list);
        });

        l.on("getZoneLogList", r -> {
            long me = L(r.me(), "userid");
            List<JsonObject> list = new ArrayList<>();
            for (JsonElement e : l.pass("getZoneLogList", r, "type", r.i("type") == 1 ? "6" : "1").getAsJsonArray("list"))
                list.add(zone(l, ZoneApi.zone(st, L(e.getAsJsonObject(), "logid")), me));
            return Legacy.ok("list", list);
        });
        l.on("addZoneLog", r -> {
            l.pass("addZoneLog", r, "type", r.i("type") == 1 ? "6" : "1", "filecode", l.save(r));
            last(st).addProperty("title", r.s("title"));
            return Legacy.ok();
        });
        l.on("addMyLog", r -> {
            l.pass("addZoneLog", r, "type", "3", "classid", "", "filecode", l.save(r));
            last(st).addProperty("title", r.s("title"));
            last(st).addProperty("open", r.i("open"));
            return Legacy.ok();
        });
        Legacy.Action like = r -> {
            for (JsonElement e : ZoneApi.zone(st, r.l("logid")).getAsJsonArray("likes"))
                if (L(e.getAsJsonObject(), "userid") == r.l("userid")) throw new Api.Fail(-2);
            return l.pass("addZoneLogLike", r);
        };
        l.on("addZoneLogLike", like);
        l.on("addOpenLogLike", like);
        l.on("getMyLogList", r -> {
            long me = L(r.me(), "userid");
            return zones(l, st.newest("zone", z -> I(z, "type") == 3 && L(z, "sendid") == me), r.page(), me);
        });
        l.on("getOpenMyLogList", r -> zones(l, st.newest("zone", z -> I(z, "type") == 3 && (!z.has("open") || I(z, "open") == 1)),
                r.page(), L(r.me(), "userid")));

        l.on("getAlbumList", r -> {
            List<Long> classes = st.classesOf(r.me());
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject a : st.newest("albums", a -> classes.contains(L(a, "classid")))) {
                List<JsonObject> photos = new ArrayList<>();
                for (JsonObject f : st.where("files", f -> S(f, "fileCode").equals("album" + L(a, "albumid"))))
                    photos.add(by(st, o("photoid", L(f, "fileId"), "photolarge", st.fileUrl(S(f, "name")), "cdate", cut(S(f, "cdate"), 16)),
                            L(f, "sendid")));
                list.add(by(st, o("albumid", L(a, "albumid"), "albumname", S(a, "albumname"), "cdate", cut(S(a, "cdate"), 16),
                        "classname", st.className(L(a, "classid")), "photolist", photos), L(a, "sendid")));
            }
            return Legacy.ok("list", list);
        });
        l.on("addAlbum", r -> {
            JsonObject me = r.me();
            if (!st.classesOf(me).contains(r.l("classid"))) throw new Api.Fail(-7);
            if (r.s("albumname").isEmpty()) throw new Api.Fail(-4);
            st.t("albums").add(o("albumid", st.id(), "classid", r.l("classid"), "sendid", L(me, "userid"),
                    "albumname", r.s("albumname"), "cdate", now()));
            return Legacy.ok();
        });
        l.on("addAlbumPhoto", r -> {
            JsonObject me = r.me(), a = album(st, r.l("albumid"));
            if (!st.classesOf(me).contains(L(a, "classid"))) throw new Api.Fail(-7);
            if (r.files.isEmpty()) throw new Api.Fail(-4);
            for (JsonObject f : l.save(r, "album" + L(a, "albumid"))) {
                f.addProperty("sendid", L(me, "userid"));
                f.addProperty("cdate", now());
            }
            return Legacy.ok();
        });
        l.on("delAlbum", r -> {
            JsonObject a = album(st, r.l("albumid"));
            if (L(a, "sendid") != L(r.me(), "userid")) throw new Api.Fail(-7);
            st.t("albums").remove(a);
            for (JsonObject f : st.where("files", f -> S(f, "fileCode").equals("album" + L(a, "albumid")))) drop(st, f);
            return Legacy.ok();
        });
        l.on("delAlbumPhoto", r -> {
            long me = L(r.me(), "userid");
            JsonObject f = st.one("files", "fileId", r.l("photoid"));
            if (f == null || !S(f, "fileCode").startsWith("album")) throw new Api.Fail(-10);
            if (L(f, "sendid") != me && L(album(st, Long.parseLong(S(f, "fileCode").substring(5))), "sendid") != me)
                throw new Api.Fail(-7);
            drop(st, f);
            return Legacy.ok();
        });

        // the older calendar marks every day listed: only days with a card record
        l.on("searchUserCardLog", r -> {
            JsonObject x = l.pass("searchUserCardLog", r);
            JsonArray days = new JsonArray();
            for (JsonElement d : x.getAsJsonArray("list")) if (d.getAsJsonObject().getAsJsonArray("cardrec").size() > 0) days.add(d);
            x.add("list", days);
            return x;
        });
        l.on("getEcAttendance", r -> Legacy.ok("attendance", I(r.me(), "usertype") == 1 ? 0 : 1));
        l.on("getClassAttendance", r -> {
            List<Long> classes = st.classesOf(r.me());
            if (classes.isEmpty()) throw new Api.Fail(-10);
            if (!r.s("date").matches("\\d{4}-\\d{1,2}-\\d{1,2}")) throw new Api.Fail(-4);
            String[] d = r.s("date").split("-");
            String day = d[0] + String.format("-%02d-%02d", Integer.parseInt(d[1]), Integer.parseInt(d[2]));
            List<JsonObject> students = st.students(classes.get(0));
            int[] arrived = new int[2], leave = new int[2];
            List<List<JsonObject>> absent = List.of(new ArrayList<>(), new ArrayList<>());
            boolean any = false;
            for (JsonObject s : students) {
                long sid = L(s, "userid");
                List<JsonObject> logs = st.where("cardlogs", x -> L(x, "userid") == sid && S(x, "cardtime").startsWith(day));
                any |= !logs.isEmpty();
                // morning before noon, afternoon after; a leave counts if it covers 08:00 or 14:00
                for (int h = 0; h < 2; h++) {
                    boolean in = false;
                    for (JsonObject x : logs) in |= I(x, "cardtype") == 1 && (S(x, "cardtime").compareTo(day + " 12:00") < 0) == (h == 0);
                    String at = day + (h == 0 ? " 08:00" : " 14:00");
                    if (in) arrived[h]++;
                    else if (!st.where("leaves", x -> L(x, "userid") == sid && I(x, "status") == 1 && S(x, "bdate").compareTo(at) <= 0
                            && S(x, "edate").compareTo(at) >= 0).isEmpty()) leave[h]++;
                    else absent.get(h).add(o("id", sid, "uname", S(s, "realname")));
                }
            }
            List<JsonObject> list = new ArrayList<>();
            for (int h = 0; any && h < 2; h++)
                list.add(o("resulttime", h == 0 ? "上午" : "下午", "resultcwa", absent.get(h).isEmpty() ? 0 : 1, "nocmslist", absent.get(h)));
            String name = st.className(classes.get(0));
            return Legacy.ok("className", name, "cName", name, "stuCount", students.size(), "am0count", arrived[0],
                    "am1count", leave[0], "pm0count", arrived[1], "pm1count", leave[1], "list", list);
        });

        l.on("getChatMessage", r -> {
            long me = L(r.me(), "userid"), other = r.l("sendid"), msgid = r.l("msgid");
            List<JsonObject> chats = st.newest("chats", c -> msgid != 0 ? L(c, "msgid") == msgid && L(c, "toid") == me
                    : L(c, "sendid") == me && L(c, "toid") == other || L(c, "sendid") == other && L(c, "toid") == me);
            // pages run back from the newest, each in time order
            List<JsonObject> list = new ArrayList<>();
            for (JsonElement e : page(chats, r.page())) {
                JsonObject c = e.getAsJsonObject(), s = st.user(L(c, "sendid"));
                list.add(0, o("msgid", L(c, "msgid"), "sendid", L(c, "sendid"), "toid", L(c, "toid"),
                        "sendname", s == null ? "" : S(s, "realname"), "photo", s == null ? "" : S(s, "photo"),
                        "sclientid", s == null ? "" : st.clientid(s), "messagetype", I(c, "messagetype") + 1,
                        "content", S(c, "content"), "stime", cut(S(c, "stime"), 16)));
            }
            return o("resultcode", list.isEmpty() ? -10 : 0, "list", list);
        });
        l.on("sendChatMessage", r -> {
            JsonObject me = r.me(), a = st.account(me);
            long to = L(r.user(r.l("toid")), "userid");
            int type = Math.max(0, r.i("msgtype") - 1);
            String content = type == 0 ? r.s("content") : l.url(r);
            // the sender's push id, which the partner's app needs before it sends
            if (a != null && !r.s("clientid").isEmpty()) a.addProperty("clientid", r.s("clientid"));
            int msgid = st.id();
            st.t("chats").add(o("msgid", msgid, "sendid", L(me, "userid"), "toid", to, "messagetype", type,
                    "content", content, "stime", now()));
            st.push(to, 14, L(me, "userid"), msgid, me);
            return Legacy.ok("msgid", msgid, "fileurl", content);
        });
    }

    /** 0 unread, 1 read, 2 finished. */
    private static int readState(JsonObject m, long uid) {
        return has(m.getAsJsonArray("finished"), uid) ? 2 : has(m.getAsJsonArray("read"), uid) ? 1 : 0;
    }

    private static JsonObject messages(Legacy l, List<JsonObject> msgs, int sPage, long viewer) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : page(msgs, sPage)) list.add(message(l, e.getAsJsonObject(), viewer));
        return Legacy.ok("list", list);
    }

    /** A notice or homework as the viewer sees it; toname names its receivers. */
    private static JsonObject message(Legacy l, JsonObject m, long viewer) {
        JsonObject s = l.st.user(L(m, "sendid"));
        List<String> names = new ArrayList<>();
        for (JsonElement e : m.getAsJsonArray("to")) {
            JsonObject u = l.st.user(e.getAsLong());
            if (u != null) names.add(S(u, "realname"));
        }
        return o("msgid", L(m, "msgid"), "sendid", L(m, "sendid"), "sendname", s == null ? "" : S(s, "realname"),
                "photo", s == null ? "" : S(s, "photo"), "stime", cut(S(m, "stime"), 16), "title", S(m, "title"),
                "content", S(m, "content"), "type", I(m, "typeid"), "recvCount", m.getAsJsonArray("to").size(),
                "readCount", m.getAsJsonArray("read").size(), "isread", readState(m, viewer), "toname", String.join(",", names),
                "filelist", l.files(S(m, "fileCode")));
    }

    private static JsonObject zones(Legacy l, List<JsonObject> zs, int sPage, long viewer) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : page(zs, sPage)) list.add(zone(l, e.getAsJsonObject(), viewer));
        return Legacy.ok("list", list);
    }

    /** A post as the .do lists give it, with its class name. */
    private static JsonObject zone(Legacy l, JsonObject z, long viewer) {
        JsonObject x = ZoneApi.item(l.st, z, viewer);
        JsonArray c = z.getAsJsonArray("classids");
        x.addProperty("classname", c == null || c.size() == 0 ? "" : l.st.className(c.get(0).getAsLong()));
        x.add("filelist", l.files(S(z, "fileCode")));
        return x;
    }

    /** The post just added through addZoneLog. */
    private static JsonObject last(State st) {
        return st.t("zone").get(st.t("zone").size() - 1);
    }

    private static JsonObject album(State st, long albumid) {
        JsonObject a = st.one("albums", "albumid", albumid);
        if (a == null) throw new Api.Fail(-10);
        return a;
    }

    /** Adds who sent an album or photo: sendid, sendname and their avatar. */
    private static JsonObject by(State st, JsonObject x, long sendid) {
        JsonObject u = st.user(sendid);
        x.addProperty("sendid", sendid);
        x.addProperty("sendname", u == null ? "" : S(u, "realname"));
        x.addProperty("photo", u == null ? "" : S(u, "photo"));
        return x;
    }

    private static void drop(State st, JsonObject f) {
        st.t("files").remove(f);
        st.bytes.remove(S(f, "name"));
    }
}
