/*
 * Row of the LoginInfo table mapped by xUtils annotations and keyed by id; code has no @Column, so
 * it lives only in memory and is not stored.
 */
package com.brinevan.ptgpsvm.pojo;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "LoginInfo")
public class LoginInfo {

    @Column(isId = true, name = "id")
    public String id;

    @Column(name = "userName")
    public String userName;

    @Column(name = "pwd")
    public String password;

    @Column(name = "unitId")
    public String unitId;

    @Column(name = "company")
    public String company;

    //服务器返回码
    public String code;

    /**
     * Milliseconds timestamp, set to the current time when a login is saved.
     */
    @Column(name = "optTime")
    public long optTime;
}
