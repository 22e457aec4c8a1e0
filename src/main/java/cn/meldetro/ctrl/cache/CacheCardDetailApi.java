/*
 * Static helpers that load card images, logos and static map images into ImageViews through
 * Floor3ImageView, copy a card picture to a backup file, and build signed image URLs for a card.
 * Each load follows the same order: initImageView with the URL and placeholder resource, optional
 * file, style or type settings, then gettingImageView to start loading. Map images and downloaded
 * card images are cached under the "image" directory, named by the MD5 of their URL, and several
 * methods read that cache.
 */
package cn.meldetro.ctrl.cache;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import cn.meldetro.app.MCApplication;
import cn.meldetro.app.MCBaseActivity;
import cn.meldetro.app.carddetail.ActivityCardDetail;
import cn.meldetro.ctrl.api.UploadPictureTool;
import cn.meldetro.ctrl.api.UsefulApi;
import cn.meldetro.ctrl.cache2.Floor2Bitmap;
import cn.meldetro.ctrl.cache2.Floor3ImageView;
import cn.meldetro.ctrl.cache2.LogoMemory;
import cn.meldetro.ctrl.cache2.ThreadOrMain;
import cn.meldetro.ctrl.http.MD5;
import cn.meldetro.ctrl.map.AddressAnalysis;
import cn.meldetro.ctrl.models.ModCard;
import cn.meldetro.framework.utils.AppUtil;
import cn.meldetro.framework.utils.FormatUtil;
import cn.meldetro.module.interfaces.ObjectBack;
import cn.meldetro.module.util.FileUtility;

import java.io.File;

public class CacheCardDetailApi
{

    /**
     * Loads a square image whose side is given in dip or pixels; it is the only loader here that
     * sets an image type.
     */
    public static void setLogo(ImageView imageView, String url, int rid, float size, boolean isDip, boolean cutCorner, Floor3ImageView.ImageType type)
    {
        int pxSize = toPx(imageView, isDip, size);
        // The corner radius is a tenth of the side by integer division, so with isDip false and
        // size 96 the corner is 9 px; cutCorner false gives square corners.
        int corner = cutCorner ? pxSize / 10 : 0;

        Floor3ImageView.initImageView(imageView, url, rid);
        Floor3ImageView.initImageViewStyle(imageView, pxSize, pxSize, corner);
        Floor3ImageView.initImageViewType(imageView, type);
        // Null means the load has no completion callback.
        Floor3ImageView.gettingImageView(imageView, null);
    }

    /**
     * @param imageView
     * @param url
     * @param rid
     * @param w
     * @param h
     * @param corner
     * @param isDip
     *            width/height/corner is dip
     */
    public static void setBitmap(ImageView imageView, String url, int rid, float w, float h, float corner, boolean isDip)
    {
        setBitmap(imageView, url, rid, w, h, corner, isDip, null);
    }

    /**
     * @param imageView
     * @param url
     * @param rid
     * @param w
     * @param h
     * @param corner
     * @param isDip
     *            width/height/corner is dip
     */
    public static void setBitmap(ImageView imageView, String url, int rid, float w, float h, float corner, boolean isDip, final Runnable back)
    {
        // Width, height and corner all follow the same isDip flag, so the units cannot be mixed
        // within one call.
        int pxW = toPx(imageView, isDip, w);
        int pxH = toPx(imageView, isDip, h);
        int pxC = toPx(imageView, isDip, corner);

        Floor3ImageView.BackImageView bkIv = null;
        // A wrapper is built only when the caller gave a runnable; it hands showImageView and that
        // runnable to ThreadOrMain.runMain with the application handler.
        if (back != null){
            bkIv = new Floor3ImageView.BackImageView() {
                @Override
                public void onBackImageView(final ImageView imageView) {
                    // The application is taken from the view's context because this static
                    // callback has no other reference to it.
                    MCApplication mcApp = (MCApplication) imageView.getContext().getApplicationContext();
                    ThreadOrMain.runMain(mcApp.handler, new Runnable() {
                        @Override
                        public void run() {
                            Floor3ImageView.showImageView(imageView);
                            back.run();
                        }
                    });
                }
            };
        }


        Floor3ImageView.initImageView(imageView, url, rid);
        Floor3ImageView.initImageViewStyle(imageView, pxW, pxH, pxC);
        Floor3ImageView.gettingImageView(imageView, bkIv);
    }

    /**
     * When isDip is false the float is truncated, so 10.7 becomes 10.
     */
    private static int toPx(ImageView imageView , boolean isDip , float in)
    {
        return isDip ? AppUtil.dip2px(imageView.getResources() , in) : (int)in;
    }

