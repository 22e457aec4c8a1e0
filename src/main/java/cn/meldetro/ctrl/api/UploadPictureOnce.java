/*
 * Uploads business-card photos and records the outcome in the local card database or in the
 * "myinfo" preferences. The constructor picks a path by UpType and starts it at once. The front
 * path deletes delCard, picks a picture file, marks the card 1002, broadcasts a start and sends
 * the request with this object as callback. onHttpBack then sets a final status, or retries once
 * on the GD endpoint with the small picture, before sub_onEnd moves files and notifies. The back,
 * person and manual-input paths each use their own anonymous callback. Cards whose pic contains
 * "_p" are kept in preferences rather than the database.
 */
package cn.meldetro.ctrl.api;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import cn.meldetro.app.MCApplication;
import cn.meldetro.app.constant.AppSettingStore;
import cn.meldetro.ctrl.cache.FileApi;
import cn.meldetro.ctrl.counts.CountsSetting;
import cn.meldetro.ctrl.httpup.HttpBack;
import cn.meldetro.ctrl.httpup.RpBase;
import cn.meldetro.ctrl.interfaces.DefineFace;
import cn.meldetro.ctrl.models.ModCard;
import cn.meldetro.ctrl.models.RtMyInfo;
import cn.meldetro.framework.GaoPreferences.PreferencesManager;
import cn.meldetro.framework.utils.DataItemDetail;
import cn.meldetro.module.logutil.LogUtil;

import com.umeng.analytics.MobclickAgent;

import java.io.File;

public class UploadPictureOnce implements HttpBack<RpBase>,DefineFace {
	/**
	 * FAST lets the first front attempt use the large picture, SLOW forces the small one, and FAIL
	 * also starts directly on the GD endpoint.
	 */
	public enum PingType{
		SLOW,FAST,FAIL
	}
	
	public enum UpType{
		/**
		 * FRONT and RETRY share the same constructor path.
		 */
		FRONT,BACK,PERSON,MANUALINPUT,RETRY
	}

	MCApplication mcApp;
	ModCard card;
	ModCard delCard;
	SharedPreferences mySharedPreferences;
	PingType pType;
	UpType uType;
	File mPicFile ;
	/**
	 * Records which size mPicFile holds, so sub_getPicFile can reuse it when the needed size is
	 * unchanged.
	 */
	boolean mPicIsSmall;
	boolean isToGD;
	/**
	 * If either isToGD or isAgain is true when the front upload fails, the upload ends with 1004
	 * instead of retrying.
	 */
	boolean isAgain;
	
	

	public UploadPictureOnce(MCApplication _mcApp, ModCard _card,ModCard _delCard,UpType _type, PingType _pingType) {
		mcApp = _mcApp;
		card = _card;
		delCard = _delCard;	
		mySharedPreferences =mcApp.getSharedPreferences("myinfo", Activity.MODE_PRIVATE);
		if(_type == UpType.FRONT || _type == UpType.RETRY){
			// A null ping type counts as FAST, so the first attempt asks for the large picture.
			pType = _pingType == null? PingType.FAST : _pingType;
			mcApp.localDB.uiDeleteCard(_delCard);
			// FAIL sends the first attempt to GD, so a failure there ends the upload without a
			// second attempt.
			isToGD = _pingType == PingType.FAIL ? true : false;
			startUpload();
		}else if (_type==UpType.BACK) {
			// 1 marks the back picture as pending, and only a successful back upload resets it to
			// 0.
			_card._backStatus=1;
			// The "_p" test sends the card to preferences instead of the database, and the upload
			// callback repeats the same test.
			if (_card.pic.contains("_p")) {
				mySharedPreferences.edit().putInt("picbstatus",0).apply();
				mySharedPreferences.edit().putInt("_backStatus",1).apply();
				mySharedPreferences.edit().putString("picb",_card.picb).apply();
			}else {
				mcApp.localDB.safePutOne_without_sync(_card);
			}
			uploadBackPicture(_card);
		}else if (_type==UpType.PERSON) {
			SharedPreferences pref =mcApp.getSharedPreferences("myinfo", Activity.MODE_PRIVATE);
			pref.edit().putString("pic",_card.pic).apply();
			Intent startIntent = new Intent();
			Bundle startBundle = new Bundle();
			startIntent.putExtras(startBundle);
			startIntent.setAction("upload.code.start");
			mcApp.sendBroadcast(startIntent);
			uploadPersonPicture(_card);
		}else if (_type==UpType.MANUALINPUT) {
			uploadMIFrontPicture(_card);
		}
	}

