/*
 * Draws one Movie frame scaled to the drawable's bounds. While playing, the frame is chosen from
 * elapsed uptime; while paused, the last frame stays. position is the offset in milliseconds
 * within one loop, and startTime is the uptime when that loop began. setPlaying keeps the two
 * consistent, so playback resumes where it stopped.
 */
package com.valrara.thin.util.image;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Movie;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

/**
 * 播放GIF动画的Drawable；显示时播放，隐藏时暂停（见{@link #setPlaying(boolean)}）
 */
public class GifDrawable extends Drawable {

    private final Movie movie;
    private boolean playing;
    private long startTime;
    private int position;

    public GifDrawable(Movie movie) {
        this.movie = movie;
    }

    public void setPlaying(boolean playing) {
        if (this.playing == playing) {
            return;
        }
        this.playing = playing;
        // Example: paused at position 700 and resumed at uptime 10000 gives startTime 9300, so a
        // draw at 10050 shows frame time 750.
        startTime = SystemClock.uptimeMillis() - position;
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        // Clamped to 1 so the modulo below never divides by zero when the movie reports no
        // duration.
        int duration = Math.max(movie.duration(), 1);
        if (playing) {
            position = (int) ((SystemClock.uptimeMillis() - startTime) % duration);
        }
        movie.setTime(position);
        canvas.save();
        canvas.translate(getBounds().left, getBounds().top);
        canvas.scale(getBounds().width() / (float) Math.max(movie.width(), 1),
                getBounds().height() / (float) Math.max(movie.height(), 1));
        movie.draw(canvas, 0, 0);
        canvas.restore();
        if (playing) {
            // Asking for another draw from inside draw keeps frames coming for as long as playing
            // is true.
            invalidateSelf();
        }
    }

    @Override
    public int getIntrinsicWidth() {
        return movie.width();
    }

    @Override
    public int getIntrinsicHeight() {
        return movie.height();
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
