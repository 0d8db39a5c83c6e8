/*
 * UI tests for the main screen. They cover the tabs and the organisation menu item tied to the
 * home page, opening on the message tab from a push notification, and the unread-message red
 * point. They also cover exit by pressing back twice, the statistics page with the nested web
 * pages it opens, and the one-time guide screen. Every test logs in as the seeded user first.
 */
package com.brinevan.ptgpsvm.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;

import com.brinevan.ptframe.view.GuideActivity;
import com.brinevan.ptframe.view.RecursiveWebActivity;
import com.brinevan.ptgpsvm.AppTestBase;
import com.brinevan.ptgpsvm.R;
import com.brinevan.ptgpsvm.dao.PushMsgInfoDao;
import com.brinevan.ptgpsvm.pojo.PushMsgInfo;
import com.brinevan.ptgpsvm.pojo.UserCacheData;
import com.brinevan.ptgpsvm.widget.TabNavigator;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;


/** 任务5（主界面）、18（统计页与 RecursiveWebActivity）、20（引导页） */
public class MainScreenTest extends AppTestBase {

    private static boolean organizeVisible(MainActivity main) {
        // Idles first so pending main-thread work has run before the options menu is read.
        shadowOf(Looper.getMainLooper()).idle();
        Menu menu = shadowOf(main).getOptionsMenu();
        return menu.findItem(R.id.show_organize).isVisible();
    }

    @Test
    public void opensOnHomeAndTabsSwitchPagesAndMenu() {
        MainActivity main = openMain(login("zhangsan", "123456"));
        ViewPager pager = main.findViewById(R.id.view_pager);
        TabNavigator tabs = main.findViewById(R.id.tab_navigator);
        assertEquals("车辆监控", main.getTitle().toString());
        assertEquals(0, pager.getCurrentItem());
        assertTrue(organizeVisible(main));

        // Tab 2 switches the pager to page 2 and hides the organisation item; going back to tab 0
        // shows it again.
        click(tabs.getChildAt(2));
        assertEquals(2, pager.getCurrentItem());
        assertFalse(organizeVisible(main));
        click(tabs.getChildAt(0));
        assertTrue(organizeVisible(main));
    }

    @Test
    public void fromPushNotificationOpensMessageTab() {
        // The extra is added to the intent login produced before the main screen is built from it,
        // and the screen then opens on page 1 instead of page 0.
        Intent intent = login("zhangsan", "123456").putExtra(MainActivity.IS_FROM_PUSH_NOTIFICATION, true);
        MainActivity main = openMain(intent);
        assertEquals(1, ((ViewPager) main.findViewById(R.id.view_pager)).getCurrentItem());
    }

    @Test
    public void unreadMessagePutsRedPointOnMessageTab() throws Exception {
        Intent intent = login("zhangsan", "123456");
        PushMsgInfo msg = new PushMsgInfo();
        msg.mid = "m1";
        msg.msgid = "m1";
        msg.type = "1";
        msg.title = "超速";
        msg.time = "2026-12-16 09:00:00";
        msg.userid = "u1";
        // The message is stored for user u1 before the main screen opens, so it is already unread
        // when the tabs are drawn.
        PushMsgInfoDao.getInstance().savePushMsgInfo(msg, "u1");

        MainActivity main = openMain(intent);
        TabNavigator tabs = main.findViewById(R.id.tab_navigator);
        View point = tabs.getChildAt(1).findViewById(R.id.red_point_img);
        assertEquals(View.VISIBLE, point.getVisibility());
        // A width above zero shows the red point is laid out and not only marked visible; tab 3
        // has no unread item, so its point stays gone.
        assertTrue(point.getWidth() > 0);
        assertEquals(View.GONE, tabs.getChildAt(3).findViewById(R.id.red_point_img).getVisibility());
    }

