/*
 * Downloads an update package when the server's version number is higher than the installed one.
 * The file is cached under a name derived from the version, and is reported once through a single
 * pending callback.
 */
package cn.meldetro.ctrl.assistant;

import cn.meldetro.app.MCApplication;
import cn.meldetro.ctrl.cache.FileApi;
import cn.meldetro.ctrl.util.PhoneInfo;
import cn.meldetro.module.interfaces.ObjectBack;

import java.io.File;

public class UpdateAppUtil
{
	public static class UpdateInfo
	{
		public long verno = 0;
		public String intro = "";
		public int type = 0;
		public File file = null;
		public boolean downloading = false;
		public String up_url = "";
	}

	/**
	 * Held across the asynchronous download and cleared after each report, so a callback fires at
	 * most once; passing null to DownloadApp keeps any earlier callback.
	 */
	private ObjectBack<File> downloadBack;
	private MCApplication context;

	public UpdateAppUtil(MCApplication context)
	{
		this.context = context;
	}

	public void DownloadApp(ObjectBack<File> back)
	{
		if (context.phoneInfo.m_version < context.system.m_ud_version)
		{
			if (back != null)
				downloadBack = back;

            final File file = sub_getFile(context.system.m_ud_version);
			// An existing file is delivered at once; otherwise a download starts, and the callback
			// later gets the file on success or null on failure.
			if (!file.exists())
			{
				sub_download(context.system.m_ud_url, file);
			}
			else if (downloadBack != null)
			{
				downloadBack.onObjectBack(file);
				downloadBack = null;
			}
		}
	}

	private void sub_download(String url, final File file)
	{
		context.httpDownload.addDownload(url, file, new ObjectBack<Boolean>()
		{
			@Override
			public void onObjectBack(Boolean sucess)
			{
				if (downloadBack != null) {
					downloadBack.onObjectBack(sucess ? file : null);
					downloadBack = null;
				}
			}
		});
	}

	public File sub_getFile(long version)
	{
		// The file name is the version formatted by PhoneInfo.vtoa2 plus ".apk", kept in the "app"
		// directory.
		String vername = PhoneInfo.vtoa2(version) + ".apk";
		return FileApi.getFile(context, "app", vername);
	}


}
