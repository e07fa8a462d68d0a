/*
 * Hosts a reply text box and send button, and passes the trimmed text to one of three
 * OnCommitListener callbacks. newInstance stores singleLine and maxLines as arguments, and
 * initViews reads them once the view exists. A max length given before that is kept in a field and
 * applied there. prepareReply and prepareReplyFull record whom the text answers, set the hint and
 * open the keyboard, and clearInput resets that state. The fullReply and pop flags set during
 * preparation pick which callback a send reaches.
 */
package com.valrara.thin.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.valrara.thin.R;
import com.valrara.thin.util.CommonUtils;

/**
 * 回复输入框：输入文字后发送给 OnCommitListener；可先指定回复的对象
 */
public class InputFragment extends BaseTitleFragment {

    /**
     * What is sent: onCommit for a plain or prepareReply'd text, onCommitReply or onCommitPop for a
     * text prepared with prepareReplyFull.
     */
    public interface OnCommitListener {
        default void onCommit(String content, String quoteId, String quoteName) {
        }

        default void onCommitReply(String content, String quoteTag, String quoteName, String quoteId) {
        }

        default void onCommitPop(String content, String quoteTag, String quoteId) {
        }
    }

    private EditText inputView;
    private OnCommitListener listener;
    /**
     * 0 or less means no length filter is installed by initViews.
     */
    private int maxLength;
    /**
     * Set by prepareReplyFull and reset to null by clearInput. They are passed to the listener as
     * they are, so they are null when nothing was prepared.
     */
    private String quoteTag, quoteId, quoteName;
    /**
     * fullReply false sends to onCommit. fullReply true with pop sends to onCommitPop, and without
     * pop to onCommitReply.
     */
    private boolean fullReply, pop;

    public static InputFragment newInstance(boolean singleLine, int maxLines) {
        InputFragment fragment = new InputFragment();
        Bundle args = new Bundle(2);
        args.putBoolean("singleLine", singleLine);
        args.putInt("maxLines", maxLines);
        fragment.setArguments(args);
        return fragment;
    }

    public static InputFragment newInputOnly() {
        return newInstance(false, 5);
    }

    public static InputFragment newWithMaxLength(int maxLength) {
        InputFragment fragment = newInputOnly();
        // Only the field is set because no view exists yet. initViews turns a positive value into
        // a length filter.
        fragment.maxLength = maxLength;
        return fragment;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_reply_input_layout;
    }

    @Override
    protected void initViews(LayoutInflater inflater, View view) {
        inputView = (EditText) view.findViewById(R.id.et_input);
        inputView.setSingleLine(getArguments().getBoolean("singleLine"));
        // Falls back to 5 lines when the argument is missing.
        inputView.setMaxLines(getArguments().getInt("maxLines", 5));
        if (maxLength > 0) {
            setMaxLength(maxLength);
        }
        view.findViewById(R.id.btn_send).setOnClickListener(this);
    }

    @Override
    protected void onOtherClick(View v) {
        // Without a listener a tap does nothing. The box keeps its text and prepared quote until
        // clearInput is called.
        if (v.getId() == R.id.btn_send && listener != null) {
            String content = inputView.getText().toString().trim();
            if (!fullReply) {
                listener.onCommit(content, quoteId, quoteName);
            } else if (pop) {
                listener.onCommitPop(content, quoteTag, quoteId);
            } else {
                listener.onCommitReply(content, quoteTag, quoteName, quoteId);
            }
        }
    }

    public void setOnCommitListener(OnCommitListener listener) {
        this.listener = listener;
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
        // Before initViews only the field is stored. setFilters replaces every existing filter
        // with this single length filter.
        if (inputView != null) {
            inputView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        }
    }

    /**
     * The next text answers the line of quoteName (ReplyDetailAdapter's onReply order); the line's
     * id and quoteName go back with onCommit.
     */
    public void prepareReply(String quoteName, String userId, String quoteId) {
        // Reuses prepareReplyFull to set the fields, the hint and the keyboard, then clears
        // fullReply so the send goes to onCommit. userId lands in quoteTag, which onCommit does
        // not receive.
        prepareReplyFull(userId, quoteId, quoteName, false);
        fullReply = false;
    }

    public void prepareReplyFull(String quoteTag, String quoteId, String quoteName, boolean pop) {
        this.quoteTag = quoteTag;
        this.quoteId = quoteId;
        this.quoteName = quoteName;
        this.pop = pop;
        fullReply = true;
        // Needs inputView, and showKeyboard needs activity, so this must run after initViews.
        inputView.setHint("回复" + quoteName + ":");
        showKeyboard();
    }

    /**
     * Empties the box and forgets the prepared reply.
     */
    public void clearInput() {
        // With fullReply cleared, the next send is a plain onCommit with a null quoteId and
        // quoteName.
        quoteTag = quoteId = quoteName = null;
        fullReply = false;
        if (inputView != null) {
            inputView.setText("");
            inputView.setHint("");
            hideKeyboard();
        }
    }

    public void showKeyboard() {
        inputView.requestFocus();
        // Focus is requested first so the soft keyboard attaches to this box. SHOW_IMPLICIT asks
        // for the keyboard without forcing it.
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(inputView, InputMethodManager.SHOW_IMPLICIT);
    }

    public void hideKeyboard() {
        if (activity != null && inputView != null) {
            CommonUtils.hideKeyboard(activity, inputView);
        }
    }
}
