/*
 * Shows the company block of a card detail screen: company name, website and address rows, a map
 * pinned to a location, and a row with the company's contacts count. refreshPersonalCompany fills
 * the rows from a ModCard, hides separators and rebuilds the header; checkCompanyStructure reads
 * the cached company structure from the local database, fetches it over the network when it is
 * stale or missing, and posts the count to CompanyStructureHandler, which updates the count row
 * and the mIsClick flag. The host activity must forward onResume, onPause, onSaveInstanceState and
 * onDestroy so the embedded map follows its lifecycle. Clicks do nothing until detailCard has been
 * set by refreshPersonalCompany or setCard.
 */
package cn.meldetro.app.carddetail;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.meldetro.app.ActivityCommonWeb;
import cn.meldetro.app.MCBaseActivity;
import cn.meldetro.app.companystructure.ActivityCompanyStructure;
import cn.meldetro.bcontacts.activity.R;
import cn.meldetro.ctrl.api.UsefulApi;
import cn.meldetro.ctrl.cache.CacheCardDetailApi;
import cn.meldetro.ctrl.http.ChildApi;
import cn.meldetro.ctrl.http.SameExecute;
import cn.meldetro.ctrl.interfaces.DefineFace;
import cn.meldetro.ctrl.models.ModCard;
import cn.meldetro.ctrl.models.RtCompanyStructure;
import cn.meldetro.ctrl.models.RtMyInfo;
import cn.meldetro.framework.GaoJson.encode.OrgException;
import cn.meldetro.framework.GaoJson.encode.OrgObject;
import cn.meldetro.framework.utils.DataItemDetail;
import cn.meldetro.framework.utils.DataItemResult;
import cn.meldetro.framework.utils.DateUtils;
import cn.meldetro.framework.utils.FormatUtil;
import cn.meldetro.module.logutil.LogUtil;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;

import java.text.DecimalFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 用来专门放单独模块的类
 */
