/*
 * Application subclass whose onCreate builds the shared AppConfig and BitmapManager, which stay
 * null until it runs. The other statics hold in-memory state for sign-in, push binding,
 * registration and password reset, and start from their initial values again in a new process.
 */
package com.brinorel.sanguoball;

import android.app.Application;

import com.brinorel.sanguoball.utils.BitmapManager;

public class AppContext extends Application {
    public static String userId = "";
    public static boolean isBind = false;
    public static boolean isRegistering = false;
    public static String regist_phone = "";
    public static AppConfig appConfig;
    public static BitmapManager bmpManager;

    /**
     * 找回密码时依次填入的手机号、验证码和新密码
     */
    public static class NewPasswdEntity {
        public static String phoneNumber;
        public static String authCode;
        public static String pwd;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appConfig = new AppConfig(this);
        bmpManager = new BitmapManager();
    }
}
