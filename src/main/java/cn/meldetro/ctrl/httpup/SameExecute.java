/*
 * Builds one httpup request and posts it on a given async client, reporting the outcome through
 * HttpBack. The constructor uses buildJson to wrap device data from buildSys, the action and
 * optional data into JSON. It encrypts that into a byte or stream body and queues itself at once.
 * run() posts the body, onResponseBack() decodes the reply, and safeBack() delivers the object,
 * the error code and the error text. Unlike the http package's version it keeps no per-id status,
 * so there is no duplicate check or cancel.
 */
package cn.meldetro.ctrl.httpup;

import cn.meldetro.app.MCApplication;
import cn.meldetro.bcontacts.activity.R;
import cn.meldetro.ctrl.api.UsefulApi;
import cn.meldetro.ctrl.http.ChildApi;
import cn.meldetro.ctrl.http.StatusManager;
import cn.meldetro.framework.GaoJson.EncodeFilter;
import cn.meldetro.framework.GaoJson.FieldEx;
import cn.meldetro.framework.GaoJson.JsonUtil;
import cn.meldetro.framework.GaoJson.encode.OrgException;
import cn.meldetro.framework.GaoJson.encode.OrgObject;
import cn.meldetro.framework.utils.fs.AssetsLoader;
import cn.meldetro.module.httptools.HttpClientAsync;
import cn.meldetro.module.httptools.HttpClientSync;
import cn.meldetro.module.logutil.LogUtil;
import cn.meldetro.module.util.FileUtility;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.InputStreamEntity;

