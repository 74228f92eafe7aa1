/*
 * Keeps app-wide settings in a private SharedPreferences file: a first-install flag, a first-login
 * flag and the signed-in user's id. Each setter writes with commit(), so the value is on disk
 * before the call returns. isLogout reads the stored id, so storing an empty id makes the app
 * count as signed out.
 */
package com.brinorel.sanguoball;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 应用级设置，与用户无关
 */
public class AppConfig {
    private static final String APP_CONFIG = "appConfig";
    private static final String FIRST_INSTALL = "firstInstall";
    private static final String FIRST_LOGIN = "firstLogin";
    private static final String USER_ID = "userId";

    private final SharedPreferences sp;

    public AppConfig(Context context) {
        sp = context.getSharedPreferences(APP_CONFIG, Context.MODE_PRIVATE);
    }

    /**
     * 没有保存userId即为未登录
     */
    public boolean isLogout() {
        return getUserId().equals("");
    }

    public boolean isFirstInstall() {
        // Defaults to true when the key has never been written, so a fresh install reports first
        // install until setFirstInstall(false) is called.
        return sp.getBoolean(FIRST_INSTALL, true);
    }

    public void setFirstInstall(boolean first) {
        sp.edit().putBoolean(FIRST_INSTALL, first).commit();
    }

    public void setFirstLogin(boolean first) {
        sp.edit().putBoolean(FIRST_LOGIN, first).commit();
    }

    public void setUserId(String userId) {
        sp.edit().putString(USER_ID, userId).commit();
    }

    public String getUserId() {
        return sp.getString(USER_ID, "");
    }
}
