/*
 * Reports whether any unread push message of the alarm kinds is stored. Also posts a status-change
 * event on the default EventBus so subscribers can refresh.
 */
package com.brinevan.ptgpsvm.common.utils;

import com.brinevan.ptgpsvm.dao.PushMsgInfoDao;
import com.brinevan.ptgpsvm.events.PushMsgStatuEvent;
import com.brinevan.ptgpsvm.pojo.PushMsgInfo;

import de.greenrobot.event.EventBus;

import java.util.List;

public class MsgUtils {

    public static boolean isNoNewMsg(){
        List<PushMsgInfo> pushMsgList = PushMsgInfoDao.getInstance().getPushMsgList();
        // Returns false at the first unread message of the six listed types. Read messages, other
        // types and a null list all lead to true.
        if(pushMsgList != null){
            for (PushMsgInfo msgInfo : pushMsgList){
                if((PushMsgInfo.MsgType.OVER_SPEED_MSG.equals(msgInfo.type) || PushMsgInfo.MsgType.PRESS_WARING_MSG.equals(msgInfo.type)
                        || PushMsgInfo.MsgType.OIL_ADD_MSG.equals(msgInfo.type) ||PushMsgInfo.MsgType.POST_CHECK_MSG.equals(msgInfo.type)
                        || PushMsgInfo.MsgType.OIL_DEC_MSG.equals(msgInfo.type) || PushMsgInfo.MsgType.POWER_OFF_MSG.equals(msgInfo.type)) && !msgInfo.hasRead){
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * 通知消息状态变化
     */
    public static void notifyMsgStatuChange(){
        PushMsgStatuEvent statuEvent = new PushMsgStatuEvent();
        EventBus.getDefault().post(statuEvent);
    }
}
