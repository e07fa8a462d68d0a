/*
 * Checks the 问题 tab of two person pages. The first is the user's own page, showing the question
 * the user posted. The second is another account's page, reached from the author's name on the
 * community tab's first record. Questions are posted to channel 2 with an empty title.
 */
package com.valrara.thin.community;

import android.widget.TextView;

import com.valrara.thin.R;
import com.valrara.thin.TestSupport;
import com.valrara.thin.action.UserManager;
import com.valrara.thin.activity.MainActivity;
import com.valrara.thin.activity.PersonDetailNewActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PersonPageTest {

    @BeforeClass
    public static void startServer() {
        TestSupport.server();
    }

    /** The user's own page's question; then the author's page, from the author's name on a record, with the author's question. */
    @Test
    public void openAPersonPage() {
        String author = Community.author("13900040001");
        Community.topic(author, "1", "早餐", "燕麦加鸡蛋");
        // author("13900040001") gives the nickname author040001, which is "author" followed by the
        // phone from index 5.
        Community.topic(author, "2", "", "早餐吃什么不容易饿？");
        MainActivity main = TestSupport.loginToHome("13900040002", "secret1");
        Community.topic(UserManager.getToken(), "2", "", "晚饭几点吃最好？");
        Community.questions(Community.ownPage(main), 1);

        // ownPage left the main screen on the Me tab. openAuthor taps the community tab again and
        // picks its first row, the author's channel 1 record.
        PersonDetailNewActivity person = Community.openAuthor(main, "author040001");
        TextView name = person.findViewById(R.id.tv_nick_name);
        TestSupport.awaitRunning(() -> "author040001".contentEquals(name.getText()));
        Community.questions(person, 1);
    }
}
