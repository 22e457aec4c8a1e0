/*
 * Drives the home contact list screen: it finds its views, builds a RecyclerView with a header row
 * (recent photos and search entry) and a footer, and routes taps from rows, the letter index and
 * header buttons to camera, add, search, sort-popup, login and detail flows. initView runs initRV,
 * initData and share in that order. initData creates the network receiver, first-sync listener and
 * update module that onStart, onStop and onDestroy later use, so those lifecycle calls depend on
 * initView having run. Shared list state lives on the application object: uidata holds sort type,
 * selected tag and letter positions, and localDB supplies the cards. Letter jumps go through
 * moveToPosition, which may set mMove so the scroll listener finishes aligning the target row once
 * it is laid out.
 */
package cn.meldetro.app.main;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.meldetro.app.MCApplication;
import cn.meldetro.app.MCBaseActivity;
import cn.meldetro.app.activity.ActivityLogin;
import cn.meldetro.app.camera.ActivityCamera;
import cn.meldetro.app.companystructure.BaseFragment;
import cn.meldetro.app.main.adapter.AdapterHomeList;
import cn.meldetro.app.main.widget.MarqueeText;
import cn.meldetro.app.main.widget.RecyclerViewWithHeaderFooter;
import cn.meldetro.app.search.ActivitySearch;
import cn.meldetro.app.weixinshare.ActivityCardShare;
import cn.meldetro.bcontacts.activity.R;
import cn.meldetro.ctrl.api.AssistantApi;
import cn.meldetro.ctrl.interfaces.DefineFace;
import cn.meldetro.ctrl.models.ModCard;
import cn.meldetro.ctrl.uidata.UIDataUtil;
import cn.meldetro.framework.GaoPreferences.PreferencesManager;
import cn.meldetro.framework.utils.NetUtil;
import cn.meldetro.framework.view.MyLetterListView;

import com.umeng.analytics.MobclickAgent;

