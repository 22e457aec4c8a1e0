/*
 * Caches ModRelateCard rows in one sorted list that the final_* overrides load, insert, update and
 * clear, and serves lookups from it. clean ignores its cutoff and deletes every cached row from
 * both the database and the list.
 */
package cn.meldetro.ctrl.db;

import cn.meldetro.app.MCApplication;
import cn.meldetro.ctrl.interfaces.DefineFace;
import cn.meldetro.ctrl.models.ModRelateCard;
import cn.meldetro.framework.GaoJson.JsonUtil;
import cn.meldetro.framework.gaoSqlite.GaoSQLiteBase;

import gao.arraylist.ArrayListSort;

import java.util.List;

/**
 *  显示最近读取到的历史名片
 */
public class TableHistoryCard extends TableBase<ModRelateCard> implements DefineFace {
	private ArrayListSort<ModRelateCard>m_historycard;
	
	public TableHistoryCard(MCApplication context, GaoSQLiteBase base) {
		super(context, base,ModRelateCard.class);
		m_historycard = new ArrayListSort<ModRelateCard>(1);
	}

	@Override
	protected void final_read2Mem(List<ModRelateCard> all) {
		// Loads only into an empty list.
		if(m_historycard.size()==0){
			for(ModRelateCard one:all){
				m_historycard.add(one);
			}
			m_historycard.q_sort();
		}
	}

	@Override
	protected void final_update(ModRelateCard last, ModRelateCard one, int copyType) {
		int id = -1;
		boolean isSame = last.equals(one);
		if(!isSame){
			// Found before copyShallow alters last, and skipped when the objects are equal.
			id = LocalApi.getSortId(m_historycard, one, last);
		}
		JsonUtil.copyShallow(one, last, copyType);
		if(!isSame) m_historycard.q_sort(id);
	}

	@Override
	protected void final_insert(ModRelateCard one) {
		LocalApi.insert(m_historycard,one);
	}

	@Override
	protected void final_clear() {
		m_historycard.clear();
	}

	@Override
	public ModRelateCard get(ModRelateCard one) {
		return LocalApi.get(m_historycard, one);
	}

	@Override
	public ArrayListSort<ModRelateCard> getAll(int type) {
		// type is ignored, and the live list is returned.
		return m_historycard;
	}

	@Override
	public int size() {
		return m_historycard.size();
	}

	@Override
	public void clean(long new_end_time) {
		// new_end_time is unused, so every cached row is deleted. The loop goes last-first so
		// remove(i) stays valid. Rows that are not in the list, and m_status, are left alone.
		for(int i=m_historycard.size()-1;i>=0;i--){
			ModRelateCard one = m_historycard.get(i);
			m_base.delete(one);
			m_historycard.remove(i);	
		}
	}

}
