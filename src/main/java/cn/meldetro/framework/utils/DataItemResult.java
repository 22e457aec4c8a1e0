/*
 * ArrayList-backed list of DataItemDetail; appendItems and clear return this so calls can be
 * chained.
 */
package cn.meldetro.framework.utils;

import java.util.ArrayList;

/**
 * 一组数据(DataItemDetail)，按加入顺序排列。
 */
public class DataItemResult
{
	private final ArrayList<DataItemDetail> m_items = new ArrayList<DataItemDetail>();

	public void addItem(DataItemDetail item)
	{
		m_items.add(item);
	}

	/**
	 * The index must be from 0 to the count, or ArrayList throws IndexOutOfBoundsException.
	 */
	public void addItem(int index, DataItemDetail item)
	{
		m_items.add(index, item);
	}

	/**
	 * 把另一组的数据依次加到末尾
	 */
	public DataItemResult appendItems(DataItemResult result)
	{
		if (result != null)
			m_items.addAll(result.m_items);
		return this;
	}

	public DataItemDetail getItem(int index)
	{
		return m_items.get(index);
	}

	public int getDataCount()
	{
		return m_items.size();
	}

	public void removeByIndex(int index)
	{
		m_items.remove(index);
	}

	/**
	 * Removes the first element equal to item, returning false when none matches.
	 */
	public boolean removeItem(DataItemDetail item)
	{
		return m_items.remove(item);
	}

	public DataItemResult clear()
	{
		m_items.clear();
		return this;
	}
}
