/*
 * Handles item clicks on the dialog shown for a card whose upload failed. Item 0 asks for
 * confirmation and then deletes the card from the local database and refreshes the recent list.
 * Item 1 pings through UploadPictureTool.safePing. PingBack then starts retry uploads for the
 * card's picture files that exist on disk and posts itself to the UI thread to reselect the tag
 * and refresh the list. The dialog listener, the confirmation listener and PingBack all act on the
 * same activity and ModCard given to the constructor.
 */
package cn.meldetro.app.main;

import android.content.DialogInterface;

import cn.meldetro.bcontacts.activity.R;
import cn.meldetro.ctrl.api.UploadPictureOnce;
import cn.meldetro.ctrl.api.UploadPictureTool;
import cn.meldetro.ctrl.interfaces.DefineFace;
import cn.meldetro.ctrl.models.ModCard;
import cn.meldetro.ctrl.models.ModTag;

import java.io.File;

/**
 * 
 *   @ClassName: ListenerUploadFaiureRecentDialog 
 *   @Description: 最近上传失败弹框操作，删除 或者重新上传
 */
public class ListenerUploadFaiureRecentDialog implements DialogInterface.OnClickListener,DefineFace{

	private ActivityRecentPhoto activity;
	private ModCard modCard;
	/**
	 * Item positions in the failure dialog, matched against the which argument of onClick.
	 */
	private static final int DELETE_CARD = 0;
	private static final int REUPLOAD = 1;
	private PingBack mPingBack = new PingBack();
	
	public ListenerUploadFaiureRecentDialog(ActivityRecentPhoto activity,ModCard modCard){
		this.activity=activity;
		this.modCard=modCard;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		switch (which) {
		case DELETE_CARD:
			activity.showDialog(
					R.string.delete,
					R.string.delete_upload_failure_confirm,
					null, null,
					R.string.delete, null, R.string.cancel,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							switch (which) {
							case DialogInterface.BUTTON_POSITIVE:
								// After the card is removed, the tag with the literal id " new "
								// is selected again and uidata is rebuilt, so the adapter and
								// layout redraw without the deleted card.
								activity.mcApp.localDB.uiDeleteCard(modCard);//删除名片

								ModTag tag=activity.mcApp.localDB.uiFindTagById(" new ");
								activity.mcApp.uidata.setSelectedTag(tag);
								activity.mcApp.uidata.updateData();
								activity.getContactAdapter()
										.notifyDataSetChanged();
								activity.reshLayout();
								activity.showShortToast(R.string.delete_success);
								break;

							default:
								break;
							}
						}
					}, null);
			break;
		case REUPLOAD:
			// No upload starts here; the retry happens in PingBack.onPingBack once the ping
			// answers.
			UploadPictureTool.safePing(activity.mcApp, mPingBack);
			break;

		default:
			break;
		}
	}
	
	
	/**
	 * Serves as the ping listener and also as the Runnable that does the UI refresh, so the same
	 * instance is passed to runOnUiThread.
	 */
	private class PingBack implements UploadPictureTool.PingListener,Runnable{
		
		@Override
		public void onPingBack(UploadPictureOnce.PingType pType, String msg) {
            //1.计算name及name2并调用文件上传
  		    String buf = modCard.pic.substring((modCard.pic.length()-4-1), (modCard.pic.length()-4));
  		    // Replaces the fifth character from the end of pic with "a" and keeps the last four
  		    // characters. For example, "abc1.jpg" has length 8, so buf is "1" and pic becomes
  		    // "abc" + "a" + ".jpg" = "abca.jpg". pic must be at least five characters long.
  		    modCard.pic = modCard.pic.substring(0, modCard.pic.length()-4-buf.length()) + "a" + modCard.pic.substring(modCard.pic.length()-4);
  		    
  		    File file = UploadPictureTool.getPicFile(activity.mcApp,modCard.pic, false, false);
			// A retry is started only when the renamed file exists locally, and it is tagged
			// UpType.RETRY with the ping type that was received.
			if (file.exists()) {
				new UploadPictureOnce(activity.mcApp, modCard, null,
						UploadPictureOnce.UpType.RETRY,pType);
			}
  		    
  		    // When a second picture path is set, pic is overwritten with it and a second retry is
  		    // started for that file, so pic holds picb after this block.
  		    if (modCard.picb!=null && !modCard.picb.equals("")){
  			 	modCard.pic = modCard.picb;
  			 	file = UploadPictureTool.getPicFile(activity.mcApp, modCard.pic, false, false);
  				if (file.exists()) {
  				new UploadPictureOnce(activity.mcApp, modCard, null, UploadPictureOnce.UpType.RETRY,pType);
  				}
  		    } 
            
            //2.步骤一执行过后统一刷新所有数据
            activity.runOnUiThread(this);
            
		}

		@Override
		public void run() {
			ModTag tag = activity.mcApp.localDB.uiFindTagById(" new ");
			activity.mcApp.uidata.setSelectedTag(tag);
			activity.mcApp.uidata.updateData();
			activity.getContactAdapter().notifyDataSetChanged();
			activity.reshLayout();
		}
	}

}
