package com.qx.fchj150301.willingox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.hyphenate.chat.EMClient;
import com.qx.fchj150301.willingox.act.WActHome;
import com.qx.fchj150301.willingox.tools.UrlPath;
import com.qx.fchj150301.willingox.tools.tool.db.DBManager;
import com.qx.fchj150301.willingox.tools.tool.db.DbHelper;
import com.qx.fchj150301.willingox.act.login.WActLogIn;
import com.qx.fchj150301.willingox.views.ActLogIn;
import com.qx.fchj150301.willingox.views.ActRoles;
import com.qx.fchj150301.willingox.views.MainAct;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import androidx.core.content.FileProvider;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubserver.Backend;

/**
 * Base of the job tests: the backend stand-in runs in-process on the loopback ports that
 * {@link AppTestRunner} chose, and every test starts from the seed state.
 */
@RunWith(AppTestRunner.class)
public abstract class JobTest {
    public static final String TEACHER = "13800000001", PARENT = "13800000002", PARENT2 = "13800000003", PWD = "123456";
    protected static final Backend server;

    static {
        try {
            server = Backend.start(port("willingox.baseUrl"), port("willingox.fileUrl"));
        } catch (Exception e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    private static int port(String setting) {
        String url = System.getProperty(setting);
        return Integer.parseInt(url.substring(url.lastIndexOf(':') + 1));
    }

    @Before
    public void resetServerAndGrantPermissions() throws Exception {
        server.reset();
        // Singletons outlive each test's app under Robolectric: the next test opens its own database.
        for (Class<?> c : new Class<?>[]{DbHelper.class, DBManager.class}) {
            for (Field f : c.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()) && f.getType() == c) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
        PushMsgReceiver.manager = null;
        for (String id : EMClient.getInstance().chatManager().getAllConversations().keySet()) {
            EMClient.getInstance().chatManager().deleteConversation(id, true);
        }
        // Each test has its own external storage: the app's folders and the FileProvider's roots follow it.
        UrlPath.urlPath = Environment.getExternalStorageDirectory().getPath() + "/ruziniu/";
        UrlPath.voicePath = UrlPath.urlPath + "voice/";
        UrlPath.videoPath = UrlPath.urlPath + "video/";
        UrlPath.imagePath = UrlPath.urlPath + "image/";
        UrlPath.imageCashe = UrlPath.imagePath + "cache/";
        UrlPath.CrashLog = UrlPath.urlPath + "cache/";
        UrlPath.FilePath = UrlPath.urlPath + "files/";
        UrlPath.DownloadPath = UrlPath.urlPath + "download/";
        UrlPath.init(RuntimeEnvironment.getApplication());
        WillingOXApp.sd_Path = Environment.getExternalStorageDirectory().getAbsolutePath();
        WillingOXApp.appFiles = new File(UrlPath.urlPath).getPath();
        WillingOXApp.appFilesPhoto = UrlPath.imagePath;
        WillingOXApp.appFilesVoice = UrlPath.voicePath;
        WillingOXApp.appSDFiles = UrlPath.FilePath;
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                "android.permission.READ_PHONE_STATE", "android.permission.CAMERA", "android.permission.RECORD_AUDIO",
                "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
    }

    /** Lets the replies of calls still under way reach the app before the next test starts. */
    @After
    public void letLateRepliesArrive() throws InterruptedException {
        long end = System.currentTimeMillis() + 3000, quiet = System.currentTimeMillis();
        while (System.currentTimeMillis() < end && System.currentTimeMillis() - quiet < 150) {
            shadowOf(Looper.getMainLooper()).idle();
            if (!server.idle()) quiet = System.currentTimeMillis();
            Thread.sleep(20);
        }
    }

    /** Runs the main looper until the condition holds (HTTP replies arrive on other threads). */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Calls a page's bridge method on a thread of its own, as the WebView does, then runs the main looper. */
    public static void fromPage(Runnable call) {
        Throwable[] thrown = new Throwable[1];
        Thread bridge = new Thread(call);
        bridge.setUncaughtExceptionHandler((thread, e) -> thrown[0] = e);
        bridge.start();
        try {
            bridge.join();
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        if (thrown[0] != null) throw new AssertionError("the bridge call failed", thrown[0]);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets time pass on the main looper. */
    public static void later(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The next activity the app started (from any screen), started in its turn. */
    public static <T extends Activity> T next(Class<T> expected) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no activity started, expected " + expected.getSimpleName(), intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /** Waits for the next started activity of this class, skipping others, and starts it. */
    public static <T extends Activity> T waitForNext(Class<T> expected) {
        final Intent[] found = new Intent[1];
        waitFor(expected.getSimpleName(), () -> {
            Intent i;
            while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (i.getComponent() != null && expected.getName().equals(i.getComponent().getClassName())) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        });
        return Robolectric.buildActivity(expected, found[0]).setup().get();
    }

    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    public static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** Hands the child screen's result back to the screen that started it. */
    public static void answer(Activity parent, Activity child) {
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static JsonObject json(String s) {
        return JsonParser.parseString(s).getAsJsonObject();
    }

    /** The row this table of the backend stand-in got last. */
    public static JsonObject last(String table) {
        List<JsonObject> t = server.state.t(table);
        return t.get(t.size() - 1);
    }

    public static JsonObject account(String mobile) {
        return server.state.where("accounts", a -> a.get("mobile").getAsString().equals(mobile)).get(0);
    }

    public static void type(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    public static void click(Activity a, int id) {
        View v = a.findViewById(id);
        assertNotNull("no view " + id, v);
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Waits until the toast is this text. */
    public static void waitForToast(String expected) {
        waitFor("toast " + expected, () -> expected.equals(toast()));
    }

    /** Logs in through ActLogIn and ActRoles as the user types and taps, picking the role at that row. */
    public static MainAct login(String mobile, int role) {
        ActLogIn login = Robolectric.buildActivity(ActLogIn.class).setup().get();
        type(login, R.id.login_et_zhanghu, mobile);
        type(login, R.id.login_et_pwd, PWD);
        click(login, R.id.bt_login);
        ActRoles roles = next(ActRoles.class);
        ListView list = roles.pullListView;
        waitFor("roles", () -> list.getAdapter().getCount() > 0 || shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        if (list.getAdapter().getCount() > 1) {
            shadowOf(list).performItemClick(role);
        }
        return waitForNext(MainAct.class);
    }

    /** Logs in to the older version through WActLogIn as the user types and taps. */
    public static WActHome loginOld(String mobile) {
        WActLogIn login = Robolectric.buildActivity(WActLogIn.class).setup().get();
        type(login, R.id.login_et_zhanghu, mobile);
        type(login, R.id.login_et_pwd, PWD);
        click(login, R.id.bt_login);
        return waitForNext(WActHome.class);
    }
}
