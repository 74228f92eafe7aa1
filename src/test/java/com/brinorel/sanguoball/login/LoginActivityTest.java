/*
 * Signs in through the login screen with accounts made directly on Backend and checks where the
 * user id ends up. It also checks the toast shown for each kind of bad input. A full password
 * reset runs through FindpwdActivity, InputCodeActivity and SetNewPwdActivity, back to
 * LoginActivity. Each test starts from coldStart, so in-memory sign-in state and cookies are
 * clear. Each test uses its own phone number.
 */
package com.brinorel.sanguoball.login;

import static com.brinorel.sanguoball.AppTestSupport.click;
import static com.brinorel.sanguoball.AppTestSupport.idleUntil;
import static com.brinorel.sanguoball.AppTestSupport.open;
import static com.brinorel.sanguoball.AppTestSupport.type;
import static com.brinorel.sanguoball.AppTestSupport.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.brinorel.sanguoball.AppContext;
import com.brinorel.sanguoball.AppTestSupport;
import com.brinorel.sanguoball.R;
import com.brinorel.sanguoball.acount.UserConfig;
import com.brinorel.sanguoball.main.MainActivity;
import com.brinorel.sanguoball.register.InputCodeActivity;
import com.brinorel.sanguoball.register.SetNewPwdActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

/** Sign in and password reset. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.coldStart();
    }

    /**
     * Builds a fresh LoginActivity on each call, types both fields and taps the button. The
     * outcome is read afterwards from toasts or from the next started activity.
     */
    private static LoginActivity signIn(String account, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.edt_phonenumber, account);
        type(login, R.id.edt_pwd, password);
        click(login, R.id.btn_login);
        return login;
    }

    @Test
    public void signInKeepsUserIdFillsUserConfigAndOpensMainPage() throws Exception {
        // The account is made straight on Backend, so only the sign-in path is under test.
        String userId = AppTestSupport.registerAccount("13900000001", "老张", "secret1");

        LoginActivity login = signIn("13900000001", "secret1");
        // open waits for the next started activity, fails if it is not MainActivity, and builds
        // it.
        open(MainActivity.class);

        assertTrue(login.isFinishing());
        // The id is kept both in memory and in AppConfig. The profile reaches UserConfig later, so
        // the nickname is polled instead of checked at once.
        assertEquals(userId, AppContext.userId);
        assertEquals(userId, AppContext.appConfig.getUserId());
        idleUntil(() -> UserConfig.Instance(login, userId).getUserNickName().equals("老张"));
        assertEquals("13900000001", UserConfig.Instance(login, userId).getUserAccount());
    }

    @Test
    public void signInRefusesEmptyAccountEmptyOrShortPasswordAndWrongPassword() throws Exception {
        AppTestSupport.registerAccount("13900000003", "老王", "secret1");

        // These three checks take effect on the tap itself, so the latest toast is read with no
        // waiting. The five-character "12345" fails the length check, while "secret1" has seven
        // characters.
        signIn("", "secret1");
        assertEquals("账号不能为空", ShadowToast.getTextOfLatestToast());
        signIn("13900000003", "");
        assertEquals("密码 不能为空", ShadowToast.getTextOfLatestToast());
        signIn("13900000003", "12345");
        assertEquals("密码长度须大于六位，请重新输入", ShadowToast.getTextOfLatestToast());

        // A well-formed but wrong password gets a failure toast back asynchronously. No screen is
        // started and AppContext.userId stays empty.
        signIn("13900000003", "secret2");
        waitForToast("登陆失败，可能是用户名密码错误，请重试");
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals("", AppContext.userId);
    }

    @Test
    public void resetPasswordThenSignInWithTheNewOne() throws Exception {
        String userId = AppTestSupport.registerAccount("13900000002", "小李", "oldpass1");

        FindpwdActivity find = Robolectric.buildActivity(FindpwdActivity.class).setup().get();
        // This input gets the failure toast and starts no screen, so the flow stays on the first
        // step.
        type(find, R.id.numinput, "+8613900000");
        click(find, R.id.btn_send_confir);
        waitForToast("获取失败,请重新获取");
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        type(find, R.id.numinput, "13900000002");
        click(find, R.id.btn_send_confir);
        InputCodeActivity input = open(InputCodeActivity.class);
        // The code is the one Backend recorded as sent to that phone.
        type(input, R.id.codeinput, Backend.codeSentTo("13900000002"));
        click(input, R.id.btn_confir);
        SetNewPwdActivity setPwd = open(SetNewPwdActivity.class);

        // The new-password screen refuses five characters on the tap, with its own message text.
        type(setPwd, R.id.edt_newpwd, "12345");
        click(setPwd, R.id.btn_commit);
        assertEquals("密码不能少于6位", ShadowToast.getTextOfLatestToast());
        type(setPwd, R.id.edt_newpwd, "newpass1");
        click(setPwd, R.id.btn_commit);
        // Once the new password is accepted, the flow starts LoginActivity again.
        open(LoginActivity.class);

        // The old password now fails, and the new one opens the main page for the same user id.
        signIn("13900000002", "oldpass1");
        waitForToast("登陆失败，可能是用户名密码错误，请重试");
        signIn("13900000002", "newpass1");
        open(MainActivity.class);
        assertEquals(userId, AppContext.userId);
    }
}
