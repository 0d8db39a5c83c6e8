/*
 * Car-state list response, where each entry carries a vehicle's id, number, state string and gps
 * int.
 */
package com.brinevan.ptgpsvm.bean.response;

import com.brinevan.ptframe.request.bean.ResponseBean;

import java.util.List;

public class CarStateResBean extends ResponseBean {

    public List<StateBean> state;

    public static class StateBean {

        public int gps;
        public String vehicleId;
        public String vehicleNo;
        public String state;
    }
}
