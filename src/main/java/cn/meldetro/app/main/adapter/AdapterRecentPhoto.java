/*
 * Adapts the recent-card data held in `activity.mcApp.uidata` to a `GroupListView`, with one label
 * row per group and one content row per card. Group counts, labels and cards are all read from
 * `uidata` on each call, so the adapter keeps no copy of the data. Recycled views are reused only
 * when their tag holds the matching holder type. Content rows turn the card's state into name,
 * duty and company text through static helpers. The logo is loaded through ImageLoader from a
 * small cached file, a remote URL or a locally generated URI, and images from the local URI are
 * rotated by -90 degrees.
 */
package cn.meldetro.app.main.adapter;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.meldetro.app.main.ActivityRecentPhoto;
import cn.meldetro.bcontacts.activity.R;
import cn.meldetro.ctrl.api.UploadPictureTool;
import cn.meldetro.ctrl.cache.FileApi;
import cn.meldetro.ctrl.http.MD5;
import cn.meldetro.ctrl.models.ModCard;
import cn.meldetro.framework.utils.AppUtil;
import cn.meldetro.framework.view.GroupListView;
import cn.meldetro.module.util.ImageLoaderUtil;
import cn.meldetro.module.util.UsefulUtility;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;

/**
 * 最近拍照的适配器
 *
 */
public class AdapterRecentPhoto extends GroupListView.GroupAdapter {

	/**
	 * Supplies `mcApp` (`uidata`, `netTime`) and the Context used for file lookup and dp
	 * conversion.
	 */
	private ActivityRecentPhoto activity;

	public AdapterRecentPhoto(ActivityRecentPhoto activity) {
		this.activity = activity;
	}

	@Override
	public int getGroupCount() {
		return activity.mcApp.uidata.lookRecentGroupNum();
	}

	@Override
	public int getGroupItemCount(int group) {
		// The group index is the same one passed later to `lookRecentItem(group, item)` when each
		// row is built.
		return activity.mcApp.uidata.lookRecenItemNum(group);
	}

