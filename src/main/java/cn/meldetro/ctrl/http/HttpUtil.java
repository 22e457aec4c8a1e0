/*
 * Builds and sends every server request the app makes. Ordinary requests are JSON strings built by
 * action(), which carry the user's uid and token and are handed to SameExecute together with a
 * request id and a reply type. Picture and attachment uploads go instead through the httpup
 * SameExecute on the separate mAsyncUpload client. Several callbacks change shared state before
 * passing the reply on. Login and password changes write the user to preferences. Downloads decode
 * the stream through ChildApi into a DownloadBuf, then notify the pages registered with the
 * register methods.
 */
package cn.meldetro.ctrl.http;

import static cn.meldetro.ctrl.httpup.HttpDefaultFace.ID_PING;
import static cn.meldetro.ctrl.httpup.HttpDefaultFace.ID_UPLOAD;
import static cn.meldetro.ctrl.httpup.HttpDefaultFace.ID_UPLOADGD;
import static cn.meldetro.ctrl.httpup.HttpDefaultFace.ID_UPLOAD_ATTACHMENT;

import android.text.TextUtils;

import cn.meldetro.app.MCApplication;
import cn.meldetro.ctrl.api.AssistantApi;
import cn.meldetro.ctrl.api.UploadPictureTool;
import cn.meldetro.ctrl.httpup.HttpBack;
import cn.meldetro.ctrl.httpup.RpBase;
import cn.meldetro.ctrl.httpup.RqPing;
import cn.meldetro.ctrl.httpup.RqUploadAttachment;
import cn.meldetro.ctrl.httpup.RqUploadPic;
import cn.meldetro.ctrl.interfaces.DefineFace;
import cn.meldetro.ctrl.models.ModCard;
import cn.meldetro.ctrl.models.ModCardAttachment;
import cn.meldetro.ctrl.models.ModCardLocal;
import cn.meldetro.ctrl.models.ModLog;
import cn.meldetro.ctrl.models.ModNote;
import cn.meldetro.ctrl.models.ModTag;
import cn.meldetro.ctrl.models.ModTagcard;
import cn.meldetro.ctrl.models.ModTimeline;
import cn.meldetro.ctrl.models.ReTagCard;
import cn.meldetro.ctrl.models.RtAd;
import cn.meldetro.ctrl.models.RtAreaDict;
import cn.meldetro.ctrl.models.RtBase;
import cn.meldetro.ctrl.models.RtCardAttachment;
import cn.meldetro.ctrl.models.RtCardDetails;
import cn.meldetro.ctrl.models.RtCompanyStructure;
import cn.meldetro.ctrl.models.RtCount;
import cn.meldetro.ctrl.models.RtDeleteAttachment;
import cn.meldetro.ctrl.models.RtGetAreaByGPS;
import cn.meldetro.ctrl.models.RtGetShareCard;
import cn.meldetro.ctrl.models.RtMyInfo;
import cn.meldetro.ctrl.models.RtOther;
import cn.meldetro.ctrl.models.RtPush;
import cn.meldetro.ctrl.models.RtRelateCard;
import cn.meldetro.ctrl.models.RtRss;
import cn.meldetro.ctrl.models.RtServerMaintain;
import cn.meldetro.ctrl.models.RtSetCardPhotoStatus;
import cn.meldetro.ctrl.models.RtUpdateInfo;
import cn.meldetro.ctrl.modelsxml.XmlIsRun;
import cn.meldetro.ctrl.modelsxml.XmlUserLogin;
import cn.meldetro.framework.GaoJson.JsonUtil;
import cn.meldetro.framework.GaoJson.encode.OrgException;
import cn.meldetro.framework.GaoJson.encode.OrgObject;
import cn.meldetro.framework.GaoPreferences.PreferencesManager;
import cn.meldetro.framework.utils.DataItemDetail;
import cn.meldetro.module.httptools.HttpClientAsync;
import cn.meldetro.module.logutil.LogUtil;

import java.io.File;
import java.io.InputStream;
import java.util.List;

/**
 * 所有联网请求。ctrl/http的请求体是action的Json：{"action":动词,"uid":…,"token":…,"client":"Android",…各请求的字段}，
 * 对象数组按Mod*的公开字段编码（下划线开头的不传），值为null的字段不传；密码一律传MD5。
 */
public class HttpUtil implements HttpDefaultFace, DefineFace {

	// 同一应用的所有实例共用（取mcApp.httpUtil的），new HttpUtil(mcApp).cancelOne(id)也能撤销进行中的请求
	final StatusManager mStatusManager;

	MCApplication m_context;
	HttpClientAsync mAsync;
	/**
	 * In this class, only upload() uses this client.
	 */
	HttpClientAsync mAsyncUpload;

	/**
	 * Each of these is set by its register method and cleared by its unregister method. A later
	 * register replaces the earlier listener, so only one of each kind is held at a time.
	 */
	private UpdateAll m_all;
	private UpdateRecent m_recent;
	/**
	 * The card a page is waiting for, and the runnable to run once a download for that same card
	 * ends; see onDownload.
	 */
	private ModCard m_oneCard;
	private Runnable m_oneRun;

