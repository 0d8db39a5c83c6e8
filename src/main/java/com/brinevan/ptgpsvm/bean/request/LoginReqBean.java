package com.brinevan.ptgpsvm.bean.request;

import com.brinevan.ptframe.annotations.Password;
import com.brinevan.ptframe.request.bean.RequestBean;

public class LoginReqBean extends RequestBean {
	public String username;
	
	@Password
	public String password;
	
	/**
	 * Gson skips transient fields by default, so waitTime stays out of the JSON.
	 */
	public transient long waitTime;
	
	@Override
	public String getAction() {
		return "login";
	}
	
	@Override
	public String getAPIUri() {
		return "/webapi/v2.5/rest/ptgps/mobile";
	}
}
