/*
 * Stores and reads login records through the xUtils database from BaseDao, with two in-memory
 * layers in front of it under one shared key: an LRU cache holding the newest record and a Session
 * entry holding the current one. saveLoginInfo writes the row, drops the LRU entry and puts the
 * record in the Session, so the next getLastLoginInfo call re-reads the table. getCurrentLoginInfo
 * reads the Session first and falls back to getLastLoginInfo. logout clears the Session and stores
 * a global logout flag.
 */
package com.brinevan.ptgpsvm.dao;

import com.brinevan.ptframe.utils.CommonUtil;
import com.brinevan.ptframe.utils.PTLog;
import com.brinevan.ptframe.utils.Session;
import com.brinevan.ptgpsvm.PTApplication;
import com.brinevan.ptgpsvm.common.Constants;
import com.brinevan.ptgpsvm.dao.base.BaseDao;
import com.brinevan.ptgpsvm.pojo.LoginInfo;

import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;

/**
 * Describe:登录信息Dao
 *
 */
public class LoginInfoDao extends BaseDao {


    /******************************** LruCache KEY *************************************/

    private static final String LRU_KEY_LOGIN_INFO = "LoginInfoDao.LoginInfo";

    public LoginInfoDao() {
    }

    /**
     * 保存登录信息表
     *
     */
    public void saveLoginInfo(LoginInfo loginInfo) throws DbException {
        if (loginInfo == null) {
            PTLog.w("要保存的登录信息为空");
            return;
        }
        this.getDb().saveOrUpdate(loginInfo);
        // Dropping the cached record makes the next getLastLoginInfo call query the table again
        // instead of returning an older record.
        PTApplication.getLruCache().remove(LRU_KEY_LOGIN_INFO);
        Session.put(LRU_KEY_LOGIN_INFO, loginInfo);
    }

    /**
     * 获取最后登录的信息
     */
    public synchronized LoginInfo getLastLoginInfo() {
        LoginInfo loginInfo = null;
        try {
            loginInfo = (LoginInfo) PTApplication.getLruCache().get(LRU_KEY_LOGIN_INFO);
            if (loginInfo == null) {
                // Sorts by optTime descending, so findFirst yields the most recently operated
                // record, or null when the table has no rows.
                loginInfo = getDb().selector(LoginInfo.class).orderBy("optTime", true).findFirst();
                if (loginInfo != null) {
                    PTApplication.getLruCache().put(LRU_KEY_LOGIN_INFO, loginInfo);
                }
            }
        } catch (Throwable throwable) {
            PTLog.e("获取最后登录的信息异常", throwable);
            // Any lookup failure, whether from the database or from the cast of the cached value,
            // is reported as no record.
            loginInfo = null;
        }
        return loginInfo;
    }
    /**
     * 获取当前登录的信息
     */
    public LoginInfo getCurrentLoginInfo(){
        LoginInfo loginInfo = (LoginInfo) Session.get(LRU_KEY_LOGIN_INFO);
        if(loginInfo==null){
            loginInfo = getLastLoginInfo();
            // Stores the fallback result in the Session so later calls skip the LRU and database
            // lookup.
            Session.put(LRU_KEY_LOGIN_INFO, loginInfo);
        }
        return loginInfo;
    }

    public LoginInfo getLoginInfoByUserId(String userId) {
        LoginInfo loginInfo = null;

        try {
            // Matches the id column against userId; the result stays null when no row matches or
            // the query throws.
            loginInfo = this.getDb().selector(LoginInfo.class)
                    .where(WhereBuilder.b("id", "=", userId))
                    .findFirst();
        } catch (Throwable throwable) {
            PTLog.e("根据用户ID获取登录的信息异常", throwable);
        }
        return loginInfo;
    }

    public boolean updateLoginInfoPwdByUserId(String userId, String password) {
        boolean flag = false;
        try {
            LoginInfo loginInfo = getLoginInfoByUserId(userId);
            loginInfo.password = password;
            this.getDb().saveOrUpdate(loginInfo);
            // The flag is true only when a stored row was found and saveOrUpdate returned.
            flag = true;
        } catch (Throwable throwable) {
            PTLog.e("更新取登录密码异常", throwable);
        }
        return flag;
    }
    public void logout() {
        Session.clear();
        // After the Session is emptied, saves this class's simple name under the LOGOUT_FLG global
        // key.
        CommonUtil.saveGlobalKV(PTApplication.getAppContext(),Constants.SharedPreferencesKey.LOGOUT_FLG,getClass().getSimpleName());
    }


}
