package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

import static stubserver.State.*;

/** Plain HTML pages for the web URLs under /rzn/include/ (api.md §4); pages about data read the state. */
class Pages {
    private static final Map<String, String> TITLES = Map.of("jfgz.html", "积分规则", "jfgz_read.html", "阅读积分规则",
            "readintegral-memo.html", "阅读积分说明", "helpnb.html", "牛币说明", "helpprivate.html", "隐私条款",
            "mall_index.jsp", "商城", "mall_index.html", "家校公共资源", "order_list.jsp", "我的订单",
            "rznwebapp_index.html", "应用首页");

    static String page(State st, String path, Map<String, String> q) {
        String file = path.substring(path.lastIndexOf('/') + 1);
        StringBuilder b = new StringBuilder();
        synchronized (st) {
            if (file.startsWith("questionnaire_list_")) {
                String target = file.contains("teacher") ? "teacher" : "stu";
                b.append("<h1>问卷调查</h1><ul>");
                for (JsonObject x : st.where("questionnaires", x -> S(x, "target").equals(target)))
                    b.append("<li>").append(esc(S(x, "title"))).append("</li>");
                b.append("</ul>");
            } else if (file.equals("headline.jsp")) {
                JsonObject n = st.one("news", "newsid", num(q.get("newsid")));
                if (n == null) return null;
                n.addProperty("readCount", I(n, "readCount") + 1);
                b.append("<h1>").append(esc(S(n, "title"))).append("</h1><p>").append(esc(S(n, "srcName"))).append(' ')
                        .append(cut(S(n, "ctime"), 16)).append(" 阅读 ").append(I(n, "readCount")).append("</p><p>")
                        .append(esc(S(n, "content"))).append("</p>");
            } else if (file.equals("zone-share.jsp")) {
                JsonObject z = st.one("zone", "logid", num(q.get("zoneid")));
                if (z == null) return null;
                JsonObject u = st.user(L(z, "sendid"));
                b.append("<h1>").append(esc(u == null ? "" : S(u, "realname"))).append("</h1><p>").append(esc(S(z, "content")))
                        .append("</p><p>").append(cut(S(z, "stime"), 16)).append("</p>");
            } else if (file.equals("detail.jsp") && path.contains("/activity/")) {
                JsonObject a = st.one("activities", "actid", num(q.get("actid")));
                if (a == null) return null;
                b.append("<h1>").append(esc(S(a, "title"))).append("</h1><p>").append(esc(S(a, "sponsor"))).append(' ')
                        .append(S(a, "begindate")).append(" ~ ").append(S(a, "enddate")).append("</p>");
            } else if (file.equals("article.jsp")) {
                JsonObject a = st.one("articles", "artId", num(q.get("artId")));
                if (a == null) return null;
                b.append("<h1>").append(esc(S(a, "title"))).append("</h1><p>").append(esc(S(a, "content"))).append("</p>");
            } else if (file.equals("view.jsp") && path.contains("/weike/")) {
                for (JsonObject w : st.t("weike"))
                    for (JsonElement e : w.getAsJsonArray("sales"))
                        if (L(e.getAsJsonObject(), "id") == num(q.get("saleid")))
                            b.append("<h1>").append(esc(S(w, "wk_title"))).append("</h1><p>")
                                    .append(esc(S(e.getAsJsonObject(), "sales_name"))).append("</p>");
                if (b.length() == 0) return null;
            } else if (file.equals("web_h5_pay.jsp")) {
                JsonObject u = st.user(num(q.get("userid")));
                b.append("<h1>支付</h1><p>订单 ").append(esc(q.getOrDefault("orderno", ""))).append(' ')
                        .append(esc(q.getOrDefault("ordername", ""))).append("</p><p>金额(分) ")
                        .append(esc(q.getOrDefault("orderprice", ""))).append("</p>");
                if (u != null) b.append("<p>余额(分) ").append(MoneyApi.balance(st, L(u, "userid"))).append("</p>");
            } else {
                b.append("<h1>").append(esc(TITLES.getOrDefault(file, file))).append("</h1>");
                for (Map.Entry<String, String> e : q.entrySet())
                    b.append("<p>").append(esc(e.getKey())).append(": ").append(esc(e.getValue())).append("</p>");
            }
        }
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(file) + "</title></head><body>"
                + b + "</body></html>";
    }

    private static long num(String s) {
        try {
            return Long.parseLong(s == null ? "" : s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
