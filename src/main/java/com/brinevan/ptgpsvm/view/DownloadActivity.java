/*
 * Base screen for checking the app version. It reads the installed version name, sends it in an
 * AppVersionReqBean and handles the AppVersionResultEvent. The background flag decides how results
 * are reported: in background mode only the AppUpdateListener hears them, otherwise a wait dialog
 * and a result dialog are shown. Subclasses drive it through checkAppVersion, setBackgroundProcess
 * and setAppUpdateListener, and the flag and listener take effect only if set before the check. An
 * APK install is started for a result, and a successful return ends the whole process.
 */
package com.brinevan.ptgpsvm.view;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.brinevan.ptframe.CommonConstants;
import com.brinevan.ptframe.utils.EventBusUtil;
import com.brinevan.ptframe.view.BaseActivity;
import com.brinevan.ptgpsvm.R;
import com.brinevan.ptgpsvm.bean.request.AppVersionReqBean;
import com.brinevan.ptgpsvm.bean.response.AppVersionResBean;
import com.brinevan.ptgpsvm.events.responseEvent.AppVersionResultEvent;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * 系统下载管理
 */
public class DownloadActivity extends BaseActivity {

    public static final String DOWNLOAD_ID_KEY = "download_id_key";
    /**
     * Request code that ties the installer's result back to onActivityResult.
     */
    private static final int ACTION_INSTALL = 110;

    private String cacheFilePath;

    private AppUpdateListener appUpdateListener;
    /**
     * Stays null if the package lookup fails, because that failure is swallowed in onCreate.
     */
    private PackageInfo packageInfo;
    /**
     * 是否后台更新
     */
    private boolean isBackgroundProcess = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            packageInfo = getPackageManager().getPackageInfo(
                    getPackageName(), 0);
        } catch (Throwable throwable) {
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    protected boolean forceUpdate() {
        return true;
    }

    public void onEventMainThread(AppVersionResultEvent event) {
        // Only events addressed to this activity are handled, and the wait dialog is closed first
        // in both outcomes.
        if (EventBusUtil.isResponseToMe(this, event)) {
            dismissAlertDialog();
            if (event.errorCode == CommonConstants.ErrorCode.SUCESS) {
                AppVersionResBean versionResBean = (AppVersionResBean) event.data;

                if (needUpdate(packageInfo.versionName, versionResBean.ver)
                        && !TextUtils.isEmpty(versionResBean.aurl) && versionResBean.aurl.startsWith("http")) {
                }
                // On success, background mode calls onUpdate(false) on the listener, while
                // foreground mode shows a success dialog.
                if (isBackgroundProcess){
                    if (appUpdateListener!=null){
                        appUpdateListener.onUpdate(false);
                    }
                }else {
                    HashMap<String, View.OnClickListener> btns = new LinkedHashMap<>();
                    btns.put("确定", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dismissAlertDialog();
                        }
                    });
                    showAlertDialog(AlertDialogType.Success,
                            "已经是最新版本");
                }
            } else {
                // On error, background mode notifies the listener the same way; foreground mode
                // shows the server's message.
                if (isBackgroundProcess){
                    if (appUpdateListener!=null){
                        appUpdateListener.onUpdate(false);
                    }
                }else {
                    showAlertDialog(AlertDialogType.Warning, event.msg);
                }
            }
        }
    }

    /**
     * 安装指定的应用
     */
    private final void install(String filePath) {
        // A null path does nothing. The file is opened with the package-archive MIME type in a new
        // task. The listener's onInstall fires right after the installer is launched, not after
        // installation completes.
        if (filePath != null) {
            Intent i = new Intent();
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.setAction(Intent.ACTION_VIEW);

            i.setDataAndType(Uri.fromFile(new File(filePath)), "application/vnd.android.package-archive");
            startActivityForResult(i, ACTION_INSTALL);

            if (appUpdateListener!=null){
                appUpdateListener.onInstall();
            }
        }
    }

    protected void checkAppVersion() {
        // If cacheFilePath names an existing file, that file is installed directly and no version
        // request is sent.
        if (!TextUtils.isEmpty(cacheFilePath)) {
            File file = new File(cacheFilePath);
            if (file.exists()) {
                install(cacheFilePath);
                return;
            }
        }

        // The wait dialog appears only in foreground mode; background checks run without UI.
        if (!isBackgroundProcess){
            showAlertDialog(AlertDialogType.Wait, R.string.common_progress_msg);
        }

        AppVersionReqBean appVersionReqBean = new AppVersionReqBean();

        appVersionReqBean.ver = packageInfo.versionName;

        execProcess(appVersionReqBean, AppVersionResultEvent.class, AppVersionResBean.class);
    }

    protected PackageInfo getPackageInfo() {
        return packageInfo;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a RESULT_OK return from the installer kills the process and exits the VM.
        if (requestCode == ACTION_INSTALL) {
            if (resultCode == RESULT_OK) {
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(0);
            }
        }
    }

    protected void setBackgroundProcess(boolean backgroundProcess) {
        isBackgroundProcess = backgroundProcess;
    }

    protected void setAppUpdateListener(AppUpdateListener appUpdateListener) {
        this.appUpdateListener = appUpdateListener;
    }

    /**
     * Compares dot-separated numeric parts from left to right. For 1.2 against 1.10, the parts are
     * [1,2] and [1,10], and at index 1 2 < 10, so it returns true. For 1.2 against 1.2.1, all
     * shared parts are equal and the loop ends at i = 2; the new version has more parts, so it
     * returns true. For 1.2.1 against 1.2, the loop breaks at i = 2 and returns false. An empty
     * input or any non-numeric part returns false.
     */
    private boolean needUpdate(String currentVer, String newVer) {

        if (TextUtils.isEmpty(currentVer)
                || TextUtils.isEmpty(newVer)) {
            return false;
        }

        String[] verStrArray = null;

        if (currentVer.contains(".")) {
            verStrArray = currentVer.split("\\.");
        } else {
            verStrArray = new String[]{currentVer};
        }

        String[] newVerStrArray = null;

        if (newVer.contains(".")) {
            newVerStrArray = newVer.split("\\.");
        } else {
            newVerStrArray = new String[]{newVer};
        }
        int i = 0;
        for (i = 0; i < verStrArray.length; i++) {
            // Stops when the new version has no part at this index.
            if (i + 1 > newVerStrArray.length) break;
            try {
                if (Integer.parseInt(verStrArray[i]) < Integer.parseInt(newVerStrArray[i])) {
                    return true;
                }
                if (Integer.parseInt(verStrArray[i]) > Integer.parseInt(newVerStrArray[i])) {
                    return false;
                }
            } catch (Exception e) {
                return false;
            }
        }
        // Reached only when all shared parts are equal; a longer new version counts as newer.
        if (i < newVerStrArray.length) {
            return true;
        }
        return false;
    }

    /**
     * Callbacks for background checks: onUpdate reports whether an update is pending, and
     * onInstall fires when the installer is launched.
     */
    public interface AppUpdateListener{
        void onUpdate(boolean update);
        void onInstall();
    }
}
