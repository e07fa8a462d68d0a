/*
 * Bottom input bar for a chat screen that switches between keyboard, voice, emoji and multi-select
 * edit layouts by changing view visibility. It hands each result to listeners set by the host.
 * Typed text, recordings and picked images go to InputListener, and the edit layout's buttons go
 * to SelectAllListener, ResetListener and DeleteListener. inputMode is 0x03 while the keyboard or
 * emoji panel is in use and 0x4 when neither is, which closePanelIfOpen reads. The select-all,
 * reset and delete listeners are called without checks, so they must be set before their buttons
 * are used.
 */
package com.valrara.thin.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentTransaction;

import com.valrara.thin.R;
import com.valrara.thin.activity.MultiImageSelectorActivity;
import com.valrara.thin.config.PathConfig;
import com.valrara.thin.model.Emo;
import com.valrara.thin.util.ContentSpanUtil;
import com.valrara.thin.widget.AudioRecordButton;

import java.io.File;
import java.util.ArrayList;

/**
 * 底部输入栏
 *
 */
public class InputBarFragment extends BaseTitleFragment implements EmoPanelFragment.EmoSelectedListener, AudioRecordButton.AudioFinishRecorderListener {

    private CheckBox selectAllCheckBox;
    private ImageView emoInputView;
    private View voiceInputView;
    private View keyboardInputView;
    private View keyboardLayout;
    private AudioRecordButton voiceButton;
    private EditText editText; 
    private EmoPanelFragment emoFragment;
    private RelativeLayout editLayout;
    private View emoContainer;
    /**
     * Starts at 0x4, the value closePanelIfOpen treats as closed.
     */
    private int inputMode = 0x4;
    
    private InputListener inputListener;
    private SelectAllListener selectAllListener;
    private ResetListener resetListener;
    private DeleteListener deleteListener;

    View commitView, imageInputView;

    public static InputBarFragment newInstance() {
    	InputBarFragment fragment = new InputBarFragment();

		Bundle args = new Bundle(1);
		// The layout id is passed in the arguments under layoutResId rather than inflated here.
		args.putInt("layoutResId", R.layout.fragment_input_layout);
		fragment.setArguments(args);
    	return fragment;
    }
    
