/*
 * Request for the GET_CAR_POSITION action, sending vehicle ids, the user id and a type string.
 */
package com.brinevan.ptgpsvm.bean.request;

import com.brinevan.ptgpsvm.bean.base.PtGpsReqBaseBean;
import com.brinevan.ptgpsvm.common.WebAPIAction;

public class GetCarPositionReqBean extends PtGpsReqBaseBean {

	public String ids;
	public String userId;
	public String type;
	
	@Override
	public String getAction() {
		return WebAPIAction.GET_CAR_POSITION;
	}
}
