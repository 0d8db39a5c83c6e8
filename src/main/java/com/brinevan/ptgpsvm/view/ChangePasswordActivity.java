/*
 * Lets the user change the password. The old, new and confirmation fields must each reach a
 * minimum length, and the confirmation must equal the new password. The new and confirm fields are
 * checked when they lose focus. A row's result is shown through its parent's selected state and an
 * indicator image reached through the field's tag. All fields are checked again, in order, when
 * the confirm menu item is pressed. A valid form, together with the stored login record, becomes a
 * ChangePwdReqBean run by ChangePwdProcess. The result event then shows either the server message
 * or a success dialog followed by a delayed finish. Back and other menu items ask for confirmation
 * before leaving.
 */
package com.brinevan.ptgpsvm.view;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.MenuItemCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.brinevan.ptframe.utils.CommonUtil;
import com.brinevan.ptframe.utils.EventBusUtil;
import com.brinevan.ptframe.utils.PTLog;
import com.brinevan.ptframe.view.BaseActivity;
import com.brinevan.ptgpsvm.R;
import com.brinevan.ptgpsvm.bean.request.ChangePwdReqBean;
import com.brinevan.ptgpsvm.dao.LoginInfoDao;
import com.brinevan.ptgpsvm.events.responseEvent.ChangePwdResultEvent;
import com.brinevan.ptgpsvm.pojo.LoginInfo;
import com.brinevan.ptgpsvm.process.ChangePwdProcess;

import java.util.LinkedHashMap;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_change_password)
public class ChangePasswordActivity extends BaseActivity {

    @ViewInject(R.id.tv_old_pwd)
    private EditText oldPwdEt;

    @ViewInject(R.id.tv_new_pwd)
    private EditText newPwdEt;

    @ViewInject(R.id.confirm_pwd)
    private EditText confirmPwdEt;

    @ViewInject(R.id.new_pwd_indicator)
    private ImageView newPwdIndicator;

