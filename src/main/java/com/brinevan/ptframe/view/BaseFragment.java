package com.brinevan.ptframe.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brinevan.ptframe.R;
import com.brinevan.ptframe.request.bean.RequestBean;
import com.brinevan.ptframe.request.bean.ResponseBean;
import com.brinevan.ptframe.request.event.ResponseEvent;
import com.brinevan.ptframe.request.process.BaseProcess;
import com.brinevan.ptframe.utils.PTLog;

import de.greenrobot.event.EventBus;

import java.util.Map;

import org.xutils.x;

/**
 * Base fragment that hands dialogs, titles and request processing to its host activity. The host
 * must be a BaseActivity, or every forwarding method fails on the cast. After the fragment is
 * detached, getActivity() returns null and these calls fail.
 */
public class BaseFragment extends Fragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout comes from xUtils injection on this class. Passing a null container means the
        // container argument is never used as the parent.
        View view = x.view().inject(this, inflater, null);
        // onCreateView runs again each time the view is recreated. EventBus throws if a subscriber
        // is registered twice, so registration is guarded.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        return view;
    }

    /**
     * Empty default so that a registered subscriber always has an event method. Subclasses
     * override it to receive response events on the main thread.
     */
    public void onEventMainThread(ResponseEvent event) {

    }

    protected final void checkAndRun(Runnable doWhenCheckReady){
        BaseActivity activity = (BaseActivity)getActivity();
        activity.checkAndRun(doWhenCheckReady);
    }

    protected final void checkAndRun(Intent next){
        BaseActivity activity = (BaseActivity)getActivity();
        activity.checkAndRun(next);
    }

    /**
     * Launching from the fragment delivers the result to this fragment's onActivityResult. If the
     * launch fails, the user sees a warning and the app does not crash.
     */
    protected final void checkAndRunForResult(Intent next, int requestCode) {
        try {
            startActivityForResult(next, requestCode);
        } catch (Throwable tr) {
            showAlertDialog(BaseActivity.AlertDialogType.Warning, R.string.common_err_page_init_failed);

            // The log tag is built from frame 1 of a new Throwable, the method that called this
            // one. Moving this code into a helper method changes which method gets named.
            StackTraceElement[] stackElements = new Throwable().getStackTrace();
            StackTraceElement currentElement = stackElements[1];
            PTLog.e(currentElement.getClassName()+"."+currentElement.getMethodName(), tr);
        }
    }

    /**
     * Set Activity's Action Bar title.
     *
     * @param title
     */
    protected void setActionBarTitle(final String title){
        BaseActivity activity = (BaseActivity)getActivity();
        activity.setActionBarTitle(title);
    }

    /**
     * Set Activity's Action Bar title.
     *
     * @param title
     */
    protected void setActionBarTitle(final int title){
        BaseActivity activity = (BaseActivity)getActivity();
        activity.setActionBarTitle(title);
    }

    /**
     * Execute request processing.
     *
     * @param reqBean request bean object.
     * @param resEventClass response event class object.
     * @param resBeanClass response bean class object.
     */
    protected void execProcess(RequestBean reqBean, Class<? extends ResponseEvent> resEventClass, Class<? extends ResponseBean> resBeanClass){
        BaseActivity activity = (BaseActivity)getActivity();
        activity.execProcess(reqBean, resEventClass, resBeanClass);
    }

    /**
     * Execute request processing.
     *
     * @param procClass request processor class object.
     * @param reqBean request bean object.
     */
    protected void execProcess(Class<? extends BaseProcess> procClass, RequestBean reqBean){
        BaseActivity activity = (BaseActivity)getActivity();
        activity.execProcess(procClass, reqBean);
    }

    protected void showAlertDialog(final BaseActivity.AlertDialogType dialogType, final String message) {
        BaseActivity activity = (BaseActivity)getActivity();
        activity.showAlertDialog(dialogType, message);
    }

    protected void showAlertDialog(final BaseActivity.AlertDialogType dialogType, final int msgId) {
        BaseActivity activity = (BaseActivity)getActivity();
        activity.showAlertDialog(dialogType, msgId);
    }
    /**
     * Set customized view into dialog, then show dialog.
     *
     * @param customView customized view.
     */
    protected void showAlertDialog(View customView, int width, int height, int gravity, int backgroundDrawable) {
        BaseActivity activity = (BaseActivity) getActivity();
        activity.showAlertDialog(customView, width, height, gravity, backgroundDrawable, true);
    }

    /**
     * Set customized view into dialog, then show dialog.
     *
     * @param customView customized view.
     */
    protected void showAlertDialog(View customView, int gravity, int backgroundDrawable) {
        // Defaults the dialog to full width and content height.
        showAlertDialog(customView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, gravity, backgroundDrawable);
    }

    /**
     * Set customized input view into dialog, then show dialog.
     *
     * @param dialogView customized view.
     */
    protected void showInputAlertDialog(View dialogView, Map<String, View.OnClickListener> btnActions) {
        getBaseActivity().showInputAlertDialog(dialogView, btnActions);
    }

    protected void showAlertDialogBottom(Map<String, View.OnClickListener> btnActions) {
        getBaseActivity().showAlertDialogBottom(btnActions);
    }

    protected void dismissAlertDialog() {
        BaseActivity activity = (BaseActivity)getActivity();
        activity.dismissAlertDialog();
    }

    protected void showProgressDialog(int title, boolean cancelable, int style, int max, DialogInterface.OnCancelListener onCancelListener){
        getBaseActivity().showProgressDialog(title, cancelable, style, max, onCancelListener);
    }

    /**
     * Same cast as the other forwarders. Returns null while the fragment is detached.
     */
    protected BaseActivity getBaseActivity() {
        return (BaseActivity) getActivity();
    }

    protected void dismissProgressDialog() {
        BaseActivity activity = (BaseActivity) getActivity();
        activity.dismissProgressDialog();
    }

    protected void showGuide(int guideViewId) {
        BaseActivity activity = (BaseActivity) getActivity();
        activity.showGuide(guideViewId);
    }

    protected boolean checkEvent(ResponseEvent resEvent) {
        return getBaseActivity().checkEvent(resEvent);
    }

    protected boolean checkEvent(ResponseEvent resEvent, boolean alertError) {
        return getBaseActivity().checkEvent(resEvent, alertError);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Mirrors the registration in onCreateView, so response events stop arriving once the view
        // is gone.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Show alert dialog on activity.
     *
     * @param type alert dialog type.
     * @param message message of dialog.
     * @param btnActions map for button actions.
     * @return AlertDialog.
     */
    public AlertDialog showAlertDialog(final BaseActivity.AlertDialogType type, final String message, final Map<String, View.OnClickListener> btnActions) {
        BaseActivity activity = (BaseActivity)getActivity();
        return activity.showAlertDialog(type, message, btnActions);
    }

    public void showAlertDialog(final BaseActivity.AlertDialogType type, final int msgId, final Map<String, View.OnClickListener> btnActions) {
        BaseActivity activity = (BaseActivity)getActivity();
        activity.showAlertDialog(type, msgId, btnActions);
    }
}
