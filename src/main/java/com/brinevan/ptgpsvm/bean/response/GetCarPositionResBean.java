/*
 * Car-position response that holds a list of CarPostionInfo records.
 */
package com.brinevan.ptgpsvm.bean.response;

import com.brinevan.ptframe.request.bean.ResponseBean;
import com.brinevan.ptgpsvm.pojo.CarPostionInfo;

import java.util.ArrayList;

public class GetCarPositionResBean extends ResponseBean {

	public ArrayList<CarPostionInfo> vehicles;
}
