/*
 * Car-detail response that holds a list of CarDetail records.
 */
package com.brinevan.ptgpsvm.bean.response;

import com.brinevan.ptframe.request.bean.ResponseBean;
import com.brinevan.ptgpsvm.pojo.CarDetail;

import java.util.List;

public class GetCarDetailResBean extends ResponseBean {

	public List<CarDetail> vehicles;
}
