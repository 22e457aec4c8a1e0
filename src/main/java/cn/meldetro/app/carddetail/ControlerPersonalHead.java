/*
 * Fills the card-detail header with a card's name, duty, company and photo, and with a place
 * label. The place is picked in one of three ways: from the item's areaname, from the app-wide
 * cached areaname, or from a GPS fix passed to an HTTP area lookup. Each path posts a message to
 * headerHandler, which calls showPlace. The GPS searcher it may start is held in gps and stopped
 * by onDestory. A first-use overlay with a looping animation is shown or hidden by
 * setTeachingView, based on firstIntoCardDetail.
 */
package cn.meldetro.app.carddetail;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.meldetro.app.MCBaseActivity;
import cn.meldetro.app.carddetail.view.CardPhotoView;
import cn.meldetro.app.communicaterecord.SearchingLocation;
import cn.meldetro.app.communicaterecord.SearchingLocationEx;
import cn.meldetro.bcontacts.activity.R;
import cn.meldetro.ctrl.http.SameExecute;
import cn.meldetro.ctrl.interfaces.DefineFace;
import cn.meldetro.ctrl.models.ModCard;
import cn.meldetro.ctrl.models.RtGetAreaByGPS;
import cn.meldetro.framework.GaoPreferences.PreferencesManager;
import cn.meldetro.framework.utils.DataItemDetail;

public class ControlerPersonalHead implements View.OnClickListener, View.OnLongClickListener, DefineFace {
	
	private MCBaseActivity activity;
	
	private LinearLayout mTeachingView;
	private ImageView mTeachingImageView,mIcon;
	private TextView nameBtn;
	private TextView positionTV;
	private TextView mCompanyName;
	private TextView mPlace;
	public CardPhotoView mCardPhotoVeiw;
	private AnimationDrawable _animaition;
	private DataItemDetail mItem = new DataItemDetail();
	private SearchingLocationEx gps;
	
	/**
	 * Message 1 carries the area name in its bundle, and message 2 means the lookup failed. Both
	 * end in showPlace, so the label is always filled.
	 */
	Handler headerHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				Bundle bundle = msg.getData();
				showPlace(bundle.getString("areaname"));
				break;
			case 2:
				showPlace("");
				break;

