/*
 * Defers avatar loading in a list while it flings. setImageViewBitmap loads straight away when
 * idle; during a fling it shows the default image and queues the view. onScrollStateChanged
 * empties the queue in insertion order when the fling ends. All loads use the same size, corner
 * and type settings given to the constructor.
 */
package cn.meldetro.ctrl.cache;

import android.content.Context;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;

import cn.meldetro.ctrl.cache2.Floor3ImageView;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 列表中的头像: 快速滑动时只显示默认图, 停下后再加载.
 */
public class LogoSync implements AbsListView.OnScrollListener {
	private int defaultRes;
	/**
	 * size, isDip, cutCorner and type are passed unchanged to CacheCardDetailApi.setLogo.
	 */
	private float size;
	private boolean isDip, cutCorner;
	private Floor3ImageView.ImageType type;
	private boolean visible = true;
	private boolean busy = false;
	/**
	 * Keyed by the view, so a recycled row keeps only its latest URL. LinkedHashMap keeps the
	 * order in which views were queued.
	 */
	private final Map<ImageView, String> waits = new LinkedHashMap<ImageView, String>();

	public LogoSync(Context context, int defaultRes, float size, boolean isDip, boolean cutCorner, Floor3ImageView.ImageType type) {
		this.defaultRes = defaultRes;
		this.size = size;
		this.isDip = isDip;
		this.cutCorner = cutCorner;
		this.type = type;
	}

	// 是否显示头像
	public void setVisibility(boolean visible) {
		this.visible = visible;
	}

	public void setImageViewBitmap(ImageView imageView, String url) {
		imageView.setVisibility(visible ? View.VISIBLE : View.GONE);
		// The stale entry is dropped first, so a reused row is never loaded later with its old
		// URL, even when avatars are hidden.
		waits.remove(imageView);
		if (!visible) {
			return;
		}
		if (busy) {
			// initImageView sets the placeholder and registers the URL now. A later setLogo still
			// replaces this placeholder.
			Floor3ImageView.initImageView(imageView, url, defaultRes);
			waits.put(imageView, url);
		} else {
			CacheCardDetailApi.setLogo(imageView, url, defaultRes, size, isDip, cutCorner, type);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Only a fling counts as busy. A touch scroll loads avatars straight away.
		busy = scrollState == SCROLL_STATE_FLING;
		if (!busy) {
			for (Map.Entry<ImageView, String> one : waits.entrySet()) {
				CacheCardDetailApi.setLogo(one.getKey(), one.getValue(), defaultRes, size, isDip, cutCorner, type);
			}
			// The queue is cleared only after every queued view has been handed to setLogo.
			waits.clear();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
