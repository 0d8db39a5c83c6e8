/*
 * Exercises the personal tab of the main screen: user info, password change, message-notification
 * switches, version check and logout. openMine logs in, opens the main activity and clicks the
 * fourth tab. Most tests start there, capture the next started intent and build the target
 * activity from it. Results are checked in the UI and also through LoginInfoDao, Session or the
 * test server. The version tests change the installed version name or AppConfig.HOST_URL to steer
 * what the check sees.
 */
package com.brinevan.ptgpsvm.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.brinevan.ptframe.AppConfig;
import com.brinevan.ptframe.utils.Session;
import com.brinevan.ptgpsvm.AppTestBase;
import com.brinevan.ptgpsvm.R;
import com.brinevan.ptgpsvm.dao.LoginInfoDao;
import com.brinevan.ptgpsvm.widget.FunctionItemView;
import com.brinevan.ptgpsvm.widget.SwitchButton;
import com.brinevan.ptgpsvm.widget.TabNavigator;

import com.sun.net.httpserver.HttpServer;

import fleet.FleetServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

/** 任务19（我的：个人信息、修改密码、消息设置、版本检查、退出登录） */
public class MineTest extends AppTestBase {

    private MainActivity openMine(String user, String pwd) {
        MainActivity main = openMain(login(user, pwd));
        // Tab index 3 is the fourth child of the navigator, which shows the views these tests
        // click.
        click(((TabNavigator) main.findViewById(R.id.tab_navigator)).getChildAt(3));
        return main;
    }

    @Test
    public void userInfoShowsTheLoggedInUser() {
        MainActivity main = openMine("zhangsan", "123456");
        click(main.findViewById(R.id.layout_user_info));
        // Robolectric records the start without launching it, so the info page is built from the
        // captured intent.
        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals("zhangsan", ((FunctionItemView) info.findViewById(R.id.user_info_name_fiv)).getItemValue());
        assertEquals("成都示例运输公司", ((FunctionItemView) info.findViewById(R.id.user_info_company_fiv)).getItemValue());
    }

    /**
     * Fills all three fields and presses the confirm menu item, so every validation case below
     * goes through this one call.
     */
    private static void fill(ChangePasswordActivity page, String old, String pwd, String confirm) {
        ((EditText) page.findViewById(R.id.tv_old_pwd)).setText(old);
        ((EditText) page.findViewById(R.id.tv_new_pwd)).setText(pwd);
        ((EditText) page.findViewById(R.id.confirm_pwd)).setText(confirm);
        shadowOf(page).clickMenuItem(R.id.confirm);
    }

    @Test
    public void changePasswordChecksThenLogsOut() {
        MainActivity main = openMine("zhangsan", "123456");
        click(main.findViewById(R.id.layout_edit_pwd));
        Intent toChange = shadowOf(main).getNextStartedActivityForResult().intent;
        ChangePasswordActivity page = Robolectric.buildActivity(ChangePasswordActivity.class, toChange).setup().get();

        // The first five cases each break one rule: empty old password, short old password
        // ("123"), empty new password, short new password ("654") and a confirm that does not
        // match. Only the wrong old password "000000" needs the server, so its message is waited
        // for instead of being read at once.
        fill(page, "", "654321", "654321");
        assertEquals("请输入原密码", alertText());
        fill(page, "123", "654321", "654321");
        assertEquals("密码长度不足", alertText());
        fill(page, "123456", "", "");
        assertEquals("请输入新密码", alertText());
        fill(page, "123456", "654", "654");
        assertEquals("密码长度不足", alertText());
        fill(page, "123456", "654321", "654322");
        assertEquals("两次输入的密码不一致", alertText());
        fill(page, "000000", "654321", "654321");
        idleUntil(() -> "原密码错误".equals(alertText()));

        // A correct change updates the stored local password. After two seconds of looper time the
        // page has finished with RESULT_OK.
        fill(page, "123456", "654321", "654321");
        idleUntil(() -> "密码修改成功".equals(alertText()));
        assertEquals("654321", new LoginInfoDao().getLastLoginInfo().password);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(page.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());

        // Handing RESULT_OK back to the main activity sends the user to login. The server now
        // accepts the new password, md5-hashed.
        shadowOf(main).receiveResult(toChange, Activity.RESULT_OK, null);
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(server.login("zhangsan", FleetServer.md5("654321")).get("r").getAsBoolean());
        // 本地没有这个用户时只是不成功
        assertFalse(new LoginInfoDao().updateLoginInfoPwdByUserId("nobody", "654321"));
    }

