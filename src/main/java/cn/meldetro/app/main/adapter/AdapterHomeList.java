/*
 * RecyclerView adapter that flattens grouped business cards into one scrolling list in which each
 * group is a title row followed by that group's cards. The group lists and section titles are
 * obtained once from the application's uidata, and every position lookup goes through
 * getDoublePosition, which both the view type choice and binding depend on. Card rows pick their
 * text from the card's processing state and load a logo from a local cache, a URL or a fallback
 * URI. Item clicks and swipe deletes are forwarded to listeners set by the owning screen.
 */
package cn.meldetro.app.main.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.meldetro.app.MCApplication;
import cn.meldetro.app.MCBaseActivity;
import cn.meldetro.bcontacts.activity.R;
import cn.meldetro.ctrl.api.UploadPictureTool;
import cn.meldetro.ctrl.cache.FileApi;
import cn.meldetro.ctrl.http.MD5;
import cn.meldetro.ctrl.models.ModCard;
import cn.meldetro.framework.utils.AppUtil;
import cn.meldetro.module.util.ImageLoaderUtil;
import cn.meldetro.module.util.UsefulUtility;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.util.List;

/**
 * 主页（名片列表）Adapter
 */
public class AdapterHomeList extends RecyclerView.Adapter {

	private List<List<ModCard>> arrays;
	private List<String> sections;
	private MCApplication mcApp;
	private Context context;
	/**
	 * 1024 * 7 = 7168 bytes; a cached logo file is used only when it is smaller than this.
	 */
	private final int MAX_FILESIZE = 1024 * 7;//名片图片大小阈值
	private static final int TYPE_TITLE = 0;
	private static final int TYPE_ITEM = 1;

	public AdapterHomeList(Context context) {
		this.context = context;
		this.mcApp = ((MCBaseActivity) context).mcApp;
		this.arrays = this.mcApp.uidata.getArrays();
		this.sections = this.mcApp.uidata.getSections();
	}

	@Override
	public int getItemCount() {
		// Each group adds one title row plus its cards; for two sections holding 3 and 1 cards the
		// total is 1+3+1+1 = 6. Sections and arrays are expected to be the same length.
		int count = 0;
		for (List<ModCard> m : this.arrays) {
			count += m.size();
		}
		return count + sections.size();
	}

	private int getGroupCount() {
		return sections.size();
	}

	private int getGroupItemCount(int group) {
		return arrays.get(group).size();
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		RecyclerView.ViewHolder holder = null;
		View view;
		if (viewType == TYPE_TITLE) {
			view = LayoutInflater.from(context).inflate(R.layout.home_group_cardlist_company, parent, false);
			holder = new ViewHolder1(view);
		} else {
			view = LayoutInflater.from(context).inflate(R.layout.home_main_cardlist_item, parent, false);
			holder = new ViewHolder2(view);
		}
		return holder;
	}

