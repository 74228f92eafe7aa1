/*
 * Hosts the app's web pages in one WebView and connects them to native features. A WebViewClient
 * watches navigations: URLs containing an /intercept/ marker start the QR scanner, the share sheet
 * or third-party login instead of loading. Page starts and finishes keep a userId cookie in step
 * with AppContext. A WebChromeClient turns the page's file input into a camera-or-gallery dialog,
 * keeps the page callback in mUploadMessage and answers it from onActivityResult. Static flags
 * shared with IntroActivity and the login flow decide which start page loads and whether the
 * userId cookie is written on the next page start.
 */
package com.brinorel.sanguoball.main;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.brinorel.sanguoball.AppContext;
import com.brinorel.sanguoball.NodeActivity;
import com.brinorel.sanguoball.R;
import com.brinorel.sanguoball.share.ShowShare;
import com.brinorel.sanguoball.thirdpartylogin.ThirdpartyActivity;
import com.brinorel.sanguoball.utils.GeneralUtil;
import com.brinorel.sanguoball.utils.ImageFileUtils;
import com.qrcode.QRCodeCaptureActivity;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Map;

import org.nodegap.core.util.NodeLogger;

public class MainActivity extends NodeActivity {

    private WebView mWebView;

    private String TAG = "webview";

    /**
     * Read by onBackPressed; setCurrIndexPageTag sets it true only for the three index paths.
     */
    private boolean isCurrIndexPage = true;

    // Callback of the web page waiting for a chosen file
    ValueCallback<Uri> mUploadMessage;
    /**
     * Request codes given to startActivityForResult, which onActivityResult switches on to decide
     * how to answer the page. REQ_CANCEL is only ever sent by cancelPic calling onActivityResult
     * itself.
     */
    public static final int FILECHOOSER_RESULTCODE = 2;
    public static final int REQ_CAMERA = 3;
    public static final int REQ_CHOOSE = 4;
    public static final int REQ_CANCEL = 5;
    public static final int REQ_THIRDPARTY_LOGIN = 6;
    public static final int REQ_SCANNING_QR_CODE = 1;
    /**
     * Absolute path the camera writes its capture to; openCamera sets it and afterOpenCamera reads
     * it when the result returns.
     */
    String imagePaths;
    Uri cameraUri;
    /**
     * Target file for image compression; selectImage points it at temp/compress.jpg under external
     * storage once the user picks an option.
     */
    String compressPath = "";

    /**
     * Static, so IntroActivity and later instances share them. The cookie flag makes the next
     * onPageStarted write the userId cookie once. The bind flag and its query string send the next
     * start or login return to the bind page, after which both are reset.
     */
    public static boolean mIsNeedWriteCookieForUserId = true;
    public static boolean mIsNeedBindAccount = false;
    public static String mBindQueryString = "";


    private String js;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Loads the stored userId only when the in-memory one is empty, so a value already set in
        // this process wins.
        if (AppContext.userId.equals("")) {
            AppContext.userId = AppContext.appConfig.getUserId();
        }

