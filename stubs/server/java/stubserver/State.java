/*
 * Keeps all data as named lists of JSON records, built by load from a seed string after it fills
 * in ${days:N} dates and the ${web} and ${files} bases. The seed's "cfg" object becomes cfg, every
 * other top-level array becomes a table, and files found on the classpath under /files are read
 * into bytes. The id counter is not reset by load. The static helpers give "" or 0 for missing
 * keys.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The backend's whole state, in memory: named tables of JSON records, seeded from /seed.json, plus
 * the bytes of the uploaded files. Times are stored as "yyyy-MM-dd HH:mm:ss" strings.
 */
public class State {
    public final Map<String, List<JsonObject>> tables = new LinkedHashMap<>();
    public final JsonObject cfg;
    final Map<String, byte[]> bytes = new HashMap<>();
    final String webBase, fileBase;
    private int nextId = 100000;

    State(String seed, String webBase, String fileBase) throws Exception {
        this.webBase = webBase;
        this.fileBase = fileBase;
        cfg = new JsonObject();
        load(seed);
    }

    /** Drops everything stored and loads the seed again. */
    synchronized void load(String seed) throws Exception {
        tables.clear();
        bytes.clear();
        // ${days:N} is the date N days from today; ${web} and ${files} are this server's bases.
        Matcher m = Pattern.compile("\\$\\{days:(-?\\d+)}").matcher(seed);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            Calendar c = Calendar.getInstance();
            c.add(Calendar.DAY_OF_MONTH, Integer.parseInt(m.group(1)));
            m.appendReplacement(sb, new SimpleDateFormat("yyyy-MM-dd").format(c.getTime()));
        }
        m.appendTail(sb);
        JsonObject root = JsonParser.parseString(sb.toString().replace("${web}", webBase)
                .replace("${files}", fileBase + "/files")).getAsJsonObject();
        for (String k : new java.util.ArrayList<>(cfg.keySet())) cfg.remove(k);
        for (Map.Entry<String, JsonElement> e : root.remove("cfg").getAsJsonObject().entrySet()) cfg.add(e.getKey(), e.getValue());
        for (Map.Entry<String, JsonElement> e : root.entrySet()) {
            List<JsonObject> list = t(e.getKey());
            for (JsonElement el : e.getValue().getAsJsonArray()) list.add(el.getAsJsonObject());
        }
        for (JsonObject f : t("files")) {
            try (InputStream in = State.class.getResourceAsStream("/files/" + S(f, "name"))) {
                if (in != null) bytes.put(S(f, "name"), in.readAllBytes());
            }
        }
    }

    public List<JsonObject> t(String table) {
        return tables.computeIfAbsent(table, k -> new ArrayList<>());
    }

    public JsonObject one(String table, String key, long v) {
        for (JsonObject o : t(table)) if (o.has(key) && L(o, key) == v) return o;
        return null;
    }

    public List<JsonObject> where(String table, Predicate<JsonObject> p) {
        List<JsonObject> r = new ArrayList<>();
        for (JsonObject o : t(table)) if (p.test(o)) r.add(o);
        return r;
    }

    /** The records matching p, newest (last added) first. */
    public List<JsonObject> newest(String table, Predicate<JsonObject> p) {
        List<JsonObject> r = where(table, p);
        java.util.Collections.reverse(r);
        return r;
    }

    public int id() {
        return nextId++;
    }

    /** Records an SMS code as issued to a mobile by the SMS service; the next call with it passes. */
    public synchronized void smsCode(String mobile, String code) {
        t("smsCodes").removeIf(o -> S(o, "mobile").equals(mobile));
        t("smsCodes").add(o("mobile", mobile, "code", code));
    }

    void checkSms(String mobile, String code) {
        JsonObject c = null;
        for (JsonObject o : t("smsCodes")) if (S(o, "mobile").equals(mobile) && S(o, "code").equals(code)) c = o;
        if (c == null) throw new Api.Fail(-8);
        t("smsCodes").remove(c);
    }

    boolean tokenValid(String token) {
        for (JsonObject t : t("tokens"))
            if (S(t, "token").equals(token)) return ms(S(t, "time")) + L(cfg, "appTimeout") * 60000 > System.currentTimeMillis();
        return false;
    }

    // ---- users and classes

    public JsonObject user(long userid) {
        return one("users", "userid", userid);
    }

    JsonObject account(JsonObject user) {
        for (JsonObject a : t("accounts")) if (S(a, "mobile").equals(S(user, "mobile"))) return a;
        return null;
    }

    String clientid(JsonObject user) {
        JsonObject a = account(user);
        return a == null ? "" : S(a, "clientid");
    }

    List<Long> classesOf(JsonObject u) {
        List<Long> r = new ArrayList<>();
        if (I(u, "usertype") == 1) for (JsonElement e : u.getAsJsonArray("classes")) r.add(e.getAsLong());
        else if (L(u, "classid") != 0) r.add(L(u, "classid"));
        return r;
    }

    JsonObject cls(long classid) {
        return one("classes", "classid", classid);
    }

    String className(long classid) {
        JsonObject c = cls(classid);
        return c == null ? "" : S(c, "classname");
    }

    List<JsonObject> students(long classid) {
        return where("users", u -> I(u, "usertype") == 0 && L(u, "classid") == classid);
    }

    List<JsonObject> teachers(long classid) {
        return where("users", u -> I(u, "usertype") == 1 && has(u.getAsJsonArray("classes"), classid));
    }

    String corpName(JsonObject u) {
        JsonObject s = one("schools", "ecid", L(u, "ecid"));
        return s == null ? "" : S(s, "corpname");
    }

    // ---- files and pushes

    String fileUrl(String name) {
        return fileBase + "/files/" + name;
    }

    /** The filelist of an item: every upload made under its file code, in upload order. */
    JsonArray files(String fileCode) {
        JsonArray r = new JsonArray();
        if (fileCode.isEmpty()) return r;
        for (JsonObject f : where("files", f -> S(f, "fileCode").equals(fileCode)))
            r.add(o("fileId", L(f, "fileId"), "fileType", I(f, "fileType"), "newFileName", fileUrl(S(f, "name")),
                    "fileName", S(f, "fileName"), "fileSize", L(f, "fileSize"), "fileWdith", I(f, "width"),
                    "fileHeight", I(f, "height")));
        return r;
    }

    /** Queues a push payload for a user; getClientidPushMsg hands it out. */
    void push(long toUser, int msgtype, long toid, Object title, JsonObject sender) {
        JsonObject p = o("to", toUser, "msgtype", msgtype, "toid", toid, "totype", 1, "title", title);
        if (sender != null) {
            p.addProperty("sendid", L(sender, "userid"));
            p.addProperty("sendname", S(sender, "realname"));
            p.addProperty("sclientid", clientid(sender));
            p.addProperty("photo", S(sender, "photo"));
        }
        t("push").add(p);
    }

    // ---- JSON helpers

    /** A JSON object from key/value pairs; null becomes "". */
    static JsonObject o(Object... kv) {
        JsonObject r = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) r.add((String) kv[i], el(kv[i + 1]));
        return r;
    }

    static JsonElement el(Object v) {
        if (v == null) return new JsonPrimitive("");
        if (v instanceof JsonElement) return (JsonElement) v;
        if (v instanceof Number) return new JsonPrimitive((Number) v);
        if (v instanceof Boolean) return new JsonPrimitive((Boolean) v);
        if (v instanceof Collection) {
            JsonArray a = new JsonArray();
            for (Object x : (Collection<?>) v) a.add(el(x));
            return a;
        }
        return new JsonPrimitive(String.valueOf(v));
    }

    static JsonArray arr(Collection<?> c) {
        return (JsonArray) el(c);
    }

    /** The given page (from 1) of ten items. */
    static JsonArray page(List<?> items, int sPage) {
        int from = Math.max(0, (sPage - 1) * 10);
        return arr(items.subList(Math.min(from, items.size()), Math.min(from + 10, items.size())));
    }

    static JsonObject copy(JsonObject src, String... keys) {
        JsonObject r = new JsonObject();
        for (String k : keys) r.add(k, src.has(k) ? src.get(k) : new JsonPrimitive(""));
        return r;
    }

    static String S(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    static long L(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() || e.getAsString().isEmpty() ? 0 : e.getAsLong();
    }

    static int I(JsonObject o, String k) {
        return (int) L(o, k);
    }

    static boolean has(JsonArray a, long v) {
        if (a != null) for (JsonElement e : a) if (e.getAsLong() == v) return true;
        return false;
    }

    static void remove(JsonArray a, long v) {
        if (a != null) for (int i = a.size() - 1; i >= 0; i--) if (a.get(i).getAsLong() == v) a.remove(i);
    }

    static List<Long> csv(String s) {
        List<Long> r = new ArrayList<>();
        for (String p : s.split(",")) if (p.trim().matches("\\d+")) r.add(Long.parseLong(p.trim()));
        return r;
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /** A stored time cut to "yyyy-MM-dd HH:mm" (16) or "yyyy-MM-dd" (10). */
    static String cut(String time, int len) {
        return time.length() > len ? time.substring(0, len) : time;
    }

    static long ms(String time) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss".substring(0, Math.min(19, time.length()))).parse(time).getTime();
        } catch (Exception e) {
            return 0;
        }
    }
}
