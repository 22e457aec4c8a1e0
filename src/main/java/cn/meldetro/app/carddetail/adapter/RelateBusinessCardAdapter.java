/*
 * Shows one card-front image per row from a DataItemResult. setDataSource replaces the adapter's
 * rows and triggers a full rebind. onCreateViewHolder inflates the row and caches its image,
 * progress bar and right split view in the holder. onBindViewHolder loads the image with Universal
 * Image Loader and shows a rounded-corner copy. On success or failure it hides the progress bar
 * and shows the right split view on every row but the last.
 */
package cn.meldetro.app.carddetail.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import cn.meldetro.bcontacts.activity.R;
import cn.meldetro.framework.utils.DataItemResult;
import cn.meldetro.module.logutil.LogUtil;
import cn.meldetro.module.util.ImageLoaderUtil;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

public class RelateBusinessCardAdapter extends RecyclerView.Adapter< RelateBusinessCardAdapter.ViewHolder > {
    /**
     * Created empty so getItemCount can be called before any setDataSource call.
     */
    private DataItemResult mDatas = new DataItemResult();
	private LayoutInflater mInflater;
	private Context mContext = null;

	public RelateBusinessCardAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
		this.mContext = context;
	}
	
	/**
	 * 加载数据
	 * @param datas
	 */
    public void setDataSource(DataItemResult datas) {
		// Clearing before appending makes the new source replace the old rows instead of adding to
		// them. The notify call makes RecyclerView rebind every visible position.
		this.mDatas.clear();
		this.mDatas.appendItems(datas);
		this.notifyDataSetChanged();
	}

	@Override
	public int getItemCount() {
		return mDatas.getDataCount();
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
		View view = mInflater.inflate(R.layout.view_carddetail_relate_card_item,
				viewGroup, false);
		ViewHolder viewHolder = new ViewHolder(view);

        viewHolder.mImageView = (ImageView) view.findViewById(R.id.carddetail_relate_card_item_imageview);
        viewHolder.progressbar = (ProgressBar) view.findViewById(R.id.carddetail_relate_card_item_loading);
        viewHolder.rightview  = view.findViewById(R.id.carddetail_relate_card_item_right_spilt_view);
		return viewHolder;
	}

	@Override
	public void onBindViewHolder(final ViewHolder viewHolder, final int position) {
        // Each row's image URL is read from the "cardfronturladdress" key of the item at this
        // position.
        String url = this.mDatas.getItem(position).getString("cardfronturladdress");
		ImageLoader.getInstance().displayImage(url,
                viewHolder.mImageView,
                ImageLoaderUtil.getOptions(), new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view,
                                                  Bitmap loadedImage) {
                        // A null bitmap returns early, so the progress bar stays visible and the
                        // split view is left in its previous state.
                        if (loadedImage == null)
                            return;
                        // The rounded copy, not loadedImage, is what gets displayed.
                        Bitmap rcBitmap = ImageLoaderUtil.createRoundConerImage(mContext, loadedImage);
                        viewHolder.mImageView.setImageBitmap(rcBitmap);
                        viewHolder.mImageView.setVisibility(View.VISIBLE);

                        viewHolder.mImageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                            }
                        });

                        viewHolder.progressbar.setVisibility(View.GONE);
                        // The split view is hidden only on the last row. With 3 rows, position 2
                        // hides it while positions 0 and 1 show it. position is the value captured
                        // at bind time.
                        if(position == (mDatas.getDataCount()-1)){
                            viewHolder.rightview.setVisibility(View.GONE);
                        }else{
                            viewHolder.rightview.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        // The failure path applies the same last-row rule but leaves the image
                        // view unchanged.
                        viewHolder.progressbar.setVisibility(View.GONE);
                        viewHolder.rightview.setVisibility(position == (mDatas.getDataCount()-1) ? View.GONE : View.VISIBLE);
                    }
                });
	}

	/**
	 * The fields are filled in onCreateViewHolder rather than in the constructor, so they are null
	 * until that method assigns them.
	 */
	public static class ViewHolder extends RecyclerView.ViewHolder {
		ImageView mImageView;
        ProgressBar progressbar;
        View rightview;

		public ViewHolder(View view) {
			super(view);
			// A click anywhere on the row only writes a log line.
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					LogUtil.print("william RecyclerView.ViewHolder click");
				}
			});
		}
	}
}
