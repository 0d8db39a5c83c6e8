/*
 * Request for the CAR_WHEEL_PRESS_STATU action. It takes the same ids, userId and type fields as
 * the position and tire-pressure requests.
 */
package com.brinevan.ptgpsvm.bean.request;

import com.brinevan.ptgpsvm.bean.base.PtGpsReqBaseBean;
import com.brinevan.ptgpsvm.common.WebAPIAction;

public class CarWheelPressReqBean extends PtGpsReqBaseBean {

	public String ids;
	public String userId;
	public String type;

	@Override
	public String getAction() {
		return WebAPIAction.CAR_WHEEL_PRESS_STATU;
	}
}
