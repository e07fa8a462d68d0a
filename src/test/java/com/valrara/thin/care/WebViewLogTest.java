/*
 * Tests the native bridge of the web log page. The page is opened with type 4 and has to load a
 * fixed address. Its "android" bridge is then called by reflection to start and stop a voice
 * recording and to take a photo. Each action must add one upload row on the server: type "21" for
 * the voice, and type "2" with a .jpg name for the photo. The voice upload must also be reported
 * back to the page through a javascript: URL.
 */
package com.valrara.thin.care;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.valrara.thin.R;
import com.valrara.thin.TestSupport;
import com.valrara.thin.action.VoiceRecorder;
import com.valrara.thin.activity.MainActivity;
import com.valrara.thin.activity.MultiImageSelectorActivity;
import com.valrara.thin.activity.WebViewLogActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WebViewLogTest {

    @BeforeClass
    public static void startServer() {
        TestSupport.server();
    }

    /** Calls the page's bridge "android", as the page's script does. */
    private static void js(Object bridge, String method) throws Exception {
        // getMethod finds only public methods, here with no arguments. setAccessible lets the call
        // go through even when the bridge's class is not public.
        Method m = bridge.getClass().getMethod(method);
        m.setAccessible(true);
        m.invoke(bridge);
    }

    private static long uploads(String type) {
        // Counts the rows of the given type in the server's uploads table.
        return TestSupport.table("uploads").stream().filter(u -> type.equals(u.get("type"))).count();
    }

    @Test
    public void theLogPageRecordsAVoiceAndTakesAPhotoThenUploadsThem() throws Exception {
        MainActivity main = TestSupport.loginToHome("13900001491", "secret");
        WebViewLogActivity page = Robolectric.buildActivity(WebViewLogActivity.class,
                new Intent(main, WebViewLogActivity.class).putExtra("type", 4)).setup().get();
        WebView web = page.findViewById(R.id.webview);
        assertEquals("https://api.example/thin/api/v1/diagnosis/page/customer_log/", shadowOf(web).getLastLoadedUrl());
        Object bridge = shadowOf(web).getJavascriptInterface("android");

        js(bridge, "start_record");
        // Real time passes while the recording runs.
        Thread.sleep(2500);
        // What the microphone wrote (the host has none).
        Files.write(new File(VoiceRecorder.getInstance().getFilePath()).toPath(), new byte[]{'#', '!', 'A', 'M', 'R', '\n', 1, 2, 3});
        // Stopping the recording has to lead to exactly one voice upload.
        js(bridge, "stop_record");
        TestSupport.awaitRunning(() -> uploads("21") == 1);
        // The page learns of the upload through a loaded javascript: URL that calls
        // upload_file_success with 'audio'.
        TestSupport.awaitRunning(() -> shadowOf(web).getLastLoadedUrl().startsWith("javascript:upload_file_success('audio'"));

        js(bridge, "take_photo");
        // take_photo starts the image selector; its result carries a generated photo, as in
        // ConsultingRecordTest.
        Intent pick = TestSupport.started(page, MultiImageSelectorActivity.class);
        shadowOf(page).receiveResult(pick, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("select_result", new ArrayList<>(List.of(ConsultingRecordTest.photo(page.getCacheDir()).getPath()))));
        TestSupport.awaitRunning(() -> uploads("2") == 1);
        assertTrue(TestSupport.table("uploads").stream().anyMatch(u -> "2".equals(u.get("type")) && String.valueOf(u.get("name")).endsWith(".jpg")));
    }
}
