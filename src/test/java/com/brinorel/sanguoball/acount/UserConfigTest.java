/*
 * Stores a sample profile answer for user 7 through UserConfig, reads it back through a second
 * Instance call, and checks that user 8 is untouched. The expected values show the mapping:
 * nickName, userAccount and cryptPasswd are kept, and a picture the answer lacks reads as empty.
 * After storing, first login is false and auto-login and third-party are true.
 */
package com.brinorel.sanguoball.acount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** UserConfig keeps a profile answer per user. */
@RunWith(RobolectricTestRunner.class)
public class UserConfigTest {

    @Test
    public void setUserProfKeepsTheProfileInThatUsersSettings() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        UserConfig.Instance(context, "7").setUserProf(new JSONObject("{\"respCode\":\"200\",\"userProfile\":"
                + "{\"userName\":\"13900000041\",\"nickName\":\"阿七\",\"userAccount\":\"13900000041\","
                + "\"cryptPasswd\":\"abc\",\"accountType\":0}}"));

        UserConfig seven = UserConfig.Instance(context, "7");
        assertEquals("7", seven.getUserId());
        assertEquals("阿七", seven.getUserNickName());
        assertEquals("13900000041", seven.getUserAccount());
        assertEquals("abc", seven.getUserPassword());
        assertEquals("", seven.getUserPic());
        assertFalse(seven.getFirstLogin());
        assertTrue(seven.getAutoLogin());
        assertTrue(seven.getThirdParty());

        // User 8 was never written, so its defaults show: an empty nickname and first login still
        // true.
        UserConfig eight = UserConfig.Instance(context, "8");
        assertEquals("", eight.getUserNickName());
        assertTrue(eight.getFirstLogin());
    }
}
