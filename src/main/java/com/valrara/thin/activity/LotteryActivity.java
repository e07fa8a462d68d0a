/*
 * Runs a prize draw screen. onCreate guards the draw button, sets a marquee listener that
 * announces each result, checks login to fetch an openId, and loads the prize list, with all
 * requests handled by separate callback classes. token, openId, remainingDraws and prizes are read
 * here but never assigned in this class, and drawing is only reset to false.
 */
package com.valrara.thin.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.valrara.thin.R;
import com.valrara.thin.action.UserManager;
import com.valrara.thin.config.PrefsHelper;
import com.valrara.thin.model.LotteryPrizeListBean;
import com.valrara.thin.net.RequestHelper;
import com.valrara.thin.util.CommonUtils;
import com.valrara.thin.util.DialogUtils;
import com.valrara.thin.util.StringUtil;
import com.valrara.thin.util.ToastUtil;
import com.valrara.thin.widget.StaffNoticeDialog;
import com.valrara.thin.widget.lottery.LotteryView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 抽奖
 */
public class LotteryActivity extends BaseActivity {

    @Bind(R.id.lotteryView)
    LotteryView lotteryView;
    //剩余抽奖次数
    @Bind(R.id.tvCount)
    TextView tvCount;
    /**
     * token and openId are sent with the draw, count and log requests. They stay null until
     * something outside this class sets them.
     */
    String token;
    String openId;
    int remainingDraws;
    List<LotteryPrizeListBean.DataBean> prizes;
    //抽奖中
    boolean drawing = false;

    @Override
    public int getLayoutId() {
        return R.layout.activity_lottery;
    }

    @Override
    public String getTitleText() {
        return "幸运抽奖";
    }

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        //开始抽奖
        lotteryView.getBtnGo().setOnClickListener(v -> {
            // The count is checked first, so with zero draws left the toast appears even while a
            // spin is running.
            if (remainingDraws <= 0) {
                ToastUtil.show(this, "您的抽奖次数已用完！");
                return;
            }
            // This blocks a second request while the wheel spins or until the result dialog resets
            // drawing.
            if (lotteryView.isGameRunning() || drawing)
                return;

            drawPrize();
        });
        //跑马灯
        lotteryView.addOnMarqueeListener(position -> {
            // position indexes prizes, so the prize list must already be loaded and in the same
            // order as the wheel.
            LotteryPrizeListBean.DataBean bean = prizes.get(position);
            String[] info = new String[1];
            String title;
            // An entry whose name is the fixed no-win text gets a consolation title. Any other
            // entry shows its level, name and price.
            if ("谢谢参与".equals(bean.getName())) {
                title = "很遗憾，您没有中奖";
                info[0] = bean.getName();
            } else {
                title = "恭喜您中了" + bean.getLevel_name();
                info[0] = "奖品：" + bean.getName() + "（价值" + bean.getPrice() + "元）";
            }
            StaffNoticeDialog dialog = new StaffNoticeDialog(this, info, title);
            // Reloading the count and clearing drawing only on dismiss lets the next draw start
            // only after the result is closed.
            dialog.setOnDismissListener(dialog1 -> {
                //重新加载抽奖次数
                loadDrawCount();
                drawing = false;
            });
            // Back and outside taps cannot close it, so the reset above runs only through the
            // dialog's own dismissal.
            dialog.setCancelable(false);
            dialog.show();
        });

        // Both requests start together, and neither waits for the other.
        checkLoginAndGetOpenId();
        loadPrizeList();
    }

    /**
     * 获取奖项列表
     */
    private void loadPrizeList() {
        RequestHelper.requestJsonWithToast(this, "https://promo.example/promotion-2019/api/v1/lottery/list_prize", null, new LotteryPrizeListCallback(this), true, true);
    }

    private void checkLoginAndGetOpenId() {
        // Fetching the openId needs both a logged-in state and a non-empty token; otherwise the
        // user is asked to log in.
        if (CommonUtils.isLoggedIn() && !TextUtils.isEmpty(UserManager.getToken())) {
            Map<String, String> params = new HashMap<>();
            params.put("thinToken", UserManager.getToken());
            params.put("customerId", UserManager.getUserId());
            RequestHelper.requestJsonWithToast(this, "https://promo.example/promotion-2019/api/v1/vote/getOpenIdByToken", params, new LotteryTokenCallback(this), true,
                    false);
        } else {
            DialogUtils.showConfirmDialog(this, null, "您当前还未登陆，请先登录后再回来吧", "取消", "去登录", (dialog, which) -> {
                // The positive button just leaves this screen, and any other button opens the
                // login flow.
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    dialog.dismiss();
                    finish();
                } else {
                    Intent intent = new Intent(this, SplashActivity.class);
                    intent.putExtra("login", true);
                    intent.putExtra("kick", false);
                    // NEW_TASK together with CLEAR_TASK empties the back stack, so the splash
                    // screen becomes the only activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    dialog.dismiss();
                    finish();
                }
            });
        }
    }

    /**
     * 开始抽奖
     */
    private void drawPrize() {
        Map<String, String> params = new HashMap<>();
        // Either value may still be null if the openId reply has not arrived; HashMap accepts null
        // values.
        params.put("token", token);
        params.put("openId", openId);
        RequestHelper.requestJsonWithToast(this, "https://promo.example/promotion-2019/api/v1/vote/draw_prize", params, new LotteryStartCallback(this), true,
                true);
    }

    /**
     * 抽奖次数
     */
    final void loadDrawCount() {
        // Only the token is sent. The dialog dismissal above calls this after each draw.
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        RequestHelper.requestJsonWithToast(this, "https://promo.example/promotion-2019/api/v1/vote/getLotteryDrawNumByOpenId", params, new LotteryCountCallback(this), true,
                true);
    }

    /**
     * The binder's listeners send all three buttons here.
     */
    @OnClick({R.id.ibBack, R.id.btnRule, R.id.btnLog})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.ibBack:
                finish();
                break;
            case R.id.btnRule:
                // 规则
                String rules = PrefsHelper.getString(this, "sp_lottery_rules", "");
                StaffNoticeDialog dialog = new StaffNoticeDialog(this, new String[]{rules}, "抽奖规则");
                dialog.setOnDismissListener(dialog1 -> {
                });
                dialog.show();
                break;

            case R.id.btnLog:
                // If either id is missing, the login and openId flow runs again instead of opening
                // the log.
                if (StringUtil.isEmpty((CharSequence) token) || StringUtil.isEmpty((CharSequence) openId)) {
                    checkLoginAndGetOpenId();
                } else {
                    Intent intentl = new Intent(this, LotteryLogActivity.class);
                    intentl.putExtra("token", token);
                    intentl.putExtra("openId", openId);
                    startActivity(intentl);
                }
                break;
        }
    }

    /**
     * Closing this non-cancelable dialog also finishes the activity.
     */
    final void showResultDialog(String message, String remaining) {
        StaffNoticeDialog dialog = new StaffNoticeDialog(this, new String[]{remaining}, message);
        dialog.setOnDismissListener(dialog1 -> finish());
        dialog.setCancelable(false);
        dialog.show();
    }
}
