/*
 * Database helper that passes the caller's name and child tables to GaoSQLiteBase, with the schema
 * version fixed at 1.
 */
package cn.meldetro.ctrl.db;

import android.content.Context;

import cn.meldetro.framework.gaoSqlite.ChildTable;
import cn.meldetro.framework.gaoSqlite.GaoSQLiteBase;

public class LocalDBSQLiteOpenHelper extends GaoSQLiteBase
{

	private static final int DATABASE_VERSION = 1;

	public LocalDBSQLiteOpenHelper(Context context, String name, ChildTable[] tables)
	{
		super(context, name, tables, DATABASE_VERSION);
	}
}
