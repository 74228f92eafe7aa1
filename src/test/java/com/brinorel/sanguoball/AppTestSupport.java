package com.brinorel.sanguoball;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.CookieManager;

import com.brinorel.sanguoball.main.MainActivity;

import java.util.function.BooleanSupplier;

import backend.Backend;

/** What each test starts from: the backend stand-in up and the app's static state as at a cold start. */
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

    /** Runs the main looper, as the device would, until the condition holds (HTTP answers come on it). */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting on the main looper");
            }
            Thread.sleep(10);
            shadowOf(getMainLooper()).idle();
        }
    }
}
