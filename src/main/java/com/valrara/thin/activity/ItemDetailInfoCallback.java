/*
 * Fills the item detail screen from the response's data object. It records the item id, the points
 * required and the user's remaining points on the activity, then shows the image, name, required
 * points and description. Any exception, such as a missing data object, is caught and reported
 * with a retry toast.
 */
package com.valrara.thin.activity;

import android.text.TextUtils;

import com.valrara.thin.R;
import com.valrara.thin.config.PathConfig;
import com.valrara.thin.net.callback.JsonCallback;
import com.valrara.thin.util.CommonUtils;
import com.valrara.thin.util.ToastUtil;

import java.util.Map;

import org.json.JSONObject;

class ItemDetailInfoCallback implements JsonCallback {
    final ItemDetailActivity activity;

    ItemDetailInfoCallback(final ItemDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(final JSONObject response, final Map<String, String> requestParams) {
        JSONObject dataObject;
        String name;
        String picUrl;
        String description;
        String filePath;
        try {
            dataObject = response.optJSONObject("data");
            this.activity.itemId = dataObject.optInt("id");
            name = dataObject.optString("name");
            picUrl = dataObject.optString("pic");
            // The points fields are stored before the view check, so they are set even when the
            // views are not bound.
            this.activity.requiredPoints = dataObject.optInt("points");
            this.activity.userPoints = dataObject.optInt("surplus");
            description = dataObject.optString("description");
            if (this.activity.itemImage == null || this.activity.nameView == null || this.activity.pointView == null || this.activity.descriptionView == null) {
                return;
            }
            if (this.activity.imageLoader != null) {
                // The placeholder is shown first, so it stays visible when there is no usable
                // picture URL.
                this.activity.itemImage.setImageResource(R.drawable.default_rectangle);
                // The literal text "null" is skipped as well, because Android's optString returns
                // it for a JSON null.
                if (!TextUtils.isEmpty(picUrl) && !picUrl.equals("null")) {
                    filePath = PathConfig.picDir + CommonUtils.getFileName(picUrl);
                    // The image is requested at full screen width and half that height, so a width
                    // of 1080 asks for 540. It is cached under the picture directory using the
                    // URL's file name.
                    this.activity.imageLoader.loadImage(picUrl, this.activity.itemImage, this.activity.screenWidth, this.activity.screenWidth / 2, filePath, 0);
                }
            }
            this.activity.nameView.setText(name);
            this.activity.pointView.setText(String.valueOf(this.activity.requiredPoints));
            this.activity.descriptionView.setText(description);
        }
        catch (Exception ex) {
            ex.printStackTrace();
            ToastUtil.showToast(this.activity, "请求失败，请重试");
        }
    }

    /**
     * Request failures are ignored here, and the views keep their current content.
     */
    @Override
    public void onFail(final String errorMsg) {
    }
}
