/*
 * Grid adapter that shows one thumbnail cell per attachment in the list given to the constructor.
 * That list object is read by getView and shrunk in place by deleteItem. Each cell loads an
 * existing local copy first, otherwise the thumbnail URL, otherwise the full URL, through
 * Universal Image Loader. Its progress bar is reset when a load starts, updated as a percentage
 * while bytes arrive and hidden on completion or failure. The context must be an
 * ActivityCardAttachment, since getView casts it to read mcApp.
 */
package cn.meldetro.app.cardattachment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;

import cn.meldetro.bcontacts.activity.R;
import cn.meldetro.ctrl.api.UploadPictureTool;
import cn.meldetro.ctrl.models.ModCardAttachment;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;

import java.io.File;
import java.util.List;

public class CardAttachmentAdapter extends BaseAdapter
{

    private List<ModCardAttachment> mDataSource;
    private LayoutInflater inflater;
    private DisplayImageOptions mOptions;
    private Context mContext;
    private int mCellHeight;
    private int mCellWidth;
    private final int mRowCount = 3;

    /**
     * Cell side is a third of the screen width minus 32 pixels; a 1080-pixel-wide display gives
     * 1080 / 3 - 32 = 328 for both height and width.
     */
    public CardAttachmentAdapter(Context c, List<ModCardAttachment> ds)
    {
        mContext = c;
        mDataSource = ds;
        WindowManager windowManager = ((Activity) mContext).getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        int screenWidth = display.getWidth();
        mCellHeight = screenWidth / 3 - 32;
        mCellWidth = mCellHeight;

        inflater = LayoutInflater.from(mContext);
        // Separate drawables cover loading, an empty URI and failure. Bitmaps are cached in memory
        // and on disk, and RGB_565 uses two bytes per pixel instead of four.
        mOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.ic_launcher)
                .showImageForEmptyUri(R.drawable.beihou).showImageOnFail(R.drawable.wufashibie).cacheInMemory(true)
                .cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    @Override
    public int getCount()
    {
        return mDataSource.size();
    }

    @Override
    public Object getItem(int position)
    {
        return mDataSource.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // Every item reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View view = convertView;
        final ViewHolder holder;
        // A recycled cell reuses the ViewHolder stored in its tag instead of looking its child
        // views up again.
        if (view == null)
        {
            view = inflater.inflate(R.layout.item_grid_image, parent, false);
            holder = new ViewHolder();
            assert view != null;
            holder.imageView = (ImageView) view.findViewById(R.id.image);
            holder.progressBar = (ProgressBar) view.findViewById(R.id.progress);
            view.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) view.getTag();
        }

        ModCardAttachment attachmentToShow = mDataSource.get(position);
        String displayURL;
        final File picFile = UploadPictureTool.getAttachmentFile(((ActivityCardAttachment)mContext).mcApp, attachmentToShow.aid,
                false, false);
        // Unlike the full-screen pager, this grid tries the thumbnail URL before the full URL. A
        // missing local file falls through to the URLs.
        if (picFile == null || !picFile.exists())
        {
            if (!TextUtils.isEmpty(attachmentToShow.attachlogourl))
            {
                displayURL = attachmentToShow.attachlogourl;
            }
            else if (!TextUtils.isEmpty(attachmentToShow.attachurl))
            {
                displayURL = attachmentToShow.attachurl;
            }
            else
            {
                // With no source at all, the cell shows the failure drawable and returns without
                // starting a load.
                holder.progressBar.setVisibility(View.GONE);
                holder.imageView.setImageResource(R.drawable.wufashibie);
                return view;
            }
        }
        else
        {
            displayURL = String.format("file://%s", picFile.getAbsolutePath());
        }

        ImageLoader.getInstance().displayImage(displayURL, holder.imageView, mOptions, new ImageLoadingListener()
        {
            @Override
            public void onLoadingStarted(String imageUri, View view)
            {
                Log.v("ImageLoader: ", imageUri);
                // Reset because a recycled cell may still show the previous item's progress.
                holder.progressBar.setProgress(0);
                holder.progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason)
            {
                Log.v("ImageLoader: ", imageUri);
                holder.progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
            {
                Log.v("ImageLoader: ", imageUri);
                holder.progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view)
            {
                Log.v("ImageLoader: ", imageUri);
            }
        }, new ImageLoadingProgressListener()
        {
            @Override
            public void onProgressUpdate(String imageUri, View view, int current, int total)
            {
                Log.v("ImageLoader: ", imageUri);
                // Converts bytes to a percentage; 512 of 2048 bytes gives 25.
                holder.progressBar.setProgress(Math.round(100.0f * current / total));
            }
        });
        return view;
    }

    static class ViewHolder
    {
        ImageView imageView;
        ProgressBar progressBar;
    }

    /**
     * Removes the entry from the same list object the constructor received, so the caller's list
     * shrinks too. It returns the new size, and the caller must call notifyDataSetChanged for the
     * grid to redraw.
     */
    public int deleteItem(int position)
    {
        mDataSource.remove(position);
        return mDataSource.size();
    }
}
