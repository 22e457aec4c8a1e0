/*
 * Shows a card's attachments in a grid, with a camera button to add new ones, up to
 * MAX_ATTACHMENT_COUNT. When online, initData asks the server for the list and writes each entry
 * to the local DB, then sends an "attachment.refresh" broadcast; RefreshReceiver reloads the list
 * from the DB and redraws the grid. When offline, the list is read from the DB directly. Tapping
 * an item opens ActivityAttachmentPhoto, and its returned delete positions are passed on to the
 * adapter. Photos that come back from the camera are put at the front of the list. The receiver is
 * registered in initData and unregistered in onDestroy.
 */
package cn.meldetro.app.cardattachment;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import cn.meldetro.app.MCBaseActivity;
import cn.meldetro.app.camera.ActivityCamera;
import cn.meldetro.bcontacts.activity.R;
import cn.meldetro.ctrl.api.UploadPictureTool;
import cn.meldetro.ctrl.api.UsefulApi;
import cn.meldetro.ctrl.http.MD5;
import cn.meldetro.ctrl.http.SameExecute;
import cn.meldetro.ctrl.models.ModCard;
import cn.meldetro.ctrl.models.ModCardAttachment;
import cn.meldetro.ctrl.models.RtCardAttachment;
import cn.meldetro.framework.utils.NetworkManager;
import cn.meldetro.module.widget.CommonTopView;

import java.util.ArrayList;
import java.util.List;

