/*
 * Request for the GET_CAR_STATUS action; the user id is its only field of its own.
 */
package com.brinevan.ptgpsvm.bean.request;

import com.brinevan.ptgpsvm.bean.base.PtGpsReqBaseBean;
import com.brinevan.ptgpsvm.common.WebAPIAction;

public class GetCarStatuReqBean extends PtGpsReqBaseBean {

	public String userId;
	
	@Override
	public String getAction() {
		return WebAPIAction.GET_CAR_STATUS;
	}
}