	// 注册过程中的手机号和验证码
	private String m_phone = "";
	/**
	 * Steps 2 and 3 send the phone and captcha saved by earlier calls. If step 1 has not run on
	 * this instance, the phone sent is empty.
	 */
	private String m_captcha = "";

	public HttpUtil(MCApplication context) {
		m_context = context;
		// Only when context.httpUtil is null does a new StatusManager get built.
		mStatusManager = context.httpUtil != null ? context.httpUtil.mStatusManager : new StatusManager();
		mAsync = new HttpClientAsync(4);
		mAsyncUpload = new HttpClientAsync(2);
	}

	public interface UpdateAll {
		/**
		 * The four counts come from the DownloadBuf of the finished download, in the order cards,
		 * tags, tagcards, notes.
		 */
		void onUpdateAll(int cards, int tags, int tagcards, int notes);

		/**
		 * Receives the type and message of the server tips reply; the type is null when there is
		 * no message.
		 */
		void onUpdateNotice(String type, String mess);
	}

	public interface UpdateRecent {
		void onUpdateRecent(int cards, int tags, int tagcards, int notes);
	}

	public void registerUpdateEventForAll(UpdateAll all) {
		m_all = all;
	}

	public void unRegisterUpdateEventForAll() {
		m_all = null;
	}

	public void registerUpdateEventForRecent(UpdateRecent recent) {
		m_recent = recent;
	}

	public void unRegisterUpdateEventForRecent() {
		m_recent = null;
	}

	public void registerUpdateEventForOne(ModCard card, Runnable run) {
		m_oneCard = card;
		m_oneRun = run;
	}

	public void unRegisterUpdateEventForOne() {
		m_oneCard = null;
		m_oneRun = null;
	}

	/**
	 * Cancels by request id. Many actions share one id, so cancelling ID_SYNC hits upload,
	 * download and check requests alike.
	 */
	public void cancelOne(int id) {
		mStatusManager.cancel(id);
	}

	// ================================ 账户

	// ID_REGISTER action "register": step(1发送短信验证码,2校验验证码,3设置密码), phone, captcha(第2、3步), password(第3步)
	public int requestRegister(final int step, final String value, final SameExecute.HttpBack<RtBase> back) {
		// Step 1's value is the phone and step 2's is the captcha. Step 3's value is the password,
		// which is hashed into the request and not stored.
		if (step == 1) {
			m_phone = value;
		} else if (step == 2) {
			m_captcha = value;
		}
		// Null values are dropped by action(). Step 1 therefore sends only the phone, step 2 adds
		// the captcha, and step 3 also sends the MD5 password.
		String act = action("register", "step", step, "phone", m_phone,
				"captcha", step > 1 ? m_captcha : null, "password", step == 3 ? MD5.encode(value) : null);
		new SameExecute<RtBase>(this, act, ID_REGISTER, RtBase.class, new SameExecute.HttpBack<RtBase>() {
			@Override
			public void onHttpBack(RtBase rt, int code, String info) {
				// Only a successful step 1 saves its value, the phone number, as user_account_show
				// and writes the user to preferences.
				if (code == SameExecute.HttpBack.CODE_SUCCESS && step == 1) {
					// 注册完成后用该手机号登录
					m_context.user.user_account_show = value;
					PreferencesManager.putEx(m_context, m_context.user);
				}
				back.onHttpBack(rt, code, info);
			}
		});
		// Returns the fixed request id so the caller can later pass it to cancelOne.
		return ID_REGISTER;
	}

	// ID_LOGIN action "login": account, password, mid
	public void requestLogin(String account, String password, SameExecute.HttpBack<RtOther> back) {
		// The password is hashed here, while requestLoginAgain passes the stored hash as it is.
		login("login", account, MD5.encode(password), back);
	}

	// ID_LOGIN action "bind"（uid/token为当前试用账户，绑定到该账户）: account, password, mid
	public void requestLoginBind(String account, String password, SameExecute.HttpBack<RtOther> back) {
		// action() sends the current trial uid and token. Because isBind is true, onLogin keeps
		// local data even when the uid changes.
		login("bind", account, MD5.encode(password), back);
	}

	// ID_LOGIN action "logintest"（按设备取得试用账户，status为1）: account(""), password(""), mid
	public void requestLoginTest(SameExecute.HttpBack<RtOther> back) {
		// The empty account and password strings are still sent, since action() drops only null
		// values.
		login("logintest", "", "", back);
	}

	// 重新登录：试用账户同requestLoginTest，否则用保存的账户和密码MD5同requestLogin
	public void requestLoginAgain(SameExecute.HttpBack<RtOther> back) {
		XmlUserLogin user = m_context.user;
		if (user.user_status == XmlUserLogin.STATUS_TRIAL) {
			login("logintest", "", "", back);
		} else {
			// user_password already holds the MD5 saved by onLogin or requestChangePassword, so it
			// is sent without hashing again.
			login("login", user.user_account, user.user_password, back);
		}
	}

