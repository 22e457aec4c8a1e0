// Stand-in for the AMap SDK class com.amap.api.maps.AMap: keeps a map view's markers, camera and listeners.
package com.amap.api.maps;

import android.graphics.Point;
import android.location.Location;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class AMap {
	public static final int LOCATION_TYPE_SHOW = 0, LOCATION_TYPE_LOCATE = 1;
	private static final String KEY_CAMERA = "amap.camera";
	/** Radius of a tap on a marker, in dp. */
	private static final int TAP_DP = 24;

	public interface OnMapLoadedListener {
		void onMapLoaded();
	}

	public interface OnMapClickListener {
		void onMapClick(LatLng latLng);
	}

	public interface OnMapTouchListener {
		void onTouch(MotionEvent event);
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	public interface OnCameraChangeListener {
		void onCameraChange(CameraPosition position);

		void onCameraChangeFinish(CameraPosition position);
	}

	public interface InfoWindowAdapter {
		View getInfoWindow(Marker marker);

		View getInfoContents(Marker marker);
	}

	private final MapView mView;
	private final UiSettings mUiSettings = new UiSettings();
	private final List<Marker> mMarkers = new ArrayList<Marker>();
	private CameraPosition mCamera = new CameraPosition(new LatLng(39.90923, 116.397428), 10);
	private boolean mLoaded, mReady, mMyLocationEnabled;
	private int mMyLocationType = LOCATION_TYPE_LOCATE;
	private Location mMyLocation;
	private LocationSource mLocationSource;
	private Marker mInfoMarker;
	private View mInfoView;
	private float mDownX, mDownY;
	private OnMapLoadedListener mLoadedListener;
	private OnMapClickListener mClickListener;
	private OnMapTouchListener mTouchListener;
	private OnMarkerClickListener mMarkerClickListener;
	private OnInfoWindowClickListener mInfoWindowClickListener;
	private OnCameraChangeListener mCameraChangeListener;
	private InfoWindowAdapter mInfoWindowAdapter;

	AMap(MapView view) {
		mView = view;
	}

	int width() {
		return mView.getWidth();
	}

	int height() {
		return mView.getHeight();
	}

	public void setOnMapLoadedListener(OnMapLoadedListener l) {
		mLoadedListener = l;
	}

	public void setOnMapClickListener(OnMapClickListener l) {
		mClickListener = l;
	}

	public void setOnMapTouchListener(OnMapTouchListener l) {
		mTouchListener = l;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener l) {
		mMarkerClickListener = l;
	}

	public void setOnInfoWindowClickListener(OnInfoWindowClickListener l) {
		mInfoWindowClickListener = l;
	}

	public void setOnCameraChangeListener(OnCameraChangeListener l) {
		mCameraChangeListener = l;
	}

	public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
		mInfoWindowAdapter = adapter;
	}

	public UiSettings getUiSettings() {
		return mUiSettings;
	}

	public Projection getProjection() {
		return new Projection(this);
	}

	public CameraPosition getCameraPosition() {
		return mCamera;
	}

	public void moveCamera(CameraUpdate update) {
		mCamera = update.apply(mCamera, width(), height());
		placeInfoWindow();
		if (mCameraChangeListener != null) {
			mCameraChangeListener.onCameraChange(mCamera);
			mCameraChangeListener.onCameraChangeFinish(mCamera);
		}
	}

	/**
	 * Jumps straight to the new position and reports both change and finish at once, whereas the
	 * SDK animates and reports the finish when the animation ends.
	 */
	public void animateCamera(CameraUpdate update) {
		moveCamera(update);
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(this, options);
		mMarkers.add(marker);
		return marker;
	}

	/** The markers whose position lies inside the view. */
	public List<Marker> getMapScreenMarkers() {
		List<Marker> list = new ArrayList<Marker>();
		Projection projection = getProjection();
		for (Marker m : mMarkers) {
			Point p = m.getPosition() == null ? null : projection.toScreenLocation(m.getPosition());
			if (p != null && p.x >= 0 && p.y >= 0 && p.x <= width() && p.y <= height()) {
				list.add(m);
			}
		}
		return list;
	}

	public void clear() {
		hideInfoWindow(mInfoMarker);
		mMarkers.clear();
	}

	/** The location layer is not drawn, so keeping it or not makes no difference. */
	public void clear(boolean isKeepMyLocationOverlay) {
		clear();
	}

	public void setMyLocationType(int type) {
		mMyLocationType = type;
	}

	public void setLocationSource(LocationSource source) {
		mLocationSource = source;
	}

	/** The location layer starts once the map has loaded (at once if it has). */
	public void setMyLocationEnabled(boolean enabled) {
		if (mReady && enabled && !mMyLocationEnabled) {
			activateLocation();
		} else if (mLocationSource != null && !enabled && mMyLocationEnabled) {
			mLocationSource.deactivate();
		}
		mMyLocationEnabled = enabled;
	}

	private void activateLocation() {
		if (mLocationSource != null) {
			mLocationSource.activate(new LocationSource.OnLocationChangedListener() {
				@Override
				public void onLocationChanged(Location location) {
					mMyLocation = location;
					// With LOCATE the camera recentres on every fix, and with any other type it
					// never moves. In the SDK, LOCATE centres only on the first fix and FOLLOW
					// keeps following.
					if (mMyLocationType == LOCATION_TYPE_LOCATE) {
						moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(location.getLatitude(), location.getLongitude())));
					}
				}
			});
		}
	}

	public Location getMyLocation() {
		return mMyLocation;
	}

	public Marker getInfoWindowMarker() {
		return mInfoMarker;
	}

	/** Shows the adapter's window (or the title) above the marker; a tap on it reports an info-window click. */
	public void showInfoWindow(final Marker marker) {
		hideInfoWindow(mInfoMarker);
		// Contents from getInfoContents are shown bare here, while the SDK wraps them in its
		// default window frame. With no adapter only the title is shown, where the SDK's default
		// window also shows the snippet.
		View v = mInfoWindowAdapter == null ? null : mInfoWindowAdapter.getInfoWindow(marker);
		if (v == null && mInfoWindowAdapter != null) {
			v = mInfoWindowAdapter.getInfoContents(marker);
		}
		if (v == null) {
			TextView title = new TextView(mView.getContext());
			title.setText(marker.getTitle());
			v = title;
		}
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (mInfoWindowClickListener != null) {
					mInfoWindowClickListener.onInfoWindowClick(marker);
				}
			}
		});
		mView.addView(v, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
		mInfoView = v;
		mInfoMarker = marker;
		placeInfoWindow();
	}

	public void hideInfoWindow(Marker marker) {
		if (marker != null && marker == mInfoMarker) {
			mView.removeView(mInfoView);
			mInfoView = null;
			mInfoMarker = null;
		}
	}

	private void placeInfoWindow() {
		if (mInfoView != null && mInfoMarker.getPosition() != null) {
			Point p = getProjection().toScreenLocation(mInfoMarker.getPosition());
			mInfoView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
			mInfoView.setX(p.x - mInfoView.getMeasuredWidth() / 2f);
			mInfoView.setY(p.y - mInfoView.getMeasuredHeight());
		}
	}

	/** The first layout counts as the map having loaded. */
	void onLaidOut() {
		if (!mLoaded) {
			mLoaded = true;
			mView.post(new Runnable() {
				@Override
				public void run() {
					mReady = true;
					if (mLoadedListener != null) {
						mLoadedListener.onMapLoaded();
					}
					if (mMyLocationEnabled) {
						activateLocation();
					}
				}
			});
		}
	}

	/** A touch that ends near where it began is a tap: on the top-most marker under it, or else on the map. */
	boolean onTouch(MotionEvent event) {
		if (mTouchListener != null) {
			mTouchListener.onTouch(event);
		}
		float r = TAP_DP * mView.getResources().getDisplayMetrics().density;
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			mDownX = event.getX();
			mDownY = event.getY();
		} else if (event.getActionMasked() == MotionEvent.ACTION_UP && Math.hypot(event.getX() - mDownX, event.getY() - mDownY) <= r) {
			Projection projection = getProjection();
			for (int i = mMarkers.size() - 1; i >= 0; i--) {
				Marker m = mMarkers.get(i);
				Point p = m.getPosition() == null ? null : projection.toScreenLocation(m.getPosition());
				if (p != null && Math.hypot(event.getX() - p.x, event.getY() - p.y) <= r) {
					if (mMarkerClickListener == null || !mMarkerClickListener.onMarkerClick(m)) {
						m.showInfoWindow();
					}
					return true;
				}
			}
			if (mClickListener != null) {
				mClickListener.onMapClick(projection.fromScreenLocation(new Point((int) event.getX(), (int) event.getY())));
			}
		}
		return true;
	}

	void saveCamera(Bundle outState) {
		outState.putDoubleArray(KEY_CAMERA, new double[] { mCamera.target.latitude, mCamera.target.longitude, mCamera.zoom });
	}

	void restoreCamera(Bundle savedInstanceState) {
		double[] c = savedInstanceState == null ? null : savedInstanceState.getDoubleArray(KEY_CAMERA);
		if (c != null) {
			mCamera = new CameraPosition(new LatLng(c[0], c[1]), (float) c[2]);
		}
	}
}
