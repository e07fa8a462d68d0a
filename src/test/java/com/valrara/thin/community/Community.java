package com.valrara.thin.community;

import android.content.Context;
import android.database.Cursor;
import android.widget.ListView;
import android.widget.TextView;

import com.valrara.thin.R;
import com.valrara.thin.TestSupport;
import com.valrara.thin.activity.MainActivity;
import com.valrara.thin.activity.PersonDetailNewActivity;
import com.valrara.thin.activity.SocialDetailActivity;
import com.valrara.thin.fragment.MineFragment;
import com.valrara.thin.fragment.TopicQuestionListFragment;
import com.valrara.thin.fragment.UserDynamicFragment2;
import com.valrara.thin.provider.ThinContract;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;


import org.json.JSONObject;

import java.util.Map;


/** Fixtures and steps of the community tests: another user's posts, the community tab, opening what a click starts. */
final class Community {
    private Community() {
    }

    /** Registers another account and answers its token. */
    static String author(String phone) {
        return author(phone, "secret9");
    }

    static String author(String phone, String password) {
        try {
            String reply = TestSupport.post("user/register", "phone", phone, "password", TestSupport.md5(password), "nickname", "author" + phone.substring(5));
            return new JSONObject(reply).getJSONObject("data").getString("token");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** A topic of the author in the channel; answers its id. */
    /** A reply to the topic, as its author sends it; returns the reply's id. */
    static String reply(String token, String topicId, String text) {
        try {
            return new JSONObject(TestSupport.post("topic/reply_topic", "token", token, "topic_id", topicId,
                    "content", new JSONObject().put("text", text).toString())).getJSONObject("data").getString("id");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    static String topic(String token, String channel, String title, String text) {
        try {
            String reply = TestSupport.post("topic/create_topic", "token", token, "channel", channel, "title", title,
                    "content", new JSONObject().put("text", text).toString());
            return new JSONObject(reply).getString("data");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Ten points for the account, from the task of weighing twice a day. */
    static void earn(String token) {
        TestSupport.post("task/execute_task", "token", token, "id", "61");
        TestSupport.post("task/execute_task", "token", token, "id", "61");
    }

    /** The topic passes review, as an administrator approves it on the server. */
    @SuppressWarnings("unchecked")
    static void approve(String id) {
        for (Map<String, Object> topic : TestSupport.table("topics")) {
            if (id.equals(String.valueOf(topic.get("id")))) topic.put("status", 1);
        }
    }

    /** A column of the topic as the app stored it. */
    static String local(Context context, String topicId, String column) {
        try (Cursor c = context.getContentResolver().query(ThinContract.Topic.contentUri, null, "topic_id=?", new String[]{topicId}, null)) {
            return c != null && c.moveToFirst() ? c.getString(c.getColumnIndex(column)) : null;
        }
    }

    /** The topic as the server stand-in holds it. */
    static JSONObject topicOnServer(String id) {
        try {
            return new JSONObject(TestSupport.post("topic/query_topic", "id", id)).getJSONObject("data").getJSONObject("topic");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Opens the community tab (tab 1) and waits for its list to show n rows. */
    static ListView communityTab(MainActivity main, int rows) {
        return tabList(main, R.id.indicator_two, MineFragment.class, rows);
    }

    /** Taps the person page's 问题 tab and waits for its list to show n rows. */
    static ListView questions(PersonDetailNewActivity page, int rows) {
        return tabList(page, R.id.radio_right, TopicQuestionListFragment.class, rows);
    }

    /** Taps the person page's 分享 tab and waits for its list to show n rows. */
    static ListView shares(PersonDetailNewActivity page, int rows) {
        return tabList(page, R.id.radio_mid, UserDynamicFragment2.class, rows);
    }

    /** Opens the user's own page from the Me tab's head. */
    static PersonDetailNewActivity ownPage(MainActivity main) {
        main.findViewById(R.id.indicator_four).performClick();
        TestSupport.awaitRunning(() -> main.findViewById(R.id.person_icon) != null);
        main.findViewById(R.id.person_icon).performClick();
        return TestSupport.next(main, PersonDetailNewActivity.class);
    }

    /** Taps the tab's button and waits for the list of the tab's fragment (of the class) to show n rows. */
    private static ListView tabList(FragmentActivity screen, int button, Class<?> tab, int rows) {
        screen.findViewById(button).performClick();
        ListView[] list = new ListView[1];
        TestSupport.awaitRunning(() -> {
            for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
                if (tab.isInstance(f) && f.getView() != null) list[0] = f.getView().findViewById(R.id.my_list);
            }
            return list[0] != null && list[0].getAdapter() != null && rows(list[0]) >= rows;
        });
        return list[0];
    }

    static int rows(ListView list) {
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** Clicks the list's row (0 = the first row after the headers) as a tap does. */
    static void pick(ListView list, int row) {
        int position = row + list.getHeaderViewsCount();
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
    }

    /** The page of the first record's author, opened from the author's name on the record. */
    static PersonDetailNewActivity openAuthor(MainActivity main, String nickname) {
        pick(communityTab(main, 1), 0);
        SocialDetailActivity detail = TestSupport.next(main, SocialDetailActivity.class);
        TextView nick = detail.findViewById(R.id.tv_nick_name);
        TestSupport.awaitRunning(() -> nickname.contentEquals(nick.getText()));
        nick.performClick();
        return TestSupport.next(detail, PersonDetailNewActivity.class);
    }
}
