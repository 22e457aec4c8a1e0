/*
 * Drives the company part of a card detail screen: the company name, website and address rows, a
 * map marker for the address, and an entry showing the company's headcount. refreshCompany is the
 * main entry point. It shows or hides each row, hides the separator under the last visible row,
 * starts the headcount lookup and rebuilds the header views. The headcount comes from the local
 * database, or over HTTP when the cached row is missing or a day old; the HTTP result is saved,
 * then re-read, and a Handler message applies it to the UI. The host activity must forward
 * onResume, onPause, onDestroy and onSaveInstanceState to the map view.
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
import cn.meldetro.framework.GaoJson.encode.OrgException;
import cn.meldetro.framework.GaoJson.encode.OrgObject;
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
 * One instance listens for map load and map taps, and for clicks and long clicks on every row; it
 * tells the rows apart by view id.
 */
public class ModuleCompany implements AMap.OnMapLoadedListener, AMap.OnMapClickListener,
		View.OnClickListener, View.OnLongClickListener, DefineFace {
	private LinearLayout web_ll, address_ll;
	private TextView company_name_btn, web_btn, address_btn;
	public LinearLayout include_company_ll;
	private LinearLayout company_ll;
	public ImageView address_iv;
	/**
	 * Card currently shown; onClick ignores taps while this is null, and onMapLoaded reads its
	 * coordinates.
	 */
	private ModCard detailCard;
	private MCBaseActivity activity;
	private TextureMapView mMapView = null;
	private AMap aMap;
	private CompanyCallBack mCallback;
	public LinearLayout company_name_ll, mCompanyStructure;
	private TextView mFindContactsNumber;
	/** 名字 */
	private TextView nameBtn;
	/** 职位 */
	private TextView positionTV;
	/** 公司 */
	private TextView mCompanyName;
	/** 总的Header视图 */
	private LinearLayout mHeaderView;
	/** 名片详情区 */
	private LinearLayout mCardView;
	/** 名字、职位、公司上级View */
	private LinearLayout mNameView;

	/**
	 * Separator lines under the company, website and address rows; the one under the last visible
	 * row is hidden so no line closes the section.
	 */
	private View mCampanySplitLine, mWebsiteSplitLine, mAddressSplitLine,
			mCompanySpiltView;

	// 控制最后出现的布局区域
	private int mLastView = 0;
	/**
	 * Kept equal to company_name_ll's clickability; it is true only after a positive headcount has
	 * been shown, and it gates taps on the company name button.
	 */
	private boolean mIsClick = false;

	/**
	 * savedInstanceState must come from the host activity, because the map view's onCreate needs
	 * it before the map is used.
	 */
	public ModuleCompany(MCBaseActivity activity, Bundle savedInstanceState) {
		this.activity = activity;
		initView(savedInstanceState);
	}

	private void initView(Bundle savedInstanceState) {
		include_company_ll = (LinearLayout) activity
				.findViewById(R.id.card_detail_include_company_ll);
		// The whole section starts hidden; refreshCompany shows it once a card has company,
		// website or address text.
		include_company_ll.setVisibility(View.GONE);
		company_ll = (LinearLayout) activity
				.findViewById(R.id.card_detail_company_ll);
		company_name_ll = (LinearLayout) activity
				.findViewById(R.id.card_detail_contact_info_company_ll);
		company_name_btn = (TextView) activity
				.findViewById(R.id.card_detail_contact_info_company_btn);
		web_ll = (LinearLayout) activity
				.findViewById(R.id.card_detail_contact_info_web_ll);
		web_btn = (TextView) activity
				.findViewById(R.id.card_detail_contact_info_web_btn);
		address_ll = (LinearLayout) activity
				.findViewById(R.id.card_detail_contact_info_address_ll);
		address_btn = (TextView) activity
				.findViewById(R.id.card_detail_contact_info_address_btn);
		mMapView = (TextureMapView) activity
				.findViewById(R.id.card_detail_contact_info_address_iv);
		// TextureMapView needs onCreate before getMap returns a usable map, so this must come
		// before setUpMap.
		mMapView.onCreate(savedInstanceState);
		if (aMap == null) {
			aMap = mMapView.getMap();
			setUpMap();
		}

		company_name_ll.setOnClickListener(this);
		// Not clickable until the headcount handler finds a positive count.
		company_name_ll.setClickable(false);
		company_name_btn.setOnClickListener(this);
		company_name_btn.setOnLongClickListener(this);
		web_btn.setOnClickListener(this);
		web_btn.setOnLongClickListener(this);
		address_btn.setOnClickListener(this);
		address_btn.setOnLongClickListener(this);

		mCampanySplitLine = activity
				.findViewById(R.id.card_detail_contact_info_company_view);
		mWebsiteSplitLine = activity
				.findViewById(R.id.card_detail_contact_info_web_view);
		mAddressSplitLine = activity
				.findViewById(R.id.card_detail_contact_info_address_view);
		mCompanySpiltView = activity
				.findViewById(R.id.card_detail_company_ll_spiltview);
		mCompanyStructure = (LinearLayout) activity
				.findViewById(R.id.company_structure_contacts_ll);
		mFindContactsNumber = (TextView) activity
				.findViewById(R.id.company_contacts_information_text);
		mCompanyStructure.setOnClickListener(this);

		mHeaderView = (LinearLayout) activity.findViewById(R.id.header_view);
		mCardView = (LinearLayout) activity.findViewById(R.id.card_header_view);
		mNameView = (LinearLayout) activity
				.findViewById(R.id.name_header_view);
		nameBtn = (TextView) activity.findViewById(R.id.card_detail_head_name_tv);
		positionTV = (TextView) activity.findViewById(R.id.card_detail_head_position_tv);
		mCompanyName = (TextView) activity
				.findViewById(R.id.card_detail_head_companyname_tv);
	}

	/**
	 * 设置一些amap的属性
	 */
	private void setUpMap() {
		if (aMap != null) {
			aMap.setOnMapLoadedListener(this);// 设置amap加载成功事件监听器
			aMap.setOnMapClickListener(this);// 设置点击listener
			// 隐藏放大缩小按钮
			aMap.getUiSettings().setZoomControlsEnabled(false);

			// 设置地图放大程度
			aMap.moveCamera(CameraUpdateFactory.zoomTo(13));

			aMap.setOnMapTouchListener(new AMap.OnMapTouchListener() {

				@Override
				public void onTouch(MotionEvent motionEvent) {
					// Stops the ancestor three levels up from intercepting the gesture, so a drag
					// pans the map instead of scrolling the enclosing container; changing the
					// layout nesting changes which view receives this.
					mMapView.getParent().getParent().getParent()
							.requestDisallowInterceptTouchEvent(true);
				}
			});
		}
	}

	/** 取本地db数据和http数据 */
	public void checkCompanyStructure(final ModCard card) {
		DataItemResult items = getCompanyStructure(card);
		if (!TextUtils.isEmpty(card.coname)) {
			// Staleness is checked per company name; a new day or an empty cache sends the request
			// over the network.
			boolean isnextday = DateUtils.checkIsNextDay(card.coname, activity,
					System.currentTimeMillis());
			if (isnextday || items.getDataCount() == 0) {// 没有缓存，或者超过一天，去http获取
				// Offline with no fresh cache, the entry is hidden rather than showing an old
				// count.
				if (!UsefulApi.isNetAvailable(activity)) {
					mCompanyStructure.setVisibility(View.GONE);
					company_name_ll.setClickable(false);
					mIsClick = false;
				} else {
					activity.mcApp.httpUtil.requestCompanyStructure(
							card.coname, "2",
							new SameExecute.HttpBack<RtCompanyStructure>() {

								@Override
								public void onHttpBack(
										final RtCompanyStructure rt, int code,
										String info) {
									// The HTTP callback is moved onto the UI thread because it
									// touches views.
									activity.runOnUiThread(new Runnable() {

										@Override
										public void run() {
											// Only result 0 counts as success; the data is stored,
											// then re-read through getLocalDB so both the cache
											// path and the network path share one display route.
											if (rt != null
													&& rt.result.intValue() == 0) {
												activity.mcApp.localDB
														.saveCompanyStructure(
																card.coname, rt);
												getLocalDB(card);
											} else {
												mCompanyStructure
														.setVisibility(View.GONE);
												company_name_ll
														.setClickable(false);
												mIsClick = false;
											}

										}
									});

								}
							});
				}

			} else {// 读取缓存
				activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						getLocalDB(card);
					}
				});

			}
		} else {
			company_name_ll.setClickable(false);
		}

	}

	/**
	 * Posts message 1 with the first row's "contacts" value, or message 2 when the database has no
	 * row; the Handler applies either one on the main thread.
	 */
	private void getLocalDB(ModCard card) {
		DataItemResult items = getCompanyStructure(card);
		if (items.getDataCount() > 0) {// 如果有数据，通知handler显示公司人数
			Message msg = new Message();
			msg.what = 1;
			Bundle bundle = new Bundle();
			bundle.putString("contacts", items.getItem(0).getString("contacts"));
			msg.setData(bundle);
			CompanyStructureHandler.sendMessage(msg);
		} else {// 库中没有数据，通知handler隐藏公司人数
			Message msg = new Message();
			msg.what = 2;
			CompanyStructureHandler.sendMessage(msg);
		}
	}

	/** 从本地DB查询公司人数 */
	private DataItemResult getCompanyStructure(ModCard card) {
		StringBuffer sbsql = new StringBuffer();
		// 转义单引号，防止公司名破坏SQL语句
		sbsql.append("SELECT * FROM [ModCompanyStructure] where [companyname]='"
				+ (card.coname == null ? null : card.coname.replace("'", "''")) + "';");
		return activity.mcApp.localDB.getResult(sbsql.toString());
	}

	/** 用handler接收消息，更新UI */
	private Handler CompanyStructureHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				Bundle bundle = msg.getData();
				int contactsnum = 0;
				try {
					// A missing or non-numeric value leaves 0, which takes the hide branch below.
					contactsnum = Integer.parseInt(bundle.getString("contacts"));
				} catch (Throwable e) {
				}

				if (contactsnum > 0) {
					// 采用格式化数据格式
					if (contactsnum > 10000) {
						float num = (float) contactsnum / 10000;
						DecimalFormat df2 = new DecimalFormat("#.0");
						String contactsvalue = df2.format(num);
						mFindContactsNumber
								.setText(contactsvalue + "万人");
					} else {
						mFindContactsNumber
								.setText(bundle.getString("contacts") + "人");
					}
					mCompanyStructure.setVisibility(View.VISIBLE);
					company_name_ll.setClickable(true);
					mIsClick = true;
					company_name_ll.setBackgroundColor(activity.getResources().getColor(R.color.white));

					// The entry was just made visible, so the first branch runs. Removing it
					// before adding it again moves it to the end of the header and avoids adding a
					// view that already has a parent.
					if (mCompanyStructure.getVisibility() == View.VISIBLE) {
						mHeaderView.removeView(mCompanyStructure);
						mHeaderView.addView(mCompanyStructure);
					} else {
						mHeaderView.removeView(mCompanyStructure);
					}
				} else {
					mCompanyStructure.setVisibility(View.GONE);
					company_name_ll.setClickable(false);
					mIsClick = false;
				}
				break;
			case 2:
				mCompanyStructure.setVisibility(View.GONE);
				company_name_ll.setClickable(false);
				mIsClick = false;
				break;
			}
			super.handleMessage(msg);
		}

	};

	@Override
	public void onClick(View v) {
		// Company taps open the structure screen only when the network check passes; the name
		// button also needs mIsClick. Address taps open the full map only inside
		// ActivityCardDetail.
		if (detailCard != null) {
			switch (v.getId()) {
			case R.id.company_structure_contacts_ll:
				if (UsefulApi.checkNetworkState(activity)) { // 判断网络是否连接
					Intent i = new Intent(activity,
							ActivityCompanyStructure.class);
					Bundle bundle = new Bundle();
					bundle.putString("coname", detailCard.coname);
					i.putExtras(bundle);
					activity.startActivity(i);
				}
				break;
			case R.id.card_detail_contact_info_company_ll:
				if (UsefulApi.checkNetworkState(activity)) { // 判断网络是否连接
					Intent i = new Intent(activity,
							ActivityCompanyStructure.class);
					Bundle bundle = new Bundle();
					bundle.putString("coname", detailCard.coname);
					i.putExtras(bundle);
					activity.startActivity(i);
				}
				break;
			case R.id.card_detail_contact_info_company_btn:
				if (UsefulApi.checkNetworkState(activity) && mIsClick) { // 判断网络是否连接
					Intent i = new Intent(activity,
							ActivityCompanyStructure.class);
					Bundle bundle = new Bundle();
					bundle.putString("coname", detailCard.coname);
					i.putExtras(bundle);
					activity.startActivity(i);
				}
				break;
			case R.id.card_detail_contact_info_web_btn:
				doWeb(web_btn.getText().toString());
				break;
			case R.id.card_detail_contact_info_address_btn:
				if(activity instanceof ActivityCardDetail)
				showCardMap();
				break;
			}
		}
	}

	@Override
	public boolean onLongClick(View v) {
		switch (v.getId()) {
		case R.id.card_detail_contact_info_company_btn:
			CardDetailUtility.showCopyDialog(activity, company_name_btn.getText());
			break;
		case R.id.card_detail_contact_info_web_btn:
			CardDetailUtility.showCopyDialog(activity, web_btn.getText());
			break;
		case R.id.card_detail_contact_info_address_btn:
			CardDetailUtility.showCopyDialog(activity, address_btn.getText());
			break;
		}
		// Returning true consumes the press, so the view's click handler does not run on release.
		return true;
	}

	/**
	 * Rows are checked in the order company, website, address, so lastview ends as the last
	 * non-empty one. Example: with company and website but no address, it is R.string.website.
	 */
	public void refreshCompany(ModCard card) {
		detailCard = card;
		if (card != null) {
			boolean isVisible = false;
			int lastview = 0;// 记录最后出现的详情
			if (FormatUtil.isEmpty(card.coname)) {
				company_name_ll.setVisibility(View.GONE);
			} else {
				isVisible = true;
				// The headcount lookup starts only when there is a company name; its result
				// arrives later through the Handler.
				checkCompanyStructure(card);
				company_name_ll.setVisibility(View.VISIBLE);
				company_name_btn.setText(card.coname);
				lastview = R.string.company;
			}
			if (FormatUtil.isEmpty(card.cowebs)) {
				web_ll.setVisibility(View.GONE);
			} else {
				isVisible = true;
				web_ll.setVisibility(View.VISIBLE);
				web_btn.setText(card.cowebs);
				lastview = R.string.website;
			}
			if (FormatUtil.isEmpty(card.coaddr)) {
				address_ll.setVisibility(View.GONE);
			} else {
				isVisible = true;
				address_ll.setVisibility(View.VISIBLE);
				address_btn.setText(optimizeAddr(card.coaddr));
				lastview = R.string.address;
				// 显示地图
				showMap(card);
			}
			// include_company_ll用来控制线条的显示与隐藏， company_ll用来控制name、web等的显示与隐藏
			if (isVisible) {
				include_company_ll.setVisibility(View.VISIBLE);
				company_ll.setVisibility(View.VISIBLE);
				mCompanySpiltView.setVisibility(View.VISIBLE);
			} else {
				include_company_ll.setVisibility(View.GONE);
				mCompanySpiltView.setVisibility(View.GONE);
			}
			activity.mcApp.cutCorner.cutCorner(company_ll);
			hideLastViewShow(lastview, card);
			if (mCallback != null) {
				// Tells the host whether any company row is showing, so it can hide its own
				// separator.
				mCallback.closeSpiltView(isVisible);
			}

			// 给名片详情区加入数据
			mCardView.removeAllViews();
			mHeaderView.removeAllViews();
			
			if(!TextUtils.isEmpty(card.name)){
				// ActivityCardDetail places the name view directly; other hosts wrap it in
				// mNameView first.
				if(activity instanceof ActivityCardDetail){
					mCardView.addView(nameBtn);
				}else{
					mNameView.removeAllViews();
					mNameView.addView(nameBtn);
					mCardView.addView(mNameView);
				}
			}
			if(!TextUtils.isEmpty(card.duty)){
				mCardView.addView(positionTV);
			}
			if(!TextUtils.isEmpty(card.coname)){
				mCardView.addView(mCompanyName);
			}
			mHeaderView.addView(mCardView);
		}
	}

	/**
	 * Shows the separator of each non-empty field, then hides the last row's separator and stores
	 * its id in mLastView for showCompanyLine.
	 */
	private void hideLastViewShow(int lastview, ModCard card) {

		if (!TextUtils.isEmpty(card.coname)) {
			mCampanySplitLine.setVisibility(View.VISIBLE);
		} else {
			mCampanySplitLine.setVisibility(View.GONE);
		}

		if (!TextUtils.isEmpty(card.cowebs)) {
			mWebsiteSplitLine.setVisibility(View.VISIBLE);
		} else {
			mWebsiteSplitLine.setVisibility(View.GONE);
		}
		if (!TextUtils.isEmpty(card.coaddr)) {
			mAddressSplitLine.setVisibility(View.VISIBLE);
		} else {
			mAddressSplitLine.setVisibility(View.GONE);
		}

		if (lastview > 0) {
			switch (lastview) {
			case R.string.address:
				mAddressSplitLine.setVisibility(View.GONE);
				mLastView = R.string.address;
				break;
			case R.string.company:
				mCampanySplitLine.setVisibility(View.GONE);
				mLastView = R.string.company;
				break;
			case R.string.website:
				mWebsiteSplitLine.setVisibility(View.GONE);
				mLastView = R.string.website;
				break;
			}
		}
	}

	/**
	 * Returns true when fields is "100", or is a comma list that contains "7", and the company
	 * name is non-empty. Example: "3,7" with name "Acme" gives true.
	 */
	private boolean checkCompanyName() {
		boolean z = true;
		String field = detailCard.fields;
		if ("100".equals(field)) {
			if (detailCard.coname.length() > 0) {
				return z;
			}
		} else {
			String[] fields = field.split(",");
			for (String one : fields) {
				if ("7".equals(one)) {
					if (detailCard.coname.length() > 0) {
						return z;
					}
				}
			}
		}
		return false;
	}

	private void doGotoCompany(ModCard card, String companyName) {
		// Request parameters are built as JSON, then encrypted into the p query value. If a put
		// fails, it is logged and the keys after it are left out.
		OrgObject oo = new OrgObject();
		try {
			oo.put("action", "get");
			oo.put("uid", activity.mcApp.user.user_id);
			oo.put("token", activity.mcApp.user.user_token);
			oo.put("cid", card.cid);
			oo.put("cname", companyName);
			oo.put("client", "Android");
		} catch (OrgException ex) {
			LogUtil.print(getClass().getSimpleName(), ex.toString());
		}
		String params = ChildApi.encrype(oo.toString());
		String url = "http://company.example/index.php?p=" + params;
		Bundle bundle = new Bundle();
		bundle.putString("URL", url);
		bundle.putString("companyname", companyName);
		bundle.putString("cid", card.cid);
		bundle.putString("rightBtn",
				activity.getResources().getString(R.string.modify_or_error));
		bundle.putInt("titleType", 1);
		activity.showActivity(ActivityCommonWeb.class, bundle);
	}

	private void doWeb(String url) {
		try {
			Uri uri_probe = Uri.parse(url.trim());
			/* 如果用户忘记加协议头，则尝试加一个 */
			Uri uri = Uri.parse(((null == uri_probe.getScheme()) ? "http://"
					+ url : url.replaceFirst(uri_probe.getScheme(),
					uri_probe.getScheme().toLowerCase())));
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			activity.startActivity(intent);
		} catch (Exception ex) {
			activity.showShortToast(R.string.url_illegal);
		}
	}

	private void showCardMap() {
		Bundle bundle = new Bundle();
		// The whole card goes to the map screen as a Serializable.
		bundle.putSerializable("card", detailCard);
		bundle.putBoolean("isfromcarddetail", true);
		activity.showActivity(ActivityCardDetailMap.class, bundle);
	}

	private void showMap(ModCard card) {
		if (card != null) {
			// Null coordinates are replaced with 0 in the card itself, so later reads of this
			// card, such as in onMapLoaded, see 0.
			if (card.latitude == null) {
				card.latitude = (double) 0;
			}
			if (card.longitude == null) {
				card.longitude = (double) 0;
			}
			if (card.latitude == 100) {
				card.latitude = (double) 100;
			}

			// Invalid coordinates hide the map at once; setMap's runnable later calls onMapLoaded,
			// which checks them again.
			if (CacheCardDetailApi.isWrongLatLon(card.longitude, card.latitude)) {
				mMapView.setVisibility(View.GONE);
			}
			CacheCardDetailApi.setMap(card, activity, false, new Runnable() {

				@Override
				public void run() {
					onMapLoaded();
				}
			});
		}
	}

	/**
	 * With a non-null bitmap, hides the separator recorded by hideLastViewShow. mLastView is then
	 * reset to 0 in every case, so this acts at most once per refresh.
	 */
	private void showCompanyLine(Bitmap bitmap) {
		if (mLastView > 0) {
			if (bitmap != null) {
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
				}
			}
		}
		mLastView = 0;
	}

	/**
	 * Inserts a space after 号 when it sits between a digit and a letter or digit. Example: "88号3栋"
	 * becomes "88号 3栋". A 号 with no digit before it is left unchanged.
	 */
	private String optimizeAddr(String addr) {
		// 编译正则表达式
		Pattern pattern = Pattern.compile("(?<=[0-9])号(?=[0-9A-Za-z])");
		// 给需要匹配的String关联正则
		Matcher m = pattern.matcher(addr);
		// 在号和字母数字之间插入空格
		return m.replaceAll("号 ");
	}

	/**
	 * Changes the card used by onClick and onMapLoaded without redrawing any rows.
	 */
	public void setCard(ModCard card) {
		detailCard = card;
	}

	public void setLayoutShow(boolean isshow) {
		if (company_ll != null) {
			if (isshow) {
				company_ll.setVisibility(View.VISIBLE);
			} else {
				company_ll.setVisibility(View.GONE);
			}

		}
	}

	/**
	 * The lifecycle methods below only forward to the map view; the host must call them, or the
	 * map does not pause, resume or release.
	 */
	public void onDestroy() {
		mMapView.onDestroy();
	}

	public void onResume() {
		mMapView.onResume();
	}

	public void onPause() {
		mMapView.onPause();
	}

	public void onSaveInstanceState(Bundle outState) {
		mMapView.onSaveInstanceState(outState);
	}

	/**
	 * Receives whether any company row is visible after each refreshCompany.
	 */
	public interface CompanyCallBack {
		public void closeSpiltView(boolean isVisible);
	}

	@Override
	public void onMapLoaded() {// 地图加载完成事件回调
		// Reads detailCard, not the card passed to showMap; the map stays hidden until detailCard
		// with coordinates is set.
		if (detailCard != null && detailCard.longitude != null
				&& detailCard.latitude != null
				&& !CacheCardDetailApi.isWrongLatLon(detailCard.longitude,
				detailCard.latitude) && aMap != null) {

			mMapView.setVisibility(View.VISIBLE);
			// Clears earlier markers so that repeated refreshes do not stack them.
			aMap.clear();// 清除地图上的标记
			LatLng latLng = new LatLng(detailCard.latitude, detailCard.longitude);

			// The camera is centred first, then zoomed to level 13, the same zoom set in setUpMap.
			aMap.moveCamera(CameraUpdateFactory.changeLatLng(latLng));// 地图的中心点
			aMap.moveCamera(CameraUpdateFactory.zoomTo(13));// 缩放级别
			MarkerOptions optionss = new MarkerOptions();
			optionss.icon(
					BitmapDescriptorFactory
							.fromResource(R.drawable.maptable_location_linkman))
					.position(latLng);// 设置图标和坐标位置
			aMap.addMarker(optionss);// 增加图标和坐标

		} else {
			mMapView.setVisibility(View.GONE);
		}

	}

	@Override
	public void onMapClick(LatLng latLng) {
		// A map tap opens the full map in any host, unlike the address button, which works only in
		// ActivityCardDetail.
		showCardMap();
	}

	public void setCallback(CompanyCallBack callback) {
		mCallback = callback;
	}
}
