/*
 * Login screen. On creation it shows the terms-of-use dialog when the terms have not been
 * accepted, then hides the action bar, fills in the last saved user name and shows the app
 * version. The login button checks both fields, switches to the waiting animation and starts
 * UserLoginProcess. The LoginResultEvent either shows the error or opens MainActivity. Focus
 * changes on the two edit texts mark their underline containers as selected.
 */
package com.brinevan.ptgpsvm.view;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brinevan.ptframe.utils.CommonUtil;
import com.brinevan.ptframe.utils.EventBusUtil;
import com.brinevan.ptframe.utils.PTLog;
import com.brinevan.ptframe.view.BaseActivity;
import com.brinevan.ptgpsvm.R;
import com.brinevan.ptgpsvm.bean.request.LoginReqBean;
import com.brinevan.ptgpsvm.common.utils.PTSharedPreferences;
import com.brinevan.ptgpsvm.dao.LoginInfoDao;
import com.brinevan.ptgpsvm.events.responseEvent.LoginResultEvent;
import com.brinevan.ptgpsvm.pojo.LoginInfo;
import com.brinevan.ptgpsvm.process.UserLoginProcess;
import com.brinevan.ptgpsvm.widget.CustomAlertDialog;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 登录
 *
 */
@ContentView(R.layout.activity_login)
public class LoginActivity extends BaseActivity {

    @ViewInject(R.id.loading_panel)
    private View loadingPanel;
    @ViewInject(R.id.login_btn)
    private Button loginButton;
    @ViewInject(R.id.user_name)
    private EditText userName;
    /**
     * Container whose selected state follows the user name field's focus; userPwdLine does the
     * same for the password.
     */
    @ViewInject(R.id.user_name_line)
    private LinearLayout userNameLine;
    @ViewInject(R.id.user_pwd)
    private EditText userPwd;
    @ViewInject(R.id.user_pwd_line)
    private LinearLayout userPwdLine;
    @ViewInject(R.id.version_name_tv)
    private TextView versionName;
    @ViewInject(R.id.login_wait_image)
    private ImageView loginWaitImage;
    @ViewInject(R.id.login_content)
    private View loginContent;

