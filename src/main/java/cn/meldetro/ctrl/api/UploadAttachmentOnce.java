/*
 * Uploads one card attachment as soon as the object is constructed and records the outcome on the
 * attachment through mcApp.localDB. startUpload stores status 2001 when there is no network. If
 * there is no local file, it stores 1004 and finishes. Otherwise it sets 1002 and sends the file,
 * with this object as the callback. onHttpBack acts only while the status is 1002: success stores
 * status 0, a first failure retries once, and a second failure stores 1004. uploadState goes from
 * 0 to 1 when a request is sent, then to 2 on success or 3 on final failure.
 */
package cn.meldetro.ctrl.api;

import android.content.Context;
import android.content.SharedPreferences;

import cn.meldetro.app.MCApplication;
import cn.meldetro.ctrl.cache.FileApi;
import cn.meldetro.ctrl.httpup.HttpBack;
import cn.meldetro.ctrl.httpup.RpBase;
import cn.meldetro.ctrl.interfaces.DefineFace;
import cn.meldetro.ctrl.models.ModCard;
import cn.meldetro.ctrl.models.ModCardAttachment;
import cn.meldetro.module.logutil.LogUtil;

import java.io.File;

public class UploadAttachmentOnce implements HttpBack<RpBase>, DefineFace {
    MCApplication mcApp;
    boolean isAgain;
    UpType uType;
    PingType pType;
    File mPicFile;
    boolean mPicIsSmall;
    ModCard card;
    ModCardAttachment attachment;
    private int uploadState = 0;

    public UploadAttachmentOnce(MCApplication mcApp, ModCard card, ModCardAttachment atta, UpType upType, PingType pingType) {
        this.mcApp = mcApp;
        this.card = card;
        this.attachment = atta;
        // Null arguments fall back to CUSTOM and FAST.
        this.uType = upType == null ? UpType.CUSTOM : upType;
        this.pType = pingType == null ? PingType.FAST : pingType;
        startUpload();
    }

    private void startUpload() {
        if (!UsefulApi.isNetAvailable(mcApp)) {
            attachment._status = 2001;
            attachment.updatetime = mcApp.netTime.getNetTime();
            mcApp.localDB.safePutOne(attachment);
        } else {
            getAttachmentFile();
            if (mPicFile == null) {
                uploadState = 3;
                attachment._status = 1004;
                attachment.updatetime = mcApp.netTime.getNetTime();
                mcApp.localDB.safePutOne(attachment);
                finishUpload();
            } else {
                // 1002 is set only in memory, not stored. onHttpBack relies on it to accept the
                // response.
                attachment._status = 1002;
                uploadState = 1;
                mcApp.httpUtil.requestUploadSingleAttachment(card.cid, attachment.aid, attachment.source, mPicFile, this);
            }
        }
    }

    @Override
    public void onHttpBack(RpBase data, int code, String info) {
        SharedPreferences mySharedPreferences = mcApp.getSharedPreferences("myinfo", Context.MODE_PRIVATE);
        if (attachment._status == 1002) {
            if (code == 0) {
                LogUtil.print("上传成功:" + card.pic);
                uploadState = 2;
                attachment._status = 0;
                attachment.updatetime = mcApp.netTime.getNetTime();
                attachment.fields = "PASS";
                // Success is stored through the non-syncing put, unlike the failure paths.
                mcApp.localDB.safePutOne_without_sync(attachment);
                finishUpload();
            } else {
                // The retry reuses the cached mPicFile. If the network is gone by then, the status
                // becomes 2001 and no request, and so no further callback, follows.
                if (!isAgain) {
                    isAgain = true;
                    startUpload();
                    mySharedPreferences.edit().putBoolean("startup", false).commit();
                } else {
                    LogUtil.print("上传失败,结束" + card.pic);
                    uploadState = 3;
                    attachment._status = 1004;
                    attachment.updatetime = mcApp.netTime.getNetTime();
                    mcApp.localDB.safePutOne(attachment);
                    mySharedPreferences.edit().putBoolean("startup", false).commit();
                    finishUpload();
                }
            }
        }
    }

    /**
     * Picks the small variant unless pingType is FAST, and falls back to the small variant if the
     * chosen file is missing. A previously found file is kept unless the size wanted changes. If
     * neither file exists, mPicFile keeps its earlier value.
     */
    private void getAttachmentFile() {
        boolean needSmall = pType != PingType.FAST;
        File rt = null;
        if (mPicFile == null || needSmall != mPicIsSmall) {
            if (needSmall) {
                rt = UploadPictureTool.getAttachmentFile(mcApp, attachment.aid, true, true);
            } else {
                rt = UploadPictureTool.getAttachmentFile(mcApp, attachment.aid, false, false);
            }
            if (rt == null || !rt.exists()) {
                rt = UploadPictureTool.getAttachmentFile(mcApp, attachment.aid, true, true);
                if (rt == null || !rt.exists()) {
                    rt = null;
                }
            }
            if (rt != null) {
                mPicFile = rt;
                mPicIsSmall = needSmall;
            }
        }
    }

    private void finishUpload() {
        FileApi.moveToSdcard(mcApp, "attachment", attachment.aid);
    }

    public int getUpState() {
        return uploadState;
    }

    public enum UpType {CUSTOM, SYSTEM, RETRY}

    public enum PingType {SLOW, FAST, FAIL}
}
