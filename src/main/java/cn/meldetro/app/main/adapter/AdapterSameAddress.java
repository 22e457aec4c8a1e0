/*
 * Shows a fixed list of cards in a RecyclerView, with name, duty and company text, an optional
 * logo and a divider line on every row except the first. Logos load only when
 * `uidata.getShowLogo()` is set. A short logo URL is swapped for a locally generated URI, and
 * images from that URI are rotated by -90 degrees. Tapping a row that has a cid records the card
 * and its address on the activity and then opens the card detail screen for a result.
 */
package cn.meldetro.app.main.adapter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.meldetro.app.carddetail.ActivityCardDetail;
import cn.meldetro.app.main.ActivitySameAddressContact;
import cn.meldetro.bcontacts.activity.R;
import cn.meldetro.ctrl.api.UploadPictureTool;
import cn.meldetro.ctrl.models.ModCard;
import cn.meldetro.framework.utils.AppUtil;
import cn.meldetro.module.util.ImageLoaderUtil;
import cn.meldetro.module.util.UsefulUtility;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

public class AdapterSameAddress extends RecyclerView.Adapter<AdapterSameAddress.ColleagueViewHolder> {
	/**
	 * The initial empty list is replaced by the constructor's list, and the adapter keeps that
	 * same reference.
	 */
	private List<ModCard> mModCardList = new ArrayList<ModCard>();
	private ActivitySameAddressContact activity;

	public AdapterSameAddress(ActivitySameAddressContact activity, List<ModCard> modcardlist) {
		this.mModCardList = modcardlist;
		this.activity = activity;
	}

	@Override
	public int getItemCount() {
		return mModCardList.size();
	}

	@Override
	public ColleagueViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Inflates against the parent for layout params but does not attach, since RecyclerView
		// attaches the row itself.
		return new ColleagueViewHolder(LayoutInflater.from(activity).inflate(R.layout.home_group_cardlist_item, parent, false));
	}

	@Override
	public void onBindViewHolder(final ColleagueViewHolder holder, int position) {
		final ModCard card = mModCardList.get(position);
		holder.nameTV.setText(card.name);
		// With an empty duty and a non-empty company, the company moves into the position row and
		// the company row is cleared. Otherwise both fields keep their own rows.
		if(TextUtils.isEmpty(card.duty)  && !TextUtils.isEmpty(card.coname)){
			holder.positionTV.setText(card.coname);
			holder.companyTV.setText("");
		} else {
			holder.positionTV.setText(card.duty);
			holder.companyTV.setText(card.coname);
		}

		// Every row is rebound, so the divider's visibility is reset both ways to stay correct for
		// recycled holders.
		if (position==0){
			holder.line.setVisibility(View.GONE);
		} else {
			holder.line.setVisibility(View.VISIBLE);
		}
		// Created on the first bind and shared by all rows afterwards.
		if (null == options) {
			options = ImageLoaderUtil.getListOptions();
		}
		boolean isLocalPath = false;
		String path = ModCard.getLogoUrl(card);
		if (activity.mcApp.uidata.getShowLogo()) {
			// A very short logo url means there is no remote logo; use the locally generated one instead
			if (((null != path && !path.equals("")) && (ModCard.getLogoUrl(card).length() < 10))) {
				isLocalPath = true;
				path = UploadPictureTool.getLogoFileUri(activity.mcApp, card);
			}
			final boolean finalIsLocalPath = isLocalPath;
			ImageLoader.getInstance().displayImage(path, holder.logoIV, options, new ImageLoadingListener() {
				@Override
				public void onLoadingStarted(String s, View view) {

				}

				@Override
				public void onLoadingFailed(String s, View view, FailReason failReason) {

					// Any failure retries once with the local URI and no listener, so there is no
					// rotation and no retry loop.
					String path = UploadPictureTool.getLogoFileUri(activity.mcApp, card);

					ImageLoader.getInstance().displayImage(path, holder.logoIV, options);

				}

				@Override
				public void onLoadingComplete(String s, View view, Bitmap bitmap) {

					// Only images loaded from the local URI are rotated by -90 degrees before
					// being set.
					if (finalIsLocalPath) {
						Bitmap bitmap2 = UsefulUtility.rotateBitmapByDegree(bitmap, -90);
						holder.logoIV.setImageBitmap(bitmap2);
					}
				}

				@Override
				public void onLoadingCancelled(String s, View view) {

				}
			});

			// Visibility and padding are set after the load is started: a 12dp indent with the
			// logo and 18dp without it.
			holder.logoIV.setVisibility(View.VISIBLE);
			holder.allTextLayout.setPadding(AppUtil.dip2px(activity, 12), 0, 0, 0);

		} else {
			holder.logoIV.setVisibility(View.GONE);
			holder.allTextLayout.setPadding(AppUtil.dip2px(activity, 18), 0, 0, 0);

		}
		// Captured for the click listener; rows whose card has an empty cid do nothing when
		// tapped.
		final String card_cid = card.cid;

		holder.layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!TextUtils.isEmpty(card_cid)) {
					// The address and card are stored on the activity before the detail screen
					// opens, so they are available when the result for request code 21 returns.
					activity.setmSelectAdress(card.coaddr);
					activity.setmmSelectCard(card);
					Intent intent1 = new Intent(activity, ActivityCardDetail.class);
					intent1.putExtra("CID", card_cid);
					activity.startActivityForResult(intent1, 21);
				}
			}
		});
	}

	/**
	 * Each view is looked up once when the holder is created, then reused across binds.
	 */
	class ColleagueViewHolder extends RecyclerView.ViewHolder {
		public LinearLayout layout;
		private TextView nameTV ;
		private TextView positionTV;
		private TextView companyTV;
		public  View line;
		private ImageView logoIV;

		private LinearLayout allTextLayout;

		public ColleagueViewHolder(View v) {
			super(v);
			layout = (LinearLayout) v.findViewById(R.id.same_address_layout);
			nameTV = (TextView) v.findViewById(R.id.home_group_item_name);
			positionTV = (TextView) v.findViewById(R.id.home_group_item_position);
			companyTV = (TextView) v.findViewById(R.id.home_group_item_company);
			line = v.findViewById(R.id.line);
			logoIV = (ImageView) v.findViewById(R.id.main_right_contact_item_logo_iv);
			allTextLayout = (LinearLayout) v.findViewById(R.id.home_group_item_layout);
		}
	}

	private DisplayImageOptions options;

}