    private CustomAlertDialog customAlertDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called before init and outside its try block, so a failure here is not caught by the
        // init error dialog.
        this.showTermsDialog();
        try {
            init();
        } catch (Throwable throwable) {
            PTLog.e(this.getClass().getSimpleName() + ".onCreate", throwable);
            this.showAlertDialog(AlertDialogType.Warning, R.string.common_err_page_init_failed);
        }
    }

    /**
     * 返回结果处理
     */
    public void onEventMainThread(final LoginResultEvent event) {
        try {
            // 如果没关闭view并且是自己的响应，则执行业务
            if (EventBusUtil.isResponseToMe(LoginActivity.this, event)) {
                // The waiting state is reset before branching, so the button comes back on failure
                // and on success.
                this.loginEnd();
                // Negative codes are failures and show the server message; zero and positive codes
                // open MainActivity.
                if (event.errorCode < 0) {
                    this.showAlertDialog(AlertDialogType.Warning, event.msg);
                    PTLog.w(String.format("%s,%s", getString(R.string.login_failed), event.msg));
                } else {
                    Intent intent = new Intent(this, MainActivity.class);
                    // Reads the extra by a literal key but writes it under
                    // MainActivity.IS_FROM_PUSH_NOTIFICATION; false when absent.
                    boolean isFromPushNotify = getIntent().getBooleanExtra("is_from_push_notification", false);
                    intent.putExtra(MainActivity.IS_FROM_PUSH_NOTIFICATION, isFromPushNotify);
                    this.startActivity(intent);
                    this.finish();
                }
            }
        } catch (Throwable throwable) {
            PTLog.e(this.getClass().getSimpleName() + ".onEventMainThread", throwable);
        }
    }

    // ================================自定义方法====================================================

    /**
     * 初始化处理
     */
    private void init() {

        // Actionbar
        ActionBar actionBar = this.getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }

        // 获取登录信息
        LoginInfoDao dao = new LoginInfoDao();
        // Only the user name is prefilled; a null name becomes an empty field.
        LoginInfo loginInfo = dao.getLastLoginInfo();
        if (loginInfo != null) {
            userName.setText(loginInfo.userName == null ? "" : loginInfo.userName);
        }

        // 初始化用户版本名称
        this.initPackageVersion();

    }

    /**
     * 初始化用户版本名称
     */
    private void initPackageVersion() {

        PackageManager manager = this.getPackageManager();
        PackageInfo info = null;
        try {
            // Asks for this app's own package with no extra flags, just to read versionName.
            info = manager.getPackageInfo(this.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        String version = info.versionName;
        // An empty version name leaves the label as it is in the layout.
        if (!TextUtils.isEmpty(version)) {
            versionName.setText(getString(R.string.version_name, version));
        }

    }

    /**
     * 登录按钮处理
     */
    @Event(R.id.login_btn)
    private void doLoginBtnClick(View view) {

        try {
            // 隐藏键盘
            this.clearFocus();

            // Checks the name first, then the password; the first empty field shows its warning
            // and nothing is sent.
            String name = userName.getText().toString();
            String pwd = userPwd.getText().toString();
            if (CommonUtil.isEmpty(name)) {
                this.showAlertDialog(AlertDialogType.Warning, R.string.user_name_is_empty);
                return;
            }
            if (CommonUtil.isEmpty(pwd)) {
                this.showAlertDialog(AlertDialogType.Warning, R.string.user_pwd_is_empty);
                return;
            }

            // 登录中处理
            this.loginStart();
            // Unlike the auto login on the splash screen, no waitTime is set here.
            LoginReqBean loginReqBean = new LoginReqBean();
            loginReqBean.username = name;
            loginReqBean.password = pwd;
            this.execProcess(UserLoginProcess.class, loginReqBean);

        } catch (Throwable throwable) {
            PTLog.e(this.getClass().getSimpleName() + ".doLoginBtnClick", throwable);
            this.showAlertDialog(AlertDialogType.Warning, R.string.common_err_processing_failed);
        }
    }

    private View createtermsOfUser() {
        // Builds a full-size WebView that shows the terms page bundled in the app's assets.
        WebView webView = new WebView(this);
        webView.getSettings();
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        webView.setLayoutParams(lp);
        webView.loadUrl("file:///android_asset/terms_of_user.html");

        // Returning true consumes long presses, so the WebView's default long-press handling does
        // not run.
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        return webView;
    }

    /**
     * 处理登陆中处理状态
     */
    private void loginStart() {
        // 设置按钮
        loginButton.setVisibility(View.GONE);
        // 登陆中指示图片
        loadingPanel.setVisibility(View.VISIBLE);

        // Requires the wait image's drawable to be an AnimationDrawable; it starts the frame
        // animation.
        AnimationDrawable ad = (AnimationDrawable) loginWaitImage.getDrawable();
        ad.start();
    }

    /**
     * 处理登陆中处理状态
     */
    private void loginEnd() {
        // 设置按钮
        loginButton.setVisibility(View.VISIBLE);
        // 登陆中指示图片
        loadingPanel.setVisibility(View.GONE);

        // Stops the animation started in loginStart; the image's panel is hidden just before.
        AnimationDrawable ad = (AnimationDrawable) loginWaitImage.getDrawable();
        ad.stop();
    }

    // ---------------------------xutils3注解绑定事件--------------------------------

    /**
     * 编辑框焦点点改变处理
     */
    @Event(value = {R.id.user_name, R.id.user_pwd},
            type = View.OnFocusChangeListener.class)
    private void doOnEditTextFocusChangeEvent(View editText, boolean hasFocus) {

        try {
            ViewGroup lineView = null;
            // Maps each edit text to its underline container.
            switch (editText.getId()) {
                case R.id.user_name:
                    lineView = userNameLine;
                    break;
                case R.id.user_pwd:
                    lineView = userPwdLine;
                    break;
                default:
                    break;
            }
            // Setting selected lets the container show its focused state while its field has
            // focus.
            lineView.setSelected(hasFocus);

        } catch (Throwable throwable) {
            PTLog.e(this.getClass().getSimpleName() + ".doOnEditTextFocusChangeEvent", throwable);
            this.showAlertDialog(AlertDialogType.Warning, R.string.common_err_processing_failed);
        }

    }


    private void showTermsDialog() {
        // The dialog shows only while the stored terms flag is false.
        boolean isRead=PTSharedPreferences.getTermsOfUser();
        if (!isRead) {
            CustomAlertDialog cad = new CustomAlertDialog(LoginActivity.this);
            cad.setTitle("服务条款");

            View view = createtermsOfUser();
            cad.addContentView(view);

            // Pressing the button stores the flag, so the dialog does not show on later launches.
            cad.setButton(this.getResources().getString(R.string.i_know), new CustomAlertDialog.CustomAlertDialogClickListener() {
                        @Override
                        public boolean onclick(View v, boolean checkState) {
                            PTSharedPreferences.setTermsOfUser(true);
                            return false;
                        }
                    }
            );

            cad.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    String tag = "ext tip";
                    PTLog.i(tag + (event.getAction() == KeyEvent.ACTION_DOWN &&
                            event.getKeyCode() == KeyEvent.KEYCODE_BACK));
                    // Back while the dialog is open closes both the dialog and the login screen,
                    // so the terms cannot be skipped by going back; false is still returned for
                    // every key.
                    if (event.getAction() == KeyEvent.ACTION_DOWN &&
                            event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                        cad.dismiss();
                        LoginActivity.this.finish();
                    }
                    return false;
                }
            });
        }
    }

}
