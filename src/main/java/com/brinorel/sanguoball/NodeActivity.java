/*
 * Base activity for the app's screens. On creation it builds a shared HTTP handler and starts the
 * push agent, then posts this device's push registration id and the current user id to a bind
 * endpoint until AppContext.isBind is set by a successful reply. Subclasses also get short view
 * lookups, toasts, keyboard and focus helpers, and intent launchers. They also get a lazily
 * created RefreshView overlay attached to the window's decor view. onResume forces portrait
 * orientation on every resume.
 */
package com.brinorel.sanguoball;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.brinorel.sanguoball.httphandler.HttpHandler;
import com.brinorel.sanguoball.mywidget.RefreshView;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengRegistrar;

import org.json.JSONException;
import org.json.JSONObject;

public class NodeActivity extends Activity {
    /**
     * Static, so every activity shares one handler, and each subclass's onCreate replaces it with
     * a new one built on the application context.
     */
    public static HttpHandler httpHandler;
    protected long lastBackPressedTime;

    protected static final int GETMSG=0;
    protected static final int TIMEOUT=1;
    /**
     * Null until the first show or hide call creates it through initRefreshingView, then kept for
     * the life of this activity.
     */
    private RefreshView refreshView;
    /**
     * Push registration id read in initUmengPush; it can be null when registration has not
     * completed yet, and bindOnUmeng then sends nothing.
     */
    private String umengDevice;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be created before initUmengPush, because bindOnUmeng posts through httpHandler.
        httpHandler = new HttpHandler(getApplicationContext());
        initUmengPush();
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Requests portrait only when a different orientation is requested, so an activity already
        // in portrait is left alone.
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * 初始化友盟推送服务
     */
    private void initUmengPush() {
        PushAgent mPushAgent = PushAgent.getInstance(this);
        mPushAgent.onAppStart();
        mPushAgent.enable();

        umengDevice = UmengRegistrar.getRegistrationId(this);
        // Once a bind reply sets AppContext.isBind, later activity creations skip the request;
        // until then each onCreate retries it.
        if(!AppContext.isBind){
            bindOnUmeng();
        }
    }
    private void bindOnUmeng(){
        Log.i("", "====devic "+umengDevice);
        if(umengDevice==null){
            return;
        }
        // An empty user id means nobody is logged in, so there is nothing to bind the device to.
        if(AppContext.userId.equals("")){
            return;
        }
        JSONObject jo=new JSONObject();
        String url="http://push.example:8001/v3/push/bind";
        try {
            jo.put("userId", AppContext.userId);
            jo.put("deviceToken", umengDevice);
            jo.put("pushType", Constant.PUSH_TYPE_ANDROID_UMENG);

            // Only a respCode equal to the string "200" sets isBind; any other code or the fail
            // callback leaves it false, so the next onCreate tries again.
            httpHandler.doPOST(url, jo, new HttpHandler.aCallback() {
                @Override
                public void succes(JSONObject obj) {
                    try {
                        // getString throws JSONException when respCode is missing, which lands in
                        // the catch below and leaves isBind false.
                        if(obj.getString("respCode").equals("200")){
                            Log.i("fans1", "====绑定成功");
                            AppContext.isBind=true;
                        }else{
                            Log.i("fans1", "====绑定异常");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Log.i("", "====绑定catch");
                    }
                }
                @Override
                public void fail(JSONObject obj) {

                    Log.i("fans1", "====绑定失败");
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public TextView findTv(View view,int rid){
        return (TextView) view.findViewById(rid);
    }

    public View v(int rid){
        return this.findViewById(rid);
    }
    public TextView t(int rid){
        return (TextView) this.v(rid);
    }
    public EditText ed(int rid){
        return (EditText) this.v(rid);
    }
    public Button btn(int rid){
        return (Button) v(rid);
    }
    public ImageButton itn(int rid){
        return (ImageButton) v(rid);
    }

    public void toast_s(String arg){
        Toast.makeText(getApplicationContext(), arg, Toast.LENGTH_SHORT).show();
    }
    public void toast_l(String arg){
        Toast.makeText(getApplicationContext(), arg, Toast.LENGTH_LONG).show();
    }

    public void setfocus(EditText passwde) {
        passwde.setFocusable(true);
        passwde.setFocusableInTouchMode(true);
        passwde.requestFocus();
    }

    public void hideSoftInputFW(Context context,EditText ed){
        InputMethodManager imm = ( InputMethodManager )context.
                getSystemService( Context.INPUT_METHOD_SERVICE );
        // Flags of 0 hide the keyboard unconditionally for the window that holds the given
        // EditText.
        imm.hideSoftInputFromWindow( ed.getWindowToken(), 0 );
    }

    // 当addView的时候,该方法可以让传入进来的view位于顶部
    public void addViewInWindowTop(View view) {
        // The view is appended as the decor view's last child, so it draws above the activity
        // content; if the decor view is not a ViewGroup nothing is added.
        final View decorView = getWindow().getDecorView();
        if (decorView instanceof ViewGroup) {
            ((ViewGroup) decorView).addView(view);
        }
    }

    /**
     * Keeps one RefreshView per activity, attached hidden until show is called.
     */
    private void initRefreshingView() {
        if (refreshView == null) {
            refreshView = new RefreshView(this);
            addViewInWindowTop(refreshView);
            refreshView.setVisibility(View.GONE);
        }
    }

    public void showRefreshingView(String text) {
        initRefreshingView();
        refreshView.show(text);
    }

    public void showRefreshingView(String text, final int time) {
        initRefreshingView();
        refreshView.show(text,time);
    }

    public void hideRefreshingView() {
        // Creating the view here as well means a hide before any show still has a view to dismiss
        // rather than a null.
        initRefreshingView();
        refreshView.dismiss();
    }


    /**
     * openActivityForResult: 打开一个activity并获得结果
     *
     * @param cls     要打开的activity
     * @param result  请求码
     * @param bundle  传递数据
     */
    protected void openActivityForResult(Class<?> cls, int result, Bundle bundle) {
        // A null bundle just skips the extras; result is the request code that comes back in
        // onActivityResult.
        Intent intent = new Intent();
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        intent.setClass(getApplicationContext(), cls);
        this.startActivityForResult(intent, result);
    }

    /**
     * 打开某个Activity
     * @param cls
     * @param bundle
     */
    protected void openActivity(Class<?> cls, Bundle bundle) {
        Intent intent = new Intent();
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        intent.setClass(getApplicationContext(), cls);
        this.startActivity(intent);
    }





    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * The View parameter fits an android:onClick handler in a layout, letting a back button reuse
     * the normal back handling.
     */
    public void onBackPressed(View view){
        onBackPressed();
    }

}
