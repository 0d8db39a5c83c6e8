/*
 * Request for the MESSAGE_GET action, which reads a user's alarm flags.
 */
package com.brinevan.ptgpsvm.bean.request;

import com.brinevan.ptgpsvm.bean.base.PtGpsReqBaseBean;
import com.brinevan.ptgpsvm.common.WebAPIAction;

//GPS ALARM/GET 获取用户报警标志位
public class MessageGetReqBean extends PtGpsReqBaseBean {

	public String userId;
	
	@Override
	public String getAction() {
		return WebAPIAction.MESSAGE_GET;
	}
}
