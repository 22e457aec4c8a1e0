/*
 * Describes one table for a model class: its name, a ChildColumn for each field FieldEx reports,
 * and ChildColumns for the primary-key fields. ChildUtil reads these package-private fields
 * directly to build SQL and to move values.
 */
package cn.meldetro.framework.gaoSqlite;

public class ChildTable
{
	String			table_name ;	//表名
	Class<?> 		table_class ;	//类名
	String[] 		table_keys ;	//表主键
	ChildColumn[] 	m_columns ;		//表字段
	ChildColumn[] 	m_keys ;		//表主键对应的表字段

	/**
	构造函数
	@param class1
	@param keys
	*/
	public ChildTable(Class<?> class1, String[] keys)
	{
		this(class1, null, keys) ;
	}

	/**
	构造函数
	@param class1
	@param tableName
	@param keys
	*/
	public ChildTable(Class<?> class1, String tableName, String[] keys)
	{
		this.table_class = class1 ;
		this.table_name = tableName ;
		this.table_keys = keys ;
		if (this.table_class != null)
		{
			if (this.table_name == null)
			{
				this.table_name = class1.getSimpleName() ;
			}
			
			FieldEx[] fieldexs = FieldEx.getBases(class1) ;
			Object object= null ;
			try
			{
				// Needs an accessible no-argument constructor; the instance only supplies column
				// defaults, and a failure is rethrown as IllegalArgumentException.
				object = class1.newInstance() ;
			}
			catch (InstantiationException e1)
			{
				e1.printStackTrace() ;
				throw new IllegalArgumentException("Cannot instantiate " + class1.getName(), e1) ;
			}
			catch (IllegalAccessException e1)
			{
				e1.printStackTrace() ;
				throw new IllegalArgumentException("Cannot instantiate " + class1.getName(), e1) ;
			}
			
			this.m_columns = new ChildColumn[fieldexs.length] ;
			for (int i=0;i<fieldexs.length;++i)
			{
				this.m_columns[i] = new ChildColumn(object, fieldexs[i]) ;
			}
			
			if(keys!=null)
			{
				this.m_keys = new ChildColumn[keys.length] ;
				int idx = 0 ;
				
				for(String i : keys)
				{
					if(i!=null)
					{
						FieldEx fx = FieldEx.getFieldex(fieldexs, i);
						ChildColumn dl = new ChildColumn(object , fx) ;
						this.m_keys[idx] = dl ;
						idx++ ;
					}
				}
				// Null key names are skipped, and when none remain downsize returns null, so
				// m_keys ends up either null or non-empty.
				this.m_keys = ChildUtil.downsize(this.m_keys, idx) ;
			}
		}
	}	
}
