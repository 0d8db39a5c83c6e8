/*
 * Push message stored as a row of the PushMsgInfo table through xUtils annotations, keyed by mid.
 * The type and infotype fields hold the string codes listed in MsgType and MsgSubType. The stored
 * form of the attached parameters is the paramJson text; the param object has no @Column and is
 * not written to the table.
 */
package com.brinevan.ptgpsvm.pojo;

import java.io.Serializable;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 一个推送消息，封装到对象中来进行对应的逻辑处理
 */
@Table(name = "PushMsgInfo")
public class PushMsgInfo implements Serializable {
    @Column(isId = true, name = "mid")
    public String mid;

    @Column(name = "type")
    public String type;//推送的消息类型

    @Column(name = "infotype")
    public String infotype;//消息细分类型

    @Column(name = "userid")
    public String userid;//接收用户信息,提供用户后续处理

    @Column(name = "msgid")
    public String msgid;

    @Column(name = "title")
    public String title;

    @Column(name = "content")
    public String content;//推送消息内容

    /**
     * Not a column, so it is lost when the row is read back; paramJson carries the same data in
     * stored form.
     */
    public ParamInfo param;

    @Column(name = "paramJson")
    public String paramJson;//推送附带参数，附属信息

    @Column(name = "sender")
    public String sender;//消息发布方

    @Column(name = "time")
    public String time;//消息发布时间

    /**
     * Kept as a column so the read state survives reloading the message.
     */
    @Column(name = "hasRead")
    public boolean hasRead;

    /**
     * 用于记录消息录入到DB的时间
     */
    @Column(name = "receiveTime")
    public long receiveTime;


    /**
     * 推送的消息类型
     */
    public interface MsgType {
        /**
         * Codes are strings matched against type; no constant uses "2".
         */
        String OVER_SPEED_MSG = "1";
        String POWER_OFF_MSG = "3";
        String PRESS_WARING_MSG = "4";
        String OIL_ADD_MSG = "5";
        String OIL_DEC_MSG = "6";
        String POST_CHECK_MSG = "7";

    }

    /**
     * Codes for infotype, "0" through "4".
     */
    public interface MsgSubType {
        String TEXT_MSG = "0";
        String IMAGE_MSG = "1";
        String WEB_MSG = "2";
        String CARCARE_MSG = "3";
        String OILSTATION_MSG = "4";
    }
}
