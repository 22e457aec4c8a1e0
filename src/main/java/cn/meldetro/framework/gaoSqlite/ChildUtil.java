/*
 * Builds SQLite statements and values from ChildTable descriptions, and copies rows between
 * objects and the database. CREATE and DROP text come from a table's columns and keys.
 * buildOrderAlter compares a stored CREATE statement with the current columns and adds the missing
 * ones. For row access, buildColumns gives the query projection, buildFromeCursor reads a cursor
 * row in that same column order, buildContentValues fills values for writes, and buildChildWhere
 * selects a row by its primary key.
 */
package cn.meldetro.framework.gaoSqlite;

import android.content.ContentValues;
import android.database.Cursor;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Array;
import java.util.regex.Pattern;

public class ChildUtil
{
	/**
	根据表description构造创建语句
	@param table
	@return
	*/
	public static String buildOrderCreate(ChildTable table)
	{
		String r = "" ;
		if ((table == null) || (table.table_name == null))
			return r ;

		String content = buildTableContent(table) ;
		String key = buildTableKeys(table) ;
		
		if(content.length() > 0)
		{
			// Example: columns id (int, default 0) and name (String, no default) with key id give
			// CREATE TABLE IF NOT EXISTS User (id int DEFAULT 0,name nvarchar(4000),PRIMARY
			// KEY(id)); with no columns an empty string is returned.
			r = String.format("CREATE TABLE IF NOT EXISTS %s (%s%s)"
											, table.table_name
											, content
											, key) ;
		}
		return r ;
	}

	/**
	根据表description构造删除语句
	@param table
	@return
	*/
	public static String buildOrderDrop(ChildTable table)
	{
		String r = "" ;
		if ((table == null) || (table.table_name == null))
			return r ;

		r = String.format("DROP TABLE %s" ,table.table_name) ;
		return r ;
	}
		
	/**
	构造创建字段信息
	@param table
	@return
	*/
	private static String buildTableContent(ChildTable table)
	{
		StringBuilder sb = new StringBuilder() ;
		if (table == null || table.m_columns ==null)
			return sb.toString() ;

		for (ChildColumn column : table.m_columns)
		{
			sb.append(',') ;
			sb.append(column.getName()) ;
			sb.append(' ') ;
			sb.append(column.getType()) ;
			if (column.getDefault() != null)
			{
				sb.append(' ') ;
				// An empty default is written as DEFAULT '' so that the clause keeps a value;
				// other defaults use their toString text unquoted.
				if (column.getDefault().toString().length() > 0)
				{
					sb.append("DEFAULT " + column.getDefault()) ;
				}
				else
				{
					sb.append("DEFAULT ''") ;
				}
			}
		}
		
		if(sb.length()>0) sb.deleteCharAt(0) ;	//去掉sb第一个逗号
		return sb.toString() ;
	}

	/**
	构造创建表主键
	@param table
	@return
	*/
	private static String buildTableKeys(ChildTable table)
	{
		if (table == null || table.m_keys ==null)
			return "" ;
		
		StringBuilder sb = new StringBuilder() ;
		for (ChildColumn column : table.m_keys)
		{
			sb.append(',') ;
			sb.append(column.getName()) ;
		}
		
		String r = "" ;
		if (sb.length() > 0)
		{
			sb.deleteCharAt(0) ;
			// The leading comma lets this text follow the column list directly inside the
			// parentheses.
			r = String.format(",PRIMARY KEY(%s)" , sb.toString()) ;
		}
		return r ;
	}