@SuppressWarnings("deprecation")
public class FragmentMain extends BaseFragment implements View.OnClickListener,
		DefineFace ,MyLetterListView.OnTouchLetterChangeListener{

	private View mLayoutList;
	private RecyclerViewWithHeaderFooter contactGLV;
	private MyLetterListView myLetterListView;
	private AdapterHomeList contactAdapter;
	private MCApplication mcApp;
	private LinearLayout footerViewTV;
	private TextView mRecentPhoto, mRecentPhotoBack;
	private LinearLayout mBackUpNotice;
	private MarqueeText mBackUpNoticeTV;
	private ImageView mGroupRuleList;

	/**
	 * Recently shot cards not yet counted by uidata.getNearNum; computed in setRecentPhotoNum and
	 * rendered in setRecentText.
	 */
	private int mRecentNum;
	private HomeSortPopupWindow mPopupWindow;

	/**
	 * One-shot flag set by moveToPosition when the target lies below the last visible row;
	 * onScrolled clears it after one alignment pass.
	 */
	private boolean mMove;

	private ListenerFirstSyncEvent listenerFirstSyncEvent;// 首次同步
	private ModuleUpdateApp moduleUpdateApp;// 升级应用
	private ImageView addman_icon;

	public final int GUIDE_TYPE_2 = 2;
	public final int GUIDE_TYPE_3 = 3;
	/**
	 * Becomes true when this is not the first entry; NetworkReceiver will not start the automatic
	 * login until it is true.
	 */
	public boolean guideHasFinish = false;
	/**
	 * Lets onResume skip the marquee restart on the very first resume, then stays false.
	 */
	private boolean isFirstLoad = true;
	private NetworkReceiver mNetWorkReceiver;// 用于观察网络情况
	/**
	 * Cast in onAttach, so a host that is not an MCBaseActivity fails there with
	 * ClassCastException.
	 */
	private MCBaseActivity activity;
	private View mEmptyView;

	public static FragmentMain newInstance() {
		return new FragmentMain();
	}

	@Override
	public int getLayoutID() {
		return R.layout.home_layout;
	}

	@Override
	public boolean needNotReloadView() {
		return false;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = (MCBaseActivity) activity;
	}

	@Override
	public void initView() {
		mcApp = ((MCBaseActivity) getActivity()).mcApp;
		contactGLV = (RecyclerViewWithHeaderFooter) mLayout.findViewById(R.id.main_right_contact_glv);
		mEmptyView =  mLayout.findViewById(R.id.id_empty_view);
		myLetterListView = (MyLetterListView) mLayout.findViewById(R.id.main_right_letter_search_lsv);
		// Inflated with a null parent, so it is attached only later, when initRV adds it as the
		// list header.
		mLayoutList = LayoutInflater.from(getActivity()).inflate(R.layout.home_top_layout_list, null);
		footerViewTV = (LinearLayout) LayoutInflater.from(getActivity())
				.inflate(R.layout.main_right_contact_footerview_tv, null);
		mRecentPhoto = (TextView) mLayoutList
				.findViewById(R.id.item_recent_photo_list);
		mRecentPhotoBack = (TextView) mLayoutList
				.findViewById(R.id.item_recent_photo_right);
		mGroupRuleList = (ImageView) mLayout.findViewById(R.id.item_group_rule_list);
		addman_icon = (ImageView) mLayout.findViewById(R.id.addman_icon);
		addman_icon.setOnClickListener(this);
		mLayoutList.findViewById(R.id.item_recent_photo).setOnClickListener(this);
		mLayoutList.findViewById(R.id.home_search_view).setOnClickListener(this);

		mBackUpNotice = (LinearLayout) mLayout.findViewById(R.id.main_right_uploadfail_ll);
		mBackUpNoticeTV = (MarqueeText) mLayout.findViewById(R.id.main_right_uploadfail_tv);
		mBackUpNotice.setOnClickListener(this);
		myLetterListView.setOnTouchLetterChangeListener(this);
		mGroupRuleList.setOnClickListener(this);
		mEmptyView.findViewById(R.id.home_take_photo).setOnClickListener(this);
		HorizontalScrollView rl = (HorizontalScrollView)mLayout.findViewById(R.id.main_right_uploadfail_sv);
		// 屏蔽通知栏的手动滑动
		rl.setOnTouchListener(new View.OnTouchListener(){
                // Returning true consumes every touch, so the notice strip cannot be dragged by
                // hand and only the marquee moves its text.
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }

        });
		initRV();
		initData();
		share();
	}

	private void initRV() {
		// The header takes adapter position 0, so every data row sits one position later;
		// onTouchLetterChange adds 1 for this in sort types 2 and 4.
		contactGLV.addHeaderView(mLayoutList);// 头部
		contactGLV.addFooterView(footerViewTV);// 尾部
		contactGLV.setHasFixedSize(true);

		RecyclerView.LayoutManager  manager = new LinearLayoutManager(getActivity());
		contactGLV.setLayoutManager(manager);
		contactAdapter = new AdapterHomeList(getActivity());
		contactGLV.setAdapter(contactAdapter);
		// Shown in place of the list when there are no rows; its take-photo button is wired in
		// initView.
		contactGLV.setEmptyView(mEmptyView);

		contactAdapter.setOnItemClickListener(new AdapterHomeList.OnItemClickListener() {

			@Override
			public void onItemClick(View view, ModCard modCard) {
            MainUtility.onContactClick(activity, modCard, MainUtility.TYPE_ON_ITEM_CLICK);
			}
		});
		contactAdapter.setOnItemDeleteListener(new AdapterHomeList.OnItemDeleteListener() {
			@Override
			public void onItemDlete(View view, final ModCard modCard) {
				new AlertDialog.Builder(getActivity())
						.setTitle(R.string.delete_contacts)
						.setMessage(getString(R.string.delete) + " " + modCard.name + " ?")
						.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// The swipe menu is closed before the card is deleted and the
								// screen refreshed, on both confirm and cancel.
								contactGLV.immediatelycloseMenu();
								mcApp.localDB.uiDeleteCard(modCard);
								MainUtility.refreshMainActivity(FragmentMain.this);
							}
						}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface, int i) {
								contactGLV.immediatelycloseMenu();
								dialogInterface.dismiss();
							}
						}).show();


			}
		});
		contactGLV.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);
			}

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				// 目标项滚入屏幕后再把它顶到最上方
				if (mMove) {
					mMove = false;
					// Offset of the target from the first visible row. Example: mIndex 40 with row
					// 35 first visible gives n = 5, and scrolling by child 5's top puts row 40 at
					// the top.
					int n = mIndex - ((LinearLayoutManager) contactGLV.getLayoutManager()).findFirstVisibleItemPosition();
					// Only rows currently attached as children can be measured; otherwise the
					// alignment is skipped.
					if (0 <= n && n < contactGLV.getChildCount()) {
						int top = contactGLV.getChildAt(n).getTop();
						contactGLV.scrollBy(0, top);
					}
				}
			}
		});

	}

	public void initData() {
		// Null arguments take the else branch of setBackUpStatus, which shows the login notice
		// unless a server notice is active.
		setBackUpStatus(null, null);// 设置同步
		setStatusBar("#01a9f0");

		// 网络监听注册
		mNetWorkReceiver = new NetworkReceiver();
		initNetworkFilter();

		// 注册首次同步事件
		listenerFirstSyncEvent = new ListenerFirstSyncEvent(this);
		// 升级应用
		moduleUpdateApp = new ModuleUpdateApp((MCBaseActivity) getActivity());
		// 判断是否首次进入
		initFirstEnter();
        // The screen starts in sort type 2 with the letter index visible, which is the by-name
        // case handled in onTouchLetterChange.
        mcApp.uidata.setSortType(2);
        myLetterListView.setVisibility(View.VISIBLE);
		mcApp.syncNotice.run();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 点击照片按钮
		case R.id.home_take_photo:
			Intent intent = new Intent(getActivity(), ActivityCamera.class);
			// Extras read by ActivityCamera; the result returns through onActivityResult with
			// MainUtility.REQUEST_CUSTOMCAMERA.
			intent.putExtra("CameraType", 0);
			intent.putExtra("IntentType", 1);
			startActivityForResult(intent, MainUtility.REQUEST_CUSTOMCAMERA);
			break;
		case R.id.addman_icon:
			Intent addintent = new Intent(getActivity(), ActivityAddMan.class);
			startActivityForResult(addintent, ActivityAddMan.REQUEST_ADD_MAN);
			break;
		case R.id.item_group_rule_list:
			// The first tap only constructs the popup, and later taps reuse it through showWindow;
			// on every tap the host ActivityMain then shows a translucent matte.
			if (mPopupWindow == null) {
				mPopupWindow = new HomeSortPopupWindow(FragmentMain.this,mGroupRuleList);
			}else {
				mPopupWindow.showWindow(mGroupRuleList);
			}
			((ActivityMain) getActivity()).setMatteColor(R.color.home_translucence);
			((ActivityMain) getActivity()).setMatteVOrG(View.VISIBLE);
			// 显示透明背景
			break;
		case R.id.main_right_uploadfail_ll:// 同步列表
			// A tap opens the login dialog only when the strip shows the backup text set by
			// loginNotice; taps on a server message do nothing.
			if (mBackUpNoticeTV.getText().equals(getResources().getString(R.string.backup_for_business))) {
				showLoginDialog();
			}
			break;
		case R.id.item_recent_photo:// 最近照片按钮
			MainUtility.showRecentPhoto(getActivity());
			break;
		case R.id.home_search_view:
			((MCBaseActivity) getActivity()).showActivity(ActivitySearch.class);
			break;
		default:
			break;
		}
	}
	private int mIndex;
	/**
	 * Created without a Looper argument, so it binds to the thread that constructs the fragment;
	 * message 1 plays the reading animation, with arg1 as its size argument.
	 */
	Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 1:
				MainUtility.playReadingAnimation(FragmentMain.this, msg.arg1);
				break;
			}
		}

	};

	@Override
	public void onTouchLetterChange(String position,int index) {
		// Any sort type other than 2, 4 or 5 ignores the touch. "search" jumps to position 0, the
		// header.
		switch (mcApp.setting.sortType) {
		case 2://按名称
			if ( (position).equals("search") ){//点击search

				moveToPosition(0);
			}else{
				// The first character is mapped to a letter bucket. Example: a bucket that starts
				// at data index 7 scrolls to adapter position 8, past the header.
				int num = mcApp.uidata.getLetterSearchPosition( UIDataUtil.sub_char2num(position.charAt(0)) );
				moveToPosition(num+1);
			}
			break;

		case 4:
			if( (position).equals("search") ){//点击search

				moveToPosition(0);
			}else{
				int num = mcApp.uidata.getCoNameLetterSearchPosition(index);
				moveToPosition(num+1);
			}
			break;

		case 5:
			if ( (position).equals("search") ){//点击search
				moveToPosition(0);
			}else{
				int num = mcApp.uidata.getCoNameLetterSearchPosition(index);
				// Unlike types 2 and 4, no header offset is added here.
				moveToPosition(num);
			}
			break;
		}
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// All request codes, including the camera and add-contact ones, are handled in
		// MainUtility.
		MainUtility.onActivityResult(this, requestCode, resultCode, data, activity);
	}

	/*
	 * 点击悬浮表某个字母移动到对应表项
	 */
	private void moveToPosition(int n) {
		// Three cases. Example with rows 10 to 20 visible: n = 5 scrolls so row 5 is at the top; n
		// = 15 scrolls by child 5's top; n = 30 is only brought into view, and mMove lets
		// onScrolled lift it to the top.
		mIndex = n;

		int firstItem = ((LinearLayoutManager) contactGLV.getLayoutManager()).findFirstVisibleItemPosition();
		int lastItem = ((LinearLayoutManager) contactGLV.getLayoutManager()).findLastVisibleItemPosition();

		if (n <= firstItem ){
			contactGLV.scrollToPosition(n);
		}else if ( n <= lastItem ){
			int top = contactGLV.getChildAt(n - firstItem).getTop();
			contactGLV.scrollBy(0, top);
		}else{
			contactGLV.scrollToPosition(n);
			mMove = true;
		}

	}

	/**
	 * 监听网络状态
	 */
	private void initNetworkFilter() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		// Registered on the host activity; onDestroy unregisters the same instance, so the two
		// calls must stay paired.
		getActivity().registerReceiver(mNetWorkReceiver, filter);
	}

	private void initFirstEnter() {
		boolean isFirstEnter = mcApp.firstIntoMainPage.getValue();
		if (isFirstEnter) {
			((ActivityMain)getActivity()).setFirstGuideVOrG(View.VISIBLE);// 显示蒙版提示第一个引导物体
			setStatusBar("#004460");//设置状态栏颜色
			mcApp.firstIntoMainPage.initShared();//初始化
		}else{
			guideHasFinish = true;
		}
	}

	public void setGuide() {
		mcApp.firstIntoMainPage.initGuidePop(mRecentPhoto, this, GUIDE_TYPE_2);// 引导并设置相关属性
		// After the guide, the list returns to sort type 2 with the letter index visible.
		setSort(2, View.VISIBLE);
	}

	public void setRecentPhotoNum() {
		// Selecting the " new " tag and updating makes getNearNum count that tag's list. The
		// selection stays on " new " until scrollToTop switches it back to " all ".
		mcApp.uidata.setSelectedTag(mcApp.localDB
				.uiFindTagById(" new "));
		mcApp.uidata.updateData();
		int size_success = mcApp.uidata.getNearNum();// 已启动完成最近照片的列表个数
		int size = mcApp.localDB.uiGetCards(2,
				mcApp.localDB.uiFindTagById(" new ")).size();// 库中所有最近拍摄个数
		// Example: 5 cards under " new " in the database and 3 counted by uidata give 2.
		mRecentNum = size - size_success;// 最近照片个数
	}

	public void setRecentText() {
		String recentFormat = getResources().getString(
				R.string.item_recent_photo);
		if (mRecentNum > 0) {
			Integer num = mRecentNum;
			String recentResult = String.format(recentFormat, mRecentNum);
			SpannableStringBuilder recentResultStyle = new SpannableStringBuilder(
					recentResult);
			// Colours characters 1 up to 1 plus the digit count. For 12 that is span 1 to 3, which
			// covers the number only when the format puts exactly one character before it.
			recentResultStyle.setSpan(
					new ForegroundColorSpan(getResources().getColor(
							R.color.blue_01a9f0)), 1,
					num.toString().length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			mRecentPhotoBack.setText(recentResultStyle);
		} else {
			mRecentPhotoBack.setText("");
		}
	}

	// 设置同步
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void setBackUpStatus(String type, String mess) {
		// Counts every card under the " all " tag; loginNotice shows the backup prompt only when
		// there is at least one.
		int size = mcApp.localDB.uiGetCards(2,
				mcApp.localDB.uiFindTagById(" all ")).size();
		if (type != null && mess != null) {
			// Type "0" shows the login notice in place of the message.
			if (type.equals("0")) {// 未登录
				loginNotice(size);
			} else if (!Html.fromHtml(mess).toString()
					.equals(mBackUpNoticeTV.getText().toString())) {// 显示后台服务消息
				mBackUpNoticeTV.setText(Html.fromHtml(mess));
				mBackUpNoticeTV.stop();
				if(mBackUpNoticeTV.setMeasure(false)){
					mBackUpNoticeTV.start(true);
				}
				mBackUpNotice.setVisibility(View.VISIBLE);
			}
		} else {
			// With no explicit message, the login notice is handled only when no server notice
			// exists or the stored server type is "0".
			if (!mcApp.other.serversHasNotice||mcApp.other.serverstype.equals("0")) {// 没有服务器通知,处理登录通知
				loginNotice(size);
			}
		}

	}

	private void loginNotice(int size) {
		// Status 0 hides the strip. For any other status, the backup prompt shows only if cards
		// exist.
		if (mcApp.user.user_status == 0) {// 非登录状态
			mBackUpNotice.setVisibility(View.GONE);
		} else {// 登录状态
			if (size > 0) {
				mBackUpNoticeTV.setText(R.string.backup_for_business);
				mBackUpNoticeTV.stop();
				mBackUpNotice.setVisibility(View.VISIBLE);
			} else {
				mBackUpNotice.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 显示登录界面
	 */
	private void showLoginDialog() {
		// The positive button only cancels; the negative button opens ActivityLogin with the login
		// action.
		new AlertDialog.Builder(getActivity()).setMessage(R.string.login_warn_text).setPositiveButton(
				R.string.cancel, null).setNegativeButton(
				R.string.login_meldetro_now, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Intent settingLogin = new Intent(getActivity(),
								ActivityLogin.class);
						settingLogin.setAction("com.meldetro.account.login");
						startActivity(settingLogin);
					}
				}).show();
	}

	// 切回全部列表并播放动画
	public void scrollToTop(int pim_size) {
		// If the " new " tag was left selected by setRecentPhotoNum, the list falls back to " all
		// " before the animation.
		if(" new ".equals(mcApp.uidata.getSelectedTag().tagid)){
			mcApp.uidata.setSelectedTag(mcApp.localDB.uiFindTagById(" all "));
			mcApp.uidata.updateData();
		}

        // Setting the same adapter again makes the RecyclerView rebind its rows from the data
        // uidata now holds.
        contactGLV.setAdapter(contactAdapter);
		sendHandler(pim_size);

	}

	public void refreshList(){
		contactGLV.notifyDataSetChanged();
	}

	public void sendHandler(int pim_size){
		Message message = new Message();
		message.what = 1;
		message.arg1 = pim_size;
		// The message is queued rather than handled at once, so the animation runs after the
		// current work on the handler's thread.
		handler.sendMessage(message);
	}

	/**
	 * The order matters: the sort type is stored before the list refresh so the refresh uses it,
	 * and the jump to the top and the text update follow the refresh.
	 */
	public void setSort(int sorttype, int vg) {
		mcApp.uidata.setSortType(sorttype);
		myLetterListView.setVisibility(vg);
		MainUtility.refreshMainList(this);
		moveToPosition(0);
		setRecentText();
		contactGLV.immediatelycloseMenu();
	}

	public void setStatusBar(String color) {
		((MCBaseActivity) getActivity()).setStatusbarColor(Color.parseColor(color));
	}

	@Override
	public void onStart() {
		super.onStart();
		listenerFirstSyncEvent.onStart();
		moduleUpdateApp.onUpdateApp();
		// Registered here and removed in onStop, so updates reach the list only while the fragment
		// is started.
		mcApp.httpUtil.registerUpdateEventForAll(new ListenerUpdateAll(this));
	}

	@Override
	public void onResume() {
		super.onResume();
		if (mcApp.other.serversHasNotice&&!isFirstLoad) {// 有服务器通知且非首次加载时
			// The marquee resumes only if it was scrolling and the server type is not "0"; onPause
			// stopped it.
			if(mBackUpNoticeTV.getIsScroll()&&!mcApp.other.serverstype.equals("0")){
				mBackUpNoticeTV.start(false);
			}
		}
		isFirstLoad = false;

		MainUtility.refreshMainActivity(this);
		// The profile sign-in runs only when the stored id differs from the current user and
		// status is 0. Saving the id through PreferencesManager keeps it from repeating for the
		// same user.
		if (mcApp.other.use_id_umeng != mcApp.user.user_id	&& mcApp.user.user_status == 0) {
			mcApp.other.use_id_umeng = mcApp.user.user_id;
			PreferencesManager.putEx(mcApp, mcApp.other);
			MobclickAgent.onProfileSignIn(mcApp.user.user_id + "");//登录付值
		}
	}

	@Override
	public void onStop() {
		mcApp.httpUtil.unRegisterUpdateEventForAll();
		listenerFirstSyncEvent.onStop();
		super.onStop();
	}

	@Override
	public void onPause() {
		mBackUpNoticeTV.stop();
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in initNetworkFilter. This assumes initView ran, since that
		// is where the receiver is created.
		getActivity().unregisterReceiver(mNetWorkReceiver);
	}

	/**
	 * 观察是网络状态
	 */
	private class NetworkReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// 进入APP自动同步************************************************
			if (mcApp.user.get_time_sync == 0
					&& intent.getAction().equals(
							ConnectivityManager.CONNECTIVITY_ACTION)
					&& NetUtil.checkConnection(getActivity())
					&& mcApp.user.get_time_sync == 0
					&& mcApp.eventAssistant.getStatus("ASSISTANT_FIRSTSYNC")==0 && guideHasFinish) {
				AssistantApi.onHttpLogin(mcApp);
			}
		}
	}

	//分享名片自动跳转到详情页面
	private void share() {
		// Reads the extras of the host activity's launching intent. A card missing locally opens
		// ActivityCardShare with cid, uid and key; otherwise the detail screen opens with a
		// ModCard holding only the cid.
		Intent intent = getActivity().getIntent();
		Bundle bundle = intent.getExtras();
		if (bundle != null) {
			Boolean temp = bundle.getBoolean("isfromwechat",false);
			if (temp) {
				String sharecid = bundle.getString("sharecid");
				int shareuid = bundle.getInt("shareuid");
				String key = bundle.getString("key");
				if (mcApp.localDB.uiFindCardById(sharecid) == null) {
					Bundle bundle1 = new Bundle();
					bundle1.putString("sharecid", sharecid);
					bundle1.putInt("shareuid", shareuid);
					bundle1.putString("key", key);


					Intent shareIntent = new Intent(getActivity(), ActivityCardShare.class);
					shareIntent.putExtras(bundle1);
					startActivity(shareIntent);
				}else {
					ModCard cardtemp = new ModCard();
					cardtemp.cid = sharecid;
					MainUtility.showDetail(getActivity(), cardtemp);
				}
			}
		}
	}

	/**
	 * These accessors expose the views and adapter built in initView and return null before it has
	 * run.
	 */
	public RecyclerViewWithHeaderFooter getContactGLV(){return contactGLV;}
	public AdapterHomeList getContactAdapter(){return contactAdapter;}
	public MyLetterListView getLetterListView(){return myLetterListView;}
	public LinearLayout getFooterViewTV(){return footerViewTV;}
	public View getmEmptyView(){return mEmptyView;}
	public TextView getmRecentPhotoList(){return mRecentPhoto;}
	public ImageView getaddman_icon() {return addman_icon;}

}
