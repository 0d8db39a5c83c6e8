/*
 * Version-check request. It extends RequestBean directly, so it has no code field, and it targets
 * HOST_APP_VERSION_URL.
 */
package com.brinevan.ptgpsvm.bean.request;

import com.brinevan.ptframe.request.bean.RequestBean;
import com.brinevan.ptgpsvm.common.Constants;

public class AppVersionReqBean extends RequestBean {

	public String ver;
	
	@Override
	public String getAction() {
		// The action is null here; only the URI from getAPIUri names the target.
		return null;
	}
	
	@Override
	public String getAPIUri() {
		return Constants.HOST_APP_VERSION_URL;
	}
}
