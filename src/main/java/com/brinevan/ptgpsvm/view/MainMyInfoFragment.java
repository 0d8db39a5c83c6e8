/*
 * Account tab offering password change, user info, message settings, a version check and logout.
 * When the view is created it reads the installed version name from PackageManager and shows it on
 * the version item. Tapping that item sends an AppVersionReqBean with the name; the reply, an
 * AppVersionResultEvent, goes through needUpdate, and the user is offered either a DownloadManager
 * download of the new APK or a latest-version notice. Logout, reached from a confirm dialog or
 * after a password change returns RESULT_OK, clears login and cached user data, opens
 * LoginActivity in a new task, finishes the host activity and resets the JPush alias.
 */
package com.brinevan.ptgpsvm.view;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.brinevan.ptframe.request.event.ResponseEvent;
import com.brinevan.ptframe.utils.PTLog;
import com.brinevan.ptframe.utils.Session;
import com.brinevan.ptframe.view.BaseActivity;
import com.brinevan.ptgpsvm.R;
import com.brinevan.ptgpsvm.bean.request.AppVersionReqBean;
import com.brinevan.ptgpsvm.bean.response.AppVersionResBean;
import com.brinevan.ptgpsvm.dao.LoginInfoDao;
import com.brinevan.ptgpsvm.events.responseEvent.AppVersionResultEvent;
import com.brinevan.ptgpsvm.pojo.TabInfo;
import com.brinevan.ptgpsvm.pojo.UserCacheData;
import com.brinevan.ptgpsvm.view.base.TabHostFragmentBase;
import com.brinevan.ptgpsvm.widget.FunctionItemView;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.fragment_my)
public class MainMyInfoFragment extends TabHostFragmentBase {

	/**
	 * Request code for ChangePasswordActivity; onActivityResult matches it together with RESULT_OK
	 * to end the session.
	 */
	public static final int CHANGE_PWD_REQ = 101;

    /**
     * Session key for the id returned by DownloadManager.enqueue; the APK file name is stored
     * beside it under "apkfileName".
     */
    public static final String DOWNLOAD_ID_KEY = "download_id_key";

    @ViewInject(R.id.layout_check_version)
    private FunctionItemView versionCheckItem;

    /**
     * Filled by initVersionName; while it is empty versionCheck sends nothing, and needUpdate
     * compares the server's version against it.
     */
    private String versionName;

    /**
     * No TabInfo values are used, so the arguments bundle stays empty.
     */
    public static TabHostFragmentBase createFragment(TabInfo tabInfo) {
        MainMyInfoFragment fragment = new MainMyInfoFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        checkAndRun(new Runnable() {
            @Override
            public void run() {
                initVersionName();
            }
        });
        return view;
    }

