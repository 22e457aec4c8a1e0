/*
 * Queues file downloads and runs them on at most MAXSS worker runnables submitted to one
 * HttpClientAsync. addDownload records a request and tops the worker count back up to MAXSS. Each
 * worker takes the newest waiting entry, marks it as in progress and fetches it through
 * m_async.get with a DownloadBack that writes the body to a temporary file and renames it into
 * place, then passes the boolean result to the request's callback. The waiting list, the
 * in-progress list and threadNum are changed only while holding the m_list monitor.
 */
package cn.meldetro.ctrl.http;

import cn.meldetro.module.httptools.HttpClientAsync;
import cn.meldetro.module.httptools.HttpClientSync;
import cn.meldetro.module.interfaces.ObjectBack;
import cn.meldetro.module.logutil.LogUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class HttpDownload
{
	/**
	 * One queued request: source url, target file and an optional callback for the result.
	 */
	static class OneUrl
	{
		String url		= null;
		File fl			= null;
		ObjectBack<Boolean> back;
	};
	
	private final int MAXSS = 2;					// 允许最大的同时下载数量
	private HttpClientAsync m_async = null;			// 固定线程池配置
	private ArrayList<OneUrl> m_list = null;		// 等待下载列表
	private ArrayList<OneUrl> m_down = null;		// 正在下载列表
	private int threadNum = 0;						// 消耗线程量
	
	public HttpDownload()
	{
		m_async = new HttpClientAsync(MAXSS);
		m_list	= new ArrayList<OneUrl>();
		m_down	= new ArrayList<OneUrl>();
		threadNum	= 0;
	}
	
	public void addDownload(String url, File fl, ObjectBack<Boolean> back)
	{
		if (url == null)
			throw new IllegalArgumentException("url parameters may not be null");
		if (fl == null)
			throw new IllegalArgumentException("fl parameters may not be null");
		
		OneUrl	ou = new OneUrl();
		ou.url = url;
		ou.fl =  fl;
		ou.back = back;
		int n;
		
		synchronized (m_list)
		{
			// A url that is already downloading is ignored, and the new callback is dropped.
			for (OneUrl one : m_down)
			{
				if (one.url.equals(url))
				{
					LogUtil.print("正在下载中:" + fl.getName());
					return;
				}
			}
			
			// A waiting duplicate is removed so the new entry goes to the end, which is where
			// workers take their next entry.
			for (int i=0; i<m_list.size(); i++)
			{
				OneUrl one = m_list.get(i);
				if (one.url.equals(url))
				{
					m_list.remove(i);
					LogUtil.print("提高下载优先级:" + fl.getName());
					break;
				}
			}
			
			m_list.add(ou);
			// Starts only the missing workers: with one running, n = 2 - 1 = 1; with two running,
			// none.
			n = MAXSS - threadNum;
			threadNum = MAXSS;
		}
		
		for (int i = 0; i < n; i++)
			m_async.execute(new DownloadRunnable());
	}
	
	private class DownloadRunnable implements Runnable
	{
		@Override
		public void run()
		{
			while (true)
			{
				OneUrl ou = null;
				synchronized (m_list)
				{
					while (m_list.size() > 0)
					{						
						// Takes from the end, so the most recently added request runs first;
						// entries whose target file already exists are discarded without calling
						// their callback.
						ou = m_list.remove(m_list.size()-1);
						if (!ou.fl.exists())
						{
							m_down.add(ou);
							break;
						}
						ou = null;
					}
					if (ou == null)
					{
						// A worker ends once the list is empty; lowering the count lets a later
						// addDownload start a replacement.
						threadNum--;
						if (threadNum == 0)
							LogUtil.print("——————停止下载——————");
						break;
					}
				}
				
				if (ou != null)
				{
					boolean sucess = m_async.get(ou.url, null, new DownloadBack(ou));
					synchronized (m_list)
					{
						m_down.remove(ou);
					}
					if (ou.back != null)
						ou.back.onObjectBack(sucess);					
				}
			}
			
		}
	};
	
	private class DownloadBack implements HttpClientSync.ResponseBack<Boolean>
	{
		private OneUrl ou = null;
		
		public DownloadBack(OneUrl ou)
		{
			this.ou = ou;
		}
		
		@Override
		public Boolean onResponseBack(String url, int statusCode, InputStream is, Exception ex)
		{
			boolean sucess = false;
			StringBuilder sb = new StringBuilder();
			
			// Any non-200 status fails before anything is written to disk.
			if (!SameCode.isCorrect(url, statusCode, is, ex, sb))
			{
				LogUtil.print(sb.toString());
				return sucess;
			}
			
			OutputStream os = null;
			// Writes to a unique temp file so an unfinished body never appears under the target
			// name.
			File tempFile = getTempFile(ou.fl);
			try
			{
				is = new BufferedInputStream(is);
				os = new BufferedOutputStream(new FileOutputStream(tempFile));
				byte[] buf = new byte[8192];
				int len;
				while ((len = is.read(buf)) > -1 )
					os.write(buf, 0, len);
				// 先写出缓冲, 否则小于缓冲的文件长度为0而被删掉
				os.flush();

				// Renames only if no file has appeared at the target and something was written;
				// otherwise the temp copy is discarded.
				if (!ou.fl.exists() && tempFile.length()!=0)
					tempFile.renameTo(ou.fl);
				else
					tempFile.delete();
				
				LogUtil.print("成功下载:" + url);
				
				sucess = true;
			}
			catch (FileNotFoundException e)
			{
				LogUtil.print(e);
			}
			catch (IOException e)
			{
				LogUtil.print(e);
			}
			finally
			{
				if (is != null)
					try { is.close(); } catch (IOException ignored) {}
				if (os != null)
					try { os.close(); } catch (IOException ignored) {}
			}
			return sucess;
		}		
	};
	
	/**
	 * Appends .tmp and the first free index to the path, e.g. a.zip.tmp0, then a.zip.tmp1 if that
	 * exists; returns null for null input.
	 */
	private static File getTempFile(File file)
	{
		File tempFile = null;
		if (file != null)
		{
			int i = 0;
			while (true)
			{
				tempFile = new File(file.getPath() + ".tmp" + (i++));
				if (!tempFile.exists())
					break;
			}
		}
		return tempFile;		
	}
}
