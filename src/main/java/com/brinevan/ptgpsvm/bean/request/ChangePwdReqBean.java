/*
 * Request for the CHANGE_PWD_ACTION action. It inherits code and the default URI from
 * PtGpsReqBaseBean.
 */
package com.brinevan.ptgpsvm.bean.request;

import com.google.gson.annotations.SerializedName;
import com.brinevan.ptframe.annotations.Password;
import com.brinevan.ptgpsvm.bean.base.PtGpsReqBaseBean;
import com.brinevan.ptgpsvm.common.WebAPIAction;

public class ChangePwdReqBean extends PtGpsReqBaseBean {

	/**
	 * Each SerializedName matches its field name, so the JSON keys stay fixed even if the fields
	 * are renamed. Both password fields carry the framework's Password marker.
	 */
	@Password
	@SerializedName("newpwd")
	public String newpwd;
	@Password
	@SerializedName("oripwd")
	public String oripwd;
	@SerializedName("userId")
	public String userId;
	
	@Override
	public String getAction() {
		return WebAPIAction.CHANGE_PWD_ACTION;
	}
}
