/*
 * Collects a new user's card details (name, duty, company) and an area, submits them and moves on
 * to the main screen. initData starts AMap location with a fix every 2 s. Each successful fix
 * sends its coordinates to requestAreaByGPS, and the first result-0 answer that arrives while
 * areacode is still null fills areacode, areaname and the address field, then stops the client.
 * Tapping the address field or its button stops location and opens CityCard. onActivityResult
 * stores the chosen area and restarts location only if areacode is still null. Each user action
 * first checks the network and otherwise calls showTips.
 */
package cn.meldetro.app.register;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.meldetro.app.MCBaseActivity;
import cn.meldetro.app.camera.ActivityCamera;
import cn.meldetro.app.main.ActivityMain;
import cn.meldetro.app.register.City.CityCard;
import cn.meldetro.bcontacts.activity.R;
import cn.meldetro.ctrl.api.UsefulApi;
import cn.meldetro.ctrl.http.SameExecute;
import cn.meldetro.ctrl.models.RtBase;
import cn.meldetro.ctrl.models.RtGetAreaByGPS;
import cn.meldetro.module.widget.CommonTopView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;

/**
 * Registers itself as the AMap listener inside location(), so onLocationChanged runs for every fix
 * while the current client is started.
 */
public class CardInformation extends MCBaseActivity implements AMapLocationListener {
	
