/*
 * Static helpers shared by the card detail screens: a copy-to-clipboard dialog, picking the front
 * and back image sources for a card, small SharedPreferences records, and clearing cached large
 * photos that older data flagged for refresh. It also offers a reflective dump of an object's
 * getter values, the status bar height, lenient float parsing and bitmap scaling. None of the
 * methods hold state; persistent flags live in the "carddetail" and "oldcardinfo" preference
 * files.
 */
package cn.meldetro.app.carddetail;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.util.Log;

import cn.meldetro.app.MCApplication;
import cn.meldetro.app.MCBaseActivity;
import cn.meldetro.app.constant.AppSettingStore;
import cn.meldetro.bcontacts.activity.R;
import cn.meldetro.ctrl.api.UsefulApi;
import cn.meldetro.ctrl.cache.CacheCardDetailApi;
import cn.meldetro.ctrl.models.ModCard;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * @Description: 处理一些公共的方法
 */

public class CardDetailUtility {

    /**
     * The title is the copy label followed by the text, and the list has a single item, so which
     * == 0 means that item was tapped. Cancel closes the dialog without copying.
     */
    public static void showCopyDialog(final MCBaseActivity activity, final CharSequence text) {
        activity.showDialog(activity.getString(R.string.copy) + text, null, new String[]{activity.getString(R.string.copy_content)}, null,
                null, null, R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                            cm.setText(text);
                        }
                    }
                }, null);
    }

    /*
	 * 如果有原始图片返回原始图片
	 */
    public static List<String> getCardDetailPhoto(Context context, ModCard card, boolean isMyInfo) {
        // Returns exactly two entries, front first and back second. An entry stays an empty string
        // when no source is found.
        List<String> mCardImageData = new ArrayList<String>();
        // context must be an MCBaseActivity, or this cast throws.
        MCApplication mc = ((MCBaseActivity) context).mcApp;
        String url = "";
        String backurl = "";
        // Front order: picstatus 2 gives the Q URL and 1 gives the normal URL. For the user's own
        // card, the local file named local_uuid plus "_p" is used if it exists. Otherwise the
        // local file named cid plus "_a" is used, falling back to the remote URL. Example:
        // picstatus 0, pic set, cid "7" checks pic/7_a.
        if (card.picstatus == 2)
            url = (CacheCardDetailApi.sub_getQUrl(mc, card));
        else if (card.picstatus == 1)
            url = (CacheCardDetailApi.sub_getUrl(mc, card));
        else if (isMyInfo && !TextUtils.isEmpty(card.pic)) {
            SharedPreferences mySharedPreferences = mc.getSharedPreferences("myinfo", Context.MODE_PRIVATE);
            String pic = mySharedPreferences.getString("local_uuid", "") + "_p";
            File filesd = new File(AppSettingStore.MELDETRO_SDCARD_PATH + "pic" + File.separator + pic);
            if (filesd.exists())
                url = AppSettingStore.MELDETRO_SDCARD_PATH + "pic" + File.separator + pic;
        } else if (!TextUtils.isEmpty(card.pic)) {
            String pic = card.cid + "_a";
            File filesd = new File(AppSettingStore.MELDETRO_SDCARD_PATH + "pic" + File.separator + pic);
            if (filesd.exists())
                url = AppSettingStore.MELDETRO_SDCARD_PATH + "pic" + File.separator + pic;
            else if (!TextUtils.isEmpty(card.pic))
                url = CacheCardDetailApi.sub_getUrl(mc, card);
        }
        mCardImageData.add(url);
        // The back cache URLs are only used while _backStatus is 0. Any other value falls through
        // to the local-file checks below.
        if (card.picbstatus == 2 && card._backStatus == 0)
            backurl = (CacheCardDetailApi.sub_getCutUrlBack(mc, card));
        else if (card.picbstatus == 1 && card._backStatus == 0)
            backurl = (CacheCardDetailApi.sub_getUrlBack(mc, card));
        else {
            Log.i("personcard", "card.picb==" + card.picb);
            if (isMyInfo) {
                SharedPreferences mySharedPreferences = mc.getSharedPreferences("myinfo", Context.MODE_PRIVATE);
                String pic;
                // The user's own back image is named after local_uuid when that preference is set,
                // and after the stored cid otherwise.
                if (!TextUtils.isEmpty(mySharedPreferences.getString("local_uuid", ""))) {
                    pic = mySharedPreferences.getString("local_uuid", "") + "_b";
                } else {
                    pic = mySharedPreferences.getString("cid", "") + "_b";
                }
                File filesd = new File(AppSettingStore.MELDETRO_SDCARD_PATH + "pic" + File.separator + pic);
                if (filesd.exists())
                    backurl = AppSettingStore.MELDETRO_SDCARD_PATH + "pic" + File.separator + pic;
            } else if (!TextUtils.isEmpty(card.picb)) {
                String pic = card.cid + "_b";
                File filesd = new File(AppSettingStore.MELDETRO_SDCARD_PATH + "pic" + File.separator + pic);
                if (filesd.exists())
                    backurl = AppSettingStore.MELDETRO_SDCARD_PATH + "pic" + File.separator + pic;
                else if (!TextUtils.isEmpty(card.picb))
                    backurl = CacheCardDetailApi.sub_getUrlBack(mc, card);
            }
        }
        mCardImageData.add(backurl);
        return mCardImageData;
    }

    /** 记录进入详情的时间戳 **/
    public static void setCardDetailOldTime(Context context, long oldcreatetime) {
        // commit() writes synchronously, so the value is on disk before this returns.
        SharedPreferences mySharedPreferences = context.getSharedPreferences("carddetail", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mySharedPreferences.edit();
        editor.putLong("oldcreatetime", oldcreatetime);
        editor.commit();
    }

    /** 获取进入详情的时间戳 **/
    public static long getCardDetailOldTime(Context context) {
        SharedPreferences mySharedPreferences = context.getSharedPreferences("carddetail", Context.MODE_PRIVATE);
        // Returns 0 when no time has been recorded.
        long oldcreatetime = mySharedPreferences.getLong("oldcreatetime", 0);
        return oldcreatetime;
    }

    /**
     * 记录老版本名片头像正背面未上传的情况
     **/
    public static void setOldCardInfo(Context context, String key) {
        // Only a true flag is ever stored under a key. Absence means false, and removeOldCardInfo
        // clears the flag.
        SharedPreferences oldcardSharedPreferences = context.getSharedPreferences("oldcardinfo", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = oldcardSharedPreferences.edit();
        editor.putBoolean(key, true);
        editor.commit();
    }

    /**
     * 查看老版本名片头像正背面是否未上传的情况
     **/
    public static boolean getOldCardInfo(Context context, String key) {
        SharedPreferences mySharedPreferences = context.getSharedPreferences("oldcardinfo", Context.MODE_PRIVATE);
        boolean value = mySharedPreferences.getBoolean(key, false);
        return value;
    }

    /**
     * 删除老版本名片头像正背面未上传的情况
     **/
    public static void removeOldCardInfo(Context context, String key) {
        SharedPreferences oldcardSharedPreferences = context.getSharedPreferences("oldcardinfo", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = oldcardSharedPreferences.edit();
        editor.remove(key);
        editor.commit();
    }

    /**
     * 判断是否老版本数据，来决定是否清除原始图片大图的缓存
     *
     * @param card
     */
    public static boolean cleanOldCardBigPhoto(MCApplication mcapp, ModCard card) {
        // Flag keys are cid, side and status concatenated, for example cid "7" with picstatus 1
        // gives "7_a1". When a side is flagged and the network is up, the URL matching its status
        // is evicted from the ImageLoader memory and disk caches, the flag is removed and true is
        // returned. Without network, the flags stay for a later call.
        boolean isrefreshcard = false;
        if (card != null && mcapp != null) {
            boolean iscleanpic = getOldCardInfo(mcapp, card.cid + "_a" + card.picstatus);
            Log.i("saveeditphoto", "iscleanpic==" + iscleanpic + "card.picstatus=" + card.picstatus);
            // The two front branches exclude each other by picstatus, so at most one runs. The
            // back pair below works the same way, and both sides can be cleared in one call.
            if (UsefulApi.isNetAvailable(mcapp) && iscleanpic && card.picstatus != 2) {
                String url = CacheCardDetailApi.sub_getUrl(mcapp, card);
                MemoryCacheUtils.removeFromCache(url, ImageLoader.getInstance().getMemoryCache());
                File mPicFile = ImageLoader.getInstance().getDiskCache().get(url);
                if (mPicFile.exists())
                    mPicFile.delete();
                removeOldCardInfo(mcapp, card.cid + "_a" + card.picstatus);
                isrefreshcard = true;
            }
            if (UsefulApi.isNetAvailable(mcapp) && iscleanpic && card.picstatus == 2) {
                String qurl = CacheCardDetailApi.sub_getQUrl(mcapp, card);
                MemoryCacheUtils.removeFromCache(qurl, ImageLoader.getInstance().getMemoryCache());
                File qPicFile = ImageLoader.getInstance().getDiskCache().get(qurl);
                if (qPicFile.exists())
                    qPicFile.delete();
                removeOldCardInfo(mcapp, card.cid + "_a" + card.picstatus);
                isrefreshcard = true;
            }
            boolean iscleanpicb = getOldCardInfo(mcapp, card.cid + "_b" + card.picbstatus);
            if (UsefulApi.isNetAvailable(mcapp) && iscleanpicb && card.picbstatus != 2) {
                String url = CacheCardDetailApi.sub_getUrlBack(mcapp, card);
                MemoryCacheUtils.removeFromCache(url, ImageLoader.getInstance().getMemoryCache());
                File mPicFile = ImageLoader.getInstance().getDiskCache().get(url);
                if (mPicFile.exists())
                    mPicFile.delete();
                removeOldCardInfo(mcapp, card.cid + "_b" + card.picbstatus);
                isrefreshcard = true;
            }
            if (UsefulApi.isNetAvailable(mcapp) && iscleanpicb && card.picbstatus == 2) {
                String qurl = CacheCardDetailApi.sub_getCutUrlBack(mcapp, card);
                MemoryCacheUtils.removeFromCache(qurl, ImageLoader.getInstance().getMemoryCache());
                File qPicFile = ImageLoader.getInstance().getDiskCache().get(qurl);
                if (qPicFile.exists())
                    qPicFile.delete();
                removeOldCardInfo(mcapp, card.cid + "_b" + card.picbstatus);
                isrefreshcard = true;
            }
        }
        return isrefreshcard;
    }

    /**
     * 打印对象的属性
     *
     * @param entityName
     * @return
     */
    public static String getPropertyString(Object entityName) {
        // Only fields declared on the object's own class are listed, not inherited ones. Each
        // value is read through its getter. Any throwable stops the loop, and the text built so
        // far is returned.
        StringBuffer sb = new StringBuffer();
        try {
            Class c = entityName.getClass();
            Field[] field = c.getDeclaredFields();
            sb.append("------  begin ------\n");
            for (Field f : field) {
                sb.append(f.getName());
                sb.append(" : ");
                sb.append(invokeMethod(entityName, f.getName(), null));
                sb.append("\n");
            }
            sb.append("------  end ------\n");
        } catch (Throwable e) {}
        return sb.toString();
    }

    public static Object invokeMethod(Object owner, String methodName, Object[] args) throws Exception {
        Class ownerClass = owner.getClass();
        // Upper-cases the first character to form the getter name, for example "cid" gives getCid.
        // A missing getter returns a message string instead of a value.
        methodName = methodName.substring(0, 1).toUpperCase() + methodName.substring(1);
        Method method = null;
        try {
            method = ownerClass.getMethod("get" + methodName);
        } catch (SecurityException e) {} catch (NoSuchMethodException e) {
            return " can't find 'get" + methodName + "' method";
        }
        return method.invoke(owner); // 调用getter方法获取属性值
    }

    // 得到状态栏高度
    public static int getStatusBarHeight(Context context) {
        // Reads the internal status_bar_height resource id by reflection and converts it to pixels
        // with the context's resources. Any failure leaves the result at 0.
        Class<?> c = null;
        Object obj = null;
        Field field = null;
        int x = 0, statusBarHeight = 0;
        try {
            c = Class.forName("com.android.internal.R$dimen");
            obj = c.newInstance();
            field = c.getField("status_bar_height");
            x = Integer.parseInt(field.get(obj).toString());
            statusBarHeight = context.getResources().getDimensionPixelSize(x);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return statusBarHeight;
    }

    public static float getFloat(String s) {
        // Returns 0 for null or text that does not parse, for example "abc"; "1.5" gives 1.5.
        float num = 0;
        try {
            num = Float.valueOf(s);
        } catch (Throwable e) {}
        return num;
    }

    /**
     * 缩放图片
     *
     * @param bm
     * @param newWidth
     * @param newHeight
     * @return
     */
    public static Bitmap zoomImg(Bitmap bm, int newWidth, int newHeight) {
        // The width and height are scaled separately, so the aspect ratio is not kept. Example:
        // 200x100 to 100x100 gives factors 0.5 and 1.0. The final true enables filtering while
        // scaling.
        int width = bm.getWidth();
        int height = bm.getHeight();
        float scaleWidth = ((float) newWidth) / width; // 计算缩放比例
        float scaleHeight = ((float) newHeight) / height;
        Matrix matrix = new Matrix(); // 取得想要缩放的matrix参数
        matrix.postScale(scaleWidth, scaleHeight);
        // 得到新的图片
        Bitmap newbm = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, true);
        return newbm;
    }
}
