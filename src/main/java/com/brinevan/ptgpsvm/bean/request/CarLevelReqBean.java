/*
 * Request for the GET_CAR_LEVEL action, carrying the user id and paging fields.
 */
package com.brinevan.ptgpsvm.bean.request;

import com.brinevan.ptgpsvm.bean.base.PtGpsReqBaseBean;
import com.brinevan.ptgpsvm.common.WebAPIAction;

public class CarLevelReqBean extends PtGpsReqBaseBean {

	public String userId;
	/**
	 * Both paging fields start at 0 unless the caller sets them.
	 */
	public int pageNum = 0;
	public int lastId = 0;
	
	@Override
	public String getAction() {
		return WebAPIAction.GET_CAR_LEVEL;
	}
}
