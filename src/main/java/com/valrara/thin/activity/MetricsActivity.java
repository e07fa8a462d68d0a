/*
 * Shows MetricsFragment for the record whose id comes in the "id" intent extra and adds a share
 * action to the title bar. The fragment passes a share id back through setValue. onRightClick then
 * builds the shared page address from the current user id, appending that share id when one is
 * set.
 */
package com.valrara.thin.activity;

import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.valrara.thin.R;
import com.valrara.thin.action.TopicActions;
import com.valrara.thin.action.UserManager;
import com.valrara.thin.fragment.MetricsFragment;

public class MetricsActivity extends BaseFragmentActivity implements MetricsFragment.ValueSetter{

    private String shareId;

    @Override
    protected Fragment createFragment() {
        // The title bar is configured here because createFragment is where this activity sets up
        // its screen.
        setLeftImage(R.drawable.icon_back);
        setRightText("分享");
        return MetricsFragment.newInstance(getIntent().getStringExtra("id"));
    }

    @Override
    public String getActivityTitle() {
        return "健康数据";
    }

    protected void onRightClick(View v){
        // The literal text "null" is treated like a missing id, so only customer_id goes into the
        // address.
        if(TextUtils.isEmpty(this.shareId) || TextUtils.equals(shareId,"null")){
            TopicActions.shareTopicWithPlatform(this, "分享健康数据", "分享健康数据",
                    "http://service.example/thin/static/healthy/index.html?customer_id="+ UserManager.getUserId(),
                    "", "", "3");
        }else{
            TopicActions.shareTopicWithPlatform(this, "分享健康数据", "分享健康数据",
                    "http://service.example/thin/static/healthy/index.html?customer_id="+ UserManager.getUserId()+"&id="+shareId,
                    "", "", "3");
        }
    }

    @Override
    public void setValue(String result) {
        // Kept until the next share; a later call replaces the earlier value.
        this.shareId = result;
    }
}
