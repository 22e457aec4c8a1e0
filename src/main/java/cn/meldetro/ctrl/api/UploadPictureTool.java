/*
 * Builds picture file names and local card records for captured card photos, maps picture names to
 * files on disk, compresses and saves bitmaps, and retries pending uploads. The static rotation
 * set by setRotation is read by sub_saveBitmap on every save, so it must be set before saving a
 * new capture. UploadAgain collects the cards still waiting to upload when it is built, pings the
 * server through safePing, and on a non-failed ping starts one UploadPictureOnce per eligible
 * card. PingListener is the callback that joins the ping to the retry.
 */
package cn.meldetro.ctrl.api;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;

import cn.meldetro.app.MCApplication;
import cn.meldetro.app.camera.ActivityCamera;
import cn.meldetro.ctrl.api.UploadPictureOnce.PingType;
import cn.meldetro.ctrl.api.UploadPictureOnce.UpType;
import cn.meldetro.ctrl.cache.FileApi;
import cn.meldetro.ctrl.httpup.HttpBack;
import cn.meldetro.ctrl.httpup.RpBase;
import cn.meldetro.ctrl.interfaces.DefineFace;
import cn.meldetro.ctrl.models.ModCard;
import cn.meldetro.ctrl.models.ModCardAttachment;
import cn.meldetro.ctrl.models.RtMyInfo;
import cn.meldetro.module.logutil.LogUtil;
import cn.meldetro.module.util.FileUtility;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class UploadPictureTool implements DefineFace{

	/**
	 * Shared by every save in the process; sub_saveBitmap only acts on the values 0, 90 and -90,
	 * and any other value never rotates.
	 */
	private static int mRotation = 0;

	//返回绘图文件名
	public static String getPicString(long time , String uuid_card , boolean isRetake ,boolean isVerso,int CameraType){
		String format = ("%s_a.jpg");         //正面
		if(CameraType == 2)
		{
			format=( "%s_p.jpg");
		}
		if(CameraType == 1)
		{
			format=("%s_b.jpg");      //背面
		}
		if(CameraType == 6)
		{
			format=("%s_b.jpg");      //背面
		}
		if(isVerso){
			format=("%s_b.jpg");     //背面
		}
		if (CameraType == 4)
		{
			 format = "%s";				//不加后缀
		}
		return String.format(format,uuid_card);
	}

	//安全的ping数据
	public static void safePing(final MCApplication mcApp, final PingListener back){
		if(back!=null){
			mcApp.httpUtil.requestPing(new HttpBack<RpBase>() {
				@Override
				public void onHttpBack(RpBase data, int code, String info) {
					PingType pingType;
					String pingMsg = null;

					if(code==0){
						pingType = PingType.FAST;
					}else{
						pingType = PingType.FAIL;
						if(data!=null&&data.result!=null&&data.result.code<0){
							pingMsg = data.result.message;
						}
					}
					back.onPingBack(pingType, pingMsg);
				}
			});
		}
	}

	//生成新名片，已有名片时在其副本上更新图片
	public static ModCard buildNewCard(MCApplication mcApp, String uuid_card, String pic, long time, boolean albumPhoto) {
		ModCard card = new ModCard();
		ModCard oldcard = mcApp.localDB.uiFindCardById(uuid_card);
		String personcard = mcApp.getSharedPreferences("myinfo", 0).getString("cid","");
		
		if(oldcard==null&&!personcard.equals(uuid_card)){
			card.cid = uuid_card;
			if(pic.contains("_a")){
				card.pic = pic;
			}else if (pic.contains("_b")) {
				card.picb = pic;
			}else {
				card.pic = pic;
			}
		}else{
			if(!TextUtils.isEmpty(personcard)&&oldcard==null){
				card = RtMyInfo.getCardFromLocal(mcApp);
			}else{
				card = (ModCard)oldcard.clone();
			}
			if(pic.contains("_a")){
				card.pic = pic;
			}else if(pic.contains("_b")){
				card.picb = pic;
				//将背面图片的 status改为0
				card.picbstatus = 0;
			}else{
				card.pic = pic;
			}
		}
		card.source = albumPhoto?2:1;
		card.createtime = time;
		card.updatetime = time;
		
		return card;
	}

	//返回上传失败的名片
	public static ModCard[] getFails(MCApplication mcApp) {
		List<ModCard> newcards = mcApp.localDB.uiGetNewCard();
		ArrayList<ModCard> rt = new ArrayList<ModCard>(newcards.size());
		for (ModCard one : newcards) {
			if(one._status.intValue()==1004){
				rt.add(one);
			}
		}
		return rt.toArray(new ModCard[rt.size()]);
	}

	public static String getLogoFileUri(MCApplication mcApp,ModCard gcard) {
		File logoFile = null;
		String filePath = null;
		if(gcard!=null){
			logoFile = UploadPictureTool.getPicFile(mcApp, gcard.cid+"_a", true, false);
		}
		if(logoFile!=null&&logoFile.exists()){
			filePath = logoFile.getAbsolutePath();
		}
		return "file://"+filePath;
	}

	//获取名片图片文件
	public static File getPicFile(MCApplication mcApp,String pic,boolean isSmall,boolean sysOnly){
		int picLength;
		if(pic==null){
			picLength = 0;
		}else{
			picLength = pic.length();
		}
		if(picLength>=4&&pic.toLowerCase().endsWith(".jpg")){
			pic = pic.substring(0, picLength-4);
			picLength -= 4;
		}
		if(picLength<=0){
			return null;
		}
		String style = "pic";
		String cbpic = pic;
		String[] cbpics = pic.split("_");
		if(cbpics.length>0){
			cbpic = cbpics[0]+"_"+cbpics[cbpics.length-1];
		}
		if(isSmall){
			style = "picse";
		}
		if(sysOnly){
			return FileApi.getContextFile(mcApp, style, cbpic);
		}else{
			return FileApi.getFile(mcApp, style, cbpic);
		}
	}

	public static File getDownPicFile(MCApplication mcApp,String fileName){
		return FileApi.getFile(mcApp, "down", fileName);
	}

	/**
	 * funGetPic is always decoded first and is then replaced for small inputs. Rotation is applied
	 * inside sub_saveBitmap, and the bitmap is recycled afterwards to free pixel memory.
	 */
	public static void savepic(File to, byte from[], int width, int quality){
		Bitmap bm = BitmapApi.funGetPic(from, 0, from.length, width, 0, 0, 0);
		// Inputs under 512000 bytes are decoded at full size and saved at quality 100, which
		// ignores width and quality.
		if(from.length<512000){
			bm = BitmapFactory.decodeByteArray(from, 0, from.length);
			quality = 100;
		}
		sub_saveBitmap(bm, to, quality);
		if(bm!=null){
			bm.recycle();
			bm = null;
			System.gc();
		}
	}
	/**
	 * Writes through saveFile, so the output is PNG-encoded and skips the rotation applied by the
	 * byte-array overload.
	 */
	public static void savepic(File to, File from, int width, int quality){
		Bitmap bm = BitmapApi.funGetPic(from, width, 0, 0, 0);
		if(bm!=null){
			saveFile(bm, to, quality);
		}

		if(bm!=null){
			bm.recycle();
			bm = null;
		}
	}
	//按需旋转后保存为JPEG
	public static void sub_saveBitmap(Bitmap bitmap, File fileName, int Quality){
		if(bitmap!=null&&fileName!=null){
			if(fileName.exists()){
				fileName.delete();
			}
			if(!fileName.exists()){
				boolean neetRotation = false;
				Log.i("cameramajor","mRotation=="+mRotation+"bitmap.getWidth()=="+bitmap.getWidth()+"bitmap.getHeight()=="+bitmap.getHeight());
				if(mRotation==0&&bitmap.getWidth()>bitmap.getHeight()){
					neetRotation = true;
				}
				if(mRotation==90&&bitmap.getWidth()<bitmap.getHeight()){
					neetRotation = true;
				}
				if(mRotation==-90&&bitmap.getWidth()<bitmap.getHeight()){
					neetRotation = true;
				}
				if(neetRotation){
					bitmap = ActivityCamera.rotateBitmapByDegree(bitmap,90);
				}
				OutputStream out = null;
				try {
					out = new FileOutputStream(fileName);
					bitmap.compress(Bitmap.CompressFormat.JPEG, Quality, out);
					out.flush();
				} catch (FileNotFoundException e) {
					LogUtil.print(e);
				} catch (IOException e) {
					LogUtil.print(e);
				}finally{
					FileUtility.closeOutputStream(out);
				}
			}
		}
	}

	public static void setRotation(int rotation) {
		mRotation = rotation;
	}
	
	//大小图压缩
	public static void compressBitmap(MCApplication mcApp,String pic){
		// The small 800-wide copy is made from the big file before the big file is overwritten in
		// place, so it is drawn from the uncompressed capture. On Wi-Fi (type 1) the quality rises
		// from 80 to 95; the width stays 1024 in both cases.
		int quality = 80;
		int width = 1024;
		File fileBig = getPicFile(mcApp,pic,false,false);
		if(fileBig!=null&&fileBig.exists()){
			File fileSmall = getPicFile(mcApp,pic,true,false);
			savepic(fileSmall, fileBig, 800, quality);
			int netType = UsefulApi.getNetAvailable(mcApp);
			
			//wifi下提高质量
			if(netType==1){
				quality = 95;
				width = 1024;
			}
			savepic(fileBig, fileBig, width, quality);
		}
	}
	
	/**
	 * Android's PNG encoder ignores the quality argument, so Quality has no effect on the output.
	 */
	public static void saveFile(Bitmap bm, File myCaptureFile,int Quality) {
	BufferedOutputStream bos = null;
	try {
		bos = new BufferedOutputStream(new FileOutputStream(myCaptureFile));
		bm.compress(Bitmap.CompressFormat.PNG, Quality, bos);
		bos.flush();
	} catch (IOException e) {
		e.printStackTrace();
		Log.i("saveeditphoto",   "IOException=="+e.toString());
	} finally {
		FileUtility.closeOutputStream(bos);
	}
	}

	/**
	 * 根据路径获得图片并压缩返回bitmap用于显示
	 * @param filePath
	 * @return
	 */
	public static Bitmap getSmallBitmap(String filePath) {
		// The first decode reads only the image size, which picks a sample size aimed at 1024 by
		// 800. RGB_565 uses two bytes per pixel instead of four. The result is null when the file
		// cannot be decoded or memory runs out.
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, options);
		// Calculate inSampleSize
		options.inSampleSize = calculateInSampleSize(options, 1024, 800);
		// Decode bitmap with inSampleSize set
		options.inJustDecodeBounds = false;
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		Bitmap sbm = null;
		try{
			sbm = BitmapFactory.decodeFile(filePath, options);
		}catch (OutOfMemoryError e){
			e.printStackTrace();
		}
		sbm = sbm ==null ? null : sbm;
		return sbm;
	}

	/**
	 * 根据Bitmap转换为inputStream以便上传
	 * @param stbm
	 * @return
	 */
	public static InputStream getSmallInputStream(Bitmap stbm) {
		// Returns null for a null bitmap. Otherwise the whole JPEG at quality 85 is held in
		// memory; closing the byte stream does not affect the array already copied.
		InputStream iss = null;
		ByteArrayOutputStream baos = null;
		try{
			if(stbm!=null){
				baos = new ByteArrayOutputStream();
				stbm.compress(Bitmap.CompressFormat.JPEG, 85, baos);
				iss = new ByteArrayInputStream(baos.toByteArray());
			}
		}finally{
			if(baos!=null){
				try {
					baos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return iss;
	}

	/**
	 * Takes the larger of the two rounded ratios so that both sides fit. For 4000x3000 against
	 * 1024x800: 3000/800 = 3.75 rounds to 4, and 4000/1024 ≈ 3.9 rounds to 4, giving 4.
	 */
	private static int calculateInSampleSize(BitmapFactory.Options options,int reqWidth, int reqHeight) {
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;
		if (height > reqHeight || width > reqWidth){
			final int heightRatio = Math.round((float) height/ (float) reqHeight);
			final int widthRatio = Math.round((float) width / (float) reqWidth);
			inSampleSize = heightRatio < widthRatio ? widthRatio : heightRatio;
		}
		return inSampleSize;
	}
	
	//名片附属信息
	public static ModCardAttachment buildNewAttachment(String uuid_attachment,String uuid_card, long time, boolean albumPhoto) {
		ModCardAttachment attachment = new ModCardAttachment();
		
		attachment.aid = uuid_attachment;
		attachment.cid = uuid_card;
		
		if(albumPhoto) attachment.source = 2;
		
		//初始值为pending
		attachment.fields = "PENDING";
		
		attachment.createtime = time;
		attachment.updatetime = time;
		return attachment;
	}
	//获取附属信息文件，不区分大小图
		public static File getAttachmentFile(MCApplication mcApp,String pic,boolean isSmall,boolean sysOnly){
			int picLength;
			if(pic==null){
				picLength = 0;
			}else{
				picLength = pic.length();
			}
			if(picLength>=4&&pic.toLowerCase().endsWith(".jpg")){
				pic = pic.substring(0, picLength-4);
				picLength -= 4;
			}
			if(picLength<=0){
				return null;
			}
			String style = "attachment";
			String cbpic = pic;
			if(sysOnly){
				return FileApi.getContextFile(mcApp, style, cbpic);
			}else{
				return FileApi.getFile(mcApp, style, cbpic);
			}
		}
		
		/**
		 * The three lists are read once in the constructor, and the ping is sent only if at least
		 * one is non-empty. A FAIL ping retries nothing. Front retries need the large local file
		 * to exist, and back and manual-input retries need a non-empty picb or pic. Each retry is
		 * given the ping type.
		 */
		public static class UploadAgain implements PingListener{
			List<ModCard> backpicFails;
			List<ModCard> mipicFails;
			ModCard[] fails;
			MCApplication mcApp;
		
			public UploadAgain(MCApplication mcApp){
				this.mcApp = mcApp;
				fails = UploadPictureTool.getFails(mcApp);
				backpicFails = mcApp.localDB.getBackPicUploadCards();
				mipicFails = mcApp.localDB.getMIUnUploadCards();
			
				if(fails.length>0||backpicFails.size()>0||mipicFails.size()>0){
					UploadPictureTool.safePing(mcApp, this);
				}
			}
			@Override
			public void onPingBack(PingType pType, String msg) {
				if(pType!=PingType.FAIL){
					for (ModCard one : fails) {
						File file = UploadPictureTool.getPicFile(mcApp,one.pic, false, false);
						if(file!=null&&file.exists()){
							new UploadPictureOnce(mcApp,one,null,UpType.FRONT,pType);
						}
					}
					for (ModCard one : backpicFails) {
						if(one.picb!=null&&!one.picb.equals("")){
							new UploadPictureOnce(mcApp,one,null,UpType.BACK,pType);
						}
					}
					for (ModCard one : mipicFails) {
						if(one.pic!=null&&!one.pic.equals("")){
							new UploadPictureOnce(mcApp,one,null,UpType.MANUALINPUT,pType);
						}
					}
				}
			}
		}
	/**
	 * Receives the ping result and, for a failed ping, the server message when one was returned.
	 */
	public interface PingListener{
		public void onPingBack(PingType pType,String msg);
	}
}
