/*
 * Request for the CAR_ROUTE_QUERY action, naming one vehicle and a time window. Every field,
 * including the interval, is sent as a string.
 */
package com.brinevan.ptgpsvm.bean.request;

import com.brinevan.ptgpsvm.bean.base.PtGpsReqBaseBean;
import com.brinevan.ptgpsvm.common.WebAPIAction;

public class CarRouteQueryReqBean extends PtGpsReqBaseBean {
	public String userId;
	public String vehicleId;
	public String startTime;
	public String endTime;
	public String interval;

	@Override
	public String getAction() {
		return WebAPIAction.CAR_ROUTE_QUERY;
	}


}