public class ActivityCardAttachment extends MCBaseActivity implements
		View.OnClickListener {
	private CommonTopView mTopView = null;
	/**
	 * Request code for the camera screen; its value 0 is also the result-code case that
	 * onActivityResult treats as camera output.
	 */
	public final static int COME_FROM_CAMERA = 0;
	/**
	 * Request code for the single-photo viewer.
	 */
	private final int COME_FROM_DETAIL = 1;
	protected String mCardid = null;
	protected ModCard mCard = null;
	private RefreshReceiver mReceiver = new RefreshReceiver();
	/**
	 * Upper limit checked before the camera is opened, whether by tap or by long press.
	 */
	public final static int MAX_ATTACHMENT_COUNT = 10;

	protected LinearLayout mEmptyView = null;
	private ProgressBar mProgress = null;

	private List<ModCardAttachment> mAttachmentList = null; // whole image list
	private GridView mAttachmentGrid = null;
	/**
	 * The same list object is handed to the adapter, and this class changes it only in place with
	 * clear and add before calling notifyDataSetChanged.
	 */
	private CardAttachmentAdapter mCardAttachmentAdapter = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_card_attachment);
	}

	public void initViews() {

		mTopView = (CommonTopView) findViewById(R.id.card_attachment_topView);
		mTopView.setGoBackVisible(true);
		mTopView.setGoBackClick(true);
		mTopView.setTitle(R.string.card_attachemnt);

		mTopView.getCameraImageView().setVisibility(View.VISIBLE);
		mTopView.getCameraImageView().setOnClickListener(this);

		mEmptyView = (LinearLayout) findViewById(R.id.card_attachment_empty_view);
		mProgress = (ProgressBar) findViewById(R.id.attachment_dialog_progress);

		// This requires the "card" extra: its cid is read straight away for the server request.
		mCard = (ModCard) getIntent().getSerializableExtra("card");
		mCardid = mCard.cid;

		mAttachmentGrid = (GridView) findViewById(R.id.card_attachment_grid_view);
		if (null == mAttachmentList) {
			mAttachmentList = new ArrayList<ModCardAttachment>();
		}

		if (mCardAttachmentAdapter == null) {
			mCardAttachmentAdapter = new CardAttachmentAdapter(this,
					mAttachmentList);
			mAttachmentGrid.setAdapter(mCardAttachmentAdapter);
		}
		
		
		// Passes the tapped index, the card and the current count; the viewer uses the count as
		// its initial "current/total" denominator.
		mAttachmentGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent largePicView = new Intent();
				largePicView.putExtra("position", position);
				largePicView.putExtra("card_cid", mCard.cid);
				largePicView.putExtra("card", mCard);
				largePicView.putExtra("attachment_count", mAttachmentList.size());
				largePicView.setClass(ActivityCardAttachment.this, ActivityAttachmentPhoto.class);
				startActivityForResult(largePicView, COME_FROM_DETAIL);				
			}
			
		});
		
		// add long click to camera
        final Runnable timeRunnable = new Runnable() {   
            @Override  
            public void run() {   
                //this will be executed once the timeout is over
            	if(need_run == 1 && mAttachmentList.size() < MAX_ATTACHMENT_COUNT){
		            	// Held for 500 ms with room left: opens the camera with the same extras as
		            	// a tap.
		            	Intent camera_intent = new Intent();
						camera_intent.setClass(ActivityCardAttachment.this, ActivityCamera.class);						
						camera_intent.putExtra("card", mCard);
						camera_intent.putExtra("attachment_count", mAttachmentList.size());
						camera_intent.putExtra("CameraType", ActivityCamera.ATTACHMENT);
						startActivityForResult(camera_intent,COME_FROM_CAMERA);	
            	} else if (need_run == 1) {
            		// Held for 500 ms at the limit: falls back to the tap handler, which shows the
            		// limit dialog.
            		onClick(mTopView.getCameraImageView());
            	}
            	need_run = 0;
            } 
        };         
        final Handler mHandler = new Handler();        
        // A press starts a 500 ms timer. A release before the timer fires cancels it and counts as
        // a tap. If the timer fires first, it opens the camera itself and clears need_run, so the
        // later release does nothing.
        mTopView.getCameraImageView().setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					Log.w("raf", "ACTION_DOWN: " + System.currentTimeMillis());
					need_run = 1;
					mHandler.postDelayed(timeRunnable, 500);
					break;
				case MotionEvent.ACTION_UP:
					Log.w("raf", "ACTION_UP: " + System.currentTimeMillis());
					mHandler.removeCallbacks(timeRunnable);
					// need_run is still 1 only when the release came before the timer fired, so
					// the tap handler runs once.
					if (need_run == 1)
					{
						need_run = 0;
						onClick(v);
					}
					break;
				}
				// Returning true consumes every touch, so the camera icon's click listener is not
				// reached; taps are delivered through the explicit onClick(v) call above.
				return true;
			}
        	
        });       
	}
	
	/**
	 * Set to 1 while a press is waiting for either its release or its 500 ms timer; each path that
	 * acts on the press resets it to 0.
	 */
	private int need_run = 0;

	/**
	 * The receiver must be registered before refreshData, because the online path updates the grid
	 * only through the broadcast. A return of 1 means that path was taken, so the grid is not
	 * redrawn here.
	 */
	public void initData() {
		IntentFilter intent = new IntentFilter();
		intent.addAction("attachment.refresh");
		registerReceiver(mReceiver, intent);
		if (refreshData(null) == 0)
			refreshGridView();
	}


	protected void onResume() {
		super.onResume();

	}

	@Override
	public void onClick(View view) {
		if(!NetworkManager.networkIsConnected(mcApp)) {
		} 
		switch (view.getId()) {
		case R.id.common_camera_icon:
			// At MAX_ATTACHMENT_COUNT or more, a dialog is shown instead of opening the camera.
			if (mAttachmentList.size() >= MAX_ATTACHMENT_COUNT) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
	            builder.setTitle(R.string.card_attachment_max_title);    
	            builder.setMessage(R.string.card_attachment_max_text); 
	            builder.setPositiveButton(R.string.common_text_ok,null);			
				builder.create(); 
				builder.show();	 				
			} else {
				Intent camera_intent = new Intent();
				camera_intent.setClass(this, ActivityCamera.class);
				camera_intent.putExtra("card", mCard);
				camera_intent.putExtra("attachment_count", mAttachmentList.size());
				camera_intent.putExtra("CameraType", ActivityCamera.ATTACHMENT);
				startActivityForResult(camera_intent,COME_FROM_CAMERA);
			}
			break;
		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// The switch is on the result code, not the request code. RESULT_OK with data is read as
		// the viewer's deleted positions, and a result code of 0 is read as camera output carrying
		// a "LIST" array.
		switch (resultCode) {
		case RESULT_OK:
			if (data != null) { //from largePicView
				ArrayList<Integer> delete_position = data.getIntegerArrayListExtra(ActivityAttachmentPhoto.ATTACHMENT_DELETE);
				Log.v("delete size:", String.valueOf(delete_position));
				if(delete_position != null) {
					// Positions are passed to the adapter in the order the viewer recorded them.
					if (delete_position.size() > 0) {
						for (int i = 0; i < delete_position.size(); ++i)
							mCardAttachmentAdapter.deleteItem(delete_position.get(i));
						
						refreshGridView();
					}
				}					
			}			
			break;
		case COME_FROM_CAMERA: //From camera
			if (data != null) {
				Parcelable[] attachment_pc = data.getParcelableArrayExtra("LIST");
				if (attachment_pc != null) {
					if (attachment_pc.length > 0){
						// Each photo is inserted at the front, so the array order is reversed:
						// returned [A, B] makes the list start B, A.
						for (int i = 0; i < attachment_pc.length; i++) {	
							refreshData((ModCardAttachment)attachment_pc[i]);	
						}

						refreshGridView();
					}
				}
			}			
			break;
		}

	}

	@Override
	protected void goBackButtonClick() {
		close();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			close();
			return true;
		} else
			return super.onKeyDown(keyCode, event);
	}

	private void close() {
		finish();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}
	/**
	 * A null argument means a full reload, from the server when online (returns 1) or from the DB
	 * (returns 0). A non-null argument is just prepended and returns 0.
	 */
	private int refreshData(ModCardAttachment ma) {
		int ret = 0;

		if(ma == null) {
			// request from server when online, otherwise load from local DB
			if (UsefulApi.isNetAvailable(mcApp)) {
				ret = 1;
				requestAttachment();
			} else {
				restoreLocalAttachment();
			}
		} else {
			mAttachmentList.add(0, ma);
		}
		
		return ret;
	}
	
	private void restoreLocalAttachment() {
		// The list is cleared right away, and the DB contents are added inside a Runnable passed
		// to runOnUiThread.
		mAttachmentList.clear();
		// get data from local DB
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				List<ModCardAttachment> tmp = mcApp.localDB.uiGetAttachments(mCard);
				for (ModCardAttachment one : tmp) {
					mAttachmentList.add(one);
				}
			}

		});
	}

	private void refreshGridView() {
		if (mCardAttachmentAdapter != null)
		{
			mCardAttachmentAdapter.notifyDataSetChanged();
		}

		// Exactly one of the grid and the empty view is visible, depending on whether the list has
		// items.
		if( mAttachmentList.size() == 0 ){
			mAttachmentGrid.setVisibility(View.GONE);
			mEmptyView.setVisibility(View.VISIBLE);
		} else {
			mEmptyView.setVisibility(View.GONE);
			mAttachmentGrid.setVisibility(View.VISIBLE);
		}
	}

	protected void onDestroy() {
		// Unregisters the receiver registered in initData before the activity goes away.
		mcApp.httpUtil.unRegisterUpdateEventForRecent();
		unregisterReceiver(mReceiver);
		super.onDestroy();
	}

	private class RefreshReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Reloads the whole list from the local DB, which requestAttachment has just written
			// to, and redraws the grid.
			if (intent.getAction().equals("attachment.refresh")) {
				if (mAttachmentList != null) {
					mAttachmentList.clear();
					List<ModCardAttachment> tmp = mcApp.localDB.uiGetAttachments(mCard);
					for (ModCardAttachment one : tmp) {
						mAttachmentList.add(one);
					}
					refreshGridView();
				}
			}
		}

	}

	private void requestAttachment() {
		mcApp.httpUtil.requestAttachment(mCardid, new SameExecute.HttpBack<RtCardAttachment>() {
			@Override
			public void onHttpBack(RtCardAttachment rt, int errcode, String errinfo) {

				// The list is used only when the request succeeded and returned cards; otherwise
				// the local DB is loaded instead.
				if (errcode == 0 && rt != null && rt.cards != null) {
					for (RtCardAttachment.RtCard one : rt.cards) {
						Long updateTime = null;
						// If attachtime is not a number, the response's updateTime is used. For
						// example, an empty attachtime makes Long.valueOf throw, so rt.updateTime
						// is taken.
						try {
							String s_attachtime = one.attachtime;
							updateTime = Long.valueOf(s_attachtime);
						} catch (Exception e) {
							Log.v("Time Exception", e.getMessage());
							updateTime = rt.updateTime;
						}
						ModCardAttachment attachment = UploadPictureTool.buildNewAttachment(one.attachuuid, mCard.cid, updateTime,false);
						
						attachment.fields = "PASS";
						attachment._status = 0;
							
						// A missing URL is built from the attachment id through the HTTP helper
						// instead.
						if(TextUtils.isEmpty(one.attachurl)) {
							attachment.attachurl = makeAttachmentURL(one.attachuuid);
						} else {
							attachment.attachurl = one.attachurl;
						}
							
						if (TextUtils.isEmpty(one.attachlogourl)) {
							attachment.attachlogourl = makeAttachmentLogoURL(one.attachuuid);
						} else {
							attachment.attachlogourl = one.attachlogourl;
						}

						// An attachment already marked "DEL" in the local DB is not overwritten,
						// so a local deletion is kept even if the server still lists the item.
						ModCardAttachment dbAttachment = mcApp.localDB.getAttachment(one.attachuuid);
						if (dbAttachment == null || !"DEL".equals(dbAttachment.fields)) {
							mcApp.localDB.uiUpdateAttachment(attachment);
						}
					}
				} else {
					restoreLocalAttachment();
				}
				// The broadcast is sent on both success and failure, so the receiver always
				// reloads from the DB afterwards.
				Intent intent = new Intent();
				intent.setAction("attachment.refresh");
				mcApp.sendBroadcast(intent);
				Log.v("raf: ", mCardid);
			}
		});
	}
	
	private String makeAttachmentURL(String aid) {
		// The check value is the MD5 of the user id followed by the attachment id, and it is
		// passed with the id to build the URL.
		String check = MD5.encode(mcApp.user.user_id + aid);

		return mcApp.httpUtil.requestGetImageUrlAttachment(aid, check);
	}
	
	private String makeAttachmentLogoURL(String aid) {
		String check = MD5.encode(mcApp.user.user_id + aid);

		return mcApp.httpUtil.requestGetLogoUrlAttachment(aid, check);
	}

}
