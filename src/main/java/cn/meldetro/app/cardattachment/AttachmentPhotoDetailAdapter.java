/*
 * Shows a card's attachment photos as full-screen pages, one TouchImageView per page, and lets the
 * user save a loaded picture to the public Pictures folder from a long-press popup. setDataSource
 * must run before the pager asks for pages, because it builds the two parallel lists that page
 * indexes read: mCardImageUrls in instantiateItem and mAttachmentList in showImage.
 * instantiateItem inflates a page and passes it to showImage. showImage picks a local file, the
 * full URL or the thumbnail URL and loads it with Universal Image Loader, recording in
 * mLoadCompleteMap whether a full image arrived. The long-press popup reads that map, and its save
 * button copies the loader's disk-cached file out and triggers a media scan.
 */
package cn.meldetro.app.cardattachment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.Toast;

import cn.meldetro.app.MCBaseActivity;
import cn.meldetro.app.carddetail.view.TouchImageView;
import cn.meldetro.bcontacts.activity.R;
import cn.meldetro.ctrl.api.UploadPictureTool;
import cn.meldetro.ctrl.models.ModCard;
import cn.meldetro.ctrl.models.ModCardAttachment;
import cn.meldetro.module.util.FileUtility;
import cn.meldetro.module.util.ImageLoaderUtil;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class AttachmentPhotoDetailAdapter extends PagerAdapter
{
    /**
     * One URL per page, read by index in instantiateItem. It stays null until setDataSource runs,
     * so getCount needs that call first.
     */
    public CopyOnWriteArrayList<String> mCardImageUrls = null;
    /**
     * Holds recent page views. It is trimmed after each addition so that at most three remain.
     */
    public List<TouchImageView> mCardImages = new ArrayList<TouchImageView>();
    public CopyOnWriteArrayList<ModCardAttachment> mAttachmentList = null;

    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Keyed by page position. Set to false when a load starts, and to true only when a local file
     * or full URL finished loading; the long-press popup opens only for true.
     */
    private Map<Integer, Boolean> mLoadCompleteMap = new HashMap<Integer, Boolean>();

    /**
     * Fields are timestamp, tag and extension. For example, millis 1000 gives
     * "meldetro_1000_ac.jpg".
     */
    private final String FILE_NAME_FORMAT = "meldetro_%s_%s.%s";

    /**
     * The context is cast to MCBaseActivity here and to ActivityAttachmentPhoto in showImage and
     * the popup, so any other context throws ClassCastException.
     */
    public AttachmentPhotoDetailAdapter(Context context)
    {
        mInflater = ((MCBaseActivity) context).getLayoutInflater();
        mContext = context;
    }

    /**
     * Rebuilds both lists from the card. The old URL list is cleared in place before the field is
     * pointed at a new list, and later code assumes index i in both lists names the same
     * attachment.
     */
    public void setDataSource(ModCard card)
    {
        if (mCardImageUrls != null)
        {
            mCardImageUrls.clear();
        }
        mAttachmentList = new CopyOnWriteArrayList<ModCardAttachment>(AttachmentDetailUtility.getAttachments(mContext,
                card));
        mCardImageUrls = new CopyOnWriteArrayList<String>(AttachmentDetailUtility.getAttachmentDetailPhotoUrls(mContext, mAttachmentList));
    }

    @Override
    public int getCount()
    {
        return mCardImageUrls.size();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object)
    {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1)
    {
        return arg0.equals(arg1);
    }

    /**
     * POSITION_NONE makes the pager drop every existing page on notifyDataSetChanged and rebuild
     * it through instantiateItem, so indexes shifted by deleteItem are never shown stale.
     */
    @Override
    public int getItemPosition(Object object)
    {
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup view, final int position)
    {
        // Wraps the pager position into the list range; with 4 URLs, position 5 maps to 1.
        int currentpostion = position % getCount();

        View imageLayout = mInflater.inflate(R.layout.card_photoview_picture_detailinfo, view, false);

        final TouchImageView imageview = (TouchImageView) imageLayout.findViewById(R.id.card_photo_image);
        final ImageView defaultimageview = (ImageView) imageLayout.findViewById(R.id.card_photo_default_image);
        final ProgressBar progressbar = (ProgressBar) imageLayout.findViewById(R.id.card_photoview_loading);

        String photourl = "";
        if (currentpostion == 0)
        {
            mCardImages.add(currentpostion, imageview);
        }
        else
        {
            mCardImages.add(imageview);
        }

        // Each call adds one view, so the list reaches at most four entries here; the loop then
        // runs once at i = 0, removes index 0 and leaves three.
        for (int i = 0; i < mCardImages.size() - 3; i++)
        {
            mCardImages.remove(i);
        }
        if (currentpostion < mCardImageUrls.size())
        {
            photourl = mCardImageUrls.get(currentpostion);
        }
        // An empty URL takes the false branch, which hides the image, default image and progress
        // bar, leaving the page blank.
        if (!TextUtils.isEmpty(photourl))
        {
            showImage(true, imageview, defaultimageview, currentpostion, progressbar);
        }
        else
        {
            showImage(false, imageview, defaultimageview, currentpostion, progressbar);
        }

        view.addView(imageLayout);
        return imageLayout;
    }

    /**
     * With isshow true it chooses a source, starts an asynchronous load and installs the
     * long-press save popup on imageView. With false it only hides the three views. position
     * indexes mAttachmentList and keys mLoadCompleteMap.
     */
    private void showImage(boolean isshow, final ImageView imageView, final ImageView defaultimageview, final int position, final ProgressBar progressbar)
    {
        if (isshow)
        {
            progressbar.setVisibility(View.VISIBLE);

            final ModCardAttachment detail = mAttachmentList.get(position);

            final File picFile = UploadPictureTool.getAttachmentFile(((ActivityAttachmentPhoto) mContext).mcApp,
                    detail.aid, false, false);

            String filepath = "";
            boolean thumbnailOnly = false;
            // Source order is an existing local copy, then the full attachment URL, then the
            // thumbnail URL. The thumbnail sets thumbnailOnly so saving stays disabled, and with
            // none of the three the failure drawable is shown and no load starts.
            if (fileValid(picFile))
            {
                filepath = String.format("file:/%s", picFile.getAbsolutePath());
            }
            else if (!TextUtils.isEmpty(detail.attachurl))
            {
                filepath = detail.attachurl;
            }
            else if (!TextUtils.isEmpty(detail.attachlogourl))
            {
                filepath = detail.attachlogourl;
                thumbnailOnly = true;
            }
            else
            {
                imageView.setImageResource(R.drawable.wufashibie);
                imageView.setVisibility(View.VISIBLE);
                progressbar.setVisibility(View.GONE);
                return;
            }
            // Copied into a final so the anonymous listener can read it; it decides what
            // onLoadingComplete stores in mLoadCompleteMap.
            final boolean fullImage = !thumbnailOnly;
            ImageLoader.getInstance().displayImage(filepath, imageView, ImageLoaderUtil.getOptions(), new ImageLoadingListener()
            {
                @Override
                public void onLoadingStarted(String imageUri, View view)
                {
                    Log.v("Show Image: ", imageUri);
                    // Marks the page not ready, so a long press during loading only logs and shows
                    // no popup.
                    mLoadCompleteMap.put(position, false);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason)
                {
                    // Retries with the thumbnail URL and leaves mLoadCompleteMap at false, so
                    // saving stays disabled. The visibility changes below run right away, not
                    // after the retry; if the retry also fails, its own handler shows the failure
                    // drawable.
                    Log.v("Show Image: ", imageUri);

                    // fall back to the thumbnail when the full image can't be loaded
                    ImageLoader.getInstance().displayImage(detail.attachlogourl, imageView, ImageLoaderUtil.getOptions(),
                            new ImageLoadingListener()
                            {

                                @Override
                                public void onLoadingStarted(String imageUri, View view)
                                {
                                    Log.v("Show Image: ", imageUri);
                                }

                                @Override
                                public void onLoadingFailed(String imageUri, View view, FailReason failReason)
                                {
                                    Log.v("Show Image: ", imageUri);
                                    imageView.setImageResource(R.drawable.wufashibie);
                                    imageView.setVisibility(View.VISIBLE);
                                    progressbar.setVisibility(View.GONE);
                                }

                                @Override
                                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
                                {
                                    Log.v("Show Image: ", imageUri);
                                }

                                @Override
                                public void onLoadingCancelled(String imageUri, View view)
                                {
                                    Log.v("Show Image: ", imageUri);
                                }
                            });
                    imageView.setVisibility(View.VISIBLE);
                    defaultimageview.setVisibility(View.GONE);
                    progressbar.setVisibility(View.GONE);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
                {
                    Log.v("Show Image: ", imageUri);
                    imageView.setVisibility(View.VISIBLE);
                    defaultimageview.setVisibility(View.GONE);
                    progressbar.setVisibility(View.GONE);
                    // Stores true only when the source was a local file or the full URL, which is
                    // what enables the save popup.
                    mLoadCompleteMap.put(position, fullImage);
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view)
                {
                    Log.v("Show Image: ", imageUri);
                }
            });

            // Keeps the URI used for the first load, because the save button looks the picture up
            // in the loader's disk cache under that key.
            final String fileSave = filepath;
            imageView.setOnLongClickListener(new View.OnLongClickListener()
            {
                @Override
                public boolean onLongClick(View v)
                {
                    // Only a page whose full image finished loading gets the popup; otherwise the
                    // press is just logged.
                    if (mLoadCompleteMap.get(position))
                    {
                        ((ActivityAttachmentPhoto) mContext).setFlip(false);
                        Log.v("click", "Load OK");
                        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        View popupView = inflater.inflate(R.layout.popup_window, null);
                        // Passing true makes the popup focusable, which together with the key
                        // listener below lets it receive the back key.
                        final PopupWindow pw = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT, true);

                        Button btnDismiss = (Button) popupView.findViewById(R.id.popup_dismiss);
                        btnDismiss.setOnClickListener(new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                                pw.dismiss();
                            }
                        });

                        Button btnSave = (Button) popupView.findViewById(R.id.popup_save);
                        btnSave.setOnClickListener(new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                                // If the disk cache holds no valid file for the URI, nothing is
                                // copied and the popup just closes.
                                File picSave = ImageLoader.getInstance().getDiskCache().get(fileSave);
                                if (fileValid(picSave))
                                {
                                    Log.v("album", "save");
                                    // Copies first, then asks the gallery to index the copy; the
                                    // toast shows the new absolute path.
                                    File file = copyToPublicPictures(picSave);
                                    refreshSystemGallery(file, mContext);
                                    Toast.makeText(mContext, String.format("%s", file.getAbsoluteFile()),
                                            Toast.LENGTH_SHORT).show();
                                }
                                else
                                {
                                    Log.v("album", "not save");
                                }
                                pw.dismiss();
                            }
                        });

                        // The content view must be focusable in touch mode for the key listener to
                        // get BACK; returning false lets the event continue after the dismiss.
                        pw.getContentView().setFocusableInTouchMode(true);
                        pw.getContentView().setOnKeyListener(new View.OnKeyListener()
                        {
                            @Override
                            public boolean onKey(View v, int keyCode, KeyEvent event)
                            {
                                if (KeyEvent.KEYCODE_BACK == keyCode)
                                {
                                    pw.dismiss();
                                }
                                return false;
                            }
                        });
                        // Runs on every way the popup closes (dismiss button, save, back key,
                        // outside touch), so flipping is always turned back on.
                        pw.setOnDismissListener(new PopupWindow.OnDismissListener()
                        {
                            @Override
                            public void onDismiss()
                            {
                                ((ActivityAttachmentPhoto) mContext).setFlip(true);
                            }
                        });
                        pw.setBackgroundDrawable(new ColorDrawable(Color.DKGRAY));
                        pw.setOutsideTouchable(true);
                        pw.setAnimationStyle(R.style.popupAnimToggle);
                        pw.showAtLocation(v, Gravity.BOTTOM | Gravity.LEFT, 0, 0);
                        pw.update();
                    }
                    else
                    {
                        Log.v("click", "Load failed");
                    }
                    // Returning false leaves the long press unconsumed.
                    return false;
                }
            });
        }
        else
        {
            imageView.setVisibility(View.GONE);
            progressbar.setVisibility(View.GONE);
            defaultimageview.setVisibility(View.GONE);
        }
    }

    /**
     * Asks the media scanner to index the saved copy so gallery apps list it. It is skipped when
     * the file is missing, including a null from copyToPublicPictures.
     */
    private void refreshSystemGallery(File file, Context context)
    {
        if (fileValid(file))
        {
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri contentUri = Uri.fromFile(file);
            mediaScanIntent.setData(contentUri);
            context.sendBroadcast(mediaScanIntent);
        }
    }

    /**
     * Returns null when the input is not a valid file. Otherwise it names the copy from
     * FILE_NAME_FORMAT with the current millis, tag "ac" and extension "jpg" inside the public
     * Pictures directory.
     */
    private File copyToPublicPictures(File inFile)
    {
        File file = null;
        if (fileValid(inFile))
        {
            File storageLoc = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            String fileName = String.format(FILE_NAME_FORMAT, String.valueOf(System.currentTimeMillis()), "ac",
                    "jpg");
            file = new File(storageLoc, fileName);
            FileUtility.copyStream(inFile, file);
        }
        return file;
    }

    /**
     * True only for a non-null path that exists as a regular file; directories and missing paths
     * give false.
     */
    private boolean fileValid(File file)
    {
        return (file != null && file.exists() && file.isFile() && file.exists() && !file.isDirectory());
    }

    /**
     * Removes the same index from both lists and returns the remaining count. The caller still has
     * to call notifyDataSetChanged, as refreshView in the view does, for the pager to rebuild.
     */
    public int deleteItem(int position)
    {
        mCardImageUrls.remove(position);
        mAttachmentList.remove(position);
        return mAttachmentList.size();
    }
}
