/*
 * Home screen holding a two-page pager, with the main fragment and the personal-centre fragment
 * switched by tab views, plus a camera tab that opens the camera for a result. initViews binds the
 * views, and initData builds the fragments and adapter and attaches the tab listeners, so the tabs
 * do nothing before initData runs. Every activity result is forwarded to mainFragment, and result
 * code 1000 also finishes this activity. Public setters let other code show or hide the matte and
 * first-guide overlays.
 */
package cn.meldetro.app.main;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.meldetro.app.MCBaseActivity;
import cn.meldetro.app.camera.ActivityCamera;
import cn.meldetro.app.main.adapter.MainTabPagerAdapter;
import cn.meldetro.app.simple.FragmentMyCenter;
import cn.meldetro.bcontacts.activity.R;
import cn.meldetro.framework.view.NoScrollViewPager;

import java.util.ArrayList;
import java.util.List;

public class ActivityMain extends MCBaseActivity implements View.OnClickListener{

	private TextView mChart;
	private TextView mTakePhoto;
	private TextView mPerson;
	private NoScrollViewPager viewPager;
	private MainTabPagerAdapter tabPagerAdapter;
	// fragment
	private List<Fragment> fragments;
	private FragmentMain mainFragment;
	private FragmentMyCenter myInfoFragment;
	private LinearLayout mFirstGuide;
	private View mMatte;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_layout);
		// onStart/onStop of the base class hand on to it: an emptied token is renewed on each start
		addStackElement(new ModuleLoginAgain(this));
		// Clears the lock focus flag on creation, as the lock screens also do after a successful
		// unlock or pattern set.
		mcApp.lockPatternUtil.setToFocus(false);
		setStatusbarColor(Color.parseColor("#eeeeee"));
	}

	@Override
	public void initViews() {
		mChart = (TextView) findViewById(R.id.chart);
		mTakePhoto = (TextView) findViewById(R.id.take_photo);
		mPerson = (TextView) findViewById(R.id.person);
		viewPager = (NoScrollViewPager) findViewById(R.id.main_viewpager);
		mMatte = findViewById(R.id.home_matte);
		mFirstGuide = (LinearLayout) findViewById(R.id.home_first_guide2);
		mFirstGuide.setOnClickListener(this);
		// Matches the pager, which starts on page 0.
		mChart.setSelected(true);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void initData() {
		fragments =  new ArrayList<Fragment>();
		mainFragment = FragmentMain.newInstance();
		myInfoFragment = FragmentMyCenter.newInstance();
		fragments.add(mainFragment);
		fragments.add(myInfoFragment);
		tabPagerAdapter = new MainTabPagerAdapter(getSupportFragmentManager(), fragments);
		viewPager.setAdapter(tabPagerAdapter);
		mChart.setOnClickListener(this);
		mTakePhoto.setOnClickListener(this);
		mPerson.setOnClickListener(this);
	}

	@Override
	protected void onActivityResult(int requestCode,int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		switch(resultCode){
			case 1000:
				finish();
				break;
		}
		// Forwarded even for code 1000, after finish() has already been called.
		mainFragment.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Empty and without a super call, so nothing is written to outState.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		switch (id) {
			case R.id.chart:
				mTakePhoto.setOnClickListener(this);
				viewPager.setCurrentItem(0);
				// The camera tab is never marked selected, because it opens another activity
				// instead of a page.
				setTabSelect(true, false, false);
				break;
			case R.id.take_photo:
				Intent it = new Intent(this,ActivityCamera.class);
				it.putExtra("CameraType", 0);
				it.putExtra("IntentType", 1);
				startActivityForResult(it,MainUtility.REQUEST_CUSTOMCAMERA);
				break;
			case R.id.person:
				viewPager.setCurrentItem(1);
				setTabSelect(false, false, true);
				break;
			case R.id.home_first_guide2:
				// Hides the guide overlay, then lets mainFragment react through setGuide.
				setFirstGuideVOrG(View.GONE);
				mainFragment.setGuide();
				break;
		}
	}
	private void setTabSelect(boolean avatar,boolean camera, boolean person){
		mChart.setSelected(avatar);
		mTakePhoto.setSelected(camera);
		mPerson.setSelected(person);
	}
	public void setMatteVOrG(int vOrG){
		mMatte.setVisibility(vOrG);
	}
	public void setMatteColor(int color){
		// Passes the value to setBackgroundResource, so it must be a resource id, not an ARGB
		// colour.
		mMatte.setBackgroundResource(color);
	}
	public void setFirstGuideVOrG(int vOrG){
		mFirstGuide.setVisibility(vOrG);
	}
}
