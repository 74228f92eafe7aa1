/*
 * Checks that the device push token reaches Backend for a user once that user's id is known, and
 * is not sent again once AppContext.isBind is set. The test drives LoginActivity with no id, then
 * MainActivity with a stored id, then LoginActivity with a new in-memory id, reading Backend's
 * record after each step.
 */
package com.brinorel.sanguoball;

import static android.os.Looper.getMainLooper;
import static com.brinorel.sanguoball.AppTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import com.brinorel.sanguoball.login.LoginActivity;
import com.brinorel.sanguoball.main.MainActivity;
import com.umeng.message.UmengRegistrar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.Backend;

/** Push binding. */
@RunWith(RobolectricTestRunner.class)
public class NodeActivityTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.coldStart();
    }

    @Test
    public void deviceTokenIsBoundOnceAUserIdIsKnownAndOnceOnly() throws Exception {
        // With no user id yet, creating the screen yields a registration token but leaves isBind
        // false.
        Robolectric.buildActivity(LoginActivity.class).setup();
        String token = UmengRegistrar.getRegistrationId(RuntimeEnvironment.getApplication());
        assertNotNull(token);
        assertFalse(AppContext.isBind);

        // The id is stored in AppConfig, which MainActivity reads at start, so it binds the token
        // for user 501.
        AppContext.appConfig.setUserId("501");
        Robolectric.buildActivity(MainActivity.class).setup();
        idleUntil(() -> AppContext.isBind);
        assertEquals(token, Backend.pushTokenOf("501"));

        AppContext.userId = "502";
        Robolectric.buildActivity(LoginActivity.class).setup();
        // The sleep and idle give any bind request time to reach Backend; none should arrive for
        // 502, because isBind is already true.
        Thread.sleep(300);
        shadowOf(getMainLooper()).idle();
        assertNull(Backend.pushTokenOf("502"));
    }
}
