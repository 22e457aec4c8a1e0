/*
 * Shows and keeps current the detail screen for the user's own business card, built from the card
 * and detail item that RtMyInfo loads from local storage. initViews loads that data before
 * creating the header controller and the personal module. initData then fills them, and the
 * company module, created in onCreate, has lifecycle calls forwarded to it. The shared card field
 * is refreshed from three places: a five-second network poll, four in-app broadcasts and photos
 * returned by onActivityResult. Work started from the timer, the share view and the popup reaches
 * the UI as numbered messages on CardDetailHandler.
 */
package cn.meldetro.app.carddetail;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PersistableBundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.meldetro.app.carddetail.view.CardDetailShareView;
import cn.meldetro.app.carddetail.view.RightSelectPopupWindow;
import cn.meldetro.app.cardprocessing.ActivityPersonalCardProcessing;
import cn.meldetro.app.constant.AppSettingStore;
import cn.meldetro.bcontacts.activity.R;
import cn.meldetro.ctrl.api.UsefulApi;
import cn.meldetro.ctrl.http.SameExecute;
import cn.meldetro.ctrl.models.ModCard;
import cn.meldetro.ctrl.models.RtMyInfo;
import cn.meldetro.ctrl.util.NetTime;
import cn.meldetro.framework.utils.DataItemDetail;
import cn.meldetro.module.widget.CommonTopView;
import cn.meldetro.module.widget.ScrollViewEx;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

// 使用的是ScrollViewEx