    @Override
    @SuppressLint("ClickableViewAccessibility")
    protected void initViews(LayoutInflater inflater, View view){
    	editText = (EditText) view.findViewById(R.id.text_edit);
    	editText.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Touching the field switches to keyboard input and closes the emoji panel and
				// edit layout. Returning false lets the EditText go on handling the touch itself.
				if(event.getAction() == MotionEvent.ACTION_DOWN) {
					inputMode = 0x03;
					editText.setFocusable(true);
					editText.requestFocus();
					hidePanels();
				}
				return false;
			}
		});
    	editText.addTextChangedListener(new EmptyTextWatcher(this));
		emoContainer = view.findViewById(R.id.fragment_container);
		view.findViewById(R.id.cancel_btn).setOnClickListener(this);
		view.findViewById(R.id.delete_btn).setOnClickListener(this);
		view.findViewById(R.id.select_all_btn).setOnClickListener(this);
		selectAllCheckBox = (CheckBox)view.findViewById(R.id.select_all_cb);
		emoInputView = (ImageView) view.findViewById(R.id.emo_input);
		selectAllCheckBox.setOnClickListener(this);
		voiceInputView = view.findViewById(R.id.voice_input);
		voiceInputView.setOnClickListener(this);
		keyboardInputView = view.findViewById(R.id.keyboard_input);
		keyboardInputView.setOnClickListener(this);
		keyboardLayout = view.findViewById(R.id.keyboard_input_layout);
		voiceButton = (AudioRecordButton) view.findViewById(R.id.voice_input_button);
		voiceButton.setAudioFinishListener(this);
        view.findViewById(R.id.emo_input).setOnClickListener(this);
        view.findViewById(R.id.image_input).setOnClickListener(this);
        commitView = view.findViewById(R.id.input_commit);
        commitView.setOnClickListener(this);
        imageInputView = view.findViewById(R.id.image_input);
        imageInputView.setOnClickListener(this);

		// The emoji panel is added once here and kept shown inside its container; later opening
		// and closing only changes the container's visibility.
		emoFragment = EmoPanelFragment.newInstance();
		FragmentTransaction fragTraction = getChildFragmentManager().beginTransaction();
		fragTraction.add(R.id.fragment_container, emoFragment);
		emoFragment.setOnEmoSelectedListener(this);
		fragTraction.show(emoFragment);
		fragTraction.commit();
		emoContainer.setVisibility(View.GONE);
		editLayout = (RelativeLayout) view.findViewById(R.id.edit_layout);
    }

    public void clearInput() {
		if(editText != null){
			editText.setText("");
			hideSoftKeyboard();
		}

		// On a background thread, deletes each file in PathConfig.picDir whose name contains .jpg,
		// so clearing does not wait on disk work. Any failure, including a null listing, is
		// swallowed.
		new Thread(()->{
			try {
				File files = new File(PathConfig.picDir);
				if(files.exists()){
					File[] f = files.listFiles();
					for(File file:f){
						if(file.getName().contains(".jpg")){
							file.delete();
						}
					}
				}
			} catch (Exception e) {
			}
		}).start();
    }

	/**
	 * Hides the emoji container and edit layout but leaves inputMode as it is.
	 */
	public void hidePanels(){
		if (emoContainer.getVisibility()==View.VISIBLE) {
			emoContainer.setVisibility(View.GONE);
		} 
		if(editLayout.getVisibility()==View.VISIBLE){
			editLayout.setVisibility(View.GONE);
		}
	}
    
	private void hideSoftKeyboard(){
		if(editText!=null){
			try {
				InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
				// Errors from the lookup or the call are printed, not rethrown.
				imm.hideSoftInputFromWindow(editText.getWindowToken(), 0); // 隐藏键盘
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns true and resets to 0x4 when any other mode is set, and false when the mode is
	 * already 0x4. Opening the emoji panel sets inputMode to 0x03.
	 */
	public boolean closePanelIfOpen(){
		if(inputMode!=0x4){
			emoContainer.setVisibility(View.GONE);
			inputMode = 0x04;
			editLayout.setVisibility(View.GONE);
			return true;
		}
		
		return false;
	}
	
    /**
     * Switches the bar to the multi-select edit layout by hiding every input control; the send
     * button keeps its current visibility.
     */
    public void showEditLayout(){
		voiceButton.setVisibility(View.GONE);
		keyboardLayout.setVisibility(View.GONE);
		emoInputView.setVisibility(View.GONE);
		voiceInputView.setVisibility(View.GONE);
		keyboardInputView.setVisibility(View.GONE);
		editLayout.setVisibility(View.VISIBLE);
        imageInputView.setVisibility(View.GONE);
    }

	public void showKeyboardInput(){
		// The host's reset runs before the keyboard row is restored.
		resetListener.reset();
		voiceButton.setVisibility(View.GONE);
		keyboardLayout.setVisibility(View.VISIBLE);
		emoInputView.setVisibility(View.VISIBLE);
		voiceInputView.setVisibility(View.VISIBLE);
		keyboardInputView.setVisibility(View.GONE);
		editLayout.setVisibility(View.GONE);
        imageInputView.setVisibility(View.VISIBLE);
	}
    
    @Override
    public void onOtherClick(View v) {
        switch (v.getId()) {
        case R.id.select_all_btn:
        case R.id.select_all_cb:
        	// The button and the checkbox run the same toggle: the box is set opposite to its
        	// current state, and the new state is passed to the listener.
        	if(selectAllCheckBox.isChecked()) {
        		selectAllCheckBox.setChecked(false);
        		selectAllListener.setAllSelected(false);
        	} else {
        		selectAllCheckBox.setChecked(true);
        		selectAllListener.setAllSelected(true);
        	}
            break;
        case R.id.cancel_btn:
        	showKeyboardInput();
        	break;
        case R.id.emo_input:
            hideSoftKeyboard();
            // 0x03 here makes closePanelIfOpen report the emoji panel as open.
            inputMode = 0x03;
            emoContainer.setVisibility(View.VISIBLE);
            editLayout.setVisibility(View.GONE);
            break;
        case R.id.image_input:
            hideSoftKeyboard();
            hidePanels();
        	// onActivityResult matches this request code of 200.
        	activity.startActivityForResult(new Intent(activity, MultiImageSelectorActivity.class),200);
        	break;
        case R.id.voice_input:
        	hideSoftKeyboard();
            hidePanels();
            voiceButton.setVisibility(View.VISIBLE);
            keyboardLayout.setVisibility(View.GONE);
            emoInputView.setVisibility(View.GONE);
            voiceInputView.setVisibility(View.GONE);
            keyboardInputView.setVisibility(View.VISIBLE);
            editLayout.setVisibility(View.GONE);
            // Voice mode hides the send button and shows the image button, whatever text is typed.
            commitView.setVisibility(View.GONE);
            imageInputView.setVisibility(View.VISIBLE);
            break;
        case R.id.keyboard_input:
            voiceButton.setVisibility(View.GONE);
            keyboardLayout.setVisibility(View.VISIBLE);
            emoInputView.setVisibility(View.VISIBLE);
            voiceInputView.setVisibility(View.VISIBLE);
            keyboardInputView.setVisibility(View.GONE);
            editLayout.setVisibility(View.GONE);
            // Example: with "hi" typed, the send button shows and the image button hides; with an
            // empty field it is the other way round.
            if(editText.getText().length()>0){
                commitView.setVisibility(View.VISIBLE);
                imageInputView.setVisibility(View.GONE);
            }
            else{
                imageInputView.setVisibility(View.VISIBLE);
                commitView.setVisibility(View.GONE);
            }
            break;
        case R.id.input_commit:
            if(inputListener!=null){
                // Text is trimmed before sending, and the field is cleared even when no listener
                // is set.
                inputListener.onTextSend(editText.getText().toString().trim());
            }
            clearInput();
            break;
        case R.id.delete_btn:
        	// Restores the same keyboard row as showKeyboardInput, but without calling the reset
        	// listener.
        	deleteListener.delete();
			voiceButton.setVisibility(View.GONE);
			keyboardLayout.setVisibility(View.VISIBLE);
			emoInputView.setVisibility(View.VISIBLE);
			voiceInputView.setVisibility(View.VISIBLE);
			keyboardInputView.setVisibility(View.GONE);
			editLayout.setVisibility(View.GONE);
            imageInputView.setVisibility(View.VISIBLE);
			break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if(editText != null) {
            // The edit text is made unfocusable here, and onResume() restores touch-mode focusability.
            editText.setFocusable(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if(editText != null) {
            editText.setFocusableInTouchMode(true);
        }
        // Keeps the soft keyboard down while the emoji panel is visible.
        if (emoContainer != null && emoContainer.getVisibility() == View.VISIBLE) {
            hideSoftKeyboard();
        }  
    }
    
    public void setSelectAllChecked(boolean isChecked) {
    	selectAllCheckBox.setChecked(isChecked);
    }
    
    public void setInputListener(InputListener inputListener) {
        this.inputListener = inputListener;
    }
    
    public void setSelectAllListener(SelectAllListener selectAllListener) {
        this.selectAllListener = selectAllListener;
    }
    
    public void setResetListener(ResetListener resetListener) {
        this.resetListener = resetListener;
    }

    public void setDeleteListener(DeleteListener deleteListener) {
        this.deleteListener = deleteListener;
    }

    @Override
    public void onEmoSelected(Emo emo) {
        // Caps the text at 300 characters: with 296 typed, a 4-character emoji is inserted, giving
        // 300; with 297 typed, it is dropped.
        if (editText.getText().length() > 300-emo.character.length())
            return;
        SpannableString span = ContentSpanUtil.buildEmoSpan(getActivity(), emo.resId, emo.character);
        // The span is inserted at the cursor, and the cursor moves past it.
        int index = editText.getSelectionStart();
        editText.getText().insert(index, span);
        editText.setSelection(index + span.length());
    }

    @Override
    public void onDelete() {
        int index = editText.getSelectionStart();
        String str = editText.getText().toString();
        // Nothing happens when the cursor is at the start of the field.
        if (index > 0) {
            String text = str.substring(index - 1, index);
            // A closing bracket before the cursor removes the whole bracketed token when its [
            // lies fewer than six characters back. For example, "ab[xy]" with the cursor at 6
            // finds [ at 2, and since 6 - 2 = 4, the text becomes "ab". If the [ is farther back
            // or missing, nothing is deleted.
            if ("]".equals(text)) {
                str = str.substring(0, index);
                int start = str.lastIndexOf("[");
                if (start >= 0 && index - start < 6)
                    editText.getText().delete(start, index);
            } else {
                editText.getText().delete(index - 1, index);
            }
        }
    }

    @Override
    public void onFinish(float seconds, String filePath) {
        if(inputListener != null){
            inputListener.onVoiceInput(filePath, seconds);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful result for request 200, sent by the image button, is handled; the
        // paths come from the select_result extra.
        if(requestCode==200&&resultCode == Activity.RESULT_OK){
            ArrayList<String> resultList=data.getStringArrayListExtra("select_result");
            if(inputListener!=null){
                inputListener.onImagesSelected(resultList);
            }
        }
    }

    /**
     * Receives what the bar produces: a recorded voice file with its length in seconds, trimmed
     * text, and picked image paths.
     */
    public interface InputListener {

        public void onVoiceInput(String filePath, float seconds);

        public void onTextSend(String content);

        public void onImagesSelected(ArrayList<String> photoInfos);
    }
    
    public interface SelectAllListener {
        void setAllSelected(boolean allSelected);
    }
    
    public interface ResetListener{
    	void reset();
    }

    public interface DeleteListener {
        void delete();
    }
}
