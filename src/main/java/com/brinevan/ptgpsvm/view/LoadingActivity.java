/*
 * Splash screen that decides whether the user goes to MainActivity or LoginActivity. onCreate runs
 * init, which registers a receiver for the Home key, clears UserCacheData, hides the action bar,
 * calls startInitAction and then hides the navigation bar. startInitAction calls onUpdate(false).
 * If the logout flag is stored, onUpdate schedules LoginActivity after SHOW_DURATION; otherwise it
 * tries an auto login with the last saved credentials, and the LoginResultEvent picks the next
 * screen. Pressing Home or Back sets isIntercept, which holds back navigation until onResume. The
 * event handler and InternalHider both lock on the activity before reading the shared flags.
 */
package com.brinevan.ptgpsvm.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.view.KeyEvent;
import android.view.View;

import com.brinevan.ptframe.CommonConstants;
import com.brinevan.ptframe.utils.CommonUtil;
import com.brinevan.ptframe.utils.EventBusUtil;
import com.brinevan.ptframe.utils.PTLog;
import com.brinevan.ptframe.view.BaseActivity;
import com.brinevan.ptgpsvm.PTApplication;
import com.brinevan.ptgpsvm.R;
import com.brinevan.ptgpsvm.bean.request.LoginReqBean;
import com.brinevan.ptgpsvm.common.Constants;
import com.brinevan.ptgpsvm.dao.LoginInfoDao;
import com.brinevan.ptgpsvm.events.responseEvent.LoginResultEvent;
import com.brinevan.ptgpsvm.pojo.LoginInfo;
import com.brinevan.ptgpsvm.pojo.UserCacheData;
import com.brinevan.ptgpsvm.process.UserLoginProcess;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 过度页面
 *
 */
@ContentView(R.layout.activity_loading)
public class LoadingActivity extends DownloadActivity implements DownloadActivity.AppUpdateListener {

    /**
     * 隐藏时间
     */
    private final int SHOW_DURATION = 2000;

    /**
     * Root view that gets the system UI flags set in init.
     */
    @ViewInject(R.id.loading_content)
    private View loadingContent;

    /**
     * Created on the thread that builds the activity, so the delayed InternalHider tasks run on
     * that thread's looper.
     */
    private Handler mHandler = new Handler();


