/*
 * Maps one reflected field of a model class to a SQLite column and moves its value between the
 * object, SQL text, ContentValues and a Cursor. The constructor fixes the field, its column name,
 * its SQL type from TYPE_SQL and a default read from a sample instance. Each conversion method
 * then switches on that same type index. Indexes 0 to 8 are reference fields (boxed types and
 * String) that may hold null, while 9 to 16 are primitives read and written with the typed Field
 * accessors. A column built from a null FieldEx or a negative type keeps index -1, which every
 * switch skips.
 */
package cn.meldetro.framework.gaoSqlite;

import android.content.ContentValues;
import android.database.Cursor;

import java.lang.reflect.Field;

public class ChildColumn
{
	/**
	字段索引对应的SQL类型
	*/
	private static final String[] TYPE_SQL =
	{
		"int" ,			//大写Byte简单地转换int
		"int" ,			//大写Short简单地转换int
		"int" ,			//大写Integer转换int
		"bigint" ,		//长整型
		"float" ,		//单精度
		"double" ,		//双精度
		"int" ,			//字符型简单地转换int
		"int" ,			//如果是1就是true,0就是false
		"nvarchar(4000)",
		"int" ,			//小写byte简单地转换int
		"int" ,			//小写short简单地转换int
		"int" ,			//小写int
		"bigint" ,		//小写long简单地转换bigint
		"float" ,		//小写float简单地转换float
		"double" ,		//小写double简单地转换double
		"int" ,			//小写char简单地转换int
		"int" ,			//小写boolean转int如果是1就是true,0就是false
	} ;
	
	private int 	m_index 	= -1 ;		//字段类型的索引
	private Field 	m_field 	= null ;	//字段本身
	private String 	m_name 		= null ;	//字段名字
	private String	m_type 		= null ;	//字段类型
	/**
	 * Value the field holds in a freshly constructed instance, later written as the column's
	 * DEFAULT clause.
	 */
	private Object	m_default 	= null ;	//字段默认值
	
	public ChildColumn(Object object, FieldEx fieldex)
	{
		// m_field is assigned before the early return, so a FieldEx with a negative type keeps its
		// Field but gets no name, SQL type or default.
		this.m_field = (fieldex == null) ? null : fieldex.field ;
		if (fieldex==null || fieldex.type<0) return ;
		
		this.m_index 	= fieldex.type ;
		this.m_name 	= this.m_field.getName() ;
		this.m_type 	= TYPE_SQL[fieldex.type] ;
		try
		{
			// A null field value leaves m_default null, so no DEFAULT clause is written for this
			// column.
			this.m_default = this.m_field.get(object) ;
		}
		catch (IllegalAccessException e)
		{
			// On failure the default stays null and construction still completes.
			e.printStackTrace() ;
		}
	}
	
	public String getName()
	{
		return this.m_name ;
	}
	
	public String getType()
	{
		return this.m_type ;
	}
	
	public Object getDefault()
	{
		return this.m_default ;
	}
	
	/**
	根据索引类型获取object对应字段值转换成字符串
	@param object
	@return
	*/
	public String object2String(Object object)
	{
		// Returns null for a null reference field, an unknown index or a reflection error, and
		// buildChildWhere treats that null as failure. Example: a Boolean true gives "1" and a
		// primitive char 'x' gives "x".
		String rt = null ;
		Object r = null ;
		
		try
		{
			// Only reference fields are read up front, so their null can be caught before the
			// switch; primitives are read by the typed getters inside their cases.
			if (this.m_index>=0 && this.m_index<9) r = this.m_field.get(object) ;	//对象类型字段先取出字段值
			
			if (this.m_index>=0 && this.m_index<9 && null==r)
			{
				LogBase.d(this.getClass(), "查询条件出现空值:" + this.m_name) ;
			}
			else
			{
				switch (this.m_index)
				{
					case 0 : rt = (String.valueOf(r)) ;
							 break ;

					case 1 : rt = (String.valueOf(r)) ;
							 break ;

					case 2 : rt = (String.valueOf(r)) ;
							 break ;

					case 3 : rt = (String.valueOf(r)) ;
							 break ;
							
					case 4 : rt = (String.valueOf(r)) ;
							 break ;

					case 5 : rt = (String.valueOf(r)) ;
							 break ;

					case 6 : rt = (String.valueOf(((Character)r).charValue())) ;
							 break ;

					case 7 : rt = ((Boolean)r) ? "1" : "0" ;
							 break ;

					case 8 : rt = (String.valueOf(r)) ;
							 break ;

					case 9 : r = this.m_field.getByte(object) ;
							 rt = (String.valueOf((byte)r)) ;
							 break ;

					case 10: r = this.m_field.getShort(object) ;
							 rt = (String.valueOf((short)r)) ;
							 break ;

					case 11: r = this.m_field.getInt(object) ;
							 rt = (String.valueOf((int)r)) ;
							 break ;

					case 12: r = this.m_field.getLong(object) ;
							 rt = (String.valueOf((long)r)) ;
							 break ;
							
					case 13: r = this.m_field.getFloat(object) ;
							 rt = (String.valueOf((float)r)) ;
							 break ;

					case 14: r = this.m_field.getDouble(object) ;
							 rt = (String.valueOf((double)r)) ;
							 break ;

					case 15: r = this.m_field.getChar(object) ;
							 rt = (String.valueOf((char)r)) ;
							 break ;

					case 16: r = this.m_field.getBoolean(object) ;
							 rt = ((boolean)r) ? "1" : "0" ;
							 break ;							

					default: break ;
				}
			}
		}
		catch (IllegalArgumentException e)
		{
		    LogBase.d(this.getClass(), "object2String Exception:" + e.toString()) ;
		}
		catch (IllegalAccessException e)
		{
		    LogBase.d(this.getClass(), "object2String Exception:" + e.toString()) ;
		}
		return rt ;
	}
	
