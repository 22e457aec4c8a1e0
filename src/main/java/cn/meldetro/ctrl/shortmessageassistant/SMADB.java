/*
 * Keeps SMAMod rows in their own SQLite database file through GaoSQLiteBase, with cid as the key
 * column. Both get and put first look a row up with a fresh SMAMod that has only cid set, so that
 * the caller's object is not used for the lookup.
 */
package cn.meldetro.ctrl.shortmessageassistant;

import cn.meldetro.app.MCApplication;
import cn.meldetro.framework.gaoSqlite.ChildTable;
import cn.meldetro.framework.gaoSqlite.GaoSQLiteBase;

public class SMADB {

	 private GaoSQLiteBase	m_base;

	    public SMADB(MCApplication mcApp) {
	        ChildTable[] tablesInfo = { 
	        		new ChildTable(SMAMod.class, new String[] { "cid" }) };
	        m_base = new GaoSQLiteBase(mcApp, "ShortMessageAssistantNames.db", tablesInfo);
	    }

	    /** 按cid获取sma信息,未找到返回null */
	    public SMAMod get(String cid) {
	    	// When m_base.get reports a match, this same lookup object is returned; otherwise null
	    	// is returned.
	    	SMAMod rt = new SMAMod();
	        rt.cid = cid;
	        if (!m_base.get(rt)) {
	        	rt = null;
	        }
	        return rt;
	    }

	    /** 添加或更新 */
	    public void put(SMAMod sma) {
	    	// The result of the lookup picks update over insert, so calling put again for the same
	    	// cid does not add a second row.
	    	SMAMod temp = new SMAMod();
	        temp.cid = sma.cid;
	        if (m_base.get(temp)) {
	            m_base.update(sma);
	        } else {
	            m_base.insert(sma);
	        }
	    }
}
