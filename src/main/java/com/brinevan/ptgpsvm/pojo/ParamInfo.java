/*
 * Serializable bundle of the extra parameters attached to a push message: position, plate, device
 * id, speed and parent id, all held as strings.
 */
package com.brinevan.ptgpsvm.pojo;

import java.io.Serializable;

public class ParamInfo implements Serializable {
    public String lat;
    public String lng;

    /**
     * 车牌号是车辆车牌
     */
    public String vno;

    /**
     * 车机Id
     */
    public String vid;


    /**
     * 车辆当前时速
     */
    public String speed;

    /**
     * 上级id
     */
    public String originUpId;

}
