/*
 * Upgrades the local xUtils database between two schema versions, following a JSON description
 * read from an asset and parsed by Gson into SqliteVersionRecord. update keeps the versions above
 * the old number and up to the new one, in ascending order. Tables marked for deletion are dropped
 * while that list is analysed, and added columns are gathered per entity class. Column additions
 * for tables marked new are then discarded, and the remaining columns are added through
 * DbManager.addColumn. columnChangesMap and newTables carry state between these steps, so they
 * must run in the order update calls them.
 */
package com.brinevan.ptframe.dao;

import android.content.Context;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.brinevan.ptframe.AppConfig;
import com.brinevan.ptframe.dao.SqliteVersionRecord.ColumnChanges;
import com.brinevan.ptframe.dao.SqliteVersionRecord.SqliteVersion;
import com.brinevan.ptframe.dao.SqliteVersionRecord.TabChanges;
import com.brinevan.ptframe.utils.PTLog;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

import org.xutils.DbManager;
import org.xutils.ex.DbException;

public class SqliteUpdateWorker {


    /**
     * Application context; it is used only to open the upgrade asset.
     */
    private Context mContext;

    private DbManager mDbManger;

    /**
     * Maps entity class name to its column additions, collected across every version in range.
     * Stays null until analysis receives a non-empty version list.
     */
    private ArrayMap<String, ArrayList<ColumnChanges>> columnChangesMap = null;

    /**
     * Starts empty, so removeNewRecord never touches the still-null map when analysis returns
     * early.
     */
    private ArrayList<String> newTables = new ArrayList<>();
    public SqliteUpdateWorker(Context context, DbManager dbManger) {
        mContext = context.getApplicationContext();
        mDbManger = dbManger;
    }


    /**
     * Both versions must appear in the record, otherwise nothing changes. Example: the file lists
     * 1, 2 and 3; old=1 and new=3 applies versions 2 and 3, while new=4 applies nothing.
     */
    public void update(int oldVersion, int newVersion) {
        SqliteVersionRecord versionRecords = readVerisonRecord();
        if (versionRecords == null) {
            return;
        }
        if (!versionExist(oldVersion, versionRecords) || !versionExist(newVersion, versionRecords)) {
            return;
        }

        List<SqliteVersion> versionUpdateList = getNeedUpdateList(oldVersion, newVersion, versionRecords);
        // Drops run inside this analysis, so they happen before any column is added.
        analysisVersionUpdateRecord(versionUpdateList);

        removeNewRecord();

        execVersionUpdateRecord();
    }

    /**
     * Tables whose list is empty are skipped; each remaining table is handled separately.
     */
    private void execVersionUpdateRecord() {
        PTLog.d("execVersionUpdateRecord");
        if (columnChangesMap != null && columnChangesMap.size() > 0) {
            Set<String> keys = columnChangesMap.keySet();
            for (String tableName : keys) {
                ArrayList<ColumnChanges> columnList = columnChangesMap.get(tableName);
                if (columnList != null && columnList.size() > 0) {
                    addTableColumns(tableName, columnList);
                }
            }
        }
    }

    /**
     * The class name must load through Class.forName. Because the try wraps the whole loop, one
     * failing column skips the rest of that table's columns, and the error is logged rather than
     * thrown.
     */
    private void addTableColumns(String tableName, List<ColumnChanges> columnNames) {
        try {
            Class clazz = Class.forName(tableName);
            for (ColumnChanges columnChange : columnNames) {
                // Entries with an empty column name are ignored.
                if (!TextUtils.isEmpty(columnChange.newColumnName)) {
                    PTLog.d("Add Table Column tableName:" + tableName + " columnName:" + columnChange.newColumnName);
                    mDbManger.addColumn(clazz, columnChange.newColumnName);
                }
            }
        } catch (ClassNotFoundException e) {
            PTLog.d("Add Table Column ClassNotFoundException", e);
        } catch (DbException e) {
            PTLog.d("Add Table Column DbException", e);
        }
    }

    /**
     * Drops the collected columns of tables flagged isNew, so addColumn is never called for them.
     */
    private void removeNewRecord() {
        for (String tableName : newTables) {
            if (!TextUtils.isEmpty(tableName) && columnChangesMap.containsKey(tableName)) {
                PTLog.d("remove NewRecord:" + tableName);
                columnChangesMap.remove(tableName);
            }
        }
    }

