/*
 * Runs one sync pass, and only while the ASSISTANT_HTTP status is 20 or higher. Attachments upload
 * first, then pending local edits. When no edits are pending, failed picture uploads trigger a
 * retry; otherwise the pass checks stale cards and may download. Every request is asynchronous:
 * success callbacks mark rows as uploaded in localDB or ask syncNotification to refresh. A pass
 * that sends edits stops there, so downloads wait until the local edits are gone.
 */
package cn.meldetro.ctrl.sync;

import cn.meldetro.app.MCApplication;
import cn.meldetro.ctrl.api.UploadPictureTool;
import cn.meldetro.ctrl.api.UsefulApi;
import cn.meldetro.ctrl.http.SameExecute;
import cn.meldetro.ctrl.httpup.HttpBack;
import cn.meldetro.ctrl.httpup.RpBase;
import cn.meldetro.ctrl.interfaces.DefineFace;
import cn.meldetro.ctrl.models.ModCard;
import cn.meldetro.ctrl.models.ModCardAttachment;
import cn.meldetro.ctrl.models.ModNote;
import cn.meldetro.ctrl.models.ModTag;
import cn.meldetro.ctrl.models.ModTagcard;
import cn.meldetro.ctrl.models.RtBase;
import cn.meldetro.ctrl.models.RtDeleteAttachment;

import java.util.ArrayList;
import java.util.List;

public class SyncApi implements DefineFace {


	static void sync(final MCApplication context, boolean isDown) {
		if (context.eventAssistant.getStatus("ASSISTANT_HTTP") >= 20) {			
			uploadAttachment(context);
			// True means an edit request was sent, so the rest of this pass is skipped.
			if (!editSync(context)) {
				ModCard[] fails = UploadPictureTool.getFails(context);
				List<ModCard> backpicFails = context.localDB.getBackPicUploadCards();
				List<ModCard> mipicFails = context.localDB.getMIUnUploadCards();
				// A failure from any of the three picture sources starts an upload retry instead
				// of a download.
				if (fails.length <= 0 && backpicFails.size() <= 0 && mipicFails.size() <= 0) {
					// checkError returns true when stale cards were found, and the download is
					// then skipped.
					if (!checkError(context) && isDown) {
						editDownload(context);
					}
				} else {
					new UploadPictureTool.UploadAgain(context);
				}
			}
		}
	}
	
	//================================================
	
	private static boolean editSync(final MCApplication context) {
		// These arrays are captured by the callback, so only the rows that were sent get marked as
		// uploaded.
		final ModCard[] cards = context.localDB.uploadGet(ModCard.class);
		final ModTag[] tags = context.localDB.uploadGet(ModTag.class);
		final ModTagcard[] tagcards = context.localDB.uploadGet(ModTagcard.class);
		final ModNote[] notes = context.localDB.uploadGet(ModNote.class);
		if ((cards.length + tags.length + tagcards.length + notes.length) > 0) {
			context.httpUtil.requestSync(cards, tags, tagcards, notes, new SameExecute.HttpBack<RtBase>() {
				public void onHttpBack(RtBase rt, int code, String info) {
					// On failure nothing is marked, and the same rows are sent again on the next
					// pass.
					if (rt != null && rt.result==0) {
						context.localDB.uploadSucess(cards);
						context.localDB.uploadSucess(tags);
						context.localDB.uploadSucess(tagcards);
						context.localDB.uploadSucess(notes);
					}
				}
			});
			return true;
		} else {
			return false;
		}
	}
	
	
	
	//================================================
	
	private static boolean checkError(final MCApplication context) {
		List<ModCard> errors = new ArrayList<ModCard>();
		// Cards in status 1002 or 1003 whose updatetime is more than 300 netTime units old count
		// as errors.
		long min_time = context.netTime.getNetTime() - 60 * 5;
		for (ModCard one : context.localDB.uiGetNewCard()) {
			if ((one._status == 1003) || (one._status == 1002)) {
				if (one.updatetime < min_time) {
					errors.add(one);
				}
			}
		}
		// The request is sent even when the error list is empty.
		context.httpUtil.requestCheckError(errors, new SameExecute.HttpBack<RtBase>() {
			public void onHttpBack(RtBase rt, int code, String info) {
				if (rt != null && rt.result==0) {
					context.syncNotification.onSync();
				}
			}			
		});
		return errors.size() > 0;
	}
	//================================================
	
	private static void editDownload(final MCApplication context) {
		// Sends the user's get_time_sync value; on success the notification counts are refreshed.
		context.httpUtil.requestDownload(context.user.get_time_sync, new SameExecute.HttpBack<RtBase>() {
			@Override
			public void onHttpBack(RtBase rt, int code, String info) {
				if (rt != null && rt.result == 0) {
					context.syncNotification.onSync();
				}
				
			}	
		});
	}
	//================================================
	
	private static int uploadAttachment(final MCApplication context) {
		if (UsefulApi.getNetAvailable(context) == 1) {
		
			List<ModCardAttachment> cardAttachment = context.localDB.getUploadAttachment();
			
			
			for(final ModCardAttachment one:cardAttachment) {
				
				// Only attachments whose fields value is "PENDING" are sent, but the returned
				// count includes every fetched attachment.
				if ("PENDING".equals(one.fields)) {
										
					context.httpUtil.requestUploadAttachment(one, new HttpBack<RpBase>() {
	
						@Override
						public void onHttpBack(RpBase data, int code, String info) {
							if (data != null) {
								// Codes 0 and 201 are both treated as success.
								if(data.result.code == 0 || data.result.code == 201) {
								
									context.localDB.uploadAttachmentOK(one);
								
								} 
							}
							
						}
						
					});
				
				}
				
			}
			
			return cardAttachment.size();
			
		}
		
		return 0;
	}
	
	private static void uploadDeleteAttachment(final MCApplication context) {
		if (UsefulApi.getNetAvailable(context) == 1) {
			List<ModCardAttachment> cardAttachment = context.localDB.getUploadDeleteAttachment();
			for(final ModCardAttachment one : cardAttachment) {
				context.httpUtil.requestDeleteAttachment(one, new SameExecute.HttpBack<RtDeleteAttachment>() {
					
					@Override 
					public void onHttpBack(RtDeleteAttachment rt, int code, String info) {
						if (rt != null) {
							// errcode "203" is treated as done, and the attachment is marked the
							// same way as a successful upload.
							if (rt.result == 0 || "203".equals(rt.errcode)) {
								context.localDB.uploadAttachmentOK(one);
							}
						}
					}
				});
				
			}
		}
	}
	
}
