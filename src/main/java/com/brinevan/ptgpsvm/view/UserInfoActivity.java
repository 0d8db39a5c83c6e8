/*
 * Fills three item rows with the current login's user name, company and unit id, read once in the
 * runnable passed to checkAndRun during onCreate.
 */
package com.brinevan.ptgpsvm.view;

import android.os.Bundle;

import com.brinevan.ptframe.view.BaseActivity;
import com.brinevan.ptgpsvm.R;
import com.brinevan.ptgpsvm.dao.LoginInfoDao;
import com.brinevan.ptgpsvm.pojo.LoginInfo;
import com.brinevan.ptgpsvm.widget.FunctionItemView;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 个人信息：显示当前登录用户的账号数据
 */
@ContentView(R.layout.activity_user_info)
public class UserInfoActivity extends BaseActivity {

    @ViewInject(R.id.user_info_name_fiv)
    private FunctionItemView userNameFiv;
    @ViewInject(R.id.user_info_company_fiv)
    private FunctionItemView companyFiv;
    @ViewInject(R.id.user_info_unit_fiv)
    private FunctionItemView unitFiv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        checkAndRun(new Runnable() {
            @Override
            public void run() {
                LoginInfo loginInfo = new LoginInfoDao().getCurrentLoginInfo();
                // Without a stored login, a warning dialog is shown and the rows keep the layout's
                // values. Nothing is reloaded on later resumes.
                if (loginInfo == null) {
                    showAlertDialog(AlertDialogType.Warning, R.string.no_current_login_info);
                    return;
                }
                // The fields are shown as stored; unitId is displayed as the raw value.
                userNameFiv.setItemValue(loginInfo.userName);
                companyFiv.setItemValue(loginInfo.company);
                unitFiv.setItemValue(loginInfo.unitId);
            }
        });
    }
}