	/**
	根据表description构造增加字段语句数组
	@param oldTable
	@param newTable
	@return
	*/
	public static String[] buildOrderAlter(String oldTable, ChildTable newTable)
	{
		String[] r = null ;
		if ((oldTable == null) || (newTable==null || newTable.m_columns==null))
			return r ;

		// The name is taken before lowercasing, so the ALTER statements keep the stored name's
		// case; text not starting with CREATE TABLE yields null and no statements.
		String alter = findTableName(oldTable) ;
		if(alter!=null)
		{
			r = new String[newTable.m_columns.length] ;
			int len = 0 ;
			// Lowercased so that the column search below ignores case.
			oldTable = oldTable.toLowerCase() ;

			for (ChildColumn column : newTable.m_columns)
			{
				String str = column.getName() ;		//当前表定义的字段名
				// The name counts as present only as a whole word right after "(" or ",", so "id"
				// does not match inside "userid" or the table name.
				int tag = Pattern.compile("[(,]\\s*[\"`\\[]?" + Pattern.quote(str.toLowerCase()) + "(?![A-Za-z0-9_])").matcher(oldTable).find() ? 0 : -1 ;
				if (tag==-1)	//旧表定义中没有包含此字段
				{
					if(column.getDefault()==null)
					{
						r[len] = String.format("ALTER TABLE %s ADD %s %s"
												, alter
												, column.getName()
												, column.getType()) ;
					}
					else
					{
						if(column.getDefault().toString().length() > 0)
						{
							r[len] = String.format("ALTER TABLE %s ADD %s %s DEFAULT %s"
													,alter
													,column.getName()
													,column.getType()
													,column.getDefault()) ;
						}
						else
						{
							r[len] = String.format("ALTER TABLE %s ADD %s %s DEFAULT ''"
													,alter
													,column.getName()
													,column.getType()) ;
						}
					}
					len++ ;
				}
			}
			// Returns null when every column already exists. Example: old text CREATE TABLE
			// User(id int) and columns id and age (int, default 0) give one statement, ALTER TABLE
			// User ADD age int DEFAULT 0.
			r = downsize(r, len) ;
		}
		return r ;
	}

	/**
	在“CREATE TABLE”句中取出新表名
	@param string
	@return
	*/
	private static String findTableName(String string)
	{
		String r = null ;
		if (string!= null)
		{
			String[] str= findWord(string, 0, 3);
			// Only all-lowercase or all-uppercase keywords match, so "Create Table" yields null.
			boolean create = ("create".equals(str[0])||"CREATE".equals(str[0])) ;
			boolean table  =("table".equals(str[1])||"TABLE".equals(str[1])) ;
			if (create && table && str[2]!=null)
			{
				r = str[2] ;
			}
		}
		return r ;
	}

	/**
	在string的start位置开始查找字符串里的英文单词
	@param string
	@param start
	@param num
	@return
	*/
	private static String[] findWord(String string, int start, int num)
	{
		// Records each position where the text switches between word characters (ASCII letters and
		// underscore) and other characters, so even slots hold word starts and odd slots word
		// ends. Example: "CREATE TABLE user(id" gives 0,6,7,12,13,17 and the words CREATE, TABLE,
		// user; slots for words not found stay null.
		String[] r = new String[num] ;
		int[] a = new int[num*2] ;
		int t = 0 ;
		boolean z = false ;

		int i = start ;
		while (i < string.length() && t < a.length)
		{
			char c = string.charAt(i) ;
			boolean b=(c >= 97 && c <= 122) || (c >= 65 && c <= 90) || c == '_' ;
			if(z != b)
			{
				z = b ;
				a[t++] = i ;
			}
			i++ ;
		}

		for (i=0; i<num && i*2<t; i++)
		{
			r[i] = string.substring(a[i*2], a[(i*2)+1]) ;
		}
		return r ;
	}
	
	/**
	在表组中根据类名返回是哪一个数据表
	@param c
	@param array
	@return
	*/
	public static int indexOfTable(Class<?> c, ChildTable[] array)
	{
		if (c == null || array== null)
			return -1 ;

		for (int i = 0; i < array.length; i++)
		{
			ChildTable one = array[i] ;
			if (one == null)
				continue ;
			// Returns the first slot whose class equals c, skipping null slots.
			if (c.equals(one.table_class))
				return i ;
		}
		return -1 ;
	}
	