    @Test
    public void messageSettingsLoadAndStoreFlags() {
        // 没有当前登录信息：打开时提示，点开关也只是提示
        MessageSettingActivity none = Robolectric.buildActivity(MessageSettingActivity.class).setup().get();
        // When the page is built without logging in there is no current login info. The page says
        // so on opening and again on each switch click.
        assertEquals("没有当前登录信息", alertText());
        click(none.findViewById(R.id.switch_tire_pressure));
        assertEquals("没有当前登录信息", alertText());

        MainActivity main = openMine("zhangsan", "123456");
        click(main.findViewById(R.id.layout_message_setting));
        MessageSettingActivity settings = Robolectric.buildActivity(MessageSettingActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        SwitchButton tyre = settings.findViewById(R.id.switch_tire_pressure);
        SwitchButton devRm = settings.findViewById(R.id.switch_dev_rm);
        // 种子里的 flag 为 5：超速和断电开
        idleUntil(() -> !devRm.getValue());
        assertTrue(((SwitchButton) settings.findViewById(R.id.switch_overspeed)).getValue());
        assertTrue(((SwitchButton) settings.findViewById(R.id.switch_power_down)).getValue());
        assertFalse(tyre.getValue());

        // Tapping flips the switch at once. Waiting for no alert shows that the save ended without
        // an error prompt.
        click(tyre);
        assertTrue(tyre.getValue());
        idleUntil(() -> alertText() == null);

        // A fresh page built without an intent reloads the flags. Tyre pressure now reads on,
        // which shows the earlier change was stored; the test then turns it back off.
        MessageSettingActivity again = Robolectric.buildActivity(MessageSettingActivity.class).setup().get();
        SwitchButton tyreAgain = again.findViewById(R.id.switch_tire_pressure);
        idleUntil(tyreAgain::getValue);
        click(tyreAgain);
        idleUntil(() -> !tyreAgain.getValue() && alertText() == null);
    }

    @Test
    public void versionCheckUpToDateOrUpdate() {
        MainActivity main = openMine("zhangsan", "123456");
        click(main.findViewById(R.id.layout_check_version));
        idleUntil(() -> "已经是最新版本".equals(alertText()));

        // 本机装的是旧版本
        Context app = RuntimeEnvironment.getApplication();
        // Setting the installed version name to 0.9, below the server's 1.0, makes the next check
        // offer an update.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "0.9";
        MainActivity older = openMine("zhangsan", "123456");
        click(older.findViewById(R.id.layout_check_version));
        // The update dialog uses a custom view, so the appearance of its version text view shows
        // that the dialog is up.
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.text_version_value) != null);
        android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("发现新版本 1.0", ((TextView) dialog.findViewById(R.id.text_version_value)).getText().toString());
        // The left button queues a download. Its id is kept in Session under DOWNLOAD_ID_KEY and
        // is used here to find the request and check its APK URL.
        dialog.findViewById(com.brinevan.ptframe.R.id.alert_dialog_left_btn).performClick();
        long id = (Long) Session.get(MainMyInfoFragment.DOWNLOAD_ID_KEY);
        DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals("http://127.0.0.1/ptgpsvm.apk", shadowOf(shadowOf(dm).getRequest(id)).getUri().toString());
    }

    /** 回复不带 r、以 resultFlag 表示成败时照样按成功处理 */
    @Test
    public void replyWithResultFlagInsteadOfRCountsAsSuccess() throws Exception {
        // A local server on a free port answers every path with resultFlag true, version 1.0 and
        // no r field. The check must still report that the app is up to date.
        MainActivity main = openMine("zhangsan", "123456");
        HttpServer other = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        other.createContext("/", exchange -> {
            byte[] body = "{\"resultFlag\":true,\"ver\":\"1.0\"}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        other.start();
        String host = AppConfig.HOST_URL;
        // The version check goes to the host in AppConfig.HOST_URL, so it is pointed at the local
        // server. The finally block restores the host and stops the server even if the wait fails.
        AppConfig.HOST_URL = "http://127.0.0.1:" + other.getAddress().getPort();
        try {
            click(main.findViewById(R.id.layout_check_version));
            idleUntil(() -> "已经是最新版本".equals(alertText()));
        } finally {
            AppConfig.HOST_URL = host;
            other.stop(0);
        }
    }

    @Test
    public void logoutReturnsToLoginAndNextStartSkipsAutoLogin() {
        // Confirming logout finishes the main page and opens login. A launcher start of
        // LoadingActivity then goes to login after 2.1 seconds of looper time, instead of logging
        // in automatically.
        MainActivity main = openMine("zhangsan", "123456");
        click(main.findViewById(R.id.layout_logout));
        assertEquals("确定要退出登录吗？", alertText());
        ShadowAlertDialog.getLatestAlertDialog().findViewById(com.brinevan.ptframe.R.id.alert_dialog_left_btn).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());

        LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertEquals(LoginActivity.class.getName(), shadowOf(loading).getNextStartedActivity().getComponent().getClassName());
    }
}
