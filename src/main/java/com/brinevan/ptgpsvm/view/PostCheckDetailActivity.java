/*
 * Shows one post check question from the PushMsgInfo in the intent and lets the user submit a
 * written answer. A non-empty answer is sent with the current user id and the message id; on a
 * successful reply the message is deleted locally, listeners are told the message state changed,
 * and the screen finishes with RESULT_OK so PushMsgListActivity rebuilds its list. The back key
 * and any action bar item both go through exit, which asks for confirmation before leaving without
 * submitting.
 */
package com.brinevan.ptgpsvm.view;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.brinevan.ptframe.view.BaseActivity;
import com.brinevan.ptgpsvm.R;
import com.brinevan.ptgpsvm.bean.request.PostCheckReportReqBean;
import com.brinevan.ptgpsvm.bean.response.PostCheckReportResBean;
import com.brinevan.ptgpsvm.common.utils.MsgUtils;
import com.brinevan.ptgpsvm.dao.LoginInfoDao;
import com.brinevan.ptgpsvm.dao.PushMsgInfoDao;
import com.brinevan.ptgpsvm.events.responseEvent.PostCheckReportResEvent;
import com.brinevan.ptgpsvm.pojo.LoginInfo;
import com.brinevan.ptgpsvm.pojo.PushMsgInfo;

import java.util.LinkedHashMap;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_post_check_detail)
public class PostCheckDetailActivity extends BaseActivity {
    /**
     * Kept from init so the submit request and the deletion after success refer to the same
     * message.
     */
    private PushMsgInfo msgInfo;
    @ViewInject(R.id.time_tv)
    private TextView timeTv;
    @ViewInject(R.id.question_tv)
    private TextView questionTv;

    @ViewInject(R.id.question_result_et)
    private EditText resultTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        checkAndRun(new Runnable() {
            @Override
            public void run() {
                init();
            }
        });
    }

    private void init()
    {
        // Uses the extra key defined by MsgDetailActivity; the title changes only when the message
        // has one, otherwise the action bar keeps its default.
        msgInfo = (PushMsgInfo) getIntent().getSerializableExtra(MsgDetailActivity.PUSH_MSG_INFO_TAG);
        questionTv.setText(msgInfo.content);
        timeTv.setText(msgInfo.time);
        if(!TextUtils.isEmpty(msgInfo.title))
            setActionBarTitle(msgInfo.title);
    }

    @Event(R.id.submitBtn)
    private void doClickSubmitResult(View view) {

        String questionResult = resultTv.getText().toString();
        // An empty answer only shows a warning and nothing is sent; TextUtils.isEmpty does not
        // trim, so an answer of only spaces passes.
        if(TextUtils.isEmpty(questionResult))
        {
            showAlertDialog(AlertDialogType.Warning, R.string.post_check_result_input_remind);
        }else
        {
            LoginInfoDao loginInfoDao = new LoginInfoDao();
            LoginInfo loginInfo = loginInfoDao.getCurrentLoginInfo();

            PostCheckReportReqBean postCheckReportReqBean = new PostCheckReportReqBean();
            postCheckReportReqBean.userId = loginInfo.id;
            postCheckReportReqBean.content = questionResult;
            postCheckReportReqBean.msgid = msgInfo.msgid;
            execProcess(postCheckReportReqBean, PostCheckReportResEvent.class, PostCheckReportResBean.class);
        }
    }

    public void onEventMainThread(PostCheckReportResEvent resultEvent) {
        // The message is deleted only after checkEvent accepts the reply, so a failed submit
        // leaves it in the stored list.
        if (checkEvent(resultEvent)) {

            LoginInfoDao loginInfoDao = new LoginInfoDao();
            LoginInfo loginInfo = loginInfoDao.getCurrentLoginInfo();

            PushMsgInfoDao.getInstance().deleteMsgInfo(msgInfo, loginInfo.id);
            MsgUtils.notifyMsgStatuChange();
            // RESULT_OK is the value PushMsgListActivity checks before reloading its rows.
            this.setResult(RESULT_OK);
            this.finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        boolean result;

        switch (keyCode) {
            // Back is consumed and routed to the confirmation instead of closing the screen; other
            // keys keep their default handling.
            case KeyEvent.KEYCODE_BACK: {
                exit();
                result = true;
                break;
            }

            default:
                result = super.onKeyDown(keyCode, event);
                break;
        }
        return result;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;

        // Every action bar item, including up, goes to the confirmation and the event is always
        // reported as handled.
        exit();
        result = true;
        return result;
    }

    private final void exit() {
        checkAndRun(new Runnable() {
            @Override
            public void run() {
                // LinkedHashMap keeps the OK entry before the Cancel entry, in insertion order.
                Map<String, View.OnClickListener> map = new LinkedHashMap<String, View.OnClickListener>();
                //确定
                map.put(getString(R.string.btn_ok), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismissAlertDialog();
                        // Leaving this way sets no result, so the list screen does not reload.
                        finish();
                    }
                });
                //取消按钮
                map.put(getString(R.string.btn_cancel), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismissAlertDialog();
                    }
                });

                showAlertDialog(AlertDialogType.Warning, R.string.post_check_cancel_submit, map);
            }
        });
    }

}
