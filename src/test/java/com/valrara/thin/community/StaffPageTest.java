/*
 * Opens a staff member's page from a debate in the server's seed data. The debate screen is built
 * by its intent with topic_id "31" and lists one reply. Tapping the name on that reply starts the
 * staff screen. The test then checks the userID extra, the profile fields and the staff member's
 * list of answers.
 */
package com.valrara.thin.community;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.valrara.thin.R;
import com.valrara.thin.TestSupport;
import com.valrara.thin.activity.CompetitionActivity;
import com.valrara.thin.activity.MainActivity;
import com.valrara.thin.activity.StaffPersonDetailActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StaffPageTest {

    /**
     * Once per class; the debate and the staff account come from the server's seed data, not from
     * this test.
     */
    @BeforeClass
    public static void startServer() {
        TestSupport.server();
    }

    /** The consultant's opening reply in the seed's debate 31: the name on it opens the staff page with the consultant's profile. */
    @Test
    public void openAStaffPage() {
        MainActivity main = TestSupport.loginToHome("13900140001", "secret1");
        // Built directly with the debate's id, since the test starts the screen by its intent.
        CompetitionActivity debate = Robolectric.buildActivity(CompetitionActivity.class,
                new Intent(main, CompetitionActivity.class).putExtra("topic_id", "31")).setup().get();
        ListView list = debate.findViewById(R.id.my_list);
        // The adapter arrives after loading, so it is checked for null before the rows are
        // counted.
        TestSupport.awaitRunning(() -> list.getAdapter() != null && Community.rows(list) == 1);
        int position = list.getHeaderViewsCount();
        TextView name = list.getAdapter().getView(position, null, list).findViewById(R.id.tv_name);

        // The name view, not the row, is what opens the staff page.
        name.performClick();
        StaffPersonDetailActivity staff = TestSupport.next(debate, StaffPersonDetailActivity.class);
        // The staff page is told which user to show only through this extra.
        assertEquals("7", staff.getIntent().getStringExtra("userID"));
        TextView sign = staff.findViewById(R.id.tv_person_sign);
        // Profile fields load after the screen opens, so the sign is waited for before the
        // nickname is read straight away.
        TestSupport.awaitRunning(() -> "国家二级营养师".contentEquals(sign.getText()));
        assertEquals("王顾问", ((TextView) staff.findViewById(R.id.tv_nick_name)).getText().toString());
        ListView answered = staff.findViewById(R.id.my_list);
        TestSupport.awaitRunning(() -> answered.getAdapter() != null && Community.rows(answered) == 1);
    }
}
