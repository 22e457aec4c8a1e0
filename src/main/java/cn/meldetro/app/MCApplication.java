/*
 * Application object that holds every app-wide model and helper as a public field. onCreate sets
 * up the image loader and a main-thread Handler. It runs init at once unless the task holds only
 * ActivityFlash, in which case the splash calls init on a background thread. init first fills the
 * persisted models from preferences, then builds the helpers, then loads the local database into
 * memory, and sets initFinish last.
 */
package cn.meldetro.app;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.os.Handler;

import cn.meldetro.app.camera.ShowCameraFirst;
import cn.meldetro.app.carddetail.FirstIntoCardDetaiShowTeaching;
import cn.meldetro.app.common.FirstLoginUmeng;
import cn.meldetro.app.constant.AppSettingStore;
import cn.meldetro.app.main.FirstIntoMainPage;
import cn.meldetro.ctrl.api.AdvertisementApi;
import cn.meldetro.ctrl.api.UsefulApi;
import cn.meldetro.ctrl.assistant.CountUtil;
import cn.meldetro.ctrl.assistant.FirstSync;
import cn.meldetro.ctrl.assistant.FocusOrBack;
import cn.meldetro.ctrl.assistant.UpdateAppUtil;
import cn.meldetro.ctrl.cache2.LogoMemory;
import cn.meldetro.ctrl.crash.CrashHandler;
import cn.meldetro.ctrl.db.LocalDB;
import cn.meldetro.ctrl.http.HttpDownload;
import cn.meldetro.ctrl.http.HttpString;
import cn.meldetro.ctrl.http.HttpUtil;
import cn.meldetro.ctrl.map.AddressAnalysis;
import cn.meldetro.ctrl.modelsxml.TmpOther;
import cn.meldetro.ctrl.modelsxml.TmpSettings;
import cn.meldetro.ctrl.modelsxml.TxtRemember;
import cn.meldetro.ctrl.modelsxml.XmlIsRun;
import cn.meldetro.ctrl.modelsxml.XmlOther;
import cn.meldetro.ctrl.modelsxml.XmlSettings;
import cn.meldetro.ctrl.modelsxml.XmlSystem;
import cn.meldetro.ctrl.modelsxml.XmlUserLogin;
import cn.meldetro.ctrl.shortmessageassistant.ShortMessageAssistantUtil;
import cn.meldetro.ctrl.sync.PushSaveCard;
import cn.meldetro.ctrl.sync.Sync;
import cn.meldetro.ctrl.sync.SyncNotice;
import cn.meldetro.ctrl.sync.SyncNotification;
import cn.meldetro.ctrl.timeline.TimelineMain;
import cn.meldetro.ctrl.uidata.UIDataUtil;
import cn.meldetro.ctrl.util.CameraLocalUpload;
import cn.meldetro.ctrl.util.LatestCard;
import cn.meldetro.ctrl.util.LockPatternUtil;
import cn.meldetro.ctrl.util.NetTime;
import cn.meldetro.ctrl.util.OneKeyRegister;
import cn.meldetro.ctrl.util.PartnerUtil;
import cn.meldetro.ctrl.util.PhoneInfo;
import cn.meldetro.ctrl.util.SpeedUp;
import cn.meldetro.ctrl.util.TimeUpHelper;
import cn.meldetro.ctrl.util.WifiUploadAgain;
import cn.meldetro.framework.GaoPreferences.PreferencesManager;
import cn.meldetro.framework.utils.AppUtil;
import cn.meldetro.module.quadrangle.QuadrangleCutCorner;
import cn.meldetro.module.util.EventAssistantUtil;
import cn.meldetro.module.util.ImageLoaderUtil;
import cn.meldetro.module.util.TimerAssistantUtil;

import com.nostra13.universalimageloader.core.ImageLoader;

import gao.pinyin.PinyinNameUtil;

public class MCApplication extends Application {
	/**
	 * Created in onCreate, which runs on the main thread, so posts to it run on that thread.
	 */
	public Handler handler;

	public TxtRemember remember;
	
	// models.xml
	public XmlUserLogin user;
	/**
	 * ActivityFlash updates the agreement fields of this object and saves it back through
	 * PreferencesManager.
	 */
	public XmlIsRun isrun;
	public XmlSystem system;
	public XmlSettings setting;
	/**
	 * TmpSettings and TmpOther are created fresh by each init and are not loaded from preferences.
	 */
	public TmpSettings setting2;
	public XmlOther other;
	public TmpOther other2;
	
	// main data
	public CameraLocalUpload camLcUp;
	public ShortMessageAssistantUtil msgAss;
	public LocalDB localDB;
	public HttpUtil httpUtil;
	public HttpDownload httpDownload;
	public HttpString httpString;
	public PinyinNameUtil pinyin;
	
	// control
	public UpdateAppUtil updateApp;
	public SyncNotice syncNotice;
	public SyncNotification syncNotification;
	public AddressAnalysis addressAnalysis;
	public CountUtil count;
	public Sync sync;
	public PushSaveCard pushSaveCard;
	public FirstSync firstSync;
	public TimeUpHelper timeUpHelper;
	public FirstLoginUmeng firstLoginUmeng; 
	// utils
	public TimerAssistantUtil timerAssistant;
	public EventAssistantUtil eventAssistant;
	public FocusOrBack focusOrBack;
	public UIDataUtil uidata;
	public PhoneInfo phoneInfo;
	public NetTime netTime;
	public LogoMemory logoMemory;
	public QuadrangleCutCorner cutCorner;
	public WifiUploadAgain wifiUpAgain;
	public PartnerUtil partnerUtil;
	public SpeedUp speedUp;
	
