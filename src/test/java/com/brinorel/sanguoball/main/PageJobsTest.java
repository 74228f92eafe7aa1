package com.brinorel.sanguoball.main;

import static android.os.Looper.getMainLooper;
import static com.brinorel.sanguoball.AppTestSupport.click;
import static com.brinorel.sanguoball.AppTestSupport.nextStarted;
import static com.brinorel.sanguoball.AppTestSupport.returnResult;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.WebView;

import com.brinorel.sanguoball.AppContext;
import com.brinorel.sanguoball.AppTestSupport;
import com.brinorel.sanguoball.R;
import com.brinorel.sanguoball.login.LoginActivity;
import com.brinorel.sanguoball.thirdpartylogin.ThirdpartyActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.qrcode.QRCodeCaptureActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import backend.Backend;
import signin.PlatformSignIn;

/** The page's links: share, scan, third-party sign-in, and a picture for the page. */
@RunWith(RobolectricTestRunner.class)
public class PageJobsTest {
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.coldStart();
        AppContext.appConfig.setFirstInstall(false);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private WebView webView() {
        return main.findViewById(R.id.mwv);
    }

    private String loaded() {
        return shadowOf(webView()).getLastLoadedUrl();
    }

    /** The page follows a link: the web view asks the app first. */
    private boolean follow(String url) {
        return shadowOf(webView()).getWebViewClient().shouldOverrideUrlLoading(webView(), url);
    }

    @Test
    public void shareLinkOpensShareSheetAndLinkWithoutParametersToasts() throws Exception {
        assertTrue(follow("http://www.app.example/intercept/share?title=%E6%AF%94%E8%B5%9B"
                + "&targetUrl=http%3A%2F%2Fwww.app.example%2Fnews%3Fid%3D1%26from%3Dapp&content=Tonight"));
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("比赛", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Tonight\nhttp://www.app.example/news?id=1&from=app", send.getStringExtra(Intent.EXTRA_TEXT));

        assertTrue(follow("http://www.app.example/intercept/share"));
        assertEquals("分享失败！无分享参数", ShadowToast.getTextOfLatestToast());
        assertTrue(follow("http://www.app.example/intercept/share?title=a&content=b"));
        assertEquals("分享失败！ 参数不正确", ShadowToast.getTextOfLatestToast());
    }

    /** A camera frame (NV21, 640x480) with a QR code of this text in its middle. */
    private static byte[] frameShowing(String text) throws Exception {
        int width = 640, height = 480;
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
        byte[] frame = new byte[width * height * 3 / 2];
        Arrays.fill(frame, 0, width * height, (byte) 235);
        Arrays.fill(frame, width * height, frame.length, (byte) 128);
        for (int y = 0; y < code.getHeight(); y++) {
            for (int x = 0; x < code.getWidth(); x++) {
                if (code.get(x, y)) {
                    frame[(y + 90) * width + x + 170] = 16;
                }
            }
        }
        return frame;
    }

    private void scan(String text) throws Exception {
        assertTrue(follow("http://www.app.example/intercept/qrcoderead"));
        Intent started = nextStarted(QRCodeCaptureActivity.class);
        QRCodeCaptureActivity capture = Robolectric.buildActivity(QRCodeCaptureActivity.class, started).setup().get();
        Camera camera = ReflectionHelpers.getField(capture, "camera");
        shadowOf(camera).invokePreviewCallback(frameShowing(text));
        assertTrue(capture.isFinishing());
        returnResult(main, started, capture);
    }

    @Test
    public void scannedWebAddressOpensInWebViewOtherTextDoesNot() throws Exception {
        scan("https://www.app.example/match/7.html");
        assertEquals("https://www.app.example/match/7.html", loaded());

        scan("just some text");
        assertEquals("https://www.app.example/match/7.html", loaded());
    }

    private void signInOn(Activity caller, int platformView) throws Exception {
        Intent started = nextStarted(ThirdpartyActivity.class);
        ThirdpartyActivity thirdparty = Robolectric.buildActivity(ThirdpartyActivity.class, started).setup().get();
        click(thirdparty, platformView);
        AppTestSupport.idleUntil(thirdparty::isFinishing);
        if (caller != null) {
            returnResult(caller, started, thirdparty);
        }
    }

    @Test
    public void thirdPartySignInLeadsToBindPageOrBackToTheSite() throws Exception {
        String qqOpenID = PlatformSignIn.signIn(main, ThirdpartyActivity.TYPE_QQ);
        assertTrue(follow("http://www.app.example/intercept/thirdpartylogin"));
        signInOn(main, R.id.img_qq);
        assertEquals("http://www.app.example/bind.html?openID=" + qqOpenID + "&thirdPartyType=1", loaded());

        AppTestSupport.registerAccount("13900000021", "阿强", "secret1");
        Backend.bindThirdParty(PlatformSignIn.signIn(main, ThirdpartyActivity.TYPE_WX), ThirdpartyActivity.TYPE_WX,
                "13900000021");
        follow("http://www.app.example/intercept/thirdpartylogin");
        signInOn(main, R.id.img_wx);
        assertEquals("http://www.app.example/login.html", loaded());

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.btn_thirtlogin);
        signInOn(null, R.id.img_sina);
        MainActivity next = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("http://www.app.example/bind.html?openID=" + PlatformSignIn.signIn(main, ThirdpartyActivity.TYPE_SINA)
                + "&thirdPartyType=3", shadowOf((WebView) next.findViewById(R.id.mwv)).getLastLoadedUrl());
    }

    private static File jpeg(String path) throws Exception {
        File file = new File(path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /** The page's file input: the web view asks for a file, as the platform does. */
    private void offer(List<Uri> received) {
        shadowOf(webView()).getWebChromeClient().onShowFileChooser(webView(),
                uris -> received.add(uris == null ? null : uris[0]), null);
    }

    /** Then the user picks in the dialog. */
    private void choose(List<Uri> received, int item) throws Exception {
        offer(received);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void fileChooserHandsPageCameraOrGalleryPictureOrNothing() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        List<Uri> received = new ArrayList<>();

        choose(received, 0);
        Intent camera = nextStarted();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri shot = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        jpeg(shot.getPath());
        shadowOf(main).receiveResult(camera, Activity.RESULT_OK, null);
        assertEquals(shot, received.get(0));

        choose(received, 1);
        Intent gallery = nextStarted();
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        ContentValues photo = new ContentValues();
        photo.put(MediaStore.Images.Media.DISPLAY_NAME, "picked.jpg");
        photo.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        Uri picked = main.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, photo);
        try (Cursor inGallery = main.getContentResolver().query(picked, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            inGallery.moveToFirst();
            jpeg(inGallery.getString(0));
        }
        shadowOf(main).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));
        assertTrue(new File(received.get(1).getPath()).length() > 0);
        assertEquals("compress.jpg", received.get(1).getLastPathSegment());

        choose(received, 2);
        assertEquals(null, received.get(2));

        offer(received);
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        shadowOf(getMainLooper()).idle();
        assertEquals(null, received.get(3));

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        offer(received);
        assertEquals(null, received.get(4));

        assertTrue(follow("http://www.app.example/intercept/pic/upload"));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("处理图片上传"));
    }
}
