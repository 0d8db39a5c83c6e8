/*
 * Gives every DAO subclass its database handle: getDb asks xUtils for the database described by
 * daoConfig, named PTBox at version 1.
 */
package com.brinevan.ptgpsvm.dao.base;

import com.brinevan.ptframe.dao.SqliteUpdateWorker;
import com.brinevan.ptframe.utils.PTLog;
import com.brinevan.ptgpsvm.PTApplication;

import org.xutils.DbManager;
import org.xutils.x;

/**
 * Describe:
 * 本类处理: 1. 数据库表更新
 */
public class BaseDao {


    /**
     * Raising setDbVersion is what makes xUtils call onUpgrade the next time the database is
     * opened.
     */
    DbManager.DaoConfig daoConfig = new DbManager.DaoConfig()
            .setDbName("PTBox")
            .setDbVersion(1)
            .setDbUpgradeListener(new DbManager.DbUpgradeListener() {
                @Override
                public void onUpgrade(DbManager db, int oldVersion, int newVersion) {
                    // Upgrade errors are logged and swallowed, so a failure in SqliteUpdateWorker
                    // does not propagate out of the upgrade.
                    try {
                        PTLog.i("update db oldVersion:" + oldVersion + " newVersion:" + newVersion);
                        SqliteUpdateWorker worker = new SqliteUpdateWorker(PTApplication.getAppContext(), db);
                        worker.update(oldVersion, newVersion);
                    } catch (Exception e) {
                        PTLog.e("setDbUpgradeListener Exception", e);
                    }
                }
            });

    protected DbManager getDb() {
        return x.getDb(daoConfig);
    }

}
