/*
 * Exercises event and banner screens after a login: the prize pop-up and start page, the awards
 * list, debater recruitment, the player vote, recommended articles, a liked banner article and the
 * treatment page. Each test logs in with its own phone number, so rows one test posts do not show
 * up in another. Server state is changed behind the app with TestSupport.post, and a freshly built
 * activity then shows the result. The open helper builds a Banner and lets Banner.doAction choose
 * the screen. The bridge helper calls a method of the WebView's JavaScript interface by
 * reflection, as the page's script would.
 */
package com.valrara.thin.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.valrara.thin.R;
import com.valrara.thin.TestSupport;
import com.valrara.thin.action.UserManager;
import com.valrara.thin.activity.CompetitionApplyActivity;
import com.valrara.thin.activity.CompetitionWebActivity;
import com.valrara.thin.activity.EventActivity;
import com.valrara.thin.activity.EventAwardActivity;
import com.valrara.thin.activity.EventJoinActivity;
import com.valrara.thin.activity.EventStartActivity;
import com.valrara.thin.activity.MainActivity;
import com.valrara.thin.activity.RecommendedArticleActivity;
import com.valrara.thin.activity.TreatmentWebActivity;
import com.valrara.thin.activity.WebViewActivity;
import com.valrara.thin.activity.WebViewWithNumberActivity;
import com.valrara.thin.activity.WorldCupPlayerActivity;
import com.valrara.thin.model.Banner;
import com.valrara.thin.widget.PrizeDetailDialog;
import com.valrara.thin.widget.WcPlayerDialog;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;

@RunWith(RobolectricTestRunner.class)
public class EventScreensTest {

    @BeforeClass
    public static void startServer() {
        // Runs once per class, before any test.
        TestSupport.server();
    }

