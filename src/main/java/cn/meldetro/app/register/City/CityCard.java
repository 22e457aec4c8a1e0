/*
 * Lets the user pick an area from a two-level list fetched over HTTP, with an optional GPS-located
 * row on top. initData starts the first-level load and the location lookup together. Both
 * callbacks switch to the UI thread and end in showList, which rebuilds the adapter from mDict,
 * mParent and mLocated. A tap either drills into an entry that has children, through load, or
 * finishes through back. mHead maps list positions to mDict indices, so showList recomputes it
 * each time the list is rebuilt.
 */
package cn.meldetro.app.register.City;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.meldetro.app.MCBaseActivity;
import cn.meldetro.app.communicaterecord.SearchingLocation;
import cn.meldetro.bcontacts.activity.R;
import cn.meldetro.ctrl.http.SameExecute;
import cn.meldetro.ctrl.models.RtAreaDict;
import cn.meldetro.ctrl.models.RtGetAreaByGPS;
import cn.meldetro.module.widget.CommonTopView;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择地区: 先列出省份, 有下一级的再列出城市; 第一级列表的第一行是定位到的当前地区.
 * 选定后以resultCode 2返回: type("1"定位/一级地区, "2"手动选的城市), areacode, areaname, areaname1(省份).
 */
public class CityCard extends MCBaseActivity implements AdapterView.OnItemClickListener, SearchingLocation.LocationBack {
	/**
	 * Result code passed to setResult, so the caller tells an area pick apart from a plain back
	 * press.
	 */
	public static final int RESULT_AREA = 2;

	private CommonTopView mTopView;
	private TextView mLoadingTV;
	private ListView mCityLV;
	private SearchingLocation mLocation;

	/**
	 * Starts as an empty array so showList can run safely if the location reply arrives before the
	 * first dictionary reply.
	 */
	private RtAreaDict.Dict[] mDict = new RtAreaDict.Dict[0];
	private RtAreaDict.Dict mParent;	// 正在列出的省份, null为第一级
	private RtGetAreaByGPS.Areainfo mLocated;	// 定位到的地区
	/**
	 * Set only in showList; onItemClick subtracts it from the tapped position to index into mDict.
	 */
	private int mHead;	// 列表开头定位行的数目(0或1)

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_citycard);
	}

	@Override
	public void initViews() {
		mTopView = (CommonTopView) findViewById(R.id.citycard_topview);
		mTopView.setTitle("选择地区");
		mTopView.setGoBackVisible(true);
		mLoadingTV = (TextView) findViewById(R.id.city_loading);
		mCityLV = (ListView) findViewById(R.id.city);
		mCityLV.setOnItemClickListener(this);
	}

	@Override
	public void initData() {
		// The dictionary request and the location fix run at the same time; whichever returns
		// first shows the list, and the second rebuilds it.
		load(null);
		mLocation = new SearchingLocation(mcApp, this);
		mLocation.enableMyLocation();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// mLocation may still be null if the activity is destroyed before initData ran.
		if (mLocation != null) mLocation.close();
	}

	@Override
	protected void goBackButtonClick() {
		onBackPressed();
	}

	@Override
	public void onBackPressed() {
		// 在城市列表时回到省份列表
		if (mParent != null) {
			load(null);
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onLocationBack(double geoLongitude, double geoLatitude) {
		// Location is stopped after the first fix, so only one area request is sent.
		mLocation.disableMyLocation();
		mcApp.httpUtil.requestAreaByGPS(String.valueOf(geoLongitude), String.valueOf(geoLatitude),
				new SameExecute.HttpBack<RtGetAreaByGPS>() {
					@Override
					public void onHttpBack(final RtGetAreaByGPS rt, int code, String info) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// A failed or non-zero reply is ignored, and the list stays
								// without a located row.
								if (rt != null && rt.result.intValue() == 0) {
									mLocated = rt.areainfo;
									showList();
								}
							}
						});
					}
				});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// With mHead 1, position 0 is the located row; only then is mLocated dereferenced.
		if (position < mHead) {
			back("1", mLocated.areacode, mLocated.areaname, null);
		} else {
			// Example: with mHead 1, tapping position 3 selects mDict[2].
			RtAreaDict.Dict one = mDict[position - mHead];
			// Entries whose hassub is "1" are opened, not returned, so only leaf entries or
			// first-level entries without children end the activity.
			if ("1".equals(one.hassub)) {
				load(one);
			} else if (mParent == null) {
				back("1", one.code, one.value, null);
			} else {
				back("2", one.code, one.value, mParent.value);
			}
		}
	}

	/**
	 * areaname1 is null for type "1" and holds the province name for type "2".
	 */
	private void back(String type, String areacode, String areaname, String areaname1) {
		Intent data = new Intent();
		data.putExtra("type", type);
		data.putExtra("areacode", areacode);
		data.putExtra("areaname", areaname);
		data.putExtra("areaname1", areaname1);
		setResult(RESULT_AREA, data);
		finish();
	}

	/**
	 * 取得parent的下一级地区(parent为null时取第一级)
	 */
	private void load(final RtAreaDict.Dict parent) {
		mLoadingTV.setVisibility(View.VISIBLE);
		mLoadingTV.setText(R.string.please_wait);
		// "0" asks the server for the first level.
		mcApp.httpUtil.requestAreaDict(parent == null ? "0" : parent.code, new SameExecute.HttpBack<RtAreaDict>() {
			@Override
			public void onHttpBack(final RtAreaDict rt, int code, String info) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (rt != null && rt.result == 0) {
							// mParent and mDict change only on success, so a failed drill-in keeps
							// the previous list and the back behaviour that goes with it.
							mParent = parent;
							mDict = rt.dict;
							mTopView.setTitle(parent == null ? "选择地区" : parent.value);
							showList();
						} else {
							mLoadingTV.setText("通信失败");
						}
					}
				});
			}
		});
	}

	private void showList() {
		List<String> names = new ArrayList<String>();
		// The located row is shown only at the first level and only once a location reply has
		// arrived.
		mHead = (mParent == null && mLocated != null) ? 1 : 0;
		if (mHead > 0) names.add("当前定位: " + mLocated.areaname);
		for (RtAreaDict.Dict one : mDict) names.add(one.value);
		mCityLV.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
		// If both the located row and the dictionary are empty, the loading text stays visible.
		mLoadingTV.setVisibility(names.isEmpty() ? View.VISIBLE : View.GONE);
	}
}
