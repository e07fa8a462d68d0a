/*
 * Handles the JSON reply of a banner request. When the result code is 0 and a data object is
 * present, it parses the banner lists stored as a JSON string in data.value and writes each list
 * into the banner content provider under a place code. Otherwise it starts the fragment's
 * BannerLoadTask for the requested place. The place in the request params decides which
 * saveBanners call also starts that reload task.
 */
package com.valrara.thin.fragment;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.text.TextUtils;

import com.valrara.thin.config.PrefsHelper;
import com.valrara.thin.net.callback.JsonCallback;
import com.valrara.thin.provider.ThinContract.Banner2;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class BannerResponseHandler implements JsonCallback {

    /**
     * Supplies the activity for the content resolver and preferences, and serves as the outer
     * instance needed to create BannerLoadTask.
     */
    final BaseListFragment fragment;

    BannerResponseHandler(BaseListFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Failures are ignored, so nothing is reloaded or shown.
     */
    @Override
    public void onFail(String s) {}

    @Override
    public void onResponse(JSONObject jsonObject, Map<String, String> paramMap) {
        if (jsonObject == null) return;

        try {

            // Place comes from the request params and is compared with each saveBanners place; if
            // it is absent, every comparison is false and no save triggers a reload.
            String place = paramMap.get("place");
            JSONObject result = jsonObject.optJSONObject("result");
            JSONObject data = jsonObject.optJSONObject("data");
            if (result.getInt("code") == 0 && data != null) {
                String value = data.optString("value");
                // The banner lists arrive as a JSON string inside data, so they are parsed a
                // second time. Malformed text throws JSONException, which is caught below, and
                // nothing is saved.
                JSONObject bannerJsonObj = new JSONObject(value);

                String timestamp = data.optString("updated_at");

                JSONArray mainBanners = bannerJsonObj.optJSONArray("main");
                JSONArray personalBanners = bannerJsonObj.optJSONArray("personal");
                JSONArray communityBanners = bannerJsonObj.optJSONArray("community");

                // Main maps to places 1 and 4, community to 2 and personal to 3. For example, with
                // place "2" only the community call reloads.
                saveBanners(mainBanners, "1", timestamp, TextUtils.equals("1", place));
                saveBanners(communityBanners, "2", timestamp, TextUtils.equals("2", place));
                saveBanners(personalBanners, "3", timestamp, TextUtils.equals("3", place));
                saveBanners(mainBanners, "4", timestamp, TextUtils.equals("4", place));

            } else {
                // A non-zero code or a missing data object skips saving and only reloads the
                // requested place.
                fragment.new BannerLoadTask(fragment, place).execute(new Void[0]);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces or clears the stored banners of one place; refresh asks for a reload of that place
     * afterwards.
     */
    private void saveBanners(JSONArray banners, String place, String timestamp, boolean refresh) {

        ContentResolver resolver = fragment.activity.getContentResolver();
        // A missing or empty list deletes the place's existing rows so old banners stop showing,
        // and the reload still runs.
        if (banners == null || banners.length() == 0) {
            if (resolver != null) {
                resolver.delete(Banner2.contentUri, "place =? ", new String[]{place});
            }
            if (refresh) {
                fragment.new BannerLoadTask(fragment, place).execute(new Void[0]);
            }
            return;
        }

        int length = banners.length();
        ContentValues[] values = new ContentValues[length];
        for (int i = 0; i < length; i++) {
            JSONObject jsonObject = banners.optJSONObject(i);
            ContentValues value = new ContentValues();
            // The id is the place code followed by the index, e.g. place "3" at index 12 gives
            // "312".
            value.put("banner_id", place + i);
            value.put("place", place);
            value.put("title", jsonObject.optString("title"));
            value.put("image", jsonObject.optString("pic"));
            value.put("url", jsonObject.optString("url"));
            value.put("article_id", jsonObject.optString("article_id"));
            value.put("other", jsonObject.optString("action"));

            JSONObject joOther = jsonObject.optJSONObject("topic");
            // The topic object fills topic_id and the channel column, but a non-empty banner-level
            // id below overwrites topic_id.
            if (joOther != null) {
            value.put("topic_id", joOther.optString("id"));
            value.put("data", joOther.optString("channel"));
            }
            String id = jsonObject.optString("id");
            if (!TextUtils.isEmpty(id)) {
                value.put("topic_id", id);
            }

            // Taken from the banner's own topic_id field, which is separate from the topic_id
            // column set above.
            value.put("topic_competition_id", jsonObject.optString("topic_id"));
            values[i] = value;
        }

        if (resolver != null) {
            int bulkInsert = resolver.bulkInsert(Banner2.contentUri, values);
            // The reload and the timestamp are written only if at least one row was inserted; with
            // no resolver, neither happens.
            if (bulkInsert > 0) {
                if (refresh) {
                    fragment.new BannerLoadTask(fragment, place).execute(new Void[0]);
                }
                // places 3 and 4 keep a separate update time per place
                String key;
                if (TextUtils.equals(place, "3") || TextUtils.equals(place, "4")) {
                    key = "prefs_event_banner_image_update_time" + place;
                } else {
                    key = "prefs_main_banner_image_update_time";
                }
                PrefsHelper.putString(fragment.activity, key, timestamp);
            }
        }
    }

}