    private void initVersionName() {
        // Flag 0 asks for no extra package data; only versionName is read.
        PackageManager packageManager = getContext().getPackageManager();
        PackageInfo packInfo = null;
        try {
            packInfo = packageManager.getPackageInfo(getContext().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        versionName = packInfo.versionName;
        // An empty name leaves the item's value as set by the layout.
        if (!TextUtils.isEmpty(versionName)) {
            versionCheckItem.setItemValue(getString(R.string.version_name, versionName));
        }
    }

    @Override
    public void onEventMainThread(ResponseEvent event) {
    }

    @Override
    public void onFragmentSelected() {
        setVisiableMenuItem(null);
    }

    @Override
    public void onOptionsItemSelected(int menuId) {
    }

    @Event({R.id.layout_edit_pwd,
            R.id.layout_user_info,
            R.id.layout_message_setting,
            R.id.layout_check_version,
            R.id.layout_logout})
    private void doClickResponseEvent(View view) {
        Intent intent;
        // xUtils binds all five layout ids listed in @Event to this one method, so the view id
        // picks the action.
        switch (view.getId()) {
            case R.id.layout_edit_pwd:
                intent = new Intent(getContext(), ChangePasswordActivity.class);
                checkAndRunForResult(intent, CHANGE_PWD_REQ);
                break;
            case R.id.layout_user_info:
                checkAndRun(new Intent(getContext(), UserInfoActivity.class));
                break;
            case R.id.layout_message_setting:
                checkAndRun(new Intent(getContext(), MessageSettingActivity.class));
                break;
            case R.id.layout_check_version:
		        versionCheck();
                break;
            case R.id.layout_logout:
                // LinkedHashMap keeps the OK entry ahead of Cancel when the map is iterated.
                Map<String, View.OnClickListener> map = new LinkedHashMap<>();
                map.put(getString(R.string.btn_ok), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dialog is dismissed before logOut, which finishes the host activity.
                        dismissAlertDialog();
                        logOut();
                    }
                });
                map.put(getString(R.string.btn_cancel), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismissAlertDialog();
                    }
                });
                showAlertDialog(BaseActivity.AlertDialogType.Normal, R.string.set_check_logout, map);
                break;
        }
    }

    private void versionCheck() {
        // No request and no wait dialog are issued while the version name is empty.
        if (!TextUtils.isEmpty(versionName)) {
	        AppVersionReqBean req = new AppVersionReqBean();
	        req.ver = versionName;
	        execProcess(req, AppVersionResultEvent.class, AppVersionResBean.class);
	        showAlertDialog(BaseActivity.AlertDialogType.Wait, R.string.common_wait_msg);
        }
    }

	@SuppressWarnings("deprecation")
	public void onEventMainThread(AppVersionResultEvent event) {
        if (checkEvent(event)) {
	        AppVersionResBean bean = (AppVersionResBean) event.data;
	        final boolean needUpdate = needUpdate(versionName, bean.ver)
			        && !TextUtils.isEmpty(bean.aurl) && bean.aurl.startsWith("http");
			if (needUpdate) {
				HashMap<String, View.OnClickListener> map = new LinkedHashMap<>();
				map.put("立即更新", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Toast.makeText(getContext(), R.string.downloading_toast_msg, Toast.LENGTH_LONG).show();
						// The APK is saved in the public Downloads directory as "findcar" plus the
						// version plus ".apk", so a server version 2.0 gives findcar2.0.apk.
						DownloadManager downloadManager = (DownloadManager) getContext().getSystemService(Context.DOWNLOAD_SERVICE);
						DownloadManager.Request request = new DownloadManager.Request(Uri.parse(bean.aurl));
						request.setTitle(getString(R.string.app_name) + " " + bean.ver);
						String apkFileName = "findcar" + bean.ver + ".apk";
						request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, apkFileName);
						long downloadId = downloadManager.enqueue(request);
						// The download id and file name are kept in Session, so the download can
						// be looked up after this dialog is gone.
						Session.put(DOWNLOAD_ID_KEY, downloadId);
                        Session.put("apkfileName", apkFileName);
						dismissAlertDialog();
					}
				});
				map.put("以后再说", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dismissAlertDialog();
					}
				});

				// The dialog body is a custom view that shows the new version number from the
				// reply.
				View mView = creatRemindView(bean.ver);

				showInputAlertDialog(mView, map);

			} else {
				Map<String, View.OnClickListener> map = new LinkedHashMap<>();
				map.put("确定", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dismissAlertDialog();
					}
				});
				showAlertDialog(BaseActivity.AlertDialogType.Success, "已经是最新版本");
			}

		}

	}

	private View creatRemindView(String ver) {

		View mView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_version_remind_layout,null);

		TextView tvRemind = (TextView) mView.findViewById(R.id.text_version_value);

		tvRemind.setText(getString(R.string.new_version, ver));

		return mView;
	}

	/**
	 * Compares dot-separated parts as integers from left to right, and the first part that differs
	 * decides. "1.2" against "1.10" gives true, since 2 < 10 numerically; "1.2.0" against "1.2"
	 * gives false once the newer string runs out of parts; "1.2" against "1.2.1" gives true
	 * because of the extra part; equal strings, any empty argument or any non-numeric part give
	 * false.
	 */
	private boolean needUpdate(String appVersion, String newVersion) {
		boolean needUpdate = false;
		if (!TextUtils.isEmpty(appVersion) && !TextUtils.isEmpty(newVersion)) {
			String[] appVersionArray;
			// A string without dots becomes a one-element array, so "3" compares as a single part.
			if (appVersion.contains("."))
				appVersionArray = appVersion.split("\\.");
			else appVersionArray = new String[] { appVersion };
			String[] newVersionArray;
			if (newVersion.contains("."))
				newVersionArray = newVersion.split("\\.");
			else newVersionArray = new String[] { newVersion };
			int i;
			for (i = 0; i < appVersionArray.length; i++) {
				// The installed version has more parts than the server's and all earlier parts
				// were equal, which counts as not newer.
				if (i + 1 > newVersionArray.length) {
					return false;
				}
				try {
					if (Integer.parseInt(appVersionArray[i]) < Integer.parseInt(newVersionArray[i])) {
						return true;
					} else if (Integer.parseInt(appVersionArray[i]) > Integer.parseInt(newVersionArray[i])) {
						return false;
					}
				} catch (Exception e) {
					return false;
				}
			}
			// All installed parts matched, and the server version still has more parts.
			if (i < newVersionArray.length) {
				needUpdate = true;
			}
		}
		return needUpdate;
	}

    @Override
    public void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both conditions are needed; cancelling the password change keeps the user logged in.
        if (CHANGE_PWD_REQ == requestCode && Activity.RESULT_OK == resultCode) {
            logOut();
        }
    }

	private void logOut() {
        LoginInfoDao dao = new LoginInfoDao();
        dao.logout();
        UserCacheData.clean();
        Intent intent = new Intent(getActivity(), LoginActivity.class);
        // FLAG_ACTIVITY_CLEAR_TASK takes effect only together with FLAG_ACTIVITY_NEW_TASK; it
        // empties the existing task, so Back cannot return to the logged-in screens.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        Activity at = getActivity();
        at.finish();
	    // After logout the JPush alias is replaced with a fixed alias string, null is passed for
	    // the tags, and the outcome is reported to mAliasCallback.
	    checkAndRun(new Runnable() {
		    @Override
		    public void run() {
			    JPushInterface.setAliasAndTags(getContext().getApplicationContext(), "unUsedUserId_aabbccddeeffgghh", null, mAliasCallback);
		    }
	    });
    }

	/**
	 * Only logs the outcome: code 0 and 6002 are logged at info level and any other code at error
	 * level.
	 */
	private final TagAliasCallback mAliasCallback = new TagAliasCallback() {

		@Override
		public void gotResult(int code, String alias, Set<String> tags) {
			switch (code) {
				case SET_ALIAS_SUCC:
					PTLog.i("Set alias success");
					break;
				case SET_ALIAS_FAILED:
					PTLog.i("Failed to set alias");
					break;
				default:
					PTLog.e("Failed with errorCode = " + code);
			}
		}
	};

	/**
	 * Result codes matched in mAliasCallback's switch.
	 */
	public static final int SET_ALIAS_SUCC = 0;

	public static final int SET_ALIAS_FAILED = 6002;
}
