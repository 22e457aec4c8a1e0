/*
 * Serves ModNote rows without a cache of its own: the final_* overrides keep nothing in memory.
 * get and getByCid therefore check m_status first and fall back to database queries. getAll
 * returns null and size returns 0. clean deletes old notes marked operation 2 with one SQL
 * statement, then mirrors that in m_status.
 */
package cn.meldetro.ctrl.db;

import cn.meldetro.app.MCApplication;
import cn.meldetro.ctrl.interfaces.DefineFace;
import cn.meldetro.ctrl.models.ModNote;
import cn.meldetro.framework.GaoJson.JsonUtil;
import cn.meldetro.framework.gaoSqlite.GaoSQLiteBase;

import gao.arraylist.ArrayListSort;

import java.util.List;

public class TableNote extends TableBase<ModNote> implements DefineFace {

	public TableNote(MCApplication context, GaoSQLiteBase base) {
		super(context, base,ModNote.class);
	}

	/**
	 * With nothing held in memory, read, insert and clear have no work to do.
	 */
	@Override
	protected void final_read2Mem(List<ModNote> all) {
	}

	@Override
	protected void final_update(ModNote last, ModNote one, int copyType) {
		JsonUtil.copyShallow(one, last, copyType);
	}

	@Override
	protected void final_insert(ModNote one) {
	}

	@Override
	protected void final_clear() {
	}

	@Override
	public ModNote get(ModNote one) {
		// An entry in m_status takes precedence over the stored row.
		int id = m_status.q_indexBy(one);
		ModNote rt = null;
		if(id>=0){
			rt = m_status.get(id);
		}else{
			rt = new ModNote();
			rt.noteid = one.noteid;
			// Loads by noteid. A cid still empty afterward counts as not found and yields null.
			m_base.get(rt);
			if(rt.cid.length()==0) rt = null;
		}
		return rt;
	}

	@Override
	public ArrayListSort<ModNote> getAll(int type) {
		return null;
	}

	@Override
	public int size() {
		return 0;
	}

	@Override
	public void clean(long new_end_time) {
		// Bound, in order, to the two ? placeholders below.
		String[] where = {String.valueOf(2001),String.valueOf(new_end_time)};
		// Same rule as the other tables' clean, run as one SQL delete; the loop drops the same rows
		// from m_status, which get() reads first.
		m_base.deleteSql(m_cls, "operation=2 and _status!=? and updatetime<?", where);
		for(int i=m_status.size()-1;i>=0;i--){
			ModNote one = m_status.get(i);
			if(one.operation==2 && one._status!=2001 && one.updatetime<new_end_time) m_status.remove(i);
		}
	}
	
	/** 取得此名片关联的所有note*/
	public List<ModNote> getByCid(String cid){
		// Rows with operation 2 are excluded. Each remaining row is swapped for its m_status
		// object when one exists, so callers see the in-memory version.
		List<ModNote> notes = m_base.getSql(ModNote.class, "cid=? and operation!=2", new String[]{cid});
		ModNote one;
		int id;
		for(int i=0;i<notes.size();i++){
			one = notes.get(i);
			id = m_status.q_indexBy(one);
			if(id>=0) notes.set(i, m_status.get(id));
		}
		return notes;
	}
}
