/*
 * Response to a password change; it adds nothing beyond ResponseBean.
 */
package com.brinevan.ptgpsvm.bean.response;

import com.brinevan.ptframe.request.bean.ResponseBean;

public class ChangePwdResBean extends ResponseBean {
	
}
