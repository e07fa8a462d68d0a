/*
 * Records microphone audio to an AMR-NB file under PathConfig.tempPath through one shared
 * instance. startRecording makes a new MediaRecorder and file and sets the recording flag,
 * getVolume scales the peak amplitude while that flag is set, and release or cancel tear the
 * recorder down, with cancel also deleting the file.
 */
package com.valrara.thin.action;

import android.media.MediaRecorder;
import android.text.TextUtils;

import com.valrara.thin.config.PathConfig;

import java.io.File;
import java.io.IOException;

/**
 * 录音类
 */

public class VoiceRecorder {
	
	private MediaRecorder recorder;
	private String filePath;
	public RecorderListener listener;
	private boolean recording;

	private static VoiceRecorder instance;
	
	public static VoiceRecorder getInstance(){
		if(instance == null){
			// The second check stops a thread that waited on the lock from creating another
			// instance.
			synchronized (VoiceRecorder.class) {
				if(instance == null)
					instance = new VoiceRecorder();
			}
		}
		return instance;
	}
	
	public void setListener(RecorderListener listener){
		this.listener = listener;
	}
	
	public String getFilePath() {
		return filePath;
	}

	public void startRecording(){
		try {
			// Cleared first so getVolume returns 1 if prepare or start throws.
			recording = false;
			File dir = new File(PathConfig.tempPath);
			if(!dir.exists()) dir.mkdirs();
			// Named by the current epoch millis with an .amr extension to match AMR_NB.
			String recordTime = System.currentTimeMillis() +".amr";
			File file = new File(dir, recordTime);
			filePath = file.getAbsolutePath();
			
			recorder = new MediaRecorder();
			recorder.setOutputFile(file.getAbsolutePath());
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			
			recorder.prepare();
			recorder.start();
			recording = true;
			if(null != listener) listener.wellPrepared();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public void release(){
		recorder.reset();
		recorder.release();
		recorder = null;		
	}
	
	/**
	 * 返回当前音量等级，范围为1到error
	 * @param error 音量等级上限
	 */
	public int getVolume(int error){
		if(recording){
			try{
				// Multiplying before dividing keeps precision: with amplitude 0..32767 and
				// error=7, peak gives 7*32767/32768+1 = 7 and silence gives 1.
				return (error * recorder.getMaxAmplitude() / 32768 + 1);
			}catch(Exception e){
				return 1;
			}
		}
		return 1;
	}
	
	public void cancel(){
		release();
		// Deletes only when a path was set, then clears it so getFilePath returns null.
		if(!TextUtils.isEmpty(filePath)){
			new File(filePath).delete();
			filePath = null;
		}
	}
	
	public interface RecorderListener {
		public void wellPrepared();
	}
}
