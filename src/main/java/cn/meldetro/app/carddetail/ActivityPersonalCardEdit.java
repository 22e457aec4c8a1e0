/*
 * Lets the user edit their own business card: initData loads the card and extra details from local
 * storage, showData fills the edit boxes, and the top bar's right button saves them locally, sends
 * an edit request and closes the screen. initData relies on the views that initViews looks up, so
 * initViews must run first. A 3-second timer polls the server while mIsRefreshBack is set, waiting
 * for the uploaded back photo to finish processing, and hands the result to the main thread
 * through CardDetailEditHandler. Soft keyboard changes reach mHandler and shrink or restore the
 * card photo header through setCardPhotoHeight, with mCurrentState tracking which layout is
 * applied.
 */
package cn.meldetro.app.carddetail;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.meldetro.app.MCBaseActivity;
import cn.meldetro.app.carddetail.view.CardPhotoView;
import cn.meldetro.app.carddetail.view.SoftKeyboardUtil;
import cn.meldetro.app.carddetail.view.TouchImageView;
import cn.meldetro.app.cardprocessing.ActivityPersonalCardProcessing;
import cn.meldetro.app.constant.AppSettingStore;
import cn.meldetro.app.register.City.CityCard;
import cn.meldetro.bcontacts.activity.R;
import cn.meldetro.ctrl.api.UsefulApi;
import cn.meldetro.ctrl.http.SameExecute;
import cn.meldetro.ctrl.models.ModCard;
import cn.meldetro.ctrl.models.RtBase;
import cn.meldetro.ctrl.models.RtMyInfo;
import cn.meldetro.framework.utils.AppUtil;
import cn.meldetro.framework.utils.DataItemDetail;
import cn.meldetro.module.logutil.LogUtil;
import cn.meldetro.module.widget.CommonTopView;
import cn.meldetro.module.widget.ScrollViewEx;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ActivityPersonalCardEdit extends MCBaseActivity implements View.OnClickListener,View.OnFocusChangeListener {

	
	/**
	 * Top bar whose right "finish" button leads to rightBtnClick and the save.
	 */
	private CommonTopView mTopView;
	
	//个人资料编辑界面
	private EditText nameET;//姓名编辑框
	private EditText jobET;//职务编辑框
	private EditText companyET;//公司编辑框
	private EditText mobile1ET;//Call编辑框
	private EditText mobile2ET;//Cell编辑框
	private EditText telephone1ET;//电话1编辑框
	private EditText telephone2ET;//电话2编辑框
	private EditText faxET;//传真编辑框
	private EditText addressET;//地址编辑框
	private EditText emailET;//Email编辑框
	private EditText websiteET;//网址编辑框
	private EditText weixinET;//微信编辑框
	private EditText qqET;	//QQ
	/**
	 * Shows the area name held in mItem under "areaname", not a card field; tapping mPlaceLayout
	 * opens the city picker.
	 */
	private TextView mPlaceTV;
	private LinearLayout mPlaceLayout;
	
	private ImageView nameBtn;//删除姓名按钮
	private ImageView jobBtn;//删除职务按钮
	private ImageView companyBtn;//删除公司按钮
	private ImageView mobile1Btn;//删除Call按钮
	private ImageView mobile2Btn;//删除Cell按钮
	private ImageView telephone1Btn;//删除电话1按钮
	private ImageView telephone2Btn;//删除电话2按钮
	private ImageView faxBtn;//删除传真按钮
	private ImageView addressBtn;//删除地址按钮
	private ImageView emailBtn;//删除Email按钮
	private ImageView websiteBtn;//删除网址按钮
	private ImageView weixinBtn;//删除微信按钮
	private ImageView qqBtn;	//删除QQ

	public static final String CARD = "CARD";
	
	private SharedPreferences mCardEditSharedPreferences;
	
	/**
	 * The card being edited; initData replaces it with the stored copy, and the timer callback
	 * writes its back photo fields.
	 */
	private ModCard card = new ModCard();
	/**
	 * Extra details sent and saved with the card: the "ismyinfo" flag plus "areaname" and
	 * "areacode".
	 */
	private DataItemDetail mItem = new DataItemDetail();
	private CardPhotoView mCardPhotoView;
	/**
	 * While true, every timer tick asks the server for the card; it is cleared once the back photo
	 * reports status 2.
	 */
	private boolean mIsRefreshBack = false;//是否读取反面

	private Timer mTimer;
	
	/**
	 * BIGGER is sent when the keyboard hides and SMALLER when it shows; both are also stored in
	 * mCurrentState.
	 */
	private final int BIGGER = 1;
	private final int SMALLER = 2;
	private int mKeywordState;
	/**
	 * Full header height, cached on the first resize so the BIGGER branch can restore it.
	 */
	private int mCardPhotoViewHeight = 0;
	/**
	 * Starts at 0, matching neither state, so the first keyboard message of either kind is
	 * applied; repeats of the current state are ignored.
	 */
	private int mCurrentState = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_card_edit);
	}
    
	@Override
	public void initViews() {
		mTopView = (CommonTopView) findViewById(R.id.edit_card_top_view);
		mTopView.setGoBackVisible(true);
		mTopView.setGoBackClick(true);
		mTopView.setTitle(R.string.edit_card_title);//设置标题
		mTopView.setRightTitle(R.string.finish);//设置右按钮
		mTopView.setRightButtonVisible(true);//可以显示右按钮
		mTopView.setRightButtonClick(true);//右按钮可以点击
		
		nameET = (EditText) findViewById(R.id.edit_card_contact_edit_name_et);//姓名
		jobET = (EditText) findViewById(R.id.edit_card_contact_edit_job_et);//职务
		companyET = (EditText) findViewById(R.id.edit_card_contact_edit_company_et);//公司
		mobile1ET = (EditText) findViewById(R.id.edit_card_contact_edit_mobile1_et);//Call
		mobile2ET = (EditText) findViewById(R.id.edit_card_contact_edit_mobile2_et);//Cell
		telephone1ET = (EditText) findViewById(R.id.edit_card_contact_edit_telephone1_et);//固话1
		telephone2ET = (EditText) findViewById(R.id.edit_card_contact_edit_telephone2_et);//固话2
		faxET = (EditText) findViewById(R.id.edit_card_contact_edit_fax_et);//传真
		addressET = (EditText) findViewById(R.id.edit_card_contact_edit_address_et);//地址
		emailET = (EditText) findViewById(R.id.edit_card_contact_edit_email_et);//Email
		websiteET = (EditText) findViewById(R.id.edit_card_contact_edit_website_et);//网址
		weixinET = (EditText) findViewById(R.id.edit_card_contact_edit_weixin_et);//微信
		qqET = (EditText) findViewById(R.id.edit_card_contact_edit_qq_et);//qq
		
		mPlaceTV = (TextView) findViewById(R.id.edit_card_contact_edit_place_et);
		mPlaceLayout = (LinearLayout) findViewById(R.id.edit_card_place_layout);
		mPlaceLayout.setVisibility(View.VISIBLE);
		mPlaceLayout.setOnClickListener(this);
		
		nameBtn = (ImageView) findViewById(R.id.edit_card_contact_edit_name_btn);//姓名
		jobBtn = (ImageView) findViewById(R.id.edit_card_contact_edit_job_btn);//职务
		companyBtn = (ImageView) findViewById(R.id.edit_card_contact_edit_company_btn);//公司
		mobile1Btn = (ImageView) findViewById(R.id.edit_card_contact_edit_mobile1_btn);//Call
		mobile2Btn = (ImageView) findViewById(R.id.edit_card_contact_edit_mobile2_btn);//Cell
		telephone1Btn = (ImageView) findViewById(R.id.edit_card_contact_edit_telephone1_btn);//固话1
		telephone2Btn = (ImageView) findViewById(R.id.edit_card_contact_edit_telephone2_btn);//固话2
		faxBtn = (ImageView) findViewById(R.id.edit_card_contact_edit_fax_btn);//传真
		addressBtn = (ImageView) findViewById(R.id.edit_card_contact_edit_address_btn);//地址
		emailBtn = (ImageView) findViewById(R.id.edit_card_contact_edit_email_btn);//Email
		websiteBtn = (ImageView) findViewById(R.id.edit_card_contact_edit_website_btn);//网址
		weixinBtn = (ImageView) findViewById(R.id.edit_card_contact_edit_weixin_btn);//微信
		qqBtn = (ImageView) findViewById(R.id.edit_card_contact_edit_qq_btn);//qq
		
		//名片头部显示
		mCardPhotoView = (CardPhotoView) findViewById(R.id.edit_card_header_cardphotoview);
		
		// Each edit box carries its delete icon as a tag; onFocusChange casts the tag to
		// ImageView, so every box given this listener needs one.
		nameET.setTag(nameBtn);//将删除按钮放入对应的编辑框中
		jobET.setTag(jobBtn);//职务
		companyET.setTag(companyBtn);//公司
		mobile1ET.setTag(mobile1Btn);//Call
		mobile2ET.setTag(mobile2Btn);//Cell
		telephone1ET.setTag(telephone1Btn);//固话1
		telephone2ET.setTag(telephone2Btn);//固话2
		faxET.setTag(faxBtn);//传真
		addressET.setTag(addressBtn);//地址
		emailET.setTag(emailBtn);//Email
		websiteET.setTag(websiteBtn);//网址
		weixinET.setTag(weixinBtn);//微信
		qqET.setTag(qqBtn);	//qq

        // The reverse link lets onClick's default branch clear whichever box the tapped icon
        // belongs to, with no per-field code.
        nameBtn.setTag(nameET);//将对应的编辑框放入删除按钮中
        jobBtn.setTag(jobET);
        companyBtn.setTag(companyET);
        mobile1Btn.setTag(mobile1ET);
        mobile2Btn.setTag(mobile2ET);
        telephone1Btn.setTag(telephone1ET);
        telephone2Btn.setTag(telephone2ET);
        faxBtn.setTag(faxET);
        addressBtn.setTag(addressET);
        emailBtn.setTag(emailET);
        websiteBtn.setTag(websiteET);
        weixinBtn.setTag(weixinET);
        qqBtn.setTag(qqET);

        //设置焦点改变的监听
		nameET.setOnFocusChangeListener(this);//姓名
		jobET.setOnFocusChangeListener(this);//职务
		companyET.setOnFocusChangeListener(this);//公司
		mobile1ET.setOnFocusChangeListener(this);//Call
		mobile2ET.setOnFocusChangeListener(this);//Cell
		telephone1ET.setOnFocusChangeListener(this);//固话1
		telephone2ET.setOnFocusChangeListener(this);//固话2
		faxET.setOnFocusChangeListener(this);//传真
		addressET.setOnFocusChangeListener(this);//地址
		emailET.setOnFocusChangeListener(this);//Email
		websiteET.setOnFocusChangeListener(this);//网址
		weixinET.setOnFocusChangeListener(this);//微信
		qqET.setOnFocusChangeListener(this);//qq

		nameBtn.setOnClickListener(this);//编辑框中的删除按钮的点击事件监听
		jobBtn.setOnClickListener(this);
		companyBtn.setOnClickListener(this);
		mobile1Btn.setOnClickListener(this);
		mobile2Btn.setOnClickListener(this);
		telephone1Btn.setOnClickListener(this);
		telephone2Btn.setOnClickListener(this);
		faxBtn.setOnClickListener(this);
		addressBtn.setOnClickListener(this);
		emailBtn.setOnClickListener(this);
		websiteBtn.setOnClickListener(this);
		weixinBtn.setOnClickListener(this);//微信
		qqBtn.setOnClickListener(this);//qq
		// The timer starts now, but its ticks do nothing until checkPhotoBackStatus or
		// onActivityResult sets mIsRefreshBack.
		initTimer();
		// Keyboard changes are sent as message 1 with the target state in arg1, so mHandler
		// applies the resize.
		SoftKeyboardUtil.observeSoftKeyboard(this, new SoftKeyboardUtil.OnSoftKeyboardChangeListener(){
			@Override
			public void onSoftKeyBoardChange(int softKeybardHeight,boolean visible){
				int change = !visible?BIGGER:SMALLER;
				Message msg = new Message();
				msg.what = 1;
				msg.arg1 = change;
				mHandler.sendMessage(msg);
			}
		});
	}
	

	@Override
	protected void goBackButtonClick() {
		super.goBackButtonClick();
	}
	
	/**
	 * Runs on the thread that created the activity; timer callbacks post here so the photo view is
	 * redrawn off the Timer's own thread.
	 */
	Handler CardDetailEditHandler = new Handler(){
		@Override
		public void handleMessage(Message msg){
			switch(msg.what){
			case 1:
				mCardPhotoView.setCard(card,"editcard",true);
				break;
			}
			super.handleMessage(msg);
		}
	};
	@Override
	public void initData() {
		// The flag is set again after append, so a value carried in the appended local data cannot
		// replace it.
		mItem.setBooleanValue("ismyinfo", true);
		mItem.append(RtMyInfo.getDataItemDetailFromLocal(mcApp));
		mItem.setBooleanValue("ismyinfo", true);
		card = RtMyInfo.getCardFromLocal(mcApp);
		
		// With no stored card, an empty ModCard is edited instead, so later field access has an
		// object to work on.
		if(card == null){
			card = new ModCard();
		}
		// On page change, each pager page's scroll area is set to 119dp; a page whose photo at
		// that index is empty is scrolled to 29.5dp, otherwise to its bottom.
		mCardPhotoView.setCallback(new CardPhotoView.CardPhotoViewCallBack() {
			
			@Override
			public void editcardchange(int index) {
				if (mCardPhotoView.mCardEditPagerAdapter != null) {
					int count = mCardPhotoView.mCardEditPagerAdapter.mViewGroup.getChildCount();
					for(int i = 0; i < count; i++){
						final ScrollViewEx scrollviewex = (ScrollViewEx) mCardPhotoView.mCardEditPagerAdapter.mViewGroup.getChildAt(i).findViewById(R.id.cardphotoview_scrollviewex);
						if(scrollviewex != null){
							List<String> photos = CardDetailUtility.getCardDetailPhoto(ActivityPersonalCardEdit.this, card, true);
							FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)scrollviewex.getLayoutParams();
							params.height = AppUtil.dip2px(ActivityPersonalCardEdit.this, 119);
							scrollviewex.setLayoutParams(params);
							if(TextUtils.isEmpty(photos.get(index))){
								final int move_y = AppUtil.dip2px(ActivityPersonalCardEdit.this, 29.5f);
								// Posting defers the scroll until the new height has been laid
								// out.
								scrollviewex.post(new Runnable() {
                                    public void run() {
                                    	scrollviewex.scrollTo(0, move_y);
                                    }
								});
							}else{
							    scrollviewex.post(new Runnable() {
                                    public void run() {
                                    	    scrollviewex.fullScroll(ScrollView.FOCUS_DOWN);
                                    }
								});
							}
					   }
					}
				}
			}
		});
		
		// checkPhotoBackStatus runs after showData so that a pending back photo starts the
		// polling.
		showData();
		checkPhotoBackStatus();
		CardDetailUtility.cleanOldCardBigPhoto(mcApp, card);
		mCardPhotoView.showCardBottomImage(true);
	}
	//确认反面是否上传
	private void checkPhotoBackStatus(){
		if(TextUtils.isEmpty(card.picb) || card.picb.contains(AppSettingStore.SDCARD_PATH)){
			List<String> lists = CardDetailUtility.getCardDetailPhoto(ActivityPersonalCardEdit.this, card, true);
			if(lists.size() > 1){
			   String backphoto = lists.get(1);
			   if(!TextUtils.isEmpty(backphoto)){
				   mIsRefreshBack = true;
			   }
			}
		}
	}
	//3秒请求一次
	private void initTimer(){
		mTimer = new Timer();
		mTimer.schedule(new TimerTask(){
			@Override
			public void run(){
				if(mIsRefreshBack){
					mcApp.httpUtil.getMyInfo(new SameExecute.HttpBack<RtMyInfo>() {
						@Override
						public void onHttpBack(RtMyInfo rt, int code, String info) {
							// Only result 0 with back photo status 2 on the first returned card is
							// accepted; other replies leave the flag set, so the next tick asks
							// again.
							if(rt != null && rt.result == 0 && rt.cards[0].picbstatus == 2){
								card.picb = rt.cards[0].picb;
								card.picbstatus = rt.cards[0].picbstatus;
								mIsRefreshBack = false;
								Message msg = new Message();
								msg.what = 1;
								CardDetailEditHandler.sendMessage(msg);
							}
						}
					});
				}
			}
		}, 0, 3000);
	}
	/**
	 * 显示数据
	 * */
	private void showData() {
		mCardPhotoView.setCard(card,"editcard",mItem.getBoolean("ismyinfo"));
		
		nameET.setText(card.name);//姓名
		// Puts the cursor after the name, which requires card.name to be non-null.
		nameET.setSelection(card.name.length());//将光标定位在字符串的末尾
		jobET.setText(card.duty);//职务
		companyET.setText(card.coname);//公司
		mobile1ET.setText(card.mobile1);//Call
		mobile2ET.setText(card.mobile2);//Cell
		telephone1ET.setText(card.tel1);//电话1
		telephone2ET.setText(card.tel2);//电话2
		faxET.setText(card.fax);//传真
		addressET.setText(card.coaddr);//地址
		emailET.setText(card.email1);//Email
		websiteET.setText(card.cowebs);//网址
		
		mPlaceTV.setText(mItem.getString("areaname"));
		
		weixinET.setText(card.weixin);//微信
		qqET.setText(card.qq);//qq
	}
	
	/**
	 * 保存数据
	 * */
	private void saveData() {
		String name = nameET.getText().toString().trim();
		if(!TextUtils.isEmpty(name)){
			String duty = jobET.getText().toString().trim();
			String coname = companyET.getText().toString().trim();
			String mobile1 = mobile1ET.getText().toString().trim();
			String mobile2 = mobile2ET.getText().toString().trim();
			String tel1 = telephone1ET.getText().toString().trim();
			String tel2 = telephone2ET.getText().toString().trim();
			String fax = faxET.getText().toString().trim();
			String coaddr = addressET.getText().toString().trim();
			String email1 = emailET.getText().toString().trim();
			String cowebs = websiteET.getText().toString().trim();
			String weixin = weixinET.getText().toString().trim();
			String qq = qqET.getText().toString().trim();
			card.name = name;
			card.duty = duty;
			card.coname = coname;
			
			// Every '*' is removed from the mobile numbers, e.g. "138****1234" becomes "1381234".
			if(mobile1.contains("*")){
				mobile1 = mobile1.replace("*", "");
			}
			if(mobile2.contains("*")){
				mobile2 = mobile2.replace("*", "");
			}
			
			card.mobile1 = mobile1;
			card.mobile2 = mobile2;
			card.tel1 = tel1;
			card.tel2 = tel2;
			card.fax = fax;
			// When the address text changes, the coordinates are set to longitude 0 and latitude
			// 100 instead of being kept; card.coaddr must be non-null for equals.
			if(!card.coaddr.equals(coaddr)){
				card.coaddr = coaddr;
				card.longitude = 0d;
				card.latitude = 100d;
			}
			card.email1 = email1;
			card.cowebs = cowebs;
			card.weixin = weixin;
			card.qq = qq;
		
			// Area name and card are saved locally before the request is sent; the toast and
			// finish run straight away without waiting for the empty callback.
			mItem.setStringValue("areaname",mPlaceTV.getText().toString());
			updateLocalData(card);
			mcApp.httpUtil.requestMyinfoEdit(card, mItem, new SameExecute.HttpBack<RtBase>(){

				@Override
				public void onHttpBack(RtBase rt, int code, String info) {
				}
				
			});
			showShortToast(R.string.saved);
			finish();
		}else{
			Toast.makeText(this, getResources().getString(R.string.name_not_null_msg), Toast.LENGTH_LONG).show();
		}
	}
	
	private void updateLocalData(ModCard card) {
		RtMyInfo.saveLocalPreferences(mcApp,card,mItem);
	}
	
	/**
	 * Tapping the place row opens the city picker with the card, if the network is up; every other
	 * tapped view clears the EditText in its tag.
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.edit_card_place_layout:
			if(UsefulApi.isNetAvailable(mcApp)){
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putSerializable("CARD", card);
				intent.putExtras(bundle);
				intent.setClass(this, CityCard.class);
				// The picker's reply is handled in onActivityResult under result code 2; request
				// code 10 is not checked there.
				startActivityForResult(intent, 10);
			}else{
				new AlertDialog.Builder(this).setTitle(getString(R.string.carddetail_activity_rightselect_saved_to_contacts_title))
                                             .setMessage(getString(R.string.no_network))
                                             .setPositiveButton(getString(R.string.common_text_sure),null)
                                             .show();
			}
			break;
		default:
			Object o = v.getTag();//得到删除按钮对应的编辑框,并清空
			
			if(o instanceof EditText){
				((EditText) o).setText("");
			}

			break;
		}
	}
	
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		ImageView btn = (ImageView) v.getTag();
		if(hasFocus){
			btn.setVisibility(View.VISIBLE);//删除按钮显示
		}else{
			btn.setVisibility(View.GONE);//删除按钮隐藏
		}
	}

	@Override
	protected void rightBtnClick() {
		if(UsefulApi.checkNetworkState(this)){
			saveData();
			
			Intent i =new Intent("card.personaledit.finish");
			sendBroadcast(i);
		}
	}
    
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		if(data != null && data.getExtras() != null){
			if(resultCode == 0){
				String picturePath = data.getExtras().getString("picturePath");	
				if(!TextUtils.isEmpty(picturePath)){
					// With no front picture yet, the processing screen is opened and this screen
					// finishes, but the code below still stores the path.
					if(TextUtils.isEmpty(card.pic)){
						CardDetailUtility.setCardDetailOldTime(mcApp, card.createtime);
						Intent intent = new Intent(this, ActivityPersonalCardProcessing.class);
						startActivity(intent);
						Intent intent2 = new Intent();
						intent2.setAction("cardperosonaldetail.fresh.detai.finish");
						sendBroadcast(intent2);
						this.finish();
					}
					
					// Page 0 holds the front photo; any other page stores the back photo, saves it
					// and restarts the polling for its processed copy.
					if(mCardPhotoView.mIndex == 0){
						card.pic = picturePath;
					}else{
						card.picb = picturePath;
						RtMyInfo.saveBackPic(this, card);
						mIsRefreshBack = true;
					}
					mCardPhotoView.setCard(card,"editcard",mItem.getBoolean("ismyinfo"));
				}
			}else if(resultCode == 2){
				Bundle bundle = data.getExtras();
				if(bundle != null){
					// An empty area code keeps the previous one, while the area name is always
					// replaced.
					if(!TextUtils.isEmpty(bundle.getString("areacode"))){
						mItem.setStringValue("areacode", bundle.getString("areacode"));
					}
					
					mItem.setStringValue("areaname", bundle.getString("areaname"));
					mPlaceTV.setText(mItem.getString("areaname"));
				}
			}
		}
	}
    @Override
    protected void onDestroy(){
    	super.onDestroy();
    	// Cancelling stops further ticks; a request already sent can still call back afterwards.
    	mTimer.cancel();
    }
    /**
     * Resizes only once the card photo view has its pager adapter; other message codes are
     * ignored.
     */
    Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg){
			switch(msg.what){
			case 1:
				mKeywordState = msg.arg1;
                if(mKeywordState == SMALLER){
                	if(mCardPhotoView.mCardEditPagerAdapter != null){
                	   setCardPhotoHeight(true);
                	}
                }else if(mKeywordState == BIGGER){
                	if(mCardPhotoView.mCardEditPagerAdapter != null){
                	   setCardPhotoHeight(false);
                	}
                }
				break;
			}
			super.handleMessage(msg);
		}
	};
	/**
	 * Shrinks the header to 119dp while the keyboard is shown and restores the cached height when
	 * it hides; mCurrentState makes each change run once.
	 */
	private void setCardPhotoHeight(boolean small){
		// The height is read before any resize, so it is the full height whichever state comes
		// first.
		if(mCardPhotoViewHeight == 0){
			int layoutHight = mCardPhotoView.getHeight();
			mCardPhotoViewHeight = layoutHight;
		}
		
		if(small){
			if(mCurrentState != SMALLER){
			   mCardPhotoView.mIsEditCard = true;
			   List<String> photos = CardDetailUtility.getCardDetailPhoto(this, card, true);
			   // The edit controls show only when the front photo, entry 0, exists.
			   if(!TextUtils.isEmpty(photos.get(0))){
			       mCardPhotoView.mViewGroupEditCard.setVisibility(View.VISIBLE);
			   }else{
				   mCardPhotoView.mViewGroupEditCard.setVisibility(View.GONE);
				   
			   }
			   
			   LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)mCardPhotoView.getLayoutParams();
			   params.height = AppUtil.dip2px(this, 119);
			   mCardPhotoView.setLayoutParams(params);
			   LogUtil.print("jordan setCardPhotoHeight small");
			   if(mCardPhotoView.mCardEditPagerAdapter != null){
					int count = mCardPhotoView.mCardEditPagerAdapter.mViewGroup.getChildCount();
					for(int i = 0; i < count; i++){
						final ScrollViewEx scrollviewex = (ScrollViewEx) mCardPhotoView.mCardEditPagerAdapter.mViewGroup.getChildAt(i).findViewById(R.id.cardphotoview_scrollviewex);
						if(scrollviewex != null){
							FrameLayout.LayoutParams params1 = (FrameLayout.LayoutParams)scrollviewex.getLayoutParams();
							params1.height = AppUtil.dip2px(this, 119);
							scrollviewex.setLayoutParams(params1);
							// The photo list has a front and a back entry, so the page index is
							// folded onto it, e.g. mIndex 3 gives 1, the back photo.
							int index = mCardPhotoView.mIndex % 2;
							if(TextUtils.isEmpty(photos.get(index))){
								final int move_y = AppUtil.dip2px(this, 29.5f);
								scrollviewex.post(new Runnable() {
			                               public void run() {
			                            	scrollviewex.scrollTo(0, move_y);
			                               }
								});
								
							}else{
							    scrollviewex.post(new Runnable() {
			                        public void run() {
			                            scrollviewex.fullScroll(ScrollView.FOCUS_DOWN);
			                        }
								});
							}
					   }
					}
				}
			   mCurrentState = SMALLER;
			   mCardPhotoView.reFrushEditCardBottonNavigation(mCardPhotoView.mIndex);
			}
		}else{
			if(mCurrentState != BIGGER){
				mCardPhotoView.mIsEditCard = false;
				mCardPhotoView.mViewGroupEditCard.setVisibility(View.GONE);
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)mCardPhotoView.getLayoutParams();
				params.height = mCardPhotoViewHeight;
				mCardPhotoView.setLayoutParams(params);
				if(mCardPhotoView.mCardEditPagerAdapter != null){
					int count = mCardPhotoView.mCardEditPagerAdapter.mViewGroup.getChildCount();
					for(int i = 0; i < count; i++){
						final TouchImageView imageview = (TouchImageView) mCardPhotoView.mCardEditPagerAdapter.mViewGroup.getChildAt(i).findViewById(R.id.card_photo_image);
						final ScrollViewEx scrollviewex = (ScrollViewEx) mCardPhotoView.mCardEditPagerAdapter.mViewGroup.getChildAt(i).findViewById(R.id.cardphotoview_scrollviewex);
						if(imageview != null){
							// Zoom is reset to 1 so an image zoomed in the small header fits the
							// restored height.
							imageview.setZoom(1f);
						}
						
						if(scrollviewex != null){
							FrameLayout.LayoutParams params1 = (FrameLayout.LayoutParams)scrollviewex.getLayoutParams();
							params1.height = mCardPhotoViewHeight;
							scrollviewex.setLayoutParams(params1);
					   }
					}
				}
				mCurrentState = BIGGER;
				
			}
		}
	}
}