    /**
     * Result of the last auto login. onResume reads it to pick a target after an interception, so
     * it stays false until a successful LoginResultEvent arrives.
     */
    boolean loginFlg = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            init();
        } catch (Throwable throwable) {
            PTLog.e(this.getClass().getSimpleName() + ".onCreate", throwable);
            this.showAlertDialog(AlertDialogType.Warning, R.string.common_err_page_init_failed);
        }
    }

    /**
     * 初始化处理
     */
    private void init() {
        // 注册home键监听
        IntentFilter homeFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        // Home presses show up as ACTION_CLOSE_SYSTEM_DIALOGS broadcasts; onDestroy unregisters
        // the receiver.
        this.registerReceiver(homePressReceiver, homeFilter);

        // 清除缓存
        UserCacheData.clean();

        // Actionbar
        ActionBar actionBar = this.getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }

        // This may navigate straight away or schedule navigation; the UI flags below are set after
        // that call.
        this.startInitAction();

        int flags = 0;
        // The flags add up by API level: on API 19 all three flags are set, on API 16 to 18 the
        // first flag plus HIDE_NAVIGATION, and below 16 only HIDE_NAVIGATION.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            flags = flags | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            flags = flags | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        }

        // 隐藏导航栏
        flags = flags | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        loadingContent.setSystemUiVisibility(flags);

    }

    /**
     * 自动登录处理
     */
    private void doAutoLogin() {
        LoginInfoDao loginInfoDao = new LoginInfoDao();
        LoginInfo loginInfo = loginInfoDao.getLastLoginInfo();
        // With no saved login there is nothing to auto-submit, so LoginActivity opens after the
        // 2000 ms splash delay.
        if (loginInfo == null) {
            mHandler.postDelayed(new InternalHider(LoginActivity.class), SHOW_DURATION);
        } else {
            LoginReqBean loginReqBean = new LoginReqBean();
            loginReqBean.username = loginInfo.userName;
            loginReqBean.password = loginInfo.password;
            // The request gets the same 2000 ms as the splash delay used on the other paths.
            loginReqBean.waitTime = SHOW_DURATION;
            this.execProcess(UserLoginProcess.class, loginReqBean);
        }
    }

    /**
     * Registers this activity as its own update listener and marks work as background before
     * calling onUpdate(false), so the first pass always takes the not-updating branch.
     */
    public void startInitAction() {
        this.setAppUpdateListener(this);
        this.setBackgroundProcess(true);
        this.onUpdate(false);
    }

    // =================================== 收到处理结果消息驱动器 ============================

    public void onEventMainThread(final LoginResultEvent event) {
        // Locks on the activity, the same lock InternalHider.run takes, so a delayed jump and a
        // login result cannot navigate at the same moment.
        synchronized (this) {
            try {
                // 如果没关闭view并且是自己的响应，则执行业务
                if (EventBusUtil.isResponseToMe(this, event)) {
                    // Only an exact SUCESS code counts as logged in; any other code sends the user
                    // to LoginActivity.
                    if (event.errorCode == CommonConstants.ErrorCode.SUCESS) {
                        loginFlg = true;
                    } else {
                        loginFlg = false;
                        PTLog.w(String.format("%s,%s", getString(R.string.login_failed), event.msg));
                    }

                    // After Home or Back, the result is only recorded; onResume does the jump when
                    // the user comes back.
                    if (isIntercept) {
                        // 已经拦截了就不跳转
                        return;
                    }

                    if (loginFlg) {
                        gotoNext(MainActivity.class);
                    } else {
                        gotoNext(LoginActivity.class);
                    }
                }
            } catch (Throwable throwable) {
                PTLog.e(this.getClass().getSimpleName() + ".onEventMainThread", throwable);
            }
        }
    }

    /**
     * Passes the incoming push-notification extra on to the next screen (false when absent) and
     * finishes the splash so it does not stay in the back stack.
     */
    private void gotoNext(Class<? extends Activity> clazz) {
        Intent it = new Intent(LoadingActivity.this, clazz);
        boolean isFromPushNotify = getIntent().getBooleanExtra(MainActivity.IS_FROM_PUSH_NOTIFICATION, false);
        it.putExtra(MainActivity.IS_FROM_PUSH_NOTIFICATION, isFromPushNotify);
        startActivity(it);
        LoadingActivity.this.finish();
    }

    /**
     * Delayed task that opens a fixed activity unless the user has pressed Home or Back in the
     * meantime.
     */
    private class InternalHider implements Runnable {

        private Class<? extends Activity> activityClass;

        private InternalHider(Class<? extends Activity> clazz) {
            this.activityClass = clazz;
        }

        @Override
        public void run() {
            synchronized (LoadingActivity.this) {
                try {
                    // Same rule as in the event handler: once intercepted, navigation is left to
                    // onResume.
                    if (isIntercept) {
                        // 已经拦截了就不跳转
                        return;
                    }
                    gotoNext(activityClass);
                } catch (Throwable throwable) {
                    PTLog.e("跳转主界面失败", throwable);
                }
            }
        }
    }

    @Override
    public void onUpdate(boolean updating) {
        try {

            // true shows a wait dialog and schedules nothing, so navigation only starts after a
            // later onUpdate(false).
            if (updating) {
                // 正在下载，等待
                this.showAlertDialog(AlertDialogType.Wait, R.string.common_downloading_wait);
            } else {
                // A stored logout flag means auto login is skipped and the login screen is shown
                // after the splash delay.
                if (CommonUtil.hasGlobalKey(PTApplication.getAppContext(), Constants.SharedPreferencesKey.LOGOUT_FLG)) {
                    // 执行跳转LoginActivity处理
                    mHandler.postDelayed(new InternalHider(LoginActivity.class), SHOW_DURATION);
                } else {
                    // 自动登录处理
                    doAutoLogin();
                }
            }
        } catch (Throwable throwable) {
            PTLog.e(this.getClass().getSimpleName() + ".onUpdate", throwable);
        }

    }

    @Override
    public void onInstall() {
    }

    //-------------------------控制home键-----------------------------

    private boolean isIntercept = false;

    @Override
    protected void onResume() {
        super.onResume();
        // Finishes any navigation that was held back. If the login result has not arrived yet,
        // loginFlg is still false and the target is LoginActivity.
        if (isIntercept) {
            if (loginFlg) {
                gotoNext(MainActivity.class);
            } else {
                gotoNext(LoginActivity.class);
            }
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    // 功能：监听系统事件

    private final BroadcastReceiver homePressReceiver = new BroadcastReceiver() {
        final String SYSTEM_DIALOG_REASON_KEY = "reason";
        final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the reason extra "homekey" counts as a Home press; other system-dialog closes
            // and a missing reason are ignored.
            if (intent.getAction().equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
                if (reason != null) {
                    if (reason.equals(SYSTEM_DIALOG_REASON_HOME_KEY)) {
                        //点击了home键
                        isIntercept = true;
                    }
                }
            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 监听返回键
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // Back is recorded as an interception too; the super call still runs, so default Back
            // handling goes on.
            isIntercept = true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // Undoes the registration made in init.
        this.unregisterReceiver(homePressReceiver);
        super.onDestroy();
    }
}
