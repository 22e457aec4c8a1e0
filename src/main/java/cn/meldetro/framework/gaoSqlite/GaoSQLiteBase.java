/*
 * Wraps SQLiteOpenHelper around an array of ChildTable descriptions. ChildUtil turns each
 * description into CREATE, DROP and ALTER statements, column lists, where clauses and
 * ContentValues. The object methods look up an object's class among those tables to insert,
 * update, read or delete its row. The flag is_checked is shared by onCreate and onOpen, so a
 * freshly created database skips the schema check. Raw-SQL helpers return rows as DataItemResult
 * or string arrays, and several of them log errors instead of throwing.
 */
package cn.meldetro.framework.gaoSqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.meldetro.framework.utils.DataItemDetail;
import cn.meldetro.framework.utils.DataItemResult;
import cn.meldetro.module.logutil.LogUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class GaoSQLiteBase extends SQLiteOpenHelper {

    /**
     * Passed to SQLiteOpenHelper by the three-argument constructor; because onUpgrade is empty, a
     * version bump by itself changes nothing.
     */
    private static final int DATABASE_VERSION = 1;//数据库的版本
    protected ChildTable[] m_tables;//表的结构对象
    /**
     * Set to true only by onCreate, so the onOpen schema check is skipped right after the tables
     * were built.
     */
    protected boolean is_checked;//是否已经检测过

    public GaoSQLiteBase(Context context, String name, ChildTable[] tables) {
        super(context, name, null, DATABASE_VERSION);
        m_tables = tables;
        is_checked = false;
    }

    public GaoSQLiteBase(Context context, String name, ChildTable[] tables, int version) {
        super(context, name, null, version);
        m_tables = tables;
        is_checked = false;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        //创建表的标志，onOpen时不再检查
        is_checked = true;

        LogBase.d(getClass(), "创建" + m_tables.length + "个表");
        String order;
        // Runs one CREATE statement per ChildTable, in array order, inside the database creation
        // callback.
        for (ChildTable one : m_tables) {
            order = ChildUtil.buildOrderCreate(one);
            LogBase.d(getClass(), order);
            db.execSQL(order);
        }
    }

    /**
     * Executes the statements in list order within one transaction; an empty list does not open
     * the database. If any statement throws, endTransaction runs without the success mark, so all
     * statements roll back and the exception propagates.
     */
    public void createTable(List<String> tables) {
        if (tables.size() != 0) {
            SQLiteDatabase db = this.getWritableDatabase();
            begin();
            try {
                for (int i = 0; i < tables.size(); i++) {
                    db.execSQL(tables.get(i));
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }

    }

    /**
     * The result of begin is ignored and execSQL logs its own errors, so the returned flag only
     * reports whether marking success and ending the transaction worked.
     */
    public boolean execSqlWithTransaction(String sql, Object[] object) {

        begin();
        this.execSQL(sql, object);
        return commit();

    }

    /**
     * Each row becomes a DataItemDetail keyed by column name with string values. The exception is
     * a column named ITEMDATA, whose bytes are decoded and merged into the row. Errors are
     * printed, and the rows read so far are returned.
     */
    public DataItemResult getResultBySql(String sql) {

        SQLiteDatabase db = this.getWritableDatabase();

        DataItemResult items = new DataItemResult();
        Cursor mCursor = null;
        try {
            mCursor = db.rawQuery(sql.toString(), null);
            if (mCursor != null) {
                while (mCursor.moveToNext()) {
                    String[] lists = mCursor.getColumnNames();
                    DataItemDetail item = new DataItemDetail();

                    for (int i = 0; i < lists.length; i++) {
                        if (lists[i].equals("ITEMDATA")) {
                            addBlobtoDataitem(item, mCursor.getBlob(i));
                        } else {
                            item.setStringValue(lists[i], mCursor.getString(i));
                        }
                    }
                    items.addItem(item);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // Closed outside the try, so the cursor is released whether or not the query failed.
        SafeCloseCursor(mCursor);
        return items;

    }

    /**
     * Same as getResultBySql without the ITEMDATA handling: every column is read as a string.
     */
    public DataItemResult getResult(String sql) {

        SQLiteDatabase db = this.getWritableDatabase();

        DataItemResult items = new DataItemResult();
        Cursor mCursor = null;
        try {
            mCursor = db.rawQuery(sql.toString(), null);
            if (mCursor != null) {
                while (mCursor.moveToNext()) {
                    String[] lists = mCursor.getColumnNames();
                    DataItemDetail item = new DataItemDetail();

                    for (int i = 0; i < lists.length; i++) {
                        item.setStringValue(lists[i], mCursor.getString(i));
                    }

                    items.addItem(item);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        SafeCloseCursor(mCursor);
        return items;

    }

    /**
     * Returns the first column of each row in an array sized by getCount, so no rows give a
     * zero-length array; a query that throws before allocation gives null.
     */
    public String[] getArrayResult(String sql) {
        String[] result = null;

        SQLiteDatabase db = this.getWritableDatabase();

        Cursor mCursor = null;
        try {
            mCursor = db.rawQuery(sql.toString(), null);
            if (mCursor != null) {
                result = new String[mCursor.getCount()];
                int index = 0;
                while (mCursor.moveToNext()) {
                    result[index] = mCursor.getString(0);
                    index++;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        SafeCloseCursor(mCursor);

        return result;
    }


    /**
     * Collects the distinct first-column values in first-seen order; for example, rows a, b, a
     * give {a, b}. Returns null rather than an empty array when there are no rows.
     */
    public String[] getStrResult(String sql) {
        String[] result = null;
        List<String> list = new ArrayList<String>();

        SQLiteDatabase db = this.getWritableDatabase();

        Cursor mCursor = null;
        try {
            mCursor = db.rawQuery(sql.toString(), null);
            if (mCursor != null) {
                while (mCursor.moveToNext()) {
                    String value = mCursor.getString(0);
                    if (!list.contains(value)) {
                        list.add(value);
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        SafeCloseCursor(mCursor);

        int size = list.size();
        if (size > 0) {
            result = new String[size];
            int index = 0;
            for (String one : list) {
                result[index] = one;
                index++;
            }
        }

        return result;
    }


    // 可供外部调用的execSQL方法

    public void execSQL(String sql) {
        // Errors are logged and swallowed, so callers cannot tell whether the statement ran.
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            db.execSQL(sql);
        } catch (Throwable e) {
            LogUtil.print(e);
        }
    }

    public void execSQL(String sql, Object[] objects) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            db.execSQL(sql, objects);
        } catch (Throwable e) {
            LogUtil.print("");
        }
    }

    /**
     * A null blob, meaning SQL NULL, leaves the row untouched.
     */
    private void addBlobtoDataitem(DataItemDetail item, byte[] blobdata) {
        if (blobdata != null) {
            DataItemDetail blobdataitem = DataItemDetail.fromBytes(blobdata);
            item.append(blobdataitem);
        }
    }

    /**
     * Starts a transaction on the writable database, and returns false after logging if opening or
     * starting fails; pair it with commit.
     */
    public boolean begin() {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            db.beginTransaction();
        } catch (Throwable e) {
            LogUtil.print(e);
            return false;
        }
        return true;
    }

    /**
     * Always marks the current transaction successful before ending it, so no rollback path goes
     * through begin and commit.
     */
    public boolean commit() {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            db.setTransactionSuccessful();
            db.endTransaction();
        } catch (Throwable e) {
            LogUtil.print(e);
            return false;
        }
        return true;
    }

    /**
     * Ignores null and logs close errors, so it can be called unconditionally after a query.
     */
    public void SafeCloseCursor(final Cursor cur) {
        if (cur != null) {
            try {
                cur.close();
            } catch (Throwable e) {
                LogUtil.print(e);
            }
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);

        if (!is_checked) {
            LogBase.d(getClass(), "检查表的完整性");
            for (ChildTable one : m_tables) {
                String sql_str = null;
                String[] where = {"table", one.table_name};
                Cursor c = db.query("sqlite_master", null, "type=? and name=?", where, null, null, null);
                // A matching row means the table exists, and its stored CREATE text is what
                // buildOrderAlter compares against the ChildTable.
                if (c.moveToNext()) {
                    // The sqlite_master columns are type, name, tbl_name, rootpage and sql, so sql
                    // is normally index 4; the name check falls back to a lookup if the order
                    // differs.
                    int order = 4;
                    if ("sql".equals(c.getColumnName(order)) == false) {
                        order = c.getColumnIndex("sql");
                    }

                    sql_str = c.getString(order);
                }
                c.close();

                // A missing table is created from scratch; an existing one gets only the
                // statements that buildOrderAlter returns, or none when it returns null.
                if (sql_str != null) {
                    String[] alterOrders = ChildUtil.buildOrderAlter(sql_str, one);
                    if (alterOrders != null) {
                        for (String alterOrder : alterOrders) {
                            db.execSQL(alterOrder);
                        }
                    }
                } else {
                    String createOrder = ChildUtil.buildOrderCreate(one);
                    db.execSQL(createOrder);
                }
            }
        }
    }

    //复制数据库文件
    public void extra_copy(File file_to) {
        // Opening the writable database makes sure the file exists and supplies its path; the copy
        // runs while the helper stays open.
        SQLiteDatabase db = this.getWritableDatabase();
        String path = db.getPath();
        ChildUtil.copy_file(new File(path), file_to);
    }

    //删除数据库
    public void extra_delete() {
        SQLiteDatabase db = this.getWritableDatabase();
        String path = db.getPath();
        // Closed before deleting so no open connection holds the file; the next
        // getWritableDatabase call then builds a new empty database through onCreate.
        this.close();
        new File(path).delete();
    }

    //获取表的结构信息(只读)
    public ChildTable[] extra_getTables() {
        // Returns the internal array itself, so any change a caller makes affects later table
        // lookups.
        return m_tables;
    }

    //事务操作
    public void beginTransaction() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();
    }

    /**
     * Works like commit, but exceptions propagate instead of being logged.
     */
    public void endTransaction() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    //删除数据(主键为索引)
    public void delete(Object o) {
        // indexOfTable maps the object's class to a registered ChildTable. An unregistered class
        // or a null where clause makes this a no-op, as in get and update.
        int index = ChildUtil.indexOfTable(o.getClass(), m_tables);
        if (index != -1) {
            ChildWhere where = ChildUtil.buildChildWhere(o, m_tables[index]);
            if (where != null) {
                SQLiteDatabase db = this.getWritableDatabase();
                int num = db.delete(m_tables[index].table_name, where.whereClause, where.whereArgs);
                LogBase.d(getClass(), "删除数量:" + num);
            }
        }
    }

    //按条件删除数据
    public <T> int deleteSql(Class<T> cls, String selection, String[] selectionArgs) {
        // Returns the number of deleted rows, or 0 when cls is not registered; a null selection
        // deletes every row of that table.
        int rt = 0;
        int index = ChildUtil.indexOfTable(cls, m_tables);
        if (index != -1) {
            SQLiteDatabase db = this.getWritableDatabase();
            rt = db.delete(m_tables[index].table_name, selection, selectionArgs);
        }
        return rt;
    }

    //删除一个表
    public <T> void deleteOneTable(Class<T> cls) {
        int index = ChildUtil.indexOfTable(cls, m_tables);
        if (index != -1) {
            SQLiteDatabase db = this.getWritableDatabase();
            LogBase.d(getClass(), "删除表:" + m_tables[index].table_name);
            // Dropping and then recreating clears the table's rows while keeping the schema its
            // ChildTable describes.
            String order = ChildUtil.buildOrderDrop(m_tables[index]);
            LogBase.d(getClass(), order);
            db.execSQL(order);

            LogBase.d(getClass(), "创建表:" + m_tables[index].table_name);
            order = ChildUtil.buildOrderCreate(m_tables[index]);
            LogBase.d(getClass(), order);
            db.execSQL(order);
        }
    }

    //删除所有表的数据
    public void deleteAllTable() {
        SQLiteDatabase db = this.getWritableDatabase();

        LogBase.d(getClass(), "删除" + m_tables.length + "个表");
        String order;
        // All tables are dropped before any of them is recreated.
        for (ChildTable one : m_tables) {
            order = ChildUtil.buildOrderDrop(one);
            LogBase.d(getClass(), order);
            db.execSQL(order);
        }

        LogBase.d(getClass(), "创建" + m_tables.length + "个表");
        for (ChildTable one : m_tables) {
            order = ChildUtil.buildOrderCreate(one);
            LogBase.d(getClass(), order);
            db.execSQL(order);
        }
    }

    //读取数据
    public boolean get(Object o) {
        // Fills o's fields from the first matching row and returns true. Returns false when the
        // class is unregistered, no where clause can be built, or no row matches.
        boolean rt = false;

        int index = ChildUtil.indexOfTable(o.getClass(), m_tables);
        if (index != -1) {
            ChildWhere where = ChildUtil.buildChildWhere(o, m_tables[index]);
            if (where != null) {
                String[] columns = ChildUtil.buildColumns(m_tables[index]);
                SQLiteDatabase db = this.getWritableDatabase();
                Cursor c = db.query(m_tables[index].table_name, columns, where.whereClause, where.whereArgs, null, null, null);
                if (c.moveToNext()) {
                    ChildUtil.buildFromeCursor(o, m_tables[index], c);
                    rt = true;
                }
                c.close();
            }
        }

        return rt;
    }

    //读取列表
    public <T> List<T> getSql(Class<T> cls, String selection, String[] selectionArgs) {
        ArrayList<T> rt = new ArrayList<T>();

        int index = ChildUtil.indexOfTable(cls, m_tables);
        if (index != -1) {
            String[] columns = ChildUtil.buildColumns(m_tables[index]);
            SQLiteDatabase db = this.getWritableDatabase();

            // 分页读取，每次获取500条记录，直到某一页不满为止
            int getOffset = 0;
            int eachGet = 500;

            // Another page is read only while every earlier page came back full. The loop starts
            // with offset 0 and size 0. If 500 rows arrive, size 500 equals the new offset 500 and
            // the loop continues; if 300 rows arrive, 300 differs from 500 and the loop ends.
            while ((rt.size() == getOffset)) {
                // Uses SQLite's LIMIT offset,count form, formatted with Locale.US so the digits
                // stay ASCII.
                String limit = String.format(Locale.US, "%d,%d", getOffset, eachGet);
                getOffset += eachGet;

                Cursor c = db.query(m_tables[index].table_name, columns, selection, selectionArgs, null, null, null, limit);
                while (c.moveToNext()) {
                    try {
                        // Each row needs a new instance made by the no-argument constructor; a row
                        // whose instance cannot be created is logged and skipped.
                        T e = cls.newInstance();
                        ChildUtil.buildFromeCursor(e, m_tables[index], c);
                        rt.add(e);
                    } catch (IllegalAccessException illegalAccessEx) {
                        LogBase.d(getClass(), "sql查询" + illegalAccessEx);
                    } catch (InstantiationException instantiationEx) {
                        LogBase.d(getClass(), "sql查询" + instantiationEx);
                    }
                }
                c.close();
            }
        }

        LogBase.d(getClass(), "一共读取:" + rt.size());
        return rt;
    }

    //插入数据
    public void insert(Object o) {
        int index = ChildUtil.indexOfTable(o.getClass(), m_tables);
        if (index != -1) {
            ContentValues cv = new ContentValues();
            ChildUtil.buildContentValues(o, m_tables[index], cv);
            SQLiteDatabase db = this.getWritableDatabase();
            // The row id is only logged; the -1 that a failed insert returns is not reported to
            // the caller.
            long rid = db.insert(m_tables[index].table_name, null, cv);
            LogBase.d(getClass(), "插入索引:" + rid);
        }
    }

    //更新数据
    public void update(Object o) {
        int index = ChildUtil.indexOfTable(o.getClass(), m_tables);
        if (index != -1) {
            ChildWhere where = ChildUtil.buildChildWhere(o, m_tables[index]);
            if (where != null) {
                ContentValues cv = new ContentValues();
                // Every mapped column is written, not only changed ones, to each row matching the
                // where clause built from o.
                ChildUtil.buildContentValues(o, m_tables[index], cv);
                SQLiteDatabase db = this.getWritableDatabase();
                int num = db.update(m_tables[index].table_name, cv, where.whereClause, where.whereArgs);
                LogBase.d(getClass(), "更新数量:" + num);
            }
        }
    }

}