public class SameExecute<T extends RpBase> implements StatusManager.StatusFace, HttpDefaultFace,
		Runnable, HttpClientSync.ResponseBack<T> {

	private static final String TAG_ENCODE = "httprEncode";
	private static final String TAG_DECODE = "httprDecode";
	private static final String TAG_ERROR = "httprError";

	private HttpEntity mEntity;
	private int mId;
	private String mUrl; 
	private HttpBack<T> mBack;
	private Class<T> mCls;

	private MCApplication mcApp;
	private HttpClientAsync mAsync;

	protected int errorCode;
	protected StringBuilder errorInfo = new StringBuilder();

 
	public SameExecute(MCApplication mcApp, HttpClientAsync async,
			String action,Object data, int id, long sysTimeBefore,
			Class<T> cls, HttpBack<T> b) {

		// If buildJson fails it returns null, buildEntity then returns null, and run() reports
		// CODE_FAIL_UNKNOW with an empty-body message instead of posting.
		String json=buildJson(buildSys(mcApp,sysTimeBefore),action,data);
		LogUtil.print(TAG_ENCODE + id, json);
		 
		this.mcApp = mcApp;
 
		mAsync = async;
		mEntity = buildEntity(json);
		mCls = cls;
		mBack = b;
		mId = id;
		mUrl = urls.get(mId);

		// Queued last, so every field is set before run() can start on the async client.
		mAsync.execute(this);
	}


	public SameExecute(MCApplication mcApp, HttpClientAsync async,
			String action,Object data, File pic, int id,long sysTimeBefore, Class<T> cls,
			HttpBack<T> b) {
		
		String json=buildJson(buildSys(mcApp,sysTimeBefore),action,data);
		LogUtil.print(TAG_ENCODE + id,json);
	     
		this.mcApp = mcApp;
		
		mAsync = async;
		mEntity = buildEntity(json, pic);
		mCls = cls;
		mBack = b;
		mId = id;
		mUrl = urls.get(mId);

		LogUtil.print("httpuptest", "request url :" + mUrl);
		mAsync.execute(this);
	}

	@Override
	public final void run() {    
		 
		 this.onPostBefore();
		 
		 mcApp.netTime.setTimeBefore();
		
		T rt = null;
		if (mEntity != null) {
			rt = mAsync.post(mUrl, null, mEntity, this);
		} else {
			errorCode = HttpBack.CODE_FAIL_UNKNOW;
			errorInfo.append("请求" + mId + "请求体为空：" + mUrl);
		}
		safeBack(rt);

		this.onPostAfter();
	}


	@Override
	public final T onResponseBack(String url, int statusCode, InputStream megStream,
			Exception e) {
		T rt = null;
		switch (statusCode) {
		// Status 0 means no HTTP reply came back; the exception type picks network, timeout or
		// unknown, and any other non-200 status gives CODE_FAIL_NULL.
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
			// result is checked too because decoding may leave it null. A non-zero code still
			// returns the object, so the callback gets it along with CODE_FAIL_RESULT.
			if (rt == null || rt.result == null) {
				errorCode = HttpBack.CODE_FAIL_DECODE;
				errorInfo.append("请求" + mId + "解析异常：" + mUrl);
				break;
			}
			if (rt.result.code != 0) {
				errorCode = HttpBack.CODE_FAIL_RESULT;
				errorInfo.append("请求" + mId + "返回值不为0：" + mUrl);
				errorInfo
						.append("(errorCode=" + rt.result.code + ",errorInfo="
								+ rt.result.message + ")");
				break;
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
public void onPostBefore(){
	
}
	
	/**
	 * 重用时改写
	 */
	public T onPostDecode(InputStream megStream) {
		// Reads the full reply into memory, decrypts it with ChildApi and maps the text onto mCls;
		// a null return becomes CODE_FAIL_DECODE.
		byte[] b = FileUtility.readBytes(megStream);
		if (b != null) {
			LogUtil.print("httptestlog",  "httpuptestlog:" + new String(b));
		}
		String result = ChildApi.decrype(b);

		LogUtil.print(TAG_DECODE + mId,  "httpup result:" + result);
		return ChildApi.decode(mCls, result);
	}
	
/**
 * 重用时改写
 */
	public void onPostAfter(){
		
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



	/**
	 * Fills every RqSys field from app state. The caller supplies the time, the channel is the
	 * trimmed text of the client.sign asset, and uid is the user id as text, so 0 becomes "0".
	 */
	private static RqSys buildSys(MCApplication mcApp,long sysTimeBefore) {
		RqSys sys = new RqSys();

		sys.time = sysTimeBefore;
		sys.zone = mcApp.phoneInfo.m_timezon;
		sys.os = mcApp.phoneInfo.m_mobile_system;
		sys.osno = mcApp.phoneInfo.m_mobile_system_number;
		sys.model = mcApp.phoneInfo.m_mobile_model;
		sys.brand = mcApp.phoneInfo.m_mobile_brand;
		sys.channel = AssetsLoader.loadFileString(mcApp, "client.sign")
				.trim();
		sys.ver = mcApp.getString(R.string.version_1);
		sys.verno = mcApp.phoneInfo.m_versionNet;
		sys.network = UsefulApi.getNetwork(mcApp);
		sys.mid = mcApp.phoneInfo.m_machine_id;
		sys.token = mcApp.user.user_token;
		sys.uid = "" + mcApp.user.user_id;

		return sys;
	}

	/**
	 * Produces an object with sys, action and data, where sys and data are encoded through
	 * ChildApi.startNotLine. data is left out when null, and any OrgException yields null.
	 */
	public static String buildJson(RqSys sys, String action,Object data) {
		String rt = null;
		try {
			OrgObject oo = new OrgObject();
			oo.put("sys", JsonUtil.encode(sys, ChildApi.startNotLine));
			oo.put("action", action);
			if(data!=null){
				oo.put("data", JsonUtil.encode(data, ChildApi.startNotLine));
			}
			
			rt=oo.toString();
		} catch (OrgException e) {
			LogUtil.print(e);
		}
		return rt;
	}
	 
	/**
	 * A null action gives a null entity; otherwise the body is the encrype2 bytes of the JSON.
	 */
	public static ByteArrayEntity buildEntity(String action) {
		ByteArrayEntity entity = null;
		if (action != null) {
			byte[] b = ChildApi.encrype2(action);
			entity = new ByteArrayEntity(b);
		}
		return entity;
	}

	/**
	 * The length comes from available(). Returns null when action or pic is null, the file cannot
	 * be opened, or the stream reports no bytes, and run() then reports an empty body.
	 */
	public static InputStreamEntity buildEntity(String action, File pic) {
		InputStreamEntity entity = null;
		if (action != null && pic != null) {
			byte[] b = ChildApi.encrype2(action);
			UploadPicStream ups = null;
			try {
				ups = new UploadPicStream(b, pic);
			} catch (FileNotFoundException e) {
				LogUtil.print(e); 
			}
			int len = 0;
			if (ups != null) {
				try {
					len = ups.available();
				} catch (IOException e) {
					LogUtil.print(e);
				}
			}

			if (len > 0) {
				entity = new InputStreamEntity(ups, len);
			}
		}
		return entity;
	}
	
	/**
	 * Encoder filter that keeps a field only when its name is in the given list and does not start
	 * with an underscore. With the list [name, _id], name is encoded while _id and age are not.
	 */
	public static class ChangedFilter implements EncodeFilter{

		private ArrayList<String> changedFields = new ArrayList<String>(); 
		
		/**
		 * The list is stored as given, not copied, so later changes to it affect filtering.
		 */
		public  ChangedFilter (ArrayList<String> alist)
		{
			changedFields = alist;
		}

		@Override
		public boolean isEncode(Object object, FieldEx field) {

			String fieldName = field.field.getName();
			
			LogUtil.print("字段名为："+fieldName);
			
			
			return (changedFields.contains(fieldName) && fieldName.charAt(0)!='_');
		}

	}

}