	public LatestCard latestCard;
	public OneKeyRegister oneKeyRegister;
	public TimelineMain timelineMain;
	public LockPatternUtil lockPatternUtil;
	
	// 首次相关引导页 类集合
	public FirstIntoMainPage firstIntoMainPage ;
	public FirstIntoCardDetaiShowTeaching firstIntoCardDetail;
	public ShowCameraFirst showCameraFirst;
	/**
	 * Set only as the last step of init; isInit reports it.
	 */
	private boolean initFinish;

	@Override public void onCreate() {
		super.onCreate();
		// The image loader is set up on every process start, whichever path init takes.
		ImageLoader.getInstance().init(ImageLoaderUtil.getConfig(this));
		handler = new Handler();
		// When the splash is the only activity in the task, init is left to ActivityFlash, which
		// runs it off the UI thread and passes itself in.
		if (!isLaunch()) {
			init(null);
		}
	}
	
	// 总的初始化
	public void init(Activity activity) {
		// Once a previous call has completed, later calls return immediately.
		if (isInit()) return;
		new CrashHandler(this);
		setting2 = new TmpSettings();
		other2 = new TmpOther();
		remember = new TxtRemember(this);
		user = new XmlUserLogin();
		isrun = new XmlIsRun();
		system = new XmlSystem();
		setting = new XmlSettings();
		other = new XmlOther();
		
		// Each Xml model is filled from saved preferences before any helper below is built.
		PreferencesManager.getEx(this, user);
		PreferencesManager.getEx(this, isrun);
		PreferencesManager.getEx(this, setting);
		PreferencesManager.getEx(this, system);
		PreferencesManager.getEx(this, other);
		// A stored flag of 1 turns on the static personal-card-detail update flag; any other value
		// leaves that flag unchanged.
		if (other.mIsNeedUpdate == 1) {
			AppSettingStore.PERSONAL_CARDDETAIL_UPDATE = true;
		}
		
		netTime = new NetTime();
		// The activity is null when init comes from onCreate, and is the splash screen when it
		// comes from ActivityFlash.
		phoneInfo = new PhoneInfo(this, activity);
		eventAssistant = new EventAssistantUtil(this);
		timerAssistant = new TimerAssistantUtil();
		pinyin = new PinyinNameUtil();
		
		localDB = new LocalDB(this);
		httpUtil = new HttpUtil(this);
		httpDownload = new HttpDownload();
		httpString = new HttpString();
		
		uidata = new UIDataUtil(this);
		focusOrBack = new FocusOrBack(this);
		
		sync = new Sync(this);
		syncNotice = new SyncNotice(this);
		syncNotification = new SyncNotification(this);
		
		addressAnalysis = new AddressAnalysis(this);
		count = new CountUtil(this);
		updateApp = new UpdateAppUtil(this);
		pushSaveCard = new PushSaveCard(this);
		firstSync = new FirstSync(this);
		logoMemory = new LogoMemory(this);
		latestCard = new LatestCard(this);
		oneKeyRegister = new OneKeyRegister();
		partnerUtil = new PartnerUtil(this);
		speedUp = new SpeedUp(this);
		msgAss = new ShortMessageAssistantUtil(this);
		
		// The corner size is 5 dip converted to pixels for the current screen density.
		cutCorner = new QuadrangleCutCorner(0xff9fc7df, AppUtil.dip2px(this.getResources(), 5));
		
		timeUpHelper = new TimeUpHelper(this);
		
		timelineMain = new TimelineMain(this);
		
		camLcUp = new CameraLocalUpload(this);
		
		lockPatternUtil = new LockPatternUtil(this);
		
		wifiUpAgain = new WifiUploadAgain(this);
		
		firstIntoMainPage = new FirstIntoMainPage(this);
		firstIntoCardDetail = new FirstIntoCardDetaiShowTeaching(this);
		showCameraFirst = new ShowCameraFirst(this);
		firstLoginUmeng = new FirstLoginUmeng(this);
		// The database is read into memory only after every helper has been created.
		localDB.safeRead2Mem();
		
		AdvertisementApi.setTime(this);
		// Set last, so isInit turns true only after all fields above are assigned.
		initFinish = true;
	}
	
	// 判断当前任务是否仅由启动页开启
	private boolean isLaunch() {
		// Returns false when no task info is available, when the task holds more than one
		// activity, or when reading the base activity throws.
		boolean rt = false;
		ActivityManager.RunningTaskInfo task = UsefulApi.getTaskInfo(this);
		if(task == null) return rt;
		// Example: a task with one activity whose base is ActivityFlash gives true, so onCreate
		// skips init.
		if(task.numActivities == 1) {
			try {
				String flashName = ActivityFlash.class.getName();
				String baseName = task.baseActivity.getClassName();
				rt = flashName.equals(baseName);
			} catch(Exception e) { e.printStackTrace(); }
		} return rt;
	}
	
	/**
	 * True once init has run to the end; before that, the fields it builds may still be null.
	 */
	public boolean isInit() {
		return this.initFinish;
	}
}
