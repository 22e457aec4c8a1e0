/*
 * Tracks newly captured cards and drives the sync notifications. m_all holds front-side cards and
 * mb_all back-side ones. sub_getNums sorts m_all by state into six lists of cids, and sub_onChange
 * compares them with the last snapshot in m_nums, calls NotificationApi.onGetSync, and reports
 * counts to sync.onNumChange for pacing. An HTTP event at level 10 resets the lists, and one at
 * level 30 reloads them from localDB. Copy-on-write lists let the loops remove entries while
 * iterating.
 */
package cn.meldetro.ctrl.sync;

import android.util.Log;

import cn.meldetro.app.MCApplication;
import cn.meldetro.ctrl.api.ContactApi;
import cn.meldetro.ctrl.interfaces.DefineFace;
import cn.meldetro.ctrl.models.ModCard;
import cn.meldetro.module.logutil.LogUtil;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

public class SyncNotification implements DefineFace {
	
	MCApplication m_context;
	CopyOnWriteArrayList<ModCard> m_all;
	CopyOnWriteArrayList<ModCard> mb_all;
	/**
	 * Buckets: 0 uploading, 1 recognizing (states 1 and 2), 2 finished, 3 upload failed (state
	 * −1), 4 unrecognizable, 5 every new card with _status 1004.
	 */
	ArrayList<String>[] m_nums;
	private int m_count;
	String suffix = "";

	
	public SyncNotification(MCApplication context) {
		m_context = context;
		m_all = new CopyOnWriteArrayList<ModCard>();
		mb_all = new CopyOnWriteArrayList<ModCard>();
		m_nums = createSixArray();
		
		m_context.eventAssistant.register("ASSISTANT_HTTP", 10, new Runnable() {
			public void run() {
				if ((m_all.size() > 0) || (mb_all.size() > 0)) {
					sub_clear();
					sub_onChange();
				}
			}
		});
		
		m_context.eventAssistant.register("ASSISTANT_HTTP", 30, new Runnable() {
			public void run() {
				m_all.clear();
				for (ModCard one : m_context.localDB.uiGetNewCard()) {
					// Cards with status 1004 are not tracked, but they are still counted into
					// nums[5].
					if (one._status != 1004) {
						m_all.add(one);
					}
				}
				
				ArrayList<String>[] nums = sub_getNums();
				for (int i = 0; i < nums.length; i++) {
					m_nums[i] = nums[i];
				}
				sub_onChange();	
				m_context.sync.onNumChange(m_all.size() + mb_all.size());
			}
		});
		
		
		
	}
		
	public void onNewCard(ModCard card) {
		suffix = "";
		if(card != null) {
			if((card.pic!=null) &&( card.pic.length()>5) ){
			  // Takes the character just before a four-character extension, e.g. "abc_a.jpg"
			  // (length 9) gives substring(4, 5) = "a". Cards that end in neither "a" nor "b", or
			  // a null card, are not added.
			  suffix = card.pic.substring(card.pic.length() -5, card.pic.length() -4);
			}
		}
		if (suffix.equals("b")) {
			mb_all.add(card);
		} else if( suffix.equals("a")) {
			m_all.add(card);
		}
		sub_onChange();
		m_context.sync.onNumChange(m_all.size() + mb_all.size());
		m_count = 0;
	}
	
	public void onSync() {
		if ((m_all.size() > 0) || (mb_all.size() > 0)) {
			sub_onChange();
		}
	}
	
	
	public ArrayList<String>[] getNums() {
		return m_nums;
	}
	
