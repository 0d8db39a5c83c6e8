/*
 * Gson maps the upgrade asset's JSON onto these classes: versions, each listing per-entity table
 * changes and added column names.
 */
package com.brinevan.ptframe.dao;

import java.util.List;

/**
 * 数据库升级说明实体类
 *
 */
public class SqliteVersionRecord {
	
	public List<SqliteVersion> versionList;
	
 	
	public static class SqliteVersion{
		
		public int version;

		public List<TabChanges> tabChanges;

	}



	public static class TabChanges{
		/**
		 * 实体class 的className
		 */
		public String className;

		/**
		 * Marks a table whose added columns are skipped.
		 */
		public boolean isNew;

		public boolean isDelete;

		public List<ColumnChanges> columnChanges;
	}

	
	public static class ColumnChanges{


		/**
		 * 新增加的列的名字
		 */
		public String newColumnName;

	}

}
