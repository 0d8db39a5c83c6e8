package com.brinevan.ptgpsvm.bean.request;

import com.brinevan.ptgpsvm.bean.base.PtGpsReqBaseBean;

public class PostCheckReportReqBean extends PtGpsReqBaseBean {
	public String userId;
	/**
	 * This field defaults to "unitrsp" and is separate from getAction().
	 */
	public String action = "unitrsp";
	public String msgid;
	public String content;

	@Override
	public String getAction() {
		return "govmsg/platefind.ashx";
	}

}
