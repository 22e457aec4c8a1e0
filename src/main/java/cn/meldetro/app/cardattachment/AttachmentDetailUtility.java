/*
 * Static helpers that connect attachment models to the local DB and the attachment file store.
 * Each method casts its Context to ActivityAttachmentPhoto to reach the app object, so callers
 * must pass that activity. deleteAttachment acts only on attachments whose _status is 2001.
 */
package cn.meldetro.app.cardattachment;

import android.content.Context;

import cn.meldetro.ctrl.api.UploadPictureTool;
import cn.meldetro.ctrl.models.ModCard;
import cn.meldetro.ctrl.models.ModCardAttachment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AttachmentDetailUtility {
    /**
     * Returns one entry per attachment, in list order: the remote URL when it is set, otherwise
     * the absolute path of its local file.
     */
    public static List<String> getAttachmentDetailPhotoUrls(Context context, List<ModCardAttachment> list) {
        List<String> imageData = new ArrayList<String>();
        ActivityAttachmentPhoto app = (ActivityAttachmentPhoto) context;

        List<ModCardAttachment> attachmentList = list;
        for (int i = 0; i < attachmentList.size(); i++) {
            if (attachmentList.get(i).attachurl != null && attachmentList.get(i).attachurl.length() > 0)
                imageData.add(attachmentList.get(i).attachurl);//Save the url
            else
            {
	        	// Uses the same flag pair as the first local file that ActivityAttachmentPhoto
	        	// deletes.
	        	File picFile =  UploadPictureTool.getAttachmentFile(app.mcApp, attachmentList.get(i).aid, false, false);
	            imageData.add(picFile.getAbsolutePath());
            }
        }
        return imageData;
    }

    public static List<ModCardAttachment> getAttachments(Context context, ModCard card) {
        ActivityAttachmentPhoto app = (ActivityAttachmentPhoto) context;
        List<ModCardAttachment> attachmentList = app.mcApp.localDB.uiGetAttachments(card);
        return attachmentList;
    }

    /**
     * Saves the attachment's current fields and _status as they are; the caller sets them
     * beforehand.
     */
    public static void updateAttachment(Context context, ModCardAttachment attachment) {
        ActivityAttachmentPhoto app = (ActivityAttachmentPhoto) context;
        app.mcApp.localDB.uiUpdateAttachment(attachment);
    }

    // For an attachment pending deletion (status 2001): mark it "DEL", reset _status to 0 and save it in the DB.
    public static void deleteAttachment(Context context, ModCardAttachment attachment) {
        if(attachment._status.intValue() == 2001) {
        	attachment.fields = "DEL";
            attachment._status = 0;
            updateAttachment(context, attachment);
        }
    }
}
