/*
 * Caches ModTagcard rows in one sorted list that the final_* overrides maintain, and serves get,
 * getAll and size from it. getCardByid queries the database directly. clean purges old rows marked
 * operation 2 from the database, the list and m_status.
 */
package cn.meldetro.ctrl.db;

import cn.meldetro.app.MCApplication;
import cn.meldetro.ctrl.interfaces.DefineFace;
import cn.meldetro.ctrl.models.ModTagcard;
import cn.meldetro.framework.GaoJson.JsonUtil;
import cn.meldetro.framework.gaoSqlite.GaoSQLiteBase;

import gao.arraylist.ArrayListSort;

import java.util.List;

public class TableTagcard extends TableBase<ModTagcard> implements DefineFace {
	private ArrayListSort<ModTagcard>m_tagcards;
	public TableTagcard(MCApplication context, GaoSQLiteBase base) {
		super(context, base,ModTagcard.class);
		m_tagcards = new ArrayListSort<ModTagcard>(0);
	}

	@Override
	protected void final_read2Mem(List<ModTagcard> all) {
		// Loads only into an empty list.
		if(m_tagcards.size()==0){
			for(ModTagcard one:all){
				m_tagcards.add(one);
			}
			m_tagcards.q_sort();
		}
	}

	@Override
	protected void final_update(ModTagcard last, ModTagcard one, int copyType) {
		// Fields are copied into the cached object in place, and the list is not re-sorted.
		JsonUtil.copyShallow(one, last, copyType);
	}

	@Override
	protected void final_insert(ModTagcard one) {
		LocalApi.insert(m_tagcards,one);
	}

	@Override
	protected void final_clear() {
		m_tagcards.clear();
	}
	@Override
	public ModTagcard get(ModTagcard one) {
		return LocalApi.get(m_tagcards, one);
	}

	@Override
	public ArrayListSort<ModTagcard> getAll(int type) {
		ArrayListSort<ModTagcard> return_one;
		// Only type 0 is handled, returning the live list; anything else gives null.
		switch(type){
			case 0: return_one=m_tagcards; break;
			default: return_one=null; break;
		}
		return return_one;
	}
	
	
	/**根据id取得一系列名片对象*/
	public List<ModTagcard> getCardByid(String id){
		// Reads the database rather than the cache, and leaves out rows whose operation is 2.
		return m_base.getSql(ModTagcard.class, "tagid=? and operation!=2 ", new String[]{id});
	}
	@Override
	public int size() {
		return m_tagcards.size();
	}

	@Override
	public void clean(long new_end_time) {
		// The loop runs backward so remove(i) skips nothing. Only rows with operation 2, _status
		// not 2001 and updatetime below new_end_time are removed.
		for(int i=m_tagcards.size()-1;i>=0;i--){
			ModTagcard one = m_tagcards.get(i);
			if(one.operation==2 && one._status!= 2001){
				if(one.updatetime<new_end_time){
					m_base.delete(one);
					m_tagcards.remove(i);
					LocalApi.remove(m_status, one);
				}
			}
		}
	}
	
}
