/*
 * Keeps the app's local store of cards, tags, tag-card links, notes, search history, history cards
 * and card attachments, each held by a table object over one SQLite helper, plus a few tables
 * reached only by raw SQL. Most public ui and safe methods wrap their work in an m_sync read or
 * write runnable, and the private lock_ helpers assume they already run inside one. Those helpers
 * stamp upload state (_status 2001, net time, _cache.isUpload) and route each model to its table
 * through chooseTable. Deletion is mostly soft: operation is set to 2, or an attachment's fields
 * to "DEL", and the record is written again so readers skip it. The safePut methods write nothing
 * until safeRead2Mem or safeClear has set m_firstread; upload runs uploadGet, then uploadSucess on
 * what was sent.
 */
package cn.meldetro.ctrl.db;

import android.content.Intent;
import android.os.Environment;

import cn.meldetro.app.MCApplication;
import cn.meldetro.app.constant.AppSettingStore;
import cn.meldetro.app.search.model.ModelWithSelectTags;
import cn.meldetro.ctrl.api.AssistantApi;
import cn.meldetro.ctrl.api.UsefulApi;
import cn.meldetro.ctrl.interfaces.DefineFace;
import cn.meldetro.ctrl.models.ModBase;
import cn.meldetro.ctrl.models.ModCard;
import cn.meldetro.ctrl.models.ModCardAttachment;
import cn.meldetro.ctrl.models.ModChannel;
import cn.meldetro.ctrl.models.ModHistory;
import cn.meldetro.ctrl.models.ModNote;
import cn.meldetro.ctrl.models.ModRelateCard;
import cn.meldetro.ctrl.models.ModTag;
import cn.meldetro.ctrl.models.ModTagcard;
import cn.meldetro.ctrl.models.RtCompanyStructure;
import cn.meldetro.framework.GaoPreferences.PreferencesManager;
import cn.meldetro.framework.gaoSqlite.ChildTable;
import cn.meldetro.framework.utils.DataItemResult;
import cn.meldetro.module.logutil.LogUtil;

import gao.arraylist.ArrayListSort;
import gao.synchronoized.GaoSynchronized;

