/*
 * Base for in-memory table caches backed by a GaoSQLiteBase. Subclasses keep their own lookup
 * structures through the final_ hooks, while this class writes each change to the database and
 * keeps m_status, a sorted list of records with a nonzero _status. The put-style methods look up
 * the stored record and let an optional compare hook veto the write. They then either copy into
 * the stored record or insert the new one. read2Mem loads every row and rebuilds m_status, and
 * clear empties both memory and the table.
 */
package cn.meldetro.ctrl.db;

import cn.meldetro.app.MCApplication;
import cn.meldetro.ctrl.models.ModBase;
import cn.meldetro.framework.gaoSqlite.GaoSQLiteBase;

import gao.arraylist.ArrayListSort;

import java.util.List;

public abstract class TableBase<T extends ModBase<T>> implements TableInterface<T>
{
	MCApplication m_context;
	GaoSQLiteBase m_base;
	Class<T> m_cls;
	ArrayListSort<T> m_status;

	public TableBase(MCApplication context, GaoSQLiteBase base, Class<T> cls)
	{
		m_context = context;
		m_base = base;
		m_cls = cls;
		m_status = new ArrayListSort<T>(0);
	}

	@Override
	public ArrayListSort<T> getStatus()
	{
		return m_status;
	}

	@Override
	public Class<T> getTypeClass()
	{
		return m_cls;
	}

	/**
	 * m_status follows the incoming record's _status: 0 drops the stored record from it, and any
	 * other value adds it. On update the stored instance, not one, stays cached.
	 */
	@Override
	public final void put(T one, int copyType, CompareInterface<T> compare)
	{
		if(one != null)
		{
			boolean proceed = true;
			T last = get(one);
			if(compare != null) proceed = compare.onCompare(last, one);
			if(proceed)
			{
				if(last != null)
				{
					final_update(last, one, copyType);
					m_base.update(last);
				}
				else
				{
					last = one;
					final_insert(last);
					m_base.insert(last);
				}
				if(one._status == 0)
					LocalApi.remove(m_status, last);
				else
					LocalApi.insert(m_status, last);
			}
		}
	}

	/**
	 * Same write path as put, but m_status is left unchanged; put_without_sync is identical.
	 */
	public final void putTag(T one, int copyType, CompareInterface<T> compare){
		if(one != null)
		{
			boolean proceed = true;
			T last = get(one);
			if(compare != null) proceed = compare.onCompare(last, one);
			if(proceed)
			{
				if(last != null)
				{
					final_update(last, one, copyType);
					m_base.update(last);
				}
				else
				{
					last = one;
					final_insert(last);
					m_base.insert(last);
				}
			}
		}
	}

	public final void put_without_sync(T one, int copyType, CompareInterface<T> compare)
	{
		if(one != null)
		{
			boolean proceed = true;
			T last = get(one);
			if(compare != null) proceed = compare.onCompare(last, one);
			if(proceed)
			{
				if(last != null)
				{
					final_update(last, one, copyType);
					m_base.update(last);
				}
				else
				{
					last = one;
					final_insert(last);
					m_base.insert(last);
				}
			}
		}
	}


	@Override
	public void local_put(T one, int copyType, CompareInterface<T> compare)
	{
		if(one != null)
		{
			boolean proceed = true;
			T last = get(one);
			if(compare != null) proceed = compare.onCompare(last, one);
			if(proceed)
			{
				if(last != null)
				{
					final_update(last, one, copyType);
					m_base.update(last);
				}
				else
				{
					last = one;
					final_insert(last);
					m_base.insert(last);
				}
				// Unlike put, m_status membership here follows operation: 2 removes the record,
				// and any other value keeps it.
				if(one.operation == 2)
					LocalApi.remove(m_status, last);
				else
					LocalApi.insert(m_status, last);
			}
		}
	}

	@Override
	public final void clear()
	{
		final_clear();
		m_base.deleteOneTable(m_cls);
		m_status.clear();
	}

	@Override
	public final void read2Mem()
	{
		List<T> all = m_base.getSql(m_cls, null, null);
		final_read2Mem(all);
		m_status.clear();
		for(T one : all)
		{
			if(one._status != 0) m_status.add(one);
		}
		m_status.q_sort();
	}

	protected abstract void final_update(T last, T one, int copyType);
	protected abstract void final_insert(T one);
	protected abstract void final_clear();
	protected abstract void final_read2Mem(List<T> all);
}