	/**
	根据表组对象建立条件查询语句
	@param obj
	@param table
	@return
	*/
	public static ChildWhere buildChildWhere(Object obj, ChildTable table)
	{
		ChildWhere r = null ;
		if (obj==null || table==null || table.m_keys==null) return r ;
		int len = 0 ;
		StringBuilder sb = new StringBuilder() ;
		
		r = new ChildWhere() ;
		// Example: keys id=5 and type="a" build "AND id=? AND type=? ", which is trimmed to "id=?
		// AND type=? " with arguments {"5","a"}. Any key value that converts to null makes the
		// whole result null.
		r.whereArgs = new String[table.m_keys.length] ;
		for(ChildColumn i : table.m_keys)
		{
			String str = i.object2String(obj) ;
			if(str==null)
			{
				r = null ;	/*出错把r置空*/
				break ;
			}
			sb.append(String.format("AND %s=? " , i.getName())) ;
			r.whereArgs[len++] = str ;
		}
		
		if (r != null)
		{
			if (sb.length()>0) sb.delete(0, 4) ;
			r.whereClause = sb.toString() ;
		}
		return r ;
	}
	
	/**
	根据表组对象构造ContentValues，给字段赋值
	@param obj
	@param table
	@param cv
	*/
	public static void buildContentValues(Object obj, ChildTable table, ContentValues cv)
	{
		if (obj==null || table==null || cv==null || table.m_columns==null) return ;
		
		for(ChildColumn column : table.m_columns)
		{
			column.object2ContentValues(obj, cv) ;
		}
	}
	
	/**
	构造query指定字段
	@param table
	@return
	*/
	public static String[] buildColumns(ChildTable table)
	{
		String[] r = null;
		int len = 0 ;
		if (table == null || table.m_columns ==null) return r ;
		
		r = new String[table.m_columns.length] ;
		for(ChildColumn column : table.m_columns)
		{
			r[len++] = column.getName() ;
		}
		return r ;
	}

	/**
	根据cursor从数据库读出一行数据赋给字段
	@param obj
	@param table
	@param c
	*/
	public static void buildFromeCursor(Object obj, ChildTable table, Cursor c)
	{
		if (table==null || table.m_columns==null) return ;
		
		// Cursor columns are read by position, so the cursor must come from a query using the
		// buildColumns projection, whose order matches m_columns.
		int k = 0 ;
		for (ChildColumn column : table.m_columns)
		{
			column.object4Cursor(obj, c, k++) ;
		}		
	}
	
	/**
	拷贝文件
	@param file1
	@param file2
	*/
	public static void copy_file(File file1, File file2)
	{
		{
			BufferedInputStream bis = null ;
			BufferedOutputStream bos = null ;
			try
			{
				bis = new BufferedInputStream(new FileInputStream(file1)) ;
				bos = new BufferedOutputStream(new FileOutputStream(file2)) ;
				// Copies in 8192-byte chunks until read returns -1 at end of file.
				byte[] bs = new byte[8192] ;
				int len = 0 ;
				while((len = bis.read(bs)) != -1)
				{
					bos.write(bs, 0, len);
				}
			}
			catch (FileNotFoundException e)
			{
				LogBase.d("copy_file", e.toString());
			}
			catch (IOException e)
			{
				LogBase.d("copy_file", e.toString());
			}
			finally
			{
				// Both streams are closed in finally, and closing the output stream flushes its
				// buffer. Close errors are ignored and copy errors are only logged, so the caller
				// gets no failure result.
				if (bis != null)
				{
					try
					{
						bis.close() ;
					}
					catch (IOException e)
					{
					}
				}
				if (bos!=null)
				{
					try
					{
						bos.close() ;
					}
					catch (IOException e)
					{
					}
				}
			}
		}
	}

	/**
	缩容器
	@param arr
	@param len
	@return
	*/
	public static <T> T[] downsize(T[] arr, int len)
	{
		// Returns null for a zero length, a copy of the first len elements when len is shorter,
		// and the same array otherwise.
		if(len==0)
		{
			return null ;
		}
		else if(len<arr.length)
		{
			@SuppressWarnings("unchecked")
			Class<T> ct = (Class<T>)arr.getClass().getComponentType() ;
			// Using the runtime component type keeps the result an array of the same type, so a
			// ChildColumn[] stays a ChildColumn[].
			T[] temp = (T[])Array.newInstance(ct, len) ;
			System.arraycopy(arr, 0, temp, 0, len) ;
			arr = temp ;
		}
		return arr ;
	}
	
}
