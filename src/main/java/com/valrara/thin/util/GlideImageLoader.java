/*
 * Wraps a Glide image request behind a fluent builder. Callers chain GlideRequestBuilder setters
 * for the source and display options, then call into(). into() takes the context from the target
 * view, copies every builder field into a new GlideImageLoader and immediately runs load(). load()
 * turns those copies into a Glide request and starts it into the view.
 */
package com.valrara.thin.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

import java.io.File;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

public class GlideImageLoader {

    private Context context;
    private ImageView imageView;

    private int radius;
    private int overrideWidth;
    private int overrideHeight;

    private int placeholderResId;
    private int errorResId;

    private int resourceId;
    private File file;
    private String path;
    private String url;
    private String uri;

    /**
     * 图片来源类型：1 路径，2 资源ID，3 文件，4 url，5 uri
     */
    private int sourceType;

    private boolean overrideSize;
    private boolean blur;
    private boolean roundedCorners;
    private boolean noAnimation;

    /**
     * Copies the builder's state field by field, so later changes to the builder leave an already
     * created loader unchanged.
     */
    private GlideImageLoader(GlideRequestBuilder requestBuilder) {
        this.context = requestBuilder.context;
        this.imageView = requestBuilder.imageView;

        this.radius = requestBuilder.radius;
        this.overrideWidth = requestBuilder.overrideWidth;
        this.overrideHeight = requestBuilder.overrideHeight;

        this.placeholderResId = requestBuilder.placeholderResId;
        this.errorResId = requestBuilder.errorResId;

        this.resourceId = requestBuilder.resourceId;
        this.file = requestBuilder.file;
        this.path = requestBuilder.path;
        this.url = requestBuilder.url;
        this.uri = requestBuilder.uri;

        this.sourceType = requestBuilder.sourceType;

        this.overrideSize = requestBuilder.overrideSize;
        this.blur = requestBuilder.blur;
        this.roundedCorners = requestBuilder.roundedCorners;
        this.noAnimation = requestBuilder.noAnimation;
    }

    /**
     * Picks the Glide load call from sourceType, then layers on the size override, blur or rounded
     * corners, placeholder and error drawables, and a cross-fade. It applies dontAnimate last when
     * requested and finally starts the load into imageView.
     */
    private void load() {

        RequestBuilder<Drawable> temp;
        switch (sourceType) {
            case 1:
                temp = Glide.with(context).load(path);
                break;
            case 2:
                temp = Glide.with(context).load(resourceId);
                break;
            case 3:
                temp = Glide.with(context).load(file);
                break;
            case 4:
                temp = Glide.with(context).load(url);
                break;
            case 5:
                temp = Glide.with(context).load(uri);
                break;
            default:
                temp = null;
        }

        // overrideWidth and overrideHeight are used only when overrideSize is set.
        if(overrideSize) {
            temp.override(overrideWidth, overrideHeight);
        }
        if(blur) {
            jp.wasabeef.glide.transformations.BlurTransformation blur = new jp.wasabeef.glide.transformations.BlurTransformation();
            temp.transform(new com.bumptech.glide.load.Transformation[]{blur});
        }
        if(roundedCorners) {
            // The second constructor argument is the margin, so corners are rounded right at the
            // image edge.
            RoundedCornersTransformation rt = new RoundedCornersTransformation(radius, 0);
            temp.transform(new com.bumptech.glide.load.Transformation[]{rt});
        }
        temp.placeholder(placeholderResId);
        temp.error(errorResId);
        temp.transition(DrawableTransitionOptions.withCrossFade());

        if (noAnimation)
            temp.dontAnimate();

        temp.into(imageView);

    }

    public static class GlideRequestBuilder {

        private Context context;
        private ImageView imageView;

        private int radius;
        private int overrideWidth;
        private int overrideHeight;

        private int placeholderResId;
        private int errorResId;

        private int resourceId;
        private File file;
        private String path;
        private String url;
        private String uri;

        /**
         * 图片来源类型：1 路径，2 资源ID，3 文件，4 url，5 uri
         */
        private int sourceType = 0;

        private boolean overrideSize = false;
        private boolean blur = false;
        private boolean roundedCorners = false;
        private boolean noAnimation = false;

        /**
         * 禁用 Animation
         * @return this
         */
        public GlideRequestBuilder disableAnimation() {
            // This flag makes load() call dontAnimate after the cross-fade transition has been
            // set.
            noAnimation = true;
            return this;
        }

        /**
         * 图片以圆角模式显示
         * @param radius 半径大小
         * @return this
         */
        public GlideRequestBuilder withRoundedCorners(int radius) {
            this.radius = radius;
            // Enabling rounded corners clears blur, so this builder does not combine the two
            // transformations.
            roundedCorners = true;
            blur = false;
            return this;
        }

        /**
         * 指定从Local File路径加载图片
         * @param path 本地路径
         * @return this
         */
        public GlideRequestBuilder fromPath(String path) {
            this.path = path;
            // Type 1 selects the path branch of the switch in load().
            sourceType = 1;
            return this;
        }

        /**
         * This is the terminal call: it builds and starts the request at once, so every option
         * must be set before it.
         */
        public GlideImageLoader into(ImageView imageView) {

            this.context = imageView.getContext();
            this.imageView = imageView;
            GlideImageLoader request = new GlideImageLoader(this);
            request.load();
            return request;

        }

    }

}
