/*
 * A map cluster of card markers, anchored on the first marker. The constructor projects that
 * marker to the screen and turns a square of plus or minus gridSize pixels into a LatLngBounds.
 * addMarker appends without any bounds check; callers can test positions against getBounds.
 * setpositionAndIcon must run before getOptions, which returns null until then.
 */
package cn.meldetro.app.main.widget;

import android.app.Activity;
import android.graphics.Point;

import cn.meldetro.bcontacts.activity.R;

import com.amap.api.maps.Projection;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * 地图上的一组名片marker：以第一个marker为中心、上下左右各gridSize像素的范围内的marker合成一个。
 * 单个时保持原样（title为cid，snippet为公司名）；多个时位置取平均，title为人数，snippet为"cid1,cid2,…"。
 */
public class MyMarkerCluster {
	private Activity activity;
	private LatLngBounds bounds;
	private List<MarkerOptions> includeMarkers = new ArrayList<MarkerOptions>();
	private MarkerOptions options;

	public MyMarkerCluster(Activity activity, MarkerOptions firstMarker, Projection projection, int gridSize) {
		this.activity = activity;
		// Screen coordinates are used so the grid size is in pixels regardless of zoom.
		Point p = projection.toScreenLocation(firstMarker.getPosition());
		// 屏幕y轴向下，西南角在左下
		LatLng southwest = projection.fromScreenLocation(new Point(p.x - gridSize, p.y + gridSize));
		LatLng northeast = projection.fromScreenLocation(new Point(p.x + gridSize, p.y - gridSize));
		bounds = new LatLngBounds(southwest, northeast);
		includeMarkers.add(firstMarker);
	}

	public LatLngBounds getBounds() {
		return bounds;
	}

	public void addMarker(MarkerOptions markerOptions) {
		includeMarkers.add(markerOptions);
	}

	/**
	 * 按包含的marker数设置合成后marker的位置、图标和文字
	 */
	public void setpositionAndIcon() {
		// A single marker keeps its position, title and snippet with the contact icon. Otherwise
		// the position is the mean: markers at latitudes 30, 31 and 32 give 31. The title shows
		// the count, and the snippet joins the members' titles as "c1,c2,c3".
		int size = includeMarkers.size();
		if (size == 1) {
			MarkerOptions one = includeMarkers.get(0);
			options = new MarkerOptions().position(one.getPosition()).title(one.getTitle()).snippet(one.getSnippet())
					.icon(BitmapDescriptorFactory.fromResource(R.drawable.maptable_location_linkman));
			return;
		}
		double lat = 0, lng = 0;
		StringBuilder cids = new StringBuilder();
		for (MarkerOptions one : includeMarkers) {
			lat += one.getPosition().latitude;
			lng += one.getPosition().longitude;
			if (cids.length() > 0) {
				cids.append(",");
			}
			cids.append(one.getTitle());
		}
		options = new MarkerOptions().position(new LatLng(lat / size, lng / size))
				.title(activity.getString(R.string.map_counts_num, size)).snippet(cids.toString())
				.icon(BitmapDescriptorFactory.fromResource(R.drawable.maptable_location_number));
	}

	public MarkerOptions getOptions() {
		return options;
	}
}
