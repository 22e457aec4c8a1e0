/*
 * Keeps the user's own card in the private "myinfo" preferences and reads it back, and keeps
 * per-cid recognition-failure flags in a separate "cardocrfail" store. Either saveLocalPreferences
 * overload writes the card keys; getCardFromLocal rebuilds a ModCard from them, and
 * getDataItemDetailFromLocal returns the other keys (area, uid, authstatus, photo paths) in a
 * DataItemDetail. clearTempPhoto and saveBackPic overwrite a few keys in place.
 * Activity.MODE_PRIVATE and Context.MODE_PRIVATE are the same inherited constant, so every method
 * opens the same files by name. Every writer uses commit(), so the write is done before it
 * returns, and key names must match exactly between writer and reader.
 */
package cn.meldetro.ctrl.models;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.text.TextUtils;

import cn.meldetro.app.MCApplication;
import cn.meldetro.app.MCBaseActivity;
import cn.meldetro.framework.utils.DataItemDetail;

import java.io.Serializable;

public class RtMyInfo extends RtBase {

	private static final long serialVersionUID = 1L;

	public int result;

	public Long time;

	public Cards[] cards = new Cards[] {};

	/**
	 * One card as received; saveLocalPreferences reads only cards[0]. Its int times are widened to
	 * long and its float coordinates turned into text when stored.
	 */
	public static class Cards implements Serializable {

		private static final long serialVersionUID = 1L;
		
		public Integer uid = 0;
		public String cid = "";
		public String name = "";
		public String duty = "";
		public String coname = "";
		public String areacode = "";
		public String areaname = "";
		public int updatetime = 0;
		public int createtime = 0;
		public String mobile1 = "";
		public String mobile2 = "";
		public String tel1 = "";
		public String tel2 = "";
		public String fax = "";
		public String email1 = "";
		public String email2 = "";
		public String cowebs = "";
		public String coaddr = "";
		public String weixin = "";
		public String qq = "";
		public float longitude;
		public float latitude;
		public String fields = "";
		public Integer audit = 0;
		public String logopic = "";
		public String pic = "";
		public String picb = "";
		public String carddate = "";
		public String authstatus = "";
		/**
		 * Defaults to 2 and is stored under "operation" by saveLocalPreferences.
		 */
		public Integer operation = 2;
		public Integer picstatus = 0;// 正面认证
		public Integer picbstatus = 0;// 反面认证
		public Integer rework = 0;

	}

	// 从本地文件获得个人信息
	static public ModCard getCardFromLocal(Context context) {
		// A missing key falls back to the default in each call, so an empty store yields a ModCard
		// with "" strings and 0 times and statuses. uid, areacode, areaname, authstatus and the
		// photo paths are not read here; getDataItemDetailFromLocal returns those.
		ModCard card = new ModCard();
		SharedPreferences mCardEditSharedPreferences = context
				.getSharedPreferences("myinfo", Context.MODE_PRIVATE);
		card.cid = mCardEditSharedPreferences.getString("cid", "");
		card.coname = mCardEditSharedPreferences.getString("coname", "");
		card.name = mCardEditSharedPreferences.getString("name", "");
		card.duty = mCardEditSharedPreferences.getString("duty", "");
		card.logopic = mCardEditSharedPreferences.getString("logopic", "");
		// Both save overloads store this with putLong; reading it with getInt would throw
		// ClassCastException.
		card.updatetime = mCardEditSharedPreferences.getLong("updatetime", 0);
		card.createtime = mCardEditSharedPreferences.getLong("createtime", 0);
		card.carddate = mCardEditSharedPreferences.getString("carddate", "");
		card.mobile1 = mCardEditSharedPreferences.getString("mobile1", "");
		card.mobile2 = mCardEditSharedPreferences.getString("mobile2", "");
		card.fax = mCardEditSharedPreferences.getString("fax", "");
		card.tel1 = mCardEditSharedPreferences.getString("tel1", "");
		card.tel2 = mCardEditSharedPreferences.getString("tel2", "");
		card.email1 = mCardEditSharedPreferences.getString("email1", "");
		card.email2 = mCardEditSharedPreferences.getString("email2", "");
		card.cowebs = mCardEditSharedPreferences.getString("cowebs", "");
		card.coaddr = mCardEditSharedPreferences.getString("coaddr", "");
		card.weixin = mCardEditSharedPreferences.getString("weixin", "");
		card.qq = mCardEditSharedPreferences.getString("qq", "");
		// Coordinates come from the text keys longitude1/latitude1, written by both overloads
		// of saveLocalPreferences. Empty text leaves the ModCard default; non-numeric text makes
		// Double.valueOf throw NumberFormatException.
		String longitude = mCardEditSharedPreferences.getString("longitude1", "");
		// A saved float 0.0f was written as "0.0", which is not empty, so it is parsed back as 0.0
		// rather than left at the ModCard default.
		if (!TextUtils.isEmpty(longitude)) {
			card.longitude = Double.valueOf(longitude);
		}
		String latitude = mCardEditSharedPreferences.getString("latitude1", "");
		if (!TextUtils.isEmpty(latitude)) {
			card.latitude = Double.valueOf(latitude);
		}
		card.fields = mCardEditSharedPreferences.getString("fields", "");
		card.pic = mCardEditSharedPreferences.getString("pic", "");
		card.picb = mCardEditSharedPreferences.getString("picb", "");
		card.carddate = mCardEditSharedPreferences.getString("carddate", "");
		card.audit = mCardEditSharedPreferences.getInt("audit", 0);
		card.picstatus = mCardEditSharedPreferences.getInt("picstatus", 0);
		card.picbstatus = mCardEditSharedPreferences.getInt("picbstatus", 0);
		// An absent key reads 0.
		card._backStatus = mCardEditSharedPreferences.getInt("backStatus", 0);
		card.rework = mCardEditSharedPreferences.getInt("rework", 0);
		
		return card;
	}
	