	/**
	根据索引类型取出object对应字段值转换成ContentValues类型
	@param object
	@param cv
	*/
	public void object2ContentValues(Object object, ContentValues cv)
	{
		// Stores the value under the column name. Chars are stored as their code, so 'A' becomes
		// 65, and booleans as 1 or 0, matching the int columns in TYPE_SQL; a null boxed value is
		// put as null.
		try
		{
			switch (this.m_index)
			{
			case 0 :
				cv.put(this.m_name, (Byte)this.m_field.get(object)) ;
				break ;
			case 1 :
				cv.put(this.m_name, (Short)this.m_field.get(object)) ;
				break ;
			case 2 :
				cv.put(this.m_name, (Integer)this.m_field.get(object)) ;
				break ;
			case 3 :
				cv.put(this.m_name, (Long)this.m_field.get(object)) ;
				break ;
			case 4 :
				cv.put(this.m_name,(Float)this.m_field.get(object)) ;
				break ;
			case 5 :
				cv.put(this.m_name, (Double)this.m_field.get(object)) ;
				break ;
			case 6 :
				Character ch = (Character)this.m_field.get(object) ;
				cv.put(this.m_name, (ch==null) ? null : (int)ch.charValue()) ;
				break ;
			case 7 :
				Boolean b = (Boolean)this.m_field.get(object) ;
				cv.put(this.m_name, (b==null) ? null : ((b.booleanValue()) ? 1: 0)) ;
				break ;
			case 8 :
				cv.put(this.m_name, (String)this.m_field.get(object)) ;
				break ;
			case 9 :
				cv.put(this.m_name, (int)this.m_field.getByte(object)) ;
				break ;
			case 10:
				cv.put(this.m_name, (int)this.m_field.getShort(object)) ;
				break ;
			case 11:
				cv.put(this.m_name, (int)this.m_field.getInt(object)) ;
				break ;
			case 12:
				cv.put(this.m_name, (long)this.m_field.getLong(object)) ;
				break ;
			case 13:
				cv.put(this.m_name, (float)this.m_field.getFloat(object)) ;
				break ;
			case 14:
				cv.put(this.m_name, (double)this.m_field.getDouble(object)) ;
				break ;
			case 15:
				cv.put(this.m_name, (int)this.m_field.getChar(object)) ;
				break ;
			case 16:
				cv.put(this.m_name, (int)((this.m_field.getBoolean(object)) ? 1 : 0)) ;
				break ;
			default:
				break ;
			}
		}
		catch (IllegalArgumentException e)
		{
			LogBase.d(this.getClass(), "object2ContentValues Exception:" + e.toString()) ;
		}
		catch (IllegalAccessException e)
		{
			LogBase.d(this.getClass(), "object2ContentValues Exception:" + e.toString()) ;
		}
	}
	
	/**
	根据索引类型从cursor取出值赋值给object对象对应字段
	@param object
	@param c
	@param index
	*/
	public void object4Cursor(Object object, Cursor c, int index)
	{
		// Sets the field from cursor column index, which must be this column's position in the
		// query projection. Integers are narrowed by casts, so a stored 300 read into a byte field
		// becomes 44.
		try
		{
			String s = null ;
			switch (this.m_index)
			{
			case 0 :
				this.m_field.set(object, (byte)c.getInt(index)) ;
				break ;
			case 1 :
				this.m_field.set(object, (short)c.getInt(index)) ;
				break ;
			case 2 :
				this.m_field.set(object, (int)c.getInt(index)) ;
				break ;
			case 3 :
				this.m_field.set(object, (long)c.getLong(index)) ;
				break ;
			case 4 :
				this.m_field.set(object, (float)c.getFloat(index)) ;
				break ;
			case 5 :
				this.m_field.set(object, (double)c.getDouble(index)) ;
				break ;
			case 6 :
				this.m_field.set(object, (char)c.getInt(index)) ;
				break ;
			case 7 :
				// Any nonzero stored value reads back as true.
				this.m_field.set(object, (c.getInt(index)==0) ? false : true) ;
				break ;
			case 8 :
				s = c.getString(index) ;
				// A null text value leaves the field as it was, so the object keeps whatever it
				// already held.
				if (null != s) this.m_field.set(object, s) ;
				break ;
			case 9 :
				this.m_field.setByte(object, (byte)c.getInt(index)) ;
				break ;
			case 10:
				this.m_field.setShort(object, (short)c.getInt(index)) ;
				break ;
			case 11:
				this.m_field.setInt(object, (int)c.getInt(index)) ;
				break ;
			case 12:
				this.m_field.setLong(object, (long)c.getLong(index)) ;
				break ;
			case 13:
				this.m_field.setFloat(object, (float)c.getFloat(index)) ;
				break ;
			case 14:
				this.m_field.setDouble(object, (double)c.getDouble(index)) ;
				break ;
			case 15:
				this.m_field.setChar(object, (char)c.getInt(index)) ;
				break ;
			case 16:
				this.m_field.setBoolean(object, (c.getInt(index)==0) ? false : true) ;
				break ;
			default:
				break ;
			}
		}
		catch (IllegalArgumentException e)
		{
			LogBase.d(this.getClass(), "object4Cursor Exception:" + e.toString()) ;
		}
		catch (IllegalAccessException e)
		{
			LogBase.d(this.getClass(), "object4Cursor Exception:" + e.toString()) ;
		}
	}
	
	
}
