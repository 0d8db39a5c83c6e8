/*
 * Tire-pressure status response, holding the ids of vehicles that have a tire-pressure alarm.
 */
package com.brinevan.ptgpsvm.bean.response;

import com.brinevan.ptframe.request.bean.ResponseBean;

import java.util.ArrayList;

public class CarWheelPressResBean extends ResponseBean {

	/**
	 * @Description: 有胎压报警车辆的 GPS ID
	 */
	public ArrayList<Integer> vehicles;
}
