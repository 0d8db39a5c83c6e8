/*
 * Login request. It extends RequestBean directly, so it has no code field, but it sends to the
 * same HOST_APP_URI as the GPS requests.
 */
package com.brinevan.ptgpsvm.bean.request;

import com.brinevan.ptframe.annotations.Password;
import com.brinevan.ptframe.request.bean.RequestBean;
import com.brinevan.ptgpsvm.common.Constants;
import com.brinevan.ptgpsvm.common.WebAPIAction;

public class LoginReqBean extends RequestBean {
	public String username;
	
	@Password
	public String password;
	
	/**
	 * Marked transient, so Java serialization skips it, as does Gson by default.
	 */
	public transient long waitTime;
	
	@Override
	public String getAction() {
		return WebAPIAction.LOGIN_ACTION;
	}
	
	@Override
	public String getAPIUri() {
		return Constants.HOST_APP_URI;
	}
}
