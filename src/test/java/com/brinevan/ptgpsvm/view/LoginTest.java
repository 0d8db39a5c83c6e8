/*
 * UI tests for login. They cover a successful login that opens the main screen and remembers the
 * user name, and the warnings for empty fields and wrong credentials. They also cover automatic
 * login from the launcher screen, requests after the retry service restarts, and logging in again
 * when the server rejects the stored code.
 */
package com.brinevan.ptgpsvm.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.brinevan.ptframe.utils.FieldUtil;
import com.brinevan.ptgpsvm.AppTestBase;
import com.brinevan.ptgpsvm.R;
import com.brinevan.ptgpsvm.common.utils.PTSharedPreferences;
import com.brinevan.ptgpsvm.dao.LoginInfoDao;
import com.brinevan.ptgpsvm.service.RetryExecutorService;
import com.brinevan.ptgpsvm.widget.FunctionItemView;

import org.junit.Test;
import org.robolectric.Robolectric;

/** 任务3（登录）、任务1的自动登录、任务4（签名错误后重新登录并重发） */
public class LoginTest extends AppTestBase {

    /**
     * Like the base login helper, but it returns the login screen without waiting, so tests can
     * check alerts or that no screen was started.
     */
    private LoginActivity submit(String name, String pwd) {
        PTSharedPreferences.setTermsOfUser(true);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.user_name)).setText(name);
        ((EditText) login.findViewById(R.id.user_pwd)).setText(pwd);
        click(login.findViewById(R.id.login_btn));
        return login;
    }

    @Test
    public void loginReachesMainAndNameIsKept() {
        LoginActivity login = submit("zhangsan", "123456");
        assertEquals(MainActivity.class.getName(), nextStarted(login).getComponent().getClassName());

        // A fresh login screen built after a successful login reads the saved name back but does
        // not restore the password.
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("zhangsan", ((EditText) again.findViewById(R.id.user_name)).getText().toString());
        assertEquals("", ((EditText) again.findViewById(R.id.user_pwd)).getText().toString());
    }

    @Test
    public void requestsRunAgainAfterServiceIsDisposedAndInited() {
        // The singleton is disposed and then initialised again; the login request after that must
        // still reach the server and open the main screen.
        RetryExecutorService.getInstance().dispose();
        RetryExecutorService.getInstance().init();
        LoginActivity login = submit("zhangsan", "123456");
        assertEquals(MainActivity.class.getName(), nextStarted(login).getComponent().getClassName());
    }

    @Test
    public void fieldParserReadsBoxedBoolean() {
        assertEquals(Boolean.TRUE, FieldUtil.parser("true", Boolean.class));
    }

    @Test
    public void emptyFieldsAndWrongPasswordWarn() {
        submit("", "123456");
        // Empty fields are checked before any request, so these alerts appear without waiting.
        assertEquals("请输入用户名", alertText());
        submit("zhangsan", "");
        assertEquals("请输入密码", alertText());

        LoginActivity login = submit("zhangsan", "wrong");
        // A wrong password needs the server's reply, and afterwards no screen has been started.
        idleUntil(() -> "用户名或密码错误".equals(alertText()));
        assertEquals(null, shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void savedLoginLogsInByItself() {
        // The first login stores the credentials, so LoadingActivity started with the launcher
        // intent opens the main screen on its own.
        login("zhangsan", "123456");

        LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        assertEquals(MainActivity.class.getName(), nextStarted(loading).getComponent().getClassName());
    }

    @Test
    public void refusedSignLogsInAgainAndResends() {
        login("zhangsan", "123456");
        String oldCode = new LoginInfoDao().getCurrentLoginInfo().code;
        // 同一用户在别处登录，服务器换了 code，应用手上的 code 作废
        server.login("zhangsan", fleet.FleetServer.md5("123456"));

        Intent intent = new Intent().putExtra(CarDetailInfoActivity.CAR_ID_TAG, "1001");
        CarDetailInfoActivity detail = Robolectric.buildActivity(CarDetailInfoActivity.class, intent).setup().get();
        FunctionItemView carNo = detail.findViewById(R.id.car_detail_car_no_tv);
        // The detail request first goes out with the stale code; the car number appearing means
        // the app logged in again and resent it, and the stored code is then a new one.
        idleUntil(() -> "川A12345".equals(carNo.getItemValue()));
        assertNotNull(new LoginInfoDao().getCurrentLoginInfo().code);
        org.junit.Assert.assertNotEquals(oldCode, new LoginInfoDao().getCurrentLoginInfo().code);
    }
}