			default:
				break;
			}
			super.handleMessage(msg);
		}

	};	
	
	public ControlerPersonalHead(MCBaseActivity activity, View headLL, DataItemDetail item) {
		this.activity = activity;
		nameBtn = (TextView) headLL.findViewById(R.id.card_detail_head_name_tv);
		positionTV = (TextView) headLL.findViewById(R.id.card_detail_head_position_tv);
		mCompanyName = (TextView) headLL.findViewById(R.id.card_detail_head_companyname_tv);
		mCardPhotoVeiw = (CardPhotoView) headLL.findViewById(R.id.carddetail_header_cardphotoview);
		//首次引导名片管家
		mTeachingView = (LinearLayout) headLL.findViewById(R.id.view_personal_carddetail_teaching);
		mTeachingImageView = (ImageView) headLL.findViewById(R.id.card_detail_teaching_imageviwe);
		// setTeachingView later casts this background to AnimationDrawable, so this resource must
		// be an animation list.
		mTeachingImageView.setBackgroundResource(R.drawable.card_detail_first_teaching_view);//引导动画资源
		mTeachingView.setVisibility(View.GONE);//初始化首次引导名片管家为不可视
		mTeachingView.setOnClickListener(this);
		
		mPlace = (TextView) headLL.findViewById(R.id.carddetail_header_place);
		mIcon=(ImageView) headLL.findViewById(R.id.dingwei_icon);
		nameBtn.setOnLongClickListener(this);
		positionTV.setOnLongClickListener(this);
		// Must be assigned before startLocation, whose second and third branches read mItem rather
		// than the parameter.
		mItem = item;
		//获取位置信息
		startLocation(item);
		// 显示名片底部图片
		mCardPhotoVeiw.showCardBottomImage(true);
	}
	
	public void startLocation(DataItemDetail item){
		if(!TextUtils.isEmpty(item.getString("areaname"))){
			Message message = new Message();
			message.what = 1;
			Bundle bundle = new Bundle();
			// Only "areaname" is read by headerHandler; "areacode" travels in the bundle unused.
			bundle.putString("areaname", item.getString("areaname"));
			bundle.putString("areacode", item.getString("areacode"));
			message.setData(bundle);
			headerHandler.sendMessage(message);

		}else if (TextUtils.isEmpty(mItem.getString("areaname")) && !activity.mcApp.other.areaname.equals("")){
			Message message = new Message();
			message.what = 1;
			Bundle bundle = new Bundle();
			bundle.putString("areaname", activity.mcApp.other.areaname);
			message.setData(bundle);
			headerHandler.sendMessage(message);
		}else if(TextUtils.isEmpty(mItem.getString("areaname")) && activity.mcApp.other.areaname.equals("")){	
			gps = new SearchingLocationEx(activity.mcApp, new SearchingLocation.LocationBack() {
				@Override
				public void onLocationBack(double geoLongitude, double geoLatitude) {
					activity.mcApp.httpUtil.requestAreaByGPS(String.valueOf(geoLongitude), String.valueOf(geoLatitude),
							new SameExecute.HttpBack<RtGetAreaByGPS>() {
								@Override
								public void onHttpBack(RtGetAreaByGPS rt, int code, String info) {
									// Success needs both a non-null reply and result 0. Anything
									// else sends message 2, so the label falls back to the default
									// string.
									if (rt != null && rt.result == 0) {

										Message message = new Message();
										message.what = 1;
										Bundle bundle = new Bundle();
										bundle.putString("areaname", rt.areainfo.areaname);
										message.setData(bundle);
										headerHandler.sendMessage(message);

										// 存储地址
										activity.mcApp.other.areaname = rt.areainfo.areaname;
										PreferencesManager.putEx(activity.mcApp, activity.mcApp.other);
									} else {
										Message message = new Message();
										message.what = 2;
										headerHandler.sendMessage(message);

										// On failure the cached name stays empty, so later calls
										// try GPS again.
										activity.mcApp.other.areaname = "";
										PreferencesManager.putEx(activity.mcApp, activity.mcApp.other);
									}
								}
							});
				}
			});
			gps.start();
			}
	}
	
	private void showPlace(String cityname){
		// An empty or null name shows the country fallback string. Both branches make the label
		// and its icon visible.
		if(!TextUtils.isEmpty(cityname)){
			mPlace.setText(cityname);
			mPlace.setVisibility(View.VISIBLE);
			mIcon.setVisibility(View.VISIBLE);
		}else{
			mPlace.setText(activity.getResources().getString(R.string.carddetail_activity_place_china));
			mPlace.setVisibility(View.VISIBLE);
			mIcon.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.view_personal_carddetail_teaching://蒙版提示
				// initShared is called before the flag is re-read, so setTeachingView hides the
				// overlay once getValue returns false.
				activity.mcApp.firstIntoCardDetail.initShared();
				setTeachingView();
			break;

		default:
			break;
		}
	}

	@Override
	public boolean onLongClick(View v) {
		// Returns true only for TextViews, consuming the long press. The listener is registered on
		// the name and position views, whose text is offered for copying.
		boolean on = false;
		if (v instanceof TextView) {
			on = true;
			CardDetailUtility.showCopyDialog(activity, ((TextView) v).getText());
		}
		return on;
	}
	
	public void refreshHead(ModCard card) {
		// A null card leaves the previous text in place. The "ismyinfo" flag from the item is
		// passed through to the photo view.
		if (card != null) {
			nameBtn.setText(card.name);
			positionTV.setText(card.duty);
			mCompanyName.setText(card.coname);
			mCardPhotoVeiw.setCard(card, "card", mItem.getBoolean("ismyinfo"));
		}
	}

	public void onDestory() {
		// gps is non-null only if the GPS branch of startLocation ran.
		if(gps != null){
			gps.stop();
		}
	}
	/**
	 * 首次引导名片管家弹出蒙版
	 */
	public void setTeachingView() {
		// The animation is set to loop. Stopping it before start restarts it from the first frame
		// if it was already running.
		if (activity.mcApp.firstIntoCardDetail.getValue()) {
			mTeachingView.setVisibility(View.VISIBLE);
			_animaition = (AnimationDrawable) mTeachingImageView.getBackground();
			_animaition.setOneShot(false);
			if (_animaition.isRunning()) {
				_animaition.stop();
			}
			_animaition.start();
		} else {
			mTeachingView.setVisibility(View.GONE);
		}
	}
	
	public void saveEditPhoto(){
		if(mCardPhotoVeiw != null){
			mCardPhotoVeiw.saveEditPhoto();
		}
	}
}
