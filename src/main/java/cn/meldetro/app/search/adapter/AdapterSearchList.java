/*
 * Binds search-result cards to RecyclerView rows, each showing a name, two text lines built from
 * duty and company fields, an optional logo, and a semitransparent overlay for cards whose cid
 * appears in the id string given to setmAllId. The constructor stores the caller's list itself, so
 * the caller edits that list and then notifies the adapter. A logo comes from a size-limited
 * cached file, else the card's logo URL, else a URI from UploadPictureTool, and is loaded through
 * the shared image loader. A tapped row goes to an optional OnItemClickListener together with its
 * card.
 */
package cn.meldetro.app.search.adapter;

import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.meldetro.app.search.ActivitySearch;
import cn.meldetro.bcontacts.activity.R;
import cn.meldetro.ctrl.api.UploadPictureTool;
import cn.meldetro.ctrl.cache.FileApi;
import cn.meldetro.ctrl.http.MD5;
import cn.meldetro.ctrl.models.ModCard;
import cn.meldetro.module.util.ImageLoaderUtil;
import cn.meldetro.module.util.UsefulUtility;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.util.List;

public class AdapterSearchList extends RecyclerView.Adapter {
    private ActivitySearch mActivity;
    private List<ModCard> searchCardsList;
    private OnItemClickListener mListener;
    /**
     * Image display options, created on the first bind and then reused for every row and every
     * image request.
     */
    private DisplayImageOptions options;
    /**
     * Ids whose rows get the overlay; null overlays no row. Matching is a substring test on this
     * one string.
     */
    private String mAllId = null;

    public AdapterSearchList(List<ModCard> searchCardsList, ActivitySearch context) {
        this.mActivity = context;
        this.searchCardsList = searchCardsList;
    }

    /**
     * Affects only rows bound after the call; visible rows change once the adapter is notified.
     */
    public void setmAllId(String mAllId) {
        this.mAllId = mAllId;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(mActivity).inflate(R.layout.section_list_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final ModCard card = searchCardsList.get(position);
        final ViewHolder viewHolder = (ViewHolder) holder;

        // A new listener is attached on each bind because rows are recycled, so a tap reports the
        // card bound most recently; with no listener set the tap does nothing.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onItemClick(v, card);
                }
            }
        });
        // Example: mAllId "12,34" with cid "34" shows the overlay, cid "56" hides it. Every branch
        // sets visibility so a recycled row never keeps an old state.
        if (mAllId != null) {
            if (mAllId.contains(card.cid))
                viewHolder.semitransparent.setVisibility(View.VISIBLE);
            else
                viewHolder.semitransparent.setVisibility(View.GONE);
        } else {
            viewHolder.semitransparent.setVisibility(View.GONE);
        }

        if (null == options) {
            options = ImageLoaderUtil.getListOptions();
        }

        // A display flag from the app's UI data controls the logo column; when it is off the image
        // is hidden and no load starts.
        if (mActivity.mcApp.uidata.getShowLogo()) {
            viewHolder.image.setVisibility(View.VISIBLE);
            // Cards whose cid starts with this fixed prefix show a bundled drawable instead of a
            // cached or remote logo.
            if (card.cid.startsWith("通讯录")) {
                ImageLoader.getInstance().displayImage("drawable://2130837713", viewHolder.image, options);
            } else
                setLogoImage(card, viewHolder);
        } else {
            viewHolder.image.setVisibility(View.GONE);
        }

        // card.name and card._search must be non-null here; the other text fields pass through
        // TextUtils.isEmpty first, so null counts as empty.
        viewHolder.name_tv.setText(card.name.trim());

        // position_tv shows duty when present, else a company name, and company_tv shows a company
        // only when duty fills position_tv. Example: empty duty with _search.coname "Acme" gives
        // "Acme" and blank; duty "CEO", empty _search.coname and coname "Beta" give "CEO" and
        // "Beta".
        if (TextUtils.isEmpty(card.duty) && !TextUtils.isEmpty(card._search.coname)) {
            viewHolder.position_tv.setText(card._search.coname.trim());
            viewHolder.company_tv.setText("");
        } else if (TextUtils.isEmpty(card.duty) && TextUtils.isEmpty(card._search.coname)) {
            if (TextUtils.isEmpty(card.coname)) {
                viewHolder.company_tv.setText("");
                viewHolder.position_tv.setText("");
            } else {
                viewHolder.position_tv.setText(card.coname.trim());
                viewHolder.company_tv.setText("");
            }
        } else if (!TextUtils.isEmpty(card.duty) && TextUtils.isEmpty(card._search.coname)) {
            viewHolder.position_tv.setText(card.duty.trim());
            if (TextUtils.isEmpty(card.coname)) {
                viewHolder.company_tv.setText("");
            } else
                viewHolder.company_tv.setText(card.coname.trim());
        } else {
            // Both duty and the search company are present, and the search company is used in
            // place of card.coname.
            viewHolder.position_tv.setText(card.duty.trim());
            viewHolder.company_tv.setText(card._search.coname.trim());
        }

    }

    /**
     * Picks one logo source, loads it, and on failure loads the UploadPictureTool URI instead.
     */
    private void setLogoImage(ModCard card, final ViewHolder viewHolder) {
        File file = null;
        String path = card.logopic;
        if (!TextUtils.isEmpty(path)) {
            // The cache file name is the MD5 of logopic, so a given logo URL always maps to the
            // same file.
            file = FileApi.getFile(mActivity, "image", MD5.encode(path));
        }

        boolean isLocalPath = false;

        // use the cached logo file only while it is small enough
        if (file != null && file.exists() && file.length() < 7168L) {
            // 7168 bytes is 7 KB; a missing or larger file, or an empty logopic, falls through to
            // ModCard.getLogoUrl.
            path = "file://" + file.getPath();
        } else {
            path = ModCard.getLogoUrl(card);
        }

        // A non-null path under 10 characters is replaced by the UploadPictureTool URI and marked
        // local so it gets rotated; a null path skips this.
        if (path != null && path.length() < 10) {
            isLocalPath = true;
            path = UploadPictureTool.getLogoFileUri(mActivity.mcApp, card);
        }
        final boolean finalIsLocalPath = isLocalPath;
        ImageLoader.getInstance().displayImage(path, viewHolder.image, options, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                // This retry has no listener, so it is not rotated and not retried again.
                String path = UploadPictureTool.getLogoFileUri(mActivity.mcApp, card);
                ImageLoader.getInstance().displayImage(path, viewHolder.image, options);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // Only images from the local URI are turned by -90 degrees, and the rotated bitmap
                // replaces the one the loader set.
                if (finalIsLocalPath) {
                    loadedImage = UsefulUtility.rotateBitmapByDegree(loadedImage, -90);
                    viewHolder.image.setImageBitmap(loadedImage);
                }
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
            }
        });


    }

    @Override
    public int getItemCount() {
        return searchCardsList.size();
    }

    public void setOnItemClickListener(OnItemClickListener mListener) {
        this.mListener = mListener;
    }

    private class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView image;
        private TextView company_tv;
        private TextView name_tv;
        private TextView position_tv;
        private android.view.View semitransparent;

        private ViewHolder(View mView) {
            super(mView);
            name_tv = (TextView) mView.findViewById(R.id.section_list_item_name_tv);
            this.company_tv = (TextView) mView.findViewById(R.id.section_list_item_company_tv);
            this.position_tv = (TextView) mView.findViewById(R.id.search_result_position);
            this.image = (ImageView) mView.findViewById(R.id.search_result_image);
            this.semitransparent = mView.findViewById(R.id.section_semitransparent);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, ModCard card);

    }
}