public class ActivityPersonalCardDetail extends BaseDetailActivity implements View.OnClickListener {
	public static final String CID = "CID";
	private CommonTopView mTopView;
	//顶部(包括照片名片)
	public ControlerPersonalHead controlerHead;
	//个人信息
	private ModulePersonal mPersonal;
	//公司信息
	private ModulePersonalCompany mCompany;
	
	
	public ScrollViewEx mScrollViewEx;
	private LinearLayout mHeadLayout;
	/**
	 * Re-read from the header layout on every scroll event; it stays 0 until the header has been
	 * laid out.
	 */
	private int mHeaderHeight = 0;
	/**
	 * Tracks whether the title currently shows the card name, so the edit-finished broadcast can
	 * refresh that name.
	 */
	private boolean isShowCardName = false;
	/**
	 * tab上部分 右上角的选择(三点图标)按钮
	 */
	private ImageButton mRightSelectBtn;
	/**
	 * tab上部分 右上角的选择(三点图标)按钮布局
	 */
	private LinearLayout mRightSelectLayout;
	/**
	 * "三点"窗口蒙布
	 */
	private View mRightSelectMatte;
	/**
	 *  "三点"弹出框
	 */
	private RightSelectPopupWindow mRightSelectPopupWindow;
	/**
	 * 那个分割view
	 */
	private View mCommSpiltView;
	/**
	 * 添加标签
	 */
	private ImageView mAddLabel = null;
    /**
     * 名片时间
     */
    private TextView mCardDate = null;
    /**
     * 分享view
     */
    private CardDetailShareView mCardDetailShareView;
	//成员变量
	/**
	 * 我自己 这里为true
	 */
	private DataItemDetail mItem = new DataItemDetail();
	/**
	 * Every getCardFromLocal call replaces this reference instead of changing the object, so a
	 * component handed the card earlier keeps the object it was given.
	 */
	private ModCard card = new ModCard();
	/**
	 * Passed to RightSelectPopupWindow as its last argument.
	 */
	private String isMyinfo = "ismyinfo";
	//activity是否刚创建
	private boolean mIsCreate = true;
	/**
	 * Last vertical scroll offset reported by the scroll listener.
	 */
	public int mScroll_Y = 0;
	// 详情页面刷新广播接收器
	private RefreshCardDetailReceiver mRefreshCardDetailReceiver;
	private SharedPreferences mCardDetailSharedPreferences ;
	/**
	 * 五秒去联网取一次数据
	 */
	private Timer mTimer ;
	/**
	 * Set while a back photo is expected. The poll clears it once the reloaded card has picbstatus
	 * 2, after asking the handler to refresh the header.
	 */
	private boolean mIsRefreshBack = false;
	// 保存中点击返回不响应
	public boolean mSaving = false;
	//-----------------------------override方法 与生命周期----------------------------------
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_card_personal_detail);
		// Created with savedInstanceState so the company module can restore its own state; its
		// onResume, onPause, onSaveInstanceState and onDestroy are forwarded from this activity.
		mCompany = new ModulePersonalCompany(this, savedInstanceState);
		mCompany.setCard(card);
		mCompany.refreshPersonalCompany(card);
	}

	@Override
	public void initViews() {
		//1 取得card
		getCardFromLocal();
		// Set on the item before it is handed to ControlerPersonalHead below.
		mItem.setBooleanValue("ismyinfo", true);
		//2 初始化变量
		mPersonal = new ModulePersonal(this);
		mPersonal.setCard(card);
		//3 初始化顶部
		controlerHead = new ControlerPersonalHead(this,findViewById(R.id.card_detail_head_ll),mItem);
		
		mTopView = (CommonTopView) findViewById(R.id.card_detail_topView);
		mTopView.setTitle(R.string.contact_detail);
		mTopView.setGoBackVisible(true);
		mTopView.setGoBackClick(true);
		mRightSelectBtn = mTopView.getmRightImageViewButton();
		mRightSelectBtn.setVisibility(View.VISIBLE);
		mRightSelectLayout = mTopView.getmRightSelectLayout();
		mRightSelectMatte = findViewById(R.id.carddetail_rightselect_matte);
		// A tap anywhere in the right-hand layout opens the three-dot popup, not just a tap on the
		// button itself.
		mRightSelectLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				rightImgBtnClick();
			}
		});
		//那个黑色线
		mCommSpiltView = findViewById(R.id.card_detail_comm_ll_spiltview);
		mCommSpiltView.setVisibility(View.GONE);
		mAddLabel = (ImageView) findViewById(R.id.card_detail_remarklabel_info_right_image);
		mAddLabel.setOnClickListener(this);
		//名片时间
	    mCardDate = (TextView)findViewById(R.id.card_detail_carddate_info_number);
		//4 屏幕滑动事件
		initScrollView();
		//5 初始化广播接收器
		initBroadcastCardDetail();
		//6 初始化分享view
		initShareView();
		//7 初始化定时器
		initTimer();
	}
	//正反面照片对比
	private void checkPhotoBackStatus(){
		// Checked only when the back photo is empty or still a local SD-card path. If
		// CardDetailUtility returns at least two photos and the second is non-empty, the flag is
		// raised so the poll refreshes the header later.
		if(TextUtils.isEmpty(card.picb)
				|| card.picb.contains(AppSettingStore.SDCARD_PATH)){
			List<String> lists = CardDetailUtility.getCardDetailPhoto(this, card, true);
			if(lists.size() > 1){
				String backphoto = lists.get(1);
				if(!TextUtils.isEmpty(backphoto)){
					mIsRefreshBack = true;
				}
			}	
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		mCompany.onResume();
		// With no front photo there is nothing to redraw, so the teaching view and the photo
		// refresh are skipped.
		if(!TextUtils.isEmpty(card.pic)){
			controlerHead.setTeachingView();
			controlerHead.mCardPhotoVeiw.refreshPhoto(card, "card",true,true);
		}
	}

	@Override
	public void onPause() {
		// Edited photos are saved before the company module pauses and before super.onPause runs.
		controlerHead.saveEditPhoto();
		mCompany.onPause();
		super.onPause();
	}

	@Override
	public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
		super.onSaveInstanceState(outState, outPersistentState);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		mCompany.onSaveInstanceState(outState);
		super.onSaveInstanceState(outState);
	}
	
	private void getCardFromLocal(){
		// Reloads both the card and the detail item; mItem is appended to, not replaced.
		card = RtMyInfo.getCardFromLocal(mcApp);
		mItem.append(RtMyInfo.getDataItemDetailFromLocal(mcApp));
	}
	private void initTimer(){
		// Delay 0 and period 5000 ms, so the first poll runs immediately. The task runs on the
		// Timer's own thread, which is why it touches the UI only through handler messages.
		mTimer = new Timer();
		mTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				//5秒去联网取一次数据,比对下并刷新UI
				if (UsefulApi.isNetAvailable(mcApp)) {
					mcApp.httpUtil.getMyInfo(new SameExecute.HttpBack<RtMyInfo>(){
						@Override
						public void onHttpBack(RtMyInfo rt, int code, String info) {
							// Reloads the local card whatever the response code is.
							getCardFromLocal();
							// 背面出来后刷新
							if (mIsRefreshBack
									&& card.picbstatus == 2) {
								Message msg = new Message();
								msg.what = 3;
								CardDetailHandler.sendMessage(msg);
								mIsRefreshBack = false;
							}

							// Message 5 is queued after every response so the handler can check
							// whether the big photo needs redrawing.
							Message msg = new Message();
							msg.what = 5;
							CardDetailHandler.sendMessage(msg);
						}
					});
				}
			}
		}, 0, 5000);
	}
	private void initBroadcastCardDetail()
	{
        // The null check keeps the receiver from being registered twice.
        if(mRefreshCardDetailReceiver == null)
        {
        	mRefreshCardDetailReceiver = new RefreshCardDetailReceiver();
 	        IntentFilter intentFilter = new IntentFilter();
 	        intentFilter.addAction("card.personaledit.finish");
 	        intentFilter.addAction("cardperosonaldetail.fresh.gps.data");
 	        intentFilter.addAction("cardperosonaldetail.fresh.detai.finish");
 	        intentFilter.addAction("cardpicture.change.finish");
 	        // From API 33 the receiver is registered with RECEIVER_NOT_EXPORTED, so broadcasts
 	        // from other apps are not delivered to it.
 	        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
 	        	registerReceiver(mRefreshCardDetailReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
 	        } else {
 	        	registerReceiver(mRefreshCardDetailReceiver, intentFilter);
 	        }
        }

	}

	private void initShareView()
	{
		mCardDetailShareView = (CardDetailShareView) findViewById(R.id.card_detail_personal_share_view);
		mCardDetailShareView.setCard(card);
		// A QR-code tap becomes message 1, which shows the QR code over the popup matte.
		mCardDetailShareView.setCallback(new CardDetailShareView.CardDetailShareViewCallBack() {
			@Override
			public void onQrCodeClick() {
				Message msg = new Message();
				msg.what = 1;
				CardDetailHandler.sendMessage(msg);
			}
		});
	}

	private void initScrollView()
	{
		mScrollViewEx = (ScrollViewEx) findViewById(R.id.card_detail_scrollviewex);
		mHeadLayout = (LinearLayout) findViewById(R.id.card_detail_head_ll);
		mScrollViewEx.setScrollViewListener(new ScrollViewEx.ScrollViewListener() {
			@Override
			public void onScrollChanged(ScrollViewEx scrollView, int x, int y, int oldx, int oldy) {
				//-----滚动超过顶部高度时标题显示名片姓名 否则显示默认标题
				mHeaderHeight = mHeadLayout.getHeight();
				// For example, with a 300 px header a scroll to y=301 shows the card name, while
				// y=300 or an unmeasured height of 0 restores the default title.
				if (mHeaderHeight > 0 && y > mHeaderHeight) {
					mTopView.setCardNamePosition(card);
					isShowCardName = true;
				} else {
					mTopView.setCardTitle(R.string.contact_detail);
					isShowCardName = false;
				}
				mScroll_Y = y;
			}
		});
	}
	@Override
	public void initData() 
	{
		//进去判断我自己的信息
		mcApp.uidata.onEnterCardDetail(card);
		//刷新顶部数据
		controlerHead.refreshHead(card);
		//刷新
		mPersonal.refreshPersonal(card);
		// Formats the card's creation time for the date row.
		mCardDate.setText(NetTime.Time2String2(card.createtime));
		//正反面背景对比，查看反面照片状态是否改变
		checkPhotoBackStatus();
		// The boolean result is ignored here; only handler case 5 uses it to redraw the photo.
		CardDetailUtility.cleanOldCardBigPhoto(mcApp,card);
	}
	@Override
	protected void onStart() 
	{
		super.onStart();
		//延迟滚动到顶部，只在首次执行
		mScrollViewEx.postDelayed(new Runnable() {
			@Override
			public void run() {
				if(mIsCreate){
					mScrollViewEx.scrollTo(0, 0);
					mIsCreate = false;
				}
			}
		}, 500);
	}
	@Override
	protected void onStop() 
	{
		super.onStop();
	}
	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		controlerHead.onDestory();
		mCompany.onDestroy();
		// Cancelling the timer stops later polls from posting messages after the activity is gone.
		mTimer.cancel();
		unregisterReceiver(mRefreshCardDetailReceiver);
	}
	@Override
	public ModCard getCard() 
	{
		return card;
	}
	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		 // Without extras there is no picture path to read.
		 if(data == null || data.getExtras() ==null){
			 return;
		 }
		// Processing continues only when the result code equals RESULT_CANCELED.
		if(resultCode != RESULT_CANCELED){
			return;
		}
		//拍照返回
		String picturePath = data.getExtras().getString("picturePath"); 
		if(TextUtils.isEmpty(picturePath)){
			return;
		}
		//没有正面照片时跳到名片处理页
		if(TextUtils.isEmpty(card.pic)){
			CardDetailUtility.setCardDetailOldTime(mcApp, card.createtime);
			Intent intent = new Intent(this, ActivityPersonalCardProcessing.class);
			startActivity(intent);
			finish();
			return;
		}
		
		// The parity of the photo view's index picks the side: 0 or 2 sets the front photo, while
		// 1 or 3 sets the back photo and raises mIsRefreshBack.
		int index = controlerHead.mCardPhotoVeiw.mIndex;
		if(index % 2 == 0){
			card.pic = picturePath;
		}else {
			card.picb = picturePath;
			mIsRefreshBack = true;
		}
		controlerHead.mCardPhotoVeiw.refreshPhoto(card, "card",true,false);
		//保存到本地
		mCardDetailSharedPreferences = mcApp.getSharedPreferences("myinfo", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = mCardDetailSharedPreferences.edit();
		editor.putString("pic", card.pic);
		editor.putString("picb", card.picb);
		editor.commit();
	}
	@Override
	public void onClick(View v) 
	{
		v.getId();
	}

	/**
	 * 监听点击 三点时间
	 */
	@Override
	protected void rightImgBtnClick() {
		// Built once on the first tap and reused afterwards. It gets the handler so it can post
		// messages to this activity.
		if (mRightSelectPopupWindow == null) {
			mRightSelectPopupWindow = new RightSelectPopupWindow(ActivityPersonalCardDetail.this,mRightSelectBtn,mRightSelectMatte,card,CardDetailHandler,isMyinfo);
			mRightSelectPopupWindow.setCallBack(new RightSelectPopupWindow.RightSelectViewCallBack() {
				@Override
				public void toActivityEdit() {
					//跳到个人名片编辑页
					Intent intentEdit = new Intent(ActivityPersonalCardDetail.this,ActivityPersonalCardEdit.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("CARD", card);
					intentEdit.putExtras(bundle);
					startActivity(intentEdit);
				}

				@Override
				public void setTitleBarColor(boolean isshowpop) {
					// The status bar takes the matte colour while the popup is showing and the
					// fixed blue otherwise.
					if(isshowpop)
						setStatusbarColor(getResources().getColor(R.color.carddetail_matte_bg));
					else
						setStatusbarColor(Color.parseColor("#01a9f0"));
				}
				@Override
				public void cleanData() {
					// These locals shadow the card field. Local storage is overwritten with an
					// empty card and item and temporary photos are cleared, but the field on
					// screen keeps its data.
					ModCard card = new ModCard();
					DataItemDetail item = new DataItemDetail();
					RtMyInfo.saveLocalPreferences(mcApp, card, item);
					RtMyInfo.clearTempPhoto(mcApp);
				}
			});
		}
		
		// Hides the arrow 100 ms after the popup is asked to show.
		mTopView.postDelayed(new Runnable() {
			@Override
			public void run() {
				mTopView.getRightSelectArraw().setVisibility(View.GONE);
			}
		}, 100);
		
		mRightSelectPopupWindow.showWindow();
	}
	@Override
	protected void goBackButtonClick() 
	{
		// While mSaving is true the top-bar back button is ignored, and onBackPressed below
		// applies the same rule.
		if (mSaving == false) {
			super.goBackButtonClick();
		}
			
	}

	@Override
	public void onBackPressed()
	{
		if (mSaving == false) {
			super.onBackPressed();
		}
	}
	//-------------------内部类和handler--------------------
	/**
	 * 详情页面广播回调
	 * 
	 */
	private class RefreshCardDetailReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent) 
		{
			// Each of the four actions registered in initBroadcastCardDetail has its own branch;
			// any other action does nothing.
			String action = intent.getAction();
			if(action.equals("cardperosonaldetail.fresh.detai.finish"))
			{
				finish();
			}
			else if(action.equals("cardperosonaldetail.fresh.gps.data"))
			{
				// The broadcast coordinates are stored under "longitude1" and "latitude1", and the
				// card is reloaded whether or not extras were present.
				SharedPreferences sharedpreferences = context.getSharedPreferences("myinfo", Context.MODE_PRIVATE);  
				Bundle bundle = intent.getExtras();
				if(bundle != null)
				{
					SharedPreferences.Editor editor = sharedpreferences.edit();
			        editor.putString("longitude1",bundle.getString("longitude"));
			        editor.putString("latitude1",bundle.getString("latitude"));
			        editor.commit();
				}

				getCardFromLocal();
			}
			else if(action.equals("card.personaledit.finish"))
			{
				// After an edit, the personal and company modules, the title name when shown, the
				// header, the location and the popup's contact data are all refreshed from the
				// reloaded card.
				getCardFromLocal();
				mPersonal.refreshPersonal(card);
				mCompany.refreshPersonalCompany(card);
				//最新数据刷进去
				if(isShowCardName){
					mTopView.setCardNamePosition(card);
				}
				//刷新顶部
				controlerHead.refreshHead(card);
				controlerHead.startLocation(mItem);
				if(mRightSelectPopupWindow != null)
				{
					mRightSelectPopupWindow.initContact();
				}
			}
			else if (action.equals("cardpicture.change.finish")) {
				//进行拍照等操作，退出到当前页面刷新照片
				getCardFromLocal();
				//刷新顶部
				controlerHead.refreshHead(card);
			}
		}
	}
	/**
	 * Created with no Looper argument, so messages run on the thread that built the activity.
	 * Codes: 1 shows the QR code, 2 hides the arrow, 3 refreshes the header, 4 closes the screen
	 * and 5 redraws the photo when needed.
	 */
	Handler CardDetailHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				showQrCode(mRightSelectMatte);
				break;
			case 2:
				mTopView.getRightSelectArraw().setVisibility(View.GONE);
				break;
			case 4:
				finish();
				break;
			case 5:{
				// Redraws the photo only when cleanOldCardBigPhoto returns true.
				boolean isrefreshcard = CardDetailUtility.cleanOldCardBigPhoto(mcApp, card);
				if(isrefreshcard){
					controlerHead.mCardPhotoVeiw.refreshPhoto(card, "card",true,false);
				}
				break;
			}
			case 3:
				//刷新顶部
				controlerHead.refreshHead(card);
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
}