	//声明组件
	private Button registerStartUseBtn;
	private ImageView addressButton;
	private EditText address;
	private EditText userCompany, userName;
	private EditText userDuty;   
	private CommonTopView commonTopView;
	private RelativeLayout relativeLayout; 
	/**
	 * Null until an area comes from the GPS lookup or from CityCard; once it is set, doHttpBack1
	 * ignores further lookup results, so a picked city is not replaced by a later fix.
	 */
	private String areacode;// 记录地区区号
	private String areaname;
	/**
	 * Set only by a type "2" result from CityCard, where it is shown before areaname; save does
	 * not send it.
	 */
	private String areaname1;
	/**
	 * Replaced by a new client on every call to location(); stopLocation and onDestroy are called
	 * on whichever client is current.
	 */
	private AMapLocationClient mLocationClient = null;
	private AMapLocationClientOption mLocationOption = null;
	/**
	 * Becomes true after the first non-null fix, whether or not it succeeded; only initData reads
	 * it, to avoid starting a second client.
	 */
	private boolean  locationReported = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_write_card_message);
		initTopView();
	}
	
	/**
	 * The top view's forget-password button is relabelled and reused as a "complete later" action:
	 * online it asks for confirmation, offline it shows the network tips.
	 */
	public void initTopView() {
		commonTopView=(CommonTopView) findViewById(R.id.write_message_topView);
		commonTopView.setTitle("名片信息");
		commonTopView.setGoBackVisible(true);
		commonTopView.setForgetPsdTitle(R.string.write_card_message_after_complete);
		commonTopView.getForgetPsdButton().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 设置跳过按钮的点击事件
				if (UsefulApi.isNetAvailable(CardInformation.this)) {
					showImproveLaterTips();
				}else {
					showTips();
				}
			}
		});
	}
	
	/**
	 * Back behaves exactly like the "complete later" button, so leaving this screen always goes
	 * through a dialog.
	 */
	@Override
	public void goBackButtonClick() {
		// 弹出对话框
		if (UsefulApi.isNetAvailable(CardInformation.this)) {
			showImproveLaterTips();
		}else {
			showTips();
		}
		
	}
	
	/**
	 * 显示稍后完善个人名片对话框
	 */
	public void showImproveLaterTips(){
		new AlertDialog.Builder(this).setTitle("稍后完善").setMessage("您是否稍后完善个人名片信息？")
		.setPositiveButton("是", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// 直接进入主界面
				Intent intent = getIntent();
				// Reuses the intent that launched this screen and only changes its target, so any
				// extras it carried reach ActivityMain too.
				intent.setClass(CardInformation.this, ActivityMain.class);
				startActivity(intent);
				finish();
			}
		}).setNegativeButton("否", null)
		.show();
	}

	@Override
	public void initData() {
		// Guards against creating another location client when this runs again after a fix has
		// already been reported.
		if (!locationReported ) {
			location();
		}
	}

	@Override
	public void initViews() {
		// 关联控件
		relativeLayout = (RelativeLayout) findViewById(R.id.take_picture);
		relativeLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// 进入拍照界面
				if (UsefulApi.isNetAvailable(CardInformation.this)) {
					Intent intent = new Intent();
					intent.setClass(CardInformation.this, ActivityCamera.class);
					Bundle bundle = new Bundle();
					bundle.putInt("CameraType", 2); 
					bundle.putInt("IntentType", 1); 
					intent.putExtras(bundle);
					startActivity(intent);
				}else
					showTips();
			}
		});
		registerStartUseBtn = (Button) findViewById(R.id.register_start_use_btn);
		registerStartUseBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (UsefulApi.isNetAvailable(CardInformation.this)) {
					// save returns true as soon as the fields pass and the request is sent, before
					// the server answers, so ActivityMain starts here without waiting for
					// doHttpBack.
					if (save()) {
						// 没有错误
						// 进入主界面
						Intent intent = new Intent();
						intent.setClass(CardInformation.this,
								ActivityMain.class);
						startActivity(intent);
						finish();
					}
				}else
					showTips();
			}
		});
		userName = (EditText) findViewById(R.id.write_message_username);
		userDuty = (EditText) findViewById(R.id.write_message_duty);
		userCompany = (EditText) findViewById(R.id.write_message_company);
		address = (EditText) findViewById(R.id.write_message_address);
		addressButton = (ImageView)findViewById(R.id.write_message_address_btn);
		// 注册点击事件
		address.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (UsefulApi.isNetAvailable(CardInformation.this)) { 
					Intent intent = new Intent();
					// Stops fixes while the user picks a city by hand; onActivityResult starts a
					// fresh client if no area code comes back.
					mLocationClient.stopLocation();
					mLocationClient.onDestroy();
					
					intent.setClass(CardInformation.this, CityCard.class);
					// onActivityResult switches on resultCode only, so the request code 13 is not
					// checked there.
					startActivityForResult(intent, 13);
				}else
					showTips();
			}
		});
		addressButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if (UsefulApi.isNetAvailable(CardInformation.this)) {
					Intent intent = new Intent();
					mLocationClient.stopLocation();
					mLocationClient.onDestroy();
					
					intent.setClass(CardInformation.this, CityCard.class);
					startActivityForResult(intent, 13);
				}else
					showTips();
			}
		});
		// Placeholder text until doHttpBack1 shows the area name or onLocationChanged shows the
		// error text.
		address.setText("正在定位，请稍后…");
	}
	
	/**
	 * The dialog's only button opens Wi-Fi settings: on API levels above 10 through
	 * ACTION_WIFI_SETTINGS, on older ones by naming the WirelessSettings component directly.
	 */
	public void showTips(){
		Dialog mCustomDialog_gps = new AlertDialog.Builder(this)
		.setTitle("检查网络")
		.setMessage("无法连接网络，请检查您的网络连接状态。")
		.setPositiveButton("好", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent;
			            if (Build.VERSION.SDK_INT > 10) { // Android 3.0
			                intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
			            } else {
			                intent = new Intent();
			                ComponentName component = new ComponentName("com.android.settings", "com.android.settings.WirelessSettings");
			                intent.setComponent(component);
			                intent.setAction("android.intent.action.VIEW");
			            }
			            startActivity(intent);
					}
				}).create();
		mCustomDialog_gps.show();
	}

	// 提交填写的名片信息
	private boolean save() {
		// Field values are trimmed before validation and sending; areacode and areaname are sent
		// as they are, which is null if no area has been determined yet.
		if (UsefulApi.isNetAvailable(CardInformation.this)) {
			String username = userName.getText().toString().trim();
			String userduty = userDuty.getText().toString().trim();
			String usercompany = userCompany.getText().toString().trim();
			// The submission time is taken here in milliseconds and passed with the card data.
			long time = System.currentTimeMillis();
			if (dateAvailable(username, userduty, usercompany)) {
				mcApp.httpUtil.requestCardInformation(username, userduty,
						usercompany, areacode, areaname, time,
						new SameExecute.HttpBack<RtBase>() {

							@Override
							public void onHttpBack(RtBase rt, int op,
									String info) {
								doHttpBack(rt);
							}
						});
				return true;
			}
			return false;
		}else
			return false;
	}

	/**
	 * Longitude comes first, matching the argument order of requestAreaByGPS.
	 */
	private void getAreacode(String lng, String lat) {//调用接口并返回结果
		mcApp.httpUtil.requestAreaByGPS(lng, lat, new SameExecute.HttpBack<RtGetAreaByGPS>() {

			@Override
			public void onHttpBack(RtGetAreaByGPS rt, int op, String info) {
				doHttpBack1(rt);//处理返回结果
			}
		});

	}

	/**
	 * HTTP callbacks may arrive off the UI thread, so view updates are posted with runOnUiThread.
	 * Result 0 means an area was found; unless an area is already set, it is shown and location
	 * then stops. A non-zero result leaves location
	 * running, so the next fix, 2 s later, retries the lookup.
	 */
	private void doHttpBack1(final RtGetAreaByGPS rt) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// A null response shows a toast and, like a non-zero result, leaves location
				// running for the next fix.
				if (rt != null) {
					if (rt.result.intValue() == 0 && areacode == null) {
						//保存用户信息
						areacode=rt.areainfo.areacode;
						areaname=rt.areainfo.areaname;
						address.setText(areaname);
						mLocationClient.stopLocation();
						mLocationClient.onDestroy();
					}
				} else
					showShortToast("通信失败");
			}
		});

	}

	/**
	 * Checks name, duty and company in that order and stops at the first empty one with a prompt
	 * dialog, so only one prompt appears per attempt; for example, name "A" with an empty duty
	 * prompts for the duty and returns false.
	 */
	private boolean dateAvailable(String username, String userduty,
			String usercompany) {
		boolean bool = false;
		if (username.equals("")) {
			new AlertDialog.Builder(CardInformation.this).setMessage("请输入您的姓名")
					.setPositiveButton("好", null).show();
		} else {
			if (userduty.equals("")) {
				new AlertDialog.Builder(CardInformation.this).setMessage(
						"请输入您目前的职位").setPositiveButton("好", null)
						.show();
			} else {
				if (usercompany.equals("")) {
					new AlertDialog.Builder(CardInformation.this).setMessage(
							"请输入您所在的公司").setPositiveButton("好", null)
							.show();
				} else {
					bool = true;
				}
			}
		}
		return bool;
	}

	/**
	 * Only result 0 finishes the screen. A non-zero result shows a toast.
	 */
	private void doHttpBack(final RtBase rt) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (rt != null) {
					if (rt.result.intValue() == 0) {
						finish();
					} else
						showShortToast("保存失败");
				} else
					showShortToast("通信失败");
			}
		});

	}

	/** 
	 * 当location信息发生改变时，调用此函数
	 * @param aMapLocation 定位到的Location信息
	 */
	@SuppressWarnings("unused")
	@Override
	public void onLocationChanged(AMapLocation aMapLocation) {
		// A null location is ignored and leaves locationReported unchanged.
		if (aMapLocation != null) {
            if (aMapLocation.getErrorCode() == 0) {
                //可在其中解析amapLocation获取相应内容。
                aMapLocation.getLocationType();//获取当前定位结果来源，如网络定位结果，详见定位类型表
                aMapLocation.getLatitude();//获取纬度
                aMapLocation.getLongitude();//获取经度
                // Coordinates are turned into decimal strings with Double.toString, for example
                // 31.2 becomes "31.2", before the lookup.
                String lat=Double.toString(aMapLocation.getLatitude());
    			String lng=Double.toString(aMapLocation.getLongitude());
                aMapLocation.getAccuracy();//获取精度信息
                aMapLocation.getProvince();//省份信息
                getAreacode(lng, lat);
               
            } else {
                //显示错误信息ErrCode是错误码，errInfo是错误信息，详见错误码表。
                Log.e("AmapError","location Error, ErrCode:"
                        + aMapLocation.getErrorCode() + ", errInfo:"
                        + aMapLocation.getErrorInfo());
                // Location keeps running after an error because once-location is off, so a later
                // successful fix can still replace this text.
                address.setText("定位失败");
            }
            locationReported = true;
        }
	}
	/**
	 * Each call builds and starts a new client with continuous fixes every 2000 ms, so the GPS
	 * lookup repeats on every fix until doHttpBack1 or the city picker stops the client. The
	 * listener is set before startLocation so the first fix reaches onLocationChanged.
	 */
	private void location() {
		//初始化定位
		mLocationClient = new AMapLocationClient(getApplicationContext());
		//设置定位回调监听
		mLocationClient.setLocationListener(this);
		//初始化定位参数
		mLocationOption = new AMapLocationClientOption();
		//设置定位模式为高精度模式
		mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
		//设置是否返回地址信息
		mLocationOption.setNeedAddress(true);
		//设置是否只定位一次
		mLocationOption.setOnceLocation(false);
		//设置是否强制刷新WIFI
		mLocationOption.setWifiActiveScan(true);
		//设置是否允许模拟位置
		mLocationOption.setMockEnable(false);
		//设置定位间隔,单位毫秒
		mLocationOption.setInterval(2000);
		//给定位客户端对象设置定位参数
		mLocationClient.setLocationOption(mLocationOption);
		//启动定位
		
		mLocationClient.startLocation();
		
	}
	
	/**
	 * Releases the current location client when the screen is destroyed.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		//停止定位
		mLocationClient.stopLocation();
		//销毁定位客户端。
		mLocationClient.onDestroy();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 2 carries a chosen area; any other result code skips straight to the
		// areacode check below.
		switch (resultCode) {
		case 2:
			if(data!=null){
				Bundle bundle = data.getExtras();
				if(bundle!=null){
					String type=bundle.getString("type");
					areacode=bundle.getString("areacode");
					if(type.equals("1")){//如果是自动定位，地区名字取地址
						areaname=bundle.getString("areaname");
						address.setText(areaname);
					}else if(type.equals("2")){//如果是手动输入地区名字取手动值
						areaname=bundle.getString("areaname");
						areaname1=bundle.getString("areaname1");
						// For a manual pick the label joins the two names, for example areaname1
						// "A" and areaname "B" show as "A-B".
						address.setText(areaname1+"-"+areaname);
					}
					// A picked area ends location, so later fixes cannot run the lookup again.
					mLocationClient.stopLocation();
					mLocationClient.onDestroy();
				}
			}
		}
		// If the picker returned no area code, for example because it was left with another result
		// code, location starts again with a new client.
		if (areacode == null) {
			location();
		}
	}

}
