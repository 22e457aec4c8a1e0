/*
 * Bridges the app's card records and the Android contacts provider: it reads device contacts into
 * backup records or search cards, works out which local cards already exist as contacts, and
 * writes a card's fields into a new or existing raw contact. Reads go through SafeResolver: lookup
 * keys are collected from Contacts first and sorted, then each Data row is joined to its contact
 * by lookup key. Writes start with searchAndUpdate, which finds a raw contact by phone or name,
 * and continue in save2Contact, which inserts only the data rows that are missing. The static
 * mCheckState and mType, set by setCheckState, control how much save2Contact writes and must be
 * set before it runs. Thread wrappers run searches and saves off the caller and post results
 * through context.handler.
 */
package cn.meldetro.ctrl.api;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Im;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.CommonDataKinds.Website;
import android.provider.ContactsContract.Data;
import android.text.TextUtils;

import cn.meldetro.app.MCApplication;
import cn.meldetro.app.MCBaseActivity;
import cn.meldetro.ctrl.cache.CacheCardDetailApi;
import cn.meldetro.ctrl.cache2.Floor1File;
import cn.meldetro.ctrl.db.LocalApi;
import cn.meldetro.ctrl.models.ModBackupOnce;
import cn.meldetro.ctrl.models.ModCard;
import cn.meldetro.ctrl.util.SystemCompatibility;
import cn.meldetro.module.interfaces.ObjectBack;
import cn.meldetro.module.logutil.LogUtil;
import cn.meldetro.module.safe.SafeParse;
import cn.meldetro.module.safe.SafeResolver;
import cn.meldetro.module.util.FileUtility;

import com.nostra13.universalimageloader.core.ImageLoader;