    ////////////////////////////////////////////////////////////////////////////////////
    public static void setBitmap(final MCApplication context, ModCard card, ImageView imageView, int rid)
    {
        // Both the signed remote URL and the local upload file for card.pic are handed to
        // Floor3ImageView.
        String url = sub_getUrl(context, card);
        File file = UploadPictureTool.getPicFile(context, card.pic , false,false);

        Floor2Bitmap.BitmapStyle style = new Floor2Bitmap.BitmapStyle();
        // This method and setBitmap90 differ only in this style value, 1 here and 4 there.
        style.hv = 1;

        Floor3ImageView.initImageView(imageView, url, rid);
        Floor3ImageView.initImageViewFile(imageView, file ,null);
        Floor3ImageView.initImageViewStyle(imageView, style);
        Floor3ImageView.gettingImageView(imageView, null);
    }

    public static void setBitmap90(final MCApplication context, ModCard card, ImageView imageView, int rid)
    {
        String url = sub_getUrl(context, card);
        File file = UploadPictureTool.getPicFile(context, card.pic , false,false);

        Floor2Bitmap.BitmapStyle style = new Floor2Bitmap.BitmapStyle();
        style.hv = 4;

        Floor3ImageView.initImageView(imageView, url, rid);
        Floor3ImageView.initImageViewFile(imageView, file ,null);
        Floor3ImageView.initImageViewStyle(imageView, style);
        Floor3ImageView.gettingImageView(imageView, null);
    }

    public static void recycleImageView(ImageView imageView)
    {
        if (imageView != null)
            Floor3ImageView.recycleImageView(imageView);
    }

	/**
	 * Null coordinates become 0 so isWrongLatLon can unbox them. A missing location is resolved
	 * and saved by AddressAnalysis, which is given back; otherwise back runs at once, so it must
	 * not be null here.
	 */
	public static void setMap(final ModCard card, final MCBaseActivity activity, final boolean ismyinfo, final Runnable back)
    {
        if(card.longitude == null)
            card.longitude = 0D;
        if(card.latitude == null)
            card.latitude = 0D;
        if(card.latitude == 100)
            card.latitude = 100D;

        if (isWrongLatLon(card.longitude, card.latitude)) {

            AddressAnalysis.analysisAndSave(activity.mcApp, card, back, ismyinfo);
            return;
        }

        back.run();
    }
    /**
     * Returns the string stored under the card id in the "analysis_time" preferences, or an empty
     * string when there is none.
     */
    public static String getValue(ActivityCardDetail activity,ModCard card){
        SharedPreferences sharedPreferences = activity.getSharedPreferences("analysis_time", Activity.MODE_PRIVATE);
        return sharedPreferences.getString(card.cid, "");
    }

    /**
     * Longitude 0 with latitude 0 or 100 counts as a missing location, so (0, 100) is wrong and
     * (0, 30) is not; both arguments are unboxed and must be non-null.
     */
    public static boolean isWrongLatLon(Double longitude, Double latitude) {

        return longitude == 0 && (latitude == 0 || latitude == 100);
    }

    /**
     * Returns true only when the map image is already cached; the load also starts when
     * getNetAvailable returns 1. Nothing loads when longitude is 0, because toUrl then returns
     * null.
     */
    public static boolean setMap(double longitude, double latitude, ImageView imageView, int width, int height, Runnable back)
    {
        boolean rt = false;

        String url = toUrl(imageView.getResources(), longitude, latitude, width, height);

        if (url != null) {
            MCApplication mcApp = (MCApplication) imageView.getContext().getApplicationContext();

            File file = FileApi.getFile(mcApp , "image", MD5.encode(url));
            rt = file != null && file.exists();
            if (rt || UsefulApi.getNetAvailable(mcApp) == 1) {
                // The corner is converted here and passed with isDip false, so width, height and
                // corner are all read as pixels.
                int corner = AppUtil.dip2px(imageView.getResources() , 5);

                setBitmap(imageView, url, 0, width, height, corner, false, back);
            }
        }

        return rt;
    }

    /**
     * Builds a static map image URL with a marker at the point and zoom 14.
     */
    public static String toUrl(Resources res , double longitude, double latitude, int width, int height)
    {
        String url = null;

        if (longitude != 0)
        {
            // On screens with density above 1, the requested size is halved and scale 2 asked for,
            // so 400×300 requests 200*150 at scale 2.
            int scale = res.getDisplayMetrics().density > 1 ? 2 : 1;

            url = "http://restapi.amap.com/v3/staticmap?location="
                    + longitude + "," + latitude
                    + "&markers=mid,0xFF0000,A:"
                    + longitude + "," + latitude
                    + "&zoom=14&size=" + width / scale + "*" + height / scale
                    + "&key=YOUR_AMAP_KEY&scale=" + scale;
        }

        return url;
    }

