/*
 * Covers the launch splash, the page MainActivity loads at each start, the userId cookie shared
 * with the web pages, and the back key. In one test MainActivity is built three times with only
 * AppConfig changed between builds. That shows its page choice follows the first-install flag and
 * the stored user id. The page callbacks are called by hand through loadPage, in the order a real
 * load gives them.
 */
package com.brinorel.sanguoball.main;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.brinorel.sanguoball.AppContext;
import com.brinorel.sanguoball.AppTestSupport;
import com.brinorel.sanguoball.R;
import com.brinorel.sanguoball.login.LoginActivity;

import java.io.File;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Launch, the main page, and leaving it. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.coldStart();
        app = RuntimeEnvironment.getApplication();
    }

    private static WebView webView(MainActivity activity) {
        return activity.findViewById(R.id.mwv);
    }

    private static String loaded(MainActivity activity) {
        return shadowOf(webView(activity)).getLastLoadedUrl();
    }

    /** What the web view does as a page loads: the page starts, then finishes. */
    private static void loadPage(MainActivity activity, String url) {
        // Uses the client that MainActivity installed on its web view, so its cookie handling
        // runs.
        WebViewClient client = shadowOf(webView(activity)).getWebViewClient();
        client.onPageStarted(webView(activity), url, null);
        client.onPageFinished(webView(activity), url);
    }

    @Test
    public void launcherOpensMainPageAfterThreeSeconds() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class, launch).setup().get();

        // At 2900 ms nothing has started. The next 100 ms crosses three seconds, MainActivity is
        // started and the splash finishes.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertNull(shadowOf(app).getNextStartedActivity());

        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(MainActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(intro.isFinishing());
    }

    @Test
    public void mainPageOpensBootThenLoginThenIndexWhenSignedIn() {
        // The first build, on a fresh install, loads boot and leaves the flag cleared, so the
        // second build loads login. Once an id is stored, the third build loads index and copies
        // the id into AppContext.userId.
        assertEquals("http://www.app.example/boot.html",
                loaded(Robolectric.buildActivity(MainActivity.class).setup().get()));
        assertEquals("http://www.app.example/login.html",
                loaded(Robolectric.buildActivity(MainActivity.class).setup().get()));

        AppContext.appConfig.setUserId("42");
        assertEquals("http://www.app.example/index.html",
                loaded(Robolectric.buildActivity(MainActivity.class).setup().get()));
        assertEquals("42", AppContext.userId);
    }

    @Test
    public void userIdCookieIsWrittenWhenAPageStartsAndReadBackWhenItFinishes() {
        // Clearing the flag first keeps this build off the boot page.
        AppContext.appConfig.setFirstInstall(false);
        AppContext.appConfig.setUserId("42");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        String page = "http://www.app.example/index.html";

        // When the page starts, the stored id 42 is written as the page's userId cookie.
        loadPage(activity, page);
        assertTrue(CookieManager.getInstance().getCookie(page).contains("userId=42"));

        // the page signs another user in: its cookie wins and is kept
        CookieManager.getInstance().setCookie(page, "userId=77");
        // The second start does not write 42 over the page's cookie. The finish therefore reads 77
        // and stores it in AppContext and AppConfig.
        loadPage(activity, page);
        assertEquals("77", AppContext.userId);
        assertEquals("77", AppContext.appConfig.getUserId());
        assertTrue(CookieManager.getInstance().getCookie(page).contains("userId=77"));
    }

    @Test
    public void backTwiceWithinThreeSecondsLeavesMainPageAndLoginScreenOtherKeysPass() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The empty webview.db file lets the test see that leaving the main page deletes it.
        File webDb = main.getDatabasePath("webview.db");
        webDb.getParentFile().mkdirs();
        assertTrue(webDb.createNewFile());

        // The first back press shows the exit tip without finishing. A volume key in between
        // returns false and does not stop the next back press from finishing.
        main.onBackPressed();
        assertEquals(main.getString(R.string.exit_tip), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        assertFalse(main.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        main.onBackPressed();
        assertTrue(main.isFinishing());
        assertFalse(webDb.exists());

        // LoginActivity also needs two back presses before it finishes.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.onBackPressed();
        assertFalse(login.isFinishing());
        login.onBackPressed();
        assertTrue(login.isFinishing());
    }
}
