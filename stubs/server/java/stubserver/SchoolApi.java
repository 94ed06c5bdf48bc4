/*
 * Registers request handlers on the Api for contacts, attendance card logs, leave requests, the
 * course table and health check-ins, each reading or changing State's in-memory tables. Handlers
 * find the caller through r.me(), signal errors by throwing Api.Fail with a negative code, and
 * some queue notifications through State.push.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import static stubserver.Api.ok;
import static stubserver.State.*;

/** Contacts, attendance, leave, course table, health check-in (api.md §2.7, §2.8). */
class SchoolApi {
    static void add(Api api) {
        State st = api.st;
        api.on("getTecherClassList", r -> {
            List<JsonObject> list = new ArrayList<>();
            for (long c : st.classesOf(r.me())) list.add(o("classid", c, "classname", st.className(c)));
            return ok("list", list);
        });
        api.on("getTeacher", r -> {
            JsonObject me = r.me();
            Set<JsonObject> teachers = new LinkedHashSet<>();
            if (I(me, "usertype") == 1)
                teachers.addAll(st.where("users", u -> I(u, "usertype") == 1 && L(u, "ecid") == L(me, "ecid")));
            else for (long c : st.classesOf(me)) teachers.addAll(st.teachers(c));
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject role : st.t("roles")) {
                List<JsonObject> users = new ArrayList<>();
                for (JsonObject u : teachers)
                    if (L(u, "role") == L(role, "roleid"))
                        users.add(o("userid", L(u, "userid"), "realname", S(u, "realname"), "mobile", S(u, "mobile"),
                                "photo", S(u, "photo"), "clientid", st.clientid(u)));
                if (!users.isEmpty()) list.add(o("roleid", L(role, "roleid"), "rolename", S(role, "rolename"), "user", users));
            }
            return ok("list", list);
        });
        api.on("getTecherClassStudentParentList", r -> {
            JsonObject me = r.me();
            List<JsonObject> list = new ArrayList<>();
            for (long c : st.classesOf(me)) {
                List<JsonObject> students = new ArrayList<>();
                for (JsonObject s : st.students(c)) {
                    long sid = L(s, "userid");
                    List<JsonObject> parents = new ArrayList<>();
                    if (!S(s, "mobile").isEmpty())
                        parents.add(o("parentid", sid, "mobile", S(s, "mobile"), "relation", S(s, "relation")));
                    // growth colouring: 0 no record yet, 1 one written by the caller, 2 only others'
                    List<JsonObject> growth = st.where("messages", m -> I(m, "typeid") == 3 && has(m.getAsJsonArray("to"), sid));
                    int mstate = growth.isEmpty() ? 0 : 2;
                    for (JsonObject m : growth) if (L(m, "sendid") == L(me, "userid")) mstate = 1;
                    students.add(o("studentid", sid, "studentname", S(s, "realname"), "mobile", S(s, "mobile"),
                            "photo", S(s, "photo"), "clientid", st.clientid(s), "mstate", mstate, "parent", parents));
                }
                list.add(o("classid", c, "classname", st.className(c), "student", students));
            }
            return ok("list", list);
        });
        api.on("searchUserCardLog", r -> {
            long uid = L(r.me(), "userid");
            String from = r.s("begindate"), to = r.s("enddate").isEmpty() ? from : r.s("enddate");
            List<JsonObject> days = new ArrayList<>();
            for (String d = from; d.compareTo(to) <= 0 && days.size() < 62; d = nextDay(d)) {
                String day = d;
                List<JsonObject> recs = new ArrayList<>();
                for (JsonObject c : st.where("cardlogs", c -> L(c, "userid") == uid && S(c, "cardtime").startsWith(day)))
                    recs.add(copy(c, "cardtime", "location", "cardid", "cardtype"));
                days.add(o("carddate", day, "cardrec", recs));
            }
            return ok("list", days);
        });
        api.on("searchClassCardLog", r -> {
            List<JsonObject> list = new ArrayList<>();
            for (long c : st.classesOf(r.me())) {
                List<JsonObject> users = new ArrayList<>();
                for (JsonObject s : st.students(c)) {
                    int att = -1;
                    for (JsonObject l : st.where("cardlogs", l -> L(l, "userid") == L(s, "userid") && S(l, "cardtime").startsWith(r.s("carddate"))))
                        att = I(l, "cardtype") == 1 ? 1 : I(l, "cardtype") == 0 ? 0 : 2;
                    users.add(o("userId", L(s, "userid"), "userName", S(s, "realname"), "isAtt", att));
                }
                list.add(o("classid", c, "classname", st.className(c), "user", users));
            }
            return ok("list", list);
        });
        api.on("addUserCardLog", r -> {
            JsonObject me = r.me();
            for (long id : r.csv("touserid")) {
                if (st.user(id) == null) continue;
                st.t("cardlogs").add(o("userid", id, "cardtime", now(), "cardtype", r.i("cardflag"), "location", "", "cardid", ""));
                st.push(id, 6, id, r.i("cardflag") == 1 ? "您的孩子已到校" : "您的孩子已离校", me);
            }
            return ok();
        });
        api.on("addStudentLeave", r -> {
            JsonObject me = r.me();
            int msgid = st.id();
            st.t("leaves").add(o("msgid", msgid, "userid", L(me, "userid"), "bdate", r.s("bdate"), "edate", r.s("edate"),
                    "fxdate", r.s("fxdate"), "content", r.s("content"), "stime", now(), "status", 0, "teacherid", 0));
            for (JsonObject t : st.teachers(L(me, "classid"))) st.push(L(t, "userid"), 11, L(t, "userid"), S(me, "realname") + "的请假申请", me);
            return ok();
        });
        api.on("queryStudentLeave", r -> {
            JsonObject me = r.me();
            List<Long> classes = st.classesOf(me);
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject l : st.newest("leaves", l -> I(me, "usertype") == 0 ? L(l, "userid") == L(me, "userid")
                    : st.user(L(l, "userid")) != null && classes.contains(L(st.user(L(l, "userid")), "classid")))) {
                JsonObject s = st.user(L(l, "userid")), t = st.user(L(l, "teacherid"));
                list.add(o("msgid", L(l, "msgid"), "classname", st.className(L(s, "classid")), "studentname", S(s, "realname"),
                        "bdate", S(l, "bdate"), "edate", S(l, "edate"), "fxdate", S(l, "fxdate"), "content", S(l, "content"),
                        "stime", cut(S(l, "stime"), 16), "teacherName", t == null ? "" : S(t, "realname"), "status", I(l, "status")));
            }
            return ok("list", page(list, r.page()));
        });
        api.on("updateStudentLeaveStatus", r -> {
            JsonObject me = r.me();
            JsonObject l = leave(st, r.l("msgid"));
            if (I(me, "usertype") != 1) throw new Api.Fail(-7);
            l.addProperty("status", r.i("status"));
            l.addProperty("teacherid", L(me, "userid"));
            st.push(L(l, "userid"), 11, L(l, "userid"), "请假申请已批准", me);
            return ok();
        });
        api.on("delStudentLeave", r -> {
            JsonObject l = leave(st, r.l("msgid"));
            if (L(l, "userid") != L(r.me(), "userid")) throw new Api.Fail(-7);
            st.t("leaves").remove(l);
            return ok();
        });
        api.on("getCourseTable", r -> {
            JsonObject me = r.me();
            List<JsonObject> courses = I(me, "usertype") == 1 ? st.where("courses", c -> L(c, "teacherid") == L(me, "userid"))
                    : st.where("courses", c -> L(c, "classid") == L(me, "classid"));
            JsonObject school = st.one("schools", "ecid", L(me, "ecid"));
            int rows = school == null ? 8 : I(school, "lessons");
            for (JsonObject c : courses) rows = Math.max(rows, I(c, "num"));
            List<JsonObject> list = new ArrayList<>();
            for (int n = 1; n <= rows; n++) {
                List<JsonObject> cells = new ArrayList<>();
                for (JsonObject c : courses)
                    if (I(c, "num") == n) cells.add(o("weekday", I(c, "weekday"), "kmname", S(c, "kmname"), "id", L(c, "id")));
                list.add(o("num", n, "weekdaykm", cells));
            }
            return ok("list", list);
        });
        api.on("addCourseTable", r -> {
            JsonObject me = r.me();
            long classId = r.l("classId");
            if (!st.classesOf(me).contains(classId)) throw new Api.Fail(-7);
            if (!st.where("courses", c -> (L(c, "classid") == classId || L(c, "teacherid") == L(me, "userid"))
                    && I(c, "weekday") == r.i("weekDay") && I(c, "num") == r.i("lNum")).isEmpty()) throw new Api.Fail(-13);
            st.t("courses").add(o("id", st.id(), "classid", classId, "teacherid", L(me, "userid"), "kmname", r.s("cuName"),
                    "weekday", r.i("weekDay"), "num", r.i("lNum")));
            return ok();
        });
        api.on("delCourseTable", r -> {
            JsonObject c = st.one("courses", "id", r.l("cuId"));
            if (c == null) throw new Api.Fail(-10);
            if (!st.classesOf(r.me()).contains(L(c, "classid"))) throw new Api.Fail(-7);
            st.t("courses").remove(c);
            return ok();
        });
        api.on("getUserHealthInfo", r -> {
            long uid = L(r.me(), "userid");
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject h : st.newest("health", h -> L(h, "userid") == uid))
                list.add(o("id", L(h, "id"), "ctime", cut(S(h, "ctime"), 16), "temperature", S(h, "temperature"), "memo", S(h, "memo")));
            return ok("list", list);
        });
        api.on("addHealthInfo", r -> {
            st.t("health").add(o("id", st.id(), "userid", L(r.me(), "userid"), "ctime", now(),
                    "temperature", r.s("temperature"), "memo", r.s("memo")));
            return ok();
        });
        api.on("delHealthInfo", r -> {
            JsonObject h = st.one("health", "id", r.l("temperatureId"));
            if (h == null) throw new Api.Fail(-10);
            if (L(h, "userid") != L(r.me(), "userid")) throw new Api.Fail(-7);
            st.t("health").remove(h);
            return ok();
        });
        api.on("getTecherClassHealthInfo", r -> {
            List<JsonObject> list = new ArrayList<>();
            for (long c : st.classesOf(r.me())) {
                JsonArray students = new JsonArray();
                int abnormal = 0;
                for (JsonObject s : st.students(c)) {
                    String temp = "";
                    for (JsonObject h : st.where("health", h -> L(h, "userid") == L(s, "userid") && S(h, "ctime").startsWith(r.s("curdate"))))
                        temp = S(h, "temperature");
                    if (temp.matches("\\d+(\\.\\d+)?") && Double.parseDouble(temp) >= 37.3) abnormal++;
                    students.add(o("studentid", L(s, "userid"), "studentname", S(s, "realname"), "temperature", temp));
                }
                list.add(o("classname", st.className(c), "abnormal", abnormal, "student", students));
            }
            return ok("list", list);
        });
    }

    static JsonObject leave(State st, long msgid) {
        JsonObject l = st.one("leaves", "msgid", msgid);
        if (l == null) throw new Api.Fail(-10);
        return l;
    }

    static String nextDay(String day) {
        java.time.LocalDate d;
        try {
            d = java.time.LocalDate.parse(day);
        } catch (Exception e) {
            return "\uffff";
        }
        return d.plusDays(1).toString();
    }
}
