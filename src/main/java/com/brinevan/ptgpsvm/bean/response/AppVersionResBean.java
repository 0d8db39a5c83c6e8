/*
 * Response to the version check, with two URL strings, the server's latest version and whether the
 * update is forced.
 */
package com.brinevan.ptgpsvm.bean.response;

import com.brinevan.ptframe.request.bean.ResponseBean;

public class AppVersionResBean extends ResponseBean {
	public String aurl;
	public String iurl;
	/**
	 * 服务端最新版本信息
	 */
	public String ver;
	/**
	 * 是否强制更新
	 */
	public boolean force;
	
}
