/*
 * Names the web API actions as plain strings: account and message actions first, then vehicle
 * queries. As interface fields they are implicitly public static final.
 */
package com.brinevan.ptgpsvm.common;

public interface WebAPIAction {

    String LOGIN_ACTION = "login";
    String CHANGE_PWD_ACTION = "password";
    String REPORT_PUSH_REG = "regpush";
    String MESSAGE_SET = "alarm/set";
    String SET_MSG_READ = "setread";

    String MESSAGE_GET = "alarm/get";
    /**
     * Unlike the other entries, this value carries its own .ashx path segment.
     */
    String POST_CHECK_REPORT = "govmsg/platefind.ashx";

    String CAR_STATE_LIST = "state";//获取车辆所有状态
    String CAR_ROUTE_QUERY = "track";//查询车辆轨迹
    String GET_CAR_LEVEL = "level";
    String GET_CAR_POSITION = "position";//获取指定车辆的位置坐标

    String GET_LEVEL_CAR_LIST = "vehicle";
    String GET_CAR_SUGGEST = "suggest";
    String GET_CAR_DETAIL = "info";
    String GET_CAR_STATUS = "online";//获取车辆在线状态
    String CAR_WHEEL_PRESS_STATU = "pressure/instant";
    String GET_TPMS_PRESSURE = "pressure";

}
