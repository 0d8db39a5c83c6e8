/*
 * Login response carrying code, unit id, user id, user type and company.
 */
package com.brinevan.ptgpsvm.bean.response;

import com.brinevan.ptframe.request.bean.ResponseBean;

public class LoginResBean extends ResponseBean {
    
	public String code;
    public String unitId;
    public String userId;
    public String userType;
    public String company;
    
}
