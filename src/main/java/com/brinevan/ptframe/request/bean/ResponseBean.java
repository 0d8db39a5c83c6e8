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

	/**
	 * 是否成功：回复不带 r 时以 resultFlag 为准，两者都没有时为失败
	 */
	public boolean isSuccess() {
		return Boolean.TRUE.equals(r != null ? r : resultFlag);
	}
	
	

}
