/*
 * Car-status response with counts of online and offline vehicles.
 */
package com.brinevan.ptgpsvm.bean.response;

import com.brinevan.ptframe.request.bean.ResponseBean;

public class GetCarStatuResBean extends ResponseBean {

	public int offline;
	public int online;
}