    /**
     * A change with isDelete drops the table, and its columnChanges and isNew are ignored.
     * Otherwise its columns are appended to that class's list and an isNew class is recorded.
     */
    private void analysisVersionUpdateRecord(List<SqliteVersion> versionUpdateList) {
        PTLog.d("analysisVersionUpdateRecord");
        if (versionUpdateList == null || versionUpdateList.size() <= 0) {
            return;
        }
        columnChangesMap = new ArrayMap<>();
        newTables = new ArrayList<>();
        for (SqliteVersion version : versionUpdateList) {
            if (version.tabChanges == null || version.tabChanges.size() <= 0) {
                continue;
            }
            for (TabChanges tabChange : version.tabChanges) {
                if (tabChange.isDelete) {
                    deleteTable(tabChange.className);
                } else {
                    if (tabChange.columnChanges != null && tabChange.columnChanges.size() > 0) {
                        // Lists accumulate in version order. For example, v2 adding "a" and v3
                        // adding "b" to the same class gives [a, b].
                        ArrayList<ColumnChanges> colChanges = columnChangesMap.get(tabChange.className);
                        if (colChanges == null) {
                            colChanges = new ArrayList<>();
                            columnChangesMap.put(tabChange.className, colChanges);
                        }
                        colChanges.addAll(tabChange.columnChanges);
                    }
                    if (tabChange.isNew) {
                        newTables.add(tabChange.className);
                    }
                }
            }
        }

    }

    /**
     * A missing class or a DbException is logged, and the upgrade carries on.
     */
    private void deleteTable(String className) {
        PTLog.d("deleteTable" + className);
        try {
            Class clazz = Class.forName(className);
            mDbManger.dropTable(clazz);
        } catch (ClassNotFoundException e) {
            PTLog.d("Delete Table ClassNotFoundException", e);
        } catch (DbException e) {
            PTLog.d("Delete Table DbException", e);
        }
    }

    /**
     * Runs one raw statement; a DbException is logged at error level and swallowed.
     */
    private void execSingleSqlString(String sqlStr) {
        PTLog.d("Exec Single SqlString:" + sqlStr);
        try {
            mDbManger.execQuery(sqlStr);
            PTLog.d("Exec Single SqlString Success");
        } catch (DbException e) {
            PTLog.e("Exec Single SqlString DbException", e);
        }
    }

    private List<SqliteVersion> getNeedUpdateList(int oldVersion, int newVersion,
                                                  SqliteVersionRecord versionRecords) {


        // Sorts the record's list in place, ascending by version, so changes apply oldest first.
        Collections.sort(versionRecords.versionList, new Comparator<SqliteVersion>() {
            @Override
            public int compare(SqliteVersion lhs, SqliteVersion rhs) {
                return lhs.version > rhs.version ? 1 : -1;
            }
        });

        List<SqliteVersion> needUpdateList = new ArrayList<>();

        for (SqliteVersion version : versionRecords.versionList) {
            // Half-open range: old=2 and new=4 selects versions 3 and 4, not 2.
            if (version.version > oldVersion && version.version <= newVersion) {
                needUpdateList.add(version);
            }
        }

        return needUpdateList;

    }

    /**
     * Linear scan for an exact version number.
     */
    private boolean versionExist(int version, SqliteVersionRecord versionRecords) {
        boolean found = false;
        for (SqliteVersion versionRecord : versionRecords.versionList) {
            if (versionRecord.version == version) {
                found = true;
                break;
            }
        }
        return found;
    }

    /**
     * Lines are concatenated with no separator, so the JSON must not rely on line breaks. An IO
     * failure returns null, and Gson also returns null for an empty file; update treats either as
     * nothing to do.
     */
    private SqliteVersionRecord readVerisonRecord() {

        try {
            InputStream in = mContext.getAssets().open(AppConfig.ASSET_SQLITE_UPDATE_FILE);
            DataInputStream dis = new DataInputStream(in);
            StringBuilder builder = new StringBuilder();

            String temStrline = "";
            while ((temStrline = dis.readLine()) != null) {
                builder.append(temStrline);
            }

            String json = builder.toString();
            dis.close();
            in.close();

            return new Gson().fromJson(json, SqliteVersionRecord.class);

        } catch (IOException e) {
            PTLog.e("Read VerisonRecord IOException", e);
        }

        return null;
    }







}
