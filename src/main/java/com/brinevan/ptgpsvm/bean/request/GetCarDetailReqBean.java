/*
 * Request for the GET_CAR_DETAIL action, sending vehicle ids together with the user id.
 */
package com.brinevan.ptgpsvm.bean.request;

import com.brinevan.ptgpsvm.bean.base.PtGpsReqBaseBean;
import com.brinevan.ptgpsvm.common.WebAPIAction;

public class GetCarDetailReqBean extends PtGpsReqBaseBean {

	public String ids;
	public String userId;
	
	@Override
	public String getAction() {
		return WebAPIAction.GET_CAR_DETAIL;
	}
}