	private void login(final String verb, final String account, final String password,
			final SameExecute.HttpBack<RtOther> back) {
		String act = action(verb, "account", account, "password", password, "mid", m_context.phoneInfo.m_machine_id);
		new SameExecute<RtOther>(this, act, ID_LOGIN, RtOther.class, new SameExecute.HttpBack<RtOther>() {
			@Override
			public void onHttpBack(RtOther rt, int code, String info) {
				if (code == SameExecute.HttpBack.CODE_SUCCESS) {
					// onLogin runs before the caller's callback, so the callback already sees the
					// new user data.
					onLogin(rt, "bind".equals(verb), account, password);
				}
				if (back != null) {
					back.onHttpBack(rt, code, info);
				}
			}
		});
	}

	// 保存登录结果。换了用户就重新全量下载；绑定时服务器已合并试用账户的数据，本地数据保留
	private void onLogin(RtOther rt, boolean isBind, String account, String password) {
		XmlUserLogin user = m_context.user;
		// A different uid means another account. The local database is cleared unless this is a
		// bind, and setting get_time_sync to 0 makes the next requestDownload count as a first
		// sync.
		if (user.user_id.intValue() != rt.uid.intValue()) {
			if (!isBind) {
				m_context.localDB.safeClear();
			}
			user.get_time_sync = 0L;
		}
		user.user_id = rt.uid;
		user.user_name = rt.uname;
		user.user_token = rt.token;
		user.user_status = rt.status;
		user.user_account = account;
		// An empty account, as in a trial login, leaves the shown account unchanged.
		if (account.length() > 0) {
			user.user_account_show = account;
		}
		user.user_password = password;
		m_context.isrun.islogin = XmlIsRun.YES;
		// Both the user and isrun are saved before AssistantApi hears about the login.
		PreferencesManager.putEx(m_context, user);
		PreferencesManager.putEx(m_context, m_context.isrun);
		AssistantApi.onHttpLogin(m_context);
	}

	// 退出登录（本地）：撤销请求，清空用户（保留显示的账户）和本地数据
	public void logout() {
		mStatusManager.cancelAll();
		XmlUserLogin user = m_context.user;
		String show = user.user_account_show;
		// Copies a fresh XmlUserLogin over the same object, so every holder of m_context.user sees
		// the reset. The shown account is read before the copy and put back after it.
		JsonUtil.copyShallow(new XmlUserLogin(), user, 0);
		user.user_account_show = show;
		m_context.isrun.islogin = XmlIsRun.NO;
		PreferencesManager.putEx(m_context, user);
		PreferencesManager.putEx(m_context, m_context.isrun);
		m_context.localDB.safeClear();
		AssistantApi.onHttpLogout(m_context);
	}

	// ID_PASSWORD action "findpassword": phone
	public void requestFindPassword(String phone, SameExecute.HttpBack<RtBase> back) {
		new SameExecute<RtBase>(this, action("findpassword", "phone", phone), ID_PASSWORD, RtBase.class, back);
	}

	// ID_PASSWORD action "changepassword": oldpassword, newpassword（错误码305旧密码错误，100新密码长度不对）
	public int requestChangePassword(String oldPwd, String newPwd, final SameExecute.HttpBack<RtBase> back) {
		// The hash is stored only on success, so a failed change keeps the old MD5 for
		// requestLoginAgain.
		final String md5 = MD5.encode(newPwd);
		String act = action("changepassword", "oldpassword", MD5.encode(oldPwd), "newpassword", md5);
		new SameExecute<RtBase>(this, act, ID_PASSWORD, RtBase.class, new SameExecute.HttpBack<RtBase>() {
			@Override
			public void onHttpBack(RtBase rt, int code, String info) {
				if (code == SameExecute.HttpBack.CODE_SUCCESS) {
					m_context.user.user_password = md5;
					PreferencesManager.putEx(m_context, m_context.user);
				}
				back.onHttpBack(rt, code, info);
			}
		});
		return ID_PASSWORD;
	}

	// ================================ 我的名片

	// ID_MYCENTER action "myinfo": 无字段；有名片时存入"myinfo"
	public void getMyInfo(final SameExecute.HttpBack<RtMyInfo> back) {
		new SameExecute<RtMyInfo>(this, action("myinfo"), ID_MYCENTER, RtMyInfo.class, new SameExecute.HttpBack<RtMyInfo>() {
			@Override
			public void onHttpBack(RtMyInfo rt, int code, String info) {
				// A successful reply with an empty cards array is passed to the caller but not
				// saved.
				if (code == SameExecute.HttpBack.CODE_SUCCESS && rt.cards.length > 0) {
					RtMyInfo.saveLocalPreferences(m_context, rt);
				}
				back.onHttpBack(rt, code, info);
			}
		});
	}

