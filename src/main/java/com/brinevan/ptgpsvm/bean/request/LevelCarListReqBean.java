/*
 * Request for the GET_LEVEL_CAR_LIST action, which selects cars under one unit id.
 */
package com.brinevan.ptgpsvm.bean.request;

import com.brinevan.ptgpsvm.bean.base.PtGpsReqBaseBean;
import com.brinevan.ptgpsvm.common.WebAPIAction;

public class LevelCarListReqBean extends PtGpsReqBaseBean {

	public String userId;
	public String unitId;
	/**
	 * Paging fields start at 0, the same as in CarLevelReqBean.
	 */
	public int pageNum = 0;
	public int lastId = 0;
	
	@Override
	public String getAction() {
		return WebAPIAction.GET_LEVEL_CAR_LIST;
	}
}
