package com.valrara.thin.model;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;

/**
 * 语音消息播放器：一次只播放一段语音，播放完成时通知监听者
 */
public class Player implements MediaPlayer.OnCompletionListener {

    public interface OnCompletionListener {
        void onCompletion();
    }

    private final Context context;
    private final MediaPlayer mediaPlayer = new MediaPlayer();
    private OnCompletionListener listener;

    public Player(Context context) {
        this.context = context.getApplicationContext();
        mediaPlayer.setOnCompletionListener(this);
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        this.listener = listener;
    }

    /**
     * @param path 本地文件路径或 uri
     */
    public void play(String path) {
        try {
            mediaPlayer.reset();
            mediaPlayer.setDataSource(context, Uri.parse(path));
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (Exception e) {
            Log.w("Player", "play " + path + " failed: " + e);
        }
    }

    public boolean isPlaying() {
        return mediaPlayer.isPlaying();
    }

    public void stop() {
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if (listener != null) {
            listener.onCompletion();
        }
    }
}