	// ID_MYINFO_EDIT action "myinfoedit": card(ModCard), areacode, areaname
	public void requestMyinfoEdit(ModCard card, DataItemDetail item, SameExecute.HttpBack<RtBase> back) {
		String act = action("myinfoedit", "card", card,
				"areacode", item.getString("areacode"), "areaname", item.getString("areaname"));
		new SameExecute<RtBase>(this, act, ID_MYINFO_EDIT, RtBase.class, back);
	}

	// ID_CARDINFORMATION_EDIT action "cardinfo": name, duty, coname, areacode, areaname, time(毫秒)
	public void requestCardInformation(String name, String duty, String coname, String areacode,
			String areaname, long time, SameExecute.HttpBack<RtBase> back) {
		String act = action("cardinfo", "name", name, "duty", duty, "coname", coname,
				"areacode", areacode, "areaname", areaname, "time", time);
		new SameExecute<RtBase>(this, act, ID_CARDINFORMATION_EDIT, RtBase.class, back);
	}

	// ID_AREADICT action "areadict": code（上一级地区的代码，"0"为第一级）
	public void requestAreaDict(String code, SameExecute.HttpBack<RtAreaDict> back) {
		new SameExecute<RtAreaDict>(this, action("areadict", "code", code), ID_AREADICT, RtAreaDict.class, back);
	}

	// ID_GETAREA_GPS action "areabygps": lng, lat
	public void requestAreaByGPS(String lng, String lat, SameExecute.HttpBack<RtGetAreaByGPS> back) {
		new SameExecute<RtGetAreaByGPS>(this, action("areabygps", "lng", lng, "lat", lat), ID_GETAREA_GPS,
				RtGetAreaByGPS.class, back);
	}

	// ================================ 同步

	// ID_SYNC action "upload": cards, tags, tagcards, notes
	public void requestSync(ModCard[] cards, ModTag[] tags, ModTagcard[] tagcards, ModNote[] notes,
			SameExecute.HttpBack<RtBase> back) {
		String act = action("upload", "cards", cards, "tags", tags, "tagcards", tagcards, "notes", notes);
		new SameExecute<RtBase>(this, act, ID_SYNC, RtBase.class, back);
	}

	// ID_HTTP action "upload": 同requestSync，供页面直接提交
	public void requestHttp(ModCard[] cards, ModTag[] tags, ModTagcard[] tagcards, ModNote[] notes,
			SameExecute.HttpBack<RtBase> back) {
		// The body is the same as requestSync, but the id differs, so cancelOne(ID_HTTP) leaves
		// the sync requests running.
		String act = action("upload", "cards", cards, "tags", tags, "tagcards", tagcards, "notes", notes);
		new SameExecute<RtBase>(this, act, ID_HTTP, RtBase.class, back);
	}

	// ID_SYNC action "download": time（上次同步的服务器时间）；回复为RtFirstDownload的数据流
	public void requestDownload(long time, SameExecute.HttpBack<RtBase> back) {
		// m_oneCard at call time becomes the download's card, which lets onDownload run the
		// waiting page's runnable.
		download(action("download", "time", time), ID_SYNC, m_oneCard, null, true, back);
	}

	// ID_SYNC action "check": cids（久未处理的名片）；回复同requestDownload
	public void requestCheckError(List<ModCard> errors, SameExecute.HttpBack<RtBase> back) {
		// An empty list sends nothing, and the callback is then never called.
		if (errors.size() > 0) {
			download(action("check", "cids", cids(errors.toArray(new ModCard[errors.size()]))),
					ID_SYNC, m_oneCard, errors, false, back);
		}
	}

	// ID_HTTP action "check": cids（进入详情的未完成名片）；回复同requestDownload
	public void requestCheckError(ModCard card) {
		if (card != null) {
			// Only states 0, 1 and 2 are checked; any other state, or a null card, sends nothing.
			// isSync is false, so get_time_sync is left alone.
			switch (card.getState()) {
			case 0:
			case 1:
			case 2:
				download(action("check", "cids", cids(new ModCard[] {card})), ID_HTTP, card, null, false, null);
				break;
			}
		}
	}

	// 名片有改动（如删除）时立即同步
	public void onUploadCard(ModCard card) {
		m_context.sync.syncImmediately();
	}

	/**
	 * Keeps the order, so cards with cids "a" and "b" give ["a", "b"].
	 */
	private static String[] cids(ModCard[] cards) {
		String[] rt = new String[cards.length];
		for (int i = 0; i < cards.length; i++) {
			rt[i] = cards[i].cid;
		}
		return rt;
	}

