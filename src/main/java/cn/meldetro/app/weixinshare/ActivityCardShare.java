/*
 * Shows a business card shared by another user and lets the viewer save it locally. onCreate reads
 * sharecid, shareuid and key from the launching intent and requests the card. The reply is copied
 * field by field into the single card instance and pushed to the personal, company and head
 * sub-controllers. If that card id is already in the local database the screen jumps to the card
 * detail page; otherwise a download view appears, whose click fetches the card again, stores it
 * and opens the detail page.
 */
package cn.meldetro.app.weixinshare;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import cn.meldetro.app.MCBaseActivity;
import cn.meldetro.app.carddetail.ActivityCardDetail;
import cn.meldetro.app.main.ActivityMain;
import cn.meldetro.bcontacts.activity.R;
import cn.meldetro.ctrl.api.UsefulApi;
import cn.meldetro.ctrl.http.SameExecute;
import cn.meldetro.ctrl.models.ModCard;
import cn.meldetro.ctrl.models.RtGetShareCard;
import cn.meldetro.module.widget.CommonTopView;

public class ActivityCardShare extends MCBaseActivity implements View.OnClickListener{

	private ActivityCardSharePerson mPersonal;
	private ActivityCardShareCompany mCompany;
	public ActivityCardShareHead controlerHead;
	/**
	 * Single card instance filled by changeTo and shared with the sub-controllers, the popup and
	 * the local database; it is never replaced, so a field the server leaves null keeps its
	 * previous value.
	 */
	private ModCard card = new ModCard();

	private LinearLayout personalLayout;
	private LinearLayout companyLayout;
	private LinearLayout shareLayout;
	private CommonTopView mTopView;
	private String sharecid;
	private int shareuid;
	private String key;
	/**
	 * Reused by onBackPressed, which only sets its class before starting the main screen.
	 */
	Intent intent = new Intent();
	private LinearLayout cardTempShareView;