	/**
	 * 上传背面照片
	 * @param _card
	 */
	public void uploadBackPicture(final ModCard _card) {
		File bfile=null;
		// A picb holding SDCARD_PATH is used as a direct path; anything else is resolved as the
		// large variant.
		if (_card.picb.contains(AppSettingStore.SDCARD_PATH)) {
			bfile=new File(_card.picb);
		}else{
			bfile=UploadPictureTool.getPicFile(mcApp, _card.picb, false, false);
		}
		
		// If no file is found, no request is sent and _backStatus stays 1.
		if (bfile!=null && bfile.exists()) {
			final File file =bfile;
			mcApp.httpUtil.requestUpload(_card.cid, _card.source,  bfile, new HttpBack<RpBase>() {
				@Override
				public void onHttpBack(RpBase data, int error_code, String error_msg) {
					if (error_code == 0) {
						//上传成功
						if(_card.pic.contains("_p")){
							_card._backStatus=0;
							mySharedPreferences.edit().putInt("_backStatus",0).apply();
							saveXmlBackMyInfo(_card);
						}else {
							// The card is re-read by cid so the stored copy gets the status; if it
							// was deleted, nothing is written.
							ModCard amodCard=mcApp.localDB.uiFindCardById(_card.cid);
							if(amodCard!=null){
								amodCard._backStatus=0;
								mcApp.localDB.safePutOne_without_sync(amodCard);
							}
						}
					}else {
						//上传失败后保存图片路径   详细信息
						mcApp.other.CardPhotoBackDetail.setStringValue(_card.cid, file.getAbsolutePath());
						PreferencesManager.putEx(mcApp,mcApp.other);
						if (UsefulApi.getNetAvailable(mcApp)==1) {
							new UploadPictureTool.UploadAgain(mcApp);//重新上传
						}
					}
				}
			});
		}
	}

	public void uploadPersonPicture(final ModCard _card){
		File bfile=null;
		if (_card.pic.contains(AppSettingStore.SDCARD_PATH)) {
			bfile=new File(_card.pic);
		}else{
			bfile=UploadPictureTool.getPicFile(mcApp, _card.pic, false, false);
		}
		
		if (bfile!=null && bfile.exists()) {
			mcApp.httpUtil.requestUpload(_card.cid, _card.source,  bfile, new HttpBack<RpBase>() {
				@Override
				public void onHttpBack(RpBase data, int error_code, String error_msg) {

					// "pic" is written whatever the result, and the listener receives the raw
					// error_code, with 0 meaning success.
					SharedPreferences pref = mcApp.getSharedPreferences("myinfo", Activity.MODE_PRIVATE);
					pref.edit().putString("pic",_card.pic).apply();
					LogUtil.print("上传成功:"+_card.pic);
					if (m_upPicture != null) {
						m_upPicture.onUploadState(error_code);
					}
					if (error_code==0) {
						//保存改变的名片
						saveXmlMyInfo(_card);
					}
				}
			});
		}
	}
	
	public  void uploadMIFrontPicture(final ModCard _card){
		File bfile = null;
		if(_card.pic.contains(AppSettingStore.SDCARD_PATH)){
			bfile=new File(_card.pic);
		}else{
			bfile=UploadPictureTool.getPicFile(mcApp, _card.pic, false, false);
		}
		
		if (bfile!=null && bfile.exists()) {
			mcApp.httpUtil.requestMIFrontUpload(_card.cid, _card.source,  bfile, new HttpBack<RpBase>() {
				@Override
				public void onHttpBack(RpBase data, int error_code, String error_msg) {

					// Only success clears _frontStatus; a failure leaves it unchanged and nothing
					// retries.
					if (error_code==0) {
						_card._frontStatus = 0;
						mcApp.localDB.safePutOne_without_sync(_card);
					}
				}
			});
		}
	}
		