	// 下载的数据流边解码边存库（ChildApi.decodeDownload）
	private void download(String act, int id, final ModCard one, List<ModCard> errors, final boolean isSync,
			final SameExecute.HttpBack<RtBase> back) {
		// first is fixed when the request is built: it is true only for a sync started while
		// get_time_sync is 0.
		final boolean first = isSync && m_context.user.get_time_sync == 0;
		final ChildApi.DownloadBuf buf = new ChildApi.DownloadBuf(m_context, one, errors);
		new SameExecute<RtBase>(this, act, id, RtBase.class, new SameExecute.HttpBack<RtBase>() {
			@Override
			public void onHttpBack(RtBase rt, int code, String info) {
				if (code == SameExecute.HttpBack.CODE_SUCCESS) {
					onDownload(rt, buf, one, isSync, first);
				}
				if (back != null) {
					back.onHttpBack(rt, code, info);
				}
			}
		}) {
			@Override
			public void onPostBefore() {
				if (first) {
					// Marks the first sync as running before the post; onPostAfter marks it
					// stopped, so the status brackets the request.
					m_context.eventAssistant.setAlways(ASSISTANT_FIRSTSYNC, ASSISTANT_FIRSTSYNC_RUN);
				}
			}

			@Override
			public RtBase onPostDecode(InputStream megStream) {
				// Replaces the default decoding, so the reply stream is read by ChildApi into buf
				// and the counts end up in buf.
				return ChildApi.decodeDownload(megStream, buf);
			}

			@Override
			public void onPostAfter() {
				if (first) {
					m_context.eventAssistant.setAlways(ASSISTANT_FIRSTSYNC, ASSISTANT_FIRSTSYNC_STOP);
				}
			}
		};
	}

	// 下载结束：记下同步时间，通知各页面
	private void onDownload(RtBase rt, ChildApi.DownloadBuf buf, ModCard one, boolean isSync, boolean first) {
		// 下载中切换了用户
		if (buf.user_id != m_context.user.user_id.intValue()) {
			return;
		}
		// Only sync downloads with a positive server time move get_time_sync forward. Check
		// downloads, and replies without a time, keep the old value.
		if (isSync && rt.time != null && rt.time > 0) {
			m_context.user.get_time_sync = rt.time;
			PreferencesManager.putEx(m_context, m_context.user);
			// onHttpDownload is called only while the HTTP status is not yet DOWNLOADED.
			if (m_context.eventAssistant.getStatus(ASSISTANT_HTTP) != ASSISTANT_HTTP_DOWNLOADED) {
				AssistantApi.onHttpDownload(m_context);
			}
		}
		// This is set on each successful download, so a later download that is not the first
		// resets it to false.
		m_context.other2.firstSyncNeedRefresh = first;
		// Each listener is read once into a local, so an unregister on another thread between the
		// null check and the call cannot make the call fail on null.
		UpdateAll all = m_all;
		if (all != null) {
			all.onUpdateAll(buf.num_cards, buf.num_tags, buf.num_tagcards, buf.num_notes);
		}
		UpdateRecent recent = m_recent;
		if (recent != null) {
			recent.onUpdateRecent(buf.num_cards, buf.num_tags, buf.num_tagcards, buf.num_notes);
		}
		// 打钩的名片已下载到
		ModCard oneCard = m_oneCard;
		Runnable run = m_oneRun;
		// The runnable fires only when this download was for the card the page registered, both
		// registration fields are still set, and buf.m_cid is null.
		if (one != null && buf.m_cid == null && oneCard != null && run != null && one.cid.equals(oneCard.cid)) {
			run.run();
		}
	}

	// ================================ 其它请求

	// ID_COUNT action "count": appid, mid, logs(ModLog[])
	public void requestCount(ModLog[] logs, SameExecute.HttpBack<RtCount> back) {
		String act = action("count", "appid", m_context.system.m_count_appid,
				"mid", m_context.phoneInfo.m_machine_id, "logs", logs);
		new SameExecute<RtCount>(this, act, ID_COUNT, RtCount.class, back);
	}

	// ID_ADVERTISEMENT action "ad": 无字段
	public void requestAdvertisement(SameExecute.HttpBack<RtAd> back) {
		new SameExecute<RtAd>(this, action("ad"), ID_ADVERTISEMENT, RtAd.class, back);
	}

	// ID_RSS action "rss": keyword
	public int requestRss(String keyword, SameExecute.HttpBack<RtRss> back) {
		new SameExecute<RtRss>(this, action("rss", "keyword", keyword), ID_RSS, RtRss.class, back);
		// Returns the id for cancelOne, like requestCardDetails.
		return ID_RSS;
	}

	// ID_CARD_DETAILS action "details": cid
	public int requestCardDetails(String cid, SameExecute.HttpBack<RtCardDetails> back) {
		new SameExecute<RtCardDetails>(this, action("details", "cid", cid), ID_CARD_DETAILS, RtCardDetails.class, back);
		return ID_CARD_DETAILS;
	}

	// ID_PUSH action "push": 无字段；回复RtPush，time为推送的服务器时间，message.type为0即无推送
	public void requestPush(SameExecute.HttpBack<RtPush> back) {
		new SameExecute<RtPush>(this, action("push"), ID_PUSH, RtPush.class, back);
	}

