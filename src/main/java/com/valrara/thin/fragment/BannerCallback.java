/*
 * Handles the banner configuration reply for a MineFragment. The data.value field is itself a JSON
 * string whose "main", "community" and "personal" arrays are stored in the Banner2 table under
 * places "1", "2" and "3", and "main" is stored again under place "4". Only the place named in the
 * request's "place" parameter gets a BannerLoadTask started. On a non-zero code or missing data,
 * that task runs for the place without anything being saved. Update times go to prefs only after a
 * successful insert.
 */
package com.valrara.thin.fragment;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.text.TextUtils;

import com.valrara.thin.config.PrefsHelper;
import com.valrara.thin.net.callback.JsonCallback;
import com.valrara.thin.provider.ThinContract;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class BannerCallback implements JsonCallback {

    final MineFragment fragment;

    BannerCallback(MineFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * An empty or null array deletes every cached banner for that place; the load task still runs
     * when loadData is set, so the fragment sees the place as empty.
     */
    private void saveBanners(JSONArray array, String type,  String updateTime, boolean loadData) {
        ContentResolver resolver = fragment.activity.getContentResolver();
        if (array == null || array.length() == 0) {

            if (resolver != null) {
                resolver.delete(ThinContract.Banner2.contentUri, "place =? ", new String[]{type});
            }
            if (loadData) {
                fragment.new BannerLoadTask(fragment, type).execute(new Void[0]);
            }
        } else {
            int size = array.length();
            ContentValues[] valueses = new ContentValues[size];
            for (int i = 0; i < size; i++) {
                JSONObject jsonObject = array.optJSONObject(i);
                ContentValues values = new ContentValues();
                // banner_id is the place followed by the row index: place "2", row 3 gives "23".
                values.put("banner_id", type + i);
                values.put("place", type);
                values.put("title", jsonObject.optString("title"));
                values.put("image", jsonObject.optString("pic"));
                values.put("image", jsonObject.optString("pic"));
                values.put("url", jsonObject.optString("url"));

                values.put("article_id", jsonObject.optString("article_id"));

                values.put("other", jsonObject.optString("action"));
                JSONObject topic = jsonObject.optJSONObject("topic");
                // topic_id is first taken from the row's own id, then overwritten by topic.id when
                // a topic object is present.
                String ideaTopic = jsonObject.optString("id");
                if (!TextUtils.isEmpty(ideaTopic)) {
                    values.put("topic_id", ideaTopic);
                }

                if (topic != null) {
                    values.put("topic_id", topic.optString("id"));
                    values.put("data", topic.optString("channel"));
                }

                values.put("topic_competition_id", jsonObject.optString("topic_id"));
                valueses[i] = values;
            }

            // The load task and the update-time write both happen only when the insert added at
            // least one row.
            if (resolver != null && resolver.bulkInsert(ThinContract.Banner2.contentUri, valueses) > 0) {
                if (loadData) {
                    fragment.new BannerLoadTask(fragment, type).execute(new Void[0]);
                }
                /**只有请求到数据保存到本地成功之后才会储存当前的更新时间*/
                PrefsHelper.putString(fragment.activity,
                        !TextUtils.equals(type, "3") && !TextUtils.equals(type, "4") ? "prefs_main_banner_image_update_time"
                                : "prefs_event_banner_image_update_time" + type, updateTime);
            }
        }
    }

    @Override
    public void onResponse(JSONObject json, Map<String, String> params) {
        if (json != null) {
            try {
                String type = params.get("place");
                JSONObject result = json.optJSONObject("result");
                JSONObject data = json.optJSONObject("data");
                if (result.getInt("code") == 0 && data != null) {
                    String value = data.optString("value");
                    // value is parsed as a separate JSON document; if it is not valid JSON, the
                    // JSONException is caught below and nothing is saved.
                    JSONObject jsObject = new JSONObject(value);
                    String updateTime = data.optString("updated_at");
                    JSONArray ideaArray = jsObject.optJSONArray("main");
                    JSONArray personalArray = jsObject.optJSONArray("personal");
                    JSONArray natureArray = jsObject.optJSONArray("community");
                    saveBanners(ideaArray, "1",  updateTime, TextUtils.equals("1", type));
                    saveBanners(natureArray, "2",  updateTime, TextUtils.equals("2", type));
                    saveBanners(personalArray, "3", updateTime, TextUtils.equals("3", type));
                    saveBanners(ideaArray, "4", updateTime, TextUtils.equals("4", type));
                } else {
                    fragment.new BannerLoadTask(fragment, type).execute(new Void[0]);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onFail(String erroInfo) {

    }
}