    /** The prize pop-up after login opens the published ranking; the event's start page shows the sign-up time and opens the form, or, once signed up, the event. */
    @Test
    public void prizePopUpAndEventStart() {
        MainActivity main = TestSupport.loginToHome("13900015001", "secret1");
        // The pop-up appears only after the login work, so the test polls for it, and searches by
        // type because other dialogs may also be shown.
        TestSupport.awaitRunning(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof PrizeDetailDialog));
        ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof PrizeDetailDialog).findFirst().get().findViewById(R.id.prize_detail_btn).performClick();
        WebViewActivity ranking = TestSupport.next(main, WebViewActivity.class);
        assertEquals("排行榜", ranking.getTitleText());
        // The expected URL carries time=1 and the current user's id, so it is built with the same
        // UserManager getter the app reads.
        assertEquals("http://api.example/thin/static/activity/ranking.html?time=1&customerId=" + UserManager.getUserId(),
                shadowOf((WebView) ranking.findViewById(R.id.webview)).getLastLoadedUrl());

        EventStartActivity start = Robolectric.buildActivity(EventStartActivity.class, new Intent(main, EventStartActivity.class)).setup().get();
        TextView time = start.findViewById(R.id.tv_time);
        // Waiting for the exact sign-up range confirms the start page has finished loading before
        // the join button is tapped.
        TestSupport.awaitRunning(() -> "2020.01.01~2100.01.01".contentEquals(time.getText()));
        assertEquals("报名时间", ((TextView) start.findViewById(R.id.tv_time_tag)).getText().toString());
        start.findViewById(R.id.btn_join).performClick();
        // With no application yet, the join button starts the sign-up form.
        TestSupport.next(start, EventJoinActivity.class);

        // Signs the user up directly on the server with the fields the form would send, so the
        // start page built next finds an existing application.
        TestSupport.post("activity/apply", "token", UserManager.getToken(), "name", "王五", "phone", "13900015001", "store_id", "1001", "initial_weight", "70");
        // A new start page is built because the first one loaded its state before the sign-up
        // existed.
        EventStartActivity joined = Robolectric.buildActivity(EventStartActivity.class, new Intent(main, EventStartActivity.class)).setup().get();
        TestSupport.next(joined, EventActivity.class);
        // Once the user is signed up, the start page forwards to EventActivity and finishes
        // itself.
        assertTrue(joined.isFinishing());
    }

    /** The awards list shows the prize items the server lists (rows kept under the type its loader reads). */
    @Test
    public void eventAwards() {
        MainActivity main = TestSupport.loginToHome("13900015002", "secret1");
        EventAwardActivity awards = Robolectric.buildActivity(EventAwardActivity.class, new Intent(main, EventAwardActivity.class)).setup().get();
        ListView list = awards.findViewById(R.id.my_list);
        // When a ListView has header or footer views, its getAdapter count includes them, so they
        // are subtracted to count exactly the 2 award items.
        TestSupport.awaitRunning(() -> list.getAdapter() != null && list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 2);
    }

    /** The debater banner opens the recruitment page; 我要申请 opens the form, and a sent application reads as waiting. */
    @Test
    public void debaterRecruitment() throws Exception {
        MainActivity main = TestSupport.loginToHome("13900015003", "secret1");
        // A debate_apply banner with an empty url opens the recruitment page; open sets
        // topicCompetitionId to 31, which comes back below as the topic_id extra.
        CompetitionWebActivity page = open(main, "debate_apply", "", CompetitionWebActivity.class);
        assertEquals("http://web.example/thin/static/debate/index.html?have", shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
        TextView submit = page.findViewById(R.id.btn_submit);
        assertEquals("我要申请", submit.getText().toString());
        submit.performClick();
        // started returns the launched Intent without building its activity, so only the extra is
        // checked.
        assertEquals("31", TestSupport.started(page, CompetitionApplyActivity.class).getStringExtra("topic_id"));

        // Posts an application for topic 31 with empty content, so the page opened next shows the
        // waiting text instead of the apply button.
        TestSupport.post("debate/create_apply", "token", UserManager.getToken(), "id", "31", "content", "[]");
        CompetitionWebActivity again = open(main, "debate_apply", "", CompetitionWebActivity.class);
        TestSupport.awaitRunning(() -> "你已申请，请等待结果公布".contentEquals(again.<TextView>findViewById(R.id.btn_submit).getText()));
        // Calls closeActivity as the page's script would; it shows the save toast and finishes the
        // screen.
        bridge(again, "closeActivity");
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        assertTrue(again.isFinishing());
    }

    /** The player banner lists the players; a like is voted once and the row reads 已赞; the rules name the vote's last day. */
    @Test
    public void likeAWorldCupPlayer() {
        MainActivity main = TestSupport.loginToHome("13900015004", "secret1");
        WorldCupPlayerActivity players = open(main, "worldcup_player", "", WorldCupPlayerActivity.class);
        ListView list = players.findViewById(R.id.my_list);
        // Events.inList builds each row through getView and searches that row's view tree,
        // returning null until the name appears.
        TestSupport.awaitRunning(() -> list.getAdapter() != null && Events.inList(list, "张三") != null);
        ((View) Events.inList(list, "张三").getParent()).findViewById(R.id.tv_like).performClick();
        TestSupport.awaitRunning(() -> "投票成功".equals(ShadowToast.getTextOfLatestToast()));
        // Each poll rebuilds the row from the adapter, so the label reflects the adapter's data
        // after the vote.
        TestSupport.awaitRunning(() -> "已赞".contentEquals(((View) Events.inList(list, "张三").getParent()).<TextView>findViewById(R.id.tv_like).getText()));
        assertTrue(TestSupport.post("worldcup/list_player", "token", UserManager.getToken()).contains("\"is_like\":\"1\""));
        // The right action text belongs to the hosted fragment's view; Events.fragment returns the
        // first fragment the manager lists.
        Events.fragment(players).requireView().findViewById(R.id.action_text_right).performClick();
        String rules = ((TextView) ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof WcPlayerDialog).findFirst().get().findViewById(R.id.tv_content)).getText().toString();
        // rules doubles as the assertion message, so a failure prints the whole rules text.
        assertTrue(rules, rules.endsWith("2018年7月10日-1日"));
    }

    /** 为您推荐 on the home tab lists the recommended articles; a recommended one opens in the web page screen. */
    @Test
    public void recommendedArticles() {
        MainActivity main = TestSupport.loginToHome("13900015005", "secret1");
        // The recommend button exists only after the home tab has built its content.
        TestSupport.awaitRunning(() -> main.findViewById(R.id.btn_recommend) != null);
        main.findViewById(R.id.btn_recommend).performClick();
        RecommendedArticleActivity articles = TestSupport.next(main, RecommendedArticleActivity.class);
        ListView list = articles.findViewById(R.id.my_list);
        TestSupport.awaitRunning(() -> list.getAdapter() != null && Events.inList(list, "早餐怎么吃") != null);
        assertTrue(Events.inList(list, "控制饮食、规律运动、充足睡眠") != null);
        // The await above has already found this title, so the loop stops at its position.
        int row = 0;
        while (Events.withText(list.getAdapter().getView(row, null, list), "早餐怎么吃") == null) {
            row++;
        }
        // row comes from list.getAdapter(), whose positions include any header views, so it is the
        // position performItemClick expects; a null view still runs the item click listener.
        list.performItemClick(null, row, 0);
        WebViewActivity page = TestSupport.next(articles, WebViewActivity.class);
        // The article page URL is built from the server's base URL plus the article's static page.
        assertEquals(TestSupport.server().baseUrl() + "/static/article12.html", shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    /** The home banner's article shows its counts; a like adds one on the page and on the server, a second tap takes it back. */
    @Test
    public void likeTheBannerArticle() throws Exception {
        MainActivity main = TestSupport.loginToHome("13900015007", "secret1");
        TestSupport.tapBanner(main);
        WebViewWithNumberActivity article = TestSupport.next(main, WebViewWithNumberActivity.class);
        TextView likes = article.findViewById(R.id.tv_like_num);
        // The banner's article is id 11, queried below; it starts with zero likes.
        TestSupport.awaitRunning(() -> "0".contentEquals(likes.getText()));

        article.findViewById(R.id.ll_like).performClick();
        TestSupport.awaitRunning(() -> "1".contentEquals(likes.getText()));
        // The like count is checked on the server as well as on the page.
        assertEquals(1, new JSONObject(TestSupport.post("article/query_article", "id", "11")).getJSONObject("data").getInt("like_num"));
        // A second tap on the same like view takes the like back; the count returns to 0 and the
        // cancel toast shows.
        article.findViewById(R.id.ll_like).performClick();
        TestSupport.awaitRunning(() -> "0".contentEquals(likes.getText()));
        assertEquals("取消成功", ShadowToast.getTextOfLatestToast());
    }

    /** The treatment banner opens its page with the user's token; the page's close call closes it. */
    @Test
    public void treatmentPage() throws Exception {
        MainActivity main = TestSupport.loginToHome("13900015006", "secret1");
        TreatmentWebActivity page = open(main, "big_treatment", "http://web.example/thin/static/treatment.html", TreatmentWebActivity.class);
        assertEquals("http://web.example/thin/static/treatment.html?token=" + UserManager.getToken(), shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
        bridge(page, "closeActivity");
        assertTrue(page.isFinishing());
    }

    /** The screen that a banner of this kind (as an administrator sets it) opens. */
    private static <T extends Activity> T open(MainActivity main, String other, String url, Class<T> cls) {
        // Only other, url, title and topicCompetitionId are set; doAction picks the screen from
        // these, and the id 31 is what the debate test expects back.
        Banner banner = new Banner();
        banner.other = other;
        banner.url = url;
        banner.title = "活动";
        banner.topicCompetitionId = "31";
        Banner.doAction(main, banner);
        // Returns the screen doAction started, typed as the caller's class.
        return TestSupport.next(main, cls);
    }

    /** The page's JavaScript calling the app's bridge. */
    private static void bridge(Activity page, String method) throws Exception {
        // Fetches the object the page registered under the name android.
        Object js = shadowOf((WebView) page.findViewById(R.id.webview)).getJavascriptInterface("android");
        // getDeclaredMethod finds only a no-argument method declared on that class itself;
        // setAccessible lets it be called even when it is not public.
        Method m = js.getClass().getDeclaredMethod(method);
        m.setAccessible(true);
        m.invoke(js);
    }
}
