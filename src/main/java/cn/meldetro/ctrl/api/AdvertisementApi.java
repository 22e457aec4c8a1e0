/*
 * Keeps an HTML advertisement on disk and tells callers where to show it and for how long. The
 * display time comes from a string-resource switch or from the caller, and is saved in
 * context.system through PreferencesManager along with the current ad number. A new ad arrives as
 * a zip in the "ad" folder and is unpacked into a folder named by its ad number, and only then
 * becomes current. getPath serves that folder's index.html, falling back to a zip bundled as a raw
 * resource and unpacked into "0.0".
 */
package cn.meldetro.ctrl.api;

import cn.meldetro.app.MCApplication;
import cn.meldetro.bcontacts.activity.R;
import cn.meldetro.ctrl.cache.FileApi;
import cn.meldetro.ctrl.models.ModCard;
import cn.meldetro.ctrl.party.PartyApi;
import cn.meldetro.framework.GaoPreferences.PreferencesManager;
import cn.meldetro.module.interfaces.ObjectBack;
import cn.meldetro.module.logutil.LogUtil;
import cn.meldetro.module.safe.SafeParse;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class AdvertisementApi {

    public static void setTime(MCApplication context) {
        // With the switch off the duration is 0, which makes getRestTime give 0 for every card.
        if (PartyApi.checkOnOff(context, R.string.party_show_advertisement)) {
            String time = context.getString(R.string.party_option_advertisement_time);
            context.system.m_ad_duration = SafeParse.parseInt(time);
        } else {
            context.system.m_ad_duration = 0;
        }
    }

    public static void downloadAdvertisement(final MCApplication context, final String path, final String adno, final int time) {
        // Preferences are written only when the duration really changes.
        if (context.system.m_ad_duration.intValue() != time) {
            context.system.m_ad_duration = time;
            PreferencesManager.putEx(context, context.system);
        }
        // A download is needed when the ad number is new, or when it is current but its index.html
        // is gone from disk.
        if ((!context.system.m_ad_adno.equals(adno)) ||  !buildShowPath(context, adno).exists()) {
            sub_download(context, adno, path);
        }
    }

    /**
     * Runs in two passes: with no zip it starts a download whose success callback calls this
     * method again, and that pass finds the zip and unpacks it. A failed download just stops.
     */
    private static void sub_download(final MCApplication context, final String adno, final String path) {
        File file = FileApi.getFile(context, "ad", adno + ".zip");
        if (!file.exists()) {
            context.httpDownload.addDownload(path, file, new ObjectBack<Boolean>() {
                @Override
                public void onObjectBack(Boolean sucess) {
                    if (sucess) sub_download(context, adno, path);
                }
            });
        } else {
            File show_path = FileApi.getFile(context, "ad", adno);
            if (zipOpen(file, show_path)) {
                // The ad number is stored only after a full unpack, so a half-written ad never
                // becomes current.
                context.system.m_ad_adno = adno;
                PreferencesManager.putEx(context, context.system);
            } else {
                // Deleting a bad zip makes the next call download it afresh.
                file.delete();
            }
        }
    }

    public static long getRestTime(MCApplication context, ModCard card) {
        long rt = 0;
        if ((card != null) && (card._sortid.intValue() != 35)) {
            // Example: createtime 100, duration 5 and net time 102 give rest 3, returned as is; at
            // net time 106 rest is -1 and 0 is returned. Cards with _sortid 35 always get 0.
            long rest = card.createtime + context.system.m_ad_duration.intValue() - context.netTime.getNetTime();
            if (rest > 0) {
                // The cap only bites when createtime is later than the net time.
                rt = Math.min(rest,context.system.m_ad_duration.intValue());
            }
        }
        return rt;
    }

    public static File getPath(MCApplication context) {
        File rt = buildShowPath(context, context.system.m_ad_adno);
        if (!rt.exists()) {
            // The bundled ad is unpacked once; later calls find the "0.0" folder and skip it. null
            // comes back when even its index.html is absent.
            initDefaultAd(context,"0.0");
            rt = buildShowPath(context, "0.0");
            rt = rt.exists() ? rt : null;
        }
        return rt;
    }

    private static File buildShowPath(MCApplication context, String adno) {
        String name = adno + "/index.html";
        return  FileApi.getFile(context, "ad", name);
    }

    private static void initDefaultAd(MCApplication context,String adName) {
        File file = FileApi.getFile(context, "ad", adName);
        if (!file.exists()) {
            InputStream is = context.getResources().openRawResource(R.raw.ad);  //解压内置广告
            zipOpen(is, file);
        }
    }

    private static  boolean zipOpen(File zf, File outdir) {  //  ZIP解压到outdir目录中
        boolean rt = false;
        try {
            rt = zipOpen(new FileInputStream(zf), outdir);
        } catch (FileNotFoundException e) {
            LogUtil.print("zipOpen", e.toString());
        }
        return rt;
    }

    private static boolean zipOpen(InputStream is, File outdir) {
        boolean rt = false;
        ZipInputStream zis = null;
        try {
            BufferedInputStream bip = new BufferedInputStream(is);
            zis = new ZipInputStream(bip);
            boolean ok = true;
            while (true) {
                ZipEntry ze = zis.getNextEntry();       //  取得Zip中的一个文件
                if (null == ze) break;
                String name = ze.getName();             //  取出的文件名可以是目录，也可以是文件
                File fo = new File(outdir, name);
                if (!isInside(outdir, fo)) continue;    //  只解压到outdir目录之内
                if (isDir(name)) {                      //  如果是目录需要创建目录
                    fo.mkdirs();
                } else {                                //  如果是文件，投入文件处理流程
                    // The first failed write stops the loop and makes the result false; entries
                    // skipped as outside leave it true.
                    ok = zipSava(zis, fo);
                    if (!ok) break;
                }
            }
            rt = ok;
        } catch (FileNotFoundException e) {
            LogUtil.print("广告解压", "异常：" + e);
        } catch (IOException e) {
            LogUtil.print("广告解压", "异常：" + e);
        } finally {
            if (zis != null) try {
                zis.close();
            } catch (IOException ignore) {
            }
        }
        return rt;
    }

    private static boolean zipSava(InputStream is, File fo) {   //  把zip中的一个文件写到对应的文件中
        File dir = fo.getParentFile();
        // Parent folders are made here because an archive need not list directory entries before
        // their files.
        if ((dir != null) && !dir.exists()) dir.mkdirs();

        boolean rt = true;
        BufferedOutputStream bos = null;
        try {
            bos = new BufferedOutputStream(new FileOutputStream(fo));
            int count;
            byte[] bytes = new byte[8192];
            // Reading the ZipInputStream gives -1 at the end of the current entry, and the stream
            // is left open so the caller can move on to the next entry.
            while (-1 != (count = is.read(bytes))) {
                bos.write(bytes, 0, count);
            }
            bos.flush();
        } catch (FileNotFoundException e) {
            LogUtil.print("广告解压", "异常：" + e);
            rt = false;
        } catch (IOException e) {
            LogUtil.print("广告解压", "异常：" + e);
            rt = false;
        } finally {
            if (bos != null) try {
                bos.close();
            } catch (IOException ignore) {
            }
        }
        return rt;
    }

    /**
     * Canonical paths resolve names like "../x" before the check, and a failure to resolve throws,
     * which zipOpen reports as false. Adding the separator stops a sibling such as "ad/1x" from
     * matching the base "ad/1".
     */
    private static boolean isInside(File dir, File fo) throws IOException {
        String base = dir.getCanonicalPath();
        String path = fo.getCanonicalPath();
        return path.equals(base) || path.startsWith(base + File.separator);
    }

    private static boolean isDir(String filename) {     // 检查是否是目录
        boolean rt = false;
        if (filename != null) {
            int len = filename.length();
            if (len > 0) {
                char last = filename.charAt(len - 1);
                rt = (last == '/') || (last == '\\');
            }
        }
        return rt;
    }
}
