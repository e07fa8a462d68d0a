// Stand-in for ShareSDK's cn.sharesdk.framework.Platform: a sharing target whose client app is
// named by its package. share() hands the params to the listener's onComplete when that client is
// installed, and reports onError otherwise; the listener is called on the main looper.
package cn.sharesdk.framework;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

public class Platform {
    public static final int SHARE_TEXT = 1;
    public static final int SHARE_WEBPAGE = 4;
    public static final int ACTION_SHARE = 9;

    private final Context context;
    private final String name;
    private final String clientPackage;
    private PlatformActionListener listener;

    protected Platform(Context context, String name, String clientPackage) {
        this.context = context;
        this.name = name;
        this.clientPackage = clientPackage;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    public void share(ShareParams params) {
        PlatformActionListener l = listener;
        // With no listener set, this stub shares nothing and returns at once; the ShareSDK class
        // still carries out the share, since its listener only reports the outcome.
        if (l == null) {
            return;
        }
        boolean installed;
        try {
            context.getPackageManager().getPackageInfo(clientPackage, 0);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        HashMap<String, Object> result = new HashMap<>(params.values);
        Throwable error = installed ? null : new IllegalStateException(name + " client not installed: " + clientPackage);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (error == null) {
                l.onComplete(this, ACTION_SHARE, result);
            } else {
                l.onError(this, ACTION_SHARE, error);
            }
        });
    }

    /** What to share, kept by field name. */
    public static class ShareParams {
        final HashMap<String, Object> values = new HashMap<>();

        public void setShareType(int shareType) {
            values.put("shareType", shareType);
        }

        public void setTitle(String title) {
            values.put("title", title);
        }

        public String getTitle() {
            return (String) values.get("title");
        }

        public void setTitleUrl(String titleUrl) {
            values.put("titleUrl", titleUrl);
        }

        public void setText(String text) {
            values.put("text", text);
        }

        public String getText() {
            return (String) values.get("text");
        }

        public void setUrl(String url) {
            values.put("url", url);
        }

        public String getUrl() {
            return (String) values.get("url");
        }

        public void setImageUrl(String imageUrl) {
            values.put("imageUrl", imageUrl);
        }

        public String getImageUrl() {
            return (String) values.get("imageUrl");
        }

        public void setImagePath(String imagePath) {
            values.put("imagePath", imagePath);
        }

        public void setComment(String comment) {
            values.put("comment", comment);
        }

        public void setSite(String site) {
            values.put("site", site);
        }

        public void setSiteUrl(String siteUrl) {
            values.put("siteUrl", siteUrl);
        }
    }
}
