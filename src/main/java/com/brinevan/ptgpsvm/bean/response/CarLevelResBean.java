/*
 * Response to the car-level request, holding org units, vehicles and the user type.
 */
package com.brinevan.ptgpsvm.bean.response;

import com.brinevan.ptframe.request.bean.ResponseBean;
import com.brinevan.ptgpsvm.pojo.SimpleCarRecord;
import com.brinevan.ptgpsvm.pojo.SimpleOrgUnit;

import java.util.ArrayList;

public class CarLevelResBean extends ResponseBean {

	public String userType;
	public ArrayList<SimpleOrgUnit> level;
	public ArrayList<SimpleCarRecord> vehicle;
	
	/**
	 * @Description: 如果 userType=4，只显示车辆列表
	 */
	public boolean isOnlyShowCarList(){
		// The literal goes first in the comparison, so a null userType gives false instead of
		// throwing.
		return "4".equals(userType);
	}
}
