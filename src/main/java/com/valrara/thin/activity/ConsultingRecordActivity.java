/*
 * Shows a customer record made of images, a voice clip and text, lets the user edit it when the
 * isEditable extra is set, and hands every value back to the caller as the activity result. Images
 * come from two lists: remote URLs are shown first, then local file paths, then a sentinel entry
 * that the grid renders as the add tile. LoadVoiceTask downloads a server voice clip into
 * voicePath, and a new recording from AudioRecordButton replaces it. Tapping the clip plays it
 * while PlayTimerHandler counts the seconds down, and both the back key and the left title button
 * go through finishWithResult.
 */
package com.valrara.thin.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valrara.thin.R;
import com.valrara.thin.ThinApp;
import com.valrara.thin.config.PathConfig;
import com.valrara.thin.model.Player;
import com.valrara.thin.util.BitmapUtils;
import com.valrara.thin.util.CommonUtils;
import com.valrara.thin.util.HttpUtils;
import com.valrara.thin.util.ToastUtil;
import com.valrara.thin.util.image.ImageLoader;
import com.valrara.thin.util.os.AsyncTask;
import com.valrara.thin.widget.AudioRecordButton;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class ConsultingRecordActivity extends BaseActivity implements AdapterView.OnItemClickListener, AudioRecordButton.AudioFinishRecorderListener, Player.OnCompletionListener{

	// 显示已选中的图片
	private ArrayList<String> imageList,urlList;
	private GridView gridView;
	private ImageGridAdapter adapter;
	private ImageLoader imageLoader;
	private int imageSize;
	private int currentIndex = 0;

	// 文字
	private EditText contentEdit;
	// 录音
	private String voiceUrl;
	/**
	 * voicePath is the playable local file; voiceUrl is set only for a clip that came from the
	 * server, and finishWithResult returns it in preference to voicePath.
	 */
	private String voicePath = null;
	String oldVoicePath;
	private RelativeLayout voiceLayout,voiceInputLayout;
	private AudioRecordButton voiceInputButton;
	/**
	 * Clip length in whole seconds, shown with the ″ mark and used as the start of the countdown.
	 */
	private int voiceLength;
	private ImageView voiceImage;
	private TextView voiceLengthText;
	private ProgressBar voiceProgress;
	private Player player;
	private PlayTimerHandler timerHandler;
	/**
	 * Read once from the isEditable extra; it switches the grid, the click handling and the input
	 * widgets between edit mode and view mode.
	 */
	private boolean editable;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Bitmap bitmap = null;

		try {
			ArrayList<String> paths=data.getStringArrayListExtra("select_result");
			// 获取不符合条件的图文
			String originalPath=paths.get(0);
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(originalPath, opts);
			// 图片的宽高
			float rate=opts.outWidth*1.0f/opts.outHeight;
			if(0f>=rate||rate>=3f||rate<=1f/3f){
				ToastUtil.showShort(ConsultingRecordActivity.this,"图片比例不符合要求，太长或者太扁");
				return;
			}
			try {
				// The length is divided by 1000, so a 9,999-byte file gives 9 and is refused as
				// too small.
				long size=new File(originalPath).length()/1000;
				if(size<10){
					ToastUtil.showShort(ConsultingRecordActivity.this,"图片太小");
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The sampled bitmap is re-encoded to a new timestamp-named file in the temp
			// directory, and the list stores that copy rather than the picked original.
			bitmap = BitmapUtils.loadSampledBitmap(originalPath);
			if(bitmap!=null&&!bitmap.isRecycled()){
				// 保存到临时目录
				String path=PathConfig.tempPath+System.currentTimeMillis()+".jpg";
				CommonUtils.saveBitmap(path,bitmap);
				// Inserting at size()-1 puts the new path just before the sentinel, which keeps
				// the add tile last.
				imageList.add(imageList.size()-1,path);
				adapter.notifyDataSetChanged();
			}else{
				ToastUtil.showLong(ConsultingRecordActivity.this, "获取图片失败!");
			}
		}catch (Throwable e) {
			e.printStackTrace();
		}finally{
			// The bitmap is either already written to disk or unusable, so it is recycled on every
			// path to free its pixels.
			if(bitmap!=null){
				bitmap.recycle();
			}
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setLeftImage(R.drawable.icon_back);
		gridView = (GridView) findViewById(R.id.gridView);
		contentEdit = (EditText) findViewById(R.id.et_content);
		voiceImage = (ImageView) findViewById(R.id.voice_img);
		voiceLayout = (RelativeLayout) findViewById(R.id.voice_rl);
		voiceImage.setOnClickListener(this);
		voiceLengthText = (TextView) findViewById(R.id.voice_length);
		voiceProgress = (ProgressBar) findViewById(R.id.voice_progress);
		voiceInputLayout = (RelativeLayout) findViewById(R.id.voice_input_layout);
		voiceInputButton = (AudioRecordButton) findViewById(R.id.voice_input_button);
		voiceInputButton.setAudioFinishListener(this);

		imageList = getIntent().getStringArrayListExtra("imageArray");
		if(imageList==null)
			imageList = new ArrayList<>();
		// Sentinel entry that stands for the add tile; finishWithResult removes it again before
		// returning the list.
		imageList.add("添加图片");

		urlList=getIntent().getStringArrayListExtra("URLArray");
		if(urlList==null)
			urlList=new ArrayList<>();

		String voice=getIntent().getStringExtra("recordVoice");
		voiceLength=getIntent().getIntExtra("recordVoiceLength", 0);
		// A value starting with http is treated as a server clip and downloaded in the background
		// while the spinner shows; any other value is used only if that local file exists, and
		// otherwise voicePath stays unset.
		if(!TextUtils.isEmpty(voice))
			if(voice.startsWith("http")){
				voiceUrl=voice;
				new LoadVoiceTask(this).execute();
				voiceLayout.setVisibility(View.VISIBLE);
				voiceProgress.setVisibility(View.VISIBLE);
			}else if(new File(voice).exists()){
				voicePath=voice;
				voiceLayout.setVisibility(View.VISIBLE);
				voiceProgress.setVisibility(View.GONE);
				voiceLengthText.setText(voiceLength+"″");
				voiceLengthText.setVisibility(View.VISIBLE);
			}
		String text=getIntent().getStringExtra("recordText");
		if(!TextUtils.isEmpty(text))
			contentEdit.setText(text);
		adapter = new ImageGridAdapter();
		gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);
        imageLoader=new ImageLoader(this);
        imageLoader.setCache(((ThinApp) getApplicationContext()).getCache());
        imageLoader.setFadeIn(false);
        // Requested decode size for remote thumbnails, twice the dimension resource.
        imageSize=getResources().getDimensionPixelOffset(R.dimen.head_icon_bigger_width)*2;
		editable = getIntent().getBooleanExtra("isEditable", false);
		if(editable){
			voiceInputLayout.setVisibility(View.VISIBLE);
			contentEdit.setEnabled(true);
		}else{
			voiceInputLayout.setVisibility(View.GONE);
			contentEdit.setEnabled(false);
		}

		// Created at the end of onCreate so that later taps on the voice image have a handler; it
		// holds only weak references to the two views.
		timerHandler = new PlayTimerHandler(voiceLengthText,voiceImage);
	}
    
    @Override
	protected void onOtherClick(View v) {
		if(v.getId()==R.id.voice_img){
			// The Player is created on the first tap and reused after that; a clip that is still
			// playing is stopped before the new playback starts.
			if(player==null){
				player = new Player(this);
				player.setOnCompletionListener(this);
			}
			if(player.isPlaying()){
				player.stop();
			}
			if(!TextUtils.isEmpty(voicePath)){
				player.play(voicePath);
				// Pending countdown messages are cleared, then the first one is posted after one
				// second with what set to the length. With a 3-second clip the label shows 3″, 2″
				// and 1″ at one-second steps, and the final message restores 3″ and the play icon.
				timerHandler.removeCallbacksAndMessages(null);
				timerHandler.sendEmptyMessageDelayed(voiceLength,1000);
				voiceImage.setImageResource(R.drawable.anim_frame_receive_play);
				((AnimationDrawable)voiceImage.getDrawable()).start();
			}
		}
	}

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(player!=null&&player.isPlaying())
        	player.stop();
    }

    @Override
    protected void onLeftClick(View v) {
        finishWithResult();
    }

    /**
     * Removing the sentinel by value leaves only real paths in the returned list. The voice extra
     * is the server URL while one is still set and the local path otherwise, and the text is
     * trimmed.
     */
    private void finishWithResult(){
        Intent intent=new Intent();
        imageList.remove("添加图片");
        intent.putStringArrayListExtra("imageArray", imageList);
        intent.putStringArrayListExtra("URLArray",urlList);
        intent.putExtra("recordVoice", TextUtils.isEmpty(voiceUrl) ? voicePath : voiceUrl);
        intent.putExtra("recordVoiceLength", voiceLength);
		intent.putExtra("recordText",contentEdit.getText().toString().trim());
        setResult(RESULT_OK,intent);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed so the edits go back through finishWithResult instead of the
        // default finish, which sets no result.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishWithResult();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

	@Override
	public String getTitleText() {
		return "顾客记录";
	}

	@Override
	public int getLayoutId() {
		return R.layout.activity_consulting_record_layout;
	}


	private class ImageGridAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		public ImageGridAdapter() {
			inflater = LayoutInflater.from(ConsultingRecordActivity.this);
		}

		@Override
		public int getCount() {
			// Edit mode counts both lists plus the sentinel; when that total reaches 5, only 4
			// cells are reported, which drops the trailing add tile and stops more images being
			// added. View mode shows the remote URLs only.
			if(editable){
				if(imageList.size()+(urlList==null?0:urlList.size())==5)
					return 4;
				else
					return imageList.size()+(urlList==null?0:urlList.size());
			}else{
				return urlList==null?0:urlList.size();
			}
		}

		@Override
		public Object getItem(int position) {
			return imageList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			convertView = inflater.inflate(R.layout.public_forum_grid_item, null);
			ImageView imageView = (ImageView) convertView.findViewById(R.id.iv_image);
			ImageView deleteView = (ImageView) convertView.findViewById(R.id.iv_delete);
			if(editable){
				// Positions run as remote URLs first, then local paths, then the add tile. With 2
				// URLs and an imageList of one path plus the sentinel, positions 0 and 1 are URLs,
				// 2 is imageList[0] and 3 is the add tile.
				if(imageList.size()+urlList.size()-1==position){
					deleteView.setVisibility(View.GONE);
					if(imageLoader!=null)
						imageView.setImageResource(R.drawable.icon_add_image);
				}else{
					deleteView.setVisibility(View.VISIBLE);
					if(imageLoader != null){
						if(position<urlList.size()){
							String url=urlList.get(position);
							// Empty entries and the literal text null are skipped, which leaves
							// the cell blank; remote images are cached under picDir by file name.
							if(!TextUtils.isEmpty(url) && !url.equals("null")){
								String path=PathConfig.picDir+CommonUtils.getFileName(url);
								imageLoader.displayImage(url,imageView,imageSize,imageSize,path,0);
							}
						}else if(position-urlList.size()<imageList.size()-1){
							String uri=imageList.get(position-urlList.size());
							if(!TextUtils.isEmpty(uri)&&!uri.equals("null")){
								imageLoader.displayLocalImage(uri,imageView,uri);
							}
						}
					}
				}
			}else{
				deleteView.setVisibility(View.GONE);
				if(imageLoader!=null){
					String url=urlList.get(position);
					if(!TextUtils.isEmpty(url) && !url.equals("null")){
						String path=PathConfig.picDir+CommonUtils.getFileName(url);
						imageLoader.displayImage(url,imageView,imageSize,imageSize,path,0);
					}
				}
			}
			return convertView;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if(editable){
			// In edit mode the add tile opens the multi-image picker, whose result arrives in
			// onActivityResult. Any other cell is deleted from the list it maps to, using the same
			// position mapping as getView.
			if (imageList.size()+urlList.size() - 1 == position) {
				Intent intent = new Intent(this, MultiImageSelectorActivity.class);
				intent.putExtra("select_count_mode", 0);
				startActivityForResult(intent, 0);
			}else{
				if(position<urlList.size()){
					urlList.remove(position);
				}else if(position-urlList.size()<imageList.size()-1){
					imageList.remove(position-urlList.size());
				}
				adapter.notifyDataSetChanged();
			}
		}else{
			// View mode opens the full-screen viewer at the tapped URL and passes the whole URL
			// list.
			Intent intent=new Intent(this,ImageActivity.class);
			intent.putExtra("url",urlList.get(position));
			intent.putExtra("urlArray",urlList);
			startActivity(intent);
		}
	}

	/**
	 * Returns the text after the last occurrence of "file" plus one more character, or after the
	 * last slash when "file" is absent, with any remaining slashes removed. For example,
	 * .../file/v.amr and .../a/v.amr both give v.amr, and null or empty input gives null.
	 */
	private String getFileName(String path){
		String name=null;
		if(!TextUtils.isEmpty(path)){
			int index=path.lastIndexOf("file");
			if(index!=-1){
				name=path.substring(index+5,path.length());
			}else{
				name=path.substring(path.lastIndexOf("/")+1,path.length());
			}
			name=name.replace("/","");
		}
		return name;
	}

	@Override
	public void onFinish(float v, String s) {
		//录音
		if(!TextUtils.isEmpty(voicePath)){
			// The previous clip path is kept in oldVoicePath and ConsultingRecordDeleteThread is
			// started with this activity before voicePath is replaced.
			oldVoicePath=voicePath;
			new ConsultingRecordDeleteThread(this).start();
		}
		if(!TextUtils.isEmpty(s)){
			voicePath=s;
			// Clearing voiceUrl makes finishWithResult return the new local recording instead of
			// the old server URL; the float length is truncated, so 4.8 becomes 4.
			voiceUrl=null;
			voiceLayout.setVisibility(View.VISIBLE);
			voiceProgress.setVisibility(View.GONE);
			voiceLength=(int) v;
			voiceLengthText.setText(voiceLength+"″");
			voiceLengthText.setVisibility(View.VISIBLE);
		}
	}

	private final class LoadVoiceTask extends AsyncTask<Void,Void,String>{

		private final WeakReference<ConsultingRecordActivity> activityRef;

		LoadVoiceTask(ConsultingRecordActivity activity){
			this.activityRef=new WeakReference<>(activity);
		}
		
		@Override
		protected String doInBackground(Void... params) {
			try {
				if(activityRef==null||activityRef.get()==null)
					return null;
				// A file with the same name already in picDir is reused, otherwise the clip is
				// downloaded there; null means the activity is gone or the download failed.
				String path=PathConfig.picDir+getFileName(activityRef.get().voiceUrl);
				if(new File(path).exists())
					return path;
				if(HttpUtils.downloadFile(activityRef.get(),activityRef.get().voiceUrl,path))
					return path;
			} catch (NullPointerException e) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			// The result is applied only while voicePath is still empty, so a recording made
			// during the download is not replaced. A failed download still hides the spinner and
			// shows the length label.
			if(TextUtils.isEmpty(voicePath)&&activityRef.get()!=null){
				try {
					activityRef.get().voicePath=result;
					if(activityRef.get().voiceLength!=0)
						activityRef.get().voiceLengthText.setText(activityRef.get().voiceLength+"″");
					activityRef.get().voiceProgress.setVisibility(View.GONE);
					activityRef.get().voiceLengthText.setVisibility(View.VISIBLE);
				} catch (NullPointerException e) {
				}
			}
		}

	}


	/**
	 * Counts playback down once per second and carries the remaining seconds in Message.what; the
	 * weak references let it skip view updates once the views are gone.
	 */
	private class PlayTimerHandler extends Handler{

		private WeakReference<TextView> textView;
		private WeakReference<ImageView> imageView;
	
		public PlayTimerHandler(TextView view,ImageView imageView){
			this.textView=new WeakReference<>(view);
			this.imageView=new WeakReference<>(imageView);
		}
		
		@Override
		public void handleMessage(Message msg) {
			int left=msg.what;
			TextView view=textView.get();
			if(view!=null){
				if(left>0){
					view.setText(left+"″");
					left=left-1;
					sendEmptyMessageDelayed(left,1000);
				}else{
					view.setText(voiceLength+"″");
					ImageView voiceImage=imageView.get();
					if(voiceImage!=null)
						voiceImage.setImageResource(R.drawable.icon_play_receive);
				}
			}
		}
	
	}
	
	/**
	 * Completion of playback takes no action here; only the countdown resets the label and the
	 * icon.
	 */
	@Override
	public void onCompletion() {
		
	}

}