        // requestWindowFeature must run before any content is set; Android throws once
        // setContentView has added content.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        initView();
    }

    @SuppressLint({"JavascriptInterface", "NewApi"})
    private void initView() {


        mWebView = (WebView) findViewById(R.id.mwv);
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setDefaultTextEncodingName("UTF-8");
        webSettings.setDatabaseEnabled(true);

        webSettings.setDomStorageEnabled(true);

        // getDir creates the private directory if it is missing, so WebView databases live inside
        // app storage.
        String dbPath = getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();
        webSettings.setDatabasePath(dbPath);

        webSettings.setAppCacheEnabled(true);
        String appCacheDir = getApplicationContext().getDir("cache", Context.MODE_PRIVATE).getPath();
        webSettings.setAppCachePath(appCacheDir);
        webSettings.setJavaScriptEnabled(true);
        // LOAD_CACHE_ELSE_NETWORK serves cached resources even when stale and uses the network
        // only on a cache miss.
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

        // 1024 * 1024 * 8 = 8,388,608 bytes of application cache.
        webSettings.setAppCacheMaxSize(1024 * 1024 * 8);
        webSettings.setAllowFileAccess(true);

        webSettings.setBlockNetworkImage(false);

        mWebView.setWebViewClient(new MyWebViewClient(this));

        mWebView.setWebChromeClient(new MyWebChromeClient(this));

        // Picks the start page in priority order: the boot page on first install (the flag is
        // cleared so it shows once), a pending account bind with its query string appended, the
        // login page after a logout, otherwise the index. The boot and login cases suppress the
        // userId cookie write.
        if(AppContext.appConfig.isFirstInstall())
        {
            AppContext.appConfig.setFirstInstall(false);
            MainActivity.mIsNeedWriteCookieForUserId = false;

            mWebView.loadUrl("http://www.app.example/boot.html");
        }
        else if (MainActivity.mIsNeedBindAccount) {
            MainActivity.mIsNeedBindAccount = false;
            mWebView.loadUrl("http://www.app.example/bind.html" + MainActivity.mBindQueryString);
            // Cleared after use so that the same query string is not appended to a later bind.
            MainActivity.mBindQueryString = "";
        }
        else {
            if(AppContext.appConfig.isLogout()) {
                MainActivity.mIsNeedWriteCookieForUserId = false;

                mWebView.loadUrl("http://www.app.example/login.html");
            } else {
                mWebView.loadUrl("http://www.app.example/index.html");
            }
        }
    }

    public void returnWebView(){
    }

    /**
     * Checks whether external storage is mounted and tells the user if it is not.
     *
     * @return true if external storage is available
     */
    public final boolean checkSDcard() {
        // Compares with MEDIA_MOUNTED, so read-only or absent storage counts as unavailable and
        // triggers the toast.
        final boolean flag = android.os.Environment.getExternalStorageState().equals(
                android.os.Environment.MEDIA_MOUNTED);
        if (!flag) {
            Toast
                    .makeText(this, "\u8bf7\u63d2\u5165\u624b\u673a\u5b58\u50a8\u5361\u518d\u4f7f\u7528\u672c\u529f\u80fd", Toast.LENGTH_SHORT)
                    .show();
        }
        return flag;
    }

    protected final void selectImage() {

        // Each outcome must answer mUploadMessage. The camera and picker answer through
        // onActivityResult; missing storage, the third item and dismissing the dialog all go
        // through cancelPic.
        if (checkSDcard()) {

            String[] selectPicTypeStr = {"\u62cd\u7167", "\u9009\u53d6\u73b0\u6709\u7684",
                    "\u53d6\u6d88"};

            new AlertDialog.Builder(MainActivity.this)
                    .setItems(selectPicTypeStr,
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    // Item 0 opens the camera, item 1 opens the gallery picker,
                                    // and any other index cancels.
                                    switch (which) {
                                        case 0:
                                            openCamera();
                                            break;
                                        case 1:
                                            chosePic();
                                            break;
                                        default:
                                            cancelPic();
                                            break;
                                    }

                                    // Runs after the switch. The activities started there return
                                    // later, so compressPath already names temp/compress.jpg by
                                    // the time afterOpenCamera or afterChosePic compresses into
                                    // it.
                                    compressPath = Environment
                                            .getExternalStorageDirectory()
                                            .getPath()
                                            + "/fans1_wmp/temp";
                                    new File(compressPath).mkdirs();
                                    compressPath = compressPath + File.separator
                                            + "compress.jpg";
                                }
                            })
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            cancelPic();
                        }
                    }).show();

        } else {
            cancelPic();
        }
    }

    protected void cancelPic() {
        // Hands null to the pending page callback through the REQ_CANCEL case and clears it, so a
        // later file input can open the chooser again.
        onActivityResult(REQ_CANCEL, RESULT_OK, null);
    }

    private void openCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // A millisecond timestamp names each capture, such as .../fans1_wmp/temp/<millis>.jpg, so
        // shots don't collide. The parent folder is created when the file is missing, and a
        // same-named file is deleted.
        imagePaths= Environment.getExternalStorageDirectory().getPath() + "/fans1_wmp/temp/"
                + System.currentTimeMillis() + ".jpg";
        File vFile = new File(imagePaths);
        if (!vFile.exists()) {
            File vDirPath = vFile.getParentFile();
            vDirPath.mkdirs();
        } else {
            if (vFile.exists()) {
                vFile.delete();
            }
        }
        cameraUri = Uri.fromFile(vFile);
        // EXTRA_OUTPUT makes the camera write the full image to this file; cameraUri is what
        // onActivityResult later hands to the page.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
        startActivityForResult(intent, REQ_CAMERA);
    }

    /**
     * Runs only after a successful capture with a pending callback. It registers the file with the
     * media scanner and writes a compressed copy to compressPath, while the page receives
     * cameraUri, the uncompressed file.
     */
    private void afterOpenCamera() {
        File f = new File(imagePaths);
        addImageGallery(f);
        ImageFileUtils.compressFile(f.getPath(), compressPath);
    }

    private void addImageGallery(File file) {
        // MediaStore refuses a given _data path since Android 10: the scanner adds the file instead
        MediaScannerConnection.scanFile(this, new String[]{file.getAbsolutePath()},
                new String[]{"image/jpeg"}, null);
    }

    private void chosePic2() {
        ImageFileUtils.delFile(compressPath);

        Intent innerIntent = new Intent(Intent.ACTION_GET_CONTENT);
        String IMAGE_UNSPECIFIED = "image/*";
        innerIntent.setType(IMAGE_UNSPECIFIED);
        Intent wrapperIntent = Intent.createChooser(innerIntent, null);
        startActivityForResult(wrapperIntent, REQ_CHOOSE);
    }

    /**
     * Opens the gallery to pick an existing image.
     */
    private void chosePic() {
        // Removes the file that compressPath names at this moment, which is a compressed copy left
        // by an earlier selection, before the picker opens.
        ImageFileUtils.delFile(compressPath);
        Intent picIntent = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(picIntent, REQ_CHOOSE);
    }

    /**
     * Compresses the picked image and returns the uri of the compressed file.
     *
     * @param data result intent of the picker
     * @return uri of the compressed image, or null if none could be used
     */
    private Uri afterChosePic(Intent data) {
        Uri uri = null;
        if (data == null) {
            Log.e(TAG, "afterChosePic: intent data is null.");
        } else if (data.getData() == null) {
            Log.e(TAG, "afterChosePic: intent data.getData is null.");
        } else {
            // Resolves the picked content uri to a file path through its DATA column, because
            // compressFile works on paths.
            String[] proj = {MediaStore.Images.Media.DATA};
            Cursor actualimagecursor = getContentResolver().query(data.getData(),proj, null, null, null);
            if (actualimagecursor == null) {
                Toast.makeText(this, "\u672a\u83b7\u5f97\u56fe\u7247", Toast.LENGTH_SHORT).show();
            } else {
                int actual_image_column_index = actualimagecursor
                        .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                actualimagecursor.moveToFirst();
                String imgPath = actualimagecursor
                        .getString(actual_image_column_index);
                actualimagecursor.close();
                // Accepts only names ending in .png, .PNG, .jpg or .JPG. For example, photo.jpeg
                // or a.Jpg get the format toast, and null is returned.
                if (imgPath != null
                        && (imgPath.endsWith(".png") || imgPath.endsWith(".PNG")
                        || imgPath.endsWith(".jpg") || imgPath
                        .endsWith(".JPG"))) {
                    // The page receives the uri of the compressed copy, not of the original.
                    File newFile = ImageFileUtils.compressFile(imgPath, compressPath);

                    uri = Uri.fromFile(newFile);
                } else if (imgPath == null) {
                    Toast.makeText(this, "\u4e0a\u4f20\u7684\u56fe\u7247\u8def\u5f84\u672a\u627e\u5230", Toast.LENGTH_SHORT)
                            .show();
                } else {
                    Toast.makeText(this, "\u4e0a\u4f20\u7684\u56fe\u7247\u4ec5\u652f\u6301png\u6216jpg\u683c\u5f0f",
                            Toast.LENGTH_SHORT).show();
                }
            }
        }

        return uri;
    }

    /**
     * Returns true so that the WebView doesn't load the intercept url. The result comes back as
     * REQ_THIRDPARTY_LOGIN, and afterThirdPartyLogin picks the next page.
     */
    protected boolean handleInterceptThirdPartyLogin() {
        //intercept /thirdpartylogin

        Log.e(TAG,"shouldOverrideUrlLoading: /thirdpartylogin");

        Intent intent = new Intent(MainActivity. this, ThirdpartyActivity.class);
        startActivityForResult(intent, REQ_THIRDPARTY_LOGIN);

        return true;
    }

    private boolean handleInterceptShare(String url) throws UnsupportedEncodingException {
        //intercept /share

        Log.e(TAG,"shouldOverrideUrlLoading: /share:  url="+url);

        String title = null;
        String targetUrl = null;
        String content = null;

        // Values are decoded after the split, so a targetUrl keeps its own encoded query
        Log.i(TAG, "url: " + url);
        // index <= 0 rejects both a url without '?' and one that starts with it.
        int index = url.indexOf("?");
        if (index <= 0) {
            toast_s("\u5206\u4eab\u5931\u8d25\uff01\u65e0\u5206\u4eab\u53c2\u6570");

            returnWebView();
            return true;
        }

        String queryString = url.substring(index + 1);
        if (queryString == null) {
            toast_s("\u5206\u4eab\u5931\u8d25\uff01 \u65e0\u5206\u4eab\u53c2\u6570");

            returnWebView();
            return true;
        }

        Map<String, String> parameters = GeneralUtil.parseQueryStringParameters(queryString);
        if (parameters != null) {
            title = parameters.get("title");
            targetUrl = parameters.get("targetUrl");
            content = parameters.get("content");

            // A single missing key fails the whole share. Every branch returns true, so the
            // WebView never navigates to the intercept url.
            if (title == null || targetUrl == null || content == null) {
                Log.i(TAG, "Some queryString- title or targetUrl or content is null. ");

                toast_s("\u5206\u4eab\u5931\u8d25\uff01 \u53c2\u6570\u4e0d\u6b63\u786e");

                returnWebView();
                return true;
            }

            title = URLDecoder.decode(title, "utf-8");
            targetUrl = URLDecoder.decode(targetUrl, "utf-8");
            content = URLDecoder.decode(content, "utf-8");
            Log.i(TAG, "title=" + title + ",targetUrl=" + targetUrl + ",content=" + content);

            NodeLogger.instance().info("params: title="+title+",targetUrl="+targetUrl+",myTargetUrl="+targetUrl+",content="+content);

            // ShowShare receives the app's share logo drawable plus the decoded text and link.
            ShowShare share = new ShowShare(this, R.drawable.share_log, content, title, targetUrl);
            share.show();

            Log.i(TAG, "\u5206\u4eab\u5904\u7406");
        } else {
            toast_s("\u5206\u4eab\u5931\u8d25\uff01 \u53c2\u6570\u683c\u5f0f\u4e0d\u5bf9");

            returnWebView();
        }
        return true;
    }

    private boolean handleInterceptQrcodeRead(String url) {
        Log.e(TAG,"shouldOverrideUrlLoading: /qrcoderead: url="+url);

        Intent openCameraIntent = new Intent(MainActivity.this,QRCodeCaptureActivity.class);
        // The scanned text returns under REQ_SCANNING_QR_CODE and is loaded only if it is an http
        // or https url.
        startActivityForResult(openCameraIntent, REQ_SCANNING_QR_CODE);

        return true;
    }

    /**
     * Only shows a toast with the url and consumes it; no upload happens here.
     */
    private boolean handleInterceptPicUpload(String url) {

        toast_s("\u5904\u7406\u56fe\u7247\u4e0a\u4f20\uff01 \u62e6\u622a\u5230\u4e86url:" + url);

        return true;
    }

    /**
     * Handles page loads: intercepts app actions and keeps the userId cookie in sync.
     */
    private class MyWebViewClient extends WebViewClient {

        private Context mContext;

        public MyWebViewClient(Context context) {
            this.mContext = context;
        }


        @Override
        public boolean shouldOverrideUrlLoading(WebView view,
                                                String url) {
            // Stays false when no marker matches or a handler throws, which lets the WebView load
            // the url itself.
            boolean retVal = false;
            Log.i(TAG, "shouldOverrideUrlLoading:  url=" + url);
            try {
                // Markers match anywhere in the url and are tested in this order, so the first
                // match wins. For example, a share url whose query contains /intercept/qrcoderead
                // opens the scanner.
                if (url.contains("/intercept/qrcoderead")) {

                    retVal = handleInterceptQrcodeRead(url);

                } else if (url.contains("/intercept/share")) {

                    retVal = handleInterceptShare(url);
                } else if (url.contains("/intercept/thirdpartylogin")) {

                    retVal = handleInterceptThirdPartyLogin();
                } else if (url.contains("/intercept/pic/upload")) {

                    retVal = handleInterceptPicUpload(url);
                }

            }catch (Exception e){
                e.printStackTrace();
            }
            return retVal;
        }

        @Override
        public void onPageStarted(WebView view, String url,
                                  Bitmap favicon) {
            // Writes the cookie only on the first page start after the flag is raised. The flag is
            // then cleared unconditionally, so later navigations don't rewrite the cookie unless
            // the flag is raised again.
            if(MainActivity.mIsNeedWriteCookieForUserId)
            {
                Log.e(TAG, "onPageStarted(): first time to set cookie.");

                setCookieForUserId(url);
            }

            MainActivity.mIsNeedWriteCookieForUserId = false;

            super.onPageStarted(view, url, favicon);
        }

        /**
         * Marks whether the given url is one of the index pages.
         * @param url loaded url
         */
        private void setCurrIndexPageTag(String url){
            // Starts from false so that any page other than the three index paths counts as inner.
            // For example, .../js/team/index.html sets true, while .../js/team/detail.html leaves
            // false.
            isCurrIndexPage = false;
            Log.e(TAG,"Set isCurrIndexPage to " + isCurrIndexPage);

            if (url.contains("/js/activity/index") ||
                    url.contains("/js/team/index") ||
                    url.contains("/js/me/main") ){
                isCurrIndexPage = true;
                Log.e(TAG,"Return to Index: Set isCurrIndexPage to " + isCurrIndexPage);
            }
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            // Logs the thread because this callback runs off the UI thread. Returning null lets
            // the WebView fetch the resource normally.
            Log.i(TAG, "shouldInterceptRequest url="+url + ";threadInfo" + Thread.currentThread()) ;

            return null;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            CookieManager cookieManager = CookieManager.getInstance();
            String cookieStr = cookieManager.getCookie(url);

            if (cookieStr == null) {
                Log.i(TAG, "onPageFinished: no Cookies");
            } else {
                Log.e(TAG,"Cookies = "+cookieStr);

                // Passes '; ' as the pair separator and '=' as the key/value separator, the layout
                // of a cookie header such as 'a=1; userId=42'.
                Map<String,String> parameters = GeneralUtil.parseStringParameters(cookieStr, "; ", "=");
                if (parameters != null)
                {
                    String userId = parameters.get("userId");

                    // An absent or empty userId cookie changes nothing. A different non-empty one
                    // replaces AppContext.userId and is persisted, and the cookie flag is cleared
                    // so that the old id isn't written back over it.
                    if (userId != null && !userId.isEmpty()) {
                        Log.e(TAG, "userId cookie already exists ! cookie userId=" + userId+", appContext.userId="+AppContext.userId);

                        // The page's userId cookie wins over the stored one
                        if (!userId.equals(AppContext.userId))
                        {
                            AppContext.userId = userId;
                            AppContext.appConfig.setUserId(userId);

                            MainActivity.mIsNeedWriteCookieForUserId = false;

                            Log.e(TAG, "userId from cookie does not equal to appContext and we update the appContext.userId=" + AppContext.userId);
                        }
                    }
                }
            }


            super.onPageFinished(view, url);

        }

    }

    private class MyWebChromeClient extends WebChromeClient{
        private Context mContext;

        public MyWebChromeClient(Context context) {
            this.mContext = context;
        }

        /**
         * Only one request may be pending: while mUploadMessage is set, further requests are
         * ignored. Each file-chooser case in onActivityResult clears it after answering.
         */
        public void openFileChooser(ValueCallback<Uri> uploadMsg,
                                    String acceptType) {

            if (mUploadMessage == null) {
                mUploadMessage = uploadMsg;
                selectImage();
            }
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            openFileChooser(uploadMsg, "");
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            openFileChooser(uploadMsg, acceptType);
        }

        // The platform's file chooser since Android 5.0
        @Override
        public boolean onShowFileChooser(WebView webView, final ValueCallback<Uri[]> filePathCallback,
                                         FileChooserParams fileChooserParams) {
            // Adapts the single-Uri flow to the array callback, and a null result (cancel or
            // failure) stays null. Returning true tells the WebView that the callback will be
            // answered.
            openFileChooser(new ValueCallback<Uri>() {
                @Override
                public void onReceiveValue(Uri value) {
                    filePathCallback.onReceiveValue(value == null ? null : new Uri[]{value});
                }
            });
            return true;
        }
    }



    protected void setCookieForUserId(String url) {
        // In these two cases the app writes no userId cookie for the page.
        if (AppContext.userId.isEmpty() || AppContext.userId.equals("1")) {
            Log.e(TAG,"SetCookieForUserId(): userId =" + AppContext.userId+", and we do not set cookie.");
        } else {
            Log.e(TAG,"SetCookieForUserId(): userId=" + AppContext.userId);
            CookieManager cookieManager = CookieManager.getInstance();

            // Sets the cookie against the url of the page being started, so it applies to that
            // url's host.
            cookieManager.setCookie(url, "userId=" + AppContext.userId );
        }


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent intent) {
        Log.e(TAG,"onActivityResult(): requestCode="+requestCode+",resultCode="+resultCode);
        // Each file-chooser case answers mUploadMessage with a uri or null and clears it, because
        // openFileChooser ignores new requests while it is set. The catch blocks do the same when
        // anything throws.
        switch (requestCode) {
            case REQ_CAMERA:
                try{
                if (resultCode == RESULT_OK)
                {
                    if (mUploadMessage != null) {
                        afterOpenCamera();
                        mUploadMessage.onReceiveValue(cameraUri);
                        mUploadMessage = null;
                    } else {
                        // With no pending callback the capture is not processed, and the method
                        // returns early without calling super.onActivityResult.
                        return;
                    }
                }
                else
                {
                    if (mUploadMessage != null) {
                        mUploadMessage.onReceiveValue(null);
                    }
                    mUploadMessage = null;
                }
                }catch (Exception e){
                    Log.e(TAG, "Exception in onActivityResult(): requestCode="+requestCode+",resultCode="+resultCode+",exception: "+ e.getMessage());
                    if (mUploadMessage != null) {
                        mUploadMessage.onReceiveValue(null);
                    }
                    mUploadMessage = null;
                }
                break;
            case REQ_CHOOSE:
                try{
                if (resultCode == RESULT_OK)
                {
                    // afterChosePic returns null for a missing path or an unsupported format, and
                    // the page receives that as no file.
                    Uri uri = afterChosePic( intent);
                    mUploadMessage.onReceiveValue(uri);
                    mUploadMessage = null;
                }
                else
                {
                    if (mUploadMessage != null) {
                        mUploadMessage.onReceiveValue(null);
                    }
                    mUploadMessage = null;
                }
                }catch (Exception e){
                    Log.e(TAG, "Exception in onActivityResult(): requestCode="+requestCode+",resultCode="+resultCode+",exception: "+ e.getMessage());
                    if (mUploadMessage != null) {
                        mUploadMessage.onReceiveValue(null);
                    }
                    mUploadMessage = null;
                }
                break;

            case REQ_CANCEL:
                try{
                if (mUploadMessage != null) {
                    mUploadMessage.onReceiveValue(null);
                }
                mUploadMessage = null;
                }catch (Exception e){
                    Log.e(TAG, "Exception in onActivityResult(): requestCode="+requestCode+",resultCode="+resultCode+",exception: "+ e.getMessage());
                    if (mUploadMessage != null) {
                        mUploadMessage.onReceiveValue(null);
                    }
                    mUploadMessage = null;
                }
                break;
            case REQ_THIRDPARTY_LOGIN:
                try{
                Log.e(TAG,"onActivityResult(): thirdparty login return.");
                afterThirdPartyLogin();

                } catch (Exception e){
                    Log.e(TAG, "Exception in onActivityResult(): requestCode="+requestCode+",resultCode="+resultCode+",exception: "+ e.getMessage());
                    if (mUploadMessage != null) {
                        mUploadMessage.onReceiveValue(null);
                    }
                    mUploadMessage = null;
                }
                break;
            // A valid scan loads the url and returns early. A cancelled scan, empty text or a
            // non-web scheme falls through to super without touching the page.
            case REQ_SCANNING_QR_CODE:{
                try {
                    if (resultCode == RESULT_OK) {
                        Bundle bundle = intent.getExtras();
                        String qrcodeStr = bundle.getString("result");
                        // Open the scanned url in the web view
                        if (qrcodeStr!=null && !qrcodeStr.isEmpty() && isWebUrl(qrcodeStr))
                        {
                            mWebView.loadUrl(qrcodeStr);
                            return;
                        }
                    }
                } catch (Exception e) {
                    Log.e(TAG, "Exception in onActivityResult(): requestCode="+requestCode+",resultCode="+resultCode+",exception: "+ e.getMessage());
                    if (mUploadMessage != null) {
                        mUploadMessage.onReceiveValue(null);
                    }
                    mUploadMessage = null;
                }
                break;
            }
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    private static boolean isWebUrl(String url) {
        String scheme = Uri.parse(url.trim()).getScheme();
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }

    /**
     * Loads the page to show after returning from the third-party login.
     */
    private void afterThirdPartyLogin(){
        // Makes the same page choice as initView, without the first-install case.
        if (MainActivity.mIsNeedBindAccount) {
            MainActivity.mIsNeedBindAccount = false;
            mWebView.loadUrl("http://www.app.example/bind.html" + MainActivity.mBindQueryString);

            MainActivity.mBindQueryString = "";
        }
        else {
            if(AppContext.appConfig.isLogout()) {
                MainActivity.mIsNeedWriteCookieForUserId = false;

                mWebView.loadUrl("http://www.app.example/login.html");
            } else {
                mWebView.loadUrl("http://www.app.example/index.html");
            }
        }
    }

    @Override
    public void onBackPressed() {
        isCurrIndexPage = true;

        if(isCurrIndexPage)
        {
            // Exit only when back is pressed twice within three seconds
            if (System.currentTimeMillis() - lastBackPressedTime < 3 * 1000) {
                beforeFinish();
                finish();
            } else {
                // The first press records the time and shows the exit tip. For example, a second
                // press 2,000 ms later finishes the activity, while one 4,000 ms later only
                // restarts the window.
                lastBackPressedTime = System.currentTimeMillis();
                toast_s(getString(R.string.exit_tip));
            }
        }

    }

    private void beforeFinish(){
        Log.e(TAG,"beforeFinish(): clear webview cache.");

        // deleteDatabase removes the named database files from this app's private database
        // directory and returns false when none exists.
        this.deleteDatabase("webview.db");
        this.deleteDatabase("webviewCache.db");
    }


    /**
     *
     * @return false if the returnToIndex cookie is 0, otherwise true
     */
    private boolean getCurrIndexPageTag(){

        // Defaults to true; only a returnToIndex cookie on the index url that parses to 0 gives
        // false. A non-numeric value such as returnToIndex=abc makes parseInt throw, and the
        // swallowed exception leaves true.
        boolean retVal = true;
        Log.e(TAG,"Enter getCurrIndexPageTag() ...");

        String url = "http://www.app.example/index.html";
        CookieManager cookieManager = CookieManager.getInstance();
        String cookieStr = cookieManager.getCookie(url);
        if (cookieStr != null)
        {
            Log.e(TAG,"getCurrIndexPageTag(): cookies: "+cookieStr);
            Map<String,String> parameters = GeneralUtil.parseStringParameters(cookieStr, "; ", "=");
            if (parameters != null)
            {
                try {
                    String value = parameters.get("returnToIndex");
                    if (value != null)
                    {
                        int intVal = Integer.parseInt(value);
                        Log.e(TAG,"returnToIndex: "+intVal);

                        if (intVal == 0)
                            retVal = false;
                    }

                }catch (Exception e){

                }
            }
        }

        return retVal;
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.e(TAG,"web view onKeyDown: keyCode="+keyCode);

        // Before the WebView is set up, every key gets default handling.
        if (mWebView == null) {
            return super.onKeyDown(keyCode, event);
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            try {
                Log.e(TAG, "press back");
                onBackPressed();
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return super.onKeyDown(keyCode, event);
    }
}
