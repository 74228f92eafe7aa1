/*
 * Stand-in for the third-party platforms' sign-in (QQ, WeChat, Sina), which are not rebuilt here:
 * signing in on a platform yields this device's openID there, made once and kept.
 */
package signin;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class PlatformSignIn {

    public static String signIn(Context context, int platform) {
        SharedPreferences sp = context.getSharedPreferences("platform_signin", Context.MODE_PRIVATE);
        String key = "openID" + platform;
        if (!sp.contains(key)) {
            sp.edit().putString(key, UUID.randomUUID().toString().replace("-", "")).commit();
        }
        return sp.getString(key, null);
    }
}
