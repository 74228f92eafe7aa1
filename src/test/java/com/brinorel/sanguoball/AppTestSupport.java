package com.brinorel.sanguoball;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.CookieManager;
import android.widget.EditText;

import com.brinorel.sanguoball.httphandler.HttpHandler;
import com.brinorel.sanguoball.main.MainActivity;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

/** What the tests start from and how they act as a user: the backend stand-in up, a cold start, taps and typing. */
public final class AppTestSupport {

    public static void coldStart() throws Exception {
        Backend.start();
        AppContext.userId = "";
        AppContext.isBind = false;
        AppContext.isRegistering = false;
        MainActivity.mIsNeedWriteCookieForUserId = true;
        MainActivity.mIsNeedBindAccount = false;
        MainActivity.mBindQueryString = "";
        CookieManager.getInstance().removeAllCookies(null);
    }

    /** Lets time pass on the main looper, as on the device, until the condition holds (HTTP answers come on it). */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting on the main looper");
            }
            Thread.sleep(10);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    public static void waitForToast(String text) throws InterruptedException {
        idleUntil(() -> ShadowToast.showedToast(text));
    }

    /** The next activity that the app starts. */
    public static Intent nextStarted() throws InterruptedException {
        idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The next activity that the app starts, which must be of this class. */
    public static Intent nextStarted(Class<? extends Activity> screen) throws InterruptedException {
        Intent intent = nextStarted();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    public static <T extends Activity> T open(Class<T> screen) throws InterruptedException {
        return Robolectric.buildActivity(screen, nextStarted(screen)).setup().get();
    }

    /** Hands a finished screen's result back to the screen that started it for a result. */
    public static void returnResult(Activity caller, Intent started, Activity finished) {
        shadowOf(caller).receiveResult(started, shadowOf(finished).getResultCode(),
                shadowOf(finished).getResultIntent());
    }

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    public static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    /** An account made on the backend, as the register screens make it; gives its userID. */
    public static String registerAccount(String phone, String nickname, String password) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL("http://api.example:8001/account/register").openConnection();
        conn.setDoOutput(true);
        try (OutputStream out = conn.getOutputStream()) {
            out.write(new JSONObject().put("userName", phone).put("nickname", nickname)
                    .put("cryptPasswd", HttpHandler.encryptToMD5(password)).toString().getBytes(StandardCharsets.UTF_8));
        }
        return new JSONObject(new String(conn.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getString("userID");
    }
}
