/*
 * Applies the competition and vote states from a response to TopicDetailFragment3. Apply state 2
 * adds a 50-character InputFragment and bottom padding for it. Other states clear the padding. In
 * both paths, vote_state picks the background of the vote layout.
 */
package com.valrara.thin.fragment;

import androidx.fragment.app.FragmentTransaction;

import com.valrara.thin.R;
import com.valrara.thin.net.callback.JsonCallback;
import com.valrara.thin.util.CommonUtils;

import java.util.Map;

import org.json.JSONObject;

class VoteStateCallback implements JsonCallback {
    final TopicDetailFragment3 fragment;

    VoteStateCallback(TopicDetailFragment3 fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResponse(JSONObject response, Map<String, String> rspHeader) {
        if (response != null) {
            JSONObject data = response.optJSONObject("data");
            if (data == null) {
                return;
            }
            // Missing keys give -2 for apply_state and -1 for vote_state, and neither triggers any
            // branch below.
            this.fragment.competitionStatus = data.optInt("apply_state", -2);
            this.fragment.voteStatus = data.optInt("vote_state", -1);
            // Needs both apply state 2 and an existing voteBgLayout. The list gets 50 dp of bottom
            // padding, converted to pixels, and a new input fragment is committed into
            // input_container with this fragment as its commit listener.
            if (this.fragment.competitionStatus == 2 && this.fragment.voteBgLayout != null) {
                this.fragment.listView.setPadding(0, 0, 0, CommonUtils.dpToPx(50.0f, this.fragment.activity.getResources()));
                FragmentTransaction transaction = this.fragment.getChildFragmentManager().beginTransaction();
                this.fragment.inputFragment = InputFragment.newWithMaxLength(50);
                transaction.add(R.id.input_container, this.fragment.inputFragment);
                transaction.show(this.fragment.inputFragment);
                transaction.commit();
                this.fragment.inputFragment.setOnCommitListener(this.fragment);
                this.fragment.listView.setDividerHeight(0);
                // Vote state 0 shows the right-chosen background and 1 the left-chosen one. Any
                // other state keeps the current background.
                if (this.fragment.voteStatus == 0) {
                    this.fragment.voteBgLayout.setBackgroundResource(R.drawable.icon_right_choose);
                    return;
                } else if (this.fragment.voteStatus == 1) {
                    this.fragment.voteBgLayout.setBackgroundResource(R.drawable.icon_left_choose);
                    return;
                } else {
                    return;
                }
            }
            // Outside the state-2 path, the same vote backgrounds apply, and the bottom padding is
            // reset to 0.
            if (this.fragment.voteStatus == 0 && this.fragment.voteBgLayout != null) {
                this.fragment.voteBgLayout.setBackgroundResource(R.drawable.icon_right_choose);
            } else if (this.fragment.voteStatus == 1 && this.fragment.voteBgLayout != null) {
                this.fragment.voteBgLayout.setBackgroundResource(R.drawable.icon_left_choose);
            }
            this.fragment.listView.setPadding(0, 0, 0, 0);
        }
    }

    @Override
    public void onFail(String error) {
    }
}
