/*
 * Caches ModChannel rows in one sorted list, and the final_* overrides load, insert, update and
 * clear it. get, getAll and size are all served from that list. clean removes old rows marked
 * operation 2 from the database and the list.
 */
package cn.meldetro.ctrl.db;

import cn.meldetro.app.MCApplication;
import cn.meldetro.ctrl.interfaces.DefineFace;
import cn.meldetro.ctrl.models.ModChannel;
import cn.meldetro.framework.GaoJson.JsonUtil;
import cn.meldetro.framework.gaoSqlite.GaoSQLiteBase;

import gao.arraylist.ArrayListSort;

import java.util.List;

public class TableChannel extends TableBase<ModChannel> implements DefineFace {
	private ArrayListSort<ModChannel>m_channel;
	public TableChannel(MCApplication context, GaoSQLiteBase base) {
		super(context, base,ModChannel.class);
		m_channel = new ArrayListSort<ModChannel>(1);
	}

	@Override
	public ModChannel get(ModChannel one) {
		return LocalApi.get(m_channel, one);
	}

	@Override
	public ArrayListSort<ModChannel> getAll(int type) {
		// type is ignored, and the live list itself is returned.
		return m_channel;
	}

	@Override
	protected void final_read2Mem(List<ModChannel> all) {
		// Loads only into an empty list, so repeating the read does not duplicate rows.
		if(m_channel.size()==0){
			for(ModChannel one:all){
				m_channel.add(one);
			}
			m_channel.q_sort();
		}
	}

	@Override
	protected void final_clear() {
		m_channel.clear();
	}

	@Override
	public int size() {
		return m_channel.size();
	}

	@Override
	protected void final_update(ModChannel last, ModChannel one, int copyType) {
		int id = -1;
		boolean isSame = last.equals(one);
		if(!isSame){
			// Looked up before copyShallow changes last. When last equals one, nothing is
			// re-sorted.
			id = LocalApi.getSortId(m_channel, one, last);
		}
		JsonUtil.copyShallow(one, last, copyType);
		if(!isSame) m_channel.q_sort(id);
	}

	@Override
	protected void final_insert(ModChannel one) {
		LocalApi.insert(m_channel,one);
	}

	@Override
	public void clean(long new_end_time) {
		// The loop counts down so remove(i) leaves unvisited indexes intact. A row goes only if
		// operation is 2, _status is not 2001 and updatetime is below new_end_time. m_status is
		// not touched here.
		for(int i=m_channel.size()-1;i>=0;i--){
			ModChannel one = m_channel.get(i);
			if(one.operation==2 && one._status!= 2001){
				if(one.updatetime<new_end_time){
					m_base.delete(one);
					m_channel.remove(i);
				}
			}
		}
		
	}
}