	// ID_MAK_TIPS action "tips": 无字段；message不为空即有服务器通知
	public void requestServerTips(final SameExecute.HttpBack<RtServerMaintain> back) {
		new SameExecute<RtServerMaintain>(this, action("tips"), ID_MAK_TIPS, RtServerMaintain.class,
				new SameExecute.HttpBack<RtServerMaintain>() {
			@Override
			public void onHttpBack(RtServerMaintain rt, int code, String info) {
				if (code == SameExecute.HttpBack.CODE_SUCCESS) {
					// A null or empty message counts as no notice. Listeners are then given a null
					// type along with the message.
					boolean has = !TextUtils.isEmpty(rt.message);
					m_context.other.serversHasNotice = has;
					// The type is stored even when there is no message.
					m_context.other.serverstype = rt.type;
					UpdateAll all = m_all;
					if (all != null) {
						all.onUpdateNotice(has ? rt.type : null, rt.message);
					}
				}
				back.onHttpBack(rt, code, info);
			}
		});
	}

	// ID_UPDATAINFO action "update": ver（当前版本号）
	public void requestUpdateApp(SameExecute.HttpBack<RtUpdateInfo> back) {
		new SameExecute<RtUpdateInfo>(this, action("update", "ver", m_context.phoneInfo.m_version), ID_UPDATAINFO,
				RtUpdateInfo.class, back);
	}

	// ID_TIME_LINE action "updatemeet": meet(ModUpdateMeet[])
	public void requestTimelineUpdate(ModTimeline.ModUpdateMeet[] meet, SameExecute.HttpBack<RtBase> back) {
		new SameExecute<RtBase>(this, action("updatemeet", "meet", meet), ID_TIME_LINE, RtBase.class, back);
	}

	// ID_TIME_LINE action "deletemeet": meet(ModDeleteMeet[])
	public void requestTimelineDelete(ModTimeline.ModDeleteMeet[] meet, SameExecute.HttpBack<RtBase> back) {
		new SameExecute<RtBase>(this, action("deletemeet", "meet", meet), ID_TIME_LINE, RtBase.class, back);
	}

	// ID_COMPANY_STRUCTURE action "rank": coname, type
	public void requestCompanyStructure(String coname, String type, SameExecute.HttpBack<RtCompanyStructure> back) {
		new SameExecute<RtCompanyStructure>(this, action("rank", "coname", coname, "type", type),
				ID_COMPANY_STRUCTURE, RtCompanyStructure.class, back);
	}

	// ID_RELATE_CARD action "getrelation": cid
	public void requestRelateCard(String cid, SameExecute.HttpBack<RtRelateCard> back) {
		new SameExecute<RtRelateCard>(this, action("getrelation", "cid", cid), ID_RELATE_CARD, RtRelateCard.class, back);
	}

	// ID_RELATE_CARD action "saverelation": cid, relatecardids（该名片的全部关联名片）
	public void saveRelateCard(String cid, String[] relateids, SameExecute.HttpBack<RtRelateCard> back) {
		new SameExecute<RtRelateCard>(this, action("saverelation", "cid", cid, "relatecardids", relateids),
				ID_RELATE_CARD, RtRelateCard.class, back);
	}

	// ID_SETPHOTO_STATUS action "setphotostatus": cid, type("a"正面,"b"反面), status(1原图,2裁切图)
	public void requestSetCardPhotoStatus(String cid, String type, String status,
			SameExecute.HttpBack<RtSetCardPhotoStatus> back) {
		new SameExecute<RtSetCardPhotoStatus>(this, action("setphotostatus", "cid", cid, "type", type, "status", status),
				ID_SETPHOTO_STATUS, RtSetCardPhotoStatus.class, back);
	}

	// ID_GETSHARECARD action "getshare": cid, shareuid, key
	public void getUserShareInformation(String cid, int uid, String key, SameExecute.HttpBack<RtGetShareCard> back) {
		new SameExecute<RtGetShareCard>(this, action("getshare", "cid", cid, "shareuid", uid, "key", key),
				ID_GETSHARECARD, RtGetShareCard.class, back);
	}

	// ID_DOWNLOADSHARECARD action "downloadshare": cid, shareuid, key
	public void downloadShareCard(String cid, int uid, String key, SameExecute.HttpBack<RtGetShareCard> back) {
		new SameExecute<RtGetShareCard>(this, action("downloadshare", "cid", cid, "shareuid", uid, "key", key),
				ID_DOWNLOADSHARECARD, RtGetShareCard.class, back);
	}

	// ID_ADDSHARECARD action "addshare": cid
	public void addShareCard(String cid, SameExecute.HttpBack<RtBase> back) {
		new SameExecute<RtBase>(this, action("addshare", "cid", cid), ID_ADDSHARECARD, RtBase.class, back);
	}

	// ID_GET_ATTACHMENT_LIST action "getattach": cid
	public void requestAttachment(String cid, SameExecute.HttpBack<RtCardAttachment> back) {
		new SameExecute<RtCardAttachment>(this, action("getattach", "cid", cid), ID_GET_ATTACHMENT_LIST,
				RtCardAttachment.class, back);
	}

