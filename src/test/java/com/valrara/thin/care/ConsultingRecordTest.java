/*
 * Drives the consulting-record screen under Robolectric. A logged-in user opens it as editable,
 * picks a generated photo through the image selector, types a text, holds the speak button to
 * record a voice clip, and confirms. The intent handed back to the caller is then checked for the
 * text, exactly one image path that exists on disk, an .amr voice path and a voice length of at
 * least one. The photo helper is reused by WebViewLogTest.
 */
package com.valrara.thin.care;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.valrara.thin.R;
import com.valrara.thin.TestSupport;
import com.valrara.thin.activity.ConsultingRecordActivity;
import com.valrara.thin.activity.MainActivity;
import com.valrara.thin.activity.MultiImageSelectorActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class ConsultingRecordTest {

    @BeforeClass
    public static void startServer() {
        TestSupport.server();
    }

    /** A noisy JPEG photo of 300 x 200, as a camera leaves it. */
    static File photo(File dir) throws Exception {
        BufferedImage image = new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB);
        // Seeding Random with 1 makes the same noise on every run. Random pixels keep the JPEG
        // from compressing to almost nothing, so the file is sized like a real photo.
        Random random = new Random(1);
        for (int i = 0; i < 300 * 200; i++) {
            // i walks the image row by row: i % 300 is the column and i / 300 is the row. For
            // example, i = 301 sets pixel (1, 1).
            image.setRGB(i % 300, i / 300, random.nextInt());
        }
        File photo = new File(dir, "body.jpg");
        ImageIO.write(image, "jpg", photo);
        return photo;
    }

    private static void touch(View v, int action) {
        long t = SystemClock.uptimeMillis();
        // Down time and event time are both now, the point is (1, 1) and the meta state is 0. Only
        // the action decides whether the event is a press or a release.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 1, 1, 0));
    }

    @Test
    public void aRecordWithAPhotoTextAndVoiceGoesBackToTheCaller() throws Exception {
        MainActivity main = TestSupport.loginToHome("13900001471", "secret");
        ConsultingRecordActivity record = Robolectric.buildActivity(ConsultingRecordActivity.class,
                new Intent(main, ConsultingRecordActivity.class).putExtra("isEditable", true)).setup().get();
        GridView grid = record.findViewById(R.id.gridView);
        // The test clicks the first cell of an empty grid; the next line requires that this
        // started the image selector.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        Intent pick = TestSupport.started(record, MultiImageSelectorActivity.class);
        // Robolectric never runs the selector. receiveResult hands the record screen an OK result
        // with one path under "select_result", as if the selector had returned.
        shadowOf(record).receiveResult(pick, Activity.RESULT_OK, new Intent()
                .putStringArrayListExtra("select_result", new ArrayList<>(List.of(photo(record.getCacheDir()).getPath()))));
        // With one picked image, the grid's adapter must now hold two items.
        assertEquals(2, grid.getAdapter().getCount());
        ((EditText) record.findViewById(R.id.et_content)).setText("早餐两个鸡蛋");

        View speak = record.findViewById(R.id.voice_input_button);
        touch(speak, MotionEvent.ACTION_DOWN);
        // idleFor moves only the looper's clock. The real sleep below lets wall time pass as well,
        // and the final check needs a recorded length of at least one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Thread.sleep(2500);
        shadowOf(Looper.getMainLooper()).idle();
        touch(speak, MotionEvent.ACTION_UP);
        TextView length = record.findViewById(R.id.voice_length);
        // The length label has to be visible and end with the ″ sign.
        assertTrue(length.isShown() && length.getText().toString().endsWith("″"));

        // action_image_left confirms the record. With no real caller, the result code and intent
        // are read from the activity's shadow.
        record.findViewById(R.id.action_image_left).performClick();
        ShadowActivity shadow = shadowOf(record);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        Intent result = shadow.getResultIntent();
        assertEquals("早餐两个鸡蛋", result.getStringExtra("recordText"));
        assertEquals(1, result.getStringArrayListExtra("imageArray").size());
        assertTrue(new File(result.getStringArrayListExtra("imageArray").get(0)).exists());
        assertTrue(result.getStringExtra("recordVoice").endsWith(".amr"));
        // A missing extra would read as the default 0 and fail this check.
        assertTrue(result.getIntExtra("recordVoiceLength", 0) >= 1);
    }
}
