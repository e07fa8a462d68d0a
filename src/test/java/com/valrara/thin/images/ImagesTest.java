/*
 * Drives the image flows through the screens a user would tap. These are picking gallery photos in
 * chat, taking a photo through a camera app, and setting a cropped avatar that is uploaded. They
 * also include viewing a sent chat image full screen, scanning staff QR codes through a shadowed
 * camera, and saving the profile with only the fields the user set. The other apps are played by
 * writing files to the intent's output uri and feeding results back with receiveResult. chat and
 * profile log in a user and open the chat or the profile editor.
 */
package com.valrara.thin.images;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.os.Looper;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.TransitionDrawable;
import androidx.core.content.FileProvider;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import androidx.viewpager.widget.ViewPager;
import android.widget.ImageView;
import android.widget.TextView;

import com.valrara.thin.R;
import com.valrara.thin.TestSupport;
import com.valrara.thin.config.PathConfig;
import com.valrara.thin.activity.ChatActivity;
import com.valrara.thin.activity.MainActivity;
import com.valrara.thin.activity.MultiImageSelectorActivity;
import com.valrara.thin.activity.MyDetailActivity;
import com.valrara.thin.activity.AddStaffActivity;
import com.valrara.thin.activity.ImageActivity;
import com.valrara.thin.activity.UserDetailActivity;
import com.valrara.thin.device.QrCamera;
import com.valrara.thin.zxing.activity.CaptureActivity;
import com.valrara.thin.action.UserManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ImagesTest {

    @BeforeClass
    public static void startServer() {
        TestSupport.server();
    }

    /** Robolectric keeps static state from the first test's app (PathConfig's paths, FileProvider's roots): renew it for this one. */
    @Before
    public void paths() throws Exception {
        // FileProvider keeps its path strategies in the static sCache map. Clearing it through
        // reflection makes the next lookup build the roots for this test's app.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // PathConfig's picture and temp directories are moved under this app's external files dir.
        // Only the picture dir is created up front; takesAPhoto later checks for a file under
        // tempPath.
        File root = RuntimeEnvironment.getApplication().getExternalFilesDir(null);
        PathConfig.picDir = new File(root, "pictures").getPath() + "/";
        PathConfig.tempPath = new File(root, "temp").getPath() + "/";
        new File(PathConfig.picDir).mkdirs();
    }

    /** The next intent started for a result with this action or activity class (null: the picker's). */
    static Intent forResult(Activity activity, String action) {
        Intent intent;
        // Pops started-for-result intents, discarding earlier ones, until one matches. An intent
        // matches on its component class name, or on its action when it has no component; with a
        // null action the expected class is MultiImageSelectorActivity. If nothing matches, the
        // pop returns null and reading .intent throws.
        do {
            intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        } while (!(action == null ? MultiImageSelectorActivity.class.getName() : action).equals(
                intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getAction()));
        return intent;
    }

    /** Writes a JPEG to a shared uri as another app does, through the content resolver. */
    static void write(Uri uri, Bitmap bitmap) throws Exception {
        // Opening in write mode goes through the content provider that owns the uri, the same path
        // a camera or crop app would take.
        ParcelFileDescriptor fd = RuntimeEnvironment.getApplication().getContentResolver().openFileDescriptor(uri, "w");
        // Closing the stream closes the descriptor (the host JVM cannot close a ParcelFileDescriptor itself).
        try (OutputStream out = new FileOutputStream(fd.getFileDescriptor())) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    static void idle() {
        // Advances the main looper clock by 200 ms and runs whatever falls due in that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    /** Logs in with advisor 7 (王顾问) bound and opens the chat with the advisor from the advisor tab. */
    static ChatActivity chat(String phone) throws Exception {
        // The user is registered through the server API first, with the md5 of the password, so
        // the advisor can be bound by token before the app logs in.
        String reply = TestSupport.post("user/register", "phone", phone, "password", TestSupport.md5("secret1"), "nickname", "u" + phone);
        String token = new JSONObject(reply).getJSONObject("data").getString("token");
        // With advisor 7 bound, the advisor tab is expected to show that advisor's name in the
        // first staff slot, which is what the wait below polls for.
        TestSupport.post("advisor/apply_advisor", "token", token, "advisor_id", "7");
        MainActivity main = TestSupport.loginToHome(phone, "secret1");
        main.findViewById(R.id.indicator_three).performClick();
        TestSupport.await(() -> "王顾问".equals(((TextView) main.findViewById(R.id.staff_name1)).getText().toString()));
        main.findViewById(R.id.staff1_layout1).performClick();
        return TestSupport.next(main);
    }

    @Test
    public void picksTwoImagesAndGetsTheirPaths() throws Exception {
        Media.install();
        String older = Media.photo("DCIM/Camera", "a.jpg", 1000, Color.RED);
        String newer = Media.photo("DCIM/Camera", "b.jpg", 2000, Color.BLUE);
        ChatActivity chat = chat("13900001601");
        chat.findViewById(R.id.image_input).performClick();
        MultiImageSelectorActivity picker = TestSupport.next(chat);

        GridView grid = picker.findViewById(R.id.grid);
        // Expects three grid cells, the camera cell plus the two photos; idle runs inside the wait
        // so the gallery load can complete.
        TestSupport.await(() -> { idle(); return grid.getAdapter().getCount() == 3; });
        // The camera comes first, then the newest photo.
        grid.performItemClick(null, 1, 0);
        // The clicks pick the newer photo first, then the older one, so the result should list
        // newer before older.
        grid.performItemClick(null, 2, 0);
        TextView finish = picker.findViewById(R.id.action_text_right);
        // The button shows how many photos are picked out of the limit of nine.
        assertEquals("完成(2/9)", finish.getText().toString());
        finish.performClick();

        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // The picker finishes with RESULT_OK and returns the picked paths under select_result.
        assertEquals(List.of(newer, older), shadowOf(picker).getResultIntent().getStringArrayListExtra("select_result"));
    }

    /** The profile editor, opened from the Me tab as the user does. */
    static MyDetailActivity profile(String phone) throws Exception {
        // The phone's shared storage, mounted as on a device.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MainActivity main = TestSupport.loginToHome(phone, "secret1");
        main.findViewById(R.id.indicator_four).performClick();
        idle();
        // The edit entry on the Me tab starts MyDetailActivity, which next builds and returns.
        main.findViewById(R.id.rl_edit_info).performClick();
        return TestSupport.next(main);
    }

    @Test
    public void takesAPhoto() throws Exception {
        Media.install();
        // Registers an activity that answers ACTION_IMAGE_CAPTURE with the default category, so
        // that the implicit capture intent resolves in Robolectric's package manager.
        ComponentName camera = new ComponentName("com.android.camera", "com.android.camera.Camera");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(camera);
        IntentFilter filter = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(camera, filter);
        MyDetailActivity detail = profile("13900001602");
        detail.findViewById(R.id.person_header).performClick();
        MultiImageSelectorActivity picker = TestSupport.next(detail);
        GridView grid = picker.findViewById(R.id.grid);
        // A 640x480 bitmap lets the returned file be recognised later by its width.
        Bitmap shot = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        // Backing out of the camera removes its half-written file and leaves the picker open.
        grid.performItemClick(null, 0, 0);
        // Grid position 0 is the camera cell, and the intent it starts names its output uri in
        // EXTRA_OUTPUT.
        Intent cancelled = forResult(picker, MediaStore.ACTION_IMAGE_CAPTURE);
        // The file is written before the cancel, so there is a half-written file that the picker
        // must remove: tmp.jpg under tempPath must be gone afterwards.
        write(cancelled.getParcelableExtra(MediaStore.EXTRA_OUTPUT), shot);
        shadowOf(picker).receiveResult(cancelled, Activity.RESULT_CANCELED, null);
        assertFalse(new File(PathConfig.tempPath, "tmp.jpg").exists());
        assertFalse(picker.isFinishing());

        // The camera app writes its JPEG to the output that the intent names, then answers OK.
        grid.performItemClick(null, 0, 0);
        Intent capture = forResult(picker, MediaStore.ACTION_IMAGE_CAPTURE);
        write(capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT), shot);
        // The data intent is null, so the picker has to rely on the output file it named, not on
        // anything in the reply.
        shadowOf(picker).receiveResult(capture, Activity.RESULT_OK, null);

        assertTrue(picker.isFinishing());
        List<String> paths = shadowOf(picker).getResultIntent().getStringArrayListExtra("select_result");
        assertEquals(1, paths.size());
        // Decoding the returned path and finding the width 640 shows it is the camera's image.
        Bitmap photo = BitmapFactory.decodeFile(paths.get(0));
        assertEquals(640, photo.getWidth());
    }

    @Test
    public void setsANewAvatar() throws Exception {
        Media.install();
        String face = Media.photo("DCIM/Camera", "face.jpg", 3000, Color.GREEN);
        MyDetailActivity detail = profile("13900001603");
        detail.findViewById(R.id.person_header).performClick();
        // The profile header starts the picker for a result. The intent is kept so the picker's
        // own result can be handed back by hand below.
        Intent pick = forResult(detail, null);
        MultiImageSelectorActivity picker = TestSupport.next(detail);
        GridView grid = picker.findViewById(R.id.grid);
        // Two cells are expected: the camera cell and face.jpg.
        TestSupport.await(() -> { idle(); return grid.getAdapter().getCount() == 2; });
        grid.performItemClick(null, 1, 0);
        // Robolectric does not route a finished activity's result to its caller, so the picker's
        // result code and intent are delivered to detail here.
        shadowOf(detail).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        // The crop app writes the square crop of the picked photo where the intent asks.
        Intent crop = forResult(detail, "com.android.camera.action.CROP");
        Bitmap square = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        write(crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT), square);
        ImageView head = detail.findViewById(R.id.person_icon);
        // The current drawable is kept so the wait below can detect, by identity, that it has been
        // replaced.
        Drawable before = head.getDrawable();
        shadowOf(detail).receiveResult(crop, Activity.RESULT_OK, new Intent());
        // Uploaded, the new avatar comes back from the server and shows.
        TestSupport.await(() -> head.getDrawable() != before);

        // Saving finishes the screen. The server's head_image is then read back, and it must be a
        // stored file URL that also equals the active user's head.
        detail.findViewById(R.id.action_text_right).performClick();
        TestSupport.await(detail::isFinishing);
        String url = new JSONObject(TestSupport.post("user/query_user_info", "token", UserManager.getToken()))
                .getJSONObject("data").getString("head_image");
        assertTrue(url.contains("/files/"));
        assertEquals(url, UserManager.getActiveUser().head);
    }

    @Test
    public void viewsAnImage() throws Exception {
        Media.install();
        String photo = Media.photo("DCIM/Camera", "meal.jpg", 4000, Color.YELLOW);
        ChatActivity chat = chat("13900001604");
        chat.findViewById(R.id.image_input).performClick();
        Intent pick = forResult(chat, null);
        // The picker is skipped, and the result it would give is delivered directly: OK, with one
        // path under select_result.
        shadowOf(chat).receiveResult(pick, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("select_result", new ArrayList<>(List.of(photo))));
        ListView list = chat.findViewById(R.id.chat_list);
        View[] image = new View[1];
        // The list is laid out on every poll until a row shows a tagged chat image.
        TestSupport.await(() -> { idle(); return (image[0] = chatImage(list)) != null; });
        image[0].performClick();

        ImageActivity viewer = TestSupport.next(chat);
        assertEquals("1/1", ((TextView) viewer.findViewById(R.id.indicator)).getText().toString());
        ViewPager pager = viewer.findViewById(R.id.pager);
        // The pager is given an explicit size so it creates its page. The wait ends once the
        // page's drawable is a TransitionDrawable.
        TestSupport.await(() -> { idle(); layout(pager); return pager.getChildCount() == 1
                && ((ImageView) pager.getChildAt(0)).getDrawable() instanceof TransitionDrawable; });
        // The photo fades in over the placeholder.
        TransitionDrawable fade = (TransitionDrawable) ((ImageView) pager.getChildAt(0)).getDrawable();
        // Layer 1 of the transition is the drawable that fades in over layer 0.
        Bitmap shown = ((BitmapDrawable) fade.getDrawable(1)).getBitmap();
        int pixel = shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2);
        // The photo was filled yellow, which is full red and green with no blue; the thresholds
        // allow for JPEG and scaling shifts in the centre pixel.
        assertTrue(Color.red(pixel) > 200 && Color.green(pixel) > 200 && Color.blue(pixel) < 60);
    }

    private static void layout(View view) {
        // Exact 1080x1920 specs give the view a size, so its rows or pages get laid out in the
        // test.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }

    private static View chatImage(ListView list) {
        layout(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            View image = list.getChildAt(i).findViewById(R.id.chat_image);
            // A row counts only when its chat_image is visible and carries a tag under its own id;
            // rows without that tag are passed over.
            if (image != null && image.getVisibility() == View.VISIBLE && image.getTag(R.id.chat_image) != null) {
                return image;
            }
        }
        return null;
    }

    @Test
    @Config(shadows = QrCamera.class)
    public void scansAStaffCodeAndAddsTheAdvisor() throws Exception {
        MainActivity main = TestSupport.loginToHome("13900001605", "secret1");
        main.findViewById(R.id.indicator_three).performClick();
        idle();
        main.findViewById(R.id.staff_add_layout).performClick();
        AddStaffActivity add = TestSupport.next(main);
        // The scan button is the top-right action image in the first fragment of AddStaffActivity.
        add.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.action_image_right).performClick();
        // The scanner is matched by CaptureActivity's component class name.
        Intent scan = forResult(add, CaptureActivity.class.getName());
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, scan).setup().get();

        // The @Config above installs QrCamera as a shadow. show feeds it this text as if decoded,
        // and the capture screen must finish at once.
        QrCamera.show("thin_staff_qr:7");
        assertTrue(capture.isFinishing());
        // As with the picker, the capture result is passed back to add by hand.
        shadowOf(add).receiveResult(scan, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());

        UserDetailActivity detail = TestSupport.next(add);
        Button button = detail.findViewById(R.id.btn_ok);
        // The button text changes from 申请绑定 to 正在申请 once the bind request is sent and confirmed.
        // The server's advisor list is then checked for the bound advisor.
        TestSupport.await(() -> "申请绑定".equals(button.getText().toString()));
        button.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive_button).performClick();
        TestSupport.await(() -> "正在申请".equals(button.getText().toString()));
        assertTrue(TestSupport.post("advisor/list_user_advisor", "token", UserManager.getToken()).contains("王顾问"));
    }

    @Test
    @Config(shadows = QrCamera.class)
    public void scansOnlyStaffCodes() throws Exception {
        MainActivity main = TestSupport.loginToHome("13900001606", "secret1");
        main.findViewById(R.id.indicator_three).performClick();
        idle();
        main.findViewById(R.id.staff_add_layout).performClick();
        AddStaffActivity add = TestSupport.next(main);
        View scanButton = add.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.action_image_right);
        // One code is from another site and one uses the staff page address with id 8; only the
        // second should open a staff member.
        String[] codes = {"https://example.com/coupon?id=8", "http://api.example/thin/static/qr_wizard.html?id=8"};
        for (String code : codes) {
            scanButton.performClick();
            Intent scan = forResult(add, CaptureActivity.class.getName());
            CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, scan).setup().get();
            QrCamera.show(code);
            // Each scan's result goes back to add by hand, and add's reaction is checked after the
            // loop.
            shadowOf(add).receiveResult(scan, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
        }
        // The foreign code is refused with a message; the staff page's address opens the staff member.
        assertTrue(ShadowToast.showedToast("二维码格式有误！"));
        List<String> opened = new ArrayList<>();
        // Drains every started intent and keeps the id extra of those that open
        // UserDetailActivity; exactly one, with id 8, is expected.
        for (Intent i; (i = shadowOf(add).getNextStartedActivity()) != null; ) {
            if (i.getComponent() != null && UserDetailActivity.class.getName().equals(i.getComponent().getClassName())) {
                opened.add(i.getStringExtra("id"));
            }
        }
        assertEquals(List.of("8"), opened);
    }

    @Test
    public void savesOnlyTheProfileFieldsTheUserSet() throws Exception {
        MyDetailActivity detail = profile("13900001607");
        // The stored profile is captured before any edit, so the untouched fields can be compared
        // afterwards.
        String before = new JSONObject(TestSupport.post("user/query_user_info", "token", UserManager.getToken())).getJSONObject("data").toString();
        EditText nickname = detail.findViewById(R.id.et_nickname);
        // An empty nickname must be refused with a toast, and the screen must stay open.
        nickname.setText("");
        detail.findViewById(R.id.action_text_right).performClick();
        assertTrue(ShadowToast.showedToast("请输入昵称"));
        assertFalse(detail.isFinishing());

        nickname.setText("小瘦");
        detail.findViewById(R.id.action_text_right).performClick();
        TestSupport.await(detail::isFinishing);
        JSONObject was = new JSONObject(before), now = new JSONObject(TestSupport.post("user/query_user_info", "token", UserManager.getToken())).getJSONObject("data");
        assertEquals("小瘦", now.getString("nickname"));
        // Height, target weight and temperature still show their prompts, so they are not sent.
        for (String key : new String[]{"height", "target_weight", "temperature"}) {
            // Comparing String.valueOf of opt treats a missing key as "null" on both sides, so a
            // field that was absent before must still be absent.
            assertEquals(key, String.valueOf(was.opt(key)), String.valueOf(now.opt(key)));
        }
    }
}