	@Override
	public View getGroupLabelView(int group, View convertView, ViewGroup parent) {

		ViewHolderTitle viewHolderTitle;

		if (null == convertView) {

			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.main_recent_contact_item_title_ll, null);
			viewHolderTitle = new ViewHolderTitle();
			viewHolderTitle.titleTV = (TextView) convertView.findViewById(R.id.main_right_contact_item_title_tv);
			convertView.setTag(viewHolderTitle);

		} else {
			// A recycled view may come from either row type, so the tag's class decides whether it
			// can be reused; otherwise a fresh label view is inflated.
			if (convertView.getTag() instanceof ViewHolderTitle) {
				viewHolderTitle = (ViewHolderTitle) convertView.getTag();
			} else {
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.main_recent_contact_item_title_ll, null);
				viewHolderTitle = new ViewHolderTitle();
				viewHolderTitle.titleTV = (TextView) convertView.findViewById(R.id.main_right_contact_item_title_tv);
				convertView.setTag(viewHolderTitle);
			}
		}
		viewHolderTitle.titleTV.setText(activity.mcApp.uidata.lookRecentGroup(group));
		return convertView;
	}

	@Override
	public View getGroupItemView(int group, int item, View convertView, ViewGroup parent) {

		ViewHolderContent viewHolderContent;

		// The card is fetched before the view is prepared because its state drives every text
		// below.
		final ModCard modCard = activity.mcApp.uidata.lookRecentItem(group, item);

		if (null == convertView) {

			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.main_recent_contact_item_content_ll, null);
			viewHolderContent = new ViewHolderContent();
			viewHolderContent.indicatorIV = (TextView) convertView.findViewById(R.id.main_recent_contact_item_indicator_iv);
			viewHolderContent.logoIV = (ImageView) convertView.findViewById(R.id.main_right_contact_item_logo_iv);
			viewHolderContent.nameTV = (TextView) convertView.findViewById(R.id.main_right_contact_item_name_tv);
			viewHolderContent.dutyTV = (TextView) convertView.findViewById(R.id.main_right_contact_item_company_duty);
			viewHolderContent.companyTV = (TextView) convertView.findViewById(R.id.main_right_contact_item_company_tv);
			viewHolderContent.allTextLayout = (LinearLayout) convertView.findViewById(R.id.home_group_item_layout);
			convertView.setTag(viewHolderContent);
		} else {
			// Same reuse test as for label rows: a view tagged with a `ViewHolderTitle` is
			// replaced, not cast.
			if (convertView.getTag() instanceof ViewHolderContent) {
				viewHolderContent = (ViewHolderContent) convertView.getTag();
			} else {
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.main_recent_contact_item_content_ll, null);
				viewHolderContent = new ViewHolderContent();
				viewHolderContent.indicatorIV = (TextView) convertView.findViewById(R.id.main_recent_contact_item_indicator_iv);
				viewHolderContent.logoIV = (ImageView) convertView.findViewById(R.id.main_right_contact_item_logo_iv);
				viewHolderContent.nameTV = (TextView) convertView.findViewById(R.id.main_right_contact_item_name_tv);
				viewHolderContent.dutyTV = (TextView) convertView.findViewById(R.id.main_right_contact_item_company_duty);
				viewHolderContent.companyTV = (TextView) convertView.findViewById(R.id.main_right_contact_item_company_tv);
				viewHolderContent.allTextLayout = (LinearLayout) convertView.findViewById(R.id.home_group_item_layout);
				convertView.setTag(viewHolderContent);
			}
		}

		// States -1, 0, 1 and 4 map to fixed texts in the helpers; any other state shows the
		// card's own fields.
		int modCardState = modCard.getState();
		if (null != viewHolderContent) {
			viewHolderContent.modCard = modCard;
			viewHolderContent.nameTV.setText(getName(modCard, modCardState));
			viewHolderContent.companyTV.setText(getCompany(modCard, modCardState, activity.mcApp.netTime.getNetTime()));
			// With an empty duty and a non-empty company, the company text moves up into the duty
			// row. For example, state 4 with no duty shows the `getCompany` text for state 4
			// there. In both branches the company row ends up blank.
			if (TextUtils.isEmpty(modCard.duty) && !TextUtils.isEmpty(modCard.coname)){
				viewHolderContent.dutyTV.setText(getCompany(modCard, modCardState,activity.mcApp.netTime.getNetTime()));
				viewHolderContent.companyTV.setText("");
			} else {
				viewHolderContent.dutyTV.setText(getDuty(modCard, modCardState));
				viewHolderContent.companyTV.setText("");
			}

			// Shown only on the last item (`item + 1` equals the group's count) of the group whose
			// label contains that text, and only when there is more than one group. For example,
			// with 3 items the indicator appears at item 2.
			if (activity.mcApp.uidata.lookRecentGroup(group).contains("正在识别或识别失败的名片") &&
					activity.mcApp.uidata.lookRecenItemNum(group) == item + 1 &&
					activity.mcApp.uidata.lookRecentGroupNum() > 1) {
				viewHolderContent.indicatorIV.setVisibility(View.VISIBLE);
			} else {
				viewHolderContent.indicatorIV.setVisibility(View.GONE);
			}
			// The text block is indented 12dp when the logo is visible and 18dp when it is hidden.
			if (activity.mcApp.uidata.getShowLogo()) {
				viewHolderContent.logoIV.setVisibility(View.VISIBLE);
				viewHolderContent.allTextLayout.setPadding(AppUtil.dip2px(activity, 12), 0, 0, 0);

			} else {
				viewHolderContent.logoIV.setVisibility(View.GONE);
				viewHolderContent.allTextLayout.setPadding(AppUtil.dip2px(activity, 18), 0, 0, 0);
			}

			// Runs on every bind, even when the logo view is hidden.
			setLogoImage(modCard, viewHolderContent);
		}

		return convertView;
	}

	private class ViewHolderTitle {

		private TextView titleTV;

	}

	/**
	 * Public so code holding a row's tag can read the bound card; `modCard` is reassigned on each
	 * bind.
	 */
	public class ViewHolderContent {

		private TextView indicatorIV;

		private ImageView logoIV;

		private TextView nameTV;

		private TextView dutyTV;

		private TextView companyTV;

		private LinearLayout allTextLayout;

		public ModCard getModCard() {
			return modCard;
		}

		private ModCard modCard;
	}

	/**
	 * Created on the first `setLogoImage` call and reused for all later rows.
	 */
	private DisplayImageOptions homeUseOption;

	/**
	 * 7 * 1024 = 7168 bytes; cached logo files of this size or larger are skipped in favour of
	 * `getLogoUrl`.
	 */
	private final int MAX_FILESIZE = 7 * 1024;

	private void setLogoImage(final ModCard card, final ViewHolderContent viewHolder) {
		String url = card.logopic;
		File file = null;
		if (!TextUtils.isEmpty(url)) {
			// The cache file name is the MD5 of the `logopic` URL, stored under "image".
			file = FileApi.getFile(activity, "image", MD5.encode(url));
		}
		String path = null;
		if (null != file && file.exists() && file.length() < MAX_FILESIZE) {
			path = "file://" + file.getPath();
		} else {
			path = ModCard.getLogoUrl(card);
		}
		if (null == homeUseOption) {
			homeUseOption = ImageLoaderUtil.getListOptions();
		}
		Log.i("recent", "path====" + path);
		// A very short logo url means there is no remote logo; use the locally generated one instead
		boolean isLocalPath = false;
		// A null path skips this replacement and is passed to ImageLoader as is.
		if (null != path && path.length() < 10) {
			isLocalPath = true;
			path = UploadPictureTool.getLogoFileUri(activity.mcApp, card);
		}
		// Copied into a final local so the anonymous listener can read it.
		final boolean finalIsLocalPath = isLocalPath;
		ImageLoader.getInstance().displayImage(path, viewHolder.logoIV, homeUseOption, new ImageLoadingListener() {
			@Override
			public void onLoadingStarted(String s, View view) {

			}

			@Override
			public void onLoadingFailed(String s, View view, FailReason failReason) {

				// Any load failure retries once with the locally generated URI, without a
				// listener, so the retried image is not rotated and never retried again.
				String path = UploadPictureTool.getLogoFileUri(activity.mcApp, card);
				Log.i("recent", "onLoadingFailed====" + path);
				ImageLoader.getInstance().displayImage(path, viewHolder.logoIV, homeUseOption);

			}

			@Override
			public void onLoadingComplete(String s, View view, Bitmap bitmap) {

				// Only images loaded from the local URI are rotated by -90 degrees, replacing the
				// bitmap ImageLoader already set.
				if (finalIsLocalPath) {
					Bitmap bitmap2 = UsefulUtility.rotateBitmapByDegree(bitmap, -90);
					viewHolder.logoIV.setImageBitmap(bitmap2);

				}
			}

			@Override
			public void onLoadingCancelled(String s, View view) {

			}
		});

	}

	/**
	 * In state 1 an empty name shows the processing text; any state not listed shows the card's
	 * name.
	 */
	private static String getName(ModCard modCard, int modCardState) {
		switch (modCardState) {
			case -1: {
				return "上传失败";
			}
			case 0: {
				return "准备识别中...";
			}
			case 1: {
				return modCard.name.equals("") ? "名片处理中..." : modCard.name;
			}
			case 4: {
				return "无法识别";
			}
			default: {
				return modCard.name;
			}
		}
	}

	/**
	 * Only state 0 depends on time, through `getUploadingCompany`; any state not listed shows
	 * `coname`.
	 */
	private static String getCompany(final ModCard modCard, int modCardState, long timeNow) {

		switch (modCardState) {
			case -1: {
				return "";
			}
			case 0: {
				return getUploadingCompany(modCard, timeNow);
			}
			case 1: {
				return "";
			}
			case 4: {
				return "名片模糊或不是名片";
			}
			default: {
				return modCard.coname;
			}
		}
	}

	/**
	 * States 0 and 1 leave the duty row empty; any state not listed shows the card's duty.
	 */
	private static String getDuty(ModCard modCard, int modCardState) {

		switch (modCardState) {
			case -1: {
				return "网络连接后自动上传名片";
			}
			case 0: {
				return "";
			}
			case 1: {
				return "";
			}
			case 4: {
				return "名片模糊或不是名片";
			}
			default: {
				return modCard.duty;
			}
		}
	}

	private static String getUploadingCompany(final ModCard modCard, long timeNow) {
		// Shows the waiting text once `timeNow` exceeds `updatetime` by more than 20 (5 * 4), in
		// whatever unit the two share. For example, with `updatetime` 100, a `timeNow` of 121
		// shows the text and a `timeNow` of 120 gives "".
		return (timeNow - modCard.updatetime > 5 * 4) ? "网络不稳定，请稍等..." : "";
	}

}
