/*
 * Sends one encrypted request for a numeric id and reports the outcome through HttpBack. The
 * constructor builds the body (a form field, a multipart file, or Base64 text parts), looks up the
 * URL in urls, and calls start(). start() either rejects a duplicate id at once or queues this
 * object on the HttpUtil's upload or normal async client. run() posts with this object as the
 * response callback and then hands the result to safeBack(). A StatusBox held in StatusManager
 * links each id to its running request, so cancelling the id suppresses the callback.
 */
package cn.meldetro.ctrl.http;

import cn.meldetro.ctrl.db.Base64;
import cn.meldetro.ctrl.models.RtBase;
import cn.meldetro.module.httptools.HttpClientAsync;
import cn.meldetro.module.httptools.HttpClientSync;
import cn.meldetro.module.logutil.LogUtil;
import cn.meldetro.module.util.FileUtility;

import java.io.File;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.message.BasicNameValuePair;

public class SameExecute<T extends RtBase> implements StatusManager.StatusFace, HttpDefaultFace,
		Runnable, HttpClientSync.ResponseBack<T> {

	private static final String TAG_ENCODE = "httprEncode";
	private static final String TAG_DECODE = "httprDecode";
	private static final String TAG_ERROR = "httprError";

	private HttpUtil mHttpUtil;

	private HttpEntity mEntity;
	private int mId;
	private String mUrl;
	private HttpBack<T> mBack;
	private Class<T> mCls;

	private HttpClientAsync mAsync;
	private boolean mIsPicUp;

	protected int errorCode;
	/**
	 * Appended to and never reset, so an empty string means no error was recorded.
	 */
	protected StringBuilder errorInfo = new StringBuilder();

	private StatusManager.StatusBox mStatusBox;

	/**
	 * 新建该实例时必须保证该ID单独占用，否则isStartAllowed无效。
	 */
	private SameExecute(HttpUtil util, HttpEntity entity, int id,
			Class<T> cls, boolean isPicUp, HttpBack<T> b) {
		mHttpUtil = util;

		mEntity = entity;

		mId = id;
		mUrl = urls.get(mId);
		mCls = cls;
		mBack = b;
		mIsPicUp = isPicUp;

		if (mIsPicUp) {
			mAsync = mHttpUtil.mAsyncUpload;
		} else {
			mAsync = mHttpUtil.mAsync;
		}

		LogUtil.print("httptest", "request url :" + mUrl);

		// start() runs inside this constructor, so the public constructors log the request only
		// after it has already been queued or rejected.
		start();
	}

	public SameExecute(HttpUtil util, String action, int id,
			Class<T> cls, HttpBack<T> b) {
		this(util, buildEntity(action), id, cls, false, b);
		LogUtil.print(TAG_ENCODE + id, action);
	}

	public SameExecute(HttpUtil util, String action, File pic, int id,
			Class<T> cls, HttpBack<T> b) {
		this(util, buildEntity(action, pic), id, cls, true, b);
		LogUtil.print(TAG_ENCODE + id, action + "; 上传图片:" + pic.getName());
	}
	
	public SameExecute(HttpUtil util, String action, File pic, int id,
			Class<T> cls, HttpBack<T> b,int base64) {
		this(util, buildEntityBase64(action, pic), id, cls, true, b);
		LogUtil.print(TAG_ENCODE + id, action + "; 上传图片:" + pic.getName());
	}

	private final void start() {
		if (isStartAllowed()) {
			// For picture uploads the box may already exist and is then shared, so one cancel(id)
			// stops every upload of that id.
			mStatusBox = mHttpUtil.mStatusManager.getAlways(mId);
			mStatusBox.status = STATUS_NORMAL;
			mAsync.execute(this);
		} else {
			errorCode = HttpBack.CODE_FAIL_REPEAT;
			errorInfo.append("请求" + mId + "不能重复调用：" + mUrl);
			// A rejected request is reported at once on the constructing thread, with a null
			// result.
			safeBack(null);
		}
	}

	@Override
	public final void run() {
		T rt = null;

		boolean isPost = false;
		// 当发现状态为取消时，不走流程。
		if (mStatusBox.status != STATUS_CANCEL) {
			isPost = true;
			onPostBefore();
			mHttpUtil.m_context.netTime.setTimeBefore();
			rt = mAsync.post(mUrl, null, mEntity, this);
		}

		// 非图片上传时，请求结束后清空该ID的状态。
		if (!mIsPicUp) {
			// Locks the same monitor as StatusManager's synchronized methods, so the compare and
			// the clear happen as one step. The slot is cleared only if it still holds this
			// request's box. After cancel(id) and a new request for the same id, the new box sits
			// there and must not be wiped.
			synchronized (mHttpUtil.mStatusManager) {
				if (mStatusBox == mHttpUtil.mStatusManager.get(mId)) {
					mHttpUtil.mStatusManager.putNull(mId);
				}
			}
		}

		// Status is checked again because a cancel may arrive while the post is running. A
		// cancelled request gets no callback, yet onPostAfter still runs if the post had started.
		if (mStatusBox.status != STATUS_CANCEL) {
			safeBack(rt);
		} else {
			LogUtil.print("请求" + mId + "被撤销：" + mUrl);
		}

		if (isPost) {
			onPostAfter();
		}
	}

	@Override
	public final T onResponseBack(String url, int statusCode, InputStream megStream,
			Exception e) {
		T rt = null;
		// 如果发现被取消 直接 返回
		if (mStatusBox.status == STATUS_CANCEL) {
			return rt;
		}
		switch (statusCode) {
		case 0:
			if (e instanceof HttpHostConnectException) {
				errorCode = HttpBack.CODE_FAIL_NETWORK;
				errorInfo.append("请求" + mId + "无网络：" + mUrl);
			} else if (e instanceof SocketTimeoutException) {
				errorCode = HttpBack.CODE_FAIL_TIMEOUT;
				errorInfo.append("请求" + mId + "超时：" + mUrl);
			} else {
				errorCode = HttpBack.CODE_FAIL_UNKNOW;
				errorInfo.append("请求" + mId + "未知错误：" + mUrl);
			}
			if (e != null) {
				errorInfo.append("; 异常:");
				errorInfo.append(e);
			}
			break;
		case 200:
			rt = onPostDecode(megStream);
			if (rt == null) {
				errorCode = HttpBack.CODE_FAIL_DECODE;
				errorInfo.append("请求" + mId + "解析异常：" + mUrl);
				break;
			}
			// A non-zero result still returns the decoded object, so the callback receives it
			// along with CODE_FAIL_RESULT.
			if (rt.result != 0) {
				errorCode = HttpBack.CODE_FAIL_RESULT;
				errorInfo.append("请求" + mId + "返回值不为0：" + mUrl);
				errorInfo
						.append("(errorCode=" + rt.errcode + ",errorInfo="
								+ rt.errinfo + ")");
				break;
			}
			// time is boxed and may be null; a missing or zero server time skips setTimeAfter.
			if (rt.time != null && rt.time != 0) {
				mHttpUtil.m_context.netTime.setTimeAfter(rt.time);
			}
			errorCode = HttpBack.CODE_SUCCESS;

			break;
		default:
			errorCode = HttpBack.CODE_FAIL_NULL;
			errorInfo.append("请求" + mId + "返回异常：" + mUrl);
			errorInfo.append("; code=" + statusCode);
			if (e != null) {
				errorInfo.append("; 异常:");
				errorInfo.append(e);
			}
			break;
		}
		return rt;
	}

	/**
	 * 重用时改写
	 */
	public void onPostBefore() {

	}

	/**
	 * 重用时改写
	 */
	public T onPostDecode(InputStream megStream) {
		// Reads the whole reply into memory, decrypts it with ChildApi and maps the text onto
		// mCls; a null return is reported as CODE_FAIL_DECODE.
		byte[] b = FileUtility.readBytes(megStream);
		if (b != null) {
			LogUtil.print("httptestlog", "httptestlog:" + new String(b));
		}
		String result = ChildApi.decrype(b);

		LogUtil.print("httptestlog", "http result:" + result);
		return ChildApi.decode(mCls, result);
	}


	/**
	 * 重用时改写
	 */
	public void onPostAfter() {
	}

	private final void safeBack(T rt) {
		String info = errorInfo.toString();
		if (info.length() > 0) {
			LogUtil.print(TAG_ERROR + mId, info);
		}
		if (mBack != null) {
			mBack.onHttpBack(rt, errorCode, info);
		}
	}

	private final boolean isStartAllowed() {
		boolean rt = false;
		StatusManager.StatusBox box;
		// 该ID没有进行中的请求，或为图片上传时，才允许请求

		box = mHttpUtil.mStatusManager.get(mId);
		// A null slot means no request for this id is in flight; picture uploads skip the check
		// and may run side by side.
		if (box == null) {
			rt = true;
		} else {
			if (mIsPicUp) {
				rt = true;
			}

		}
		return rt;
	}

	/**
	 * Returns null for a null action or if form encoding fails; the encrypted action goes in a
	 * single form field named p.
	 */
	private static UrlEncodedFormEntity buildEntity(String action) {
		UrlEncodedFormEntity entity = null;
		if (action != null) {
			String encode = ChildApi.encrype(action);
			List<NameValuePair> nvps = new ArrayList<NameValuePair>();
			nvps.add(new BasicNameValuePair("p", encode));
			try {
				entity = new UrlEncodedFormEntity(nvps);
			} catch (UnsupportedEncodingException e) {
				LogUtil.print(e);
			}
		}
		return entity;
	}

	/**
	 * Returns null unless an action and an existing file are given. The file part is named upfile
	 * and its name gets .jpg appended, so photo.png is sent as photo.png.jpg.
	 */
	private static MultipartEntity buildEntity(String action, File pic) {
		MultipartEntity entity = null;
		if (action != null && pic != null && pic.exists()) {
			StringBody sb;
			try {

				sb = new StringBody(ChildApi.encrype(action));// action
				FileBody fileBody = new FileBody(pic, pic.getName() + ".jpg",
						"application/octet-stream", null);// file

				entity = new MultipartEntity();

				entity.addPart("p", sb);
				entity.addPart("upfile", fileBody);
			} catch (UnsupportedEncodingException e) {
				LogUtil.print(e);
			}
		}
		return entity;
	}
	
	/**
	 * Reads the whole file into memory and sends it as Base64 text in part ps, with the encrypted
	 * action in p and the file name plus .jpg in pn. Returns null for a null action or a missing
	 * file.
	 */
	private static MultipartEntity buildEntityBase64(String action, File pic) {
		MultipartEntity entity = null;
		if (action != null && pic != null && pic.exists()) {
			
			byte[] b = FileUtility.readBytes(pic);
			String imageCode = Base64.encodeToString(b, 0);
			
			StringBody sb;
			StringBody sb2;
			StringBody sb3;
			try {

				sb = new StringBody(ChildApi.encrype(action));// action
				sb2 = new StringBody(pic.getName() + ".jpg");// pn
				sb3 = new StringBody(imageCode);// ps

				entity = new MultipartEntity();

				entity.addPart("p", sb);
				entity.addPart("pn", sb2);
				entity.addPart("ps", sb3);
				
			} catch (UnsupportedEncodingException e) {
				LogUtil.print(e);
			}
		}
		return entity;
	}

	public interface HttpBack<T extends RtBase> {

		/** 请求成功 */
		public final static int CODE_SUCCESS = 0;
		/** 返回【result】不为0 */
		public final static int CODE_FAIL_RESULT = 1;
		/** 解析失败 */
		public final static int CODE_FAIL_DECODE = 2;
		/** 返回状态码异常 */
		public final static int CODE_FAIL_NULL = 3;
		/** 请求超时 */
		public final static int CODE_FAIL_TIMEOUT = 4;
		/** 没有联网 */
		public final static int CODE_FAIL_NETWORK = 5;
		/** 重复请求 */
		public final static int CODE_FAIL_REPEAT = 6;
		/** 未知错误 */
		public final static int CODE_FAIL_UNKNOW = 9;

		public abstract void onHttpBack(T rt, int code, String info);
	}
}
