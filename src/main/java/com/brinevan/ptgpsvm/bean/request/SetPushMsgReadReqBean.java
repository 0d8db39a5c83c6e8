/*
 * Request for the SET_MSG_READ action, which pairs a registration id with a push message id.
 */
package com.brinevan.ptgpsvm.bean.request;

import com.brinevan.ptgpsvm.bean.base.PtGpsReqBaseBean;
import com.brinevan.ptgpsvm.common.WebAPIAction;

public class SetPushMsgReadReqBean extends PtGpsReqBaseBean {
	
	/**
	 * 唯一注册 ID
	 */
	public String id;
	/**
	 * 推送消息 ID
	 */
	public String msgid;

	@Override
	public String getAction() {
		return WebAPIAction.SET_MSG_READ;
	}
}
