package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import static stubserver.Api.ok;
import static stubserver.State.*;

/** Collections, addresses, articles, chat, micro-lessons (api.md §2.10, §2.11, §2.12). */
class MiscApi {
    static void add(Api api) {
        State st = api.st;
        api.on("getCollect", r -> {
            long uid = L(r.me(), "userid");
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject c : st.newest("collects", c -> L(c, "userid") == uid && I(c, "type") == r.i("type"))) {
                JsonObject n = st.one("news", "newsid", L(c, "id"));
                if (n != null) list.add(o("id", L(c, "id"), "name", S(n, "title"), "url", NewsApi.newsUrl(st, L(c, "id"))));
            }
            return ok("list", page(list, r.page()));
        });
        api.on("collect", r -> {
            long uid = L(r.me(), "userid");
            if (st.one("news", "newsid", r.l("id")) == null) throw new Api.Fail(-10);
            if (!collected(st, r, uid).isEmpty()) throw new Api.Fail(-2);
            st.t("collects").add(o("userid", uid, "type", r.i("type"), "id", r.l("id")));
            return ok();
        });
        api.on("cancelCollect", r -> {
            st.t("collects").removeAll(collected(st, r, L(r.me(), "userid")));
            return ok();
        });
        api.on("getUserAddress", r -> {
            long uid = L(r.me(), "userid");
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject a : st.where("addresses", a -> L(a, "userid") == uid))
                list.add(copy(a, "id", "address", "contact", "contact_mobile", "postcode", "address_default"));
            return ok("data", list);
        });
        api.on("addUserAddress", r -> {
            JsonObject a = o("id", st.id(), "userid", L(r.me(), "userid"));
            st.t("addresses").add(a);
            address(st, r, a);
            return ok();
        });
        api.on("editUserAddress", r -> {
            address(st, r, address(st, r));
            return ok();
        });
        api.on("delUserAddress", r -> {
            st.t("addresses").remove(address(st, r));
            return ok();
        });
        api.on("addArticle", r -> {
            JsonObject me = r.me();
            if (r.s("title").isEmpty() || r.s("content").length() < 50) throw new Api.Fail(-4);
            st.t("articles").add(o("artId", st.id(), "userid", L(me, "userid"), "type", r.i("type"), "title", r.s("title"),
                    "content", r.s("content"), "ctime", now(), "state", 0));
            return ok();
        });
        api.on("getArticle", r -> {
            long uid = L(r.me(), "userid");
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject a : st.newest("articles", a -> L(a, "userid") == uid))
                list.add(o("artId", L(a, "artId"), "title", S(a, "title"), "ctime", cut(S(a, "ctime"), 16), "type", I(a, "type"),
                        "state", I(a, "state"), "url", st.webBase + "/rzn/include/webapp/cms/article.jsp?artId=" + L(a, "artId")));
            return ok("data", list);
        });
        api.on("delArticle", r -> {
            JsonObject a = st.one("articles", "artId", r.l("artId"));
            if (a == null) throw new Api.Fail(-10);
            if (L(a, "userid") != L(r.me(), "userid")) throw new Api.Fail(-7);
            st.t("articles").remove(a);
            return ok();
        });
        api.on("getChatMessage", r -> {
            JsonObject u = r.me();
            long me = L(u, "userid"), other = r.l("sendid"), msgid = r.l("msgid");
            List<JsonObject> list = new ArrayList<>();
            // one pushed message: its receiver may be another identity of the asking phone
            for (JsonObject c : st.where("chats", c -> msgid != 0 ? L(c, "msgid") == msgid && NewsApi.sameAccount(st, u, L(c, "toid"))
                    : L(c, "sendid") == me && L(c, "toid") == other || L(c, "sendid") == other && L(c, "toid") == me)) {
                JsonObject s = st.user(L(c, "sendid"));
                list.add(o("msgid", L(c, "msgid"), "sendid", L(c, "sendid"), "toid", L(c, "toid"), "sendname", S(s, "realname"),
                        "photo", S(s, "photo"), "sclientid", st.clientid(s), "messagetype", I(c, "messagetype"),
                        "content", S(c, "content"), "stime", cut(S(c, "stime"), 16)));
            }
            if (list.isEmpty()) throw new Api.Fail(-10);
            return ok("msg", "", "list", list);
        });
        api.on("sendChatMessage", r -> {
            JsonObject me = r.me();
            long to = L(r.user(r.l("toid")), "userid");
            int msgid = st.id();
            st.t("chats").add(o("msgid", msgid, "sendid", L(me, "userid"), "toid", to, "messagetype", r.i("msgtype"),
                    "content", r.s("content"), "stime", now()));
            st.push(to, 14, L(me, "userid"), msgid, me);
            return ok("msgid", msgid);
        });
        api.on("getWeiKeKind", r -> ok("list", st.t("weikeKinds")));
        api.on("getWeiKeList", r -> {
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject w : st.newest("weike", w -> L(w, "kindid") == r.l("kindid"))) {
                JsonObject x = copy(w, "id", "author", "wk_img", "wk_title", "sponsor");
                x.addProperty("ctime", cut(S(w, "ctime"), 16));
                list.add(x);
            }
            return ok("list", page(list, r.page()));
        });
        api.on("getWeiKe", r -> {
            long uid = L(r.me(), "userid");
            JsonObject w = st.one("weike", "id", r.l("wkid"));
            if (w == null) throw new Api.Fail(-10);
            List<JsonObject> sales = new ArrayList<>();
            for (JsonElement e : w.getAsJsonArray("sales")) {
                JsonObject s = copy(e.getAsJsonObject(), "id", "sales_name", "price", "price_members", "view_type");
                long sid = L(s, "id");
                s.addProperty("payed", st.where("weikePaid", p -> L(p, "userid") == uid && L(p, "saleid") == sid).isEmpty() ? 0 : 1);
                s.addProperty("view_url", st.webBase + "/rzn/include/webapp/weike/view.jsp?saleid=" + sid);
                sales.add(s);
            }
            List<JsonObject> data = new ArrayList<>();
            data.add(copy(w, "wk_img", "wk_title", "sponsor", "author", "wk_content"));
            return ok("data", data, "salelist", sales);
        });
    }

    private static List<JsonObject> collected(State st, Api.Req r, long uid) {
        return st.where("collects", c -> L(c, "userid") == uid && I(c, "type") == r.i("type") && L(c, "id") == r.l("id"));
    }

    private static JsonObject address(State st, Api.Req r) {
        JsonObject a = st.one("addresses", "id", r.l("addressId"));
        if (a == null) throw new Api.Fail(-10);
        if (L(a, "userid") != L(r.me(), "userid")) throw new Api.Fail(-7);
        return a;
    }

    private static void address(State st, Api.Req r, JsonObject a) {
        for (String k : new String[]{"address", "contact", "contact_mobile", "postcode"}) a.addProperty(k, r.s(k));
        a.addProperty("address_default", r.i("address_default"));
        if (r.i("address_default") == 1)
            for (JsonObject x : st.where("addresses", x -> L(x, "userid") == L(a, "userid") && x != a)) x.addProperty("address_default", 0);
    }
}