    /**
     * Copies the card picture into one fixed backup file and passes it to back. It tries the local
     * upload file first, then the cached download under the MD5 of the image URL, and finally
     * downloads to that cache path. Each call overwrites the same backup file.
     */
    public static void getBitmapFile(final MCApplication context , final ModCard card, final ObjectBack<File> back)
    {
        final File fileBack = FileApi.getFile(context, "pic", "backup.jpg");
        File file = UploadPictureTool.getPicFile(context, card.pic, false, false);
        if (file != null && file.exists()) {
            FileUtility.copyStream(file, fileBack);
            back.onObjectBack(fileBack);
        } else {
            String url = sub_getUrl(context, card);
            file = FileApi.getFile(context, "image", MD5.encode(url));
            if (file != null && file.exists()) {
                FileUtility.copyStream(file, fileBack);
                back.onObjectBack(fileBack);
            } else {
                final File downloadFile = file;
                // The download goes to the cache path, so a successful download also serves later
                // cache lookups for the same URL; a failed one calls back with null.
                context.httpDownload.addDownload(url, downloadFile, new ObjectBack<Boolean>() {
                    @Override
                    public void onObjectBack(Boolean sucess) {
                        if (back != null) {
                            if (sucess && downloadFile != null && downloadFile.exists()) {
                                FileUtility.copyStream(downloadFile, fileBack);
                                back.onObjectBack(fileBack);
                            } else {
                                back.onObjectBack(null);
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Returns null instead of decoding when the logo bytes are missing or empty.
     */
    public static Bitmap getLogo(final MCApplication context, ModCard card)
    {
        byte[] bytes = LogoMemory.getBytes(context, card.logopic);

        return bytes != null && bytes.length > 0 ? BitmapFactory.decodeByteArray(bytes, 0, bytes.length) : null;
    }

    public static byte[] getLogoBytes(final MCApplication context,ModCard card)
    {
        return LogoMemory.getBytes(context, card.logopic);
    }

    /**
     * Reads the cached download for the URL; when FormatUtil.isEmpty reports the URL empty,
     * nothing is read and null is returned.
     */
    public static byte[] getImageByte(final MCApplication context, String url)
    {
        byte[] bytes = null;

        if (! FormatUtil.isEmpty(url)) {

            File file = FileApi.getFile(context, "image", MD5.encode(url));
            bytes = FileUtility.readBytes(file);
        }


        return bytes;
    }

    /**
     * The signature is the MD5 of the user id joined with the card id, so user 12 and cid "abc"
     * hash "12abc"; a null card sends a null cid and an empty signature.
     */
    public static String sub_getUrl(MCApplication context, ModCard card)
    {
        String v = "";
        if (card != null)
            v = MD5.encode(context.user.user_id + card.cid);

        return context.httpUtil.requestGetImageUrl(card != null ? card.cid : null, v);
    }

    /**
     * Signs with the given share id instead of the current user's, so share id 7 and cid "abc"
     * hash "7abc".
     */
    public static String sub_getShareUrl(MCApplication context, ModCard card, int shareUid )
    {
        String v = "";
        if (card != null)
            v = MD5.encode(String.valueOf(shareUid )+ card.cid);

        return context.httpUtil.requestGetImageUrl(card != null ? card.cid : null, v);
    }

    /**
     * The other share variants repeat this signing and differ only in which httpUtil URL builder
     * gets the result.
     */
    public static String sub_getShareUrlBack(MCApplication context, ModCard card, int shareUid)
    {
        String v = "";
        if (card != null)
            v = MD5.encode(String.valueOf(shareUid) + card.cid);

        return context.httpUtil.requestGetImageUrlBack(card != null ? card.cid : null, v);
    }

    public static String sub_getShareQUrl(MCApplication context, ModCard card, int shareUid)
    {
        String v = "";
        if (card != null)
            v = MD5.encode(String.valueOf(shareUid) + card.cid);

        return context.httpUtil.requestGetQImageUrl(card != null ? card.cid : null, v);
    }

    public static String sub_getShareCutUrlBack(MCApplication context, ModCard card, int shareUid)
    {
        String v = "";
        if (card != null)
            v = MD5.encode(String.valueOf(shareUid) + card.cid);

        return context.httpUtil.requestGetCutImageUrlBack(card != null ? card.cid : null, v);
    }

    /**
     * These user variants repeat the sub_getUrl signing and differ only in the httpUtil URL
     * builder they call.
     */
    public static String sub_getQUrl(MCApplication context, ModCard card)
    {
        String v = "";
        if (card != null)
            v = MD5.encode(context.user.user_id + card.cid);

        return context.httpUtil.requestGetQImageUrl(card != null ? card.cid : null, v);
    }

    public static String sub_getUrlBack(final MCApplication context,ModCard card)
    {
        String v = "";
        if (card != null)
            v = MD5.encode(context.user.user_id + card.cid);

        return context.httpUtil.requestGetImageUrlBack(card != null ? card.cid : null, v);
    }

    public static String sub_getCutUrlBack(final MCApplication context,ModCard card)
    {
        String v = "";
        if (card != null)
            v = MD5.encode(context.user.user_id + card.cid);

        return context.httpUtil.requestGetCutImageUrlBack(card != null ? card.cid : null, v);
    }
}
