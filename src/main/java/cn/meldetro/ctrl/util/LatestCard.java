/*
 * Keeps the ids of recently added cards, newest last, and saves them with a timestamp to a file
 * named after the class. getLatestCards walks the ids from newest to oldest and resolves each one
 * through a cache of at most three cards, ordered by result position. Deleted cards are pruned as
 * they are met. The timestamps m_time (last change) and m_time0 (last save) let write() skip saves
 * when nothing has changed. An "ASSISTANT_HTTP" event resets the state and deletes the file.
 */
package cn.meldetro.ctrl.util;

import cn.meldetro.app.MCApplication;
import cn.meldetro.ctrl.api.ContactApi;
import cn.meldetro.ctrl.cache.FileApi;
import cn.meldetro.ctrl.http.ChildApi;
import cn.meldetro.ctrl.interfaces.DefineFace;
import cn.meldetro.ctrl.models.ModCard;
import cn.meldetro.module.logutil.LogUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LatestCard implements DefineFace {
	private static final int MAX_CACHE = 3;

	private MCApplication m_context;

	private List<String> m_cids;
	private long m_time;
	private long m_time0;
	private List<ModCard> m_cache;

	public LatestCard(MCApplication context) {
		m_context = context;

		m_cids = new ArrayList<String>();
		m_time0 = 0;
		m_time = 0;
		m_cache = new ArrayList<ModCard>();
		read();

		m_context.eventAssistant.register(
				"ASSISTANT_HTTP", 10, new Runnable() {
					@Override
					public void run() {
						// Both timestamps are zeroed before clear(), which then sets m_time to
						// now, so the next write() saves the empty list.
						m_cids = new ArrayList<String>();
						m_time0 = 0;
						m_time = 0;
						clear();
					}
				});
	}

	public List<ModCard> getLatestCards(int num) {
		List<ModCard> rt = new ArrayList<ModCard>();
		long time = System.currentTimeMillis();
		String one;
		ModCard card;
		// Goes from the end of the list (newest) and stops once num cards are collected. Removing
		// at index i is safe, because only lower indexes are visited afterward.
		for (int i = m_cids.size() - 1; i >= 0 && rt.size() < num; i--) {
			one = m_cids.get(i);
			card = sub_getFromCache(one, rt.size());
			if (card != null) {
				// A card with an empty cid wipes the whole list and any result gathered so far.
				if (card.cid.length() == 0) {
					m_cids.clear();
					rt.clear();
					m_time = time;
					break;
				} else if (card.operation.intValue() == 2) {
					// 已删除的名片移出列表
					m_cids.remove(i);
					m_time = time;
				} else {
					rt.add(card);
				}
			}
		}
		write();
		return rt;
	}

	public void addLatestCard(ModCard card) {
		if (card == null)
			return;
		// Cards with sort id 35 are never recorded.
		if (card._sortid == 35)
			return;
		String one;
		// An id that is already present is moved to the end rather than duplicated, so the list
		// holds each id once.
		int i = m_cids.size() - 1;
		for (; i >= 0; i--) {
			one = m_cids.get(i);
			if (one.equals(card.cid)) {
				m_cids.remove(i);
				break;
			}
		}
		m_cids.add(card.cid);
		m_time = System.currentTimeMillis();
		write();
	}

	private File getFile() {
		return FileApi.getContextFile(m_context, "sys",
				getClass().getSimpleName());
	}

	private void read() {
		LatestArray la = ChildApi.dncodeFile(getFile(), LatestArray.class);
		if (la == null) {
			la = new LatestArray();
		}
		if (la.cids == null) {
			la.cids = new String[0];
		}

		m_cids.clear();
		// The file is loaded only if its timestamp is newer than the one in memory. At
		// construction m_time is 0, so any saved time above 0 loads.
		if (m_time < la.time) {
			m_time0 = m_time = la.time;
			for (String one : la.cids) {
				m_cids.add(one);
			}
		}
	}

	private void write() {
		// Saves only when something changed after the last save, then marks the change as saved.
		if (m_time > m_time0) {
			LatestArray la = new LatestArray();
			la.time = m_time0 = m_time;
			la.cids = new String[m_cids.size()];
			m_cids.toArray(la.cids);
			ChildApi.encodeFile(getFile(), la);
		}
	}

	private void clear() {
		m_cids.clear();
		m_time = System.currentTimeMillis();
		File file = getFile();
		if (file.exists())
			file.delete();
	}

	/**
	 * The cache slot at index lines up with result position index. A hit found further down is
	 * moved up to index. For example, when a cid asked for at index 0 sits at slot 2, it is moved
	 * to slot 0.
	 */
	private ModCard sub_getFromCache(String cid, int index) {
		ModCard one;
		for (int i = index; i < m_cache.size(); i++) {
			one = m_cache.get(i);
			if (one.cid.equals(cid)) {
				if (i != index) {
					m_cache.remove(i);
					m_cache.add(index, one);
				}
				LogUtil.print(getClass().getSimpleName(), index + "来自" + i);
				return one;
			}
		}
		one = ContactApi.uiFindCardById(m_context, cid);
		if (one != null) {
			// Inserting past the end of a list throws, so a fetched card is cached only when index
			// is at most the cache size. Any entry pushed past the third slot is dropped.
			if (index <= m_cache.size()) {
				m_cache.add(index, one);
				if (m_cache.size() > MAX_CACHE) {
					m_cache.remove(MAX_CACHE);
				}
			}
			LogUtil.print(getClass().getSimpleName(), index + "重新获取");
		}
		return one;
	}

	public static class LatestArray {
		public long time;
		public String[] cids;
	}

}
