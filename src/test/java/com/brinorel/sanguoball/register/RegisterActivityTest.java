package com.brinorel.sanguoball.register;

import static com.brinorel.sanguoball.AppTestSupport.click;
import static com.brinorel.sanguoball.AppTestSupport.idleUntil;
import static com.brinorel.sanguoball.AppTestSupport.nextStarted;
import static com.brinorel.sanguoball.AppTestSupport.open;
import static com.brinorel.sanguoball.AppTestSupport.returnResult;
import static com.brinorel.sanguoball.AppTestSupport.type;
import static com.brinorel.sanguoball.AppTestSupport.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinorel.sanguoball.AppContext;
import com.brinorel.sanguoball.AppTestSupport;
import com.brinorel.sanguoball.ImageCropActivity;
import com.brinorel.sanguoball.R;
import com.brinorel.sanguoball.main.MainActivity;
import com.brinorel.sanguoball.utils.TimeUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import backend.Backend;

/** Registration. */
@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.coldStart();
    }

    /** Taps the wheel's item at this index. */
    private static void pick(Activity activity, int wheel, int index) {
        ((ViewGroup) ((ViewGroup) activity.findViewById(wheel)).getChildAt(0)).getChildAt(index).performClick();
    }

    private static RegisterActivity enterNumber(String phone) throws InterruptedException {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(register, R.id.numinput, phone);
        return register;
    }

    private static File photoInGallery() throws Exception {
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "gallery.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return photo;
    }

    @Test
    public void registerFromPhoneNumberThroughProfileToMainPage() throws Exception {
        String phone = "13900000011";
        RegisterActivity register = enterNumber(phone);
        idleUntil(() -> register.findViewById(R.id.btn_send_confir).isEnabled());
        click(register, R.id.btn_send_confir);
        InputCodeActivity input = open(InputCodeActivity.class);
        type(input, R.id.codeinput, Backend.codeSentTo(phone));
        click(input, R.id.btn_confir);
        SetNewPwdActivity setPwd = open(SetNewPwdActivity.class);
        type(setPwd, R.id.edt_newpwd, "mypass1");
        click(setPwd, R.id.btn_commit);
        EditMyInfoActivity edit = open(EditMyInfoActivity.class);

        type(edit, R.id.tx_nk, "小赵");
        click(edit, R.id.rl_sex);
        Intent sexIntent = nextStarted(SetSexActivity.class);
        SetSexActivity sex = Robolectric.buildActivity(SetSexActivity.class, sexIntent).setup().get();
        pick(sex, R.id.wl_sex, 1);
        click(sex, R.id.ok_btn);
        returnResult(edit, sexIntent, sex);
        assertEquals("女", ((TextView) edit.findViewById(R.id.tx_sex)).getText().toString());

        click(edit, R.id.rl_birth);
        Intent birthIntent = nextStarted(BirthActivity.class);
        BirthActivity birth = Robolectric.buildActivity(BirthActivity.class, birthIntent).setup().get();
        pick(birth, R.id.year, 1990 - (Calendar.getInstance().get(Calendar.YEAR) - 100));
        pick(birth, R.id.month, 4);
        pick(birth, R.id.day, 11);
        click(birth, R.id.ok_btn);
        returnResult(edit, birthIntent, birth);
        assertEquals("1990/05/12", ((TextView) edit.findViewById(R.id.tx_birth)).getText().toString());

        click(edit, R.id.rl_headedit);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Intent pickIntent = AppTestSupport.nextStarted();
        assertEquals(Intent.ACTION_PICK, pickIntent.getAction());
        shadowOf(edit).receiveResult(pickIntent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photoInGallery())));
        Intent cropIntent = nextStarted(ImageCropActivity.class);
        ImageCropActivity crop = Robolectric.buildActivity(ImageCropActivity.class, cropIntent).setup().get();
        click(crop, R.id.ok_btn);
        returnResult(edit, cropIntent, crop);
        assertNotNull(((ImageView) edit.findViewById(R.id.hh)).getDrawable());

        click(edit, R.id.tt_right);
        open(MainActivity.class);
        waitForToast("头像上传成功");
        idleUntil(() -> Backend.profileOf(phone).has("sex"));
        JSONObject profile = Backend.profileOf(phone);
        assertEquals(AppContext.userId, AppContext.appConfig.getUserId());
        assertEquals("小赵", profile.getString("nickName"));
        assertEquals("1", profile.getString("sex"));
        assertEquals("19900512", profile.getString("birth"));
        assertEquals(String.valueOf(Calendar.getInstance().get(Calendar.YEAR) - 1990),
                TimeUtil.getAge(profile.getString("birth")));
        assertTrue(profile.getInt("portraitBytes") > 0);
    }

    @Test
    public void headPhotoFromCameraIsCroppedAndShownAndNoBirthDateIsSentEmpty() throws Exception {
        EditMyInfoActivity edit = Robolectric.buildActivity(EditMyInfoActivity.class,
                new Intent().putExtra("newPwd", "mypass1")).setup().get();
        click(edit, R.id.rl_headedit);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(edit).receiveResult(AppTestSupport.nextStarted(), Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        click(edit, R.id.rl_headedit);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent camera = AppTestSupport.nextStarted();
        Uri shot = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (FileOutputStream out = new FileOutputStream(shot.getPath())) {
            Bitmap.createBitmap(120, 160, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(edit).receiveResult(camera, Activity.RESULT_OK, null);

        Intent cropIntent = nextStarted(ImageCropActivity.class);
        assertEquals(shot.toString(), cropIntent.getStringExtra("img_uri"));
        ImageCropActivity crop = Robolectric.buildActivity(ImageCropActivity.class, cropIntent).setup().get();
        click(crop, R.id.ok_btn);
        returnResult(edit, cropIntent, crop);
        assertEquals(120, ((ImageView) edit.findViewById(R.id.hh)).getDrawable().getIntrinsicWidth());

        AppContext.regist_phone = "13900000015";
        click(edit, R.id.tt_right);
        open(MainActivity.class);
        idleUntil(() -> Backend.profileOf("13900000015").has("birth"));
        assertEquals("", Backend.profileOf("13900000015").getString("birth"));
    }

    @Test
    public void takenNumberWrongOrUnsentCodeAndUnreachableServerToast() throws Exception {
        AppTestSupport.registerAccount("13900000012", "老刘", "secret1");
        RegisterActivity taken = enterNumber("13900000012");
        waitForToast("此号码已注册，请重新输入！");
        assertFalse(taken.findViewById(R.id.btn_send_confir).isEnabled());

        RegisterActivity register = enterNumber("13900000013");
        idleUntil(() -> register.findViewById(R.id.btn_send_confir).isEnabled());
        Backend.stop();
        try {
            click(register, R.id.btn_send_confir);
            waitForToast("获取失败,请重新获取");
        } finally {
            Backend.start();
        }
        assertFalse(register.isFinishing());

        click(register, R.id.btn_send_confir);
        InputCodeActivity input = open(InputCodeActivity.class);
        type(input, R.id.codeinput, "wrong");
        click(input, R.id.btn_confir);
        waitForToast("验证失败");

        AppContext.regist_phone = "13900000014";
        click(input, R.id.btn_confir);
        waitForToast("手机号无效");
    }
}
