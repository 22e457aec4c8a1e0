/*
 * Fills the company section of a card screen (company name, website, address with a map thumbnail)
 * from a ModCard and handles taps and long presses on those rows. refreshCompany is the entry
 * point: it shows or hides each row, hides the divider under the last visible row, starts the
 * company-structure lookup and loads the map. The structure lookup reads the local database,
 * refreshes it over the network when needed, then posts a message to CompanyStructureHandler,
 * which shows the contacts-count row and sets mIsClick. The map path may first resolve coordinates
 * on a background thread before drawing the image.
 */
package cn.meldetro.app.weixinshare;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.meldetro.app.ActivityCommonWeb;
import cn.meldetro.app.MCApplication;
import cn.meldetro.app.MCBaseActivity;
import cn.meldetro.app.carddetail.ActivityCardDetail;
import cn.meldetro.app.carddetail.ActivityCardDetailMap;
import cn.meldetro.app.carddetail.CardDetailUtility;
import cn.meldetro.app.companystructure.ActivityCompanyStructure;
import cn.meldetro.bcontacts.activity.R;
import cn.meldetro.ctrl.api.UsefulApi;
import cn.meldetro.ctrl.cache.CacheCardDetailApi;
import cn.meldetro.ctrl.cache2.ThreadOrMain;
import cn.meldetro.ctrl.http.ChildApi;
import cn.meldetro.ctrl.http.SameExecute;
import cn.meldetro.ctrl.interfaces.DefineFace;
import cn.meldetro.ctrl.models.ModCard;
import cn.meldetro.ctrl.models.RtCompanyStructure;
import cn.meldetro.framework.GaoJson.encode.OrgException;
import cn.meldetro.framework.GaoJson.encode.OrgObject;
import cn.meldetro.framework.utils.AppUtil;
import cn.meldetro.framework.utils.DataItemResult;
import cn.meldetro.framework.utils.DateUtils;
import cn.meldetro.framework.utils.FormatUtil;
import cn.meldetro.module.logutil.LogUtil;
import cn.meldetro.module.util.ImageLoaderUtil;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.text.DecimalFormat;
import java.util.regex.Pattern;

/**
 * Builds on views already inflated in the given activity, so the constructor must run after that
 * activity's layout is set.
 */
public class ActivityCardShareCompany implements  View.OnClickListener, View.OnLongClickListener,	DefineFace {
	private MCBaseActivity activity;
    private LinearLayout company_ll;
    private LinearLayout company_name_ll;
    private TextView company_name_btn;
    
    private LinearLayout web_ll;
    private TextView web_btn;
    
    private LinearLayout address_ll;
    private TextView address_btn;
    public ImageView address_iv;
    
    /**
     * Card last passed to refreshCompany or setCard; onClick does nothing while this is null.
     */
    private ModCard detailCard;
    
    public LinearLayout include_company_ll;
    
    private View mCampanySplitLine;
    private View mWebsiteSplitLine;
    private View mAddressSplitLine;
    private View mCompanySpiltView;
    /**
     * String resource id of the last visible row, saved by hideLastViewShow so showCompanyLine can
     * hide that row's divider again once the map image arrives; 0 means none pending.
     */
    private int mLastView = 0;
    
    private TextView mFindContactsNumber;
    public LinearLayout mCompanyStructure;
    private LinearLayout mHeaderView;
    /**
     * True only after the handler has seen a positive contacts count; it gates taps on the company
     * name text.
     */
    private boolean mIsClick = false;
    
    /**
     * Message 1 carries the contacts count as a string under "contacts"; message 2 means no
     * structure data, and both hide or show the structure row to match.
     */
    Handler CompanyStructureHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
			case 1:
				Bundle bundle = msg.getData();
				
