package cn.meldetro.framework.gaoSqlite;

/**
 * Where clause ("key=? AND key2=? ") and its arguments built from an object's key columns.
 */
public class ChildWhere
{
	public String whereClause ;	//条件语句
	public String[] whereArgs ;	//条件参数
}