    @ViewInject(R.id.confirm_pwd_indicator)
    private ImageView confirmPwdIndicator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            init();
        } catch (Throwable thr) {
            PTLog.e(getClass().getSimpleName() + ".onCreate", thr);
            showAlertDialog(AlertDialogType.Warning,
                    R.string.common_err_page_init_failed);
        }
    }

    private void init() {
        setActionBarTitle(R.string.my_edit_pwd);

        // Each row's indicator is stored as the field's tag so showRowIndicator and the focus
        // handler can find it. The old password field has no tag, so only its row's selected state
        // changes.
        newPwdEt.setTag(newPwdIndicator);
        confirmPwdEt.setTag(confirmPwdIndicator);
    }

    public void onEventMainThread(ChangePwdResultEvent event) {
        try {
            // Events addressed to other receivers are skipped.
            if (!EventBusUtil.isResponseToMe(this, event)) {
                return;
            }

            // A negative errorCode is a failure: the server message is shown and logged, and the
            // screen stays open.
            if (event.errorCode < 0) {
                showAlertDialog(AlertDialogType.Warning, event.msg);
                PTLog.w(String.format("%s,%s",
                        getString(R.string.change_pwd_failed), event.msg));
                return;
            }

            // With an empty button map the success dialog has no buttons; setDelayJump closes it.
            Map<String, View.OnClickListener> btns = new LinkedHashMap<>();
            showAlertDialog(AlertDialogType.Success,R.string.change_pwd_success,btns);
            setDelayJump();
        } catch (Throwable thr) {
            PTLog.e(getClass().getSimpleName() + ".onEventMainThread", thr);
        }
    }

    /**
     * After 2000 ms the dialog is closed, RESULT_OK is set and the activity finishes. The Handler
     * is bound to the calling thread's looper, so the runnable runs on the main thread.
     */
    private void setDelayJump(){
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                dismissAlertDialog();
                setResult(RESULT_OK);
                finish();
            }
        }, 1000 * 2);
    }

    /**
     * Validates one field chosen by its view id, updates that row's marker and returns true when
     * the field is valid. Any other id returns false.
     */
    private boolean checkInputContent(EditText editText) {
        int id = editText.getId();
        String newValue = editText.getText().toString();
        boolean flg = false;
        switch (id) {
            case R.id.tv_old_pwd:
                flg = checkUserPwd(newValue);
                showRowIndicator(editText, !flg);
                break;
            case R.id.tv_new_pwd:
                flg = checkUserPwd(newValue);
                showRowIndicator(editText, !flg);
                // When the new password is valid and a confirmation is already typed, the
                // confirmation is compared again, so editing the new password also refreshes the
                // confirm row's mark.
                if (flg&&!isEditViewStrNull(confirmPwdEt)){
                    boolean secondComfirResult = checkUserPwd(confirmPwdEt.getText().toString(),newValue);
                    showRowIndicator(confirmPwdEt,!secondComfirResult);
                }
                break;
            case R.id.confirm_pwd:
                flg = checkUserPwd(newValue);
                // Equality is checked only after the length check passes; a confirmation that is
                // too short fails without being compared.
                if (flg){
                    flg = checkUserPwd(newPwdEt.getText().toString(),newValue);
                }
                showRowIndicator(editText,!flg);
                break;
        }
        return flg;
    }

    /**
     * Only the length is checked, against the resource minimum. For a minimum of 6, "abcde" fails
     * and "abcdef" passes.
     */
    private boolean checkUserPwd(String pwd){
        int minLength = getResources().getInteger(
                R.integer.register_user_pwd_min);
        if (pwd.length() < minLength) {
            return false;
        }
        return true;
    }

    /**
     * Exact, case-sensitive equality.
     */
    private boolean checkUserPwd(String pwd,String pwdSec){
        return pwd.equals(pwdSec);
    }

    /**
     * A true flg marks the row as invalid through the parent's selected state. The indicator is
     * made visible whatever the outcome, so validity shows only through that selected state.
     */
    private void showRowIndicator(EditText editText, boolean flg) {
        ViewGroup parentView = (ViewGroup) editText.getParent();
        View indicator = (View) editText.getTag();
        if (indicator != null) {
            indicator.setVisibility(View.VISIBLE);
        }
        parentView.setSelected(flg);
    }

    /**
     * Gaining focus hides the indicator. Losing focus shows it only if the field has text, then
     * validates the field. Only the new and confirm fields are wired to this handler.
     */
    @Event(type = View.OnFocusChangeListener.class, value = {R.id.tv_new_pwd, R.id.confirm_pwd})
    private void doOnEditTextFocusChangeEvent(View v, boolean hasFocus) {
        try {
            EditText editTextView = (EditText) v;
            int indicatorVisible = View.GONE;
            if (hasFocus) {
                indicatorVisible = View.GONE;
            } else {
                if (!TextUtils.isEmpty(editTextView.getText())) {
                    indicatorVisible = View.VISIBLE;
                }
            }
            View indicator = (View) v.getTag();
            if (indicator != null) {
                indicator.setVisibility(indicatorVisible);

            }
            if (!hasFocus) {
                checkInputContent(editTextView);
            }
        } catch (Throwable thr) {
            PTLog.e("ChangePasswordActivity.doOnEditTextFocusChangeEvent", thr);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        try {
            getMenuInflater().inflate(R.menu.page_change_pwd_menu, menu);

            // Forces the first menu item to stay in the action bar.
            MenuItemCompat.setShowAsAction(menu.getItem(0), MenuItemCompat.SHOW_AS_ACTION_ALWAYS);

        } catch (Throwable thr) {
            PTLog.e("ChangePasswordActivity.onCreateOptionsMenu", thr);
            showAlertDialog(AlertDialogType.Warning,
                    R.string.common_err_processing_failed);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
            // Any item other than confirm, such as the home button, goes through exit's
            // confirmation. Every selection is reported as handled.
            if(item.getItemId() == R.id.confirm){
                try {
                    doSubmit();
                } catch (Throwable thr) {
                    showAlertDialog(AlertDialogType.Warning,
                            R.string.common_process_failed);
                    PTLog.e("ChangePasswordActivity.onCreateOptionsMenu.onMenuItemClick", thr);
                }
            }else {
                exit();
            }
        return true;
    }

    private boolean isEditViewStrNull(EditText editText){
        String str = editText.getText().toString();
        return CommonUtil.isEmpty(str);
    }

    /**
     * Clears focus and closes the keyboard first. Checks then run in a fixed order and stop at the
     * first failure, each with its own message: old password empty, old too short, new empty, new
     * too short, confirmation too short or different, then no stored login record.
     */
    private void doSubmit() {
        clearFocus();
        CommonUtil.closeSoftKeyboard(this);

        if (isEditViewStrNull(oldPwdEt)){
            showAlertDialog(AlertDialogType.Warning,
                    R.string.change_password_input_old_password);
            return;
        }

        // This validates the old password field, checking its length only.
        boolean newPwdFlg = checkInputContent(oldPwdEt);

        if (!newPwdFlg) {
            showAlertDialog(AlertDialogType.Warning,
                    R.string.user_pwd_input_wrong_msg);
            return;
        }

        if (isEditViewStrNull(newPwdEt)){
            showAlertDialog(AlertDialogType.Warning,
                    R.string.please_input_new_pwd);
            return;
        }

        newPwdFlg = checkInputContent(newPwdEt);
        if (!newPwdFlg) {
            showAlertDialog(AlertDialogType.Warning,
                    R.string.user_pwd_input_wrong_msg);
            return;
        }
        boolean confirmPwdFlg = checkInputContent(confirmPwdEt);
        if (!confirmPwdFlg) {
            showAlertDialog(AlertDialogType.Warning,
                    R.string.user_pwd_sec_input_wrong_msg);
            return;
        }

        // userId and code come from the current stored login; without one, no request is sent.
        LoginInfoDao loginInfoDao = new LoginInfoDao();
        LoginInfo loginInfo = loginInfoDao.getCurrentLoginInfo();
        if(loginInfo == null){
            showAlertDialog(AlertDialogType.Warning,
                    R.string.no_current_login_info);
            return;
        }
        ChangePwdReqBean changePwdReqBean = new ChangePwdReqBean();
        changePwdReqBean.oripwd = oldPwdEt.getText().toString();
        changePwdReqBean.newpwd = newPwdEt.getText().toString();
        changePwdReqBean.userId = loginInfo.id;
        changePwdReqBean.code = loginInfo.code;
        execProcess(ChangePwdProcess.class, changePwdReqBean);

    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        // Back is consumed and sent to the same confirmation as the menu; other keys get the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exit();
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    /**
     * Shows a warning with two buttons. OK closes the dialog and finishes without setting a
     * result; Cancel only closes the dialog. The LinkedHashMap keeps the buttons in insertion
     * order.
     */
    private final void exit() {
        checkAndRun(new Runnable() {
            @Override
            public void run() {

                Map<String, View.OnClickListener> btns = new LinkedHashMap<>();
                btns.put(getString(R.string.btn_ok), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismissAlertDialog();
                        finish();
                    }
                });

                btns.put(getString(R.string.btn_cancel), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismissAlertDialog();
                    }
                });

                showAlertDialog(AlertDialogType.Warning,
                        R.string.change_password_alert, btns);

            }
        });
    }
}
