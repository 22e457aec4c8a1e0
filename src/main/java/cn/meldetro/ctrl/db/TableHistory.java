/*
 * Caches ModHistory rows in one sorted list, which the final_* overrides keep in step. An update
 * re-sorts an entry only when the incoming object differs from the cached one. clean purges old
 * rows marked operation 2 from the database, the list and m_status.
 */
package cn.meldetro.ctrl.db;

import cn.meldetro.app.MCApplication;
import cn.meldetro.ctrl.interfaces.DefineFace;
import cn.meldetro.ctrl.models.ModHistory;
import cn.meldetro.framework.GaoJson.JsonUtil;
import cn.meldetro.framework.gaoSqlite.GaoSQLiteBase;

import gao.arraylist.ArrayListSort;

import java.util.List;

public class TableHistory extends TableBase<ModHistory> implements DefineFace {
	private ArrayListSort<ModHistory>m_history;
	public TableHistory(MCApplication context, GaoSQLiteBase base) {
		super(context, base,ModHistory.class);
		m_history = new ArrayListSort<ModHistory>(1);
	}

	@Override
	protected void final_read2Mem(List<ModHistory> all) {
		// An already filled cache is left as it is.
		if(m_history.size()==0){
			for(ModHistory one:all){
				m_history.add(one);
			}
			m_history.q_sort();
		}
	}

	@Override
	protected void final_update(ModHistory last, ModHistory one, int copyType) {
		int id = -1;
		boolean isSame = last.equals(one);
		if(!isSame){
			// Computed before copyShallow, while last still has its old sort values.
			id = LocalApi.getSortId(m_history, one, last);
		}
		JsonUtil.copyShallow(one, last, copyType);
		if(!isSame) m_history.q_sort(id);
	}

	@Override
	protected void final_insert(ModHistory one) {
		LocalApi.insert(m_history,one);
	}

	@Override
	protected void final_clear() {
		m_history.clear();
	}

	@Override
	public ModHistory get(ModHistory one) {
		return LocalApi.get(m_history, one);
	}

	@Override
	public ArrayListSort<ModHistory> getAll(int type) {
		return m_history;
	}

	@Override
	public int size() {
		return m_history.size();
	}

	@Override
	public void clean(long new_end_time) {
		// The loop counts down so removal skips nothing. For example, updatetime 100 against
		// new_end_time 150 is purged if operation is 2 and _status is not 2001.
		for(int i=m_history.size()-1;i>=0;i--){
			ModHistory one = m_history.get(i);
			if(one.operation==2 && one._status!= 2001){
				if(one.updatetime<new_end_time){
					m_base.delete(one);
					m_history.remove(i);
					LocalApi.remove(m_status, one);
				}
			}
		}
	}
}