import java.io.File;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class LocalDB implements DefineFace {
	
	/**
	 * Set by safeRead2Mem and safeClear; while false, every safePut method returns without writing
	 * anything.
	 */
	boolean m_firstread = false;
	MCApplication m_context;
	/**
	 * Lock shared by all table access here; syncRead and syncWrite run the given runnable under
	 * it.
	 */
	GaoSynchronized m_sync;
	/**
	 * One shared instance, so each begin must be matched by its own end before the next begin.
	 */
	AutoTransaction m_autoTransaction;
	
	/**
	 * SQLite helper that owns local.db; the table objects below and the raw SQL methods all go
	 * through it.
	 */
	LocalDBSQLiteOpenHelper m_base;
	TableCard m_cards;
	TableTag m_tags;
	TableTagcard m_tagcards;
	TableNote m_notes;
	TableHistory m_history;
	TableChannel m_channel;
	TableHistoryCard m_historycard;
	TableCardAttachment m_cardattachment;
	
	/**
	 * Builds the helper first, then creates the raw SQL tables, then the table objects over the
	 * helper, and only then notifies AssistantApi. createTables needs m_base, so the order
	 * matters.
	 */
	public LocalDB(MCApplication context){
		m_context = context;
		m_sync = new GaoSynchronized(6);
		m_autoTransaction = new AutoTransaction();
		
		// Each ChildTable names its model and key columns, e.g. ModTagcard is keyed by the tagid
		// and cid pair. ModRelateCard has no key and gets no table object; it is used only through
		// SQL.
		m_base = new LocalDBSQLiteOpenHelper(context, "local.db", new ChildTable[]{
				new ChildTable(ModCard.class, new String[]{"cid"}), 
				new ChildTable(ModTag.class, new String[]{"tagid"}), 
				new ChildTable(ModTagcard.class, new String[]{"tagid", "cid"}), 
				new ChildTable(ModNote.class, new String[]{"noteid"}), 
				new ChildTable(ModHistory.class, new String[]{"historyid"}), 
				new ChildTable(ModChannel.class, new String[]{"lastSendActiveTime"}), 
				new ChildTable(ModRelateCard.class, null),
				new ChildTable(ModCardAttachment.class, new String[]{"aid"})
				
		});
		createTables();
		
		m_cards = new TableCard(m_context, m_base);
		m_tags = new TableTag(m_context, m_base);
		m_tagcards = new TableTagcard(m_context, m_base);
		m_notes = new TableNote(m_context, m_base);
		m_history = new TableHistory(m_context, m_base);
		m_channel= new TableChannel(m_context, m_base);
		m_historycard = new TableHistoryCard(m_context, m_base);
		m_cardattachment = new TableCardAttachment(m_context, m_base);
		
		AssistantApi.onDbInit(context);
		
	}
	
	//////////////////////////////////////////////////////////////////////////////
	
	
	public void uiDeleteCard(ModCard oldCard){
		// A null card does nothing. Setting operation 2 before safePutOne makes lock_putOne stamp
		// _status 2001 and the net time. The card's tag links, notes and attachments are then
		// soft-deleted the same way before httpUtil is asked to upload the card.
		if(oldCard != null){
			oldCard.operation = 2;
			safePutOne(oldCard);
			
			uiDeleteTagcard(null, oldCard);
			uiDeleteNotes(oldCard);
			uiDeleteAttachements(oldCard);
			
			m_context.httpUtil.onUploadCard(oldCard);
		}
	}
	
	/**
	 * Compares the incoming card with the stored copy under the write lock and writes straight
	 * into m_cards with copyType 0 and no comparer, so lock_putOne's stamping is not used here.
	 */
	public void uiUpdateCard(final ModCard card){
		m_sync.syncWrite(new Runnable() {
			@Override
			public void run() {
				ModCard lastOne = m_cards.get(card.cid);
				if (lastOne != null) {
					// Writes only when the card is stored and lock_uiIsUnchanged reports false. A
					// missing card is ignored.
					boolean unchanged = LocalApi.lock_uiIsUnchanged(card, lastOne);
					if (unchanged == false) {
						card.edit = 1;
						// A stored status of 1004 or 1002 is left alone, so such a card is not
						// queued for upload by this edit; any other status becomes 2001 with the
						// net time.
						if ((lastOne._status != 1004)
								&& (lastOne._status != 1002)) {
							card._status = 2001;
							card.updatetime = m_context.netTime.getNetTime();
							card._cache.isUpload = true;
						}
						m_cards.put(card, 0, null);
					}
				}
			}
		});
	}
	
	///////////////////////////////////////TagCard///////////////////////////////
	//删除标签
	public void uiDeleteTagcard(final ModTag tag, final ModCard card){

		// Works in three modes. With tag null it takes every live link of the card, so card must
		// then be non-null. With card null it takes every live link of the tag. With both given it
		// takes the single link that lock_uiUpdateTagcards returns for unchecking. The chosen
		// links are marked operation 2 and written with copyType 0.
		m_sync.syncWrite(new Runnable() {
			@Override
			public void run() {
				ArrayListSort<ModTagcard> list = m_tagcards.getAll(0);
				ArrayList<ModTagcard> list_new = new ArrayList<ModTagcard>();
				
				if(tag == null){
					for(ModTagcard tagcard : list){
						
						//operation == 2代表此数据应该被删除
						if(tagcard.operation != 2&& tagcard.cid.equals(card.cid)){
							list_new.add(tagcard);
						}
					}
				}else{
					if(card == null){
						//查找大的数据
						ModTagcard temp = new ModTagcard();
						temp.tagid = tag.tagid;
						int index = list.q_indexBy(temp);
						// q_indexBy returns -1-pos when there is no exact match, so a result of -4
						// becomes 3, the place where the tag's first link would sit in the sorted
						// list.
						if(index < 0)
							index = -1 - index;
						
						// The scan relies on all links of one tagid being adjacent. Deleted links
						// are skipped without ending the scan, and the first link with another
						// tagid stops it.
						for(; index < list.size(); index++){
							ModTagcard mod = list.get(index);
							if(mod.operation == 2){
								//do nothing
							}else if(mod.tagid.equals(tag.tagid)){
								list_new.add(mod);
							}else{
								//超过范围
								break;
							}
						}
					}else{
						ModTagcard temp = new ModTagcard();
						temp.cid = card.cid;
						temp.tagid = tag.tagid;
						temp = LocalApi.lock_uiUpdateTagcards(list, temp, false);
						list_new.add(temp);
					}
				}
				// Marking is done after the collection step, so the scan above still sees the
				// links as live.
				for(ModTagcard tagcard : list_new){
					tagcard.operation = 2;
				}
				lock_putList(list_new, 0);
				
			}
		});
	
	}
	
	/**
	 * 批量删除标签使用
	 */
	public ArrayList<ModTagcard> getDeleteTagCards(ModTag[] tags){
		// Runs the same per-tag range scan as uiDeleteTagcard for each tag but changes nothing and
		// takes no lock. Passing a tag twice returns its links twice.
		ArrayListSort<ModTagcard> list = m_tagcards.getAll(0);
		ArrayList<ModTagcard> tagcards = new ArrayList<ModTagcard>(); 
		for (ModTag tag : tags) {
			ModTagcard temp = new ModTagcard();
			temp.tagid = tag.tagid;
			int index = list.q_indexBy(temp);
			if(index < 0) index = -1 - index;
			
			for(; index < list.size(); index++){
				ModTagcard mod = list.get(index);
				if(mod.operation == 2){
				
				}else if(mod.tagid.equals(tag.tagid)){
					tagcards.add(mod);
				}else{
					//超过范围
					break;
				}
			}
		}
		return tagcards;
	}
	/**
	 * 删除标签和联系人所关联的名片标签
	 * @param tags
	 * @param tagcards
	 */
	public void deleteTagsAndTagCards(final ArrayListSort<ModTag> tags,final ArrayList<ModTagcard> tagcards){
		// Writes both lists exactly as given through put_without_sync. No operation or status is
		// set here, so any delete mark must already be on the items.
		m_sync.syncWrite(new Runnable() {
			@Override
			public void run() {
				int size = tags.size()+tagcards.size();
				if(size > 0){
					// A transaction opens only above 20 items; for example, 5 tags plus 30 links
					// gives 35 and is batched, while 12 items are written one by one.
					m_autoTransaction.begin(size);
					
					for (ModTag mod : tags) {
						lock_putOne_without_sync(mod);
					}
					for (ModTagcard mod : tagcards) {
						lock_putOne_without_sync(mod);
					}
					
					m_autoTransaction.end();
				}
			}
			
					
				
		});
		
	}
	/**
	 * 根据标签筛选 联系人
	 * 参数tabids为多个tagid。
	 * @param tabids
	 * @return
	 */
	public String[] getCidByTag(String[] tabids){
		// No tag has no cards; the query below needs at least one id.
		if(tabids.length == 0){
			return new String[0];
		}
		// For {"t1","t2"} this builds select cid from ModTagcard where tagid in ('t1','t2') and
		// operation != 2. escapeSql turns a quote in an id into two quotes. There is no distinct,
		// so a card linked to both tags is returned twice.
		StringBuffer sql = new StringBuffer();
		sql.append("select cid from ModTagcard ");
		if(tabids.length > 1){
			sql.append("where tagid in (");
			for(int i=0;i<tabids.length;i++){
				if(i != tabids.length-1){
					sql.append("'"+escapeSql(tabids[i])+"',");
				}else{
					sql.append("'"+escapeSql(tabids[i])+"')");
				}
			}
		}else if(tabids.length == 1){
			sql.append("where tagid ='"+ escapeSql(tabids[0])+"'");
		}
		sql.append(" and operation != 2");
		String[] cids = m_base.getStrResult(sql.toString());
		// getStrResult may return null; callers always get an array.
		if(cids==null){
			cids = new String[0];
		}
		return cids;
	}
	
	//添加标签
	public void uiAddTagcard(final ModTag tag, final ModCard card){
		m_sync.syncWrite(new Runnable() {
			@Override
			public void run() {
				// lock_uiUpdateTagcards with true gives the link to add. A null result is skipped
				// and nothing is written; otherwise lock_putOne stamps the link for upload.
				ModTagcard temp = new ModTagcard();
				temp.cid = card.cid;
				temp.tagid = tag.tagid;
				temp = LocalApi.lock_uiUpdateTagcards(m_tagcards.getAll(0), temp, true);
				if(temp != null){
					lock_putOne(temp);
				}
			}
		});
		
		
	}
	/**
	 * 从个人主页批量增加标签
	 * @param oids
	 * @param tag
	 * @return
	 */
	public ArrayListSort<ModTagcard> uiNewTagcard(final List<ModCard> oids,final ModTag tag){
		// Only builds the links and returns them; nothing is written here. A null result from
		// lock_uiUpdateTagcards leaves that card out.
		final ArrayListSort<ModTagcard> tagcards = new ArrayListSort<ModTagcard>(0);
		m_sync.syncWrite(new Runnable() {
			@Override
			public void run() {
				for (ModCard mod : oids) {
					ModTagcard temp = new ModTagcard();
					temp.cid = mod.cid;
					temp.tagid = tag.tagid;
					temp = LocalApi.lock_uiUpdateTagcards(m_tagcards.getAll(0), temp, true);
					if(temp != null){
						tagcards.add(temp);
					}
				}
			}
		});
		
		
		return tagcards;
	}
	
	public void uiUpdateTagcard(final ModTagcard[] atagcards){
		m_sync.syncWrite(new Runnable() {
			@Override
			public void run() {
				// Writes each given link unchanged through put_without_sync; null entries are
				// skipped.
				for (ModTagcard mod : atagcards) {
					if(mod!=null){
						lock_putOne_without_sync(mod);
					}
				}			
			}
		});	
	}
	//添加标签-批量
	public void uiAddTagcard(final String[] ocard, final ModTag tag){
		m_sync.syncWrite(new Runnable() {
			@Override
			public void run() {
				// Unlike uiNewTagcard, each link is stored through lock_putOne as soon as it is
				// made, so it is queued for upload at once.
				for(int i=0;i<ocard.length;i++){
					ModTagcard temp = new ModTagcard();
					temp.cid = ocard[i];
					temp.tagid = tag.tagid;
					temp = LocalApi.lock_uiUpdateTagcards(m_tagcards.getAll(0), temp, true);
					if(temp != null){
						lock_putOne(temp);
					}
				}
				
			}
		});
	}
	
	//更新标签
	public void uiUpdateTagcards(final ModCard card, final TagsAndBools tagsandbools){
		m_sync.syncWrite(new Runnable() {
			@Override
			public void run() {
				// tagsandbools.tags and bools are parallel: bools[i] says whether the card should
				// carry tags[i]. Only the links that lock_uiUpdateTagcards returns are collected
				// and written in one batch.
				ArrayListSort<ModTagcard> list = new ArrayListSort<ModTagcard>(0);
				
				ModTagcard temp = new ModTagcard();
				temp.cid = card.cid;
				
				for(int i=0; i<tagsandbools.tags.length; i++){
					temp.tagid = tagsandbools.tags[i].tagid;
					ModTagcard tagcard = LocalApi.lock_uiUpdateTagcards(m_tagcards.getAll(0), temp, tagsandbools.bools[i]);
					
					if(tagcard != null){
						list.add(tagcard);
					}
				}
				lock_putList(list, 0);
			}
		});
	}
	
	//更新标签-从联系人界面
	public void uiNewUpdateTagcards(final ModCard card, final ArrayListSort<ModTag> tags){
		m_sync.syncWrite(new Runnable() {
			@Override
			public void run() {
				// A tag counts as selected only when checked is exactly 1. With tags null an empty
				// list is written, which stores nothing, but the "label.refresh" broadcast is
				// still sent.
				ArrayListSort<ModTagcard> list = new ArrayListSort<ModTagcard>(0);
				
				if(tags != null){
					ModTagcard temp = new ModTagcard();
					temp.cid = card.cid;
					for(int i=0; i<tags.size(); i++){
						ModTag temptag = tags.get(i);
						temp.tagid = temptag.tagid;
						boolean isChecked = false;
						if(temptag.checked == 1){
							isChecked = true;
						}
						ModTagcard tagcard = LocalApi.lock_uiUpdateTagcards(m_tagcards.getAll(0), temp, isChecked);
						
						if(tagcard != null){
							list.add(tagcard);
						}
					}
				}
				lock_putList(list, 0);
				Intent mIntent = new Intent();
				mIntent.setAction("label.refresh");
				m_context.sendBroadcast(mIntent);
			}
		});
	}
	
	//更新标签-从联系人界面
	public void uiNewUpdateModTagcards(final ModCard card, final ArrayList<ModelWithSelectTags> tags){
		m_sync.syncWrite(new Runnable() {
			@Override
			public void run() {
				// Same flow as uiNewUpdateTagcards, with isSelect as the selection flag.
				ArrayListSort<ModTagcard> list = new ArrayListSort<ModTagcard>(0);
				
				if(tags != null){
					ModTagcard temp = new ModTagcard();
					temp.cid = card.cid;
					for(int i=0; i<tags.size(); i++){
						ModelWithSelectTags temptag = tags.get(i);
						temp.tagid = temptag.tag.tagid;
						boolean isChecked = false;
						if(temptag.isSelect){
							isChecked = true;
						}
						ModTagcard tagcard = LocalApi.lock_uiUpdateTagcards(m_tagcards.getAll(0), temp, isChecked);
						
						if(tagcard != null){
							list.add(tagcard);
						}
					}
				}
				lock_putList(list, 0);
				Intent mIntent = new Intent();
				mIntent.setAction("label.refresh");
				m_context.sendBroadcast(mIntent);
			}
		});
	}
	
	//更新标签-从联系人界面
	public ArrayListSort<ModTagcard> getUpdateTagcards(final ModCard card, final ArrayListSort<ModTag> tags){
		// Computes the same link changes as uiNewUpdateTagcards but writes nothing and sends no
		// broadcast; tags must not be null here.
		final ArrayListSort<ModTagcard> list = new ArrayListSort<ModTagcard>(0);
		
		m_sync.syncWrite(new Runnable() {
			@Override
			public void run() {
				
				ModTagcard temp = new ModTagcard();
				temp.cid = card.cid;
				for(int i=0; i<tags.size(); i++){
					ModTag temptag = tags.get(i);
					temp.tagid = temptag.tagid;
					boolean isChecked = false;
					if(temptag.checked == 1){
						isChecked = true;
					}
					ModTagcard tagcard = LocalApi.lock_uiUpdateTagcards(m_tagcards.getAll(0), temp, isChecked);
					
					if(tagcard != null){
						list.add(tagcard);
					}
				}
			}
		});
		
		return list;
	}
	
	//////////////////////////////////////////note/////////////////////////////////
	public void uiAddNotes(final ModCard card, final ArrayListSort<ModNote> onotes){
		//生成ModNote
		ArrayListSort<ModNote> notes = new ArrayListSort<ModNote>(onotes.q_getType(), onotes.size());
		for(ModNote item : onotes){
			ModNote temp = new ModNote();
			temp.noteid = UUID.randomUUID().toString().toUpperCase();
			temp.cid = card.cid;
			temp.note = item.note;
			temp.lat = item.lat;
			temp.lnt = item.lnt;
			temp.updatetime = 0L;
			temp.operation = 0;
			notes.add(temp);
		}
		
		//写入数据库
		safePutList(notes);
	}

	/**
	 * Uses id as both noteid and cid. Null or empty content stores nothing and returns null.
	 */
	public ModNote uiAddNote(String id,String content){
		ModNote item = null;
		if(content!=null && content.length() > 0){
			item = new ModNote();
			item.noteid = id;
			item.cid = id;
			item.note = content;
			item.lat = 0.0;
			item.lnt = 0.0;
			item.updatetime = 0L;
			item.operation = 0;
			safePutOne(item);
		}
		return item;
	}
	
	public void uiUpdateNote(ModNote item){
		// Saving a note with no text deletes it; item must not be null.
		if(item.note == null || item.note.length() == 0){
			item.operation = 2;
		}
		safePutOne(item);
	}
	
	public void uiDeleteNote(ModNote item){
		item.operation = 2;
		safePutOne(item);
	}
	
	public void uiDeleteNotes(ModCard card){
		// A null card yields an empty list, and writing an empty list stores nothing.
		ArrayListSort<ModNote> list = uiGetNotesOfCard(card);
		for(ModNote item : list){
			item.operation = 2;
		}
		
		safePutList(list);
	}
	
	////////////////////////////////////////////Tag///////////////////////////////////
	public ModTag uiAddTag(String tagName,String tagid){
		// Writes under the write lock without checking m_firstread, so unlike safePutOne it stores
		// the tag even before the first read into memory.
		final ModTag tag = new ModTag();
		tag.tagid = tagid;
		tag.tagname = tagName;
		tag.ord = 0;
		tag.updatetime = 0L;
		tag.operation = 0;
		tag.checked = 0;
		m_sync.syncWrite(new Runnable() {
			@Override
			public void run() {
				lock_putOne(tag);
			}
		});
		return tag;
	}

	public ModTag createNewInitLable(String tagName,String tagid,int tagcolor){
		// Builds a tag with checked 0 and does not store it.
		return createNewInitLable(tagName, tagid, tagcolor, 0);
	}

	public ModTag createNewInitLable(String tagName,String tagid,int tagcolor,int checked){
		// Only builds the tag; storing is left to the caller.
		final ModTag tag = new ModTag();
		tag.tagid = tagid;
		tag.tagname = tagName;
		tag.ord = 0;
		tag.updatetime = 0L;
		tag.operation = 0;
		tag.checked = checked;
		tag.tagcolor = tagcolor;
		return tag;
	}
	/**
	 * 查找标签
	 * @param tagName
	 * @return
	 */
	public ModTag uiGetTag(String tagName){
		// Returns the first live tag whose name matches exactly, or null.
		final ReadObj<ModTag> rt = new ReadObj<ModTag>();
		m_sync.syncRead(new Runnable() {
			@Override
			public void run() {
				
				for(ModTag item : m_tags.getAll(0)){
					if(item.operation!=2 && item.tagname.equals(tagName)){
						rt.obj = item;
						break;
					}
				}
			}
		});
		
		return rt.obj;
	}

	public ModNote createNewInitNote(String cid,String note){

		// Like uiAddNote, the cid is reused as noteid, but nothing is stored.
		ModNote item = new ModNote();
		item.noteid = cid;
		item.cid = cid;
		item.note = note;
		item.lat = 0.0;
		item.lnt = 0.0;
		item.updatetime = 0L;
		item.operation = 0;
		return item;
		
		
	}
	
	public ModTag uiAddLabel(String tagName, String id){
		// Same fields as uiAddTag, but stored through lock_put, which uses the table's putTag
		// instead of put.
		final ModTag tag = new ModTag();
		tag.tagid = id;
		tag.tagname = tagName;
		tag.ord = 0;
		tag.updatetime = 0L;
		tag.operation = 0;
		tag.checked = 0;
		m_sync.syncWrite(new Runnable() {
			@Override
			public void run() {
				lock_put(tag);
			}
		});
		return tag;
	}
	
	public ModHistory uiAddHistory(List<ModelWithSelectTags> mSelectTagWithKeyList){
		// If the constructor left the selection list empty, the input selections are copied in.
		final ModHistory history = new ModHistory(mSelectTagWithKeyList);
		if(history.mSelectTagWithKeyList.size() == 0){
			history.mSelectTagWithKeyList.addAll(mSelectTagWithKeyList);
		}
		
		m_sync.syncWrite(new Runnable() {
			@Override
			public void run() {
			
				ArrayListSort<ModHistory> list = uiGetHistorys();
		
				// ord is one more than the last entry in uiGetHistorys order; for example, a last
				// ord of 7 gives 8, and an empty history gives 1.
				if( list.size() > 0){
					ModHistory mh = list.get(list.size() -1);
					history.ord = mh.ord + 1;
				}else{
					history.ord = 1;
				}
				
				// An existing entry with the same historyname_order is deleted and replaced.
				// Otherwise, at exactly 10 entries the first is dropped before storing; below 10
				// it is stored; above 10 nothing is stored. The history object is returned in
				// every case.
				if(uiCheckHistoryNameAndDelete(history.historyname_order)){
					lock_localputOne(history);
				}else{
					if (list.size() == 10){
						uiDeleteHistory(list.get(0));
						lock_localputOne(history);
					}else if( list.size() < 10){
						lock_localputOne(history);
					}
				}
				
			}
		});
		return history;
	}
	
	/**
	 * 本地存储
	 * @param item
	 */
	public <T extends ModBase<T>>void uilocalputOne(T item){
				// Writes through local_put without taking m_sync.
				lock_localputOne(item);
	}
	
	public void uiDeleteHistory(ModHistory item){
		// Takes no lock, which lets the history methods call it from inside their own sync blocks.
		item.operation = 2;
		lock_localputOne(item);
	}
	
	public void uiClearHistory(){
		// An empty table is not cleared, so no write lock is taken.
		if(m_history.size() != 0){
			m_sync.syncWrite(new Runnable() {
			@Override
			public void run() {
				m_history.clear();
			}
			});
		}
		
	}
	
	/**
	 * 清除ModHistoryCard的缓存
	 */
	public void uiClearHistoryCard(){
		// Same as uiClearHistory, for the history-card table.
		if(m_historycard.size() != 0){
			m_sync.syncWrite(new Runnable() {
			@Override
			public void run() {
				m_historycard.clear();
			}
			});
		}
		
	}
	
	public boolean uiCheckHistoryNameAndDelete(String histroyName){
		// The list is read before the read block. Only the first live entry with this name order
		// is deleted, and true is returned when one was found.
		final ReadObj<Boolean> rt = new ReadObj<Boolean>();
		final ArrayListSort<ModHistory> historyList = uiGetHistorys();
		rt.obj = false;
		m_sync.syncRead(new Runnable() {						
			@Override
			public void run() {
									
				for(ModHistory item : historyList){
					if(item.operation!=2 && item.historyname_order.equals(histroyName)){
						rt.obj = true;
						uiDeleteHistory(item);
						break;
					}
							}
						}
					});							
		return rt.obj;
					}
	
	public boolean uiCheckHistoryName(ModHistory histroy){
		// True when a different live entry (another historyid) already has the same name order;
		// used after a rename to drop the new duplicate.
		final ReadObj<Boolean> rt = new ReadObj<Boolean>();
		final ArrayListSort<ModHistory> historyList = uiGetHistorys();
		rt.obj = false;
		m_sync.syncRead(new Runnable() {						
			@Override
			public void run() {
									
				for(ModHistory item : historyList){
					if(item.operation!=2 && item.historyname_order.equals(histroy.historyname_order) && !item.historyid.equals(histroy.historyid)){
						rt.obj = true;
						break;
					}
							}
						}
					});							
		return rt.obj;
					}
	
	public ArrayListSort<ModHistory> uiGetHistorys(){
		final ArrayListSort<ModHistory> rt = new ArrayListSort<ModHistory>(1);
		
		m_sync.syncRead(new Runnable() {
			@Override
			public void run() {
				LocalApi.lock_uiGetHistorys(m_history, rt);
			}
		});
		
		return rt;
	}
	/**
	 * 当标签变化时，更新历史纪录
	 * @param selectTagIds
	 */
	public void uiDeleteHistoryTag(final List<String> selectTagIds){
		// For each history entry, updateHistoryName_order gives 0 to delete it, or 1 to rename it
		// and then either drop it as a duplicate or store it. Any other state leaves the entry as
		// it is.
		final ArrayListSort<ModHistory> historyList = uiGetHistorys();
		m_sync.syncWrite(new Runnable() {
					@Override
					public void run() {
						for(ModHistory item : historyList){
							int state = item.updateHistoryName_order(selectTagIds);
							if(state == 0){
								uiDeleteHistory(item);
							}else if(state == 1){
								item.setHistoryname(m_context.localDB);
								if(uiCheckHistoryName(item)){
									uiDeleteHistory(item);
								}else{
									lock_localputOne(item);
								}
								
							}
						}
					}
				});
		
	}
	/**
	 * 当标签合并时，更新历史记录
	 * @param oldId
	 * @param newId
	 */
	public void uiMergeHistoryTag( final String[] oldId,final String newId){
		// Only entries whose name order changed after merging the old ids into newId are renamed
		// and then either dropped as duplicates or stored.
		final ArrayListSort<ModHistory> historyList = uiGetHistorys();
		m_sync.syncWrite(new Runnable() {
					@Override
					public void run() {
						for(ModHistory item : historyList){
							boolean needUpdate = item.mergeHistoryName_order(oldId, newId);
							if(needUpdate){
								item.setHistoryname(m_context.localDB);
								if(uiCheckHistoryName(item)){
									uiDeleteHistory(item);
								}else{
									lock_localputOne(item);
								}
							}
						}
					}
				});
		
	}
	
	
	public void uiUpdateTag(ModTag tag){
		safePutOne(tag);		
	}
	
	/**
	 * put_without_sync is used here, so unlike lock_putOne no status or updatetime is stamped.
	 */
	public void uiDeleteTag(ModTag tag){
		tag.operation = 2;
		safePutOne_without_sync(tag);
	}
	
	public void uiDeleteTags(ArrayListSort<ModTag> tags,ArrayList<ModTagcard> tagcards){
		deleteTagsAndTagCards(tags, tagcards);
	}
	
	public void uiDeleteLabel(ModTag tag){
		// Deletes the tag through putTag, then soft-deletes every live link of that tag, using the
		// card-null mode of uiDeleteTagcard.
		tag.operation = 2;
		safePut(tag);
		
		uiDeleteTagcard(tag, null);
	}
	
	public boolean uiCheckTagName(final String tagName){
		
		// Deleted tags are skipped, so the name of a deleted tag counts as free.
		final ReadObj<Boolean> rt = new ReadObj<Boolean>();
		rt.obj = false;
		m_sync.syncRead(new Runnable() {						
			@Override
			public void run() {							
				for(ModTag item : m_tags.getAll(0)){
					if(item.operation!=2 && item.tagname.equals(tagName)){
						rt.obj = true;
						break;
					}
				}
			}
		});							
		return rt.obj;
	}

	public boolean uiCheckTagId(final String tagId){
		
		final ReadObj<Boolean> rt = new ReadObj<Boolean>();
		rt.obj = false;
		m_sync.syncRead(new Runnable() {						
			@Override
			public void run() {							
				for(ModTag item : m_tags.getAll(0)){
					if(item.operation!=2 && item.tagid.equals(tagId)){
						rt.obj = true;
						break;
					}
				}
			}
		});							
		return rt.obj;
	}
	
	//查找card
	public ModCard uiFindCardById(final String cid){
		// A probe card carrying only the cid is looked up, and rt.obj becomes whatever m_cards.get
		// returns for it.
		final ReadObj<ModCard> rt = new ReadObj<ModCard>();
		rt.obj = new ModCard();
		rt.obj.cid = cid;
		
		m_sync.syncRead(new Runnable() {
			@Override
			public void run() {
				rt.obj = m_cards.get(rt.obj);
			}
		});
		return rt.obj;
	}
	
	//查找tag
	public ModTag uiFindTagById(final String id){
		// The ids " all ", " new " and " other ", with their spaces, give a synthetic tag with a
		// fixed display name and are never looked up. Any other id that is not stored comes back
		// with the " all " name.
		final ReadObj<ModTag> rt = new ReadObj<ModTag>();
		rt.obj = new ModTag();
		rt.obj.tagid = id;
		rt.obj.tagname = "全部名片";
		
		if(" all ".equals(id)){
			
		}else if(" new ".equals(id)){
			rt.obj.tagname = "最近拍摄";
		}else if(" other ".equals(id)){
			rt.obj.tagname = "未分组";
		}else{
		
			m_sync.syncRead(new Runnable() {
				@Override
				public void run() {
					ModTag temp = m_tags.get(rt.obj);
					if(temp != null){
						rt.obj = temp;
					}
				}
			});
		}
		return rt.obj;
	}
	
	//查找tag
	public ModTag uiFindTag(final String id){
		// An unknown id returns the probe tag, which has only tagid set.
		final ReadObj<ModTag> rt = new ReadObj<ModTag>();
		rt.obj = new ModTag();
		rt.obj.tagid = id;
		
		m_sync.syncRead(new Runnable() {						
			@Override
			public void run() {							
				ModTag temp = m_tags.get(rt.obj);
				if(temp != null){
					rt.obj = temp;
				}
			}
		});
		return rt.obj;
	}
	
	//手机号码是否存在
	public ModCard uiGetCardFromNum(final String num){
		// Null or empty numbers return null. Only the last 7 characters are matched, so
		// "13800138000" is searched as "0138000", while shorter numbers are used whole.
		if(num == null || num.length() == 0){
			return null;
		}
		
		final String suffix;
		if(num.length() > 7){
			suffix = num.substring(num.length() - 7);
		}else{
			suffix = num;
		}
		
		final ReadObj<ModCard> rt = new ReadObj<ModCard>();
		m_sync.syncRead(new Runnable() {
			@Override
			public void run() {
				// Returns the first live card where UsefulApi.numberPair accepts the suffix for
				// mobile1, mobile2, tel1, tel2 or fax.
				for(ModCard card : m_cards.getAll(2)){
					if(card.operation!=2 && (UsefulApi.numberPair(card.mobile1, suffix)
							|| UsefulApi.numberPair(card.mobile2, suffix)
							|| UsefulApi.numberPair(card.tel1, suffix)
							|| UsefulApi.numberPair(card.tel2, suffix)
							|| UsefulApi.numberPair(card.fax, suffix))){
						rt.obj = card;
						break;
					}
				}
				
			}
		});
		
		return rt.obj;
	}
	
	public TagsAndBools uiGetTagsAndBools(final ModCard card){
		// tags comes from lock_uiGetTags, and bools[i] is true when the card has a live link to
		// tags[i]. With a null card every flag stays false.
		final TagsAndBools rt = new TagsAndBools();
		m_sync.syncRead(new Runnable() {						
			@Override
			public void run() {
				//生成tags
				ArrayListSort<ModTag> tags = new ArrayListSort<ModTag>(1);
				LocalApi.lock_uiGetTags(m_tags, tags);
				rt.tags = new ModTag[tags.size()];
				rt.bools = new boolean[tags.size()];
				for(int i=0; i<tags.size(); i++){
					rt.tags[i] = tags.get(i);
				}
				
				//计算是否选中
				if(card != null){
					ModTag temp = new ModTag();
					for(ModTagcard mod : m_tagcards.getAll(0)){
						if(mod.operation != 2 && mod.cid.equals(card.cid)){
							temp.tagid = mod.tagid;
							
							// Each link's tagid is resolved to the stored tag and searched in the
							// sorted list. A tag missing from that list gives a negative index and
							// is ignored.
							int index = tags.q_indexBy(m_tags.get(temp));
							if(index >= 0){
								rt.bools[index] = true;
							}
						}
					}
				}
			}
		});
		
		return rt;
	}

	public List<ModCard> uiGetTagCards(final String tagid) {
		// Live cards of the tag, excluding _sortid 35. uiFindCardById takes its own read block
		// inside this one.
		final List<ModCard> cards = new ArrayList<ModCard>();
		m_sync.syncRead(new Runnable() {
			@Override
			public void run() {
				ModCard modCard;
				List<ModTagcard> tagcards = m_tagcards.getCardByid(tagid);
				for (ModTagcard tagcard : tagcards) {
					modCard = uiFindCardById(tagcard.cid);
					if(modCard != null && modCard.operation != 2 && modCard._sortid != 35){
						cards.add(modCard);
					}
				}
				
			}
		});
		return cards;
	}
	
	//获取名片所属标签的id
	public List<String> uiGetCardTags(final ModCard card){
		// Collects the tagids of the card's live links whose tag is also in lock_uiGetTags' list.
		// A card linked to a tag twice lists that id twice.
		final List<String> modTags = new ArrayList<String>();
		m_sync.syncRead(new Runnable() {						
			@Override
			public void run() {
				//生成tags
				ArrayListSort<ModTag> tags = new ArrayListSort<ModTag>(1);
				LocalApi.lock_uiGetTags(m_tags, tags);
				
				//计算是否选中
				if(card != null){
					ModTag temp = new ModTag();
					ArrayListSort<ModTagcard> at = m_tagcards.getAll(0);
					for(ModTagcard mod : at){
						if(mod.operation != 2 && mod.cid.equals(card.cid)){
							temp.tagid = mod.tagid;
							int index = tags.q_indexBy(m_tags.get(temp));
							if(index >= 0){
								modTags.add(temp.tagid);
							}
						}
					}
				}
			}
		});
		
		return modTags;
	}
	
	//生成tags数组
	public TagsAndBools getUiGetTagsAndBools(final ModCard card){
		// Returns the same result as uiGetTagsAndBools.
		final TagsAndBools rt = new TagsAndBools();
		m_sync.syncRead(new Runnable() {						
			@Override
			public void run() {
				//生成tags
				ArrayListSort<ModTag> tags = new ArrayListSort<ModTag>(1);
				LocalApi.lock_uiGetTags(m_tags, tags);
				rt.tags = new ModTag[tags.size()];
				rt.bools = new boolean[tags.size()];
				for(int i=0; i<tags.size(); i++){
					rt.tags[i] = tags.get(i);
				}
				
				//计算是否选中
				if(card != null){
					ModTag temp = new ModTag();
					for(ModTagcard mod : m_tagcards.getAll(0)){
						if(mod.operation != 2 && mod.cid.equals(card.cid)){
							temp.tagid = mod.tagid;
							
							int index = tags.q_indexBy(m_tags.get(temp));
							if(index >= 0){
								rt.bools[index] = true;
							}
						}
					}
				}
			}
		});
		
		return rt;
	}
	
	//生成tags数组
	public ArrayListSort<ModTag> getCheckTags(final ModCard card){
		// Every tag returned has checked reset to 0 and is then set to 1 when the card links to
		// it. Here indexOf with equals is used instead of q_indexBy.
		final ArrayListSort<ModTag> rt = new ArrayListSort<ModTag>(1);
		m_sync.syncRead(new Runnable() {						
			@Override
			public void run() {
				//生成tags
				ArrayListSort<ModTag> tags = new ArrayListSort<ModTag>(1);
				LocalApi.lock_uiGetTags(m_tags, tags);
				for(ModTag mod : tags){
					mod.checked = 0;
					rt.add(mod);
				}
				
				//计算是否选中
				if(card != null){
					ModTag temp = new ModTag();
					for(ModTagcard mod : m_tagcards.getAll(0)){
						if(mod.operation != 2 && mod.cid.equals(card.cid)){
							temp.tagid = mod.tagid;
							
							int index = tags.indexOf(m_tags.get(temp));
							if(index >= 0){
								temp.checked = 1;
								rt.get(index).checked = 1;
							}
						}
					}
				}
			}
		});
		
		return rt;
	}
	/**
	 * 主要用在联系人里面，为了选择标签ModelWithSelectTags为示例类
	 * @param card
	 * @return
	 */
	public ArrayList<ModelWithSelectTags> getCheckModTags(final ModCard card){
		// Wraps each tag in a ModelWithSelectTags with isSelect false, then sets isSelect on the
		// wrappers whose tag the card is linked to.
		final ArrayList<ModelWithSelectTags> rt = new ArrayList<ModelWithSelectTags>();
		m_sync.syncRead(new Runnable() {						
			@Override
			public void run() {
				//生成tags
				ArrayListSort<ModTag> tags = new ArrayListSort<ModTag>(1);
				LocalApi.lock_uiGetTags(m_tags, tags);
				for(ModTag mod : tags){
					ModelWithSelectTags ms = new ModelWithSelectTags();
					ms.isSelect = false;
					ms.tag = mod;
					rt.add(ms);
				}
				
				//计算是否选中
				if(card != null){
					ModelWithSelectTags temp = new ModelWithSelectTags();
					temp.tag = new ModTag();
					for(ModTagcard mod : m_tagcards.getAll(0)){
						if(mod.operation != 2 && mod.cid.equals(card.cid)){
							temp.tag.tagid = mod.tagid;
							
							int index = tags.indexOf(m_tags.get(temp.tag));
							if(index >= 0){
								temp.isSelect = true;
								rt.get(index).isSelect = true;
							}
						}
					}
				}
			}
		});
		
		return rt;
	}
	
	public ArrayListSort<ModTag> uiGetTags(){
		final ArrayListSort<ModTag> rt = new ArrayListSort<ModTag>(1);
		
		m_sync.syncRead(new Runnable() {
			@Override
			public void run() {		
				LocalApi.lock_uiGetTags(m_tags, rt);
			}
		});
		
		return rt;
	}
	
	
	public ArrayListSort<ModTag> uiGetColorTags(final int color){
		final ArrayListSort<ModTag> rt = new ArrayListSort<ModTag>(1);
		
		m_sync.syncRead(new Runnable() {
			@Override
			public void run() {		
				// Fills rt with the tags that lock_uiGetColorTags selects for the given color.
				LocalApi.lock_uiGetColorTags(m_tags, color, rt);
			}
		});
		
		return rt;
	}

	public ArrayListSort<ModCard> uiGetCards(final int type, final ModTag tag){
		final ReadObj<ArrayListSort<ModCard>> rt = new ReadObj<ArrayListSort<ModCard>>();
		
		m_sync.syncRead(new Runnable() {
			@Override
			public void run() {
				// The " new " tag ignores type and returns lock_uiByNewCard directly.
				if(tag != null && " new ".equals(tag.tagid)){
					rt.obj = LocalApi.lock_uiByNewCard(m_cards);
				}else{
					ArrayListSort<ModCard> temp = null;
					// type 1 sorts by time and 3 by distance; any other value, 0 or 2 included,
					// sorts by name. The chosen list is then filtered by tag, which may be null.
					switch (type) {
					default:
					case 0:
						temp = LocalApi.lock_uiByName(m_cards);
						break;
					case 1:
						temp = LocalApi.lock_uiByTime(m_cards);
						break;
					case 3:{
						// Until sortStep reaches STEP_FINISH, distance order yields an empty list
						// of sort type 3, so no cards are shown.
						if(m_context.setting2.sortStep == STEP_FINISH){
						
							temp = LocalApi.lock_uiByDist(m_cards);
						}
						else
							temp = new ArrayListSort<ModCard>(3);
						}
						break;
					}
					rt.obj = LocalApi.lock_uiByTagName(m_cards, m_tagcards, temp, tag);
				}
			}
		});
		
		return rt.obj;
	}

	///////////////////////////////////////////////////////////////////////////////////////////
	
	public ArrayListSort<ModNote> uiGetNotesOfCard(ModCard item){
		// A null card gives an empty list instead of a lookup.
		if(item != null){
			return uiGetNotesOfCard(item.cid);
		}else{
			return new ArrayListSort<ModNote>(1);
		}
	}
	
	public ArrayListSort<ModNote> uiGetNotesOfCard(String cid){
		final ArrayListSort<ModNote> rt = new ArrayListSort<ModNote>(1);
		m_sync.syncRead(new Runnable() {
			@Override
			public void run() {
				List<ModNote> list = m_notes.getByCid(cid);
				// Sorting runs only when the card has notes.
				if(list.size() > 0){
					
					for(ModNote item : list){
						rt.add(item);
					}
					
					rt.q_sort();
				}
			}
		});
		return rt;
	}
	
	public List<ModCard> uiGetNewCard(){
		final ReadObj<List<ModCard>> rt = new ReadObj<List<ModCard>>();
		m_sync.syncRead(new Runnable() {			
			@Override
			public void run() {
				// The status range excludes both ends: 1002 and 1004 pass, while 1000 and 2001 do
				// not.
				List<ModCard> all = m_cards.getStatus();				
				rt.obj = new ArrayList<ModCard>(all.size());
				for(ModCard item : all){
					/**
					 * operation!=2，_status在1000到2000之间
					 */
					if(item.operation!=2 && item._status >1000 && item._status < 2000){
						rt.obj.add(item);
					}
				}
			}
		});
		return rt.obj;
	}

	/**
	 * 获取背面图片待上传名片
	 * @return
	 */
	public List<ModCard> getBackPicUploadCards(){
		// Reads without m_sync. _status 0 means the card itself is uploaded, and _backStatus 1
		// means its back image still waits.
		List<ModCard> allCards = m_cards.getAll(1);
		List<ModCard> backPicUploadCards = new ArrayList<ModCard>();
		for (ModCard modCard : allCards) {
			if(modCard.operation != 2
					&& modCard._status == 0
					&& modCard._backStatus == 1){				// 0 为上传成功 1为待上传			
				backPicUploadCards.add(modCard);
			}
		}
		return backPicUploadCards;
	}

	/**
	 * 获取MI待上传名片
	 * @return
	 */
	public List<ModCard> getMIUnUploadCards(){
		// Same filter as getBackPicUploadCards, but for cardtype 500 with _frontStatus 1.
		List<ModCard> allCards = m_cards.getAll(1);
		List<ModCard> miUnUploadCards = new ArrayList<ModCard>();
		for (ModCard modCard : allCards) {
			if(modCard.operation != 2
					&& modCard._status == 0
					&& modCard.cardtype == 500
					&& modCard._frontStatus == 1){			// 0 为上传成功 1为待上传			
				miUnUploadCards.add(modCard);
			}
		}
		return miUnUploadCards;
	}
	///////////////////////////////////////////////////////////////////////////////////////////
	
	public interface FilterMod<T> {
		/**
		 * Returns true to keep the item in safeGetCards' result.
		 */
		public boolean onFilter(T item);
	}
	
	public List<ModCard> safeGetCards(final FilterMod<ModCard> filter){
		final ArrayList<ModCard> rt = new ArrayList<ModCard>();
		
		m_sync.syncRead(new Runnable() {			
			@Override
			public void run() {
				// With a null filter every card is copied, deleted ones (operation 2) included.
				List<ModCard> all = m_cards.getAll(2);
				
				if(filter == null){
					for(ModCard item : all){
						rt.add(item);
					}
				}else{
					for(ModCard item : all){
						if(filter.onFilter(item)){
							rt.add(item);
						}
					}
				}
			}
		});
		
		return rt;
	}
	
	public void safeRead2Mem(){
		m_sync.syncWrite(new Runnable() {		
			@Override
			public void run() {
				// Each table except m_channel is loaded into memory. m_firstread is set only after
				// all loads, so safePut calls before then are dropped. AssistantApi is told after
				// the write block.
				m_cards.read2Mem();
				m_tags.read2Mem();
				m_tagcards.read2Mem();
				m_notes.read2Mem();
				m_history.read2Mem();
				m_historycard.read2Mem();
				m_cardattachment.read2Mem();
				m_firstread = true;
			}
		});
		
		AssistantApi.onDbRead2Mem(m_context);
	}
	
	public void safeClear(){
		// When both cards and tags are empty nothing is cleared, and m_firstread is not set
		// either.
		if(m_cards.size() != 0 || m_tags.size() != 0)
		m_sync.syncWrite(new Runnable() {		
			@Override
			public void run() {
				//必须免被read2mem影响
				m_cards.clear();
				m_tags.clear();
				m_tagcards.clear();
				m_notes.clear();
				m_history.clear();
				m_historycard.clear();
				m_cardattachment.clear();
				// The raw SQL tables and relateCardTime are cleared too, so relate data is rebuilt
				// after the clear.
				clearCompanyStructure();
				clearRelateCard();
				
				m_context.other.relateCardTime = null;
				m_firstread = true;
			}
		});
		
	}
	
	public void safeClean(){
		m_sync.syncWrite(new Runnable() {		
			@Override
			public void run() {
				// The cutoff is the net time minus 259200 (60*60*24*3); each table's clean
				// receives this same value.
				long value = m_context.netTime.getNetTime() - 60*60*24*3;
				m_cards.clean(value);
				m_tags.clean(value);
				m_tagcards.clean(value);
				m_notes.clean(value);
				m_history.clean(value);
				m_historycard.clean(value);
				m_cardattachment.clean(value);
			}
		});
		
	}
	
	public <T extends ModBase<T>> void  safePutOne(final T item){
		// Drops the write until m_firstread is set; after that lock_putOne stamps the item for
		// upload.
		if (m_firstread) {
			m_sync.syncWrite(new Runnable() {
				@Override
				public void run() {
					lock_putOne(item);
				}
			});
		}
	}
	
	public <T extends ModBase<T>> void safePutOne_without_sync(final T item){
		// Also waits for m_firstread, but stores the item through put_without_sync with no
		// stamping.
		if (m_firstread) {
		
		m_sync.syncWrite(new Runnable() {
			@Override
			public void run() {
				lock_putOne_without_sync(item);
			}
		});
		
		}
		
}
	
	public <T extends ModBase<T>> void safePut(final T item){
		// Waits for m_firstread, then writes through lock_put and putTag.
		if (m_firstread) {
		
		m_sync.syncWrite(new Runnable() {
			@Override
			public void run() {
				lock_put(item);
			}
		});
		
		}
}
	
	public <T extends ModBase<T>> void safePutList(final List<T> list){
		// copyType 0 stamps items whose _status is 0 for upload before the batch write.
		if (m_firstread) {
			m_sync.syncWrite(new Runnable() {
				@Override
				public void run() {
					lock_putList(list, 0);
				}
			});
		}
}
	
	public <T extends ModBase<T>> void safePutListByHttp(final List<T> list){
		// copyType 1 keeps the items as given and, for cards, lets CompareCard decide per item.
		if (m_firstread) {
			m_sync.syncWrite(new Runnable() {
				@Override
				public void run() {
					lock_putList(list, 1);
				}
			});
		}
	}
	
	///////////////////////////////////////////////////////////////////////////////////////////
	
	public <T extends ModBase<T>> T[] uploadGet(final Class<T> cls){
		// Returns the items ready to upload; after sending them, pass the same array to
		// uploadSucess.
		final ReadObj<T[]> rt = new ReadObj<T[]>();
		m_sync.syncRead(new Runnable() {
			@Override
			public void run() {
				rt.obj = lock_uploadGet(cls);
			}
		});
		return rt.obj;
	}
	
	public <T extends ModBase<T>> void  uploadSucess(final T[] arrays){
		m_sync.syncWrite(new Runnable() {
			@Override
			public void run() {
				lock_uploadSucess(arrays);
			}
		});
	}
	//此处使用了未经泛型验证的语法甚好危险
	private <T extends ModBase<T>> T[] lock_uploadGet(Class<T> cls){
		// Takes items with _status 2001, except ModCard records with audit 0, and sets isUpload on
		// each. A class with no table yields an empty array of cls.
		TableBase<T> table = (TableBase<T>) chooseTable(cls);
		T[] rt = null;
		if(table != null){
			List<T> all = table.getStatus();
			List<T> rtList = new ArrayList<T>(all.size());
			for(T one : all){
				if(one._status == 2001){
					if((ModCard.class.equals(one.getClass())) && ((ModCard)one).audit == 0){
						//audit为0的名片不上传
					}else{
						one._cache.isUpload = true;
						rtList.add(one);
					}
				}
			}
			rt = rtList.toArray((T[]) Array.newInstance(cls,rtList.size()));
		}else{
			rt = (T[]) Array.newInstance(cls,0);
		}
		return rt;
	}
	
	//此处使用了未经泛型验证的语法甚好危险
	private <T extends ModBase<T>> void lock_uploadSucess(T[] arrays){
		// Only items whose isUpload is still true are reset to _status 0 and rewritten; the others
		// keep their pending status for a later upload.
		ArrayList<T> list = new ArrayList<T>(arrays.length);
		for(T one : arrays){
			//未修改
			if(one._cache.isUpload ){
				one._status = 0;
				list.add(one);
			}
		}
		
		lock_putListClean(list, 0);
	}
	////////////////////////////////////////////////////////////////////////////////////////

	//清洗+写入
	private <T extends ModBase<T>> void lock_putListClean(List<T> list, int copyType){
		// The table is chosen from the first item's class, so the list must hold one model type.
		// An empty list writes nothing.
		if(list.size() > 0){
			TableBase<T> table = (TableBase<T>) chooseTable(list.get(0).getClass());
			if(table != null){
				
				CompareInterface<T> compare = null;
				// Only for copyType 1 on the card table are incoming cards compared with the
				// stored ones; otherwise the comparer stays null.
				if(copyType == 1 && TableCard.class.equals(table.getClass())){
					compare = new CompareCard<T>();
				}
				
				m_autoTransaction.begin(list.size());
				for(T one : list){
					table.put(one, copyType, compare);
				}
				m_autoTransaction.end();
			}
		}
	}
	
	private class AutoTransaction{
		/**
		 * Records whether begin opened a transaction, so that end closes only one it opened; a
		 * second begin before end would overwrite it.
		 */
		boolean active;
		
		public void begin(int total){
			// 20 items or fewer are written without a transaction; 21 or more are written in one.
			active = !(total <= 20);
			if(active == true){
				m_base.beginTransaction();
			}
		}
		
		public void end(){
			if(active == true){
				m_base.endTransaction();
			}
		}
	}
	
	private <T extends ModBase<T>> void lock_putOne(T item){
		// Only a status of 0, or any deletion, is changed to 2001 with the net time; pending
		// statuses such as 1004 are kept for live items.
		if(item._status == 0 || item.operation == 2){
			item._status = 2001;
			item.updatetime = m_context.netTime.getNetTime();
		}
		
		item._cache.isUpload = true;
		
		TableBase<T> table = (TableBase<T>) chooseTable(item.getClass());
		if(table != null){
			table.put(item , 0, null);
		}	
	}
	
	private <T extends ModBase<T>> void lock_putOne_without_sync(T item){
		
		
		// Stores the item as it is, with no status, time or isUpload change.
		TableBase<T> table = (TableBase<T>) chooseTable(item.getClass());
			if(table != null){
				table.put_without_sync(item, 0, null);
		}	
	}
	
	private <T extends ModBase<T>> void lock_put(T item){
		// Stamps the same way as lock_putOne, but the table stores the item through putTag.
		if(item._status == 0 || item.operation == 2){
			item._status = 2001;
			item.updatetime = m_context.netTime.getNetTime();
		}
		
		item._cache.isUpload = true;
		
		TableBase<T> table = (TableBase<T>) chooseTable(item.getClass());
		if(table != null){
			table.putTag(item, 0, null);
		}	
	}
	
	private <T extends ModBase<T>> void lock_localputOne(T item){
		
		// Stores through the table's local_put, with no upload stamping.
		TableBase<T> table = (TableBase<T>) chooseTable(item.getClass());
		if(table != null){
			table.local_put(item, 0, null);
		}
	}
	
	
	private <T extends ModBase<T>> void lock_putList(List<T> list, int copyType){
		// copyType 0 marks local edits: status 0 becomes 2001 with one shared net time, and every
		// item is flagged isUpload. Other copyTypes go straight to the batch write.
		if(copyType == 0){
			long time = m_context.netTime.getNetTime();
			for(T one : list){
				if(one._status == 0){
					one._status = 2001;
					one.updatetime = time;
				}
				
				one._cache.isUpload = true;
			}
			lock_putListClean(list, copyType);
		}else{
			lock_putListClean(list, copyType);
		}
	}
	
	///////////////////////////////////////////////////////////////////////////////////////////
	private TableBase<?> chooseTable(Class<?> cls){
		// Matching uses exact class equality, so ModChannel, ModRelateCard or a subclass gets null
		// and its write is skipped.
		TableBase<?> rt = null;
		if(m_cards.getTypeClass().equals(cls)){
			rt = m_cards;
		}else if(m_tags.getTypeClass().equals(cls)){
			rt = m_tags;
		}else if(m_tagcards.getTypeClass().equals(cls)){
			rt = m_tagcards;
		}else if(m_notes.getTypeClass().equals(cls)){
			rt = m_notes;
		}else if(m_history.getTypeClass().equals(cls)){
			rt = m_history;
		}else if(m_historycard.getTypeClass().equals(cls)){
			rt = m_historycard;
		}else if(m_cardattachment.getTypeClass().equals(cls)){
			rt = m_cardattachment;
		}
		
		return rt;
	}
	///////////////////////////////////////////////////////////////////////////////////////////
	
	public void copy(String name){
		// Copies the database file into a "test" folder under external storage, creating the
		// folder if needed.
		File file_base = Environment.getExternalStorageDirectory();
		File file_path = new File(file_base, "test");
		if(!file_path.exists()){
			file_path.mkdirs();
		}
		
		File file_copy = new File(file_path, name);
		m_base.extra_copy(file_copy);
		
		LogUtil.print(this.getClass().toString(), "复制到：" + file_copy.getPath());
	}
	
			
	//数据结构
	private static class ReadObj<T>{
		/**
		 * Holder that lets the anonymous runnables hand a result back to the enclosing method.
		 */
		public T obj;
	}
		
	//返回对象
	public static class TagsAndBools{
		/**
		 * Parallel arrays: bools[i] belongs to tags[i].
		 */
		public ModTag[] tags;
		public boolean[] bools;
	}
	//比较和构造缓存对象
	private class CompareCard<T extends ModBase<T>> implements CompareInterface<T> {
		/**
		 * Decides whether the incoming newOne replaces the stored lastOne. Nothing stored: put.
		 * Stored status 1001 to 1999: put; if the stored copy is deleted but the incoming one is
		 * not, the incoming one becomes deleted and the stored one 2001, otherwise the stored
		 * status becomes 0. Stored above 2000: only a card with audit 0 is merged, anything else
		 * is kept. Statuses of 1000 or less put.
		 */
		@Override
		public boolean onCompare(T lastOne, T newOne) {
			boolean isPut = true;
			if(lastOne != null){
				((ModCard) newOne).changeFields = "";
				if(lastOne._status > 1000 && lastOne._status < 2000){
					if(newOne.operation != 2 && lastOne.operation == 2){
						newOne.operation = 2;
						lastOne._status = 2001;
					}else{
					
					lastOne._status = 0;
					
					}
				}else if(lastOne._status > 2000){
					
					if(ModCard.class.equals(lastOne.getClass()) && ((ModCard)lastOne).audit == 0){
						
							// Fields listed in the stored changeFields keep their local values,
							// and the stored status and deletion carry over, so pending local
							// edits survive.
							checkChangeFields((ModCard)newOne, (ModCard)lastOne);
							((ModCard)newOne).changeFields = ((ModCard)lastOne).changeFields;
							newOne._status = lastOne._status;
							if(lastOne.operation == 2){
								 newOne.operation =2;
							}
						
					}else{
						isPut = false;
					}
				}
			}
			return isPut;
		}
	}
	
	
	private void checkChangeFields(ModCard newOne, ModCard lastOne){
		// changeFields is a comma list such as "1,7,12", which keeps name, coname and coaddr from
		// the local copy. Tokens are compared whole, so "1" does not match "10"; code 9 changes no
		// field here.
		List<String> changefield = new ArrayList<String>();
		Collections.addAll(changefield, lastOne.changeFields.toString().split(","));
		if(changefield.contains("1")){
			newOne.name = lastOne.name;
		}
		
		if(changefield.contains("2")){
			newOne.mobile1 = lastOne.mobile1;
		}
		if(changefield.contains("3")){
			newOne.mobile2 = lastOne.mobile2;
		}
		if(changefield.contains("4")){
			newOne.tel1 = lastOne.tel1;
		}
		if(changefield.contains("5")){
			newOne.tel2 = lastOne.tel2;
		}
		if(changefield.contains("6")){
			newOne.fax = lastOne.fax;
		}
		if(changefield.contains("7")){
			newOne.coname = lastOne.coname;
		}
		if(changefield.contains("8")){
			newOne.duty = lastOne.duty;
		}
		if(changefield.contains("10")){
			newOne.cowebs = lastOne.cowebs;
		}
		if(changefield.contains("11")){
			newOne.email1 = lastOne.email1;
		}
		if(changefield.contains("12")){
			newOne.coaddr = lastOne.coaddr;
		}
	
	}
	/**
	 * 获取上一次发送IntegralVaule的时间
	 * @return
	 */
	public long getIntValue(){
		long time = 0;
		// Reads the ModChannel rows directly through m_base and takes the last row's time; with no
		// rows the result is 0.
		List<ModChannel> list = m_base.getSql(ModChannel.class, null, null);
		if(list.size()>0){
		time=list.get(list.size()-1).getLastSendActiveTime();
		
		}
		return time;
		
	}
	/**
	 * 存储上次发送IntegralVaule的时间
	 * @param mod
	 * @param time
	 */
	public void setIntValue(ModChannel mod,long time){
		// Inserts a new row each time instead of updating, so getIntValue relies on the last row
		// returned.
		mod.setlastSendActiveTime(time);
		m_base.insert(mod);
	}
	
	//本地数据库
	private void createTables(){
		// Runs only while the stored mIsCreateDB is below SQLITE_DB_VERSION, then saves the new
		// version in preferences so later starts skip it.
		if(m_context.other.mIsCreateDB < AppSettingStore.SQLITE_DB_VERSION){
			List<String> tables = getCreateTableSQL();
			m_base.createTable(tables);
			m_context.other.mIsCreateDB = AppSettingStore.SQLITE_DB_VERSION;
			PreferencesManager.putEx(m_context, m_context.other);
		}
		
	}
	
	private List<String> getCreateTableSQL(){
		// Both statements use "if not exists", so running them again leaves existing tables and
		// data in place.
		List<String> tables = new ArrayList<String>();
		StringBuffer sbsql = new StringBuffer();
		sbsql.append("create table if not exists [ModCompanyStructure](");
		sbsql.append("[id] integer primary key autoincrement,");
		sbsql.append("[companyname] varchar(100) default '',");
		sbsql.append("[contacts] VARCHAR(20) DEFAULT '',");
		sbsql.append("[department] VARCHAR(20) DEFAULT '',");
		sbsql.append("[area] VARCHAR(20) DEFAULT '',");
		sbsql.append("[context] VARCHAR(20) DEFAULT '',");
		sbsql.append("[itemdata]  blob);");
		tables.add(sbsql.toString());
		
		StringBuffer updatesql = new StringBuffer();
		updatesql.append("create table if not exists [ModuleUpdateAppLastTime](");
		
		updatesql.append("[updatetime] varchar(50),");
		updatesql.append("[itemdata] blob);");
		tables.add(updatesql.toString());
		
		
		return tables;
		
	}
	
	/**
	 * 保存人脉数据
	 * @param cardid
	 * @param relatecardid
	 */
	public void saveRelateCard(String cardid,String relatecardid){
		
		// Stores the link in both directions, one row cid to relatecardid and one the reverse,
		// with bound parameters and the same net time source.
		StringBuffer cardsql = new StringBuffer();
		cardsql.append("insert into ");
		cardsql.append("ModRelateCard");
		cardsql.append(" (cid, relatecardid, updatetime) ");
		cardsql.append("values ");
		cardsql.append("(?,?,?);");
		Object[] cardobj = new Object[]{
				cardid,relatecardid,m_context.netTime.getNetTime()
		};
		execSQL(cardsql.toString(), cardobj);
		
		StringBuffer relatesql = new StringBuffer();
		relatesql.append("insert into ");
		relatesql.append("ModRelateCard");
		relatesql.append(" (cid, relatecardid, updatetime) ");
		relatesql.append("values ");
		relatesql.append("(?,?,?);");
		Object[] relateobj = new Object[]{
				relatecardid,cardid,m_context.netTime.getNetTime()
		};
		execSQL(relatesql.toString(), relateobj);
	}
	
	public void saveRelateCardList(String cardid,String[] card){
		// Replaces only the rows going out from cardid; reverse rows written by saveRelateCard are
		// left in place.
		StringBuffer deletesql = new StringBuffer();
		deletesql.append("delete from ");
		deletesql.append("ModRelateCard");
		deletesql.append(" where cid= '" +escapeSql(cardid)+"'");
		execSQL(deletesql.toString());
		
		StringBuffer insertsql = new StringBuffer();
		insertsql.append("insert into ");
		insertsql.append("ModRelateCard");
		insertsql.append(" (cid, relatecardid, updatetime) ");
		insertsql.append("values ");
		insertsql.append("(?,?,?);");
		for (int i = 0; i < card.length; i++) {
			Object[] obj = new Object[]{
					cardid,card[i],m_context.netTime.getNetTime()
			};
			execSQL(insertsql.toString(), obj);
		}
		
	}
	
	/**
	 * 获取关联名片
	 * @return
	 */
	public DataItemResult getRelateCardList(String cid){
		// Joins each relate row with its target card, exposes that card's cid as cardid, skips
		// cards with audit above 1 or operation 2, and orders by link time.
		StringBuffer sql = new StringBuffer();
		sql.append("select a.cid as cardid,* from ModCard a,ModRelateCard b");
		sql.append(" where b.cid='");
		sql.append(escapeSql(cid));
		sql.append("'");
		sql.append(" and a.cid=b.relatecardid");
		sql.append(" and a.audit <= 1");
		sql.append(" and a.operation != 2");
		sql.append(" order by b.updatetime");
		return m_base.getResult(sql.toString());
	}
	
	public void deleteRelateCard(String relatecardid,String cardid){
		// Removes both directions written by saveRelateCard.
		StringBuffer cardsql = new StringBuffer();
		cardsql.append("delete from ");
		cardsql.append("ModRelateCard");
		cardsql.append(" where cid= '" +escapeSql(cardid)+"'");
		cardsql.append("and relatecardid= '" +escapeSql(relatecardid)+"'");
		execSQL(cardsql.toString());
		
		StringBuffer relatesql = new StringBuffer();
		relatesql.append("delete from ");
		relatesql.append("ModRelateCard");
		relatesql.append(" where cid= '" +escapeSql(relatecardid)+"'");
		relatesql.append("and relatecardid= '" +escapeSql(cardid)+"'");
		execSQL(relatesql.toString());
	}
	
	/**
	 * 获取关联名片的id
	 * @param cid
	 * @return
	 */
	public String[] getRelateCardId(String cid,String deleteid){
		// Same as getRelateId, but leaves out deleteid.
		StringBuffer sql = new StringBuffer();
		sql.append("select relatecardid from ModCard a,ModRelateCard b");
		sql.append(" where b.cid='");
		sql.append(escapeSql(cid));
		sql.append("'");
		sql.append(" and a.cid=b.relatecardid");
		sql.append(" and a.audit <= 1");
		sql.append(" and a.operation != 2");
		sql.append(" and b.relatecardid != '"+escapeSql(deleteid)+"'");
		sql.append(" order by b.updatetime");
		String[] items = m_base.getArrayResult(sql.toString());
		if(items == null || items.length == 0){
			items = new String[0];
		}
		return items;
	}
	
	/**
	 * 获取关系网数据
	 * @param cid
	 * @return
	 */
	public String[] getRelateId(String cid){
		// Returns the ids of live related cards with audit 1 or less, oldest link first; a null or
		// empty result becomes an empty array.
		StringBuffer sql = new StringBuffer();
		sql.append("select relatecardid from ModCard a,ModRelateCard b");
		sql.append(" where b.cid='");
		sql.append(escapeSql(cid));
		sql.append("'");
		sql.append(" and a.cid=b.relatecardid");
		sql.append(" and a.operation != 2");
		sql.append(" and a.audit <= 1");
		sql.append(" order by b.updatetime");
		String[] items = m_base.getArrayResult(sql.toString());
		if(items == null || items.length == 0){
			items = new String[0];
		}
		return items;
	}
	
	/**
	 * 获取搜索历史对应名片
	 */
	public ArrayListSort<ModRelateCard> uiGetHistoryCard(final String cid){
		final ArrayListSort<ModRelateCard> rt = new ArrayListSort<ModRelateCard>(1);
		m_sync.syncRead(new Runnable() {
			
			@Override
			public void run() {
				// Fills rt with the history-card entries that lock_uiGetHistoryCard selects for
				// this cid.
				LocalApi.lock_uiGetHistoryCard(m_historycard,rt,cid);
			}
		});
		return rt;
	}
	/**
	 * 清除数据
	 */
	private void clearCompanyStructure(){
		StringBuffer sql = new StringBuffer();
		sql.append("delete from ");
		sql.append("ModCompanyStructure");
		execSQL(sql.toString());
	}
	
	private void clearRelateCard(){
		StringBuffer sql = new StringBuffer();
		sql.append("delete from ");
		sql.append("ModRelateCard");
		execSQL(sql.toString());
	}
	
	//转义SQL字符串常量中的单引号
	private static String escapeSql(String value){
		// Doubles each single quote so a value stays inside its quoted SQL literal; for example,
		// a'b becomes a''b. Null passes through unchanged.
		return value == null ? null : value.replace("'", "''");
	}
	
	public DataItemResult getResult(String sql) {
		return m_base.getResultBySql(sql);
	}
	
	public void execSQL(String sql) {
		m_base.execSQL(sql);
	}
	
	public void execSQL(String sql,Object[] objects) {
		m_base.execSQL(sql,objects);
	}
	
	public void saveCompanyStructure(String companyname,RtCompanyStructure rt) {
		// A null rt is ignored. Otherwise the company row is inserted, or updated when one already
		// exists, and on success the current time in milliseconds is saved under the company name
		// in preferences.
		if(rt != null){
			boolean issave = false;
			StringBuffer sbsql = new StringBuffer();
			Object[] object;
			
			if(!isCompanyStructureSaved(companyname)){
				sbsql.append("Insert into ModCompanyStructure(companyname,contacts,department,area,context) Values (?,?,?,?,?);");
				object = new Object[]{
						companyname,rt.rank.mgr_count,rt.rank.division_count,rt.rank.area_count,rt.rank.from_count
				};
			} else {
				sbsql.append("UPDATE ModCompanyStructure SET contacts = ?,department=?,area=?,context=? where companyname = ?;");
				object = new Object[]{						
						rt.rank.mgr_count,rt.rank.division_count,rt.rank.area_count,rt.rank.from_count,companyname
				};
			}
			issave = m_base.execSqlWithTransaction(sbsql.toString(), object);
			if(issave){
				m_context.other.CompanyStructureTimeDetail.setStringValue(companyname, String.valueOf(System.currentTimeMillis()));
				PreferencesManager.putEx(m_context, m_context.other);
			}
		}
	
		
	}
	
	private Boolean isCompanyStructureSaved(String companyname){
		// True when any ModCompanyStructure row has exactly this company name.
		Boolean isexist = false;
		StringBuffer checkdataisexistsql = new StringBuffer();
		checkdataisexistsql.append("SELECT * FROM ModCompanyStructure");
		checkdataisexistsql.append(" where ");
		checkdataisexistsql.append("[companyname]='");
		checkdataisexistsql.append(escapeSql(companyname));
		checkdataisexistsql.append("';");
		DataItemResult items = getResult(checkdataisexistsql.toString());
		if(items.getDataCount() > 0){
			isexist = true;
		}
		return isexist;
		
	}
	/**
	 * 保存ModuleUpdateAppLastTime的时间
	 * @param time
	 */
	public void saveModuleUpdateAppLastTime(long time){
		// Appends a new row on every call; no old rows are removed.
		StringBuffer updatesql = new StringBuffer();
		updatesql.append("Insert into ");
		updatesql.append("ModuleUpdateAppLastTime");
		
		updatesql.append("(updatetime) Values (?); ");
		Object[] updateobj = new Object[]{
			time		
		};
		
		execSQL(updatesql.toString(),updateobj);
	}
	/**
	 * 获取最后保存的ModuleUpdateAppLastTime的时间
	 * @return
	 */
	public String getModuleUpdateAppLastTime(){
		
		StringBuffer sbsql = new StringBuffer();
		
		// The last row in this order is taken as the latest; with no rows an empty string is
		// returned.
		sbsql.append("SELECT * FROM [ModuleUpdateAppLastTime] ORDER BY updatetime ASC;");
	
		DataItemResult items = m_context.localDB.getResult(sbsql.toString());
		String updatetime="";
		if(items.getDataCount() > 0){
			updatetime = items.getItem(items.getDataCount()-1).getString("updatetime");
		}
		return updatetime;
	}
	
	/**
	 * 获取名片附件
	 */
	public List<ModCardAttachment> uiGetAttachments(final ModCard card){
		// A null card gives an empty list. Attachments marked "DEL" are skipped, collection stops
		// at MAX_ATTACHMENTS_COUNT matches, and the result is ordered by groupSort.
		List<ModCardAttachment> modAttachments = new ArrayList<ModCardAttachment>();
		m_sync.syncRead(new Runnable() {						
			@Override
			public void run() {
				
				if(card != null){
					ModTag temp = new ModTag();
					List<ModCardAttachment> at = m_cardattachment.getAll(0);
					List<ModCardAttachment> unsortList = new ArrayList<ModCardAttachment>();
					for(ModCardAttachment mod : at){
						if("DEL".equals(mod.fields)){
							continue;
						}
						if(mod.cid.equals(card.cid)){
							unsortList.add(mod);
							if(unsortList.size() == TableCardAttachment.MAX_ATTACHMENTS_COUNT){//限制附件数量在10以内
								break;
							}
						}
					}
					modAttachments.addAll(m_cardattachment.groupSort(unsortList));
				}
			}
		});
		return modAttachments;
	}
	
	public void uiUpdateAttachment(final ModCardAttachment attachment){
		m_sync.syncWrite(new Runnable() {
			@Override
			public void run() {
				// The stored copy is passed to put_without_sync alongside the new one.
				ModCardAttachment oldOne = m_cardattachment.get(attachment);
				m_cardattachment.put_without_sync(attachment,0,oldOne);
			}
		});
	}
	
	public void uiDeleteAttachements(ModCard card){
		// Marking fields "DEL" and writing through safePutList stamps status 0 items to 2001,
		// which is what getUploadDeleteAttachment selects.
		List<ModCardAttachment> attachments = uiGetAttachments(card);
		for (ModCardAttachment attachment : attachments) {
			attachment.fields = "DEL";
		}
		safePutList(attachments);
	}
	/**
	 * 获取待上传的附件列表
	 * @return
	 */
	public List<ModCardAttachment> getUploadAttachment(){
		// Reads without m_sync. Picks pending items (2001 or 1004) that are not marked "DEL";
		// their counterpart is getUploadDeleteAttachment.
		List<ModCardAttachment> allAttachment = m_cardattachment.getAll(0);
		List<ModCardAttachment> rt = new ArrayList<ModCardAttachment>();
		for(ModCardAttachment mod : allAttachment){
			
			//Upload
			if((mod._status == 2001 || mod._status == 1004) && !"DEL".equals(mod.fields)){
				rt.add(mod);
			}
		}
		return rt;
	}
	/**
	 * 获取待上传的要删除的附件列表
	 * @return
	 */
	public List<ModCardAttachment> getUploadDeleteAttachment(){
		// Picks pending items that are marked "DEL", so deletions are uploaded separately from
		// updates.
		List<ModCardAttachment> allAttachment = m_cardattachment.getAll(0);
		List<ModCardAttachment> rt = new ArrayList<ModCardAttachment>();
		for(ModCardAttachment mod : allAttachment){
			
			//Upload
			if((mod._status == 2001 || mod._status == 1004) && "DEL".equals(mod.fields)){
				rt.add(mod);
			}
		}
		return rt;
	}
	/**
	 * 名片附件上传成功后，重置状态及状态和内容
	 * @param item
	 */
	public void uploadAttachmentOK(ModCardAttachment item){
		// A stored copy of the item must exist. Unless it is marked "DEL", fields becomes "PASS",
		// and then uploadSucess resets the status when isUpload is set.
		if(!"DEL".equals(m_context.localDB.m_cardattachment.get(item).fields)){
			item.fields = "PASS";
		}
		uploadSucess(new ModCardAttachment[]{item});
	}
	/**
	 * 获取附件
	 * @param attachid
	 * @return
	 */
	public ModCardAttachment getAttachment(String attachid) {
		// Looks the attachment up in the table by id, without m_sync.
		return m_cardattachment.getById(attachid);
	}
}
