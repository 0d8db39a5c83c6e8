/*
 * Checks that running the upgrade listener from version 1 to 2 keeps existing rows when the
 * shipped upgrade script has no entry for version 2.
 */
package com.brinevan.ptgpsvm.dao.base;

import static org.junit.Assert.assertEquals;

import com.brinevan.ptgpsvm.AppTestBase;
import com.brinevan.ptgpsvm.dao.LoginInfoDao;
import com.brinevan.ptgpsvm.pojo.LoginInfo;

import org.junit.Test;
import org.xutils.DbManager;

/** 任务21（数据库升级） */
public class DbUpgradeTest extends AppTestBase {

    @Test
    public void upgradeNotListedInShippedFileLeavesDatabaseAsItIs() throws Exception {
        LoginInfo info = new LoginInfo();
        info.id = "u1";
        info.userName = "zhangsan";
        info.password = "123456";
        new LoginInfoDao().saveLoginInfo(info);

        BaseDao dao = new BaseDao();
        DbManager db = dao.getDb();
        // BaseDao 升到 2 时，升级监听器用 assets/sqlites.sql 跑 SqliteUpdateWorker；文件只列了版本 1
        dao.daoConfig.getDbUpgradeListener().onUpgrade(db, 1, 2);

        // Reading the row back by id and counting shows the data was neither dropped nor
        // duplicated: exactly one row remains, with its user name intact.
        LoginInfo kept = db.selector(LoginInfo.class).where("id", "=", "u1").findFirst();
        assertEquals("zhangsan", kept.userName);
        assertEquals(1, db.selector(LoginInfo.class).count());
    }
}
