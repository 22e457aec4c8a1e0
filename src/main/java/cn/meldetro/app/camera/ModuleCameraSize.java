/*
 * Chooses camera picture and preview sizes from those the device supports and writes them into
 * Camera.Parameters. setSize first drops sizes too tall for the screen width. It then picks the
 * picture size, trying near 16:9 before near 4:3, and the preview size closest in aspect to that
 * picture. Within each aspect test, the size with the largest width plus height wins. setWindow
 * fits an inner frame into an outer layout at a given aspect ratio and records its usable size in
 * bmWidth/bmHeight.
 */
package cn.meldetro.app.camera;

import android.hardware.Camera;
import android.os.Build;
import android.util.Log;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import cn.meldetro.bcontacts.activity.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ModuleCameraSize {

    private Camera.Size picSize;
    private Camera.Size priviewSize;
    private CameraBaseNew activity;
    private LinearLayout bkout;
    private FrameLayout bkin;
    
    /**
     * Inner frame size without margins, written by setWindow on the UI thread.
     */
    public int bmWidth;
    public int bmHeight;

    public ModuleCameraSize(CameraBaseNew act) {
        activity = act;
        Log.i("surface","surfaceCreated");
        // Resolves views from the activity's current content; findViewById returns null if they
        // are not in the layout yet.
        bkin =  (FrameLayout)activity.findViewById(R.id.camera_bkin_fl);
        bkout =  (LinearLayout)activity.findViewById(R.id.camera_bkout_ll);
        
    }

    public void setSize(Camera.Parameters parameter, int screenWidth, int screenHeight) {

        List<Camera.Size>picSizes = parameter.getSupportedPictureSizes();
        List<Camera.Size>priSizes = parameter.getSupportedPreviewSizes();

        // camera sizes are landscape, so their height is compared with the screen width
        for (Iterator<Camera.Size> it = priSizes.iterator(); it.hasNext();) {
            Camera.Size size = it.next();
            if (size.height > screenWidth) {
                // Removing through the iterator avoids ConcurrentModificationException. With a
                // screen width of 1080, 1920x1080 stays and 4000x3000 is removed.
                it.remove();
            }
        }

        for(Iterator<Camera.Size> it = picSizes.iterator(); it.hasNext();) {
            Camera.Size size = it.next();
            if (size.height > screenWidth) {
                it.remove();
            }
        }

        // The picture is chosen first and the preview is matched to its aspect, so the preview
        // frames what will be captured. A 4160x2340 picture (about 1.778) selects a 1920x1080
        // preview at tolerance 0.
        picSize = getCameraSize(picSizes);
        priviewSize = getCameraSize(priSizes, picSize);

        //特例, build.model这台机器特别
        if (Build.MODEL.equals("PLK-AL10")) {
            priviewSize.width = 1920;
            priviewSize.height = 1080;

            picSize.width = 4160;
            picSize.height = 2336;
        }

        // If either list yielded nothing, the parameters keep their previous sizes.
        if (picSize != null && priviewSize != null) {

            Log.i("modulecamerasize", "picSize.width==" + picSize.width + "picSize.height==" + picSize.height);
            Log.i("modulecamerasize", "priviewSize.width==" + priviewSize.width + "priviewSize.height==" + priviewSize.height);
            parameter.setPictureSize(picSize.width, picSize.height);
            parameter.setPreviewSize(priviewSize.width, priviewSize.height);
        }

    }

    /**
     * Runs on the UI thread because it reads view sizes and sets layout params. It subtracts
     * margins of 29 and 31 dp times 2/3, shrinks one side to keep width/height, then adds the
     * margins back. Example: outer 1080x1500 at density 3 gives dw 58 and dh 62, leaving
     * 1022x1438. With width 1080 and height 1920 the ratio is 0.5625, so w becomes 808 and the
     * frame is 866x1500.
     */
    private void setWindow(int width, int height) {

        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {

                float wh = width / (float) height;
                float density = activity.getResources().getDisplayMetrics().density;
                int dw = (int) ((density * 29 * 2 / 3) + 0.5f);
                int dh = (int) ((density * 31 * 2 / 3) + 0.5f);

                int w = bkout.getWidth() - dw;
                int h = bkout.getHeight() - dh;

                if (w > (h * wh)) {
                    w = (int)(h * wh);
                } else {
                    h = (int)(w / wh);
                }

                bmWidth = w;
                bmHeight = h;
                w += dw;
                h += dh;

                android.widget.LinearLayout.LayoutParams params =
                        new android.widget.LinearLayout.LayoutParams(w, h);
                bkin.setLayoutParams(params);
            }
        });
    }

    /**
     * Tries the reference aspect exactly first, then within 0.1.
     */
    private static Camera.Size getCameraSize(List<Camera.Size> cameraSizes, Camera.Size size) {

        ArrayList<ModFind>arr = new ArrayList<ModuleCameraSize.ModFind>();
        float wh = size.width / (float)size.height;

        arr.add(new ModFind(wh, 0));
        arr.add(new ModFind(wh, 0.1f));

        return sub_getCameraSize(cameraSizes, arr);
    }

    /**
     * Order matters: a size within 0.13 of 16:9 beats an exact 4:3. For example, 1.7 is 0.078 from
     * 1.778.
     */
    private static Camera.Size getCameraSize(List<Camera.Size> cameraSizes) {

        ArrayList<ModFind>arr = new ArrayList<ModuleCameraSize.ModFind>();
        arr.add(new ModFind(16 / (float) 9, 0));
        arr.add(new ModFind(16 / (float) 9, 0.13f));
        arr.add(new ModFind(4 / (float) 3, 0));
        arr.add(new ModFind(4 / (float) 3, 0.13f));

        return sub_getCameraSize(cameraSizes, arr);
    }

    /**
     * The first ModFind that matches anything wins. Otherwise the first listed size is returned,
     * and null if the list is empty, for example when the height filter removed everything.
     */
    private static Camera.Size sub_getCameraSize(List<Camera.Size> cameraSizes, ArrayList<ModFind>arr) {

        int index = -1;

        for (ModFind one : arr) {

            index = findNeedSize(cameraSizes, one.wh, one.dt);
            if (index > -1) {
                break;
            }
        }

        Camera.Size rt = null;
        if (index > -1) {
            rt = cameraSizes.get(index);
        } else if(cameraSizes.size() > 0) {
            rt = cameraSizes.get(0);
        }

        return rt;
    }


    /**
     * Returns the index with the largest width+height among matches, or -1. Ties keep the earlier
     * index because the test is strictly greater.
     */
    private static int findNeedSize(List<Camera.Size> cameraSizes, float wh, float dt) {
        int max = 0;
        int max_id = -1;

        for (int i = 0; i < cameraSizes.size(); i++) {
            Camera.Size one = cameraSizes.get(i);
            int temp = one.height + one.width;

            if (isNeedSize(one, wh, dt) && temp > max) {
                max = temp;
                max_id = i;
            }
        }

        return max_id;
    }

    private static boolean isNeedSize(Camera.Size one, float wh, float dt) {

        // Absolute difference of width/height ratios, inclusive of the tolerance; with tolerance 0
        // only a ratio equal as float matches.
        float twh = one.width / (float)one.height;
        float tdt = twh - wh;
        if (tdt < 0) {
            tdt = 0 - tdt;
        }

        return (tdt <= dt);
    }

    private static class ModFind {

        float wh;
        float dt;

        public ModFind(float wh, float dt) {

            this.wh = wh;
            this.dt = dt;
        }
    }

}
