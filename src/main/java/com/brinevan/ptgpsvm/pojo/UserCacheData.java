/*
 * Keeps per-user app settings, with one instance cached in a static field. load() finds the
 * current login through LoginInfoDao and loads that account's record through UserCacheDao, making
 * an empty record bound to the account when none is stored. save writes through UserCacheDao, and
 * clean drops the cache so the next load reads storage again.
 */
package com.brinevan.ptgpsvm.pojo;

import com.google.gson.annotations.Expose;
import com.brinevan.ptgpsvm.dao.LoginInfoDao;
import com.brinevan.ptgpsvm.dao.UserCacheDao;

import java.io.Serializable;

/**
 * 本类用于初始化和维护用户与本应用相关的配置信息
 */
public class UserCacheData implements Serializable {

    /**
     * 用户登录名
     */
    public String user;

    /**
     * 用户的账号值（登录用户的ID）
     */
    protected String account;

    /**
     * 用户登录时使用的单位ID
     */
    public String unitId;


    public String company;

    @Expose(serialize = false, deserialize = true)
    private static UserCacheData instance;


    public String getAccount() {
        return account;
    }

    public final void save() {
        UserCacheData.save(this);
    }

    /**
     * 加载当前数据
     *
     * @return
     */
    public static final UserCacheData load() {
        LoginInfo info = new LoginInfoDao().getCurrentLoginInfo();
        if (info != null && info.id != null) {
            return UserCacheData.load(info.id);
        } else {
            // With no current login the result is a fresh object with no account, and it is not
            // cached.
            return new UserCacheData();
        }
    }

    /**
     * 常驻在内存中的实例（加速软件的使用）
     *
     * @param account
     * @return
     */
    public static final UserCacheData load(String account) {
        // The cache is not keyed by account: once set, every account gets the same instance until
        // clean() is called.
        if (instance == null) {
            instance = new UserCacheDao().load(account);
        }
        // No stored record: start one that holds only the account; it is cached but not written
        // until save is called.
        if (instance == null) {
            instance = new UserCacheData();
            instance.account = account;
        }
        return instance;
    }

    /**
     * 清除内存实例
     */
    public static final void clean() {
        instance = null;
    }

    /**
     * 更新缓在本地的实例
     *
     * @param userInfo
     */
    public static final void save(UserCacheData userInfo) {
        new UserCacheDao().save(userInfo);
    }
}
