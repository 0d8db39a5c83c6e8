/*
 * Request for the GET_CAR_SUGGEST action, sending a user id and a search keyword.
 */
package com.brinevan.ptgpsvm.bean.request;

import com.brinevan.ptframe.annotations.NotTrans;
import com.brinevan.ptgpsvm.bean.base.PtGpsReqBaseBean;
import com.brinevan.ptgpsvm.common.WebAPIAction;

public class GetSearchSuggReqBean extends PtGpsReqBaseBean {

	public String userId;
	public String keyword;
	
	/**
	 * Like the inherited code field, reqTime carries the NotTrans marker.
	 */
	@NotTrans
	public long reqTime;
	
	@Override
	public String getAction() {
		return WebAPIAction.GET_CAR_SUGGEST;
	}
}