import gao.arraylist.ArrayListSort;
import gao.arraylist.MultipleComparable;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ContactApi {
	
	/**
	 * Static flag read by save2Contact. When true, it also writes the second mobile, work numbers,
	 * fax, email, company, website, street and IM. When false, only the first mobile, the name and
	 * possibly the photo are written. It is shared by all callers and threads.
	 */
	static private boolean mCheckState = false;
	/**
	 * Static mode read by save2Contact; only the value 1 makes it attach the card's image as the
	 * contact photo. setCheckState always sets it together with mCheckState.
	 */
	static private int mType = 0;
	//获取当前设备的所有联系人
	public static ArrayListSort<ModBackupOnce> getAllBackup(Context context) {
		
		ArrayListSort<ModBackupOnce> cards = new ArrayListSort<ModBackupOnce>(0);
		ContentResolver contentResolver = context.getContentResolver();
		Cursor c;
		
		//取key列表
		String[] find = new String[]{ContactsContract.Contacts.LOOKUP_KEY,ContactsContract.Contacts._ID};
		c = SafeResolver.query(contentResolver,ContactsContract.Contacts.CONTENT_URI, find, null, null, null);
		if(c!=null){
			while(SafeResolver.moveToNext(c)) {
				ModBackupOnce bo = new ModBackupOnce();
				bo._key = c.getString(0);
				bo._id = c.getInt(1);
				cards.add(bo);
			}
			SafeResolver.close(c);
		}
		// Sorted so that getFromArrayListSort, through q_indexBy, can find a record by lookup key
		// for each Data row below.
		cards.q_sort();
		
		// One probe object is reused for every lookup; only its _key is set for each row.
		ModBackupOnce temp = new ModBackupOnce();
		//取详细信息
		String[] find2 = new String[]{
				ContactsContract.Data.LOOKUP_KEY,ContactsContract.Data.MIMETYPE
				,Phone.NUMBER,StructuredName.GIVEN_NAME,StructuredName.FAMILY_NAME
				,Organization.TITLE,Organization.DEPARTMENT};
		// Data rows of every MIME type come back in one query. For phone, email, website, postal
		// and organization rows the main value sits in data1, the same column Phone.NUMBER names,
		// which is why column 2 is read for all of them.
		c = SafeResolver.query(contentResolver,ContactsContract.Data.CONTENT_URI, find2, null, null, null);
		if(c!=null){
			while(SafeResolver.moveToNext(c)) {
				temp._key=getString(c,0);
				// A row whose lookup key has no matching contact gives null and is skipped.
				ModBackupOnce card=getFromArrayListSort(cards, temp);
				if(card!=null){
					String minetype=getString(c,1);
					if(StructuredName.CONTENT_ITEM_TYPE.equals(minetype)){	//姓名
						// Given and family names overwrite earlier values, so the last name row of
						// a contact wins.
						card.FirstName=getString(c,3);
						card.LastName=getString(c,4);
					}else if(Phone.CONTENT_ITEM_TYPE.equals(minetype)){		//电话
						// Repeated values of one kind are joined by addEnd, e.g. "111" and then
						// "222" give "111,222".
						card.Phone=addEnd(card.Phone,getString(c,2));
					}else if(Email.CONTENT_ITEM_TYPE.equals(minetype)){		//邮箱
						card.Email=addEnd(card.Email,getString(c,2));
					}else if(Website.CONTENT_ITEM_TYPE.equals(minetype)){		//网址
						card.URL=addEnd(card.URL,getString(c,2));
					}else if(StructuredPostal.CONTENT_ITEM_TYPE.equals(minetype)){//地址
						card.Address=addEnd(card.Address,getString(c,2));
					}else if(Organization.CONTENT_ITEM_TYPE.equals(minetype)){//机构,职位,部门
						// Company, title and department are appended separately, so with two
						// organization rows each of the three fields holds two comma-joined parts
						// in the same order.
						card.Organization=addEnd(card.Organization,getString(c,2));
						card.JobTitle=addEnd(card.JobTitle,getString(c,5));
						card.Department=addEnd(card.Department,getString(c,6));
					}
				}
			}
			SafeResolver.close(c);
		}
		
		//有效的信息才计入 rt
		ArrayListSort<ModBackupOnce> rt = new ArrayListSort<ModBackupOnce>(0, cards.size());
		for(ModBackupOnce one:cards){
			// The checks call length() directly, so each field must be non-null; every value
			// written above comes from getString or addEnd, neither of which returns null.
			boolean[] bls = new boolean[]{one.FirstName.length()>0,one.LastName.length()>0
					,one.Phone.length()>0,one.Email.length()>0,one.URL.length()>0
					,one.Address.length()>0,one.Organization.length()>0
					,one.JobTitle.length()>0,one.Department.length()>0};
			boolean bl=false;
			for(boolean flag:bls){
				if(flag){
					bl=true;
					break;
				}
			}
			if(bl){
				rt.add(one);
			}
		}	
		return rt;
	}
	
	/**
	 * Cursor read that maps a null column to an empty string, so callers can test length() without
	 * null checks.
	 */
	private static String  getString(Cursor c, int columnIndex){
		String rt = c.getString(columnIndex);
		if(rt==null) rt="";
		return rt;
	}
	
	/**
	 * Joins with a comma and skips it when the first value is empty: ("a","b") gives "a,b",
	 * ("","b") gives "b", ("a",null) gives "a", and a null first value gives "" whatever the
	 * second is.
	 */
	private static String addEnd(String str1,String str2){
		String rt="";
		if(str1!=null){
			if(str2!=null){
				if(str1.length()>0){
					rt=str1+","+str2;
				}else{
					rt=str2;
				}
			}
			else{
				rt=str1;
			}
		}
		return rt;
	}
	
	
	//<<< 接口 >>>----------------------------------------------------------------------------------------------------
	
	public static void gotoContact(MCBaseActivity context,ModCard card){
		// Records the card as entered before control passes to the system contact screen.
		context.mcApp.uidata.onEnterCardDetail(card);
		// The lookup URI is built from the contact id and lookup key that buildModCard stores in
		// _search for cards made from device contacts.
		Uri uri = ContactsContract.Contacts.getLookupUri(card._search.contactid,card._search.lookupKey);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        context.startActivity(intent);
	}
	
	//用于主要界面的 cid
	public static ModCard uiFindCardById(MCApplication context, String cid) {
		ModCard rt=null;
		
		// Ids of the form "通讯录/<lookup key>/<contact id>", as built by buildModCard, are resolved
		// against the device contacts; any other id goes to the local database.
		if(cid.startsWith("通讯录")){
			ContactCard card=null;
			String[] arr=cid.split("/");
			// An id with any other number of parts leaves card null, so buildModCard returns null
			// and an empty ModCard is returned rather than null.
			if(arr.length==3){
				card = new ContactCard();
				card.key=arr[1];
				card.id=SafeParse.parseInt(arr[2]);
				
				ContentResolver contentResolver = context.getContentResolver();
				Cursor c;
				//取详细信息
				String[] find2 = new String[]{Phone.MIMETYPE,Phone.NUMBER};
				String[] where2 = new String[]{card.key};
				// Only rows with this contact's lookup key are read. Column 1 is data1, which
				// holds the display name on name rows and the number on phone rows.
				c = SafeResolver.query(contentResolver,ContactsContract.Data.CONTENT_URI, find2, Phone.LOOKUP_KEY+"=?", where2, null);
				if(c!=null){
					while(SafeResolver.moveToNext(c)) {
						String minetype=c.getString(0);
						if(StructuredName.CONTENT_ITEM_TYPE.equals(minetype)){	//姓名
							card.name=c.getString(1);
						}else if(Phone.CONTENT_ITEM_TYPE.equals(minetype)){		//电话
							card.nums.add(c.getString(1));
						}
					}
					SafeResolver.close(c);
				}
			}
			
			rt=buildModCard(card);
			if(rt==null){
				rt=new ModCard();
			}
			
		}else{
			rt = context.localDB.uiFindCardById(cid);
		}
		
		return rt;
	}
	
	//整理 get search cards
	public static List<ModCard> getSearchCards(MCApplication context) {
		
		// Local cards come first. Missing pinyin is computed and tags are attached to each card
		// before device contacts are merged in.
		List<ModCard> mCards = context.localDB.uiGetCards(2, null);
		for(ModCard c:mCards){
			if(TextUtils.isEmpty(c._namepy)){
				LocalApi.pinyin(c,context.pinyin);
			}
			c._search.modTags = context.localDB.uiGetCardTags(c);
		}
		
		//extends contact person
		ArrayListSort<ContactCard> cCards = getContacts(context);
		findSameCard(cCards,mCards);
		for(ContactCard one:cCards){
			if(!one.isSame){
				ModCard newCard = buildModCard(one);
				if(newCard!=null){
					LocalApi.pinyin(newCard,context.pinyin);
					mCards.add(newCard);
				}
			}
		}
				
		return mCards;
	}
	
	//根据通讯录生成modcard，用于search
	private static ModCard buildModCard(ContactCard card){
		ModCard rt = null;
		// Null or already-matched contacts give null, which callers treat as nothing to add.
		if(card!=null&&!card.isSame){
			
			rt = new ModCard();
			rt._search.lookupKey=card.key;
			rt._search.contactid=card.id;
			// uiFindCardById parses this cid format back into a lookup key and a contact id.
			rt.cid = "通讯录/"+card.key+"/"+card.id;
			rt.name=card.name;
			
			// Up to five numbers are mapped in order to mobile1, mobile2, tel1, tel2 and fax, and
			// further numbers are dropped. The cases fall through, so with 3 numbers case 3 sets
			// tel1, mobile2 and mobile1, and then cases 2 and 1 set the same values again.
			int size=Math.min(card.nums.size(), 5);
			switch(size){
			case 5: rt.fax=card.nums.get(4);
			case 4: rt.tel2=card.nums.get(3); rt.tel1=card.nums.get(2); rt.mobile2=card.nums.get(1); rt.mobile1=card.nums.get(0);
			case 3: rt.tel1=card.nums.get(2); rt.mobile2=card.nums.get(1); rt.mobile1=card.nums.get(0);
			case 2: rt.mobile2=card.nums.get(1); rt.mobile1=card.nums.get(0);
			case 1: rt.mobile1=card.nums.get(0);
			case 0: break;
			}
			
			rt.fields="100";
			
			rt.audit=1;
		}
		return rt;
	}
	
	//找到已经同步过的通讯人
	private static void findSameCard(ArrayListSort<ContactCard> cCards, List<ModCard> mCards) {
		// Re-sorts by name and then key, which replaces the key order getContacts left. Only the
		// name is set on the probe for the lookups below.
		cCards.q_setType(ContactCard.ORDER_BY_NAME);
		cCards.q_sort();
		ContactCard temp = new ContactCard();
		for(ModCard one:mCards){
			temp.name=one.name;
			int index=cCards.q_indexBy(temp);
			// temp's key is "", so no contact matches it exactly: the insertion point is the first of that name
			index = index < 0 ? -1 - index : index;
			// Only the first contact with the card's name is compared. It counts as the same
			// person when any of the card's five numbers exactly equals one of its numbers as a
			// string.
			if(index<cCards.size() && one.name.equals(cCards.get(index).name)){
				ContactCard card=cCards.get(index);
				if(card.findNum(one.mobile1)||card.findNum(one.mobile2)||
						card.findNum(one.tel1)||card.findNum(one.tel2)||card.findNum(one.fax)){
					card.isSame=true;
				}
			}
		}
	}
	//读出所有的可能需要同步的通讯人
	private synchronized static ArrayListSort<ContactCard> getContacts(Context context) {
		// Builds the device contact list with name, numbers and title, using the same two-pass
		// join as getAllBackup but reading columns by name. Being static synchronized, it shares
		// one lock with searchAndUpdate, so these calls never overlap.
		ArrayListSort<ContactCard> cards = new ArrayListSort<ContactCard>(0);
		
		ContentResolver contentResolver = context.getContentResolver();
		Cursor c = null;
		
		//取key列表
		try{
		String[] find = new String[]{ContactsContract.Contacts.LOOKUP_KEY,ContactsContract.Contacts._ID};
		c = SafeResolver.query(contentResolver,ContactsContract.Contacts.CONTENT_URI, find, null, null, null);
		if(c!=null&&c.moveToFirst()){
			do{
				ContactCard card = new ContactCard();
				card.key = c.getString(c.getColumnIndexOrThrow(ContactsContract.Contacts.LOOKUP_KEY));
				card.id = c.getInt(c.getColumnIndexOrThrow(ContactsContract.Contacts._ID));
				cards.add(card);
			}
			while(SafeResolver.moveToNext(c));
		}
		}
		catch(Exception e){
			e.printStackTrace();
		}
		finally{
			SafeResolver.close(c);
		}

		
		// Sorted by key so that getFromArrayListSort can match each Data row to its contact.
		cards.q_sort();
		
		ContactCard temp = new ContactCard();
		//取详细信息
		try{
		String[] find2 = new String[]{ContactsContract.Data.LOOKUP_KEY,ContactsContract.Data.MIMETYPE,StructuredName.DISPLAY_NAME,Organization.TITLE,Phone.NUMBER};
		// StructuredName.DISPLAY_NAME and Phone.NUMBER both name data1, so on phone rows the
		// display-name column holds the number, which is how phone rows are read below.
		c = SafeResolver.query(contentResolver,ContactsContract.Data.CONTENT_URI, find2, null, null, null);
		if(c!=null&&c.moveToFirst()){
			do{
				temp.key=c.getString(c.getColumnIndexOrThrow(ContactsContract.Data.LOOKUP_KEY));
				ContactCard card=getFromArrayListSort(cards, temp);
				if(card!=null){
					String minetype=c.getString(c.getColumnIndexOrThrow(ContactsContract.Data.MIMETYPE));
					if(StructuredName.CONTENT_ITEM_TYPE.equals(minetype)){	
						card.name=c.getString(c.getColumnIndexOrThrow(StructuredName.DISPLAY_NAME));
					}else if(Phone.CONTENT_ITEM_TYPE.equals(minetype)){
						card.nums.add(c.getString(c.getColumnIndexOrThrow(StructuredName.DISPLAY_NAME)));
					}
					else if(Organization.CONTENT_ITEM_TYPE.equals(minetype)){
						card.duty = c.getString(c.getColumnIndexOrThrow(Organization.TITLE));
					}
				}
			}
			while(SafeResolver.moveToNext(c));
		}
		}
		catch(Exception e){
			e.printStackTrace();
		}
		finally{
			SafeResolver.close(c);
		}
		
		//有效的信息才计入 rt
		ArrayListSort<ContactCard> rt = new ArrayListSort<ContactCard>(0);
		// Only contacts with a name and at least one number are returned, because findSameCard and
		// buildModCard work from those two fields.
		for(ContactCard one:cards){
			if(one.name!=null&&one.name.length()>0&&one.nums.size()>0){
				rt.add(one);
			}
		}	
		return rt;
	}
	
	/**
	 * Finds the element equal to the probe through q_indexBy, which needs the list sorted in the
	 * order its compareTo uses. A negative index means no match and gives null.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends MultipleComparable<T>> T getFromArrayListSort(ArrayListSort<T> list, T one) {
		T rt = null;
		int id = list.q_indexBy(one);
		if(id>=0){
			rt=list.get(id);
		}
		return rt;
	}



	//联系人通讯录
	public static class SearchResult{
		/**
		 * Outcome codes of searchAndUpdate; a phone match takes precedence over a name match.
		 */
		public static final int FIND_NONE = 0;
		public static final int FIND_NAME = 1;
		public static final int FIND_TEL = 2;
		
		public int status = FIND_NONE;
		public long id = 0;		//only status=1/2 is useful
	}
	
	//通过判断名字和手机号码 寻找本地联系人 并选择更新 描述：（名字是否存在，电话是否存在）
	public static synchronized SearchResult searchAndUpdate(MCApplication context,ModCard card) {
		SearchResult rt = new SearchResult();
		// Only the two mobile numbers are searched, each cut by addTel to its last seven
		// characters.
		ArrayList<String> tels = new ArrayList<String>();
		addTel(card.mobile1,tels);
		addTel(card.mobile2,tels);
		//标记
		long idName = 0;
		long idTel = 0;
		
		ContentResolver contentResolver = context.getContentResolver();
		Cursor c;
		String[] find2 = new String[]{Data.MIMETYPE,StructuredName.DISPLAY_NAME,Phone.RAW_CONTACT_ID};
		// Scans every Data row of every contact. Phone.NUMBER is read later although it is not in
		// the projection; this works because it names data1, the same column as
		// StructuredName.DISPLAY_NAME.
		c = SafeResolver.query(contentResolver,ContactsContract.Data.CONTENT_URI, find2, null, null, null);
		if(c!=null&&c.moveToFirst()){
			do{
				String minetype=c.getString(c.getColumnIndexOrThrow(StructuredName.MIMETYPE));
				// Only the first raw contact with an exactly equal display name is kept, since
				// idName is tested for zero.
				if(idName==0&&StructuredName.CONTENT_ITEM_TYPE.equals(minetype)) {
					String ss = c.getString(c.getColumnIndexOrThrow(StructuredName.DISPLAY_NAME));
					if(card.name.equals(ss)){
						idName = c.getLong(c.getColumnIndexOrThrow(StructuredName.RAW_CONTACT_ID));
					}
				}
				else if(tels.size()>0&&Phone.CONTENT_ITEM_TYPE.equals(minetype)) {
					String num = c.getString(c.getColumnIndexOrThrow(Phone.NUMBER));
					if(isin(num,tels)){
						idTel = c.getLong(c.getColumnIndexOrThrow(Phone.RAW_CONTACT_ID));
						// A phone match ends the scan at once, so a name match later in the cursor
						// is never seen.
						break;
					}
				}
			}
			while(SafeResolver.moveToNext(c));
			SafeResolver.close(c);
		}
		// A phone match also merges the card's missing fields into that raw contact right away. A
		// name match only reports the id and leaves the save to the caller.
		if(idTel>0){
			rt.id=idTel;
			rt.status=SearchResult.FIND_TEL;
			save2Contact(context, card, rt.id);
		}else if(idName>0){
			rt.id=idName;
			rt.status=SearchResult.FIND_NAME;
		}else{
			rt.id=0;
			rt.status=SearchResult.FIND_NONE;
		}

		return rt;
	}
	
	/**
	 * Writes a card into raw contact id, or into a newly created one when id is 0, inserting only
	 * the data rows the contact lacks. It returns true once a raw contact id above 0 is available.
	 */
	public static boolean save2Contact(final MCApplication context, ModCard card,long id) {
		boolean rt = false;
		
		final ContentResolver contentResolver = context.getContentResolver();
		final ContentValues values = new ContentValues();
		//更新字段标记
		boolean find_name=false;
		boolean email_address=false;
		boolean organization_company=false;
		boolean home_web=false;
		boolean street_company = false;
		boolean im_messge=false;
		boolean card_fax = false;
		boolean find_photo = false;
	
		//更新的字段
		ArrayList<String> find_mobile=new ArrayList<String>();
		ArrayList<String> find_work = new ArrayList<String>();
		
		// For an existing contact, its rows are read to set one flag per kind. Each flag reflects
		// the last row of that kind, so a later empty row can clear it.
		if(id>0){
			ArrayList<String> tels = new ArrayList<String>();
			Cursor c;
			String[] find2 = new String[]{
					Data.MIMETYPE
					,StructuredName.DISPLAY_NAME
					,Photo.PHOTO
					,Email.DATA
					,Organization.COMPANY
					,Website.URL
					,StructuredPostal.STREET
					,Phone.TYPE
					,Phone.NUMBER
					,Im.DATA
					};
			String selection = String.format("%s=?", Data.RAW_CONTACT_ID);
			String[] selectionArgs = new String[]{String.valueOf(id)};
			c = SafeResolver.query(contentResolver,ContactsContract.Data.CONTENT_URI, find2, selection, selectionArgs, null);
			if(c!=null){
				while(SafeResolver.moveToNext(c)) {
					String minetype=c.getString(0);
					if(StructuredName.CONTENT_ITEM_TYPE.equals(minetype)) {
						String name = c.getString(1);
						if(name!=null&&name.length()>0){find_name=true;}else{find_name=false;}
					}
					else if(Photo.CONTENT_ITEM_TYPE.equals(minetype)) {
						byte[] buf = c.getBlob(2);
						if(buf!=null&&buf.length>0){find_photo=true;}
					}
					else if(Phone.CONTENT_ITEM_TYPE.equals(minetype)) {
						// Column 1 is data1, which holds the number on phone rows; addTel cuts
						// each number to seven characters.
						String num = c.getString(1);
						addTel(num,tels);
					}
					if(Email.CONTENT_ITEM_TYPE.equals(minetype)) {
						String email = c.getString(3);
						if(email!=null&&email.length()>0){email_address=true;}else{email_address=false;}
					}
					else if(Organization.CONTENT_ITEM_TYPE.equals(minetype)){
						String organization = c.getString(4);
						if(organization!=null&&organization.length()>0){organization_company=true;}else{organization_company=false;}
					}
					else if(Website.CONTENT_ITEM_TYPE.equals(minetype)){
						String home = c.getString(5);
						if(home!=null&&home.length()>0){home_web=true;}else{home_web=false;}
					}
					else if(StructuredPostal.CONTENT_ITEM_TYPE.equals(minetype)){
						String street = c.getString(6);
						if(street!=null&&street.length()>0){street_company=true;}else{street_company=false;}
					}
					else if(Im.CONTENT_ITEM_TYPE.equals(minetype)){
						String im = c.getString(9);
						if(im!=null&&im.length()>0){im_messge=true;}else{im_messge=false;}
					}
					
				}
				SafeResolver.close(c);
			}
			// isin decides whether the fax and each number already exist. mobile1 is added
			// whenever it is missing; the others are added only when mCheckState is set.
			card_fax=isin(card.fax,tels);
			if(!isin(card.mobile1,tels)){
				find_mobile.add(card.mobile1);
			}
			
			if(!isin(card.mobile2,tels)){
				if(mCheckState){					
					find_mobile.add(card.mobile2);
				}
			}
			if(!isin(card.tel1, tels)){		
				if(mCheckState){
					find_work.add(card.tel1);
				}
			}
			if(!isin(card.tel2,tels)){
				if(mCheckState){
					find_work.add(card.tel2);
				}
			}
		}
		//新建联系人插入电话号码
		else{
			// A new contact gets both mobiles and both work numbers when mCheckState is set, with
			// '*' replaced by ',' in work numbers. Empty values are dropped later by putMobile and
			// putWork.
			if(mCheckState){
				find_mobile.add(card.mobile1);
				find_mobile.add(card.mobile2);
				
				find_work.add(card.tel1.replace("*", ","));
				find_work.add(card.tel2.replace("*", ","));
			}
			else{
				find_mobile.add(card.mobile1);
			}
		}
		
		// Returns the given id when it is above 0 and otherwise inserts a raw contact. A result of
		// 0 means the insert failed, and nothing further is written.
		long createID = createID(context, card, values, id);
		if(createID>0){
			// The photo is written only when the type is 1 and the contact has no photo yet.
			if(mType==1&&!find_photo){
				final  long finalId = createID;
				String url;
				// A picstatus of 2 selects the URL from sub_getQUrl; any other value uses
				// sub_getUrl.
				if(card.picstatus == 2)
					url = CacheCardDetailApi.sub_getQUrl(context, card);
				else
					url = CacheCardDetailApi.sub_getUrl(context, card);
				if(url!=null&&!url.equals("")){
					// The image loader's disk cache file is used when it exists. Otherwise
					// Floor1File fetches the image and the photo is inserted from its callback.
					File mlogoFile = ImageLoader.getInstance().getDiskCache().get(url).getAbsoluteFile();
					if(mlogoFile.exists()){
						byte[] mbuf = FileUtility.readBytes(mlogoFile);
						if(mbuf!=null&&mbuf.length>0){
							putPhoto(contentResolver, values, finalId, mbuf);
					    }			
					}
					else{
						Floor1File.getFile(context,url,new Floor1File.BackFile(){
					
							@Override
							public void onBackFile(String url, File file) {
								byte[] buf = CacheCardDetailApi.getImageByte(context, url);
								if(buf!=null&&buf.length>0){
									 putPhoto(contentResolver, values, finalId, buf);
									   }
							}
						});
					}
				}
				
			}
			
			// The name is written only when the contact has no non-empty name. The profile row is
			// added under that same rule, plus the brand and user_status condition that createID
			// uses for the app account.
			if(!find_name){
				putName(contentResolver, values, createID, card.name);
				if(SystemCompatibility.brandCompat(context)&&(context.user.user_status == 0)){
					putProfile(contentResolver, values, createID, card);
				}
			}
			
			// Each optional field is written only when mCheckState is set and the contact has no
			// value of that kind. A new contact has every flag false, so every non-empty field is
			// written.
			if(mCheckState){
				if(!email_address){						
					putEmail(contentResolver, values, createID, card.email1);
				}
				if(!organization_company){
					putOrganization(contentResolver, values, createID, card.coname, card.duty);
				}
				if(!home_web){
					putHome(contentResolver, values, createID, card.cowebs);
				}
				if(!street_company){
					putStreet(contentResolver, values, createID, card.coaddr);
				}
				if(!im_messge){
					putImMessge(contentResolver, values, createID, card.qq);
				}
			
				if(!card_fax){				
					putWorkFax(contentResolver, values, createID, card.fax);
				}
			}
			
			// The collected numbers are inserted last: mobiles as TYPE_MOBILE and work numbers as
			// TYPE_WORK.
			for(String one:find_mobile){
				putMobile(contentResolver, values, createID, one);
			}
			for(String one:find_work){
					putWork(contentResolver, values, createID, one);
			}
									
			rt = true;
		}
		return rt;
	}

	private static long createID(MCApplication context, ModCard card,ContentValues values,long id) {
		// A new raw contact is created only for id 0. When the brand check passes and user_status
		// is 0, it goes into the app's own account with the card's cid in sync1; otherwise the
		// values stay empty.
		if(id == 0){
			values.clear();				
			if(SystemCompatibility.brandCompat(context)&&(context.user.user_status == 0)){				
				LogUtil.print("Test", "保存联系人到脉可寻账户");
				values.put("account_type","com.meldetro.account");
				values.put("account_name",context.user.user_account);
				values.put("sync1",card.cid);
			}
			Uri rawContactUri = SafeResolver.insert(context.getContentResolver(), ContactsContract.RawContacts.CONTENT_URI, values);
			if(rawContactUri!=null){
				try{
					// If the URI cannot be parsed, the error is logged and 0 is returned.
					id = ContentUris.parseId(rawContactUri);
				}catch(Exception e){
					LogUtil.print(e);
				}
			}
		}
		LogUtil.print("GA",""+id);
		return id;
	}
	
	/**
	 * Each put method clears the shared ContentValues and adds one Data row linked by
	 * RAW_CONTACT_ID. It does nothing for a null or empty value.
	 */
	private static void putName(ContentResolver contentResolver, ContentValues values, long id, String name) {
		if(name!=null&&name.length()>0){
			values.clear();
			values.put(ContactsContract.Data.RAW_CONTACT_ID, id);
			values.put(ContactsContract.Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
			values.put(StructuredName.DISPLAY_NAME, name);
			SafeResolver.insert(contentResolver, ContactsContract.Data.CONTENT_URI, values);
		}
	}


	private static void putEmail(ContentResolver contentResolver, ContentValues values,long id, String email) {
		if(email!=null&&email.length()>0){
			values.clear();
			values.put(ContactsContract.Data.RAW_CONTACT_ID, id);
			values.put(ContactsContract.Data.MIMETYPE, Email.CONTENT_ITEM_TYPE);
			values.put(Email.DATA, email);
			SafeResolver.insert(contentResolver, ContactsContract.Data.CONTENT_URI, values);
		}
	}
	
	private static void putOrganization(ContentResolver contentResolver, ContentValues values,long id, String organization,String duty) {
				
		if(organization!=null&&organization.length()>0){
			values.clear();
			values.put(ContactsContract.Data.RAW_CONTACT_ID, id);
			values.put(Data.MIMETYPE, Organization.CONTENT_ITEM_TYPE);
			values.put(Organization.COMPANY, organization);
			values.put(Organization.TITLE, duty);
			// Email.TYPE and Organization.TYPE both name data2, so this sets the organization type
			// to work.
			values.put(Email.TYPE, Organization.TYPE_WORK);
			SafeResolver.insert(contentResolver, ContactsContract.Data.CONTENT_URI, values);
		}
	}
	
	private static void putWorkFax(
			ContentResolver contentResolver, ContentValues values,
			long id, String workFax) {
		if(workFax!=null&&workFax.length()>0){
			values.clear();
			values.put(ContactsContract.Data.RAW_CONTACT_ID, id);
			values.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
			values.put(Phone.NUMBER,workFax);
			values.put(Phone.TYPE, Phone.TYPE_FAX_WORK);
			SafeResolver.insert(contentResolver, ContactsContract.Data.CONTENT_URI, values);
		}
	}
	private static void putHome(
			ContentResolver contentResolver, ContentValues values, long id,
			String url) {
		if(url!=null&&url.length()>0){
			values.clear();
			values.put(ContactsContract.Data.RAW_CONTACT_ID, id);
			values.put(Data.MIMETYPE, Website.CONTENT_ITEM_TYPE);
			values.put(Website.URL, url);
			values.put(Website.TYPE, Website.TYPE_WORK);
			SafeResolver.insert(contentResolver, ContactsContract.Data.CONTENT_URI, values);
		}
	}
	private static void putStreet(
			ContentResolver contentResolver, ContentValues values,
			long id, String street) {
		if(street!=null&&street.length()>0){
			values.clear();
			values.put(ContactsContract.Data.RAW_CONTACT_ID, id);
			values.put(Data.MIMETYPE, StructuredPostal.CONTENT_ITEM_TYPE);
			values.put(StructuredPostal.STREET, street);
			values.put(StructuredPostal.TYPE, StructuredPostal.TYPE_WORK);
			SafeResolver.insert(contentResolver, ContactsContract.Data.CONTENT_URI, values);
		}
	}
	private static void putImMessge(
			ContentResolver contentResolver, ContentValues values,long id, String messge) {
		if(messge!=null&&messge.length()>0){
			values.clear();
			values.put(ContactsContract.Data.RAW_CONTACT_ID, id);
			values.put(Data.MIMETYPE, Im.CONTENT_ITEM_TYPE);
			values.put(Im.DATA, messge);
			SafeResolver.insert(contentResolver, ContactsContract.Data.CONTENT_URI, values);
		}
	}
		
	private static void putWork(
			ContentResolver contentResolver, ContentValues values, long id,
			String tel) {
		if(tel!=null&&tel.length()>0){
			values.clear();
			values.put(Phone.RAW_CONTACT_ID, id);
			values.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
			values.put(Phone.NUMBER, tel);
			// Email.TYPE names data2, the same column as Phone.TYPE, so this marks the number as a
			// work phone.
			values.put(Email.TYPE, Phone.TYPE_WORK);
			SafeResolver.insert(contentResolver, ContactsContract.Data.CONTENT_URI, values);
		}
	}
	
	private static void putMobile(
			ContentResolver contentResolver, ContentValues values, long id,
			String tel) {
		if(tel!=null&&tel.length()>0){
			values.clear();
			values.put(Phone.RAW_CONTACT_ID, id);
			values.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
			values.put(Phone.NUMBER, tel);
			// As in putWork, Email.TYPE stands for the phone type column.
			values.put(Email.TYPE, Phone.TYPE_MOBILE);
			SafeResolver.insert(contentResolver, ContactsContract.Data.CONTENT_URI, values);
		}
	}
		
	private static void putPhoto(ContentResolver contentResolver,ContentValues values,long id,byte[] buf) {
		if(buf!=null&&buf.length>0){
			values.clear();
			values.put(Photo.RAW_CONTACT_ID, id);
			values.put(Data.MIMETYPE, Photo.CONTENT_ITEM_TYPE);
			values.put(Photo.PHOTO, buf);
			SafeResolver.insert(contentResolver, ContactsContract.Data.CONTENT_URI, values);
		}
	}

	/**
	 * Adds a row of the app's custom MIME type holding the card name, two fixed labels and the
	 * cid. Unlike the other put methods, it writes even when the name is empty and needs only a
	 * non-null card.
	 */
	private static void putProfile(
			ContentResolver contentResolver, ContentValues values, long id,
			ModCard card) {
		if(card!=null){
			values.clear();
			values.put(Data.RAW_CONTACT_ID, id);
			values.put(Data.MIMETYPE, "vnd.android.cursor.item/vnd.com.meldetro.account.detail");
			values.put(Data.DATA1, card.name);  //first line 
			values.put(Data.DATA2, "脉可寻");	//second line showed in mine detail
			values.put(Data.DATA3, "查看脉可寻名片");	  //third line showed in mine detail
			values.put(Data.DATA4, card.cid);
			SafeResolver.insert(contentResolver, ContactsContract.Data.CONTENT_URI, values);
		}
	}


	
	/**
	 * Keeps only the last seven characters of a number, e.g. "01234567890" becomes "4567890". Null
	 * or empty numbers are not added.
	 */
	public static void addTel(String tel, List<String> tels) {
		if(tel!=null&&tel.length()>0){
			if(tel.length()>7) tel = tel.substring(tel.length()-7);
			tels.add(tel);
		}
	}
	/**
	 * True when tel is non-empty and UsefulApi.numberPair accepts it against any entry; a null or
	 * empty tel never matches.
	 */
	private static boolean isin(String tel,List<String> tels) {
		if(tel!=null){
			if(tel.length()>0){
				for(String one:tels){
					if(UsefulApi.numberPair(tel, one)){
						return true;
					}
				}
			}
		}
		
		return false;
	}

	/**
	 * Runs the synchronous search on a new thread and posts the result to back through
	 * context.handler, so back must not be null.
	 */
	public static void searchAndUpdate(final MCApplication context,final ModCard card,final SearchContactBack back) {
		Thread thread = new Thread(){
			@Override
			public void run() {
				final SearchResult rt = searchAndUpdate(context, card);
				
				context.handler.post(new Runnable(){
					@Override
					public void run() {
						back.onSearchContactBack(rt);
					}
				});
			}
		};
		thread.start();
	}
	
	public interface SearchContactBack {
		public void onSearchContactBack(SearchResult rt);
	}

	/**
	 * Same pattern for save2Contact, except that a null back skips the post.
	 */
	public static void save2ContactThread(final MCApplication context,final ModCard card,final long id,final ObjectBack<Boolean> back) {
		Thread thread = new Thread(){
			@Override
			public void run() {
				
				final boolean isSucess = save2Contact(context, card, id);
				
				if(back!=null){
					context.handler.post(new Runnable(){
						@Override
						public void run() {
							back.onObjectBack(isSucess);
						}
					});
				}
			}
		};
		thread.start();
	}
	/**
	 * Both settings stay in effect for every later save, from any thread, until they are changed
	 * again.
	 */
	public static void setCheckState(boolean b,int type){
		mCheckState = b;
		mType = type;
	}
	
	/**
	 * Contact summary used when merging search results; it sorts either by key alone or by name
	 * and then key.
	 */
	private static class ContactCard implements MultipleComparable<ContactCard> {
		static final int ORDER_BY_KEY = 0;	
		static final int ORDER_BY_NAME = 1;	
		
		int id;
		String key = "";
		String name = "";
		String duty = "";
		List<String> nums = new ArrayList<String>();
		boolean isSame = false;

		/**
		 * Exact string match against the stored numbers, unlike isin, so two numbers formatted
		 * differently do not match.
		 */
		boolean findNum(String num){
			if(num!=null){
				for(String one:nums){
					if(num.equals(one)) return true;
				}
			}
			return false;
		}

		/**
		 * A null other sorts after this one. ORDER_BY_KEY compares keys only, ORDER_BY_NAME
		 * compares names and breaks ties by key, and any other type leaves dt at 0 and falls back
		 * to keys.
		 */
		@Override
		public int compareTo(ContactCard another, int type) {
			int dt=0;
			if(another==null){
				dt=1;
			}else{
				switch(type){
				case ORDER_BY_KEY:
					break;
				case ORDER_BY_NAME:
					if(name!=null) dt=name.compareTo(another.name);
					break;
				}
				if(dt==0){
					if(key!=null) dt = key.compareTo(another.key);
				}
			}

			return dt;
		}
	}
	
	/**
	 * Turns on full-field and photo mode, searches on the calling thread, and saves on a new
	 * thread only when there was no phone match, since searchAndUpdate has already saved a phone
	 * match.
	 */
	public static void saveAutoContactThread(ModCard card, MCApplication mcApp) {
		setCheckState(true,1); 
		SearchResult rt = searchAndUpdate(mcApp, card);
		if(rt.status == SearchResult.FIND_NAME) rt.id = 0;	//多一个联系人不至于覆盖
		
		ObjectBack<Boolean> back = new ObjectBack<Boolean>() {
			@Override
			public void onObjectBack(Boolean isSucess) {				
			}
		};
		if(rt.status != SearchResult.FIND_TEL) save2ContactThread(mcApp, card, rt.id, back);	//同步到通讯录
	}
}
