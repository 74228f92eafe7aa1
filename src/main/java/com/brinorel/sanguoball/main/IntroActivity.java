/*
 * Shows a splash layout, then after a delay starts MainActivity and finishes itself so that back
 * does not return here. When the stored config reports a logout, it first raises MainActivity's
 * static cookie flag so that the next page start writes the userId cookie.
 */
package com.brinorel.sanguoball.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;

import com.brinorel.sanguoball.AppContext;
import com.brinorel.sanguoball.R;
import com.umeng.analytics.MobclickAgent;

public class IntroActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_intro);

        MobclickAgent.setDebugMode(true);

        final Intent intent = new Intent();
        // Both branches open MainActivity. The logout branch differs only in setting the shared
        // static flag, which MainActivity clears again when it picks the login page.
        if(AppContext.appConfig.isLogout()) {
            MainActivity.mIsNeedWriteCookieForUserId = true;
            intent.setClass(this, MainActivity.class);
        } else {
            intent.setClass(this, MainActivity.class);
        }
        // Show the intro screen for three seconds before opening the main page
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // the user may have left the intro screen meanwhile
                if (!isFinishing()) {
                    startActivity(intent);
                    finish();
                }
            }
        }, 3000);
    }
}