	// 上传名片正面
	private void startUpload() {
		sub_getPicFile();

		// With no network or no file, the card goes straight to 1004 and sub_onEnd runs without a
		// request.
		if (UsefulApi.isNetAvailable(mcApp) && mPicFile != null) {
			// 1002 marks a request in flight, and onHttpBack acts only while the status is still
			// 1002.
			card._status = 1002;
			card.updatetime = mcApp.netTime.getNetTime();
			mcApp.localDB.safePutOne(card);
			Intent startIntent = new Intent();
			Bundle startBundle = new Bundle();
			startIntent.putExtras(startBundle);
			startIntent.setAction("card.upload.code.start");
			mcApp.sendBroadcast(startIntent);
			if (isToGD) { // 广东
				mcApp.httpUtil.requestUploadGD(card.cid, card.source,  mPicFile, this);
			} else {
				mcApp.httpUtil.requestUpload(card.cid, card.source,  mPicFile, this);
			}
		} else {
			card._status = 1004;
			card.updatetime = mcApp.netTime.getNetTime();
			mcApp.localDB.safePutOne(card);
			sub_onEnd();
		}
	}

	@Override
	public void onHttpBack(RpBase data, int error_code, String error_msg) {
		// Callbacks that arrive after the status has left 1002 are ignored.
		if (card._status == 1002) {
			if (error_code == 0) {
				LogUtil.print("上传成功:"+card.pic);		
				Log.i("uploadpic", "onHttpBack=="+error_code);
				MobclickAgent.onEvent(mcApp, CountsSetting.SUCCESS_UPLOAD_PICTURE);
				// Pending field edits give 2001; otherwise 1003 marks the upload as finished.
				if (card.changeFields.trim().length() > 0) {
					card._status = 2001;
				} else {
					card._status = 1003;
				}
				card.updatetime = mcApp.netTime.getNetTime();
				mcApp.localDB.safePutOne(card);
				sub_onEnd();
			}else {
				// Trace: a FAST first attempt fails with isAgain and isToGD both false, so both
				// are set true and startUpload runs again. sub_getPicFile then needs the small
				// picture, and a second failure ends with 1004.
				if (isAgain || isToGD) {
					LogUtil.print("上传失败,结束"+card.pic);
					card._status = 1004;
					card.updatetime = mcApp.netTime.getNetTime();
					mcApp.localDB.safePutOne(card);
					Intent errIntent = new Intent();
					Bundle errBundle = new Bundle();
					errIntent.putExtras(errBundle);
					errIntent.setAction("card.upload.code.fail");
					mcApp.sendBroadcast(errIntent);
					sub_onEnd();
				} else { // 转广东
					LogUtil.print("上传失败,转广东:"+card.pic);
					isAgain = true;
					isToGD = true;
					startUpload();
				}
			}
		}
	}

	// 选择照片
	// 快速用大照片, 广东或非快速用小照片
	private void sub_getPicFile() {
		boolean needSmall;
		// Only a FAST attempt not going to GD uses the large picture; every other case uses the
		// small one.
		if (isToGD || pType != PingType.FAST) {
			needSmall = true; 
		} else {
			needSmall = false; //快速用大照片
		}

		// 对比是否重用
		if (mPicFile != null
				&& (needSmall == mPicIsSmall)) {
			// The same size is already loaded, so the file lookup is skipped, which is what
			// happens on a retry that keeps the same size.
			return;
		}

		File rt = null;
		if (needSmall) {
			rt = UploadPictureTool.getPicFile(mcApp, card.pic, true, false);
		} else {
			rt = UploadPictureTool.getPicFile(mcApp, card.pic, false, false);
		}
		if (rt == null || !rt.exists()) {
			// If the wanted variant is missing, it falls back to the lookup with both flags true.
			rt = UploadPictureTool.getPicFile(mcApp, card.pic, true, true);
			if (rt == null || !rt.exists()) {
				rt = null;
			}
		}

		// When nothing is found, the earlier mPicFile and its size flag are kept; on the first
		// call it stays null, so startUpload records 1004.
		if (rt != null) {
			mPicFile = rt;
			mPicIsSmall = needSmall;
		}
	}

