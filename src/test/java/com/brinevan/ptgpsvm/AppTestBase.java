/*
 * Shared base for the UI tests. The static fleet server is started once and then reused by every
 * subclass. Before each test it restarts from its seed on the same port, and after each test the
 * app's process-wide state is wiped. The helpers drive screens as a user would and pump
 * Robolectric's main looper, using both real sleeps and looper time. login returns the intent the
 * login screen starts, and openMain turns that intent into a running main screen.
 */
package com.brinevan.ptgpsvm;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import android.widget.EditText;

import com.brinevan.ptframe.utils.Session;
import com.brinevan.ptgpsvm.common.utils.PTSharedPreferences;
import com.brinevan.ptgpsvm.view.LoginActivity;
import com.brinevan.ptgpsvm.view.MainActivity;

import de.greenrobot.event.EventBus;
import fleet.FleetServer;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.xutils.DbManager;
import org.xutils.x;

import java.lang.reflect.Field;
import java.net.URI;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * 测试的共同部分：车队服务器替身在 127.0.0.1 上运行，应用经 ptgps.host.url 指向它；
 * 每个测试后清掉进程内留下的会话、缓存、数据库和 EventBus。
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /**
     * Static so it outlives each test class; because of the null check in startServer, only the
     * first class to run starts it.
     */
    protected static FleetServer server;

    private static final String SEED = "stubs/server/fleet/fleet-seed.json";

    @BeforeClass
    public static void startServer() throws Exception {
        if (server == null) {
            server = FleetServer.start(SEED, 0);
        }
        System.setProperty("ptgps.host.url", server.getBaseUrl());
    }

    /** 每个测试从种子数据重新开始：服务器在同一端口上重启 */
    @Before
    public void freshServer() throws Exception {
        // The port is read back from the base URL so the restarted server answers on the address
        // already stored in ptgps.host.url.
        int port = new URI(server.getBaseUrl()).getPort();
        server.stop();
        server = FleetServer.start(SEED, port);
    }

    @After
    public void cleanProcessState() throws Exception {
        Session.clear();
        PTApplication.getLruCache().evictAll();
        DbManager db = x.getDb(new DbManager.DaoConfig().setDbName("PTBox").setDbVersion(1));
        db.dropDb();
        db.close();
        // 换一个新的默认 EventBus：旧的还挂着上个测试的订阅者，它投向主线程的消息也随主线程的队列一起被清掉了
        Field defaultInstance = EventBus.class.getDeclaredField("defaultInstance");
        defaultInstance.setAccessible(true);
        // With the static field set to null, the next EventBus.getDefault() builds a fresh bus
        // that has no subscribers.
        defaultInstance.set(null, null);
    }

    /** 像用户一样在登录界面登录，返回登录后要打开的主界面的 intent */
    protected static Intent login(String name, String pwd) {
        PTSharedPreferences.setTermsOfUser(true);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.user_name)).setText(name);
        ((EditText) login.findViewById(R.id.user_pwd)).setText(pwd);
        click(login.findViewById(R.id.login_btn));
        return nextStarted(login);
    }

    /** 打开登录后的主界面，略过它启动时的权限请求 */
    protected static MainActivity openMain(Intent intent) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedActivity removes the intent it returns, so the empty loop drains every
        // queued permission intent and later calls see only what the test triggers.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // 权限请求的 intent
        }
        return main;
    }

    /** 让主线程跑，直到条件成立（最多 10 秒） */
    protected static void idleUntil(BooleanSupplier condition) {
        // The deadline uses wall-clock time because server replies arrive on real threads; after
        // 10 000 ms the assertion fails with the timeout message instead of looping forever.
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("等待超时", System.currentTimeMillis() < deadline);
            // Each round runs all due main-thread work, then sleeps 20 ms so background threads
            // can progress before the condition is checked again.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** 点击：xUtils 的点击事件会忽略（真实时间）300 毫秒内的重复点击，先等过这段时间 */
    protected static void click(View view) {
        try {
            // The real sleep satisfies the wall-clock guard, and advancing the looper 310 ms also
            // runs any main-thread work delayed within that window before the click.
            Thread.sleep(310);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(310));
        view.performClick();
    }

    /** 等待 activity 打开下一个界面，返回其 intent */
    protected static Intent nextStarted(Activity activity) {
        // A one-element array lets the lambda keep the intent it polled; that value is returned,
        // because polling again would find the queue already emptied.
        Intent[] next = new Intent[1];
        idleUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /** 最近一个提示对话框的文字 */
    protected static String alertText() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Returns null when no dialog has been shown, when the latest one is dismissed, or when
        // its layout has no alert_text view.
        if (dialog == null || !dialog.isShowing()) {
            return null;
        }
        TextView text = dialog.findViewById(com.brinevan.ptframe.R.id.alert_text);
        return text == null ? null : text.getText().toString();
    }

    /** 找出显示着这段文字的视图 */
    protected static View findByText(View view, String text) {
        // Depth-first, pre-order search on the whole text: a parent matches before its children,
        // the first matching sibling wins, and null means no match.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findByText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
