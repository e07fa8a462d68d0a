package com.valrara.thin.home;

import android.database.Cursor;

import com.valrara.thin.R;
import com.valrara.thin.TestSupport;
import com.valrara.thin.action.UserManager;
import com.valrara.thin.activity.MainActivity;
import com.valrara.thin.provider.ThinContract;
import com.valrara.thin.widget.ChooseDataDialog;
import com.valrara.thin.widget.PickerView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Home-tab helpers: a weight entered by hand, the local and the server's weight records. */
final class HomeSupport {
    private HomeSupport() {
    }

    /** Taps 手动记录 on the home tab, picks kg and tenths in the dialog and confirms. */
    static void enterWeight(MainActivity main, String kg, String tenth) {
        main.findViewById(R.id.add_circle).performClick();
        ChooseDataDialog dialog = (ChooseDataDialog) ShadowDialog.getLatestDialog();
        ((PickerView) dialog.findViewById(R.id.first_picker)).setSelected(kg);
        ((PickerView) dialog.findViewById(R.id.second_picker)).setSelected(tenth);
        dialog.findViewById(R.id.btn_right).performClick();
    }

    /** Weights the user recorded on other days, as the server holds them: {daysAgo, kg} pairs, at noon. */
    static void serverFixtureWeights(double... daysAgoAndKg) {
        JSONArray body = new JSONArray();
        try {
            for (int i = 0; i < daysAgoAndKg.length; i += 2) {
                body.put(new JSONObject().put("weight", daysAgoAndKg[i + 1]).put("bmi", 24.0).put("created_at", noon((int) daysAgoAndKg[i])));
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        TestSupport.post("weight/add_weight", "token", UserManager.getToken(), "body_data", body.toString());
    }

    static long noon(int daysAgo) {
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.add(java.util.Calendar.DAY_OF_MONTH, -daysAgo);
        c.set(java.util.Calendar.HOUR_OF_DAY, 12);
        c.set(java.util.Calendar.MINUTE, 0);
        c.set(java.util.Calendar.SECOND, 0);
        c.set(java.util.Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    /** The home screen is covered by the next screen: paused and stopped, as Android does. */
    static void cover(android.app.Activity activity) {
        android.app.Instrumentation instrumentation = androidx.test.platform.app.InstrumentationRegistry.getInstrumentation();
        instrumentation.callActivityOnPause(activity);
        instrumentation.callActivityOnStop(activity);
    }

    /** Lets the clock run a frame (layout and drawing happen on frames), then checks the condition. */
    static boolean afterFrame(java.util.function.BooleanSupplier condition) {
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
        return condition.getAsBoolean();
    }

    /** The first view of the given type under root. */
    static <T extends android.view.View> T find(android.view.View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The texts a view draws, in order (Robolectric's recording canvas). */
    static java.util.List<String> drawnTexts(android.view.View view) {
        android.graphics.Canvas canvas = new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(
                Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), android.graphics.Bitmap.Config.ARGB_8888));
        view.draw(canvas);
        org.robolectric.shadows.ShadowLegacyCanvas shadow = (org.robolectric.shadows.ShadowLegacyCanvas) org.robolectric.shadow.api.Shadow.extract(canvas);
        java.util.List<String> texts = new java.util.ArrayList<>();
        for (int i = 0; i < shadow.getTextHistoryCount(); i++) {
            texts.add(shadow.getDrawnTextEvent(i).text);
        }
        return texts;
    }

    /** The current user's local weight rows, newest first: {weight, uploaded} each. */
    static java.util.List<String[]> localWeights() {
        java.util.List<String[]> rows = new java.util.ArrayList<>();
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(ThinContract.Weight.contentUri,
                new String[]{"weight", "uploaded"}, "weight_user_id=?", new String[]{UserManager.getCurrentUserId()}, "create_time DESC")) {
            while (c.moveToNext()) {
                rows.add(new String[]{c.getString(0), c.getString(1)});
            }
        }
        return rows;
    }

    /** The server's weight records of the logged-in user (weight/get_weight). */
    static JSONArray serverWeights() {
        try {
            JSONObject reply = new JSONObject(TestSupport.post("weight/get_weight", "token", UserManager.getToken()));
            Object data = reply.get("data");
            return data instanceof JSONArray ? (JSONArray) data : ((JSONObject) data).getJSONArray("rows");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