	/**
	 * Returns the keys getCardFromLocal skips. After clearTempPhoto the two path and two area
	 * entries read as "", the same as when never written, so the value alone cannot tell the two
	 * states apart.
	 */
	static public DataItemDetail getDataItemDetailFromLocal(Context context){
		
		DataItemDetail mItem = new DataItemDetail();
		SharedPreferences mCardEditSharedPreferences = context
		.getSharedPreferences("myinfo", Context.MODE_PRIVATE);
		
		String areacode =  mCardEditSharedPreferences.getString("areacode", "");
		mItem.setStringValue("areacode", areacode);
		String areaname =  mCardEditSharedPreferences.getString("areaname", "");
		mItem.setStringValue("areaname", areaname);
		// Both overloads store uid with putInt; the ModCard overload takes it from
		// mcApp.user.user_id, not from the card.
		int uid = mCardEditSharedPreferences.getInt("uid", 0);
		mItem.setIntValue("uid", uid);
		String authstatus = mCardEditSharedPreferences.getString("authstatus", "");
		mItem.setStringValue("authstatus", authstatus);
		String ismycardpath_p =  mCardEditSharedPreferences.getString("ismycardpath_p", "");
		mItem.setStringValue("ismycardpath_p", ismycardpath_p);
		String ismycardpath_b =  mCardEditSharedPreferences.getString("ismycardpath_b", "");
		mItem.setStringValue("ismycardpath_b", ismycardpath_b);
		
		return mItem;
	}

	/**
	 * Writes empty strings rather than removing keys; the card fields, uid and authstatus are
	 * kept.
	 */
	static public void clearTempPhoto(Context co) {
		SharedPreferences mySharedPreferences = co.getSharedPreferences("myinfo",
				Activity.MODE_PRIVATE);
		Editor editor = mySharedPreferences.edit();
		editor.putString("ismycardpath_p", "");// 正面
		editor.putString("ismycardpath_b", "");// 背面
		editor.putString("areacode", "");
		editor.putString("areaname", "");
		editor.commit();
	}
	
	/**
	 * Uses only cards[0]: an empty array throws ArrayIndexOutOfBoundsException, and a null Integer
	 * field throws on unboxing. Coordinates go to the text keys that getCardFromLocal reads.
	 * Photo paths and backStatus are left as they were.
	 */
	static public void saveLocalPreferences(Context co, RtMyInfo rt) {
		SharedPreferences mySharedPreferences = co.getSharedPreferences("myinfo",
				Activity.MODE_PRIVATE);
		Editor editor = mySharedPreferences.edit();
		editor.putInt("uid", rt.cards[0].uid);
		editor.putString("cid", rt.cards[0].cid);
		editor.putString("name", rt.cards[0].name);
		editor.putString("duty", rt.cards[0].duty);
		editor.putString("coname", rt.cards[0].coname);
		editor.putString("areacode", rt.cards[0].areacode);
		editor.putString("areaname", rt.cards[0].areaname);
		// The int updatetime and createtime are widened to long so they match the getLong reads in
		// getCardFromLocal.
		editor.putLong("updatetime", rt.cards[0].updatetime);
		editor.putLong("createtime", rt.cards[0].createtime);
		editor.putString("mobile1", rt.cards[0].mobile1);
		editor.putString("mobile2", rt.cards[0].mobile2);
		editor.putString("fax", rt.cards[0].fax);
		editor.putString("tel1", rt.cards[0].tel1);
		editor.putString("tel2", rt.cards[0].tel2);
		editor.putString("fax", rt.cards[0].fax);
		editor.putString("email1", rt.cards[0].email1);
		editor.putString("email2", rt.cards[0].email2);
		editor.putString("cowebs", rt.cards[0].cowebs);
		editor.putString("coaddr", rt.cards[0].coaddr);
		editor.putString("weixin", rt.cards[0].weixin);
		editor.putString("qq", rt.cards[0].qq);
		// String.valueOf(float) gives text such as "116.4", which getCardFromLocal turns back into
		// a number with Double.valueOf.
		editor.putString("longitude1", String.valueOf(rt.cards[0].longitude));
		editor.putString("latitude1", String.valueOf(rt.cards[0].latitude));
		editor.putString("fields", rt.cards[0].fields);
		editor.putString("logopic", rt.cards[0].logopic);
		editor.putString("pic", rt.cards[0].pic);
		editor.putString("picb", rt.cards[0].picb);
		editor.putString("carddate", rt.cards[0].carddate);
		editor.putInt("audit", rt.cards[0].audit);
		// Only this overload writes authstatus; the ModCard overload leaves the stored value in
		// place.
		editor.putString("authstatus", rt.cards[0].authstatus);
		editor.putInt("operation", rt.cards[0].operation);
		editor.putInt("picstatus", rt.cards[0].picstatus);
		editor.putInt("picbstatus", rt.cards[0].picbstatus);
		editor.putInt("rework", rt.cards[0].rework);
		editor.commit();
	}

