/*
 * Request for the POST_CHECK_REPORT action, carrying a message id and its content.
 */
package com.brinevan.ptgpsvm.bean.request;

import com.brinevan.ptgpsvm.bean.base.PtGpsReqBaseBean;
import com.brinevan.ptgpsvm.common.WebAPIAction;

public class PostCheckReportReqBean extends PtGpsReqBaseBean {
	public String userId;
	/**
	 * This field is separate from getAction and defaults to "unitrsp".
	 */
	public String action = "unitrsp";
	public String msgid;
	public String content;

	@Override
	public String getAction() {
		return WebAPIAction.POST_CHECK_REPORT;
	}

}