	private ImageButton mRightSelectBtn;//右侧选择btn
	private LinearLayout mRightSelectLayout;//右侧选择布局
	private CardShareRightSelectPopupWindow mRightSelectPopupWindow;//右侧pop window
	private View mRightSelectMatte;//右侧选择的蒙板


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_card_temp);

		Intent intent =getIntent();
		Bundle bundle =intent.getExtras();
		// getExtras() must be non-null here, so the launching intent has to carry the share
		// parameters.
		sharecid = bundle.getString("sharecid");
		shareuid = bundle.getInt("shareuid");
		key = bundle.getString("key");

		// doHttpBackOne hands the reply to runOnUiThread before any view is touched.
		mcApp.httpUtil.getUserShareInformation(sharecid, shareuid, key, new SameExecute.HttpBack<RtGetShareCard>() {
			@Override
			public void onHttpBack(RtGetShareCard rt, int funid, String msg) {
				doHttpBackOne(rt);
			}
		});
	}

	@Override
	public void initData() {
		// The sub-controllers built here must already exist when doHttpBackOne calls them.
		if(card!=null){
			Log.i("card==",card.name);
			mPersonal = new ActivityCardSharePerson(this);
			mCompany = new ActivityCardShareCompany(this);
			controlerHead = new ActivityCardShareHead(this, this.findViewById(R.id.card_temp_head_ll));
		}

	}
	
	@Override
	public void initViews() {
		initTopViews();
		personalLayout = (LinearLayout)findViewById(R.id.card_temp_personal_ll);
		personalLayout.setVisibility(View.VISIBLE);
		companyLayout = (LinearLayout)findViewById(R.id.card_temp_include_company_ll);
		companyLayout.setVisibility(View.VISIBLE);
		shareLayout = (LinearLayout)findViewById(R.id.card_temp_share_view);
		// Background alpha ranges 0–255, so 234 leaves the share bar slightly see-through.
		shareLayout.getBackground().setAlpha(234);
		cardTempShareView = (LinearLayout) findViewById(R.id.download);
		cardTempShareView.setOnClickListener(this);

		mRightSelectBtn = mTopView.getmRightImageViewButton();
		mRightSelectBtn.setVisibility(View.VISIBLE);
		mRightSelectLayout = mTopView.getmRightSelectLayout();
		mRightSelectMatte = this.findViewById(R.id.cardshare_rightselect_matte);

		//右侧选择
		mRightSelectLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				rightImgBtnClick();
			}
		});
	}

	public void initTopViews() {
		mTopView = (CommonTopView)findViewById(R.id.card_temp_topView);
		mTopView.setTitle(R.string.contact_detail);
		mTopView.setGoBackVisible(true);
		mTopView.setGoBackClick(true);
	}


	@Override
	protected void rightImgBtnClick() {
		// The popup is built once with the current card and shareuid and reused on later clicks;
		// its callback darkens the status bar while the popup shows and restores a fixed color
		// when it closes.
		if (mRightSelectPopupWindow == null) {
			mRightSelectPopupWindow = new CardShareRightSelectPopupWindow(this, mRightSelectBtn, mRightSelectMatte, card, shareuid);
			mRightSelectPopupWindow.setCallBack(new CardShareRightSelectPopupWindow.RightSelectViewCallBack() {
				@Override
				public void setTitleBarColor(boolean isshowpop) {
					if (isshowpop) {
						setStatusbarColor(getResources().getColor(R.color.carddetail_matte_bg));
					} else {
						setStatusbarColor(Color.parseColor("#01a9f0"));
					}
				}
			});
		}
		mRightSelectPopupWindow.showWindow();
	}

	public void showTips(){
		// Shown when download is tapped offline; the positive button opens Wi-Fi settings, or the
		// older wireless settings screen on API 10 and below.
		new AlertDialog.Builder(this)  
	    .setTitle("检查网络")  
	    .setMessage("无法连接网络，请检查您的网络连接状态。")  
	    .setPositiveButton("好", new DialogInterface.OnClickListener()  
	    {  
	        @Override  
	        public void onClick(DialogInterface dialog, int which)  
	        {  
		        	//跳转设置页面
	        	    Intent intent = null;
	        	    //判断手机系统的版本  即API大于10 就是3.0或以上版本   
	        	    if(Build.VERSION.SDK_INT>10){   
	        	        intent = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);   
	        	    }else{   
	        	        intent = new Intent();   
	        	        ComponentName component = new ComponentName("com.android.settings", "com.android.settings.WirelessSettings");   
	        	        intent.setComponent(component);   
	        	        intent.setAction("android.intent.action.VIEW");   
	        	    }  
	        	   startActivity(intent);  
	        }  
	    })  
	    .show();  
	}
	/**
     * 下载个人名片
     */
    public void downloadTheCard(){
		mcApp.httpUtil.downloadShareCard(sharecid, shareuid, key, new SameExecute.HttpBack<RtGetShareCard>() {
			@Override
			public void onHttpBack(RtGetShareCard rt, int funid, String msg) {
				doHttpBack(rt);
			}
		});
		
    }
	/**
	 * On result 0 the card is merged, written to the local database without sync, and the detail
	 * page is opened by CID before this screen finishes; a non-zero result or a null reply only
	 * shows a toast.
	 */
	private void doHttpBack(final RtGetShareCard rt) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(rt != null){
					if(rt.result == 0){
						changeTo(rt);
						mcApp.localDB.safePutOne_without_sync(card);
						showShortToast("下载成功");
						Intent intent = new Intent(ActivityCardShare.this, ActivityCardDetail.class);
						intent.putExtra("CID", card.cid);
						startActivity(intent);
						finish();
					}else{
						showShortToast("下载失败");
					}
				}else{
					showShortToast("请求服务器失败");
				}
			}
		});
	}
	
	/**
	 * On result 0 the merged card refreshes the personal, company and head views, then
	 * showDownload chooses between offering a download and redirecting.
	 */
	private void doHttpBackOne(final RtGetShareCard rt) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(rt != null){
					if(rt.result == 0){
						changeTo(rt);
						mPersonal.setCard(card);
						mPersonal.refreshPersonal(card);
						mCompany.setCard(card);
						mCompany.refreshCompany(card);
						controlerHead.refreshHead(card,shareuid);
						showDownload();
					}else{
						showShortToast("通讯失败");
					}
				}else{
					showShortToast("请求服务器失败");
				}
			}
		});
	}
	/**
	 * Only the first returned card is used, and only its non-null fields overwrite card. Numeric
	 * fields arrive as strings and are parsed, so a value such as "abc" in operation throws
	 * NumberFormatException; an empty array leaves card untouched.
	 */
	private void changeTo(final RtGetShareCard rt) {
		if(rt.cards.length!=0){
			if(rt.cards[0].name!=null){
				card.name = rt.cards[0].name;
			}
			if(rt.cards[0].duty!=null){
				card.duty = rt.cards[0].duty;
			}
			if(rt.cards[0].coname!=null){
				card.coname = rt.cards[0].coname;
			}
			if(rt.cards[0].mobile1!=null){
				card.mobile1 = rt.cards[0].mobile1;
			}
			if(rt.cards[0].mobile2!=null){
				card.mobile2 = rt.cards[0].mobile2;
			}
			if(rt.cards[0].tel1!=null){
				card.tel1 = rt.cards[0].tel1;
			}
			if(rt.cards[0].tel2!=null){
				card.tel2 = rt.cards[0].tel2;
			}
			if(rt.cards[0].fax!=null){
				card.fax = rt.cards[0].fax;
			}
			if(rt.cards[0].email1!=null){
				card.email1 = rt.cards[0].email1;
			}
			if(rt.cards[0].email2!=null){
				card.email2 = rt.cards[0].email2;
			}
			if(rt.cards[0].weixin!=null){
				card.weixin = rt.cards[0].weixin;
			}
			if(rt.cards[0].qq!=null){
				card.qq = rt.cards[0].qq;
			}
			if(rt.cards[0].cowebs!=null){
				card.cowebs = rt.cards[0].cowebs;
			}
			if(rt.cards[0].coaddr!=null){
				card.coaddr = rt.cards[0].coaddr;
			}
			if(rt.cards[0].longitude!=null){
				card.longitude = Double.valueOf(rt.cards[0].longitude);
			}
			if(rt.cards[0].latitude!=null){
				card.latitude = Double.valueOf(rt.cards[0].latitude);
			}
			if(rt.cards[0].fields!=null){
				card.fields = rt.cards[0].fields;
			}
			if(rt.cards[0].logopic!=null){
				card.logopic = rt.cards[0].logopic;
			}
			if(rt.cards[0].pic!=null){
				card.pic = rt.cards[0].pic;
			}
			if(rt.cards[0].picb!=null){
				card.picb = rt.cards[0].picb;
			}
			if(rt.cards[0].carddate!=null){
				card.carddate = rt.cards[0].carddate;
			}
			if(rt.cards[0].cid!=null){
				card.cid = rt.cards[0].cid;
			}
			if(rt.cards[0].operation!=null){
				card.operation = Integer.parseInt(rt.cards[0].operation);
			}
			if(rt.cards[0].audit!=null){
				card.audit = Integer.parseInt(rt.cards[0].audit);
			}
			if(rt.cards[0].createtime!=null){
				card.createtime = Long.parseLong(rt.cards[0].createtime);
			}
			if(rt.cards[0].updatetime!=null){
				card.updatetime = Long.parseLong(rt.cards[0].updatetime);
			}
			if(rt.cards[0].picstatus!=null){
				card.picstatus = Integer.parseInt(rt.cards[0].picstatus);
			}
			if(rt.cards[0].picbstatus!=null){
				card.picbstatus = Integer.parseInt(rt.cards[0].picbstatus);
			}
		}
	}

	public void showDownload(){
		// A match by cid means the card is already saved, so no download button is shown and the
		// detail page opens for that cid instead.
		ModCard duplicateCard = mcApp.localDB.uiFindCardById(card.cid);
    	if(duplicateCard == null){
    		cardTempShareView.setVisibility(View.VISIBLE);
    	}else{
    		Intent intent = new Intent(this, ActivityCardDetail.class);
    		intent.putExtra("CID",card.cid);
    		startActivityForResult(intent, 1000);
    		finish();
    	}
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.download:
			// Network is checked first so an offline tap shows the settings dialog instead of
			// sending a request.
			if(UsefulApi.isNetAvailable(this)){
				downloadTheCard();
			}else{
				showTips();
			}
			break;
			
		default:
			break;
		}
	}

	/**
	 * 改进物理返回键
	 */
	@Override
	public void onBackPressed() {
		// After the default back handling, the main screen is started and this activity finishes,
		// so leaving this screen opens the main screen.
		super.onBackPressed();
		intent.setClass(this, ActivityMain.class);
		startActivity(intent);
		finish();
	}
}