	/**
	 * Writes the same card keys as the RtMyInfo overload, but takes the area from item and uid
	 * from mcApp.user.user_id, resets backStatus to 0, and leaves authstatus and the photo paths
	 * as stored. mcApp.user must be non-null, or the first put throws NullPointerException.
	 */
	static public void saveLocalPreferences(MCApplication mcApp,
			ModCard card, DataItemDetail item) {
		SharedPreferences sharedpreferences = mcApp.getSharedPreferences("myinfo",
				Context.MODE_PRIVATE);
		Editor editor = sharedpreferences.edit();
		editor.putInt("uid", mcApp.user.user_id);
		editor.putString("cid", card.cid);
		editor.putString("name", card.name);
		editor.putString("duty", card.duty);
		editor.putString("coname", card.coname);
		editor.putString("areacode", item.getString("areacode"));
		editor.putString("areaname", item.getString("areaname"));
		editor.putLong("updatetime", card.updatetime);
		editor.putLong("createtime", card.createtime);
		editor.putString("mobile1", card.mobile1);
		editor.putString("mobile2", card.mobile2);
		editor.putString("fax", card.fax);
		editor.putString("tel1", card.tel1);
		editor.putString("tel2", card.tel2);
		editor.putString("email1", card.email1);
		editor.putString("email2", card.email2);
		editor.putString("cowebs", card.cowebs);
		editor.putString("coaddr", card.coaddr);
		editor.putString("weixin", card.weixin);
		editor.putString("qq", card.qq);
		editor.putString("longitude1", String.valueOf(card.longitude));
		editor.putString("latitude1", String.valueOf(card.latitude));
		editor.putString("fields", card.fields);
		editor.putString("logopic", card.logopic);
		editor.putString("pic", card.pic);
		editor.putString("picb", card.picb);
		editor.putInt("audit", card.audit);
		editor.putString("carddate", card.carddate);
		editor.putInt("operation", card.operation);
		editor.putInt("picstatus", card.picstatus);
		editor.putInt("picbstatus", card.picbstatus);
		// Every save through this overload forces backStatus to 0, so getCardFromLocal reads
		// _backStatus as 0 until something else writes the key.
		editor.putInt("backStatus", 0);
		editor.putInt("rework", card.rework);
		editor.commit();
	}

	/**
	 * 名片 是否识别失败
	 * 
	 * @param co
	 */
	static public void setCardOcrFail(Context co, String cid) {
		// The cid itself is the key, in a store apart from "myinfo", so the flags never collide
		// with the card keys; flagging the same cid twice just writes 1 again.
		SharedPreferences mySharedPreferences = co.getSharedPreferences(
				"cardocrfail", Activity.MODE_PRIVATE);
		Editor editor = mySharedPreferences.edit();
		editor.putInt(cid, 1);
		editor.commit();
	}
	/**
	 * 获取该名片识别是否失败
	 * 
	 * @param co
	 */
	static public int  getCardOcrFail(Context co, String cid) {
		// Returns 1 after setCardOcrFail for this cid, otherwise 0, which is also what it returns
		// after clearCardOcrFail.
		SharedPreferences mySharedPreferences = co.getSharedPreferences(
				"cardocrfail", Activity.MODE_PRIVATE);
		
		return mySharedPreferences.getInt(cid, 0);
	}
	
	/**
	 * 清除所有名片识别失败记录
	 * 
	 * @param context
	 */
	static public void clearCardOcrFail(Context context) {
		SharedPreferences mySharedPreferences = context.getSharedPreferences(
				"cardocrfail", Activity.MODE_PRIVATE);
		Editor editor = mySharedPreferences.edit();
		// clear() drops every cid flag at once and touches only the cardocrfail store, not myinfo.
		editor.clear();
		editor.commit();
	}
	
	/**
	 * context must be an MCBaseActivity, or the cast throws ClassCastException. Only picb is
	 * rewritten, in the same "myinfo" store the other methods use, so getCardFromLocal then
	 * returns the new picb.
	 */
	static public void saveBackPic(Context context,ModCard backCard) {
		
		MCApplication app=((MCBaseActivity)context).mcApp;
		SharedPreferences sharedpreferences =app.getSharedPreferences("myinfo",
				Context.MODE_PRIVATE);
		Editor editor = sharedpreferences.edit();
		editor.putString("picb",backCard.picb);
		editor.commit();
	}
	
	
}
