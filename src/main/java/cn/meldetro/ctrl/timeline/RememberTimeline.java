/*
 * Reads and writes one card's ModTmliData through ChildApi file encoding, choosing the file by
 * cid.
 */
package cn.meldetro.ctrl.timeline;

import cn.meldetro.app.MCApplication;
import cn.meldetro.ctrl.cache.FileApi;
import cn.meldetro.ctrl.http.ChildApi;
import cn.meldetro.framework.utils.FormatUtil;

import java.io.File;

/**
 * 时间线数据的本地记忆, 每张名片一个文件(私有目录timeline/cid).
 */
public class RememberTimeline {
	private MCApplication mcApp;

	public RememberTimeline(MCApplication app) {
		this.mcApp = app;
	}

	public ModTmliData read(String cid) {
		// An empty or null cid gives null without touching any file.
		return FormatUtil.isEmpty(cid) ? null : ChildApi.dncodeFile(getFile(cid), ModTmliData.class);
	}

	public void write(ModTmliData data) {
		// Null data or an empty cid is ignored, since the cid names the file.
		if (data != null && !FormatUtil.isEmpty(data.cid)) ChildApi.encodeFile(getFile(data.cid), data);
	}

	private File getFile(String cid) {
		return FileApi.getContextFile(mcApp, "timeline", cid);
	}
}
