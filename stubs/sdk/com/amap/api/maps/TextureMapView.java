// Stand-in for the AMap SDK class com.amap.api.maps.TextureMapView: the same plain map view.
package com.amap.api.maps;

import android.content.Context;
import android.util.AttributeSet;

public class TextureMapView extends MapView {
	public TextureMapView(Context context) {
		super(context);
	}

	public TextureMapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
