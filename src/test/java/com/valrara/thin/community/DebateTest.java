package com.valrara.thin.community;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import com.valrara.thin.R;
import com.valrara.thin.TestSupport;
import com.valrara.thin.action.UserManager;
import com.valrara.thin.activity.CompetitionActivity;
import com.valrara.thin.activity.MainActivity;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DebateTest {

    @BeforeClass
    public static void startServer() {
        TestSupport.server();
    }

    /** The seed's debate 31, opened as its home banner opens it, and a vote for the positive side. */
    @Test
    public void voteInADebate() throws Exception {
        MainActivity main = TestSupport.loginToHome("13900020001", "secret1");
        CompetitionActivity debate = Robolectric.buildActivity(CompetitionActivity.class,
                new Intent(main, CompetitionActivity.class).putExtra("topic_id", "31")).setup().get();
        TextView positive = debate.findViewById(R.id.tv_positive);
        TestSupport.awaitRunning(() -> "应该吃".contentEquals(positive.getText()));

        debate.findViewById(R.id.ll_positive).performClick();
        TestSupport.awaitRunning(() -> "投票成功！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("100%的人选择", ((TextView) debate.findViewById(R.id.tv_positive_number)).getText().toString());
        JSONObject state = new JSONObject(TestSupport.post("debate/query_user_state", "token", UserManager.getToken(), "id", "31"));
        assertEquals(1, state.getJSONObject("data").getInt("vote_state"));
    }
}
