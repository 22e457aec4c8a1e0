/*
 * Caches cards in a cid map plus a name-ordered (type 2) list and a time-ordered (type 1) list,
 * which getAll exposes. Inserts, updates, purges and clears keep all three in step with the
 * database.
 */
package cn.meldetro.ctrl.db;

import cn.meldetro.app.MCApplication;
import cn.meldetro.ctrl.interfaces.DefineFace;
import cn.meldetro.ctrl.models.ModCard;
import cn.meldetro.framework.GaoJson.JsonUtil;
import cn.meldetro.framework.gaoSqlite.GaoSQLiteBase;

import gao.arraylist.ArrayListSort;

import java.util.HashMap;
import java.util.List;

public class TableCard extends TableBase<ModCard> implements DefineFace
{
	private HashMap<String, ModCard> m_cards = new HashMap<String, ModCard>();
	private ArrayListSort<ModCard> m_cardsByName = new ArrayListSort<ModCard>(2);
	private ArrayListSort<ModCard> m_cardsByTime = new ArrayListSort<ModCard>(1);

	public TableCard(MCApplication context, GaoSQLiteBase base)
	{
		super(context, base, ModCard.class);
	}

	@Override
	public ModCard get(ModCard one)
	{
		return m_cards.get(one.cid);
	}

	@Override
	public ArrayListSort<ModCard> getAll(int type)
	{
		// Any type other than 1 or 2 returns null.
		ArrayListSort<ModCard> rt = null;
		switch (type)
		{
			case 1:
				rt = this.m_cardsByTime;
				break;
			case 2:
				rt = this.m_cardsByName;
				break;
		}
		return rt;
	}

	@Override
	public int size()
	{
		return m_cards.size();
	}

	@Override
	public void clean(long time)
	{
		// Walks backward so removing index i leaves the lower indices valid. Each matching card
		// leaves the map, both lists, m_status and the database.
		for(int i = m_cardsByName.size() - 1; i >= 0; --i)
		{
			ModCard one = m_cardsByName.get(i);
			if(one.operation == 2
					&& one._status != 2001
					&& one.updatetime < time)
			{
				m_cards.remove(one.cid);
				m_base.delete(one);
				int id = m_cardsByTime.q_indexBy(one);
				if(id >= 0)
					m_cardsByTime.remove(id);
				m_cardsByName.remove(i);
				LocalApi.remove(m_status, one);
			}
		}
	}

	public ModCard get(String cid)
	{
		return m_cards.get(cid);
	}

	@Override
	protected void final_update(ModCard last, ModCard one, int copyType)
	{
		// Pinyin runs on the incoming card first, so the sort-key comparisons and the copied
		// _sortid reflect the new name. Old positions are taken before the copy changes last's
		// keys.
		LocalApi.pinyin(one, m_context.pinyin);
		int idName = -1;
		int idTime = -1;
		boolean isSame = last.equals(one);
		if(!isSame)
		{
			idName = LocalApi.getSortId(m_cardsByName, one, last);
			idTime = LocalApi.getSortId(m_cardsByTime, one, last);
		}
		JsonUtil.copyShallow(one, last, copyType);
		last._sortid = one._sortid;
		if(!isSame)
		{
			m_cardsByName.q_sort(idName);
			m_cardsByTime.q_sort(idTime);
		}
	}

	@Override
	protected void final_insert(ModCard one)
	{
		LocalApi.pinyin(one, m_context.pinyin);
		m_cards.put(one.cid, one);
		LocalApi.insert(m_cardsByName, one);
		LocalApi.insert(m_cardsByTime, one);
	}

	@Override
	protected void final_clear()
	{
		m_cards.clear();
		m_cardsByName.clear();
		m_cardsByTime.clear();
	}

	@Override
	protected void final_read2Mem(List<ModCard> all)
	{
		// Loading happens only into an empty cache, so a second read2Mem adds no duplicates here.
		// TableBase.read2Mem still rebuilds m_status afterwards.
		if(m_cards.size() == 0)
		{
			for(ModCard one : all)
			{
				m_cards.put(one.cid, one);
				m_cardsByName.add(one);
				m_cardsByTime.add(one);
			}
			m_cardsByName.q_sort();
			m_cardsByTime.q_sort();
		}
	}

}
