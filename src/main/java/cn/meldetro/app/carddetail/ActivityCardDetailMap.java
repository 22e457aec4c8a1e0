/*
 * Full-screen AMap map for one card. All setup happens in onCreate, and initViews and initData are
 * empty. The activity's lifecycle calls and saved state are forwarded to the MapView, as that map
 * library requires. A marker with the name and company is added only when the card has both
 * coordinates and isWrongLatLon does not reject them.
 */
package cn.meldetro.app.carddetail;

import android.os.Bundle;
import android.view.View;

import cn.meldetro.app.MCBaseActivity;
import cn.meldetro.bcontacts.activity.R;
import cn.meldetro.ctrl.cache.CacheCardDetailApi;
import cn.meldetro.ctrl.models.ModCard;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;

/**
 * 名片地址的全屏地图, 在名片坐标处标出姓名与公司.
 * 传入: card(ModCard), isfromcarddetail
 */
public class ActivityCardDetailMap extends MCBaseActivity implements View.OnClickListener {
	private MapView mMapView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_map);
		findViewById(R.id.back).setOnClickListener(this);
		// The earth button from the shared layout is hidden here.
		findViewById(R.id.earth).setVisibility(View.INVISIBLE);
		mMapView = (MapView) findViewById(R.id.map);
		// The MapView gets its onCreate with the saved state before getMap is used.
		mMapView.onCreate(savedInstanceState);
		AMap aMap = mMapView.getMap();
		aMap.getUiSettings().setZoomControlsEnabled(false);
		ModCard card = (ModCard) getIntent().getSerializableExtra("card");
		// A missing card, a null coordinate, or a pair flagged by isWrongLatLon leaves the map at
		// its default view with no marker.
		if (card != null && card.longitude != null && card.latitude != null
				&& !CacheCardDetailApi.isWrongLatLon(card.longitude, card.latitude)) {
			// LatLng takes latitude first. isWrongLatLon above takes longitude first.
			LatLng latLng = new LatLng(card.latitude, card.longitude);
			aMap.moveCamera(CameraUpdateFactory.changeLatLng(latLng));
			// The centre is moved first, then the zoom is set to level 15.
			aMap.moveCamera(CameraUpdateFactory.zoomTo(15));
			// showInfoWindow opens the name and company bubble without a tap.
			aMap.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromResource(R.drawable.maptable_location_linkman))
					.position(latLng).title(card.name).snippet(card.coname)).showInfoWindow();
		}
	}

	@Override
	public void initViews() {
	}

	@Override
	public void initData() {
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.back) {
			finish();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		mMapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mMapView.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mMapView.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mMapView.onSaveInstanceState(outState);
	}
}
