package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import static stubserver.Api.ok;
import static stubserver.State.*;

/** Integral, balance (牛币, cents), charging, gifts, school fee items (api.md §2.9, §2.12). */
class MoneyApi {
    static void add(Api api) {
        State st = api.st;
        api.on("getIntegral", r -> integral(st, r, "integral"));
        api.on("getReadIntegralLog", r -> integral(st, r, "read_integral"));
        api.on("getCash", r -> {
            long uid = L(r.me(), "userid");
            return ok("blance", balance(st, uid), "list", cash(st, uid));
        });
        api.on("getCashDetail", r -> ok("list", page(cash(st, L(r.me(), "userid")), r.page())));
        api.on("getChargeRules", r -> ok("list", st.t("chargeRules")));
        api.on("getGifts", r -> ok("list", st.t("giftKinds")));
        api.on("sendGift", r -> {
            JsonObject me = r.me(), to = r.user(r.l("toid"));
            JsonObject gift = null;
            for (JsonObject k : st.t("giftKinds"))
                for (JsonElement e : k.getAsJsonArray("gifts")) if (L(e.getAsJsonObject(), "id") == r.l("giftId")) gift = e.getAsJsonObject();
            if (gift == null || r.i("giftCount") <= 0) throw new Api.Fail(-4);
            int amount = I(gift, "price") * r.i("giftCount");
            if (balance(st, L(me, "userid")) < amount) throw new Api.Fail(-14);
            addCash(st, L(me, "userid"), (r.i("giveType") == 1 ? "打赏" : "赠送") + S(gift, "gift_name"), 4, -amount);
            st.t("userGifts").add(o("id", st.id(), "toid", L(to, "userid"), "gift_name", S(gift, "gift_name"),
                    "icon", S(gift, "icon"), "price", I(gift, "price"), "give_type", r.i("giveType"), "ctime", now(),
                    "give_userid", L(me, "userid"), "give_username", S(me, "realname"), "gcount", r.i("giftCount"),
                    "amount", amount, "transferred", 0));
            st.push(L(to, "userid"), 20, L(to, "userid"), S(me, "realname") + "送您" + S(gift, "gift_name"), me);
            return ok();
        });
        api.on("queryUserGifts", r -> {
            long uid = L(r.me(), "userid");
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject g : st.newest("userGifts", g -> L(g, "toid") == uid && I(g, "transferred") == 0)) {
                JsonObject x = copy(g, "id", "gift_name", "give_type", "icon", "price", "give_username", "give_userid", "amount", "gcount");
                x.addProperty("ctime", ms(S(g, "ctime")));
                list.add(x);
            }
            return ok("list", list);
        });
        api.on("transferGiftNb", r -> {
            long uid = L(r.me(), "userid");
            List<Long> ids = r.csv("ids");
            int sum = 0;
            for (JsonObject g : st.where("userGifts", g -> L(g, "toid") == uid && I(g, "transferred") == 0 && ids.contains(L(g, "id")))) {
                g.addProperty("transferred", 1);
                sum += I(g, "amount");
            }
            if (sum == 0) throw new Api.Fail(-4);
            addCash(st, uid, "礼物兑换牛币", 3, sum);
            return ok();
        });
        api.on("lockIntegral", r -> {
            long uid = L(r.me(), "userid");
            JsonObject lock = st.one("locks", "userid", uid);
            if (lock != null && L(lock, "until") > System.currentTimeMillis()) throw new Api.Fail(-7);
            st.t("locks").remove(lock);
            st.t("locks").add(o("userid", uid, "until", System.currentTimeMillis() + 5 * 60 * 1000L));
            return ok("lockedminute", 5, "blance", balance(st, uid));
        });
        api.on("unlockIntegral", r -> {
            JsonObject m = Aes.msg(st, r);
            long uid = L(r.user(L(m, "userid")), "userid");
            if (S(m, "result").equals("1") && L(m, "niub") > 0) addCash(st, uid, S(m, "ordername"), 4, -I(m, "niub"));
            st.t("locks").removeIf(l -> L(l, "userid") == uid);
            return ok();
        });
        api.on("addCashFlow", r -> {
            JsonObject m = Aes.msg(st, r);
            long uid = L(r.user(L(m, "userid")), "userid");
            addCash(st, uid, "充值", I(m, "paytype"), I(m, "amount"));
            return ok("url", st.webBase + "/rzn/include/pay/web_h5_pay.jsp?userid=" + uid + "&orderno=" + S(m, "orderno"));
        });
        api.on("getUserMembersStatus", r -> ok("members", I(r.me(), "members")));
        api.on("getXftItemList", r -> {
            JsonObject me = r.me();
            long uid = L(me, "userid");
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject x : st.newest("xft", x -> L(x, "userid") == uid || order(x, uid) != null)) {
                JsonObject mine = order(x, uid);
                int payed = 0;
                for (JsonElement e : x.getAsJsonArray("orders")) payed += I(e.getAsJsonObject(), "pay_status") == 1 ? 1 : 0;
                list.add(o("id", L(x, "id"), "item_name", S(x, "item_name"), "item_content", S(x, "item_content"),
                        "begindate", S(x, "begindate"), "enddate", S(x, "enddate"), "amount", I(x, "amount"),
                        "pay_status", mine == null ? 0 : I(mine, "pay_status"), "payedCount", payed,
                        "allCount", x.getAsJsonArray("orders").size()));
            }
            return ok("list", page(list, r.page()));
        });
        api.on("addXftItem", r -> {
            JsonObject me = r.me();
            if (I(me, "usertype") != 1) throw new Api.Fail(-7);
            JsonArray orders = new JsonArray();
            for (long id : r.csv("ids"))
                if (st.user(id) != null) orders.add(o("id", st.id(), "userid", id, "pay_status", 0, "pay_time", ""));
            if (orders.size() == 0 || r.i("amount") <= 0) throw new Api.Fail(-4);
            st.t("xft").add(o("id", st.id(), "userid", L(me, "userid"), "item_name", r.s("itemName"), "item_content", r.s("itemContent"),
                    "amount", r.i("amount"), "begindate", r.s("begindate"), "enddate", r.s("enddate"), "orders", orders));
            for (JsonElement e : orders) st.push(L(e.getAsJsonObject(), "userid"), 26, L(e.getAsJsonObject(), "userid"), r.s("itemName"), me);
            return ok();
        });
        api.on("delXftItem", r -> {
            JsonObject x = xft(st, r);
            for (JsonElement e : x.getAsJsonArray("orders")) if (I(e.getAsJsonObject(), "pay_status") == 1) throw new Api.Fail(-7);
            st.t("xft").remove(x);
            return ok();
        });
        api.on("getXftItemUser", r -> {
            JsonObject x = xft(st, r);
            List<JsonObject> list = new ArrayList<>();
            for (JsonElement e : x.getAsJsonArray("orders")) {
                JsonObject ord = e.getAsJsonObject(), u = st.user(L(ord, "userid"));
                list.add(o("id", L(ord, "id"), "userid", L(ord, "userid"), "uname", u == null ? "" : S(u, "realname"),
                        "cname", u == null ? "" : st.className(L(u, "classid")), "pay_status", I(ord, "pay_status"),
                        "pay_time", cut(S(ord, "pay_time"), 16)));
            }
            return ok("list", list);
        });
        api.on("rushXftUser", r -> {
            JsonObject me = r.me();
            for (JsonObject x : st.where("xft", x -> L(x, "userid") == L(me, "userid")))
                for (long id : r.csv("ids")) {
                    JsonObject ord = order(x, id);
                    if (ord != null && I(ord, "pay_status") == 0) st.push(id, 26, id, "请尽快缴纳" + S(x, "item_name"), me);
                }
            return ok();
        });
        api.on("refundXftOrder", r -> {
            long uid = L(r.me(), "userid");
            for (JsonObject x : st.where("xft", x -> L(x, "userid") == uid))
                for (JsonElement e : x.getAsJsonArray("orders")) {
                    JsonObject ord = e.getAsJsonObject();
                    if (L(ord, "id") != r.l("orderid")) continue;
                    if (I(ord, "pay_status") != 1) throw new Api.Fail(-7);
                    ord.addProperty("pay_status", 0);
                    ord.addProperty("pay_time", "");
                    return ok();
                }
            throw new Api.Fail(-10);
        });
    }

    private static JsonObject integral(State st, Api.Req r, String totalKey) {
        long uid = L(r.me(), "userid");
        String kind = totalKey.equals("integral") ? "integral" : "read";
        List<JsonObject> logs = st.newest("integral", x -> L(x, "userid") == uid && S(x, "kind").equals(kind));
        int total = 0;
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject x : logs) {
            total += I(x, "value");
            list.add(o("name", S(x, "name"), "cdate", cut(S(x, "cdate"), 16), "value", I(x, "value")));
        }
        return ok(totalKey, total, "list", page(list, r.page()));
    }

    static int balance(State st, long uid) {
        int sum = 0;
        for (JsonObject c : st.where("cash", c -> L(c, "userid") == uid)) sum += I(c, "pay_amount_real");
        return sum;
    }

    static List<JsonObject> cash(State st, long uid) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject c : st.newest("cash", c -> L(c, "userid") == uid)) {
            JsonObject x = copy(c, "pay_content", "pay_type", "pay_amount_real");
            x.addProperty("pay_time", cut(S(c, "pay_time"), 16));
            list.add(x);
        }
        return list;
    }

    static void addCash(State st, long uid, String content, int type, int amount) {
        st.t("cash").add(o("userid", uid, "pay_content", content, "pay_time", now(), "pay_type", type, "pay_amount_real", amount));
    }

    private static JsonObject order(JsonObject x, long uid) {
        for (JsonElement e : x.getAsJsonArray("orders")) if (L(e.getAsJsonObject(), "userid") == uid) return e.getAsJsonObject();
        return null;
    }

    /** The fee item named by "xftid", created by the caller. */
    private static JsonObject xft(State st, Api.Req r) {
        JsonObject x = st.one("xft", "id", r.l("xftid"));
        if (x == null) throw new Api.Fail(-10);
        if (L(x, "userid") != L(r.me(), "userid")) throw new Api.Fail(-7);
        return x;
    }
}
