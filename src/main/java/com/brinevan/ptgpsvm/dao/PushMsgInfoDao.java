/*
 * Keeps push messages in the database and mirrors one user's messages in the in-memory msgInfoList
 * through a lazily created single instance. The writes that take a user id (savePushMsgInfo,
 * deleteMsgInfo, deleteMsgInfoList) call updateMsgCache afterwards so the list matches the table.
 * simpleDeleteMsgInfo and the hasRead updates write without reloading. getPushMsgList and
 * getMsgInfoByKind read only the list, so they see what the last successful reload returned.
 */
package com.brinevan.ptgpsvm.dao;

import android.text.TextUtils;

import com.brinevan.ptframe.utils.PTLog;
import com.brinevan.ptgpsvm.dao.base.BaseDao;
import com.brinevan.ptgpsvm.pojo.PushMsgInfo;

import java.util.ArrayList;
import java.util.List;

import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;

public class PushMsgInfoDao extends BaseDao {

    /*************************** SINGLETON ::: ****************************/

    private  static  PushMsgInfoDao instance=null;
    private PushMsgInfoDao(){

    }
    public static PushMsgInfoDao getInstance(){
        if(instance==null)
            instance=new PushMsgInfoDao();
        return  instance;
    }

    /**
     * Cache of the last loaded user's messages; each successful reload replaces it as a whole, and
     * a failed reload leaves it unchanged.
     */
    List<PushMsgInfo> msgInfoList = new ArrayList<PushMsgInfo>();


    public void updateMsgCache(String userid)  {

        try {
            // Newest first by time, with receiveTime deciding ties.
            msgInfoList = getDb().selector(PushMsgInfo.class).where("userid","=",userid).orderBy("time", true).orderBy("receiveTime", true).findAll();
        } catch (DbException e) {
            PTLog.e("update MsgCache Exception",e);
        }
    }

    /*************************** API ::: ****************************/


    public void savePushMsgInfo(PushMsgInfo pushMsgInfo,String userId) throws DbException {
        if (pushMsgInfo == null) {
            PTLog.w("要保存的Push信息为空");
            return;
        }
        this.getDb().saveOrUpdate(pushMsgInfo);
        updateMsgCache(userId);
    }

    public List<PushMsgInfo> getPushMsgList() {
        return msgInfoList;
    }

    public void deleteMsgInfo(PushMsgInfo pushMsgInfo,String userId){
        PushMsgInfo item=null;

        try {
            // The cached list acts as a membership check: a message whose mid is not in it is not
            // deleted.
            for(PushMsgInfo info : msgInfoList){
                if (pushMsgInfo.mid.equals(info.mid))
                    item=info;
            }
            if(item!=null){
                // Deletes the passed object, not the matched cache entry, so the argument must
                // carry the row's primary key.
                getDb().delete(pushMsgInfo);
                updateMsgCache(userId);
            }
        } catch (DbException e) {
            PTLog.e("Delete PushMsg Failed",e);
        }
    }

    public void simpleDeleteMsgInfo(PushMsgInfo pushMsgInfo){
        PushMsgInfo item=null;

        try {
            for(PushMsgInfo info : msgInfoList){
                if (pushMsgInfo.mid.equals(info.mid))
                    item=info;
            }
            if(item!=null){
                // With no reload here, the deleted message stays in msgInfoList until the next
                // updateMsgCache.
                getDb().delete(pushMsgInfo);
            }
        } catch (DbException e) {
            PTLog.e("Delete PushMsg Failed",e);
        }

    }

    public List<PushMsgInfo> getMsgInfoByKind(String msgKind){
        List<PushMsgInfo> list=null;
        // A null or empty kind returns null; a kind with no matches returns an empty list.
        if(TextUtils.isEmpty(msgKind))
            return list;
        list=new ArrayList<PushMsgInfo>();
        for(PushMsgInfo info : msgInfoList){
            if(msgKind.equals(info.type))
                list.add(info);
        }
        return list;
    }


    public void updateMsgDataHasRead(List<PushMsgInfo> list) {
        try {
            for (PushMsgInfo info:list){
                    // Only unread messages are written; a failure stops the loop, and the items
                    // before it stay saved.
                    if(!info.hasRead){
                        info.hasRead = true;
                        getDb().saveOrUpdate(info);
                    }
            }
        } catch (Exception e) {
            PTLog.e("update MsgCache Exception", e);
        }
    }

    public void updateMsgDataHasRead(PushMsgInfo msgInfo) {
        try {
            // Saves the message as given, without touching hasRead or reloading the cache.
            getDb().saveOrUpdate(msgInfo);
        } catch (Exception e) {
            PTLog.e("update MsgCache Exception", e);
        }
    }

    public void deleteMsgInfoList(String msgKind,String id) {
        try {
            // Removes every row of this user with the given type, then reloads that user's list.
            WhereBuilder b = WhereBuilder.b("userid", "=", id).and("type", "=", msgKind);
            getDb().delete(PushMsgInfo.class, b);
            updateMsgCache(id);
        } catch (Exception e) {
            PTLog.e("deleteMsgInfoList Exception", e);
        }
    }


}