    @Test
    public void backTwiceWithinInterval() throws Exception {
        Intent intent = login("zhangsan", "123456");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        MainActivity main = controller.get();
        // The cache is loaded now so the test can later show that exiting discarded this in-memory
        // instance.
        UserCacheData cache = UserCacheData.load();
        assertEquals("zhangsan", cache.user);

        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        // 间隔按真实时间计
        Thread.sleep(1600);
        // Pressed 1.6 s after the first press, which is outside the window, so it counts as a new
        // first press and the screen stays.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(main.isFinishing());

        Thread.sleep(500);
        // Pressed 0.5 s after that, inside the window, so the screen finishes; the window is
        // therefore longer than 0.5 s and shorter than 1.6 s.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(main.isFinishing());
        // 内存中的用户缓存已清除，再取时重新读出
        org.junit.Assert.assertNotSame(cache, UserCacheData.load());
    }

    @Test
    public void statisticsLoadsReportAndLinksOpenRecursivePages() {
        MainActivity main = openMain(login("zhangsan", "123456"));
        click(((TabNavigator) main.findViewById(R.id.tab_navigator)).getChildAt(2));
        WebView web = main.findViewById(R.id.main_webview);
        // The statistics page loads a report URL whose query carries the user id, unit id, current
        // login code and URL-encoded unit name.
        String url = shadowOf(web).getLastLoadedUrl();
        String code = new com.brinevan.ptgpsvm.dao.LoginInfoDao().getCurrentLoginInfo().code;
        assertTrue(url, url.endsWith("?userId=u1&unitId=1&code=" + code + "&unitName=" + Uri.encode("成都示例运输公司")));

        String link = "https://h5.report.example/report/day.html";
        // On the main screen's page the client intercepts the link, returning true, and opens it
        // in a new RecursiveWebActivity instead of loading it in place.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link));
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(RecursiveWebActivity.class.getName(), next.getComponent().getClassName());

        ActivityController<RecursiveWebActivity> pageController = Robolectric.buildActivity(RecursiveWebActivity.class, next).setup();
        RecursiveWebActivity page = pageController.get();
        WebView pageWeb = page.findViewById(com.brinevan.ptframe.R.id.web_view);
        assertEquals(link, shadowOf(pageWeb).getLastLoadedUrl());
        Menu menu = shadowOf(page).getOptionsMenu();
        // A page opened this way keeps the confirm item hidden.
        assertFalse(menu.findItem(com.brinevan.ptframe.R.id.confirm).isVisible());

        String second = "https://h5.report.example/report/detail.html";
        // 页面内的链接由 WebView 自己打开，记入历史
        assertFalse(shadowOf(pageWeb).getWebViewClient().shouldOverrideUrlLoading(pageWeb, second));
        shadowOf(pageWeb).pushEntryToHistory(link);
        shadowOf(pageWeb).pushEntryToHistory(second);
        // With two history entries, the first back press goes back inside the WebView and the
        // screen stays; the second, with no history left, finishes the screen.
        page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(link, pageWeb.getUrl());
        assertFalse(page.isFinishing());
        page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(page.isFinishing());

        RecursiveWebActivity terminalPage = Robolectric.buildActivity(RecursiveWebActivity.class, next).setup().get();
        WebView terminalWeb = terminalPage.findViewById(com.brinevan.ptframe.R.id.web_view);
        // A link carrying terminal=1 makes the page show the confirm item.
        shadowOf(terminalWeb).getWebViewClient().shouldOverrideUrlLoading(terminalWeb, link + "?a=2&terminal=1");
        assertTrue(shadowOf(terminalPage).getOptionsMenu().findItem(com.brinevan.ptframe.R.id.confirm).isVisible());
    }

    @Test
    public void guideShowsOncePerScreenAndTapCloses() {
        MainActivity main = openMain(login("zhangsan", "123456"));
        main.showGuide(R.layout.activity_loading);
        Intent guideIntent = shadowOf(main).getNextStartedActivity();
        assertEquals(GuideActivity.class.getName(), guideIntent.getComponent().getClassName());
        // The second call with the same layout starts nothing, so each layout's guide is shown
        // only once.
        main.showGuide(R.layout.activity_loading);
        assertNull(shadowOf(main).getNextStartedActivity());

        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, guideIntent).setup().get();
        // Tapping the guide content finishes the guide screen.
        guide.findViewById(com.brinevan.ptframe.R.id.guide_content).performClick();
        assertTrue(guide.isFinishing());
    }
}
