/*
 * Abstract base for GPS requests. It sends them to HOST_APP_URI and adds the code field with the
 * framework's NotTrans and SignParamter markers, so subclasses only supply getAction.
 */
package com.brinevan.ptgpsvm.bean.base;

import com.brinevan.ptframe.annotations.NotTrans;
import com.brinevan.ptframe.annotations.SignParamter;
import com.brinevan.ptframe.request.bean.RequestBean;
import com.brinevan.ptgpsvm.common.Constants;

public abstract class PtGpsReqBaseBean extends RequestBean {

	@NotTrans
	@SignParamter
	public String code;
	
	@Override
	public String getAPIUri() {
		return Constants.HOST_APP_URI;
	}
}
