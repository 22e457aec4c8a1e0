/*
 * Holds in-memory flags, counters and two DataItemDetail values as public fields with defaults; it
 * has no methods, so callers read and write the fields directly.
 */
package cn.meldetro.ctrl.modelsxml;

import cn.meldetro.framework.utils.DataItemDetail;

public class TmpOther {

	public int		timelineAnimDist	= 0;
	public DataItemDetail	backimageurl	= new DataItemDetail();
	
	public boolean timelineIsUploading;
	
	public int		cameraUploadFailNum;
    public boolean	firstSyncNeedRefresh	= false;
	public boolean openCameraMark;
}
