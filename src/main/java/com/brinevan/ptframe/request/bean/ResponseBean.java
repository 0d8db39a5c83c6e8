package com.brinevan.ptframe.request.bean;

/**
 * 请求返回的基础BEAN
 * 请求接口返回对象必须继承
 */
public class ResponseBean extends BaseBean{

	public Integer errCode;/* 错误码 */
	
	public Boolean r; /*isSuccess*/
	
	public Boolean resultFlag;
	
	public String e;/* 错误信息 */
	
	public String errorMsg;
	
	

}