	// ID_GET_ATTACHMENT_LIST action "delattach": cid, aid（服务器上已无此附件时errcode为"203"）
	public void requestDeleteAttachment(ModCardAttachment one, SameExecute.HttpBack<RtDeleteAttachment> back) {
		// This uses the same id as the attachment list request, so cancelling that id also cancels
		// a pending delete.
		new SameExecute<RtDeleteAttachment>(this, action("delattach", "cid", one.cid, "aid", one.aid),
				ID_GET_ATTACHMENT_LIST, RtDeleteAttachment.class, back);
	}

	// ID_MERGE_LABEL action "mergetag": tagname, tagid（新标签）, tagcolor, oldtagids, cids
	public void mergeTag(String name, String tagid, int color, String[] oldtagids, String[] cids,
			SameExecute.HttpBack<ReTagCard> back) {
		String act = action("mergetag", "tagname", name, "tagid", tagid, "tagcolor", color,
				"oldtagids", oldtagids, "cids", cids);
		new SameExecute<ReTagCard>(this, act, ID_MERGE_LABEL, ReTagCard.class, back);
	}

	// ID_ACCURATE_RECOGNITION action "speedup": cid
	public void requestSpeedUp(ModCard card, SameExecute.HttpBack<RtBase> back) {
		new SameExecute<RtBase>(this, action("speedup", "cid", card.cid), ID_ACCURATE_RECOGNITION, RtBase.class, back);
	}

	// ID_CARD_LOG action "uploadlocal": locals(ModCardLocal[]: cid, lnt, lat, time)
	public void requestUploadLocal(ModCardLocal[] locals, SameExecute.HttpBack<RtBase> back) {
		new SameExecute<RtBase>(this, action("uploadlocal", "locals", locals), ID_CARD_LOG, RtBase.class, back);
	}

	// ================================ 图片地址（v、check为MD5(uid+cid/aid)）

	public String requestGetImageUrl(String cid, String v) {
		// Fills the ID_GET_IMAGE URL template with cid and then v. The other five image URL
		// methods differ only in the template id.
		return String.format(urls.get(ID_GET_IMAGE), cid, v);
	}

	public String requestGetQImageUrl(String cid, String v) {
		return String.format(urls.get(ID_GET_QIMAGE), cid, v);
	}

	public String requestGetImageUrlBack(String cid, String v) {
		return String.format(urls.get(ID_GET_IMAGE_BACK), cid, v);
	}

	public String requestGetCutImageUrlBack(String cid, String v) {
		return String.format(urls.get(ID_GET_IMAGE_BACK_CUT), cid, v);
	}

	public String requestGetImageUrlAttachment(String aid, String check) {
		return String.format(urls.get(ID_GET_IMAGE_ATTACHMENT), aid, check);
	}

	public String requestGetLogoUrlAttachment(String aid, String check) {
		return String.format(urls.get(ID_GET_LOGO_ATTACHMENT), aid, check);
	}

	// ================================ httpup：{"sys":RqSys,"action":动词,"data":数据}，图片接在其后

	// httpup ID_PING action "ping": data RqPing{verifystr}
	public void requestPing(HttpBack<RpBase> back) {
		RqPing rq = new RqPing();
		// The machine id and the network time are joined as text before hashing. No file is
		// passed, so the ping carries data only.
		rq.verifystr = MD5.encode(m_context.phoneInfo.m_machine_id + m_context.netTime.getNetTime());
		upload("ping", rq, null, ID_PING, back);
	}

	// httpup ID_UPLOAD action "upload": data RqUploadPic, type按文件名(_b反面,_p自己名片,其余正面), mode "1"
	public void requestUpload(String cid, Integer source, File file, HttpBack<RpBase> back) {
		// The file name decides the picture type, and mode is "1".
		uploadPic(ID_UPLOAD, cid, source, file, picType(file), "1", "", back);
	}

	// httpup ID_UPLOADGD: 同requestUpload
	public void requestUploadGD(String cid, Integer source, File file, HttpBack<RpBase> back) {
		uploadPic(ID_UPLOADGD, cid, source, file, picType(file), "1", "", back);
	}

	// httpup ID_UPLOAD action "upload": 手工录入名片的正面, type "a", mode "2"
	public void requestMIFrontUpload(String cid, Integer source, File file, HttpBack<RpBase> back) {
		uploadPic(ID_UPLOAD, cid, source, file, "a", "2", "", back);
	}

	// httpup ID_UPLOAD action "upload": type("a"/"b"/"p"), mode("1"原图,"3"裁切图,"5"求四角,"7"按position裁切), position
	public void requestUploadEditCard(String cid, Integer source, File file, String type, String mode,
			String position, HttpBack<RpBase> back) {
		uploadPic(ID_UPLOAD, cid, source, file, type, mode, position, back);
	}

	// httpup ID_UPLOADGD: 同requestUploadEditCard
	public void requestGDUploadEditCard(String cid, Integer source, File file, String type, String mode,
			String position, HttpBack<RpBase> back) {
		uploadPic(ID_UPLOADGD, cid, source, file, type, mode, position, back);
	}

