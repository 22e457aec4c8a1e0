/*
 * Wraps one Apache DefaultHttpClient for blocking GET and POST calls that report their outcome to
 * a callback instead of throwing. get and post build the request from an escaped URL, and execute
 * adds the headers and sends it. execute then passes the status, body stream and any caught
 * exception to ResponseBack, and closes the stream afterwards. The client is built once per
 * instance over a pooled connection manager sized by nThreads, which every call on the instance
 * shares.
 */
package cn.meldetro.module.httptools;

import cn.meldetro.module.logutil.LogUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NoHttpResponseException;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerPNames;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HttpContext;

public class HttpClientSync {

	public interface ResponseBack<T> {
		/**
		 *	需要注意：<br>
		 *		1、onResponseBack运行在httpGet函数的调用线程，而不是主线程，所以不要在onResponseBack里面更改UI。
		 *		2、请勿尝试关闭InputStream，它会被自动关闭。
		 */
		public abstract T onResponseBack(String url, int statusCode, InputStream is, Exception e);
	}

	/**
	 * Timeouts are in milliseconds: 10 s to connect, and 28 s of socket inactivity unless a
	 * timeout is given to the constructor.
	 */
	private static final int DEF_CONNECTION_TIMEOUT	= 10 * 1000;
	private static final int DEF_SO_TIMEOUT			= 28 * 1000;

	private DefaultHttpClient httpclient;

	public HttpClientSync(int nThreads) {
		httpclient = buildHttpClient(nThreads, DEF_SO_TIMEOUT);
	}
	public HttpClientSync(int nThreads, int timeOut) {
		httpclient = buildHttpClient(nThreads, timeOut);
	}

	public <T> T get(String url, List<Header> headers, ResponseBack<T> back) {
		String safeUrl = checkUrl(url);

		HttpGet httpGet = new HttpGet(safeUrl);

		// The callback gets the URL as passed in, not the escaped one.
		return execute(url, httpGet, headers, back);
	}

	public <T> T post(String url, List<Header> headers, HttpEntity entity, ResponseBack<T> back) {
		String safeUrl = checkUrl(url);

		HttpPost httpPost = new HttpPost(safeUrl);
		if (entity != null) httpPost.setEntity(entity);

		return execute(url, httpPost, headers, back);
	}

	/**
	 * Null becomes an empty string and each space becomes %20, so "a b.png" gives "a%20b.png"; no
	 * other character is escaped.
	 */
	private String checkUrl(String url) {
		if (url == null) {
			url = "";
		} else {
			url = url.replace(" ", "%20");
		}
		return url;
	}

	private <T> T execute(String url, HttpUriRequest request, List<Header> headers, ResponseBack<T> back) {
		Exception exn = null;
		HttpResponse response = null;

		if (headers != null) {
			for (Header one : headers) {
				request.addHeader(one);
			}
		}
		try {
			// Each listed failure is caught and kept in exn instead of propagating. When no
			// response arrives, the callback still runs, with statusCode 0 and a null stream.
			response = httpclient.execute(request);
		} catch (ClientProtocolException e) {
			exn = e;
			LogUtil.print(e);
		} catch (IOException e) {
			exn = e;
			LogUtil.print(e);
		} catch (IllegalStateException e) {
			exn = e;
			LogUtil.print(e);
		} catch (SecurityException e) {
			exn = e;
			LogUtil.print(e);
		}

		InputStream is = null;
		int statusCode = 0;
		if (response != null) {
			StatusLine statusLine = response.getStatusLine();
			statusCode = statusLine.getStatusCode();
			HttpEntity entityIn = response.getEntity();
			if (entityIn != null) {
				// A response without a body reaches the callback with a null stream. So does one
				// whose content cannot be read, and in that case exn holds the read error.
				try {
					is = entityIn.getContent();
				} catch (IOException e) {
					exn = e;
					LogUtil.print(e);
				} catch (IllegalStateException e) {
					exn = e;
					LogUtil.print(e);
				}
			}
		}
		Object o = null;
		try {
			if (back != null) {
				o = back.onResponseBack(url, statusCode, is, exn);
			}
		} finally {
			// The stream is closed after the callback returns, even if the callback throws, so the
			// callback must finish reading the body before returning.
			if (is != null) try {is.close();} catch (IOException e) {}
		}
		// This is an unchecked cast of the callback's result, and it is null when back is null.
		return (T) o;
	}

	private static DefaultHttpClient buildHttpClient(int nThreads, int timeout) {
		ClientConnectionManager cm = buildCCM(nThreads);

		HttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, DEF_CONNECTION_TIMEOUT);
		HttpConnectionParams.setSoTimeout(params, timeout);

		DefaultHttpClient rt = new DefaultHttpClient(cm, params);
		rt.setHttpRequestRetryHandler(new HttpRequestRetryHandler() {
			@Override
			public boolean retryRequest(IOException exception, int executionCount, HttpContext context) {
				// Retries only on NoHttpResponseException and only while executionCount is at most
				// 3; any other IOException fails at once.
				return (executionCount > 3 || !(exception instanceof NoHttpResponseException)) ? false : true;
			}
		});
		return rt;
	}

	private static ClientConnectionManager buildCCM(int nThreads) {
		HttpParams params = new BasicHttpParams();
		// Caps pooled connections across all hosts at nThreads; a request beyond that waits for a
		// connection to be released.
		params.setParameter(ConnManagerPNames.MAX_TOTAL_CONNECTIONS, nThreads);

		SchemeRegistry schemeRegistry = bulidSchemeRegistry();
		return new ThreadSafeClientConnManager(params, schemeRegistry);
	}

	private static SchemeRegistry bulidSchemeRegistry() {
		SchemeRegistry schemeRegistry = new SchemeRegistry();
		// Only http and https are registered, with 80 and 443 as their default ports.
		schemeRegistry.register(new Scheme("http",  PlainSocketFactory.getSocketFactory(), 80));
		schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
		return schemeRegistry;
	}

}
