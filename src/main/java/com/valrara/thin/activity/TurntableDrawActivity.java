/*
 * Runs a prize-wheel draw. onCreate shows a loading EmptyView and requests the prize list for
 * TurntableDrawDataCallback, and tapping the draw button posts the token and stage to
 * TurntableResultCallback. startRotation spins the pointer image towards the slice at
 * selectedIndex. When the spin ends, onAnimationEnd builds the prize dialog from the prize arrays
 * and schedules message 1 on TurntableDrawHandler. sliceCount, selectedIndex and the prize arrays
 * are package-visible and must hold a valid index before a spin starts.
 */
package com.valrara.thin.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.valrara.thin.R;
import com.valrara.thin.ThinApp;
import com.valrara.thin.action.UserManager;
import com.valrara.thin.config.PathConfig;
import com.valrara.thin.net.RequestHelper;
import com.valrara.thin.net.callback.JsonCallback;
import com.valrara.thin.util.image.ImageLoader;
import com.valrara.thin.widget.EmptyView;

import java.util.HashMap;

public class TurntableDrawActivity extends BaseActivity implements Animation.AnimationListener {

    @Override
    public String getTitleText() {
        return "抽奖";
    }

    ScrollView drawLayout;
    String[] prizeNames;
    String[] prizeDescriptions;
    int[] prizeIds;
    ImageView turntableImage;
    int turntableRadius;
    ImageLoader wheelController;
    Dialog prizeDialog;
    EmptyView emptyView;
    String[] prizeLevels;
    /**
     * Angle where the last spin stopped, used as the start of the next one.
     */
    private float currentRotation = 0;
    /**
     * Number of wheel slices; while it is 0, startRotation does nothing.
     */
    int sliceCount = 0;
    /**
     * Index into the prize arrays; -1 until it is set.
     */
    int selectedIndex = -1;
    private JsonCallback prizeListCallback = new TurntableDrawDataCallback(this);
    private JsonCallback drawCallback = new TurntableResultCallback(this);
    private ImageView pointerImage;
    private String stage;
    private Handler animationHandler = new TurntableDrawHandler(this);

    @Override
    public int getLayoutId() {
        return R.layout.activity_turntable_draw_layout;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        stage = getIntent().getStringExtra("stage");
        // Stage "1" is used when the launching intent gives none.
        if (stage == null) stage = "1";
        try {
            findViewById(R.id.ll_bg).setBackgroundResource(R.drawable.turntable_draw_bg);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        setLeftImage(R.drawable.icon_back);
        turntableImage = (ImageView) findViewById(R.id.turntable_img);
        pointerImage = (ImageView) findViewById(R.id.pointer_img);
        findViewById(R.id.click_draw_img).setOnClickListener(this);
        findViewById(R.id.draw_record_tv).setOnClickListener(this);
        findViewById(R.id.draw_rule_tv).setOnClickListener(this);
        drawLayout = (ScrollView) findViewById(R.id.draw_layout);
        emptyView = (EmptyView) findViewById(R.id.empty_view);
        // The loading state is what onOtherClick checks to refuse a second list request.
        emptyView.setState(EmptyView.State.LOADING, null);
        emptyView.setOnClickListener(this);
        wheelController = new ImageLoader(this);
        wheelController.setImageCache(((ThinApp) getApplicationContext()).getCache());
        wheelController.setFadeIn(false);
        turntableRadius = getResources().getDimensionPixelOffset(R.dimen.turntable_redius);
        loadPrizeList();
    }

    private void loadPrizeList() {
        RequestHelper.requestJson(this, "http://api.slimhealth.example/thin/api/v1/activity/lottery/list_prize", null, prizeListCallback,
                true);
    }

    private void drawPrize() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("token", UserManager.getToken());
        params.put("stage", stage);
        RequestHelper.requestJson(this, "https://api.slimhealth.example/thin/api/v1/activity/lottery/draw_prize", params, drawCallback, false);

    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        LayoutInflater inflater = LayoutInflater.from(this);

        View layout = inflater.inflate(R.layout.dialog_draw_layout, null);
        TextView prizeTextView1 = (TextView) layout.findViewById(R.id.prize_name_tv1);
        // The level is wrapped in a red font tag and rendered through Html.fromHtml, followed by
        // the prize name.
        String text = "获得  <font color =\"#ff3927\">" + prizeLevels[selectedIndex] + "</font> " + prizeNames[selectedIndex];
        prizeTextView1.setText(Html.fromHtml(text));
        ((TextView) layout.findViewById(R.id.prize_name_tv2)).setText(prizeNames[selectedIndex]);
        ((TextView) layout.findViewById(R.id.description_tv)).setText(prizeDescriptions[selectedIndex]);
        prizeDialog = new Dialog(this, R.style.Dialog);
        prizeDialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        prizeDialog.setContentView(layout);
        prizeDialog.setCanceledOnTouchOutside(false);
        // Back presses and outside taps cannot close the dialog; self_receive_tv dismisses it.
        prizeDialog.setCancelable(false);
        layout.findViewById(R.id.self_receive_tv).setOnClickListener(v -> {
            if (prizeDialog != null) prizeDialog.dismiss();
        });
        // Opens the address page in WebViewActivity with the current token, without dismissing the
        // dialog.
        layout.findViewById(R.id.no_store_tv).setOnClickListener(v -> startActivity(new Intent(TurntableDrawActivity.this, WebViewActivity.class).putExtra("url", "https://api.slimhealth.example/thin/activities/microdiet/address.jsp?token=" + UserManager.getToken()).putExtra("name", "兑奖")));
        // Message 1 reaches TurntableDrawHandler half a second after the spin stops.
        animationHandler.sendEmptyMessageDelayed(1, 500);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    final void startRotation() {
        if (sliceCount > 0) {
            // Aims at slice selectedIndex - 1 plus a random offset of up to ±0.45 slice; for
            // example, 8 slices and selectedIndex 3 give (2 ± 0.45) × 45°, which lies between
            // 69.75° and 110.25°.
            float toDegree = (float) (selectedIndex - 1 + (Math.random() - 0.5) * 0.9f) * (360f / sliceCount);
            // 5400° adds 15 full turns before landing on toDegree, and the pivot is the image
            // centre.
            RotateAnimation rotate = new RotateAnimation(currentRotation, 5400 + toDegree, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            rotate.setDuration(4000);
            rotate.setFillAfter(true);
            rotate.setInterpolator(this, android.R.anim.accelerate_decelerate_interpolator);
            rotate.setAnimationListener(this);
            // Storing only toDegree works because 5400 is a whole number of turns, so the next
            // spin starts from the angle the pointer shows.
            currentRotation = toDegree;
            pointerImage.startAnimation(rotate);
        }
    }

    @Override
    protected void onOtherClick(View v) {
        super.onOtherClick(v);
        switch (v.getId()) {
            case R.id.empty_view:
                // Taps on the empty view retry the list only when no load is already in progress.
                if (emptyView.getState() != EmptyView.State.LOADING) {
                    loadPrizeList();
                }
                break;
            case R.id.click_draw_img:
                drawPrize();
                break;
            case R.id.draw_record_tv:
                startActivity(new Intent(this, MyPrizeRecordActivity.class));
                break;
            case R.id.draw_rule_tv:
                // The clear-prizes request is sent only when PathConfig.enabled is set.
                if (PathConfig.enabled) {
                    RequestHelper.requestJson(this, "http://api.slimhealth.example/thin/api/v1/activity/lottery/clear_user_prize", null, new ClearResultCallback(this), false);
                }
            default:
                break;
        }
    }

}