	/**
	 * 绑定viewHolder
	 */
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		// An item index of -1 marks a group title row; any other value indexes into that group's
		// cards.
		final DoublePosition dp = getDoublePosition(position);
		if (dp.item < 0) { //设置分组标题
			final ViewHolder1 viewHolder = (ViewHolder1) holder;
			viewHolder.companyTitleTV.setText(mcApp.uidata.lookGroup(dp.group));
		} else {//设置名片信息
			final ModCard card = arrays.get(dp.group).get(dp.item);
			final ViewHolder2 viewHolder = (ViewHolder2) holder;

			// The first card under a title has no divider above it.
			if (dp.item == 0) {
				viewHolder.line.setVisibility(View.GONE);
			} else {
				viewHolder.line.setVisibility(View.VISIBLE);
			}
			int state = card.getState();
			viewHolder.modCard = card;
			viewHolder.nameTV.setText(getName(card, state));
			// With no job title but a company name, the company name moves onto the position line
			// and the company line is cleared.
			if (TextUtils.isEmpty(card.duty) && !TextUtils.isEmpty(card.coname)) { //判断职位是否为空
				viewHolder.positionTV.setText(getCompany(card, state, mcApp.netTime.getNetTime())); //职位为空显示公司全称
				viewHolder.companyTV.setText("");
			} else {
				viewHolder.positionTV.setText(getDuty(card, state, mcApp.netTime.getNetTime())); //显示名片职位
			    viewHolder.companyTV.setText(getCompany(card, state, mcApp.netTime.getNetTime()));
			}
			setLogoImage(card, viewHolder);//设置logo
			//添加点击事件
			viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mListener != null){
						mListener.onItemClick(v, card);
					}
				}
			});

			//滑动删除事件
			viewHolder.mSwipeMenuDelete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					mDeleteListener.onItemDlete(view,card);
					mcApp.uidata.setSelectedTag(mcApp.localDB.uiFindTagById(" all "));
					mcApp.uidata.updateData();
					// The holder's current adapter position is used because the bound position can
					// be stale by the time of the click.
					notifyItemRemoved(holder.getAdapterPosition());
					notifyItemRangeChanged(0, getItemCount());
				}
			});
		}
	}

	@Override
	public int getItemViewType(int position) {
		DoublePosition dp = getDoublePosition(position);
		if (dp.item < 0) {
			return TYPE_TITLE;//0
		} else {
			return TYPE_ITEM;
		}
	}


	/**
	 * 设置logo图片
     */
	private void setLogoImage(final ModCard card, final ViewHolder2 viewHolder) {
		// The source is chosen in order: a cached file named by the MD5 of logopic if it exists
		// and is under the size limit, otherwise the card's logo URL. A result shorter than 10
		// characters is replaced by the local logo URI and the loaded image is rotated -90
		// degrees. If loading fails, the local logo URI is loaded instead.
		setLogoState(viewHolder);
		ImageLoader imageLoader = ImageLoader.getInstance();
		String LogoPath = card.logopic;
		File filelog = null;
		if (!TextUtils.isEmpty(LogoPath)) {
			filelog = FileApi.getFile(context, "image", MD5.encode(LogoPath));
		}
		String finalStr = null;
		if (filelog != null && filelog.exists() && filelog.length() < MAX_FILESIZE) {
			finalStr = "file://" + filelog.getPath();
		} else {
			finalStr = ModCard.getLogoUrl(card);
		}
		// Display options are created on first use and shared by all rows, including the fallback
		// load.
		if (this.homeUseOption == null) {
			this.homeUseOption = ImageLoaderUtil.getListOptions();
		}
		boolean isLocalPath = false;
		if (finalStr != null && finalStr.length() < 10) {
			isLocalPath = true;
			finalStr = UploadPictureTool.getLogoFileUri(mcApp, card);
		}
		final boolean finalIsLocalPath = isLocalPath;
		imageLoader.displayImage(finalStr, viewHolder.logoIV, this.homeUseOption, new ImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View view) {
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				String defStr = UploadPictureTool.getLogoFileUri(mcApp, card);
				ImageLoader imageLoader = ImageLoader.getInstance();
				imageLoader.displayImage(defStr, viewHolder.logoIV, AdapterHomeList.this.homeUseOption);
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				if (finalIsLocalPath) {
					// Replaces the image the loader placed in the view with a rotated copy; URL
					// and cached-file logos are shown unrotated.
					Bitmap rBitmap = UsefulUtility.rotateBitmapByDegree(loadedImage, -90);
					viewHolder.logoIV.setImageBitmap(rBitmap);
				}
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {

			}
		});
	}

	/**
	 * 判断logo显示或隐藏
	 */
	private void setLogoState(ViewHolder2 viewHolder) {
		Boolean isShowLogo = mcApp.uidata.getShowLogo();
		// Text padding is 12dp beside a visible logo and 18dp when the logo is hidden.
		if (isShowLogo) {
			viewHolder.logoIV.setVisibility(View.VISIBLE);
			viewHolder.allTextLayout.setPadding(AppUtil.dip2px(context,12),0,0,0);
		} else {
			viewHolder.logoIV.setVisibility(View.GONE);
			viewHolder.allTextLayout.setPadding(AppUtil.dip2px(context,18),0,0,0);
		}
	}


	/**
	 * 获取分组内元素的位置
	 * @param position 元素在列表中绝对位置
     */
	private DoublePosition getDoublePosition(int position) {
		// Walks the groups, subtracting each group's size plus its title from the position until
		// it falls inside one. With group sizes 3 and 1, position 4 gives group 1 item -1 (its
		// title) and position 5 gives group 1 item 0. A position past the end leaves group equal
		// to the number of sections.
		DoublePosition dp = new DoublePosition();
		int titleCount = getGroupCount();

		dp.group = titleCount;
		for (int i = 0; i < titleCount; i++) {
			int iteCount = getGroupItemCount(i) + 1;
			if (position < iteCount) {
				dp.group = i;
				break;
			}
			position -= iteCount;
		}

		// Subtracting one shifts past the title row, so the title becomes -1 and the first card 0.
		dp.item = position - 1;
		return dp;
	}

	/**
	 * 自定义列表项点击接口
	 */
	private OnItemClickListener mListener;

	public interface OnItemClickListener {
		void onItemClick(View view, ModCard card);
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		this.mListener = listener;
	}

	/**
	 * 自定义列表项长按接口
	 */
	public interface OnItemLongClickListener {
		boolean onItemLongClick(View view, int position, long id);
	}

	//列表项滑动删除
	private OnItemDeleteListener mDeleteListener;

	public interface OnItemDeleteListener {
		void onItemDlete(View view, ModCard card);
	}

	public void setOnItemDeleteListener(OnItemDeleteListener listener) {
		this.mDeleteListener = listener;
	}

	/**
	 * Pair produced by getDoublePosition: group index and card index within it, where -1 means the
	 * title row.
	 */
	public class DoublePosition {
		int group;
		int item;
	}

	public class ViewHolder2 extends RecyclerView.ViewHolder {
		private ModCard modCard;
		private ImageView logoIV;
		private TextView nameTV;
		private TextView positionTV;
		private TextView companyTV;
		private View line;
		private LinearLayout allTextLayout;
		private TextView mSwipeMenuDelete;  //滑动删除
		
		/**
		 * Returns the card this row was last bound to.
		 */
		public ModCard getModCard() {
			return modCard;
		}

		private ViewHolder2(View view) {
			super(view);
			logoIV = (ImageView) view.findViewById(R.id.main_right_contact_item_logo_iv);
			nameTV = (TextView) view.findViewById(R.id.home_group_item_name);
			positionTV = (TextView) view.findViewById(R.id.home_group_item_position);
			companyTV = (TextView) view.findViewById(R.id.home_group_item_company);
			line = view.findViewById(R.id.line);
			allTextLayout = (LinearLayout) view.findViewById(R.id.home_group_item_layout);
			mSwipeMenuDelete = (TextView) view.findViewById(R.id.item_delete);
		}
	}

	private class ViewHolder1 extends RecyclerView.ViewHolder {
		private TextView companyTitleTV;

		private ViewHolder1(View view) {
			super(view);
			companyTitleTV = (TextView) view.findViewById(R.id.home_group_item_company_title);
		}
	}

	private DisplayImageOptions homeUseOption;

	private String getUploadingCompany(ModCard modcard, long networkTime) {
		// Both values are in the same units; once the gap since the card's updatetime exceeds 20,
		// a waiting message is shown, otherwise nothing.
		if (networkTime - modcard.updatetime > 20) {
			return "网络不稳定，请稍等...";
		}
		return "";
	}

	/**
	 * States -1, 0, 1 and 4 replace the name with a status message; any other state shows the
	 * card's own name.
	 */
	private static String getName(ModCard card, int state) {
		String name = "";
		switch (state) {
			case -1:
				name = "上传失败";
				break;
			case 0:
				name = "准备识别中...";
				break;
			case 1:
				name = "名片处理中...";
				break;
			case 4:
				name = "无法识别";
				break;
			default:
				name = card.name;
				break;
		}
		return name;
	}

	/**
	 * 显示信息为公司全称
	 */
	private String getCompany(ModCard card, int state,long networkTime) {
		String company = "";
		switch (state) {
			case -1:
				company = "网络连接后自动上传名片";
				break;
			case 0:
				company = getUploadingCompany(card, networkTime);
				break;
			case 1:
				company = "";
				break;
			case 4:
				company = "名片模糊或不是名片";
				break;
			default:
				company = card.coname;
				break;
		}
		return company;
	}

	/**
	 * 显示信息为职位
     */
	private String getDuty(ModCard card, int state,long networkTime) {
		String duty = "";
		switch (state) {
			case -1:
				duty = "网络连接后自动上传名片";
				break;
			case 0:
				 duty = getUploadingCompany(card, networkTime);
				break;
			case 1:
				duty = "";
				break;
			case 4:
				duty = "名片模糊或不是名片";
				break;
			default:
				duty = card.duty;
				break;
		}
		return duty;
	}
}
