/*
 * Three strings naming one vehicle: plate, plate colour and device id.
 */
package com.brinevan.ptgpsvm.pojo;

/**
 * 用于接收推送消息对应的建议信息
 */
public class Suggestion {
    /**
     * 车牌号
     */
    public String vehicleNo;

    public String vehicleColor;

    /**
     * 车机Id
     */
    public String vehicleId;
}
