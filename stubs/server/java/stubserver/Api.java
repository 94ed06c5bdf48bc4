package stubserver;

import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The dispatcher of /rzn/mobileAp/&lt;action&gt;.do: one handler per action, run on the state. */
public class Api {
    public interface Action {
        JsonObject run(Req r);
    }

    /** Ends a call with a non-zero code (the table in api.md §1.3). */
    public static class Fail extends RuntimeException {
        final int code;

        Fail(int code) {
            super(null, null, false, false);
            this.code = code;
        }
    }

    final State st;
    private final Map<String, Action> actions = new HashMap<>();

    Api(State st) {
        this.st = st;
        AccountApi.add(this);
        NewsApi.add(this);
        MessageApi.add(this);
        SchoolApi.add(this);
        ZoneApi.add(this);
        MoneyApi.add(this);
        MiscApi.add(this);
    }

    void on(String action, Action a) {
        actions.put(action, a);
    }

    String call(String action, Map<String, String> form) {
        Action a = actions.get(action);
        if (a == null) return State.o("code", -4).toString();
        synchronized (st) {
            // no token yet ("") passes; a token this server did not issue, or one past its time, is renewed
            String token = form.getOrDefault("appToken", "");
            if (!token.isEmpty() && !st.tokenValid(token)) return State.o("code", -100).toString();
            try {
                return a.run(new Req(st, form)).toString();
            } catch (Fail f) {
                return State.o("code", f.code).toString();
            }
        }
    }

    /** A success reply: code 0 and the payload keys beside it. */
    static JsonObject ok(Object... kv) {
        Object[] all = new Object[kv.length + 2];
        all[0] = "code";
        all[1] = 0;
        System.arraycopy(kv, 0, all, 2, kv.length);
        return State.o(all);
    }

    /** One request: its form fields and the state. */
    public static class Req {
        final State st;
        final Map<String, String> f;

        Req(State st, Map<String, String> f) {
            this.st = st;
            this.f = f;
        }

        String s(String k) {
            String v = f.get(k);
            return v == null ? "" : v.trim();
        }

        long l(String k) {
            try {
                return Long.parseLong(s(k));
            } catch (NumberFormatException e) {
                return 0;
            }
        }

        int i(String k) {
            return (int) l(k);
        }

        int page() {
            return Math.max(1, i("sPage"));
        }

        /** The user named by the "userid" field. */
        JsonObject me() {
            return user(l("userid"));
        }

        JsonObject user(long id) {
            JsonObject u = st.user(id);
            if (u == null) throw new Fail(-6);
            return u;
        }

        List<Long> csv(String k) {
            return State.csv(s(k));
        }
    }
}
