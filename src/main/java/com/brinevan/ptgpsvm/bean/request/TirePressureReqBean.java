/*
 * Request for the GET_TPMS_PRESSURE action, with the same fields as the wheel-pressure request.
 */
package com.brinevan.ptgpsvm.bean.request;

import com.brinevan.ptgpsvm.bean.base.PtGpsReqBaseBean;
import com.brinevan.ptgpsvm.common.WebAPIAction;

public class TirePressureReqBean extends PtGpsReqBaseBean {

	public String ids;
	public String userId;
	public String type;

	@Override
	public String getAction() {
		return WebAPIAction.GET_TPMS_PRESSURE;
	}

	@Override
	public String getAPIUri() {
		// This only delegates, so the URI stays HOST_APP_URI from the base class.
		return super.getAPIUri();
	}
}