	// Event
	private void sub_onEnd() {
		String picsub="";
		// The last four characters are dropped, so "abc.jpg" gives "abc"; a pic of four or fewer
		// characters gives "".
		if(card.pic.length() > 4){
			picsub = card.pic.substring(0, card.pic.length()-4);
		}
		FileApi.moveToSdcard(mcApp, "picse", picsub);

		mcApp.syncNotification.onNewCard(card);

		BackUpsApi.onNewCard(mcApp);
	}
	
	// ------------------------------------
	public interface UploadPicture {
		void onUploadState(int state);
	}
	
	/**
	 * Read only by the person-upload callback, which passes it the error code.
	 */
	public UploadPicture m_upPicture;
	
	public void registerUploadEventForCamera(UploadPicture upPicture){
		m_upPicture = upPicture;
	}
	
	public void unRegisterUploadEventForCamera(){
		// Passing null makes later person callbacks skip the listener.
		registerUploadEventForCamera(null);
	}
	

	
	//保存登录用户信息
	public void saveXmlMyInfo(ModCard myModCard){
		if (myModCard.pic!=null&&!myModCard.pic.equals("")) {
			// Clearing removes every "myinfo" key, including the "pic" written just before this
			// call in the person callback.
			mySharedPreferences.edit().clear().apply();
			File cardpath_p= UploadPictureTool.getPicFile(mcApp,myModCard.pic,false,false); 
			Log.i("savemycard","ismycardpath_p=="+cardpath_p.getAbsolutePath()+"cardpath_p.exists()=="+cardpath_p.exists());
			if (cardpath_p.exists()) {
				mySharedPreferences.edit().putString("ismycardpath_p",cardpath_p.getAbsolutePath()).apply();
			}
		}
		if (myModCard.picb!=null&&!myModCard.picb.equals("")) {
			// The preferences are cleared here only when pic is empty, so the front path saved
			// above is kept.
			if (myModCard.pic==null||myModCard.pic.equals("")) mySharedPreferences.edit().clear().apply();
			File cardpath_b=UploadPictureTool.getPicFile(mcApp,myModCard.picb,false,false); 
			Log.i("savemycard","ismycardpath_b=="+cardpath_b.getAbsolutePath()+"cardpath_b.exists()=="+cardpath_b.exists());
			if (cardpath_b.exists()) {
				mySharedPreferences.edit().putString("ismycardpath_b",cardpath_b.getAbsolutePath()).apply();
			}
		}
		// local_uuid is written even when both picture fields are empty.
		mySharedPreferences.edit().putString("local_uuid",myModCard.cid).apply();
		RtMyInfo.saveLocalPreferences(mcApp,myModCard,new DataItemDetail()); //修改登录用户信息
	}
	
	
	//保存背面
	public void saveXmlBackMyInfo(ModCard myModCard){
		// Acts only when pic contains "_p". Otherwise nothing is saved.
		if (myModCard!=null && myModCard.pic.contains("_p")) {
			// An empty picb skips the path write, but local_uuid and the user info are still saved.
			if1:if (myModCard.picb==null||myModCard.picb.equals("")) break if1;
			else {
				// Unlike saveXmlMyInfo, nothing is cleared here, so the other "myinfo" keys
				// remain.
				File cardpath_b=UploadPictureTool.getPicFile(mcApp,myModCard.picb,false,false); 
				Log.i("savemycard","ismycardpath_b=="+cardpath_b.getAbsolutePath()+"cardpath_b.exists()=="+cardpath_b.exists());
				if (cardpath_b.exists()) {
					mySharedPreferences.edit().putString("ismycardpath_b",cardpath_b.getAbsolutePath()).apply();
				}
			}
			mySharedPreferences.edit().putString("local_uuid",myModCard.cid).apply();
			RtMyInfo.saveLocalPreferences(mcApp,myModCard,new DataItemDetail()); //修改登录用户信息
		}
	}
}
