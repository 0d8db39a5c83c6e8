/*
 * Request for the REPORT_PUSH_REG action, which sends one registration id.
 */
package com.brinevan.ptgpsvm.bean.request;

import com.brinevan.ptgpsvm.bean.base.PtGpsReqBaseBean;
import com.brinevan.ptgpsvm.common.WebAPIAction;

public class SetAliseReportReqBean extends PtGpsReqBaseBean {
	
	/**
	 * 注册ID
	 */
	public String id;

	@Override
	public String getAction() {
		return WebAPIAction.REPORT_PUSH_REG;
	}
}