				// A missing or non-numeric count leaves 0, which falls into the branch that hides
				// the row.
				int contactsnum = 0;
				try {
					contactsnum = Integer.parseInt(bundle.getString("contacts"));
				} catch (Throwable e) {
					
				}
				if (contactsnum > 0) {
					// Counts above 10000 are shown in units of ten thousand with one decimal, e.g.
					// 12345 gives 1.2345, formatted as "1.2" followed by the unit suffix; smaller
					// counts show the raw string.
					if (contactsnum > 10000) {
						float num = contactsnum / 10000f;
						DecimalFormat df2 = new DecimalFormat("#.0");
						String contactsvalue = df2.format(num);
						mFindContactsNumber.setText(contactsvalue + "万人");
					} else {
						 mFindContactsNumber.setText(bundle.getString("contacts") + "人");
					}
					mCompanyStructure.setVisibility(View.VISIBLE);
					company_name_ll.setClickable(true);
					mIsClick = true;
					company_name_ll.setBackgroundColor(activity.getResources().getColor(R.color.white));
					// The row was just made visible, so this always removes and re-adds it, which
					// moves it to the end of mHeaderView; removing first keeps addView from
					// receiving a view that already has this parent.
					if(mCompanyStructure.getVisibility() == View.VISIBLE) {
						mHeaderView.removeView(mCompanyStructure);
						mHeaderView.addView(mCompanyStructure);
					}else {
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
			default:
				break;
			}
            super.handleMessage(msg);
        }
    };
	
    /**
     * initView runs here, so every view field is set once construction returns.
     */
    public ActivityCardShareCompany(MCBaseActivity activity) {
    	this.activity = activity;
		initView();
    }

    private void initView() {
    	include_company_ll = (LinearLayout)activity.findViewById(R.id.card_temp_include_company_ll);
    	include_company_ll.setVisibility(View.GONE);
    	company_ll = (LinearLayout)activity.findViewById(R.id.card_detail_company_ll);
    	
    	company_name_ll = (LinearLayout)activity.findViewById(R.id.card_detail_contact_info_company_ll);
    	company_name_btn = (TextView)activity.findViewById(R.id.card_detail_contact_info_company_btn);
    	web_ll = (LinearLayout)activity.findViewById(R.id.card_detail_contact_info_web_ll);
    	web_btn = (TextView)activity.findViewById(R.id.card_detail_contact_info_web_btn);
    	address_ll = (LinearLayout)activity.findViewById(R.id.card_detail_contact_info_address_ll);
    	address_btn = (TextView)activity.findViewById(R.id.card_detail_contact_info_address_btn);
    	address_iv = (ImageView)activity.findViewById(R.id.card_detail_share_address_iv);
    
    	company_name_ll.setOnClickListener(this);
    	company_name_ll.setClickable(false);
    	company_name_btn.setOnClickListener(this);
    	company_name_btn.setOnLongClickListener(this);
    	web_btn.setOnClickListener(this);
    	web_btn.setOnLongClickListener(this);
    	address_btn.setOnClickListener(this);
        address_btn.setOnLongClickListener(this);
        address_iv.setOnClickListener(this);
    	
    	mCampanySplitLine = activity.findViewById(R.id.card_detail_contact_info_company_view);
    	mWebsiteSplitLine = activity.findViewById(R.id.card_detail_contact_info_web_view);
    	mAddressSplitLine = activity.findViewById(R.id.card_detail_contact_info_address_view);
    	mCompanySpiltView = activity.findViewById(R.id.card_detail_company_ll_spiltview);
    	
    	mCompanyStructure = (LinearLayout)activity.findViewById(R.id.company_structure_contacts_ll);
    	mFindContactsNumber = (TextView)activity.findViewById(R.id.company_contacts_information_text);
    	mCompanyStructure.setOnClickListener(this);
    	
    	mHeaderView = (LinearLayout)activity.findViewById(R.id.header_view);
    }
    
    /**
     * Uses cached structure rows when DateUtils.checkIsNextDay reports false and the cache is not
     * empty; otherwise it fetches from the server, saves a successful result (result 0) and then
     * rereads the cache, so the handler always works from database rows.
     */
    public void checkCompanyStructure(final ModCard card) {
    	DataItemResult items = getCompanyStructure(card);
    	if(!TextUtils.isEmpty(card.coname)) {
    		boolean isnextday = DateUtils.checkIsNextDay(card.coname,activity, System.currentTimeMillis());
    		if (!isnextday && items.getDataCount() != 0) {
    			activity.runOnUiThread(new Runnable() {
    				
    				@Override
    				public void run() {
    					getLocalDB(card);
    				}
    			});
    		} else {
    			// Offline with no usable cache, the structure row is hidden and the company name
    			// stays unclickable.
    			if (!UsefulApi.isNetAvailable(activity)) {
    				mCompanyStructure.setVisibility(View.GONE);
    				company_name_ll.setClickable(false);
    				mIsClick = false;
    			} else {
    				activity.mcApp.httpUtil.requestCompanyStructure(card.coname, "2" , new SameExecute.HttpBack<RtCompanyStructure>() {
    					@Override
    					public void onHttpBack(final RtCompanyStructure rt, int code,
    							String info) {
    						// The HTTP callback switches to the UI thread before touching views or
    						// posting to the handler.
    						activity.runOnUiThread(new Runnable() {
    							
    							@Override
    							public void run() {
    								if (rt != null && rt.result.intValue() == 0) {
    									activity.mcApp.localDB.saveCompanyStructure(card.coname , rt);
    									getLocalDB(card);
    								} else  {
    									mCompanyStructure.setVisibility(View.GONE);
    									company_name_ll.setClickable(false);
    									mIsClick = false;
    								}
    							}
    						});
    						
    					}
    				});
    			}
    		}
    	} else {
    		company_name_ll.setClickable(false);
    	}
	}
    /**
     * Reads the cache again and turns the first row's "contacts" value into message 1, or sends
     * message 2 when no row exists.
     */
    private void getLocalDB(ModCard card) {
    	DataItemResult items = getCompanyStructure(card);
    	if (items.getDataCount() > 0) {
    		Message msg = new Message();
    		msg.what = 1;
    		Bundle bundle = new Bundle();
    		bundle.putString("contacts", items.getItem(0).getString("contacts"));
    		msg.setData(bundle);
    		CompanyStructureHandler.sendMessage(msg);
    	} else {
    		Message msg = new Message();
    		msg.what = 2;
    		CompanyStructureHandler.sendMessage(msg);
    	}
    }
    
    private DataItemResult getCompanyStructure(ModCard card) {
    	StringBuffer sbsql = new StringBuffer();
    	// Quotes in the name are doubled so the SQL literal stays intact
    	String coname = card.coname == null ? null : card.coname.replace("'", "''");
		// Each call builds a fresh query; the escaped name keeps a value such as O'Neil as the
		// single literal 'O''Neil'.
		sbsql.append("SELECT * FROM [ModCompanyStructure] where [companyname]=" + "'" + coname + "'" + ";");
		return activity.mcApp.localDB.getResult(sbsql.toString());
    }

	@Override
	public void onClick(View v) {
		if (detailCard != null) {
			switch (v.getId()) {
			// The structure row and the company line open the same screen, each only when
			// UsefulApi.checkNetworkState passes.
			case R.id.company_structure_contacts_ll:
				if (UsefulApi.checkNetworkState(activity)) {
					Intent i = new Intent(activity, ActivityCompanyStructure.class);
					Bundle bundle = new Bundle();
					bundle.putString("coname", detailCard.coname);
					i.putExtras(bundle);
					activity.startActivity(i);
				}
				break;
			// This row relies on its clickable flag, which the handler and checkCompanyStructure
			// keep in step with mIsClick.
			case R.id.card_detail_contact_info_company_ll:
				if (UsefulApi.checkNetworkState(activity)) {
					Intent i = new Intent(activity, ActivityCompanyStructure.class);
					Bundle bundle = new Bundle();
					bundle.putString("coname", detailCard.coname);
					i.putExtras(bundle);
					activity.startActivity(i);
				}
				break;
			case R.id.card_detail_contact_info_company_btn:
				// The text view is always clickable for its long-press copy, so mIsClick is
				// checked here instead.
				if (UsefulApi.checkNetworkState(activity) && mIsClick) {
					Intent i = new Intent(activity, ActivityCompanyStructure.class);
					Bundle bundle = new Bundle();
					bundle.putString("coname", detailCard.coname);
					i.putExtras(bundle);
					activity.startActivity(i);
				}
				break;
			case R.id.card_detail_contact_info_web_btn:
				doWeb(web_btn.getText().toString());
				break;
			// The address text opens the map only inside ActivityCardDetail, while the map
			// thumbnail opens it from any host activity.
			case R.id.card_detail_contact_info_address_btn:
				if (activity instanceof ActivityCardDetail) {
					showCardMap();
				}
				break;
			case R.id.card_detail_share_address_iv:
				showCardMap();
				break;
			default:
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
		default:
			break;
		}
		// Returning true consumes the long press, so the view's click handler does not run on release.
		return true;
	}
	
	/**
	 * A null card is stored but leaves every view unchanged.
	 */
	public void refreshCompany(ModCard card) {
    	this.detailCard = card;
    	if (card != null) {
    		boolean isVisible = false;
    		// Rows are checked in display order company, website, address, so lastview ends at the
    		// last non-empty one; e.g. with a name and website but no address it holds
    		// R.string.website.
    		int lastview = 0;
    		if (FormatUtil.isEmpty(card.coname)) {
    			company_name_ll.setVisibility(View.GONE);
    		} else {
    			
    			isVisible = true;
    			// The structure lookup only starts for cards that have a company name.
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
    		// The thumbnail starts hidden on each refresh and is shown again only by the map
    		// loading in showMap.
    		address_iv.setVisibility(View.GONE);
    		if (FormatUtil.isEmpty(card.coaddr)) {
    			address_ll.setVisibility(View.GONE);
    		} else {
    			isVisible = true;
    			address_ll.setVisibility(View.VISIBLE);
    			address_btn.setText(optimizeAddr(card.coaddr));
    			lastview = R.string.address;
    			showMap(card);
    		}
    		
    		if (isVisible) {
    			include_company_ll.setVisibility(View.VISIBLE);
    			company_ll.setVisibility(View.VISIBLE);
    			mCompanySpiltView.setVisibility(View.VISIBLE);
    		} else {
    			include_company_ll.setVisibility(View.GONE);
    			mCompanySpiltView.setVisibility(View.GONE);
    		}
			// Corners are recut after visibility changes so the rounding follows whichever rows
			// remain.
			activity.mcApp.cutCorner.cutCorner(company_ll);
    		hideLastViewShow(lastview , card);
    		
    		// The callback receives whether any company row is visible.
    		if (mCallback != null) {
				mCallback.closeSpiltView(isVisible);
			}
		}
	}
    
    /**
     * Shows the divider under each non-empty field, then hides the one under the last visible row
     * so the section ends without a trailing line.
     */
    private void hideLastViewShow(int lastview , ModCard card) {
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
			default:
				break;
			}
		}
    }
    
    private boolean checkCompanyName() {
		String field = detailCard.fields;
		if (!"100".equals(field)) {
			String[] fields = field.split(",");
			for (String one : fields) {
				if ("7".equals(one)) {
					if (detailCard.coname.length() > 0) {
						return true;
					}
				}
			}
		} else {
			if (detailCard.coname.length() > 0) {
				return true;
			}
		}
		return false;
	}
    
    private void doGotoCompany(ModCard card, String companyName) {
		OrgObject oo = new OrgObject();
		try {
			oo.put("action", "get");
			oo.put("uid", activity.mcApp.user.user_id);
			oo.put("token", activity.mcApp.user.user_token);
			oo.put("cid", card.cid);
			oo.put("cname", companyName);
			oo.put("client", "Android");
		} catch (OrgException e) {
			LogUtil.print(getClass().getSimpleName(), e.toString());
		}
		String params = ChildApi.encrype(oo.toString());
		String url = "http://company.cardapp.example/index.php?p=" + params;
		Bundle bundle = new Bundle();
		bundle.putString("URL", url);
		bundle.putString("companyname", companyName);
		bundle.putString("cid", card.cid);
		bundle.putString("rightBtn", activity.getResources().getString(R.string.modify_or_error));
		bundle.putInt("titleType", 1);
		activity.showActivity(ActivityCommonWeb.class, bundle);
	}
    
    private void doWeb(String url) {
		try {
			Uri uri = Uri.parse(!url.contains("http") ? "http://" + url : url);
			Intent intent = new Intent(Intent.ACTION_VIEW,uri);
			activity.startActivity(intent);
		} catch (Exception e) {
			activity.showShortToast(R.string.url_illegal);
		}
	}
    
    /**
     * Passes the whole card to the map screen, so detailCard must be set.
     */
    private void showCardMap() {
		Bundle bundle = new Bundle();
		bundle.putSerializable("card", detailCard);
		bundle.putBoolean("isfromcarddetail", true);
		activity.showActivity(ActivityCardDetailMap.class, bundle);
	}
    
    /**
     * The map image spans the screen width and is 80dp tall.
     */
    private void showMap(final ModCard card) {
		if (card != null) {
			final int mapWidth = AppUtil.getResolution(activity).widthPixels;
			final int mapHeight = AppUtil.dip2px(activity, 80);
			address_iv.setMinimumHeight(mapHeight);
			address_iv.setMaxHeight(mapHeight);
			
			// Missing coordinates become 0 so the comparisons below can unbox them.
			if (card.longitude == null) {
				card.longitude = 0d;
			}
			if (card.latitude == null) {
				card.latitude = 0d;
			}
			if (card.latitude == 100d) {
				card.latitude = 100d;
			}
			
			// A card with no known position hides the thumbnail until setMap's callback or the
			// image loader shows it.
			if (card.longitude == 0d && (card.latitude == 0d || card.latitude == 100d)) {
				address_iv.setVisibility(View.GONE);
			}
			
			// The callback shows the thumbnail and recuts corners when the map arrives later; a
			// true return shows it straight away.
			boolean bl = setMap(activity,card,address_iv,mapWidth, mapHeight, new Runnable() {
				
				@Override
				public void run() {
					if (address_iv.getVisibility() != View.VISIBLE) {
						address_iv.setVisibility(View.VISIBLE);
						activity.mcApp.cutCorner.cutCorner(company_ll);
					}
				}
			});
			if (bl) {
				address_iv.setVisibility(View.VISIBLE);
			}
			
			// The image loader then fetches the map by URL and has the final say: a null bitmap
			// hides the thumbnail, a loaded one is shown and triggers the divider update.
			String url = CacheCardDetailApi.toUrl(address_iv.getResources(),	card.longitude, card.latitude, mapWidth, mapHeight);
			ImageLoader.getInstance().displayImage(url, address_iv,	ImageLoaderUtil.getOptions(),  new SimpleImageLoadingListener() {
				public void onLoadingComplete(String imageUri, View view,Bitmap loadedImage) {
					super.onLoadingComplete(imageUri, view, loadedImage);
					if (loadedImage == null)  {
						address_iv.setVisibility(View.GONE);
					} else {
						address_iv.setVisibility(View.VISIBLE);
						address_iv.setImageBitmap(loadedImage);
					}
					showCompanyLine(loadedImage);
				}
			});
		}
	}
    
    /**
     * Runs after a successful image load to hide the last row's divider again, then clears
     * mLastView so later loads leave the dividers alone.
     */
    private void showCompanyLine(Bitmap bitmap) {
		if(mLastView >0 && bitmap != null) {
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
		}
		mLastView = 0;
	}
    
    private boolean setMap(MCBaseActivity activity,final ModCard card, final ImageView imageView, final int width,
			final int height,final Runnable back) {
		if (card.longitude == null) { card.longitude = 0d;	}
		if (card.latitude == null) { card.latitude = 0d; }
		if (card.latitude == 100d) { card.latitude = 100d; }
		
		// With no position, the address is first resolved to coordinates and the map drawn
		// afterwards, so this path reports false.
		if (card.longitude == 0d && (card.latitude == 0d  || card.latitude == 100d)) {
			analysis(activity.mcApp, card, new Runnable() {
				@Override
				public void run() {
					CacheCardDetailApi.setMap(card.longitude, card.latitude, imageView, width, height, back);
				}
			});
			return false;
		} else {
			return CacheCardDetailApi.setMap(card.longitude, card.latitude, imageView, width, height, back);
		}
	}
    
    /**
     * Only cards in state 3 are resolved; any other state returns without running back, so no map
     * is drawn for them.
     */
    private void analysis(final MCApplication context , final ModCard card , final Runnable back) {
		if (card.getState() != 3) {
			return;
		}
		// Address resolution runs off the main thread and the map callback is posted back to the
		// main thread through the application's handler.
		ThreadOrMain.runThread(new Runnable() {
			@Override
			public void run() {
				context.addressAnalysis.sub_analysisOne_withoutSave(context, card);
				if (back != null) {
					ThreadOrMain.runMain(context.handler, back);
				}
			} 
		});
	}
    
    /**
     * Inserts a space after 号 when it sits between a digit and a letter or digit, e.g. "12号3栋"
     * becomes "12号 3栋"; "5号楼" is left unchanged.
     */
    private String optimizeAddr(String addr) {
		Pattern pattern = Pattern.compile("(?<=[0-9])号(?=[0-9A-Za-z])");
		return pattern.matcher(addr).replaceAll("号 ");
	}
	
	/**
	 * Only stores the card for click handling; it does not refresh any view.
	 */
	public void setCard(ModCard card) {
		detailCard = card;
	}
	
	public void setLayoutShow(boolean isshow) {
		if(company_ll != null) {
			if (isshow) {
				company_ll.setVisibility(View.VISIBLE);
			} else {
				company_ll.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Releases the map thumbnail's image when the host is destroyed.
	 */
	public void onDestroy() {
		CacheCardDetailApi.recycleImageView(address_iv);
	}
	
	/**
	 * Optional listener told by refreshCompany whether the company section is visible.
	 */
	private CompanyCallBack mCallback;
	public interface CompanyCallBack {
		public void closeSpiltView(boolean isClose);
	}
	public void setCallback(CompanyCallBack callback) {
		mCallback = callback;
	}
	
}