	//================================================
	private void sub_onChange() {
		ArrayList<String>[] nums = sub_getNums();
		
		// When nothing is uploading or recognizing, both queue notifications cancel and one final
		// notice posts; unrecognizable wins over finished because they share an id.
		if (nums[0].size() + nums[1].size() == 0) {
			NotificationApi.onGetSync(m_context, 0, nums[0]);
			NotificationApi.onGetSync(m_context, 1, nums[1]);

			if (nums[4].size() > 0) {
				NotificationApi.onGetSync(m_context, 4, nums[4]);
			} else if (nums[2].size() > 0) {
				NotificationApi.onGetSync(m_context, 2, nums[2]);
			}
		} else {
			// Otherwise, only a queue whose size differs from the last snapshot is posted again.
			if (nums[0].size() != m_nums[0].size()) {
				NotificationApi.onGetSync(m_context, 0, nums[0]);
			}
			if (nums[1].size() != m_nums[1].size()) {
				NotificationApi.onGetSync(m_context, 1, nums[1]);
			}
		}
		
		if (nums[3].size() > 0) {
			// Posted with nums[5], so the shown count is every card with status 1004, not the size
			// of nums[3].
			NotificationApi.onGetSync(m_context, 3, nums[5]);
		}		
				
		
		for (int i = 0; i < nums.length; i++) {
			m_nums[i] = nums[i];
		}
		
		// Once the queue is empty, m_all is cleared so finished cards are not reported again;
		// pacing resets only if no back-side cards remain.
		if (nums[0].size() + nums[1].size() == 0) {
			sub_clear();
			if (nums[0].size() + nums[1].size() == 0 && mb_all.size() == 0) {
				m_context.sync.onNumChange(0);
			}
		}
	}
	
	
	//================================================
	
	private ArrayList<String>[] sub_getNums() {
		ArrayList<String>[] nums = createSixArray();
		for (ModCard one : m_all) {
			if (one.operation == 2) {
				continue;
			}
			
			switch(one.getState()) {
			case 0:		nums[0].add(one.cid);	break;
			case 1:		nums[1].add(one.cid);	break;
			case 2:		nums[1].add(one.cid);	break;
			case 3:		
						nums[2].add(one.cid);	
						Log.i( "getExportContacts()", "getExportContacts()=="+ m_context.uidata.getExportContacts());
						if(m_context.uidata.getExportContacts()) {
						// This runs on every recount while the card remains in m_all in state 3.
						ContactApi.saveAutoContactThread(one, m_context);
						}
						break;
			case 4:		nums[4].add(one.cid);	break;
			case -1:	nums[3].add(one.cid);	break;
			}
		}
		
		// 去掉背面残留的名片
			for (ModCard one : mb_all) {
				ModCard amodCard = m_context.localDB.uiFindCardById(one.cid);
				if (amodCard == null) {
					// Removing inside the loop is allowed because CopyOnWriteArrayList iterates
					// over a snapshot.
					mb_all.remove(one);
					continue;
				}
				// A back-side card stays only while its picb path contains the /meldetro/pic/
				// folder.
				if (!amodCard.picb.contains("/meldetro/pic/") ) {
					mb_all.remove(one);
				}
			}
		
			for (ModCard one : m_all) {
				// Pruned after counting, so this pass still reports these cards.
				if (one.operation == 2 || one.getState() == -1) {
					m_all.remove(one);
				}
			}
			   
			for (ModCard one : m_context.localDB.uiGetNewCard()) {
				if (one._status == 1004) {
					nums[5].add(one.cid);					
				}
			}
		
		
		
		String info = 
				"; 上传中：" + nums[0].size()	+
				"; 识别中：" + nums[1].size()	+
				"; 识别完毕：" + nums[2].size()	+
				"; 上传失败：" + nums[3].size()	+
				"; 无法识别：" + nums[4].size() +
				"; 失败总数：" + nums[5].size();
		LogUtil.print(getClass().getSimpleName(), info);
		return nums;
	}

	//================================================

	private void sub_clear() {
		m_all.clear();
		for (int i = 0; i < m_nums.length; i++) {
			m_nums[i] = new ArrayList<String>();
		}
	}

	private static ArrayList<String>[] createSixArray() {
		// A raw array is used because Java cannot create an array of a generic type.
		ArrayList<String>[] nums = new ArrayList[6];
		for (int i = 0; i < nums.length; i++) {
			nums[i] = new ArrayList<String>();
		}
		return nums;
	}
	


}