public class ModulePersonalCompany  implements AMap.OnMapLoadedListener,AMap.OnMapClickListener,View.OnClickListener,View.OnLongClickListener,
		DefineFace {
	private LinearLayout address_ll;
	private TextView address_btn;
	private LinearLayout web_ll;
	private TextView web_btn;
	private LinearLayout company_name_ll;
	private TextView company_name_btn;
	private AMap aMap;
	public LinearLayout include_company_ll;// 公司部分总布局
	private LinearLayout company_ll;// 除了人脉以外的总布局
	/**
	 * Holds the string resource id (R.string.company, website or address) of the last visible row,
	 * or 0 when none has been recorded; hideLastViewShow sets it and showCompanyLine clears it.
	 */
	private  int mLastView = 0;//最后一个view
	private TextView  mFindContactsNumberPersional;//人脉信息
	private LinearLayout mCompanyStructurePersional;
	private ModCard detailCard; // 详情名片
	/**
	 * Only gates the click on the company name text; the row and the contacts view open the
	 * structure screen on any click once they are clickable.
	 */
	private boolean mIsClick = false;//是否可以打开人脉界面
	/**
	 * Filled once in initView with the locally stored user info; only its "areaname" value is
	 * read, for the place label in the header.
	 */
	private DataItemDetail mItem = new DataItemDetail();
	private View  mCampanySplitLine,mWebsiteSplitLine,mAddressSplitLine; // 三个分隔线
	private View  mCompanySpiltView;
	private TextureMapView mMapView = null;// 地图显示控件
	private LinearLayout mHeaderLayout,mHeaderView,mCardView,mNameView;
	private ImageView mIcon;
	private TextView nameBtn,positionTV,mCompanyName,mPlace;
	/**
	 * Lets the host learn whether any company row is shown, so it can hide its own separator when
	 * the block is empty.
	 */
	public interface CompanyCallBack
	{
		void closeSpiltView(boolean flag);
	}
	private MCBaseActivity activity;
	private CompanyCallBack mCallback;
	/**
	 * Applies the company-structure result on the UI thread: what 1 carries the cached "contacts"
	 * string in the bundle, what 2 means no cached structure exists.
	 */
	Handler CompanyStructureHandler= new Handler()
	{
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				Bundle bundle= msg.getData();
				// Stays 0 when the string is missing or not a number, which sends the message down
				// the branch that hides the row.
				int contactsnum=0;
				try {
					contactsnum = Integer.parseInt(bundle.getString("contacts"));
				}catch (Throwable e)
				{

				}
				if (contactsnum > 0) {
					// Counts above 10000 are shown in units of ten thousand with one decimal:
					// 25000 becomes 2.5 and reads "2.5万人", 10001 reads "1.0万人"; exactly 10000 is
					// shown as "10000人".
					if(contactsnum > 10000)
					{
						float num = contactsnum/(float)10000;
						DecimalFormat df2 = new DecimalFormat("#.0");
						String contactsvalue=df2.format(num);//返回的是String类型的 
						mFindContactsNumberPersional.setText(contactsvalue + "万人");
					}
					else
					{
						mFindContactsNumberPersional.setText(bundle.getString("contacts") + "人");
					}
					mCompanyStructurePersional.setVisibility(View.VISIBLE);
					company_name_ll.setClickable(true);
					mIsClick = true;
					company_name_ll.setBackgroundColor(activity.getResources().getColor(R.color.white));
					// Removing and re-adding the contacts row moves it to the end of whichever
					// header container exists; mHeaderLayout is absent in some layouts, so
					// mHeaderView is the fallback.
					if(mCompanyStructurePersional.getVisibility() == View.VISIBLE)
					{
						if(mHeaderLayout !=null)
						{
							mHeaderLayout.removeView(mCompanyStructurePersional);
							mHeaderLayout.addView(mCompanyStructurePersional);
						}
						else
						{
							mHeaderView.removeView(mCompanyStructurePersional);
							mHeaderView.addView(mCompanyStructurePersional);
						}
					}
					else
					{
						if(mHeaderLayout !=null)
						{
							mHeaderLayout.removeView(mCompanyStructurePersional);
						}
						else
						{
							mHeaderView.removeView(mCompanyStructurePersional);
						}
					}
				}else
				{
					mCompanyStructurePersional.setVisibility(View.GONE);
					company_name_ll.setClickable(false);
					mIsClick = false;
				}
				break;
			// No cached structure for this company, so the contacts row is hidden and clicks on
			// the company row are turned off.
			case 2:
				mCompanyStructurePersional.setVisibility(View.GONE);
				company_name_ll.setClickable(false);
				mIsClick = false;
				break;
				default:
					break;
			}
			super.handleMessage(msg);
		}
	};
	/**
	 * Binds all views at once, so the activity's layout must already be set and contain every id
	 * used in initView.
	 */
	public ModulePersonalCompany(MCBaseActivity activity, Bundle savedInstanceState) {
		this.activity = activity;
		initView(savedInstanceState);
	}
	private void initView(Bundle savedInstanceState)
	{
		include_company_ll = (LinearLayout) activity.findViewById(R.id.card_detail_include_company_ll);
		include_company_ll.setVisibility(View.GONE);
		company_ll = (LinearLayout) activity.findViewById(R.id.card_detail_company_ll);
		company_name_ll = (LinearLayout) activity.findViewById(R.id.card_detail_contact_info_company_ll);
		company_name_btn = (TextView) activity.findViewById(R.id.card_detail_contact_info_company_btn);
		web_ll = (LinearLayout) activity.findViewById(R.id.card_detail_contact_info_web_ll);
		web_btn = (TextView) activity.findViewById(R.id.card_detail_contact_info_web_btn);
		address_ll = (LinearLayout) activity.findViewById(R.id.card_detail_contact_info_address_ll);
		address_btn = (TextView) activity.findViewById(R.id.card_detail_contact_info_address_btn);
		
		mMapView = (TextureMapView) activity.findViewById(R.id.card_detail_contact_info_address_iv);// 地图
		// The map view must receive onCreate with the saved state before getMap is called, or the
		// map is not initialized.
		mMapView.onCreate(savedInstanceState);// 初始化地图
		
		if (aMap == null) {
			aMap = mMapView.getMap();
			setUpMap();
		}
		
		company_name_ll.setOnClickListener(this);
		company_name_ll.setClickable(false);
		company_name_btn.setOnClickListener(this);
		company_name_btn.setOnLongClickListener(this);
		web_btn.setOnClickListener(this);
		web_btn.setOnLongClickListener(this);
		address_btn.setOnClickListener(this);
		address_btn.setOnLongClickListener(this);
		
		mCampanySplitLine = activity.findViewById(R.id.card_detail_contact_info_company_view);
		mWebsiteSplitLine = activity.findViewById(R.id.card_detail_contact_info_web_view);
		mAddressSplitLine = activity.findViewById(R.id.card_detail_contact_info_address_view);
		mCompanySpiltView = activity.findViewById(R.id.card_detail_company_ll_spiltview);
		
		mCompanyStructurePersional = (LinearLayout) activity.findViewById(R.id.company_structure_contacts_ll);
		mFindContactsNumberPersional = (TextView) activity.findViewById(R.id.company_contacts_information_text);
		mCompanyStructurePersional.setOnClickListener(this);
		mHeaderLayout = (LinearLayout)activity.findViewById(R.id.header_layout);
		mHeaderView =(LinearLayout)activity.findViewById(R.id.header_view);
		mCardView =(LinearLayout)activity.findViewById(R.id.card_header_view);
		mNameView =(LinearLayout)activity.findViewById(R.id.name_header_view);
		nameBtn=(TextView)activity.findViewById(R.id.card_detail_head_name_tv);
		positionTV=(TextView)activity.findViewById(R.id.card_detail_head_position_tv);
		mCompanyName=(TextView)activity.findViewById(R.id.card_detail_head_companyname_tv);
		mPlace=(TextView)activity.findViewById(R.id.carddetail_header_place);
		mIcon=(ImageView)activity.findViewById(R.id.dingwei_icon);
		// Reads the stored user info once; a later change to it is not seen until a new instance
		// is created.
		mItem.append(RtMyInfo.getDataItemDetailFromLocal(activity.mcApp));
	}
	/**
	 * 设置一些amap的属性
	 */
	private void setUpMap() {
		if (aMap != null) {
			aMap.setOnMapLoadedListener(this);// 设置地图加载完成事件监听器
			aMap.setOnMapClickListener(this);// 设置点击事件
			aMap.getUiSettings().setZoomControlsEnabled(false);
			// Zoom 13 is also reapplied in onMapLoaded after the camera is moved to the marker.
			aMap.moveCamera(CameraUpdateFactory.zoomTo(13));
			aMap.setOnMapTouchListener(new AMap.OnMapTouchListener()
			{
				@Override
				public void onTouch(MotionEvent motionEvent)
				{
					// Asks the third ancestor of the map not to intercept touches, so drags on the
					// map pan it instead of scrolling the enclosing layout.
					mMapView.getParent().getParent().getParent().requestDisallowInterceptTouchEvent(true);
				}
			});
		}
	}
	/**
	 * Decides between the cache and the network: with a company name, it refreshes from the server
	 * when DateUtils.checkIsNextDay reports true for that name or nothing is cached, and otherwise
	 * reads the cache directly; both ways end in getLocalDB.
	 */
	public void checkCompanyStructure(final ModCard card)
	{
			final DataItemResult items =getCompanyStructure(card);
			if(!TextUtils.isEmpty(card.coname))
			{
				boolean isnextday =DateUtils.checkIsNextDay(card.coname,activity,System.currentTimeMillis());
				if(isnextday || items.getDataCount()==0)
				{
					// Without a network the stale or empty cache is not used at all; the contacts
					// row is hidden.
					if(! UsefulApi.isNetAvailable(this.activity))
					{
						mCompanyStructurePersional.setVisibility(View.GONE);
						company_name_ll.setClickable(false);
						mIsClick = false;
					}
					else
					{
						activity.mcApp.httpUtil.requestCompanyStructure(card.coname, "2", new SameExecute.HttpBack<RtCompanyStructure>() {
							@Override
							public void onHttpBack(final RtCompanyStructure rt, int code, String info)
							{
								// The callback is switched to the UI thread because it touches
								// views; a null response or a non-zero result hides the row.
								activity.runOnUiThread(new Runnable() {
									public void run() {
										if (rt == null || rt.result != 0)
										{
											mCompanyStructurePersional.setVisibility(View.GONE);
											company_name_ll.setClickable(false);
											mIsClick = false;
											return;
										}	
										// The response is stored first and then read back through
										// getLocalDB, so the shown count always comes from the
										// database row.
										activity.mcApp.localDB.saveCompanyStructure(card.coname, rt);
										getLocalDB(card);
									};
								});
							}
						});
					}
				}
				else
				activity.runOnUiThread(new Runnable() {
					public void run() {
						getLocalDB(card);
				}});
			}
			else
			{
				// With no company name there is nothing to look up, so the company row stays
				// unclickable.
				company_name_ll.setClickable(false);
			}
	}
	/**
	 * Sends what 1 with the first row's "contacts" value when a cached row exists, otherwise what
	 * 2, leaving all view updates to CompanyStructureHandler.
	 */
	private void getLocalDB(final ModCard card)
	{
		final DataItemResult items =getCompanyStructure(card);
		if (items.getDataCount() > 0) {
			Message  msg = new Message();
			msg.what=1;
			Bundle bundle=new Bundle();
			bundle.putString("contacts", items.getItem(0).getString("contacts"));
			msg.setData(bundle);
			CompanyStructureHandler.sendMessage(msg);
		}else
		{
			Message  msg = new Message();
			msg.what=2;
			CompanyStructureHandler.sendMessage(msg);
		}
	}
	/**
	 * Looks up cached structure rows whose companyname equals the card's company name; a null name
	 * becomes the text "null" through String.valueOf.
	 */
	private DataItemResult getCompanyStructure(final ModCard card)
	{
		StringBuffer sbsql = new StringBuffer();
		// 单引号转义，避免公司名破坏SQL
		String coname = String.valueOf(card.coname).replace("'", "''");
		sbsql.append("SELECT * FROM [ModCompanyStructure] where [companyname]='" + coname + "';");
		return activity.mcApp.localDB.getResult(sbsql.toString());
	}
	@Override
	public void onClick(View v)
	{
		if(detailCard!=null)
		{
			switch (v.getId())
			{
				// Tapping the contacts row or the company row opens the structure screen for
				// detailCard.coname when UsefulApi.checkNetworkState returns true.
				case R.id.company_structure_contacts_ll:
					if(UsefulApi.checkNetworkState(activity))
					{
						Intent i = new Intent(activity, ActivityCompanyStructure.class);
						Bundle bundle = new Bundle();
						bundle.putString("coname", detailCard.coname);
						i.putExtras(bundle);
						activity.startActivity(i);
					}
					break;
				case R.id.card_detail_contact_info_company_ll:
					if(UsefulApi.checkNetworkState(activity))
					{
						Intent i = new Intent(activity, ActivityCompanyStructure.class);
						Bundle bundle = new Bundle();
						bundle.putString("coname", detailCard.coname);
						i.putExtras(bundle);
						activity.startActivity(i);
					}
					break;
				// The company name text adds the mIsClick condition, so it opens the structure
				// screen only after a positive contacts count has been shown.
				case R.id.card_detail_contact_info_company_btn:
					if(UsefulApi.checkNetworkState(activity)&& mIsClick)
					{
						Intent i = new Intent(activity, ActivityCompanyStructure.class);
						Bundle bundle = new Bundle();
						bundle.putString("coname", detailCard.coname);
						i.putExtras(bundle);
						activity.startActivity(i);
					}
					break;
				case R.id.card_detail_contact_info_web_btn:
					// Opens whatever text the website row currently shows, not the value stored on
					// the card.
					doWeb(web_btn.getText().toString());
					break;
				case R.id.card_detail_contact_info_address_btn:
					// Tapping the address text opens the map only when the host is
					// ActivityPersonalCardDetail; the map click path in onMapClick has no such
					// check.
					if (activity instanceof ActivityPersonalCardDetail)
					{
						showCardMap();
					}
					break;
				case R.id.card_detail_contact_info_address_iv:
					showCardMap();
					break;
				default:
					break;
			}
		}
	}
	/**
	 * Opens the full map screen with the card read from local storage by
	 * RtMyInfo.getCardFromLocal, not detailCard, and marks the request as coming from card detail.
	 */
	private void showCardMap()
	{
		Bundle bundle = new Bundle();
		ModCard card = RtMyInfo.getCardFromLocal(activity.mcApp);
		bundle.putSerializable("card", card);
		bundle.putBoolean("isfromcarddetail", true);
		activity.showActivity(ActivityCardDetailMap.class, bundle);
	}
	@Override
	public boolean onLongClick(View v) {
		switch (v.getId()) {
		    case R.id.card_detail_contact_info_company_btn:
			    CardDetailUtility.showCopyDialog(activity,company_name_btn.getText());
			    break;
		    case R.id.card_detail_contact_info_web_btn:
			    CardDetailUtility.showCopyDialog(activity,web_btn.getText());
			    break;
		    case R.id.card_detail_contact_info_address_btn:
			    CardDetailUtility.showCopyDialog(activity,address_btn.getText());
			    break;
			default:break;
		}
		// Returning true consumes the long press, so a click listener on the same view does not
		// fire on release.
		return true;
	}
	/**
	 * Fills the three company rows from the card, records the last shown row for separator
	 * handling, shows or hides the whole block, and rebuilds the header views; a null card only
	 * clears detailCard.
	 */
	public void refreshPersonalCompany(ModCard card)
	{
		detailCard=card;
		if(card!=null)
		{
			boolean isVisible=false;
			int lastview=0;
			// Rows are checked in the fixed order company, website, address, so lastview ends as
			// the last non-empty one; with a name and website but no address it is
			// R.string.website.
			if(FormatUtil.isEmpty(card.coname))
				company_name_ll.setVisibility(View.GONE);
			else
			{
				isVisible=true;
				// The structure lookup starts only when there is a company name, so the contacts
				// row is refreshed with each new card.
				checkCompanyStructure(card);
				company_name_ll.setVisibility(View.VISIBLE);
				company_name_btn.setText(card.coname);
				lastview = R.string.company;
			}
			if(FormatUtil.isEmpty(card.cowebs))
				web_ll.setVisibility(View.GONE);
			else
			{
				isVisible=true;
				web_ll.setVisibility(View.VISIBLE);
				web_btn.setText(card.cowebs);
				lastview = R.string.website;
			}
			if(FormatUtil.isEmpty(card.coaddr))
				address_ll.setVisibility(View.GONE);
			else
			{
				isVisible=true;
				address_ll.setVisibility(View.VISIBLE);
				address_btn.setText(optimizeAddr(card.coaddr));
				lastview = R.string.address;
				// The map is prepared only for cards with an address.
				showMap(card);
			}
			if(isVisible)
			{
				include_company_ll.setVisibility(View.VISIBLE);
				company_ll.setVisibility(View.VISIBLE);
				mCompanySpiltView.setVisibility(View.VISIBLE);
			}
			else
			{
				include_company_ll.setVisibility(View.GONE);
				mCompanySpiltView.setVisibility(View.GONE);
			}
			activity.mcApp.cutCorner.cutCorner(company_ll);
			hideLastViewShow(lastview,card);
			if (mCallback != null)
			{
				mCallback.closeSpiltView(isVisible);
			}
			// Every header container is emptied first because Android's addView throws when a
			// child still has a parent; the views are then re-added in order.
			mNameView.removeAllViews();
			mCardView.removeAllViews();
			mHeaderView.removeAllViews();
			if(mHeaderLayout !=null)
			{
				mHeaderLayout.removeAllViews();
			}
			if(!TextUtils.isEmpty(card.name))
			{
				// The name text is added only when the card has a name, then the location icon and
				// place label always follow.
				mNameView.addView(nameBtn);
			}
			String cityname="";
			cityname =mItem.getString("areaname");
			mIcon.setVisibility(View.VISIBLE);
			mPlace.setVisibility(View.VISIBLE);
			if(!TextUtils.isEmpty(cityname))
			{
				mPlace.setText(cityname);
			}else
			{
				// Without an area name in the stored user info the place label falls back to the
				// default place string.
				mPlace.setText(activity.getResources().getString(R.string.carddetail_activity_place_china));
			}
			mNameView.addView(mIcon);
			mNameView.addView(mPlace);
			mCardView.addView(mNameView);
			if(!TextUtils.isEmpty(card.duty))
			{
				if(mHeaderLayout !=null)
				{
					mHeaderLayout.setVisibility(View.VISIBLE);
				}
				// Position and company name are appended below the name row only when present, and
				// each one also makes mHeaderLayout visible.
				mCardView.addView(positionTV);
				
			}
			if(!TextUtils.isEmpty(card.coname))
			{
				if(mHeaderLayout !=null)
				{
					mHeaderLayout.setVisibility(View.VISIBLE);
				}
				mCardView.addView(mCompanyName);
			}
			mHeaderView.addView(mCardView);
			if(mHeaderLayout !=null)
			{
				mHeaderLayout.addView(mHeaderView);
				mHeaderLayout.setVisibility(View.VISIBLE);
			}
		}
	}
	/**
	 * Shows the separator under each non-empty row and then hides the one under the last visible
	 * row, so no line sits below the final entry; with only a company name the company line ends
	 * hidden.
	 */
	private void hideLastViewShow(int lastview,ModCard card)
	{
		if(!TextUtils.isEmpty(card.coname))
		{
			mCampanySplitLine.setVisibility(View.VISIBLE);
		}
		else
		{
			mCampanySplitLine.setVisibility(View.GONE);
		}
		if(!TextUtils.isEmpty(card.cowebs))
		{
			mWebsiteSplitLine.setVisibility(View.VISIBLE);
		}
		else
		{
			mWebsiteSplitLine.setVisibility(View.GONE);
		}
		if(!TextUtils.isEmpty(card.coaddr))
		{
			mAddressSplitLine.setVisibility(View.VISIBLE);
		}
		else
		{
			mAddressSplitLine.setVisibility(View.GONE);
		}
		// Zero means every row was empty; all separators are then already hidden and mLastView
		// keeps its earlier value.
		if(lastview>0)
			switch (lastview) {
			case R.string.address:
				mAddressSplitLine.setVisibility(View.GONE);
				mLastView =R.string.address;
                break;
			case R.string.company:
				mCampanySplitLine.setVisibility(View.GONE);
				mLastView =R.string.company;
                break;
            case R.string.website:
            	mWebsiteSplitLine.setVisibility(View.GONE);
            	mLastView =R.string.website;
                break;
			default:
				break;
			}
	}
	/**
	 * Builds a request object with the user id, token, card id and company name, encodes it with
	 * ChildApi.encrype into the query parameter, and opens the result in ActivityCommonWeb with a
	 * title type and right button text.
	 */
	private void doGotoCompany(final ModCard card, String companyName)
	{
		OrgObject oo = new OrgObject();
		try
		{
			oo.put("action", "get");
			oo.put("uid", activity.mcApp.user.user_id);
			oo.put("token", activity.mcApp.user.user_token);
			oo.put("cid", card.cid);
			oo.put("cname", companyName);
			oo.put("client", "Android");
		} catch (OrgException e)
		{
			// A failure while filling the object is only logged; the page is still opened with
			// whatever fields were set.
			LogUtil.print(getClass().getSimpleName(), e.toString());
		}
		String params = ChildApi.encrype(oo.toString());
		String url = "http://company.app.example/index.php?p=" + params;
		Bundle bundle = new Bundle();
		bundle.putString("URL", url);
		bundle.putString("companyname", companyName);
		bundle.putString("cid", card.cid);
		bundle.putString("rightBtn", activity.getResources().getString(R.string.modify_or_error));
		bundle.putInt("titleType", 1);
		activity.showActivity(ActivityCommonWeb.class, bundle);
	}
	
	private void doWeb(String url)
	{
		try
		{
			Uri uri;
			if(!url.contains("http"))
				uri = Uri.parse("http://"+url);
			else
				uri = Uri.parse(url);
			Intent it = new Intent(Intent.ACTION_VIEW, uri);
			activity.startActivity(it);
		}catch (Exception e)
		{
			// Any failure to parse or start the view intent shows a short toast instead of
			// crashing.
			activity.showShortToast(R.string.url_illegal);
		}
	}
	/**
	 * Null coordinates are replaced with 0 on the card itself, so later reads of latitude and
	 * longitude, such as in onMapLoaded, never unbox null.
	 */
	private void showMap(final ModCard card)
	{
		if(card != null){
			if(card.latitude == null){
				card.latitude = (double) 0;
			}
			if(card.longitude == null){
				card.longitude = (double) 0;
			}
			if (card.latitude == 100.0) {
				card.latitude = 100.0;
			}
			// Coordinates rejected by CacheCardDetailApi.isWrongLatLon hide the map before
			// CacheCardDetailApi.setMap is called.
			if (CacheCardDetailApi.isWrongLatLon(card.longitude, card.latitude))
			{
				mMapView.setVisibility(View.GONE);
			}
			CacheCardDetailApi.setMap(card, activity, true, new Runnable() {
						@Override
						public void run() {
							// The runnable places the marker through onMapLoaded and then makes
							// the map visible.
							onMapLoaded();
							mMapView.setVisibility(View.VISIBLE);
						}
					});
		}
	}
	/**
	 * Returns "" for null, for text containing "台北市", or for text with no character in the checked
	 * range; otherwise the text cut to at most 63 characters and trimmed.
	 */
	private static String sub_beforeWork(String beforework) {
		if (beforework == null)
			return "";
		if (beforework.length() > 63)
			beforework = beforework.substring(0, 63);
		if (beforework.indexOf("台北市") != -1)
			return "";
		int hz = 0;
		for (int i = 0; i < beforework.length(); i++) {
			char ch = beforework.charAt(i);
			if ('\u4e00' <= ch && ch < '\ua008')
				hz++;
		}
		if (hz == 0)
			return "";
		return beforework.trim();
	}

	/**
	 * Hides the separator recorded in mLastView only when a bitmap is given, and always resets
	 * mLastView to 0.
	 */
	private void showCompanyLine(Bitmap bmpAdd) {
		if (mLastView > 0 && bmpAdd != null)
			switch (mLastView) {
			case R.string.address:
				mAddressSplitLine.setVisibility(View.GONE);
				break;
			case R.string.company:
				mCampanySplitLine.setVisibility(View.GONE);
				break;
			case R.string.website:
				mWebsiteSplitLine.setVisibility(View.GONE);
				break;
			default:
				break;
			}
		mLastView = 0;
	}
	/**
	 * Inserts a space after 号 when a digit precedes it and a letter or digit follows, so "8号1楼"
	 * becomes "8号 1楼"; other 号 characters are left alone.
	 */
	private String optimizeAddr(String addr){
		//号后加了空格
		String regEx = "(?<=[0-9])号(?=[0-9A-Za-z])";
		Pattern p = Pattern.compile(regEx);
		Matcher m = p.matcher(addr);
		String newAddr = m.replaceAll("号 ");
		return newAddr;
	}
	/**
	 * Updates the card and reloads the contacts count without refilling the rows or the header.
	 */
	public void setCard(final ModCard card)
	{
		detailCard=card;
		checkCompanyStructure(card);
	}
	/**
	 * Toggles only the inner block; include_company_ll and the separator view keep their state.
	 */
	public void setLayoutShow(boolean isshow)
	{
		if(company_ll!=null)
		{
			if(isshow)
				company_ll.setVisibility(View.VISIBLE);
			else
				company_ll.setVisibility(View.GONE);
		}
	}
	/**
	 * 同步地图生命周期
	 */
	public void onDestroy() {
		mMapView.onDestroy();
	}

	/**
	 * 同步地图生命周期
	 */
	public void onResume() {
		mMapView.onResume();
	}

	/**
	 * 同步地图生命周期
	 */
	public void onPause() {
		mMapView.onPause();
	}

	/**
	 * 同步地图生命周期
	 */
	public void onSaveInstanceState(Bundle outState) {
		mMapView.onSaveInstanceState(outState);
	}

	/**
	 * Checks detailCard's coordinates but centers and places the marker using the locally stored
	 * card; aMap.clear runs first so each load leaves one marker.
	 */
	@Override
	public void onMapLoaded() {
		if (!CacheCardDetailApi.isWrongLatLon(detailCard.longitude,
				detailCard.latitude)) {
			aMap.clear();
			ModCard card = RtMyInfo.getCardFromLocal(activity.mcApp);
			LatLng latlng = new LatLng(card.latitude, card.longitude);
			aMap.moveCamera(CameraUpdateFactory.changeLatLng(latlng));
			aMap.moveCamera(CameraUpdateFactory.zoomTo(13));
			MarkerOptions markerOption = new MarkerOptions();
			markerOption.icon(
					BitmapDescriptorFactory
							.fromResource(R.drawable.maptable_location_linkman))
					.position(latlng);
			aMap.addMarker(markerOption);
		} else {
			// Rejected coordinates hide the map instead of showing a misplaced marker.
			mMapView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onMapClick(LatLng arg0) {
		showCardMap();
	}

	/**
	 * Replaces any previous callback; refreshPersonalCompany calls it only when one is set.
	 */
	public void setCallback(CompanyCallBack callback)
	{
		mCallback = callback;
	}
}
