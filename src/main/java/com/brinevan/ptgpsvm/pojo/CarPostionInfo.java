/*
 * Holds one vehicle's real-time position report as strings and turns its text fields into a status
 * code and an online flag.
 */
package com.brinevan.ptgpsvm.pojo;

public class CarPostionInfo {
    public String lat;
    public String lng;
    public String speed;
    public String direct;
    public String state;
    public String vehicleId;
    public String vehicleNo;
    public String time;
    public String driveName;
    public String phone;
    public String locationInfo;
    public String oilbox;
    //描述车辆是离线还是在线， 1：在线，其它：离线
    public String isGps;

    /**
     * Maps the state text to a CarStatu code; any other text, including null, falls back to
     * ACC_OFF.
     */
    public int getStatu(){
        if("启动".equals(state)){
            return CarStatu.RUNNING;
        }else if("报警".equals(state)){
            return CarStatu.WARNING;
        }else{
            return CarStatu.ACC_OFF;
        }
    }

    public boolean isOnline(){
        // Putting the constant first means a null isGps does not throw and counts as offline.
        return "1".equals(isGps);
    }

    public interface CarStatu{
        int RUNNING = 0;
        int WARNING = 1;
        int ACC_OFF = 2;
    }
}
