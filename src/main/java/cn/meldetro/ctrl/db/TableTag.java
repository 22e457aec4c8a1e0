/*
 * Caches ModTag rows in two sorted lists that hold the same objects, kept in step by the final_*
 * overrides. m_tags answers get and size, and m_tagsByOrder is re-sorted after every update. clean
 * purges old rows marked operation 2 from the database, both lists and m_status.
 */
package cn.meldetro.ctrl.db;

import cn.meldetro.app.MCApplication;
import cn.meldetro.ctrl.interfaces.DefineFace;
import cn.meldetro.ctrl.models.ModTag;
import cn.meldetro.framework.GaoJson.JsonUtil;
import cn.meldetro.framework.gaoSqlite.GaoSQLiteBase;

import gao.arraylist.ArrayListSort;

import java.util.List;

public class TableTag extends TableBase<ModTag> implements DefineFace {
	private ArrayListSort<ModTag>m_tags;
	private ArrayListSort<ModTag>m_tagsByOrder;
	public TableTag(MCApplication context, GaoSQLiteBase base) {
		super(context, base,ModTag.class);
		m_tags = new ArrayListSort<ModTag>(0);
		m_tagsByOrder = new ArrayListSort<ModTag>(1);
	}

	@Override
	protected void final_read2Mem(List<ModTag> all) {
		// Loading is skipped when the cache already has rows.
		if(m_tags.size()==0){
			for(ModTag tag:all){
				m_tags.add(tag);
				m_tagsByOrder.add(tag);
			}
			m_tags.q_sort();
			m_tagsByOrder.q_sort();
		}
	}

	@Override
	protected void final_update(ModTag last, ModTag one, int copyType) {
		// Re-sorts even when last equals one. The index is taken before copyShallow changes last.
		int id = LocalApi.getSortId(m_tagsByOrder, one, last);
		JsonUtil.copyShallow(one, last, copyType);
		m_tagsByOrder.q_sort(id);
	}

	@Override
	protected void final_insert(ModTag one) {
		LocalApi.insert(m_tags,one);
		LocalApi.insert(m_tagsByOrder,one);
	}

	@Override
	protected void final_clear() {
		m_tags.clear();
		m_tagsByOrder.clear();
	}

	@Override
	public ModTag get(ModTag one) {
		return LocalApi.get(m_tags, one);
	}

	@Override
	public ArrayListSort<ModTag> getAll(int type) {
		ArrayListSort<ModTag> return_one;
		switch(type){
			// Returns the live list. Types other than 0 and 1 give null.
			case 0: return_one=m_tags; break;
			case 1: return_one=m_tagsByOrder; break;
			default: return_one=null; break;
		}
		return return_one;
	}

	@Override
	public int size() {
		return m_tags.size();
	}

	@Override
	public void clean(long new_end_time) {
		// The loop runs backward so remove(i) keeps unvisited indexes valid. For example,
		// operation 2 with updatetime 100, new_end_time 150 and _status other than 2001 is purged.
		for(int i=m_tags.size()-1;i>=0;i--){
			ModTag one = m_tags.get(i);
			if(one.operation==2 && one._status!= 2001){
				if(one.updatetime<new_end_time){
					m_base.delete(one);
					// Positions differ between the two lists, so the order list is searched.
					int id = m_tagsByOrder.q_indexBy(one);
					if(id>=0){
						m_tagsByOrder.remove(id);
					}
					m_tags.remove(i);
					LocalApi.remove(m_status, one);
				}
			}
		}
	}
}
