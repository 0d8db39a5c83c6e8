package com.brinevan.ptgpsvm.bean.request;

import com.brinevan.ptgpsvm.bean.base.PtGpsReqBaseBean;

public class TirePressureReqBean extends PtGpsReqBaseBean {

	public String ids;
	public String userId;
	public String type;

	@Override
	public String getAction() {
		return "pressure";
	}

	/**
	 * The override only delegates, so the URI stays the shared mobile endpoint.
	 */
	@Override
	public String getAPIUri() {
		return super.getAPIUri();
	}
}