	// httpup ID_UPLOAD_ATTACHMENT action "upload": 附件的本地图片（找不到时只传数据）
	public void requestUploadAttachment(ModCardAttachment one, HttpBack<RpBase> back) {
		// The lookup with both flags false is tried first; when it finds nothing on disk, the
		// lookup with both flags true is used.
		File file = UploadPictureTool.getAttachmentFile(m_context, one.aid, false, false);
		if (file == null || !file.exists()) {
			file = UploadPictureTool.getAttachmentFile(m_context, one.aid, true, true);
		}
		// If the file is still missing, upload() sends the request without a file.
		requestUploadSingleAttachment(one.cid, one.aid, one.source, file, back);
	}

	// httpup ID_UPLOAD_ATTACHMENT action "upload": data RqUploadAttachment{files[{source,attach_uuid,card_uuid}],pkey,psign,ptime}
	public void requestUploadSingleAttachment(String cid, String aid, Integer source, File file,
			HttpBack<RpBase> back) {
		RqUploadAttachment.SubFiles one = new RqUploadAttachment.SubFiles();
		one.source = source;
		one.attach_uuid = aid;
		one.card_uuid = cid;
		RqUploadAttachment rq = new RqUploadAttachment();
		rq.files = new RqUploadAttachment.SubFiles[] {one};
		rq.ptime = m_context.netTime.getNetTime();
		rq.pkey = m_context.phoneInfo.m_machine_id;
		// Signs with the same pkey and ptime that go in the request, so the server can check the
		// sign against them.
		rq.psign = sign(rq.pkey, rq.ptime);
		upload("upload", rq, file, ID_UPLOAD_ATTACHMENT, back);
	}

	// data RqUploadPic{files[{uuid(cid),size,type,mode,source,position}],pkey(mid),psign,ptime}
	private void uploadPic(int id, String cid, Integer source, File file, String type, String mode,
			String position, HttpBack<RpBase> back) {
		RqUploadPic.SubFiles one = new RqUploadPic.SubFiles();
		one.uuid = cid;
		// A null file gives size 0.
		one.size = (file == null) ? 0 : file.length();
		one.type = type;
		one.mode = mode;
		one.source = source;
		one.position = position;
		RqUploadPic rq = new RqUploadPic();
		rq.files = new RqUploadPic.SubFiles[] {one};
		rq.ptime = m_context.netTime.getNetTime();
		rq.pkey = m_context.phoneInfo.m_machine_id;
		rq.psign = sign(rq.pkey, rq.ptime);
		upload("upload", rq, file, id, back);
	}

	/**
	 * "_b" is checked before "_p", so "x_b_p.jpg" gives "b" and "x_p.jpg" gives "p"; any other
	 * name, or a null file, gives "a".
	 */
	private static String picType(File file) {
		String name = (file == null) ? "" : file.getName();
		if (name.contains("_b")) {
			return "b";
		}
		return name.contains("_p") ? "p" : "a";
	}

	// psign = MD5(uid + pkey + ptime)
	private String sign(String pkey, long ptime) {
		// This is string concatenation: uid 12, pkey "m" and ptime 100 hash the text "12m100".
		return MD5.encode(m_context.user.user_id + pkey + ptime);
	}

	private void upload(String verb, Object data, File file, int id, HttpBack<RpBase> back) {
		// The network time is read again here, apart from the ptime in data, and handed to the
		// httpup SameExecute.
		long time = m_context.netTime.getNetTime();
		// A file that is null or missing on disk picks the constructor without a file, so the
		// request still goes out with data only.
		if (file != null && file.exists()) {
			new cn.meldetro.ctrl.httpup.SameExecute<RpBase>(m_context, mAsyncUpload, verb, data, file, id, time,
					RpBase.class, back);
		} else {
			new cn.meldetro.ctrl.httpup.SameExecute<RpBase>(m_context, mAsyncUpload, verb, data, id, time,
					RpBase.class, back);
		}
	}

	// ================================

	// {"action":verb,"uid":…,"token":…,"client":"Android",随后为成对的字段名与值}
	private String action(String verb, Object... fields) {
		OrgObject oo = new OrgObject();
		try {
			oo.put("action", verb);
			// uid and token are read when the request is built, so they are those of the user
			// current at that moment.
			oo.put("uid", m_context.user.user_id);
			oo.put("token", m_context.user.user_token);
			oo.put("client", "Android");
			// Fields are name/value pairs, and the i + 1 < length test ignores a trailing name
			// with no value. A null value skips its pair: ("a", 1, "b", null) puts only "a".
			for (int i = 0; i + 1 < fields.length; i += 2) {
				if (fields[i + 1] != null) {
					oo.put((String) fields[i], JsonUtil.encode(fields[i + 1], ChildApi.startNotLine));
				}
			}
		} catch (OrgException ex) {
			// On a JSON error, whatever the object holds so far is still returned and sent.
			LogUtil.print(ex);
		}
		return oo.toString();
	}
}
